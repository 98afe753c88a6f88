/*
 * Binds refund rows to a grid: each position draws a description rendered from HTML, a refund
 * checkbox and an optional image fetched from the company website. The three lists are parallel
 * and indexed by position, and DataList decides the count. Tapping a row's image is forwarded to
 * the parent grid as an item click for that position.
 */
package my.com.quatato.www.vknowoffice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class RefundAdapter extends BaseAdapter {

    ArrayList<String> DataList;
    ArrayList<String> ImageList;
    ArrayList<Boolean> RefundList;
    /**
     * Static, so each new adapter replaces the inflater used by all instances.
     */
    private static LayoutInflater inflater;
    Context context;

    public RefundAdapter(Context pContext, ArrayList<String> pDataList, ArrayList<String> pImageList, ArrayList<Boolean> pRefundList) {
        context = pContext;
        DataList = pDataList;
        ImageList = pImageList;
        RefundList = pRefundList;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return DataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row's data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final RefundHolder holder = new RefundHolder();
        // Reuses a recycled row view when one is given; otherwise inflates a new one.
        if (convertView == null) convertView = inflater.inflate(R.layout.refund_grid, null);

        TextView mCdesc = convertView.findViewById(R.id.Cdesc);
        CheckBox mRefund = convertView.findViewById(R.id.Lrefund);

        mCdesc.setText(Html.fromHtml(DataList.get(position), Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV));
        // RefundList and ImageList must each hold at least as many entries as DataList, or get
        // throws for the later positions.
        mRefund.setChecked(RefundList.get(position));

        holder.btnImage = convertView.findViewById(R.id.BtnImage);

        // An empty image name skips loading; otherwise the file at <sCwebsite>/images/<name> is
        // read and decoded on this thread, and any IO failure is only logged.
        if (!ImageList.get(position).matches("")) {
            //load image
            String imageUrl = MainActivity.sCwebsite + "/images/" + ImageList.get(position);

            try {
                Bitmap bitmap = BitmapFactory.decodeStream((InputStream) new URL(imageUrl).getContent());
                holder.btnImage.setImageBitmap(bitmap);
            } catch (IOException ex) {
                Log.d("Error", ex.toString());
            }

        }

        // The parent must be an ExpandableHeightGridView or the cast throws; the id is passed as
        // 0.
        holder.btnImage.setOnClickListener(v -> ((ExpandableHeightGridView) parent).performItemClick(v, position, 0));

        return convertView;
    }
}
