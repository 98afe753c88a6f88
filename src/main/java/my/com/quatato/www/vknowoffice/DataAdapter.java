/*
 * Renders a list of HTML strings into data_grid rows. Each row's modify, delete and image buttons
 * are routed back to the parent ExpandableHeightGridView as item clicks that carry the row
 * position, so the hosting screen's item click listener tells them apart by view id. Which buttons
 * appear depends on substrings of context.toString() and on MainActivity.sLdel_btn, while the chat
 * button and the checkbox are hidden on every row.
 */
package my.com.quatato.www.vknowoffice;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class DataAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> DataList;
    /**
     * Because the inflater is static, each new adapter replaces it for all instances.
     */
    private static LayoutInflater inflater = null;

    public DataAdapter(Context context, ArrayList<String> DataList) {
        this.context = context;
        this.DataList = DataList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return DataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the string.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        DataHolder holder = new DataHolder();
        View rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.data_grid, null);
        }

        String DataListItem = DataList.get(position);
        TextView oTextLabel = rowView.findViewById(R.id.Cdesc);
        CheckBox oCheckBox = rowView.findViewById(R.id.Lselect);
        ImageButton oBtnChat = rowView.findViewById(R.id.BtnChat);

        // Each item is parsed as HTML, so tags in the text style the label instead of showing as
        // text.
        oTextLabel.setText(Html.fromHtml(DataListItem, Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV));

        holder.btnModify = rowView.findViewById(R.id.BtnModify);
        // performItemClick passes the button itself as the view, which lets the listener switch on
        // its id.
        holder.btnModify.setOnClickListener(v -> ((ExpandableHeightGridView) parent).performItemClick(v, position, 0));

        holder.btnDelete = rowView.findViewById(R.id.BtnDelete);
        holder.btnDelete.setOnClickListener(v -> ((ExpandableHeightGridView) parent).performItemClick(v, position, 0));

        holder.btnImage = rowView.findViewById(R.id.BtnImage);
        holder.btnImage.setOnClickListener(v -> ((ExpandableHeightGridView) parent).performItemClick(v, position, 0));

        // indexOf > 0 treats a match at index 0 as absent; the name is searched for inside the
        // context's toString text.
        if(this.context.toString().indexOf("Apofbrow") > 0) {
            holder.btnImage.setVisibility(View.VISIBLE);
        }

        if(this.context.toString().indexOf("Prlv_dct") > 0 ||
                this.context.toString().indexOf("Oday_pln") > 0 ||
                this.context.toString().indexOf("Apof") > 0 ||
                this.context.toString().indexOf("Appr") > 0) {
            holder.btnModify.setVisibility(View.GONE);
        }

        // These contexts keep the delete button as inflated, and "Apof" also covers "Apofbrow".
        // Every other context hides it when sLdel_btn is false, and Trf4brow and Bankbrow hide it
        // even when the flag is true.
        if(this.context.toString().indexOf("Kid_brow") > 0 ||
                this.context.toString().indexOf("Phycbrow") > 0 ||
                this.context.toString().indexOf("Pofrbrow") > 0 ||
                this.context.toString().indexOf("Trf3brow") > 0 ||
                        this.context.toString().indexOf("Trf5brow") > 0 ||
                this.context.toString().indexOf("Apof") > 0 ||
                this.context.toString().indexOf("Appr") > 0) {

        }else {
            if (!MainActivity.sLdel_btn) {
                holder.btnDelete.setVisibility(View.GONE);
            } else {
                if (this.context.toString().indexOf("Trf4brow") > 0 || this.context.toString().indexOf("Bankbrow") > 0) {
                    holder.btnDelete.setVisibility(View.GONE);
                }
            }
        }

        // Rows whose HTML lacks the exact ">Settle<" text swap the modify icon for the settle
        // drawable.
        if (!DataList.get(position).contains(">Settle<")) {
            holder.btnModify.setImageResource(R.drawable.settle);
        }

        oBtnChat.setVisibility(View.GONE);
        oCheckBox.setVisibility(View.GONE);
        return rowView;
    }
}
