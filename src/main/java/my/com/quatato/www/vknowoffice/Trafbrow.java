/*
 * Shows a searchable list of stock-transfer records from the remote database and lets the user
 * add, edit or delete them. DisplayItem runs the hq_trafbrow stored procedure with the spinner's
 * search mode and value, then fills four parallel lists that the grid's click handler reads by row
 * position. Edit and add open Traf through QuatatoLauncher, and the list reloads when Traf returns
 * RESULT_FIRST_USER. Delete asks for confirmation, removes rows from lotr and then reloads. The
 * two permission flags from MainActivity decide whether edit and delete go ahead.
 */
package my.com.quatato.www.vknowoffice;

import static my.com.quatato.www.vknowoffice.MainActivity.sCdatabase;
import static my.com.quatato.www.vknowoffice.MainActivity.sCid;
import static my.com.quatato.www.vknowoffice.MainActivity.sCip;
import static my.com.quatato.www.vknowoffice.MainActivity.sCmerchant;
import static my.com.quatato.www.vknowoffice.MainActivity.sCpass;
import static my.com.quatato.www.vknowoffice.MainActivity.sCuser;
import static my.com.quatato.www.vknowoffice.MainActivity.sLtraf_d;
import static my.com.quatato.www.vknowoffice.MainActivity.sLtraf_m;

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
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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

