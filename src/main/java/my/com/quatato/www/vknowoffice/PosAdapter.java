/*
 * Binds a grid of sales lines from five parallel lists that getView reads by row position: an HTML
 * description, an image file name, pick and refund flags, and a remark. Each row renders the
 * description from HTML and shows the two flags as checkboxes and the remark in an edit field.
 * When a file name is given, the row image is fetched from the website's images folder. The image
 * and search buttons pass their clicks to the parent grid with the row position, so the grid's
 * item listener tells them apart by view id. The Lpick flag disables both checkboxes, and the
 * Lprnt flag hides the checkboxes and search button and disables the remark.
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
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class PosAdapter extends BaseAdapter {

	Context context;
	private static LayoutInflater inflater = null;
    /**
     * getCount uses DataList, so each of the other four lists needs at least as many entries,
     * because getView indexes all of them by the same position.
     */
    ArrayList<String> DataList;
	ArrayList<String> ImageList;
	ArrayList<Boolean> PickList;
	ArrayList<Boolean> RefundList;
	ArrayList<String> RmkList;
    /**
     * Inside getView a local CheckBox named Lpick shadows this field, so the flag is reached as
     * this.Lpick.
     */
    Boolean Lprnt, Lpick;

    public PosAdapter(Context pContext, ArrayList<String> data,
                      ArrayList<String> image, ArrayList<Boolean> pick, ArrayList<Boolean> refund,
                      ArrayList<String> rmk, Boolean prnt, Boolean pickout)
    {
		context = pContext;
		DataList = data;
		ImageList = image;
		PickList = pick;
		RefundList = refund;
		RmkList = rmk;
		Lprnt = prnt;
		Lpick = pickout;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public View getView(final int position, View convertView, final ViewGroup parent) {
		PosHolder listViewholder = new PosHolder();
		View view = convertView;
		// A recycled convertView is reused, and every widget is set again below because it still
		// shows the previous row's values.
		if(convertView==null) {
			view = inflater.inflate(R.layout.pos_grid, null);
		}

		TextView Cdesc = view.findViewById(R.id.Cdesc);
		CheckBox Lpick = view.findViewById(R.id.Lpick);
		CheckBox Lrefund = view.findViewById(R.id.Lrefund);
		EditText Mremark = view.findViewById(R.id.Mremark);

		Cdesc.setText(Html.fromHtml(DataList.get(position),Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV));
		Lpick.setChecked(PickList.get(position));
		Lrefund.setChecked(RefundList.get(position));
		Mremark.setText(RmkList.get(position));
        if (this.Lpick) {
            Lpick.setEnabled(false);
            Lrefund.setEnabled(false);
        }

		// picking and refunding are mutually exclusive
		Lpick.setOnCheckedChangeListener((compoundButton, isChecked) -> {
			// Only checking a box clears the other one; unchecking leaves the other as it is.
			if (isChecked) { Lrefund.setChecked(false); }
		});

		Lrefund.setOnCheckedChangeListener((compoundButton, isChecked) -> {
			if (isChecked) { Lpick.setChecked(false); }
		});

		listViewholder.btnImage = view.findViewById(R.id.BtnImage);
		// Loading is skipped when the name is empty, since matches("") is true only for an empty
		// string. Otherwise the stream is fetched and decoded here, before the row is returned,
		// and an IOException is only logged.
		if (!(ImageList.get(position).matches(""))) {
			String urlstr = MainActivity.sCwebsite + "/images/" + ImageList.get(position);
			Bitmap bitmap;
			try {
				URL url = new URL(urlstr);
				bitmap = BitmapFactory.decodeStream((InputStream)url.getContent());
				listViewholder.btnImage.setImageBitmap(bitmap);
			} catch (IOException ex) {
				Log.d("Error", ex.toString());
			}
		}

		// The clicked button itself is passed as the view, so the grid's OnItemClickListener
		// receives it and can branch on its id.
		listViewholder.btnImage.setOnClickListener(v -> ((ExpandableHeightGridView)parent).performItemClick(v,position,0));

		listViewholder.btnSearch = view.findViewById(R.id.BtnSearch);
		listViewholder.btnSearch.setOnClickListener(v -> ((ExpandableHeightGridView)parent).performItemClick(v,position,0));

        // Print mode hides the checkboxes and search button and makes the remark read-only.
        if (this.Lprnt) {

            Lpick.setVisibility(View.GONE);
            Lrefund.setVisibility(View.GONE);
            Mremark.setEnabled(false);
            listViewholder.btnSearch.setVisibility(View.GONE);
        }

		return view;
	}

}
