/*
 * Lists logistics records from the database and opens a chosen one on a map. onCreate builds a
 * three-option search-mode spinner, a date field set to 30 days before today, and a free-text
 * field. It then wires the date picker, the search button and the grid, and runs a first search.
 * DisplayItem calls the stored procedure hq_trf6brow with parameters picked by the spinner
 * position and fills two lists kept in step: mAdata holds each row's Nlogis id and the grid shows
 * a text label. A grid click sends the id at the clicked position to Logis_map.
 */
package my.com.quatato.www.vknowoffice;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Trf6brow extends AppCompatActivity {
    private static ExpandableHeightGridView gvtable;
    /**
     * Holds Nlogis ids in the same order as the grid labels. Every DisplayItem call rebuilds it,
     * so a click on row n opens the n-th row of the latest search.
     */
    private static ArrayList<Integer> mAdata;
    /**
     * DisplayItem branches on the spinner position (0, 1, 2), not on these labels, so reordering
     * this list changes which query parameters are sent.
     */
    private static ArrayList<String> mAoption;
    Spinner     mCoption;
    SimpleDateFormat mCsdf;
    EditText mCvalue, mDvalue;
    /**
     * Holds the date behind the date field. Both the picker callback and the spinner handler read
     * it, so a picked date survives switching to another mode and back.
     */
    Calendar mDcalendar;
    DatePickerDialog.OnDateSetListener mDpicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trf6brow);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Logistics Map");

        MainActivity.sCtmpid ="";
        mCoption = findViewById(R.id.Coption);
        mAoption = new ArrayList<>();
        mAoption.add("Date");
        mAoption.add("Employee #");
        mAoption.add("ID #");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, mAoption);
        mCoption.setAdapter(adapter);
        mCoption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                TextView mTitle = findViewById(R.id.textOption);
                mTitle.setText(mAoption.get(position));
                // The "Date" option refills the date field from mDcalendar and hides the text
                // field. The other two options show the text field and hide the date field.
                if (mCoption.getSelectedItem().toString().equals("Date")) {
                    mDvalue.setText(mCsdf.format(mDcalendar.getTime()));
                    mCvalue.setVisibility(View.GONE);
                    mDvalue.setVisibility(View.VISIBLE);
                }else{
                    mCvalue.setVisibility(View.VISIBLE);
                    mDvalue.setVisibility(View.GONE);
                }
            }
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        mCvalue = findViewById(R.id.Cvalue);
        mDvalue = findViewById(R.id.Dvalue);
        mCsdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        mDcalendar = Calendar.getInstance();
        mDcalendar.setTime(new Date());
        // The default search range starts 30 days before the current day.
        mDcalendar.add(Calendar.DATE, -30);
        mDvalue.setText(mCsdf.format(mDcalendar.getTime()));

        // Position 0 is "Date", so the screen opens in date mode, which matches the parameters the
        // first DisplayItem call sends.
        mCoption.setSelection(0);

        // Stores the chosen day in mDcalendar and shows it as dd/MM/yyyy. The picker's month is
        // zero-based like Calendar.MONTH, so it is passed through unchanged.
        mDpicker = (view, year, month, dayOfMonth) -> {
            mDcalendar.set(Calendar.YEAR, year);
            mDcalendar.set(Calendar.MONTH, month);
            mDcalendar.set(Calendar.DATE, dayOfMonth);
            mDvalue.setText(mCsdf.format((mDcalendar.getTime())));
        };

        mDvalue.setOnClickListener(v -> {
            // The dialog opens on the date currently held in mDcalendar.
            DatePickerDialog mDdon = new DatePickerDialog(v.getContext(), mDpicker,
                    mDcalendar.get(Calendar.YEAR), mDcalendar.get(Calendar.MONTH), mDcalendar.get(Calendar.DAY_OF_MONTH));
            mDdon.show();

        });

        gvtable = findViewById(R.id.TableList);
        // position indexes mAdata, which lines up with the labels in the current adapter.
        gvtable.setOnItemClickListener((parent, view, position, id) -> {
            Intent iLogis = new Intent(this, Logis_map.class);
            iLogis.putExtra("Nlogis", mAdata.get(position));
            startActivity(iLogis);
        });

        ImageButton btnSearch =  findViewById(R.id.btnSearch);
        // Re-runs the query with the current mode and inputs.
        btnSearch.setOnClickListener(view -> DisplayItem());

        DisplayItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Returns RESULT_FIRST_USER to the calling activity on the up arrow.
            setResult(RESULT_FIRST_USER);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void DisplayItem() {
        mAdata = new ArrayList<>();
        ArrayList<String> mAdisplay = new ArrayList<>();
        // Connection details come from static fields in MainActivity.
        QuatatoConnection connectionclass = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        try {
            Connection con = connectionclass.CONN();
            if (con != null) {
                CallableStatement stmt = con.prepareCall("{call dbo.hq_trf6brow(?,?,?,?)}",
                        ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                Date dbdon = new Date();
                java.sql.Date sqlReport = new java.sql.Date(dbdon.getTime());
                // Position 0 ("Date") sends tCorder "2", an empty tCvalue and the parsed date.
                if (mCoption.getSelectedItemPosition() == 0){
                    String dd = mDvalue.getText().toString();
                    try {
                        SimpleDateFormat dForm = new SimpleDateFormat("dd/MM/yyyy");
                        // If the text does not parse, the error is logged and dbdon keeps the
                        // current time, so the query runs with today's date.
                        dbdon = dForm.parse(dd);
                    } catch (ParseException exception) {
                        Log.d("Error", exception.toString());
                    }
                    sqlReport = new java.sql.Date(dbdon.getTime());
                    stmt.setString("tCorder", "2");
                    stmt.setString("tCvalue", "");
                    stmt.setDate("tDdate", sqlReport);
                }
                // "Employee #" sends tCorder "3" and "ID #" sends "1". Both send the typed value,
                // with today's date in tDdate.
                if (mCoption.getSelectedItemPosition() == 1){
                    stmt.setString("tCorder", "3");
                    stmt.setString("tCvalue", mCvalue.getText().toString());
                    stmt.setDate("tDdate", sqlReport);
                }
                if (mCoption.getSelectedItemPosition() == 2){
                    stmt.setString("tCorder", "1");
                    stmt.setString("tCvalue", mCvalue.getText().toString());
                    stmt.setDate("tDdate", sqlReport);
                }
                stmt.setString("tCid", MainActivity.sCid);

                ResultSet rs = stmt.executeQuery();
                // Each row yields an id and a label such as "Ref. # 15 <Ddate> (<Ctransport> -
                // <Cname>)", appended at the same index.
                if (rs.next()) {
                    do {
                        mAdata.add(rs.getInt("Nlogis"));
                        mAdisplay.add("Ref. # "+rs.getInt("Nlogis")+" "+rs.getString("Ddate")+" (" + rs.getString("Ctransport") +" - " + rs.getString("Cname")+")");
                    } while (rs.next());
                }
                rs.close();

                stmt.close();
                con.close();
            }
        } catch (Exception ex) {
            // On any error the message is shown, and the grid is still rebuilt from whatever rows
            // were collected before the failure.
            Toast.makeText(getApplicationContext(), ex.toString(),Toast.LENGTH_SHORT).show();
            Log.d("Error", ex.toString());
        }
        // When no connection is returned, both lists stay empty and the grid is cleared.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(),R.layout.spinner_item,mAdisplay);
        gvtable.setAdapter(adapter);
        gvtable.setExpanded(true);
        gvtable.setFocusable(false);
    }
}
