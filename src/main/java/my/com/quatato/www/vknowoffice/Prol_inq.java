/*
 * Shows an attendance report in a WebView, filtered by location, month and employee. onCreate
 * fills the location spinner from the hq_loloca procedure and preselects the location saved in
 * preferences. The location and month spinners and the Enter key in the employee field each update
 * one of the static filter fields and call getLoc. getLoc posts all filters with the user's
 * credentials to the site's prol_inq page and shows the response in the WebView.
 */
package my.com.quatato.www.vknowoffice;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

public class Prol_inq extends AppCompatActivity {
    private static WebView wv;
    private static ArrayList<String> mAloc;
    private static EditText mCemp_no;
    /**
     * Current filters, shared by all three listeners, so each call to getLoc sends the latest
     * value of every filter.
     */
    private static String pCloc, pCemp_no, pCoption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prol_inq);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setTitle("Attendance List");

        pCloc = ""; pCemp_no = ""; pCoption = "1";
        pCloc = getApplicationContext().getSharedPreferences(MainActivity.sCprefer, MODE_PRIVATE).getString("Cloc", "");
        Spinner spLoloca = findViewById(R.id.Cloclu);
        Spinner spOption = findViewById(R.id.Coption);
        mCemp_no = findViewById(R.id.Cemp_no);

        spLoloca.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> p , View view , int position, long id) {
                // mAloc is index-aligned with the spinner labels, so the selected position picks
                // the location code.
                pCloc = mAloc.get(position);
                getLoc(pCloc, pCoption, pCemp_no);
            }
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        ArrayList<String> alArrayS = new ArrayList<>();
        alArrayS.add("Current Month");
        alArrayS.add("Last Month");
        spOption.setAdapter(new ArrayAdapter<>(this.getApplicationContext(), R.layout.spinner_item, alArrayS));
        spOption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> p , View view , int position, long id) {
                // Position 0 (Current Month) sends "1", and position 1 (Last Month) sends "2".
                pCoption = String.valueOf(position + 1);
                getLoc(pCloc, pCoption, pCemp_no);
            }
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        mCemp_no.setOnKeyListener((view, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                // The employee filter changes only when Enter is pressed; text typed without Enter
                // is not sent when a spinner changes.
                pCemp_no = mCemp_no.getText().toString();
                getLoc(pCloc, pCoption, pCemp_no);
                return true;
            }
            return false;
        });

        QuatatoConnection con = new QuatatoConnection(MainActivity.sCmerchant , MainActivity.sCdatabase ,
                MainActivity.sCuser , MainActivity.sCpass , MainActivity.sCip);
        try {
            mAloc = new ArrayList<>();
            ArrayList<String> alArray = new ArrayList<>();

            Connection conn = con.CONN();
            if (conn != null) {
                int iRow = 0, iLoc = 0;
                CallableStatement callableStatement = conn.prepareCall("{call dbo.hq_loloca(?)}",
                        ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                callableStatement.setString("tCid", MainActivity.sCid);
                ResultSet rs = callableStatement.executeQuery();

                // With no locations, one empty entry keeps the spinner non-empty and gives an
                // empty location code.
                if (!rs.next()) {
                    mAloc.add("");
                    alArray.add("");
                } else {
                    do {
                        mAloc.add(rs.getString("Cloc"));
                        alArray.add("(" + rs.getString("Cloc") + ")" + rs.getString("Cname"));
                        // Remembers the row matching the saved location; when none matches, iLoc
                        // stays 0 and the first location is selected.
                        if (rs.getString("Cloc").equals(pCloc)) {
                            iLoc = iRow;
                        }
                        iRow += 1;
                    } while (rs.next());
                }
                rs.close();
                callableStatement.close();
                conn.close();

                spLoloca.setAdapter(new ArrayAdapter<>(this.getApplicationContext(), R.layout.spinner_item, alArray));
                spLoloca.setSelection(iLoc);
            }
        } catch (Exception e) {
            Log.d("Error",""+e);
        }

        // getLoc posts through this static WebView, so it must be assigned before getLoc runs. The
        // WebViewClient keeps page loads inside this view.
        wv = findViewById(R.id.webview);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        WebSettings webs = wv.getSettings();
        webs.setBuiltInZoomControls(true);
        webs.setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient());
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if ( id == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    public static void getLoc(String pCloc , String pCoption , String pCemp_no) {
        // Each value is percent-encoded with Uri.encode, and the pairs are joined with & into a
        // form body; for example, location A 1 becomes Cloc=A%201.
        String getstr = "Cmember=" + Uri.encode(MainActivity.sCid) + "&Cpass=" + Uri.encode(MainActivity.sCvkpass) + "&Cloc=" + Uri.encode(pCloc) + "&Coption=" + Uri.encode(pCoption) + "&Cemp_no=" + Uri.encode(pCemp_no);
        // postUrl sends the bytes as an application/x-www-form-urlencoded POST to the site's
        // /prol_inq path.
        wv.postUrl(MainActivity.sCwebsite + "/prol_inq", getstr.getBytes());
    }
}
