/*
 * Lets the user list, add, change and delete an employee's weekly off days in the offdayfl table,
 * each with an optional alternate date. onCreate fills the employee spinner, either from the
 * intent extras alone or from the dbo.hq_empllu procedure, then DisplayItem loads the grid for the
 * current pCloc and pCemp_no. Picking a weekday runs getDate, which asks dbo.of_alt_off for two
 * candidate dates and shows them as the labels of the two checkboxes. uptData then inserts a row,
 * or updates one after a grid modify click has set pLmodify. The views and lists are static so
 * that the static getDate can reach the ones stored by the latest onCreate.
 */
package my.com.quatato.www.vknowoffice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Objects;

public class Oday extends AppCompatActivity {
    Activity mActivity;
    EmpDetailAdapter adapter;
    ExpandableHeightGridView gvproduct;
    ArrayList<EmpViewList> EmpQtyList;

    /**
     * When true, the next save runs an UPDATE instead of an INSERT. A modify click in the grid
     * sets it, and a successful save clears it.
     */
    private boolean pLmodify;
    /**
     * The location and employee whose rows DisplayItem lists and whose rows a delete removes. They
     * start from the intent extras and are replaced by the spinner choice in uptData.
     */
    private static String pCloc, pCemp_no;
    /**
     * These lists run in parallel with the spinner's name list, so one index gives the location
     * and employee number of one spinner entry.
     */
    private static ArrayList<String> mAloc, mAemp_no;
    private static Spinner mCemplu, mCdaylu;
    private static CheckBox mLalter1, mLalter2;
    SharedPreferences appPrefs;

    @Override
    protected void onCreate(Bundle fbundle) {

        super.onCreate(fbundle);
        setContentView(R.layout.oday);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Off Day Detail");

        mActivity = this;
        pLmodify = false;

        // The extras bundle must exist or requireNonNull throws. Cemp_no must also be non-null,
        // because matches is called on it below.
        pCloc = Objects.requireNonNull(getIntent().getExtras()).getString("Cloc");
        pCemp_no = getIntent().getExtras().getString("Cemp_no");
        String pCname = getIntent().getExtras().getString("Cname");

        mCemplu = findViewById(R.id.Cemplu);
        mCdaylu = findViewById(R.id.Cdaylu);

        mLalter1 = findViewById(R.id.Lalter1);
        mLalter2 = findViewById(R.id.Lalter2);

        mAloc = new ArrayList<>();
        mAemp_no = new ArrayList<>();
        ArrayList<String> mAname = new ArrayList<>();
        // matches("") is true only for an empty string. An empty employee number means no single
        // employee was passed, so the spinner list comes from the database. Otherwise the spinner
        // holds just the passed employee.
        if(pCemp_no.matches("")){
            // The location read from preferences goes into a local variable used only for the
            // procedure call. The static pCloc keeps the intent value.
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

                    // Each row adds to all three lists at the same index, which keeps them aligned
                    // for uptData and getDate.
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
                // On failure the spinner gets whatever rows were read before the exception,
                // possibly none.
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

        // Each spinner position is the Nday value stored and sent to the database: Sunday is 0 and
        // Saturday is 6, so Wednesday gives 3.
        ArrayList<String> mAday = new ArrayList<>();
        mAday.add("Sunday");
        mAday.add("Monday");
        mAday.add("Tuesday");
        mAday.add("Wednesday");
        mAday.add("Thursday");
        mAday.add("Friday");
        mAday.add("Saturday");

        ArrayAdapter<String> dayAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, mAday);
        mCdaylu.setAdapter(dayAdapter);

        mCdaylu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int nCday, long l) {
                // The selected position is passed as the day number, so each day change reloads
                // the alternate-date checkboxes.
                getDate(getApplicationContext(), nCday);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        try {
            gvproduct = findViewById(R.id.DayList);
            gvproduct.setOnItemClickListener((parent, view, position, id) -> {
                // A click whose view has id BtnModify edits the row. A click from any other view
                // asks to delete it.
                if(view.getId() == R.id.BtnModify) {

                    // The day spinner moves to the row's Nday, and uptData later writes to that
                    // same day.
                    mCdaylu.setSelection(EmpQtyList.get(position).Nday);

                    pLmodify = true;
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Are you sure to delete this record?");
                    builder.setTitle("Delete This");
                    builder.setIcon(android.R.drawable.ic_menu_delete);
                    builder.setPositiveButton("YES", (dialog, which) -> {

                        QuatatoConnection con1 = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser,
                                MainActivity.sCpass, MainActivity.sCip);
                        try {
                            Connection conn1 = con1.CONN();
                            if (conn1 != null) {
                                // The delete matches the row's day plus the screen's current pCloc
                                // and pCemp_no, bound to placeholders 1 and 2.
                                String query = "DELETE FROM offdayfl WHERE Cloc =? AND Cemp_no =? AND Nday =" + EmpQtyList.get(position).Nday;
                                PreparedStatement stmt = conn1.prepareStatement(query);
                                stmt.setString(1, pCloc);
                                stmt.setString(2, pCemp_no);
                                stmt.execute();
                                stmt.close();
                                conn1.close();
                            }
                        } catch (Exception ex)
                        {
                            Log.d("Error", ex.toString());
                        }

                        // The grid reloads even when the delete failed, so it always mirrors the
                        // table.
                        DisplayItem();
                    });

                    builder.setNegativeButton("NO", null);
                    AlertDialog Alert = builder.create();
                    Alert.show();
                }
            });
        } catch (Exception ex) {
            Log.d("Error", ex.toString());
        }

