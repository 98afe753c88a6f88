/*
 * Shows the daily tasks for MainActivity.sCid, loaded from database stored procedures, in a grid
 * that is filtered by a task-type spinner and a location spinner and reloads every 40 seconds
 * while the screen lives. onCreate fills both spinners first, preselecting the Ctype and Clo_to
 * extras, and only then loads the grid; after that, any change to either spinner calls DisplayItem
 * again. DisplayItem rebuilds mAdtref_no in the same row order as the grid. The grid's click
 * handler uses that list to open Taskchat, or to settle a task by marking its SQL row and removing
 * its Firebase node.
 */
package my.com.quatato.www.vknowoffice;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.firebase.client.Firebase;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Objects;

public class Dalytask extends AppCompatActivity {

    /**
     * Static state shared by onCreate, the listeners and DisplayItem: mAtype and mAloc are indexed
     * like their spinners, and mAdtref_no is indexed like the grid rows.
     */
    private static ExpandableHeightGridView gvtable;
    /**
     * Holds the Csettle extra; when it is exactly "True", each row's second column reads "Settle"
     * instead of the task's Cfrom.
     */
    private static String pCsettle;
    private static Spinner mCtype;
    private static ArrayList<String> mAloc,mAtype,mAdtref_no;

    private static Spinner mCloclu;
    /**
     * Drives the 40-second refresh, and is kept in a field so onDestroy can clear its queue.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dalytask);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Daily Task");

        Firebase.setAndroidContext(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // getExtras() must not be null here, and pCtype and pClo_to are later compared with
        // equals, so the caller has to supply Ctype and Clo_to.
        final String pCtype = Objects.requireNonNull(getIntent().getExtras()).getString("Ctype");
        final String pClo_to = getIntent().getExtras().getString("Clo_to");
        pCsettle = getIntent().getExtras().getString("Csettle");

        // tpos is one past the spinner index of the type that matches pCtype, so 0 means no match;
        // e.g. a match on the third name read makes the list size 4, so tpos is 4 and the
        // selection index is 3.
        int tpos = 0;
        mCtype = findViewById(R.id.Ctype);
        mAtype = new ArrayList<>();
        mAtype.add("All");

        QuatatoConnection clcon = new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
        try {
            Connection con = clcon.CONN();
            if (con != null) {
                CallableStatement st = con.prepareCall("{call dbo.tasktype(?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                st.setString("tCid", MainActivity.sCid);
                ResultSet rs = st.executeQuery();
                // The do-while first handles the row that rs.next() has already fetched, so no row
                // is skipped.
                if (rs.next()) {
                    do {
                        mAtype.add(rs.getString("Ctype"));
                        if (pCtype.equals(rs.getString("Ctype"))) {
                            tpos = mAtype.size();
                        }
                    } while (rs.next());
                }
                rs.close();
                st.close();
                con.close();
            }
        } catch (Exception e) {
            // On failure the spinner still gets its adapter, holding only "All".
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", e.toString());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, mAtype);
        mCtype.setAdapter(adapter);
        if(tpos > 0){
            mCtype.setSelection(tpos - 1);
        }

        // Changing the type reloads the grid with the new filter.
        mCtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                DisplayItem();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mCloclu = findViewById(R.id.Cloclu);
        QuatatoConnection loccon = new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
        try {
            int spos = 0;
            mAloc = new ArrayList<>();
            ArrayList<String> mAlocdesc = new ArrayList<>();
            // Index 0 pairs an empty code with the "All" label, which keeps mAloc and mAlocdesc
            // aligned with the spinner positions.
            mAloc.add("");
            mAlocdesc.add("All");
            Connection con = loccon.CONN();
            if(con != null) {
                CallableStatement st = con.prepareCall("{call dbo.hq_loloca(?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                st.setString("tCid", MainActivity.sCid);
                ResultSet rs = st.executeQuery();
                // With no rows, a blank code and a blank label are added, giving a second entry
                // that also sends an empty location code.
                if(!rs.next()) {
                    mAloc.add("");
                    mAlocdesc.add("");
                }else{
                    do {
                        mAloc.add(rs.getString("Cloc"));
                        mAlocdesc.add("(" + rs.getString("Cloc") + ")" + rs.getString("Cname"));
                        // spos follows the same one-past rule as tpos.
                        if (pClo_to.equals(rs.getString("Cloc"))) {
                            spos = mAloc.size();
                        }
                    } while (rs.next());
                }
                rs.close();
                st.close();
                con.close();
                // The adapter is set only when a connection was made; otherwise the spinner is
                // left without one.
                ArrayAdapter<String> locAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, mAlocdesc);
                mCloclu.setAdapter(locAdapter);
                if(spos > 0){
                    mCloclu.setSelection(spos-1);
                }
            }
        } catch (Exception e) {
            Log.d("Error", e.toString());
        }

        mCloclu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                DisplayItem();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        try {
            gvtable = findViewById(R.id.TableList);
            // The clicked view's id selects the action, and position indexes mAdtref_no, which
            // DisplayItem fills in grid row order.
            gvtable.setOnItemClickListener((adapterView, view, position, id) -> {
                switch (view.getId()) {
                    case R.id.BtnChat:{
                        // Taskchat receives the task's reference under the key Cref_no.
                        Intent intent = new Intent(this, Taskchat.class);
                        intent.putExtra("Cref_no", mAdtref_no.get(position));
                        startActivity(intent);
                        break;}
                    case R.id.BtnSettle:
                        // The task is taken now, as a refresh may rebuild mAdtref_no while the
                        // dialog is open.
                        final String pCref_no = mAdtref_no.get(position);
                        AlertDialog.Builder dialogBox = new AlertDialog.Builder(this);
                        dialogBox.setMessage("Settle this ?");
                        dialogBox.setTitle("Settlement");
                        dialogBox.setIcon(R.mipmap.ic_launcher);
                        dialogBox.setPositiveButton("Yes", (dialog, which) -> {
                            try {
                                // Pressing Yes runs this on the main thread and opens a new
                                // connection for each settle.
                                QuatatoConnection settlecon = new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
                                Connection con = settlecon.CONN();
                                if(con != null){
                                    // The table is addressed inside the merchant's "_daily"
                                    // database, e.g. merchant M gives M_daily.dbo.taskfl; Dsettle
                                    // takes the server's time, Cto takes sCid, and the reference
                                    // is bound as a parameter.
                                    String ssql = "UPDATE "+MainActivity.sCmerchant+"_daily.dbo.taskfl SET Dsettle =GETDATE(), Cto=?"+
                                            " WHERE Cref_no=?";
                                    PreparedStatement st = con.prepareStatement(ssql);
                                    st.setString(1, MainActivity.sCid);
                                    st.setString(2, pCref_no);
                                    st.execute();
                                    st.close();
                                    con.close();

                                    // The realtime node is named after the merchant and the task
                                    // reference, and it is removed once the SQL row is marked
                                    // settled.
                                    Firebase firebase = new Firebase(MainActivity.sCrealdt + "/" + MainActivity.sCmerchant
                                        + "_" + pCref_no);
                                    firebase.removeValue();

                                    // Reload the list, then detach and reattach the fragment in
                                    // R.id.container, if it holds one, so its view is rebuilt.
                                    // Allowing state loss lets the commit run even after state was
                                    // saved.
                                    DisplayItem();
                                    Fragment frg = getSupportFragmentManager().findFragmentById(R.id.container);
                                    if (frg != null) {
                                        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                        ft.detach(frg);
                                        ft.attach(frg);
                                        ft.commitAllowingStateLoss();
                                    }
                                }
                            } catch (Exception e) {
                                // An exception raised before DisplayItem runs leaves the grid as
                                // it was.
                                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                                Log.d("Error", e.toString());
                            }
                        });
                        // No closes the dialog and changes nothing.
                        dialogBox.setNegativeButton("No", (dialog, which) -> {
                        });
                        dialogBox.create().show();
                        break;
                }
            });
        } catch (Exception e) {
            Log.d("Error", e.toString());
        }

        // The first load has to come after gvtable and both spinners are set, because DisplayItem
        // reads all three.
        DisplayItem();

        // Refresh the task list every 40 seconds
        handler = new Handler();
        final int delay = 40000;
        handler.postDelayed(new Runnable() {
            public void run() {
                DisplayItem();
                // Reposting from inside run keeps the cycle going after each load until onDestroy
                // removes the callbacks.
                handler.postDelayed(this, delay);
            }
        }, delay);
    }

    @Override
    protected void onDestroy() {
        // The refresh stops with the screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up returns RESULT_FIRST_USER with Cfile set to "Dalytask", so the calling activity can
        // tell which screen closed.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent returnIntent = new Intent();
                returnIntent.putExtra("Cfile", "Dalytask");
                setResult(RESULT_FIRST_USER, returnIntent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Calls dbo.taskitem with the selected type, the selected location and sCid, fills three
     * parallel lists from the rows, replaces the grid adapter, and plays the notification sound
     * once if any row has Lreply set.
     */
    private void DisplayItem() {
        ArrayList<String> mAdesc = new ArrayList<>();
        // A fresh list is made on each call; after an error it holds only the rows read before the
        // failure, which matches what the grid then shows.
        mAdtref_no = new ArrayList<>();
        ArrayList<String> mAfrom = new ArrayList<>();

        QuatatoConnection clcon = new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
        boolean lcheck = false;
        try {
            Connection con=clcon.CONN();
            if(con != null){
                CallableStatement st = con.prepareCall("{call dbo.taskitem(?,?,?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                // Position 0 is "All" and is sent as an empty type; any other position reads the
                // same index of mAtype, which is the list backing the adapter.
                if(mCtype.getSelectedItemPosition() == 0){
                    st.setString("tCtype","");
                }else {
                    st.setString("tCtype", mAtype.get(mCtype.getSelectedItemPosition()));
                }
                // Position 0 is "All", as is no position when the locations did not load; an empty
                // code means no location filter.
                if(mCloclu.getSelectedItemPosition() <= 0){
                    st.setString("tClo_to","");
                }else{
                    st.setString("tClo_to",mAloc.get(mCloclu.getSelectedItemPosition()));
                }
                st.setString("tCid",MainActivity.sCid);
                ResultSet rs = st.executeQuery();
                if(rs.next()) {
                    do {
                        mAdtref_no.add(rs.getString("Cref_no"));
                        // matches needs the whole string to fit the pattern, so only "True" takes
                        // this branch and "true" does not.
                        if(pCsettle.matches("True")) {
                            mAfrom.add("Settle");
                        }else{
                            mAfrom.add(rs.getString("Cfrom"));
                        }
                        mAdesc.add(rs.getString("Cdesc"));
                        // One replying row is enough: e.g. three rows with only the second flagged
                        // still play a single sound.
                        if(rs.getBoolean("Lreply")){
                            lcheck = true;
                        }
                    } while (rs.next());
                }
                rs.close();
                st.close();
                con.close();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error",e.toString());
        }

        if(lcheck){
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
            } catch (Exception e) {
                Log.d("Error", e.toString());
            }
        }

        // mAdesc and mAfrom are in the same order as mAdtref_no, so a row's position indexes all
        // three lists.
        TaskAdapter adapter = new TaskAdapter(this, mAdesc, mAfrom);
        gvtable.setAdapter(adapter);
        gvtable.setExpanded(true);
        gvtable.setFocusable(false);
    }
}
