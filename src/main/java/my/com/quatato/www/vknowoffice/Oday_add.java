/*
 * Adds one dated off-day entry for an employee to the proff table. onCreate builds the employee
 * spinner the same way as the off-day detail screen: from the intent extras, or from dbo.hq_empllu
 * when the employee number is empty. It then puts today's date, formatted as dd/MM/yyyy, in the
 * date field. Tapping the field opens a date picker seeded from that text, and saving calls
 * uptData. Skip, home and a successful save each return RESULT_FIRST_USER with Cfile set to
 * "Oday_add".
 */
package my.com.quatato.www.vknowoffice;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class Oday_add extends AppCompatActivity {
    Activity mActivity;

    private static String pCloc, pCemp_no;
    /**
     * These lists run in parallel with the spinner names, so one index gives the location and
     * employee number of one entry.
     */
    private static ArrayList<String> mAloc, mAemp_no;
    private static Spinner mCemplu;
    private static EditText mCdate;
    SharedPreferences appPrefs;

    @Override
    protected void onCreate(Bundle fbundle) {

        super.onCreate(fbundle);
        setContentView(R.layout.oday_add);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Off Day Detail");

        mActivity = this;

        pCloc = Objects.requireNonNull(getIntent().getExtras()).getString("Cloc");
        pCemp_no = getIntent().getExtras().getString("Cemp_no");
        String pCname = getIntent().getExtras().getString("Cname");

        mCemplu = findViewById(R.id.Cemplu);

        mCdate = findViewById(R.id.Ddate);

        mAloc = new ArrayList<>();
        mAemp_no = new ArrayList<>();
        ArrayList<String> mAname = new ArrayList<>();
        // An empty employee number loads the spinner from the procedure. Otherwise it holds only
        // the passed employee.
        if(pCemp_no.matches("")){
            appPrefs = getApplicationContext().getSharedPreferences(MainActivity.sCprefer,
                    MODE_PRIVATE);String pCloc = appPrefs.getString("Cloc", "");

            QuatatoConnection con = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser,
                    MainActivity.sCpass, MainActivity.sCip);
            try {
                Connection conn = con.CONN();
                if (conn != null) {
                    CallableStatement cstmt =
                            conn.prepareCall("{call dbo.hq_empllu(?,?)}",ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                    cstmt.setString("tCloc",pCloc);
                    cstmt.setString("tCemp_no", MainActivity.sCid);
                    ResultSet rs = cstmt.executeQuery();

                    if (rs.next()) {
                        do {
                            mAloc.add(rs.getString("Cloc"));
                            mAemp_no.add(rs.getString("Cemp_no"));
                            mAname.add(rs.getString("Cname"));
                        } while(rs.next());
                    }

                    rs.close();
                    cstmt.close();
                    conn.close();
                }
            } catch (Exception ex) {
                // On failure the spinner keeps the rows read so far, which may be none.
                Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                Log.d("Error", ex.toString());
            }
        }else{
            mAloc.add(pCloc);
            mAemp_no.add(pCemp_no);
            mAname.add(pCname);
        }

        ArrayAdapter<String> empAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, mAname);
        mCemplu.setAdapter(empAdapter);

        Date date = new Date();
        // Locale.US keeps the digits ASCII, and the fixed dd/MM/yyyy width lets the click handler
        // slice the text by index.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        mCdate.setText(sdf.format(date));

        final Calendar cal = Calendar.getInstance();
        // date picker dialog
        DatePickerDialog.OnDateSetListener dDate = (view1, year, monthOfYear, dayOfMonth) -> {
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            // The picked date is written back in the same dd/MM/yyyy form that the click handler
            // and the CONVERT call expect.
            mCdate.setText(sdf1.format(cal.getTime()));
        };

        mCdate.setOnClickListener(v -> {
            int nYear, nMonth, nDay;
            String DDate;
            DDate = mCdate.getText().toString();
            // The slicing assumes exactly dd/MM/yyyy: day at characters 0–1, month at 3–4 and year
            // at 6–9. Any other text makes substring or parseInt throw.
            nYear = Integer.parseInt(DDate.substring(6,10));
            nMonth = Integer.parseInt(DDate.substring(3,5));
            nDay = Integer.parseInt(DDate.substring(0,2));

            // The picker takes zero-based months, so month text "03" becomes 2.
            new DatePickerDialog(v.getContext(), dDate, nYear, nMonth - 1, nDay).show();
        });

        Button btnSkip = findViewById(R.id.btn_skip);
        btnSkip.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.putExtra("Cfile", "Oday_add");
            setResult(RESULT_FIRST_USER, intent);
            finish();
        });

        Button btnSave = findViewById(R.id.btn_save);
        btnSave.setOnClickListener(view ->
        {
            // The screen closes after the insert only when it succeeded. Failures show a toast.
            if (!uptData()) return;
            Intent intent = new Intent();
            intent.putExtra("Cfile", "Oday_add");
            setResult(RESULT_FIRST_USER, intent);
            finish();
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent();
            intent.putExtra("Cfile", "Oday_add");
            setResult(RESULT_FIRST_USER, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false only for an empty spinner or an exception. When CONN returns null it still
     * returns true, without inserting anything.
     */
    protected boolean uptData() {
        // An empty spinner (position -1) saves nothing.
        if (mCemplu.getSelectedItemPosition() < 0) return false;
        // The spinner index picks the matching entries from the parallel lists.
        pCloc = mAloc.get(mCemplu.getSelectedItemPosition());
        pCemp_no = mAemp_no.get(mCemplu.getSelectedItemPosition());

        QuatatoConnection con1 = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser,
                MainActivity.sCpass, MainActivity.sCip);
        try {
            Connection conn1 = con1.CONN();
            if (conn1 != null) {
                // CONVERT style 103 reads dd/mm/yyyy, the format the date field holds. The
                // constants 'O', 0 and null fill the remaining columns in table order.
                String query = "INSERT INTO proff VALUES(" +
                                "?, " +
                                "?, " +
                                "CONVERT(Date, ?, 103)," +
                                "'O', 0, null)";

                PreparedStatement stmt = conn1.prepareStatement(query);
                stmt.setString(1, pCloc);
                stmt.setString(2, pCemp_no);
                stmt.setString(3, mCdate.getText().toString());
                stmt.execute();
                stmt.close();
                conn1.close();
            }
        } catch (Exception ex)
        {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", ex.toString());
            // A false return keeps the screen open so the user can correct the input.
            return false;
        }
        return true;
    }

}
