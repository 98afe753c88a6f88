/*
 * Keeps the order number, vendor id and location in static fields that the Enter handlers update.
 * The order number that of_pord_add returns for the first line is the one that later adds,
 * updates, deletes and the PDF menu use. Each database step opens its own QuatatoConnection from
 * MainActivity's merchant statics and closes it afterwards. getBarcode must accept the typed code
 * before either Enter handler goes on, and DisplayItem reads every line of the order again after
 * each change and rebinds the grid. A Modify tap switches the quantity field from adding a line to
 * updating that row, until the next write.
 */
package my.com.quatato.www.vknowoffice;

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
 * Purchase order detail screen, the twin of Sord. It shows the lines of one purchase order, adds
 * lines by item code, quantity and cost, changes or deletes them, and creates the order on the
 * first added line. Pordbrow starts it with the extras Cpur_ord, Cid (vendor) and Ddate, all ""
 * for a new order, and reloads its list on result 1.
 */
public class Pord extends AppCompatActivity {

    DataDetailAdapter adapter;
    /**
     * Lines of the current order, rebuilt by DisplayItem; grid position i is DataQtyList.get(i).
     */
    ArrayList<DataViewList> DataQtyList;
    SharedPreferences appPrefs;

    ExpandableHeightGridView gvproduct;

    private static TextView mCpur_ord;
    private static TextView mDdate;
    private static LinearLayout mClayout2;
    private static EditText mCvendor;
    private static Spinner mCid;
    private static Spinner mCloc;
    private static EditText mCitem;
    private static EditText mNcost;
    private static EditText mNqty;

    /**
     * Read from the Lsound preference; the invalid-item tone plays only when it is false.
     */
    private boolean pLsound;
    /**
     * True from a Modify tap until the next write from the quantity field.
     */
    private boolean pLmodify;
    /**
     * Index into DataQtyList of the row being modified; the update matches on that row's Citem and
     * Cloc.
     */
    private int pNmodify;

