/*
 * Lists the local count documents, one SQLite table each, named with a three-letter type prefix
 * (PHY, SOR, SRN or TRF), then MainActivity.sCid and a timestamp. DisplayItem rebuilds the grid
 * and the parallel lists mAphyc and mAloc from DBadapter; every click handler indexes those lists
 * by grid position. Detail screens are started through QuatatoLauncher, whose callback redraws the
 * grid whenever one closes. The menu creates a table of the type saved in preferences, deletes
 * every table, opens Phyc_set, or exports each table to a CSV file after a server-side serial
 * check, with an optional FTP upload.
 */
package my.com.quatato.www.vknowoffice;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Phycbrow extends AppCompatActivity {
    /**
     * Static, so the grid and the lists below are shared by all instances and refreshed by each
     * DisplayItem call.
     */
    private static ExpandableHeightGridView gvtable;
    /**
     * Table names in grid order; mAloc holds each row's location, filled only for PHY tables and
     * "" for all others.
     */
    private static ArrayList<String> mAphyc;
    private static ArrayList<String> mAloc;
    /**
     * Upload flag and current type code, both copied from preferences and reread before they are
     * used in the menu.
     */
    private static boolean mLftp;
    private static String mCtype;
    /**
     * Registered in onCreate, before the activity starts, as the result API requires; the callback
     * ignores the result code and just calls DisplayItem.
     */
    private static ActivityResultLauncher<Intent> QuatatoLauncher;
    SharedPreferences appPrefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phycbrow);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("Physical Count");
        appPrefs = getApplicationContext().getSharedPreferences(MainActivity.sCprefer, MODE_PRIVATE);
        // Read here once; menu_add reads it again so a type changed in Phyc_set applies to the
        // next new table.
        mCtype = appPrefs.getString("Cphyc_type", "Phyc");
        mLftp = appPrefs.getBoolean("Lftp", true);

        QuatatoLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {DisplayItem();});

        ////////// %%%%%%%%%%%%%%%%%%%% keylistener
        try { gvtable = findViewById(R.id.TableList);
            // A click whose view id is BtnModify opens the record at that position; any other
            // click on a row offers to delete that table.
            gvtable.setOnItemClickListener((parent, view, position, id) -> {
                if(view.getId()==R.id.BtnModify) {
                    // The name prefix is compared ignoring case to pick the detail screen; only
                    // PHY records also receive their location.
                    if (mAphyc.get(position).substring(0,3).equalsIgnoreCase("PHY")) {
                        Intent intent = new Intent(Phycbrow.this, Phyc_detail.class);
                        intent.putExtra("Ctable", mAphyc.get(position));
                        intent.putExtra("Cloc", mAloc.get(position));
                        QuatatoLauncher.launch(intent);
                    } else {
                        if (mAphyc.get(position).substring(0,3).equalsIgnoreCase("TRF")){
                            Intent intent = new Intent(Phycbrow.this, Traf_detail.class);
                            intent.putExtra("Ctable", mAphyc.get(position));
                            QuatatoLauncher.launch(intent);
                        }
                        else{
                            if (mAphyc.get(position).substring(0,3).equalsIgnoreCase("SOR")){
                                Intent intent = new Intent(Phycbrow.this, Sord_detail.class);
                                intent.putExtra("Ctable", mAphyc.get(position));
                                QuatatoLauncher.launch(intent);
                            }
                            else{
                                // Any name that is not PHY, TRF or SOR lands here, which includes
                                // the SRN tables made for Sales Return.
                                Intent intent = new Intent(Phycbrow.this, Srtn_detail.class);
                                intent.putExtra("Ctable", mAphyc.get(position));
                                QuatatoLauncher.launch(intent);
                            }
                        }
                    }
                }
                else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(Phycbrow.this);
                    builder.setMessage("Are you sure to delete this record?"); builder.setTitle("Delete This");
                    builder.setIcon(android.R.drawable.ic_menu_delete);
                    // YES drops the table by name and redraws, so mAphyc and mAloc are rebuilt to
                    // match the grid again; NO only dismisses.
                    builder.setPositiveButton("YES", (dialog, which) -> {
                        DBadapter db = new DBadapter(getApplicationContext());
                        db.open(); db.deleteTable(mAphyc.get(position)); db.close();
                        DisplayItem();
                    });
                    builder.setNegativeButton("NO", null);
                    builder.create();
                    builder.show();
                }
            });
        } catch (Exception ex) { Log.d("Error", ex.toString()); }

        // First draw, done after the click listener is attached.
        DisplayItem();

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_phyc, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Going up returns RESULT_FIRST_USER to a caller that asked for a result.
            setResult(RESULT_FIRST_USER);
            finish();
            return true;
        }

        if (id == R.id.menu_add) {
            appPrefs = getApplicationContext().getSharedPreferences(MainActivity.sCprefer, MODE_PRIVATE);
            mCtype = appPrefs.getString("Cphyc_type", "Phyc");
                // The pattern yyyyMMdd_HHmmss with the US locale gives ASCII digits. A Sales Order
                // becomes "SOR", then sCid, then that stamp. Phyc, Srtn and Traf use PHY, SRN and
                // TRF.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
                if(mCtype.equals("Phyc")){timeStamp="PHY"+MainActivity.sCid+timeStamp;}
                if(mCtype.equals("Sord")){timeStamp="SOR"+MainActivity.sCid+timeStamp;}
                if(mCtype.equals("Srtn")){timeStamp="SRN"+MainActivity.sCid+timeStamp;}
                if(mCtype.equals("Traf")){timeStamp="TRF"+MainActivity.sCid+timeStamp;}
                // The empty table is created before the detail screen opens, so that screen always
                // receives an existing table name.
                DBadapter db = new DBadapter(this); db.open(); db.createTable(timeStamp); db.close();
                if(mCtype.equals("Phyc")){
                    Intent intent = new Intent(Phycbrow.this, Phyc_detail.class);
                    // A new physical count starts with a blank location.
                    intent.putExtra("Ctable", timeStamp); intent.putExtra("Cloc", "");
                    QuatatoLauncher.launch(intent);}
                if(mCtype.equals("Sord")){
                    Intent intent = new Intent(Phycbrow.this, Sord_detail.class);
                    intent.putExtra("Ctable", timeStamp);
                    QuatatoLauncher.launch(intent);}
                if(mCtype.equals("Srtn")){
                    Intent intent = new Intent(Phycbrow.this, Srtn_detail.class);
                    intent.putExtra("Ctable", timeStamp);
                    QuatatoLauncher.launch(intent);}
                if(mCtype.equals("Traf")){
                    Intent intent = new Intent(Phycbrow.this, Traf_detail.class);
                    intent.putExtra("Ctable", timeStamp);
                    QuatatoLauncher.launch(intent);}
            return true;
        }

        if (id == R.id.menu_del) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure to delete ALL Record?"); builder.setTitle("Delete ALL");
            builder.setIcon(android.R.drawable.ic_menu_delete);
            builder.setPositiveButton("YES", (dialog, which) -> {
                DBadapter db = new DBadapter(Phycbrow.this); db.open();
                // Column 0 of the getTable cursor is a table name; each one is dropped before the
                // cursor is closed.
                Cursor cursor = db.getTable();
                if (cursor.moveToFirst()) {
                    do { db.deleteTable(cursor.getString(0)); } while (cursor.moveToNext());
                }
                cursor.close(); db.close();
                DisplayItem(); Toast.makeText(getApplicationContext(), "All Record deleted", Toast.LENGTH_SHORT).show();
            });
            builder.setNegativeButton("NO", null);
            builder.create();
            builder.show();

            return true;
        }

        if (id == R.id.menu_setting) {
            // Started without the launcher, so the grid is not redrawn when settings close; the
            // type is picked up later by menu_add.
            Intent intent = new Intent(Phycbrow.this, Phyc_set.class);
            startActivity(intent); return true;
        }

        if (id == R.id.menu_csv) {
                // Reread so a flag changed in settings since onCreate decides the upload.
                mLftp = appPrefs.getBoolean("Lftp", true);
                String tCid="";
                // A separate connection checks the serial: tCid stays "" unless topfl has a row
                // whose Cserial equals MainActivity.sCuid and whose Dexpire is not yet past.
                QuatatoConnection Vcsql = new QuatatoConnection("KADRIA", "", "", "", "");
                try {
                    Connection Con = Vcsql.CONN();
                    if (Con != null) {
                        String SQL = "SELECT * FROM topfl WHERE Cserial =? AND Dexpire >=getdate()";
                        PreparedStatement stmt = Con.prepareStatement(SQL); stmt.setString(1, MainActivity.sCuid); ResultSet sqldt = stmt.executeQuery();
                        if (sqldt.next()){ tCid=sqldt.getString("Cserial"); }
                        stmt.close(); sqldt.close(); Con.close();
                    }
                } catch (Exception ex) { Log.d("Error", ex.toString());}

                // An empty tCid, from no matching row or from any connection or query error,
                // blocks the export and shows the serial in a toast.
                if(tCid.matches("")){Toast.makeText(getApplicationContext(),"Sorry !! Unauthorised Used !! " + MainActivity.sCuid, Toast.LENGTH_SHORT).show();}
                else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Are you sure to generate csv format?");
                    builder.setTitle("Generate csv");
                    builder.setIcon(android.R.drawable.ic_menu_add);
                    builder.setPositiveButton("YES", (dialog, which) -> {
                        DBadapter db = new DBadapter(getApplicationContext());
                        db.open();
                        Cursor cursor = db.getTable();
                        if (cursor.moveToFirst()) {
                            do {
                                // Each table is read in full and written to its own file.
                                Cursor cta = db.getallData(cursor.getString(0),"");
                                // Files go to the public Documents folder under
                                // MainActivity.sCpath, named after the table plus ".csv";
                                // FileWriter replaces any earlier file of that name.
                                File csvfile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/" + MainActivity.sCpath);
                                String mfile= cursor.getString(0) + ".csv";
                                File file = new File(csvfile,mfile);
                                // The content URI, under the package name plus ".provider", is
                                // what ftpUpload receives rather than the File itself.
                                Uri contentUri = FileProvider.getUriForFile(Phycbrow.this, getApplicationContext().getPackageName() + ".provider", file);
                                try{
                                    CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
                                    // SOR and SRN tables export eight columns and all others
                                    // seven; the header row uses the cursor's column names, and
                                    // matches with a plain three-letter pattern means an exact,
                                    // case-sensitive prefix.
                                    if(cursor.getString(0).substring(0,3).matches("SOR")||cursor.getString(0).substring(0,3).matches("SRN")) {
                                        csvWrite.writeNext(new String[]{cta.getColumnName(0), cta.getColumnName(1), cta.getColumnName(2), cta.getColumnName(3), cta.getColumnName(4), cta.getColumnName(5), cta.getColumnName(6), cta.getColumnName(7)});
                                    }else {
                                        csvWrite.writeNext(new String[]{cta.getColumnName(0), cta.getColumnName(1), cta.getColumnName(2), cta.getColumnName(3), cta.getColumnName(4), cta.getColumnName(5), cta.getColumnName(6)});
                                    }
                                    // A fresh cursor sits before the first row, so the first
                                    // moveToNext lands on row one and every row is written once.
                                    while (cta.moveToNext()) {
                                        if(cursor.getString(0).substring(0,3).matches("SOR")||cursor.getString(0).substring(0,3).matches("SRN")) {
                                            csvWrite.writeNext(new String[]{cta.getString(0), cta.getString(1), cta.getString(2), cta.getString(3), cta.getString(4), cta.getString(5), cta.getString(6), cta.getString(7)});
                                        }else{
                                            csvWrite.writeNext(new String[]{cta.getString(0), cta.getString(1), cta.getString(2), cta.getString(3), cta.getString(4), cta.getString(5), cta.getString(6)});
                                        }
                                    }
                                    csvWrite.close();
                                    // Uploading needs the Lftp flag, a non-empty FTP password and
                                    // the written file. It logs in on port 21 with the lower-cased
                                    // user name, changes to /phyc, then sends the file under its
                                    // CSV name.
                                    if(mLftp && !MainActivity.sCftppass.matches("") ) {
                                        if(file.exists()){
                                            if (MainActivity.ftpConnect(getApplicationContext(), MainActivity.sCftpip, MainActivity.sCuser.toLowerCase(), MainActivity.sCftppass, 21)) {
                                                MainActivity.ftpChangeDirectory(getApplicationContext(), "/phyc");
                                                if (!MainActivity.ftpUpload(getApplicationContext(),contentUri, mfile)) { Toast.makeText(getApplicationContext(), "Upload Picture Unsuccessful", Toast.LENGTH_SHORT).show();}
                                                MainActivity.ftpDisconnect();
                                            } else {Toast.makeText(getApplicationContext(), "Upload Picture Unsuccessful", Toast.LENGTH_SHORT).show();}
                                        }
                                    }
                                }catch(Exception ex) {Toast.makeText(getApplicationContext(),ex.toString(), Toast.LENGTH_SHORT).show();}
                                cta.close();
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        db.close();
                        // Shown once all tables are processed, whether or not any of them failed.
                        Toast.makeText(getApplicationContext(), "Csv Format generated", Toast.LENGTH_SHORT).show();
                    });
                    builder.setNegativeButton("NO", null);
                    builder.create();
                    builder.show();
                }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the grid rows and the two parallel lists from every table. getqty gives column 0
     * the location, column 1 the destination or customer and column 2 an integer quantity. A PHY
     * table with location L and quantity 5 shows its name, a new line, then "Loc L Qty : 5". TRF
     * rows show "Loc To" and other types show "Customer". A table with no getqty row shows just
     * its name and adds "" to mAloc, so both lists keep one entry per row.
     */
    private void DisplayItem(){
        mAphyc= new ArrayList<String>();
        mAloc= new ArrayList<String>();
        ArrayList<String> alist = new ArrayList<String>();
        DBadapter db = new DBadapter(this); db.open();
        Cursor cursor = db.getTable();
        if (cursor.moveToFirst()) {
            do{
                mAphyc.add(cursor.getString(0));
                Cursor fdata=db.getqty(cursor.getString(0));
                if(fdata.moveToFirst()){
                    if(cursor.getString(0).substring(0,3).equalsIgnoreCase("PHY")){
                        alist.add(cursor.getString(0)+"\nLoc "+fdata.getString(0)+" Qty : "+fdata.getInt(2));
                        mAloc.add(fdata.getString(0));
                    }else{
                        if(cursor.getString(0).substring(0,3).equalsIgnoreCase("TRF")) {
                            alist.add(cursor.getString(0) + "\nLoc To " + fdata.getString(1) + " Qty : " + fdata.getInt(2));
                        }else{
                            alist.add(cursor.getString(0) + "\nCustomer " + fdata.getString(1) + " Qty : " + fdata.getInt(2));
                        }
                        mAloc.add("");
                    }
                } else {
                    alist.add(cursor.getString(0));
                    mAloc.add("");
                }
            } while (cursor.moveToNext());
        }
        db.close();
        // Replaces the adapter outright, so the grid always matches the lists just built.
        DataAdapter itemAdapter = new DataAdapter(this, alist);
        gvtable.setAdapter(itemAdapter);
        gvtable.setExpanded(true);
        gvtable.setFocusable(false);
    }
}
