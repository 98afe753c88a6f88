/*
 * Renders TrafViewList rows as traf_grid cells for an ExpandableHeightGridView, choosing the text
 * and the visible buttons by each row's Coption ("TRF4" or "TRF5"). The checkbox writes its state
 * back into the row's Lselect. Every image button forwards its click to the grid's
 * performItemClick with itself as the view, so one item-click listener on the grid can tell the
 * buttons apart by view id. The parent must be an ExpandableHeightGridView, or the cast in each
 * button listener fails when clicked.
 */
package my.com.quatato.www.vknowoffice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

public class TrafAdapter extends BaseAdapter {
    /**
     * Static, so every adapter instance shares the inflater set by the most recent constructor.
     */
    private static LayoutInflater inflater =null;
    ArrayList<TrafViewList> DataList;
    Context context;
    public TrafAdapter(Context context, ArrayList<TrafViewList> DataList) {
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
        // Returns the position boxed as an Integer, not the TrafViewList row.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View gridView;
        TrafHolder holder =new TrafHolder();
        gridView = convertView;
        // Only the inflate is guarded, so a recycled cell still gets this position's text,
        // checkbox state and listeners from the steps below.
        if(convertView == null)
            gridView = inflater.inflate(R.layout.traf_grid, null);
            // Stays empty when Coption is neither TRF4 nor TRF5, which leaves the description
            // blank.
            String Cdesc = "";
            String vCdesc;
            // "%.0f" rounds half up to a whole number: Nfactor 12.0 gives "12" and Nqty 2.5 gives
            // "3". With Cnewitm A100 and barcode 955, the first line reads "A100 (955) - 12".
            if (DataList.get(position).Coption.equals("TRF4")) {
                // TRF4 shows the barcode next to the new item code
                vCdesc = DataList.get(position).Cnewitm +" ("+
                        DataList.get(position).Cbarcode+") - "+String.format("%.0f",DataList.get(position).Nfactor);
                // Builds three lines: the codes, the description, then the scanned, total and
                // transfer quantities, e.g. "Scan Qty : 3 Ttl Qty : 10 Tr Qty : 5".
                vCdesc = vCdesc + '\n' +
                        DataList.get(position).Cdesc +
                        '\n'+"Scan Qty : "+
                        String.format("%.0f",DataList.get(position).Nqty) +
                        " Ttl Qty : "+
                        String.format("%.0f",DataList.get(position).Nttlqty) +
                        " Tr Qty : "+
                        String.format("%.0f",DataList.get(position).Ntr_qty);
                Cdesc = vCdesc;
            }
            if (DataList.get(position).Coption.equals("TRF5")) {
                // TRF5 shows the short code next to the new item code
                vCdesc = DataList.get(position).Cnewitm +" ("+
                        DataList.get(position).Cshort_cd+") - "+String.format("%.0f",DataList.get(position).Nfactor);
                // TRF5 lists the transfer quantity before the scanned one and leaves out the
                // total.
                vCdesc = vCdesc + '\n' +
                        DataList.get(position).Cdesc +
                        '\n'+"Tr Qty : "+
                        String.format("%.0f",DataList.get(position).Ntr_qty) +
                        " Scan Qty : "+
                        String.format("%.0f",DataList.get(position).Nqty);
                Cdesc = vCdesc;
            }
            ((TextView) gridView.findViewById(R.id.Cdesc)).setText(Cdesc);
            CheckBox Lselect = gridView.findViewById(R.id.Lselect);
            Lselect.setChecked(DataList.get(position).Lselect);
            Lselect.setOnClickListener((View v) -> DataList.get(position).Lselect = ((CheckBox) v).isChecked());
        holder.btnPlus = gridView.findViewById(R.id.BtnPlus);
        // Passes this button as v together with the row's position and a row id of 0, so the grid
        // listener sees this button's id and the row index.
        holder.btnPlus.setOnClickListener((View v)->{
            ((ExpandableHeightGridView) parent).performItemClick(v, position, 0);
        });
        holder.btnMinus = gridView.findViewById(R.id.BtnMinus);
        holder.btnMinus.setOnClickListener((View v) -> {
            ((ExpandableHeightGridView) parent).performItemClick(v, position, 0);
        });
        holder.btnMulti = gridView.findViewById(R.id.BtnMulti);
        holder.btnMulti.setOnClickListener((View v) -> {
            ((ExpandableHeightGridView) parent).performItemClick(v, position, 0);
        });
        holder.btnDelete = gridView.findViewById(R.id.BtnDelete);
        holder.btnDelete.setOnClickListener((View v) -> {
            ((ExpandableHeightGridView) parent).performItemClick(v, position, 0);
        });
        holder.btnChat = gridView.findViewById(R.id.BtnChat);
        holder.btnChat.setOnClickListener((View v) -> {
            ((ExpandableHeightGridView) parent).performItemClick(v, position, 0);
        });
        holder.btnImage = gridView.findViewById(R.id.BtnImage);
        holder.btnImage.setOnClickListener((View v) -> {
            ((ExpandableHeightGridView) parent).performItemClick(v, position, 0);
        });
        // TRF4 rows keep plus, minus, multiply and delete; TRF5 rows keep only the chat button and
        // the checkbox.
        if (DataList.get(position).Coption.equals("TRF4")){
            holder.btnChat.setVisibility(View.GONE);
            Lselect.setVisibility(View.GONE);
            holder.btnImage.setVisibility(View.GONE);
        }
        if (DataList.get(position).Coption.equals("TRF5")){
            holder.btnPlus.setVisibility(View.GONE);
            holder.btnMinus.setVisibility(View.GONE);
            holder.btnMulti.setVisibility(View.GONE);
            holder.btnDelete.setVisibility(View.GONE);
            holder.btnImage.setVisibility(View.GONE);
        }

        return gridView;
    }
}
