/*
 * Adapts a list of LocaList entries to loc_grid rows, showing each entry's Cname and a checkbox
 * set from its Lselect. getItem and getItemId return the position rather than the entry.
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

public class LocaDetailAdapter extends BaseAdapter {
    Context context;
    ArrayList<LocaList> DataList;

    private static LayoutInflater inflater = null;
    public LocaDetailAdapter(Context context, ArrayList<LocaList> array) {
        this.context = context;
        DataList = array;
        inflater = (LayoutInflater)context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return DataList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View mView = view;

        // Only a missing view is inflated; a recycled one is refilled below.
        if (view == null) {
            mView = inflater.inflate(R.layout.loc_grid, null);

        }
        LocaList mLocaList = DataList.get(position);

        TextView mCdesc = mView.findViewById(R.id.Cdesc);
        mCdesc.setText(mLocaList.Cname);

        CheckBox mLselect = mView.findViewById(R.id.Lselect);
        // Name and check state are set on every call, so recycled rows show their own entry.
        // Lselect is unboxed here, so it must not be null.
        mLselect.setChecked(mLocaList.Lselect);

        return mView;
    }
}
