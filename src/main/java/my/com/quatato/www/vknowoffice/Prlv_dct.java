/*
 * Shows the current user's leave records for the location saved in preferences, and changes a
 * record after the user confirms in a dialog. DisplayItem calls the of_oday_pln procedure and
 * fills four parallel lists plus one display string per row. The grid's click handler reads those
 * lists at the clicked position to build the UPDATE and DELETE keys, then calls DisplayItem again.
 * The add menu opens Prlv_add through a result launcher that reloads the list when it returns
 * RESULT_FIRST_USER. The home button sends RESULT_FIRST_USER back to this screen's own caller.
 */
package my.com.quatato.www.vknowoffice;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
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

public class Prlv_dct extends AppCompatActivity {
    /**
     * Grid of leave rows; it is static and gets a new adapter on every DisplayItem call.
     */
    private static ExpandableHeightGridView gvtable;
    /**
     * Parallel lists: index i of each holds the location, employee number, date text and type of
     * grid row i, so they must be filled in the same loop that builds the display strings.
     */
    private static ArrayList<String> mAloc, mAemp_no, mAdate, mAtype;
    private static ActivityResultLauncher<Intent> QuatatoLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prlv_dct);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle("Leave Information");

        // Registered in onCreate, before the activity is started, as the result API requires. Only
        // a RESULT_FIRST_USER result triggers a reload; other results leave the list as it is.
        QuatatoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_FIRST_USER) {
                        DisplayItem();
                    }
                });

        try {
            gvtable = findViewById(R.id.TableList);
            // The position is used directly as the index into the parallel lists. This holds
            // because DisplayItem adds one entry to each list per displayed row.
            gvtable.setOnItemClickListener((parent, view, position, id) -> {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage("Are you sure to delete this record?");
                dialog.setTitle("Delete This");
                dialog.setIcon(android.R.drawable.ic_menu_delete);

                dialog.setPositiveButton("YES",
                        (dialog1, which) -> {
                            // A new connection is opened for each confirmed action and closed
                            // after the statements. When CONN() returns null nothing is written,
                            // but the list still reloads.
                            QuatatoConnection con = new QuatatoConnection(MainActivity.sCmerchant , MainActivity.sCdatabase ,
                                    MainActivity.sCuser , MainActivity.sCpass , MainActivity.sCip);
                            try {
                                Connection conn = con.CONN();
                                if (conn != null) {
                                    // Rows of type REJECT get their approval and rejection fields
                                    // cleared, keyed by location, employee and date only. Every
                                    // other type is marked rejected and its matching proff rows
                                    // are removed.
                                    if (mAtype.get(position).equals("REJECT")) {
                                        String Query = "UPDATE prleave SET Capprove =null, Dapprove =null, Lreject =0, " +
                                                "Creject =null WHERE Cloc =? AND Cemp_no =? AND CONVERT(VARCHAR(8), Ddate, 3) =?";
                                        PreparedStatement stmt = conn.prepareStatement(Query);
                                        stmt.setString(1, mAloc.get(position));
                                        stmt.setString(2, mAemp_no.get(position));
                                        // Style 3 of CONVERT renders Ddate as dd/mm/yy, so the
                                        // Cdate text from the procedure must match that form
                                        // exactly for any row to be updated.
                                        stmt.setString(3, mAdate.get(position));
                                        stmt.execute();
                                        stmt.close();
                                    } else {
                                        String Query = "UPDATE prleave SET Capprove =null, Dapprove =null, Lreject =1, " +
                                                "Creject ='' WHERE Cloc =? AND Cemp_no =? AND CONVERT(VARCHAR(8), Ddate, 3) =?" +
                                                " AND Ctype =?";
                                        PreparedStatement stmt = conn.prepareStatement(Query);
                                        stmt.setString(1, mAloc.get(position));
                                        stmt.setString(2, mAemp_no.get(position));
                                        stmt.setString(3, mAdate.get(position));
                                        // Here Ctype is also part of the key, so only the leave of
                                        // the clicked type on that date is changed.
                                        stmt.setString(4, mAtype.get(position));
                                        stmt.execute();
                                        stmt.close();
                                        // Runs after the prleave update on the same connection,
                                        // with the same four keys. If the first statement throws,
                                        // control jumps to the catch and this delete is skipped.
                                        String Qrys = "DELETE proff WHERE Cloc =? AND Cemp_no =? AND CONVERT(VARCHAR(8), Ddate, 3) =?" +
                                                " AND Ctype =?";
                                        PreparedStatement stmt2 = conn.prepareStatement(Qrys);
                                        stmt2.setString(1, mAloc.get(position));
                                        stmt2.setString(2, mAemp_no.get(position));
                                        stmt2.setString(3, mAdate.get(position));
                                        stmt2.setString(4, mAtype.get(position));
                                        stmt2.execute();
                                        stmt2.close();
                                    }
                                    conn.close();
                                }
                            } catch (Exception e) {
                                Log.d("Error",""+e);
                            }
                            // Called after success and after a logged failure alike, so the grid
                            // always reflects the database after the attempt.
                            DisplayItem();
                        });

                dialog.setNegativeButton("NO", null);
                dialog.create().show();
            });
        } catch (Exception e) {
            Log.d("Error",""+e);
        }
        // Initial load; it must run after gvtable is assigned because DisplayItem sets the adapter
        // on it.
        DisplayItem();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_data, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if ( id == android.R.id.home) {
            // Home returns RESULT_FIRST_USER with Cfile set to this class name, so the caller
            // receives this screen's name.
            Intent intent = new Intent();
            intent.putExtra("Cfile", "Prlv_dct");
            setResult(RESULT_FIRST_USER, intent);
            finish();
        } else if ( id == R.id.menu_add) {
            // Opened through QuatatoLauncher, so the list reloads when Prlv_add finishes with
            // RESULT_FIRST_USER.
            QuatatoLauncher.launch(new Intent(this , Prlv_add.class));
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Replaces all four lists with new empty ones before the query, so old rows never mix with
     * fresh ones. It then binds a new DataAdapter whether or not the query succeeded.
     */
    private void DisplayItem() {
        mAloc = new ArrayList<>();
        mAemp_no = new ArrayList<>();
        mAdate = new ArrayList<>();
        mAtype = new ArrayList<>();
        ArrayList<String> alArray = new ArrayList<>();

        // Location code saved under Cloc; an empty string is sent when none is stored.
        String sCloc = getApplicationContext().getSharedPreferences(MainActivity.sCprefer, MODE_PRIVATE).getString("Cloc", "");
        QuatatoConnection con = new QuatatoConnection(MainActivity.sCmerchant , MainActivity.sCdatabase ,
                MainActivity.sCuser , MainActivity.sCpass , MainActivity.sCip);
        try {
            Connection conn = con.CONN();
            if (conn != null) {
                // The three placeholders are bound by parameter name below, so tCloc, tCemp_no and
                // tCtype must match the procedure's parameter names. tCtype is passed as an empty
                // string.
                CallableStatement callableStatement = conn.prepareCall("{call dbo.of_oday_pln(?,?,?)}",
                        ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                callableStatement.setString("tCloc", sCloc);
                callableStatement.setString("tCemp_no", MainActivity.sCid);
                callableStatement.setString("tCtype", "");
                ResultSet rs = callableStatement.executeQuery();
                // An empty result leaves every list empty, and the grid shows no rows.
                if (rs.next()) {
                    do {
                        mAloc.add(rs.getString("Cloc"));
                        mAemp_no.add(rs.getString("Cemp_no"));
                        mAdate.add(rs.getString("Cdate"));
                        mAtype.add(rs.getString("Ctype"));
                        // Two-line label: for example, name X, date 05/03/24 and type AL give
                        // "X\n05/03/24 (AL)".
                        alArray.add(rs.getString("Cname") + "\n" + rs.getString("Cdate") + " (" + rs.getString("Ctype") + ")");
                    } while (rs.next());
                }
                rs.close();
                callableStatement.close();
                conn.close();
            }
        } catch (Exception e) {
            // On failure the error text is shown and logged. Rows read before the failure stay in
            // the lists and are displayed.
            Toast.makeText(getApplicationContext() , ""+e, Toast.LENGTH_SHORT).show();
            Log.d("Error", ""+e);
        }

        DataAdapter adapter = new DataAdapter(this , alArray);
        gvtable.setAdapter(adapter);
        gvtable.setExpanded(true);
        gvtable.setFocusable(false);
    }

}
