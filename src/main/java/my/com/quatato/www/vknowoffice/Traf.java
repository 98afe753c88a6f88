/*
 * Shows and edits the lines of one stock transfer between two locations, reading and writing them
 * in a database through QuatatoConnection on the UI thread. onCreate reads the transfer key and
 * locations from the launching Intent, fills the from and to spinners, wires the item and quantity
 * fields, and calls DisplayItem to load the saved lines into the grid. Entering an item runs
 * getBarcode, which resolves the code into pCnewitm for the selected from-location. Adds go
 * through dbo.of_traf_add, while edits and deletes change lotrdet directly, and every change ends
 * with DisplayItem reloading the list and total. The flags pLqty, pLsoft and pLsound decide
 * whether a quantity is typed or fixed at 1, whether the soft keyboard opens, and when a tone
 * plays.
 */
package my.com.quatato.www.vknowoffice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Objects;

/**
 * All state is set up in onCreate. The static fields pCinvo, pClo_fr, pClo_to and pCnewitm are
 * written by the key listeners and getBarcode and read by DisplayItem, so each step sees the value
 * the previous step left.
 */
public class Traf extends AppCompatActivity {
    Activity        mActivity;
    /**
     * Location codes behind the from spinner, in the same order. Lookups use
     * mClo_fr.getSelectedItemPosition() as the index into this list, so the list and the spinner
     * adapter must stay in step.
     */
    private static ArrayList<String> mAlo_fr;
    private static ArrayList<String> mAlo_to;
    private static Spinner      mClo_fr;
    private static Spinner      mClo_to;
    private static EditText     mCitem;
    private static EditText     mNqty;
    TextView                    mNttlqty;
    TextView                    mNttlamt;
    private static TextView     mCinvo;
    private static TextView     mDdate;
    ScrollView gvscroll;
    ExpandableHeightGridView    gvproduct;
    DataDetailAdapter           adapter;
    /**
     * Set when a grid row's modify button is tapped. The next Enter in the quantity field then
     * updates that row (pNmodify indexes DataQtyList) instead of adding a line, and pLmodify is
     * cleared after the save.
     */
    private boolean             pLmodify;
    private  int                pNmodify;
    /**
     * Preference flags, read in onCreate and again when the settings screen returns: pLqty shows
     * the quantity row, pLsoft lets the soft keyboard open, and pLsound controls the tone.
     */
    private boolean             pLqty;
    private boolean             pLsoft;
    private boolean             pLsound;
    /**
     * Key of the transfer being shown. It starts from the Intent and is replaced by the key
     * returned from dbo.of_traf_add, so a transfer opened with an empty key gets one on its first
     * add.
     */
    private static String       pCinvo;
    private static String       pClo_fr;
    private static String       pClo_to;
    /**
     * Item code resolved by getBarcode and passed as tCitem to dbo.of_traf_add. It is reset to
     * empty at the start of each lookup and again when the item is absent in the from-location.
     */
    private static String       pCnewitm;
    SharedPreferences appPrefs;
    /**
     * Rows currently in the grid, rebuilt by every DisplayItem call. Grid positions index straight
     * into this list for both modify and delete.
     */
    ArrayList<DataViewList>     DataQtyList;
    private int pNfirst=0;
    private static LinearLayout mLayout1;
    /**
     * Launcher for the settings screen Phyc_set. It is registered in onCreate because
     * registerForActivityResult must be called before the activity is started. Its callback
     * reapplies the settings.
     */
    private static ActivityResultLauncher<Intent> SetLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.traf);
        // Set a Toolbar to replace the ActionBar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Enable the Up button
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("Stock Transfer Detail");
        mActivity   = this;
        pLmodify    = false;
        // Each flag defaults to false when the preference has never been written.
        appPrefs    = getApplicationContext().getSharedPreferences(MainActivity.sCprefer, MODE_PRIVATE);
        pLqty       = appPrefs.getBoolean("Lqty", false);
        pLsoft      = appPrefs.getBoolean("Lsoft", false);
        pLsound     = appPrefs.getBoolean("Lsound", false);
        // requireNonNull throws at once if the activity was started without extras. Clo_fr and
        // Clo_to must be non-null strings, because matches is called on them below; an empty
        // string is allowed.
        pCinvo      = Objects.requireNonNull(getIntent().getExtras()).getString("Cinvo");
        pClo_fr      = getIntent().getExtras().getString("Clo_fr");
        pClo_to      = getIntent().getExtras().getString("Clo_to");
        String pDdate    = getIntent().getExtras().getString("Ddate");
        mCinvo      = findViewById(R.id.text_invo);
        mCinvo.setText(pCinvo);
        mDdate      = findViewById(R.id.text_date);
        mDdate.setText(pDdate);
        mClo_fr      = findViewById(R.id.Clo_fr);
        mClo_to      = findViewById(R.id.Clo_to);
        mNttlqty    = findViewById(R.id.Nttlqty);
        mNttlamt    = findViewById(R.id.Nttlamt);
        mLayout1    = findViewById(R.id.layout3);
        // Runs when Phyc_set finishes. Only a RESULT_FIRST_USER result re-reads the preferences
        // and reapplies the quantity row visibility and keyboard behaviour; any other result
        // leaves the screen unchanged.
        SetLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_FIRST_USER) {
                appPrefs    = getApplicationContext().getSharedPreferences(MainActivity.sCprefer, MODE_PRIVATE);
                pLqty       = appPrefs.getBoolean("Lqty", false);
                pLsoft      = appPrefs.getBoolean("Lsoft", false);
                pLsound     = appPrefs.getBoolean("Lsound", false);

                if (!pLqty) {
                    mLayout1.setVisibility(View.GONE);
                } else {
                    mLayout1.setVisibility(View.VISIBLE);
                }
                if (pLsoft) {
                    // Same focus handling as the initial setup further down. When the quantity
                    // field gains focus, its next-focus target becomes the item field and the
                    // keyboard is requested. When it loses focus, the target is reset and the
                    // keyboard is hidden from whichever view holds focus.
                    final InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The work is posted to the field's message queue, so it runs after the focus
                    // change has been dispatched.
                    mNqty.setOnFocusChangeListener((view, hasFocus) -> mNqty.post(() -> {
                        if (hasFocus) {
                            mNqty.setNextFocusDownId(R.id.Citem);
                            imm.showSoftInput(mNqty,InputMethodManager.SHOW_IMPLICIT);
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
            }
        });



        // From-location list. An empty Clo_fr extra lets the user pick any location returned by
        // dbo.hq_loloca for the signed-in id. A non-empty extra fixes the spinner to that single
        // entry. matches("") is true only for an empty string.
        mAlo_fr = new ArrayList<>();
        // Load all locations unless a location was passed in
        if (pClo_fr.matches("")) {
            QuatatoConnection sql_conn = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
            try {
                Connection con = sql_conn.CONN();
                if (con != null) {
                    int resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
                    int resultSetCurrency = ResultSet.CONCUR_READ_ONLY;
                    // Scroll-insensitive, read-only result set. The rows are read once, in order.
                    CallableStatement cs = con.prepareCall("{call dbo.hq_loloca(?)}", resultSetType, resultSetCurrency);
                    cs.setString("tCid", MainActivity.sCid);
                    ResultSet rs = cs.executeQuery();
                    // The if/do-while adds every returned row and leaves the list empty when none
                    // come back. A null connection skips the query without a message; a query
                    // failure shows the exception text in a toast.
                    if (rs.next()) {
                        do {
                            mAlo_fr.add(rs.getString("Cloc"));
                        } while (rs.next());
                    }
                    rs.close();
                    cs.close();
                    con.close();
                }
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                Log.d("Error", ex.toString());
            }
        } else {
            mAlo_fr.add(pClo_fr);
        }
        ArrayAdapter<String> aaLo_fr = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, mAlo_fr);
        mClo_fr.setAdapter(aaLo_fr);

        // To-location list, built like the from list but queried with the fixed tCid "ADMIN"
        // instead of the signed-in id, so the to choices can differ from the from choices.
        mAlo_to = new ArrayList<>();
        // Load all locations unless a location was passed in
        if (pClo_to.matches("")) {
            QuatatoConnection sql_conn = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
            try {
                Connection con = sql_conn.CONN();
                if (con != null) {
                    int resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
                    int resultSetCurrency = ResultSet.CONCUR_READ_ONLY;
                    CallableStatement cs = con.prepareCall("{call dbo.hq_loloca(?)}", resultSetType, resultSetCurrency);
                    cs.setString("tCid", "ADMIN");
                    ResultSet rs = cs.executeQuery();
                    if (rs.next()) {
                        do {
                            mAlo_to.add(rs.getString("Cloc"));
                        } while (rs.next());
                    }
                    rs.close();
                    cs.close();
                    con.close();
                }
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                Log.d("Error", ex.toString());
            }
        } else {
            mAlo_to.add(pClo_to);
        }
        ArrayAdapter<String> aaLo_to = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, mAlo_to);
        mClo_to.setAdapter(aaLo_to);

        // The item and quantity fields are looked up here. The settings callback registered above
        // runs only later and relies on them being set.
        mCitem      = findViewById(R.id.Citem);
        mNqty       = findViewById(R.id.Nqty);

        if (pNfirst > 0) {
            mCitem.setText("");
        }
        pNfirst++;

        // Focus starts in the item field, so the first Enter is handled by its key listener.
        mCitem.setFocusableInTouchMode(true);
        mCitem.requestFocus();

        // Initial keyboard setup from the stored pLsoft value. The settings callback repeats this
        // when the flag changes.
        if (pLsoft) {
            final InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            mNqty.setOnFocusChangeListener((view, hasFocus) -> mNqty.post(() -> {
                if (hasFocus) {
                    mNqty.setNextFocusDownId(R.id.Citem);
                    imm.showSoftInput(mNqty,InputMethodManager.SHOW_IMPLICIT);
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

        // Without pLqty the quantity row is hidden, and each Enter in the item field adds one unit
        // directly.
        if (!pLqty) {
            mLayout1.setVisibility(View.GONE);
        }

        try {
            gvscroll    = findViewById(R.id.scrollView1);
            gvproduct   = findViewById(R.id.ItemList);
            // One listener handles both row actions. A tap reported on the modify button loads
            // that row's short code and whole-number quantity (12.0 shows as 12) into the fields,
            // locks the item field and moves focus to quantity. Any other tap deletes that item's
            // line from lotrdet under pCinvo.
            gvproduct.setOnItemClickListener((parent, view, position, id)  -> {
                if (view.getId() == R.id.BtnModify) {
                    mCitem.setText(DataQtyList.get(position).Cshort_cd);
                    mNqty.setText(String.format("%.0f",DataQtyList.get(position).Nqty));
                    pLmodify = true;
                    pNmodify = position;
                    mCitem.setEnabled(false);
                    mNqty.setFocusable(true);
                    mNqty.requestFocus();
                } else {
                    QuatatoConnection sql_conn = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                    try {
                        Connection con = sql_conn.CONN();
                        if (con != null) {
                            String sSQL = "DELETE FROM lotrdet WHERE Cinvo =? AND Citem =?";
                            PreparedStatement sStmt = con.prepareStatement(sSQL);
                            sStmt.setString(1, pCinvo);
                            sStmt.setString(2, DataQtyList.get(position).Citem);
                            sStmt.execute();
                            sStmt.close();
                            con.close();
                        }
                    } catch (Exception ex) {
                        Log.d("Error", ex.toString());
                    }
                    // The grid reloads even when the delete failed, so it shows what the database
                    // currently holds.
                    DisplayItem();
                }
            });
        } catch (Exception ex) {
            Log.d("Error", ex.toString());
        }

        // Initial load of the lines already saved under pCinvo.
        DisplayItem();

        // Enter in the item field. With pLqty the code is only validated, and focus moves on to
        // the quantity field. Without pLqty a valid code is added at once with quantity 1.
        // Returning wfocus tells the framework whether the key was consumed.
        mCitem.setOnKeyListener((v, keyCode, event) -> {
            boolean wfocus = false;
            if(event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        String pCbarcode;
                        pCbarcode = mCitem.getText().toString();
                        if (pLqty) {
                            // An empty entry is rejected with a toast, and focus stays on the item
                            // field.
                            if (pCbarcode.matches("")) {
                                Toast.makeText(v.getContext(), "Please Key In the Item.", Toast.LENGTH_SHORT).show();
                            } else {
                                wfocus = getBarcode(pCbarcode);
                            }
                        } else {
                            // In this mode an empty entry returns true without adding anything.
                            if (!pCbarcode.matches("")) {
                                wfocus = getBarcode(pCbarcode);
                                if (wfocus) {
                                    // Locations are read from the spinners at save time, so any
                                    // change of selection made before the first add is used.
                                    pClo_fr = mAlo_fr.get(mClo_fr.getSelectedItemPosition());
                                    pClo_to = mAlo_to.get(mClo_to.getSelectedItemPosition());
                                    // Transfers to the same location are refused before the server
                                    // is called.
                                    if (!pClo_fr.equals(pClo_to)) {
                                        QuatatoConnection sql_conn = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                                        try {
                                            Connection con = sql_conn.CONN();
                                            if (con != null) {
                                                int resultSetType    = ResultSet.TYPE_SCROLL_INSENSITIVE;
                                                int resultSetCurrency = ResultSet.CONCUR_READ_ONLY;
                                                CallableStatement cs = con.prepareCall("{call dbo.of_traf_add(?,?,?,?,?,?)}",resultSetType,resultSetCurrency);
                                                cs.setString("tCinvo"   , pCinvo);
                                                cs.setString("tClo_fr"  , pClo_fr);
                                                cs.setString("tClo_to"  , pClo_to);
                                                cs.setString("tCitem"   , pCnewitm);
                                                // Quantity is fixed at one unit per scan in this
                                                // mode. Scanning the same item again sends another
                                                // call with 1.
                                                cs.setDouble("tNqty"    , 1);
                                                cs.setString("tCid"     , MainActivity.sCid);
                                                ResultSet rs = cs.executeQuery();
                                                // The procedure returns the transfer's key and date,
                                                // and the last row read wins. For a new transfer,
                                                // this is where pCinvo is first set, so later adds,
                                                // edits and deletes use that key.
                                                if (rs.next()) {
                                                    do {
                                                        mCinvo.setText(rs.getString("Cinvo"));
                                                        mDdate.setText(rs.getString("Ddate"));
                                                        pCinvo      = rs.getString("Cinvo");
                                                    } while (rs.next());
                                                }
                                                rs.close();
                                                cs.close();
                                                con.close();
                                                // Once a key exists, both spinners are locked, so
                                                // every line of the transfer shares the same
                                                // location pair.
                                                if (!pCinvo.matches("")) {
                                                    mClo_fr.setEnabled(false);
                                                    mClo_to.setEnabled(false);
                                                }
                                            }
                                        } catch (Exception ex) {
                                            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                                            Log.d("Error", ex.toString());
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(),"Location From & To cannot same",Toast.LENGTH_SHORT).show();
                                    }
                                    // With pLsound on, the tone plays after the attempt, including
                                    // when the locations matched and nothing was sent.
                                    if (pLsound) {
                                        try {
                                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                            Ringtone r = RingtoneManager.getRingtone(this, notification);
                                            r.play();
                                        } catch (Exception ex) {
                                            Log.d("Error", ex.toString());
                                        }
                                    }
                                    // The field is cleared and the grid reloaded, ready for the
                                    // next scan.
                                    mCitem.setText("");
                                    DisplayItem();
                                }
                            } else {
                                wfocus = true;
                            }
                        }
                        // If validation failed, focus returns to the item field. On success with
                        // pLqty, the quantity field is made focusable again, because DisplayItem
                        // turned that off, and it takes focus.
                        if (!wfocus) {
                            mCitem.requestFocus();
                        } else {
                            if (pLqty) {
                                mNqty.setFocusableInTouchMode(true);
                                mNqty.setFocusable(true);
                                mNqty.requestFocus();
                            }
                        }
                        return wfocus;
                }
            }
            return false;
        });

         // Enter in the quantity field saves the pending entry. An empty field counts as 0, and a
         // value of 0 or less only clears the field. The text must be a whole number for
         // Integer.parseInt.
         mNqty.setOnKeyListener((v, keyCode, event) -> {
             if(event.getAction() == KeyEvent.ACTION_DOWN) {
                 switch (keyCode) {
                     case KeyEvent.KEYCODE_ENTER:
                         int wqty = 0;
                         String wqtystr = mNqty.getText().toString();
                         if (!wqtystr.matches("")) {
                             wqty = Integer.parseInt(mNqty.getText().toString());
                         }
                         if (wqty > 0) {
                             String pCbarcode = mCitem.getText().toString();
                             if (!pCbarcode.matches("")) {
                                 // The item is validated again before saving. This also refreshes
                                 // pCnewitm for the add path.
                                 boolean wfocus = getBarcode(pCbarcode);
                                 if (wfocus) {
                                     // Modify path: Nqtyu and Ntr_qty both get the new quantity,
                                     // Nqty is set to 0, and the change is stamped with the user
                                     // id and server time. The row is found by pCinvo and the
                                     // Citem of the row chosen earlier.
                                     if (pLmodify) {
                                         QuatatoConnection sql_conn = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                                         try {
                                             Connection con = sql_conn.CONN();
                                             if (con != null) {
                                                 String sSQL = "UPDATE lotrdet SET Nqty =0, Nqtyu =?" +
                                                                ", Ntr_qty=?" +
                                                                ", Cmodify =?" +
                                                                ", Dmodify =GETDATE() " +
                                                                "WHERE Cinvo =? AND Citem =?";
                                                 PreparedStatement sStmt = con.prepareStatement(sSQL);
                                                 sStmt.setInt(1, Integer.parseInt(mNqty.getText().toString()));
                                                 sStmt.setInt(2, Integer.parseInt(mNqty.getText().toString()));
                                                 sStmt.setString(3, MainActivity.sCid);
                                                 sStmt.setString(4, pCinvo);
                                                 sStmt.setString(5, DataQtyList.get(pNmodify).Citem);
                                                 sStmt.execute();
                                                 sStmt.close();
                                                 con.close();
                                             }
                                         } catch (Exception ex) {
                                             Log.d("Error", ex.toString());
                                         }
                                     } else {
                                         // Add path. It works like the item listener's add but
                                         // sends the typed quantity, for example 5 as 5.0, and
                                         // performs the same same-location check.
                                         pClo_fr = mAlo_fr.get(mClo_fr.getSelectedItemPosition());
                                         pClo_to = mAlo_to.get(mClo_to.getSelectedItemPosition());
                                         if (!Objects.equals(pClo_fr, pClo_to)) {
                                             QuatatoConnection sql_conn = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                                             try {
                                                 Connection con = sql_conn.CONN();
                                                 if (con != null) {
                                                     int resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
                                                     int resultSetCurrency = ResultSet.CONCUR_READ_ONLY;
                                                     CallableStatement cs = con.prepareCall("{call dbo.of_traf_add(?,?,?,?,?,?)}",resultSetType,resultSetCurrency);
                                                     cs.setString("tCinvo"   , pCinvo);
                                                     cs.setString("tClo_fr"  , pClo_fr);
                                                     cs.setString("tClo_to"  , pClo_to);
                                                     cs.setString("tCitem"   , pCnewitm);
                                                     cs.setDouble("tNqty"    , Double.parseDouble(mNqty.getText().toString()));
                                                     cs.setString("tCid"     , MainActivity.sCid);
                                                     ResultSet rs = cs.executeQuery();
                                                     if (rs.next()) {
                                                         do {
                                                             mCinvo.setText(rs.getString("Cinvo"));
                                                             mDdate.setText(rs.getString("Ddate"));
                                                             pCinvo      = rs.getString("Cinvo");
                                                         } while (rs.next());
                                                     }
                                                     rs.close();
                                                     cs.close();
                                                     con.close();
                                                     if (!pCinvo.matches("")) {
                                                         mClo_fr.setEnabled(false);
                                                         mClo_to.setEnabled(false);
                                                     }
                                                 }
                                             } catch (Exception ex) {
                                                 Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                                                 Log.d("Error", ex.toString());
                                             }
                                         } else {
                                             Toast.makeText(getApplicationContext(),"Location From & To cannot same",Toast.LENGTH_SHORT).show();
                                         }
                                     }
                                     // Reset after either path, so the next Enter in the item
                                     // field starts a fresh entry. Returning true consumes the
                                     // key.
                                     pLmodify = false;
                                     mCitem.setEnabled(true);
                                     mCitem.setText("");
                                     mNqty.setText("");
                                     DisplayItem();
                                     return true;
                                 }
                             }
                             // Reached for an empty item or an invalid code when the quantity is
                             // positive. The quantity is cleared and the key is not consumed.
                             mNqty.setText("");
                         }
                         return false;
                 }
             }
             return false;
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_data_setup, menu);
        return true;
    }

    /**
     * Up finishes the activity with RESULT_FIRST_USER. The settings item opens Phyc_set through
     * SetLauncher, so its result reaches the callback registered in onCreate.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            setResult(RESULT_FIRST_USER);
            finish();
            return true;
        } else if (id == R.id.menu_setting) {
            SetLauncher.launch(new Intent(this, Phyc_set.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resolves a typed or scanned code and returns true when it is valid. query_barcode supplies
     * the short code and pCnewitm. dbo.hq_item_price2 must then return a row for that item in the
     * selected from-location, otherwise both values are blanked. An empty short code after these
     * steps, or from a null connection, makes the result false and opens an Invalid Barcode
     * dialog. With an empty sCmerchant no lookup runs and the result is true.
     */
    private boolean getBarcode(String pCbarcode) {
        String pCshort_cd = "";
        boolean pLcheck = true;
        // Cleared first, so a failed lookup does not leave the previous item's code for the add
        // calls.
        pCnewitm    = "";
        if (!MainActivity.sCmerchant.matches("")) {
            QuatatoConnection sql_conn = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
            try {
                Connection con = sql_conn.CONN();
                if (con != null) {
                    String sSQL = "SELECT * FROM [dbo].[query_barcode] (?)";
                    PreparedStatement sStmt = con.prepareStatement(sSQL);
                    sStmt.setString(1, pCbarcode);
                    ResultSet rs = sStmt.executeQuery();
                    // Only the first matching row is used.
                    if (rs.next()) {
                        pCshort_cd = rs.getString("Cshort_cd");
                        pCnewitm= rs.getString("Cnewitm");
                    } else {
                        pCshort_cd = "";
                    }
                    rs.close();
                    CallableStatement cs = con.prepareCall("{call dbo.hq_item_price2(?,?)}",ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
                    // The location comes from the from spinner's current selection, so validity
                    // depends on which from-location is picked at the time of the scan.
                    cs.setString("tCloc", mAlo_fr.get(mClo_fr.getSelectedItemPosition()));
                    cs.setString("tCitem", pCnewitm);
                    rs = cs.executeQuery();
                    if (!rs.next()) {
                        Toast.makeText(getApplicationContext(), "Item not found in Location " + mAlo_fr.get(mClo_fr.getSelectedItemPosition()), Toast.LENGTH_SHORT).show();
                        pCnewitm    = "";
                        pCshort_cd    = "";
                    }
                    rs.close();
                    cs.close();
                    con.close();
                }
            } catch (Exception ex) {
                Log.d("Error", ex.toString());
            }

            if (pCshort_cd.matches("")) {
                pLcheck = false;
                if (!pLsound) {
                    try {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(this, notification);
                        r.play();
                    } catch (Exception ex) {
                        Log.d("Error", ex.toString());
                    }
                }
                // Pressing OK in the dialog clears the item field and refocuses it for the next
                // entry.
                final AlertDialog.Builder builder   = new AlertDialog.Builder(this);
                builder.setMessage(pCbarcode);
                builder.setTitle("Invalid Barcode");
                builder.setIcon(android.R.drawable.ic_menu_edit);
                builder.setPositiveButton("OK", (dialog, which) -> {
                    mCitem.setText("");
                    mCitem.requestFocus();
                });
                builder.setNegativeButton("Wait", (dialog, which) -> builder.show());
                builder.create().show();
            }
        }
        return pLcheck;
    }

    /**
     * Rebuilds DataQtyList from the lines stored under pCinvo joined to the item master, sums
     * Ntr_qty into the displayed total, and binds a new adapter. On a null connection or a query
     * failure the list stays empty and the total shows 0, so the grid is cleared.
     */
    private void DisplayItem() {
        DataQtyList    = new ArrayList<>();
        QuatatoConnection sql_conn = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        double wnttlqty=0;
        try {
            Connection con = sql_conn.CONN();
            PreparedStatement sStmt;
            ResultSet rs;
            if (con != null) {
                // Cnewitm is built from fixed slices of h.Citem: characters 1-2, 3-18 and 19-26,
                // then 27-31 and 32-36 only when non-empty, joined by dashes with trailing spaces
                // trimmed. A code whose last two slices are blank gives three parts, such as
                // AB-X-Y.
                String sSQL = "SELECT d.*, SUBSTRING(h.Citem,1,2) +'-' +RTRIM(SUBSTRING(h.Citem,3,16)) +'-' +RTRIM(SUBSTRING(h.Citem,19,8)) +" +
                        "IIF(SUBSTRING(h.Citem,27,5) !='', '-' +RTRIM(SUBSTRING(h.Citem,27,5)), '') +" +
                        "IIF(SUBSTRING(h.Citem,32,5) !='', '-' +RTRIM(SUBSTRING(h.Citem,32,5)), '') AS Cnewitm, " +
                        "h.Cshort_cd, h.Cdesc FROM loitemm h, lotrdet d " +
                        "WHERE h.Citem =d.Citem AND d.Cinvo =?";
                sStmt = con.prepareStatement(sSQL);
                sStmt.setString(1, pCinvo);
                rs = sStmt.executeQuery();
                if (rs.next()) {
                    do {
                        // The running total adds each line's Ntr_qty. It is shown after the loop.
                        wnttlqty += rs.getDouble("Ntr_qty");
                        // Line amount is Ntr_qty times Nprice, rounded to two decimals through
                        // Math.round on the value times 100. For example, 4 × 2.499 = 9.996, which
                        // becomes 999.6, rounds to 1000 and gives 10.0.
                        DataViewList AddItemQty = new DataViewList(
                                "TRAF",
                                rs.getString("Citem"),
                                rs.getString("Cnewitm"),
                                rs.getString("Cshort_cd"),
                                rs.getString("Cdesc"),
                                "",
                                "",
                                rs.getDouble("Ntr_qty"),
                                0.0,
                                rs.getDouble("Nprice"),
                                Math.round(rs.getDouble("Ntr_qty")*rs.getDouble("Nprice")*100.0)/100.0
                        );
                        DataQtyList.add(AddItemQty);
                    } while (rs.next());
                }
                rs.close();
                sStmt.close();
                con.close();
            }
        } catch (Exception ex) {
            Log.d("Error", ex.toString());
        }
        // The total is shown with no decimals, so 7.0 shows as 7.
        mNttlqty.setText(String.format("%.0f",wnttlqty));
        adapter = new DataDetailAdapter(Traf.this, DataQtyList);
        gvproduct.setAdapter(adapter);
        gvproduct.setExpanded(true);
        // The list scrolls back to the top. The scroll view, grid and quantity field are made
        // unfocusable, so the item field keeps focus for the next scan. The item listener makes
        // quantity focusable again when pLqty needs it.
        gvscroll.fullScroll(View.FOCUS_UP);
        gvscroll.setFocusable(false);
        gvproduct.setFocusable(false);
        gvproduct.setFocusable(false);
        mNqty.setFocusable(false);
        mCitem.requestFocus();
        mCitem.requestFocus();
    }
}
