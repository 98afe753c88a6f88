/*
 * Shows a searchable list of stock transfers for the signed-in user and records the receipt of a
 * transfer by scanning a QR code. onCreate works out the user's location code from the database,
 * registers two result launchers, builds the filter spinner and date field, and fills the grid
 * through DisplayItem. The QR menu action first gets the device position, then launches a scanner
 * whose result goes to BcodLauncher. That callback checks the code's time window, employee and
 * SHA-1 hash, stamps the transfer row as received with the saved position, and opens Trf4recv. Any
 * child screen that returns RESULT_FIRST_USER makes the list reload.
 */
package my.com.quatato.www.vknowoffice;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * State is kept mostly in static fields, so it is shared by every instance and replaced each time
 * onCreate or DisplayItem runs.
 */
public class Trf4brow extends AppCompatActivity {
    Spinner mCoption;
    EditText mCvalue,mDvalue;
    Calendar mDcalendar;
    DatePickerDialog.OnDateSetListener mDpicker;
    SimpleDateFormat mCsdf;
    /**
     * Spinner labels; each label's index picks the order code that DisplayItem sends to the stored
     * procedure.
     */
    static private ArrayList<String> mAoption;
    /**
     * Transfer ids, kept index-aligned with mAdtsettle and with the grid rows, so a grid position
     * can be looked up in both.
     */
    static private ArrayList<Integer> mAdata;
    /**
     * Settle flag for each row; it decides whether a tap opens Trf4item (true) or Trf4recv
     * (false).
     */
    static private ArrayList<Boolean> mAdtsettle;
    static private ExpandableHeightGridView gvtable;
    Activity mActivity;
    /**
     * Launches the detail screens; a RESULT_FIRST_USER reply refreshes the list.
     */
    static private ActivityResultLauncher<Intent> QuatatoLauncher;
    /**
     * Launches the QR scanner; its result is checked and applied in the callback registered in
     * onCreate.
     */
    static private ActivityResultLauncher<Intent> BcodLauncher;
    SharedPreferences appPrefs;
    /**
     * Location code and employee id of the receiver, read in onCreate and used in the scan
     * callback.
     */
    static private String pCloc,pCemp_no;
    /**
     * Last known position, set in the location listener just before the scanner opens and written
     * into the receive update.
     */
    static private double pNlati,pNlongi;
    /**
     * Request code handed to IntentIntegrator.parseActivityResult; it is 0 until the QR action
     * sets it.
     */
    static private Integer mNrequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trf3brow);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Transfer Receiving");

        // Reset so that a stale code from an earlier scan is never handed to the parser.
        mNrequest =0;
        // Preference values are only the defaults; the queries below can replace pCloc.
        appPrefs =getApplicationContext().getSharedPreferences(MainActivity.sCprefer, 0);
        pCemp_no =appPrefs.getString("Cid", "");
        pCloc =appPrefs.getString("Cloc", "");
        QuatatoConnection sAdapter = new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
        // Resolves pCloc: a premp row for MainActivity.sCid wins, otherwise a pass row is tried,
        // and if neither is found, or the connection is null or a query throws, the preference
        // value stays.
        try {
            Connection connection = sAdapter.CONN();
            if (connection !=null) {
                String sql = "SELECT * FROM premp WHERE Cemp_no ='" + MainActivity.sCid + "'";
                Statement stmt = connection.createStatement();
                ResultSet rs = stmt.executeQuery(sql);
                Boolean lFound =true;
                if (rs.next()) {
                    pCloc = rs.getString("Cloc");
                } else
                    lFound=false;
                rs.close();
                // The pass query runs only when premp had no row; ISNULL turns a NULL Cloc into an
                // empty string.
                if (!lFound) {
                    sql = "SELECT ISNULL(Cloc,'') AS Cloc FROM pass WHERE Cid ='" + MainActivity.sCid + "'";
                    stmt = connection.createStatement();
                    rs = stmt.executeQuery(sql);
                    if (rs.next())
                        pCloc = rs.getString("Cloc");
                    rs.close();
                }
                stmt.close();
                connection.close();
            }
        } catch (Exception e) {
            Log.d("Error",e.toString());
        }

        // Both launchers are registered here because AndroidX allows registerForActivityResult
        // only before the activity is started.
        QuatatoLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_FIRST_USER)
                        DisplayItem();
                });

        // Runs only on RESULT_OK, so a cancelled scan does nothing.
        BcodLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    QuatatoConnection qrAdapter = new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
                    try {
                        // parseActivityResult is given mNrequest as the request code, the value
                        // set by the QR menu action.
                        IntentResult Result = IntentIntegrator.parseActivityResult(mNrequest, result.getResultCode(), data);
                        String qrcode =Result.getContents();
                        if (qrcode !=null) {
                            String Cdate ="";
                            Connection connection = qrAdapter.CONN();
                            if (connection !=null) {
                                // Server time as yyyyMMdd followed by hh:mm:ss, a 16-character
                                // string whose text order matches time order, so it can be
                                // compared directly with the QR's start and expiry fields.
                                String sql ="SELECT CONVERT(VARCHAR(8), GETDATE(), 112) +CONVERT(VARCHAR(8), GETDATE(), 108) AS Cdate";
                                Statement stmt =connection.createStatement();
                                ResultSet rs =stmt.executeQuery(sql);
                                if (rs.next())
                                    Cdate =rs.getString("Cdate");
                                rs.close();
                                stmt.close();
                                connection.close();
                            }
                            // QR layout: start(16) expiry(16) len(1) len(2) other employee SHA-1 hash
                            String strDtstart=qrcode.substring(0,16);
                            String strDtexpiry=qrcode.substring(16,32);
                            Boolean lDate =true,lEmp=true,lHash=true;
                            // If the server time could not be read, Cdate is empty and sorts
                            // before any non-empty start, so the code is rejected as "Invalid Time
                            // Range".
                            if (Cdate.compareTo(strDtstart)<0) {
                                lDate =false;
                                lHash =false;
                            }
                            if (Cdate.compareTo(strDtexpiry)>0) {
                                lDate =false;
                                lHash =false;
                            }
                            String strOther="", strOFemp="";
                            int lenEmp, lenOther;
                            // The length fields are read only for an in-range code. For example, a
                            // digit "3" at index 32 and "05" at 33–34 give strOther as characters
                            // 35–37 and strOFemp as 38–42.
                            if (lDate) {
                                lenEmp = Integer.parseInt(qrcode.substring(32, 33));
                                lenOther = Integer.parseInt(qrcode.substring(33, 35));
                                strOther = qrcode.substring(35, 35+lenEmp);
                                strOFemp = qrcode.substring(35 + lenEmp, 35 + lenEmp +lenOther);
                                // lEmp becomes true if the receiver pCemp_no has a pass row, or
                                // failing that if getemp('D', pCloc, strOFemp) returns any row; a
                                // null connection leaves it false.
                                lEmp =false;
                                connection = qrAdapter.CONN();
                                if (connection !=null) {
                                    String sql="SELECT * FROM pass WHERE Cid ='"+pCemp_no+"'";
                                    Statement stmt = connection.createStatement();
                                    ResultSet rs = stmt.executeQuery(sql);
                                    if (rs.next()) {
                                        lEmp =true;
                                    }
                                    rs.close();
                                    if (!lEmp) {
                                        sql = "SELECT * FROM getemp ('D', ?, ?)";
                                        PreparedStatement pstmt = connection.prepareStatement(sql);
                                        pstmt.setString(1, pCloc);
                                        pstmt.setString(2, strOFemp);
                                        rs = pstmt.executeQuery();
                                        if (rs.next()) {
                                            lEmp =true;
                                        }
                                        rs.close();
                                        pstmt.close();
                                    }
                                    stmt.close();
                                    connection.close();
                                }
                                if (!lEmp)
                                    lHash =false;
                                // Rebuilds the expected code from its parts and compares it with
                                // the scanned text. lenEmp is reused to hold the length of
                                // strOFemp, written as two digits: 5 becomes "05", 12 stays "12".
                                if (lHash) {
                                    String strTemp ="";
                                    lenEmp = strOFemp.length();
                                    if (lenEmp < 10)
                                        strTemp =strDtstart+strDtexpiry+strOther.length()+"0"+lenEmp;
                                    else
                                        strTemp =strDtstart+strDtexpiry+strOther.length()+lenEmp;
                                    // The hash input is the header, both fields and a fixed
                                    // suffix, taken as ISO-8859-1 bytes; the suffix itself never
                                    // appears in the scanned code.
                                    strTemp +=strOther+strOFemp+"QR_HASH_SALT_PLACEHOLDER";
                                    MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                                    byte[] barray =strTemp.getBytes(StandardCharsets.ISO_8859_1);
                                    sha1.update(barray, 0, barray.length);
                                    String hashedString = bytesToHex(sha1.digest());
                                    strTemp ="";
                                    // The same header is built again, this time without the
                                    // suffix, and the lowercase hex digest is appended to form the
                                    // full expected code.
                                    if (lenEmp < 10)
                                        strTemp =strDtstart+strDtexpiry+strOther.length()+"0"+lenEmp;
                                    else
                                        strTemp =strDtstart+strDtexpiry+strOther.length()+lenEmp;
                                    strTemp +=strOther+strOFemp;
                                    qrcode =strTemp+hashedString;
                                    // An exact match is required, so any change to a field, a
                                    // length digit or the hash, or extra trailing characters,
                                    // fails the check.
                                    if (qrcode.compareTo(Result.getContents())!=0)
                                        lHash=false;
                                }
                            }
                            // Messages follow check order: a bad time window first, then an
                            // unknown employee, otherwise a hash mismatch.
                            if (!lHash) {
                                if (!lDate) {
                                    Toast.makeText(getApplicationContext(), "Invalid Time Range", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (!lEmp) {
                                        Toast.makeText(getApplicationContext(), "Invalid Employee #", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Invalid QRCode", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                // The employee field doubles as the transfer id. If it is not
                                // numeric, Nid stays 0 and the update and launch still run with 0.
                                int Nid=0;
                                try {
                                    Nid = Integer.parseInt(strOFemp);
                                } catch (NumberFormatException e) {
                                    Log.d("Error", "Could not parse " + e);
                                }
                                connection = qrAdapter.CONN();
                                if (connection != null) {
                                    // The update goes to the logisdet table in the database named
                                    // after the merchant plus "_daily", and records the receiver,
                                    // server time and the position saved before the scan.
                                    String sqlstr = "UPDATE "+MainActivity.sCmerchant + "_daily.dbo.logisdet SET " +
                                            "Creceive ='"+pCemp_no+"', Dreceive =GETDATE()" +
                                            ", Nlati ="+pNlati+", Nlongi ="+pNlongi;
                                    sqlstr += " WHERE Nid ="+Nid;
                                    Statement stmt = connection.createStatement();
                                    stmt.execute(sqlstr);
                                    stmt.close();
                                    connection.close();

                                    // The receive screen opens only when a connection was made;
                                    // its RESULT_FIRST_USER reply reloads the list.
                                    Intent intent = new Intent(this, Trf4recv.class);
                                    intent.putExtra("Nid", Nid);
                                    QuatatoLauncher.launch(intent);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.d("Error",e.toString());
                    }
                }
            });


        mActivity=this;
        mCoption =findViewById(R.id.Coption);
        // Label order matters: positions 0–3 map to the order codes "2", "3", "4" and "1" in
        // DisplayItem.
        mAoption = new ArrayList<>();
        mAoption.add("Date");
        mAoption.add("Loc. From");
        mAoption.add("Loc. To");
        mAoption.add("ID #");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item,mAoption);
        mCoption.setAdapter(dataAdapter);
        // The listener uses mCvalue, mDvalue, mCsdf and mDcalendar, which are assigned below;
        // setSelection(0) is called only after all four are set.
        mCoption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView textView = findViewById(R.id.textOption);
                textView.setText(mAoption.get(position));
                // "Date" shows the date field and refills it from mDcalendar, so switching back to
                // it shows the last picked date. Every other option shows the free-text field.
                if (mCoption.getSelectedItem().toString().equals("Date")) {
                    mDvalue.setText(mCsdf.format(mDcalendar.getTime()));
                    mCvalue.setVisibility(View.GONE);
                    mDvalue.setVisibility(View.VISIBLE);
                } else {
                    mCvalue.setVisibility(View.VISIBLE);
                    mDvalue.setVisibility(View.GONE);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        mCvalue =findViewById(R.id.Cvalue);
        mDvalue =findViewById(R.id.Dvalue);
        // Display and parse format; DisplayItem parses the field with the same "dd/MM/yyyy"
        // pattern.
        mCsdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        mDcalendar = Calendar.getInstance();
        mDcalendar.setTime(new Date());
        // The default filter date is 30 days before today.
        mDcalendar.add(Calendar.DAY_OF_MONTH, -30);
        mDvalue.setText(mCsdf.format(mDcalendar.getTime()));
        mCoption.setSelection(0);

        // Writes the picked date into mDcalendar, so the next dialog opens on that date and the
        // "Date" option shows it again.
        mDpicker = (view, year, monthOfYear, dayOfMonth) -> {
            mDcalendar.set(Calendar.YEAR, year);
            mDcalendar.set(Calendar.MONTH, monthOfYear);
            mDcalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            mDvalue.setText(mCsdf.format(mDcalendar.getTime()));
        };
        // The dialog opens on the date held in mDcalendar.
        mDvalue.setOnClickListener(v -> new DatePickerDialog(v.getContext(),mDpicker,mDcalendar.get(Calendar.YEAR),mDcalendar.get(Calendar.MONTH),mDcalendar.get(Calendar.DAY_OF_MONTH)).show());

        try {
            gvtable=findViewById(R.id.TableList);
            // A row acts only when the clicked view is BtnModify. position indexes mAdata and
            // mAdtsettle, which DisplayItem fills in the same order as the grid rows.
            gvtable.setOnItemClickListener((parent, view, position, id) -> {
                    if (view.getId() == R.id.BtnModify) {
                        Intent intent;
                        // Settled rows open Trf4item and the rest open Trf4recv; both get the
                        // transfer id as the extra "Nid".
                        if (mAdtsettle.get(position)){
                            intent = new Intent(this, Trf4item.class);
                        }
                        else {
                            intent = new Intent(this, Trf4recv.class);
                        }
                        intent.putExtra("Nid", mAdata.get(position));
                        QuatatoLauncher.launch(intent);
                    }
            });
        } catch (Exception e) {
            Log.d("Error",e.toString());
        }
        ImageButton btnSearch =findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(view -> DisplayItem());

        // Fills the grid on start with the default 30-days-back date filter.
        DisplayItem();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_qrcode, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id =item.getItemId();
        // 1 is the value of RESULT_FIRST_USER, so a caller that reloads on that code will reload
        // when this screen closes.
        int nResult =1;
        if (id==android.R.id.home) {
            setResult(nResult);
            finish();
            return true;
        }
        if (id==R.id.menu_refresh) {
            DisplayItem();
            return true;
        }
        if (id==R.id.menu_qrcode) {
            // requestPermissions returns before the user answers, so right after asking, the
            // second check still sees the old state and the toast shows; the scan starts on a
            // later tap once permission is granted.
            boolean lOK =checkPermission();
            if (!lOK)
                askPermission();
            if (checkPermission()) {
                FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(this);
                // The last known location can be null (for example when location is off); only a
                // non-null fix stores the position and opens the scanner.
                client.getLastLocation().addOnSuccessListener(location -> {
                    if (location!=null) {
                        pNlati =location.getLatitude();
                        pNlongi =location.getLongitude();
                        IntentIntegrator integrator =new IntentIntegrator(mActivity);
                        integrator.setOrientationLocked(false);
                        integrator.setCaptureActivity(CaptureActivityPortrait.class);
                        // Set just before launching so the result parser receives this request
                        // code.
                        mNrequest =49374;
                        BcodLauncher.launch(integrator.createScanIntent());
                    } else {
                        Toast.makeText(getApplicationContext(), "Pls on Location", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(getApplicationContext(), "Pls on Location", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Rebuilds the three parallel lists from dbo.hq_trf4brow with the current filter and rebinds
     * the grid. On a null connection or an exception, the lists stay empty and an empty adapter is
     * still set, which clears the grid.
     */
    private void DisplayItem(){
        mAdata = new ArrayList<>();
        ArrayList<String> mAlist = new ArrayList<>();
        mAdtsettle = new ArrayList<>();
        QuatatoConnection quatatoConnection = new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
        try {
            Connection connection = quatatoConnection.CONN();
            if (connection != null) {
                CallableStatement callableStatement = connection.prepareCall("{call dbo.hq_trf4brow(?,?,?,?)}",ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
                Date ddate =new Date();
                java.sql.Date sDDate =new java.sql.Date(ddate.getTime());
                // Only option 0 sends the typed date; the other options send today's date with the
                // text value.
                if (mCoption.getSelectedItemPosition() == 0) {
                    String date =mDvalue.getText().toString();
                    // If the field does not parse, ddate keeps the current time, so the filter
                    // quietly falls back to today.
                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        ddate = formatter.parse(date);
                    } catch (ParseException e) {
                        Log.d("Error",e.toString());
                    }
                    sDDate =new java.sql.Date(ddate.getTime());
                    callableStatement.setString("tCorder", "2");
                    callableStatement.setString("tCvalue", "");
                    callableStatement.setDate("tDdate", sDDate);
                }
                if (mCoption.getSelectedItemPosition() == 1) {
                    callableStatement.setString("tCorder", "3");
                    callableStatement.setString("tCvalue", mCvalue.getText().toString());
                    callableStatement.setDate("tDdate", sDDate);
                }
                if (mCoption.getSelectedItemPosition() == 2) {
                    callableStatement.setString("tCorder", "4");
                    callableStatement.setString("tCvalue", mCvalue.getText().toString());
                    callableStatement.setDate("tDdate", sDDate);
                }
                if (mCoption.getSelectedItemPosition() == 3) {
                    callableStatement.setString("tCorder", "1");
                    callableStatement.setString("tCvalue", mCvalue.getText().toString());
                    callableStatement.setDate("tDdate", sDDate);
                }
                // tCid always uses MainActivity.sCid, whichever filter is chosen.
                callableStatement.setString("tCid",MainActivity.sCid);
                ResultSet rs =callableStatement.executeQuery();
                if (rs.next()) {
                    boolean lRecord =true;
                    String strValue;
                    // The do/while after the first rs.next() adds every row in order. Each row
                    // adds one entry to each of the three lists, keeping them index-aligned.
                    do {
                        mAdata.add(rs.getInt("Nid"));
                        mAdtsettle.add(rs.getBoolean("Lsettle"));
                        // Settled rows get the name on a first line and ">Settle<" after the
                        // document text; lines are joined with "<br>" for DataAdapter.
                        if (rs.getBoolean("Lsettle")) {
                            strValue =rs.getString("Cname")+"<br>";
                            strValue +=" Ref. # "+rs.getInt("Nid")+" "+rs.getString("Ddate");
                            strValue +=" ("+rs.getString("Clo_fr")+" To "+rs.getString("Clo_to")+")<br>";
                            strValue +=rs.getInt("Npack")+" Pack(s) "+rs.getInt("Ncarton")+" Carton(s) "+rs.getInt("Nunit")+" Unit(s) "+rs.getInt("Ndoc")+" Doc(s)<br>";
                            strValue +=rs.getString("Cdoc")+">Settle<";
                            mAlist.add(strValue);
                        } else {
                            strValue ="Ref. # "+rs.getInt("Nid")+" "+rs.getString("Ddate");
                            strValue +=" ("+rs.getString("Clo_fr")+" To "+rs.getString("Clo_to")+")<br>";
                            strValue +=rs.getInt("Npack")+" Pack(s) "+rs.getInt("Ncarton")+" Carton(s) "+rs.getInt("Nunit")+" Unit(s) "+rs.getInt("Ndoc")+" Doc(s)<br>";
                            strValue +=rs.getString("Cdoc");
                            mAlist.add(strValue);
                        }
                        lRecord=rs.next();
                    } while (lRecord);
                }
                rs.close();
                callableStatement.close();
                connection.close();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error",e.toString());
        }
        // The adapter is rebuilt on every call, so the grid always matches the lists that were
        // just filled.
        DataAdapter dataAdapter = new DataAdapter(this,mAlist);
        gvtable.setAdapter(dataAdapter);
        gvtable.setExpanded(true);
        gvtable.setFocusable(false);
    }
    /**
     * Only fine location counts as granted; coarse location alone fails this check.
     */
    private boolean checkPermission() {
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED);
    }
    /**
     * Request code 12 is the one matched in onRequestPermissionsResult.
     */
    private void askPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},12);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] grantResult, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, grantResult, grantResults);
        // The result is only logged; the scan is not started from here, so the user has to choose
        // the QR action again.
        if (requestCode==12) {
            if (grantResults.length>0) {
                if (grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                    Log.d("Error","Grant");
                }
            }
        }
    }
    /**
     * Two lowercase hex digits per byte, high nibble first, so a 20-byte SHA-1 digest becomes 40
     * characters.
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexArray = "0123456789abcdef".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a negative byte into 0–255. For example, -81 becomes 175,
            // which gives 'a' (175 >>> 4 = 10) and 'f' (175 & 0x0F = 15).
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
