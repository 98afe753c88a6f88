/*
 * Lets a user scan or type item codes and quantities into an internal transfer order stored in a
 * database reached over JDBC, and lists the order's lines in a grid. onCreate reads the order
 * number, date and location from the launching intent, fills the location spinner and wires the
 * listeners. Enter in the item field validates the code. Enter in the quantity field validates it
 * again, then adds a line or updates the one picked for modification. Grid clicks pick a line or
 * delete it. getBarcode leaves the resolved item in pCnewitm for the add that follows. Each
 * database step opens its own connection from MainActivity's static credentials, and each change
 * ends with DisplayItem reloading the grid.
 */
package my.com.quatato.www.vknowoffice;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

public class Intf extends AppCompatActivity {
    /**
     * Holds this activity so the focus listener's lambda can reach the input method service and
     * the current focus.
     */
    Activity mActivity;
    private int pNfirst = 0;
    private static EditText mCitem;
    private static EditText mNqty;
    private static Spinner mCloc;
    private static TextView mCinvo;
    private static TextView mDdate;
    /**
     * Internal item code from the latest getBarcode call, or empty when the code was rejected.
     * Both add paths pass it to of_intf_add, so it only matches the typed code right after a
     * successful lookup.
     */
    private static String pCnewitm;
    /**
     * Backs the location spinner. Spinner positions index straight into this list, which is how
     * the selected location is read back.
     */
    private static ArrayList<String> mAloc;
    private static String pCloc;
    /**
     * Order number being edited. It may start empty and is replaced by whatever order number
     * of_intf_add returns, so later loads, deletes and updates target that order.
     */
    private static String pCord_no;
    /**
     * True from pressing a row's modify button until the next accepted quantity. It switches the
     * quantity Enter handler from adding a line to updating one.
     */
    private boolean pLmodify;
    private String pCmodify;
    ExpandableHeightGridView gvproduct;
    DataDetailAdapter adapter;

