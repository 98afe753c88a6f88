/*
 * Runs a sales order detail screen that collects a customer id, a ship-to address code and item
 * lines, and stores the lines in a local table named by the Ctable extra through DBadapter. When
 * sCdatabase is not empty, each entry is checked against a remote SQL database through
 * QuatatoConnection before it is accepted. Key listeners on the four fields drive the flow:
 * customer, then address, then item, then an optional quantity. getBarcode fills pCdesc and
 * pCimage, and the insertDbf2 calls read them, so a barcode lookup must run just before each
 * insert. DisplayItem reloads the list and grid after every change.
 */
package my.com.quatato.www.vknowoffice;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Objects;

import static my.com.quatato.www.vknowoffice.MainActivity.sCdatabase;
import static my.com.quatato.www.vknowoffice.MainActivity.sCip;
import static my.com.quatato.www.vknowoffice.MainActivity.sCmerchant;
import static my.com.quatato.www.vknowoffice.MainActivity.sCpass;
import static my.com.quatato.www.vknowoffice.MainActivity.sCprefer;
import static my.com.quatato.www.vknowoffice.MainActivity.sCuid;
import static my.com.quatato.www.vknowoffice.MainActivity.sCuser;
import static my.com.quatato.www.vknowoffice.MainActivity.sCwebsite;

public class Sord_detail extends AppCompatActivity {

    /**
     * Used by the soft keyboard listener to reach the input method service and the currently
     * focused view.
     */
    Activity mActivity;

    CustomScrollView gvscroll;
    ExpandableHeightGridView gvproduct;

    /**
     * Replaced by a new adapter on each DisplayItem call.
     */
    PhycAdapter adapter;
    /**
     * Rebuilt by DisplayItem from the local table. Grid click positions index into it, and scan
     * mode compares a new scan with its element 0.
     */
    ArrayList<PhycList> ItemQtyList;

    /**
     * Static, so these fields keep the views of the latest created instance; onCreate assigns
     * them.
     */
    static private EditText mCid, mCadd_code, mCitem, mNqty;

    /**
     * pCtable comes from the intent. pCdesc and pCimage hold the last barcode lookup's description
     * and image name, and they are written into each inserted row.
     */
    static private String pCtable, pCdesc, pCimage;

    private String pCloc;
    /**
     * Counts onCreate calls on this instance. Citem is cleared only when the count is above 0.
     */
    private int pNfirst = 0;

    /**
     * pLqty picks item-then-quantity entry over one-per-scan. The scan success sound plays when
     * pLsound is true, while the invalid-input sounds play when it is false. pLchkbar false makes
     * getBarcode accept any code without a lookup.
     */
    private boolean pLqty, pLsound, pLchkbar;

    SharedPreferences appPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.sord_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Sales Order Detail");

        mActivity = this;

        boolean pLsoft;
        // Missing keys fall back to: empty location, quantity mode off, soft keyboard off, sound
        // off, barcode check on.
        appPrefs = getApplicationContext().getSharedPreferences(sCprefer, MODE_PRIVATE);
        pCloc = appPrefs.getString("Cloc", "");
        pLqty = appPrefs.getBoolean("Lqty", false);
        pLsoft = appPrefs.getBoolean("Lsoft", false);
        pLsound = appPrefs.getBoolean("Lsound", false);
        pLchkbar = appPrefs.getBoolean("Lchkbar",true);

        // Throws if the activity was started without extras. The Ctable value names the local
        // table for every DBadapter call here.
        pCtable = Objects.requireNonNull(getIntent().getExtras()).getString("Ctable");

        pCdesc = "";
        pCimage = "";

        ItemQtyList = new ArrayList<>();

        mCid = findViewById(R.id.Cid);
        mCadd_code = findViewById(R.id.Cadd_code);
        mCitem = findViewById(R.id.Citem);
        mNqty = findViewById(R.id.Nqty);

        if (pNfirst > 0) {
            mCitem.setText("");
        }
        pNfirst++;

        //Check Master Rec
        DBadapter db = new DBadapter(this);
        db.open();
        // Every row overwrites the two fields, so the last row's columns 1 and 2 end up shown.
        Cursor c = db.getqty2(pCtable);
        if (c.moveToFirst()) {
            do {
                mCid.setText(c.getString(1));
                mCadd_code.setText(c.getString(2));
            } while (c.moveToNext());
        }
        db.close();

