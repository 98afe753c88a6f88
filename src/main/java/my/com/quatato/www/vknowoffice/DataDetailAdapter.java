/*
 * Renders DataViewList rows into data_grid, building each label's text and the row's visible
 * buttons from its Coption. The buttons are then narrowed further by substrings of
 * context.toString() and by per-screen permission flags in MainActivity. Each button click is
 * forwarded to the parent ExpandableHeightGridView as an item click with the row position, so the
 * screen's listener tells the buttons apart by view id. The text blocks are independent if checks,
 * so an unknown Coption leaves the label empty while the buttons are still wired.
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

public class DataDetailAdapter extends BaseAdapter {
    Context context;
    ArrayList<DataViewList> DataList;
    private static LayoutInflater inflater = null;

    public DataDetailAdapter(Context context, ArrayList<DataViewList> DataList) {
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
        // Returns the position rather than the row object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        DataDetailHolder holder = new DataDetailHolder();
        View rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.data_grid, null);
        }

        DataViewList oArray = DataList.get(position);
        // Starts empty, so a Coption that matches no branch shows a blank label and the VOID
        // branch appends to nothing.
        String DataListItem = "";
        if(oArray.Coption.equals("PORD")){
            DataListItem = "(" + oArray.Cloc + ")" + oArray.Cnewitm + " (" + oArray.Cshort_cd +")";
            DataListItem = DataListItem + "\n" + oArray.Cdesc;
            // Quantity prints with no decimals, and cost and amount with two; e.g. Nqty 3, Ncost
            // 2.5 and Namt 7.5 give "Qty : 3(rm2.50) 7.50".
            DataListItem = DataListItem + "\nQty : " + String.format("%.0f",oArray.Nqty) +"(rm"+String.format("%.2f",oArray.Ncost)+") "+String.format("%.2f",oArray.Namt);
        }
        if(oArray.Coption.equals("TRAF")){
            DataListItem = oArray.Cnewitm + " (" + oArray.Cshort_cd +")";
            DataListItem = DataListItem + "\n" + oArray.Cdesc;
            DataListItem = DataListItem + "\nQty : " + String.format("%.0f",oArray.Nqty) +"(rm"+String.format("%.2f",oArray.Nprice)+") "+String.format("%.2f",oArray.Namt);
        }
        if(oArray.Coption.equals("INTF")){
            DataListItem = oArray.Cnewitm + " (" + oArray.Cshort_cd +")";
            DataListItem = DataListItem + "\n" + oArray.Cdesc;
            // Here Ncost is printed as the HQ quantity, with no decimals.
            DataListItem = DataListItem + "\nQty : " + String.format("%.0f",oArray.Nqty) +"(HQ's Qty : "+String.format("%.0f",oArray.Ncost)+")";
        }
        if(oArray.Coption.equals("SORD")){
            DataListItem = "(" + oArray.Cloc + ")" + oArray.Cnewitm + " (" + oArray.Cshort_cd +")";
            DataListItem = DataListItem + "\n" + oArray.Cdesc;
            DataListItem = DataListItem + "\nQty : " + String.format("%.0f",oArray.Nqty) +"(rm"+String.format("%.2f",oArray.Nprice)+") "+String.format("%.2f",oArray.Namt);
        }
        if(oArray.Coption.equals("POFR")){
            DataListItem = oArray.Cnewitm + " (" + oArray.Cshort_cd +")";
            DataListItem = DataListItem + "\n" + oArray.Cdesc;
            DataListItem = DataListItem + "\nDisc : " + String.format("%.0f",oArray.Nprice);
        }
        if(oArray.Coption.equals("TRF3")){
            DataListItem = oArray.Ctype + " " + oArray.Citem + " (" + oArray.Cdesc + ")";
        }
        if(oArray.Coption.equals("TRF4")){
            // For TRF4, Namt goes on the heading line, and Nqty, Ncost and Nprice are printed as
            // the scan, total and transfer quantities.
            DataListItem = oArray.Cnewitm + " (" + oArray.Cshort_cd +") - "+String.format("%.0f",oArray.Namt);
            DataListItem = DataListItem + "\n" + oArray.Cdesc;
            DataListItem = DataListItem + "\nScan Qty : " + String.format("%.0f",oArray.Nqty);
            DataListItem = DataListItem + " Ttl Qty : " + String.format("%.0f",oArray.Ncost);
            DataListItem = DataListItem + " Tr Qty : "+String.format("%.0f",oArray.Nprice);
        }
        if(oArray.Coption.equals("TRF5")){
            DataListItem = oArray.Cnewitm + " (" + oArray.Cshort_cd +")";
            DataListItem = DataListItem + "\n" + oArray.Cdesc;
            DataListItem = DataListItem + "\nQty : " + String.format("%.0f",oArray.Nqty);
        }
        // BANK and BANKITEM share these two lines; the next two checks add the Bank line, which
        // BANKITEM leaves out when Cdesc is exactly "Coupon".
        if(oArray.Coption.equals("BANK") || oArray.Coption.equals("BANKITEM")){
            DataListItem = oArray.Cdesc + " (" + oArray.Cshort_cd + ")";
            DataListItem = DataListItem + "\nAmt : " + String.format("%.2f",oArray.Namt);
        }
        if(oArray.Coption.equals("BANKITEM") && !oArray.Cdesc.equals("Coupon")){
            DataListItem = DataListItem + "\nBank : " + oArray.Ctype;
        }
        if(oArray.Coption.equals("BANK")){
            DataListItem = DataListItem + "\nBank : " + oArray.Ctype;
        }
        if(oArray.Coption.equals("VOID") || oArray.Coption.equals("VOIDITEM")){
            // A non-zero Namt shows the amount and zero shows the voucher; e.g. Namt 0 with Cdesc
            // V1 gives "Voucher : V1".
            if (oArray.Namt != 0){
                DataListItem = DataListItem + "Amt : " + String.format("%.2f",oArray.Namt);
            }else{
                DataListItem = DataListItem + "Voucher : " + oArray.Cdesc;
            }
        }

        TextView oTextLabel = rowView.findViewById(R.id.Cdesc);
        oTextLabel.setText(DataListItem);
        CheckBox oCheckBox = rowView.findViewById(R.id.Lselect);
        holder.btnModify = rowView.findViewById(R.id.BtnModify);
        holder.btnModify.setOnClickListener(v -> ((ExpandableHeightGridView) parent).performItemClick(v, position, 0));

        holder.btnDelete = rowView.findViewById(R.id.BtnDelete);
        holder.btnDelete.setOnClickListener(v -> ((ExpandableHeightGridView) parent).performItemClick(v, position, 0));

        holder.btnChat = rowView.findViewById(R.id.BtnChat);
        holder.btnChat.setOnClickListener(v -> ((ExpandableHeightGridView) parent).performItemClick(v, position, 0));

        holder.btnImage = rowView.findViewById(R.id.BtnImage);
        holder.btnImage.setOnClickListener(v -> ((ExpandableHeightGridView) parent).performItemClick(v, position, 0));

        // Button rules run by option first, then by screen name, then by permission; later rules
        // can hide a button that earlier ones left visible.
        if(oArray.Coption.equals("POFR") || oArray.Coption.equals("TRF3")) {
            holder.btnModify.setVisibility(View.GONE);
        }

        // TRF4 and TRF5 rows hide modify and delete; TRF5 alone keeps chat and shows the checkbox
        // set from Lselect, while every other option hides both chat and the checkbox.
        if(oArray.Coption.equals("TRF4") || oArray.Coption.equals("TRF5")) {
            holder.btnModify.setVisibility(View.GONE);
            holder.btnDelete.setVisibility(View.GONE);
            if(oArray.Coption.equals("TRF4")) {
                holder.btnChat.setVisibility(View.GONE);
                oCheckBox.setVisibility(View.GONE);
            }else{
                oCheckBox.setChecked(oArray.Lselect);
            }
        }else{
            holder.btnChat.setVisibility(View.GONE);
            oCheckBox.setVisibility(View.GONE);
        }

        if(this.context.toString().indexOf("Bank") > 0 || this.context.toString().indexOf("Void_s") > 0) {
            holder.btnModify.setVisibility(View.GONE);
            holder.btnImage.setVisibility(View.VISIBLE);
        }

        // A context containing "Bankitem" also contains "Bank", so it passes both checks, and this
        // one also hides delete.
        if(this.context.toString().indexOf("Bankitem") > 0 || this.context.toString().indexOf("Voiditem") > 0) {
            holder.btnModify.setVisibility(View.GONE);
            holder.btnDelete.setVisibility(View.GONE);
            holder.btnImage.setVisibility(View.VISIBLE);
        }

        // On screens whose names contain Traf, Pord or Sord, the matching MainActivity flags hide
        // modify or delete when they are false.
        if(this.context.toString().indexOf("Traf") > 0) {
            if(!MainActivity.sLtraf_m){
                holder.btnModify.setVisibility(View.GONE);
            }
            if(!MainActivity.sLtraf_d){
                holder.btnDelete.setVisibility(View.GONE);
            }
        }

        if(this.context.toString().indexOf("Pord") > 0) {
            if(!MainActivity.sLpord_m){
                holder.btnModify.setVisibility(View.GONE);
            }
            if(!MainActivity.sLpord_d){
                holder.btnDelete.setVisibility(View.GONE);
            }
        }

        if(this.context.toString().indexOf("Sord") > 0) {
            if(!MainActivity.sLsord_m){
                holder.btnModify.setVisibility(View.GONE);
            }
            if(!MainActivity.sLsord_d){
                holder.btnDelete.setVisibility(View.GONE);
            }
        }
        return rowView;
    }
}
