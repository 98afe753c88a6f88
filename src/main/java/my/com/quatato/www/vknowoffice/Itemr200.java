/*
 * Lets the user choose a period, a grouping by department or location, and one department or
 * location, then posts those choices to the /itemr200 page in a WebView when btn_prev is tapped.
 * The choices live in the static strings pCoption, pCprintby and pCdept; the spinner callbacks
 * update them and the button passes them to getMonth. Choosing a grouping reloads the Cdept
 * spinner from lodept or from dbo.hq_loloca into the parallel lists mAdept (codes) and mAdesc
 * (labels). The Cdept spinner gets its adapter only there.
 */
package my.com.quatato.www.vknowoffice;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

public class Itemr200 extends AppCompatActivity {
    private static String pCdept;
    private static String pCprintby;
    private static String pCoption;
    private static ArrayList<String> mAdept;
    private static ArrayList<String> mAdesc;
    private static WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.itemr200);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("Closing Stock");
        // The defaults match the first entry of each fixed spinner: '1' is Current Month and
        // Department. pCdept stays empty until a list is loaded.
        pCoption="1";
        pCprintby="1";
        pCdept="";

        Spinner mCdept = findViewById(R.id.Cdept);
        mCdept.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                // mAdept holds the code at the same index as the label shown, so the position
                // picks the code sent as Cdept.
                pCdept=mAdept.get(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        Spinner mCoption = findViewById(R.id.Coption);
        ArrayList<String> mAoption = new ArrayList<>();
        mAoption.add("Current Month");
        mAoption.add("Last Month");
        ArrayAdapter<String> arrayAdap = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, mAoption);
        mCoption.setAdapter(arrayAdap);
        mCoption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions are 0-based and the sent value is 1-based: Current Month gives '1',
                // Last Month gives '2'.
                pCoption=String.valueOf(position+1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Spinner mCprintby = findViewById(R.id.Cprintby);
        ArrayList<String> mAprintby = new ArrayList<>();
        mAprintby.add("Department");
        mAprintby.add("Location");
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, mAprintby);
        mCprintby.setAdapter(arrayAdapter);
        mCprintby.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                // Department gives '1' and loads lodept; Location gives '2' and loads locations
                // through dbo.hq_loloca. Both lists are rebuilt from scratch on every selection.
                pCprintby=String.valueOf(position+1);
                QuatatoConnection vknowconn = new QuatatoConnection (
                        MainActivity.sCmerchant,
                        MainActivity.sCdatabase,
                        MainActivity.sCuser,
                        MainActivity.sCpass,
                        MainActivity.sCip);
                // New lists are made before the query. If the connection fails or an error occurs,
                // they stay empty, and the adapter set after the try clears the Cdept spinner.
                mAdept = new ArrayList<>();
                mAdesc = new ArrayList<>();
                try {
                    Connection con = vknowconn.CONN();
                    if (con == null) {
                        // Do nothing
                    } else {
                        if (pCprintby.matches("1")) {
                            Statement stmt = con.createStatement();
                            String query = "SELECT Cdept" +
                                    ", Cname" +
                                    " FROM lodept " +
                                    "ORDER BY Cdept";
                            ResultSet rs = stmt.executeQuery(query);

                            if (rs.next()) {
                                do {
                                    // pCdept is taken from the first row only while it is empty.
                                    // After that, a grouping change leaves it as it was until the
                                    // Cdept spinner reports a selection.
                                    if (pCdept.matches("")) {
                                        pCdept = rs.getString("Cdept");
                                    }
                                    mAdept.add(rs.getString("Cdept"));
                                    mAdesc.add(rs.getString("Cdept") + " (" + rs.getString("Cname") + ")");
                                } while (rs.next());
                            }

                            rs.close();
                            stmt.close();
                            con.close();
                        } else {
                            // This is the same location procedure as in Itemr020, with tCid set by
                            // name to MainActivity.sCid. Each row gives Cloc as the code and 'Cloc
                            // (Cname)' as the label.
                            CallableStatement cstmt = con.prepareCall("{call dbo.hq_loloca(?)}",ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                            cstmt.setString("tCid",MainActivity.sCid);

                            // Connect to the server and execute query
                            ResultSet rs = cstmt.executeQuery();
                            if (rs.next()) {
                                do {
                                    if (pCdept.matches("")) {
                                        pCdept = rs.getString("Cloc");
                                    }
                                    mAdept.add(rs.getString("Cloc"));
                                    mAdesc.add((rs.getString("Cloc") + " (" + rs.getString("Cname") + ")"));
                                } while (rs.next());
                            }

                            rs.close();
                            cstmt.close();
                            con.close();
                        }
                    }
                } catch (Exception exq) {
                    Log.d("Error",exq.toString());
                }
                // Runs even when the query failed, replacing the Cdept spinner's contents with
                // whatever mAdesc now holds.
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, mAdesc);
                mCdept.setAdapter(arrayAdapter);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        Button btprev = findViewById(R.id.btn_prev);
        // The button sends the values the three fields hold at the moment of the tap.
        btprev.setOnClickListener(v -> getMonth (pCdept,pCoption,pCprintby));

        wv = findViewById(R.id.webview);
        // JavaScript and DOM storage are on, and WebViewClient keeps navigation inside this
        // WebView. Pages are fitted to the screen width, with built-in zoom.
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        WebSettings webSettings = wv.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient());
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The toolbar's up arrow closes this activity; other menu items go to the default
        // handling.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if( id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    public static void getMonth (String ptCdept, String ptCoption, String ptCprintby){
        // Builds a form body of Uri.encode'd pairs from the arguments and MainActivity's sCid and
        // sCvkpass, then POSTs it to MainActivity.sCwebsite plus '/itemr200'. It needs onCreate to
        // have set wv.
        String wLink = "Cmember=" + Uri.encode(MainActivity.sCid) + "&Cpass=" +Uri.encode(MainActivity.sCvkpass) + "&Cdept=" +Uri.encode(ptCdept)+"&Coption="+Uri.encode(ptCoption)+"&Cprintby="+Uri.encode(ptCprintby);
        wv.postUrl(MainActivity.sCwebsite + "/itemr200", wLink.getBytes());
    }
}
