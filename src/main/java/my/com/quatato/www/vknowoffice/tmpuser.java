/*
 * Switches the session's current id to an employee number once it is found in the premp table. On
 * success it sets MainActivity.sCid, which the void screens use in their queries and inserts,
 * calls getRight with the id, and returns RESULT_FIRST_USER. Skip and home close without setting a
 * result.
 */
package my.com.quatato.www.vknowoffice;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class tmpuser extends FragmentActivity {

    /**
     * Reset to empty before each lookup, so only a row found by the current attempt can make it
     * non-empty.
     */
    private static String pCid;
    private static EditText mCemp_no;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tmpuser);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        pCid = "";
        mCemp_no = findViewById(R.id.Cemp_no);

        Button skip_button = findViewById(R.id.btn_skip);
        skip_button.setOnClickListener(view -> finish());

        Button save_button = findViewById(R.id.btn_save);
        save_button.setOnClickListener(view -> {
            pCid = "";

            QuatatoConnection vcon = new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
            try {
                Connection con = vcon.CONN();
                if (con != null) {
                    String query = "SELECT * FROM premp WHERE Cemp_no = ?";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, mCemp_no.getText().toString());
                    ResultSet rs = stmt.executeQuery();
                    if (rs.next()) {
                        // If several rows match, the loop keeps the last row's Cemp_no.
                        do {
                            pCid = rs.getString("Cemp_no");
                        } while (rs.next());
                    }
                    rs.close();
                    stmt.close();
                    con.close();
                }
            } catch (Exception e) {
                Log.d("Error", e.toString());
            }
            // A null connection, an exception and no matching row all leave pCid empty and end in
            // the same toast.
            if (pCid.matches(""))
                Toast.makeText(getApplicationContext(), "Wrong Employee #",Toast.LENGTH_SHORT).show();
            else {
                MainActivity jMainActivity = new MainActivity();
                // sCid is static, so it is set on the class before getRight runs on the new
                // instance.
                MainActivity.sCid = pCid;
                jMainActivity.getRight(pCid);
                setResult(RESULT_FIRST_USER);
                finish();
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home) {
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }


}
