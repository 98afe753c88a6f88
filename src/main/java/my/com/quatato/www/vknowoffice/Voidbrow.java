/*
 * Lists void summaries by date and location, fetched from a stored procedure keyed by
 * MainActivity.sCid, and opens a detail screen for a chosen row. DisplayItem fills a date list and
 * a location list in the same row order as the grid labels, so a grid position picks the matching
 * pair for the detail Intent. The detail screen starts through a result launcher, and only a
 * RESULT_FIRST_USER reply reloads the list; Voiditem sends that reply on both back and save.
 */
package my.com.quatato.www.vknowoffice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

public class Voidbrow extends AppCompatActivity {

    private static ExpandableHeightGridView gvtable;
    /**
     * These lists are indexed by grid position: entry n holds the Ddate and Cloc of result row n.
     * DisplayItem replaces both on every reload.
     */
    private static ArrayList<String> mAdate, mAvoid_lo;

    private static ActivityResultLauncher<Intent> QuatatoLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voidbrow);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Void");

        // Registered in onCreate, before the activity starts, as the result API requires. Any
        // reply other than RESULT_FIRST_USER leaves the list unchanged.
        QuatatoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if(result.getResultCode() == RESULT_FIRST_USER) {
                DisplayItem();
            }
        });

        try {
            gvtable = findViewById(R.id.TableList);
            gvtable.setOnItemClickListener((adapter, view, position, id) -> {
                if (view.getId()==R.id.BtnModify) {
                    Intent intent;
                    // MainActivity.sLvoid_ps chooses which detail screen opens; either one gets
                    // the same Ddate and Cloc extras.
                    if(MainActivity.sLvoid_ps)
                        intent = new Intent(Voidbrow.this, Void_s.class);
                    else
                        intent = new Intent(Voidbrow.this, Voiditem.class);
                    intent.putExtra("Ddate", mAdate.get(position));
                    intent.putExtra("Cloc", mAvoid_lo.get(position));
                    QuatatoLauncher.launch(intent);
                }
            });
        } catch (Exception e) {
            Log.d("Error", e.toString());
        }

        DisplayItem();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            // Gives this screen's caller the same refresh code that this screen itself listens
            // for.
            setResult(RESULT_FIRST_USER);
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    private void DisplayItem(){
        mAdate = new ArrayList<>();
        mAvoid_lo = new ArrayList<>();
        ArrayList<String> Titems = new ArrayList<>();

        QuatatoConnection vcon = new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
        try {
            Connection con = vcon.CONN();
            if (con != null) {
                CallableStatement prst = con.prepareCall("{call dbo.hq_voidbrow(?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                prst.setString("tCid", MainActivity.sCid);
                ResultSet rs = prst.executeQuery();
                if (rs.next()) {
                    do {
                        mAvoid_lo.add(rs.getString("Cloc"));
                        mAdate.add(rs.getString("Ddate"));
                        // Label example: Nrec 3, Nrec_c 1, Namt 10.5 and Namt_c 2.0 give the lines
                        // "Record : 3/1" and "Amt : 10.5/2.0" under "Ddate (Cloc)".
                        Titems.add(rs.getString("Ddate") + " (" + rs.getString("Cloc") + ")\nRecord : " + rs.getInt("Nrec") + "/" + rs.getInt("Nrec_c") + "\nAmt : " + rs.getDouble("Namt") + "/" + rs.getDouble("Namt_c"));
                    } while (rs.next());
                }
                rs.close();
                prst.close();
                con.close();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", e.toString());
        }
        // This still runs after a null connection or an exception, so the grid shows only the rows
        // read so far, or none, rather than the previous load.
        DataAdapter adapter = new DataAdapter(this, Titems);
        gvtable.setAdapter(adapter);
        gvtable.setExpanded(true);
        gvtable.setFocusable(false);
    }
}
