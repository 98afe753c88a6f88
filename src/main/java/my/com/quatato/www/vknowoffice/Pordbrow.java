/*
 * Shows a searchable list of purchase orders read from the database and lets the user open, add or
 * delete them. DisplayItem calls the stored procedure hq_pordbrow with a mode taken from the
 * spinner (order number, date or vendor) and the text in the value field. It fills three parallel
 * lists, holding order number, id and date, plus one display string per row, and binds them to the
 * grid. A grid click either opens Pord for that row or deletes the row after a confirmation.
 * Returning from Pord with RESULT_FIRST_USER reloads the list, and the MainActivity flags sLpord_m
 * and sLpord_d decide whether modify and delete are allowed.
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

public class Pordbrow extends AppCompatActivity {

    /**
     * mAdata, mAid and mAdate are refilled together, row by row, in DisplayItem, so index i in
     * each belongs to grid row i. The click handler reads all three by grid position. mAoption
     * holds the spinner labels, and DisplayItem maps their index to a query mode.
     */
    private static ArrayList<String> mAdata, mAid, mAdate, mAoption;
    private static Spinner	mCoption;
    private static EditText mCvalue;
    private static ExpandableHeightGridView gvtable;
    private static ActivityResultLauncher<Intent> QuatatoLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.pordbrow);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Purchase Order");

        // Result handler for Pord: only RESULT_FIRST_USER triggers a reload, and any other result
        // code leaves the list as it is.
        QuatatoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_FIRST_USER) { DisplayItem();   }
            });

        mCoption = findViewById(R.id.Coption);
        mAoption = new ArrayList<String>();
        mAoption.add("Purchase Order #");
        mAoption.add("Purchase Date");
        mAoption.add("Vendor");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(),
                R.layout.spinner_item, mAoption);
        mCoption.setAdapter(dataAdapter);
        mCoption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView optview = findViewById(R.id.textOption);
                optview.setText(mAoption.get(position));
                // Position 1 is the date mode, so the field is prefilled with the date three days
                // before today in dd/MM/yyyy. Calendar.add rolls across month and year ends. Other
                // modes start with an empty field.
                if (position == 1) {
                    Date dt = new Date();
                    SimpleDateFormat dFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(dt);

                    cal.add(Calendar.DATE, -3);
                    dt = cal.getTime();

                    mCvalue.setText(dFormat.format(dt));
                } else {
                    mCvalue.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}

        });
        mCvalue = findViewById(R.id.Cvalue);
        ImageButton btnSearch = findViewById(R.id.btnSearch);
        // Repeats the listener's date prefill so that the field already holds the default date
        // before any selection event is delivered.
        Date dt = new Date();
        SimpleDateFormat dFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);

        cal.add(Calendar.DATE, -3);
        dt = cal.getTime();
        mCvalue.setText(dFormat.format(dt));
        // Date search becomes the default mode, so the first DisplayItem call at the end of
        // onCreate filters by that date.
        mCoption.setSelection(1);

        final Calendar myCal = Calendar.getInstance();

        // Writes the picked date back in dd/MM/yyyy, the same layout that the tap handler and
        // DisplayItem parse by position.
        DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear,dayOfMonth) -> {
            myCal.set(Calendar.YEAR, year);
            myCal.set(Calendar.MONTH, monthOfYear);
            myCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            String myFormat = "dd/MM/yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
            mCvalue.setText(sdf.format(myCal.getTime()));
        };

        // A tap only opens a picker in date mode. The text is cut at fixed offsets: day is
        // characters 0-2, month 3-5 and year 6-10. The month is then shifted to Calendar's
        // zero-based month with mMonth-1. Text that is too short or not numeric throws, and the
        // error is shown as a toast.
        this.mCvalue.setOnClickListener(v -> {
            if (mCoption.getSelectedItemPosition() == 1) {
                try {
                    int mYear = Integer.parseInt(mCvalue.getText().toString().substring(6, 10));
                    int mMonth = Integer.parseInt(mCvalue.getText().toString().substring(3, 5));
                    int mDay = Integer.parseInt(mCvalue.getText().toString().substring(0, 2));
                    new DatePickerDialog(v.getContext(), date, mYear,mMonth-1,mDay).show();
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                    Log.d("Error", ex.toString());
                }
            }
        });

        try {
            this.gvtable = findViewById(R.id.TableList);
            // The position indexes the parallel lists. A clicked view with id BtnModify leads to
            // edit, and any other clicked view leads to the delete path.
            this.gvtable.setOnItemClickListener((parent, view, position, id) -> {
                if(view.getId() == R.id.BtnModify) {
                    if (MainActivity.sLpord_m) {
                        // The row's order number, id and date are passed under the same keys that
                        // the add menu fills with empty strings.
                        Intent intent = new Intent(Pordbrow.this, Pord.class);
                        intent.putExtra("Cpur_ord", mAdata.get(position));
                        intent.putExtra("Cid", mAid.get(position));
                        intent.putExtra("Ddate", mAdate.get(position));

                        QuatatoLauncher.launch(intent);

                    } else {
                        Toast.makeText(Pordbrow.this, "You are not Right To Modify", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    if (MainActivity.sLpord_d) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Pordbrow.this);
                        builder.setMessage("Are you sure to delete this record?");
                        builder.setTitle("Delete This");
                        builder.setIcon(android.R.drawable.ic_menu_delete);
                        // On YES, rows in lopur matching the order number are deleted through a
                        // bound parameter. If CONN returns null nothing is deleted, and exceptions
                        // are only logged. DisplayItem runs in every case, so the grid shows
                        // whatever the table now holds.
                        builder.setPositiveButton("YES", (dialog, which) -> {
                            QuatatoConnection vConnect = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                                    MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);

                            try {
                                Connection con = vConnect.CONN();

                                if (con != null) {
                                    String querys;
                                    querys = "DELETE FROM lopur WHERE Cpur_ord = ?";
                                    PreparedStatement stm = con.prepareStatement(querys);
                                    stm.setString(1, mAdata.get(position));

                                    stm.execute();

                                    stm.close();
                                    con.close();
                                }

                            } catch (Exception ex) {
                                Log.d("Error", ex.toString());
                            }
                            DisplayItem();
                        });
                        builder.setNegativeButton("NO", null);
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        Toast.makeText(Pordbrow.this, "You are not Right To Delete", Toast.LENGTH_SHORT).show();

                    }
                }
            });

        } catch (Exception ex) {
            Log.d("Error", ex.toString());
        }


        btnSearch.setOnClickListener(v -> {
            DisplayItem();
        });

        // Runs last because DisplayItem reads the spinner position and the value field, and both
        // are set up above.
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

        // Up navigation finishes with RESULT_FIRST_USER, the same code this screen's own launcher
        // treats as a reload request.
        if (id == android.R.id.home) {
            setResult(RESULT_FIRST_USER);
            finish();
            return true;
        }

        // Opens Pord with empty extras to create a new order. Coming back with RESULT_FIRST_USER
        // refreshes the list.
        if (id == R.id.menu_add) {
            Intent intent = new Intent(Pordbrow.this, Pord.class);
            intent.putExtra("Cpur_ord", "");
            intent.putExtra("Cid", "");
            intent.putExtra("Ddate", "");

            QuatatoLauncher.launch(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * The three lists are replaced before querying so that positions never mix rows from an
     * earlier search. If there is no connection the grid gets an empty list. If an exception
     * occurs partway through, it gets the rows read so far.
     */
    private void DisplayItem() {
        mAdata = new ArrayList<String>();
        mAid = new ArrayList<String>();
        mAdate = new ArrayList<String>();
        ArrayList<String> itemList = new ArrayList<String>();

        QuatatoConnection vConnect = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);

        try
        {
            Connection con = vConnect.CONN();
            if (con != null)
            {
                // hq_pordbrow takes the named parameters tCorder, tCvalue, tDdate and tCid.
                // Spinner positions 0, 1 and 2 are sent as mode codes "1", "2" and "3".
                CallableStatement cs = con.prepareCall("{call dbo.hq_pordbrow(?,?,?,?)}",
                        ResultSet.TYPE_SCROLL_INSENSITIVE,
                        ResultSet.CONCUR_UPDATABLE);

                // Today's date is the default for tDdate and is bound even in modes that search by
                // text.
                Date pdt = new Date();
                java.sql.Date mPdate = new java.sql.Date(pdt.getTime());

                if (mCoption.getSelectedItemPosition() == 0 ) {
                    cs.setString("tCorder", "1");
                    cs.setString("tCvalue", mCvalue.getText().toString());
                    cs.setDate("tDdate", mPdate);
                }

                // Date mode sends an empty tCvalue and the parsed date. If parsing fails, pdt
                // keeps today's date and the query uses that instead.
                if (mCoption.getSelectedItemPosition() == 1 ) {
                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        pdt = format.parse(mCvalue.getText().toString());
                    } catch (ParseException ex) {
                        Log.d("Error", ex.toString());
                    }
                    mPdate = new java.sql.Date(pdt.getTime());

                    cs.setString("tCorder", "2");
                    cs.setString("tCvalue", "");
                    cs.setDate("tDdate", mPdate);

                }

                if (mCoption.getSelectedItemPosition() == 2 ) {
                    cs.setString("tCorder", "3");
                    cs.setString("tCvalue", mCvalue.getText().toString());
                    cs.setDate("tDdate", mPdate);
                }

                if (mCoption.getSelectedItemPosition() == 3 ) {
                    cs.setString("tCorder", "3");
                    cs.setString("tCvalue", mCvalue.getText().toString());
                    cs.setDate("tDdate", mPdate);
                }

                // tCid is bound from MainActivity.sCid in every mode.
                cs.setString("tCid", MainActivity.sCid);

                ResultSet rs = cs.executeQuery();
                // Each row is added to all four lists in the same pass, which keeps their indices
                // aligned. The display text is "order (date)", then "id (name)", then "Amount :"
                // with two decimals, so 1234.5 shows as 1234.50.
                if (rs.next())	{
                    do {
                        mAdata.add(rs.getString("Cpur_ord"));
                        mAid.add(rs.getString("Cid"));
                        mAdate.add(rs.getString("Ddate"));
                        itemList.add(rs.getString("Cpur_ord") + " (" + rs.getString("Ddate") +")"
                                + "\n" + rs.getString("Cid") + " (" + rs.getString("Cname") + ")"
                                + "\nAmount :" + String.format("%.2f",rs.getDouble("Namount")));
                    } while (rs.next());
                }

                rs.close();
                cs.close();
                con.close();

            }

        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", ex.toString());
        }

        // A new adapter is built on every call from the freshly filled itemList.
        DataAdapter adapter = new DataAdapter(Pordbrow.this, itemList);

        gvtable.setAdapter(adapter);
        gvtable.setExpanded(true);
        gvtable.setFocusable(false);

    }

}
