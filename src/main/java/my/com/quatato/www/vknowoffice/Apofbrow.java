/*
 * Lists one employee's off-day records from a chosen date onward, using a stored procedure, and
 * shows them as HTML rows in a grid. From there the user can reject a pending row, view its photo,
 * scan a QR code to switch employee, or open Apof to add a record. DisplayItem refills five
 * parallel static lists next to the row text, and the grid click handler indexes those lists by
 * position, so they match the adapter's rows only until the next reload. pCid starts as
 * MainActivity.sCid and is replaced by a scan. Each database action opens its own connection and
 * closes it when it succeeds.
 */
package my.com.quatato.www.vknowoffice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Apofbrow extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance of this screen; DisplayItem gives it a new adapter
     * on each reload.
     */
    private static ExpandableHeightGridView gvtable;

    /**
     * These parallel lists hold one entry per row from the last DisplayItem call, and index i
     * matches grid position i.
     */
    private static ArrayList<String> mAemp_no;
    private static ArrayList<String> mAloc;
    private static ArrayList<String> mAdate;
    private static ArrayList<String> mAtype;
    /**
     * True when the row already has an approver or a rejecter; the delete action is refused for
     * such rows.
     */
    private static ArrayList<Boolean> mAcomplete;
    /**
     * Employee id passed to the procedure and also written into Creject when a row is rejected.
     */
    private static String pCid;
    /**
     * Request code handed to IntentIntegrator.parseActivityResult; it is set to
     * IntentIntegrator.REQUEST_CODE just before a scan is launched.
     */
    private static Integer mNrequest;
    Calendar mDcalendar;
    EditText mCvalue;
    EditText mDvalue;
    SimpleDateFormat mCsdf;
    DatePickerDialog.OnDateSetListener mDpicker;
    Activity mActivity;
    private static ActivityResultLauncher<Intent> BcodLauncher;
    private static ActivityResultLauncher<Intent> QuatatoLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apofbrow);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle("Amend Off Day");
        pCid = MainActivity.sCid;
        mNrequest = 0;
        mActivity = this;

        // Scanner results are used only on RESULT_OK. pCid takes the value ScanQR returns only
        // when it is non-empty, and the list then reloads.
        BcodLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), (result) -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        IntentResult intRes =
                                IntentIntegrator.parseActivityResult(mNrequest, result.getResultCode(), data);
                        String pCqrcode = intRes.getContents();
                        String tCid = MainActivity.ScanQR(getApplicationContext(), pCqrcode, false);
                        if (!tCid.matches("")) {
                            pCid = tCid;
                            DisplayItem();
                        }
                    }
                });

        QuatatoLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), (result) -> {
                    if (result.getResultCode() == RESULT_FIRST_USER) {
                        DisplayItem();
                    }
                });

        mCvalue = findViewById(R.id.Cvalue);
        mDvalue = findViewById(R.id.Dvalue);
        // The field shows dd/MM/yyyy and DisplayItem parses the same pattern back, so the two must
        // change together.
        mCsdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        mDcalendar = Calendar.getInstance();
        mDcalendar.setTime(new Date());
        // The start date defaults to seven days before today, so the first listing covers the past
        // week onward.
        mDcalendar.add(Calendar.DATE, -7);
        mDvalue.setText(mCsdf.format(mDcalendar.getTime()));
        // Writing the picked date back into mDcalendar makes the next dialog open on it; the list
        // is not reloaded until search is pressed.
        mDpicker = (view, year, monthOfYear, dayOfMonth) -> {
            mDcalendar.set(Calendar.YEAR, year);
            mDcalendar.set(Calendar.MONTH, monthOfYear);
            mDcalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            mDvalue.setText(mCsdf.format(mDcalendar.getTime()));
        };
        mDvalue.setOnClickListener(v -> {
            DatePickerDialog dialog = new DatePickerDialog(v.getContext(), mDpicker, mDcalendar.get(Calendar.YEAR),
                    mDcalendar.get(Calendar.MONTH), mDcalendar.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        });

        try {
            gvtable = findViewById(R.id.TableList);

            // The clicked view's id selects the action: BtnDelete asks to reject the row, and
            // BtnImage opens its photo.
            gvtable.setOnItemClickListener((parent, view, position, id) -> {
                // Only rows with neither approval nor rejection can be rejected here.
                if ((view.getId() == R.id.BtnDelete) && !mAcomplete.get(position)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Are you sure to delete this record?");
                    builder.setTitle("Delete This");
                    builder.setIcon(android.R.drawable.ic_menu_delete);
                    builder.setPositiveButton("YES", (dialog, which) -> {
                        QuatatoConnection vknowconnect =
                                new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                                        MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                        try {
                            Connection conn = vknowconnect.CONN();
                            if (conn != null) {
                                // The table name is prefixed with the merchant code; the row is
                                // kept and marked rejected by pCid at server time, and the null
                                // checks leave an already-decided row untouched.
                                String SQL = "UPDATE " + MainActivity.sCmerchant + "_daily.dbo.proff SET";
                                SQL = SQL + " Creject =?, Dreject =GETDATE() WHERE Cemp_no =? AND Ddate =? AND Cloc =?"
                                        + " AND Ctype =? AND Capprove is null AND Creject is null";
                                PreparedStatement stmt = conn.prepareStatement(SQL);
                                stmt.setString(1, pCid);
                                stmt.setString(2, mAemp_no.get(position));
                                stmt.setString(3, mAdate.get(position));
                                stmt.setString(4, mAloc.get(position));
                                stmt.setString(5, mAtype.get(position));
                                stmt.execute();
                                stmt.close();
                                conn.close();
                            }
                        } catch (Exception ex) {
                            Log.d("Error", ex.toString());
                        }
                        // The reload runs even if the connection was null or the update threw, so
                        // the grid shows whatever the database now holds.
                        DisplayItem();
                    });
                    builder.setNegativeButton("NO", null);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                if (view.getId() == R.id.BtnImage) {
                    Date vdate = new Date();
                    String lvdate = mAdate.get(position);
                    try {
                        // Ddate arrives as yyyy-MM-dd; if parsing fails, vdate stays at the
                        // current time and the URL uses today's date.
                        vdate = new SimpleDateFormat("yyyy-MM-dd").parse(lvdate);
                    } catch (ParseException ex) {
                        Log.d("Error", ex.toString());
                    }
                    java.sql.Date DvalueDB = new java.sql.Date(vdate.getTime());
                    String app_date = new SimpleDateFormat("yyyyMMdd").format(DvalueDB);
                    // The photo path is website/OffDay/<yyyyMMdd>_<employee>_<type>.jpg, built
                    // from the row's own list entries.
                    String url = MainActivity.sCwebsite + "/OffDay/" + app_date + "_" + mAemp_no.get(position) + "_" + mAtype.get(position) + ".jpg";
                    // The image is wrapped in a small HTML page sized to fill the webview and
                    // passed as the Curl extra.
                    String codehtml = "<html><body><img src=\"" + url + "\" width=\"100%\" height=\"100%\"\"/></body></html>";
                    Intent popup = new Intent(this, webview.class);
                    popup.putExtra("Curl", codehtml);
                    popup.putExtra("Ctitle", "Image");
                    startActivity(popup);
                }
            });
        } catch (Exception ex) {
            Log.d("Error", ex.toString());
        }

        // Search reloads using the current date field and pCid.
        ImageButton search = findViewById(R.id.btnSearch);
        search.setOnClickListener((View view) -> {
            DisplayItem();
        });
        // First load runs after every view and listener above is set up, since DisplayItem reads
        // mDvalue and gvtable.
        DisplayItem();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_data2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        switch (menuitem.getItemId()) {
            case android.R.id.home:
                // Result code 1 tells the caller to refresh, the same convention QuatatoLauncher
                // expects from Apof.
                setResult(RESULT_FIRST_USER);
                finish();
                return true;
            // The scan result arrives in BcodLauncher, which may replace pCid and reload.
            case R.id.menu_qrcode:
                IntentIntegrator integrator = new IntentIntegrator(mActivity);
                integrator.setOrientationLocked(false);
                integrator.setCaptureActivity(CaptureActivityPortrait.class);
                // The request code must be stored before launching so the result can be matched by
                // parseActivityResult.
                mNrequest = IntentIntegrator.REQUEST_CODE;
                BcodLauncher.launch(integrator.createScanIntent());
                return super.onOptionsItemSelected(menuitem);
            case R.id.menu_add:
                // Apof receives the current employee id; a RESULT_FIRST_USER reply makes
                // QuatatoLauncher reload the list.
                Intent quatatoIntent = new Intent(this, Apof.class);
                quatatoIntent.putExtra("Cid", pCid);
                QuatatoLauncher.launch(quatatoIntent);
                return true;
            default:
                return super.onOptionsItemSelected(menuitem);
        }
    }

    /**
     * Calls hq_apofbrow with pCid, the start date and an empty location, then fills the parallel
     * lists and an HTML description for each row. Any exception shows a toast and still binds the
     * rows read so far. A null connection binds an empty list.
     */
    private void DisplayItem() {
        ArrayList<String> mAresult = new ArrayList<String>();
        mAemp_no = new ArrayList<>();
        mAloc = new ArrayList<>();
        mAdate = new ArrayList<>();
        mAtype = new ArrayList<>();
        mAcomplete = new ArrayList<>();
        QuatatoConnection vknowconnect =
                new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                        MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        try {
            Connection conn = vknowconnect.CONN();
            if (conn != null) {
                // Scroll-insensitive and read-only; rows are only read forward once.
                CallableStatement cs = conn.prepareCall("{call dbo.hq_apofbrow(?,?,?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                Date vdate = new Date();
                String lvdate = mDvalue.getText().toString();
                try {
                    // If the field cannot be parsed, vdate stays at now, so the query starts from
                    // today.
                    vdate = new SimpleDateFormat("dd/MM/yyyy").parse(lvdate);
                } catch (ParseException ex) {
                    Log.d("Error", ex.toString());
                }

                java.sql.Date DvalueDB = new java.sql.Date(vdate.getTime());
                cs.setString("tCemp_no", pCid);
                cs.setDate("tDdate", DvalueDB);
                cs.setString("tCloc", "");
                ResultSet rs = cs.executeQuery();
                // The first rs.next() skips the loop when there are no rows; after that, each pass
                // reads one row and stops when the next call finds none.
                if (rs.next()) {
                    while (true) {
                        mAemp_no.add(rs.getString("Cemp_no"));
                        mAloc.add(rs.getString("Cloc"));
                        mAdate.add(rs.getString("Ddate"));
                        mAtype.add(rs.getString("Ctype"));
                        // A row counts as complete when either Capprove or Creject is a non-empty
                        // string.
                        if (rs.getString("Capprove").matches("") && rs.getString("Creject").matches("")) {
                            mAcomplete.add(false);
                        } else {
                            mAcomplete.add(true);
                        }
                        // Rows are HTML: &nbsp; indents each line and <br> starts the next one.
                        String ldesc = "&nbsp;&nbsp;&nbsp;" + rs.getString("Ctype") + " (" + rs.getString("Ddate") + ")";
                        if (!rs.getString("Capprove").matches("")) {
                            ldesc = ldesc + "<br>&nbsp;&nbsp;&nbsp;Approve By " + rs.getString("Capprove");
                        }
                        if (!rs.getString("Ctime").matches("")) {
                            ldesc = ldesc + " Time : " + rs.getString("Ctime");
                        }
                        // Hours print with one decimal, so 7.5 shows "7.5" and 8 shows "8.0"; zero
                        // or negative hours are left out.
                        if (rs.getDouble("Nhour") > 0) {
                            ldesc = ldesc + " Hour : " + String.format("%.1f", rs.getDouble("Nhour"));
                        }
                        // Creason is shown only under a rejection, while Cdesc_rsn gets its own
                        // "Reason" line whatever the status.
                        if (!rs.getString("Creject").matches("")) {
                            ldesc = ldesc + "<br>&nbsp;&nbsp;&nbsp;Reject By " + rs.getString("Creject");
                            if (!rs.getString("Creason").matches("")) {
                                ldesc = ldesc + "<br>&nbsp;&nbsp;&nbsp;Reason : " + rs.getString("Creason");
                            }
                        }
                        if (!rs.getString("Cremark").matches("")) {
                            ldesc = ldesc + "<br>&nbsp;&nbsp;&nbsp;Remark : " + rs.getString("Cremark");
                        }
                        if (!rs.getString("Cdesc_rsn").matches("")) {
                            ldesc = ldesc + "<br>&nbsp;&nbsp;&nbsp;Reason : " + rs.getString("Cdesc_rsn");
                        }
                        mAresult.add(ldesc);
                        if (!rs.next()) {
                            break;
                        }
                    }
                }
                rs.close();
                cs.close();
                conn.close();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", ex.toString());
        }
        // The adapter receives only the text list; its positions line up with the parallel lists
        // filled in the same pass.
        DataAdapter adapter = new DataAdapter(this, mAresult);
        gvtable.setAdapter(adapter);
        gvtable.setExpanded(true);
        gvtable.setFocusable(false);
    }
}
