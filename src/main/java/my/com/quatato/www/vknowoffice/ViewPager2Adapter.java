/*
 * Feeds a ViewPager2 one page per image URL in the list it is given, with each page built from the
 * preview_page layout. onBindViewHolder downloads the image over HttpURLConnection every time a
 * page is bound, on the thread doing the binding, and keeps no cache. Any exception during the
 * fetch shows the launcher icon instead.
 */
package my.com.quatato.www.vknowoffice;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Pages of Preview's ViewPager2: one image per page, fetched from its URL (a failed fetch shows
 * the launcher icon, as ImageUpload's slots do).
 */
public class ViewPager2Adapter extends RecyclerView.Adapter<ViewPager2Adapter.ViewHolder> {

    private final ArrayList<String> mAimage;
    private final LayoutInflater mInflater;

    public ViewPager2Adapter(Context context, ArrayList<String> imageList) {
        this.mInflater = LayoutInflater.from(context);
        // The caller's list is kept as is, not copied; getItemCount reads its size on each call,
        // so a change to the list has to be reported to the adapter before pages follow it.
        this.mAimage = imageList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.preview_page, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            // Each bind opens a new connection, even for a page shown before; any failure in
            // opening, connecting or reading falls into the catch.
            HttpURLConnection connection = (HttpURLConnection) new URL(mAimage.get(position)).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // If the bytes can't be decoded, decodeStream returns null and the page is left empty
            // rather than showing the icon, since no exception is thrown.
            holder.mCimage.setImageBitmap(BitmapFactory.decodeStream(input));
            input.close();
        } catch (Exception e) {
            Log.d("Error", e.toString());
            // Reached for an invalid URL, a connection failure or an HTTP error status, which
            // getInputStream reports as an IOException.
            holder.mCimage.setImageResource(R.mipmap.ic_launcher);
        }
    }

    @Override
    public int getItemCount() {
        return mAimage.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mCimage;

        ViewHolder(View itemView) {
            super(itemView);
            mCimage = itemView.findViewById(R.id.Cimage);
        }
    }
}
