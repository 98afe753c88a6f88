/*
 * Binds TrafList rows to loc_grid cells, showing each row's Cdesc and its Lselect flag in a
 * checkbox. It attaches no listeners, so ticking a box never changes the row's Lselect.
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

public class TrafDetailAdapter extends BaseAdapter {
    private static LayoutInflater inflater =null;
    ArrayList<TrafList> DataList;
    Context context;
    public TrafDetailAdapter(Context context, ArrayList<TrafList> DataList) {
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
        // Returns the position, not the TrafList row.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View gridView;
        gridView = convertView;
        if(convertView == null)
            gridView = inflater.inflate(R.layout.loc_grid, null);
        ((TextView) gridView.findViewById(R.id.Cdesc)).setText(DataList.get(position).Cdesc);
       final CheckBox Lselect = gridView.findViewById(R.id.Lselect);
        Lselect.setChecked(DataList.get(position).Lselect);
        // Selection is read-only on the TRF5 scan screen
        if (context.toString().indexOf("Trf5_scan")>0){
            Lselect.setEnabled(false);
        }


        return gridView;
    }
}
