/*
 * Shows the planned off days for the stored location and the current user, deletes one day after
 * confirmation, and offers menu actions to generate the plan or add an entry. onCreate registers
 * the result launcher and the grid's click listener, then calls DisplayItem. DisplayItem reloads
 * the rows from a stored procedure and rebuilds the static lists that the delete handler later
 * reads by the tapped position. Each database change is followed by DisplayItem so the grid shows
 * the server's current rows. Leaving through the home arrow returns result code 1 to the caller.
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

public class Oday_pln extends AppCompatActivity {

    /**
     * Grid used by every DisplayItem call; it must be found in onCreate before the first
     * DisplayItem, which sets its adapter.
     */
    private static ExpandableHeightGridView gvtable;
    /**
     * Parallel lists filled row by row in DisplayItem, so index i of each list refers to the same
     * server row and to grid position i; the delete handler reads them by that position.
     */
    private static ArrayList<String> mAloc, mAemp_no, mAdate;

    /**
     * Registered in onCreate before the activity starts, as the Activity Result API requires; the
     * add menu item launches through it.
     */
    private static ActivityResultLauncher<Intent> QuatatoLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oday_pln);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Off Day Plan");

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
                // Tapping a row only asks for confirmation; nothing is deleted unless YES is
                // chosen, and NO just closes the dialog.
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
                            // Matches on location, employee and the date text that DisplayItem
                            // read from the Cdate column, and removes only entries whose Ctype is
                            // 'O' or null; CONVERT with style 3 turns that text into a date, so
                            // the text must be in the form that style accepts.
                            String cselect = "DELETE FROM proff WHERE Cloc = ? AND " +
                                    "Cemp_no = ? AND (Ctype ='O' OR Ctype is null) AND " +
                                    "Ddate =CONVERT(Date, ?, 3)";
                            PreparedStatement stmt = con.prepareStatement(cselect);
                            stmt.setString(1, mAloc.get(position));
                            stmt.setString(2, mAemp_no.get(position));
                            stmt.setString(3, mAdate.get(position));
                            stmt.execute();
                            stmt.close();
                            con.close();
                        }
                    }
                    catch (Exception e) {
                        // A failure is only logged with no message to the user, and the reload
                        // below still runs.
                        Log.d("Error", e.toString());
                    }

                    // Runs whether or not the delete succeeded, rebuilding the lists so positions
                    // stay in step with the grid.
                    DisplayItem();
                });

                alert.setNegativeButton("NO", null);

                alert.create().show();
            });
        }
        catch(Exception e) {
            Log.d("Error", e.toString());
        }

        DisplayItem();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_oday_pln, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id;
        SharedPreferences pref;
        String Cloc;
        id = item.getItemId();

        if (id == android.R.id.home) {
            // Hands result code 1 back to the launching screen before closing.
            setResult(RESULT_FIRST_USER);
            finish();
            return true;
        }

        if (id == R.id.menu_gen) {
            // The location comes from shared preferences and is empty when unset; the employee is
            // MainActivity.sCid, as in DisplayItem.
            pref = getApplicationContext().getSharedPreferences(MainActivity.sCprefer, MODE_PRIVATE);
            Cloc = pref.getString("Cloc", "");

            QuatatoConnection conn = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                    MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
            try {
                Connection con = conn.CONN();
                if (con != null) {
                    // Runs the generation procedure with named parameters and then redraws the
                    // grid; any error is shown in a toast and logged.
                    String cselect = "{call dbo.of_oday_save(?,?)}";
                    CallableStatement stmt = con.prepareCall(cselect, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                    stmt.setString("tCloc",Cloc);
                    stmt.setString("tCemp_no",MainActivity.sCid);
                    stmt.execute();
                    stmt.close();
                    con.close();
                    DisplayItem();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                Log.d("Error", e.toString());
            }
        }

        if (id == R.id.menu_add) {
            Intent intent = new Intent(Oday_pln.this, Oday_add.class);
            intent.putExtra("Cloc", "");
            intent.putExtra("Cemp_no", "");
            intent.putExtra("Cname", "");
            // Launching through QuatatoLauncher means a result code 1 from the add screen reloads
            // this list.
            QuatatoLauncher.launch(intent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void DisplayItem()
    {
        // The lists are replaced rather than cleared on each call, so the delete handler always
        // reads the set from the latest load.
        mAloc = new ArrayList<>();
        mAemp_no = new ArrayList<>();
        mAdate = new ArrayList<>();
        ArrayList<String> mAdata = new ArrayList<>();

        SharedPreferences pref = getApplicationContext().getSharedPreferences(MainActivity.sCprefer, MODE_PRIVATE);
        String Cloc = pref.getString("Cloc", "");

        QuatatoConnection conn = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        try {
            Connection con = conn.CONN();
            if (con != null) {
                // The procedure's rows are read below by column name: Cloc, Cemp_no, Cdate, Cname
                // and Cday.
                String cselect = "{call dbo.of_oday_pln(?,?)}";
                CallableStatement stmt = con.prepareCall(cselect, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                stmt.setString("tCloc",Cloc);
                stmt.setString("tCemp_no",MainActivity.sCid);
                ResultSet rs = stmt.executeQuery();
                // The first rs.next() moves to the first row before the do-while, so each row is
                // read once and an empty result leaves every list empty.
                if (rs.next()) {
                    do {
                        mAloc.add(rs.getString("Cloc"));
                        mAemp_no.add(rs.getString("Cemp_no"));
                        mAdate.add(rs.getString("Cdate"));
                        // Two-line label: for Cname A, Cdate D and Cday X the cell shows A, a line
                        // break, then D (X).
                        String cdata = rs.getString("Cname") + "\n" + rs.getString("Cdate") + " (" + rs.getString("Cday") + ")";
                        mAdata.add(cdata);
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

        // The adapter is set even when the connection is null or the query throws, so the grid may
        // show no rows or only the rows read before the failure.
        DataAdapter adapter = new DataAdapter(Oday_pln.this, mAdata);
        gvtable.setAdapter(adapter);
        gvtable.setExpanded(true);
        gvtable.setFocusable(false);
    }
}