    /**
     * Order number; "" until of_pord_add returns the number for a new order.
     */
    private static String pCpur_ord;
    /**
     * Vendor id; "" until the extras or the spinner supply one.
     */
    private static String pCid;
    /**
     * Ids and names from the last vendor search, in the same order; null before any search has
     * run.
     */
    private static ArrayList<String> mAid;
    private static ArrayList<String> mAname;
    private static ArrayList<String> mAloc;
    private static String pCloc;
    /**
     * Item code set by getBarcode and passed to of_pord_add as tCitem.
     */
    private static String pCnewitm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pord);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Purchase Order Detail");

        pLmodify = false;
        appPrefs = getApplicationContext().getSharedPreferences(sCprefer, MODE_PRIVATE);
        pLsound = appPrefs.getBoolean("Lsound", false);
        // An empty Cpur_ord is a new order and an empty Cid means no vendor is chosen yet.
        pCpur_ord = Objects.requireNonNull(getIntent().getExtras()).getString("Cpur_ord");
        pCid = getIntent().getExtras().getString("Cid");

        mCpur_ord = findViewById(R.id.text_invo);
        mCpur_ord.setText(pCpur_ord);
        mDdate = findViewById(R.id.text_date);
        mDdate.setText(getIntent().getExtras().getString("Ddate"));

        mCid = findViewById(R.id.Cvendlu);
        mCloc = findViewById(R.id.Cloc);
        mClayout2 = findViewById(R.id.layout2);
        mCvendor = findViewById(R.id.Cvendor);

        // With a known vendor, the name is loaded once and the vendor field is locked. Otherwise
        // Enter searches up to 30 vendors whose names contain the text; spinner position i maps
        // to mAid.get(i).
        if (!pCid.matches("")) {
            QuatatoConnection quatatoConnection = new QuatatoConnection(sCmerchant, sCdatabase, sCuser, sCpass, sCip);
            try {
                Connection connection = quatatoConnection.CONN();
                if (connection != null) {
                    PreparedStatement stmt = connection.prepareStatement("SELECT Cname FROM vendor WHERE Cid =?");
                    stmt.setString(1, pCid);
                    ResultSet rs = stmt.executeQuery();
                    if (rs.next()) {
                        mCvendor.setText(rs.getString("Cname"));
                    }
                    rs.close();
                    stmt.close();
                    connection.close();
                    // The field is locked whenever the connection opened, even if no vendor row
                    // was found.
                    mCvendor.setEnabled(false);
                }
            } catch (Exception ex) {
                Log.d("Error", ex.toString());
            }
        } else {
            mCvendor.setOnKeyListener((v, keyCode, event) -> {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Each Enter that connects runs a fresh search and replaces mAid and mAname
                    // together, so the spinner always reflects the latest result.
                    QuatatoConnection zConnection = new QuatatoConnection(sCmerchant, sCdatabase, sCuser, sCpass, sCip);
                    try {
                        Connection zconnection = zConnection.CONN();
                        if (zconnection != null) {
                            mAid = new ArrayList<>();
                            mAname = new ArrayList<>();
                            // An empty search text matches every name, which gives the first 30
                            // vendors by name.
                            PreparedStatement zstmt = zconnection.prepareStatement("SELECT TOP 30 Cid, Cname FROM vendor WHERE Cname like ? ORDER BY Cname");
                            zstmt.setString(1, "%" + mCvendor.getText().toString() + "%");
                            ResultSet zrs = zstmt.executeQuery();
                            while (zrs.next()) {
                                mAid.add(zrs.getString("Cid"));
                                mAname.add(zrs.getString("Cname"));
                            }
                            zrs.close();
                            zstmt.close();
                            zconnection.close();

                            ArrayAdapter<String> adapter_vendlu = new ArrayAdapter<>(Pord.this.getApplicationContext(), R.layout.spinner_item, mAname);
                            mCid.setAdapter(adapter_vendlu);
                            // The spinner row appears only after a search; the add step reads the
                            // vendor from the spinner only when it has entries.
                            mClayout2.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ex) {
                        Log.d("Error", ex.toString());
                    }
                    // Enter is consumed here, so it does nothing else in the vendor field.
                    return true;
                }
                return false;
            });
        }

        // Locations; the first row with Lselect set is preselected.
        mAloc = new ArrayList<>();
        int indexloc = 0;
        QuatatoConnection quatatoConnection = new QuatatoConnection(sCmerchant, sCdatabase, sCuser, sCpass, sCip);
        try {
            Connection connection = quatatoConnection.CONN();
            if (connection != null) {
                // The locations offered come from hq_loloca for the signed-in user id sCid.
                CallableStatement cs = connection.prepareCall("{call dbo.hq_loloca(?)}",
                        ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                cs.setString("tCid", sCid);
                ResultSet rs = cs.executeQuery();
                while (rs.next()) {
                    if ((indexloc == 0) && (rs.getBoolean("Lselect"))) {
                        // indexloc holds the 1-based position of the first selected row, with 0
                        // meaning none; mAloc.size() + 1 is that position before the add. Example:
                        // rows A, B and C with Lselect set on B and C give indexloc 2, and index 1
                        // (B) is selected.
                        indexloc = mAloc.size() + 1;
                    }
                    mAloc.add(rs.getString("Cloc"));
                }
                rs.close();
                cs.close();
                connection.close();
            }
        } catch (Exception ex) {
            Toast.makeText(Pord.this.getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", ex.toString());
        }
        mCloc.setAdapter(new ArrayAdapter<>(Pord.this.getApplicationContext(), R.layout.spinner_item, mAloc));
        if (indexloc > 0) {
            // setSelection takes a 0-based index, hence the minus one.
            mCloc.setSelection(indexloc - 1);
        }

        mCitem = findViewById(R.id.Citem);
        mNcost = findViewById(R.id.Ncost);
        // The cost is kept in "rm" money form as Sord keeps its price: other text is rebuilt from
        // its digits, read as cents ("5" gives "rm0.05").
        mNcost.setRawInputType(InputType.TYPE_CLASS_PHONE);
        mNcost.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence ss, int start, int before, int count) {
                String pCtext = ss.toString().replace("rm", "$");
                // The check runs with "$" in place of "rm"; text that already matches, such as
                // "rm12" or "rm12.50", is left as typed.
                if (!pCtext.matches("^\\$(\\d{1,3}(,\\d{3})*|(\\d+))(\\.\\d{2})?$")) {
                    StringBuilder pCdigits = new StringBuilder(pCtext.replaceAll("\\D", ""));
                    // Leading zeros are dropped only down to three digits. Typing a 1 after
                    // "rm0.05" gives the digits 0051, then 051, then "rm0.51". Clearing the field
                    // gives 000 and "rm0.00", so the cost is never empty.
                    while (pCdigits.length() > 3 && pCdigits.charAt(0) == '0') {
                        pCdigits.deleteCharAt(0);
                    }
                    while (pCdigits.length() < 3) {
                        pCdigits.insert(0, '0');
                    }
                    pCdigits.insert(pCdigits.length() - 2, '.');
                    pCtext = "rm" + pCdigits;
                    // The rebuilt text matches the pattern, so the change it triggers ends without
                    // another rewrite; the cursor is then put at the end.
                    mNcost.setText(pCtext);
                    Selection.setSelection(mNcost.getText(), pCtext.length());
                }
            }
        });
        mNqty = findViewById(R.id.Nqty);

        if (pCid.matches("")) {
            mCvendor.requestFocus();
        } else {
            mCitem.requestFocus();
        }

        try {
            gvproduct = findViewById(R.id.ItemList);
            // Modify puts the form into modify mode for that row; any other click deletes the line,
            // matched on order, item and location.
            gvproduct.setOnItemClickListener((parent, view, position, id) -> {
                if (view.getId() == R.id.BtnModify) {
                    mCitem.setText(DataQtyList.get(position).Cshort_cd);
                    // The quantity loses its fraction through %.0f, and the cost is written in the
                    // rm form that the watcher leaves unchanged.
                    mNqty.setText(String.format("%.0f", DataQtyList.get(position).Nqty));
                    mNcost.setText("rm" + String.format("%.2f", DataQtyList.get(position).Ncost));
                    pLmodify = true;
                    pNmodify = position;
                    // The item is locked because the update matches the row's stored item, not the
                    // typed code.
                    mCitem.setEnabled(false);
                    mNqty.requestFocus();
                } else {
                    QuatatoConnection quatatoConnection1 = new QuatatoConnection(sCmerchant, sCdatabase, sCuser, sCpass, sCip);
                    try {
                        Connection connection1 = quatatoConnection1.CONN();
                        if (connection1 != null) {
                            // Removes every line of this order with the row's item and location;
                            // the list is then reloaded even if the delete failed.
                            PreparedStatement stmt = connection1.prepareStatement("DELETE FROM lopurdet WHERE Cpur_ord =? AND Citem =? AND Cloc =?");
                            stmt.setString(1, pCpur_ord);
                            stmt.setString(2, DataQtyList.get(position).Citem);
                            stmt.setString(3, DataQtyList.get(position).Cloc);
                            stmt.execute();
                            stmt.close();
                            connection1.close();
                        }
                    } catch (Exception ex) {
                        Log.d("Error", ex.toString());
                    }
                    DisplayItem();
                }
            });
        } catch (Exception ex) {
            Log.d("Error", ex.toString());
        }

        // Needs gvproduct to have been found above, because DisplayItem binds the adapter to it.
        DisplayItem();

        // Enter on the item only checks it; the line is added from the quantity field.
        mCitem.setOnKeyListener((v, keyCode, event) -> {
            boolean pLnext = false;
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                if (mCitem.getText().toString().matches("")) {
                    Toast.makeText(v.getContext(), "Please Key In the Item.", Toast.LENGTH_SHORT).show();
                } else {
                    pLnext = getBarcode(mCitem.getText().toString());
                }
                if (!pLnext) {
                    mCitem.requestFocus();
                }
            }
            // Enter is consumed only for a known item; otherwise the handler puts focus back on
            // the item field and returns false.
            return pLnext;
        });

        // A positive quantity with a known item writes the line: modify mode rewrites the chosen
        // line's quantity and cost, otherwise of_pord_add adds it (creating the order on the first
        // line).
        mNqty.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                int nNqty = 0;
                // An empty field counts as 0. A quantity of 0 or less writes nothing and leaves
                // the fields as they are.
                if (!mNqty.getText().toString().matches("")) {
                    nNqty = Integer.parseInt(mNqty.getText().toString());
                }
                if (nNqty > 0) {
                    String mCbarcode1 = mCitem.getText().toString();
                    // The item is checked again here, which catches a code edited after its first
                    // check. An unknown code shows the dialog and falls through to clearing the
                    // quantity.
                    if (!mCbarcode1.matches("") && getBarcode(mCbarcode1)) {
                        if (pLmodify) {
                            QuatatoConnection quatatoConnection1 = new QuatatoConnection(sCmerchant, sCdatabase, sCuser, sCpass, sCip);
                            try {
                                Connection connection1 = quatatoConnection1.CONN();
                                if (connection1 != null) {
                                    String queryUpdate = "UPDATE lopurdet SET Npur_qty =?, Ncost =?, Cmodify =?, Dmodify =GETDATE()"
                                            + " WHERE Cpur_ord =? AND Citem =? AND Cloc =?";
                                    PreparedStatement stmt = connection1.prepareStatement(queryUpdate);
                                    // The quantity is written as an integer here, while
                                    // of_pord_add receives it as a double.
                                    stmt.setInt(1, nNqty);
                                    // The cost text loses its "rm", so "rm12.50" is written as
                                    // 12.5.
                                    stmt.setDouble(2, Double.parseDouble(mNcost.getText().toString().replace("rm", "")));
                                    stmt.setString(3, sCid);
                                    stmt.setString(4, pCpur_ord);
                                    stmt.setString(5, DataQtyList.get(pNmodify).Citem);
                                    stmt.setString(6, DataQtyList.get(pNmodify).Cloc);
                                    stmt.execute();
                                    stmt.close();
                                    connection1.close();
                                }
                            } catch (Exception ex) {
                                Toast.makeText(Pord.this.getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                                Log.d("Error", ex.toString());
                            }
                        } else {
                            // With no vendor yet, the spinner's current choice becomes the vendor;
                            // an empty spinner leaves pCid as "" and leads to the toast below.
                            if (pCid.matches("") && mCid.getCount() > 0) {
                                pCid = mAid.get(mCid.getSelectedItemPosition());
                            }
                            if (!pCid.matches("")) {
                                // The location spinner's position indexes mAloc in the same way.
                                pCloc = mAloc.get(mCloc.getSelectedItemPosition());
                                QuatatoConnection quatatoConnection1 = new QuatatoConnection(sCmerchant, sCdatabase, sCuser, sCpass, sCip);
                                try {
                                    Connection connection1 = quatatoConnection1.CONN();
                                    if (connection1 != null) {
                                        CallableStatement cs = connection1.prepareCall("{call dbo.of_pord_add(?,?,?,?,?,?,?)}",
                                                ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                                        // An empty tCord_no makes of_pord_add create the order;
                                        // the vendor goes in tCcustomer and the cost in tNprice.
                                        cs.setString("tCord_no", pCpur_ord);
                                        cs.setString("tCcustomer", pCid);
                                        cs.setString("tCloc", pCloc);
                                        cs.setString("tCitem", pCnewitm);
                                        cs.setDouble("tNqty", nNqty);
                                        cs.setDouble("tNprice", Double.parseDouble(mNcost.getText().toString().replace("rm", "")));
                                        cs.setString("tCid", sCid);
                                        ResultSet rs = cs.executeQuery();
                                        // The returned row carries the order number and date.
                                        // Keeping Cord_no in pCpur_ord sends later lines, deletes
                                        // and the PDF to this order.
                                        if (rs.next()) {
                                            mCpur_ord.setText(rs.getString("Cord_no"));
                                            mDdate.setText(rs.getString("Ddate"));
                                            pCpur_ord = rs.getString("Cord_no");
                                        }
                                        rs.close();
                                        cs.close();
                                        connection1.close();
                                        // Once the order exists its vendor can no longer change.
                                        if (!pCpur_ord.matches("")) {
                                            if (mClayout2.getVisibility() == View.VISIBLE) {
                                                mClayout2.setVisibility(View.GONE);
                                                // With the spinner hidden, the chosen vendor's name
                                                // is copied into the vendor field.
                                                mCvendor.setText(mAname.get(mCid.getSelectedItemPosition()));
                                            }
                                            mCvendor.setEnabled(false);
                                            mCid.setEnabled(false);
                                        }
                                    }
                                } catch (Exception ex) {
                                    Toast.makeText(Pord.this.getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                                    Log.d("Error", ex.toString());
                                }
                            } else {
                                Toast.makeText(Pord.this.getApplicationContext(), "Vendor cannt empty", Toast.LENGTH_SHORT).show();
                            }
                        }

                        // This reset runs after any write attempt, including a missing vendor or a
                        // failed call, so modify mode ends and the typed item and quantity are
                        // cleared.
                        pLmodify = false;
                        mCitem.setEnabled(true);
                        mCitem.setText("");
                        mNqty.setText("");
                        DisplayItem();
                        return true;
                    }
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
            // Pordbrow reloads its list on result 1.
            setResult(RESULT_FIRST_USER);
            finish();
            return true;
        } else if (id == R.id.menu_pdf) {
            Intent intent = new Intent(Pord.this, Pord_pdf.class);
            // The current order number, which is "" before the first line is added.
            intent.putExtra("Crefe_no", pCpur_ord);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up the typed code and returns true when it is a known item, setting pCnewitm. An
     * unknown code shows the "Invalid Barcode" dialog.
     */
    private boolean getBarcode(String mCitm) {
        String mCshort_cd = "";
        // Cleared first, so a failed lookup leaves no earlier item behind.
        pCnewitm = "";
        QuatatoConnection quatatoConnection1 = new QuatatoConnection(sCmerchant, sCdatabase, sCuser, sCpass, sCip);
        try {
            Connection connection1 = quatatoConnection1.CONN();
            if (connection1 != null) {
                PreparedStatement stmt = connection1.prepareStatement("SELECT * FROM [dbo].[query_barcode] (?)");
                stmt.setString(1, mCitm);
                ResultSet rs = stmt.executeQuery();
                // Only the first row is used.
                if (rs.next()) {
                    mCshort_cd = rs.getString("Cshort_cd");
                    pCnewitm = rs.getString("Cnewitm");
                }
                rs.close();
                stmt.close();
                connection1.close();
            }
        } catch (Exception ex) {
            Log.d("Error", ex.toString());
        }

        // An empty short code means the item is invalid; this also covers a connection that could
        // not open and a query that threw.
        if (mCshort_cd.matches("")) {
            // pLsound set to true silences the tone; the dialog shows in both cases.
            if (!pLsound) {
                try {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(Pord.this, notification);
                    r.play();
                } catch (Exception ex) {
                    Log.d("Error", ex.toString());
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(Pord.this);
            builder.setMessage(mCitm);
            builder.setTitle("Invalid Barcode");
            builder.setIcon(android.R.drawable.ic_menu_edit);
            // OK clears the item and returns focus to it; the dialog's message is the code that
            // failed.
            builder.setPositiveButton("OK", (dialog, which) -> {
                mCitem.setText("");
                mCitem.requestFocus();
            });
            builder.create().show();
            return false;
        }
        return true;
    }

    /**
     * Rebuilds DataQtyList from lopurdet for the current order as "PORD" rows (Ncost is the unit
     * cost, the amount is quantity times cost) and binds a new adapter.
     */
    private void DisplayItem() {
        // The list is replaced before the query runs, so a failed connection shows an empty grid.
        DataQtyList = new ArrayList<>();
        QuatatoConnection quatatoConnection2 = new QuatatoConnection(sCmerchant, sCdatabase, sCuser, sCpass, sCip);
        try {
            Connection connection2 = quatatoConnection2.CONN();
            if (connection2 != null) {
                // Cnewitm joins the Citem parts at characters 1-2, 3-18, 19-26, 27-31 and 32-36
                // with dashes, trimming each part. The last two are added only when not blank,
                // since SQL Server ignores trailing spaces when comparing with ''.
                String queryReport = "SELECT d.*, SUBSTRING(h.Citem,1,2) +'-' +RTRIM(SUBSTRING(h.Citem,3,16)) +'-' +RTRIM(SUBSTRING(h.Citem,19,8))"
                        + " +IIF(SUBSTRING(h.Citem,27,5) !='', '-' +RTRIM(SUBSTRING(h.Citem,27,5)), '')"
                        + " +IIF(SUBSTRING(h.Citem,32,5) !='', '-' +RTRIM(SUBSTRING(h.Citem,32,5)), '') AS Cnewitm, h.Cshort_cd, h.Cdesc"
                        + " FROM loitemm h, lopurdet d"
                        + " WHERE h.Citem =d.Citem"
                        + " AND d.Cpur_ord =?";
                PreparedStatement stmt1 = connection2.prepareStatement(queryReport);
                stmt1.setString(1, pCpur_ord);
                ResultSet rs1 = stmt1.executeQuery();
                while (rs1.next()) {
                    double nNqty = rs1.getDouble("Npur_qty");
                    double nNcost = rs1.getDouble("Ncost");
                    // The amount is rounded to cents: a quantity of 3 at 1.333 gives 3.999, which
                    // rounds to 4.00.
                    DataQtyList.add(new DataViewList("PORD", rs1.getString("Citem"), rs1.getString("Cnewitm"), rs1.getString("Cshort_cd"),
                            rs1.getString("Cdesc"), "", rs1.getString("Cloc"), nNqty, nNcost, 0.000, Math.round(nNqty * nNcost * 100) / 100.00));
                }
                rs1.close();
                stmt1.close();
                connection2.close();
            }
        } catch (Exception ex) {
            Log.d("Error", ex.toString());
        }

        // A new adapter is bound on every reload, and setExpanded(true) makes the grid measure all
        // of its rows.
        adapter = new DataDetailAdapter(Pord.this, DataQtyList);
        gvproduct.setAdapter(adapter);
        gvproduct.setExpanded(true);
        gvproduct.setFocusable(false);
    }
}
