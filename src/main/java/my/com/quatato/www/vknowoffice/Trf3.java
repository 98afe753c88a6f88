/*
 * Shows and saves one transfer packing record with its linked documents. onCreate reads Nid,
 * locations and date from the intent, fills the spinners through getLoc, loads an existing
 * record's counts and lists its documents through DisplayItem. SaveItem inserts or updates the
 * trfl row and sets pNid for a new one; both PostItem and the Save menu go through it, so the row
 * exists before Trf3post gets its Nid. The delete button and a Trf3post result both end in
 * DisplayItem, which rebuilds DataDocList, the list that row positions index.
 */
package my.com.quatato.www.vknowoffice;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Edits one stock transfer packing record (Nid, 0 for a new one) of <m>_daily.dbo.trfl: from- and
 * to-location, date and the pack, carton and unit counts. Its documents (<m>_daily.dbo.trdet) are
 * listed below; the Transfer, D/O and D/L buttons save the record and open Trf3post to attach
 * more, and a document's delete button removes it. Save and Up return result 1 to Trf3brow.
 */
public class Trf3 extends AppCompatActivity {

    /**
     * This is the record id, 0 until SaveItem inserts the row; being static, it is shared by every
     * instance and reset by each onCreate.
     */
    private static Integer pNid;
    /**
     * SaveItem writes the spinner choices back here; they are then sent to Trf3post and shown in
     * every document row.
     */
    private static String pClo_fr;
    private static String pClo_to;
    /**
     * These lists back the two spinners, and a spinner's selected position indexes its list.
     */
    private static ArrayList<String> mAlo_fr;
    private static ArrayList<String> mAlo_to;
    /**
     * It is registered in onCreate, before the activity starts, as registerForActivityResult
     * requires.
     */
    private static ActivityResultLauncher<Intent> PostLauncher;
    Spinner mClo_fr;
    Spinner mClo_to;
    TextView mCnid;
    EditText mDdate;
    EditText mNpack;
    EditText mNcarton;
    EditText mNunit;
    SimpleDateFormat mCsdf;
    Calendar mDcalendar;
    ExpandableHeightGridView gvproduct;
    /**
     * Rows of the document grid in display order. The delete handler indexes this list by the
     * tapped position, so it must be the list last given to the adapter.
     */
    ArrayList<DataViewList> DataDocList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trf3);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Stock Transfer Packing Detail");

        // Nid comes as an int for a new record and as an Integer from a row; getInt reads both.
        pNid = Objects.requireNonNull(getIntent().getExtras()).getInt("Nid");
        pClo_fr = getIntent().getExtras().getString("Clo_fr");
        pClo_to = getIntent().getExtras().getString("Clo_to");
        String pDdate = getIntent().getExtras().getString("Ddate");

        // Trf3post returns 1 after attaching documents.
        PostLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Any other result code, such as a cancelled Trf3post, leaves the list as it is.
            if (result.getResultCode() == RESULT_FIRST_USER) {
                DisplayItem();
            }
        });

        mCnid = findViewById(R.id.text_invo);
        // A new record shows a blank number until SaveItem gives it one.
        mCnid.setText(pNid == 0 ? "" : String.valueOf(pNid));
        mClo_fr = findViewById(R.id.Clo_fr);
        mClo_to = findViewById(R.id.Clo_to);
        // An existing record keeps its locations; a new one chooses from the user's locations.
        mAlo_fr = getLoc(pClo_fr);
        mAlo_to = getLoc(pClo_to);
        // For an existing record, each list holds a single location, so its spinner offers no
        // other choice.
        mClo_fr.setAdapter(new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, mAlo_fr));
        mClo_to.setAdapter(new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, mAlo_to));

        // The same dd/MM/yyyy format in Locale.US parses the incoming Ddate and shows the chosen
        // date, so the text and the calendar agree.
        mCsdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        mDcalendar = Calendar.getInstance();
        try {
            // An empty Ddate keeps the current date from Calendar.getInstance; an unparsable one
            // is logged and also keeps it.
            if (!pDdate.matches("")) {
                mDcalendar.setTime(Objects.requireNonNull(mCsdf.parse(pDdate)));
            }
        } catch (ParseException ex) {
            Log.d("Error", ex.toString());
        }
        mDdate = findViewById(R.id.Ddate);
        mDdate.setText(mCsdf.format(mDcalendar.getTime()));
        DatePickerDialog.OnDateSetListener mDpicker = (view, year, monthOfYear, dayOfMonth) -> {
            // The picker's month is zero-based like Calendar's, so it is set without adjustment.
            // SaveItem stores the calendar; the text field only shows it.
            mDcalendar.set(year, monthOfYear, dayOfMonth);
            mDdate.setText(mCsdf.format(mDcalendar.getTime()));
        };
        mDdate.setOnClickListener(v -> new DatePickerDialog(v.getContext(), mDpicker, mDcalendar.get(Calendar.YEAR),
                mDcalendar.get(Calendar.MONTH), mDcalendar.get(Calendar.DAY_OF_MONTH)).show());

        mNpack = findViewById(R.id.Npack);
        mNcarton = findViewById(R.id.Ncarton);
        mNunit = findViewById(R.id.Nunit);
        // Counts are read only for an existing record. A new one, or a Nid with no row, leaves the
        // fields empty, which getNumber reads as 0.
        if (pNid > 0) {
            QuatatoConnection myConnHelper = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                    MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
            try {
                Connection myCon = myConnHelper.CONN();
                if (myCon != null) {
                    PreparedStatement myStmt = myCon.prepareStatement("SELECT * FROM " + MainActivity.sCmerchant
                            + "_daily.dbo.trfl WHERE Nid =?");
                    myStmt.setInt(1, pNid);
                    ResultSet myRs = myStmt.executeQuery();
                    if (myRs.next()) {
                        mNpack.setText(String.valueOf(myRs.getInt("Npack")));
                        mNcarton.setText(String.valueOf(myRs.getInt("Ncarton")));
                        mNunit.setText(String.valueOf(myRs.getInt("Nunit")));
                    }
                    myRs.close();
                    myStmt.close();
                    myCon.close();
                }
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                Log.d("Error", ex.toString());
            }
        }

        Button btnTraf = findViewById(R.id.btnTraf);
        // Each button posts one document type, and PostItem saves the record first.
        btnTraf.setOnClickListener(v -> PostItem("TRAF"));
        Button btnDelv = findViewById(R.id.btnDelv);
        btnDelv.setOnClickListener(v -> PostItem("DELV"));
        Button btnDl = findViewById(R.id.btnDl);
        btnDl.setOnClickListener(v -> PostItem("DL"));

        gvproduct = findViewById(R.id.ItemList);
        // Only a row's delete button removes that document from the record.
        gvproduct.setOnItemClickListener((parent, view, position, id) -> {
            if (view.getId() == R.id.BtnDelete) {
                QuatatoConnection myConnHelper = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                        MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                try {
                    Connection myCon = myConnHelper.CONN();
                    if (myCon != null) {
                        // The row is matched by this record's Nid and by the Citem and Ctype
                        // fields of the tapped row. A failed delete is only logged and the grid
                        // reloads either way, so the row stays in view.
                        PreparedStatement myStmt = myCon.prepareStatement("DELETE FROM " + MainActivity.sCmerchant
                                + "_daily.dbo.trdet WHERE Nid =? AND Cinvo =? AND Ctype =?");
                        myStmt.setInt(1, pNid);
                        myStmt.setString(2, DataDocList.get(position).Citem);
                        myStmt.setString(3, DataDocList.get(position).Ctype);
                        myStmt.execute();
                        myStmt.close();
                        myCon.close();
                    }
                } catch (Exception ex) {
                    Log.d("Error", ex.toString());
                }
                DisplayItem();
            }
        });
        DisplayItem();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up skips saving the fields but still reports a change, because PostItem and the delete
        // button may already have written to the server.
        if (id == android.R.id.home) {
            // Result code 1 tells Trf3brow to refresh.
            setResult(RESULT_FIRST_USER);
            finish();
            return true;
        } else if (id == R.id.menu_save) {
            // A failed save keeps the screen open with its values; SaveItem has already shown the
            // reason, except when the connection was null.
            if (SaveItem()) {
                setResult(RESULT_FIRST_USER);
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The given location alone, or every location dbo.hq_loloca returns for the user when none is
     * given.
     */
    private ArrayList<String> getLoc(String pCloc) {
        ArrayList<String> pAloc = new ArrayList<>();
        // A given location returns at once with no database call. A null connection or an error in
        // the lookup returns whatever was read, possibly an empty list.
        if (!pCloc.matches("")) {
            pAloc.add(pCloc);
            return pAloc;
        }
        QuatatoConnection myConnHelper = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        try {
            Connection myCon = myConnHelper.CONN();
            if (myCon != null) {
                CallableStatement proc = myCon.prepareCall("{call dbo.hq_loloca(?)}",
                        ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                // The procedure is keyed by the signed-in user's id, MainActivity.sCid.
                proc.setString("tCid", MainActivity.sCid);
                ResultSet myRs = proc.executeQuery();
                while (myRs.next()) {
                    pAloc.add(myRs.getString("Cloc"));
                }
                myRs.close();
                proc.close();
                myCon.close();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", ex.toString());
        }
        return pAloc;
    }

    /**
     * Writes the record: a new one is inserted and takes the Nid the server gives, an existing one
     * is updated. Returns false when it was not written.
     */
    private boolean SaveItem() {
        // The selected spinner positions index the lists getLoc built in onCreate.
        pClo_fr = mAlo_fr.get(mClo_fr.getSelectedItemPosition());
        pClo_to = mAlo_to.get(mClo_to.getSelectedItemPosition());
        // Equal from and to locations are refused before any connection is opened, so nothing is
        // written.
        if (pClo_fr.equals(pClo_to)) {
            Toast.makeText(getApplicationContext(), "Location From & To cannot same", Toast.LENGTH_SHORT).show();
            return false;
        }
        boolean pLsave = false;
        QuatatoConnection myConnHelper = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        try {
            Connection myCon = myConnHelper.CONN();
            if (myCon != null) {
                PreparedStatement myStmt;
                // pNid 0 means there is no row yet. The insert uses OUTPUT Inserted.Nid, so
                // executeQuery returns the new id; otherwise the row is updated. Once pNid is set,
                // later saves from PostItem or Save update that row instead of inserting another.
                if (pNid == 0) {
                    myStmt = myCon.prepareStatement("INSERT INTO " + MainActivity.sCmerchant + "_daily.dbo.trfl"
                            + " (Clo_fr, Clo_to, Ddate, Npack, Ncarton, Nunit, Cid) OUTPUT Inserted.Nid VALUES (?,?,?,?,?,?,?)");
                } else {
                    myStmt = myCon.prepareStatement("UPDATE " + MainActivity.sCmerchant + "_daily.dbo.trfl"
                            + " SET Clo_fr =?, Clo_to =?, Ddate =?, Npack =?, Ncarton =?, Nunit =?, Cid =? WHERE Nid =?");
                    // Nid is the eighth parameter only in the UPDATE; JDBC binds by index, so it
                    // can be set before the seven shared ones.
                    myStmt.setInt(8, pNid);
                }
                myStmt.setString(1, pClo_fr);
                myStmt.setString(2, pClo_to);
                myStmt.setDate(3, new java.sql.Date(mDcalendar.getTimeInMillis()));
                // getNumber runs inside the try, so a count that is not a whole number, or too
                // large for int, throws NumberFormatException, shows as a toast and leaves the
                // record unsaved.
                myStmt.setInt(4, getNumber(mNpack));
                myStmt.setInt(5, getNumber(mNcarton));
                myStmt.setInt(6, getNumber(mNunit));
                myStmt.setString(7, MainActivity.sCid);
                if (pNid == 0) {
                    ResultSet myRs = myStmt.executeQuery();
                    if (myRs.next()) {
                        // If the insert returns no row, pNid stays 0.
                        pNid = myRs.getInt("Nid");
                    }
                    myRs.close();
                    mCnid.setText(String.valueOf(pNid));
                    // The documents follow the locations, so they are kept once the record exists.
                    mClo_fr.setEnabled(false);
                    mClo_to.setEnabled(false);
                } else {
                    myStmt.execute();
                }
                myStmt.close();
                myCon.close();
                // This is set only after the statement ran; a null connection returns false with
                // no message.
                pLsave = true;
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", ex.toString());
        }
        return pLsave;
    }

    // An empty count is 0.
    private int getNumber(EditText pNvalue) {
        String pCvalue = pNvalue.getText().toString();
        // "12" gives 12, while text like "1.5", or a value above 2147483647, makes
        // Integer.parseInt throw NumberFormatException to the caller.
        return pCvalue.matches("") ? 0 : Integer.parseInt(pCvalue);
    }

    /**
     * Saves the record, then lets Trf3post attach documents of the type to it.
     */
    private void PostItem(String pCtype) {
        // Trf3post opens only after a successful save, with the Nid and locations that save just
        // wrote.
        if (SaveItem()) {
            Intent intent = new Intent(this, Trf3post.class);
            // The cast unboxes pNid, so the extra is stored as an int.
            intent.putExtra("Nid", (int) pNid);
            intent.putExtra("Clo_fr", pClo_fr);
            intent.putExtra("Clo_to", pClo_to);
            intent.putExtra("Ctype", pCtype);
            PostLauncher.launch(intent);
        }
    }

    /**
     * Lists the record's documents; an error leaves the list empty.
     */
    private void DisplayItem() {
        // A new list is made on each load, so the adapter and the delete handler's positions refer
        // to the same rows.
        DataDocList = new ArrayList<>();
        QuatatoConnection myConnHelper = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        try {
            Connection myCon = myConnHelper.CONN();
            if (myCon != null) {
                PreparedStatement myStmt = myCon.prepareStatement("SELECT Ctype, Cinvo FROM " + MainActivity.sCmerchant
                        + "_daily.dbo.trdet WHERE Nid =? ORDER BY Ctype, Cinvo");
                // Rows come ordered by type, then document number, and that is the order of
                // positions in DataDocList.
                myStmt.setInt(1, pNid);
                ResultSet myRs = myStmt.executeQuery();
                while (myRs.next()) {
                    // Shown as "TRAF TR000001 (HQ To KL1)".
                    DataDocList.add(new DataViewList("TRF3", myRs.getString("Cinvo"), "", "",
                            pClo_fr + " To " + pClo_to, myRs.getString("Ctype"), "", 0.0, 0.0, 0.0, 0.0));
                }
                myRs.close();
                myStmt.close();
                myCon.close();
            }
        } catch (Exception ex) {
            Log.d("Error", ex.toString());
        }
        // The adapter is replaced even after an error, so the grid shows only the rows read.
        gvproduct.setAdapter(new DataDetailAdapter(this, DataDocList));
        gvproduct.setExpanded(true);
        gvproduct.setFocusable(false);
    }
}
