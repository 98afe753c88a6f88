/*
 * Lists internal transfer orders and lets the user search, open, add or delete them. onCreate sets
 * up a search-field spinner (order number, order date, location code), a status filter spinner, a
 * value box and a search button, and each of these leads to DisplayItem. DisplayItem calls the
 * hq_intfbrow stored procedure and fills three parallel static lists (order number, location,
 * date) in row order. The grid click handler later reads those lists by position. Opening or
 * adding an order starts Intf through one launcher, and a RESULT_FIRST_USER result from Intf
 * reloads the list.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Intfbrow extends AppCompatActivity {

    /**
     * Choices for the search-field spinner; the selected index picks the tCorder branch in
     * DisplayItem.
     */
    private static ArrayList<String> mAoption;
    /**
     * mAdata, mAloc and mAdate are replaced together on each DisplayItem call, one entry per
     * returned row, so index i in each list matches grid position i.
     */
    private static ArrayList<String> mAdata;
    private static ArrayList<String> mAloc;
    private static ArrayList<String> mAdate;

    private static Spinner mCoption;
    private static EditText mCvalue;
    private static Spinner mCfilter;

    private static ExpandableHeightGridView gvtable;
    /**
     * Starts Intf for both editing and adding, so onOptionsItemSelected and the grid handler share
     * the same registered result callback.
     */
    private static ActivityResultLauncher<Intent> QuatatoLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intfbrow);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Internal Transfer");

        mCoption = findViewById(R.id.Coption);
        mAoption = new ArrayList<>();
        mAoption.add("Sales Order #");
        mAoption.add("Sales Order Date");
        mAoption.add("Loc. Code");

        // Registered in onCreate because activity result launchers must be registered before the
        // activity starts; the callback reloads the list only when Intf finishes with
        // RESULT_FIRST_USER.
        QuatatoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_FIRST_USER) {
                        DisplayItem();
                    }
                });

        ArrayAdapter<String> dataAdapter;
        dataAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, mAoption);
        mCoption.setAdapter(dataAdapter);
        mCoption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                TextView textView = findViewById(R.id.textOption);
                textView.setText(mAoption.get(position));

                // Index 1 is the date search, so the value box gets a default of three days before
                // today in dd/MM/yyyy form; any other field clears the box so leftover date text
                // is not sent as an order number or location.
                if (position==1) {
                    Date currentDate = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                    //Subtract 3 day to current date
                    Calendar c = Calendar.getInstance();
                    c.setTime(currentDate);
                    c.add(Calendar.DAY_OF_MONTH, -3);
                    Date threeDaysAgo = c.getTime();

                    mCvalue.setText(sdf.format(threeDaysAgo));
                } else {
                    mCvalue.setText("");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        mCfilter = findViewById(R.id.Cfilter);
        ArrayList<String> foption = new ArrayList<>();
        foption.add("All");foption.add("Complete");foption.add("Incomplete");
        dataAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, foption);
        mCfilter.setAdapter(dataAdapter);
        mCfilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Changing the status filter reruns the search at once; its index (0 All, 1
                // Complete, 2 Incomplete) is passed to the procedure as tNfilter.
                DisplayItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // The same three-days-ago default is set here so the box already holds a date before the
        // first selection callback runs.
        mCvalue = findViewById(R.id.Cvalue);
        Date currentDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        //Subtract 3 day to current date
        Calendar c = Calendar.getInstance();
        c.setTime(currentDate);
        c.add(Calendar.DAY_OF_MONTH, -3);
        Date threeDaysAgo = c.getTime();
        mCvalue.setText(sdf.format(threeDaysAgo));

        // Starts on the date search; the spinner's selection callback then applies the date
        // default as well.
        mCoption.setSelection(1);

        // create an OnDateSetListener
        final Calendar myCalendar = Calendar.getInstance();
        // Writes the picked day back into the value box in the same dd/MM/yyyy form that
        // DisplayItem and the click handler below parse.
        DatePickerDialog.OnDateSetListener dateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            String myFormat = "dd/MM/yyyy";
            SimpleDateFormat sdf1 = new SimpleDateFormat(myFormat, Locale.US);
            mCvalue.setText(sdf1.format(myCalendar.getTime()));
        };

        mCvalue.setOnClickListener(v -> {
            // The picker opens only for the date search; for text searches the box is edited as
            // ordinary text.
            if (mCoption.getSelectedItemPosition() == 1) {
                try {
                    // Reads fixed positions of dd/MM/yyyy: characters 0-1 are the day, 3-4 the
                    // month and 6-9 the year. Text that is too short or not numeric throws here
                    // and is shown as a toast instead of opening the picker.
                    int year = Integer.parseInt(mCvalue.getText().toString().substring(6,10));
                    int month = Integer.parseInt(mCvalue.getText().toString().substring(3,5));
                    int day = Integer.parseInt(mCvalue.getText().toString().substring(0,2));
                    // DatePickerDialog months start at zero, so a typed month of 11 is passed as
                    // 10.
                    new DatePickerDialog(v.getContext(),
                            dateSetListener, year, month - 1, day).show();
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                    Log.d("Error", ex.toString());
                }
            }
        });

        try {
            gvtable = findViewById(R.id.TableList);
            gvtable.setOnItemClickListener((parent, v, index, id) -> {
                // The clicked view's id separates the modify button from the other action; any
                // other id is treated as delete.
                if (v.getId() == R.id.BtnModify) {
                    // Editing is allowed only when MainActivity's modify-right flag is set; the
                    // selected row's order number, location and date go to Intf as extras.
                    if (MainActivity.sLsord_m) {
                        Intent intent = new Intent(Intfbrow.this, Intf.class);
                        intent.putExtra("Cord_no", mAdata.get(index));
                        intent.putExtra("Cloc", mAloc.get(index));
                        intent.putExtra("Ddate", mAdate.get(index));
                        QuatatoLauncher.launch(intent);
                    } else
                        Toast.makeText(Intfbrow.this, "You are not Right To Modify", Toast.LENGTH_SHORT).show();
                } else {
                    // Deleting needs the delete-right flag and a YES in the confirmation dialog.
                    if (MainActivity.sLsord_d) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(Intfbrow.this);
                        alert.setMessage("Are you sure to delete this record?");
                        alert.setTitle("Delete This");
                        alert.setIcon(android.R.drawable.ic_menu_delete);
                        alert.setPositiveButton("YES", (dialog, whichButton) -> {
                            //your deleting code
                            QuatatoConnection quatatoConn = new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
                            try{
                                // Removes every loord row with this order number. A null
                                // connection or a failure is only logged, and the list is reloaded
                                // either way, so the row stays visible if nothing was deleted.
                                Connection conn = quatatoConn.CONN();
                                if (conn!=null){
                                    String query = "DELETE FROM loord WHERE Cord_no =?";
                                    PreparedStatement stmt = conn.prepareStatement(query);
                                    stmt.setString(1, mAdata.get(index));
                                    stmt.execute();
                                    stmt.close();
                                    conn.close();
                                }
                            }catch (Exception ex){
                                Log.d("Error", ex.toString());
                            }
                            DisplayItem();
                        });
                        alert.setNegativeButton("NO", null);
                        alert.create().show();
                    } else
                        Toast.makeText(Intfbrow.this, "You are not Right To Delete", Toast.LENGTH_SHORT).show();
                }
            });
        }catch (Exception ex) {
            Log.d("Error", ex.toString());
        }

        ImageButton cmdSearch = findViewById(R.id.btnSearch);
        cmdSearch.setOnClickListener(v -> DisplayItem());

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
            // Up navigation reports RESULT_FIRST_USER to the caller, the same code this screen
            // treats as a reload signal when Intf returns.
            setResult(RESULT_FIRST_USER);
            finish();
            return true;
        } else if (id == R.id.menu_add){
            // When adding, empty order number, location and date extras are passed in place of a
            // selected row's values.
            Intent intent = new Intent(Intfbrow.this, Intf.class);
            intent.putExtra("Cord_no", "");
            intent.putExtra("Cloc", "");
            intent.putExtra("Ddate", "");
            QuatatoLauncher.launch(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the grid from the stored procedure using the current search field, value and
     * filter. The lists are replaced first, so after an error the grid and the parallel lists hold
     * only the rows read before the failure, or none.
     */
    private void DisplayItem() {
        mAdata = new ArrayList<>();
        mAloc = new ArrayList<>();
        mAdate = new ArrayList<>();
        ArrayList<String> vdata = new ArrayList<>();

        QuatatoConnection quatatoConn = new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
        try{
            Connection conn = quatatoConn.CONN();
            if (conn!=null){
                CallableStatement cStmt;
                // The five parameters are set by name: tCorder, tCvalue, tDdate, tNfilter and
                // tCid.
                cStmt = conn.prepareCall("{call dbo.hq_intfbrow(?,?,?,?,?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                Date currentDate = new Date();
                // Today's date is the tDdate value for searches that do not use a date.
                java.sql.Date sqlStartDate = new java.sql.Date(currentDate.getTime());

                // Search by order number sends tCorder 1 with the typed text.
                if (mCoption.getSelectedItemPosition() == 0) {
                    cStmt.setString("tCorder", "1");
                    cStmt.setString("tCvalue", mCvalue.getText().toString());
                    cStmt.setDate("tDdate", sqlStartDate);
                    cStmt.setInt("tNfilter", mCfilter.getSelectedItemPosition());
                }

                // Search by date sends tCorder 2 with an empty value. If the text does not parse
                // as dd/MM/yyyy, the error is logged and today's date is used instead.
                if (mCoption.getSelectedItemPosition() == 1) {
                    String strDate = mCvalue.getText().toString();
                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                    Date date = currentDate;
                    try {
                        date = format.parse(strDate);
                    } catch (ParseException ex) {
                        Log.d("Error", ex.toString());
                    }
                    sqlStartDate = new java.sql.Date(date.getTime());

                    cStmt.setString("tCorder", "2");
                    cStmt.setString("tCvalue", "");
                    cStmt.setDate("tDdate", sqlStartDate);
                    cStmt.setInt("tNfilter", mCfilter.getSelectedItemPosition());
                }

                // Search by location code sends tCorder 3 with the typed text.
                if (mCoption.getSelectedItemPosition() == 2) {
                    cStmt.setString("tCorder", "3");
                    cStmt.setString("tCvalue", mCvalue.getText().toString());
                    cStmt.setDate("tDdate", sqlStartDate);
                    cStmt.setInt("tNfilter", mCfilter.getSelectedItemPosition());
                }

                if (mCoption.getSelectedItemPosition() == 3) {
                    cStmt.setString("tCorder", "3");
                    cStmt.setString("tCvalue", mCvalue.getText().toString());
                    cStmt.setDate("tDdate", sqlStartDate);
                    cStmt.setInt("tNfilter", mCfilter.getSelectedItemPosition());
                }

                cStmt.setString("tCid", MainActivity.sCid);
                ResultSet rs = cStmt.executeQuery();
                // Each row adds one entry to all three lists and one display line, which keeps
                // them aligned. The display line puts the order number and date first, and the
                // location plus the status in red font markup on a second line.
                if (rs.next()) {
                    do {
                        mAdata.add(rs.getString("Cord_no"));
                        mAloc.add(rs.getString("Cloc"));
                        mAdate.add(rs.getString("Ddate"));
                        vdata.add(rs.getString("Cord_no") + " (" + rs.getString("Ddate") + ")\n" + rs.getString("Cloc") + " <font color='#FF0000'>" + rs.getString("Cstatus") + "</font>");
                    } while (rs.next());
                }
                rs.close();
                cStmt.close();
                conn.close();
            }
        }catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", ex.toString());
        }
        // The adapter is set even when no rows were read, so a failed search shows an empty grid.
        DataAdapter adapter = new DataAdapter(Intfbrow.this, vdata);
        gvtable.setAdapter(adapter);
        gvtable.setExpanded(true);
        gvtable.setFocusable(false);
    }

}
