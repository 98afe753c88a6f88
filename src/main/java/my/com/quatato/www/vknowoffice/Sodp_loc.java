/*
 * Lets the user move one order line to another pick location. onCreate reads the order number,
 * item and type from the intent into static fields. DisplayItem then calls dbo.depoloca with them
 * and fills two parallel lists: location codes in mAloc, and display text for LocAdapter. A tap on
 * a row's BtnLoc takes the code at that position in mAloc, and saveloc writes it to loorddet, sets
 * result 1 and closes. Each database step opens its own QuatatoConnection from the MainActivity
 * settings and closes it, and a thrown error shows as a toast.
 */
package my.com.quatato.www.vknowoffice;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Location Finder for one line of an e-commerce order (started by Sodp_pos): lists the locations
 * that hold the line's item with their balance (dbo.depoloca), the line's present location
 * marked. Tapping a location's button moves the line there (loorddet.Cloc) and returns result 1,
 * so the caller reloads the order's lines.
 */
public class Sodp_loc extends AppCompatActivity {
    /**
     * These keys come from the intent and saveloc uses them again; being static, they are shared
     * by every instance of this screen and reset by each onCreate.
     */
    private static String mCrefe_no, mCitem, mCtype;
    /**
     * Location codes are kept in the same order as the rows given to the adapter, so a tapped
     * position indexes the matching code; DisplayItem replaces the list on each load.
     */
    private static ArrayList<String> mAloc;
    private static ExpandableHeightGridView gvtable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sodp_loc);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Location Finder");

        //Obtain data from the intent
        mCrefe_no = Objects.requireNonNull(getIntent().getExtras()).getString("Crefe_no");
        mCitem = Objects.requireNonNull(getIntent().getExtras()).getString("Citem");
        mCtype = Objects.requireNonNull(getIntent().getExtras()).getString("Ctype");

        gvtable = findViewById(R.id.TableList);
        // Only a click whose view is the row's location button acts; a tap elsewhere in the row
        // does nothing.
        gvtable.setOnItemClickListener((parent, v, position, id) -> {
            if (v.getId() == R.id.BtnLoc) saveloc(mAloc.get(position));
        });

        DisplayItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Moves the order line to pCloc. When CONN returns null, nothing is written, no message shows
     * and the screen stays open; on an SQL error a toast shows and the screen also stays open, so
     * result 1 is set only after the update ran.
     */
    private void saveloc(String pCloc) {
        QuatatoConnection quatatoCon = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        try {
            Connection con = quatatoCon.CONN();
            if (con != null) {
                String ssql;
                // An empty type stands for a line whose Ctype is NULL. "Ctype =?" never matches
                // NULL in SQL, so that case uses "is null" and binds only three parameters;
                // matches("") with an empty pattern is true only for the empty string.
                if (mCtype.matches("")) ssql = "UPDATE loorddet SET Cloc =? WHERE Cord_no =? AND Citem =? AND Ctype is null";
                else ssql = "UPDATE loorddet SET Cloc =? WHERE Cord_no =? AND Citem =? AND Ctype =?";
                PreparedStatement stmt = con.prepareStatement(ssql);
                stmt.setString(1, pCloc);
                stmt.setString(2, mCrefe_no);
                stmt.setString(3, mCitem);
                // The fourth parameter exists only in the second statement, so it is bound under
                // the same test that chose the SQL.
                if (!mCtype.matches("")) stmt.setString(4, mCtype);
                stmt.execute();
                stmt.close();
                con.close();

                //Order updated
                setResult(RESULT_FIRST_USER);
                finish();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", e.toString());
        }
    }

    /**
     * Loads the locations of the item. On a null connection or an error, the lists hold only the
     * rows read so far, possibly none, and the adapter is still set from them.
     */
    private void DisplayItem() {
        mAloc = new ArrayList<>();
        ArrayList<String> mAdesc = new ArrayList<>();
        QuatatoConnection quatatoCon = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        try {
            Connection con = quatatoCon.CONN();
            if (con != null) {
                // Parameters are bound by name (tCord_no, tCitem, tCtype), so their order in the
                // call text does not matter; the type is passed as given, empty included.
                CallableStatement cstmt = con.prepareCall("{call dbo.depoloca(?,?,?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                cstmt.setString("tCord_no", mCrefe_no);
                cstmt.setString("tCitem", mCitem);
                cstmt.setString("tCtype", mCtype);
                ResultSet rs = cstmt.executeQuery();
                while (rs.next()) {
                    String pCdesc = "(" + rs.getString("Cloc") + ") " + rs.getString("Cname");
                    // For Cloc "A01", Cname "Rack" and Nbal_qty 12.0 the text becomes "(A01)
                    // Rack<br>Balance : 12"; "%.0f" rounds, so 12.6 shows as 13.
                    pCdesc += "<br>Balance : " + String.format("%.0f", rs.getDouble("Nbal_qty"));
                    if (rs.getBoolean("Lselect")) pCdesc += " <font color='#FF0000'>Picking here</font>";
                    // The code and its text are added together for each row, so both lists keep
                    // the same length and order.
                    mAloc.add(rs.getString("Cloc"));
                    mAdesc.add(pCdesc);
                }
                rs.close();
                cstmt.close();
                con.close();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", e.toString());
        }

        LocAdapter adapter = new LocAdapter(this, mAdesc);
        gvtable.setAdapter(adapter);
        gvtable.setExpanded(true);
        gvtable.setFocusable(false);
    }
}