public class Trafbrow extends AppCompatActivity
{
    /**
     * mCvalue holds free-text search values and mDvalue holds the date; the spinner listener keeps
     * exactly one of them visible.
     */
    EditText mCvalue,mDvalue;
    private static Spinner mCoption;
    private static ArrayList<String> mAoption;
    private static ExpandableHeightGridView gvtable;
    SimpleDateFormat mCsdf; Calendar mDcalendar;
    DatePickerDialog.OnDateSetListener mDpicker;
    /**
     * Parallel lists filled row by row in DisplayItem, so index i in each one describes grid
     * position i; the click handler relies on that alignment. Being static, they are shared by
     * every instance of this activity.
     */
    private static ArrayList<String> mAdata,mAdate,mAlo_fr,mAlo_to;
    /**
     * Reloads the list only when the launched Traf screen finishes with RESULT_FIRST_USER; any
     * other result code leaves the grid unchanged.
     */
    private static ActivityResultLauncher<Intent> QuatatoLauncher;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trafbrow);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Stock Transfer");

        mCoption = findViewById(R.id.Coption);
        mAoption = new ArrayList<>();
        // The order matters: spinner positions 0 to 3 become tCorder "1" to "4" in DisplayItem,
        // and position 1 must be "Date" for the date picker path.
        mAoption.add("Reference #"); mAoption.add("Date"); mAoption.add("Loc. From");  mAoption.add("Loc. To");
        QuatatoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> { if (result.getResultCode() == RESULT_FIRST_USER) { DisplayItem(); }});
        ArrayAdapter aaOption = new ArrayAdapter<>(getApplicationContext(),R.layout.spinner_item, mAoption);
        mCoption.setAdapter(aaOption);
        mCoption.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {
            @Override public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
            {
                TextView text = findViewById(R.id.textOption);
                text.setText(mAoption.get(position));
                // Switching to Date rewrites the field from mDcalendar, so a date picked earlier
                // is kept rather than reset.
                if(mCoption.getSelectedItem().toString().equals("Date")) { mDvalue.setText(mCsdf.format(mDcalendar.getTime())); mCvalue.setVisibility(TextView.GONE); mDvalue.setVisibility(TextView.VISIBLE); }
                else { mCvalue.setVisibility(TextView.VISIBLE); mDvalue.setVisibility(TextView.GONE);}
            }
            @Override public void onNothingSelected(AdapterView<?> parent){}
        });

        mCvalue=findViewById(R.id.Cvalue);
        mDvalue  = findViewById(R.id.Dvalue);
        mCsdf=new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        mDcalendar = Calendar.getInstance();
        // The default search date is one day before today; Calendar rolls across month and year
        // ends, so the 1st becomes the last day of the previous month.
        mDcalendar.setTime(new Date()); mDcalendar.add(Calendar.DATE, -1);
        mDvalue.setText(mCsdf.format(mDcalendar.getTime()));
        // Selecting position 1 (Date) before the first DisplayItem call means the initial load
        // searches by yesterday's date.
        mCoption.setSelection(1);

        // The picker's month is zero-based, like Calendar.MONTH, so it is stored without
        // adjustment.
        mDpicker = (view, year, monthOfYear, dayOfMonth) ->
        {
            mDcalendar.set(Calendar.YEAR, year);
            mDcalendar.set(Calendar.MONTH, monthOfYear);
            mDcalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            mDvalue.setText(mCsdf.format(mDcalendar.getTime()));
        };
        mDvalue.setOnClickListener(v -> new DatePickerDialog(v.getContext(),mDpicker, mDcalendar.get(Calendar.YEAR),mDcalendar.get(Calendar.MONTH),mDcalendar.get(Calendar.DAY_OF_MONTH)).show());

        try
        {
            gvtable = findViewById(R.id.TableList);
            // The id of the clicked child view decides the action: BtnModify opens the editor, and
            // any other id takes the delete path.
            gvtable.setOnItemClickListener((parent, v, position, id) ->
            {
                if(v.getId()==R.id.BtnModify)
                {
                    if(sLtraf_m)
                    {
                        Intent i = new Intent(this, Traf.class);
                        // The extras come from the parallel lists at the clicked position, so Traf
                        // gets the reference, both locations and the date of that row.
                        i.putExtra("Cinvo", mAdata.get(position));
                        i.putExtra("Clo_fr", mAlo_fr.get(position));
                        i.putExtra("Clo_to", mAlo_to.get(position));
                        i.putExtra("Ddate", mAdate.get(position));
                        QuatatoLauncher.launch(i);
                    } else { Toast.makeText(this, "You are not Right To Delete", Toast.LENGTH_SHORT).show(); }
                }
                else
                {
                    // Delete is allowed only when the delete-permission flag from MainActivity is
                    // set.
                    if(sLtraf_d==true)
                    {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                        alertDialogBuilder.setMessage("Are you sure to delete this record?"); alertDialogBuilder.setTitle("Delete This"); alertDialogBuilder.setIcon(android.R.drawable.ic_menu_delete);
                        alertDialogBuilder.setPositiveButton("YES", (dialog, which) ->
                        {
                            QuatatoConnection ConnectionClass = new QuatatoConnection(sCmerchant, sCdatabase, sCuser, sCpass,sCip);
                            try
                            {
                                Connection con_D = ConnectionClass.CONN();
                                if (con_D != null)
                                {
                                    // Removes every lotr row whose Cinvo matches the clicked
                                    // reference; the value is bound as a parameter rather than
                                    // joined into the SQL.
                                    String DsqlCreate = "DELETE FROM lotr" + " WHERE " + "Cinvo" +" =?";
                                    PreparedStatement DstmtCreate = con_D.prepareStatement(DsqlCreate);
                                    DstmtCreate.setString(1, mAdata.get(position));
                                    DstmtCreate.execute();
                                    DstmtCreate.close(); con_D.close();
                                }
                            }
                            catch (Exception ex) { Log.d("Error", ex.toString()); }
                            // The reload runs after the delete succeeds, fails or finds no
                            // connection, so the grid always shows the database's current state.
                            DisplayItem();
                        } );
                        alertDialogBuilder.setNegativeButton("NO", null); alertDialogBuilder.create().show();
                    } else { Toast.makeText(this, "You are not Right To Delete", Toast.LENGTH_SHORT).show(); }
                }
            });
        }
        catch (Exception ex) { Log.d("Error", ex.toString()); }

        ImageButton btnSearch = findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(v -> DisplayItem());
        // Initial load, using the default Date mode and yesterday's date.
        DisplayItem();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) { getMenuInflater().inflate(R.menu.menu_data, menu); return true; }

    @Override public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        int id = item.getItemId();
        // Returning RESULT_FIRST_USER lets a caller that uses the same convention refresh its own
        // view.
        if (id == android.R.id.home) { setResult(RESULT_FIRST_USER); finish(); return true; }
        else if (id == R.id.menu_add)
        {
            Intent i = new Intent(this, Traf.class);
            // Empty extras tell Traf that it is creating a new record rather than editing an
            // existing one.
            i.putExtra("Cinvo", "");
            i.putExtra("Clo_fr", "");
            i.putExtra("Clo_to", "");
            i.putExtra("Ddate", "");
            QuatatoLauncher.launch(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Queries transfers that match the chosen search mode and rebuilds the grid. The data lists
     * are replaced, not cleared, so positions always match the new adapter.
     */
    private void DisplayItem()
    {
        mAdata = new ArrayList<>();
        mAlo_fr = new ArrayList<>();
        mAlo_to = new ArrayList<>();
        mAdate = new ArrayList<>();
        ArrayList<String> listitem = new ArrayList<>();
        QuatatoConnection ConnectionClass = new QuatatoConnection(sCmerchant, sCdatabase, sCuser, sCpass, sCip);
        CallableStatement cstmt;
        ResultSet rs = null;
        try
        {
            Connection connect = ConnectionClass.CONN();
            if (connect != null)
            {
                String sp1 ="{call dbo.hq_trafbrow(?,?,?,?)}";	// to call SP
                cstmt = connect.prepareCall(sp1, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                // sqlDate defaults to now; the non-date modes still send it because the procedure
                // takes all four parameters every time.
                java.util.Date utilDate = new java.util.Date(); java.sql.Date sqlDate = new java.sql.Date(utilDate.getTime());

                if (mCoption.getSelectedItemPosition()==0)
                {
                    cstmt.setString("tCorder", "1");
                    cstmt.setString("tCvalue", mCvalue.getText().toString());
                    cstmt.setDate("tDdate", sqlDate);
                }
                if (mCoption.getSelectedItemPosition()==1)
                {
                    String sDate1=mDvalue.getText().toString();
                    // If the text can't be parsed, utilDate keeps the current time, so the search
                    // falls back to today.
                    try { utilDate = new SimpleDateFormat("dd/MM/yyyy").parse(sDate1); } catch (ParseException e) { Log.d("Error", e.toString()); }
                    sqlDate = new java.sql.Date(utilDate.getTime());
                    cstmt.setString("tCorder", "2");
                    cstmt.setString("tCvalue", "");
                    cstmt.setDate("tDdate", sqlDate);
                }
                if (mCoption.getSelectedItemPosition()==2)
                {
                    cstmt.setString("tCorder", "3");
                    cstmt.setString("tCvalue", mCvalue.getText().toString());
                    cstmt.setDate("tDdate", sqlDate);
                }
                if (mCoption.getSelectedItemPosition()==3)
                {
                    cstmt.setString("tCorder", "4");
                    cstmt.setString("tCvalue", mCvalue.getText().toString());
                    cstmt.setDate("tDdate", sqlDate);
                }
                // tCid comes from MainActivity and is passed with every search mode.
                cstmt.setString("tCid", sCid);
                rs = cstmt.executeQuery();
                // rs.next() is checked once before the do-while, so an empty result adds nothing
                // and the grid shows no rows.
                if (rs.next())
                {
                    do
                    {
                        mAdata.add(rs.getString("Cinvo"));
                        mAlo_fr.add(rs.getString("Clo_fr"));
                        mAlo_to.add(rs.getString("Clo_to"));
                        mAdate.add(rs.getString("Ddate"));
                        // Each row is shown on two lines, for example "T1 (Ddate)" and then "A To
                        // B", where A and B are the from and to locations.
                        listitem.add(rs.getString("Cinvo") + " (" + rs.getString("Ddate") + ")" + "\n" + rs.getString("Clo_fr") + " To " + rs.getString("Clo_to"));
                    } while (rs.next());
                }
                // These closes run only on the success path; an exception skips them and shows its
                // text in a toast.
                rs.close(); cstmt.close(); connect.close();
            }
        } catch (Exception ex) {Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();   Log.d("Error", ex.toString()); }
        // The adapter is set even after a failure, so the grid then shows an empty list.
        DataAdapter adp1 = new DataAdapter(this, listitem);
        gvtable.setAdapter(adp1);
        gvtable.setExpanded(true);
        gvtable.setFocusable(false);
    }
}
