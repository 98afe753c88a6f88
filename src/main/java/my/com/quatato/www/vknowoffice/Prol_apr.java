/*
 * Lets the user approve or reject pending attendance entries, either for their own id or for an id
 * read from a scanned QR code. DisplayItem loads rows from the prolitem procedure for pCid into
 * parallel lists and an AprvAdapter. The QR menu launches a scan whose result replaces pCid and
 * reloads the list. The save menu first copies each row's checkbox and remark values from the
 * grid's child views into the lists. It then writes approvals and rejections to the merchant's
 * daily attendfl table, and the screen stays open when a rejection lacks a remark.
 */
package my.com.quatato.www.vknowoffice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class Prol_apr extends AppCompatActivity {
    /**
     * Scan launcher; its callback parses the result using the request code held in mNrequest.
     */
    private static ActivityResultLauncher<Intent> BcodLauncher;
    private static ExpandableHeightGridView gvtable;
    /**
     * Request code handed to parseActivityResult. It is set to IntentIntegrator.REQUEST_CODE just
     * before the scan is launched, so the callback's result is read as a scan.
     */
    private static Integer mNrequest;
    /**
     * Id passed to prolitem and stored in Capprove or Creject on save. It starts as the logged-in
     * id, and a scan can replace it.
     */
    private static String pCid;
    /**
     * Parallel per-row lists built by DisplayItem: date, employee and location come from the
     * query, while remark, approve and reject values are overwritten from the grid by the save
     * handler.
     */
    private static ArrayList<String> mAdtdate, mAdtid, mAdtloc, mAdtrmk;
    private static ArrayList<Boolean> mAdtappr, mAdtrej;
    Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prol_apr);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle("Approve Attendance");

        pCid = MainActivity.sCid;
        mNrequest = 0; mActivity = this;
        BcodLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent intent = result.getData();
                        IntentResult scanResult = IntentIntegrator.parseActivityResult(mNrequest, result.getResultCode(), intent);
                        String pCqrcode = scanResult.getContents();
                        // ScanQR turns the code into an id; an empty result leaves pCid and the
                        // list unchanged.
                        String tCid = MainActivity.ScanQR(getApplicationContext() , pCqrcode , false);
                        if (!tCid.matches("")) {
                            pCid = tCid;
                            DisplayItem();
                        }
                    }
                });

        gvtable = findViewById(R.id.TableList);
        // Initial load for the logged-in id; gvtable must already be assigned.
        DisplayItem();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_aprv, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if ( id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.menu_qrcode) {
            // The scan intent is built from this activity and started through BcodLauncher, so the
            // result arrives in the launcher callback.
            IntentIntegrator intentIntegrator = new IntentIntegrator(mActivity);
            intentIntegrator.setOrientationLocked(false);
            intentIntegrator.setCaptureActivity(CaptureActivityPortrait.class);
            mNrequest = IntentIntegrator.REQUEST_CODE;
            BcodLauncher.launch(intentIntegrator.createScanIntent());
        }

        // A QR selection also reaches this check. Because it is not menu_save, it falls to the
        // else branch and returns the superclass result.
        if ( id == R.id.menu_save ) {
            // Only the grid's current child views are read, and child i is taken as data row i. In
            // each row, the child at index 2 is the group holding the checkboxes and the remark
            // field.
            int i, totalChild = gvtable.getChildCount();
            for (i = 0; i < totalChild; i++) {
                String mCremark = "";
                boolean mCappr = false, mCrej = false;
                ViewGroup vg1 = (ViewGroup) gvtable.getChildAt(i);
                ViewGroup vg2 = (ViewGroup) vg1.getChildAt(2);
                int nChild = vg2.getChildCount();
                for (int j = 0; j < nChild; j++) {
                    View v = vg2.getChildAt(j);
                    if ( v instanceof CheckBox) {
                        CheckBox cb = (CheckBox) vg2.getChildAt(j);
                        // The checkbox labelled Approve sets the approve flag; any other checkbox
                        // is treated as the reject box.
                        if (cb.getText().toString().equals("Approve")) {
                            mCappr = cb.isChecked();
                        } else {
                            mCrej = cb.isChecked();
                        }
                    }
                    if ( v instanceof EditText) {
                        EditText et = (EditText) vg2.getChildAt(j);
                        mCremark = et.getText().toString();
                    }
                }
                // Values go back into the lists at the same index that the database loop below
                // reads.
                mAdtappr.set(i, mCappr);
                mAdtrej.set(i, mCrej);
                mAdtrmk.set(i, mCremark);
            }

            boolean lDone = true;
            QuatatoConnection con = new QuatatoConnection(MainActivity.sCmerchant , MainActivity.sCdatabase ,
                    MainActivity.sCuser , MainActivity.sCpass , MainActivity.sCip);
            try {
                Connection conn = con.CONN();
                if (conn != null) {
                    // For each row, approve runs before reject, and both UPDATEs require Capprove
                    // and Creject to be null. So if both boxes are ticked, the approve sets
                    // Capprove to pCid and the reject then matches no row, provided pCid is not
                    // null.
                    for (i = 0; i < mAdtid.size(); i++) {
                        if ( mAdtappr.get(i) ) {
                            // The table lives in a database named after the merchant with _daily
                            // appended; for example, merchant M gives M_daily.dbo.attendfl.
                            String Query = "UPDATE " + MainActivity.sCmerchant + "_daily.dbo.attendfl SET Capprove =?" +
                                    ", Dapprove =GETDATE(), Creason =null WHERE Cemp_no =?" +
                                    " AND Ddate =? AND Cloc =?" +
                                    " AND Capprove is null AND Creject is null" ;
                            PreparedStatement stmt = conn.prepareStatement(Query);
                            stmt.setString(1, pCid);
                            stmt.setString(2, mAdtid.get(i));
                            stmt.setString(3, mAdtdate.get(i));
                            stmt.setString(4, mAdtloc.get(i));
                            stmt.execute();
                            stmt.close();
                        }
                        if ( mAdtrej.get(i) ) {
                            // A rejection needs a remark. An empty remark shows a toast, skips
                            // that row and keeps the screen open, while the other rows are still
                            // written.
                            if ( mAdtrmk.get(i).matches("")) {
                                Toast.makeText(getApplicationContext() , "Pls key in remark" , Toast.LENGTH_SHORT).show();
                                lDone = false;
                            } else {
                                String Query = "UPDATE " + MainActivity.sCmerchant + "_daily.dbo.attendfl SET Creject =?" +
                                        ", Dreject =GETDATE(), Creason =? WHERE Cemp_no =?" +
                                        " AND Ddate =? AND Cloc =?" +
                                        " AND Capprove is null AND Creject is null" ;
                                PreparedStatement stmt = conn.prepareStatement(Query);
                                stmt.setString(1, pCid);
                                stmt.setString(2, mAdtrmk.get(i));
                                stmt.setString(3, mAdtid.get(i));
                                stmt.setString(4, mAdtdate.get(i));
                                stmt.setString(5, mAdtloc.get(i));
                                stmt.execute();
                                stmt.close();
                            }
                        }
                    }
                    conn.close();
                }
            } catch (Exception e) {
                Log.d("Error",""+e);
                Toast.makeText(getApplicationContext() , ""+e , Toast.LENGTH_SHORT).show();
            }

            // Closes only when no rejection lacked a remark; a database error is shown but does
            // not by itself keep the screen open.
            if (lDone) finish();
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Rebuilds every list from scratch and gives each row false approve and reject flags and an
     * empty remark, so the lists hold one entry per grid row.
     */
    private void DisplayItem() {

        ArrayList<AprvViewList> alArray = new ArrayList<>();
        mAdtdate = new ArrayList<>();
        mAdtid = new ArrayList<>();
        mAdtloc = new ArrayList<>();
        mAdtrmk = new ArrayList<>();
        mAdtappr = new ArrayList<>();
        mAdtrej = new ArrayList<>();

        QuatatoConnection con = new QuatatoConnection(MainActivity.sCmerchant , MainActivity.sCdatabase ,
                MainActivity.sCuser , MainActivity.sCpass , MainActivity.sCip);
        try {
            Connection conn = con.CONN();
            if (conn != null) {
                CallableStatement callableStatement = conn.prepareCall("{call dbo.prolitem(?)}",
                        ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                // Bound by name, so tCemp_no must match the procedure's parameter name.
                callableStatement.setString("tCemp_no", pCid);
                ResultSet rs = callableStatement.executeQuery();

                if (rs.next()) {
                    do {
                        mAdtdate.add(rs.getString("Ddate"));
                        mAdtid.add(rs.getString("Cemp_no"));
                        mAdtloc.add(rs.getString("Cloc"));
                        // Only Cdesc is displayed; the key columns are kept in the lists for the
                        // save step.
                        alArray.add(new AprvViewList(rs.getString("Cdesc"), null, false));
                        mAdtappr.add(false);
                        mAdtrej.add(false);
                        mAdtrmk.add("");
                    } while (rs.next());
                }
                rs.close();
                callableStatement.close();
                conn.close();
            }
        } catch (Exception e) {
            // Failures are shown and logged, and the adapter is still set with whatever rows were
            // read.
            Toast.makeText(getApplicationContext() , ""+e, Toast.LENGTH_SHORT).show();
            Log.d("Error", ""+e);
        }

        AprvAdapter adapter = new AprvAdapter(this , alArray);
        gvtable.setAdapter(adapter);
        gvtable.setExpanded(true);
        gvtable.setFocusable(false);
    }
}
