/*
 * Shows the daily sales summary report for a location, a date range and a grouping option.
 * onCreate fills the location spinner from the stored procedure hq_loloca and presets the range to
 * the last seven days, today included. Both date fields share a single picker listener, and sNdate
 * records which field opened it. The preview button checks that the end date is not before the
 * start date, then POSTs the form fields to the website's pos_r020 page and shows the response in
 * the WebView.
 */
package my.com.quatato.www.vknowoffice;

import android.app.DatePickerDialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Pos_r020 extends AppCompatActivity {

    /**
     * mAloc holds the raw location codes in the same order as the spinner labels, so the selected
     * position picks the code that is posted.
     */
    private static ArrayList<String>	mAloc,mAoption;
    private static WebView wv;
    /**
     * Set to 1 or 2 by the tapped date field before the picker opens; the shared listener uses it
     * to choose which field to fill.
     */
    private static int sNdate = 1;
    private static Spinner	mCoption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pos_r020);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Summary Of Daily Sales");

        mCoption = findViewById(R.id.Coption);
        mAoption = new ArrayList<>();
        mAoption.add("Date");
        mAoption.add("Department");
        mAoption.add("Vendor");
        mAoption.add("Brand");
        mAoption.add("Category");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getApplicationContext(),
                R.layout.spinner_item, mAoption);
        mCoption.setAdapter(dataAdapter);

        Spinner Cloc = findViewById(R.id.Cloclu);

        QuatatoConnection vConnect = new QuatatoConnection(
                MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);

        try {
            mAloc = new ArrayList<>();
            ArrayList<String> tAloc = new ArrayList<>();
            Connection con = vConnect.CONN();
            if (con != null) {

                CallableStatement cs = con.prepareCall("{call dbo.hq_loloca(?)}",
                        ResultSet.TYPE_SCROLL_INSENSITIVE,
                        ResultSet.CONCUR_UPDATABLE);

                cs.setString("tCid", MainActivity.sCid);

                ResultSet rs = cs.executeQuery();
                // An empty result still gives a single blank entry, so position 0 posts an empty
                // Cloc.
                if (!rs.next())
                {
                    mAloc.add("");
                    tAloc.add("");
                } else {
                    do {
                        mAloc.add(rs.getString("Cloc"));
                        // The label shows "(code)name", while mAloc keeps only the code.
                        tAloc.add("(" + rs.getString("Cloc") + ")" + rs.getString("Cname"));
                    } while (rs.next());
                }
                rs.close();
                cs.close();

                con.close();

                // The adapter is set only when a connection was obtained. Otherwise the spinner
                // has no items and its position is -1, which the report request handles as an
                // empty Cloc.
                ArrayAdapter<String> LRAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item,tAloc);
                Cloc.setAdapter(LRAdapter);

            }
        } catch (Exception ex) {
            Log.d("Error", ex.toString());
        }

        final EditText	Ddate1 = findViewById(R.id.Ddate1);

        final EditText	Ddate2 = findViewById(R.id.Ddate2);

        Calendar cal = Calendar.getInstance();
        // Six days back plus today gives a seven-day range counting both ends.
        cal.add(Calendar.DATE, -6);
        Date pdate = cal.getTime();

        Date today = new Date();
        SimpleDateFormat dFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Ddate1.setText(dFormat.format(pdate));
        Ddate2.setText(dFormat.format(today));

        final Calendar myCal = Calendar.getInstance();

        DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear,dayOfMonth) -> {
            myCal.set(Calendar.YEAR, year);
            myCal.set(Calendar.MONTH, monthOfYear);
            myCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            String myFormat = "dd/MM/yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
            if (sNdate == 1) {
                Ddate1.setText(sdf.format(myCal.getTime()));
            } else {
                Ddate2.setText(sdf.format(myCal.getTime()));
            }
        };

        Ddate1.setOnClickListener(v -> {
            sNdate = 1;
            // Parses dd/MM/yyyy by fixed offsets and passes a zero-based month to the picker.
            int mYear = Integer.parseInt(Ddate1.getText().toString().
                    substring(6, 10));
            int mMonth = Integer.parseInt(Ddate1.getText().toString().substring(3, 5));
            int mDay = Integer.parseInt(Ddate1.getText().toString().substring(0, 2));

            new DatePickerDialog(v.getContext(), date, mYear,mMonth-1,mDay).show();
        });

        Ddate2.setOnClickListener(v -> {
            sNdate = 2;
            int mYear = Integer.parseInt(Ddate2.getText().toString().
                    substring(6, 10));
            int mMonth = Integer.parseInt(Ddate2.getText().toString().substring(3, 5));
            int mDay = Integer.parseInt(Ddate2.getText().toString().substring(0, 2));

            new DatePickerDialog(v.getContext(), date, mYear,mMonth-1,mDay).show();
        });

        Button btnprev = findViewById(R.id.btn_prev);

        // Rearranges each date into yyyyMMdd so that text comparison follows calendar order. For
        // example, 31/01/YYYY becomes YYYY0131, which sorts before YYYY0201.
        btnprev.setOnClickListener(v -> {
            String Dstr1 = Ddate1.getText().toString().substring(6, 10)
                    + Ddate1.getText().toString().substring(3, 5)
                    + Ddate1.getText().toString().substring(0, 2);
            String Dstr2 = Ddate2.getText().toString().substring(6, 10)
                    + Ddate2.getText().toString().substring(3, 5)
                    + Ddate2.getText().toString().substring(0, 2);

                // Equal dates pass, so a single-day report is allowed.
                if (Dstr2.compareTo(Dstr1) >= 0) {
                    String Cdate1 = Ddate1.getText().toString();
                    String Cdate2 = Ddate2.getText().toString();
                    // Builds a form body. Member id and password go through Uri.encode, and the
                    // location code, both dates and the option index (0 to 4) are appended as they
                    // are.
                    String Url = "Cmember=" + Uri.encode(MainActivity.sCid);
                    Url += "&Cpass=" + Uri.encode(MainActivity.sCvkpass);
                    Url += "&Cloc=" + (Cloc.getSelectedItemPosition() < 0 ? "" : mAloc.get(Cloc.getSelectedItemPosition()));
                    Url += "&Cdate1=" + Cdate1;
                    Url += "&Cdate2=" + Cdate2;
                    Url += "&Coption=" + mCoption.getSelectedItemPosition();

                    // postUrl sends the bytes as the POST body, and getBytes uses the platform
                    // default charset.
                    wv.postUrl(MainActivity.sCwebsite + "/pos_r020", Url.getBytes());
                } else {
                    Toast.makeText(getApplicationContext(), "Invalid Date Range", Toast.LENGTH_SHORT).show();
                }
        });

        // wv is assigned here, after the preview listener is set, which is fine because that
        // listener reads wv only when clicked, once onCreate has returned.
        wv = findViewById(R.id.webview);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);

        WebSettings webSettings = wv.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        // A plain WebViewClient keeps page navigation inside this WebView. JavaScript and DOM
        // storage are switched on for the report page.
        wv.setWebViewClient(new WebViewClient());
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up navigation finishes without setting a result.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
