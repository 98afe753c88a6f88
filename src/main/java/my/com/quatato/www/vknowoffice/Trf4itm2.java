/*
 * onCreate reads Nid and DisplayItem calls dbo.hq_trf4itm2 with tLcomplete false, turning each
 * returned row into a three-line text entry for a plain ArrayAdapter. The Save menu opens a
 * confirmation dialog, and its YES button calls the same procedure with tLcomplete true and closes
 * the screen. Each call opens and closes its own QuatatoConnection from MainActivity's settings,
 * and a thrown error shows as a toast.
 */
package my.com.quatato.www.vknowoffice;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Objects;

/**
 * The items of one transfer, keyed by the "Nid" extra, that hq_trf4itm2 still lists when
 * Trf4item completes it. Save completes the receiving with these items as they are
 * (tLcomplete true) and returns result code 1 so that Trf4item reloads.
 */
public class Trf4itm2 extends AppCompatActivity {

    /**
     * Being static, the id is shared by every instance and reset in onCreate; the save dialog and
     * DisplayItem both read it.
     */
    private static Integer pNid;
    ExpandableHeightGridView gvproduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trf4itm2);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Transfer Receiving Items");

        // getInt gives 0 when the extra is missing.
        pNid = Objects.requireNonNull(getIntent().getExtras()).getInt("Nid");
        gvproduct = findViewById(R.id.ItemList);
        DisplayItem();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == android.R.id.home) {
            // Up also returns result 1, so Trf4item reloads even when nothing was completed.
            setResult(RESULT_FIRST_USER);
            finish();
            return true;
        }
        if (id == R.id.menu_save) {
            // Completion goes through a YES/NO dialog; NO has a null listener, so it only closes
            // the dialog.
            AlertDialog.Builder build = new AlertDialog.Builder(this);
            build.setMessage("Are you sure to complete this record?");
            build.setTitle("Complete This");
            build.setPositiveButton("YES", (dialog, which) -> {
                QuatatoConnection vCon = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                try {
                    Connection conn = vCon.CONN();
                    // With a null connection the dialog closes and nothing else happens: no
                    // message, and the screen stays open.
                    if (conn != null) {
                        // tLcomplete true completes the transfer with the listed items as received.
                        CallableStatement cstmt = conn.prepareCall("{call dbo.hq_trf4itm2(?,?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                        cstmt.setInt("tNid", pNid);
                        cstmt.setBoolean("tLcomplete", true);
                        // The call runs through executeQuery and its result set is closed unread,
                        // because the screen finishes right after.
                        cstmt.executeQuery().close();
                        cstmt.close();
                        conn.close();
                        // Result and finish follow only a call that did not throw; an error shows
                        // a toast and keeps the screen open.
                        setResult(RESULT_FIRST_USER);
                        finish();
                    }
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                    Log.d("Error", ex.toString());
                }
            });
            build.setNegativeButton("NO", null);
            build.create().show();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    // Lists the items hq_trf4itm2 returns with tLcomplete false
    private void DisplayItem() {
        ArrayList<String> mAlist = new ArrayList<>();
        QuatatoConnection vCon = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        try {
            Connection conn = vCon.CONN();
            if (conn != null) {
                CallableStatement cstmt = conn.prepareCall("{call dbo.hq_trf4itm2(?,?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                cstmt.setInt("tNid", pNid);
                cstmt.setBoolean("tLcomplete", false);
                ResultSet rs_sql = cstmt.executeQuery();
                // For Cnewitm "A100", Cshort_cd "AB", Cdesc "Blue cup", Ntr_qty 10 and Nqty 8, the
                // entry is "A100 (AB)", then "Blue cup", then "Tr Qty : 10 Scan Qty : 8" on three
                // lines; "%.0f" rounds the quantities.
                while (rs_sql.next()) {
                    mAlist.add(rs_sql.getString("Cnewitm") + " (" + rs_sql.getString("Cshort_cd") + ")\n"
                            + rs_sql.getString("Cdesc") + "\nTr Qty : " + String.format("%.0f", rs_sql.getDouble("Ntr_qty"))
                            + " Scan Qty : " + String.format("%.0f", rs_sql.getDouble("Nqty")));
                }
                rs_sql.close();
                cstmt.close();
                conn.close();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", ex.toString());
        }
        // The adapter is set even after an error or a null connection, so the grid shows whatever
        // was read, possibly nothing.
        gvproduct.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, mAlist));
        gvproduct.setExpanded(true);
        gvproduct.setFocusable(false);
    }
}