        // The two checkboxes behave as a pair with at most one ticked. Unticking one leaves the
        // other as it is.
        mLalter1.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                mLalter2.setChecked(false);
            }
        });

        mLalter2.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                mLalter1.setChecked(false);
            }
        });

        Button btnSkip = findViewById(R.id.btn_skip);
        // Skip closes without setting a result, while the home button returns RESULT_FIRST_USER.
        btnSkip.setOnClickListener(view -> finish());

        Button btnSave = findViewById(R.id.btn_save);
        btnSave.setOnClickListener(view -> uptData());

        // The first list uses the intent's location and employee. When none was passed, pCemp_no
        // is empty.
        DisplayItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_FIRST_USER);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Location and employee come from the spinner position. With an empty spinner the position is
     * -1 and nothing is saved.
     */
    protected void uptData() {
        if (mCemplu.getSelectedItemPosition() < 0) return;
        pCloc = mAloc.get(mCemplu.getSelectedItemPosition());
        pCemp_no = mAemp_no.get(mCemplu.getSelectedItemPosition());

        // The day spinner position is used directly as Nday.
        int nCday = mCdaylu.getSelectedItemPosition();
        boolean lAlter1 = mLalter1.isChecked();
        boolean lAlter2 = mLalter2.isChecked();

        QuatatoConnection con1 = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser,
                MainActivity.sCpass, MainActivity.sCip);
        try {
            Connection conn1 = con1.CONN();
            if (conn1 != null) {
                String query;
                if (pLmodify){
                    // With neither box ticked, Lalter is 0 and Ddate is null. Otherwise Lalter is
                    // 1 and Ddate is parsed with CONVERT style 3, so the checkbox text must be in
                    // dd/mm/yy form.
                    if(!lAlter1 && !lAlter2)
                        query = "UPDATE offdayfl SET Lalter =0, " +
                                "Ddate =null " +
                                "WHERE Cloc =? AND Cemp_no =? AND Nday =" + nCday;
                    else
                        query = "UPDATE offdayfl SET Lalter =1, " +
                                "Ddate =CONVERT(Date, ?, 3) " +
                                "WHERE Cloc =? AND Cemp_no =? AND Nday =" + nCday;
                }else {
                    if(!lAlter1 && !lAlter2)
                        query = "INSERT INTO offdayfl VALUES(?, ?," + nCday + ",0, null)";
                    else
                        query = "INSERT INTO offdayfl VALUES(?, ?," + nCday + ",1," +
                                "CONVERT(Date, ?, 3))";
                }

                // the alternate date comes from whichever checkbox is ticked
                String cAltDate = lAlter1 ? mLalter1.getText().toString() : mLalter2.getText().toString();
                PreparedStatement stmt = conn1.prepareStatement(query);
                // Placeholder order differs between the two statements. With Lalter2 ticked, an
                // UPDATE binds 1 as the date, 2 as Cloc and 3 as Cemp_no, while an INSERT binds 1
                // as Cloc, 2 as Cemp_no and 3 as the date.
                int nParam = 1;
                if (pLmodify && (lAlter1 || lAlter2))
                    stmt.setString(nParam++, cAltDate);
                stmt.setString(nParam++, pCloc);
                stmt.setString(nParam++, pCemp_no);
                if (!pLmodify && (lAlter1 || lAlter2))
                    stmt.setString(nParam, cAltDate);
                stmt.execute();
                stmt.close();
                conn1.close();
            }
        } catch (Exception ex)
        {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", ex.toString());
            // Returning here keeps the form, the modify flag and the spinner as they are, so the
            // user can retry.
            return;
        }

        // The grid reloads for the employee chosen in the spinner, because pCloc and pCemp_no were
        // replaced above.
        DisplayItem();
        // After the first save the employee choice is locked, so later saves and deletes stay on
        // one employee.
        mCemplu.setEnabled(false);
        pLmodify = false;

        mCdaylu.setSelection(0);
        mLalter1.setChecked(false);
        mLalter2.setChecked(false);
    }

    private void DisplayItem() {
        // A fresh list is built on every call. The grid click handler indexes into the latest one
        // by position.
        EmpQtyList = new ArrayList<>();
        QuatatoConnection con = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser,
                MainActivity.sCpass, MainActivity.sCip);
        try {
            Connection conn = con.CONN();
            if (conn != null) {
                String query;

                query = "SELECT * FROM offdayfl WHERE Cloc =? AND Cemp_no =?";

                PreparedStatement stmt = conn.prepareStatement(query);
                stmt.setString(1, pCloc);
                stmt.setString(2, pCemp_no);
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) {
                    do {
                        EmpViewList empView = new EmpViewList(
                                rs.getString("Cloc"),
                                rs.getString("Cemp_no"),
                                rs.getInt("Nday"),
                                rs.getBoolean("Lalter")
                        );
                        EmpQtyList.add(empView);

                    } while(rs.next());
                }

                rs.close();
                stmt.close();
                conn.close();
            }
        } catch (Exception ex) {
            Log.d("Error", ex.toString());
        }

        // The adapter is rebuilt even after a failure, and then shows an empty or partial list.
        adapter = new EmpDetailAdapter(Oday.this, EmpQtyList);
        gvproduct.setAdapter(adapter);
        gvproduct.setExpanded(true);
        gvproduct.setFocusable(false);
    }

    /**
     * The method is static, so it reads the spinner, checkboxes and lists through the static
     * fields set by onCreate.
     */
    public static void getDate (Context context, int nCday) {

        QuatatoConnection con = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser,
                MainActivity.sCpass, MainActivity.sCip);
        try {
            Connection conn = con.CONN();
            if (conn != null) {
                CallableStatement cstmt =
                        conn.prepareCall("{call dbo.of_alt_off(?,?,?)}",ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                // With no employee selected (position -1), the intent's pCloc and pCemp_no are
                // used instead.
                int nCemp = mCemplu.getSelectedItemPosition();
                cstmt.setString("tCloc", nCemp < 0 ? pCloc : mAloc.get(nCemp));
                cstmt.setString("tCemp_no", nCemp < 0 ? pCemp_no : mAemp_no.get(nCemp));
                cstmt.setInt( "tNday", nCday);
                ResultSet rs = cstmt.executeQuery();

                // Only the first row is read. Cdate1 and Cdate2 become the checkbox labels, which
                // uptData later sends as the alternate date. A date equal to Cactual is
                // pre-ticked, and the pair listeners untick the other box.
                if (rs.next()) {
                    mLalter1.setText(rs.getString("Cdate1"));
                    if(rs.getString("Cdate1").equals(rs.getString("Cactual")))
                        mLalter1.setChecked(true);
                    mLalter2.setText(rs.getString("Cdate2"));
                    if(rs.getString("Cdate2").equals(rs.getString("Cactual")))
                        mLalter2.setChecked(true);
                }

                rs.close();
                cstmt.close();
                conn.close();
            }
        } catch (Exception ex) {
            // The caller passes a Context because this static method has no activity of its own
            // for the toast.
            Toast.makeText(context, ex.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", ex.toString());
        }
    }
}
