/*
 * Records a physical stock count for one location into a local table. An item code typed or
 * scanned into the item field is checked by getBarcode, which may query a remote SQL Server
 * through QuatatoConnection and stores the found description and image in pCdesc and pCimage. The
 * Enter handlers then insert or update a row through DBadapter, and DisplayItem reloads the rows
 * into the grid. The Lqty, Lsoft, Lsound and Lchkbar preferences decide whether a separate
 * quantity field is used, whether the soft keyboard appears, whether a tone plays and whether
 * codes are checked. They are read in onCreate and read again when the settings screen returns
 * RESULT_FIRST_USER. getBarcode must run just before each insert, because the insert reads the
 * pCdesc and pCimage values it has just set.
 */
package my.com.quatato.www.vknowoffice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Objects;

public class Phyc_detail extends AppCompatActivity {

    /**
     * Location code taken from the "Cloc" preference and replaced by a non-empty "Cloc" intent
     * extra; it is written into every inserted row and shown in the title.
     */
    private String
            pCloc;
    private int
            pNfirst = 0;
    /**
     * Preference flags: pLqty turns on the quantity field and two-step entry, pLsoft allows the
     * soft keyboard, pLsound is the sound setting, and pLchkbar turns on the server barcode check
     * (it defaults to true when the preference is absent).
     */
    private boolean
            pLsound,
            pLqty,
            pLsoft,
            pLchkbar;
    Activity
            mActivity;
    SharedPreferences
            appPrefs;
    /**
     * Static, so the key listeners, the launcher callback and the dialogs in getBarcode all reach
     * the same two fields.
     */
    private static EditText
            mCitem,
            mNqty;
    CustomScrollView
            gvscroll;
    private static LinearLayout
            mLayout1;
    /**
     * pCtable names the local table that every DBadapter call uses. pCdesc and pCimage are cleared
     * and refilled by each getBarcode call and then copied into the row inserted right after it,
     * so a code that fails the lookup leaves both empty.
     */
    private static String
            pCtable,
            pCdesc,
            pCimage;
    /**
     * The rows from the last DisplayItem call; the grid click handler indexes this list by
     * position, and the adapter is built on this same list, so the positions line up.
     */
    ArrayList<PhycList>
            ItemQtyList;
    PhycAdapter
            adapter;
    ExpandableHeightGridView
            gvproduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.phyc_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        mActivity = Phyc_detail.this;
        mLayout1 = findViewById(R.id.layout1);

        // Starting preference values; the launcher callback below reads the same keys with the
        // same defaults so both paths agree.
        appPrefs = getApplicationContext().getSharedPreferences(MainActivity.sCprefer,MODE_PRIVATE);
        pCloc = appPrefs.getString("Cloc","");
        pLqty = appPrefs.getBoolean("Lqty",false);
        pLsoft = appPrefs.getBoolean("Lsoft",false);
        pLsound = appPrefs.getBoolean("Lsound",false);
        pLchkbar = appPrefs.getBoolean("Lchkbar",true);

        // requireNonNull fails fast when the activity was started without extras, because "Ctable"
        // is required for every database call.
        pCtable = Objects.requireNonNull(getIntent().getExtras()).getString("Ctable");
        String tCloc = getIntent().getExtras().getString("Cloc");
        if (!tCloc.matches("")) {
            pCloc = tCloc;
        }

        actionBar.setTitle("(" + pCloc + ") Physical Count Detail");

        pCdesc = "";
        pCimage = "";
        ItemQtyList = new ArrayList<>();

