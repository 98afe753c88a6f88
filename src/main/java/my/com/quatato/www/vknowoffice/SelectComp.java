/*
 * Lets the user switch to another company. It lists the companies tied to the current user, and on
 * Save it checks the entered password against the chosen company's database. A match loads that
 * company's connection, website and FTP settings into MainActivity's static fields, refreshes
 * rights and returns RESULT_FIRST_USER. Skip or Up closes without changes. Each query opens its
 * own connection and closes it before the next.
 */
package my.com.quatato.www.vknowoffice;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class SelectComp extends FragmentActivity {

    /**
     * Static fields, so they hold this activity's views and the last lookup result across
     * instances.
     */
    private static Spinner mCcompany;
    private static EditText mCpass;
    private static String pCid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectcomp);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Cleared so an id left by an earlier instance cannot pass the check.
        pCid = "";
        mCpass = findViewById(R.id.Cpass);
        mCcompany = findViewById(R.id.Ccompany);
        ArrayList<String> pACompany = new ArrayList<>();
        //Get Connection
        QuatatoConnection connections = new QuatatoConnection("KADRIA", "", "", "", "");
        try {
            //Connection Instance
            Connection myConn = connections.CONN();
            if (myConn != null) {
                // Company names linked to the current user, sorted; with no rows or a failed query
                // the spinner is left empty.
                String qString = "SELECT Cmerchant FROM merchant WHERE Cuser = ? ORDER BY Cmerchant";
                //Create Statement
                PreparedStatement myStmt = myConn.prepareStatement(qString);
                myStmt.setString(1, MainActivity.sCuser);
                //Execute SQL Query
                ResultSet rs = myStmt.executeQuery();

                // The if/do-while pair reads every row, the same as a plain while loop.
                if (rs.next()) {
                    do {
                        pACompany.add(rs.getString("Cmerchant"));
                    } while (rs.next());
                }
                rs.close();
                //Close Statement
                myStmt.close();
                //Close Connection
                myConn.close();
            }
        } catch (Exception ex) {
            // A failure is shown as a toast as well as logged, and the empty list is still bound
            // below.
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", ex.toString());
        }
        ArrayAdapter<String> aAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, pACompany);
        mCcompany.setAdapter(aAdapter);

        Button btnSkip = findViewById(R.id.btn_skip);
        Button btnSave = findViewById(R.id.btn_save);

        // Skip closes with the default result, so the caller sees no switch.
        btnSkip.setOnClickListener(view -> finish());
        btnSave.setOnClickListener(view -> {
            // Reset on each press so an earlier success does not carry over.
            pCid = "";
            // The check runs over the connection of the company that is currently active, before
            // any settings change.
            QuatatoConnection vcon = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
            try {
                //Connection Instance
                Connection myConn = vcon.CONN();
                if (myConn != null) {
                    // The function is named by a three-part name in the selected company's
                    // database, which comes from the spinner, so the names read in onCreate decide
                    // where the check runs; it receives the user type, user id, company and the
                    // typed password.
                    String qString = "SELECT * FROM " + mCcompany.getSelectedItem().toString() + ".dbo.cust_encrypt (?,?,?,?)";
                    //Create Statement
                    PreparedStatement myStmt = myConn.prepareStatement(qString);
                    myStmt.setString(1, MainActivity.sCtype);
                    myStmt.setString(2, MainActivity.sCid);
                    myStmt.setString(3, mCcompany.getSelectedItem().toString());
                    myStmt.setString(4, mCpass.getText().toString());
                    //Execute SQL Query
                    ResultSet rs = myStmt.executeQuery();

                    // If several rows come back the last Cid wins; if none come back pCid stays
                    // empty.
                    if (rs.next()) {
                        do {
                            pCid = rs.getString("Cid");
                        } while (rs.next());
                    }
                    rs.close();
                    //Close Statement
                    myStmt.close();
                    //Close Connection
                    myConn.close();
                }
            } catch (Exception ex) {
                Log.d("Error", ex.toString());
            }

            // An empty Cid, from no match or a failed query, is reported as a wrong password and
            // keeps the activity open.
            if (pCid.matches("")) {
                Toast.makeText(getApplicationContext(),"Incorrect Password",Toast.LENGTH_SHORT).show();
            } else {
                //Get Connection
                vcon = new QuatatoConnection("KADRIA", "", "", "", "");
                try {
                    //Connection Instance
                    Connection myConn = vcon.CONN();
                    if (myConn != null) {
                        String qString = "SELECT * FROM merchant WHERE Cmerchant = ?";
                        //Create Statement
                        PreparedStatement myStmt = myConn.prepareStatement(qString);
                        myStmt.setString(1, mCcompany.getSelectedItem().toString());
                        //Execute SQL Query
                        ResultSet rs = myStmt.executeQuery();

                        // Overwrites the shared connection, website, FTP and verify settings with
                        // the chosen company's row; the last row wins if there are several.
                        if (rs.next()) {
                            do {
                                MainActivity.sCdatabase = rs.getString("Cdatabase");
                                MainActivity.sCuser = rs.getString("Cuser");
                                MainActivity.sCpass = rs.getString("Cpass");
                                MainActivity.sCip = rs.getString("Cip");
                                MainActivity.sCwebsite = rs.getString("Cwebsite");
                                MainActivity.sCftppass = rs.getString("Cftppass");
                                MainActivity.sCftpip = rs.getString("Cftpip");
                                MainActivity.sCverify = rs.getString("Cverify");
                            } while (rs.next());
                        }
                        rs.close();
                        //Close Statement
                        myStmt.close();
                        //Close Connection
                        myConn.close();
                    }
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                    Log.d("Error", ex.toString());
                    // Stops before sCmerchant is changed and before the result is set, so the
                    // activity stays open.
                    return;
                }
                MainActivity jMainActivity = new MainActivity();
                // sCmerchant is set only after the settings above, and getRight is then called for
                // the current user id under them.
                MainActivity.sCmerchant = mCcompany.getSelectedItem().toString();
                jMainActivity.getRight(MainActivity.sCid);
                // RESULT_FIRST_USER tells the caller that a company switch completed.
                setResult(RESULT_FIRST_USER);
                finish();
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes without a result, like Skip.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
