/*
 * Lists stock-transfer records from the remote database and lets the user toggle a mark flag on
 * each one. DisplayItem calls the hq_trafmark stored procedure with the spinner's search mode,
 * value and user id. It fills mAdata with references and the grid with MarkViewList rows that
 * carry the text and the current Lmark state. Tapping a row's Lmark view runs an UPDATE that flips
 * the flag for that reference, using mAdata at the tapped position.
 */
package my.com.quatato.www.vknowoffice;

import static my.com.quatato.www.vknowoffice.MainActivity.sCdatabase;
import static my.com.quatato.www.vknowoffice.MainActivity.sCid;
import static my.com.quatato.www.vknowoffice.MainActivity.sCip;
import static my.com.quatato.www.vknowoffice.MainActivity.sCmerchant;
import static my.com.quatato.www.vknowoffice.MainActivity.sCpass;
import static my.com.quatato.www.vknowoffice.MainActivity.sCuser;

import android.app.DatePickerDialog;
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

public class Trafmark extends AppCompatActivity
{
    EditText mCvalue,mDvalue;
    private static Spinner mCoption;
    private static ArrayList<String> mAoption;
    private static ExpandableHeightGridView gvtable;
    SimpleDateFormat mCsdf; Calendar mDcalendar;
    DatePickerDialog.OnDateSetListener mDpicker;
    /**
     * References only, indexed by grid position; this is the single list the click handler needs
     * to find the row to update.
     */
    private static ArrayList<String> mAdata;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trafmark);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Stock Transfer");

        mCoption = findViewById(R.id.Coption);
        mAoption = new ArrayList<>();
        // Spinner positions 0 to 3 map to tCorder "1" to "4" in DisplayItem; "Date" must stay at
        // position 1.
        mAoption.add("Reference #"); mAoption.add("Date"); mAoption.add("Loc. From");  mAoption.add("Loc. To");
        ArrayAdapter aaOption = new ArrayAdapter<>(getApplicationContext(),R.layout.spinner_item, mAoption);
        mCoption.setAdapter(aaOption);
        mCoption.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {
            @Override public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
            {
                TextView text = findViewById(R.id.textOption);
                text.setText(mAoption.get(position));
                // Switching to Date rewrites the field from mDcalendar, keeping any date picked
                // earlier.
                if(mCoption.getSelectedItem().toString().equals("Date")) { mDvalue.setText(mCsdf.format(mDcalendar.getTime())); mCvalue.setVisibility(TextView.GONE); mDvalue.setVisibility(TextView.VISIBLE); }
                else { mCvalue.setVisibility(TextView.VISIBLE); mDvalue.setVisibility(TextView.GONE);}
            }
            @Override public void onNothingSelected(AdapterView<?> parent){}
        });

        mCvalue=findViewById(R.id.Cvalue);
        mDvalue  = findViewById(R.id.Dvalue);
        mCsdf=new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        mDcalendar = Calendar.getInstance();
        // The default search date here is three days before today; Calendar carries the
        // subtraction across month and year ends.
        mDcalendar.setTime(new Date()); mDcalendar.add(Calendar.DATE, -3);
        mDvalue.setText(mCsdf.format(mDcalendar.getTime()));
        // Position 1 is Date, so the first load searches from the default date.
        mCoption.setSelection(1);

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
            gvtable.setOnItemClickListener((parent, v, position, id) ->
            {
                // Only clicks on the Lmark view change data; clicks anywhere else in the row are
                // ignored.
                if(v.getId()==R.id.Lmark)
                {
                    QuatatoConnection ConnectionClass = new QuatatoConnection(sCmerchant, sCdatabase, sCuser, sCpass,sCip);
                    try
                    {
                    Connection con = ConnectionClass.CONN();
                    if (con != null)
                    {
                        // toggles the mark flag and records who marked it and when
                        String sSQL = " UPDATE lotr SET Lmark =IIF(Lmark =1,0,1), "
                                + " Cmark =?, Dmark =GETDATE()"
                                + " WHERE Cinvo =?";
                        PreparedStatement sStmt = con.prepareStatement(sSQL);
                        // The current user id from MainActivity is stored in Cmark, while Dmark
                        // gets the database server's time from GETDATE().
                        sStmt.setString(1, sCid);
                        // Matches by reference, so every lotr row with that Cinvo is toggled
                        // together.
                        sStmt.setString(2, mAdata.get(position));
                        sStmt.execute();
                        sStmt.close(); con.close();
                    }
                    }
                    catch (Exception ex) {Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show(); }
                }
            });
        }
        catch (Exception ex) { Log.d("Error", ex.toString()); }

        ImageButton btnSearch = findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(v -> DisplayItem());
        DisplayItem();
    }

    @Override public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        int id = item.getItemId();
        // Sends RESULT_FIRST_USER back to the caller before closing.
        if (id == android.R.id.home) { setResult(RESULT_FIRST_USER); finish(); return true; }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the grid from hq_trafmark results. The query and parameter handling match the
     * transfer browser, but each row also carries its Lmark boolean for the mark adapter.
     */
    private void DisplayItem()
    {
        mAdata = new ArrayList<>();
        ArrayList<MarkViewList> listitem = new ArrayList<>();
        QuatatoConnection ConnectionClass = new QuatatoConnection(sCmerchant, sCdatabase, sCuser, sCpass, sCip);
        CallableStatement cstmt;
        ResultSet rs = null;
        try
        {
            Connection connect = ConnectionClass.CONN();
            if (connect != null)
            {
                String sp1 ="{call dbo.hq_trafmark(?,?,?,?)}";	// to call SP
                cstmt = connect.prepareCall(sp1, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                // sqlDate defaults to now and is sent in every mode because the procedure always
                // takes four parameters.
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
                    // A parse failure leaves utilDate at the current time, so the search falls
                    // back to today.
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
                cstmt.setString("tCid", sCid);
                rs = cstmt.executeQuery();
                // The first rs.next() guards the do-while, so an empty result leaves both lists
                // empty.
                if (rs.next())
                {
                    do
                    {
                        mAdata.add(rs.getString("Cinvo"));
                        listitem.add(new MarkViewList(
                                rs.getString("Cinvo") + " (" + rs.getString("Ddate") + ")" + "\n" + rs.getString("Clo_fr") + " To " + rs.getString("Clo_to")
                                ,rs.getBoolean("Lmark") ));
                    } while (rs.next());
                }
                rs.close(); cstmt.close(); connect.close();
            }
        } catch (Exception ex) {Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();   Log.d("Error", ex.toString()); }
        // The adapter is set even when the query failed, so the grid then empties.
        MarkAdapter adp1 = new MarkAdapter(this, listitem);
        gvtable.setAdapter(adp1);
        gvtable.setExpanded(true);
        gvtable.setFocusable(false);
    }
}
