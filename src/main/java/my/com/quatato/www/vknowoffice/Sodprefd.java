/*
 * Runs an eCommerce refund screen: the user loads an order's items by number, ticks the items to
 * refund, picks a bank and account, and saves. onCreate loads bank codes and a refund location
 * from the database into the bank spinner and wires Enter in the order field to DisplayItem.
 * DisplayItem calls a stored procedure and rebuilds parallel static lists, one entry per item row,
 * then binds them to the grid. saverefund reads the grid checkboxes back into mAdtrefund by row
 * index and totals the amounts. In one transaction it then flags each chosen item and inserts one
 * refund record, so the lists must stay index-aligned with the grid rows.
 */
package my.com.quatato.www.vknowoffice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import static my.com.quatato.www.vknowoffice.MainActivity.sCdatabase;
import static my.com.quatato.www.vknowoffice.MainActivity.sCid;
import static my.com.quatato.www.vknowoffice.MainActivity.sCip;
import static my.com.quatato.www.vknowoffice.MainActivity.sCmerchant;
import static my.com.quatato.www.vknowoffice.MainActivity.sCpass;
import static my.com.quatato.www.vknowoffice.MainActivity.sCuser;
import static my.com.quatato.www.vknowoffice.MainActivity.sCwebsite;

public class Sodprefd extends AppCompatActivity {

    /**
     * Order number entry; Enter in this field triggers the item load.
     */
    private static EditText mCord_no;
    /**
     * Refund location from ecsys.Clo_rfnd, written into the refund record; stays empty if ecsys
     * has no rows.
     */
    private static String mCloc;
    /**
     * Member code taken from the item rows of the loaded order and written into the refund record.
     */
    private static String mCmember;
    /**
     * Shows mAbdesc in order, so its selected position is also the index of the matching code in
     * mAbcode.
     */
    private static Spinner mCbank;
    private static EditText mCbankacc;

    // Array List
    private static ArrayList<String> mAbcode;
    private static ArrayList<String> mAbdesc;

    /**
     * Item codes, one per item row returned by refditem; the index matches the grid position.
     */
    private static ArrayList<String> mAdtitem;
    private static ArrayList<String> mAdttype;
    private static ArrayList<String> mAdtimage;

    /**
     * Starts from each row's Lrefund and is overwritten from the grid checkboxes when saving.
     */
    private static ArrayList<Boolean> mAdtrefund;
    private static ArrayList<Double> mAdtamt;
    private static ArrayList<Double> mAdtdisc;
    /**
     * Order number last passed to DisplayItem; saving uses this, not the current text of mCord_no.
     */
    private static String mCrefe_no;

    private static ExpandableHeightGridView gvtable; // eCommerce
    @SuppressLint("StaticFieldLeak")
    private static CheckBox mLcourier;
    /**
     * Courier fee of the loaded order; it is refunded only when mLcourier is ticked.
     */
    private static Double mNcourier;

