/*
 * Adds one leave record for an employee. onCreate loads two sets of data into parallel lists. The
 * first is the employee rows from the stored procedure hq_empllu, giving location, number and
 * name. The second is the leave types from of_leave_type, giving code and description. The names
 * and descriptions go to two spinners, and the date field starts at today in dd/MM/yyyy. A
 * DatePickerDialog rewrites the date field in the same format. Save calls uptData, which reads the
 * selected spinner positions as indexes into the key lists, inserts one row into proff, and closes
 * the screen with RESULT_FIRST_USER only when that returns true.
 */
package my.com.quatato.www.vknowoffice;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Prlv_add extends AppCompatActivity {

    Activity mActivity;
    SharedPreferences appPrefs;

    /**
     * Static so that uptData can read the widgets and key lists that onCreate filled. mAloc and
     * mAemp_no share indexes with the employee spinner, and mAtype shares indexes with the type
     * spinner.
     */
    private static Spinner mCemplu;
    private static Spinner mCtypelu;
    private static EditText mCdate;
    private static ArrayList<String> mAloc;
    private static ArrayList<String> mAemp_no;
    private static ArrayList<String> mAtype;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.prlv_add);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Leave Information");

        mActivity = this;

        mCemplu = findViewById(R.id.Cemplu);
        mCtypelu = findViewById(R.id.Ctypelu);
        mCdate = findViewById(R.id.Ddate);

        mAloc = new ArrayList<>();
        mAemp_no = new ArrayList<>();
        ArrayList<String> mAname = new ArrayList<>();
        mAtype = new ArrayList<>();
        ArrayList<String> mAdesc = new ArrayList<>();
        appPrefs = getApplicationContext().getSharedPreferences(MainActivity.sCprefer, MODE_PRIVATE);
        // The stored location, or an empty string when none was saved, filters the employee lookup
        // together with the current user id.
        String Cloc = appPrefs.getString("Cloc", "");

        final QuatatoConnection quatatoConnection = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        try {
            Connection quatatoCONN = quatatoConnection.CONN();
            if (quatatoCONN != null) {

                CallableStatement cstmt;
                cstmt = quatatoCONN.prepareCall("{call dbo.hq_empllu(?,?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                cstmt.setString("tCloc", Cloc);
                cstmt.setString("tCemp_no", MainActivity.sCid);
                ResultSet rs = cstmt.executeQuery();
                if (rs.next()) {
                    // Each row appends to all three lists in the same pass, which keeps index i
                    // pointing at the same employee in every list. An empty result leaves the
                    // lists and the spinner empty.
                    do {
                        mAloc.add(rs.getString("Cloc"));
                        mAemp_no.add(rs.getString("Cemp_no"));
                        mAname.add(rs.getString("Cname"));
                    } while (rs.next());
                }
                rs.close();
                cstmt.close();

                Statement stmt = quatatoCONN.createStatement();
                rs = stmt.executeQuery("SELECT * FROM of_leave_type()");
                if (rs.next()) {
                    do {
                        mAtype.add(rs.getString("Ctype"));
                        mAdesc.add(rs.getString("Cdesc"));
                    } while (rs.next());
                }
                rs.close();

                quatatoCONN.close();
            }
        } catch (Exception e) {
            // After an error the screen still opens, and the spinners show whatever rows were read
            // before it.
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", e.toString());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, mAname);
        mCemplu.setAdapter(adapter);
        adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, mAdesc);
        mCtypelu.setAdapter(adapter);

        Date currentTime = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        // Today's date is written as two-digit day, two-digit month and four-digit year. The click
        // handler below depends on that fixed layout.
        mCdate.setText(dateFormat.format(currentTime));

        final Calendar myCalendargd = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener dmyDate = (DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) -> {
            // monthOfYear arrives zero-based, which is what Calendar.MONTH expects, so it is
            // stored without adjustment.
            myCalendargd.set(Calendar.YEAR, year);
            myCalendargd.set(Calendar.MONTH, monthOfYear);
            myCalendargd.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String myFormatgd = "dd/MM/yyyy";
            SimpleDateFormat sdf=new SimpleDateFormat(myFormatgd, Locale.US);
            mCdate.setText(sdf.format(myCalendargd.getTime()));
        };
        mCdate.setOnClickListener(v -> {
            // Reads fixed positions from the text: characters 0-1 are the day, 3-4 the month and
            // 6-9 the year. For example, month text "11" becomes dialog month 10 because the
            // dialog counts months from zero.
            int iYgd = Integer.parseInt(mCdate.getText().toString().substring(6, 10));
            int iMgd = Integer.parseInt(mCdate.getText().toString().substring(3, 5));
            int iDgd = Integer.parseInt(mCdate.getText().toString().substring(0,2));
            new DatePickerDialog(v.getContext(), dmyDate, iYgd, iMgd - 1, iDgd).show();
        });

        Button btnSkip = findViewById(R.id.btn_skip);
        btnSkip.setOnClickListener(view -> finish());

        Button btnSave = findViewById(R.id.btn_save);
        btnSave.setOnClickListener(view -> {
            // Stays on the screen when uptData returns false, so the user can change the selection
            // and try again.
            if (!uptData()) return;
            setResult(RESULT_FIRST_USER);
            finish();
        });

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(RESULT_FIRST_USER);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected boolean uptData() {
        // An empty spinner reports position -1. Returning here avoids an index error on the key
        // lists and skips the database entirely.
        if (mCemplu.getSelectedItemPosition() < 0 || mCtypelu.getSelectedItemPosition() < 0) return false;
        String Cloc = mAloc.get(mCemplu.getSelectedItemPosition());
        String Cemp_no = mAemp_no.get(mCemplu.getSelectedItemPosition());
        String Ctype = mAtype.get(mCtypelu.getSelectedItemPosition());

        final QuatatoConnection quatatoConnection = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        try {
            Connection quatatoCONN = quatatoConnection.CONN();
            if (quatatoCONN != null) {

                // Column order follows the table definition. SQL Server style 103 parses the
                // dd/MM/yyyy text from the date field, and the last two columns are always set to
                // 0 and null.
                PreparedStatement stmt = quatatoCONN.prepareStatement("INSERT INTO proff VALUES(?, ?,CONVERT(Date, ?, 103),?, 0, null)");
                stmt.setString(1, Cloc);
                stmt.setString(2, Cemp_no);
                stmt.setString(3, mCdate.getText().toString());
                stmt.setString(4, Ctype);
                stmt.execute();
                stmt.close();
                quatatoCONN.close();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", e.toString());
            // false keeps the activity open. The method also returns true when CONN() gives no
            // connection, because the insert block is then skipped.
            return false;
        }
        return true;
    }

}
