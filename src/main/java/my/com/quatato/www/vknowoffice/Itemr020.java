/*
 * Looks up an item by camera scan, typed barcode or search text, shows its code and description,
 * and posts the item and a chosen location to the /itemr020 page in a WebView. A scan result or
 * Enter in the barcode field clears the search list and calls getBarcode. Enter in the item field
 * runs a LIKE search on loitemm that fills the item spinner, and its selection calls getBarcode
 * with that row's Cshort_cd. The location spinner is filled once from dbo.hq_loloca, and its
 * selection calls getLoc. Views, lists and pCitem are static fields shared with the static
 * getBarcode and getLoc, so those need onCreate to have run.
 */
package my.com.quatato.www.vknowoffice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class Itemr020 extends AppCompatActivity {
    private static EditText mCitem;
    private static EditText mCbarcode;
    private static LinearLayout mClayout_1;
    /**
     * Labels for the item spinner. mAshort holds the Cshort_cd of the same row at the same index,
     * so a spinner position is looked up directly in mAshort.
     */
    private static ArrayList<String> mAdesc;
    private static ArrayList<String> mAshort;
    /**
     * Location codes in the same order as the location spinner's labels, indexed by the selected
     * position.
     */
    private static ArrayList<String> mAloc;
    private static Activity mActivity;
    private static Spinner mCitemlu;
    private static Spinner mCloclu;
    private static TextView sCdesc;
    private static WebView wv;
    private static Integer mNrequest;
    Context mContext;
    /**
     * Item code found by the last getBarcode call, or empty when none was found. getLoc posts
     * whatever it holds.
     */
    private static String pCitem;
    private static ActivityResultLauncher<Intent> BcodLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.itemr020);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("Item Audit List");
        mContext=this;
        mActivity=this;
        mNrequest=0;
        pCitem="";

        BcodLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        try {
                            // parseActivityResult only parses when the request code equals
                            // IntentIntegrator.REQUEST_CODE, which is why the scan button stores
                            // it in mNrequest before launching. Otherwise null comes back, and the
                            // exception from using it is logged below.
                            IntentResult scanResult = IntentIntegrator.parseActivityResult(mNrequest, result.getResultCode(), data);
                            String pCbarcode = scanResult.getContents();
                            // Null contents mean no barcode came back, so nothing is cleared or
                            // looked up.
                            if (pCbarcode!= null) {
                                // Empties the typed search and the item spinner and hides
                                // layout_1, so the list from an earlier search does not stay on
                                // screen next to the scanned item.
                                mCitem.setText("");
                                mAdesc = new ArrayList<>();

                                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, mAdesc);
                                mCitemlu.setAdapter(arrayAdapter);
                                mClayout_1.setVisibility(View.INVISIBLE);

                                mCbarcode.setText(pCbarcode);
                                getBarcode(pCbarcode);
                            }
                        } catch (Exception e) {
                            Log.d("Error", e.toString());
                        }

                    }
                }
        );

        sCdesc = findViewById(R.id.Cdesc);
        mCbarcode = findViewById(R.id.Cbarcode);
        mCbarcode.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-down of Enter is handled: it does the same reset as a scan and looks up
            // the field's text, and returning true consumes the key. Other keys return false and
            // reach the field normally.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
                mCitem.setText("");
                mAdesc = new ArrayList<>();

                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, mAdesc);
                mCitemlu.setAdapter(arrayAdapter);
                mClayout_1.setVisibility(View.INVISIBLE);

                getBarcode(mCbarcode.getText().toString());
                return true;
            }
            return false;
        });


        mCitem = findViewById(R.id.Citem);
        mCitem.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
            {
                QuatatoConnection vknowconn = new QuatatoConnection (
                        MainActivity.sCmerchant,
                        MainActivity.sCdatabase,
                        MainActivity.sCuser,
                        MainActivity.sCpass,
                        MainActivity.sCip);
                try {
                    Connection con = vknowconn.CONN();
                    if (con == null) {
                        // Do nothing
                    } else {
                        mAshort = new ArrayList<>();
                        mAdesc = new ArrayList<>();

                        // Each result is one display code built from three trimmed slices of
                        // Citem: characters 1-2, 3-18 and 19-26 (SUBSTRING is 1-based), joined by
                        // '-'. For example, 'AB' + 'X100' padded to 16 + '01' padded to 8 gives
                        // 'AB-X100-01'. Rows sharing a display code are grouped, MIN picks one
                        // Cshort_cd and Cdesc, and at most 30 groups come back.
                        String query = "SELECT TOP 30 RTRIM(SUBSTRING(Citem,1,2)) +'-' +RTRIM(SUBSTRING(Citem,3,16)) +'-' +RTRIM(SUBSTRING(Citem,19,8))" +
                                " AS Citem" +
                                ", MIN(Cshort_cd) AS Cshort_cd" +
                                ", MIN(Cdesc) AS Cdesc" +
                                " FROM" +
                                " loitemm" +
                                " WHERE" +
                                " Citpart like ? AND Lactive =1" +
                                " GROUP BY" +
                                " RTRIM(SUBSTRING(Citem,1,2)) +'-' +RTRIM(SUBSTRING(Citem,3,16)) +'-' +RTRIM(SUBSTRING(Citem,19,8))";

                        PreparedStatement stmt = con.prepareStatement(query);
                        // The typed text is matched anywhere in Citpart. An empty field gives
                        // '%%', which matches every active row, still capped at 30. Any % or _
                        // typed acts as a LIKE wildcard.
                        stmt.setString(1, "%" + mCitem.getText().toString() + "%");
                        // Connect to the server and execute query
                        ResultSet rs = stmt.executeQuery();

                        if (rs.next()) {
                            do {
                                mAshort.add(rs.getString("Cshort_cd"));
                                mAdesc.add(rs.getString("Citem") + " (" + rs.getString("Cdesc") + ")");
                            } while (rs.next());
                        }

                        rs.close();
                        stmt.close();
                        con.close();

                        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, mAdesc);
                        mCitemlu.setAdapter(arrayAdapter);
                        // layout_1 is made visible only after a search; the scan and barcode paths
                        // hide it again.
                        mClayout_1.setVisibility(View.VISIBLE);
                    }
                } catch (Exception exq) {
                    Log.d("Error",exq.toString());
                }

                return true;
            }
            return false;
        });

        Button btn = findViewById(R.id.scan_button);
        btn.setOnClickListener(v ->
        {
            IntentIntegrator integrator = new IntentIntegrator(mActivity);
            integrator.setOrientationLocked(false);
            integrator.setCaptureActivity(CaptureActivityPortrait.class);
            mNrequest = IntentIntegrator.REQUEST_CODE;
            BcodLauncher.launch(integrator.createScanIntent());
        });

        mCloclu = findViewById(R.id.Cloclu);
        QuatatoConnection vknowconn = new QuatatoConnection (
                MainActivity.sCmerchant,
                MainActivity.sCdatabase,
                MainActivity.sCuser,
                MainActivity.sCpass,
                MainActivity.sCip);
        try {
            // mAloc and adesc are filled in step: mAloc keeps the bare Cloc codes sent to the web
            // page, and adesc keeps the '(Cloc)Cname' labels shown in the spinner.
            mAloc = new ArrayList<>();
            ArrayList<String> adesc = new ArrayList<>();
            Connection con = vknowconn.CONN();
            // If CONN() returns null or anything throws, no adapter is set. The spinner then stays
            // empty, its selected position is -1, and getBarcode sends an empty Cloc.
            if (con == null) {
                // Do nothing
            } else {
                // The tCid parameter is set by name to MainActivity.sCid, and the rows are only
                // read forward.
                CallableStatement cstmt = con.prepareCall("{call dbo.hq_loloca(?)}",ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                cstmt.setString("tCid",MainActivity.sCid);
                ResultSet rs = cstmt.executeQuery();
                // An empty result still gives the spinner one blank entry, so position 0 exists
                // and maps to an empty Cloc in the posted form.
                if (!rs.next()) {
                    mAloc.add("");
                    adesc.add("");
                } else {
                    do {
                        mAloc.add(rs.getString("Cloc"));
                        adesc.add("("+rs.getString("Cloc")+")"+rs.getString("Cname"));
                    } while (rs.next());
                }
                rs.close();
                cstmt.close();
                con.close();

                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, adesc);
                mCloclu.setAdapter(arrayAdapter);
            }
        } catch (Exception exq) {
            Log.d("Error",exq.toString());
        }
        mClayout_1 = findViewById(R.id.layout_1);
        mCitemlu = findViewById(R.id.Citemlu);
        mCitemlu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                getBarcode(mAshort.get(position));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        mCloclu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                // Re-posts the current item with the newly chosen location. A spinner also reports
                // its initial selection after layout, so this can post once at start with pCitem
                // still empty.
                getLoc(mAloc.get(position));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        wv = findViewById(R.id.webview);
        // Pages are laid out at their viewport width and zoomed out to fit, with built-in zoom.
        // JavaScript and DOM storage are on, and WebViewClient keeps link navigation inside this
        // WebView.
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        WebSettings webSettings = wv.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient());
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        webSettings.setUserAgentString(wv.getSettings().getUserAgentString() + " QuatatoApp");
        wv.setWebChromeClient(new WebChromeClient());
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if( id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    public static void getBarcode(String arg) {
        // Cleared first so that a failed or empty lookup is not shown as the previous item.
        pCitem="";
        QuatatoConnection vknowconn = new QuatatoConnection (
                MainActivity.sCmerchant,
                MainActivity.sCdatabase,
                MainActivity.sCuser,
                MainActivity.sCpass,
                MainActivity.sCip);
        String vDesc = "";
        try {
            Connection con = vknowconn.CONN();
            if (con == null) {
                // Do nothing
            } else {
                String query = "SELECT * FROM" +
                        " [dbo].[query_barcode]" +
                        " (?)"
                        ;

                PreparedStatement stmt = con.prepareStatement(query);
                stmt.setString(1, arg);
                // Connect to the server and execute query
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) {
                    pCitem = rs.getString("Cnewitm");
                    // Cnewitm is shown as dash-separated slices [0,2), [2,18), [18,26), [26,31)
                    // and the rest, with middle slices trimmed and the length checks cutting the
                    // chain short. For example, a 20-character code gives chars 0-1, '-', chars
                    // 2-17 trimmed, '-', then chars 18-19 as is. A code of 19 or fewer characters
                    // gives chars 0-1, '-', and everything after.
                    vDesc="Item : " + rs.getString("Cnewitm").substring(0,2)+ "-";
                    if (rs.getString("Cnewitm").length()>19) {
                        vDesc = vDesc + rs.getString("Cnewitm").substring(2,18).trim() + "-";
                        if (rs.getString("Cnewitm").length()>26) {
                            vDesc=vDesc + rs.getString("Cnewitm").substring(18,26).trim() + "-";
                            if (rs.getString("Cnewitm").length()>31) {
                                vDesc=vDesc + rs.getString("Cnewitm").substring(26,31).trim() + "-" + rs.getString("Cnewitm").substring(31);
                            } else {
                                vDesc=vDesc + rs.getString("Cnewitm").substring(26);
                            }
                        }
                        else
                        {
                            vDesc=vDesc + rs.getString("Cnewitm").substring(18);
                        }
                    } else {
                        vDesc = vDesc + rs.getString("Cnewitm").substring(2);
                    }
                    vDesc = vDesc + "\n" + rs.getString("Cdesc");
                }

                rs.close();
                stmt.close();
                con.close();
            }
        } catch (Exception exq) {
            Log.d("Error",exq.toString());
        }
        // matches("") is true only for the empty string, so the page is posted only when this
        // lookup set pCitem.
        if (!pCitem.matches("")) {
            sCdesc.setText(vDesc);
            // The body is form-encoded pairs, each value passed through Uri.encode. Cloc is the
            // code behind the location spinner's selection, or empty when the selected position is
            // -1.
            String wLink = "Cmember=" + Uri.encode(MainActivity.sCid) + "&Cpass=" + Uri.encode(MainActivity.sCvkpass) + "&Citem="
                    + Uri.encode(pCitem)
                    + "&Cloc=" + Uri.encode(mCloclu.getSelectedItemPosition() < 0 ? "" : mAloc.get(mCloclu.getSelectedItemPosition()));
            wv.postUrl(MainActivity.sCwebsite + "/itemr020", wLink.getBytes());
        } else {
            sCdesc.setText("Item No found");
        }
    }
    public static void getLoc(String arg) {
        // Builds the same form as getBarcode, but with arg as Cloc and the last found pCitem,
        // which may be empty. It posts to the same page.
        String wLink = "Cmember=" + Uri.encode(MainActivity.sCid) + "&Cpass=" + Uri.encode(MainActivity.sCvkpass) + "&Citem="
                + Uri.encode(pCitem)
                + "&Cloc=" + Uri.encode(arg);
        wv.postUrl(MainActivity.sCwebsite + "/itemr020", wLink.getBytes());
    }
}
