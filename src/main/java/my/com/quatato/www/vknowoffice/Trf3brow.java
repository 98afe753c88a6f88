/*
 * Lists stock transfer packing records for the current user and lets them be searched, opened or
 * deleted. onCreate builds a search spinner that toggles between a date field and a text field,
 * wires a grid click handler and a search button, then calls DisplayItem. DisplayItem runs the
 * hq_trf3brow procedure and fills four static record lists and the display text together, so grid
 * position i indexes the same record in each. A row click either launches Trf3 with that record's
 * values or, after a taskfl check and a confirmation dialog, deletes the record from trfl. A
 * RESULT_FIRST_USER return from Trf3 and each delete both reload the grid through DisplayItem.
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

public class Trf3brow extends AppCompatActivity {

    /**
     * Registered in onCreate; both the add menu item and the row click launch Trf3 through it, so
     * its callback is where a return from Trf3 reloads the grid.
     */
    private static ActivityResultLauncher<Intent> QuatatoLauncher;

    private static ExpandableHeightGridView gvtable;
    /**
     * Record ids, source locations, target locations and dates, rebuilt together by DisplayItem so
     * index i of each list matches grid position i; the click handler reads them by position, so
     * they must keep the same length and order as the adapter's rows.
     */
    private static ArrayList<Integer> mAdata;
    private static ArrayList<String> mAlo_fr;
    private static ArrayList<String> mAlo_to;
    private static ArrayList<String> mAdate;
    private static ArrayList<String> mAoption;
    /**
     * Formats dates as dd/MM/yyyy; DisplayItem parses mDvalue back with the same pattern, so
     * changing one requires changing the other.
     */
    SimpleDateFormat mCsdf;
    /**
     * Holds the date shown in mDvalue; it starts 30 days before today and is updated by the date
     * picker.
     */
    Calendar mDcalendar;
    Spinner mCoption;
    EditText mCvalue;
    EditText mDvalue;

    DatePickerDialog.OnDateSetListener mDpicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trf4brow);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Stock Transfer Packing");

        // Clears the shared temporary id held on MainActivity each time this screen is created.
        MainActivity.sCtmpid ="";

        //Launch Transfer Activity For Result
        QuatatoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    //Refresh the list when the launched activity returns 1
                    if (result.getResultCode() == RESULT_FIRST_USER){
                        DisplayItem();
                    }
                });

        mCoption = findViewById(R.id.Coption);
        //Search By List Add
        mAoption = new ArrayList<>();
        // DisplayItem reads getSelectedItemPosition, so this order fixes the search: 0 is date, 1
        // from-location, 2 to-location, 3 id number; reordering these labels changes which search
        // runs.
        mAoption.add("Date");
        mAoption.add("Loc. From");
        mAoption.add("Loc. To");
        mAoption.add("ID #");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getApplicationContext(),
                R.layout.spinner_item, mAoption);
        mCoption.setAdapter(dataAdapter);
        // This listener uses mDvalue, mCsdf and mDcalendar, which are assigned further down in
        // onCreate, so they must be set before the spinner reports a selection.
        mCoption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Get the current value at the position
                TextView textView = findViewById(R.id.textOption);
                textView.setText(mAoption.get(position));

                // Show the date field for "Date", otherwise the text field
                if (mCoption.getSelectedItem().toString().equals("Date")) {
                    // Resetting the text from mDcalendar shows the last picked date, or the
                    // 30-days-back default, whenever Date is chosen again.
                    mDvalue.setText(mCsdf.format(mDcalendar.getTime()));
                    mCvalue.setVisibility(View.GONE);
                    mDvalue.setVisibility(View.VISIBLE);
                } else {
                    mCvalue.setVisibility(View.VISIBLE);
                    mDvalue.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mCvalue = findViewById(R.id.Cvalue);
        mDvalue = findViewById(R.id.Dvalue);
        mCsdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        mDcalendar = Calendar.getInstance();
        mDcalendar.setTime(new Date()); //Assign Current Date To Calendar
        // Default search start is 30 days back; for example a run on 15/03 of a non-leap year
        // shows 13/02.
        mDcalendar.add(Calendar.DAY_OF_MONTH, -30);
        mDvalue.setText(mCsdf.format(mDcalendar.getTime()));
        // Position 0 selects the date search, so the screen opens with the date field showing.
        mCoption.setSelection(0);

        // DatePickerDialog passes a zero-based month, which matches Calendar.MONTH, so it is
        // stored without adjustment.
        mDpicker = (view, year, monthOfYear, dayOfMonth) -> {
            mDcalendar.set(Calendar.YEAR, year);
            mDcalendar.set(Calendar.MONTH, monthOfYear);
            mDcalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            mDvalue.setText(mCsdf.format(mDcalendar.getTime()));
        };

        // The picker opens on the date currently held in mDcalendar rather than on today.
        mDvalue.setOnClickListener(view -> new DatePickerDialog(view.getContext(), mDpicker, mDcalendar
                .get(Calendar.YEAR), mDcalendar.get(Calendar.MONTH),
                mDcalendar.get(Calendar.DAY_OF_MONTH)).show());

        // Array list for TableList
        try {
            gvtable = findViewById(R.id.TableList);
            // A click whose view id is BtnModify edits the record; any other click on the row is
            // treated as a delete request.
            gvtable.setOnItemClickListener((parent, view, position, id) -> {
                if (view.getId() == R.id.BtnModify){
                    Intent intent = new Intent(Trf3brow.this,
                            Trf3.class);
                    // Passes the record's id, locations and date so Trf3 can open that transfer;
                    // the add menu passes 0 and empty strings instead.
                    intent.putExtra("Nid", mAdata.get(position));
                    intent.putExtra("Clo_fr",  mAlo_fr.get(position));
                    intent.putExtra("Clo_to",  mAlo_to.get(position));
                    intent.putExtra("Ddate",  mAdate.get(position));
                    QuatatoLauncher.launch(intent);
                } else {
                    boolean Lcheck = false;
                    QuatatoConnection myConnHelper = new QuatatoConnection(MainActivity.sCmerchant,
                            MainActivity.sCdatabase,
                            MainActivity.sCuser,
                            MainActivity.sCpass,
                            MainActivity.sCip);
                    try {
                        Connection myCon = myConnHelper.CONN();
                        if (myCon != null) {
                            Statement myStmt;
                            ResultSet myRs;
                            // Looks for a 'Trf Rcv' header task with no settle date whose document
                            // number equals this record id; any matching row blocks the delete.
                            String sql = "SELECT * FROM " + MainActivity.sCmerchant +
                                    "_daily.dbo.taskfl WHERE Ctype ='Trf Rcv'"
                                    + " AND Lheader =1"
                                    + " AND Dsettle is null"
                                    + " AND Cdoc_no ='" + mAdata.get(position)+ "'";
                            myStmt = myCon.createStatement();
                            myRs = myStmt.executeQuery(sql);

                            if(myRs.next()) {
                                // Only the existence of a row matters, so reading the first one is
                                // enough.
                                Lcheck = true;
                            }
                            myRs.close();
                            myStmt.close();
                            myCon.close();
                        }
                    } catch (Exception e) {
                        // If the check throws, Lcheck stays false, so the delete dialog is still
                        // offered.
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                    }
                    if (Lcheck) {
                        Toast.makeText(getApplicationContext(), "Close the Chatting", Toast.LENGTH_SHORT).show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Trf3brow.this);
                        builder.setMessage("Are you sure to delete this record?");
                        builder.setTitle("Delete This");
                        builder.setIcon(android.R.drawable.ic_menu_delete);
                        // The delete runs only on YES and reads the id from mAdata using the
                        // position captured at click time.
                        builder.setPositiveButton("YES", (dialog, which) -> {
                            QuatatoConnection deleteConnHelper = new QuatatoConnection(MainActivity.sCmerchant,
                                    MainActivity.sCdatabase,
                                    MainActivity.sCuser,
                                    MainActivity.sCpass,
                                    MainActivity.sCip);
                            try {
                                Connection myCon = deleteConnHelper.CONN();
                                if (myCon != null) {
                                    Statement myStmt;
                                    String sql = "DELETE FROM " + MainActivity.sCmerchant +
                                            "_daily.dbo.trfl WHERE Nid =" + mAdata.get(position);
                                    myStmt = myCon.createStatement();
                                    myStmt.execute(sql);
                                    myStmt.close();
                                    myCon.close();
                                }
                            } catch (Exception e) {
                                Log.d("Error", e.toString());
                            }
                            // Reloads even if the delete failed, so the grid shows whatever the
                            // database now holds.
                            DisplayItem(); //ReFresh The List
                        });
                        builder.setNegativeButton("NO", null); //Just cancel the dialog

                        builder.create().show();
                    }
                }
            });
        } catch (Exception e) {
            Log.d("Error", e.toString());
        }
        //Searching Button Action
        ImageButton btnSearch = findViewById(R.id.btnSearch);
        // Searching reruns DisplayItem with the current spinner and field values.
        btnSearch.setOnClickListener(view -> DisplayItem());

        // Initial load; it needs gvtable and the search widgets assigned above.
        DisplayItem();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_data, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Returns RESULT_FIRST_USER to the caller, the same code this screen's own launcher
            // treats as a request to reload.
            setResult(RESULT_FIRST_USER);
            finish();
            return (true);
        } else if (id == R.id.menu_add) {
            Intent intent = new Intent(this,
                    Trf3.class);
            // Nid 0 with empty locations and date opens Trf3 for a new record.
            intent.putExtra("Nid", 0);
            intent.putExtra("Clo_fr",  "");
            intent.putExtra("Clo_to",  "");
            intent.putExtra("Ddate",  "");
            QuatatoLauncher.launch(intent);
            return (true);
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Rebuilds the grid from the database using the current search option. New list objects
     * replace the static ones, so after this call the click handler reads the lists that match the
     * adapter set at the end. If no connection is returned, the lists stay empty and the grid is
     * cleared.
     */
    private void DisplayItem() {
        // Array list for TableList
        mAdata = new ArrayList<>();
        mAlo_fr = new ArrayList<>();
        mAlo_to = new ArrayList<>();
        mAdate = new ArrayList<>();
        ArrayList<String> mAchild = new ArrayList<>();
        QuatatoConnection myConnHelper = new QuatatoConnection(MainActivity.sCmerchant,
                MainActivity.sCdatabase,
                MainActivity.sCuser,
                MainActivity.sCpass,
                MainActivity.sCip);
        try {
            Connection myCon = myConnHelper.CONN();
            if (myCon != null) {
                CallableStatement proc;
                ResultSet myRs;
                // The parameters are set by name below: order code, search value, date, completion
                // flag and user id.
                proc = myCon.prepareCall("{call dbo.hq_trf3brow(?,?,?,?,?)}",
                        ResultSet.TYPE_SCROLL_INSENSITIVE,
                        ResultSet.CONCUR_UPDATABLE);

                //dd/MM/yyyy format
                Date dDate  =  new Date();
                // Defaults the date parameter to today; only the date search replaces it.
                java.sql.Date oDate = new java.sql.Date(dDate.getTime());
                String sDate;
                if (mCoption.getSelectedItemPosition() == 0) { // By Date
                    sDate = mDvalue.getText().toString();
                    try {
                        SimpleDateFormat dformat =
                                new SimpleDateFormat("dd/MM/yyyy");
                        // If the text cannot be parsed, dDate keeps today's value, so the search
                        // falls back to the current date instead of failing.
                        dDate = dformat.parse(sDate);
                    } catch (ParseException ex) {
                        Log.d("Error", ex.toString());
                    }
                    oDate  =  new java.sql.Date(dDate.getTime());
                    // Each option maps to a tCorder code: date is 2, from-location 3, to-location
                    // 4, id 1; the text searches still send today's date, and the date search
                    // sends an empty value.
                    proc.setString("tCorder", "2");
                    proc.setString("tCvalue", "");
                    proc.setDate("tDdate", oDate);
                }
                if (mCoption.getSelectedItemPosition() == 1) { // By Location From
                    proc.setString("tCorder", "3");
                    proc.setString("tCvalue", mCvalue.getText().toString());
                    proc.setDate("tDdate", oDate);
                }
                if (mCoption.getSelectedItemPosition() == 2) { // By Location To
                    proc.setString("tCorder", "4");
                    proc.setString("tCvalue", mCvalue.getText().toString());
                    proc.setDate("tDdate", oDate);
                }
                if (mCoption.getSelectedItemPosition() == 3) { // By ID Number
                    proc.setString("tCorder", "1");
                    proc.setString("tCvalue", mCvalue.getText().toString());
                    proc.setDate("tDdate", oDate);
                }

                // tCcomplete is fixed to I, and tCid is the logged-in user's id from MainActivity.
                proc.setString("tCcomplete", "I");
                proc.setString("tCid", MainActivity.sCid);
                myRs = proc.executeQuery();
                if (myRs.next()) { // Empty Set Checking
                    do {
                        mAdata.add(myRs.getInt("Nid"));
                        mAlo_fr.add(myRs.getString("Clo_fr"));
                        mAlo_to.add(myRs.getString("Clo_to"));
                        mAdate.add(myRs.getString("Ddate"));
                        // Builds the row text with <br> breaks. For example, Nid 12 from A to B
                        // with 3 packs, 2 cartons, 10 units and 1 doc gives "Ref. # 12", the date
                        // and "(A To B)", then "3 Pack(s) 2 Carton(s)", then "10 Unit(s) 1
                        // Doc(s)". It is added in the same iteration as the four record lists,
                        // keeping positions aligned.
                        mAchild.add("Ref. # " + myRs.getInt("Nid") +
                                " " + myRs.getString("Ddate") +
                                " (" + myRs.getString("Clo_fr") +
                                " To " + myRs.getString("Clo_to") + ")" + "<br>"
                                + myRs.getInt("Npack") + " Pack(s) "
                                + myRs.getInt("Ncarton") + " Carton(s)" + "<br>"
                                + myRs.getInt("Nunit") + " Unit(s) "
                                + myRs.getInt("Ndoc") + " Doc(s)");
                    }
                    while (myRs.next());
                }
                myRs.close();
                proc.close();
                myCon.close();
            }

        } catch (Exception e) {
            // On an error, the rows read so far are still shown, since the adapter is set after
            // the catch.
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", e.toString());
        }
        // The adapter displays only mAchild; the static lists carry the values the click handler
        // needs.
        DataAdapter adapter = new DataAdapter(this, mAchild);
        gvtable.setAdapter(adapter);
        gvtable.setExpanded(true);
        gvtable.setFocusable(false);
    }
}
