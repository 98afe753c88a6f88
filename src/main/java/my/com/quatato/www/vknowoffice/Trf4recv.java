/*
 * Loads one transfer's summary into a single text view, and on a confirmed save marks that
 * transfer settled in the merchant's daily trfl table. onCreate stores the ID in the static pNid
 * and calls DisplayItem synchronously, so the hq_trf4brow query runs before the screen first
 * draws. The save menu only opens a YES/NO dialog, and the UPDATE runs inside its YES handler.
 * Both the Up button and a successful save finish with RESULT_FIRST_USER. A failed save shows a
 * toast and keeps the screen open.
 */
package my.com.quatato.www.vknowoffice;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Objects;

/**
 * Receives one transfer, keyed by the "Nid" extra, as a whole: shows what was sent (packs,
 * cartons, units and documents, as hq_trf4brow gives it for the ID) and, on save, stamps it
 * received by this user, after which the list opens it in Trf4item. Returns result code 1 so
 * that Trf4brow reloads.
 */
public class Trf4recv extends AppCompatActivity {

    /**
     * Static, so it holds whichever ID onCreate stored last; DisplayItem and the YES handler both
     * read it rather than a field of this instance.
     */
    private static Integer pNid;
    TextView mCdesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trf4recv);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Receive Transfer");

        // Trf4brow passes Nid as an Integer from a row or as an int after a QR; getInt reads both.
        pNid = Objects.requireNonNull(getIntent().getExtras()).getInt("Nid");
        mCdesc = findViewById(R.id.Cdesc);
        // Called after mCdesc is found because DisplayItem ends by writing into it; the query runs
        // here on the calling thread.
        DisplayItem();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up returns the same code as a save, so the caller sees the same result code whether
            // or not anything was received.
            setResult(RESULT_FIRST_USER);
            finish();
            return true;
        }
        if (id == R.id.menu_save) {
            AlertDialog.Builder build = new AlertDialog.Builder(this);
            build.setMessage("Receive this transfer?");
            build.setTitle("Transfer Receive");
            build.setPositiveButton("YES", (dialog, which) -> {
                // A new connection is built from MainActivity's static login values on each YES;
                // if CONN() returns null, nothing runs, no message shows and the screen stays
                // open.
                QuatatoConnection vCon = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                try {
                    Connection conn = vCon.CONN();
                    if (conn != null) {
                        // Only the table name is concatenated, from the merchant prefix, e.g.
                        // "DEMO" gives DEMO_daily.dbo.trfl; the user ID and transfer ID are bound
                        // parameters, and Dsettle takes the database server's clock, not the
                        // device's.
                        PreparedStatement stmt = conn.prepareStatement("UPDATE " + MainActivity.sCmerchant + "_daily.dbo.trfl SET Csettle =?, "
                                + "Dsettle =GETDATE() WHERE Nid =?");
                        stmt.setString(1, MainActivity.sCid);
                        stmt.setInt(2, pNid);
                        stmt.execute();
                        stmt.close();
                        conn.close();
                        // The result is set and the screen closed only after execute() returns; an
                        // exception skips this and lands in the toast below.
                        setResult(RESULT_FIRST_USER);
                        finish();
                    }
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                    Log.d("Error", ex.toString());
                }
            });
            // A null listener makes NO just dismiss the dialog with no update.
            build.setNegativeButton("NO", null);
            build.create().show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Shows the transfer as the receiving list does, searched by its ID
    private void DisplayItem() {
        // Starts empty, so when no row matches or the query fails, the view is set to empty text.
        String strValue = "";
        QuatatoConnection vCon = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        try {
            Connection conn = vCon.CONN();
            if (conn != null) {
                // Only the first row is read; the scroll-insensitive, read-only options don't
                // change that.
                CallableStatement cstmt = conn.prepareCall("{call dbo.hq_trf4brow(?,?,?,?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                cstmt.setString("tCorder", "1");
                cstmt.setString("tCvalue", String.valueOf(pNid));
                // tDdate is bound to today's device date, built from the current milliseconds.
                cstmt.setDate("tDdate", new java.sql.Date(new Date().getTime()));
                cstmt.setString("tCid", MainActivity.sCid);
                ResultSet rs = cstmt.executeQuery();
                if (rs.next()) {
                    // The text is built up piece by piece, e.g. Nid 12, Ddate "2024-05-02", Clo_fr
                    // "HQ", Clo_to "KL1" give "Ref. # 12 2024-05-02 (HQ To KL1)<br>", then the
                    // four counts, then Cdoc; an exception partway leaves whatever was appended so
                    // far.
                    strValue = "Ref. # " + rs.getInt("Nid") + " " + rs.getString("Ddate");
                    strValue += " (" + rs.getString("Clo_fr") + " To " + rs.getString("Clo_to") + ")<br>";
                    strValue += rs.getInt("Npack") + " Pack(s) " + rs.getInt("Ncarton") + " Carton(s) " + rs.getInt("Nunit") + " Unit(s) " + rs.getInt("Ndoc") + " Doc(s)<br>";
                    strValue += rs.getString("Cdoc");
                }
                rs.close();
                cstmt.close();
                conn.close();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", ex.toString());
        }
        // This runs after the catch as well; fromHtml turns each <br> into a line break.
        mCdesc.setText(Html.fromHtml(strValue, Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV));
    }
}