    /**
     * Rows currently shown in the grid. DisplayItem rebuilds this list, and grid click positions
     * index into it.
     */
    ArrayList<DataViewList> DataQtyList;
    SharedPreferences appPrefs;
    /**
     * pLqty is set true in onCreate, which selects the item-then-quantity entry flow. pLsound
     * comes from preferences and controls the sound after a one-unit add.
     */
    private boolean pLqty, pLsound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intf);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Internal Transfer Detail");

        mActivity = this;

        pLmodify = false;
        // Reads the app's default shared preferences file by name. The Cloc read here is
        // overwritten a few lines below by the intent extra.
        appPrefs = getApplicationContext()
                .getSharedPreferences("my.com.quatato.www.vknowoffice_preferences",
                        Context.MODE_PRIVATE);
        pCloc = appPrefs.getString("Cloc", "");
        pLqty = true;
        pLsound = appPrefs.getBoolean("Lsound", false);
        // requireNonNull makes a launch without extras throw here rather than later. The order
        // number, location and date all come from the launching activity.
        pCord_no = (Objects.requireNonNull(getIntent().getExtras())).getString("Cord_no");
        pCloc = getIntent().getExtras().getString("Cloc");
        String ddate = getIntent().getExtras().getString("Ddate");
        mCinvo = findViewById(R.id.text_invo);
        mCinvo.setText(pCord_no);
        mDdate = findViewById(R.id.text_date);
        mDdate.setText(ddate);
        mCloc = findViewById(R.id.Cloc);
        mAloc = new ArrayList<>();

        // An empty location from the caller lets the user choose: every location that hq_loloca
        // returns for the current user id fills the spinner. Otherwise the spinner holds just the
        // given location.
        if (pCloc.matches("")) {
            QuatatoConnection conn = new QuatatoConnection(MainActivity.sCmerchant,
                    MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass,
                    MainActivity.sCip);
            try {
                Connection con = conn.CONN();

                if (con != null) {
                    // A scroll-insensitive, updatable result set is requested, but this code only
                    // reads it forward.
                    CallableStatement proc = con.prepareCall("{call dbo.hq_loloca(?)}",
                            ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
                    proc.setString("tCid", MainActivity.sCid);
                    ResultSet rs = proc.executeQuery();
                    // The if/do-while pair adds every returned row. It adds nothing when the
                    // procedure returns no rows, which leaves an empty spinner.
                    if (rs.next()) {
                        do {
                            //loloca
                            mAloc.add(rs.getString("Cloc"));
                        } while (rs.next());
                    }
                    rs.close();
                    proc.close();
                    con.close();
                }
            } catch (Exception conErr) {
                Toast.makeText(getApplicationContext(), conErr.toString(), Toast.LENGTH_SHORT).show();
                Log.d("Error", conErr.toString());
            }
        }else{
            mAloc.add(pCloc);
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getApplicationContext(),
                R.layout.spinner_item, mAloc);
        mCloc.setAdapter(spinnerArrayAdapter);

        mCitem = findViewById(R.id.Citem);
        mNqty = findViewById(R.id.Nqty);
        if (pNfirst > 0) {
            mCitem.setText("");
        }
        pNfirst++;
        // Puts the cursor in the item field so a scanner's first code lands there.
        mCitem.setFocusableInTouchMode(true);
        mCitem.requestFocus();

        final InputMethodManager mgr = (InputMethodManager) mActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The work is posted to the view's queue so it runs after the focus change settles.
        // Gaining focus points down-focus at the item field and shows the keyboard. Losing focus
        // points down-focus back at this field and hides the keyboard. requireNonNull throws if no
        // view holds focus at that moment.
        mNqty.setOnFocusChangeListener((view, hasFocus) -> mNqty.post(() -> {
            if (hasFocus) {
                mNqty.setNextFocusDownId(R.id.Citem);
                mgr.showSoftInput(mNqty, InputMethodManager.SHOW_IMPLICIT);
            } else {
                mNqty.setNextFocusDownId(R.id.Nqty);
                mgr.hideSoftInputFromWindow(Objects.requireNonNull(mActivity.getCurrentFocus()).getWindowToken(), 0);
            }
        }));

        if (!pLqty) {
            LinearLayout l1 = findViewById(R.id.layout1);
            l1.setVisibility(View.GONE);
        }

        try {
            gvproduct = findViewById(R.id.ItemList);
            gvproduct.setOnItemClickListener((parent, view, position, id) -> {
                // The clicked view's id separates a modify click from any other click. Any click
                // that is not BtnModify deletes the row.
                if (view.getId() == R.id.BtnModify) {
                    mCitem.setText(DataQtyList.get(position).Cshort_cd);
                    // %.0f renders the stored double as a whole number, for example 12.0 becomes
                    // "12", so the quantity handler's integer parse accepts it.
                    mNqty.setText(String.format("%.0f", DataQtyList.get(position).Nqty));
                    pLmodify = true;
                    // The row's Citem is kept, since a delete reloads DataQtyList and moves the
                    // rows. The UPDATE writes to it.
                    pCmodify = DataQtyList.get(position).Citem;
                    // Locking the item field keeps the quantity handler working on the same item.
                    // The field is unlocked after the next accepted quantity.
                    mCitem.setEnabled(false);
                } else {
                    QuatatoConnection conn = new QuatatoConnection(MainActivity.sCmerchant,
                            MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass,
                            MainActivity.sCip);
                    try {
                        Connection con = conn.CONN();

                        if (con != null) {
                            // Deletes every line of this order with that item code, then the
                            // reload below brings the grid positions back in line with the
                            // database.
                            String SQL = "DELETE FROM loorddet WHERE Cord_no = ? AND Citem = ?";
                            PreparedStatement stmt = con.prepareStatement(SQL);
                            stmt.setString(1, pCord_no);
                            stmt.setString(2, DataQtyList.get(position).Citem);
                            stmt.execute();
                            stmt.close();
                            con.close();
                        }
                    } catch (Exception conErr) {
                        // A failed delete is only logged. The reload still runs and shows whatever
                        // lines remain.
                        Log.d("Error", conErr.toString());
                    }
                    DisplayItem();
                }

            });
        } catch (Exception err) {
            Log.d("Error", err.toString());
        }
        // Initial load of the order's lines. The grid must already be found above, because
        // DisplayItem sets its adapter.
        DisplayItem();

        // Handles Enter from the item field. The return value tells Android whether the key was
        // consumed: true after a valid code, and false after an empty or rejected one, in which
        // case focus is pulled back to the item field.
        mCitem.setOnKeyListener((view, keyCode, event) -> {
            boolean IsEndEntry = false;
            // Only the key-down half of Enter acts, so one press is handled once rather than
            // twice.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                String itmCode = mCitem.getText().toString();
                if (pLqty) {
                    if (itmCode.matches("")) {
                        Toast.makeText(view.getContext(), "Please Key In the Item.",
                                Toast.LENGTH_SHORT).show();
                        IsEndEntry = false;
                    } else {
                        IsEndEntry = getBarcode(itmCode);
                    }
                } else {
                    // In this flow each accepted code is added as one unit straight away, and an
                    // empty code simply ends the entry.
                    IsEndEntry = true;
                    if (!itmCode.matches("")) {
                        IsEndEntry = getBarcode(itmCode);
                        if (IsEndEntry) {
                            // The location is read from the spinner at each add, so it follows the
                            // user's current choice until the spinner is locked.
                            pCloc = mAloc.get(mCloc.getSelectedItemPosition());
                            if (!pCloc.matches("")) {
                                QuatatoConnection conn = new QuatatoConnection(MainActivity.sCmerchant,
                                        MainActivity.sCdatabase, MainActivity.sCuser,
                                        MainActivity.sCpass, MainActivity.sCip);
                                try {
                                    Connection con = conn.CONN();
                                    if (con != null) {
                                        // of_intf_add receives the current order number, which may
                                        // be empty, and returns rows carrying the order number and
                                        // date. The last row's values replace the header texts and
                                        // pCord_no.
                                        CallableStatement proc = con.prepareCall("{call dbo.of_intf_add(?,?,?,?,?)}",
                                                ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
                                        proc.setString("tCord_no", pCord_no);
                                        proc.setString("tCloc", pCloc);
                                        proc.setString("tCitem", pCnewitm);
                                        proc.setDouble("tNqty", 1);
                                        proc.setString("tCid", MainActivity.sCid);
                                        ResultSet rs = proc.executeQuery();
                                        if (rs.next()) {
                                            do {
                                                mCinvo.setText(rs.getString("Cord_no"));
                                                mDdate.setText(rs.getString("Ddate"));
                                                pCord_no = rs.getString("Cord_no");
                                            } while (rs.next());
                                        }
                                        rs.close();
                                        proc.close();
                                        con.close();
                                        // Once an order number exists the spinner is disabled, so
                                        // later lines keep the same location.
                                        if (!pCord_no.matches("")) {
                                            mCloc.setEnabled(false);
                                        }
                                    }
                                } catch (Exception except) {
                                    Toast.makeText(getApplicationContext(), except.toString(), Toast.LENGTH_SHORT).show();
                                    Log.d("Error", except.toString());
                                }
                            }else{
                                Toast.makeText(getApplicationContext(), "Pls select location", Toast.LENGTH_SHORT).show();
                            }
                            if (pLsound) {
                                try {
                                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    Ringtone r = RingtoneManager.getRingtone(this, notification);
                                    r.play();
                                } catch (Exception e) {
                                    Log.d("Error", e.toString());
                                }
                            }
                            mCitem.setText("");
                            DisplayItem();
                        }
                    }
                }
                if (!IsEndEntry) {
                    mCitem.requestFocus();
                }
            }
            return IsEndEntry;
        });

        // Handles Enter from the quantity field. The text must parse as a positive integer: "12"
        // gives 12 and proceeds. "0" and "-3" fail the check, and "abc" leaves qty at 0 after
        // showing the parse error as a toast. Nothing is written in those cases and false is
        // returned.
        mNqty.setOnKeyListener((view, keyCode, event) -> {
            boolean IsEndEntry = false;
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                int qty = 0;
                if (!mNqty.getText().toString().matches("")) {
                    try {
                        qty = Integer.parseInt(mNqty.getText().toString());
                    } catch (NumberFormatException ex) {
                        Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                        Log.d("Error", ex.toString());
                    }
                }
                if (qty > 0) {
                    String itmCode = mCitem.getText().toString();
                    // Without an item code the quantity is discarded and the entry is not ended.
                    if (itmCode.matches("")) {
                        IsEndEntry = false;
                        mNqty.setText("");
                    } else {
                        // The item is validated again here, which also refreshes pCnewitm for the
                        // add below. A rejected code clears the quantity.
                        IsEndEntry = getBarcode(itmCode);
                        if (IsEndEntry) {
                            if (pLmodify) {
                                QuatatoConnection conn = new QuatatoConnection(MainActivity.sCmerchant,
                                        MainActivity.sCdatabase, MainActivity.sCuser,
                                        MainActivity.sCpass, MainActivity.sCip);
                                try {
                                    Connection con = conn.CONN();

                                    if (con != null) {
                                        // For every line of this order whose item matches the code
                                        // saved when modify was pressed, this sets Nqtyu and
                                        // Nord_qty to the entered quantity, zeroes Nqty, and
                                        // stamps the user id and server time.
                                        String SQL = "UPDATE loorddet " +
                                                "SET Nqty =0, " +
                                                "Nqtyu = ?" +
                                                ", Nord_qty= ?" +
                                                ", Cmodify = ?" +
                                                ", Dmodify =GETDATE() " +
                                                "WHERE Cord_no = ? " +
                                                "AND Citem = ?";
                                        PreparedStatement stmt = con.prepareStatement(SQL);
                                        stmt.setInt(1, qty);
                                        stmt.setInt(2, qty);
                                        stmt.setString(3, MainActivity.sCid);
                                        stmt.setString(4, pCord_no);
                                        stmt.setString(5, pCmodify);
                                        stmt.execute();
                                        stmt.close();
                                        con.close();
                                    }
                                } catch (Exception conErr) {
                                    Log.d("Error", conErr.toString());
                                }
                            } else {
                                pCloc = mAloc.get(mCloc.getSelectedItemPosition());
                                if (!pCloc.matches("")) {
                                    QuatatoConnection conn = new QuatatoConnection(MainActivity.sCmerchant,
                                            MainActivity.sCdatabase, MainActivity.sCuser,
                                            MainActivity.sCpass, MainActivity.sCip);
                                    try {
                                        Connection con = conn.CONN();
                                        if (con != null) {
                                            CallableStatement proc = con.prepareCall("{call dbo.of_intf_add(?,?,?,?,?)}",
                                                    ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
                                            proc.setString("tCord_no", pCord_no);
                                            proc.setString("tCloc", pCloc);
                                            proc.setString("tCitem", pCnewitm);
                                            // The integer parse above already succeeded, so this
                                            // double parse yields the same value, for example "12"
                                            // gives 12.0.
                                            proc.setDouble("tNqty", Double.parseDouble(mNqty.getText().toString()));
                                            proc.setString("tCid", MainActivity.sCid);
                                            ResultSet rs = proc.executeQuery();
                                            if (rs.next()) {
                                                do {
                                                    mCinvo.setText(rs.getString("Cord_no"));
                                                    mDdate.setText(rs.getString("Ddate"));
                                                    pCord_no = rs.getString("Cord_no");
                                                } while (rs.next());
                                            }
                                            rs.close();
                                            proc.close();
                                            con.close();
                                            if (!pCord_no.matches("")) {
                                                mCloc.setEnabled(false);
                                            }
                                        }
                                    } catch (Exception except) {
                                        Toast.makeText(getApplicationContext(), except.toString(), Toast.LENGTH_SHORT).show();
                                        Log.d("Error", except.toString());
                                    }
                                }else{
                                    Toast.makeText(getApplicationContext(), "Pls select location", Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Whether or not the write succeeded, modify mode ends, the item field
                            // is unlocked, both fields are cleared and the grid reloads.
                            pLmodify = false;
                            mCitem.setEnabled(true);
                            mCitem.setText("");
                            mNqty.setText("");
                            DisplayItem();
                        } else {
                            mNqty.setText("");
                        }
                    }
                }
            }
            return IsEndEntry;
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's Up arrow closes the screen with RESULT_FIRST_USER, which the launching
        // activity can tell apart from RESULT_OK and RESULT_CANCELED.
        if (id == android.R.id.home) {
            setResult(RESULT_FIRST_USER);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Resolves a scanned or typed code to a short code and an internal item code, then checks that
     * the item exists at the spinner's selected location. It returns false and shows an Invalid
     * Barcode dialog when no short code results. When MainActivity.sCmerchant is empty no lookup
     * runs and true is returned with pCnewitm empty.
     */
    private boolean getBarcode(String Barcode) {
        boolean IsEndEntry = true;

        // Cleared first so a failed lookup cannot pass the previous item's code to the next add.
        pCnewitm = "";

        if (!MainActivity.sCmerchant.matches("")) {
            QuatatoConnection conn = new QuatatoConnection(MainActivity.sCmerchant,
                    MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass,
                    MainActivity.sCip);

            String pCshort_cd = "";
            try {
                Connection con = conn.CONN();

                if (con != null) {
                    String SQL = "SELECT * FROM [dbo].[query_barcode] (?)";
                    PreparedStatement stmt = con.prepareStatement(SQL);
                    stmt.setString(1, Barcode);
                    ResultSet rs = stmt.executeQuery();
                    // If the function returns several rows, only the first is used.
                    if (rs.next()) {
                        pCshort_cd = rs.getString("Cshort_cd");
                        pCnewitm = rs.getString("Cnewitm");
                    }
                    rs.close();
                    stmt.close();
                    // The second check passes the selected location and the resolved item. When no
                    // row comes back, the item is not found at that location, so both codes are
                    // blanked and the code counts as invalid.
                    CallableStatement proc = con.prepareCall("{call dbo.hq_item_price2(?,?)}",
                            ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
                    proc.setString("tCloc", mAloc.get(mCloc.getSelectedItemPosition()));
                    proc.setString("tCitem", pCnewitm);
                    ResultSet rs1 = proc.executeQuery();
                    if (!rs1.next()) {
                        Toast.makeText(getApplicationContext(), "Item not found in Location "+ mAloc.get(mCloc.getSelectedItemPosition()),
                                Toast.LENGTH_SHORT).show();
                        pCshort_cd = "";
                        pCnewitm = "";
                    }
                    rs1.close();
                    proc.close();
                    con.close();
                }
            } catch (Exception conErr) {
                Log.d("Error", conErr.toString());
            }

            // An empty short code covers an unknown barcode, an item missing at the location, and
            // a connection that came back null.
            if (pCshort_cd.matches("")) {
                if (!pLsound) {
                    try {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(this, notification);
                        r.play();
                    } catch (Exception e) {
                        Log.d("Error", e.toString());
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(Barcode);
                builder.setTitle("Invalid Barcode");
                builder.setIcon(android.R.drawable.ic_menu_edit);

                // OK clears the rejected code and refocuses the item field for the next scan.
                builder.setPositiveButton("OK", (dialog, which) -> {
                    mCitem.setText("");
                    mCitem.requestFocus();
                });

                // Wait shows a dialog again from the same builder, so a dialog stays up until OK
                // is pressed.
                builder.setNegativeButton("Wait", (dialog, which) ->
                        builder.show());
                builder.create().show();
                // The dialog does not block, so false is returned at once, before the user
                // answers.
                IsEndEntry = false;
            }
        }

        return IsEndEntry;
    }


    /**
     * Reloads every line of pCord_no through hq_intfitem into a fresh list and binds a new adapter
     * to the grid, so click positions always refer to the latest rows.
     */
    private void DisplayItem() {
        DataQtyList = new ArrayList<>();
        QuatatoConnection conn = new QuatatoConnection(MainActivity.sCmerchant,
                MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass,
                MainActivity.sCip);

        try {
            Connection con = conn.CONN();

            if (con != null) {
                CallableStatement proc = con.prepareCall("{call dbo.hq_intfitem(?)}",
                        ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
                proc.setString("tCord_no", pCord_no);
                ResultSet rs = proc.executeQuery();
                if (rs.next()) {
                    do {
                        // Each row becomes a DataViewList tagged INTF, carrying its Nord_qty and
                        // Nhq_qty. Blanks and zeros fill the remaining constructor arguments.
                        DataViewList list = new DataViewList("INTF",
                                rs.getString("Citem"),
                                rs.getString("Cnewitm"),
                                rs.getString("Cshort_cd"),
                                rs.getString("Cdesc"),
                                "",
                                "",
                                rs.getDouble("Nord_qty"),
                                rs.getDouble("Nhq_qty"),
                                0.0,
                                0.0);
                        DataQtyList.add(list);
                    } while (rs.next());
                }
                rs.close();
                proc.close();
                con.close();
            }
        } catch (Exception conErr) {
            // On failure the list stays empty or partly filled, and the grid shows just those
            // rows.
            Log.d("Error", conErr.toString());
        }
        adapter = new DataDetailAdapter(this, DataQtyList);
        gvproduct.setAdapter(adapter);
        gvproduct.setExpanded(true);
        // Keeps the grid from taking focus, so focus can stay in the entry fields.
        gvproduct.setFocusable(false);
    }
}
