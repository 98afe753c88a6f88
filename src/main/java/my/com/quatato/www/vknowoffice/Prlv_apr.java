/*
 * Lets the user approve or reject employees' pending leave dates. onCreate fills the employee
 * spinner from of_prlv_apr using the stored location and the current user id. Choosing an employee
 * calls the static getEmp, which clears the radio choice and reason text and removes the old date
 * buttons. getEmp then adds one button for each prleave row that is neither rejected nor approved,
 * and posts the employee to the website's /prlv page in the WebView. Once Approve or Reject is
 * ticked, tapping a date button updates that leave row and removes the button. When the last
 * button is gone the employee list is reloaded. All state lives in static fields, so getEmp
 * depends on onCreate having set mActivity, the radio group, the reason field and wv.
 */
package my.com.quatato.www.vknowoffice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class Prlv_apr extends AppCompatActivity {

    /**
     * Static so that the static getEmp and the click handlers it creates can find views and reach
     * the shared lists.
     */
    private static Activity mActivity;

    private static Spinner mCemplu;
    private static EditText mCreason;
    private static ArrayList<String> mAloc;
    private static ArrayList<String> mAemp_no;
    private static ArrayList<String> mAname;
    /**
     * Holds the view ids of the date buttons now shown, so they can be found and removed when
     * another employee is chosen or a date is handled.
     */
    private static ArrayList<Integer> mAbtn;
    private static RadioGroup mNradioResult;
    /**
     * Set true only by clicking a radio button and reset to false by getEmp. Date buttons ignore
     * taps until a decision has been picked.
     */
    private static boolean mLbutton;
    private static WebView wv;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.prlv_apr);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Approve Leave");

        mActivity = this;
        mCemplu = findViewById(R.id.Cemplu);
        mAbtn = new ArrayList<>();

        final QuatatoConnection quatatoConnection = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        try {
            Connection quatatoCONN = quatatoConnection.CONN();
            if (quatatoCONN != null) {
                // The lists and the adapter are built only when a connection is returned.
                // Otherwise the spinner gets no adapter.
                mAloc = new ArrayList<>();
                mAemp_no = new ArrayList<>();
                mAname = new ArrayList<>();
                SharedPreferences appPrefs = getApplicationContext().getSharedPreferences(MainActivity.sCprefer, MODE_PRIVATE);
                String Cquery = "SELECT * FROM dbo.of_prlv_apr (?, ?)";
                PreparedStatement stmt = quatatoCONN.prepareStatement(Cquery);
                stmt.setString(1, appPrefs.getString("Cloc", ""));
                stmt.setString(2, MainActivity.sCid);
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) {
                    do {
                        mAloc.add(rs.getString("Cloc"));
                        mAemp_no.add(rs.getString("Cemp_no"));
                        // The label joins the employee number and name as "number (name)". mAloc
                        // and mAemp_no keep the raw keys at the same index.
                        mAname.add(rs.getString("Cemp_no")+" ("+rs.getString("Cname")+")");
                    } while (rs.next());
                }
                rs.close();
                stmt.close();
                quatatoCONN.close();

                ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, mAname);
                mCemplu.setAdapter(adapter);
            }
        } catch (Exception e) {
            Log.d("Error", e.toString());
        }

        mCemplu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // position indexes the parallel key lists. Once the adapter is set, the spinner also
            // reports its initial selection, which loads the first employee's dates.
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                getEmp(getApplicationContext(), mAloc.get(position), mAemp_no.get(position));
            }
            public void onNothingSelected(AdapterView<?> parentView) { }
        });

        mNradioResult = findViewById(R.id.radioResult);
        mCreason = findViewById(R.id.Creason);
        RadioButton rbtnApprove = findViewById(R.id.radioApprove);
        rbtnApprove.setOnClickListener(view -> {
            // The reason field is enabled only for Reject, because only the reject update writes
            // Creject.
            findViewById(R.id.Creason).setEnabled(false);
            mLbutton = true;
        });
        RadioButton rbtnReject = findViewById(R.id.radioReject);
        rbtnReject.setOnClickListener(view -> {
            findViewById(R.id.Creason).setEnabled(true);
            mLbutton = true;
        });

        // URL request
        wv = findViewById(R.id.webview);
        // These settings let the page fit the view width with zoom, JavaScript and DOM storage. A
        // plain WebViewClient keeps navigation inside this WebView.
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        WebSettings webSettings = wv.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient());
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);

    }
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent k = new Intent();
                // The "Cfile" extra tells the calling screen which activity returned.
                k.putExtra("Cfile", "Prlv_apr");
                setResult(RESULT_FIRST_USER, k);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Rebuilds the approval area for one employee, identified by location and number. It is called
     * on each spinner selection, and the click handlers it creates can trigger a spinner reload.
     */
    public static void getEmp(final Context context, String Cloc, String Cemp_no) {
        mLbutton = false;
        mNradioResult.clearCheck();
        mCreason.setText("");
        // Finds each previous button by its stored id and detaches it. The parent check skips
        // buttons that are already removed.
        if (!mAbtn.isEmpty()) {
            for (int i=0; i<mAbtn.size(); i++) {
                Button btn = mActivity.findViewById(mAbtn.get(i));
                ViewGroup vg = (ViewGroup) btn.getParent();
                if (vg != null) vg.removeView(btn);
            }
        }
        final QuatatoConnection quatatoConnection = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        try {
            Connection quatatoCONN = quatatoConnection.CONN();
            if (quatatoCONN != null) {
                // Style 3 formats the date as dd/mm/yy, exactly 8 characters. That text starts
                // each button label and later serves as the match key in the updates.
                String Cquery =
                        "SELECT CONVERT(VARCHAR(8), Ddate, 3) AS Cdate, Ctype " +
                                "FROM prleave " +
                                "WHERE Cloc =? AND Cemp_no =? AND Lreject =0 AND Capprove is null " +
                                "ORDER BY Ddate";
                PreparedStatement stmt = quatatoCONN.prepareStatement(Cquery);
                stmt.setString(1, Cloc);
                stmt.setString(2, Cemp_no);
                ResultSet rs = stmt.executeQuery();

                // A fresh list means ids restart for each employee. The first button gets id 1,
                // the second id 2, and so on.
                mAbtn = new ArrayList<>();
                LinearLayout llButton = mActivity.findViewById(R.id.Cleave);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                if (rs.next()) {
                    do {
                        String Clabel = rs.getString("Cdate")+" ("+rs.getString("Ctype")+")";
                        Button myButton = new Button(context);
                        // The id is the list size plus one, taken before the add. With two buttons
                        // already present, the new one gets id 3 and is then recorded.
                        myButton.setId(mAbtn.size() + 1);
                        myButton.setMinimumWidth(200);
                        myButton.setMaxWidth(200);
                        myButton.setPadding(2, 2, 2, 2);
                        myButton.setText(Clabel);
                        mAbtn.add(myButton.getId());

                        llButton.addView(myButton, params);
                        (mActivity.findViewById(mAbtn.get(mAbtn.size() - 1))).setOnClickListener(view -> {
                            // Without a radio click since the last getEmp, the tap does nothing.
                            if (mLbutton) {
                                Button pBtn = (Button)view;
                                int selectedRadioButtonId = mNradioResult.getCheckedRadioButtonId();
                                RadioButton rbtnApprove = mActivity.findViewById(R.id.radioApprove);
                                RadioButton rbtnReject = mActivity.findViewById(R.id.radioReject);
                                if (selectedRadioButtonId == rbtnApprove.getId()) {
                                    final QuatatoConnection quatatoConnection1 = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                                            MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                                    try {
                                        Connection quatatoCONN1 = quatatoConnection1.CONN();
                                        if (quatatoCONN1 != null) {
                                            // Approving records the current user as approver with
                                            // the server time, and clears any earlier rejection
                                            // flag and reason.
                                            PreparedStatement stmt1 = quatatoCONN1.prepareStatement("UPDATE prleave SET Capprove =?"
                                                    + ", Dapprove =GETDATE(), Lreject =0, Creject =null " +
                                                    "WHERE Cloc =? AND Cemp_no =? "
                                                    + "AND CONVERT(VARCHAR(8), Ddate, 3) =?");
                                            stmt1.setString(1, MainActivity.sCid);
                                            stmt1.setString(2, Cloc);
                                            stmt1.setString(3, Cemp_no);
                                            // The first 8 characters of a label such as "dd/mm/yy
                                            // (type)" are the date. Compared against the same
                                            // style-3 conversion, this updates every row of this
                                            // employee with that date.
                                            stmt1.setString(4, pBtn.getText().toString().substring(0, 8));
                                            stmt1.execute();
                                            stmt1.close();
                                            quatatoCONN1.close();
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                                        Log.d("Error", e.toString());
                                        // Returning here leaves the button in place, so the same
                                        // date can be tried again.
                                        return;
                                    }
                                }
                                // The two ids differ, so at most one of the two updates runs for a
                                // tap.
                                if (selectedRadioButtonId == rbtnReject.getId()) {
                                    final QuatatoConnection quatatoConnection2 = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                                            MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                                    try {
                                        Connection quatatoCONN2 = quatatoConnection2.CONN();
                                        if (quatatoCONN2 != null) {
                                            // Rejecting stores the reason text, sets Lreject to 1
                                            // and clears the approver and approval time.
                                            PreparedStatement stmt2 = quatatoCONN2.prepareStatement("UPDATE prleave SET Capprove =null, Dapprove =null, Lreject =1, " +
                                                    "Creject =? " +
                                                    "WHERE Cloc =? AND Cemp_no =? "
                                                    + "AND CONVERT(VARCHAR(8), Ddate, 3) =?");
                                            stmt2.setString(1, mCreason.getText().toString());
                                            stmt2.setString(2, Cloc);
                                            stmt2.setString(3, Cemp_no);
                                            stmt2.setString(4, pBtn.getText().toString().substring(0, 8));
                                            stmt2.execute();
                                            stmt2.close();
                                            quatatoCONN2.close();
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                                        Log.d("Error", e.toString());
                                        return;
                                    }
                                }

                                ViewGroup vg = (ViewGroup) pBtn.getParent();
                                if (vg != null) {
                                    vg.removeView(pBtn);
                                    // Ids are distinct within one load, so at most one entry
                                    // matches and is removed.
                                    for (int i = 0; i < mAbtn.size(); i++) {
                                        if (mAbtn.get(i) == pBtn.getId()) mAbtn.remove(i);
                                    }
                                }
                                // With no pending dates left for this employee, the list is
                                // queried again with the same location and user filter. This
                                // rebuilds mAloc, mAemp_no and mAname together and gives the
                                // spinner a new adapter.
                                if (mAbtn.isEmpty()) {
                                    final QuatatoConnection quatatoConnection3 = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                                            MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                                    try {
                                        Connection quatatoCONN3 = quatatoConnection3.CONN();
                                        if (quatatoCONN3 != null) {
                                            mAloc = new ArrayList<>();
                                            mAemp_no = new ArrayList<>();
                                            mAname = new ArrayList<>();
                                            SharedPreferences appPrefs = context.getSharedPreferences(MainActivity.sCprefer, MODE_PRIVATE);
                                            String Cquery3 = "SELECT * FROM dbo.of_prlv_apr (?, ?)";
                                            PreparedStatement stmt3 = quatatoCONN3.prepareStatement(Cquery3);
                                            stmt3.setString(1, appPrefs.getString("Cloc", ""));
                                            stmt3.setString(2, MainActivity.sCid);
                                            ResultSet rs3 = stmt3.executeQuery();
                                            if (rs3.next()) {
                                                do {
                                                    mAloc.add(rs3.getString("Cloc"));
                                                    mAemp_no.add(rs3.getString("Cemp_no"));
                                                    mAname.add(rs3.getString("Cemp_no")+" ("+rs3.getString("Cname")+")");
                                                } while (rs3.next());
                                            }
                                            rs3.close();
                                            stmt3.close();
                                            quatatoCONN3.close();

                                            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_item, mAname);
                                            mCemplu.setAdapter(adapter);
                                        }
                                    } catch (Exception e) {
                                        // Failures in the reload are only logged, and the spinner
                                        // keeps its previous adapter.
                                        Log.d("Error", e.toString());
                                    }
                                }
                            }
                        });
                    } while (rs.next());
                }
                rs.close();
                stmt.close();
                quatatoCONN.close();
            }
        } catch (Exception e) {
            Log.d("Error", e.toString());
        }

        // The form body has each value escaped with Uri.encode and a fixed Ctype of 2. It is built
        // and posted even when the database part above failed.
        String Curl = "Cmember="+ Uri.encode(MainActivity.sCid) +"&Cpass=" + Uri.encode(MainActivity.sCvkpass) + "&Cemp_no=" + Uri.encode(Cemp_no) + "&Cloc=" + Uri.encode(Cloc) + "&Ctype=2";
        // getBytes uses the platform default charset. The body only holds the escaped ASCII form,
        // so the bytes match the text.
        wv.postUrl(MainActivity.sCwebsite + "/prlv", Curl.getBytes());

    }

}
