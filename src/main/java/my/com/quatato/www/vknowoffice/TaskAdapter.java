/*
 * Fills task grid rows from two parallel lists: DataList supplies each row's HTML text and
 * FromList a tag at the same position, which decides whether Settle shows. Chat and Settle clicks
 * are passed to the parent grid's item-click listener through performItemClick, and that listener
 * tells them apart by view id. FromList has to be at least as long as DataList.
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

public class TaskAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> DataList;
    ArrayList<String> FromList;
    /**
     * Static, so every new adapter replaces the inflater used by all of them.
     */
    private static LayoutInflater inflater = null;

    public TaskAdapter(Context pContext, ArrayList<String> pDataList, ArrayList<String> pFromList) {
        context           = pContext;
        DataList          = pDataList;
        FromList          = pFromList;
        inflater          = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return DataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not a list element.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        TaskHolder holder = new TaskHolder();
        View rowView = convertView;

        // A recycled row is reused as it is; the holder is rebuilt on every call and never stored
        // on the view.
        if (convertView == null)
            rowView = inflater.inflate(R.layout.task_grid, null);
        TextView tdesc = rowView.findViewById(R.id.Cdesc);
        tdesc.setText(Html.fromHtml(DataList.get(position), Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV));
        holder.btnChat = rowView.findViewById(R.id.BtnChat);
        // Listeners are set again on every bind so a recycled row reports its current position;
        // the cast means the parent must be an ExpandableHeightGridView.
        holder.btnChat.setOnClickListener(v -> ((ExpandableHeightGridView) parent).performItemClick(v, position, 0));
        holder.btnSettle = rowView.findViewById(R.id.BtnSettle);
        holder.btnSettle.setOnClickListener(v -> ((ExpandableHeightGridView) parent).performItemClick(v, position, 0));
        // Settle is shown only when FromList holds "Settle" or the current user's id in upper
        // case.
        if ((!FromList.get(position).matches("Settle")) && (!FromList.get(position).matches(MainActivity.sCid.toUpperCase())))
            holder.btnSettle.setVisibility(View.GONE);
        else holder.btnSettle.setVisibility(View.VISIBLE);
        return rowView;
    }

}
