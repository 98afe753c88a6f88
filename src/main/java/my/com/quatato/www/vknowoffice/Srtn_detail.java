/*
 * Runs the sales return detail screen, where a customer id, a ship-to address code and item
 * barcodes are entered and each item is saved as a row in a local table whose name comes from the
 * "Ctable" extra. Customer, address and barcode are each checked on the server through
 * QuatatoConnection, but only when MainActivity.sCdatabase is set. The key handlers run in field
 * order: customer Enter, then address Enter (which enables item and quantity), then item Enter,
 * and in quantity mode a quantity Enter as well. getBarcode fills the shared pCdesc and pCimage,
 * which the insert that follows writes into the row. After each change to the table, DisplayItem
 * reloads ItemQtyList and the grid.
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
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Objects;

public class Srtn_detail extends AppCompatActivity {

    /**
     * Opened from the preferences file named by MainActivity.sCprefer; onCreate reads the location
     * and the Lqty, Lsoft, Lsound and Lchkbar switches from it once.
     */
    SharedPreferences appPrefs;
    /**
     * Local table name taken from the "Ctable" extra; every DBadapter read, update, insert and
     * delete on this screen uses it.
     */
    private static String pCtable;
    /**
     * pCdesc and pCimage hold the description and image name from the last getBarcode lookup, and
     * the next insert stores them; both are reset to empty in onCreate.
     */
    private static String pCdesc;
    private static String pCimage;
    private String pCloc;
    /**
     * When true, the quantity row is shown and each item is saved with the typed quantity; when
     * false, each accepted scan adds one unit.
     */
    private boolean pLqty;
    /**
     * When true, a tone plays after each accepted scan in single-unit mode; the lookup methods
     * play their failure tone only when this is false.
     */
    private boolean pLsound;
    /**
     * Defaults to true; when false, getBarcode skips the server check and accepts any barcode.
     */
    private boolean pLchkbar;
    private int pNfirst = 0;
    private static EditText mCid;
    private static EditText mCadd_code;
    private static EditText mCitem;
    private static EditText mNqty;
    /**
     * Rows of pCtable as DisplayItem last loaded them; grid click positions index into this list,
     * so it has to stay in step with the adapter.
     */
    ArrayList<PhycList> ItemQtyList;
    ExpandableHeightGridView gvproduct;
    CustomScrollView gvscroll;
    PhycAdapter adapter;
    Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.srtn_detail);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);  // enables the back arrow button
        ab.setTitle("Sales Return Detail");

        mActivity = this;
        appPrefs = getApplicationContext().getSharedPreferences(MainActivity.sCprefer, MODE_PRIVATE);
        pCloc = appPrefs.getString("Cloc", "");
        pLqty = appPrefs.getBoolean("Lqty", false);
        boolean pLsoft = appPrefs.getBoolean("Lsoft", false);
        pLsound = appPrefs.getBoolean("Lsound", false);
        pLchkbar = appPrefs.getBoolean("Lchkbar", true);

        Bundle extras = getIntent().getExtras();
        // requireNonNull throws when the activity starts without extras, so the caller has to pass
        // "Ctable".
        pCtable = Objects.requireNonNull(extras).getString("Ctable");
        pCdesc = "";
        pCimage = "";
        ItemQtyList = new ArrayList<>();

        mCid = findViewById(R.id.Cid);
        mCadd_code = findViewById(R.id.Cadd_code);
        mCitem = findViewById(R.id.Citem);
        mNqty = findViewById(R.id.Nqty);

        if(pNfirst > 0) {
            mCitem.setText("");
        }
        pNfirst++;

        // Prefills customer and address from the stored rows; if there are several rows, the
        // values from the last row the cursor visits win.
        DBadapter db = new DBadapter(this);
        db.open();
        Cursor c = db.getqty2(pCtable);
        if (c.moveToFirst()) {
            do {
                mCid.setText(c.getString(1));
                mCadd_code.setText(c.getString(2));
            } while (c.moveToNext());
        }
        db.close();

        // With no customer id, item and quantity stay disabled until the address handler accepts
        // an Enter; otherwise they are enabled and focus starts on the item field.
        if(mCid.getText().toString().matches("")) {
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

        // With Lsoft on, the keyboard opens when the quantity field gains focus and closes when it
        // loses it; while the field has focus its next-down target is the item field. Posting to
        // the view runs this after the focus callback returns.
        if(pLsoft) {
            final InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            mNqty.setOnFocusChangeListener((v, hasFocus) -> mNqty.post(() -> {
                if (hasFocus) {
                    mNqty.setNextFocusDownId(R.id.Citem);
                    imm.showSoftInput(mNqty, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    mNqty.setNextFocusDownId(R.id.Nqty);
                    imm.hideSoftInputFromWindow(Objects.requireNonNull(mActivity.getCurrentFocus()).getWindowToken(), 0);
                }
            }));
        } else {
            // Without Lsoft, focusing any of the four fields does not open the on-screen keyboard.
            mCid.setShowSoftInputOnFocus(false);
            mCadd_code.setShowSoftInputOnFocus(false);
            mCitem.setShowSoftInputOnFocus(false);
            mNqty.setShowSoftInputOnFocus(false);
        }

        if (!pLqty) {
            // Quantity mode off: layout2 holding the quantity field is removed from the layout.
            LinearLayout gvnqty = findViewById(R.id.layout2);
            gvnqty.setVisibility(View.GONE);
        }

        gvscroll = findViewById(R.id.scrollView1);
        gvproduct = findViewById(R.id.ItemList);
        // Clicks arrive from the row buttons and are told apart by view id. Each change writes
        // pCtable by row id Nid and then reloads through DisplayItem, so the list and the grid
        // match the table again. Example: minus on quantity 3 stores 2, while minus on quantity 1
        // does nothing.
        gvproduct.setOnItemClickListener((parent, view, position, id) -> {
            int qty;
            DBadapter db1 = new DBadapter(Srtn_detail.this);
            switch (view.getId()) {
                case R.id.btnPlus:
                    db1.open();
                    qty = (ItemQtyList.get(position).Nqty) + 1;
                    db1.updateDbf(pCtable, ItemQtyList.get(position).Nid, qty);
                    db1.close();
                    DisplayItem();
                    break;
                case R.id.btnMinus:
                    qty = (ItemQtyList.get(position).Nqty);
                    if (qty > 1) {
                        db1.open();
                        qty = (ItemQtyList.get(position).Nqty) - 1;
                        db1.updateDbf(pCtable, ItemQtyList.get(position).Nid, qty);
                        db1.close();
                        DisplayItem();
                    }
                    break;
                case R.id.btnPreview:
                    // With no image name a toast is shown; otherwise the image URL is built as
                    // sCwebsite + "/images/" + name + ".jpg", so image "A1" opens
                    // ".../images/A1.jpg".
                    if(ItemQtyList.get(position).Cimage.matches("")) {
                        Toast.makeText(getApplicationContext(), "Image not Support", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), webview.class);
                        intent.putExtra("Curl", MainActivity.sCwebsite + "/images/" + ItemQtyList.get(position).Cimage + ".jpg");
                        intent.putExtra("Ctitle2", ItemQtyList.get(position).Cdesc);
                        startActivity(intent);
                    }
                    break;
                case R.id.btnDelete:
                    // The row is deleted only after YES; NO just closes the dialog.
                    final AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
                    alert.setMessage("Are you sure to delete this record (" + ItemQtyList.get(position).Citem.trim() + ") ?");
                    alert.setTitle("Delete This");
                    alert.setIcon(android.R.drawable.ic_menu_delete);

                    alert.setPositiveButton("YES", (dialog, which) -> {
                        DBadapter db2 = new DBadapter(Srtn_detail.this);
                        db2.open();
                        db2.deleteDbf(pCtable, ItemQtyList.get(position).Nid);
                        db2.close();
                        DisplayItem();
                    });

                    alert.setNegativeButton("NO", null);
                    alert.create().show();
                    break;
            }
        });

        DisplayItem();

        // Customer Enter returns true, consuming the key, only when the id is found or no server
        // is set. An empty field shows a toast and returns false. A valid customer does not enable
        // the item fields; the address Enter does that.
        mCid.setOnKeyListener((v, keyCode, event) -> {
            String StrCid;
            boolean Lexist;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        StrCid = mCid.getText().toString();
                        if (StrCid.matches("")) {
                            Toast.makeText(v.getContext(), "Please Key In the Customer Id.", Toast.LENGTH_SHORT).show();
                            Lexist = false;
                        } else {
                            Lexist = getCust(StrCid);
                        }
                        if (!Lexist) {
                            mCid.requestFocus();
                        }
                        return Lexist;
                }
            }
            return false;
        });

        mCadd_code.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        Boolean Lexist;
                        String Cadd_code = mCadd_code.getText().toString();
                        // An empty address code is accepted without a server check, so Enter on a
                        // blank address still enables item and quantity.
                        if (Cadd_code.matches("")) {
                            Lexist = true;
                        } else {
                            Lexist = getAdd2(mCid.getText().toString(), Cadd_code);
                        }
                        if (!Lexist) {
                            mCadd_code.requestFocus();
                        } else {
                            mCitem.setEnabled(true);
                            mNqty.setEnabled(true);
                        }
                        return Lexist;
                }
            }
            return false;
        });

        // Item Enter. In quantity mode it only validates the barcode and moves focus to the
        // quantity field, where Enter saves the row. Otherwise an accepted barcode is saved at
        // once as one unit, and an empty field returns true without saving anything.
        mCitem.setOnKeyListener((v, keyCode, event) -> {
            String StrItem;
            Boolean Lfound = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        StrItem = mCitem.getText().toString();
                        if (pLqty) {
                            if (StrItem.matches("")) {
                                Toast.makeText(v.getContext(), "Please Key In the Item.", Toast.LENGTH_SHORT).show();
                                Lfound = false;
                            } else {
                                Lfound = getBarcode(StrItem);
                            }
                        } else {
                            if (!StrItem.matches("")) {
                                Lfound = getBarcode(StrItem);
                                if (Lfound) {
                                    DBadapter db1 = new DBadapter(v.getContext());
                                    // Only the first listed row is merged. Example: if that row is
                                    // item "X" with quantity 2, scanning "X" stores 3; scanning
                                    // "Y" inserts a new row with quantity 1, even if "Y" appears
                                    // further down the list.
                                    if ((!ItemQtyList.isEmpty()) && (ItemQtyList.get(0).Citem.equals(mCitem.getText().toString()))) {
                                        db1.open();
                                        int tNqty = (ItemQtyList.get(0).Nqty) + 1;
                                        db1.updateDbf(pCtable, ItemQtyList.get(0).Nid, tNqty);
                                        db1.close();
                                    } else {
                                        db1.open();
                                        // Stores type "PHYC", the preference location, customer,
                                        // address and user id, the scanned code, and the pCdesc
                                        // and pCimage that the getBarcode call above just filled.
                                        db1.insertDbf2(pCtable, "PHYC", pCloc, mCid.getText().toString(),
                                                mCadd_code.getText().toString(), MainActivity.sCuid,
                                                mCitem.getText().toString(), pCdesc, pCimage, 1);
                                        db1.close();
                                    }
                                    if (pLsound) {
                                        try {
                                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                            Ringtone r = RingtoneManager.getRingtone(this, notification);
                                            r.play();
                                            // stop the tone once the counter runs out while it is still playing
                                            int i = 0;
                                            do {
                                                if (++i >= 1500) {
                                                    r.stop();
                                                }
                                            } while (r.isPlaying());
                                        } catch (Exception e) {
                                            Log.d("Error", e.toString());
                                        }

                                    }
                                    // Clears the item field so the next scan starts empty.
                                    mCitem.setText("");
                                    DisplayItem();
                                }
                            } else {
                                Lfound = true;
                            }
                        }
                        if (!Lfound) {
                            mCitem.requestFocus();
                        } else {
                            if (pLqty) {
                                mNqty.setFocusableInTouchMode(true);
                                mNqty.setFocusable(true);
                                mNqty.requestFocus();
                            }
                        }
                        return Lfound;
                }
            }
            return false;
        });

        // Quantity Enter reads the quantity (empty or unparsable counts as 0) and saves a new row
        // only when it is above 0 and the item passes getBarcode. Unlike single-unit mode, rows
        // are never merged here. Example: item "X" with "5" inserts X × 5, clears both fields and
        // returns true.
        mNqty.setOnKeyListener((v, keyCode, event) -> {
            int tNqty;
            String StrItem;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        if (!mNqty.getText().toString().matches("")) {
                            try {
                                // "-3" parses to -3 and, like 0, saves nothing and leaves the
                                // field as typed; "abc" shows the exception text in a toast.
                                tNqty = Integer.parseInt(mNqty.getText().toString());
                            } catch (NumberFormatException ex) {
                                Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                                Log.d("Error", ex.toString());
                                tNqty = 0;
                            }
                        } else {
                            tNqty = 0;
                        }
                        if (tNqty > 0) {
                            StrItem = mCitem.getText().toString();
                            if (!StrItem.matches("")) {
                                // The lookup runs again so that pCdesc and pCimage belong to this
                                // item, even if the item text changed after its own Enter.
                                Boolean Lfound = getBarcode(StrItem);
                                if (Lfound) {
                                    DBadapter db1 = new DBadapter(v.getContext());

                                    db1.open();
                                    db1.insertDbf2(pCtable, "PHYC", pCloc, mCid.getText().toString(),
                                            mCadd_code.getText().toString(), MainActivity.sCuid,
                                            StrItem, pCdesc, pCimage, tNqty);
                                    db1.close();
                                    mCitem.setText("");
                                    mNqty.setText("");
                                    DisplayItem();
                                    return true;
                                }
                            }
                            // The quantity is valid but the item is empty or rejected: the
                            // quantity is cleared and the key is not consumed.
                            mNqty.setText("");
                        }
                }
            }
            return false;
        });
    }

    // We need to react to the menu item being selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes with RESULT_FIRST_USER instead of the default canceled result.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_FIRST_USER);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up the id in the server cust table, and returns true without any check when no server
     * database is set. A null connection, a failed query and a missing row all leave Cresult empty
     * and count as not found. That case shows a dialog whose OK clears the field and refocuses it.
     */
    private boolean getCust(String pCid) {
        boolean Lresult = true;
        if(!MainActivity.sCdatabase.matches("")) { // check server setting
            QuatatoConnection vCON = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
            String Cresult = "";
            try {
                Connection Conn = vCON.CONN();
                if(Conn != null) {
                    String SQL = "SELECT * FROM cust WHERE Cid = ?";
                    PreparedStatement Sta = Conn.prepareStatement(SQL);
                    Sta.setString(1, pCid);
                    ResultSet Rs = Sta.executeQuery();

                    if(Rs.next()){
                        Cresult = Rs.getString("Cid");
                    }
                    Rs.close();
                    Sta.close();
                    Conn.close();
                }
            } catch (Exception e) {
                Log.d("Error",e.toString());
            }
            if(Cresult.matches("")) {
                Lresult = false;
                // The failure tone plays only when Lsound is off.
                if(!pLsound) {
                    try {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(this, notification);
                        r.play();
                    } catch (Exception e) {
                        Log.d("Error", e.toString());
                    }
                }
                final AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage(pCid);
                alert.setTitle("Invalid Customer");
                alert.setIcon(android.R.drawable.ic_menu_edit);
                alert.setPositiveButton("OK", (dialog, which) -> {
                    mCid.setText("");
                    mCid.requestFocus();
                });
                // "Wait" shows the same builder again, so the dialog keeps coming back until OK is
                // pressed.
                alert.setNegativeButton("Wait", (dialog, which) -> alert.show());
                alert.create().show();
            }
        }
        return Lresult;
    }

    /**
     * Works like getCust, but the row must match both the customer id and the address code in
     * cusadd; on failure OK clears only the address field.
     */
    private boolean getAdd2(String pCid, String pCadd_code) {
        boolean Lresult = true;
        if (!MainActivity.sCdatabase.matches("")) { // check server setting
            QuatatoConnection vCON = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
            String Cresult = "";
            try {
                Connection Conn = vCON.CONN();
                if (Conn != null) {
                    String SQL = "SELECT * FROM cusadd WHERE Cid = ? AND Cadd_code = ?";
                    PreparedStatement Sta = Conn.prepareStatement(SQL);
                    Sta.setString(1, pCid);
                    Sta.setString(2, pCadd_code);
                    ResultSet Rs = Sta.executeQuery();

                    if (Rs.next()) {
                        Cresult = Rs.getString("Cadd_code");
                    }
                    Rs.close();
                    Sta.close();
                    Conn.close();
                }
            } catch (Exception e) {
                Log.d("Error", e.toString());
            }
            if (Cresult.matches("")) {
                Lresult = false;
                if (!pLsound) {
                    try {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(this, notification);
                        r.play();
                    } catch (Exception e) {
                        Log.d("Error", e.toString());
                    }
                }
                final AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage(pCadd_code);
                alert.setTitle("Invalid Ship To Address");
                alert.setIcon(android.R.drawable.ic_menu_edit);
                alert.setPositiveButton("OK", (dialog, which) -> {
                    mCadd_code.setText("");
                    mCadd_code.requestFocus();
                });
                alert.setNegativeButton("Wait", (dialog, which) -> alert.show());
                alert.create().show();
            }
        }
        return Lresult;
    }

    /**
     * Returns true without a lookup when no server is set or Lchkbar is off; pCdesc and pCimage
     * then keep their earlier values. Otherwise it queries the query_barcode table function and
     * accepts the barcode when the first row has a non-empty Cshort_cd, taking its description and
     * image as well.
     */
    private boolean getBarcode(String pBarcode) {
        String Citem = "";
        boolean Lresult = true;
        if((!MainActivity.sCdatabase.matches("")) && (pLchkbar)) { // check server setting
            // Cleared before the query so a failed lookup does not leave the previous item's
            // description and image behind.
            pCdesc = "";
            pCimage = "";
            QuatatoConnection vCON = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);

            // check your barcode
            try {
                Connection Conn = vCON.CONN();
                if(Conn != null) {
                    String SQL = "SELECT * FROM [dbo].[query_barcode] (?)";
                    PreparedStatement Sta = Conn.prepareStatement(SQL);
                    Sta.setString(1, pBarcode);
                    ResultSet Rs = Sta.executeQuery();

                    if(Rs.next()){
                        Citem = Rs.getString("Cshort_cd");
                        pCdesc = Rs.getString("Cdesc");
                        pCimage = Rs.getString("Cimage");
                    }
                    Rs.close();
                    Sta.close();
                    Conn.close();
                }
            } catch (Exception e) {
                Log.d("Error",e.toString());
            }
            if(Citem.matches("")) {
                Lresult = false;
                if(!pLsound) {
                    try {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(this, notification);
                        r.play();
                    } catch (Exception e) {
                        Log.d("Error", e.toString());
                    }
                }
                final AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage(pBarcode);
                alert.setTitle("Invalid Barcode");
                alert.setIcon(android.R.drawable.ic_menu_edit);
                alert.setPositiveButton("OK", (dialog, which) -> {
                    mCitem.setText("");
                    mCitem.requestFocus();
                });
                alert.setNegativeButton("Wait", (dialog, which) -> alert.show());
                alert.create().show();
            }
        }
        return Lresult;
    }

    /**
     * Rebuilds ItemQtyList from getallData(pCtable, "30"), sets a new PhycAdapter on the grid and
     * then resets focus: scrolled to the top, quantity unfocusable, cursor in the item field. Any
     * exception along the way shows as a toast and leaves the grid as it was.
     */
    private void DisplayItem() {

        if (!ItemQtyList.isEmpty()) {
            // The grid's old adapter holds this same list, so the list is emptied in place before
            // it is refilled.
            ItemQtyList.clear();
        }

        try {
            DBadapter db = new DBadapter(this);

            db.open();
            Cursor cur = db.getallData(pCtable, "30");

            if (cur != null && cur.moveToFirst()) {
                do {
                    int Nid = cur.getInt(cur.getColumnIndex("_id"));
                    String Cloc = cur.getString(cur.getColumnIndex("Cloc"));
                    String Citem = cur.getString(cur.getColumnIndex("Citem"));
                    String Cdesc = cur.getString(cur.getColumnIndex("Cdesc"));
                    String Cimage = cur.getString(cur.getColumnIndex("Cimage"));
                    int Nqty = cur.getInt((cur.getColumnIndex("Nqty")));
                    PhycList plist = new PhycList
                            (
                                    Nid,
                                    Citem,
                                    Cdesc,
                                    Cimage,
                                    Cloc,
                                    Nqty
                            );
                    ItemQtyList.add(plist);
                } while (cur.moveToNext());
            }
            cur.close();
            db.close();
            adapter = new PhycAdapter(this, ItemQtyList);
            gvproduct.setAdapter(adapter);
            gvproduct.setExpanded(true);
            gvproduct.setFocusable(false);
            gvscroll.fullScroll(ScrollView.FOCUS_UP);
            gvscroll.setFocusable(false);
            // The quantity field becomes unfocusable after every reload; in quantity mode, the
            // item handler makes it focusable again before moving focus to it.
            mNqty.setFocusable(false);
            mCitem.requestFocus();
            mCitem.requestFocus();
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
