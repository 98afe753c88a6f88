/*
 * Lets the user edit one offer period and its discounted items against a SQL Server database.
 * onCreate loads the item grid through DisplayItem, fills the two date fields and, for a saved
 * period, reads the stored header. It then wires the date pickers and the Enter keys on the item
 * and rate fields. Pressing Enter on the item runs getBarcode to check the rate and resolve the
 * barcode. It then inserts or updates the offerfl header and inserts an offdet row. The static
 * pNid, pCnewitm and sNdate carry state between these listeners. Every database step opens its own
 * QuatatoConnection from MainActivity's static settings.
 */
package my.com.quatato.www.vknowoffice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Edits one offer period: a header row in offerfl (start date, end date, description) and its item
 * rows in offdet. The "Nid" extra selects the header, whose stored dates and description are shown,
 * and 0 means a header that has not been saved yet.
 */
public class Pofr extends AppCompatActivity {

    ExpandableHeightGridView gvproduct;
    Activity mActivity;
    /**
     * Rebuilt by each DisplayItem call, so grid positions passed to the click listener index into
     * the list currently shown.
     */
    ArrayList<DataViewList> DataQtyList;
    DataDetailAdapter adapter;
    SharedPreferences appPrefs;
    /**
     * Read from the "Lsound" preference, defaulting to false; when true a notification sound plays
     * after each item save.
     */
    private boolean pLsound;

    /**
     * Set to 1 or 2 by the date field that was clicked, just before its picker opens; the shared
     * OnDateSetListener reads it to decide which field gets the picked date.
     */
    private static int sNdate=1;
    /**
     * Reset to empty and then filled by getBarcode from the lookup row; the item save inserts it
     * as the offdet item code, so getBarcode must succeed before that insert.
     */
    private static String pCnewitm;
    private static EditText mDdate1;
    private static EditText mDdate2;
    private static EditText mCdesc;
    private static EditText mCitem;
    private static EditText mNrate;

    /**
     * For a new period, stays 0 until the first item is saved. The header insert then replaces it
     * with the generated Nid, so later items update that header instead of creating a new one.
     */
    private static Integer pNid;

