/*
 * Shows a "Peak Time" report from the server in a WebView, with the query chosen through a
 * three-item spinner. The first two choices post at once through getMonth with Coption 1 or 2 and
 * hide the date panel. The third choice reveals the panel, where two dd/MM/yyyy fields are edited
 * through one shared DatePickerDialog listener, and the button posts Coption 3 with both dates.
 * Every request is a form POST to MainActivity.sCwebsite plus /pos_r180 and carries the member id
 * and password from MainActivity. The layout, WebView, chosen option and the date field being
 * edited are static, so the static getMonth depends on onCreate having assigned wv.
 */
package my.com.quatato.www.vknowoffice;

import android.app.DatePickerDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Pos_r180 extends AppCompatActivity {
    private static RelativeLayout sClayout;
    /**
     * Tells the shared picker listener which field to write: 1 means the from field, 2 the to
     * field. Each field's click listener sets it before opening its dialog.
     */
    private static int sNdate = 1;

    /**
     * Holds the last option chosen through the spinner, as the string form of 1 or 2.
     */
    private static String pCoption;
    /**
     * Static so that the static getMonth can post to it; it refers to the view assigned by the
     * most recent onCreate.
     */
    private static WebView wv;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        setContentView(R.layout.pos_r180);

        Toolbar toolbar= findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Peak Time");

        // Starts on the current-month option, which matches spinner position 0.
        pCoption = "1";
        sClayout = findViewById(R.id.layout_2);

        Spinner spinner = findViewById(R.id.Coption);
        List<String> categories = new ArrayList<>();

        categories.add("Current Month");
        categories.add("Last Month");
        categories.add("By Date");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, categories);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 map to options 1 and 2 and load at once; position 2 only shows
                // the date panel and waits for the button.
                if(position<2) {
                    pCoption = String.valueOf(position+1);

                    sClayout.setVisibility(View.GONE);

                    getMonth(pCoption);
                } else {
                    sClayout.setVisibility(View.VISIBLE);
                }
            }
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        EditText date1 = findViewById(R.id.Ddate1);
        EditText date2 = findViewById(R.id.Ddate2);

        // The default range runs from six days back through today, seven days in all.
        Calendar startDate = Calendar.getInstance();
        startDate.add(Calendar.DAY_OF_MONTH, -6);
        Date pDfrom = startDate.getTime();

        Date pDto = new Date();

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        date1.setText(sdf.format(pDfrom));
        date2.setText(sdf.format(pDto));

        // One calendar and one listener serve both fields; sNdate decides which text receives the
        // picked date.
        final Calendar myCalendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            String myFormat = "dd/MM/yyyy";
            SimpleDateFormat sdf1 = new SimpleDateFormat(myFormat, Locale.US);
            if(sNdate==1)
                date1.setText(sdf1.format(myCalendar.getTime()));
            else
                date2.setText(sdf1.format(myCalendar.getTime()));
        };

        date1.setOnClickListener(view -> {
            sNdate = 1;

            // Reads the text by fixed positions of dd/MM/yyyy: 0-2 is the day, 3-5 the month and
            // 6-10 the year. The month is reduced by one because DatePickerDialog counts months
            // from 0. Text in any other shape makes substring or parseInt throw.
            int pDate1Y = Integer.parseInt(date1.getText().toString().substring(6, 10));
            int pDate1M = Integer.parseInt(date1.getText().toString().substring(3, 5));
            int pDate1D = Integer.parseInt(date1.getText().toString().substring(0, 2));

            DatePickerDialog mDatePicker = new DatePickerDialog(view.getContext(), date, pDate1Y, (pDate1M - 1), pDate1D);

            // The earliest selectable day is day 1 of the previous month.
            Calendar StartDate = Calendar.getInstance();
            StartDate.add(Calendar.MONTH, -1);
            StartDate.set(Calendar.DAY_OF_MONTH, 1);
            mDatePicker.getDatePicker().setMinDate(StartDate.getTimeInMillis());

            // The latest selectable day is the last day of the current month. From month 4 day 10,
            // adding a month gives month 5 day 10, setting day 1 gives month 5 day 1, and stepping
            // back one day gives month 4 day 30.
            Calendar EndDate = Calendar.getInstance();
            EndDate.add(Calendar.MONTH, 1);
            EndDate.set(Calendar.DAY_OF_MONTH, 1);
            EndDate.add(Calendar.DAY_OF_MONTH, -1);
            mDatePicker.getDatePicker().setMaxDate(EndDate.getTimeInMillis());

            mDatePicker.show();
        });

        date2.setOnClickListener(view -> {
            // Works like the from field but targets the to field, with identical limits.
            sNdate = 2;

            int pDate2Y = Integer.parseInt(date2.getText().toString().substring(6, 10));
            int pDate2M = Integer.parseInt(date2.getText().toString().substring(3, 5));
            int pDate2D = Integer.parseInt(date2.getText().toString().substring(0, 2));

            DatePickerDialog mDatePicker = new DatePickerDialog(view.getContext(), date, pDate2Y, (pDate2M - 1), pDate2D);

            Calendar StartDate = Calendar.getInstance();
            StartDate.add(Calendar.MONTH, -1);
            StartDate.set(Calendar.DAY_OF_MONTH, 1);
            mDatePicker.getDatePicker().setMinDate(StartDate.getTimeInMillis());

            Calendar EndDate = Calendar.getInstance();
            EndDate.add(Calendar.MONTH, 1);
            EndDate.set(Calendar.DAY_OF_MONTH, 1);
            EndDate.add(Calendar.DAY_OF_MONTH, -1);
            mDatePicker.getDatePicker().setMaxDate(EndDate.getTimeInMillis());

            mDatePicker.show();
        });

        Button go = findViewById(R.id.btn_prev);
        go.setOnClickListener(view -> {

            // Rearranges each date into yyyyMMdd so that plain string comparison follows calendar
            // order. With 02/03 as the start and 28/02 as the end in the same year, the keys end
            // in 0302 and 0228, so the compare is negative and the toast appears.
            String ckDate1 = date1.getText().toString().substring(6, 10) + date1.getText().toString().substring(3, 5) + date1.getText().toString().substring(0, 2);
            String ckDate2 = date2.getText().toString().substring(6, 10) + date2.getText().toString().substring(3, 5) + date2.getText().toString().substring(0, 2);

            if(ckDate2.compareTo(ckDate1) < 0)
                Toast.makeText(getApplicationContext(), "Invalid Date Range", Toast.LENGTH_SHORT).show();
            else {
                String pDate1 = date1.getText().toString();
                String pDate2 = date2.getText().toString();

                // Coption is fixed at 3 for a date range. The dates are appended as typed, while
                // the id and password are URI-encoded.
                String urlString="Cmember=" + Uri.encode(MainActivity.sCid) + "&Cpass=" + Uri.encode(MainActivity.sCvkpass) + "&Coption=3" +
                        "&Cdate1=" + pDate1 + "&Cdate2=" + pDate2;

                wv.postUrl(MainActivity.sCwebsite + "/pos_r180", urlString.getBytes());
            }

        });

        // getMonth and the button both dereference wv, so it must be assigned before either of
        // them runs.
        wv = findViewById(R.id.webview);
        // Overview mode with a wide viewport scales the page to the screen width, and the built-in
        // zoom lets the user enlarge it.
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        WebSettings webSettings = wv.getSettings();
        webSettings.setBuiltInZoomControls(true);

        webSettings.setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser. JavaScript and DOM storage are turned on for the served page.
        wv.setWebViewClient(new WebViewClient());
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the month report for option 1 or 2 with the same credentials; wv must already be set.
     */
    public static void getMonth(String pOption) {
        String urlString="Cmember=" + Uri.encode(MainActivity.sCid) + "&Cpass=" + Uri.encode(MainActivity.sCvkpass) + "&Coption=" + pOption;
        wv.postUrl(MainActivity.sCwebsite + "/pos_r180", urlString.getBytes());
    }

}
