/*
 * Records scanned items per location into a local table named by the "Ctable" intent extra. On
 * start it reads settings from shared preferences, restores the stored location from that table,
 * and lists the stored rows through PhycAdapter in an expandable grid. The user enters a location,
 * then an item code and, when the quantity row is shown, a quantity, accepting each with Enter.
 * Each entry is checked against a remote database over JDBC when one is configured, then written
 * with DBadapter, after which DisplayItem rebuilds the list. Row buttons raise item clicks that
 * the grid listener sends on by view id.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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

public class Traf_detail extends AppCompatActivity {
    Activity mActivity;
    /**
     * Lqty shows the quantity entry row, Lsound enables the tone after a successful item scan, and
     * Lchkbar turns the remote barcode check on (default true).
     */
    private boolean pLqty,pLsound,pLchkbar ;
    private String pCloc;
    /**
     * Static, so the table name is shared by all instances and set by the latest onCreate.
     */
    private static String pCtable;
    /**
     * Hold the description and image code of the last barcode lookup. getBarcode fills them and
     * the inserts below store them, so a lookup must run before each insert.
     */
    private static String pCdesc,pCimage;
    private static EditText mCitem, mCloc, mNqty;
    ExpandableHeightGridView gvproduct;
    CustomScrollView gvscroll;

    /**
     * Rows currently shown, in cursor order. Grid positions index into this list, so it must match
     * the adapter that DisplayItem sets.
     */
    ArrayList<PhycList> ItemQtyList;
    PhycAdapter adapter;
    private int pNfirst = 0 ;
    SharedPreferences appPrefs ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.traf_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Transfer Detail");
        mActivity = this;

        appPrefs = getApplicationContext()
                .getSharedPreferences(MainActivity.sCprefer, MODE_PRIVATE);
        pCloc = appPrefs.getString("Cloc","");
        pLqty = appPrefs.getBoolean("Lqty", false);
        Boolean pLsoft =appPrefs.getBoolean("Lsoft", false);
        pLsound = appPrefs.getBoolean("Lsound", false);
        pLchkbar = appPrefs.getBoolean("Lchkbar", true);

        // requireNonNull makes a missing extras bundle fail here with NullPointerException; a
        // bundle without Ctable gives null.
        pCtable = Objects.requireNonNull(getIntent().getExtras()).getString("Ctable");
        pCdesc = "";
        pCimage = "";

        ItemQtyList = new ArrayList<>();
         mCloc = findViewById(R.id.Cloc);
         mCitem = findViewById(R.id.Citem);
         mNqty =  findViewById(R.id.Nqty);
        if (pNfirst > 0){
            mCitem.setText("");
        }
        pNfirst = pNfirst +1;

        DBadapter db = new DBadapter(this);

        db.open();
        Cursor loData = db.getqty(pCtable);
        // Each row overwrites the field, so the last row's location wins; an empty table leaves
        // the field blank.
        if (loData.moveToFirst()) {
            do {
                mCloc.setText(loData.getString(1));
            } while (loData.moveToNext());
        }
        db.close();



        // With no location yet, item and quantity entry stay disabled until Enter on the location
        // field accepts a code.
        if (mCloc.getText().toString().matches("")) {
            mCloc.setFocusableInTouchMode(true);
            mCloc.requestFocus();
            mCitem.setEnabled(false);
            mNqty.setEnabled(false);
        }
        else {
            mCitem.setEnabled(true);
            mNqty.setEnabled(true);
            mCitem.setFocusableInTouchMode(true);
            mCitem.requestFocus();
        }

        // With Lsoft, the keyboard is shown when the quantity field gains focus and hidden when it
        // loses focus. The work is posted, so it runs after the focus callback returns.
        if (pLsoft) {
            final InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
             mNqty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, final boolean hasFocus) {
                    mNqty.post(new Runnable() {
                        @Override
                        public void run() {
                            if (hasFocus) {
                                mNqty.setNextFocusDownId(R.id.Citem);
                                imm.showSoftInput(mNqty, InputMethodManager.SHOW_IMPLICIT);
                            } else {
                                mNqty.setNextFocusDownId(R.id.Nqty);
                                imm.hideSoftInputFromWindow(Objects.requireNonNull(mActivity.getCurrentFocus()).getWindowToken(), 0);
                            }
                        }
                    });
                }
            });

        } else {
            // Without Lsoft, focusing any of the three fields never raises the soft keyboard.
            mCloc.setShowSoftInputOnFocus(false);
            mCitem.setShowSoftInputOnFocus(false);
             mNqty.setShowSoftInputOnFocus(false);

        }

        // Without Lqty the quantity row is hidden and each item scan counts as one unit.
        if (!pLqty) {
            LinearLayout lQty = findViewById(R.id.layout2);
            lQty.setVisibility(View.GONE);

        }


        gvscroll = this.findViewById(R.id.scrollView1);
        gvproduct = this.findViewById(R.id.ItemList);
        // One listener serves all row buttons by switching on the clicked view's id, so buttons
        // must forward themselves as v together with their row position.
        gvproduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, final int position, long id) {
               DBadapter db = new DBadapter(Traf_detail.this);
                switch (v.getId()) {
                    case R.id.btnDelete:
                        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                        builder.setMessage("Are you sure to delete this record (" + ItemQtyList.get(position).Citem.trim() +") ?");
                        builder.setTitle("Delete This");
                        builder.setIcon(android.R.drawable.ic_menu_delete);
                        // The row is removed only after YES, by its Nid. The reload then renumbers
                        // the positions.
                        builder.setPositiveButton("YES", (dialog, which) -> {
                            DBadapter db1 = new DBadapter(Traf_detail.this);
                            db1.open();
                            db1.deleteDbf(pCtable, ItemQtyList.get(position).Nid);
                            db1.close();
                            DisplayItem();
                        });
                        builder.setNegativeButton("NO", null);
                        builder.create().show();
                        break;
                    case R.id.btnPlus:
                        db.open();
                        // Writes Nqty + 1 for the row's Nid (4 becomes 5), then reloads the list.
                        db.updateDbf(pCtable, ItemQtyList.get(position).Nid, ItemQtyList.get(position).Nqty +1);
                        db.close();
                        DisplayItem();
                        break;
                    case R.id.btnMinus:
                        // Minus stops at 1: a row with Nqty 1 is left unchanged, so the button
                        // never brings a quantity to zero.
                        if (ItemQtyList.get(position).Nqty>1) {
                            db.open();
                            db.updateDbf(pCtable, ItemQtyList.get(position).Nid, ItemQtyList.get(position).Nqty -1);
                            db.close();
                            DisplayItem();
                        }
                        break;
                    case R.id.btnPreview:
                        // An empty Cimage means there is no picture. Otherwise the URL is
                        // sCwebsite + "/images/" + Cimage + ".jpg" (Cimage A100 gives
                        // <site>/images/A100.jpg), opened in the webview screen with the row's
                        // description as the title.
                        if (ItemQtyList.get(position).Cimage.matches("")){
                            Toast.makeText(getApplicationContext(),"Image not Support",Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Intent intent = new Intent(getApplicationContext(), webview.class);
                            intent.putExtra("Curl", MainActivity.sCwebsite+"/images/" + ItemQtyList.get(position).Cimage +".jpg");
                            intent.putExtra("Ctitle2",ItemQtyList.get(position).Cdesc);
                            startActivity(intent);
                        }
                        break;
                }
            }
        });
        DisplayItem();



        // Returning true consumes the Enter key; false lets the key go on to the field's default
        // handling.
        mCloc.setOnKeyListener((v, keyCode, event) -> {
            boolean done = false;
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                String Cloc = mCloc.getText().toString();
                if (Cloc.matches("")) {
                    Toast.makeText(v.getContext(), "Please Key In the Location Code.", Toast.LENGTH_SHORT).show();
                } else {
                    // getLoc accepts any code when no remote database is configured.
                    done = getLoc(Cloc);
                }
                if (!done){
                    mCloc.requestFocus();
                }
                else {
                    // An accepted location unlocks item and quantity entry.
                    mCitem.setEnabled(true);
                    mNqty.setEnabled(true);

                }

            }
            return done;
        });

        mCitem.setOnKeyListener((v, keyCode, event) -> {
            boolean done = false;
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                String Cbar = mCitem.getText().toString();
                // With Lqty the item is only validated here; the row is saved once a quantity is
                // entered.
                if (pLqty){
                    if (Cbar.matches("")){
                        Toast.makeText(v.getContext(), "Please Key In the Item.", Toast.LENGTH_SHORT).show();
                        done = false;
                    }
                    else {
                        done = getBarcode(Cbar);
                    }
                }
                else {
                    if (!Cbar.matches("")) {
                        done = getBarcode(Cbar);
                        if (done) {
                            // A repeat scan of the item in the list's first row adds one to that
                            // row; any other item, or an empty list, inserts a new row with
                            // quantity 1. For example, scanning A100 when the first row is A100
                            // with Nqty 2 updates it to 3.
                            if (ItemQtyList.isEmpty() || !ItemQtyList.get(0).Citem.equals(mCitem.getText().toString())) {
                                db.open();
                                // Stores pCloc from preferences, the typed location, the user id,
                                // the item, and the description and image from the lookup just
                                // made.
                                db.insertDbf(pCtable, "PHYC", pCloc, mCloc.getText().toString(), MainActivity.sCuid, mCitem.getText().toString(), pCdesc, pCimage, 1);
                                db.close();
                            } else {
                                //Update existing
                                db.open();
                                db.updateDbf(pCtable, ItemQtyList.get(0).Nid, ItemQtyList.get(0).Nqty + 1);
                                db.close();
                            }
                            if (pLsound) {
                                // Plays the notification tone, polls isPlaying up to 1500 times
                                // without waiting, then stops it. Any failure is only logged.
                                try {
                                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    Ringtone r = RingtoneManager.getRingtone(Traf_detail.this, notification);
                                    r.play();
                                    for (int i = 0; i < 1500; i++) {
                                        if (!r.isPlaying()) {
                                            break;
                                        }
                                    }
                                    r.stop();
                                } catch (Exception error) {
                                    Log.d("Error", error.toString());
                                }
                            }
                            mCitem.setText("");
                            DisplayItem();
                        }
                    }
                    else {
                        // An empty Enter in count mode is consumed and does nothing.
                        done = true;
                    }
                }

                if (!done){
                    mCitem.requestFocus();
                } else if (pLqty){
                    mNqty.setFocusableInTouchMode(true);
                    mNqty.setFocusable(true);
                    mNqty.requestFocus();
                }
            }
            return done;

        });

        mNqty.setOnKeyListener((v, keyCode, event) -> {
            boolean done = false;
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                // A quantity of 0, or empty or unparsable text, saves nothing and leaves the key
                // unconsumed.
                int iQty = 0;
                if (!mNqty.getText().toString().matches("")){
                    // Non-integer text such as "1.5" makes parseInt throw NumberFormatException,
                    // which is shown and leaves the quantity 0.
                    try {
                        iQty = Integer.parseInt(mNqty.getText().toString());
                    } catch (NumberFormatException ex) {
                        Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                        Log.d("Error", ex.toString());
                    }
                }
                if (iQty > 0){
                    String Cbar = mCitem.getText().toString();
                    if (Cbar.matches("")){
                        // With no item to save, the quantity is cleared.
                        mNqty.setText("");
                        done = false;
                    }
                    else {
                        // The item is validated again before saving; for example, item A100 with
                        // quantity 3 inserts one row with Nqty 3.
                        done = getBarcode(Cbar);
                        if (done){
                            db.open();
                            db.insertDbf(pCtable, "PHYC" , pCloc, mCloc.getText().toString(), MainActivity.sCuid, Cbar,pCdesc, pCimage, iQty) ;
                            db.close();
                            mCitem.setText("");
                            mNqty.setText("");
                            DisplayItem();
                        }
                        else {
                            mNqty.setText("");
                        }
                    }
                }
            }
            return done;

        });



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                // Up navigation returns RESULT_FIRST_USER to the caller before closing.
                setResult(RESULT_FIRST_USER);
                finish();
                return true;
            default:break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true without checking when no remote database name is set. Otherwise it looks up an
     * active row for the code in loloca. A failed connection, an error or no row all leave tCloc
     * empty, and the code counts as invalid.
     */
    private boolean getLoc(String Cloc) {
        String tCloc = "";
        boolean Done = true;
        if (!MainActivity.sCdatabase.matches("")) {
            QuatatoConnection quatatoConn = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                    MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
            try {
                Connection conn = quatatoConn.CONN();
                if (conn != null) {
                    String SSQL = "SELECT * FROM loloca WHERE Cloc = ? AND Lactive =1";
                    PreparedStatement smt = conn.prepareStatement(SSQL);
                    smt.setString(1, Cloc);
                    ResultSet rs = smt.executeQuery();
                    if (rs.next()){
                        tCloc = rs.getString("Cloc");
                    }
                    rs.close();
                    smt.close();
                    conn.close();
                }
            } catch (Exception error) {
                Log.d("Error", error.toString());
            }
            if (tCloc.matches("")) {
                if (!pLsound) {
                    try {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(this, notification);
                        r.play();
                    } catch (Exception error) {
                        Log.d("Error", error.toString());
                    }
                }
                // The dialog does not block, so false is returned at once. OK clears the field for
                // a new entry, while Wait shows the dialog again from the same builder.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(Cloc);
                builder.setTitle("Invalid Loc. Code");
                builder.setIcon(android.R.drawable.ic_menu_edit);
                builder.setPositiveButton("OK", (dialog, which) -> {
                     mCloc.setText("");
                     mCloc.requestFocus();
                });
                builder.setNegativeButton("Wait", (dialog, which) -> builder.show());
                builder.create().show();
                Done = false;
            }
        }
        return Done;
    }

    /**
     * Returns true with no lookup when no remote database is set or Lchkbar is off; in that case
     * pCdesc and pCimage keep their earlier values.
     */
    private boolean getBarcode(String Cbarcode) {
        String Cshort_cd = "";
        boolean Done = true;
        if (!MainActivity.sCdatabase.matches("") && pLchkbar ) {
            pCdesc = "";
            pCimage = "";

            QuatatoConnection quatatoConn = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                    MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
            try {
                Connection conn = quatatoConn.CONN();
                if (conn != null) {
                    // The first row of the query_barcode result supplies the short code,
                    // description and image. An empty short code marks the barcode invalid.
                    String SSQL = "SELECT * FROM [dbo].[query_barcode] (?)";
                    PreparedStatement smt = conn.prepareStatement(SSQL);
                    smt.setString(1, Cbarcode);
                    ResultSet rs = smt.executeQuery();
                    if (rs.next()){
                        Cshort_cd = rs.getString("Cshort_cd");
                        pCdesc = rs.getString("Cdesc");
                        pCimage = rs.getString("Cimage");
                    }
                    rs.close();
                    smt.close();
                    conn.close();
                }
            } catch (Exception error) {
                Log.d("Error", error.toString());
            }
            if (Cshort_cd.matches("")) {
                if (!pLsound) {
                    try {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(this, notification);
                        r.play();
                    } catch (Exception error) {
                        Log.d("Error", error.toString());
                    }
                }
                // Same non-blocking dialog as for locations: OK clears the item field so the item
                // can be scanned again.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(Cbarcode);
                builder.setTitle("Invalid Barcode");
                builder.setIcon(android.R.drawable.ic_menu_edit);
                builder.setPositiveButton("OK", (dialog, which) -> {
                     mCitem.setText("");
                     mCitem.requestFocus();
                });
                builder.setNegativeButton("Wait", (dialog, which) -> builder.show());
                builder.create().show();


                Done = false;
            }
        }
        return Done;
    }

    /**
     * Reloads ItemQtyList from the local table, builds a new PhycAdapter on it, and resets the
     * grid's scroll and focus. Any exception is shown as a toast, and the list may then stay
     * partly filled.
     */
    private void DisplayItem() {

        if (!ItemQtyList.isEmpty()) {
            ItemQtyList.clear();
        }
        try {
            DBadapter db = new DBadapter(this);
            int Nid;
            String Cloc, Citem, Cdesc, Cimage;
            int Nqty;

            db.open();
            Cursor cur = db.getallData(pCtable, "30");
            if (cur != null) {
                if (cur.moveToFirst()) {
                    do {
                        Nid = cur.getInt(cur.getColumnIndex("_id"));
                        Cloc = cur.getString(cur.getColumnIndex("Cloc"));
                        Citem = cur.getString(cur.getColumnIndex("Citem"));
                        Cdesc = cur.getString(cur.getColumnIndex("Cdesc"));
                        Cimage = cur.getString(cur.getColumnIndex("Cimage"));
                        Nqty = cur.getInt(cur.getColumnIndex("Nqty"));
                        PhycList plist = new PhycList(Nid,Citem, Cdesc,Cimage,Cloc, Nqty  );
                        ItemQtyList.add(plist);
                    } while (cur.moveToNext());

                }
            }
            cur.close();
            db.close();
            // A new adapter each time, so the grid shows the cleared and refilled list.
            adapter = new PhycAdapter(this, ItemQtyList);
            gvproduct.setAdapter(adapter);
            gvproduct.setExpanded(true);
            gvproduct.setFocusable(false);
            // Scrolls to the top and turns off focusability on the grid, the scroll view and the
            // quantity field, so focus lands on the item field for the next scan.
            gvscroll.fullScroll(ScrollView.FOCUS_UP);
            gvscroll.setFocusable(false);
            mNqty.setFocusable(false);
            mCitem.requestFocus();
            mCitem.requestFocus();
        } catch (Exception error) {
            Toast.makeText(this, error.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
