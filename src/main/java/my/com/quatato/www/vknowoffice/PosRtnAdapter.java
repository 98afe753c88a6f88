/*
 * Binds sales-return lines, one PosRtnViewList per row, to a grid. Each row shows the new item
 * code with its short code, the description, the sales quantity and the returned quantity. The
 * plus and minus buttons pass their clicks to the parent grid with the row position, and the
 * grid's listener tells them apart by view id.
 */
package my.com.quatato.www.vknowoffice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class PosRtnAdapter extends BaseAdapter {

	Context context;
	private static LayoutInflater inflater = null;
    ArrayList<PosRtnViewList> DataList;

	public PosRtnAdapter(Context pContext, ArrayList<PosRtnViewList> data) {
		context = pContext;
		DataList = data;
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
		PosRtnHolder listViewholder = new PosRtnHolder();
		View view = convertView;
		String pCdesc;
		if(convertView==null) {
			view = inflater.inflate(R.layout.posrtn_grid, null);
		}

		TextView Cdesc = view.findViewById(R.id.Cdesc);
		PosRtnViewList row = DataList.get(position);
		pCdesc = row.Cnewitm + " (" + row.Cshort_cd + ")";
		pCdesc += "\n" + row.Cdesc;
		// %.0f prints whole numbers with half-up rounding, so 2.0 shows as 2 and 2.5 as 3.
		pCdesc += "\nSales Qty : " + String.format("%.0f",row.Nqty);
		pCdesc += " Sales Rtn Qty : " + String.format("%.0f",row.Nsrtn_qty);

		Cdesc.setText(pCdesc);

		listViewholder.btnPlus = view.findViewById(R.id.BtnPlus);
			listViewholder.btnPlus.setOnClickListener(v -> ((ExpandableHeightGridView)parent).performItemClick(v,position,0));

		listViewholder.btnMinus = view.findViewById(R.id.BtnMinus);
		listViewholder.btnMinus.setOnClickListener(v -> ((ExpandableHeightGridView)parent).performItemClick(v,position,0));

		return view;
	}

}
