/*
 * Edits the same preference file as Phyc_set, covering the five check-box flags and the document
 * type. There is no location field. Save writes the flags and the type code, then finishes with
 * RESULT_FIRST_USER, while skip and the up arrow finish without writing.
 */
package my.com.quatato.www.vknowoffice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

public class Phyc_set2 extends FragmentActivity {

    /**
     * Opened in onCreate from the file named by MainActivity.sCprefer and written back in uptData.
     */
    SharedPreferences appPrefs;
    Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phyc_set2);
        // The up arrow is handled in onOptionsItemSelected as a plain finish.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        appPrefs = getApplicationContext().getSharedPreferences(MainActivity.sCprefer, MODE_PRIVATE);
        mContext = this;

        ((CheckBox) findViewById(R.id.Lqty)).setChecked(appPrefs.getBoolean("Lqty", false));
        ((CheckBox) findViewById(R.id.Lsoft)).setChecked(appPrefs.getBoolean("Lsoft", false));
        ((CheckBox) findViewById(R.id.Lsound)).setChecked(appPrefs.getBoolean("Lsound", false));
        ((CheckBox) findViewById(R.id.Lftp)).setChecked(appPrefs.getBoolean("Lftp", true));
        ((CheckBox) findViewById(R.id.Lchkbar)).setChecked(appPrefs.getBoolean("Lchkbar", true));

        Button skipButton = findViewById(R.id.btn_skip);
        skipButton.setOnClickListener(v -> {finish();});

        Button addButton = findViewById(R.id.btn_save);
        addButton.setOnClickListener(v -> {uptData();});

        // The four labels are listed in the order used by the type codes below: 0 Phyc, 1 Sord, 2
        // Srtn, 3 Traf.
        Spinner spinner = findViewById(R.id.Ntype);
        ArrayList<String> alist = new ArrayList<>();
        alist.add("Physical Count");
        alist.add("Sales Order");
        alist.add("Sales Return");
        alist.add("Transfer");
        ArrayAdapter<String> aData = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, alist); spinner.setAdapter(aData);
        // An absent key counts as "Phyc"; an unrecognised code matches none of the four and leaves
        // row 0 selected.
        if(appPrefs.getString("Cphyc_type", "Phyc").equals("Phyc")){spinner.setSelection(0);}
        if(appPrefs.getString("Cphyc_type", "Phyc").equals("Sord")){spinner.setSelection(1);}
        if(appPrefs.getString("Cphyc_type", "Phyc").equals("Srtn")){spinner.setSelection(2);}
        if(appPrefs.getString("Cphyc_type", "Phyc").equals("Traf")){spinner.setSelection(3);}
    }

    /**
     * Reads the check boxes and the type spinner by id and leaves the stored Cloc untouched, since
     * this screen has no location field.
     */
    protected void uptData() {
        SharedPreferences.Editor editor = appPrefs.edit();
        editor.putBoolean("Lqty", ((CheckBox) findViewById(R.id.Lqty)).isChecked());
        editor.putBoolean("Lsoft", ((CheckBox) findViewById(R.id.Lsoft)).isChecked());
        editor.putBoolean("Lsound", ((CheckBox) findViewById(R.id.Lsound)).isChecked());
        editor.putBoolean("Lftp", ((CheckBox) findViewById(R.id.Lftp)).isChecked());
        editor.putBoolean("Lchkbar", ((CheckBox) findViewById(R.id.Lchkbar)).isChecked());
        if(((Spinner) findViewById(R.id.Ntype)).getSelectedItemPosition()==0){editor.putString("Cphyc_type", "Phyc");}
        if(((Spinner) findViewById(R.id.Ntype)).getSelectedItemPosition()==1){editor.putString("Cphyc_type", "Sord");}
        if(((Spinner) findViewById(R.id.Ntype)).getSelectedItemPosition()==2){editor.putString("Cphyc_type", "Srtn");}
        if(((Spinner) findViewById(R.id.Ntype)).getSelectedItemPosition()==3){editor.putString("Cphyc_type", "Traf");}
        // apply() saves in the background; the values are already visible to later reads of the
        // same preferences object.
        editor.apply();
        setResult(RESULT_FIRST_USER);
        finish();
    }

    /**
     * Home closes the screen without saving, just like the skip button.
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
