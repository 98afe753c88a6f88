/*
 * Lets the user tick invoice rows for one transfer and saves the ticked ones against it. onCreate
 * reads the transfer id, from and to locations and type from the intent and sets the title by
 * type. It also wires select-all and unselect-all buttons and loads the candidate rows through
 * DisplayItem, which calls the trf3post procedure. Saving copies each grid child's checkbox into
 * LocaDataList by position and inserts one trdet row per ticked entry. It returns
 * RESULT_FIRST_USER only when every insert succeeded.
 */
package my.com.quatato.www.vknowoffice;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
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

public class Trf3post extends AppCompatActivity {

    ExpandableHeightGridView gvproduct;
    /**
     * These parameters come from the intent extras. pNid and pCtype are written into every trdet
     * row, and pCtype, pClo_fr and pClo_to select the rows DisplayItem loads.
     */
    private static Integer pNid;
    private static String pCtype;
    private static String pClo_fr;
    private static String pClo_to;
    LocaDetailAdapter adapter;
    ArrayList<LocaList> LocaDataList;
    Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trf3post);
        //Read the transfer parameters from the intent extras
        pNid = Objects.requireNonNull(getIntent().getExtras()).getInt("Nid");
        pClo_fr = getIntent().getExtras().getString("Clo_fr");
        pClo_to = getIntent().getExtras().getString("Clo_to");
        pCtype = getIntent().getExtras().getString("Ctype");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // TRAF and DELV get their own titles; any other type is shown as D/L.
        if (pCtype.equals("TRAF"))
            actionBar.setTitle("Transfer Select");
        else if (pCtype.equals("DELV"))
            actionBar.setTitle("D/O Select");
        else
            actionBar.setTitle("D/L Select");

        // Kept as a field so the lambda listeners and DisplayItem can hand this activity to
        // LocaDetailAdapter; it is assigned before DisplayItem runs.
        mActivity = this;
        Button btnSel = findViewById(R.id.btnSel);
        btnSel.setOnClickListener(v -> {
            // Set All CheckBox TO True
            for (int i = 0; i < LocaDataList.size(); i++) {
                // Changes only the model, then sets a new adapter over the updated list so the
                // grid is rebuilt.
                LocaDataList.get(i).Lselect = true;
            }
            adapter = new LocaDetailAdapter(mActivity, LocaDataList);
            gvproduct.setAdapter(adapter);
            gvproduct.setExpanded(true);
            gvproduct.setFocusable(false);
        });

        Button btnUnSel = findViewById(R.id.btnUnSel);
        btnUnSel.setOnClickListener(v -> {
            // Set All CheckBox TO False
            for (int i = 0; i < LocaDataList.size(); i++) {
                LocaDataList.get(i).Lselect = false;
            }
            adapter = new LocaDetailAdapter(mActivity, LocaDataList);
            gvproduct.setAdapter(adapter);
            gvproduct.setExpanded(true);
            gvproduct.setFocusable(false);
        });

        // Assigned before DisplayItem, which sets its adapter; the buttons above only use it when
        // clicked.
        gvproduct = findViewById(R.id.ItemList); // Get instance of ExpandableHeightGridView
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
            setResult(RESULT_FIRST_USER);
            finish();
            return (true);
        } else if (id == R.id.menu_save) {
            //Read the checkbox state of each row
            int ListSize = gvproduct.getChildCount();
            for (int i = 0; i < ListSize; i++) {
                //Get the Child Layout XML
                ViewGroup childgvproduct = (ViewGroup) gvproduct.getChildAt(i);
                int childCount = childgvproduct.getChildCount();
                boolean pLcheck = false;
                //Loop the each child list of the layout xml
                for (int j = 0; j < childCount; j++) {
                    if (childgvproduct.getChildAt(j) instanceof CheckBox) {
                        pLcheck = ((CheckBox) childgvproduct.getChildAt(j)).isChecked();
                    }
                }
                LocaDataList.get(i).Lselect = pLcheck;
            }
            // Stays true unless a ticked row gets a null connection or an exception.
            boolean lSaved = true;
            for (int i = 0; i < LocaDataList.size(); i++) {
                if (LocaDataList.get(i).Lselect) {
                    // Each ticked row uses its own connection. A failure keeps the screen open,
                    // with only the rows not yet inserted still ticked.
                    QuatatoConnection myConnHelper = new QuatatoConnection(MainActivity.sCmerchant,
                            MainActivity.sCdatabase,
                            MainActivity.sCuser,
                            MainActivity.sCpass,
                            MainActivity.sCip);
                    try {
                        Connection myCon = myConnHelper.CONN();
                        if (myCon != null) {
                            // Each trdet row stores the transfer id, the entry's Cloc and the
                            // type, in the table's column order.
                            String sql = "INSERT INTO " + MainActivity.sCmerchant +
                                    "_daily.dbo.trdet VALUES (?,?,?)";
                            PreparedStatement myStmt = myCon.prepareStatement(sql);
                            myStmt.setInt(1, pNid);
                            myStmt.setString(2, LocaDataList.get(i).Cloc);
                            myStmt.setString(3, pCtype);
                            myStmt.execute();
                            myStmt.close();
                            myCon.close();
                            LocaDataList.get(i).Lselect = false;
                        } else {
                            lSaved = false;
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        Log.d("Error #1", e.toString());
                        lSaved = false;
                    }
                }
            }
            // The screen closes with RESULT_FIRST_USER only when every ticked row was inserted;
            // otherwise a new adapter is set over the list with the successful rows unticked.
            if (lSaved) {
                setResult(RESULT_FIRST_USER);
                finish();
            } else {
                adapter = new LocaDetailAdapter(mActivity, LocaDataList);
                gvproduct.setAdapter(adapter);
            }
            return (true);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the selectable rows for this transfer's type and locations for the current user. Each
     * result row becomes a LocaList with an empty first value, Cinvo, a label of Cinvo followed by
     * Ddate in parentheses with no space, and false, so nothing starts ticked. With no connection
     * or an error, the grid is set to an empty or partial list.
     */
    private void DisplayItem() {
        LocaDataList = new ArrayList<>();
        QuatatoConnection myConnHelper = new QuatatoConnection(MainActivity.sCmerchant,
                MainActivity.sCdatabase,
                MainActivity.sCuser,
                MainActivity.sCpass,
                MainActivity.sCip);
        try {
            Connection myCon = myConnHelper.CONN();
            if (myCon != null) {
                CallableStatement proc;
                ResultSet myRs;
                proc = myCon.prepareCall("{call dbo.trf3post(?,?,?,?)}",ResultSet.TYPE_SCROLL_INSENSITIVE,
                        ResultSet.CONCUR_UPDATABLE);
                proc.setString("tCtype",  pCtype);
                proc.setString("tClo_fr",  pClo_fr);
                proc.setString("tClo_to",  pClo_to);
                proc.setString("tCid",  MainActivity.sCid);

                myRs = proc.executeQuery();
                if (myRs.next()) { // Empty Set Checking
                    do {
                        LocaList mData = new LocaList("",
                                                       myRs.getString("Cinvo"),
                                                       myRs.getString("Cinvo") +
                                                       "(" +
                                                       myRs.getString("Ddate") +
                                                       ")",false);
                        LocaDataList.add(mData);
                        }
                        while (myRs.next());
                }
                myRs.close();
                proc.close();
                myCon.close();
            }
        } catch (Exception e) {
            Log.d("Error", e.toString());
        }
        adapter = new LocaDetailAdapter(mActivity, LocaDataList);
        gvproduct.setAdapter(adapter);
        gvproduct.setExpanded(true);
        gvproduct.setFocusable(false);
    }
}
