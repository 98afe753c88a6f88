/*
 * Binds a list of MarkViewList rows to mark_grid views inside an ExpandableHeightGridView, showing
 * each row's Cdesc text and checkbox state. A checkbox click is passed to the grid as an item
 * click for that position, so the grid's item listener handles it.
 */
package my.com.quatato.www.vknowoffice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MarkAdapter extends BaseAdapter {

    Context context;
    ArrayList<MarkViewList> DataList;
    /**
     * Static and shared by all adapters, so each new adapter's constructor replaces it.
     */
    private static LayoutInflater inflater = null;

    //constructor
    public MarkAdapter(Context context, ArrayList<MarkViewList> dataList) {
        this.context = context;
        DataList = dataList;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.DataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the row object, so callers read row data from DataList
        // by index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView,
                        final ViewGroup parent) {

        // holder for the row's checkbox
        MarkHolder holder = new MarkHolder();

        //create view
        if (convertView == null) {
            // A recycled convertView keeps its previous row's contents, which is why the text,
            // check state and listener are all set again below.
            convertView = inflater.inflate(R.layout.mark_grid, null);
        }

        //Linking event to Table's Field
        String Cdesc = DataList.get(position).Cdesc;
        TextView Cdesc_text = convertView.findViewById(R.id.Cdesc);
        Cdesc_text .setText(Cdesc);


        holder.Lmark = convertView.findViewById(R.id.Lmark);
        holder.Lmark.setChecked(DataList.get(position).Lmark);
        // Casts parent to ExpandableHeightGridView, so the adapter only works in that grid. The
        // checkbox itself is passed as the clicked view, with an id of 0.
        holder.Lmark.setOnClickListener(v -> ((ExpandableHeightGridView)parent).performItemClick(v, position, 0));

        return convertView;

    }


}
