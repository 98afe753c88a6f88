/*
 * Registers a merchant code on the device after checking it, together with its access code,
 * against the merchant table. Save reads both fields and looks for a matching row through a
 * connection built with a fixed merchant argument. Only when a row comes back does it write the
 * code to the preferences file the user settings screen reads, and then it closes. Skip and the
 * home button close without saving.
 */
package my.com.quatato.www.vknowoffice;

import android.content.Context;
import android.content.SharedPreferences;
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

public class newuser extends FragmentActivity {

    SharedPreferences appPrefs;
    /**
     * Ctmpmerch stays empty unless the lookup returns a row, and it alone decides whether the code
     * is saved.
     */
    String Cmerchant, Cverify, Ctmpmerch;

    Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newuser);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        appPrefs = getApplicationContext().getSharedPreferences("my.com.quatato.www.vknowoffice_preferences", Context.MODE_PRIVATE);
        Ctmpmerch = "";
        Cmerchant = "";
        Cverify = "";
        mContext = this;

        Button skip_button = findViewById(R.id.btn_skip);
        skip_button.setOnClickListener(view -> finish());

        Button save_button = findViewById(R.id.btn_save);
        save_button.setOnClickListener(view -> {
            EditText eText = findViewById(R.id.Cmerchant);
            mContext = view.getContext();
            // The merchant code is trimmed and upper-cased; the access code is used exactly as
            // typed.
            Cmerchant = eText.getText().toString().trim().toUpperCase();
            eText = findViewById(R.id.Cverify);
            Cverify = eText.getText().toString();

            // matches("") is true only for an empty string, so a blank merchant code skips the
            // lookup and shows no message.
            if(!Cmerchant.matches("")) {
                QuatatoConnection vcon = new QuatatoConnection("KADRIA","","","","");
                try {
                    Connection con = vcon.CONN();
                    if (con != null) {
                        String query = "SELECT * FROM merchant where Cmerchant = ? AND Cpass3 = ?";
                        PreparedStatement stmt = con.prepareStatement(query);
                        stmt.setString(1, Cmerchant);
                        stmt.setString(2, Cverify);
                        ResultSet rs = stmt.executeQuery();
                        if (!rs.next()) {
                            Cmerchant = "";
                        } else {
                            Ctmpmerch = rs.getString("Cmerchant");
                        }
                    }
                } catch (Exception e) {
                    Cmerchant = "";
                    Toast.makeText(getApplicationContext(), e+"/"+Cmerchant+"/"+Cverify, Toast.LENGTH_SHORT).show();
                    Log.d("Error", e.toString());
                }
                if(!Ctmpmerch.matches("")) {
                    SharedPreferences.Editor editor = appPrefs.edit();
                    // What is stored is the upper-cased code as typed, not the value read back
                    // from the row.
                    editor.putString("Cmerchant", Cmerchant);

                    editor.apply();
                    finish();
                } else
                    Toast.makeText(mContext, "Wrong Merchant Code or Access Code", Toast.LENGTH_SHORT).show();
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
