/*
 * Shows a searchable list of sales orders loaded from a database stored procedure, and lets the
 * user add, modify or delete orders. A spinner picks the search mode (order number, date or
 * customer) and switches between a free-text field and a date field. onCreate, the search button,
 * a delete and a RESULT_FIRST_USER return from the Sord screen each call DisplayItem to rebuild
 * the grid. DisplayItem refills parallel lists of order number, customer id and date that line up
 * with grid positions, and the grid's click handler reads them by position. Permission flags and
 * connection settings come from static fields of MainActivity.
 */
package my.com.quatato.www.vknowoffice;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Sordbrow extends AppCompatActivity {
    /**
     * Holds the date shown in the date field. The picker callback writes it, and the spinner
     * listener and the picker's starting date read it, so a picked date survives switching modes.
     */
    Calendar        RS_cal2;
    Spinner         RS_S_option;
    EditText        RS_F_date;
    EditText        RS_F_value;
    DatePickerDialog.OnDateSetListener rs_date2;
    SimpleDateFormat RS_date_format2;
    /**
     * Shared by the add menu item and the modify click, so both edit paths end in the same
     * refresh-on-result handling.
     */
    private static ActivityResultLauncher<Intent> QuatatoLauncher;

    private static ExpandableHeightGridView RS_L_result;
    /**
     * Parallel with mAid and mAdate: index i in each belongs to grid row i. DisplayItem replaces
     * all three on every call.
     */
    private static ArrayList<String> mAdata;
    private static ArrayList<String> mAid;
    private static ArrayList<String> mAdate;
    /**
     * Positions 0, 1 and 2 map to the tCorder codes "1", "2" and "3" in DisplayItem, so reordering
     * these labels changes which search runs.
     */
    private static ArrayList<String> mAoption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sordbrow);

        Toolbar toolbar         = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar    = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Sales Order");

        RS_S_option            = findViewById(R.id.Coption);
        mAoption               = new ArrayList<String>();
        mAoption.add("Sales Order #");
        mAoption.add("Date");
        mAoption.add("Customer");

        // The launcher must be registered during onCreate, before the activity starts. Only
        // RESULT_FIRST_USER triggers a reload; a cancel or any other code leaves the list as it
        // is.
        QuatatoLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if(result.getResultCode() == RESULT_FIRST_USER){
                        DisplayItem();
                    }
                }
        );

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, mAoption);
        RS_S_option.setAdapter(adapter);
        RS_S_option.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView txtView = findViewById(R.id.textOption);
                txtView.setText(mAoption.get(position));
                // Matches on the label text, so renaming the "Date" entry would break this branch.
                // Each time Date is reselected, the field is rewritten from RS_cal2.
                if(RS_S_option.getSelectedItem().toString().equals("Date")){
                    RS_F_date.setText(RS_date_format2.format(RS_cal2.getTime()) );
                    RS_F_value.setVisibility(View.GONE);
                    RS_F_date.setVisibility(View.VISIBLE);
                } else {
                    RS_F_value.setVisibility(View.VISIBLE);
                    RS_F_date.setVisibility(View.GONE);
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        RS_F_value              = findViewById(R.id.Cvalue);
        RS_F_date               = findViewById(R.id.Dvalue);

        // Locale.US keeps the digits plain, and the dd/MM/yyyy pattern matches the parse in
        // DisplayItem, so text written here parses back.
        RS_date_format2         = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        RS_cal2                 = Calendar.getInstance();
        RS_cal2.setTime(new Date());
        // The default search date is three days before today. Calendar.add crosses month ends, so
        // the 2nd of a month becomes the 30th or 31st of the previous month.
        RS_cal2.add(Calendar.DATE, -3);
        RS_F_date.setText(RS_date_format2.format(RS_cal2.getTime()));

        // Selecting "Date" (index 1) starts the screen in date-search mode. The listener above
        // reads RS_F_date, RS_date_format2 and RS_cal2, which are assigned further down, so
        // they must be set before the first selection callback arrives.
        RS_S_option.setSelection(1);

        // DatePickerDialog reports a zero-based month, the same as Calendar.MONTH, so it is stored
        // without adjustment.
        rs_date2                = (view, year, monthOfYear, dayOfMonth) ->{
            RS_cal2.set(Calendar.YEAR,year);
            RS_cal2.set(Calendar.MONTH,monthOfYear);
            RS_cal2.set(Calendar.DAY_OF_MONTH,dayOfMonth);
            RS_F_date.setText(RS_date_format2.format(RS_cal2.getTime()));
        };

        // A new dialog is built on each tap and opens at RS_cal2's current date rather than today.
        RS_F_date.setOnClickListener(view -> new DatePickerDialog(
                        view.getContext(),
                        rs_date2,
                        RS_cal2.get(Calendar.YEAR),
                        RS_cal2.get(Calendar.MONTH),
                        RS_cal2.get(Calendar.DAY_OF_MONTH)
                ).show()
        );

        /* Get Result List */
        try{
            RS_L_result = findViewById(R.id.TableList);
            RS_L_result.setOnItemClickListener((parent, v, position, id) -> {
                // Only a click reported with the BtnModify view id opens the editor. A click with
                // any other view id goes down the delete path.
                if(v.getId()==R.id.BtnModify){
                    if(MainActivity.sLsord_m){
                        Intent intent = new Intent(this, Sord.class);
                        // Passes the row's own values, read by position from the lists DisplayItem
                        // filled last.
                        intent.putExtra("Cord_no", mAdata.get(position));
                        intent.putExtra("Cid", mAid.get(position));
                        intent.putExtra("Ddate", mAdate.get(position));
                        QuatatoLauncher.launch(intent);
                    }else{
                        Toast.makeText(this, "You are not Right To Modify", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    if(MainActivity.sLsord_d){
                        AlertDialog.Builder adb=new AlertDialog.Builder(this);
                        adb.setMessage("Are you sure to delete this record?");
                        adb.setTitle("Delete This");
                        adb.setIcon(android.R.drawable.ic_menu_delete);
                        adb.setPositiveButton("YES", (dialog, which) -> {
                            // A connection is opened and closed for each delete. A failure is only
                            // logged, and the list is reloaded either way, so the grid shows what
                            // the database now holds.
                            QuatatoConnection connectionClass = new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
                            try
                            {
                                java.sql.Connection con = connectionClass.CONN();
                                if(con!=null){
                                    // The order number is bound as a parameter, so its text is
                                    // never spliced into the SQL.
                                    String query = "DELETE FROM loord WHERE Cord_no = ?";
                                    PreparedStatement stmt = con.prepareStatement(query);
                                    stmt.setString(1, mAdata.get(position));
                                    stmt.execute();
                                    stmt.close();
                                    con.close();
                                }
                            } catch (Exception ex){
                                Log.d("Error", ex.toString());
                            }
                            DisplayItem();
                        });
                        adb.setNegativeButton("NO", null);
                        adb.create().show();
                    }else{
                        Toast.makeText(this, "You are not Right To Delete", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        catch(Exception e){
            Log.d("Error",e.toString());
        }

        ImageButton RS_B_search = findViewById(R.id.btnSearch);
        RS_B_search.setOnClickListener(v -> DisplayItem());

        DisplayItem();
    }


    /* data Menu */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_data, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Returns the same code this screen treats as a reload signal from Sord.
            setResult(RESULT_FIRST_USER);
            finish();
            return true;
        }else if (id == R.id.menu_add) {
            Intent intent = new Intent(this, Sord.class);
            // Same three extras as the modify path, but empty. That is the only difference between
            // an add launch and a modify launch from this screen.
            intent.putExtra("Cord_no", "");
            intent.putExtra("Cid", "");
            intent.putExtra("Ddate", "");
            QuatatoLauncher.launch(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void DisplayItem()
    {
        // The lists are recreated before the query runs, so a failed or unavailable connection
        // leaves the grid empty rather than showing stale rows.
        mAdata                   = new ArrayList<String>();
        mAid                     = new ArrayList<String>();
        mAdate                   = new ArrayList<String>();
        ArrayList<String> mAlist           = new ArrayList<String>();

        QuatatoConnection connectionClass = new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
        try
        {
            java.sql.Connection con = connectionClass.CONN();
            if(con!=null){
                // Parameters are set by name below. Every branch sets tCorder, tCvalue and tDdate,
                // and tCid is set after the branches.
                CallableStatement cstmt  = con.prepareCall("{call dbo.hq_sordbrow(?,?,?,?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);

                // Defaults to today. The order-number and customer modes still send this date even
                // though only the date mode fills it from the field.
                java.sql.Date sqlDate = new java.sql.Date(new java.util.Date().getTime());
                java.util.Date search_date = new java.util.Date();
                // Order-number mode sends code "1" with the typed text. For example, typing "SO1"
                // sends tCorder "1" and tCvalue "SO1".
                if(RS_S_option.getSelectedItemPosition()==0){
                    cstmt.setString("tCorder","1");
                    cstmt.setString("tCvalue",RS_F_value.getText().toString());
                    cstmt.setDate("tDdate",sqlDate);
                }

                if(RS_S_option.getSelectedItemPosition()==1)
                {
                    String pCdate = RS_F_date.getText().toString();
                    try {
                        // This formatter uses the default locale. If the text fails to parse, for
                        // example "abc", search_date keeps its value of now, so the search falls
                        // back to today.
                        search_date = new SimpleDateFormat("dd/MM/yyyy").parse(pCdate);
                    }catch (ParseException e){
                        Log.d("Error", e.toString());
                    }
                    sqlDate = new java.sql.Date(search_date.getTime());
                    // The date mode sends an empty tCvalue, so any leftover text in the hidden
                    // value field is ignored.
                    cstmt.setString("tCorder","2");
                    cstmt.setString("tCvalue","");
                    cstmt.setDate("tDdate",sqlDate);
                }

                // Customer mode sends code "3" with the typed text.
                if(RS_S_option.getSelectedItemPosition()==2){
                    cstmt.setString("tCorder","3");
                    cstmt.setString("tCvalue",RS_F_value.getText().toString());
                    cstmt.setDate("tDdate",sqlDate);
                }

                if(RS_S_option.getSelectedItemPosition()==3){
                    cstmt.setString("tCorder","3");
                    cstmt.setString("tCvalue",RS_F_value.getText().toString());
                    cstmt.setDate("tDdate",sqlDate);
                }

                // The procedure also receives MainActivity.sCid in every mode.
                cstmt.setString("tCid", MainActivity.sCid);

                ResultSet rs = cstmt.executeQuery();
                if(rs.next()){
                    do{
                        mAdata.add(rs.getString("Cord_no"));
                        mAid.add(rs.getString("Cid"));
                        mAdate.add(rs.getString("Ddate"));
                        // Builds the three-line grid label. A row with Namount 1234.5 ends in
                        // "Amount :1234.50". String.format uses the default locale, so the decimal
                        // separator can differ between devices.
                        mAlist.add(rs.getString("Cord_no")+" ("+rs.getString("Ddate")+")"+"\n"+
                                rs.getString("Cid")+" ("+rs.getString("Cname")+")"+"\nAmount :"+String.format("%.2f",rs.getDouble("Namount")));
                    }while(rs.next());
                }
                rs.close();
                cstmt.close();
                con.close();
            }
        }catch (Exception ex){
            // Rows added before the failure stay in the lists and are still shown, because the
            // adapter is set after the catch.
            Toast.makeText(getApplicationContext(),ex.toString(),Toast.LENGTH_SHORT).show();
            Log.d("Error", ex.toString());
        }

        // The adapter is set even when no connection was made, which clears the grid in that case.
        RS_L_result.setAdapter(new DataAdapter(this, mAlist));

        RS_L_result.setExpanded(true);
        RS_L_result.setFocusable(false);
    }

}