    /**
     * Used by the menu to open Pofrpost; a RESULT_FIRST_USER return reloads the item grid.
     */
    private static ActivityResultLauncher<Intent> QuatatoLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pofr);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Get a support ActionBar corresponding to this toolbar
        ActionBar actionBar = getSupportActionBar();
        // Enable the Up button
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Offer Period Detail");
        mActivity = this;
        // Read values
        appPrefs = getApplicationContext().getSharedPreferences(MainActivity.sCprefer, Context.MODE_PRIVATE);
        pLsound = appPrefs.getBoolean("Lsound", false);
        Intent callerIntent = getIntent();
        Bundle packageFromCaller = callerIntent.getExtras();
        // Bundle.getInt gives 0 when "Nid" is absent, which this screen treats as a period not yet
        // saved.
        pNid = packageFromCaller.getInt("Nid");

        mDdate1 = findViewById(R.id.Ddate1);
        mDdate2 = findViewById(R.id.Ddate2);
        mCdesc = findViewById(R.id.Cdesc);
        mCitem = findViewById(R.id.Citem);
        mNrate = findViewById(R.id.Nrate);

        // Registered in onCreate because an activity result launcher must be registered before the
        // activity is started.
        QuatatoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_FIRST_USER) {
                DisplayItem();
            }
        });
        try {
            gvproduct=findViewById(R.id.ItemList);
            // A click on a view whose id is BtnModify edits the row; a click on any other view
            // leads to the delete prompt.
            gvproduct.setOnItemClickListener((parent, view, position, id) -> {
                if (view.getId()== R.id.BtnModify) {
                    // The short code goes into the item field, which is disabled until Enter on
                    // the rate field enables it again, so only the rate can be changed for this
                    // row.
                    mCitem.setText(DataQtyList.get(position).Cshort_cd);
                    mCitem.setEnabled(false);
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
                                // Deletes by the stored Citem of the row, not by the short code
                                // shown, together with the current pNid.
                                String query = "DELETE FROM " + MainActivity.sCmerchant + "_daily.dbo.offdet WHERE Nid =? AND Citem =?";
                                PreparedStatement stmt = cn.prepareStatement(query);
                                stmt.setInt(1, pNid);
                                stmt.setString(2, DataQtyList.get(position).Citem);
                                stmt.execute();
                                stmt.close();
                                cn.close();
                            }
                        } catch (Exception e) {
                            Log.d("Error", e.toString());
                        }
                        // Runs even when the delete failed or no connection was made, so the grid
                        // shows whatever the table now holds.
                        DisplayItem();
                    });
                    dialog.setNegativeButton("NO", null);
                    dialog.create().show();
                }
            });
        } catch (Exception e) {
            Log.d("Error", e.toString());
        }
        // gvproduct must already be found here, because DisplayItem sets its adapter.
        DisplayItem();

        // Defaults are tomorrow for the start and seven days after that for the end (today plus
        // 8). For a saved period, the stored header overwrites them just below.
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DATE, 1);
        Date ldDate = now.getTime();
        now.add(Calendar.DATE, 7);
        Date lpDate = now.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        mDdate1.setText(sdf.format(ldDate));
        mDdate2.setText(sdf.format(lpDate));
        // An opened period shows its header as stored.
        if (pNid != 0) {
            try {
                QuatatoConnection connection = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                Connection cn = connection.CONN();
                if (cn != null) {
                    // CONVERT style 103 returns dd/mm/yyyy text, the same layout the pickers write
                    // and the click handlers parse by fixed positions.
                    PreparedStatement stmt = cn.prepareStatement("SELECT CONVERT(VARCHAR(10), Ds_start, 103) AS Ds_start, CONVERT(VARCHAR(10), Ds_end, 103) AS Ds_end, Cdesc FROM " + MainActivity.sCmerchant + "_daily.dbo.offerfl WHERE Nid =?");
                    stmt.setInt(1, pNid);
                    ResultSet result = stmt.executeQuery();
                    if (result.next()) {
                        mDdate1.setText(result.getString("Ds_start"));
                        mDdate2.setText(result.getString("Ds_end"));
                        mCdesc.setText(result.getString("Cdesc"));
                    }
                    result.close();
                    stmt.close();
                    cn.close();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                Log.d("Error", e.toString());
            }
        }
        final Calendar myCalendar = Calendar.getInstance();
        // One Calendar is shared by both pickers; each pick sets year, month and day, then formats
        // the result as dd/MM/yyyy.
        final DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            if (sNdate==1) {
                mDdate1.setText(sdf1.format(myCalendar.getTime()));
            } else {
                mDdate2.setText(sdf1.format(myCalendar.getTime()));
            }
        };
        mDdate1.setOnClickListener(v -> {
            sNdate=1;
            int lYear, lMonth, lDay;
            try {
                // Reads the field by position in dd/MM/yyyy: characters 0-1 are the day, 3-4 the
                // month and 6-9 the year. Text shorter than 10 characters or not numeric throws,
                // shows a toast and opens no picker.
                lYear = Integer.parseInt(mDdate1.getText().toString().substring(6,10));
                lMonth= Integer.parseInt(mDdate1.getText().toString().substring(3,5));
                lDay  = Integer.parseInt(mDdate1.getText().toString().substring(0,2));
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                Log.d("Error", e.toString());
                return;
            }
            // The month is lowered by 1 because DatePickerDialog counts months from 0.
            DatePickerDialog ldateDialog = new DatePickerDialog(v.getContext(), date, lYear,lMonth-1,lDay);
            // Range runs from the 1st of last month to the last day of this month. If today is the
            // 15th of month M, the minimum is the 1st of M-1. The maximum goes to the 15th of M+1,
            // then the 1st of M+1, then back one day to the last day of M.
            Calendar lCal = Calendar.getInstance();
            lCal.add(Calendar.MONTH, -1);
            lCal.set(Calendar.DATE, 1);
            ldateDialog.getDatePicker().setMinDate(lCal.getTimeInMillis());
            lCal = Calendar.getInstance();
            lCal.add(Calendar.MONTH, 1);
            lCal.set(Calendar.DATE, 1);
            lCal.add(Calendar.DATE, -1);
            ldateDialog.getDatePicker().setMaxDate(lCal.getTimeInMillis());
            ldateDialog.show();
        });
        mDdate2.setOnClickListener(v -> {
            sNdate=2;
            int lYear, lMonth, lDay;
            try {
                // Same parsing and range as the start date; sNdate is 2 so the picked date goes to
                // the end field.
                lYear = Integer.parseInt(mDdate2.getText().toString().substring(6,10));
                lMonth= Integer.parseInt(mDdate2.getText().toString().substring(3,5));
                lDay  = Integer.parseInt(mDdate2.getText().toString().substring(0,2));
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                Log.d("Error", e.toString());
                return;
            }
            DatePickerDialog ldateDialog = new DatePickerDialog(
                    v.getContext(), date, lYear, lMonth-1, lDay);
            Calendar lCal = Calendar.getInstance();
            lCal.add(Calendar.MONTH, -1);
            lCal.set(Calendar.DATE, 1);
            ldateDialog.getDatePicker().setMinDate(lCal.getTimeInMillis());
            lCal = Calendar.getInstance();
            lCal.add(Calendar.MONTH, 1);
            lCal.set(Calendar.DATE, 1);
            lCal.add(Calendar.DATE, -1);
            ldateDialog.getDatePicker().setMaxDate(lCal.getTimeInMillis());
            ldateDialog.show();
        });
        // Enter on the item field validates and saves one item row; other keys pass through with
        // false.
        mCitem.setOnKeyListener((view, keyCode, event) -> {
            boolean result = false;
            if((event.getAction()==KeyEvent.ACTION_DOWN)&&(keyCode==KeyEvent.KEYCODE_ENTER)) {
                String lCbarcode1= mCitem.getText().toString();
                // matches("") is true only for empty text.
                if(lCbarcode1.matches("")){
                    Toast.makeText(view.getContext(), "Please Key In the Item.", Toast.LENGTH_SHORT).show();
                }else{
                    // Checks that the rate is positive and looks up the barcode, setting pCnewitm
                    // on success.
                    result=getBarcode(lCbarcode1);
                    if(result){
                        try{
                            QuatatoConnection connection = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                            Connection cn;
                            cn = connection.CONN();
                            if(cn!=null){
                                // The header is inserted only on the first item. OUTPUT
                                // Inserted.Nid returns the new key from the same statement, so
                                // pNid is set before the detail insert uses it. Later items
                                // write the shown dates and description back to the header.
                                if (pNid==0) {
                                    String query="INSERT INTO "+MainActivity.sCmerchant+"_daily.dbo.offerfl (Ds_start, Ds_end, Cdesc) OUTPUT Inserted.Nid VALUES ("+
                                            "CONVERT(DATE,?,103), "+
                                            "CONVERT(DATE,?,103), "+
                                            "?)";
                                    PreparedStatement stmt = cn.prepareStatement(query);
                                    stmt.setString(1, mDdate1.getText().toString());
                                    stmt.setString(2, mDdate2.getText().toString());
                                    stmt.setString(3, mCdesc.getText().toString());
                                    ResultSet result1 = stmt.executeQuery();
                                    // The insert returns one row; the loop leaves pNid at its Nid.
                                    while (result1.next()){
                                        pNid=result1.getInt("Nid");
                                    }
                                    result1.close();
                                } else {
                                    // Keeps the header in step with the fields on screen each time
                                    // another item is added.
                                    String query = "UPDATE "+MainActivity.sCmerchant+"_daily.dbo.offerfl SET Ds_start =CONVERT(DATE,?,103), " +
                                            "Ds_end =CONVERT(DATE,?,103), Cdesc =? "+
                                            "WHERE Nid ="+pNid;
                                    PreparedStatement stmt = cn.prepareStatement(query);
                                    stmt.setString(1, mDdate1.getText().toString());
                                    stmt.setString(2, mDdate2.getText().toString());
                                    stmt.setString(3, mCdesc.getText().toString());
                                    stmt.execute();
                                }
                                // Inserts positionally as Nid, item code and rate, so it depends
                                // on offdet having exactly these three columns in this order.
                                String SQL = "INSERT INTO "+MainActivity.sCmerchant+"_daily.dbo.offdet VALUES (?,?,?)";
                                PreparedStatement stmt = cn.prepareStatement(SQL);
                                stmt.setInt(1, pNid);
                                stmt.setString(2, pCnewitm);
                                // getBarcode has already parsed this text and rejected values of 0
                                // or below.
                                stmt.setInt(3, Integer.parseInt(mNrate.getText().toString()));
                                stmt.execute();
                                stmt.close();
                                cn.close();
                            }
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                            Log.d("Error", e.toString());
                        }
                        // The sound is tied to the save attempt, so it also plays when the insert
                        // above failed and only a toast was shown.
                        if (pLsound) {
                            try{
                                // Play notification (Beep) Sound
                                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                Ringtone r = RingtoneManager.getRingtone(this, notification);
                                r.play();
                            } catch (Exception e) {
                                Log.d("Error", e.toString());
                            }
                        }
                        // Clears the field for the next scan and reloads the grid from the
                        // database.
                        mCitem.setText("");
                        DisplayItem();
                    }
                }
                // When the item was empty or getBarcode rejected it, focus stays on the item field
                // for another try.
                if (!result) {
                    mCitem.requestFocus();
                }
            }
            // Returning true consumes the Enter only after a save attempt; otherwise the key keeps
            // its default handling.
            return result;
        });
        // Enter on the rate unlocks the item field that a row's Modify locked, and only warns.
        // Returning false leaves the key to its default handling, which moves on to the item, and
        // getBarcode checks the rate again before any save.
        mNrate.setOnKeyListener((view, keyCode, event) -> {
            if((event.getAction()==KeyEvent.ACTION_DOWN)&&(keyCode==KeyEvent.KEYCODE_ENTER)){
                mCitem.setEnabled(true);
                // Empty text counts as 0, so an empty rate gets the warning.
                int lNrate = (mNrate.getText().toString().matches("")) ? 0
                        : Integer.parseInt(mNrate.getText().toString());
                if(lNrate<=0){
                    Toast.makeText(getApplicationContext(),"Discount Rate must greater than 0",Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_extract, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if(id == android.R.id.home){
            // RESULT_FIRST_USER is the code the calling browser's launcher checks before reloading
            // its list.
            setResult(RESULT_FIRST_USER);
            finish();
            return true;
        }
        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_extract) {
            // Passes the current pNid, which is still 0 if no item has been saved for a new
            // period.
            Intent detailIntent = new Intent(this, Pofrpost.class);
            detailIntent.putExtra("Nid", pNid);
            QuatatoLauncher.launch(detailIntent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only when the rate is positive and the barcode lookup returns a row with a
     * non-empty Cshort_cd. On any other result it shows an "Invalid Barcode" dialog, or a toast
     * for the rate, and returns false.
     */
    private boolean getBarcode(String pCbarcode){
        pCnewitm = "";
        int lNrate = (mNrate.getText().toString().matches("")) ? 0
                : Integer.parseInt(mNrate.getText().toString());
        if(lNrate<=0){
            Toast.makeText(getApplicationContext(),"Discount Rate must greater than 0",Toast.LENGTH_SHORT).show();
            return false;
        }
        String sReturn = "";
        QuatatoConnection connection = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        Connection cn;
        try {
            cn = connection.CONN();
            if (cn != null) {
                // Calls the table-valued function query_barcode with the scanned text; only the
                // first returned row is used.
                String SQL = "SELECT * FROM [dbo].[query_barcode] (?)";
                PreparedStatement stmt = cn.prepareStatement(SQL);
                stmt.setString(1, pCbarcode);
                ResultSet result = stmt.executeQuery();
                if(result.next()){
                    sReturn    =result.getString("Cshort_cd");
                    pCnewitm    =result.getString("Cnewitm");
                }
                result.close();
                stmt.close();
                cn.close();
            }
        } catch (Exception e) {
            Log.d("Error", e.toString());
        }
        // A missing row, a null connection or a caught exception all leave sReturn empty and land
        // here.
        if (sReturn.matches("")) {
            Uri notification;
            if (!pLsound) {
                try {
                    // Play notification (Beep) Sound
                    notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(this, notification);
                    r.play();
                } catch (Exception e) {
                    Log.d("Error", e.toString());
                }
            }
            androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
            dialog.setMessage(pCbarcode);
            dialog.setTitle("Invalid Barcode");
            dialog.setIcon(android.R.drawable.ic_menu_edit);
            dialog.setPositiveButton("OK", (dialogInterface, which) -> {
                mCitem.setText("");
                mCitem.requestFocus();
            });
            // "Wait" shows the same dialog again from the builder, so the bad barcode stays on
            // screen until OK clears the field.
            dialog.setNegativeButton("Wait", (dialog1, which) -> {
                dialog.show();
            });
            dialog.create().show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reloads every offdet row for pNid, joined to loitemm for the short code and description, and
     * replaces the grid's adapter. On failure the grid shows an empty list.
     */
    private void DisplayItem(){
        DataQtyList = new ArrayList<>();
        String SQL;
        QuatatoConnection connection = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        Connection cn;
        try {
            cn = connection.CONN();
            if (cn != null) {
                // Builds a display code from fixed slices of Citem: characters 1-2, 3-18 and
                // 19-26, then 27-31 and 32-36 only when not blank, joined by '-' with trailing
                // spaces trimmed. For example, slices "AB", "SHIRT" and "RED" with blank rest give
                // "AB-SHIRT-RED".
                SQL="SELECT d.*, SUBSTRING(h.Citem,1,2) +'-' +RTRIM(SUBSTRING(h.Citem,3,16)) +'-' +RTRIM(SUBSTRING(h.Citem,19,8)) "+
                "+IIF(SUBSTRING(h.Citem,27,5) !='', '-' +RTRIM(SUBSTRING(h.Citem,27,5)), '') "+
                "+IIF(SUBSTRING(h.Citem,32,5) !='', '-' +RTRIM(SUBSTRING(h.Citem,32,5)), '') AS Cnewitm, h.Cshort_cd, h.Cdesc FROM loitemm h, "+MainActivity.sCmerchant+"_daily.dbo.offdet d "+
                "WHERE h.Citem =d.Citem AND d.Nid ="+pNid;
                Statement stmt = cn.createStatement();
                ResultSet result = stmt.executeQuery(SQL);
                if(result.next()){
                    do{
                        // Rows are tagged "POFR" and carry the rate in the Nrate slot; the other
                        // numeric slots are passed as 0.
                        DataQtyList.add(new DataViewList("POFR",
                                result.getString("Citem"), result.getString("Cnewitm"),
                                result.getString("Cshort_cd"),
                                result.getString("Cdesc"),
                                "","",0.0,0.0,
                                result.getDouble("Nrate"),
                                0.0));
                    } while(result.next());
                }
                result.close();
                stmt.close();
                cn.close();
            }
        } catch (Exception e) {
            Log.d("Error", e.toString());
        }
        // A new adapter is built on every reload; setFocusable(false) keeps the grid from taking
        // focus from the input fields.
        adapter = new DataDetailAdapter(this, DataQtyList);
        gvproduct.setAdapter(adapter);
        gvproduct.setExpanded(true);
        gvproduct.setFocusable(false);
    }
}
