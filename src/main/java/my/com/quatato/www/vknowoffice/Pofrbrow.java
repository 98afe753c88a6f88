/*
 * Lists offer periods and opens them for editing. DisplayItem calls the stored procedure
 * hq_pofrbrow with the date from the filter field and shows one line per period, keeping each
 * row's Nid in mAdata at the same position. Modify opens Pofr with that Nid, and the add menu
 * opens Pofr with 0. When Pofr returns RESULT_FIRST_USER, the list is reloaded through the shared
 * launcher. The search button and each delete also reload the list.
 */
package my.com.quatato.www.vknowoffice;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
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
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Pofrbrow extends AppCompatActivity {

    private static Spinner mCoption;
    private static EditText mCvalue;
    private static ExpandableHeightGridView gvtable;

    /**
     * Holds only "Date", so the spinner has a single position, 0.
     */
    private static ArrayList<String> mAoption;
    /**
     * Parallel to the grid rows: row i shows the period whose Nid is mAdata.get(i).
     */
    private static ArrayList<Integer> mAdata;

    private static ActivityResultLauncher<Intent> QuatatoLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pofrbrow);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Get a support ActionBar corresponding to this toolbar
        ActionBar actionBar = getSupportActionBar();
        // Enable the Up button
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Offer Period");

        mCoption = findViewById(R.id.Coption);
        mAoption = new ArrayList<>();
        mAoption.add("Date");

        // Reloads the list when an opened Pofr screen returns RESULT_FIRST_USER.
        QuatatoLauncher =  registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_FIRST_USER){
                DisplayItem();
            }
        });

        ArrayAdapter<String> adapteroption = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, mAoption);
        mCoption.setAdapter(adapteroption);
        // Copies the chosen option's name into textOption and, for position 0, resets the filter
        // to three days before today.
        mCoption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView eOption = findViewById(R.id.textOption);
                eOption.setText(mAoption.get(position));
                if(position==0){
                    Date now = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(now);
                    cal.add(Calendar.DATE, -3);
                    Date ldDate = cal.getTime();
                    mCvalue.setText(sdf.format(ldDate));
                } else {
                    mCvalue.setText("");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // mCvalue is found before setSelection(0) below, so the selection listener never runs
        // before the field exists.
        mCvalue = findViewById(R.id.Cvalue);
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        // The first filter date is three days before today, in dd/MM/yyyy.
        cal.add(Calendar.DATE, -3);
        Date ldDate = cal.getTime();
        mCvalue.setText(sdf.format(ldDate));
        mCoption.setSelection(0);

        final Calendar myCalendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            mCvalue.setText(sdf1.format(myCalendar.getTime()));
        };
        mCvalue.setOnClickListener(v -> {
            // Position 0 is the "Date" option
            if (mCoption.getSelectedItemPosition() == 0) {
                try {
                    int lYear = Integer.parseInt(mCvalue.getText().toString().substring(6, 10));
                    int lMonth = Integer.parseInt(mCvalue.getText().toString().substring(3, 5));
                    int lDay = Integer.parseInt(mCvalue.getText().toString().substring(0, 2));
                    DatePickerDialog ldateDialog = new DatePickerDialog(
                            v.getContext(), date, lYear, lMonth - 1, lDay);
                    ldateDialog.show();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(),  e.toString(), Toast.LENGTH_SHORT).show();
                    Log.d("Error", e.toString());
                }
            }
        });
        try {
            gvtable=findViewById(R.id.TableList);
            gvtable.setOnItemClickListener((parent, v, position, id) -> {
                if (v.getId()== R.id.BtnModify) {
                    // Opens the editor for this row's period, looked up by position in mAdata.
                    Intent detailIntent = new Intent(this, Pofr.class);
                    detailIntent.putExtra("Nid", mAdata.get(position));
                    QuatatoLauncher.launch(detailIntent);
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setMessage("Are you sure to delete this record?");
                    dialog.setTitle("Delete This");
                    dialog.setIcon(android.R.drawable.ic_menu_delete);
                    dialog.setPositiveButton("YES", (dialogInterface, which) -> {
                        try {
                            QuatatoConnection connection = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                            Connection cn;
                            cn = connection.CONN();
                            if (cn != null) {
                                // Removes the offerfl header row for this period; the statement
                                // itself does not touch offdet.
                                String query = "DELETE FROM " + MainActivity.sCmerchant + "_daily.dbo.offerfl WHERE Nid =" + String.valueOf(mAdata.get(position));
                                Statement stmt = cn.createStatement();
                                stmt.execute(query);
                                stmt.close();
                                cn.close();
                            }
                        } catch (Exception e) {
                            Log.d("Error", e.toString());
                        }
                        // Reloads whether or not the delete succeeded, so the grid matches the
                        // table.
                        DisplayItem();
                    });
                    dialog.setNegativeButton("NO", null);
                    dialog.create().show();
                }
            });
        } catch (Exception e) {
            Log.d("Error", e.toString());
        }
        ImageButton BtnSearch = findViewById(R.id.btnSearch);
        BtnSearch.setOnClickListener(v -> DisplayItem());
        DisplayItem();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if present.
        getMenuInflater().inflate(R.menu.menu_data, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            setResult(RESULT_FIRST_USER);
            finish();
            return true;
        }
        if (id == R.id.menu_add) {
            Intent detailIntent = new Intent(this, Pofr.class);
            // Nid 0 makes Pofr start a period that is created on its first saved item.
            detailIntent.putExtra("Nid", 0);
            QuatatoLauncher.launch(detailIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds mAdata and the row labels from hq_pofrbrow, then replaces the grid adapter. On
     * failure a toast shows the error and the grid shows whatever rows were read.
     */
    private void DisplayItem(){
        mAdata = new ArrayList<>();
        ArrayList<String> nameList = new ArrayList<>();
        CallableStatement cst=null;
        QuatatoConnection connection = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        Connection cn;
        try {
            cn = connection.CONN();
            if (cn != null) {
                // The procedure takes five named parameters: tCorder, tCvalue, tDdate, tLdaily and
                // tCid.
                cst = cn.prepareCall("{call dbo.hq_pofrbrow(?,?,?,?,?)}", ResultSet.TYPE_SCROLL_INSENSITIVE,
                        ResultSet.CONCUR_UPDATABLE);
                java.util.Date lDdate=new java.util.Date();
                // Position 0 is the only option, so the order, value and date parameters are
                // always set here. Text that fails to parse leaves lDdate at the current time.
                if(mCoption.getSelectedItemPosition()==0){
                    String lCvalue=mCvalue.getText().toString();
                    try {
                        lDdate = new SimpleDateFormat("dd/MM/yyyy").parse(lCvalue);
                    }catch (ParseException e){
                        Log.d("Error", e.toString());
                    }
                    java.sql.Date dSqlDate=new java.sql.Date(lDdate.getTime());
                    cst.setString("tCorder", "1");
                    cst.setString("tCvalue", "");
                    cst.setDate("tDdate", dSqlDate);
                }
                // The daily flag and the id come from MainActivity's static settings.
                cst.setBoolean("tLdaily", MainActivity.sLdaily);
                cst.setString(  "tCid", MainActivity.sCid);
                ResultSet result = cst.executeQuery();
                if(result.next()){
                    do{
                        mAdata.add(result.getInt("Nid"));
                        // Each label reads "start - end (description)", using the text the
                        // procedure returns for the dates.
                        nameList.add(result.getString("Ds_start")+" - "+result.getString("Ds_end")+" ("+result.getString("Cdesc")+")");
                    } while(result.next());
                }
                result.close();
                cst.close();
                cn.close();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),  e.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", e.toString());
        }
        DataAdapter adapter = new DataAdapter(this, nameList);
        gvtable.setAdapter(adapter);
        gvtable.setExpanded(true);
        gvtable.setFocusable(false);
    }
}
