/*
 * Turns a list of PhycList records into grid rows that show the item in bold, a description with
 * the quantity, and four buttons. Each button click goes to the grid's item-click listener with
 * the button as the view and the row's position, so the activity can tell plus, minus, delete and
 * preview apart by view id.
 */
package my.com.quatato.www.vknowoffice;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class PhycAdapter extends BaseAdapter {

    Context context;
    ArrayList<PhycList> PhycQtyList;

    /**
     * Static, so each new adapter replaces it with an inflater from its own context.
     */
    private static LayoutInflater inflater = null;
    public PhycAdapter(Context memberContext, ArrayList<PhycList> memberList) {
        context = memberContext;
        PhycQtyList = memberList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return PhycQtyList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the PhycList record.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final PhycHolder holder = new PhycHolder();

        View rowView;
        rowView = convertView;

        if (convertView == null)
            rowView = inflater.inflate(R.layout.phyc_grid, null);

        final PhycList phc = PhycQtyList.get(position);
        TextView itemView = rowView.findViewById(R.id.Citem);
        TextView descView = rowView.findViewById(R.id.Cdesc);

        itemView.setTypeface(null, Typeface.BOLD);

        String cdesc;
        // An empty description gives only the quantity line; for Cdesc Box and Nqty 3 the text is
        // Box, a line break, then Qty : 3.
        if (phc.Cdesc.matches(""))
            cdesc = "Qty : " + phc.Nqty;
        else
            cdesc = phc.Cdesc + "\nQty : " + phc.Nqty;

        itemView.setText(phc.Citem);
        descView.setText(cdesc);

        holder.btnPlus = rowView.findViewById(R.id.btnPlus);
        holder.btnPlus.setOnClickListener(v -> ((ExpandableHeightGridView) parent).performItemClick(v, position, 0));
        // Keeping the row's buttons unfocusable lets the row itself still receive grid item
        // clicks, which focusable child views would block.
        holder.btnPlus.setFocusable(false);

        holder.btnMinus = rowView.findViewById(R.id.btnMinus);
        holder.btnMinus.setOnClickListener(v -> ((ExpandableHeightGridView) parent).performItemClick(v, position, 0));
        holder.btnMinus.setFocusable(false);

        holder.btnDelete = rowView.findViewById(R.id.btnDelete);
        holder.btnDelete.setOnClickListener(v -> ((ExpandableHeightGridView) parent).performItemClick(v, position, 0));
        holder.btnDelete.setFocusable(false);

        holder.btnPreview = rowView.findViewById(R.id.btnPreview);
        holder.btnPreview.setOnClickListener(v -> ((ExpandableHeightGridView) parent).performItemClick(v, position, 0));
        holder.btnPreview.setFocusable(false);

        return rowView;
    }
}
