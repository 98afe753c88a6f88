/*
 * Runs one transfer-receiving screen for the record id passed in the "Nid" extra. Items are found
 * by a typed or camera-scanned barcode, listed in a grid, and adjusted or removed with SQL against
 * the merchant's daily database. Each database action opens its own connection from the
 * MainActivity static settings, runs one statement or stored procedure, and closes it. Most
 * actions then call DisplayItem to rebuild the grid. Static fields hold the record id, the last
 * looked-up item and the input views, so the static getBarcode can read and update them. Saving
 * needs getDos to report success and getTrf to find no open chat header; hq_trf4itm2 then decides
 * between finishing and opening Trf4itm2.
 */
package my.com.quatato.www.vknowoffice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Objects;

public class Trf4item extends AppCompatActivity {

    /**
     * Citem of the last barcode lookup. getBarcode resets it to empty first and sets it only when
     * the procedure returns a row, so the chat button sends an empty item until a lookup succeeds.
     */
    private static String pCitem;
    /**
     * Record id read once in onCreate; every query and update on this screen filters on it.
     */
    private static Integer pNid;
    /**
     * Rebuilt by each DisplayItem call and handed to the adapter, so a grid click position indexes
     * the same row here.
     */
    ArrayList<TrafViewList> DataQtyList;
    Activity mActivity;
    TrafAdapter adapter;
    private static EditText mCbarcode;
    private static RelativeLayout mClayoutItem;
    private static TextView mCdesc;
    private static EditText mNqty;
    /**
     * Request code handed to the ZXing result parser; 0 until the scan button sets it to
     * IntentIntegrator.REQUEST_CODE just before launching.
     */
    private static Integer mNrequest;
    ExpandableHeightGridView gvproduct;
    private static LinearLayout mClay_btn;
    /**
     * Launcher for the barcode scanner; its callback parses the returned intent and feeds the code
     * into the same lookup as the Enter key.
     */
    private static ActivityResultLauncher<Intent> BcodLauncher;
    /**
     * Launcher for Trf4itm2; its callback reloads the grid when the child returns
     * RESULT_FIRST_USER.
     */
    private static ActivityResultLauncher<Intent> QuatatoLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trf4item);
        setSupportActionBar(findViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Transfer Receiving Detail");

        mActivity = this;
        // requireNonNull throws if the intent has no extras at all; if the extras exist but lack
        // "Nid", Bundle.getInt gives 0.
        pNid =Objects.requireNonNull(getIntent().getExtras()).getInt("Nid");
        pCitem = "";
        mClayoutItem = findViewById(R.id.layoutItem);
        mClay_btn = findViewById(R.id.lay_btn);
        mCdesc = findViewById(R.id.Cdesc);
        mNqty = findViewById(R.id.Nqty);

        mCbarcode = findViewById(R.id.Cbarcode);
        // A hardware or soft-keyboard Enter in the barcode box runs the lookup and then refreshes
        // the grid. Returning true consumes the Enter so it is not also handled as text input.
        mCbarcode.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                getBarcode(getApplicationContext(), mCbarcode.getText().toString());
                DisplayItem();
                return true;
            }
            return false;
        });

        // Check For Barcode Read
        mNrequest = 0;
        // Both launchers are registered in onCreate, as the Activity Result API requires
        // registration before the activity is started.
        QuatatoLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if(result.getResultCode() == RESULT_FIRST_USER){
                        DisplayItem();
                    }
                }
        );

        BcodLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        try {
                            // The launcher API carries no request code, so mNrequest stands in for
                            // it. If the parser yields no result, getContents throws, and the
                            // catch below logs it and leaves the fields unchanged.
                            IntentResult scanResult = IntentIntegrator.parseActivityResult(mNrequest, result.getResultCode(), data);
                            String Cin_code;
                            Cin_code = scanResult.getContents();
                            // A null content means the scan returned no code, so the box and the
                            // grid are left as they are.
                            if (Cin_code != null) {
                                mCbarcode.setText(Cin_code);
                                getBarcode(getApplicationContext(), Cin_code);
                                DisplayItem();
                            }
                        } catch (Exception ex) {
                            Log.d("Error", ex.toString());
                        }
                    }
                }
        );

        Button scanbtn = findViewById(R.id.scan_button);
        scanbtn.setOnClickListener(view -> {
            // The scan uses a portrait capture activity with rotation allowed. mNrequest must be
            // set before launch so the parse in the callback recognises the result.
            IntentIntegrator integrator = new IntentIntegrator(mActivity);
            integrator.setOrientationLocked(false);
            integrator.setCaptureActivity(CaptureActivityPortrait.class);
            mNrequest = IntentIntegrator.REQUEST_CODE;
            BcodLauncher.launch(integrator.createScanIntent());
        });

        Button btnCancel = findViewById(R.id.Ccancel);
        // Only clears the barcode box and description and hides the item panel; nothing is written
        // to the database.
        btnCancel.setOnClickListener(view -> {
            mCbarcode.setText("");
            mCdesc.setText("");
            mClayoutItem.setVisibility(View.GONE);
        });

        Button btnChat = findViewById(R.id.Cchat);
        // Calls trf4task with the record id, the last looked-up item, the quantity box and the
        // user id, and keeps the Cref_no of the last row returned. A non-empty reference opens
        // Taskchat for it. A non-numeric quantity throws in parseDouble, and the catch shows the
        // exception as a toast.
        btnChat.setOnClickListener(view -> {
            String pCrefer = "";
            QuatatoConnection vCon = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase
                    , MainActivity.sCuser
                    , MainActivity.sCpass
                    , MainActivity.sCip);
            try {
                Connection conn = vCon.CONN();
                // A null connection skips the call silently, with no toast.
                if (conn != null) {
                    CallableStatement cstmt = conn.prepareCall("{call dbo.trf4task(?,?,?,?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                    cstmt.setInt("tNid", pNid);
                    cstmt.setString("@tCitem", pCitem);
                    cstmt.setDouble("@tNqty", Double.parseDouble(mNqty.getText().toString()));
                    cstmt.setString("@tCid", MainActivity.sCid);
                    ResultSet rs_sql = cstmt.executeQuery();
                    if (rs_sql.next()) {
                        do {
                            pCrefer = rs_sql.getString("Cref_no");
                        } while (rs_sql.next());
                    }
                    rs_sql.close();
                    cstmt.close();
                    conn.close();
                    if (!pCrefer.matches("")){
                        Intent taskchat = new Intent(Trf4item.this, Taskchat.class);
                        taskchat.putExtra("Cref_no", pCrefer);
                        startActivity(taskchat);
                    }
                }
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                Log.d("Error", ex.toString());
            }

        });

        // Handles the item buttons in the GridView
        try {
            gvproduct = findViewById(R.id.ItemList);
            // Branches on the id of the view passed to the click listener, so each button in a
            // grid cell is told apart. Every branch identifies the row by record id, Citem,
            // Cbarcode and the upper-cased user id.
            gvproduct.setOnItemClickListener((parent, view, position, id) -> {
                QuatatoConnection vCon;
                vCon = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                switch (view.getId()) {
                    case R.id.BtnPlus:
                        try {
                            Connection conn = vCon.CONN();
                            if (conn != null) {
                                // Adds one Nfactor to the stored quantity in SQL rather than
                                // writing a local value; for example, Nqty 12 with Nfactor 6
                                // becomes 18. The grid is reloaded even if the update failed.
                                PreparedStatement stmt = conn.prepareStatement("UPDATE " + MainActivity.sCmerchant + "_daily.dbo.tritm SET Nqty =Nqty +Nfactor, "
                                        + "Ddate =GETDATE() WHERE Nid =? AND Citem =? AND Cbarcode =? AND Cid =?");
                                stmt.setInt(1, pNid);
                                stmt.setString(2, DataQtyList.get(position).Citem);
                                stmt.setString(3, DataQtyList.get(position).Cbarcode);
                                stmt.setString(4, MainActivity.sCid.toUpperCase());
                                // This is use for INSERT, DELETE, UPDATE
                                stmt.execute();
                                stmt.close();
                                conn.close();
                            }
                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                            Log.d("Error", ex.toString());
                        }
                        DisplayItem();
                        break;
                    case R.id.BtnMinus:
                        // Decrements only while the listed quantity exceeds one factor, so this
                        // button cannot take it below Nfactor. With Nfactor 6, Nqty 12 becomes 6,
                        // and a second press at 6 does nothing and skips the reload.
                        if (DataQtyList.get(position).Nqty > DataQtyList.get(position).Nfactor){
                            try {
                                Connection conn = vCon.CONN();
                                if (conn != null) {
                                    PreparedStatement stmt = conn.prepareStatement("UPDATE " + MainActivity.sCmerchant + "_daily.dbo.tritm SET Nqty =Nqty -Nfactor, "
                                            + "Ddate =GETDATE() WHERE Nid =? AND Citem =? AND Cbarcode =? AND Cid =?");
                                    stmt.setInt(1, pNid);
                                    stmt.setString(2, DataQtyList.get(position).Citem);
                                    stmt.setString(3, DataQtyList.get(position).Cbarcode);
                                    stmt.setString(4, MainActivity.sCid.toUpperCase());
                                    // This is use for INSERT, DELETE, UPDATE
                                    stmt.execute();
                                    stmt.close();
                                    conn.close();
                                }
                            } catch (Exception ex) {
                                Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                                Log.d("Error", ex.toString());
                            }
                            DisplayItem();
                        }
                        break;
                    case R.id.BtnMulti:
                        // Asks for an absolute quantity, prefilled with the listed Nqty truncated
                        // to an int (7.0 shows as "7").
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setMessage("Enter Qty");
                        builder.setTitle("S.Code : " + DataQtyList.get(position).Cshort_cd);
                        final EditText input = new EditText(mActivity);
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        input.setText(String.valueOf((int) DataQtyList.get(position).Nqty));
                        input.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT));
                        builder.setView(input);
                        // The button labelled "No" is registered as the positive button and only
                        // dismisses. The update sits on the negative button labelled "YES".
                        builder.setPositiveButton("No", (dialog, which) -> {
                        });
                        builder.setNegativeButton("YES", (dialog, which) -> {
                            // pNqty stays 0 when the text is empty or unparseable, so that input
                            // falls into the rejection toast below instead of updating.
                            double pNqty = 0;
                            try {
                                pNqty = Double.parseDouble(input.getText().toString());
                            } catch (NumberFormatException ex) {
                                Log.d("Error", ex.toString());
                            }
                            if (pNqty > 0) {
                                QuatatoConnection vConQty;
                                vConQty = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                                try {
                                    Connection conn = vConQty.CONN();
                                    if (conn != null) {
                                        // Writes the entered value directly instead of adding to
                                        // it, then reloads the grid whether or not the update
                                        // succeeded.
                                        PreparedStatement stmt = conn.prepareStatement("UPDATE " + MainActivity.sCmerchant + "_daily.dbo.tritm SET Nqty =?, "
                                                + "Ddate =GETDATE() WHERE Nid =? AND Citem =? AND Cbarcode =? AND Cid =?");
                                        stmt.setDouble(1, pNqty);
                                        stmt.setInt(2, pNid);
                                        stmt.setString(3, DataQtyList.get(position).Citem);
                                        stmt.setString(4, DataQtyList.get(position).Cbarcode);
                                        stmt.setString(5, MainActivity.sCid.toUpperCase());
                                        // This is use for INSERT, DELETE, UPDATE
                                        stmt.execute();
                                        stmt.close();
                                        conn.close();
                                    }
                                } catch (Exception ex) {
                                    Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                                    Log.d("Error", ex.toString());
                                }
                                DisplayItem();
                            } else {
                                Toast.makeText(mActivity, "Canot accept zero or negative Qty", Toast.LENGTH_SHORT).show();
                            }
                        });
                        builder.create().show();
                        break;
                    case R.id.BtnDelete:
                        // The lambda's this is the activity, so the dialog attaches to this
                        // screen.
                        AlertDialog.Builder build = new AlertDialog.Builder(this);
                        build.setMessage("Are you sure to delete this record?");
                        build.setTitle("Delete This");
                        build.setIcon(android.R.drawable.ic_menu_delete);
                        build.setPositiveButton("YES", (dialog, which) -> {
                            QuatatoConnection vConDelete;
                            vConDelete = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                            try {
                                Connection conn = vConDelete.CONN();
                                if (conn != null) {
                                    // Deletes the matching row after the user confirms with "YES";
                                    // "NO" passes a null listener, which just dismisses the
                                    // dialog.
                                    PreparedStatement stmt = conn.prepareStatement("DELETE " + MainActivity.sCmerchant + "_daily.dbo.tritm WHERE Nid =?"
                                            + " AND Citem =? AND Cbarcode =? AND Cid =?");
                                    stmt.setInt(1, pNid);
                                    stmt.setString(2, DataQtyList.get(position).Citem);
                                    stmt.setString(3, DataQtyList.get(position).Cbarcode);
                                    stmt.setString(4, MainActivity.sCid.toUpperCase());
                                    // This is use for INSERT, DELETE, UPDATE
                                    stmt.execute();
                                    stmt.close();
                                    conn.close();
                                }
                            } catch (Exception ex) {
                                Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                                Log.d("Error", ex.toString());
                            }
                            DisplayItem();
                        });
                        build.setNegativeButton("NO", null);
                        build.create().show();
                        break;
                }
            });
        }catch (Exception ex){Log.d("Error", ex.toString());}
        // Loads the grid once on start; later loads happen after lookups, edits and the Trf4itm2
        // result.
        DisplayItem();
    }

    //Insert Save & Cancel Icon on Action
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    //To Handle OnClick Save & Cancel Button
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        // The Up arrow and the save icon are the two items handled here; anything else goes to the
        // superclass.
        int id;
        id = menuItem.getItemId();
        if (id == android.R.id.home){
            // Returns RESULT_FIRST_USER, the same code this screen's own Trf4itm2 launcher treats
            // as a signal to reload.
            setResult(RESULT_FIRST_USER);
            finish();
            return true;
        }
        if (id == R.id.menu_save) {
            // Saving is gated in order: getDos must report success, then getTrf must find no open
            // chat header, and only then is the confirmation dialog shown.
            if (!getDos(pNid)){
                Toast.makeText(getApplicationContext(), "Waiting HQ capture item", Toast.LENGTH_SHORT).show();
            }
            else{
                if (!getTrf(pNid)){
                    AlertDialog.Builder build = new AlertDialog.Builder(this);
                    build.setMessage("Are you sure to complete this record?");
                    build.setTitle("Complete This");
                    build.setIcon(android.R.drawable.ic_menu_delete);
                    build.setPositiveButton("YES", (dialog, which) -> {
                        QuatatoConnection vCon = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase
                                , MainActivity.sCuser
                                , MainActivity.sCpass
                                , MainActivity.sCip);
                        // lRow records only whether hq_trf4itm2 returned any row; the row's
                        // columns are not read.
                        boolean lRow = false;
                        try {
                            Connection conn = vCon.CONN();
                            if (conn != null) {
                                CallableStatement cstmt = conn.prepareCall("{call dbo.hq_trf4itm2(?,?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                                cstmt.setInt("tNid", pNid);
                                // tLcomplete is passed as false from this screen.
                                cstmt.setBoolean("tLcomplete", false);
                                ResultSet rs_sql = cstmt.executeQuery();
                                lRow = rs_sql.next();
                                rs_sql.close();
                                cstmt.close();
                                conn.close();
                            } else {
                                return;
                            }
                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                            Log.d("Error", ex.toString());
                            return;
                        }
                        // A connection failure or exception returns above and keeps the screen
                        // open.
                        if(!lRow) {
                            setResult(RESULT_FIRST_USER);
                            finish();
                        } else {
                            Intent trf4itm2 = new Intent(this, Trf4itm2.class);
                            trf4itm2.putExtra("Nid", pNid);
                            // Launched through QuatatoLauncher so a result code of 1 from Trf4itm2
                            // reloads this list.
                            QuatatoLauncher.launch(trf4itm2);
                        }
                    });
                    build.setNegativeButton("NO", null);
                    build.create().show();
                }
                else{
                    Toast.makeText(getApplicationContext(), "Close the Chatting", Toast.LENGTH_SHORT).show();
                }
            }
            // Returns true for the save item even when a toast blocks the save, so the click
            // counts as handled.
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    // Loads the transfer item list into the grid
    private void DisplayItem() {
        // A fresh list is built on each call, so a null connection or a failed query leaves an
        // empty grid rather than the old rows.
        DataQtyList = new ArrayList<>();
        QuatatoConnection vCon = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase
                , MainActivity.sCuser
                , MainActivity.sCpass
                , MainActivity.sCip);
        try {
            Connection conn = vCon.CONN();
            if (conn != null) {
                // hq_trf4sele returns the rows for this record id and the upper-cased user id;
                // each becomes one TrafViewList tagged "TRF4", with its four quantities read as
                // doubles.
                CallableStatement cstmt = conn.prepareCall("{call dbo.hq_trf4sele(?,?)}"
                        , ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                cstmt.setInt("tNid", pNid);
                cstmt.setString("tCid", MainActivity.sCid.toUpperCase());
                ResultSet rs_sql = cstmt.executeQuery();
                if (rs_sql.next()) {
                    do {
                        TrafViewList data = new TrafViewList("TRF4"
                                , rs_sql.getString("Citem")
                                , rs_sql.getString("Cnewitm")
                                , rs_sql.getString("Cbarcode")
                                , rs_sql.getString("Cshort_cd")
                                , rs_sql.getString("Cdesc")
                                , rs_sql.getDouble("Nqty")
                                , rs_sql.getDouble("Nttlqty")
                                , rs_sql.getDouble("Ntr_qty")
                                , rs_sql.getDouble("Nfactor")
                        );
                        DataQtyList.add(data);
                    } while (rs_sql.next());
                }
                rs_sql.close();
                cstmt.close();
                conn.close();
            }
        } catch (Exception ex) {
            Log.d("Error", ex.toString());
        }
        // A new adapter is set each time instead of the old one being updated, so the grid always
        // shows exactly the current DataQtyList.
        adapter = new TrafAdapter(this, DataQtyList);
        gvproduct.setAdapter(adapter);
        // set expanded
        gvproduct.setExpanded(true);
        gvproduct.setFocusable(false);
    }

    // Looks up the barcode and shows the matching item
    private static void getBarcode(Context context, String  Cbarcode) {
        // Cleared before the query so an unknown barcode or a failed connection cannot leave the
        // previous item selected for the chat button.
        pCitem = "";
        QuatatoConnection vCon = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase
                , MainActivity.sCuser
                , MainActivity.sCpass
                , MainActivity.sCip);
        boolean lRow = false, lSelect = false, lExist = false;
        String pCshort_cd = "", pCnewitm = "", pCdesc = "";
        double pNqty = 0, pNscan = 0;
        try {
            Connection conn = vCon.CONN();
            if (conn != null) {
                // hq_trf4bcod is called with the barcode, the record id and the upper-cased user
                // id. If several rows come back, the loop keeps the values of the last one.
                CallableStatement cstmt = conn.prepareCall("{call dbo.hq_trf4bcod(?,?,?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                cstmt.setString("tCbarcode", Cbarcode);
                cstmt.setInt("tNid", pNid);
                cstmt.setString("tCid", MainActivity.sCid.toUpperCase());
                ResultSet rs_sql = cstmt.executeQuery();
                if(rs_sql.next()) {
                    do {
                        pCitem = rs_sql.getString("Citem");
                        pCnewitm = rs_sql.getString("Cnewitm");
                        pCshort_cd = rs_sql.getString("Cshort_cd");
                        pNqty = rs_sql.getDouble("Nqty");
                        pNscan = rs_sql.getDouble("Nscan");
                        pCdesc = rs_sql.getString("Cdesc");
                        lSelect = rs_sql.getBoolean("Lselect");
                        lExist = rs_sql.getBoolean("Lexist");
                        lRow = true;
                    } while (rs_sql.next());
                }
                rs_sql.close();
                cstmt.close();
                conn.close();
            }
        } catch (Exception ex) {
            Log.d("Error", ex.toString());
        }

        // lRow stays false on a null connection or an exception as well as on zero rows, so all
        // three show "Item No found".
        if (lRow) {
            // A row flagged Lselect only shows "Item Selected" and leaves the panel unchanged.
            if (lSelect){
                Toast.makeText(context, "Item Selected", Toast.LENGTH_SHORT).show();
            } else{
                // %.0f rounds the quantities for display, so 12.0 shows as "12" and 3.6 as "4".
                // The quantity box is prefilled from Nscan, not Nqty.
                mCdesc.setText(pCnewitm +  " (" + pCshort_cd + ")\n" + pCdesc + "\nQty : " + String.format("%.0f", pNqty));
                mNqty.setText(String.format("%.0f", pNscan));
                mClayoutItem.setVisibility(View.VISIBLE);
                // When Lexist is set, the action buttons are hidden and the barcode box is cleared
                // ready for the next scan. Otherwise the buttons are shown for the chat call.
                if (lExist) {
                    mClay_btn.setVisibility(View.GONE);
                    mCbarcode.setText("");
                }
                else
                {
                    mClay_btn.setVisibility(View.VISIBLE);
                }
            }

        }else{
            Toast.makeText(context, "Item No found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true when taskfl holds an unsettled 'Trf Rcv' header row whose Cdoc_no equals the
     * record id. A missing connection or an exception gives false, and an exception is also shown
     * as a toast.
     */
    private boolean getTrf(Integer Nid){
        QuatatoConnection vCon = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase
                , MainActivity.sCuser
                , MainActivity.sCpass
                , MainActivity.sCip);
        boolean lRow = false;
        try {
            Connection conn = vCon.CONN();
            if (conn != null) {
                String qry = "SELECT * FROM " + MainActivity.sCmerchant + "_daily.dbo.taskfl WHERE " +
                        "Ctype ='Trf Rcv' AND Lheader =1 AND Dsettle is null AND Cdoc_no ='" + Nid + "'";

                Statement stmt = conn.createStatement();
                ResultSet rs_Sql = stmt.executeQuery(qry);
                lRow = rs_Sql.next();
                rs_Sql.close();
                stmt.close();
                conn.close();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
        }
        return lRow;
    }

    /**
     * Returns the Lsuccess column of the first row from hq_trf4_dos. No row, a null connection or
     * an exception all give false, which the save handler reports as waiting for HQ.
     */
    private boolean getDos(Integer Nid){
        QuatatoConnection vCon = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase
                , MainActivity.sCuser
                , MainActivity.sCpass
                , MainActivity.sCip);
        boolean lSuccess = false;
        try {
            Connection conn = vCon.CONN();
            if (conn != null) {
                CallableStatement cstmt = conn.prepareCall("{call dbo.hq_trf4_dos(?,?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                cstmt.setInt("tNid",Nid);
                cstmt.setString("tCid", MainActivity.sCid.toUpperCase());
                ResultSet rs_sql = cstmt.executeQuery();
                if(rs_sql.next()) {
                        lSuccess = rs_sql.getBoolean("Lsuccess");
                } else {
                    lSuccess = false;
                }
                rs_sql.close();
                cstmt.close();
                conn.close();

        } }catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
        }
        return lSuccess;
    }
}
