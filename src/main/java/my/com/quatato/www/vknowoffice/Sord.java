/*
 * Lets the user view and edit the lines of one sales order, reading and writing an MSSQL database
 * over JDBC. onCreate takes the order number, customer id and date from the intent extras. It then
 * either resolves the customer name or turns the customer field into a name search, fills the
 * location spinner and wires the key, click and text listeners. Enter in the item field calls
 * getBarcode, which resolves the code into pCnewitm and fills the price. Enter in the quantity
 * field then adds a line through a stored procedure, or updates the line chosen for modification.
 * DisplayItem reloads the order's lines into the grid after each change, and the fields pCord_no,
 * pCid, pCloc and pCnewitm carry values between these steps.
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
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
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

import static my.com.quatato.www.vknowoffice.MainActivity.sCdatabase;
import static my.com.quatato.www.vknowoffice.MainActivity.sCid;
import static my.com.quatato.www.vknowoffice.MainActivity.sCip;
import static my.com.quatato.www.vknowoffice.MainActivity.sCmerchant;
import static my.com.quatato.www.vknowoffice.MainActivity.sCpass;
import static my.com.quatato.www.vknowoffice.MainActivity.sCprefer;
import static my.com.quatato.www.vknowoffice.MainActivity.sCuser;

/**
 * Sales order screen: order header, customer and location pickers, item and quantity entry, and a
 * grid of the order's lines, each refreshed from the database as the user works.
 */
public class Sord extends AppCompatActivity {

    // Declare Variable
    DataDetailAdapter adapter;
    /**
     * Lines of the current order, rebuilt by DisplayItem on every refresh; grid click positions
     * and pNmodify index into the most recent load.
     */
    ArrayList<DataViewList> DataQtyList;
    Activity mActivity;
    SharedPreferences appPrefs;

    ExpandableHeightGridView gvproduct;

    private static TextView mCord_no;
    private static TextView mDdate;

    private static LinearLayout mClayout2;

    private static EditText mCcustomer;
    private static Spinner mCid;
    private static Spinner mCloc;
    private static EditText mCitem;
    private static EditText mNprice;
    private static EditText mNqty;

    /**
     * Read from the "Lsound" preference; when true, a notification sound plays after each line
     * added from the item field.
     */
    private boolean pLsound;
    /**
     * Chooses the entry flow. True means Enter on the item only validates it and the quantity
     * field's Enter adds the line. False hides the quantity row and adds one unit straight from
     * the item field.
     */
    private boolean pLqty;
    /**
     * True while the quantity field edits an existing line picked with the modify button rather
     * than adding a new one; cleared after each quantity Enter that passes validation.
     */
    private boolean pLmodify;
    /**
     * Position in DataQtyList of the line being modified; only meaningful while pLmodify is true.
     */
    private int pNmodify;

    /**
     * Current order number; starts from the intent extra and is replaced by the Cord_no that each
     * add procedure returns.
     */
    private static String pCord_no;
    /**
     * Customer id; empty means no customer is chosen yet, and the first add takes it from the
     * search spinner.
     */
    private static String pCid;

    private int pNfirst = 0;

