/*
 * Fills a spinner with the location codes that the stored procedure dbo.hq_loloca returns for
 * MainActivity.sCid, and lets the user save against the chosen one. On Save, it stamps Dqrcode_s
 * with the database server's time for that location and closes the screen. Two static fields link
 * the spinner listener to the Save handler: mAloc holds the raw codes in display order, and pCloc
 * holds the currently chosen code.
 */
package my.com.quatato.www.vknowoffice;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class Loca_qrs extends AppCompatActivity {
    /**
     * Code of the location picked in the spinner. It is reset to empty on every create, and the
     * Save handler uses it as the UPDATE key.
     */
    private static String pCloc;
    /**
     * Raw Cloc values kept index-aligned with the spinner's display list, so a selected position
     * maps straight to its code.
     */
    private static ArrayList<String> mAloc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loca_qrs);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Off QRCode's Security");

        pCloc="";

        final Spinner spnLoc = findViewById(R.id.Cloclu);
        spnLoc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Valid only because mAloc and the adapter's list get one entry per row, added in
                // the same order.
                pCloc = mAloc.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        QuatatoConnection quatatoConnection = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        try {
            //loc
            mAloc = new ArrayList<>();
            ArrayList<String> list = new ArrayList<>();
            Connection conn = quatatoConnection.CONN();
            if (conn != null) {
                String SQL = "{call dbo.hq_loloca(?)}";
                // Parameters are bound by name (tCid) rather than by index, so the name must match
                // the procedure's declared parameter.
                CallableStatement cs = conn.prepareCall(SQL,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
                cs.setString("tCid",MainActivity.sCid);
                ResultSet rs=cs.executeQuery();

                // With no rows, one empty entry goes into both lists so the spinner still has an
                // item. Picking it leaves pCloc empty, and the UPDATE then targets Cloc = ''.
                if (!rs.next()) { //if record not found
                    mAloc.add("");
                    list.add("");
                } else {
                    do {
                        mAloc.add(rs.getString("Cloc"));
                        // The display text wraps the code in brackets before the name, e.g. Cloc
                        // "A01" and Cname "Store" show as "(A01)Store".
                        list.add("(" + rs.getString("Cloc") + ")" + rs.getString("Cname"));
                    } while (rs.next());
                }
                rs.close();
                cs.close();
                conn.close();

                //set data to spinner
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, list);
                spnLoc.setAdapter(adapter);
            }
        } catch (Exception ex) {
            // A failed load is only logged, leaving the spinner without entries.
            Log.d("Error", ex.toString());
        }

        final Button bSave = findViewById(R.id.btn_save);
        bSave.setOnClickListener(view ->{
                QuatatoConnection quatatoConnection1 = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                try {
                    Connection conn = quatatoConnection1.CONN();
                    if (conn != null) {
                        // GETDATE() takes the timestamp from the database server's clock, not the
                        // device's.
                        String SQL = "UPDATE loloca SET Dqrcode_s =GETDATE() WHERE Cloc =?";
                        PreparedStatement cs = conn.prepareStatement(SQL);
                        cs.setString(1, pCloc);
                        cs.execute();
                        cs.close();
                        conn.close();
                    }
                } catch (Exception ex) {
                    // Errors are only shown briefly, because the screen closes right after either
                    // way.
                    Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                }

            // Runs whether the update succeeded, failed, or no connection was obtained.
            finish();
        });
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes the screen the same way Back would.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