        // Without a customer, item and quantity stay disabled. Accepting an address with Enter on
        // Cadd_code enables them.
        if (mCid.getText().toString().matches("")) {
            mCid.setFocusableInTouchMode(true);
            mCid.requestFocus();

            mCitem.setEnabled(false);
            mNqty.setEnabled(false);
        } else {
            mCitem.setEnabled(true);
            mNqty.setEnabled(true);

            mCitem.setFocusableInTouchMode(true);
            mCitem.requestFocus();
        }

        if (pLsoft) {
            //Soft Keyboard
            final InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(INPUT_METHOD_SERVICE);

            // The work is posted to the view so it runs after the focus change completes.
            // Next-focus-down points to Citem while Nqty has focus, so Enter moves back to the
            // item field.
            mNqty.setOnFocusChangeListener((v, hasFocus) -> mNqty.post(() -> {
                if (hasFocus) {
                    mNqty.setNextFocusDownId(R.id.Citem);
                    imm.showSoftInput(mNqty, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    mNqty.setNextFocusDownId(R.id.Nqty);
                    // Throws if no view holds focus at that moment.
                    imm.hideSoftInputFromWindow(Objects.requireNonNull(mActivity.getCurrentFocus()).getWindowToken(), 0);
                }
            }));
        } else {
            //Disable Soft Keyboard
            mCid.setShowSoftInputOnFocus(false);
            mCadd_code.setShowSoftInputOnFocus(false);
            mCitem.setShowSoftInputOnFocus(false);
            mNqty.setShowSoftInputOnFocus(false);
        }

        // In scan mode the quantity row is hidden, because each scan adds one.
        if (!pLqty) {
            LinearLayout layout2 = findViewById(R.id.layout2);
            layout2.setVisibility(View.GONE);
        }

        //Display Item Detail
        gvscroll = findViewById(R.id.scrollView1);
        gvproduct = findViewById(R.id.ItemList);

        // Branches on the id of the view passed in. Ids other than the four buttons do nothing.
        gvproduct.setOnItemClickListener((adapterView, view, position, id) -> {
            int vId = view.getId();

            DBadapter d = new DBadapter(this);

            switch (vId) {
                case R.id.btnPreview:
                    // An empty image name means there is no picture to preview.
                    if (ItemQtyList.get(position).Cimage.matches("")) {

                        Toast.makeText(getApplicationContext(), "Image not Support", Toast.LENGTH_SHORT).show();

                    } else {
                        Intent intent = new Intent(getApplicationContext(), webview.class);
                        // For example, image name A1 gives sCwebsite followed by /images/A1.jpg.
                        intent.putExtra("Curl", sCwebsite + "/images/" + ItemQtyList.get(position).Cimage + ".jpg");
                        intent.putExtra("Ctitle2", ItemQtyList.get(position).Cdesc);
                        startActivity(intent);
                    }
                    break;
                case R.id.btnPlus:
                    d.open();
                    // Writes the new quantity to the local row, for example 3 to 4, then reloads
                    // the list so the grid shows it.
                    d.updateDbf(pCtable, ItemQtyList.get(position).Nid, ItemQtyList.get(position).Nqty + 1);
                    d.close();
                    DisplayItem();
                    break;
                case R.id.btnMinus:
                    // Minus stops at 1, so a quantity of 1 stays 1. Removing a line needs the
                    // delete button.
                    if (ItemQtyList.get(position).Nqty > 1) {
                        d.open();
                        d.updateDbf(pCtable, ItemQtyList.get(position).Nid, ItemQtyList.get(position).Nqty - 1);
                        d.close();
                        DisplayItem();
                    }
                    break;
                case R.id.btnDelete:
                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    builder.setMessage("Are you sure to delete this record (" + ItemQtyList.get(position).Citem.trim() + ") ?");
                    builder.setTitle("Delete This");
                    builder.setIcon(android.R.drawable.ic_menu_delete);
                    // position is read again when YES is pressed, against the list as it is at
                    // that moment.
                    builder.setPositiveButton("YES", (dialog, id1) -> {
                        DBadapter d1 = new DBadapter(this);
                        d1.open();
                        d1.deleteDbf(pCtable, ItemQtyList.get(position).Nid);
                        d1.close();

                        DisplayItem();
                    });
                    builder.setNegativeButton("NO", null);
                    builder.create().show();
                    break;
            }
        });

        // Shows the lines already stored for this table when the screen opens.
        DisplayItem();

        // Returning true consumes Enter. Returning false lets the key keep its default handling
        // while focus stays on the customer field.
        mCid.setOnKeyListener((view, keyCode, keyEvent) -> {
            boolean result = false;

            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String ccid = mCid.getText().toString();
                    if (ccid.matches("")) {
                        Toast.makeText(view.getContext(), "Please Key In the Customer Id.", Toast.LENGTH_SHORT).show();
                    } else {
                        result = getCust(ccid);
                    }

                    if (!result) {
                        mCid.requestFocus();
                    }
                }
            }
            return result;
        });

        mCadd_code.setOnKeyListener((view, keyCode, keyEvent) -> {
            boolean result = false;

            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String cadd_code = mCadd_code.getText().toString();
                    // An empty address code is accepted without a lookup and still enables item
                    // and quantity entry.
                    if (cadd_code.matches("")) {
                        result = true;
                    } else {
                        result = getAdd2(mCid.getText().toString(), cadd_code);
                    }

                    if (!result) {
                        mCadd_code.requestFocus();
                    } else {
                        mCitem.setEnabled(true);
                        mNqty.setEnabled(true);
                    }
                }
            }
            return result;
        });

        mCitem.setOnKeyListener((view, keyCode, keyEvent) -> {
            boolean result = false;

            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {

                    String citem = mCitem.getText().toString();

                    // Quantity mode only validates the item here. The row is written when Enter is
                    // pressed in Nqty.
                    if (pLqty) {
                        if (citem.matches("")) {
                            Toast.makeText(view.getContext(), "Please Key In the Item.", Toast.LENGTH_SHORT).show();
                        } else {
                            result = getBarcode(citem);
                        }
                    } else {
                        // Scan mode treats Enter on an empty field as handled and does nothing.
                        result = true;
                        if (!citem.matches("")) {
                            result = getBarcode(citem);
                            if (result) {
                                // If the scanned item equals the item of list element 0, that
                                // row's quantity goes up by one, for example 2 to 3. Otherwise a
                                // new row with quantity 1 is inserted, using pCdesc and pCimage
                                // from the getBarcode call just made. The db instance from
                                // onCreate is opened and closed again around each write.
                                if ((ItemQtyList.isEmpty()) || (!ItemQtyList.get(0).Citem.equals(mCitem.getText().toString()))) {
                                    db.open();
                                    db.insertDbf2(pCtable, "PHYC", pCloc, mCid.getText().toString(), mCadd_code.getText().toString(), sCuid, mCitem.getText().toString(), pCdesc, pCimage, 1);
                                    db.close();
                                } else {
                                    db.open();
                                    db.updateDbf(pCtable, ItemQtyList.get(0).Nid, ItemQtyList.get(0).Nqty + 1);
                                    db.close();
                                }

                                //Sound after Scan
                                if (pLsound) {
                                    try {
                                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                        Ringtone r = RingtoneManager.getRingtone(Sord_detail.this, notification);
                                        r.play();
                                        int index = 0;
                                        // Busy-wait while the sound plays, stopping it after 1500 iterations
                                        do {
                                            if (++index >= 1500) {
                                                r.stop();
                                            }
                                        } while (r.isPlaying());
                                    } catch (Exception e) {
                                        Log.d("Error", e.toString());
                                    }
                                }

                                // Cleared so the next scan starts from an empty field.
                                mCitem.setText("");

                                DisplayItem();
                            }
                        }
                    }

                    if (!result) {
                        mCitem.requestFocus();
                    } else {
                        // After a valid item in quantity mode, Nqty is made focusable again,
                        // because DisplayItem turns that off, and then takes focus.
                        if (pLqty) {
                            mNqty.setFocusableInTouchMode(true);
                            mNqty.setFocusable(true);
                            mNqty.requestFocus();
                        }
                    }
                }
            }
            return result;
        });

        mNqty.setOnKeyListener((view, keyCode, keyEvent) -> {
            boolean result = false;

            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // An empty field counts as 0, and quantities of 0 or less do nothing.
                    // Text that is no whole number is shown as an error and also counts as 0.
                    int num = 0;
                    if (!mNqty.getText().toString().matches("")) {
                        try {
                            num = Integer.parseInt(mNqty.getText().toString());
                        } catch (NumberFormatException ex) {
                            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                            Log.d("Error", ex.toString());
                        }
                    }
                    // Examples: 5 inserts a row with quantity 5; 0 or -2 do nothing; abc shows the
                    // parse error and does nothing.
                    if (num > 0) {
                        String citem = mCitem.getText().toString();
                        // getBarcode runs again so pCdesc and pCimage match this item before the
                        // insert. If the item is empty or invalid, only the quantity field is
                        // cleared.
                        if ((!citem.matches("")) && (getBarcode(citem))) {


                            db.open();
                            // Unlike scan mode, this always inserts a new row and never adds to an
                            // existing one.
                            db.insertDbf2(pCtable, "PHYC", pCloc, mCid.getText().toString(), mCadd_code.getText().toString(), sCuid, citem, pCdesc, pCimage, num);
                            db.close();

                            result = true;

                            mCitem.setText("");
                            mNqty.setText("");

                            DisplayItem();
                        } else {
                            mNqty.setText("");
                        }
                    }
                }
            }
            return result;
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            // The caller receives RESULT_FIRST_USER when the screen is left through the toolbar's
            // up button.
            setResult(RESULT_FIRST_USER);
            finish();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true without a lookup when sCdatabase is empty. Otherwise it queries cust for the
     * id. No match, a null connection or an exception leaves cust empty, which shows an alert and
     * returns false.
     */
    private boolean getCust(String scustomer){
        String cust = "";

        if (!sCdatabase.matches("")) {
            QuatatoConnection quatatoConn = new QuatatoConnection(sCmerchant, sCdatabase, sCuser, sCpass, sCip);
            try {
                Connection con = quatatoConn.CONN();
                if (con != null) {
                    String query = "SELECT * FROM cust WHERE Cid = ?";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, scustomer);
                    ResultSet rs = stmt.executeQuery();
                    if (rs.next()) {
                        cust = rs.getString("Cid");
                    } else {
                        cust = "";
                    }
                    rs.close();
                    stmt.close();
                    con.close();
                } else {
                    cust = "";
                }
            } catch (Exception e) {
                Log.d("Error", e.toString());
            }

            // An empty cust means the customer was not found.
            if (cust.matches("")){
                if (!pLsound) {
                    try {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        RingtoneManager.getRingtone(Sord_detail.this, notification).play();
                    } catch (Exception e) {
                        Log.d("Error",e.toString());
                    }
                }

                /*****Alert for invalid customer*****/
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage(scustomer);
                builder.setTitle("Invalid Customer");
                builder.setIcon(android.R.drawable.ic_menu_edit);
                builder.setPositiveButton("OK", (dialog, which) -> {
                    mCid.setText("");
                    mCid.requestFocus();
                });
                // Wait closes the dialog and shows a new one from the same builder, so the alert
                // keeps coming back until OK clears the field.
                builder.setNegativeButton("Wait", (dialog, id) -> builder.show());
                builder.create().show();
                /*****End Alert for invalid customer*****/
                return false;
            }else {
                return true;
            }
        }else{
            return true;
        }
    }

    /**
     * Same pattern as getCust, but the lookup needs both the customer id and the address code to
     * match a cusadd row.
     */
    private boolean getAdd2(String scustomer,String scustadd) {
        String cadd_code = "";

        if (!sCdatabase.matches("")) {
            QuatatoConnection quatatoConn = new QuatatoConnection(sCmerchant, sCdatabase, sCuser, sCpass, sCip);

            try {
                String query;
                Connection con = quatatoConn.CONN();
                if (con != null) {
                    query = "SELECT * FROM cusadd WHERE Cid = ? AND Cadd_code = ?";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, scustomer);
                    stmt.setString(2, scustadd);
                    ResultSet rs = stmt.executeQuery();
                    if (rs.next()) {
                        cadd_code = rs.getString("Cadd_code");
                    } else {
                        cadd_code = "";
                    }
                    rs.close();
                    stmt.close();
                    con.close();
                } else {
                    cadd_code = "";
                }
            } catch (Exception e) {
                Log.d("Error", e.toString());
            }

            // An empty cadd_code means the address was not found.
            if (cadd_code.matches("")) {
                if (!pLsound) {
                    try {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        RingtoneManager.getRingtone(Sord_detail.this, notification).play();
                    } catch (Exception e) {
                        Log.d("Error", e.toString());
                    }
                }

                /*****Alert for invalid ship to address*****/
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage(scustadd);
                builder.setTitle("Invalid Ship To Address");
                builder.setIcon(android.R.drawable.ic_menu_edit);
                builder.setPositiveButton("OK", (dialog, which) -> {
                    mCadd_code.setText("");
                    mCadd_code.requestFocus();
                });
                // As in getCust, Wait re-shows the alert, and only OK clears the address field.
                builder.setNegativeButton("Wait", (dialog, id) -> builder.show());
                builder.create().show();
                /*****End Alert for invalid ship to address*****/
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Skips the lookup and returns true when sCdatabase is empty or pLchkbar is false. Otherwise
     * pCdesc and pCimage are reset first, so a failed lookup leaves them empty. A found row fills
     * them, along with the item code that decides the result.
     */
    private boolean getBarcode(String sBarCode) {
        if ((!sCdatabase.matches("")) && (pLchkbar)){
            String itemCode = "";
            pCdesc = "";
            pCimage = "";

            QuatatoConnection quatatoConn = new QuatatoConnection(sCmerchant, sCdatabase, sCuser, sCpass, sCip);
            try {
                Connection con = quatatoConn.CONN();
                if (con != null) {
                    // Calls a table-valued function with the scanned code as its parameter. Only
                    // the first returned row is used.
                    String query = "SELECT * FROM [dbo].[query_barcode] (?)";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, sBarCode);
                    ResultSet rs = stmt.executeQuery();
                    if (rs.next()) {
                        itemCode = rs.getString("Cshort_cd");
                        pCdesc = rs.getString("Cdesc");
                        pCimage = rs.getString("Cimage");
                    } else {
                        itemCode = "";
                    }
                    rs.close();
                    stmt.close();
                    con.close();
                }
            } catch (Exception e) {
                Log.d("Error", e.toString());
            }

            // An empty itemCode covers no row, a null connection and any exception.
            if (itemCode.matches("")) {
                if (!pLsound) {
                    try {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        RingtoneManager.getRingtone(Sord_detail.this, notification).play();
                    } catch (Exception e) {
                        Log.d("Error", e.toString());
                    }
                }

                /*****Alert preview for invalid product detail*****/
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage(sBarCode);
                builder.setTitle("Invalid Barcode");
                builder.setIcon(android.R.drawable.ic_menu_edit);
                builder.setPositiveButton("OK", (dialog, which) -> {
                    mCitem.setText("");
                    mCitem.requestFocus();
                });
                // As with the other alerts, Wait re-shows the dialog, and only OK clears the item
                // field.
                builder.setNegativeButton("Wait", (dialog, id) -> builder.show());
                builder.create().show();
                /*****End Alert preview for invalid product detail*****/

                return false;
            }else{
                return true;
            }
        }else{
            return true;
        }
    }

    /**
     * Clears the list and refills it from getallData on the local table. It then sets a new
     * adapter on the grid, scrolls to the top and returns focus to the item field. Any exception
     * shows up as a toast.
     */
    private void DisplayItem(){

        //Clear List
        if (!ItemQtyList.isEmpty()) {
            ItemQtyList.clear();
        }

        try {

            //Open Database
            DBadapter db = new DBadapter(this);
            db.open();

            Cursor c = db.getallData(pCtable, "30");
            if (c != null) {
                if (c.moveToFirst()) {
                    do {

                        // Columns are looked up by name, so the cursor must carry _id, Cloc,
                        // Citem, Cdesc, Cimage and Nqty.
                        int nid = c.getInt(c.getColumnIndex("_id"));
                        String cloc = c.getString(c.getColumnIndex("Cloc"));
                        String citem = c.getString(c.getColumnIndex("Citem"));
                        String cdesc = c.getString(c.getColumnIndex("Cdesc"));
                        String cimage = c.getString(c.getColumnIndex("Cimage"));
                        int nqty = c.getInt(c.getColumnIndex("Nqty"));

                        // The PhycList constructor takes the fields in this order: id, item,
                        // description, image, location, quantity.
                        PhycList plist = new PhycList(nid, citem, cdesc, cimage, cloc, nqty);
                        ItemQtyList.add(plist);

                    } while (c.moveToNext());
                }
            }
            c.close();
            db.close();

            adapter = new PhycAdapter(this, ItemQtyList);
            gvproduct.setAdapter(adapter);
            // Expanded mode lets the grid take its full height inside the scroll view, which then
            // scrolls as a whole.
            gvproduct.setExpanded(true);
            gvproduct.setFocusable(false);
            gvscroll.fullScroll(View.FOCUS_UP);
            gvscroll.setFocusable(false);
            // Nqty is made unfocusable so focus settles on Citem after each refresh. The Citem
            // listener turns it back on in quantity mode.
            mNqty.setFocusable(false);
            mCitem.requestFocus();

            mCitem.requestFocus();

        } catch (Exception ex) {
            Toast.makeText(this,ex.toString(),Toast.LENGTH_SHORT).show();
        }
    }
}
