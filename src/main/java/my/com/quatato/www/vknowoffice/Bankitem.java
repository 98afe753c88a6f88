/*
 * Shows the bank-in lines for one location and date taken from the launching intent, and lets the
 * user confirm them. onCreate wires the grid's click handler and then calls DisplayItem, which
 * runs dbo.hq_bankitem, turns each row into a DataViewList and binds the list to the grid. Tapping
 * a row's image opens the webview screen on that row's picture from the merchant website. Saving
 * writes a payment row for the same date, location and user, and both save and up navigation
 * finish with RESULT_FIRST_USER.
 */
package my.com.quatato.www.vknowoffice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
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

public class Bankitem extends AppCompatActivity {

    Activity mActivity;
    /**
     * Static, so every instance shares the values read by the latest onCreate; both feed the
     * procedure call and the payment insert.
     */
    private static String pCloc;
    private static String pDdate;
    /**
     * Filled by DisplayItem in result order; the click handler reads it by grid position, so it
     * must match the adapter's list.
     */
    ArrayList<DataViewList> DataQtyList;
    DataDetailAdapter adapter;
    ExpandableHeightGridView gvproduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bankitem);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setTitle("Bankin Detail");

        mActivity = this;

        // requireNonNull throws if the activity was started without extras, so the next line can
        // read them without another check.
        pCloc = Objects.requireNonNull(getIntent().getExtras()).getString("Cloc");
        pDdate = getIntent().getExtras().getString("Ddate");

        try{
            gvproduct=findViewById(R.id.ItemList);

            // Only a click whose view id is BtnImage opens the picture; any other click does
            // nothing.
            gvproduct.setOnItemClickListener((parent, view, position, id) -> {

                if (view.getId()==R.id.BtnImage) {

                    // The picture address is the merchant website plus /bankin/ plus the row's
                    // Citem, wrapped in an img tag sized to the whole page.
                    String pCurl=MainActivity.sCwebsite+"/bankin/"+DataQtyList.get(position).Citem;
                    String pChtml="<html><body><img src=\""+pCurl+"\" width=\"100%\" height=\"100%\"\"/></body></html>";

                    Intent intent= new Intent(Bankitem.this, webview.class);
                    intent.putExtra("Curl", pChtml);
                    intent.putExtra("Ctitle", "Image");
                    startActivity(intent);
                }
            });

        } catch (Exception e) {

            Log.d("Error", e.toString());
        }

        DisplayItem();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                setResult(RESULT_FIRST_USER);
                finish();

                return true;

            case R.id.menu_save:

                QuatatoConnection quatatoCon = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);

                try {
                    Connection con = quatatoCon.CONN();

                    if (con != null) {

                        // The insert names no columns, so the payment table must have exactly
                        // three columns in the order date, location, user id; only the database
                        // name is concatenated, and the values are bound.
                        String Cquery="INSERT INTO "+ MainActivity.sCmerchant + "_daily.dbo.payment VALUES (?,?,?)";
                        PreparedStatement statement = con.prepareStatement(Cquery);
                        statement.setString(1, pDdate);
                        statement.setString(2, pCloc);
                        statement.setString(3, MainActivity.sCid);
                        statement.execute();

                        statement.close();
                        con.close();
                    }
                } catch (Exception e) {

                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                    Log.d("Error", e.toString());
                }

                // Reached after success and failure alike: a null connection writes nothing, and a
                // failed insert only shows its exception as a toast before the screen closes.
                setResult(RESULT_FIRST_USER);
                finish();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void DisplayItem(){

        DataQtyList=new ArrayList<>();

        QuatatoConnection quatatoCon = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);

        try {
            Connection con = quatatoCon.CONN();

            if (con != null) {

                // Parameters are bound by name, so tDdate and tCloc must match the procedure's own
                // parameter names.
                CallableStatement cstmt = con.prepareCall("{call dbo.hq_bankitem(?,?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                cstmt.setString("tDdate", pDdate);
                cstmt.setString("tCloc", pCloc);

                ResultSet rs = cstmt.executeQuery();

                // The if plus do-while reads every row once; an empty result, or a failed
                // connection or query, leaves the list empty and the grid is still bound below.
                if (rs.next()) {

                    do {

                        // For example, Cdesc Cash and Cbank_acc 001 give the text Cash (001).
                        String pCdesc=rs.getString("Cdesc")+" ("+rs.getString("Cbank_acc")+")";

                        DataViewList OItemArr = new DataViewList("BANKITEM", rs.getString("Cimage"), "", rs.getString("Dbank"), rs.getString("Ctype"), pCdesc, "", 0.0, 0.0, 0.0, rs.getDouble("Namt"));

                        DataQtyList.add(OItemArr);

                    } while (rs.next());
                }

                rs.close();
                cstmt.close();
                con.close();
            }
        } catch (Exception e) {

            Log.d("Error", e.toString());
        }

        adapter = new DataDetailAdapter(Bankitem.this, DataQtyList);
        gvproduct.setAdapter(adapter);
        gvproduct.setExpanded(true);
        gvproduct.setFocusable(false);
    }
}
