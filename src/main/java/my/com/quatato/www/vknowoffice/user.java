/*
 * Edits the device's user settings in the shared preferences file and binds an identity of one of
 * four types (Member, Customer, User, Employee) to the device. onCreate loads every stored value
 * into the form; once an id is stored, the id field and type spinner are locked. Save asks for a
 * verification code or password only when no id is stored yet, checks it through a database
 * function, then hands over to uptData. uptData writes the form back, re-checks User and Employee
 * ids against their tables, stores the resulting id and name, and closes the screen.
 */
package my.com.quatato.www.vknowoffice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class user extends FragmentActivity {

    SharedPreferences appPrefs;
    Spinner mCtype;
    EditText mCid;
    /**
     * Cid starts as the stored id. On save, an empty Cid means verification is needed, and uptData
     * saves whatever value it holds at the end.
     */
    String Cmerchant, Cname, Cid;

    Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        appPrefs = getApplicationContext().getSharedPreferences("my.com.quatato.www.vknowoffice_preferences", Context.MODE_PRIVATE);
        Cmerchant = appPrefs.getString("Cmerchant", "");
        Cid = appPrefs.getString("Cid", "");
        Cname = appPrefs.getString("Cname", "");
        mContext = this;

        mCtype = findViewById(R.id.Ctype);
        mCid = findViewById(R.id.Cid);

        TextView mCmerchant = findViewById(R.id.Cmerchant);
        mCmerchant.setText("Merchant Code : "+ Cmerchant);

        CheckBox nC90 = findViewById(R.id.L90);
        nC90.setChecked(appPrefs.getBoolean("L90",false));

        CheckBox nCs = findViewById(R.id.Lsize);
        nCs.setChecked(appPrefs.getBoolean("Lsize",false));

        EditText mCloc = findViewById(R.id.Cloc);
        mCloc.setText(appPrefs.getString("Cloc",""));

        RadioButton nC1 = findViewById(R.id.Nmthd_qty);
        // A stored "0" checks the quantity option and "1" the record option. Any other value
        // leaves both unchecked, including the empty string uptData saves when neither is checked.
        nC1.setChecked(appPrefs.getString("Ccour_mthd","0").equals("0"));
        nC1 = findViewById(R.id.Nmthd_rec);
        nC1.setChecked(appPrefs.getString("Ccour_mthd","0").equals("1"));

        // Courier amount field, kept formatted as "rm" currency while typing
        final EditText eText = findViewById(R.id.Ncourier);
        eText.setRawInputType(InputType.TYPE_CLASS_PHONE);

        eText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after){}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The rm prefix becomes $, so one pattern can check the text: digits, optionally
                // grouped by commas, then an optional point with exactly two decimals.
                String inputString = s.toString().replace("rm","$");
                Pattern pattern = Pattern.compile("^\\$(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{2})?$");

                // Text that fails the pattern is rebuilt from its digits alone, with the last two
                // as cents. Typing 5 into an empty field gives 005, then 0.05, shown as rm0.05;
                // rm0.051 gives 0051, trimmed to 051, shown as rm0.51. The rebuilt text matches,
                // so the setText below re-enters this method without changing the text again.
                if(!pattern.matcher(inputString).matches()) {
                    inputString = inputString.replaceAll("\\D","");
                    StringBuilder sbuf = new StringBuilder(inputString);

                    // Leading zeros are dropped but at least three digits are kept, so the point
                    // always has a digit before it.
                    while (sbuf.length()>3 && sbuf.charAt(0)=='0')
                        sbuf.deleteCharAt(0);

                    while (sbuf.length() < 3)
                        sbuf.insert(0, '0');
                    sbuf.insert(sbuf.length()-2,'.');
                    sbuf.insert(0,'$');
                    inputString = sbuf.toString().replace("$","rm");
                    eText.setText(inputString);
                    // Puts the cursor back at the end after the text is replaced.
                    Selection.setSelection(eText.getText(), inputString.length());
                }
            }
        });
        // The stored value has no rm prefix, so it fails the pattern and is reformatted; a stored
        // 12.34 is shown as rm12.34.
        eText.setText(appPrefs.getString("Ccourier",""));

        EditText mNttlrec = findViewById(R.id.Nttlrec);
        mNttlrec.setText(appPrefs.getString("Cttlrec","10"));

        List<String> pAtype = new ArrayList<>();
        pAtype.add("Member");
        pAtype.add("Customer");
        pAtype.add("User");
        pAtype.add("Employee");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(mContext, R.layout.spinner_item, pAtype);
        mCtype.setAdapter(dataAdapter);
        // Stored codes M, C and U map to positions 0 to 2; any other code, E included, selects
        // Employee.
        String tCtype = appPrefs.getString("Ctype", "M");
        if(tCtype.equals("M"))
            mCtype.setSelection(0);
        else if(tCtype.equals("C"))
            mCtype.setSelection(1);
        else if (tCtype.equals("U"))
            mCtype.setSelection(2);
        else
            mCtype.setSelection(3);

        mCid.setText(appPrefs.getString("Cid", ""));
        EditText mCname = findViewById(R.id.Cname);
        mCname.setText(Cname);

        // Once an id is stored, the id and its type are fixed, while the other settings stay
        // editable.
        if(!mCid.getText().toString().matches("")) {
            mCid.setEnabled(false);
            mCtype.setEnabled(false);
        }

        Button skip_button = findViewById(R.id.btn_skip);
        skip_button.setOnClickListener(view -> finish());

        Button save_button = findViewById(R.id.btn_save);
        save_button.setOnClickListener(view -> {
            // Verification runs only when no id is stored yet; otherwise the settings are saved at
            // once.
            if(Cid.matches("")) {
                final String idText = mCid.getText().toString().toUpperCase();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
                // Position 2 is the User type, which is checked with a password rather than a code
                // from the merchant.
                if(mCtype.getSelectedItemPosition() == 2) {
                    // Setting Dialog Message
                    alertDialog.setMessage("Enter Passwoard");
                    // Setting Dialog Title
                    alertDialog.setTitle("QuataTo Systems");
                } else {
                    // Setting Dialog Message
                    alertDialog.setMessage("Enter Verification Code");
                    // Setting Dialog Title
                    alertDialog.setTitle("Call Merchant to request Verification Code");
                }
                final EditText input = new EditText(mContext);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                input.setLayoutParams(lp);
                alertDialog.setView(input);

                // Setting Positive "NO" Button
                alertDialog.setPositiveButton("NO", null);
                // Setting Negative "YES" Button
                alertDialog.setNegativeButton("YES", (dialog, which) -> {
                    // This runs only for YES; NO has no listener and just closes the dialog.
                    String verify = input.getText().toString();
                    String type = "";
                    // The spinner position becomes the same one-letter type code that uptData
                    // stores.
                    if(mCtype.getSelectedItemPosition() == 0)
                        type = "M";
                    else if(mCtype.getSelectedItemPosition() == 1)
                        type = "C";
                    else if(mCtype.getSelectedItemPosition() == 2)
                        type = "U";
                    else
                        type = "E";
                    String tCid = "";
                    QuatatoConnection vcon = new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
                    try {
                        Connection con = vcon.CONN();
                        if(con != null) {
                            // The function gets the type, the upper-cased id, the merchant code
                            // and the entered code. A returned row supplies the id and name to
                            // keep.
                            String query = "SELECT * FROM [dbo].[cust_encrypt] (?,?,?,?)";
                            PreparedStatement stmt = con.prepareStatement(query);
                            stmt.setString(1, type);
                            stmt.setString(2, idText);
                            stmt.setString(3, MainActivity.sCmerchant);
                            stmt.setString(4, verify);
                            ResultSet rs = stmt.executeQuery();
                            if (rs.next()) {
                                tCid = rs.getString("Cid");
                                Cname = rs.getString("Cname");
                            } else {
                                Cid = ""; Cname = "";
                            }
                        }
                    } catch (Exception e) {
                        Cname = "";
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                        Log.d("Error", e.toString());
                        tCid = "";
                    }
                    // Only a non-empty returned id is adopted and saved. Otherwise the id stays
                    // empty, so the next save asks again.
                    if(!tCid.matches("")) {
                        Cid = tCid;
                        uptData();
                    } else {
                        Cid = "";
                        Toast.makeText(getApplicationContext(), "Incorrect Verification Code", Toast.LENGTH_SHORT).show();
                    }
                });
                // Showing Alert Message
                alertDialog.create().show();
            } else {
                uptData();
            }
        });
    }

    /**
     * Puts every form value into one editor and applies it once at the end, after any lookup has
     * settled Cid and Cname, then closes the screen.
     */
    protected void uptData() {
        EditText mCloc = findViewById(R.id.Cloc);
        String tCloc = mCloc.getText().toString();

        SharedPreferences.Editor editor = appPrefs.edit();

        CheckBox nC90 = findViewById(R.id.L90);
        editor.putBoolean("L90",nC90.isChecked());

        nC90 = findViewById(R.id.Lsize);
        editor.putBoolean("Lsize",nC90.isChecked());

        editor.putString("Cloc",tCloc);

        // If neither option's id matches, tCcour_mthd stays empty and is stored that way.
        int radioButtonId = ((RadioGroup) findViewById (R.id.Ncour_mthd)).getCheckedRadioButtonId ();
        String tCcour_mthd = "";
        if(radioButtonId == findViewById (R.id.Nmthd_qty).getId())
            tCcour_mthd = "0";

        if(radioButtonId == findViewById (R.id.Nmthd_rec).getId())
            tCcour_mthd = "1";
        editor.putString("Ccour_mthd",tCcour_mthd);

        EditText nC0 = findViewById(R.id.Ncourier);
        // The rm prefix is stripped, so only the number, such as 12.34, is stored.
        editor.putString("Ccourier",nC0.getText().toString().replace("rm",""));

        nC0 = findViewById(R.id.Nttlrec);
        editor.putString("Cttlrec",nC0.getText().toString());

        // Member and Customer ids are saved without a further lookup and keep the name already
        // held.
        if(mCtype.getSelectedItemPosition() == 0)
            editor.putString("Ctype", "M");
        else if(mCtype.getSelectedItemPosition() == 1)
            editor.putString("Ctype", "C");
        else if(mCtype.getSelectedItemPosition() == 2) {
            editor.putString("Ctype", "U");
            // A User id must exist in the pass table; if no row is found, both id and name are
            // cleared before saving.
            QuatatoConnection vcon = new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
            try {
                Connection con = vcon.CONN();
                if(con != null) {
                    String query = "SELECT * FROM pass WHERE Cid = ?";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, Cid);
                    ResultSet rs = stmt.executeQuery();
                    if (!rs.next()) {
                        Cid = ""; Cname = "";
                    } else
                        Cname = rs.getString("Cname");
                }
            } catch (Exception e) {
                // After an exception only the name is cleared and the id is kept, unlike the
                // no-row case.
                Cname = "";
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                Log.d("Error", e.toString());
            }
        } else {
            editor.putString("Ctype", "E");
            QuatatoConnection vcon = new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
            try {
                Connection con = vcon.CONN();
                if(con != null) {
                    // An Employee id must match both the number and the location typed on this
                    // form, so changing the location can clear a stored employee id.
                    String query = "SELECT * FROM premp WHERE Cemp_no = ? AND Cloc = ?";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, Cid);
                    stmt.setString(2, tCloc);
                    ResultSet rs = stmt.executeQuery();
                    if (!rs.next()) {
                        Cid = "";
                        Cname = "";
                    } else {
                        Cname = rs.getString("Cname");
                    }
                }
            } catch (Exception e) {
                Cname = "";
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                Log.d("Error", e.toString());
            }
        }

        // An id cleared by a lookup is saved as empty, which unlocks the id field and type on the
        // next visit.
        editor.putString("Cid", Cid);
        editor.putString("Cname", Cname);
        editor.apply();

        finish();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home) {
            finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }
}
