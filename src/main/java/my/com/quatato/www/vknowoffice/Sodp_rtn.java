/*
 * Implements a point-of-sale return screen. The user picks a merchant and enters a reference
 * number, adjusts a per-line return quantity in a grid, then saves those quantities through stored
 * procedures. onCreate fills the merchant spinner from the ecomfl table. It also makes the Enter
 * key on the reference field call getPOS, and makes minus/plus clicks in the grid change each
 * line's Nsrtn_qty. getPOS fills the static DataQtyList and binds it to the grid. The save menu
 * then walks that same list twice: first to post returns, then to post adjustments for negative
 * lines. The static fields link the instance callbacks to the static getPOS.
 */
package my.com.quatato.www.vknowoffice;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Sodp_rtn extends AppCompatActivity {

    Spinner mCmerchant;
    private static EditText mCrefe_no;
    /**
     * Set to true when a save starts and reset to false only by getPOS, so the save calls run at
     * most once per loaded reference.
     */
    private static boolean pLupdate;

    /**
     * getPOS replaces the adapter and DataQtyList on each lookup; the click handler edits the same
     * list objects the adapter shows.
     */
    private static PosRtnAdapter adapter;
    private static ArrayList<PosRtnViewList> DataQtyList;
    private static ExpandableHeightGridView gvtable ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sodp_rtn);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("P.O.S Return");

        mCmerchant = findViewById(R.id.Cmerchant);
        final List<String> merchantList = new ArrayList<>();
        // "OWN" always sits at index 0 ahead of the database rows, and the spinner adapter is
        // built from this same list, so a spinner position indexes straight into merchantList.
        merchantList.add("OWN");

        QuatatoConnection DBcon = new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,
                MainActivity.sCpass,MainActivity.sCip);
        try {
            Connection con = DBcon.CONN();
            // With no connection, or on any exception (which is only logged), the spinner holds
            // just "OWN".
            if (con != null){
                String query="SELECT * FROM ecomfl ORDER BY Cmerchant";
                Statement stmt=con.createStatement();
                ResultSet rs=stmt.executeQuery(query);
                // Reads each row once; an empty result leaves the list unchanged.
                if (rs.next()){
                    do {
                        merchantList.add(rs.getString("Cmerchant"));
                    }while (rs.next());
                }
                rs.close();
                stmt.close();
                con.close();
            }
        }
        catch (Exception ex){
            Log.d("Error", ex.toString());
        }
        //------------------ Cmerchant Adapter ------------------------
        final ArrayAdapter<String> ds_merchant = new ArrayAdapter<>(getApplicationContext(),
                R.layout.spinner_item, merchantList
        );
        mCmerchant.setAdapter(ds_merchant);

        mCrefe_no = findViewById(R.id.Cref_no);
        //------------------ Enter Reference # ------------------------
        mCrefe_no.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Testing for ACTION_DOWN makes one Enter press run one lookup instead of one per
                // key event; returning true consumes the key so it is not typed into the field.
                if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                    getPOS(getApplicationContext(),merchantList.get(mCmerchant.getSelectedItemPosition()),mCrefe_no.getText().toString());
                    return true;
                }
                return false;
            }
        });

        try {
            gvtable = findViewById(R.id.TableList);
            gvtable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int Index, long id) {
                    // Only the BtnMinus and BtnPlus ids change anything; any other clicked view
                    // falls through the switch.
                    switch (view.getId()) {
                        case R.id.BtnMinus:
                            // Keeps Nsrtn_qty within -Nqty to Nqty: with Nqty 3, a line at -3
                            // ignores a further minus.
                            if (DataQtyList.get(Index).Nsrtn_qty - 1.0 >= -(DataQtyList.get(Index).Nqty)) {
                                DataQtyList.get(Index).Nsrtn_qty = DataQtyList.get(Index).Nsrtn_qty - 1.0;
                                // Setting the adapter again rebinds the grid so the changed
                                // quantity is redrawn.
                                gvtable.setAdapter(adapter);
                            }
                            break;
                        case R.id.BtnPlus:
                            // Upper bound of the same range: with Nqty 3, a line at 3 ignores a
                            // further plus.
                            if (DataQtyList.get(Index).Nsrtn_qty + 1.0 <= DataQtyList.get(Index).Nqty) {
                                DataQtyList.get(Index).Nsrtn_qty = DataQtyList.get(Index).Nsrtn_qty + 1.0;
                                gvtable.setAdapter(adapter);
                            }
                            break;
                    }//end switch
                }
            });
        }
        catch (Exception ex){
            Log.d("Error", ex.toString());
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //For Back Button
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_save) {
            // The save needs lines from a lookup and no earlier save since that lookup; a repeat
            // save press also lands in the else branch and shows the "Reference # incorrect"
            // message.
            if(DataQtyList != null && !DataQtyList.isEmpty() && !pLupdate){
                pLupdate = true;
                // Both start empty and take the number each stored-procedure call returns, so
                // every later line passes the number from the previous successful call; a failed
                // call leaves the previous value in place.
                String lCsrtn = "", lCadjt = "";
                //保存退货
                for (int i = 0; i < DataQtyList.size(); i++) {
                    // Skips zero lines; positive and negative quantities both go to depo_rtn2.
                    if (DataQtyList.get(i).Nsrtn_qty != 0) {

                        QuatatoConnection DBcon = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                                MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                        try {
                            Connection con = DBcon.CONN();
                            if (con != null) {
                                // Each line opens and closes its own connection; an error on one
                                // line shows a toast and the loop moves on to the next line.
                                CallableStatement cStmt = con.prepareCall("{call dbo.depo_rtn2(?,?,?,?,?,?)}",
                                        java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE, java.sql.ResultSet.CONCUR_UPDATABLE);
                                cStmt.setString("@tCord_no", DataQtyList.get(i).Cord_no);
                                cStmt.setString("@tCinvo", DataQtyList.get(i).Cinvo);
                                cStmt.setString("@tCsrtn", lCsrtn);
                                cStmt.setString("@tCitem", DataQtyList.get(i).Citem);
                                cStmt.setDouble("@tNqty", DataQtyList.get(i).Nsrtn_qty);
                                cStmt.setString("@tCid", MainActivity.sCid);
                                ResultSet rs = cStmt.executeQuery();

                                if (rs.next())
                                    lCsrtn = rs.getString("Csrtn");

                                rs.close();
                                cStmt.close();
                                con.close();
                            }
                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                            Log.d("Error", ex.toString());
                        }
                    }
                }

                //保存调整
                for (int i = 0; i < DataQtyList.size(); i++) {
                    // Only negative return quantities get an adjustment, after all return calls
                    // have run.
                    if (DataQtyList.get(i).Nsrtn_qty < 0) {
                        QuatatoConnection DBcon = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                                MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                        try {
                            Connection con = DBcon.CONN();
                            if (con != null) {
                                CallableStatement cStmt = con.prepareCall("{call dbo.depoadjt(?,?,?,?,?,?)}",
                                        java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE, java.sql.ResultSet.CONCUR_UPDATABLE);
                                cStmt.setString("@tCord_no", DataQtyList.get(i).Cord_no);
                                cStmt.setString("@tCinvo", DataQtyList.get(i).Cinvo);
                                cStmt.setString("@tCadjt", lCadjt);
                                cStmt.setString("@tCitem", DataQtyList.get(i).Citem);
                                // Sends -Nsrtn_qty - Nqty: for Nqty 5 and Nsrtn_qty -2 this is 2 -
                                // 5 = -3.
                                cStmt.setDouble("@tNqty", (-1 * DataQtyList.get(i).Nsrtn_qty) - DataQtyList.get(i).Nqty);
                                cStmt.setString("@tCid", MainActivity.sCid);
                                ResultSet rs = cStmt.executeQuery();

                                if (rs.next())
                                    lCadjt = rs.getString("Cadjt");

                                rs.close();
                                cStmt.close();
                                con.close();
                            }
                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                            Log.d("Error", ex.toString());
                        }
                    }
                }

                // Closes the screen once both loops finish, even if some calls failed.
                finish();
            }else{
                Toast.makeText(getApplicationContext(), "Reference # incorrect", Toast.LENGTH_SHORT).show();
            }

            return true;
        }
        // Menu items other than home and save are left to the default handling.
        return super.onOptionsItemSelected(item);
    }

    //--------------------- Query ------------------------------------------
    private static void getPOS(Context pContext, String pCmerchant, String pCref_no){

        // Each lookup starts with a fresh list and re-enables saving, whatever the outcome of the
        // query.
        DataQtyList = new ArrayList<>();
        pLupdate = false;
        QuatatoConnection DBcon = new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,
                MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
        try {
            Connection con = DBcon.CONN();
            if(con != null){
                CallableStatement cStmt = con.prepareCall("{call dbo.depoprtn(?,?)}",
                        java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE,java.sql.ResultSet.CONCUR_UPDATABLE);
                cStmt.setString("tCmerchant",pCmerchant);
                cStmt.setString("tCref_no",pCref_no);
                ResultSet rs = cStmt.executeQuery();
                PosRtnViewList tempViewList;
                if (rs.next()){
                    do {
                        // A row with Lrtn set shows a toast and stops reading; rows added before
                        // it stay in the list, and if it is the first row the grid ends up
                        // cleared.
                        if(rs.getBoolean("Lrtn")) {
                            Toast.makeText(pContext,"Sales Return generated",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        }else{
                            //Pad item code to 36 characters
                            StringBuilder sbItem = new StringBuilder(rs.getString("Citem"));
                            if (sbItem.length() < 36){
                                for (int i = sbItem.length(); i < 36; i++) {
                                    sbItem.append(" ");
                                }
                            }
                            // The row stores Citem as read, together with its quantity, price,
                            // amount and the starting return quantity from the procedure.
                            tempViewList = new PosRtnViewList(rs.getString("Cord_no"), rs.getString("Cinvo"),
                                    rs.getString("Citem"), rs.getString("Cnewitm"),
                                    rs.getString("Cshort_cd"),rs.getString("Cdesc"),
                                    rs.getDouble("Nqty"),rs.getDouble("Nprice"),
                                    rs.getDouble("Namt"),rs.getDouble("Nsrtn_qty"));
                            DataQtyList.add(tempViewList);
                        }
                    }while(rs.next());
                }else{
                    // No rows at all: the list stays empty, so the grid is cleared below.
                    Toast.makeText(pContext,"Reference # Not found",
                            Toast.LENGTH_SHORT).show();
                }
                rs.close();
                cStmt.close();
                con.close();
            }
        }
        catch (Exception ex){
            // Rows read before the exception stay in the list and are still bound below.
            Toast.makeText(pContext,ex.toString(),
                    Toast.LENGTH_SHORT).show();
            Log.d("Error", ex.toString());
        }

        // The grid is bound only when at least one line was loaded, and cleared otherwise.
        if(!DataQtyList.isEmpty()){
            // A new adapter is made on each lookup so the grid and the click handler work on the
            // newly loaded list.
            adapter = new PosRtnAdapter(pContext,DataQtyList);
            gvtable.setAdapter(adapter);
            gvtable.setExpanded(true);
            gvtable.setFocusable(false);
        }else{
            gvtable.setAdapter(null);
        }
    }
}