        // Registered during onCreate, as the Activity Result API requires. Only a
        // RESULT_FIRST_USER result reloads the flags and toggles the quantity row, but the
        // keyboard setup after it runs on any result, so the Lsoft choice is applied again every
        // time the settings screen closes.
        SetLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_FIRST_USER) {
                        appPrefs = getApplicationContext().getSharedPreferences(MainActivity.sCprefer, MODE_PRIVATE);
                        pLqty = appPrefs.getBoolean("Lqty", false);
                        pLsoft = appPrefs.getBoolean("Lsoft", false);
                        pLsound = appPrefs.getBoolean("Lsound", false);
                        pLchkbar = appPrefs.getBoolean("Lchkbar", true);

                        if (!pLqty) {
                            mLayout1.setVisibility(View.GONE);
                        } else {
                            mLayout1.setVisibility(View.VISIBLE);
                        }
                    }

                    if (pLsoft) {
                        final InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Work is posted to the field's message queue so the keyboard is shown or
                        // hidden after the focus change has finished. While the quantity field has
                        // focus, its next-down target is the item field, so moving down leads back
                        // to scanning.
                        mNqty.setOnFocusChangeListener((view, hasFocus) -> mNqty.post(() -> {
                            if (hasFocus) {
                                mNqty.setNextFocusDownId(R.id.Citem);
                                imm.showSoftInput(mNqty, InputMethodManager.SHOW_IMPLICIT);
                            } else {
                                mNqty.setNextFocusDownId(R.id.Nqty);
                                if (mActivity.getCurrentFocus() != null) {
                                    imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
                                }
                            }
                        }));

                        mCitem.setShowSoftInputOnFocus(true);
                        mNqty.setShowSoftInputOnFocus(true);
                    } else {
                        mCitem.setShowSoftInputOnFocus(false);
                        mNqty.setShowSoftInputOnFocus(false);
                    }
                });

        // These lookups come after the launcher registration, but the callback runs only after the
        // settings screen returns, so both fields are set by then.
        mCitem = findViewById(R.id.Citem);
        mNqty = findViewById(R.id.Nqty);

        if (pNfirst > 0) mCitem.setText("");
        pNfirst++;

        mCitem.setFocusableInTouchMode(true);
        mCitem.requestFocus();

        // Same keyboard handling as in the launcher callback, applied once at startup from the
        // stored preference.
        if (pLsoft) {
            final InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            mNqty.setOnFocusChangeListener((view, hasFocus) -> mNqty.post(() -> {
                if (hasFocus) {
                    mNqty.setNextFocusDownId(R.id.Citem);
                    imm.showSoftInput(mNqty, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    mNqty.setNextFocusDownId(R.id.Nqty);
                    if (mActivity.getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
                    }
                }
            }));
        } else {
            mCitem.setShowSoftInputOnFocus(false);
            mNqty.setShowSoftInputOnFocus(false);
        }

        // Without quantity mode the quantity row is hidden and each scan counts as one unit.
        if (!pLqty) {
            mLayout1.setVisibility(View.GONE);
        }

        gvscroll = findViewById(R.id.scrollView1);
        gvproduct = findViewById(R.id.ItemList);
        // The handler branches on the id of the clicked view to tell the preview, plus, minus and
        // delete buttons apart. Each database change is followed by DisplayItem, so the list and
        // the positions are rebuilt from the table.
        gvproduct.setOnItemClickListener((parent, v, position, id) -> {
            DBadapter db = new DBadapter(this);
            int vId = v.getId();
            if (vId == R.id.btnPreview) {
                if (ItemQtyList.get(position).Cimage.matches("")) {
                    Toast.makeText(getApplicationContext(), "Image not Support", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getApplicationContext(), webview.class);
                    // Image address is the site root, "/images/", the stored image name and
                    // ".jpg"; for example an image name "A12" gives "<site>/images/A12.jpg".
                    intent.putExtra("Curl", MainActivity.sCwebsite + "/images/" + ItemQtyList.get(position).Cimage + ".jpg");
                    intent.putExtra("Ctitle2", ItemQtyList.get(position).Cdesc);
                    startActivity(intent);
                }
            } else if (vId == R.id.btnPlus) {
                db.open();
                db.updateDbf(pCtable,ItemQtyList.get(position).Nid,ItemQtyList.get(position).Nqty + 1);
                db.close();
                DisplayItem();
            } else if (vId == R.id.btnMinus) {
                // Minus acts only while Nqty is above 1, so a row never drops below 1 this way;
                // removing a row needs the delete button.
                if (ItemQtyList.get(position).Nqty > 1) {
                    db.open();
                    db.updateDbf(pCtable,ItemQtyList.get(position).Nid,ItemQtyList.get(position).Nqty - 1);
                    db.close();
                    DisplayItem();
                }
            } else if (vId == R.id.btnDelete) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setMessage("Are you sure to delete this record (" + ItemQtyList.get(position).Citem.trim() + ") ?");
                builder.setTitle("Delete This");
                builder.setIcon(android.R.drawable.ic_menu_delete);
                // The confirm action uses the position captured at click time to find the row id
                // to delete.
                builder.setPositiveButton("YES", (dialog, which) -> {
                    DBadapter db1 = new DBadapter(Phyc_detail.this);
                    db1.open();
                    db1.deleteDbf(pCtable,ItemQtyList.get(position).Nid);
                    db1.close();
                    DisplayItem();
                });
                builder.setNegativeButton("NO", null);
                builder.create().show();
            }
        });

        DisplayItem();

        // Only the Enter key-down is handled; every other key falls through to return false so the
        // field keeps normal editing.
        mCitem.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        boolean tBarcode = false;
                        boolean tFlag;
                        String tCitem = mCitem.getText().toString();

                        // In quantity mode Enter on the item field only checks the code; the row
                        // is written later by the quantity field's Enter handler.
                        if (pLqty) {
                            if (tCitem.matches("")) {
                                Toast.makeText(v.getContext(), "Please Key In the Item.", Toast.LENGTH_SHORT).show();
                            } else {
                                tBarcode = getBarcode(tCitem);
                            }
                            tFlag = tBarcode;
                        } else {
                            if (!tCitem.matches("")) {
                                tBarcode = getBarcode(tCitem);
                                if (tBarcode) {
                                    DBadapter db = new DBadapter(v.getContext());
                                    // Only the first list entry is compared, so a repeat scan adds
                                    // to an existing row only when it matches ItemQtyList.get(0).
                                    // Example: if the first row is "A1" with Nqty 3, scanning "A1"
                                    // writes 4, while scanning "B2" inserts a new row with
                                    // quantity 1.
                                    if (ItemQtyList.isEmpty() || !ItemQtyList.get(0).Citem.equals(mCitem.getText().toString())) {
                                        db.open();
                                        db.insertDbf(pCtable,"PHYC", pCloc, "", MainActivity.sCuid,mCitem.getText().toString(),pCdesc,pCimage,1);
                                        db.close();
                                    } else {
                                        db.open();
                                        db.updateDbf(pCtable,ItemQtyList.get(0).Nid,ItemQtyList.get(0).Nqty + 1);
                                        db.close();
                                    }

                                    if (pLsound) {
                                        try {
                                            // index counts passes of the loop below while the tone
                                            // plays.
                                            int index = 0;
                                            Uri pUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                            Ringtone pRingtone = RingtoneManager.getRingtone(this,pUri);
                                            pRingtone.play();
                                            // Wait while the tone plays, stopping it after 1500 polls
                                            do {
                                                if (++index >= 1500) {
                                                    pRingtone.stop();
                                                }
                                            } while (pRingtone.isPlaying());
                                        } catch (Exception e) {
                                            Log.d("Error", e.toString());
                                        }
                                    }

                                    mCitem.setText("");
                                    DisplayItem();
                                }
                            } else {
                                // An empty Enter outside quantity mode counts as handled, so the
                                // key is consumed and nothing is written.
                                tBarcode = true;
                            }
                            tFlag = tBarcode;
                        }

                        // A failed check keeps the cursor on the item field; a passed check in
                        // quantity mode makes the quantity field focusable again, because
                        // DisplayItem turns its focus off.
                        if (!tFlag) {
                            mCitem.requestFocus();
                        } else {
                            if (pLqty) {
                                mNqty.setFocusableInTouchMode(true);
                                mNqty.setFocusable(true);
                                mNqty.requestFocus();
                            }
                        }

                        // Returning true consumes the Enter so the field does not treat it as
                        // input; false lets the default handling run.
                        return tBarcode;
                    default:
                        break;
                }
            }
            return false;
        });

        // Enter on the quantity field. Empty text counts as 0, and only 1 to 1000 inclusive is
        // accepted: for example 1000 passes, while 0 and 1001 show the toast.
        mNqty.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        int tNqty;
                        if (!mNqty.getText().toString().matches("")) {
                            tNqty = Integer.parseInt(mNqty.getText().toString());
                        } else {
                            tNqty = 0;
                        }
                        if (tNqty <= 0 || tNqty > 1000) {
                            Toast.makeText(getApplicationContext(), "Qty must be greater than 0 and les than 1000", Toast.LENGTH_SHORT).show();
                        } else {
                            String tCitem = mCitem.getText().toString();
                            // The code is checked again here, which also refreshes pCdesc and
                            // pCimage for the insert. Each accepted entry adds a new row with the
                            // typed quantity and never merges with an existing row.
                            if (!tCitem.matches("") && getBarcode(tCitem)) {
                                DBadapter db = new DBadapter(v.getContext());
                                db.open();
                                db.insertDbf(pCtable,"PHYC",pCloc,"",MainActivity.sCuid,tCitem,pCdesc,pCimage,tNqty);
                                db.close();

                                mCitem.setText("");
                                mNqty.setText("");
                                DisplayItem();
                                // Only a successful insert consumes the key; every other path
                                // reaches return false.
                                return true;
                            } else {
                                mNqty.setText("");
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            return false;
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // RESULT_FIRST_USER is the same code the settings launcher here treats as a reload
            // signal, so a caller can react to it in the same way.
            setResult(RESULT_FIRST_USER);
            finish();
            return true;
        } else if (id == R.id.menu_search) {
            Intent intent = new Intent(this, Phyc_search.class);
            intent.putExtra("Ctable", pCtable);
            startActivity(intent);
            return true;
        } else if (id == R.id.menu_setting) {
            // Started through the launcher, not startActivity, so its result reaches the callback
            // registered in onCreate.
            SetLauncher.launch(new Intent(this, Phyc_set2.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private static ActivityResultLauncher<Intent> SetLauncher;

    /**
     * Checks xCitem and loads its description and image. It returns true when the lookup finds the
     * code, or when no lookup runs (no database name, or Lchkbar off), except that with Lchkbar off
     * on the HARI database the code must be 6 characters long.
     */
    private boolean getBarcode(String xCitem) {
        // Cleared first so a failed or skipped lookup never leaves values from an earlier code
        // behind.
        pCdesc = "";
        pCimage = "";

        if (MainActivity.sCdatabase.matches("") || !pLchkbar) {
            if (MainActivity.sCdatabase.matches("HARI")) {
                if (xCitem.length() != 6) {
                    if (!pLsound) {
                        try {
                            Uri pUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            RingtoneManager.getRingtone(this,pUri).play();
                        } catch (Exception e) {
                            Log.d("Error", e.toString());
                        }
                    }

                    // The dialog does not block: the method returns false straight away, and the
                    // OK button later clears and refocuses the item field.
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setMessage(xCitem);
                    alert.setTitle("Invalid Barcode");
                    alert.setIcon(android.R.drawable.ic_menu_edit);
                    alert.setPositiveButton("OK", (dialog, which) -> {
                        mCitem.setText("");
                        mCitem.requestFocus();
                    });
                    alert.setNegativeButton("Wait", (dialog, which) -> alert.show());
                    alert.create().show();
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            String tCshort_cd = "";

            // Lookup path: the code is the single parameter of the query_barcode table function,
            // and the Cshort_cd, Cdesc and Cimage values of the first row are read. The query runs
            // on the thread that called getBarcode, which here is the key listener.
            QuatatoConnection quatatoConn = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
            try {
                String sqlquery;
                ResultSet rs;
                PreparedStatement st;
                Connection CON = quatatoConn.CONN();

                // With no connection, or when an exception is thrown, tCshort_cd stays empty and
                // the code is reported as invalid below.
                if (CON != null) {
                    sqlquery = "SELECT * FROM [dbo].[query_barcode] (?)";
                    st = CON.prepareStatement(sqlquery);
                    st.setString(1, xCitem);
                    rs = st.executeQuery();
                    if (rs.next()) {
                        tCshort_cd = rs.getString("Cshort_cd");
                        pCdesc = rs.getString("Cdesc");
                        pCimage = rs.getString("Cimage");
                    }
                    rs.close();
                    st.close();
                    CON.close();
                }
            } catch (Exception ex) {
                Log.d("Error", ex.toString());
            }

            // A code is valid only when a row came back with a non-empty Cshort_cd.
            if (tCshort_cd.matches("")) {
                if (!pLsound) {
                    try {
                        Uri pUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        RingtoneManager.getRingtone(this,pUri).play();
                    } catch (Exception e) {
                        Log.d("Error", e.toString());
                    }
                }

                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage(xCitem);
                alert.setTitle("Invalid Barcode");
                alert.setIcon(android.R.drawable.ic_menu_edit);
                alert.setPositiveButton("OK", (dialog, which) -> {
                    mCitem.setText("");
                    mCitem.requestFocus();
                });
                alert.setNegativeButton("Wait", (dialog, which) -> alert.show());
                alert.create().show();
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Rebuilds ItemQtyList from whatever getallData returns for pCtable and "100", builds a new
     * adapter, scrolls to the top and puts focus back on the item field. The quantity field is
     * made unfocusable here, so after each refresh focus stays on the item field until the item
     * field's Enter handler turns quantity focus back on. Any exception is shown as a toast and
     * the list is left as far as it got.
     */
    private void DisplayItem() {
        if (!ItemQtyList.isEmpty()) {
            ItemQtyList.clear();
        }

        try {
            int index;
            int _id;
            String tCloc;
            String tCitem;
            String tCdesc;
            String tCimage;
            int tNqty;

            DBadapter db = new DBadapter(this);
            db.open();
            Cursor c = db.getallData(pCtable,"100");
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        // Columns are looked up by name for every row, so the code does not depend
                        // on the column order of the query.
                        index = c.getColumnIndex("_id");
                        _id = c.getInt(index);
                        index = c.getColumnIndex("Cloc");
                        tCloc = c.getString(index);
                        index = c.getColumnIndex("Citem");
                        tCitem = c.getString(index);
                        index = c.getColumnIndex("Cdesc");
                        tCdesc = c.getString(index);
                        index = c.getColumnIndex("Cimage");
                        tCimage = c.getString(index);
                        index = c.getColumnIndex("Nqty");
                        tNqty = c.getInt(index);
                        PhycList plist = new PhycList(_id,tCitem,tCdesc,tCimage,tCloc,tNqty);
                        ItemQtyList.add(plist);
                    } while (c.moveToNext());
                }
            }
            c.close();
            db.close();

            // A new adapter on the same list object, so grid positions match ItemQtyList indexes.
            adapter = new PhycAdapter(this, ItemQtyList);

            gvproduct.setAdapter(adapter);
            gvproduct.setExpanded(true);
            gvproduct.setFocusable(false);

            gvscroll.fullScroll(View.FOCUS_UP);
            gvscroll.setFocusable(false);

            mNqty.setFocusable(false);
            mCitem.requestFocus();
            mCitem.requestFocus();

        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

}
