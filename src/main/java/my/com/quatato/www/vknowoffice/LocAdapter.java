/*
 * Adapts a list of HTML strings to loca_grid rows and turns a tap on each row's button into an
 * item click on the parent grid at that row's position. getItem and getItemId both return the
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

public class LocAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> DataList;

    /**
     * Static, so each new adapter replaces the inflater used by all instances.
     */
    private static LayoutInflater inflater = null;
    public LocAdapter(Context pContext, ArrayList<String> array) {
        context = pContext;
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
        LocHolder holder = new LocHolder();
        View mView = view;

        if (view == null) {
            mView = inflater.inflate(R.layout.loca_grid, null);

        }
        TextView mCdesc = mView.findViewById(R.id.Cdesc);
        // The text is set on every call, so a recycled row never keeps an earlier row's text. Div
        // blocks are separated by a single line break.
        mCdesc.setText(Html.fromHtml(DataList.get(position),Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV));

        // The listener is set again on each bind, so a recycled row reports its current position.
        // parent must be an ExpandableHeightGridView, or the cast fails.
        holder.btnLoc = mView.findViewById(R.id.BtnLoc);
        // Forward the button click to the grid as an item click
        holder.btnLoc.setOnClickListener(v -> {
            ((ExpandableHeightGridView)parent).performItemClick(v, position, 0);
        });
        return mView;
    }
}
