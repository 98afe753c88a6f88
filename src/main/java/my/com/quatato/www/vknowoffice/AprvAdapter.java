/*
 * Binds a list of AprvViewList items to aprv_grid rows for an approval screen. Each row shows the
 * item's HTML description and two check boxes that act as exclusive approve and reject choices.
 * The remark field is enabled only by ticking reject. An image button forwards its click to the
 * grid's item click listener with the row position. The check and remark states live only in the
 * row views, not in DataList.
 */
package my.com.quatato.www.vknowoffice;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

public class AprvAdapter extends BaseAdapter {
    Context context;
    ArrayList<AprvViewList> DataList;
    /**
     * Static and reassigned by each constructor, so every instance uses the inflater from the
     * latest one built.
     */
    private static LayoutInflater inflater = null;

    public AprvAdapter(Context mContext, ArrayList<AprvViewList> DataList) {
        this.context = mContext;
        this.DataList = DataList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return DataList.size();
    }

    public Object getItem(int position) {
        // Returns the position, not the AprvViewList at that position.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A new holder is made on every call and never stored as a tag, so it only carries the
        // button reference within this call.
        final AprvHolder holder = new AprvHolder();
        View rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.aprv_grid, null);
        }
        TextView Cdesc = rowView.findViewById(R.id.Cdesc);
        CheckBox Lappr = rowView.findViewById(R.id.Lappr);
        CheckBox Lreject = rowView.findViewById(R.id.Lreject);
        EditText Mremark = rowView.findViewById(R.id.Mremark);
        // Listeners are set again on each bind; unticking a box changes neither the other box nor
        // the remark field.
        Lappr.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                Lreject.setChecked(false);
                Mremark.setEnabled(false);
            }
        });
        Lreject.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                Lappr.setChecked(false);
                Mremark.setEnabled(true);
            }
        });

        // Descriptions are parsed as HTML, so markup in Cdesc is rendered rather than shown as
        // text.
        Cdesc.setText(Html.fromHtml(DataList.get(position).Cdesc, Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV));
        holder.btnImage = rowView.findViewById(R.id.BtnImage);
        // The cast requires the parent to be an ExpandableHeightGridView; the button itself is
        // passed as the clicked view with id 0.
        holder.btnImage.setOnClickListener(v -> ((ExpandableHeightGridView) parent).performItemClick(v, position, 0));
        // The button is made visible only when the context's toString contains "Oday_apr" past
        // index 0 and the row has Limage set, and hidden otherwise, as a reused row may show it.
        if ((context.toString().indexOf("Oday_apr") > 0) && DataList.get(position).Limage) {
            holder.btnImage.setVisibility(View.VISIBLE);
        } else {
            holder.btnImage.setVisibility(View.GONE);
        }
        return rowView;
    }
}
