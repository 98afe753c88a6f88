/*
 * Lets the user pick merchants and locations for an offer period, then posts each pick through a
 * stored procedure. onCreate reads the offer id from the launching intent and calls DisplayItem.
 * DisplayItem builds LocaDataList from two queries and binds it to the grid through
 * LocaDetailAdapter. The select-all and clear buttons rewrite every Lselect flag and rebind the
 * grid. On save, checkbox states are copied back into LocaDataList, each selected entry is sent,
 * and the screen closes with result 1 unless a connection or call failed.
 */
package my.com.quatato.www.vknowoffice;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Objects;

public class Pofrpost extends AppCompatActivity {
    ExpandableHeightGridView gvproduct;
    Activity mActivity;
    /**
     * Rows in grid order; the adapter is rebuilt from this list, and the save loop reads its
     * Lselect flags.
     */
    ArrayList<LocaList> LocaDataList;
    /**
     * Static, so one id is shared by every instance of this screen; each onCreate overwrites it
     * with the id from its own intent.
     */
    private static Integer pNid;
    LocaDetailAdapter adapter;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        // Adds the save item whose id onOptionsItemSelected handles as menu_save.
        inflater.inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Result code returned by both the up button and a successful save.
        final int ASK = 1;
        switch (item.getItemId()){
            case android.R.id.home:
                setResult(ASK);
                finish();
                return true;
            case R.id.menu_save:
                // Read the checkbox state of each visible row back into the list
                int nTotal = gvproduct.getChildCount();
                for (int i = 0; i < nTotal; ++i) {
                    ViewGroup parent;
                    View view = gvproduct.getChildAt(i);
                    parent = (ViewGroup) view;
                    int nChild = parent.getChildCount();
                    Boolean pLselect = false;
                    for (int j = 0; j < nChild; ++j) {
                        if ((parent.getChildAt(j) instanceof CheckBox)) {
                            pLselect = ((CheckBox) parent.getChildAt(j)).isChecked();
                        }
                    }
                    // Child i is taken to be list entry i, so this relies on the grid's children
                    // matching the list from its first row on. A child with no CheckBox is stored
                    // as unselected.
                    LocaDataList.get(i).Lselect = pLselect;
                }

                // Each selected row opens and closes its own connection. A failure is shown and
                // the loop moves on, so rows already posted stay posted, and the screen stays open.
                boolean lLpost = true;
                for (int i = 0; i < LocaDataList.size(); i++) {
                    if (LocaDataList.get(i).Lselect){
                        // Connection settings are read from MainActivity's static fields again for
                        // each selected row.
                        QuatatoConnection quatatoCon = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                                MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                        try {
                            Connection con = quatatoCon.CONN();
                            if (con != null) {
                                CallableStatement cstmt = con.prepareCall("{call dbo.hq_pofr_add(?,?,?,?,?)}",
                                        ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                                cstmt.setInt("tNid", pNid);
                                // Ctype "0" marks the OWN row and the ecommerce merchants, which
                                // are sent as type 1 with their code as the merchant and no
                                // location. Every other row goes as type 2 with its code as the
                                // location.
                                if (Objects.equals(LocaDataList.get(i).Ctype,"0")) {
                                    cstmt.setInt("tNtype", 1);
                                    cstmt.setString("tCloc", "");
                                    cstmt.setString("tCmerchant", LocaDataList.get(i).Cloc);
                                } else {
                                    cstmt.setInt("tNtype", 2);
                                    cstmt.setString("tCloc", LocaDataList.get(i).Cloc);
                                    cstmt.setString("tCmerchant", "");
                                }
                                cstmt.setString("tCid", MainActivity.sCid);
                                cstmt.execute();
                                cstmt.close();
                                con.close();
                            } else {
                                // A null connection counts as a failure but shows no toast.
                                lLpost = false;
                            }
                        } catch (Exception ex) {
                            lLpost = false;
                            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                            Log.d("Error #1", ex.toString());
                        }
                    }
                }

                // Also true when nothing was selected, so saving with no row checked simply closes
                // the screen.
                if (lLpost) {
                    setResult(ASK);
                    finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pofrpost);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Offer Period Posting");

        mActivity = this;
        // Throws if the intent carries no extras; if the extras lack "Nid", getInt gives 0.
        pNid = Objects.requireNonNull(getIntent().getExtras()).getInt("Nid");

        Button btnSel = findViewById(R.id.btnSel) ;
        btnSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < LocaDataList.size(); i++) {
                    LocaDataList.get(i).Lselect = true;
                }
                // A new adapter redraws every checkbox from the updated flags, which the save loop
                // later reads back.
                adapter = new LocaDetailAdapter(Pofrpost.this, LocaDataList);
                gvproduct.setAdapter(adapter);
                gvproduct.setExpanded(true);
                gvproduct.setFocusable(false);
            }
        });
        Button btnUnSel = findViewById(R.id.btnUnSel) ;
        btnUnSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < LocaDataList.size(); i++) {
                    LocaDataList.get(i).Lselect = false;
                }
                adapter = new LocaDetailAdapter(Pofrpost.this, LocaDataList);
                gvproduct.setAdapter(adapter);
                gvproduct.setExpanded(true);
                gvproduct.setFocusable(false);
            }
        });
        // Assigned after the button listeners are set but before any click can run them, and
        // before DisplayItem binds to it.
        gvproduct = findViewById(R.id.ItemList);
        DisplayItem();
    }
    private void DisplayItem() {
        // Rows are added in this order: the fixed OWN row, then each ecomfl merchant, unselected
        // and labelled by its own code, then the locations with their stored selection.
        LocaDataList = new ArrayList<>();
        LocaDataList.add(new LocaList("0", "OWN", "OWN ECOMMERCE", false));
        QuatatoConnection quatatoCon = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        try {
            Connection con = quatatoCon.CONN();
            if (con != null) {
                Statement stm = con.createStatement();
                ResultSet rs = stm.executeQuery("SELECT * FROM ecomfl");
                // The if around the do-while visits each result row once, the same as a plain
                // while loop.
                if (rs.next()) {
                    do{
                        LocaDataList.add(new LocaList("0", rs.getString("Cmerchant"), rs.getString("Cmerchant"), false));
                    }while (rs.next());
                }
                rs.close();
                stm.close();
                CallableStatement cstmt = con.prepareCall("{call dbo.hq_loloca(?)}",
                        ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                cstmt.setString("tCid", MainActivity.sCid);
                rs = cstmt.executeQuery();
                if (rs.next()) {
                    do {
                        String pCname = "";
                        if (rs.getString("Cs_name") != null) {
                            // For Cloc "A01" and Cname "Main", an empty Cs_name gives "(A01)Main",
                            // while a Cs_name of "HQ" gives "(A01)HQ".
                            pCname = "(" + rs.getString("Cloc") + ")" + (rs.getString("Cs_name").isEmpty() ? rs.getString("Cname") : rs.getString("Cs_name"));
                        }else{
                            pCname = "(" + rs.getString("Cloc") + ")" + rs.getString("Cname");
                        }
                        // The Lselect value from the result set decides whether the location
                        // starts checked.
                        LocaDataList.add(new LocaList("1", rs.getString("Cloc"), pCname, rs.getBoolean("Lselect")));
                    } while (rs.next());
                }
                rs.close();
                cstmt.close();
                con.close();
            }
        } catch (Exception ex) {
            // Rows added before a failure are kept, so at least the OWN row is shown, and the grid
            // is bound whether or not the queries worked.
            Log.d("Error", ex.toString());
        }
        adapter = new LocaDetailAdapter(Pofrpost.this, LocaDataList);
        gvproduct.setAdapter(adapter);
        gvproduct.setExpanded(true);
        gvproduct.setFocusable(false);
    }
}
