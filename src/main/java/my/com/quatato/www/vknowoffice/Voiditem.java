/*
 * Shows the voided items for one date and location handed in by Voidbrow, and lets the user record
 * that pair against the current id. onCreate copies the Ddate and Cloc extras into static fields,
 * which DisplayItem and the save action both read afterwards. DisplayItem loads rows from a stored
 * procedure into a detail grid; tapping a row's image button opens a web view with that row's
 * image. Back and save both finish with RESULT_FIRST_USER, so the list screen reloads.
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

public class Voiditem extends AppCompatActivity {

    ExpandableHeightGridView gvproduct;
    ArrayList<DataViewList> DataQtyList;
    DataDetailAdapter adapter;
    /**
     * These are set from the launching Intent in onCreate, before DisplayItem or save can read
     * them.
     */
    private static String pDdate, pCloc;
    Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voiditem);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Void Detail");

        mActivity = this;

        // With requireNonNull, a launch without extras fails here at once with a
        // NullPointerException.
        pCloc = Objects.requireNonNull(getIntent().getExtras()).getString("Cloc");
        pDdate = getIntent().getExtras().getString("Ddate");

        try {
            gvproduct = findViewById(R.id.ItemList);
            gvproduct.setOnItemClickListener((adapter, view, position, id) -> {
                if (view.getId()==R.id.BtnImage) {
                    // The image address is the site root plus /void/ plus the row's Citem. It is
                    // wrapped in an HTML page that stretches the img to the full view, so the web
                    // view gets markup, not a bare URL.
                    String Curl = MainActivity.sCwebsite+"/void/"+DataQtyList.get(position).Citem;
                    String html = "<html><body><img src=\"" + Curl + "\" width=\"100%\" height=\"100%\"\"/></body></html>";

                    Intent intent = new Intent(Voiditem.this, webview.class);
                    intent.putExtra("Curl", html);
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

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id==android.R.id.home){
            setResult(RESULT_FIRST_USER);
            finish();
            return true;
        } else if(id==R.id.menu_save) {
            QuatatoConnection vcon = new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
            try {
                Connection con = vcon.CONN();
                if (con != null) {
                    // The database name is built from the merchant code, so merchant ABC gives
                    // ABC_daily.dbo.voidfl. With no column list, the values date, location and id
                    // fill the table's columns in their declared order.
                    String query = "INSERT INTO "+MainActivity.sCmerchant+"_daily.dbo.voidfl VALUES (?,?,?)";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, pDdate);
                    stmt.setString(2, pCloc);
                    stmt.setString(3, MainActivity.sCid);
                    stmt.execute();
                    stmt.close();
                    con.close();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                Log.d("Error", e.toString());
            }

            // This runs whether or not the insert succeeded, so the list screen reloads after
            // every save.
            setResult(RESULT_FIRST_USER);
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    private void DisplayItem(){
        DataQtyList = new ArrayList<>();
        QuatatoConnection vcon = new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
        try{
            Connection con = vcon.CONN();
            if(con != null) {
                // Both procedure parameters are bound by name, as tDdate and tCloc.
                CallableStatement prst = con.prepareCall("{call dbo.hq_voiditem(?,?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                prst.setString("tDdate",pDdate);
                prst.setString("tCloc",pCloc);
                ResultSet rs = prst.executeQuery();
                if (rs.next()) {
                    do{
                        // Each row becomes a VOID entry that carries Cimage, Cvoucher and Namt;
                        // the other text arguments are blank and the other amounts are zero.
                        DataViewList data = new DataViewList("VOID", rs.getString("Cimage"), "", "", rs.getString("Cvoucher"), "", "", 0.0, 0.0, 0.0, rs.getDouble("Namt"));
                        DataQtyList.add(data);
                    } while (rs.next());
                }
                rs.close();
                prst.close();
                con.close();
            }

        } catch (Exception e) {
            Log.d("Error", e.toString());
        }
        // After an empty or failed load an adapter is still installed, and the grid is left empty.
        adapter = new DataDetailAdapter(this, DataQtyList);
        gvproduct.setAdapter(adapter);
        gvproduct.setExpanded(true);
        gvproduct.setFocusable(false);
    }
}
