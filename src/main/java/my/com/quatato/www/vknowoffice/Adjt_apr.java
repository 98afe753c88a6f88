/*
 * Shows pending allowance adjustment rows for one id and location, lets the user tick Approve or
 * Reject with a remark on each row, and writes those choices back to the database. onCreate fills
 * the location spinner from a stored procedure, and then DisplayItem loads the rows into the grid
 * and into parallel static lists. Picking a location or scanning a QR code that yields an id
 * reloads the rows. On save, onOptionsItemSelected copies each grid row's state into the lists by
 * position, runs one UPDATE per ticked box, and then closes the activity.
 */
package my.com.quatato.www.vknowoffice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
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

public class Adjt_apr extends AppCompatActivity {
    Activity mActivity;
    /**
     * Spinner positions line up with mAloc indexes, because both are filled in the same loop.
     */
    private static Spinner mCloclu;
    private static ExpandableHeightGridView gvtable;
    private static String pCid;
    /**
     * Request code handed to parseActivityResult. It starts at 0 and is set to the scanner's code
     * just before a scan is launched.
     */
    private static Integer mNrequest;
    /**
     * One entry per displayed row, all sharing the same index i. DisplayItem rebuilds them
     * together so they stay aligned with the grid's children.
     */
    private static ArrayList<String> mAloc,mAdtid,mAdttype,mAdtdate,mAdtloc,mAdtrmk;
    private static ArrayList<Boolean> mAdtappr,mAdtrej;
    private static ActivityResultLauncher<Intent>  BcodLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adjt_apr);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Approve Allowance");
        // Starts from the main activity's id. A QR scan can replace it; it is then sent as
        // tCemp_no and written into Capprove or Creject.
        pCid=MainActivity.sCid;
        mNrequest=0;
        mActivity=this;
        mCloclu=findViewById(R.id.Cloclu);
        QuatatoConnection pCONN = new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        try {
            mAloc=new ArrayList<String>();
            ArrayList<String> listloc=new ArrayList<String>();
            CallableStatement cstmt;
            ResultSet rs;
            Connection con =pCONN.CONN();
            if (con != null) {
                // Location query. Each row adds its code to mAloc and a display label to listloc.
                cstmt = con.prepareCall("{call dbo.hq_loloca(?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                cstmt.setString("tCid",pCid);
                rs = cstmt.executeQuery();
                // An empty result still adds one blank entry, so the spinner has a position 0 and
                // mAloc.get(0) has a value to pass on.
                if (!rs.next()) {
                    mAloc.add("");
                    listloc.add("");
                } else {
                    do {
                        mAloc.add(rs.getString("Cloc"));
                        // The label puts the code in brackets before the name, for example code
                        // A01 and name Main give "(A01)Main".
                        listloc.add("("+rs.getString("Cloc")+")"+rs.getString("Cname"));
                    } while (rs.next());
                }
                rs.close();
                cstmt.close();
                con.close();
                ArrayAdapter adloc = new ArrayAdapter<>(this.getApplicationContext(), R.layout.spinner_item, listloc);
                mCloclu.setAdapter(adloc);
            }
        } catch (Exception e) {
            // Failures are only logged. The spinner then has no adapter, its selected position is
            // -1, and mAloc.get in DisplayItem throws inside that method's catch, which shows a
            // toast.
            Log.d("Error", e.toString());
        }
        mCloclu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
                DisplayItem();
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Registered in onCreate because a launcher has to exist before the activity is started.
        // ScanQR turns the scanned text into an id; an empty string leaves pCid and the grid
        // unchanged.
        BcodLauncher=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                IntentResult scanResult = IntentIntegrator.parseActivityResult(mNrequest, result.getResultCode(), data);
                String pCqrcode = scanResult.getContents();
                String tCid=MainActivity.ScanQR(getApplicationContext(),pCqrcode,false);
                if (!tCid.matches("")) {
                    pCid=tCid;
                    DisplayItem();
                }
            }
        });
        // gvtable must be assigned before this first DisplayItem call, since DisplayItem sets its
        // adapter.
        gvtable = findViewById(R.id.TableList);
        DisplayItem();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_aprv, menu);
        return (true);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String xsql="";
            switch (item.getItemId()) {
                case android.R.id.home:
                    this.finish();
                    return (true);
                case R.id.menu_qrcode:
                    // Scans open in the portrait capture activity with rotation unlocked.
                    // mNrequest is set first so the launcher's parseActivityResult call gets the
                    // matching request code.
                    IntentIntegrator qrCodeIntegrator= new IntentIntegrator(mActivity);
                    qrCodeIntegrator.setOrientationLocked(false);
                    qrCodeIntegrator.setCaptureActivity(CaptureActivityPortrait.class);
                    mNrequest=IntentIntegrator.REQUEST_CODE;
                    BcodLauncher.launch(qrCodeIntegrator.createScanIntent());
                    return (super.onOptionsItemSelected(item));
                case R.id.menu_save:
                    // Read the approve/reject state and remark from each displayed row
                    int count=gvtable.getChildCount();
                    for (int i=0;i<count;i++) {
                        ViewGroup itemRow = (ViewGroup) gvtable.getChildAt(i);
                        // The third child of each row holds the controls. The CheckBox labelled
                        // "Approve" sets approve, any other CheckBox sets reject, and the EditText
                        // gives the remark.
                        ViewGroup itemVG = (ViewGroup)itemRow.getChildAt(2);
                        boolean mCapp=false,mCrej=false;
                        String mCremark="";
                        for (int j=0;j<itemVG.getChildCount();j++) {
                            if (itemVG.getChildAt(j) instanceof CheckBox) {
                                CheckBox mCB=(CheckBox) itemVG.getChildAt(j);
                                if (mCB.getText().toString().equals("Approve")) {
                                    mCapp=mCB.isChecked();
                                } else {
                                    mCrej=mCB.isChecked();
                                }
                            }
                            if (itemVG.getChildAt(j) instanceof EditText) {
                                EditText et=(EditText) itemVG.getChildAt(j);
                                mCremark=et.getText().toString();
                            }
                        }
                        // Grid child i is written to list index i. set throws if the grid has more
                        // children than the lists have entries.
                        mAdtappr.set(i, mCapp);
                        mAdtrej.set(i, mCrej);
                        mAdtrmk.set(i, mCremark);
                    }
                    QuatatoConnection pCONN = new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                    try {
                        Connection con =pCONN.CONN();
                        PreparedStatement stmt;
                        if (con != null) {
                            // A row with both boxes ticked is approved first. The reject UPDATE
                            // then matches nothing, because its WHERE clause requires Capprove to
                            // still be null.
                            for (int i=0;i<mAdtid.size();i++) {
                                if (mAdtappr.get(i)) {
                                    // The table name is built from the merchant prefix. Approving
                                    // clears Mremark, and the null checks keep rows that were
                                    // already decided from being overwritten.
                                    xsql="UPDATE "+MainActivity.sCmerchant+"_daily.dbo.pradjt SET Capprove =?, Dapprove =GETDATE(), Mremark =null";
                                    xsql=xsql+" WHERE Cemp_no =? AND Ctype =? AND Ddate =? AND Cdept =? AND Capprove is null AND Creject is null";
                                    stmt = con.prepareStatement(xsql);
                                    stmt.setString(1,pCid);
                                    stmt.setString(2,mAdtid.get(i));
                                    stmt.setString(3,mAdttype.get(i));
                                    stmt.setString(4,mAdtdate.get(i));
                                    stmt.setString(5,mAdtloc.get(i));
                                    stmt.execute();
                                    stmt.close();
                                }
                                if (mAdtrej.get(i)) {
                                    // Rejecting stores the row's remark in Mremark.
                                    xsql="UPDATE "+MainActivity.sCmerchant+"_daily.dbo.pradjt SET Creject =?, Dreject =GETDATE(), Mremark =?";
                                    xsql=xsql+" WHERE Cemp_no =? AND Ctype =? AND Ddate =? AND Cdept =? AND Capprove is null AND Creject is null";
                                    stmt = con.prepareStatement(xsql);
                                    stmt.setString(1,pCid);
                                    stmt.setString(2,mAdtrmk.get(i));
                                    stmt.setString(3,mAdtid.get(i));
                                    stmt.setString(4,mAdttype.get(i));
                                    stmt.setString(5,mAdtdate.get(i));
                                    stmt.setString(6,mAdtloc.get(i));
                                    stmt.execute();
                                    stmt.close();
                                }
                            }
                            con.close();
                            // The activity closes only when a connection was obtained. If con is
                            // null nothing is written and the screen stays open.
                            this.finish();
                        }
                    } catch (Exception e) {
                        // On failure the screen stays open. Under JDBC's default auto-commit,
                        // updates that ran before the error are already saved.
                        Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
                    }
                    return (true);
                default:
                    return (super.onOptionsItemSelected(item));
            }
    }
    /**
     * Resets all parallel lists first, then queries rows for pCid and the selected location code.
     * It adds one grid item per row with matching defaults, so saving after a reload uses the new
     * rows' keys.
     */
    private void DisplayItem() {
        ArrayList<AprvViewList> dtarray = new ArrayList<>();
        String mDetail="";
        mAdtdate=new ArrayList<>();mAdtid=new ArrayList<>();mAdtloc=new ArrayList<>();mAdttype=new ArrayList<>();mAdtrmk=new ArrayList<>();mAdtappr=new ArrayList<>();mAdtrej=new ArrayList<>();
        QuatatoConnection pCONN = new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        try {
            CallableStatement cstmt;
            ResultSet rs;
            Connection con =pCONN.CONN();
            if (con != null) {
                cstmt = con.prepareCall("{call dbo.adjtitem(?,?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                cstmt.setString("tCemp_no",pCid);
                // Spinner position maps straight to the location code in mAloc.
                cstmt.setString("tCloc",mAloc.get(mCloclu.getSelectedItemPosition()));
                rs = cstmt.executeQuery();
                if (rs.next()) {
                    do {
                        mAdtdate.add(rs.getString("Ddate"));
                        mAdtid.add(rs.getString("Cemp_no"));
                        mAdtloc.add(rs.getString("Cdept"));
                        mAdttype.add(rs.getString("Ctype"));
                        // Builds the row's text with <br> breaks. Amount is formatted to two
                        // decimals, for example 12.5 becomes "12.50", using the device's default
                        // locale.
                        mDetail=mDetail+"<br>Empl # : "+rs.getString("Cemp_no")+" ("+rs.getString("Cdept")+")"+"<br>"+rs.getString("Cname");
                        mDetail=mDetail+"<br>Date : "+rs.getString("Ddate")+"("+rs.getString("Ctitle")+")"+"<br>Amount : "+String.format("%.2f",rs.getDouble("Namt"));
                        dtarray.add(new AprvViewList(mDetail, null, false));
                        // Reset so the next row's text does not carry this row's lines.
                        mDetail="";
                        // Defaults of unticked and no remark are added once per row, keeping these
                        // lists the same length as the key lists.
                        mAdtappr.add(false);
                        mAdtrej.add(false);
                        mAdtrmk.add("");
                    } while (rs.next());
                }
                rs.close();
                cstmt.close();
                con.close();
            }
        } catch (Exception e) {
            // The grid is still given an adapter below, holding only the rows read before the
            // error.
            Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
            Log.d("Error", e.toString());
        }
        AprvAdapter txtadapter = new AprvAdapter(this, dtarray);
        gvtable.setAdapter(txtadapter);
        gvtable.setExpanded(true);
        gvtable.setFocusable(false);
    }
}
