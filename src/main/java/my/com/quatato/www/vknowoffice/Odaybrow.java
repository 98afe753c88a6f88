/*
 * Lists the off-day settings for the stored location and the current user, one weekday per person,
 * and lets a row be edited or deleted. onCreate registers the result launcher, attaches the grid's
 * click listener and loads rows with DisplayItem. DisplayItem refills the static parallel lists
 * that the click handler reads by position. A click on the modify button opens Oday with that
 * row's location, employee and name, and any other click on the row asks to delete it. The add
 * menu opens Oday with empty values, and a result code of 1 from Oday reloads the list.
 */
package my.com.quatato.www.vknowoffice;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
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
import java.util.ArrayList;

public class Odaybrow extends AppCompatActivity {

    /**
     * Found in onCreate before DisplayItem first sets its adapter.
     */
    private static ExpandableHeightGridView gvtable;
    /**
     * Filled together for each result row, so index i in each list matches grid position i; they
     * supply the extras for Oday and the keys for deletion.
     */
    private static ArrayList<String> mAloc, mAemp_no, mAname;

    /**
     * Must be registered during onCreate, before the activity starts; both the add menu and the
     * modify button launch through it.
     */
    private static ActivityResultLauncher<Intent> QuatatoLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.odaybrow);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Off Day Setup");

        // Refresh the list when the child screen returns result code 1
        QuatatoLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_FIRST_USER) {
                        DisplayItem();
                    }
                });

        try {
            gvtable = findViewById(R.id.TableList);
            gvtable.setOnItemClickListener((parent, view, position, id) -> {
                // Only a click whose view has the BtnModify id opens the editor; any other click
                // on a row, from whatever view, goes to the delete branch.
                if (view.getId() == R.id.BtnModify) {
                    Intent intent = new Intent(Odaybrow.this, Oday.class);
                    intent.putExtra("Cloc", mAloc.get(position));
                    intent.putExtra("Cemp_no", mAemp_no.get(position));
                    intent.putExtra("Cname", mAname.get(position));
                    QuatatoLauncher.launch(intent);
                }
                else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);

                    alert.setMessage("Are you sure to delete this record?");
                    alert.setTitle("Delete This");
                    alert.setIcon(android.R.drawable.ic_menu_delete);

                    alert.setPositiveButton("YES", (dialog, whichButton) -> {
                        QuatatoConnection conn = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                                MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                        try {
                            Connection con = conn.CONN();
                            if (con != null) {
                                // Deletes every offdayfl row for that location and employee pair,
                                // with no weekday condition.
                                String cselect = "DELETE FROM offdayfl WHERE Cloc = ? AND " +
                                        "Cemp_no = ?";
                                PreparedStatement stmt = con.prepareStatement(cselect);
                                stmt.setString(1, mAloc.get(position));
                                stmt.setString(2, mAemp_no.get(position));
                                stmt.execute();
                                stmt.close();
                                con.close();
                            }
                        }
                        catch (Exception e) {
                            // A failure is only logged, and the reload below runs either way.
                            Log.d("Error", e.toString());
                        }

                        DisplayItem();
                    });

                    alert.setNegativeButton("NO", null);

                    alert.create().show();
                }
            });
        }
        catch(Exception e) {
            Log.d("Error", e.toString());
        }

        DisplayItem();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_data, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id;

        id = item.getItemId();

        if (id == android.R.id.home) {
            // Hands result code 1 back to the launching screen before closing.
            setResult(RESULT_FIRST_USER);
            finish();
            return true;
        }

        if (id == R.id.menu_add) {
            // Same editor as the modify button, but with empty extras.
            Intent intent = new Intent(Odaybrow.this, Oday.class);
            intent.putExtra("Cloc", "");
            intent.putExtra("Cemp_no", "");
            intent.putExtra("Cname", "");
            QuatatoLauncher.launch(intent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void DisplayItem()
    {
        // New lists on each call replace the ones the click handler reads, keeping positions in
        // step with the adapter built below.
        mAloc = new ArrayList<>();
        mAemp_no = new ArrayList<>();
        mAname = new ArrayList<>();
        ArrayList<String> mAdata = new ArrayList<>();

        SharedPreferences pref = getApplicationContext().getSharedPreferences(MainActivity.sCprefer, MODE_PRIVATE);
        // The location comes from shared preferences and is empty when unset; the employee id
        // comes from MainActivity.sCid.
        String Cloc = pref.getString("Cloc", "");

        QuatatoConnection conn = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        try {
            Connection con = conn.CONN();
            if (con != null) {
                // The procedure's rows are read below by column name: Cloc, Cemp_no, Cname and the
                // weekday number Nday.
                String cselect = "{call dbo.hq_odaybrow(?,?)}";
                CallableStatement stmt = con.prepareCall(cselect, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                stmt.setString("tCloc",Cloc);
                stmt.setString("tCemp_no",MainActivity.sCid);
                ResultSet rs = stmt.executeQuery();
                // The first rs.next() moves to the first row before the do-while, so an empty
                // result adds nothing and each row is read once.
                if (rs.next()) {
                    do {
                        mAloc.add(rs.getString("Cloc"));
                        mAemp_no.add(rs.getString("Cemp_no"));
                        mAname.add(rs.getString("Cname"));
                        // Nday maps 0 to Sunday through 6 to Saturday; for example, Nday 3 with
                        // Cname A gives the label A, a line break, then Wednesday.
                        if (rs.getInt("Nday")==0) {
                            String cday = rs.getString("Cname") + "\n" + "Sunday";
                            mAdata.add(cday);
                        }
                        if (rs.getInt("Nday")==1) {
                            String cday = rs.getString("Cname") + "\n" + "Monday";
                            mAdata.add(cday);
                        }
                        if (rs.getInt("Nday")==2) {
                            String cday = rs.getString("Cname") + "\n" + "Tuesday";
                            mAdata.add(cday);
                        }
                        if (rs.getInt("Nday")==3) {
                            String cday = rs.getString("Cname") + "\n" + "Wednesday";
                            mAdata.add(cday);
                        }
                        if (rs.getInt("Nday")==4) {
                            String cday = rs.getString("Cname") + "\n" + "Thursday";
                            mAdata.add(cday);
                        }
                        if (rs.getInt("Nday")==5) {
                            String cday = rs.getString("Cname") + "\n" + "Friday";
                            mAdata.add(cday);
                        }
                        if (rs.getInt("Nday")==6) {
                            String cday = rs.getString("Cname") + "\n" + "Saturday";
                            mAdata.add(cday);
                        }
                    }
                    while (rs.next());
                }
                rs.close();
                stmt.close();
                con.close();
            }
        }
        catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", e.toString());
        }

        // Set even after a null connection or an exception, so the grid may show no rows or only
        // those read before the failure.
        DataAdapter adapter = new DataAdapter(Odaybrow.this, mAdata);
        gvtable.setAdapter(adapter);
        gvtable.setExpanded(true);
        gvtable.setFocusable(false);
    }
}
