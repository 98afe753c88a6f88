/*
 * Turns each EmpViewList row into an emp_grid cell that shows the weekday name, with "
 * (Alternate)" added when Lalter is set. The cell's modify button is re-sent as an item click on
 * the parent grid, with the button itself as the clicked view. A single item-click listener can
 * then tell a modify tap from a tap elsewhere on the cell.
 */
package my.com.quatato.www.vknowoffice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid adapter for Oday's weekly off days: the weekday, marked when an alternate date is set, and
 * a modify button forwarded as an item click carrying the button.
 */
public class EmpDetailAdapter extends BaseAdapter {
    Context context;
    ArrayList<EmpViewList> DataList;
    private static LayoutInflater inflater = null;
    private static final String[] mAday = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    public EmpDetailAdapter(Context context, ArrayList<EmpViewList> DataList) {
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
        // Returns the position, not the EmpViewList; the rows themselves are read from DataList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.emp_grid, null);
        }
        EmpViewList oArray = DataList.get(position);
        TextView oTextLabel = rowView.findViewById(R.id.Cdesc);
        // Nday outside 0 to 6 gives an empty name: Nday 1 with Lalter shows "Monday (Alternate)",
        // and Nday 9 with Lalter shows only " (Alternate)".
        String DataListItem = (oArray.Nday >= 0 && oArray.Nday < 7) ? mAday[oArray.Nday] : "";
        if (oArray.Lalter) {
            DataListItem = DataListItem + " (Alternate)";
        }
        oTextLabel.setText(DataListItem);

        ImageButton btnModify = rowView.findViewById(R.id.BtnModify);
        // The cast needs this adapter to be bound to an ExpandableHeightGridView; 0 is passed as
        // the item id.
        btnModify.setOnClickListener(v -> ((ExpandableHeightGridView) parent).performItemClick(v, position, 0));
        return rowView;
    }
}
