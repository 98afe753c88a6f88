/*
 * Edits the stock-count settings kept in the shared preferences file named by
 * MainActivity.sCprefer: a location, five check-box flags and the document type. When
 * MainActivity.sCdatabase is non-empty, onCreate calls the stored procedure dbo.hq_loloca for
 * MainActivity.sCid and fills a location spinner with "(code)name" labels. It keeps the bare codes
 * in mAloc at the same indexes, and a listener copies the chosen code into the hidden Cloc text
 * field. Otherwise the spinner is hidden and the text field is typed into directly. Save runs
 * uptData, which writes every value back and finishes. Skip and the up arrow finish without
 * writing.
 */
package my.com.quatato.www.vknowoffice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

public class Phyc_set extends FragmentActivity {

    /**
     * Preferences file read in onCreate to fill the views and written only by uptData.
     */
    SharedPreferences appPrefs;
    Context mContext;
    private static EditText pCloc;
    /**
     * Static, so every instance of this activity shares these fields; onCreate reassigns the two
     * views each time.
     */
    private static Spinner mCloclu;
    /**
     * Location codes in the same order as the spinner labels, so a spinner position indexes
     * straight into this list.
     */
    private static ArrayList<String> mAloc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phyc_set);
        // Shows the up arrow; onOptionsItemSelected turns it into a plain finish.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        appPrefs = getApplicationContext().getSharedPreferences(MainActivity.sCprefer, MODE_PRIVATE);
        mContext = this;

        pCloc= findViewById(R.id.Cloc);
        mCloclu = findViewById(R.id.Cloclu);

        // matches("") is true only for an empty string, so any database name at all enables the
        // server lookup.
        if(!MainActivity.sCdatabase.matches("")){
            QuatatoConnection Vcsql = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
            ////////// %%%%%%%%%%%%%%%%%%%% Get Location Data Table
            try {
                // Built before connecting, so the listener never sees a list left over from an
                // earlier run of this screen.
                mAloc = new ArrayList<String>();
                ArrayList<String> alloc = new ArrayList<>();
                Connection Con = Vcsql.CONN();
                // pNpos is the 1-based position of the saved location, and 0 means it was not found.
                // A match on the third row gives pNpos = 3 and selection 2.
                int pNpos = 0;
                if (Con != null) {
                    // The procedure parameter is bound by its name, tCid, not by position.
                    CallableStatement cst = Con.prepareCall("{call dbo.hq_loloca(?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                    cst.setString("tCid",MainActivity.sCid);
                    ResultSet rs = cst.executeQuery();
                    // An empty result still adds one blank row to both lists, so the spinner has
                    // an entry and the two lists stay aligned; picking it stores "".
                    if (rs.next() == false) {mAloc.add(""); alloc.add("");}
                    else {do{mAloc.add(rs.getString("Cloc")); alloc.add("("+rs.getString("Cloc")+")" + rs.getString("Cname")); if(appPrefs.getString("Cloc", "").equals(rs.getString("Cloc"))){pNpos=mAloc.size();}}while(rs.next());}
                    // Result set, statement and connection are closed in that order after all rows
                    // are read.
                    rs.close();cst.close();Con.close();
                    // With no saved match (pNpos 0) no selection is made and the spinner stays on
                    // its first row.
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, alloc); mCloclu.setAdapter(dataAdapter); if(pNpos>0){mCloclu.setSelection(pNpos-1);}
                }
            } catch (Exception ex) { Log.d("Error", ex.toString()); }
            // The text field is hidden but stays the value that uptData saves. It keeps the saved
            // location until the listener below copies the chosen code into it.
            pCloc.setText(appPrefs.getString("Cloc", ""));
            pCloc.setVisibility(View.GONE);findViewById(R.id.textLoc).setVisibility(View.GONE);
            // Keep the hidden location field in sync with the chosen location
            mCloclu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Uses the spinner's own selected position, which here equals the position
                    // argument, to look up the code in mAloc.
                    pCloc.setText(mAloc.get(mCloclu.getSelectedItemPosition()));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
        } else {
            // Without a database the text field stays visible as the only way to enter a location.
            mCloclu.setVisibility(View.GONE);
            pCloc.setText(appPrefs.getString("Cloc", ""));
        }

        ((CheckBox) findViewById(R.id.Lqty)).setChecked(appPrefs.getBoolean("Lqty", false));
        ((CheckBox) findViewById(R.id.Lsoft)).setChecked(appPrefs.getBoolean("Lsoft", false));
        ((CheckBox) findViewById(R.id.Lsound)).setChecked(appPrefs.getBoolean("Lsound", false));
        ((CheckBox) findViewById(R.id.Lftp)).setChecked(appPrefs.getBoolean("Lftp", true));
        ((CheckBox) findViewById(R.id.Lchkbar)).setChecked(appPrefs.getBoolean("Lchkbar", true));

        Button skipButton = findViewById(R.id.btn_skip);
        skipButton.setOnClickListener(v -> {finish();});

        Button addButton = findViewById(R.id.btn_save);
        addButton.setOnClickListener(v -> {uptData();});

        Spinner spinner = findViewById(R.id.Ntype);
        ArrayList<String> alist = new ArrayList<>();
        alist.add("Physical Count");
        alist.add("Sales Order");
        alist.add("Sales Return");
        alist.add("Transfer");
        ArrayAdapter<String> aData = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, alist); spinner.setAdapter(aData);
        // A missing key reads as "Phyc" and picks row 0; a code outside the four leaves the
        // spinner at its default first row.
        if(appPrefs.getString("Cphyc_type", "Phyc").equals("Phyc")){spinner.setSelection(0);}
        if(appPrefs.getString("Cphyc_type", "Phyc").equals("Sord")){spinner.setSelection(1);}
        if(appPrefs.getString("Cphyc_type", "Phyc").equals("Srtn")){spinner.setSelection(2);}
        if(appPrefs.getString("Cphyc_type", "Phyc").equals("Traf")){spinner.setSelection(3);}
    }

    /**
     * Reads every value back from the views by id rather than from fields. Cloc comes from the
     * text field, which the spinner listener keeps current. The type position 0 to 3 maps back to
     * Phyc, Sord, Srtn or Traf. apply() queues the write without blocking, then the activity
     * returns RESULT_FIRST_USER to a caller that asked for a result.
     */
    protected void uptData() {
        SharedPreferences.Editor editor = appPrefs.edit();
        editor.putString("Cloc", ((EditText) findViewById(R.id.Cloc)).getText().toString());
        editor.putBoolean("Lqty", ((CheckBox) findViewById(R.id.Lqty)).isChecked());
        editor.putBoolean("Lsoft", ((CheckBox) findViewById(R.id.Lsoft)).isChecked());
        editor.putBoolean("Lsound", ((CheckBox) findViewById(R.id.Lsound)).isChecked());
        editor.putBoolean("Lftp", ((CheckBox) findViewById(R.id.Lftp)).isChecked());
        editor.putBoolean("Lchkbar", ((CheckBox) findViewById(R.id.Lchkbar)).isChecked());
        if(((Spinner) findViewById(R.id.Ntype)).getSelectedItemPosition()==0){editor.putString("Cphyc_type", "Phyc");}
        if(((Spinner) findViewById(R.id.Ntype)).getSelectedItemPosition()==1){editor.putString("Cphyc_type", "Sord");}
        if(((Spinner) findViewById(R.id.Ntype)).getSelectedItemPosition()==2){editor.putString("Cphyc_type", "Srtn");}
        if(((Spinner) findViewById(R.id.Ntype)).getSelectedItemPosition()==3){editor.putString("Cphyc_type", "Traf");}
        editor.apply();
        setResult(RESULT_FIRST_USER);
        finish();
    }

    /**
     * The up arrow closes the screen without calling uptData, so unsaved changes are dropped.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
