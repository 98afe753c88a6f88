/*
 * Shows a web-based unpack list for a location the user picks. onCreate reads the last saved
 * location code from shared preferences, loads all locations through hq_loloca into a spinner, and
 * preselects the row whose code matches the saved one. Selecting a row stores its code in pCloc
 * and calls getLoc. getLoc POSTs the member id, MainActivity.sCvkpass and the location code to the
 * site's /unpkr010 page and shows the result in the WebView.
 */
package my.com.quatato.www.vknowoffice;

import android.content.SharedPreferences;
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
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

public class Unpkr010 extends AppCompatActivity {
    private static String pCloc;
    /**
     * Location codes at the same index as the spinner labels, which are formatted "(code)name".
     */
    private static ArrayList<String> mAloc;
    private static WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unpkr010);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Unpack List");

        pCloc = "";
        SharedPreferences prefer = getApplicationContext().getSharedPreferences(MainActivity.sCprefer, MODE_PRIVATE);
        // The saved code is used only to choose the initial selection. This activity never writes
        // it back.
        pCloc = prefer.getString("Cloc", "");

        final Spinner dspinner = findViewById(R.id.Cloclu);
        dspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                pCloc = mAloc.get(position);
                getLoc(pCloc);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        QuatatoConnection connectionclass = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        try {
            int iselect = 0;
            mAloc = new ArrayList<>();
            ArrayList<String> mAdata = new ArrayList<>();
            Connection con = connectionclass.CONN();
            if (con != null) {
                CallableStatement stmt = con.prepareCall("{call dbo.hq_loloca(?)}",
                        ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);

                stmt.setString("tCid", MainActivity.sCid);

                ResultSet rs = stmt.executeQuery();
                // With no rows, one blank entry is added so the spinner still has an item;
                // selecting it posts an empty Cloc.
                if (!rs.next()) {
                    mAloc.add("");
                    mAdata.add("");
                }else{
                    int i = 0;
                    do {
                        mAloc.add(rs.getString("Cloc"));
                        mAdata.add("("+rs.getString("Cloc")+")"+rs.getString("Cname"));
                        // For example, rows A1 and B2 with saved code B2 give iselect 1. If no row
                        // matches, iselect stays 0 and the first row is selected.
                        if (rs.getString("Cloc").equals(pCloc))
                            iselect = i;
                        i++;
                    } while (rs.next());
                }
                rs.close();
                stmt.close();
                con.close();

                ArrayAdapter<String> ad = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, mAdata);
                dspinner.setAdapter(ad);
                // The first selection callback, delivered once the spinner is laid out, loads the
                // page for this row.
                dspinner.setSelection(iselect);
            }
        } catch (Exception ex) {
            Log.d("Error", ex.toString());
        }

        wv = findViewById(R.id.webview);
        // The page is scaled to the screen width and can be zoomed. JavaScript and DOM storage are
        // on, and the WebViewClient keeps link navigation inside this WebView.
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        WebSettings ws = wv.getSettings();
        ws.setBuiltInZoomControls(true);
        ws.setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient());
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Depends on the static wv set in onCreate. Uri.encode escapes characters such as '&' or '='
     * in each value so they cannot split the form fields. The encoded body is plain ASCII before
     * it is turned into bytes.
     */
    public static void getLoc(String xCloc) {
        String pCpost = "Cmember="+Uri.encode(MainActivity.sCid)+"&Cpass="+Uri.encode(MainActivity.sCvkpass)+"&Cloc="+Uri.encode(xCloc);
        wv.postUrl(MainActivity.sCwebsite+"/unpkr010", pCpost.getBytes());
    }
}