    @SuppressLint({"SetTextI18n", "LogNotTimber"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sodprefd);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // Throws if the activity has no support action bar.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("eCeommerce Refund");

        mCord_no = findViewById(R.id.Cord_no);

        mLcourier = findViewById(R.id.Lcourier);
        mCbank = findViewById(R.id.Cbank);
        mCbankacc = findViewById(R.id.Cbankacc);

        // The courier fee stays zero and the item list empty until an order is loaded.
        mNcourier = 0.0;
        mAdtitem = new ArrayList<>();

        // Connection settings come from MainActivity statics; each database task opens and closes
        // its own connection.
        QuatatoConnection quatatoConnection = new QuatatoConnection(sCmerchant, sCdatabase , sCuser, sCpass, sCip);

        try
        {
            // The lists are created before connecting, so the adapter below gets an empty list,
            // not null, when the connection is null or the query fails.
            mAbcode = new ArrayList<>();
            mAbdesc = new ArrayList<>();

            Connection connection = quatatoConnection.CONN();
            if (connection != null) {
                String query;

                Statement statement = connection.createStatement();
                query = "SELECT Ccode, Cdesc FROM codefl WHERE Ctype ='BANK' ORDER BY Ccode";

                ResultSet rs = statement.executeQuery(query);
                if (rs.next()) {
                    do {
                        mAbcode.add(rs.getString("Ccode"));
                        mAbdesc.add(rs.getString("Cdesc"));
                    } while (rs.next());
                }

                statement.close();
                rs.close();

                Statement statementLoc = connection.createStatement();
                query = "SELECT Clo_rfnd FROM ecsys";

                // Each row overwrites mCloc, so the last row returned wins.
                mCloc = "";
                ResultSet rsLoc = statementLoc.executeQuery(query);
                if (rsLoc.next()) {
                    do {
                        mCloc = rsLoc.getString("Clo_rfnd");
                    } while (rsLoc.next());
                }

                statementLoc.close();
                rsLoc.close();
                connection.close();
            }
        }
        catch (Exception e)
        {
            // On failure the spinner shows only the banks read before the error.
            Toast.makeText(getApplicationContext(), e.toString(),Toast.LENGTH_SHORT).show();
            Log.d("Error", e.toString());
        }

        ArrayAdapter<String> mAdaptercbank = new ArrayAdapter<>(this,
                R.layout.spinner_item, mAbdesc); // spinner_item
        mCbank.setAdapter(mAdaptercbank);

        // Only an Enter key-down loads the order and is consumed; any other key returns false so
        // the field handles it normally.
        mCord_no.setOnKeyListener((view, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    DisplayItem(mCord_no.getText().toString());
                    return true;
                }

            return false;
        });