    /**
     * Customer ids from the last name search, kept in the same order as mAname so one spinner
     * position picks both the id and the shown name.
     */
    private static ArrayList<String> mAid;
    private static ArrayList<String> mAname;
    /**
     * Location codes in spinner order; the selected position of mCloc indexes this list to set
     * pCloc.
     */
    private static ArrayList<String> mAloc;
    private static String pCloc;
    /**
     * Internal item code from the barcode lookup. getBarcode resets it to empty first and the add
     * procedures send it as tCitem, so getBarcode must run before each add.
     */
    private static String pCnewitm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sord);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Sales Order Detail");

        mActivity = this;
        pLmodify = false;

        //open preference
        appPrefs = getApplicationContext().getSharedPreferences(sCprefer, MODE_PRIVATE);
        // Only a starting value: pCloc is reassigned from the location spinner before each price
        // lookup and add.
        pCloc = appPrefs.getString("Cloc", "");
        pLqty = true;
        pLsound = appPrefs.getBoolean("Lsound", false);
        // requireNonNull makes a missing extras bundle fail here with a NullPointerException; the
        // same bundle also supplies Cid and Ddate.
        pCord_no = Objects.requireNonNull(getIntent().getExtras()).getString("Cord_no");
        pCid = getIntent().getExtras().getString("Cid");
        String pDdate = getIntent().getExtras().getString("Ddate");

        mCord_no = findViewById(R.id.text_invo);
        mCord_no.setText(pCord_no);
        mDdate = findViewById(R.id.text_date);
        mDdate.setText(pDdate);

        mCid = findViewById(R.id.Ccustlu);
        mCloc = findViewById(R.id.Cloc);
        mClayout2 = findViewById(R.id.layout2);
        mCcustomer = findViewById(R.id.Ccustomer);

        // A known customer id is resolved to its name and the field is locked; an empty id turns
        // the customer field into a name search box instead.
        if (!pCid.matches("")){
            // Connect to MSSQL
            QuatatoConnection quatatoConnection = new QuatatoConnection(sCmerchant, sCdatabase, sCuser, sCpass, sCip);
            try {
                Connection connection = quatatoConnection.CONN();
                // When CONN() returns null the lookup is skipped and the customer field stays
                // editable.
                if (connection != null) {
                    String querySelect = "SELECT Cname FROM cust WHERE Cid =?";
                    PreparedStatement stmt= connection.prepareStatement(querySelect);
                    stmt.setString(1, pCid);
                    ResultSet rs= stmt.executeQuery();

                    // Each matching row overwrites the text, so if several rows share the id, the
                    // last one read is shown.
                    if (rs.next()) {
                        do {
                            mCcustomer.setText(rs.getString("Cname"));
                        } while (rs.next());
                    }
                    rs.close();
                    stmt.close();
                    connection.close();

                    // Reached only after the query succeeds, so a failed connection or query
                    // leaves the field editable.
                    mCcustomer.setEnabled(false);
                }
            } catch (Exception ex) {
                Log.d("Error", ex.toString());
            }
        } else {
            // Enter runs the name search and returns true to consume the key; every other key
            // returns false and passes through.
            mCcustomer.setOnKeyListener((v, keyCode, event) -> {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    QuatatoConnection zvknowConnection = new QuatatoConnection(sCmerchant, sCdatabase, sCuser, sCpass, sCip);
                    try {
                        Connection zconnection = zvknowConnection.CONN();
                        if (zconnection != null) {
                            // Both lists are recreated on each search, so spinner positions always
                            // match the latest results only.
                            mAid = new ArrayList<>();
                            mAname = new ArrayList<>();

                            // The % on both sides matches the typed text anywhere in the name; for
                            // example, "lim" finds every name containing "lim", capped at 30 rows
                            // in name order.
                            String queryZhappyID = "SELECT TOP 30 Cid, Cname FROM cust WHERE Cname like ? ORDER BY Cname";
                            PreparedStatement zstmt = zconnection.prepareStatement(queryZhappyID);
                            zstmt.setString(1, "%" + mCcustomer.getText().toString() + "%");
                            ResultSet zrs = zstmt.executeQuery();

                            if (zrs.next()) {
                                do {
                                    mAid.add(zrs.getString("Cid"));
                                    mAname.add(zrs.getString("Cname"));

                                } while (zrs.next());
                            }
                            zrs.close();
                            zstmt.close();
                            zconnection.close();

                            // The spinner shows names while mAid holds the ids at the same
                            // positions; revealing layout2 lets the user pick one.
                            ArrayAdapter<String> adapter_custlu = new ArrayAdapter<>(Sord.this.getApplicationContext(), R.layout.spinner_item, mAname);
                            mCid.setAdapter(adapter_custlu);
                            mClayout2.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ex) {
                        Log.d("Error", ex.toString());
                    }
                    return true;
                }
                return false;
            });
        }


        // Adapter for the Loc Spinner

        mAloc = new ArrayList<>();
        // Connect to MSSQL
        int indexloc = 0;
        QuatatoConnection quatatoConnection = new QuatatoConnection(sCmerchant, sCdatabase, sCuser, sCpass, sCip);
        try {
            Connection connection = quatatoConnection.CONN();
            if (connection != null) {
                // Locations come from the procedure hq_loloca, called with the fixed tCid value
                // "ADMIN".
                CallableStatement cs = connection.prepareCall("{call dbo.hq_loloca(?)}",
                        ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                cs.setString("tCid", "ADMIN");

                ResultSet rs = cs.executeQuery();
                // nLoc is a 1-based row counter, so indexloc stays 0 when no row has Lselect set
                // and otherwise holds the first flagged row; a flag on the third row gives
                // indexloc 3.
                int nLoc = 0;
                if (rs.next()) {
                    do {
                        nLoc += 1;
                        if ((indexloc == 0) && (rs.getBoolean("Lselect"))) {
                            indexloc = nLoc;
                        }
                        mAloc.add(rs.getString("Cloc"));
                    } while (rs.next());
                }
                rs.close();
                cs.close();
                connection.close();
            }
        } catch (Exception ex) {
            // On failure the error is shown as a toast, and the spinner is still built from
            // whatever rows loaded, which may be none.
            Toast.makeText(Sord.this.getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", ex.toString());
        }

        ArrayAdapter<String> adapter_Loc = new ArrayAdapter<>(Sord.this.getApplicationContext(), R.layout.spinner_item, mAloc);
        mCloc.setAdapter(adapter_Loc);
        // Converts back to zero-based: indexloc 3 selects position 2. With 0 the spinner keeps its
        // default first item.
        if (indexloc > 0) {
            mCloc.setSelection(indexloc - 1);
        }

        mCitem = findViewById(R.id.Citem);
        mNprice = findViewById(R.id.Nprice);
        // Raw phone input type brings up a numeric keypad while the watcher below controls the
        // format.
        mNprice.setRawInputType(InputType.TYPE_CLASS_PHONE);
        mNprice.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            // Keeps the price as "rm" plus two decimals, typed like a cash register. "rm" is
            // swapped for "$" so the pattern can check a dollar format, and any text that fails is
            // rebuilt from its digits with the last two as cents. For example, typing 5 after
            // "rm12.34" gives "rm12.345", digits 12345, shown as "rm123.45".
            public void onTextChanged(CharSequence ss, int start, int before, int count) {
                String pCtext = ss.toString().replace("rm", "$");
                if (!pCtext.matches("^\\$(\\d{1,3}(,\\d{3})*|(\\d+))(\\.\\d{2})?$")) {
                    StringBuilder pCdigits = new StringBuilder(pCtext.replaceAll("\\D", ""));
                    // Leading zeros are dropped, but at least three digits are always kept.
                    // Backspacing "rm0.05" leaves digits "00", which are padded to "000" and shown
                    // as "rm0.00".
                    while (pCdigits.length() > 3 && pCdigits.charAt(0) == '0') {
                        pCdigits.deleteCharAt(0);
                    }
                    while (pCdigits.length() < 3) {
                        pCdigits.insert(0, '0');
                    }
                    pCdigits.insert(pCdigits.length() - 2, '.');
                    pCdigits.insert(0, '$');
                    pCtext = pCdigits.toString().replace("$", "rm");
                    // setText fires this listener again, but the rebuilt text matches the pattern,
                    // so the second pass changes nothing and the recursion stops.
                    mNprice.setText(pCtext);
                    // Moves the cursor to the end so the next digit is appended.
                    Selection.setSelection(mNprice.getText(), pCtext.length());
                }
            }
        });

        mNqty = findViewById(R.id.Nqty);

        if (pNfirst > 0) {
            mCitem.setText("");
        }
        pNfirst += 1;
        // Starts input at the customer search when no customer is set, otherwise at the item
        // field.
        if (pCid.matches("")) {
            mCcustomer.setFocusableInTouchMode(true);
            mCcustomer.requestFocus();
        } else {
            mCitem.setFocusableInTouchMode(true);
            mCitem.requestFocus();
        }
        final InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // post defers the work until the focus change has been handled. Gaining focus points
        // next-down at the item field and shows the keyboard; losing it hides the keyboard, and
        // requireNonNull throws if no view holds focus.
        mNqty.setOnFocusChangeListener((v, hasFocus) -> mNqty.post(() -> {
            if (hasFocus) {
                mNqty.setNextFocusDownId(R.id.Citem);
                inputMethodManager.showSoftInput(mNqty, InputMethodManager.SHOW_IMPLICIT);
            } else {
                mNqty.setNextFocusDownId(R.id.Nqty);
                inputMethodManager.hideSoftInputFromWindow(Objects.requireNonNull(mActivity.getCurrentFocus()).getWindowToken(), 0);
            }
        }));

        // In the one-step flow the quantity row is hidden.
        if (!pLqty) {
            LinearLayout mlayout5 = findViewById(R.id.layout5);
            mlayout5.setVisibility(View.GONE);
        }

        try {
            gvproduct = findViewById(R.id.ItemList);
            // The modify button loads the line's short code and quantity into the entry fields.
            // Any other click deletes that line and reloads the grid.
            gvproduct.setOnItemClickListener((parent, view, position, id) -> {
                if (view.getId() == R.id.BtnModify) {
                    mCitem.setText(DataQtyList.get(position).Cshort_cd);
                    // "%.0f" shows the quantity without decimals, for example 3.0 as "3", because
                    // the quantity handler parses it with Integer.parseInt.
                    mNqty.setText(String.format("%.0f", DataQtyList.get(position).Nqty));
                    pLmodify = true;
                    pNmodify = position;
                    // Locking the item field keeps the code fixed, so the quantity Enter updates
                    // the same line.
                    mCitem.setEnabled(false);
                    mNqty.setFocusable(true);
                    mNqty.requestFocus();
                } else {
                    QuatatoConnection quatatoConnection1 = new QuatatoConnection(sCmerchant, sCdatabase, sCuser, sCpass, sCip);
                    try {
                        Connection connection1 = quatatoConnection1.CONN();
                        if (connection1 != null) {
                            // Matches on order, item and location, so every row with that item at
                            // that location in this order is removed.
                            String queryDelete = "DELETE FROM loorddet WHERE Cord_no =?"
                                    + " AND Citem =?"
                                    + " AND Cloc =?";
                            PreparedStatement stmt= connection1.prepareStatement(queryDelete);
                            stmt.setString(1, pCord_no);
                            stmt.setString(2, DataQtyList.get(position).Citem);
                            stmt.setString(3, DataQtyList.get(position).Cloc);
                            stmt.execute();
                            stmt.close();
                            connection1.close();
                        }
                    } catch (Exception ex) {
                        Log.d("Error", ex.toString());
                    }

                    // The grid reloads even if the delete failed, so it always shows what the
                    // database holds.
                    DisplayItem();
                }
            });
        } catch (Exception ex) {
            Log.d("Error", ex.toString());
        }

        // Initial load of the order's lines.
        DisplayItem();

        // Returns pLnext: a valid code consumes the Enter, while an empty or invalid one leaves it
        // unconsumed after focus returns to the item field.
        mCitem.setOnKeyListener((v, keyCode, event) -> {
            boolean pLnext = false;

            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                String mCbarcode1 = mCitem.getText().toString();
                // In this flow the item is only validated here, which also fills the price and
                // pCnewitm; the quantity field's Enter adds the line.
                if (pLqty) {
                    if (mCbarcode1.matches("")) {
                        Toast.makeText(v.getContext(), "Please Key In the Item.", Toast.LENGTH_SHORT).show();
                    } else {
                        pLnext = getBarcode(mCbarcode1);
                    }
                } else {
                    // One-step flow: an empty item returns true without any lookup, and a valid
                    // code is added as one unit at the shown price.
                    pLnext = true;
                    if (!mCbarcode1.matches("")) {
                        pLnext = getBarcode(mCbarcode1);
                        if (pLnext) {
                            if (pCid.matches("")) {
                                if (mCid.getCount() > 0) {
                                    // The first add without a customer takes the id from the
                                    // search spinner; with no search results pCid stays empty and
                                    // the toast below is shown.
                                    pCid = mAid.get(mCid.getSelectedItemPosition());
                                }
                            }
                            if (!pCid.matches("")) {
                                pCloc = mAloc.get(mCloc.getSelectedItemPosition());
                                // Connect to MSSQL
                                QuatatoConnection quatatoConnection1 = new QuatatoConnection(sCmerchant, sCdatabase, sCuser, sCpass, sCip);
                                try {
                                    Connection connection1 = quatatoConnection1.CONN();
                                    if (connection1 != null) {
                                        // of_pord_add receives quantity 1 and the field's price
                                        // with "rm" stripped, so "rm123.45" is sent as 123.45.
                                        CallableStatement cs = connection1.prepareCall("{call dbo.of_pord_add(?,?,?,?,?,?,?)}",
                                                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                                        cs.setString("tCord_no", pCord_no);
                                        cs.setString("tCcustomer", pCid);
                                        cs.setString("tCloc", pCloc);
                                        cs.setString("tCitem", pCnewitm);
                                        cs.setDouble("tNqty", 1.000);
                                        cs.setDouble("tNprice", Double.parseDouble(mNprice.getText().toString().replace("rm", "")));
                                        cs.setString("tCid", sCid);
                                        ResultSet rs = cs.executeQuery();

                                        // Result rows replace the order number and date, with the
                                        // last row winning. Later deletes, reloads and the PDF
                                        // menu use this number.
                                        if (rs.next()) {
                                            do {
                                                mCord_no.setText(rs.getString("Cord_no"));
                                                mDdate.setText(rs.getString("Ddate"));
                                                pCord_no = rs.getString("Cord_no");
                                            } while (rs.next());
                                        }
                                        rs.close();
                                        cs.close();
                                        connection1.close();
                                        // Once an order number exists, the customer is fixed: the
                                        // search panel is hidden, the chosen name is copied into
                                        // the field, and both controls are disabled.
                                        if (!pCord_no.matches("")) {
                                            if (mClayout2.getVisibility() == View.VISIBLE) {
                                                mClayout2.setVisibility(View.GONE);
                                                mCcustomer.setText(mAname.get(mCid.getSelectedItemPosition()));
                                            }
                                            mCcustomer.setEnabled(false);
                                            mCid.setEnabled(false);
                                        }
                                    }
                                } catch (Exception ex) {
                                    Toast.makeText(Sord.this.getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                                    Log.d("Error", ex.toString());
                                }

                                if (pLsound) {
                                    try {
                                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                        Ringtone r = RingtoneManager.getRingtone(Sord.this, notification);
                                        r.play();
                                    } catch (Exception ex) {
                                        Log.d("Error", ex.toString());
                                    }
                                }

                                // The item field is cleared and the grid reloaded whether or not
                                // the add succeeded.
                                mCitem.setText("");
                                DisplayItem();
                            } else {
                                Toast.makeText(Sord.this.getApplicationContext(), "Customer cannt empty", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                // An empty or invalid item keeps focus in the item field.
                if (!pLnext) {
                    mCitem.requestFocus();
                }
            }
            return pLnext;
        });

        // An empty quantity counts as 0, and only a positive whole number with a valid item goes
        // on to write.
        mNqty.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                int nNqty = 0;
                if (!mNqty.getText().toString().matches("")) {
                    nNqty = Integer.parseInt(mNqty.getText().toString());
                }
                if (nNqty > 0) {
                    String mCbarcode1 = mCitem.getText().toString();
                    // getBarcode runs again to refresh pCnewitm and the price for the current
                    // item. In modify mode the field holds the line's short code, which this also
                    // validates.
                    if (!mCbarcode1.matches("") && getBarcode(mCbarcode1)) {
                        if (pLmodify) {
                            QuatatoConnection quatatoConnection1 = new QuatatoConnection(sCmerchant, sCdatabase, sCuser, sCpass, sCip);
                            try {
                                Connection connection1 = quatatoConnection1.CONN();
                                if (connection1 != null) {
                                    // Updates the line at pNmodify, matched on order, item and
                                    // location. It sets both Nqtyu and Nord_qty to the new
                                    // quantity, sets Nqty to 0, and records the user and the time.
                                    String queryUpdate = "UPDATE loorddet SET Nqty =0, Nqtyu =?"
                                            + ", Nord_qty=?, Cmodify =?, Dmodify =GETDATE()"
                                            + " WHERE Cord_no =?"
                                            + " AND Citem =?"
                                            + " AND Cloc =?";
                                    PreparedStatement stmt= connection1.prepareStatement(queryUpdate);
                                    stmt.setInt(1, Integer.parseInt(mNqty.getText().toString()));
                                    stmt.setInt(2, Integer.parseInt(mNqty.getText().toString()));
                                    stmt.setString(3, sCid);
                                    stmt.setString(4, pCord_no);
                                    stmt.setString(5, DataQtyList.get(pNmodify).Citem);
                                    stmt.setString(6, DataQtyList.get(pNmodify).Cloc);
                                    stmt.execute();
                                    stmt.close();
                                    connection1.close();
                                }
                            } catch (Exception ex) {
                                Log.d("Error", ex.toString());
                            }
                        } else {
                            // A new line is added the same way as in the one-step item flow, but
                            // through of_sord_add with the typed quantity.
                            if (pCid.matches("")) {
                                if (mCid.getCount() > 0) {
                                    pCid = mAid.get(mCid.getSelectedItemPosition());
                                }
                            }
                            if (!pCid.matches("")) {
                                pCloc = mAloc.get(mCloc.getSelectedItemPosition());
                                // Connect to MSSQL
                                QuatatoConnection quatatoConnection1 = new QuatatoConnection(sCmerchant, sCdatabase, sCuser, sCpass, sCip);
                                try {
                                    Connection connection1 = quatatoConnection1.CONN();
                                    if (connection1 != null) {
                                        CallableStatement cs = connection1.prepareCall("{call dbo.of_sord_add(?,?,?,?,?,?,?)}",
                                                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                                        cs.setString("tCord_no", pCord_no);
                                        cs.setString("tCcustomer", pCid);
                                        cs.setString("tCloc", pCloc);
                                        cs.setString("tCitem", pCnewitm);
                                        cs.setDouble("tNqty",Double.parseDouble(mNqty.getText().toString()));
                                        cs.setDouble("tNprice", Double.parseDouble(mNprice.getText().toString().replace("rm", "")));
                                        cs.setString("tCid", sCid);
                                        ResultSet rs = cs.executeQuery();

                                        if (rs.next()) {
                                            do {
                                                mCord_no.setText(rs.getString("Cord_no"));
                                                mDdate.setText(rs.getString("Ddate"));
                                                pCord_no = rs.getString("Cord_no");
                                            } while (rs.next());
                                        }
                                        rs.close();
                                        cs.close();
                                        connection1.close();
                                        if (!pCord_no.matches("")) {
                                            if (mClayout2.getVisibility() == View.VISIBLE) {
                                                mClayout2.setVisibility(View.GONE);
                                                mCcustomer.setText(mAname.get(mCid.getSelectedItemPosition()));
                                            }
                                            mCcustomer.setEnabled(false);
                                            mCid.setEnabled(false);
                                        }
                                    }
                                } catch (Exception ex) {
                                    Toast.makeText(Sord.this.getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                                    Log.d("Error", ex.toString());
                                }
                            } else {
                                Toast.makeText(Sord.this.getApplicationContext(), "Ccustomer cannt empty", Toast.LENGTH_SHORT).show();
                            }
                        }

                        // After any Enter that passed validation, whether an update, an add or a
                        // failed add, modify mode ends, the item field is unlocked, both fields
                        // are cleared and the grid reloads.
                        pLmodify = false;
                        mCitem.setEnabled(true);
                        mCitem.setText("");
                        mNqty.setText("");
                        DisplayItem();
                        return true;
                    }
                    // A positive quantity with an empty or invalid item only clears the quantity;
                    // the Enter is not consumed.
                    mNqty.setText("");
                }
            }
            return false;
        });
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pdf, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up navigation returns RESULT_FIRST_USER to the caller.
            setResult(RESULT_FIRST_USER);
            finish();
            return true;
        } else if (id == R.id.menu_pdf) {
            // The PDF screen gets the current order number as Crefe_no, including any number
            // returned by an add.
            Intent intent = new Intent(Sord.this, Sord_pdf.class);
            intent.putExtra("Crefe_no", pCord_no);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resolves a typed or scanned code. It sets pCnewitm and pCloc, fills the price field, and
     * returns false only after showing the invalid-code dialog. It returns true when the code
     * resolves, or when sCmerchant is empty and no lookup is done.
     */
    private boolean getBarcode(String mCitm) {
        String mCshort_cd = "";
        pCnewitm = "";
        if (!sCmerchant.matches("")) {
            // Connect to MSSQL
            QuatatoConnection quatatoConnection1 = new QuatatoConnection(sCmerchant, sCdatabase, sCuser, sCpass, sCip);
            try {
                Connection connection1 = quatatoConnection1.CONN();
                if (connection1 != null) {
                    // Reads only the first row from the query_barcode table function.
                    String queryBarcode = "SELECT * FROM [dbo].[query_barcode] (?)";
                    PreparedStatement stmt= connection1.prepareStatement(queryBarcode);
                    stmt.setString(1, mCitm);
                    ResultSet rs= stmt.executeQuery();

                    if (rs.next()) {
                        mCshort_cd = rs.getString("Cshort_cd");
                        pCnewitm = rs.getString("Cnewitm");
                    }
                    rs.close();
                    stmt.close();

                    // The price lookup runs for the selected location even when the barcode lookup
                    // found nothing, in which case pCnewitm is sent empty.
                    pCloc = mAloc.get(mCloc.getSelectedItemPosition());

                    CallableStatement cs = connection1.prepareCall("{call dbo.hq_item_price2(?,?)}",
                            ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                    cs.setString("tCloc", pCloc);
                    cs.setString("tCitem", pCnewitm);
                    ResultSet rs2 = cs.executeQuery();

                    if (rs2.next()) {
                        // Writes "rm" plus two decimals, so 12.5 becomes "rm12.50", a form the
                        // price watcher accepts unchanged.
                        mNprice.setText("rm" + String.format("%.2f", rs2.getDouble("Nprice")));
                    }
                    rs2.close();
                    cs.close();
                    connection1.close();
                }
            } catch (Exception ex) {
                Log.d("Error", ex.toString());
            }

            // An empty short code, from no matching row or from a failed connection, counts as an
            // invalid code.
            if (mCshort_cd.matches("")) {
                if (!pLsound) {
                    try {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(Sord.this, notification);
                        r.play();
                    } catch (Exception ex) {
                        Log.d("Errpr", ex.toString());
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(Sord.this);
                builder.setMessage(mCitm);
                builder.setTitle("Invalid Barcode");
                builder.setIcon(android.R.drawable.ic_menu_edit);
                builder.setPositiveButton("OK", (dialog, which) -> {
                    // OK clears the item field and returns focus to it.
                    mCitem.setText("");
                    mCitem.requestFocus();
                });
                // Wait shows the builder again, so the prompt reappears until OK is pressed.
                builder.setNegativeButton("Wait", (dialog, which) -> builder.show());

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds DataQtyList from the order lines joined with the item master, then binds a new
     * adapter. If the query fails the list stays empty, so the grid shows no lines.
     */
    private void DisplayItem() {
        DataQtyList = new ArrayList<>();
        String mCshort_cd;
        String mCditem;
        String mCdloc;
        String mCdesc;
        String mCnewitm;

        QuatatoConnection quatatoConnection2 = new QuatatoConnection(sCmerchant, sCdatabase, sCuser, sCpass, sCip);
        try {
            Connection connection2 = quatatoConnection2.CONN();
            if (connection2 != null) {
                // Cnewitm is built from fixed slices of Citem. Characters 1-2, 3-18 and 19-26 are
                // always joined with dashes, and 27-31 and 32-36 are each added with a dash only
                // when non-empty; RTRIM strips each part's trailing spaces.
                String queryReport = "SELECT d.*, SUBSTRING(h.Citem,1,2) +'-' +RTRIM(SUBSTRING(h.Citem,3,16)) +'-' +RTRIM(SUBSTRING(h.Citem,19,8))"
                        + " +IIF(SUBSTRING(h.Citem,27,5) !='', '-' +RTRIM(SUBSTRING(h.Citem,27,5)), '')"
                        + " +IIF(SUBSTRING(h.Citem,32,5) !='', '-' +RTRIM(SUBSTRING(h.Citem,32,5)), '') AS Cnewitm, h.Cshort_cd, h.Cdesc"
                        + " FROM loitemm h, loorddet d"
                        + " WHERE h.Citem =d.Citem"
                        + " AND d.Cord_no =?";
                PreparedStatement stmt1= connection2.prepareStatement(queryReport);
                stmt1.setString(1, pCord_no);
                ResultSet rs1= stmt1.executeQuery();

                if (rs1.next()) {
                    do {
                        mCditem = rs1.getString("Citem");
                        mCnewitm = rs1.getString("Cnewitm");
                        mCshort_cd = rs1.getString("Cshort_cd");
                        mCdesc = rs1.getString("Cdesc");
                        mCdloc = rs1.getString("Cloc");

                        // Each row becomes a "SORD" entry carrying the item, its formatted code,
                        // short code, description, location, ordered quantity, price and amount;
                        // the blank string and 0.000 fill the remaining slots.
                        DataQtyList.add(new DataViewList("SORD", mCditem, mCnewitm, mCshort_cd, mCdesc,
                                "", mCdloc, rs1.getDouble("Nord_qty"), 0.000, rs1.getDouble("Nprice"), rs1.getDouble("Namount")));
                    } while (rs1.next());
                }
                rs1.close();
                stmt1.close();
                connection2.close();
            }
        } catch (Exception ex) {
            Log.d("Error", ex.toString());
        }

        // Pass results to the adapter
        adapter = new DataDetailAdapter(Sord.this, DataQtyList);

        // Binds the Adapter to the GridView
        gvproduct.setAdapter(adapter);
        gvproduct.setExpanded(true);
        // Making the grid unfocusable keeps key focus on the entry fields.
        gvproduct.setFocusable(false);
    }
}
