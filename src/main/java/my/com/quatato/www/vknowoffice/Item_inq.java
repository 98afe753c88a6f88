/*
 * Looks up an item by scanned or typed barcode, or by a partial item-number search, and shows its
 * stock balance in a WebView. Three entry points lead to getBarcode: a ZXing scan result, Enter in
 * the barcode box, and a pick from the lookup spinner. That spinner is filled when the user
 * presses Enter in the item box. getBarcode queries query_barcode for the short code and
 * description, then posts the short code and the user's credentials to the site's item_inq2 page,
 * by size or by color as the type spinner says. Views are held in static fields because getBarcode
 * is static, so onCreate must run before it is called.
 */
package my.com.quatato.www.vknowoffice;

import android.app.Activity;
import android.content.Intent;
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

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class Item_inq extends AppCompatActivity {

    private static Spinner mCtype;
    private static EditText mCbarcode;
    private static EditText mCitem;
    private static Spinner mCitemlu;
    private static TextView sCdesc;
    private static WebView wv;

    /**
     * Kept so the scan button's lambda can hand the activity to IntentIntegrator.
     */
    private static Activity mActivity;
    /**
     * Request code the scan was started with; it is set just before launching and passed back into
     * parseActivityResult.
     */
    private static Integer mNrequest;

    private static ActivityResultLauncher<Intent> BcodLauncher;

    /**
     * mAshort and mAdesc are filled in step by the item search, so each spinner position maps to
     * the short code at the same index.
     */
    private static ArrayList<String> mAshort;
    private static ArrayList<String> mAdesc;
    private static LinearLayout mClayout_1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_inq);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Balance Inquiry");

        mActivity = this;
        mNrequest = 0;

        BcodLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Only a RESULT_OK scan is read; a cancelled scan leaves the screen unchanged.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        try {
                            // Any error while reading the result, such as a null parse result, is
                            // only logged.
                            String contents = IntentIntegrator.parseActivityResult(mNrequest, result.getResultCode(), data).getContents();
                            if (contents != null) {
                                // Clears the item search and empties and hides its spinner before
                                // loading the scanned code, so an old lookup list does not stay on
                                // screen.
                                mCitem.setText("");
                                mAdesc = new ArrayList<>();
                                ArrayAdapter adapter;
                                adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, mAdesc);
                                mCitemlu.setAdapter(adapter);
                                mClayout_1.setVisibility(View.INVISIBLE);

                                mCbarcode.setText(contents);
                                getBarcode(contents);
                            }
                        } catch (Exception ex) {
                            Log.d("Error", ex.toString());
                        }
                    }
                });

        sCdesc = findViewById(R.id.Cdesc);

        mCbarcode = findViewById(R.id.Cbarcode);
        mCbarcode.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Enter in the barcode box does the same reset as a scan and then looks up the
                // typed text; returning true consumes the key so default handling does not also
                // receive it.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    mCitem.setText("");
                    mAdesc = new ArrayList<>();
                    ArrayAdapter adapter;
                    adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, mAdesc);
                    mCitemlu.setAdapter(adapter);
                    mClayout_1.setVisibility(View.INVISIBLE);
                    getBarcode(mCbarcode.getText().toString());
                    return true;
                }
            }
            return false;
        });

        mCitem = findViewById(R.id.Citem);
        mCitem.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    QuatatoConnection quatatoConn = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                    try {
                        Connection conn = quatatoConn.CONN();
                        if (conn != null) {
                            mAshort = new ArrayList<>();
                            mAdesc = new ArrayList<>();

                            // Returns at most 30 active items whose Citpart contains the typed
                            // text anywhere. Items are grouped by Citem re-cut into 2, 16 and 8
                            // character pieces joined by '-', and MIN picks one short code and
                            // description per group.
                            String spClause = "SELECT TOP 30 RTRIM(SUBSTRING(Citem,1,2)) +'-' +RTRIM(SUBSTRING(Citem,3,16)) +'-' +RTRIM(SUBSTRING(Citem,19,8)) "+
                                    "AS Citem, MIN(Cshort_cd) AS Cshort_cd, MIN(Cdesc) AS Cdesc FROM loitemm WHERE Citpart like ? AND Lactive =1 GROUP BY "+
                                    "RTRIM(SUBSTRING(Citem,1,2)) +'-' +RTRIM(SUBSTRING(Citem,3,16)) +'-' +RTRIM(SUBSTRING(Citem,19,8))";
                            PreparedStatement stmt = conn.prepareStatement(spClause);
                            stmt.setString(1, "%" + mCitem.getText().toString() + "%");

                            ResultSet rs = stmt.executeQuery();
                            if (rs.next()) {
                                do {
                                    mAshort.add(rs.getString("Cshort_cd"));
                                    mAdesc.add(rs.getString("Citem") +" (" +rs.getString("Cdesc") +")");
                                } while (rs.next());
                            }
                            rs.close();
                            stmt.close();
                            conn.close();

                            // The spinner is shown only after the query succeeds; with no matches
                            // it appears with an empty list.
                            ArrayAdapter adapter;
                            adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, mAdesc);
                            mCitemlu.setAdapter(adapter);
                            mClayout_1.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ex) {
                        Log.d("Error", ex.toString());
                    }
                    return true;
                }
            }
            return false;
        });

        Button scanBtn = findViewById(R.id.scan_button);
        scanBtn.setOnClickListener(v -> {
            IntentIntegrator integrator = new IntentIntegrator(mActivity);
            integrator.setOrientationLocked(false);
            integrator.setCaptureActivity(CaptureActivityPortrait.class);
            // Recorded before launch so the result callback parses with the same code.
            mNrequest = IntentIntegrator.REQUEST_CODE;
            BcodLauncher.launch(integrator.createScanIntent());
        });

        ArrayList<String> foption = new ArrayList<>();
        foption.add("Balance By Size");foption.add("Balance By Color");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, foption);
        mCtype = findViewById(R.id.Ctype);
        mCtype.setAdapter(dataAdapter);

        mClayout_1 = findViewById(R.id.layout_1);

        mCitemlu = findViewById(R.id.Citemlu);
        mCitemlu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Picking an entry looks up the short code stored at the same position in mAshort.
                getBarcode(mAshort.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        wv = findViewById(R.id.webview);
        // Overview mode with a wide viewport fits the posted page to the screen width. JavaScript
        // and DOM storage are enabled for the page, and the plain WebViewClient keeps links inside
        // this view.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resolves a barcode or short code through query_barcode and, on a match, shows the item text
     * and posts the balance request. Only the first row is used. Any database error is logged and
     * ends as not found, because vchk then stays empty.
     */
    public static void getBarcode(String scode) {
        String vchk = "";
        String vdesc = "";
        String query;
        PreparedStatement stmt = null;

        QuatatoConnection quatatoConn = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        try {
            Connection conn = quatatoConn.CONN();
            if (conn != null) {
                query = "SELECT * FROM [dbo].[query_barcode] (?)";
                stmt = conn.prepareStatement(query);
                stmt.setString(1, scode);
                ResultSet rs = stmt.executeQuery();
                vchk = "";
                if (rs.next()) {
                    vchk = rs.getString("Cshort_cd");
                    // Cnewitm is split into 2 / 16 / 8 / 5 character parts joined by '-'
                    vdesc = "Item : " + rs.getString("Cnewitm").substring(0, 2) + "-";
                    if (rs.getString("Cnewitm").length() > 19) {
                        vdesc = vdesc + rs.getString("Cnewitm").substring(2, 18).trim() + "-";
                        if (rs.getString("Cnewitm").length() > 26) {
                            vdesc = vdesc + rs.getString("Cnewitm").substring(18, 26).trim() + "-";
                            if (rs.getString("Cnewitm").length() > 31) {
                                vdesc = vdesc + rs.getString("Cnewitm").substring(26, 31).trim() + "-" + rs.getString("Cnewitm").substring(31);
                            } else {
                                vdesc = vdesc + rs.getString("Cnewitm").substring(26);
                            }
                        } else {
                            vdesc = vdesc + rs.getString("Cnewitm").substring(18);
                        }
                    } else {
                        vdesc = vdesc + rs.getString("Cnewitm").substring(2);
                    }
                    // The description goes on a second line under the item number.
                    vdesc = vdesc + "\n" + rs.getString("Cdesc");
                }
                rs.close();
                stmt.close();
                conn.close();
            }
        } catch (Exception ex) {
            Log.d("Error", ex.toString());
        }

        // An empty short code means no match; any other value posts to the web page.
        if (!vchk.matches("")) {
            sCdesc.setText(vdesc);
            // Ctype is 1 for balance by size (first type option) and 2 for balance by color. The
            // member id, password and short code are URL-encoded, and the body is posted as form
            // data to the site's item_inq2 page.
            if (mCtype.getSelectedItemPosition() == 0)
                query = "Cmember=" + Uri.encode(MainActivity.sCid) + "&Cpass=" + Uri.encode(MainActivity.sCvkpass) + "&Cshort_cd=" + Uri.encode(vchk) + "&Ctype=1&Ctype_u=" + MainActivity.sCtype;
            else query = "Cmember=" + Uri.encode(MainActivity.sCid) + "&Cpass=" + Uri.encode(MainActivity.sCvkpass) + "&Cshort_cd=" + Uri.encode(vchk) + "&Ctype=2&Ctype_u=" + MainActivity.sCtype;
            wv.postUrl(MainActivity.sCwebsite + "/item_inq2", query.getBytes());
        } else {
            sCdesc.setText("Item No found");
        }

    }
}