        try {
            gvtable = findViewById(R.id.TableList);
            gvtable.setOnItemClickListener((parent, v, position, id) -> {
                // Only a click whose view id is BtnImage opens the image; e.g. an image name
                // "a.jpg" gives sCwebsite + "/images/a.jpg" in the web view screen.
                if (v.getId() == R.id.BtnImage) {
                    String pCurl = sCwebsite + "/images/" + mAdtimage.get(position);

                    Intent intent = new Intent(Sodprefd.this, webview.class);
                    intent.putExtra("Curl", pCurl);
                    intent.putExtra("Ctitle", "Image");
                    startActivity(intent);
                }

            });
        }
        catch (Exception e){
            Log.d("Error", e.toString());
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        else if (id == R.id.menu_save){
            saverefund();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void saverefund(){
        //region Collect Refund Record
        int ngvtableCnt;
        ViewGroup vgroupMain, vgroupSub;

        // Each grid child is taken to be the row for item x, so child order must match the item
        // lists.
        ngvtableCnt = gvtable.getChildCount(); // No of Row

        for (int x = 0; x < ngvtableCnt; x++)
        {
            // Main
            vgroupMain = (ViewGroup) gvtable.getChildAt(x);
            // The row's second child holds the checkbox; if it has none the item counts as not
            // refunded, and if there are several the last one decides.
            vgroupSub = (ViewGroup) vgroupMain.getChildAt(1);

            CheckBox cbox;
            Boolean lChecked = false;

            for (int e = 0; e < vgroupSub.getChildCount(); e++)
                if (vgroupSub.getChildAt(e) instanceof CheckBox) {
                    cbox = (CheckBox) vgroupSub.getChildAt(e);
                    lChecked = cbox.isChecked();
                }

            mAdtrefund.set(x, lChecked);
        }
        //endregion

        double ntamt = 0;
        double nttdisc = 0;
        // Sums amount and discount of flagged items, e.g. two flagged items with Namt 10.00 and
        // 5.50 and Ndiscamt 1.00 and 0.50 give ntamt 15.50 and nttdisc 1.50.
        for (int x = 0; x < mAdtitem.size(); x++)
            if (mAdtrefund.get(x)) {
                ntamt += mAdtamt.get(x);
                nttdisc += mAdtdisc.get(x);
            }

        // A blank account number forces the total to zero so nothing is saved; a zero or negative
        // total is also skipped.
        if (mCbankacc.getText().toString().matches("")) {
            Toast.makeText(getApplicationContext(), "Pls key in Bank Acc #",Toast.LENGTH_SHORT).show();
            ntamt = 0;
        }

        if (ntamt > 0) {

            QuatatoConnection quatatoConnection = new QuatatoConnection(sCmerchant, sCdatabase, sCuser, sCpass, sCip);
            Connection connection = null;
            try {
                connection = quatatoConnection.CONN();
                if (connection != null) {
                    String query;
                    PreparedStatement statement;
                    // The item flags and the refund record are written together or not at all.
                    connection.setAutoCommit(false);

                    for (int x = 0; x < mAdtitem.size(); x++)
                        if (mAdtrefund.get(x)) {
                            // An empty item type selects the "Ctype is null" form, which has only
                            // two parameters, so the third is not bound.
                            if (mAdttype.get(x).matches(""))
                                query = "UPDATE loorddet SET Lrefund =1 WHERE Cord_no =? AND Citem =? AND Ctype is null";
                            else
                                query = "UPDATE loorddet SET Lrefund =1 WHERE Cord_no =? AND Citem =? AND Ctype =?";

                            statement = connection.prepareStatement(query);
                            statement.setString(1, mCrefe_no);
                            statement.setString(2, mAdtitem.get(x));
                            if (!mAdttype.get(x).matches(""))
                                statement.setString(3, mAdttype.get(x));
                            statement.execute();
                            statement.close();
                        }

                    // Values are positional to the refund table's columns; the date comes from the
                    // server via GETDATE() and the fifth column is left null.
                    query = "INSERT INTO refund VALUES (?, ?, GETDATE(), ?, null, ?, ?, ?, ?, ?, ?)";

                    statement = connection.prepareStatement(query);
                    statement.setString(1, mCrefe_no);
                    statement.setString(2, mCmember);
                    statement.setDouble(3, ntamt);
                    // Bank code chosen by the spinner position, which relies on mAbcode and
                    // mAbdesc sharing order.
                    statement.setString(4, mAbcode.get(mCbank.getSelectedItemPosition()));
                    statement.setString(5, mCloc);
                    statement.setString(6, sCid);
                    statement.setDouble(7, nttdisc);
                    // Courier fee is only refunded when the checkbox is ticked
                    statement.setDouble(8, mLcourier.isChecked() ? mNcourier : 0);
                    statement.setString(9, mCbankacc.getText().toString());
                    statement.execute();
                    statement.close();

                    // Commits only after every item update and the insert have run.
                    connection.commit();
                    connection.close();

                    // Clean up
                    mCord_no.setText("");
                    mCbankacc.setText("");

                    mLcourier.setVisibility(View.GONE);
                    DisplayItem("");
                }
            }
            catch (Exception e){
                Toast.makeText(getApplicationContext(), e.toString(),Toast.LENGTH_SHORT).show();
                Log.d("Error", e.toString());
                // Rollback undoes any item updates already executed before the failure; errors
                // during rollback are only logged.
                try {
                    if (connection != null) {
                        connection.rollback();
                        connection.close();
                    }
                }
                catch (Exception ex){
                    Log.d("Error", ex.toString());
                }
            }
        }
    }

    @SuppressLint({"SetTextI18n", "LogNotTimber"})
    private void DisplayItem(String prefe_no){
        // Kept as the order number that saverefund updates and records.
        mCrefe_no = prefe_no;

        // Every list is replaced, so a failed or empty query leaves the grid and totals empty
        // rather than showing the previous order.
        mAdtitem = new ArrayList<>(); // eCommerce
        mAdttype = new ArrayList<>(); // eCommerce
        ArrayList<String> mAdt = new ArrayList<>();
        mAdtimage = new ArrayList<>();

        mAdtrefund = new ArrayList<>();
        mAdtamt = new ArrayList<>();
        mAdtdisc = new ArrayList<>();

        mCmember = "";

        // Reset so a stale fee from the previous order cannot be refunded.
        mNcourier = 0.0;

        QuatatoConnection quatatoConnection = new QuatatoConnection(sCmerchant, sCdatabase, sCuser, sCpass, sCip );
        try {
            Connection connection = quatatoConnection.CONN();
            if (connection != null) {

                // The single parameter is bound by name tCord_no.
                CallableStatement callablestatement = connection.prepareCall("{call dbo.refditem(?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                callablestatement.setString("tCord_no", mCrefe_no);

                ResultSet rs = callablestatement.executeQuery();
                if (rs.next()) {
                    // The courier checkbox is shown from the first row's fee; with no rows its
                    // visibility is left unchanged.
                    if (rs.getDouble("Ncourier") > 0) {
                        mLcourier.setText("Courier Fees (RM" + String.format("%.2f", rs.getDouble("Ncourier")) + ")");
                        mLcourier.setVisibility(View.VISIBLE);
                    }
                    else
                        mLcourier.setVisibility(View.GONE);

                    do {
                        StringBuilder sbItem;

                        // Short item codes are padded to 36 characters so the fixed slices below
                        // stay in range; longer codes are not padded and substring(31) takes the
                        // rest.
                        sbItem = new StringBuilder(rs.getString("Citem"));
                        if (sbItem.length() < 36) {
                            for (int i = sbItem.length(); i < 36; i++)
                                sbItem.append(" ");
                        }

                        mAdtimage.add(rs.getString("Cimage1"));

                        mAdtitem.add(rs.getString("Citem"));
                        mAdttype.add(rs.getString("Ctype"));

                        // Splits the code at 0-2, 2-18, 18-26, 26-31 and 31 onward, e.g. "AB"
                        // padded gives "Item : AB--"; the last two parts are added only when not
                        // blank.
                        String pCdesc = "Item : " + sbItem.substring(0,2).trim() + "-" + sbItem.substring(2,18).trim() + "-" + sbItem.substring(18,26).trim();
                        if (!sbItem.substring(26,31).trim().isEmpty())
                            pCdesc += "-" + sbItem.substring(26,31).trim();
                        if  (!sbItem.substring(31).trim().isEmpty())
                            pCdesc += "-" + sbItem.substring(31).trim();

                        // Fields are joined with <br> tags; quantity has no decimals and price
                        // four, in the default locale.
                        pCdesc += "<br>S.Code : " + rs.getString("Cshort_cd");
                        pCdesc += "<br>Qty : " + String.format(Locale.getDefault(), "%.0f", rs.getDouble("Nord_qty"));
                        pCdesc += "<br>Price :" + String.format(Locale.getDefault(), "%.4f", rs.getDouble("Nprice"));
                        pCdesc += "<br>" + rs.getString("Cdesc");
                        pCdesc += "<br>" + rs.getString("Mdesc");

                        mAdt.add(pCdesc); // eCommerce

                        mAdtrefund.add(rs.getBoolean("Lrefund"));
                        mAdtamt.add(rs.getDouble("Namt"));
                        mAdtdisc.add(rs.getDouble("Ndiscamt"));

                        // Member and courier fee are overwritten on every row, so the last row's
                        // values are kept.
                        mCmember = rs.getString("Cmember");

                        mNcourier = rs.getDouble("Ncourier");
                    } while (rs.next());
                }

                rs.close();

                callablestatement.close();
                connection.close();
            }
        }
        catch (Exception e){
            Toast.makeText(getApplicationContext(), e.toString(),Toast.LENGTH_SHORT).show();
            Log.d("Error", e.toString());
        }

        // The adapter gets the same mAdtrefund list that saverefund later overwrites from the
        // checkboxes.
        RefundAdapter adapterEcommerce = new RefundAdapter(this, mAdt, mAdtimage, mAdtrefund);
        gvtable.setAdapter(adapterEcommerce);
        gvtable.setExpanded(true);

        gvtable.setFocusable(false);
    }
}
