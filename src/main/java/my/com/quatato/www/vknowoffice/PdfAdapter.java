/*
 * Turns parallel lists into grid rows, each with two HTML texts and two image buttons, and picks
 * the second button's icon from per-row flags. Every list is read at the same position, and
 * getCount uses only DataList, so each other list must be at least as long. Button clicks are
 * forwarded to the grid's item-click listener, which lets the activity handle them by view and
 * position.
 */
package my.com.quatato.www.vknowoffice;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class PdfAdapter extends BaseAdapter {

    Context context;
    ArrayList<String> DataList, DataList2, SourceList;
    ArrayList<Boolean> PrintList, PickList;

    /**
     * Static, so each new adapter overwrites it with an inflater from its own context.
     */
    private static LayoutInflater inflater = null;
    public PdfAdapter(Context memberContext, ArrayList<String> memberList, ArrayList<String> memberList2, ArrayList<Boolean> memberList3, ArrayList<String> SourceList, ArrayList<Boolean> PickList) {
        context = memberContext;
        DataList = memberList;
        DataList2 = memberList2;
        PrintList = memberList3;
        this.SourceList = SourceList;
        this.PickList = PickList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return DataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than row data, so callers must read the lists themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final PdfHolder holder = new PdfHolder();

        View rowView;
        rowView = convertView;

        // Reuses a recycled row when the grid supplies one; otherwise it inflates pdf_grid.
        if (convertView == null)
            rowView = inflater.inflate(R.layout.pdf_grid, null);

        TextView descView = rowView.findViewById(R.id.Cdesc);
        TextView descView2 = rowView.findViewById(R.id.Cdesc2);
        descView.setText(Html.fromHtml(DataList.get(position), Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV));
        // An empty source leaves the second text unchanged; otherwise the source is appended after
        // a line break, so DataList2 B and SourceList S give B<br>Prepare By S.
        if (SourceList.get(position).matches(""))
            descView2.setText(Html.fromHtml(DataList2.get(position), Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV));
        else
            descView2.setText(Html.fromHtml(DataList2.get(position) + "<br>Prepare By "+ SourceList.get(position), Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV));

        holder.btnPdf = rowView.findViewById(R.id.BtnPdf);
        // Sends the click to the grid with this button as the view; parent must be an
        // ExpandableHeightGridView, or the cast throws.
        holder.btnPdf.setOnClickListener(v -> ((ExpandableHeightGridView) parent).performItemClick(v, position, 0));

        holder.btnPos = rowView.findViewById(R.id.BtnPos);
        // Rows whose second text contains ">Cancel<" hide the second button. Otherwise it shows
        // print when PrintList is true, cart when PickList is false, and the layout's icon otherwise.
        if (DataList2.get(position).contains(">Cancel<")) {
            holder.btnPos.setVisibility(View.INVISIBLE);
        }
        else {
            holder.btnPos.setVisibility(View.VISIBLE);
            if (PrintList.get(position))
                holder.btnPos.setImageResource(R.drawable.print);
            else {
                if (!PickList.get(position))
                    holder.btnPos.setImageResource(R.drawable.cart);
                else
                    holder.btnPos.setImageResource(android.R.drawable.ic_menu_send);
            }
        }
        holder.btnPos.setOnClickListener(v -> ((ExpandableHeightGridView) parent).performItemClick(v, position, 0));

        return rowView;
    }
}
