/*
 * Drives the packing screen for one order. It loads the order's lines into a grid and lets the
 * user mark lines as packed or refunded and add remarks. It then saves those marks, or records
 * refunds and a courier number, or prints a shipping label on a paired Bluetooth label printer.
 * Every database step opens a fresh QuatatoConnection from MainActivity's static settings, and
 * most exits clear loord.Csource to release the order before finishing with RESULT_FIRST_USER. The
 * parallel item lists filled by DisplayItem are state that the other methods share, and so are the
 * static printer binder, device and connection flag.
 */
package my.com.quatato.www.vknowoffice;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.shockwave.pdfium.PdfiumCore;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.TaskCallback;
import net.posprinter.service.PosprinterService;
import net.posprinter.utils.BitmapProcess;
import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterTSC;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most state is held in static fields, so values such as the cached printer device, the logo
 * bitmap and the connection flag outlive one instance of the screen and are shared by any later
 * instance in the same process.
 */
public class Sodp_pos extends AppCompatActivity {
    /**
     * Copied from the launching Intent in onCreate. mCrefe_no is the order number that keys every
     * loord, loorddet, airbill and refund statement below, and mCmember also selects the
     * marketplace branch when a label is printed.
     */
    private static String mCloc, mCrefe_no, mCmember, mCcust_po, mClogistics, mCcourier;
    /**
     * mLpick chooses between saving pick marks (false) and finalising the order (true). mLown
     * makes the save step ask whether courier fees apply. mLprnt switches the screen into
     * label-print mode, which swaps the menu items, shows the barcode and hides the bank fields.
     */
    private static Boolean mLpick, mLown, mLprnt;
    /**
     * Written by saverefund to tell its caller whether to go on to the courier or save step. It is
     * false when the bank account is missing, or when saverefund has already unlocked the order
     * and finished the screen.
     */
    private static boolean mLupdt;
    private static ExpandableHeightGridView gvtable;
    /**
     * The spinner's selected position indexes mAbcode, so the spinner adapter and mAbcode must be
     * built from the same rows in the same order.
     */
    private static Spinner mCbank;
    private static EditText mCbankacc;
    /**
     * The mAdt lists are parallel: index i in each one describes the same order line, in the order
     * the depoitem procedure returned them. DisplayItem replaces all of them together, and
     * savepick, saverefund and the grid click handler read them by the same index.
     */
    private static ArrayList<String> mAbcode, mAdtitem, mAdttype, mAdtimage, mAdtrmk;
    private static ArrayList<Boolean> mAdtpick, mAdtrefund;
    private static ArrayList<Double> mAdtamt, mAdtdisc;
    /**
     * Courier settings read from query_logis for the order's location. They stay empty strings
     * when no row is found, and an empty pCcour_path makes getcour ask for a typed tracking number
     * instead of calling a courier API.
     */
    private static String pCcour_token, pCcour_key, pCcour_path, pCcour_name, pCcour_id, pCcour_pass;
    private static boolean  pLcour_pick;
    /**
     * The paired printer is cached statically, so the bonded-device search in the print menu runs
     * only while this is still null.
     */
    private static BluetoothDevice mmDevice;
    /**
     * Set to true in the ConnectBtPort success callback. The print menu and the home button check
     * it to drop the current port before reconnecting or leaving.
     */
    private static boolean pLconnect;
    /**
     * Stays null until onServiceConnected runs. The print path calls it without a null check, so
     * printing relies on the binding made in onCreate having completed.
     */
    private static IMyBinder myBinder;
    /**
     * pdf_create keeps these result sets open while header and footer read their columns, so they
     * may only be closed after the last footer call.
     */
    private static ResultSet losys, loloca, loord, member;
    /**
     * Filled from the database by prntNote and read later by the command lambda that prntNote
     * hands to the printer binder.
     */
    private static String pCord_no, pCship, pCname_c, pCtel_c, pMadr_c, pCname_p, pCtel_p, pMadr_p, pCpcode_c, pCpcode_p, pCcourier;
    private static Double pNweight;
    /**
     * Shared PDF drawing state: header starts a page and stores its canvas, the item loop draws on
     * that canvas, and footer finishes the same page. A call to header must therefore be matched
     * by exactly one call to footer.
     */
    PdfDocument document;
    PdfDocument.Page page;
    Canvas canvas;
    /**
     * pNlarge and pNsmall are text sizes derived from the screen density in pdf_create. pNposY is
     * the current text baseline, pNposX is the x-offset used for centred text, and pNpage is the
     * number of pages started so far.
     */
    int pNlarge = 0, pNsmall = 0, pNposY = 0, pNposX = 0, pNpage = 1;
    /**
     * Running invoice totals that footer prints. They are zeroed only when the activity object is
     * created, so repeated PDF runs on one instance add to the earlier totals.
     */
    double pNttlqty = 0, pNttlamt = 0;
    /**
     * The downloaded logo, shrunk to a width of 150, is kept here after its first load so later
     * labels skip the network fetch.
     */
    private static Bitmap pBimage;
    /**
     * Opaque white and opaque black in ARGB form, used by encodeAsBitmap for the barcode pixels.
     */
    private static final int WHITE = 0xFFFFFFFF, BLACK = 0xFF000000;
    /**
     * Both launchers are registered in onCreate, because the Activity Result API only accepts
     * registration before the activity is started.
     */
    private static ActivityResultLauncher<Intent> QuatatoLauncher;
    private static ActivityResultLauncher<Intent> btoothLauncher;

    /**
     * Receives the printer service binder once bindService in onCreate completes, which happens
     * asynchronously after onCreate returns.
     */
    ServiceConnection mSerconnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; myBinder keeps its old reference after a disconnect.
            Log.d("myBinder", "disconnect");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Every later printer call (ClearBuffer, ConnectBtPort, WriteSendData,
            // DisconnectCurrentPort) goes through this binder.
            myBinder = (IMyBinder) service;
            Log.d("myBinder", "connect");
        }
    };

    /**
     * Order matters here. The printer service is bound first, then the Intent extras and courier
     * settings are loaded, the launchers are registered, the grid and barcode are set up, and
     * DisplayItem runs last once the grid view exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sodp_pos);
        Intent intent = new Intent(this, PosprinterService.class);
        // BIND_AUTO_CREATE starts PosprinterService if it is not already running.
        bindService(intent, mSerconnection, BIND_AUTO_CREATE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("P.O.S Generator");

        //Obtain data from the intent
        mCrefe_no=  Objects.requireNonNull(getIntent().getExtras()).getString("Crefe_no");
        // requireNonNull throws when the activity is started without extras. getString gives null
        // for a missing key, while getBoolean gives false.
        mCmember= Objects.requireNonNull(getIntent().getExtras()).getString("Cmember");
        mCcust_po= Objects.requireNonNull(getIntent().getExtras()).getString("Ccust_po");
        mCloc= Objects.requireNonNull(getIntent().getExtras()).getString("Cloc");
        mClogistics= Objects.requireNonNull(getIntent().getExtras()).getString("Clogistics");
        mCcourier= Objects.requireNonNull(getIntent().getExtras()).getString("Ccourier");
        mLpick= Objects.requireNonNull(getIntent().getExtras()).getBoolean("Lpick");
        mLown= Objects.requireNonNull(getIntent().getExtras()).getBoolean("Lown");
        mLprnt= Objects.requireNonNull(getIntent().getExtras()).getBoolean("Lprnt");

        mCbank=findViewById(R.id.Cbank);
        mCbankacc=findViewById(R.id.Cbankacc);

        //Variables
        pCcour_token=""; pCcour_key =""; pCcour_path=""; pCcour_name=""; pCcour_id=""; pCcour_pass="";
        // Clearing the static courier settings here stops values from an earlier order being
        // reused when query_logis returns no row for this location.
        pLcour_pick =false; MainActivity.sCcour_type="";

        QuatatoLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Sodp_loc returns RESULT_FIRST_USER when it changed the order, so the item
                    // lists and grid are reloaded from the database.
                    if (result.getResultCode() == RESULT_FIRST_USER) {
                        //Order updated refresh the order list
                        DisplayItem();
                    }
                });
        btoothLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // The user's answer to the Bluetooth enable prompt is only logged. The print
                    // click that launched the prompt has already carried on without waiting for
                    // it.
                    if (result.getResultCode() != RESULT_OK) {
                        Log.d("Error", "BlueTooth not connect");
                    }
                });

        //Bank acc
        String ssql;
        mAbcode =new ArrayList<>();
        ArrayList<String> bcname = new ArrayList<>();

        //Retrieve courier location info
        QuatatoConnection quatatoCon =new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
        try{
            Connection con= quatatoCon.CONN();
            if (con!=null){
                //Location
                ssql="SELECT * FROM query_logis(?)";
                PreparedStatement pstmt1 = con.prepareStatement(ssql);
                pstmt1.setString(1, mCloc);
                ResultSet rsTemp = pstmt1.executeQuery();
                if (rsTemp.next()) {
                    MainActivity.sCcour_type=rsTemp.getString("Ctype");
                    pCcour_token = rsTemp.getString("Ctoken");
                    pCcour_key = rsTemp.getString("Ckey");
                    pCcour_path = rsTemp.getString("Cpath");
                    pCcour_name = rsTemp.getString("Cname");
                    pCcour_id = rsTemp.getString("Cid");
                    pCcour_pass = rsTemp.getString("Cpassword");
                    // Lpickup later chooses the serviceType value in the J&T order request.
                    pLcour_pick =rsTemp.getBoolean("Lpickup");
                }
                rsTemp.close();
                pstmt1.close();

                //Bank
                ssql="SELECT Ccode, Cdesc FROM codefl WHERE Ctype ='BANK' ORDER BY Ccode";
                Statement stmt1 = con.createStatement();
                rsTemp = stmt1.executeQuery(ssql);
                if(rsTemp.next()) {
                    do {
                        mAbcode.add(rsTemp.getString("Ccode"));
                        bcname.add(rsTemp.getString("Cdesc"));
                    } while(rsTemp.next());
                }
                stmt1.close();
                rsTemp.close();

                con.close();
            }
        }
        catch(Exception e) {
            Log.d("Error", e.toString());
        }

        //Bank
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, bcname);
        mCbank.setAdapter(dataAdapter);

        try {
            //Item list
            gvtable = findViewById(R.id.TableList);
            // The clicked view's id chooses the action: the image button opens the product image
            // and the search button opens the location finder. Any other id does nothing.
            gvtable.setOnItemClickListener((adapterView, v, position, id) -> {
                //Determine the view in the table row
                int vid = v.getId();
                if (vid == R.id.BtnImage) {
                    //Image
                    String Curl= MainActivity.sCwebsite+"/images/"+mAdtimage.get(position);
                    Intent x = new Intent(this, webview.class);
                    x.putExtra("Curl",Curl);
                    x.putExtra("Ctitle","Image");
                    startActivity(x);
                }
                else if (vid == R.id.BtnSearch) {
                    //Location Finder
                    Intent x = new Intent(this, Sodp_loc.class);
                    x.putExtra("Crefe_no",mCrefe_no);
                    x.putExtra("Citem",mAdtitem.get(position));
                    x.putExtra("Ctype",mAdttype.get(position));
                    QuatatoLauncher.launch(x);
                }
            });
        }
        catch (Exception e) {
            Log.d("Error", e.toString());
        }

        //Bar code
        TextView pCbarcode=findViewById(R.id.Cbarcode);
        ImageView pCbarcode1 = findViewById(R.id.Cbarcode1);

        // The refund bank fields are shown only while finalising an order outside print mode.
        // Otherwise they keep the visibility set in the layout.
        if(mLpick && !mLprnt) {
            mCbank.setVisibility(View.VISIBLE);
            mCbankacc.setVisibility(View.VISIBLE);
        }
        if (!mLprnt){
            pCbarcode.setVisibility(View.GONE);
            pCbarcode1.setVisibility(View.GONE);
        }
        else{
            // Shows the logistics name in brackets before the courier number. For example, "ABC"
            // and "123" give "(ABC) 123".
            pCbarcode.setText("("+mClogistics+") "+mCcourier);
            try {
                // encodeAsBitmap returns null when the encoder rejects the content, and
                // setImageBitmap(null) then leaves the image empty.
                pCbarcode1.setImageBitmap(encodeAsBitmap(mCcourier));
            } catch (WriterException e) {
                Log.d("Error", e.toString());
            }
        }

        DisplayItem();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pos, menu);
        // Print mode shows only the print action; every other mode shows only the save action.
        if(!mLprnt) menu.findItem(R.id.menu_prnt).setVisible(false);
        else menu.findItem(R.id.menu_pos).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Going back releases the order, drops any printer connection and reports
        // RESULT_FIRST_USER so the caller refreshes its list.
        if (id == android.R.id.home) {
            // Only outside print mode is loord.Csource cleared for this order; in print mode the
            // order row is left as it is.
            if(!mLprnt) {
                //Unlock the order
                QuatatoConnection quatatoCon =new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
                try{
                    Connection con= quatatoCon.CONN();
                    if (con!=null) {
                        String ssql = "UPDATE loord SET Csource =null WHERE Cord_no=?";
                        PreparedStatement stmt = con.prepareStatement(ssql);
                        stmt.setString(1, mCrefe_no);
                        stmt.execute();

                        stmt.close();
                        con.close();
                    }
                }
                catch(Exception e) {
                    Log.d("Error", e.toString());
                }
            }
            // The flag is cleared before the asynchronous disconnect, so a later print starts
            // without trying to drop this port again.
            if(pLconnect){
                pLconnect=false;
                myBinder.DisconnectCurrentPort(new TaskCallback() {
                    @Override
                    public void OnSucceed() {
                        Toast.makeText(getApplicationContext(),"disconnect ok",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void OnFailed() {
                        Toast.makeText(getApplicationContext(),"disconnect failed",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            setResult(RESULT_FIRST_USER);
            finish();
            return true;
        }
        // Not finalising: savepick stores the marks and closes. Finalising: saverefund validates
        // the refund first. If it allows continuing, "LAZADA" or "SHOPEE" orders save with no
        // courier number and zero weight, own-delivery orders ask about courier fees, and all
        // others go to getcour.
        if (id == R.id.menu_pos) {
            if(!mLpick) savepick();
            else{
                // Reset before saverefund so the value read afterwards comes only from this call.
                mLupdt= false;
                //Refund
                saverefund(false);
                if(mLupdt){
                    if(!mLown) {
                        // String.matches needs the whole string to match, so these are exact
                        // comparisons; for example "LAZADA2" matches neither.
                        if(mCmember.matches("LAZADA") || mCmember.matches("SHOPEE")) savepos("",0.0);
                        else getcour();
                    }
                    else{
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setMessage("Courier Fees ?");
                        dialog.setTitle("Courier");
                        dialog.setIcon(R.mipmap.ic_launcher);
                        // Yes asks for courier details. No saves the order with "OWN" as the
                        // courier text and zero weight.
                        dialog.setPositiveButton("Yes", (dialogInterface, i) -> getcour());
                        dialog.setNegativeButton("No", (dialogInterface, i) -> savepos("OWN",0.0));
                        dialog.create().show();
                    }
                }
            }
            return true;
        }
        // Printing first finds and caches a paired printer, then fetches a label PDF when the
        // member or logistics calls for one, and finally connects over Bluetooth and prints. The
        // local copies are kept for use inside the connection callback.
        if (id == R.id.menu_prnt) {
            String pCd_no=mCrefe_no;
            String pClogis=mClogistics;
            String pCcour=mCcourier;

            // check for the bluetooth permissions
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(Sodp_pos.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(Sodp_pos.this, new String[] {android.Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, 1);
            }

            // On Android 13 and above without BLUETOOTH_SCAN, only a message is shown here. The
            // device search is skipped, but a device cached earlier is still used further down.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(),"BlueTooth No permisiion", Toast.LENGTH_SHORT).show();
            }
            else if (mmDevice==null) {
                try {
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (mBluetoothAdapter == null) {
                        Toast.makeText(getApplicationContext(), "No bluetooth adapter available", Toast.LENGTH_SHORT).show();
                    }

                    if (!mBluetoothAdapter.isEnabled()) {
                        Intent requestBluetoothOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        btoothLauncher.launch(requestBluetoothOn);
                    }

                    // Picks the first bonded device whose name starts with "XP", ignoring case.
                    Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                    if (pairedDevices.size() > 0) {
                        for (BluetoothDevice device : pairedDevices) {
                            // Names shorter than two characters are skipped so that substring(0,
                            // 2) cannot throw.
                            if(device.getName().length() < 2) continue;
                            if(device.getName().substring(0, 2).equalsIgnoreCase("XP")) {
                                //Find the Xprinter
                                mmDevice = device;
                                break;
                            }
                        }
                    }

                    // Determine whether the device supports Bluetooth
                    if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION)) {
                        Toast.makeText(this, "bluetooth_not_supported", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } catch (Exception e) {
                    Log.d("Error", e.toString());
                }

                //Xprinter not found
                if (mmDevice == null) {
                    Toast.makeText(getApplicationContext(), "Xprinter not available", Toast.LENGTH_SHORT).show();
                }
            }

            // Everything below needs a printer. Without one, the click ends after the messages
            // above.
            if (mmDevice != null){
                //Clear the sending queue
                myBinder.ClearBuffer();

                // Any open port is dropped before ConnectBtPort below opens a new one.
                if(pLconnect){
                    pLconnect=false;
                    myBinder.DisconnectCurrentPort(new TaskCallback() {
                        @Override
                        public void OnSucceed() {
                            Toast.makeText(getApplicationContext(),"disconnect ok",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void OnFailed() {
                            Toast.makeText(getApplicationContext(),"disconnect failed",Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                // "TIKTOK" labels take three steps: credentials and package id come from the
                // database, a signature is obtained over HTTP, and the returned document URL is
                // downloaded to tiktok.pdf in the app's documents folder.
                if(mCmember.matches("TIKTOK")) {
                    String stime = "";
                    // Every label branch uses the same folder under the public Documents directory
                    // and removes its old file first, so a failed download leaves no stale label
                    // to print.
                    String sfile_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + MainActivity.sCpath + "/";
                    File file = new File(sfile_path);
                    if (!file.exists()) {
                        if (!file.mkdirs()) Log.d("Error", "Dir cant create");
                    }
                    file = new File(sfile_path, "tiktok.pdf");
                    if (file.exists()) {if (file.delete()) Log.d("Error", "File cant delete");}

                    // Create an api client connection
                    String pCtoken="",pCapp="", pCsecret="", pCid="", pCpackage="";
                    QuatatoConnection quatatoCon =new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
                    try {
                        Connection con= quatatoCon.CONN();
                        if (con!=null){
                            //Register web API Tiktok
                            Statement stmt= con.createStatement();
                            // Ctime is the number of whole seconds since 1970-01-01, computed from
                            // the database server's UTC clock, so request timestamps do not depend
                            // on the phone's clock.
                            String ssql = "SELECT *, DATEDIFF(s, '1970-01-01 00:00:00', GETUTCDATE()) AS Ctime, CAST(GETDATE() AS date) AS Dcurrent FROM ecomfl WHERE Cmerchant ='TIKTOK'";
                            ResultSet rs3 = stmt.executeQuery(ssql);
                            if (rs3.next()) {
                                pCtoken = rs3.getString("Ctoken");
                                pCapp = rs3.getString("Capp");
                                pCsecret = rs3.getString("Csecret");
                                pCid = rs3.getString("Cid");
                                stime=rs3.getString("Ctime");
                            }
                            rs3.close();
                            stmt.close();

                            PreparedStatement pstmt= con.prepareStatement("SELECT * FROM airbill WHERE Cord_no =?");
                            pstmt.setString(1, mCrefe_no);
                            rs3 = pstmt.executeQuery();
                            if (rs3.next()) {
                                pCpackage= rs3.getString("Cpackage");
                            }
                            rs3.close();
                            pstmt.close();

                            con.close();
                        }
                    }
                    catch(Exception e) {
                        Log.d("Error", e.toString());
                    }

                    //Second generate sign code
                    HttpURLConnection connection=null;
                    try{
                        // The signature input is the secret, the request path, then each parameter
                        // name directly followed by its value with no separators, in the order
                        // app_key, document_format, document_type, shop_cipher, timestamp, and
                        // finally the secret again. The response body of this call is used
                        // unchanged as the sign value.
                        String pCurl="https://www.signer.example/hmac256.php?Cdata="+pCsecret+"/fulfillment/202309/packages/"+pCpackage+"/shipping_documents"+"app_key"+pCapp+"document_formatPDF"+"document_typeSHIPPING_LABEL"+"shop_cipher"+pCid+"timestamp"+stime+pCsecret+"&Csecret="+pCsecret;
                        connection= (HttpURLConnection) makeRequest("",pCurl,"","","","");
                        int responseCode=connection.getResponseCode();
                        // For status 400 and above, the error stream is read instead, so the
                        // response body can still be collected and parsed.
                        InputStream inputStream = responseCode < HttpsURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder pCsign= new StringBuilder();
                        String responseLine = bufferedReader.readLine();
                        while (responseLine != null) {
                            pCsign.append(responseLine);
                            responseLine = bufferedReader.readLine();
                        }

                        //Third get the URL pdf file
                        pCurl="https://open-api.tiktokglobalshop.com/fulfillment/202309/packages/"+pCpackage+"/shipping_documents?app_key="+pCapp+"&document_format=PDF&document_type=SHIPPING_LABEL&timestamp="+stime+"&sign="+pCsign+"&shop_cipher="+pCid;
                        // makeRequest recognises this host and sends the token as the
                        // x-tts-access-token header. The body is empty, so the request is a GET.
                        connection= (HttpURLConnection) makeRequest("",pCurl,pCtoken,"","","");

                        responseCode=connection.getResponseCode();
                        inputStream = responseCode < HttpsURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
                        bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder pCresponse= new StringBuilder();
                        responseLine = bufferedReader.readLine();
                        while (responseLine != null) {
                            pCresponse.append(responseLine);
                            responseLine = bufferedReader.readLine();
                        }

                        JSONObject jsonObject = new JSONObject(pCresponse.toString());
                        // Only a "code" of "0" downloads the document. Any other code leaves the
                        // file missing, and prntPDF then prints nothing.
                        if (jsonObject.get("code").toString().matches("0")) {
                            URL url = new URL(jsonObject.get("doc_url").toString());

                            InputStream is1 = url.openStream();
                            // create an file output stream
                            FileOutputStream fos = new FileOutputStream(file);

                            // The document is copied in chunks of up to 1 MiB until read reports
                            // no more bytes.
                            byte[] bt = new byte[1024 * 1024];

                            int i = 0;

                            //read bytes in file
                            while ((i = is1.read(bt)) > 0) {
                                //write bytes in file
                                fos.write(bt, 0, i);
                            }

                            //close output stream
                            fos.close();
                        }
                    }
                    catch(Exception e) {
                        Log.d("Error", e.toString());
                        Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
                    }finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }

                // "LAZADA" follows the same three steps as the branch above, but it sends the
                // request JSON in the query string and saves the file as lazada.pdf.
                if(mCmember.matches("LAZADA")) {
                    String spkid="", ssecret="", stoken="", stime="", spackage="";

                    String sfile_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + MainActivity.sCpath + "/";
                    File file = new File(sfile_path);
                    if (!file.exists()) {
                        if (!file.mkdirs()) Log.d("Error", "Dir cant create");
                    }
                    file = new File(sfile_path, "lazada.pdf");
                    if (file.exists()) {
                        if (file.delete()) Log.d("Error", "File cant delete");
                    }

                    // Create an api client connection
                    QuatatoConnection quatatoCon =new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
                    try {
                        Connection con= quatatoCon.CONN();
                        if (con!=null){
                            //Register web API Lazada
                            Statement stmt= con.createStatement();
                            String ssql = "SELECT *, DATEDIFF(s, '1970-01-01 00:00:00', GETUTCDATE()) AS Ctime, CAST(GETDATE() AS date) AS Dcurrent FROM ecomfl WHERE Cmerchant ='LAZADA'";
                            ResultSet rs3 = stmt.executeQuery(ssql);
                            if (rs3.next()) {
                                stoken =rs3.getString("Ctoken");
                                spkid = rs3.getString("Capp");
                                ssecret = rs3.getString("Csecret");
                                // Appending "000" turns the seconds value into milliseconds as
                                // text; for example "1234567890" becomes "1234567890000".
                                stime = rs3.getString("Ctime")+"000";
                            }
                            rs3.close();
                            stmt.close();

                            PreparedStatement pstmt= con.prepareStatement("SELECT * FROM airbill WHERE Cord_no =?");
                            pstmt.setString(1, mCrefe_no);
                            rs3 = pstmt.executeQuery();
                            if (rs3.next()) {
                                spackage= rs3.getString("Cpackage");
                            }
                            rs3.close();
                            pstmt.close();

                            con.close();
                        }
                    }
                    catch(Exception e) {
                        Log.d("Error", e.toString());
                    }

                    //Second generate sign code
                    HttpURLConnection connection=null;
                    try{
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("doc_type", "PDF");
                        JSONObject jsonObject2= new JSONObject();
                        jsonObject2.put("package_id",spackage);
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(jsonObject2);
                        jsonObject.put("packages", jsonArray);
                        // The JSONObject is turned into its text form, for example
                        // {"doc_type":"PDF","packages":[{"package_id":"P1"}]}. The same string
                        // goes into both the signature input and the query, so the two must match
                        // character for character.
                        String pCresult = buildPostParameters(jsonObject);

                        // The signature input is the API path followed by each parameter name and
                        // value with no separators, in alphabetical order of the names.
                        String pCstr="/order/package/document/get"+"access_token"+stoken+"app_key"+spkid+"getDocumentReq"+pCresult+"sign_methodsha256"+"timestamp"+stime;
                        String pCurl="https://www.signer.example/hmac256.php?Cdata="+pCstr+"&Csecret="+ssecret;
                        connection= (HttpURLConnection) makeRequest("",pCurl,"","","","");
                        int responseCode=connection.getResponseCode();
                        InputStream inputStream = responseCode < HttpsURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder result= new StringBuilder();
                        String responseLine = bufferedReader.readLine();
                        while (responseLine != null) {
                            result.append(responseLine);
                            responseLine = bufferedReader.readLine();
                        }

                        //Third get the URL pdf file
                        String pcEncoding="UTF-8";
                        // Only the request JSON is URL-encoded here; the other values, including
                        // the signature, are appended as they are.
                        pCurl="https://api.lazada.com.my/rest" +
                                "/order/package/document/get?"+
                                "getDocumentReq="+URLEncoder.encode(pCresult,pcEncoding)+
                                "&app_key="+spkid+
                                "&sign_method=sha256"+
                                "&timestamp="+stime+
                                "&access_token="+stoken +
                                "&sign="+result.toString();
                        connection= (HttpURLConnection) makeRequest("",pCurl,"","","application/json","");

                        responseCode=connection.getResponseCode();
                        inputStream = responseCode < HttpsURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
                        bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        result= new StringBuilder();
                        responseLine = bufferedReader.readLine();
                        while (responseLine != null) {
                            result.append(responseLine);
                            responseLine = bufferedReader.readLine();
                        }

                        jsonObject = new JSONObject(result.toString());
                        // On "code" "0", the PDF address is read from the top-level "pdf_url"
                        // field.
                        if (jsonObject.get("code").toString().matches("0")) {
                            URL url = new URL(jsonObject.get("pdf_url").toString());

                            InputStream is1 = url.openStream();
                            // create an file output stream
                            FileOutputStream fos = new FileOutputStream(file);

                            byte[] bt = new byte[1024 * 1024];

                            int i = 0;

                            //read bytes in file
                            while ((i = is1.read(bt)) > 0) {
                                //write bytes in file
                                fos.write(bt, 0, i);
                            }

                            //close output stream
                            fos.close();
                        }
                    }
                    catch(Exception e) {
                        Log.d("Error", e.toString());
                        Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
                    }finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }

                // "SHOPEE" labels need only the ecomfl credentials. The order is identified by the
                // customer PO number, and the document is returned directly in the response body.
                if(mCmember.matches("SHOPEE")) {
                    String spkid="", ssecret="", stoken="", stime="", surl="", sseller="";

                    String sfile_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + MainActivity.sCpath + "/";
                    File file = new File(sfile_path);
                    if (!file.exists()) {
                        if (!file.mkdirs()) Log.d("Error", "Dir cant create");
                    }
                    file = new File(sfile_path, "shopee.pdf");
                    if (file.exists()) {
                        if (file.delete()) Log.d("Error", "File cant delete");
                    }

                    // Create an api client connection
                    QuatatoConnection quatatoCon =new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
                    try {
                        Connection con= quatatoCon.CONN();
                        if (con!=null){
                            //Register web API Shopee
                            Statement stmt= con.createStatement();
                            String ssql = "SELECT *, DATEDIFF(s, '1970-01-01 00:00:00', GETUTCDATE()) AS Ctime, CAST(GETDATE() AS date) AS Dcurrent FROM ecomfl WHERE Cmerchant ='SHOPEE'";
                            ResultSet rs3 = stmt.executeQuery(ssql);
                            if (rs3.next()) {
                                stoken =rs3.getString("Ctoken");
                                surl= rs3.getString("Curl");
                                spkid = rs3.getString("Capp");
                                ssecret = rs3.getString("Csecret");
                                sseller = rs3.getString("Cid");
                                stime = rs3.getString("Ctime");
                            }
                            rs3.close();
                            stmt.close();

                            con.close();
                        }
                    }
                    catch(Exception e) {
                        Log.d("Error", e.toString());
                    }

                    //Generate sign code
                    String pCstr = spkid + "/api/v2/logistics/download_shipping_document" + stime + stoken + sseller;
                    HttpURLConnection connection=null;
                    try{
                        String pCurl="https://www.signer.example/hmac256.php?Cdata="+pCstr+"&Csecret="+ssecret;
                        connection= (HttpURLConnection) makeRequest("",pCurl,"","","","");
                        int responseCode=connection.getResponseCode();
                        InputStream inputStream = responseCode < HttpsURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder result= new StringBuilder();
                        String responseLine = bufferedReader.readLine();
                        while (responseLine != null) {
                            result.append(responseLine);
                            responseLine = bufferedReader.readLine();
                        }

                        //Shipping document request
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("shipping_document_type", "THERMAL_AIR_WAYBILL");
                        JSONObject jsonObject2 = new JSONObject();
                        // mCcust_po is sent as the marketplace order number.
                        jsonObject2.put("order_sn", mCcust_po);
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(jsonObject2);
                        jsonObject.put("order_list", jsonArray);
                        String pCresult = buildPostParameters(jsonObject);

                        pCurl = surl + "/api/v2/logistics/download_shipping_document?partner_id=" + spkid + "&shop_id=" + sseller + "&access_token=" + stoken + "&timestamp=" + stime + "&sign=" + result;
                        // The body is not empty, so makeRequest sends a POST with a JSON content
                        // type.
                        connection= (HttpURLConnection) makeRequest("",pCurl,"","","application/json",pCresult);

                        //Save the returned pdf
                        responseCode=connection.getResponseCode();
                        inputStream = responseCode < HttpsURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
                        FileOutputStream fos = new FileOutputStream(file);

                        byte[] bt = new byte[1024 * 1024];

                        int i = 0;

                        //read bytes in file
                        while ((i = inputStream.read(bt)) > 0) {
                            //write bytes in file
                            fos.write(bt, 0, i);
                        }

                        //close output stream
                        fos.close();
                    }
                    catch(Exception e) {
                        Log.d("Error", e.toString());
                        Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
                    }finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }

                // A J&T label is fetched only when the order already has a courier bill number; it
                // is saved as jnt.pdf.
                if(pClogis.matches("J&T")  && !pCcour.matches("")){
                    String stime="";

                    QuatatoConnection quatatoCon =new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
                    try{
                        Connection con= quatatoCon.CONN();
                        if (con!=null){
                            Statement stmt= con.createStatement();
                            // Only the server timestamp is needed; it goes into the timestamp
                            // header and also makes makeRequest choose the apiAccount and digest
                            // header names.
                            String ssql = "SELECT DATEDIFF(s, '1970-01-01 00:00:00', GETUTCDATE()) AS Ctime";
                            ResultSet rs3 = stmt.executeQuery(ssql);
                            if (rs3.next()) {
                                stime=rs3.getString("Ctime");
                            }
                            rs3.close();
                            stmt.close();
                            con.close();

                        }
                    }catch(Exception e) {
                        Log.d("Error", e.toString());
                    }

                    String sfile_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + MainActivity.sCpath + "/";
                    File file = new File(sfile_path);
                    if (!file.exists()) {
                        if (!file.mkdirs()) Log.d("Error", "Dir cant create");
                    }
                    file = new File(sfile_path, "jnt.pdf");
                    if (file.exists()) {
                        if (file.delete()) Log.d("Error", "File cant delete");
                    }

                    //call the API for print PDF
                    String pCurl=pCcour_path +"/webopenplatformapi/api/order/printOrder";
                    HttpURLConnection conn=null;
                    try{
                        //Package info
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("customerCode", pCcour_id);
                        jsonObject.put("password", pCcour_pass);
                        jsonObject.put("txlogisticId", mCrefe_no);
                        jsonObject.put("billCode", pCcour);

                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(jsonObject);

                        // The digest is the Base64 of the MD5 of the JSON text followed by the
                        // courier key. NO_WRAP keeps a newline out of the header value, and the
                        // JSON text used must be exactly the text sent in bizContent.
                        String bizContent = String.valueOf(jsonObject);
                        String data ="";
                        try {
                            MessageDigest md = MessageDigest.getInstance("MD5");
                            data=bizContent+pCcour_key;
                            md.update(data.getBytes());
                            byte[] digest = md.digest();
                            data = new String(Base64.encode(digest, Base64.NO_WRAP));
                        } catch (NoSuchAlgorithmException e) {
                            Log.d("Error", e.toString());
                        }

                        //Call the API courier
                        Map<String, Object> paramsMap = new HashMap<>();
                        // The body is form-encoded as bizContent=<URL-encoded JSON>.
                        // buildPostParameters empties paramsMap while it reads it.
                        paramsMap.put("bizContent",String.valueOf(jsonObject));
                        String result = buildPostParameters(paramsMap);
                        conn= (HttpURLConnection) makeRequest(stime,pCurl,pCcour_token,data,"application/x-www-form-urlencoded",result);

                        int responseCode=conn.getResponseCode();
                        InputStream inputStream = responseCode < HttpsURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder pCresponse= new StringBuilder();
                        String responseLine = bufferedReader.readLine();
                        while (responseLine != null) {
                            pCresponse.append(responseLine);
                            responseLine = bufferedReader.readLine();
                        }

                        jsonObject = new JSONObject(pCresponse.toString());
                        // A "code" of "1" means success. The square brackets are stripped so the
                        // one-element "data" array parses as a single object; any bracket inside a
                        // value is removed as well.
                        if (jsonObject.get("code").toString().matches("1")) {
                            jsonObject = new JSONObject(jsonObject.get("data").toString().replace("[", "").replace("]", ""));
                            // The label arrives as Base64 text in base64EncodeContent and is
                            // decoded into raw PDF bytes, overwriting the file.
                            byte[] pdfAsBytes = Base64.decode(jsonObject.get("base64EncodeContent").toString(), Base64.DEFAULT);
                            FileOutputStream os = new FileOutputStream(file,false);
                            os.write(pdfAsBytes);
                            os.flush();
                            os.close();
                        } else {
                            Toast.makeText(getApplicationContext(), jsonObject.get("msg").toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch(Exception e) {
                        Log.d("Error", e.toString());
                        Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
                    }finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }

                //Open blue tooth connection
                myBinder.ConnectBtPort(mmDevice.getAddress(), new TaskCallback() {
                    @Override
                    public void OnSucceed() {
                    // The marketplace members are checked before the J&T logistics PDF. Any other
                    // order gets the label composed by prntNote.
                    pLconnect=true;
                    //Print label
                    if(mCmember.matches("LAZADA")) prntPDF("lazada.pdf");
                    else if(mCmember.matches("SHOPEE")) prntPDF("shopee.pdf");
                    else if(mCmember.matches("TIKTOK")) prntPDF("tiktok.pdf");
                    else if(pClogis.matches("J&T")) prntPDF("jnt.pdf");
                    else prntNote(pCd_no);
                    }

                    @Override
                    public void OnFailed() {
                        Toast.makeText(getApplicationContext(),"Failure",Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the text form of a String, JSONObject or JSONArray. A Map becomes a URL-encoded
     * query string, and any other type gives null.
     */
    private String buildPostParameters(Object content) {
        String output=null;
        if ((content instanceof String) ||
                (content instanceof JSONObject) ||
                (content instanceof JSONArray)
        ) {
            output = content.toString();
        }
        else if (content instanceof Map) {
            // The map is cast to HashMap, so callers must pass one. Iteration order is not fixed,
            // and every entry is removed, so the caller's map is empty afterwards.
            Uri.Builder builder = new Uri.Builder();
            HashMap hashMap = (HashMap) content;
            Iterator entries = hashMap.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                builder.appendQueryParameter(entry.getKey().toString(), entry.getValue().toString());
                entries.remove();
            }
            // Values are percent-encoded; for example a single entry bizContent to {"a":1} gives
            // "bizContent=%7B%22a%22%3A1%7D".
            output = builder.build().getEncodedQuery();
        }
        return output;
    }

    /**
     * Opens an HTTP connection and chooses the method and headers from which arguments are empty
     * strings. It then writes pCbody, which may be empty, and returns the connection for the
     * caller to read. Callers pass "" rather than null, because each argument is tested with
     * matches("").
     */
    private URLConnection makeRequest(String stime, String urlPath, String pCtoken, String pCkey, String typemedia, String pCbody) throws IOException {
        HttpURLConnection urlConnection;
        URL urlToRequest= new URL(urlPath);
        urlConnection= (HttpURLConnection) urlToRequest.openConnection();
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        // A non-empty body makes the request a POST; an empty body makes it a GET.
        if(!pCbody.matches("")) urlConnection.setRequestMethod("POST");
        else urlConnection.setRequestMethod("GET");
        if(!typemedia.matches("")) urlConnection.setRequestProperty("Content-Type", typemedia);
        // The token header name depends on the call. The TikTok host gets x-tts-access-token,
        // calls with a timestamp get apiAccount, and all others get ApiToken.
        if(!pCtoken.matches("")) {
            if(urlPath.startsWith("https://open-api.tiktokglobalshop.com/")) {
                urlConnection.setRequestProperty("x-tts-access-token", pCtoken);
            }
            else if(!stime.matches("")) urlConnection.setRequestProperty("apiAccount", pCtoken);
            else urlConnection.setRequestProperty("ApiToken", pCtoken);
        }
        // A key goes into a digest header when a timestamp is present, and into Subscription-Key
        // otherwise.
        if(!pCkey.matches("")) {
            if(!stime.matches("")) urlConnection.setRequestProperty("digest", pCkey);
            else urlConnection.setRequestProperty("Subscription-Key", pCkey);
        }
        if(!stime.matches("")) urlConnection.setRequestProperty("timestamp", stime);

        OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
        writer.write(pCbody);
        writer.flush();
        writer.close();
        os.close();
        urlConnection.connect();
        return urlConnection;
    }

    /**
     * Collects courier details in a dialog. With no API path, the typed text is saved as the
     * tracking number. Otherwise the typed weight is used to book the shipment through the API
     * chosen by sCcour_type, and the returned tracking number is passed to savepos.
     */
    private void getcour(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        if(pCcour_path.matches("")) dialog.setMessage("Enter Tracking #");
        else dialog.setMessage("Enter Weight");
        dialog.setTitle("Courier Information");
        final EditText input = new EditText(this);
        if(!pCcour_path.matches("")) {
            // Weight entry uses a phone keypad, and the watcher below reformats every change into
            // a number with one decimal place.
            input.setRawInputType(InputType.TYPE_CLASS_PHONE);
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // Digits shift in from the right. From "0.0", typing 5 gives "0.05", which
                    // becomes digits "005", then "05", then "0.5". Typing 2 next gives "052", then
                    // "52", then "5.2".
                    String text = s.toString();

                    // The pattern needs a leading "$", so typed digits never match it and every
                    // change goes through the reformatting below.
                    if (!text.matches("^\\$(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{2})?$")) {
                        text=text.replaceAll("\\D", "");
                        StringBuilder cashAmountBuilder = new StringBuilder(text);

                        // Leading zeros are dropped while more than two digits remain, so "005"
                        // becomes "05" but "05" is kept.
                        while (cashAmountBuilder.length()>2 && cashAmountBuilder.charAt(0) == '0') {
                            cashAmountBuilder.deleteCharAt(0);
                        }
                        // Short input is padded on the left to two digits; for example an empty
                        // field becomes "00", which then shows as "0.0".
                        while (cashAmountBuilder.length()<2) {
                            cashAmountBuilder.insert(0, '0');
                        }
                        // The point goes before the last digit, giving one decimal place.
                        cashAmountBuilder.insert(cashAmountBuilder.length()-1, '.');

                        text = cashAmountBuilder.toString();

                        // setText fires this watcher again. The equality check stops that second
                        // pass, because the text is already formatted.
                        if (!text.equals(input.getText().toString())) {
                            input.setText(text);
                            Selection.setSelection(input.getText(),input.length());
                        }
                    }
                }
            });
            // Setting the starting text runs the watcher once, and the result stays "0.0".
            input.setText("0.0");
        }
        input.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setView(input);

        // The button labels are swapped: the positive button shows "No" and only closes the
        // dialog, while the negative button shows "YES" and does the work.
        dialog.setPositiveButton("No", (dialogInterface, i) -> {
        });

        dialog.setNegativeButton("YES", (dialogInterface, i) -> {
            String pCourtext = input.getText().toString();
            // With no API path configured, the typed text is saved as the tracking number with
            // zero weight.
            if(pCcour_path.matches("")){
                savepos(pCourtext,0.0);
            }
            else{
                Double pNweight;
                try {
                    // Text that is not a number gives a weight of 0.0 instead of an exception.
                    pNweight = Double.parseDouble(pCourtext);
                }
                catch (NumberFormatException nfe) { pNweight = 0.00; }

                //Sender and recipient details
                String stime="", pCsname="", pCsadr1="", pCspcode="", pCsphone="";
                String pCraddr="", pCrpostcd="", pCrstate="", pCrcountry="", pCrname="", pCrphone="", pCremail="";
                Double pNamount=0.0;

                QuatatoConnection quatatoCon =new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
                try{
                    Connection con= quatatoCon.CONN();
                    if (con!=null){
                        Statement stmt= con.createStatement();
                        //Get time and company
                        String ssql = "SELECT DATEDIFF(s, '1970-01-01 00:00:00', GETUTCDATE()) AS Ctime, * FROM losys";
                        ResultSet rsTemp = stmt.executeQuery(ssql);
                        rsTemp.next();
                        stime=rsTemp.getString("Ctime");
                        pCsname=rsTemp.getString("Ccompname");
                        boolean lKadria=rsTemp.getBoolean("Lkadria");
                        rsTemp.close();

                        //Location
                        PreparedStatement pstmt = con.prepareStatement("SELECT * FROM loloca WHERE Cloc =?");
                        pstmt.setString(1, mCloc);
                        rsTemp = pstmt.executeQuery();
                        rsTemp.next();
                        pCsadr1 =rsTemp.getString("Madr");
                        pCspcode = rsTemp.getString("Czipcode");
                        pCsphone = rsTemp.getString("Ctel1");
                        rsTemp.close();
                        pstmt.close();

                        //Order details
                        pstmt = con.prepareStatement("SELECT * FROM loord WHERE Cord_no =?");
                        pstmt.setString(1, mCrefe_no);
                        rsTemp=pstmt.executeQuery();
                        rsTemp.next();
                        String pCmemb=rsTemp.getString("Cmember");
                        pNamount=rsTemp.getDouble("Namount");

                        //recipient
                        pCraddr=rsTemp.getString("Madr");
                        pCrpostcd=rsTemp.getString("Cpostcd");
                        pCrstate=rsTemp.getString("Cstate");
                        pCrcountry=rsTemp.getString("Ccountry");
                        rsTemp.close();
                        pstmt.close();

                        //Member Details
                        if(lKadria) pstmt=con.prepareStatement("SELECT ISNULL(Cname,'-') AS Cname, ISNULL(Ctel1,'') AS Ctel1, ISNULL(Cemail,'') AS Cemail FROM pcfair.dbo.member WHERE Cmember =?");
                        else pstmt=con.prepareStatement("SELECT ISNULL(Cname,'-') AS Cname, ISNULL(Ctel1,'') AS Ctel1, ISNULL(Cemail,'') AS Cemail FROM "+ MainActivity.sCmemb_db +"member WHERE Cmember =?");
                        pstmt.setString(1, pCmemb);
                        rsTemp=pstmt.executeQuery();
                        rsTemp.next();
                        pCrname=rsTemp.getString("Cname");
                        // Dashes are removed from the recipient phone; for example "01-2345"
                        // becomes "012345".
                        pCrphone=rsTemp.getString("Ctel1").replace("-", "");
                        pCremail=rsTemp.getString("Cemail");
                        rsTemp.close();
                        pstmt.close();
                        stmt.close();

                        con.close();
                    }
                } catch(Exception e) {
                Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
                Log.d("Error", e.toString());
                }

                // Tabs and line breaks in both addresses become single spaces, so each address is
                // sent as one line.
                pCsadr1=pCsadr1.replaceAll("[\\t\\n\\r]+"," ");
                pCraddr=pCraddr.replaceAll("[\\t\\n\\r]+"," ");

                //Ninja API
                if(MainActivity.sCcour_type.matches("NINJA")) {
                    String stoken="";
                    HttpURLConnection connection=null;
                    try {
                        //First call the API login
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("client_id", pCcour_id);
                        jsonObject.put("client_secret", pCcour_key);
                        jsonObject.put("grant_type", "client_credentials");
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(jsonObject);
                        String jsonResult = buildPostParameters(jsonArray);

                        String pCurl=pCcour_path+"/2.0/oauth/access_token";
                        connection= (HttpURLConnection) makeRequest("",pCurl,pCcour_token,pCcour_key,"application/json",jsonResult);

                        int responseCode=connection.getResponseCode();
                        InputStream inputStream = responseCode < HttpsURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder pCresponse= new StringBuilder();
                        String responseLine = bufferedReader.readLine();
                        while (responseLine != null) {
                            pCresponse.append(responseLine);
                            responseLine = bufferedReader.readLine();
                        }

                        jsonObject= new JSONObject(pCresponse.toString());
                        // A missing access_token field throws a JSONException, which is caught
                        // below and shown as a message.
                        stoken=jsonObject.get("access_token").toString();
                        if (stoken!=null){
                            connection.disconnect();

                            jsonObject= new JSONObject();
                            jsonObject.put("service_type", "Parcel");
                            jsonObject.put("service_level", "Standard");

                            JSONObject jsonObject0= new JSONObject();
                            jsonObject0.put("merchant_order_number", mCrefe_no);
                            jsonObject.put("reference", jsonObject0);

                            JSONObject jsonObject1= new JSONObject();
                            jsonObject1.put("name", pCsname);
                            jsonObject1.put("phone_number", pCsphone);

                            JSONObject jsonObject2= new JSONObject();
                            jsonObject2.put("address1", pCsadr1);
                            jsonObject2.put("country", "MY");
                            jsonObject2.put("postcode", pCspcode);
                            jsonObject1.put("address", jsonObject2);
                            jsonObject.put("from", jsonObject1);

                            jsonObject1= new JSONObject();
                            jsonObject1.put("phone_number", pCrphone);
                            jsonObject1.put("name", pCrname);
                            jsonObject1.put("email", pCremail);

                            jsonObject2= new JSONObject();
                            jsonObject2.put("address1", pCraddr);
                            jsonObject2.put("state", pCrstate);
                            jsonObject2.put("country", pCrcountry);
                            jsonObject2.put("postcode", pCrpostcd);
                            jsonObject1.put("address", jsonObject2);
                            jsonObject.put("to", jsonObject1);

                            JSONObject jsonObject3= new JSONObject();
                            jsonObject3.put("is_pickup_required", false);

                            // The delivery start date is today's date on the device, in yyyy-MM-dd
                            // form; the delivery timeslot is fixed.
                            Date dShip = Calendar.getInstance().getTime();
                            DateFormat df=new SimpleDateFormat("yyyy-MM-dd");
                            String sDate = df.format(dShip);
                            jsonObject3.put("delivery_start_date",sDate);

                            jsonObject1= new JSONObject();
                            jsonObject1.put("start_time","09:00");
                            jsonObject1.put("end_time","12:00");
                            jsonObject1.put("timezone","Asia/Kuala_Lumpur");
                            jsonObject3.put("delivery_timeslot", jsonObject1);

                            jsonObject2= new JSONObject();
                            // The single weight value is used for both the dimensions weight and
                            // the items entry.
                            jsonObject2.put("weight", pNweight);
                            jsonObject3.put("dimensions", jsonObject2);

                            JSONObject jsonObject4= new JSONObject();
                            jsonObject4.put("Goods", pNweight);
                            jsonObject4.put("is_dangerous_good", false);
                            jsonObject3.put("items", jsonObject4);

                            jsonObject.put("parcel_job", jsonObject3);

                            JSONArray jsonOrders = new JSONArray();
                            jsonOrders.put(jsonObject);
                            String pCorders = buildPostParameters(jsonOrders);

                            pCurl=pCcour_path+"/4.1/orders";
                            connection= (HttpURLConnection) makeRequest("",pCurl,pCcour_token,pCcour_key,"application/json",pCorders);

                            responseCode=connection.getResponseCode();
                            inputStream = responseCode < HttpsURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
                            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                            pCresponse= new StringBuilder();
                            responseLine = bufferedReader.readLine();
                            while (responseLine != null) {
                                pCresponse.append(responseLine);
                                responseLine = bufferedReader.readLine();
                            }

                            jsonObject= new JSONObject(pCresponse.toString());
                            // The tracking number from the order response becomes the courier text
                            // saved by savepos, together with the weight.
                            pCourtext=jsonObject.get("tracking_number").toString();

                            if(pCourtext!=null){
                                //Save the order from pos
                                savepos(pCourtext,pNweight);
                            }
                            else{
                                Toast.makeText(getApplicationContext(),pCresponse.toString(),Toast.LENGTH_SHORT).show();
                            }
                        }
                        else{
                            Toast.makeText(getApplicationContext(),pCresponse.toString(),Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch(Exception e) {
                        Log.d("Error", e.toString());
                        Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
                    }finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }

                }

                //GDEX API
                if(MainActivity.sCcour_type.matches("GDEX")) {
                    HttpURLConnection connection=null;
                    try {
                        //First call the API
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("shipmentType", "Parcel");
                        jsonObject.put("totalPiece", 1);
                        jsonObject.put("shipmentContent", "Goods");
                        jsonObject.put("shipmentValue", pNamount);
                        jsonObject.put("shipmentWeight", pNweight);
                        jsonObject.put("shipmentLength", 0);
                        jsonObject.put("shipmentWidth", 0);
                        jsonObject.put("shipmentHeight", 0);
                        jsonObject.put("isDangerousGoods", false);
                        jsonObject.put("companyName", pCsname);
                        jsonObject.put("receiverName", pCrname);
                        jsonObject.put("receiverMobile", pCrphone);
                        jsonObject.put("receiverMobile2", "");
                        jsonObject.put("receiverEmail", pCremail);
                        jsonObject.put("receiverAddress1", pCraddr);
                        jsonObject.put("receiverAddress2", "");
                        jsonObject.put("receiverAddress3", "");
                        jsonObject.put("receiverPostcode", pCrpostcd);
                        jsonObject.put("receiverCity", "");
                        jsonObject.put("receiverState", pCrstate);
                        jsonObject.put("receiverCountry", pCrcountry);
                        jsonObject.put("IsInsurance", false);
                        jsonObject.put("note1", "");
                        jsonObject.put("note2", "");
                        jsonObject.put("orderID", mCrefe_no);
                        jsonObject.put("isCod", false);
                        jsonObject.put("codAmount", 0);
                        jsonObject.put("doNumber1", "");
                        jsonObject.put("doNumber2", "");
                        jsonObject.put("doNumber3", "");
                        jsonObject.put("doNumber4", "");
                        jsonObject.put("doNumber5", "");
                        jsonObject.put("doNumber6", "");
                        jsonObject.put("doNumber7", "");
                        jsonObject.put("doNumber8", "");
                        jsonObject.put("doNumber9", "");

                        JSONArray jsonArray= new JSONArray();
                        jsonArray.put(jsonObject);

                        String pCresult = buildPostParameters(jsonArray);

                        String pCurl=pCcour_path +"/CreateConsignment";
                        connection= (HttpURLConnection) makeRequest("",pCurl,pCcour_token,pCcour_key,"application/json",pCresult);

                        int responseCode=connection.getResponseCode();
                        InputStream inputStream = responseCode < HttpsURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder result= new StringBuilder();
                        String responseLine = bufferedReader.readLine();
                        while (responseLine != null) {
                            result.append(responseLine);
                            responseLine = bufferedReader.readLine();
                        }

                        jsonObject= new JSONObject(result.toString());
                        if(jsonObject.get("s").toString().matches("success")){
                            // The "r" field arrives as an array text; removing the brackets and
                            // quotes turns ["ABC123"] into ABC123.
                            pCourtext=jsonObject.get("r").toString().replace("[","").replace("]","").replace(Character.toString('"'),"");
                            savepos(pCourtext,pNweight);
                        }
                        else{
                            Toast.makeText(getApplicationContext(),jsonObject.get("e").toString(),Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch(Exception e) {
                        Log.d("Error", e.toString());
                        Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
                    }finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }

                }

                //J&T
                if(MainActivity.sCcour_type.matches("J&T")) {
                    String pCurl=pCcour_path +"/webopenplatformapi/api/order/addOrder";
                    HttpURLConnection conn=null;
                    try{
                        //Get weight details
                        JSONObject jsonObject = new JSONObject();

                        jsonObject.put("customerCode", pCcour_id);
                        jsonObject.put("password", pCcour_pass);
                        jsonObject.put("txlogisticId", mCrefe_no);
                        jsonObject.put("actionType", "add");
                        // The configured location pickup flag chooses serviceType "1"; otherwise
                        // "6" is sent.
                        if(pLcour_pick) jsonObject.put("serviceType", "1");
                        else jsonObject.put("serviceType", "6");
                        jsonObject.put("payType", "PP_PM");
                        jsonObject.put("expressType", "EZ");

                        JSONObject jsonObject1= new JSONObject();
                        jsonObject1.put("name", pCsname);
                        jsonObject1.put("phone", pCsphone);
                        jsonObject1.put("countryCode", "MYS");
                        jsonObject1.put("address", pCsadr1);
                        jsonObject1.put("postCode", pCspcode);
                        jsonObject.put("sender", jsonObject1);

                        JSONObject jsonObject2= new JSONObject();
                        jsonObject2.put("name", pCrname);
                        jsonObject2.put("phone", pCrphone);
                        jsonObject2.put("countryCode", "MYS");
                        jsonObject2.put("address", pCraddr);
                        jsonObject2.put("postCode", pCrpostcd);
                        jsonObject.put("receiver", jsonObject2);

                        //Get order details
                        JSONArray jsonArray = new JSONArray();
                        Integer iqty=0;

                        QuatatoConnection quatatoCon2 =new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
                        try{
                            Connection con= quatatoCon2.CONN();
                            if (con!=null){
                                // Declare an stored proc statement
                                CallableStatement cstmroc= con.prepareCall("{call dbo.depocour(?,?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                                cstmroc.setString("tCsource","J&T");
                                cstmroc.setString("tCord_no",mCrefe_no);
                                ResultSet rstmroc=cstmroc.executeQuery();

                                if(rstmroc.next()){
                                    do {
                                        JSONObject jsonObject3= new JSONObject();
                                        jsonObject3.put("itemName", rstmroc.getString("Cdesc"));
                                        jsonObject3.put("number", String.valueOf(rstmroc.getInt("Nqty")));
                                        jsonObject3.put("weight", String.valueOf(rstmroc.getDouble("Nweight")));
                                        jsonObject3.put("itemValue", String.valueOf(rstmroc.getDouble("Nprice")));
                                        jsonArray.put(jsonObject3);

                                        // The package quantity is the sum of all item quantities;
                                        // for example rows with 2 and 3 give "5".
                                        iqty +=rstmroc.getInt("Nqty");
                                    } while (rstmroc.next());
                                }
                                rstmroc.close();
                                cstmroc.close();

                                con.close();
                            }
                        }
                        catch(Exception e) {
                            Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
                            Log.d("Error", e.toString());
                        }
                        jsonObject.put("items", jsonArray);

                        JSONObject jsonObject4= new JSONObject();
                        jsonObject4.put("packageQuantity", String.valueOf(iqty));
                        jsonObject4.put("weight", String.valueOf(pNweight));
                        jsonObject4.put("packageValue", String.valueOf(pNamount));
                        jsonObject4.put("goodsType", "ITN8");
                        jsonObject.put("packageInfo", jsonObject4);

                        String bizContent = String.valueOf(jsonObject);
                        String data ="";
                        try {
                            MessageDigest md = MessageDigest.getInstance("MD5");
                            data=bizContent+pCcour_key;
                            md.update(data.getBytes());
                            byte[] digest = md.digest();
                            data = new String(Base64.encode(digest, Base64.NO_WRAP));
                        } catch (NoSuchAlgorithmException e) {
                            Log.d("Error", e.toString());
                        }

                        //Le API Courier
                        Map<String, Object> paramsMap = new HashMap<>();
                        paramsMap.put("bizContent",String.valueOf(jsonObject));
                        String result = buildPostParameters(paramsMap);

                        // Passing the server timestamp makes makeRequest send the apiAccount,
                        // digest and timestamp headers.
                        conn= (HttpURLConnection) makeRequest(stime,pCurl,pCcour_token,data,"application/x-www-form-urlencoded",result);

                        int responseCode=conn.getResponseCode();
                        InputStream inputStream = responseCode < HttpsURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder pCresponse= new StringBuilder();
                        String responseLine = bufferedReader.readLine();
                        while (responseLine != null) {
                            pCresponse.append(responseLine);
                            responseLine = bufferedReader.readLine();
                        }

                        jsonObject= new JSONObject(pCresponse.toString());
                        // The order is saved only when "code" is "1" and the returned billCode is
                        // not empty. In every other case the "msg" text is shown.
                        if (jsonObject.get("code").toString().matches("1")) {
                            jsonObject= new JSONObject(jsonObject.get("data").toString().replace("[","").replace("]",""));
                            if(!jsonObject.get("billCode").toString().matches("")) {
                                savepos(jsonObject.get("billCode").toString(), pNweight);
                            }
                            else{
                                Toast.makeText(getApplicationContext(), jsonObject.get("msg").toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        else{
                            Toast.makeText(getApplicationContext(), jsonObject.get("msg").toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch(Exception e) {
                        Log.d("Error", e.toString());
                        Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
                    }finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            }
        });
        dialog.create().show();
    }

    /**
     * Adds up refunded lines and checks that a bank account was typed. It writes the refund row
     * when no unrefunded line remains or when pLlast is set. When every line is refunded, it also
     * unlocks the order and closes the screen.
     */
    private void saverefund(boolean pLlast){
        //Refund
        double pNamt=0.00, pNnorefund=0.00, pNdiscamt=0.00;
        // Worked example: three lines, two refunded with amounts 10 and 5.5 and discounts 1 and 0,
        // give pNamt 15.5, pNdiscamt 1 and pNnorefund 1.
        for(int i=0; i<mAdtitem.size(); i++) {
            if(mAdtrefund.get(i)) {
                pNamt +=mAdtamt.get(i);
                pNdiscamt +=mAdtdisc.get(i);
            }
            else pNnorefund++;
        }

        mLupdt=true;
        // With nothing refunded, mLupdt stays true and nothing is written.
        if (pNamt>0){
            if(mCbankacc.getText().toString().matches("")){
                Toast.makeText(getApplicationContext(),"Pls key in Bank Acc #",Toast.LENGTH_SHORT).show();
                mLupdt= false;
                pNamt =0.00;
            }

            if (mLupdt) {
                //Create an connection
                QuatatoConnection quatatoCon =new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,
                        MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
                // Called from the menu with lines still unrefunded, the insert is held back;
                // savepos later calls this again with pLlast true so that the row is written.
                if (pNnorefund > 0 && !pLlast) {
                    //Refund items still have item not check for delete
                } else {
                    try {
                        Connection con = quatatoCon.CONN();
                        if (con != null) {
                            //Stmt to update the refund details
                            String ssql = "INSERT INTO refund " +
                                    "VALUES (?, ?, GETDATE(),"+pNamt+", null, ?, ?, ?," +
                                    pNdiscamt + ",0,?)";

                            PreparedStatement stmt = con.prepareStatement(ssql);
                            stmt.setString(1, mCrefe_no);
                            stmt.setString(2, mCmember);
                            stmt.setString(3, mAbcode.get(mCbank.getSelectedItemPosition()));
                            stmt.setString(4, mCloc);
                            stmt.setString(5, MainActivity.sCid);
                            stmt.setString(6, mCbankacc.getText().toString());
                            stmt.execute();

                            stmt.close();
                            con.close();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }

                // When every line is refunded, nothing is left to ship. The order is unlocked, and
                // mLupdt is set to false so the caller stops before the courier step.
                if(pNnorefund<=0){
                    //Unlock the order
                    QuatatoConnection quatatoCon2 =new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
                    try{
                        Connection con= quatatoCon2.CONN();
                        if (con!=null) {
                            String ssql = "UPDATE loord SET Csource =null WHERE Cord_no=?";
                            PreparedStatement stmt = con.prepareStatement(ssql);
                            stmt.setString(1, mCrefe_no);
                            stmt.execute();

                            stmt.close();
                            con.close();
                        }
                    }
                    catch(Exception e) {
                        Log.d("Error", e.toString());
                    }

                    //Close the activity
                    mLupdt= false;
                    setResult(RESULT_FIRST_USER);
                    finish();
                }
            }
        }
    }

    /**
     * Writes the refund if one is pending, stores the courier text and weight through
     * dbo.depoecom, releases the order lock and closes the screen. Each step runs even if an
     * earlier one failed.
     */
    private void savepos(String pCourtext, Double pNweight){
        //Refund
        saverefund(true);

        //Update the order details
        QuatatoConnection quatatoCon =new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
        try {
            Connection con= quatatoCon.CONN();
            if (con!=null){
                // depoecom receives the order number, courier text, weight, global courier type
                // and user id.
                CallableStatement cstmt= con.prepareCall("{call dbo.depoecom(?,?,?,?,?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                cstmt.setString("tCord_no", mCrefe_no);
                cstmt.setString("@tCcourier", pCourtext);
                cstmt.setDouble("@tNweight",pNweight);
                cstmt.setString("@tClogis",MainActivity.sCcour_type);
                cstmt.setString("@tCid",MainActivity.sCid);
                cstmt.execute();

                cstmt.close();

                con.close();
            }

        }
        catch(Exception e) {
            Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
            Log.d("Error", e.toString());
        }

        //Unlock the order
        quatatoCon =new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
        try{
            Connection con= quatatoCon.CONN();
            if (con!=null) {
                String ssql = "UPDATE loord SET Csource =null WHERE Cord_no=?";
                PreparedStatement stmt = con.prepareStatement(ssql);
                stmt.setString(1, mCrefe_no);
                stmt.execute();

                stmt.close();
                con.close();
            }
        }
        catch(Exception e) {
            Log.d("Error", e.toString());
        }

        setResult(RESULT_FIRST_USER);
        finish();
    }

    /**
     * Reads the pick, refund and remark inputs back from the grid rows into the parallel lists. It
     * then writes each line to loorddet, releases the order and closes the screen.
     */
    private void savepick(){
        // Row views are matched to list entries by position, so this relies on every line having a
        // row view as child i of the grid.
        int i=0, icount=gvtable.getChildCount();

        while (i<icount){
            ViewGroup vgroupMain= (ViewGroup) gvtable.getChildAt(i);
            // The second child of each row is expected to hold the check boxes and the remark
            // field.
            ViewGroup vgroupSub=(ViewGroup) vgroupMain.getChildAt(1);
            int j=0, jcount=vgroupSub.getChildCount();
            boolean pLpick=false, pLrefund=false;
            String pCmremark="";
            while (j<jcount) {
                if(vgroupSub.getChildAt(j) instanceof CheckBox){
                    CheckBox result=(CheckBox)vgroupSub.getChildAt(j);
                    // The check box labelled "Pack" sets the pick flag, and any other check box
                    // sets the refund flag. If a row has several remark fields, the last one read
                    // wins.
                    if(result.getText().toString().matches("Pack")) pLpick=result.isChecked();
                    else pLrefund=result.isChecked();
                }
                if(vgroupSub.getChildAt(j) instanceof EditText){
                    EditText result=(EditText) vgroupSub.getChildAt(j);
                    pCmremark=result.getText().toString();
                }
                j++;
            }
            mAdtpick.set(i,pLpick);
            mAdtrefund.set(i,pLrefund);
            mAdtrmk.set(i,pCmremark);

            i++;
        }

        //Save the remark details
        QuatatoConnection quatatoCon =new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
        try{
            Connection con= quatatoCon.CONN();
            if (con!=null){
                i=0;
                while (i<mAdtitem.size()){
                    String ssql;
                    // The flags are placed into the SQL as 1 or 0. An empty remark is stored as
                    // NULL, and an empty type is matched with "Ctype is null".
                    String pCpick=(mAdtpick.get(i)) ? "1" :"0", pCrefund =(mAdtrefund.get(i)) ? "1" :"0";
                    if (mAdttype.get(i).matches("")){
                        if (mAdtrmk.get(i).matches("")) ssql="UPDATE loorddet SET Lpick ="+ pCpick +", Lrefund ="+ pCrefund +", Mremark =null WHERE Cord_no =? AND Citem =? AND Ctype is null";
                        else ssql="UPDATE loorddet SET Lpick ="+ pCpick +", Lrefund ="+ pCrefund +", Mremark =? WHERE Cord_no =? AND Citem =? AND Ctype is null";
                    }
                    else{
                        if (mAdtrmk.get(i).matches("")) ssql="UPDATE loorddet SET Lpick ="+ pCpick +", Lrefund ="+ pCrefund +", Mremark =null WHERE Cord_no =? AND Citem =? AND Ctype =?";
                        else ssql="UPDATE loorddet SET Lpick ="+ pCpick +", Lrefund ="+ pCrefund +", Mremark =? WHERE Cord_no =? AND Citem =? AND Ctype =?";
                    }

                    PreparedStatement stmt= con.prepareStatement(ssql);
                    // Parameters are numbered as they are bound. With a remark and a type, they
                    // are remark 1, order 2, item 3, type 4; with neither, they are order 1 and
                    // item 2.
                    int pNparam=1;
                    if (!mAdtrmk.get(i).matches("")) stmt.setString(pNparam++, mAdtrmk.get(i));
                    stmt.setString(pNparam++, mCrefe_no);
                    stmt.setString(pNparam++, mAdtitem.get(i));
                    if (!mAdttype.get(i).matches("")) stmt.setString(pNparam, mAdttype.get(i));
                    stmt.execute();
                    stmt.close();
                    i++;
                }

                //Update the order details
                String ssql = "UPDATE loord SET Csource =null WHERE Cord_no=?";
                PreparedStatement stmt = con.prepareStatement(ssql);
                stmt.setString(1, mCrefe_no);
                stmt.execute();

                stmt.close();
                con.close();

                // The screen closes only when the connection opened. On an exception, the message
                // is shown and the screen stays open.
                setResult(RESULT_FIRST_USER);
                finish();
            }

        }
        catch(Exception e){
            Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads the order lines through dbo.depoitem into fresh parallel lists, builds one display
     * text per line, and binds everything to the grid through PosAdapter.
     */
    private void DisplayItem(){
        //Description of each line
        String pCdesc;

        //Array Listing variables
        mAdtitem= new ArrayList<>();
        mAdttype= new ArrayList<>();
        ArrayList<String> Citemdesc= new ArrayList<>();
        mAdtimage= new ArrayList<>();
        mAdtpick=new ArrayList<>();
        mAdtrefund=new ArrayList<>();
        mAdtrmk=new ArrayList<>();
        mAdtamt=new ArrayList<>();
        mAdtdisc=new ArrayList<>();

        //Retrieve item details
        QuatatoConnection quatatoCon =new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
        try{
            Connection con= quatatoCon.CONN();
            if (con!=null){
                // Declare an stored proc statement
                CallableStatement cstmroc= con.prepareCall("{call dbo.depoitem(?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                cstmroc.setString("tCord_no",mCrefe_no);
                ResultSet rstmroc=cstmroc.executeQuery();

                //copy to permanent list
                rstmroc.next();
                do {
                    StringBuilder Citem= new StringBuilder(rstmroc.getString("Citem"));
                    // The item code is padded with spaces to 36 characters so that the fixed
                    // substrings below cannot run past its end.
                    if (Citem.length()<36) for(int i=Citem.length(); i<36; i++) Citem.append(" ");
                    mAdtimage.add(rstmroc.getString("Cimage1"));
                    mAdtitem.add(rstmroc.getString("Citem"));
                    mAdttype.add(rstmroc.getString("Ctype"));

                    // The code is split at positions 2, 18, 26 and 31, and the blank trailing
                    // parts are left out. For example, "AB", then "WIDGET" padded to 16, then
                    // "RED" padded to 8, then spaces, gives "AB-WIDGET-RED".
                    pCdesc="Item : "+Citem.substring(0,2).trim()+"-"+Citem.substring(2,18).trim()+"-"+Citem.substring(18,26).trim();
                    if(!Citem.substring(26,31).trim().isEmpty()) pCdesc +="-"+Citem.substring(26,31).trim();
                    if(!Citem.substring(31).trim().isEmpty()) pCdesc +="-"+ Citem.substring(31).trim();
                    pCdesc +="("+rstmroc.getString("Cshort_cd")+")";
                    // Quantity is shown with no decimals and price with four, for example 3.0
                    // gives "3" and 1.5 gives "1.5000". The parts are joined with "<br>".
                    pCdesc +="<br>"+"Qty : "+ (String.format("%.0f",rstmroc.getDouble("Nord_qty")));
                    pCdesc += "   "+"Price :"+ (String.format("%.4f",rstmroc.getDouble("Nprice")));
                    pCdesc+="<br>"+rstmroc.getString("Cdesc");
                    pCdesc+="<br>"+rstmroc.getString("Mdesc");
                    pCdesc+="<br>"+rstmroc.getString("Cbal_qty");
                    Citemdesc.add(pCdesc);
                    mAdtpick.add(rstmroc.getBoolean("Lpick"));
                    mAdtrefund.add(rstmroc.getBoolean("Lrefund"));
                    mAdtrmk.add(rstmroc.getString("Mremark"));
                    mAdtamt.add(rstmroc.getDouble("Namt"));
                    mAdtdisc.add(rstmroc.getDouble("Ndiscamt"));
                } while (rstmroc.next());

                rstmroc.close();
                cstmroc.close();

                con.close();
            }
        }
        catch(Exception e) {
            Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
            Log.d("Error", e.toString());
        }

        //Populate items in the lv
        PosAdapter adapter = new PosAdapter(this, Citemdesc,mAdtimage,mAdtpick,mAdtrefund,mAdtrmk, mLprnt, mLpick);
        gvtable.setAdapter(adapter);
        gvtable.setExpanded(true);
        gvtable.setFocusable(false);
    }

    /**
     * Prints the first page of a saved label PDF as one 100 by 150 mm TSC label. When the file is
     * missing nothing is sent and no message is shown.
     */
    private void prntPDF(String pCfilename){
        String spath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" +MainActivity.sCpath +"/";
        File dir = new File(spath);
        File file = new File(dir, pCfilename);
        if(file.exists()){
            // The printer callback is executed when printing begins
            myBinder.WriteSendData(new TaskCallback() {
                @Override
                public void OnSucceed() {
                    Toast.makeText(getApplicationContext(),"Success",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void OnFailed() {
                    Toast.makeText(getApplicationContext(),"Failure",Toast.LENGTH_SHORT).show();
                }
            }, () -> {
                // Render the first pdf page to a bitmap
                Bitmap bitmap=getBitmap(file);

                List<byte[]> list = new ArrayList<byte[]>();
                // The command order is label size, gap, clear buffer, direction, the bitmap at x
                // 50 and y 10 converted by threshold, and one printed copy.
                list.add(DataForSendToPrinterTSC.sizeBymm(100, 150));
                list.add(DataForSendToPrinterTSC.gapBymm(2, 0));
                list.add(DataForSendToPrinterTSC.cls());
                list.add(DataForSendToPrinterTSC.direction(0));
                list.add(DataForSendToPrinterTSC.bitmap(50, 10, 0, bitmap, BitmapToByteData.BmpType.Threshold));
                list.add(DataForSendToPrinterTSC.print(1));
                return list;
            });
        }

    }

    /**
     * Builds a text shipping label when no marketplace or courier PDF applies: a frame with the
     * logo, a Code 128 barcode of the courier number, order details, sender and recipient.
     * pCord_no set to null means nothing is printed if the lookup fails.
     */
    private void prntNote(String pord_no) {
        pCord_no=null;

        //Retrieve from online
        if(pBimage ==null){
            try {
                URL url = new URL(MainActivity.sCwebsite +"/images/system/logo_bw.png");
                URLConnection connection = url.openConnection();
                InputStream inputStream = connection.getInputStream();
                // now create the bitmap from the inputstream
                Bitmap b = BitmapFactory.decodeStream(inputStream);
                pBimage=BitmapProcess.compressBmpByYourWidth(b,150);
            }
            catch (IOException e) {
                Log.d("Error", e.toString());
            }
        }

        QuatatoConnection quatatoCon =new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
        try{
            Connection con= quatatoCon.CONN();
            if (con!=null){
                //Variables
                String ssql;

                //System settings
                Statement stmt = con.createStatement();
                ssql="select Lkadria FROM losys";
                ResultSet rs2 = stmt.executeQuery(ssql);
                rs2.next();
                boolean lkadria=rs2.getBoolean("Lkadria");

                //Order details
                ssql="select Cord_no, ISNULL(Madr,'')  +' ' +ISNULL(Cstate,'') +' ' +ISNULL(Ccountry,'') AS Madr, Cpostcd, Cmember, Cloc, ISNULL(Ccourier,'') AS Ccourier, CONVERT(CHAR(10), Dship, 103) AS Cship, ISNULL(Nweight,0.00) AS Nweight FROM loord WHERE Cord_no =?";
                PreparedStatement pstmt = con.prepareStatement(ssql);
                pstmt.setString(1, pord_no);
                ResultSet rs= pstmt.executeQuery();
                rs.next();
                pCord_no=rs.getString("Cord_no");
                String pCmemb=rs.getString("Cmember");
                pCcourier=rs.getString("Ccourier");
                pCship=rs.getString("Cship");
                pNweight =rs.getDouble("Nweight");
                pMadr_p=rs.getString("Madr");
                pCpcode_p=rs.getString("Cpostcd");

                //Location
                ssql="select Cname, Madr, Ctel1, Ccompno, Cgst, Cdbo, ISNULL(Czipcode,'') AS Czipcode FROM loloca WHERE Cloc =?";
                PreparedStatement pstmt5 = con.prepareStatement(ssql);
                pstmt5.setString(1, rs.getString("Cloc"));
                ResultSet rs5= pstmt5.executeQuery();
                rs5.next();
                pCname_c=rs5.getString("Cname"); pCtel_c=rs5.getString("Ctel1"); pMadr_c=rs5.getString("Madr");
                pCpcode_c=rs5.getString("Czipcode");

                //Member
                ssql=(lkadria) ? "select Cname, ISNULL(Ctel1,'') AS Ctel1 FROM pcfair.dbo.member WHERE Cmember =?" : "select Cname, ISNULL(Ctel1,'') AS Ctel1 FROM "+ MainActivity.sCmemb_db +"member WHERE Cmember =?";
                PreparedStatement pstmt6 = con.prepareStatement(ssql);
                pstmt6.setString(1, pCmemb);
                ResultSet rs6= pstmt6.executeQuery();
                rs6.next();
                pCname_p=rs6.getString("Cname"); pCtel_p=rs6.getString("Ctel1");

                //Close all
                rs2.close();
                rs6.close();
                rs5.close();
                rs.close();
                pstmt6.close();
                pstmt5.close();
                pstmt.close();
                stmt.close();

                con.close();
            }
        }
        catch(Exception e){
            Log.d("Error", e.toString());
        }

        if(pCord_no!=null) {
            myBinder.WriteSendData(new TaskCallback() {
                @Override
                public void OnSucceed() {
                    Toast.makeText(getApplicationContext(),"Success",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void OnFailed() {
                    Toast.makeText(getApplicationContext(),"Failure",Toast.LENGTH_SHORT).show();
                }
            }, () -> {
                List<byte[]> list = new ArrayList<byte[]>();
                list.add(DataForSendToPrinterTSC.sizeBymm(100, 150));
                list.add(DataForSendToPrinterTSC.gapBymm(2, 0));
                list.add(DataForSendToPrinterTSC.cls());
                list.add(DataForSendToPrinterTSC.direction(0));
                // The outer frame runs from 20,40 to 790,1180 in printer dots, with a line width
                // of 4.
                list.add(DataForSendToPrinterTSC.box(20, 40, 790, 1180, 4));

                //Image
                list.add(DataForSendToPrinterTSC.bitmap(50, 60, 0, pBimage, BitmapToByteData.BmpType.Threshold));

                //Barcode
                list.add(DataForSendToPrinterTSC.barCode(400, 60, "128", 90, 2, 0, 2, 2, pCcourier));

                // Admin details
                list.add(DataForSendToPrinterTSC.box(40, 180, 770,220,1));
                list.add(DataForSendToPrinterTSC.text(50,190,"TSS24.BF2",0,1,1,"Order Details"));
                list.add(DataForSendToPrinterTSC.box(40, 220, 770, 320,1));
                list.add(DataForSendToPrinterTSC.text(50, 230, "TSS24.BF2", 0, 1, 1, "Ship By Date"));
                list.add(DataForSendToPrinterTSC.text(250, 230, "TSS24.BF2", 0, 1, 1,pCship));
                list.add(DataForSendToPrinterTSC.text(50, 260, "TSS24.BF2", 0, 1, 1, "Weight(kg)"));
                list.add(DataForSendToPrinterTSC.text(250, 260, "TSS24.BF2", 0, 1, 1, String.valueOf(pNweight)));
                list.add(DataForSendToPrinterTSC.text(50,290,"TSS24.BF2",0,1,1,"Order ID"));
                list.add(DataForSendToPrinterTSC.text(250, 290, "TSS24.BF2", 0, 1, 1,pCord_no));

                //Location
                list.add(DataForSendToPrinterTSC.box(40, 340, 770, 380,1));
                list.add(DataForSendToPrinterTSC.text(50, 350, "TSS24.BF2", 0, 1, 1, "Sender Details (Pengirim)"));
                list.add(DataForSendToPrinterTSC.box(40, 380, 770, 660,1));
                list.add(DataForSendToPrinterTSC.text(50, 390, "TSS24.BF2", 0, 1, 1, "Name"));
                list.add(DataForSendToPrinterTSC.text(250, 390, "TSS24.BF2", 0, 1, 1, pCname_c));
                list.add(DataForSendToPrinterTSC.text(50,450,"TSS24.BF2",0,1,1,"Phone"));
                list.add(DataForSendToPrinterTSC.text(250,450,"TSS24.BF2",0,1,1,pCtel_c));
                list.add(DataForSendToPrinterTSC.text(50,480,"TSS24.BF2",0,1,1,"Address"));
                // Addresses are flattened to one line and then rewrapped at about 35 characters.
                // Up to six lines are printed, 30 dots apart.
                pMadr_c =pMadr_c.replaceAll("[\\t\\n\\r]+"," ");
                pMadr_c=addLinebreaks(pMadr_c,35);
                String []text_c = pMadr_c.split("\n");
                for(int i=0;i<text_c.length;i++){
                    list.add(DataForSendToPrinterTSC.text(250,480+(i*30), "TSS24.BF2",0,1,1, text_c[i].trim()));
                    if(i>=5) break;
                }
                list.add(DataForSendToPrinterTSC.text(50,630,"TSS24.BF2",0,1,1,"Postcode"));
                list.add(DataForSendToPrinterTSC.text(250,630,"TSS24.BF2",0,1,1,pCpcode_c));

                //Member
                list.add(DataForSendToPrinterTSC.box(40, 690, 770, 730,1));
                list.add(DataForSendToPrinterTSC.text(50, 700, "TSS24.BF2", 0, 1, 1, "Recipient Details (Penerima)"));
                list.add(DataForSendToPrinterTSC.box(40, 730, 770,1010,1));
                list.add(DataForSendToPrinterTSC.text(50,740,"TSS24.BF2",0,1,1,"Name"));
                list.add(DataForSendToPrinterTSC.text(250,740,"TSS24.BF2",0,1,1,pCname_p));
                list.add(DataForSendToPrinterTSC.text(50,800,"TSS24.BF2",0,1,1,"Phone"));
                list.add(DataForSendToPrinterTSC.text(250,800,"TSS24.BF2",0,1,1,pCtel_p));
                list.add(DataForSendToPrinterTSC.text(50,830,"TSS24.BF2",0,1,1,"Address"));
                pMadr_p =pMadr_p.replaceAll("[\\t\\n\\r]+"," ");
                pMadr_p=addLinebreaks(pMadr_p, 35);
                String []text_p = pMadr_p.split("\n");
                for(int i=0;i<text_p.length;i++){
                    list.add(DataForSendToPrinterTSC.text(250,830+(i*30)  , "TSS24.BF2",0,1,1, text_p[i].trim()));
                    if(i>=5) break;
                }
                list.add(DataForSendToPrinterTSC.text(50,980,"TSS24.BF2",0,1,1,"Postcode"));
                list.add(DataForSendToPrinterTSC.text(250,980,"TSS24.BF2",0,1,1,pCpcode_p));

                list.add(DataForSendToPrinterTSC.print(1));

                return list;
            });
        }
    }

    /**
     * Word-wraps text by counting word lengths only, not spaces. With a limit of 10, "alpha beta
     * gamma" gives "alpha beta \ngamma ": 5+4=9 fits, then 9+5=14 starts a new line. A word longer
     * than the limit is never split. If the first word is that long, the output starts with a line
     * break.
     */
    public String addLinebreaks(String input, int maxLineLength) {
        StringTokenizer tok = new StringTokenizer(input, " ");
        StringBuilder output = new StringBuilder(input.length());
        int lineLen = 0;
        while (tok.hasMoreTokens()) {
            String word = tok.nextToken();

            if (lineLen + word.length() > maxLineLength) {
                output.append("\n");
                lineLen = 0;
            }
            output.append(word).append(" ");
            lineLen += word.length();
        }
        return output.toString();
    }

    /**
     * Draws an invoice PDF for the order's sales lines: header, one row per item with an optional
     * product image, page breaks and totals. It saves the file under the documents folder and
     * uploads it over FTP through MainActivity.
     */
    private void pdf_create(){
        //System settings
        String pCpdf="";
        QuatatoConnection quatatoCon =new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
        try{
            Connection con= quatatoCon.CONN();
            if (con!=null){
                Statement stmt = con.createStatement();
                losys = stmt.executeQuery("SELECT * FROM losys");
                losys.next();

                //loord
                String ssql="SELECT Cord_no, Cloc, Cmember, ISNULL(Cpinvo,'') AS Cpinvo, Dship, CONVERT(VARCHAR(10), Ddate, 103) AS Cdate, Ndiscamt, CONVERT(CHAR(8),Dship,112) +'POS' +RTRIM(Cloc) +Cpinvo AS Cpdf FROM loord WHERE Cord_no =?";
                PreparedStatement pstmt = con.prepareStatement(ssql);
                pstmt.setString(1, mCrefe_no);
                loord= pstmt.executeQuery();
                loord.next();
                pCpdf=loord.getString("Cpdf");

                //Location
                ssql="SELECT ISNULL(Cname,'') AS Cname, Ccompno, ISNULL(Madr, '') AS Madr, ISNULL(Ctel1,'') AS Ctel1, ISNULL(Ctel2,'') AS Ctel2, ISNULL(Cfax,'') AS Cfax, ISNULL(Cdbo,'') AS Cdbo FROM loloca WHERE Cloc =?";
                pstmt = con.prepareStatement(ssql);
                pstmt.setString(1, loord.getString("Cloc"));
                loloca = pstmt.executeQuery();
                loloca.next();

                //Member
                if(losys.getBoolean("Lkadria")) ssql="SELECT * FROM pcfair.dbo.member WHERE Cmember =?";
                else ssql="SELECT * FROM "+ MainActivity.sCmemb_db +"member WHERE Cmember =?";
                pstmt = con.prepareStatement(ssql);
                pstmt.setString(1, loord.getString("Cmember"));
                member= pstmt.executeQuery();
                member.next();

                //sales50
                ssql=(loloca.getString("Cdbo").isEmpty()) ? "SELECT a.Citem, a.Nqty_sold, a.Nprice, loitemm.Cdesc, loitemm.Cshort_cd FROM sales"+ loord.getString("Cloc") +" a, loitemm WHERE a.Ddate =? AND Cinvo =? AND a.Citem =loitemm.Citem ORDER BY Citem" : "SELECT a.Citem, a.Nqty_sold, a.Nprice, loitemm.Cdesc, loitemm.Cshort_cd FROM "+ loloca.getString("Cdbo") +".dbo.sales"+ loord.getString("Cloc") +" a, loitemm WHERE a.Ddate =? AND Cinvo =? AND a.Citem =loitemm.Citem ORDER BY Citem";
                pstmt = con.prepareStatement(ssql);
                pstmt.setString(1, loord.getString("Dship"));
                pstmt.setString(2, loord.getString("Cpinvo"));
                ResultSet  sales50= pstmt.executeQuery();
                sales50.next();

                //Pdf structure
                document = new PdfDocument();

                //Pdf details
                double pdfscale = getApplicationContext().getResources().getDisplayMetrics().density;
                pNlarge=(int)(3.5*pdfscale);
                pNsmall =(int)(2.6*pdfscale);
                pNposY=20;
                pNposX =0;
                // pNpage starts at 0 because header passes the current value as the page number
                // and then increments it, so the first page prints "Page : 1".
                pNpage=0;

                //Pdf Writer
                header();

                //Page
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.BLACK);
                paint.setTextSize(pNsmall);

                do {
                    //Split the description
                    StringBuilder Citem= new StringBuilder(sales50.getString("Citem"));
                    if (Citem.length()<36) for(int i=Citem.length(); i<36; i++) Citem.append(" ");

                    paint.setTextAlign(Paint.Align.LEFT);

                    //Image
                    int pNimgheight=0;
                    ssql="SELECT * FROM ecofl WHERE Citem =? AND Cimage1 is not null";
                    pstmt = con.prepareStatement(ssql);
                    // Product images are looked up by the first 26 characters of the padded item
                    // code, trimmed.
                    pstmt.setString(1, Citem.substring(0,26).trim());
                    ResultSet rs4 = pstmt.executeQuery();
                    if (rs4.next()) {
                        try {
                            //Determine the image size
                            Bitmap bitmap = BitmapFactory.decodeStream(new URL(MainActivity.sCwebsite +"/images/"+ rs4.getString("Cimage1")).openConnection().getInputStream());
                            //Scale the image to a width of 100
                            pNimgheight=(bitmap.getHeight() * 100) / bitmap.getWidth();

                            Bitmap resize= Bitmap.createScaledBitmap(bitmap, 100, pNimgheight, true);

                            //Content at the top
                            if((pNposY+pNimgheight+8)>715){
                                footer(false);
                                header();
                            }

                            canvas.drawBitmap(resize,10,pNposY-8,null);

                        } catch (Exception e) {
                            if((pNposY+pNimgheight+8)>715){
                                footer(false);
                                header();
                            }
                            Log.d("Error", e.toString());
                        }
                    }
                    rs4.close();

                    ssql=Citem.substring(0,2).trim()+"-"+Citem.substring(2,18).trim()+"-"+Citem.substring(18,26).trim();
                    if(!Citem.substring(26,31).trim().isEmpty()) ssql +="-"+Citem.substring(26,31).trim();
                    if(!Citem.substring(31).trim().isEmpty()) ssql +="-"+ Citem.substring(31).trim();
                    canvas.drawText(ssql,115,pNposY,paint);
                    ssql=sales50.getString("Cshort_cd");
                    canvas.drawText(ssql,350,pNposY,paint);
                    paint.setTextAlign(Paint.Align.RIGHT);
                    ssql= (String.format("%.0f",sales50.getDouble("Nqty_sold")));
                    canvas.drawText(ssql,497,pNposY,paint);
                    ssql= (String.format("%.4f",sales50.getDouble("Nprice")));
                    canvas.drawText(ssql,537,pNposY,paint);
                    // Line amounts are rounded to cents before formatting and before totalling.
                    // For example, 3 times 1.3333 is 3.9999, which becomes 399.99 cents, rounds to
                    // 400 and prints as 4.00.
                    ssql = (String.format("%.2f", (double) Math.round(sales50.getDouble("Nqty_sold") * sales50.getDouble("Nprice") *100)/100));
                    canvas.drawText(ssql,580,pNposY,paint);

                    paint.setTextAlign(Paint.Align.LEFT);
                    ssql=sales50.getString("Cdesc");
                    canvas.drawText(ssql,115,pNposY+8,paint);

                    // Each row takes 16 points plus the image height, so a row with a 75-point
                    // image moves the baseline down by 91.
                    pNposY=pNposY+pNimgheight+16;

                    pNttlqty +=sales50.getDouble("Nqty_sold");
                    pNttlamt += (double)Math.round(sales50.getDouble("Nqty_sold")*sales50.getDouble("Nprice")*100)/100;

                } while (sales50.next());
                // The last page gets the "Total" labels and, when loord has a discount, the
                // discount and net lines.
                footer(true);

                losys.close();
                loloca.close();
                loord.close();
                sales50.close();
                pstmt.close();
                stmt.close();
                con.close();
            }
        }
        catch(Exception e) {
            Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
            Log.d("Error", e.toString());
        }

        //Write the document
        String spath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" +MainActivity.sCpath +"/";
        File file = new File(spath);
        if (!file.exists()) {
            if (!file.mkdirs()) Log.d("Error", "Dir cant create");
        }

        spath =spath +"/" + pCpdf+".pdf";
        File myFile = new File(spath);
        try {
            // Files.newOutputStream needs API 26, so on older versions the write is skipped and
            // only the message appears.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                document.writeTo(Files.newOutputStream(myFile.toPath()));
            }
            Toast.makeText(this,"Done",Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Log.d("Error", e.toString());
            Toast.makeText(this,"Something wrong: " + e,Toast.LENGTH_LONG).show();
        }
        // close the document
        document.close();

        // The upload runs only after a successful FTP connect, and the connection is closed
        // afterwards whether or not the upload worked.
        if(!MainActivity.ftpConnect(getApplicationContext(), MainActivity.sCip,MainActivity.sCuser.toLowerCase(), MainActivity.sCftppass, 21)) Toast.makeText(getApplicationContext(),"Upload Pdf Unsuccessful",Toast.LENGTH_SHORT).show();
        else{
            if(!MainActivity.ftpUpload(getApplicationContext(),Uri.fromFile(myFile),pCpdf+".pdf")) Toast.makeText(getApplicationContext(),"Upload Pdf Unsuccessful",Toast.LENGTH_SHORT).show();

            MainActivity.ftpDisconnect();
        }
    }

    /**
     * Starts a 595 by 842 page and draws the location header, member and invoice details and the
     * table heading. The baselines are 20, 28, 36, 44 and 52 for the location lines, 68 for the
     * title, 83 to 99 for details, 115 for the page, a heading box from 123 to 139, and the first
     * row at 149.
     */
    private void header(){
        //Page
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, pNpage).create();

        // start a page
        page = document.startPage(pageInfo);

        canvas = page.getCanvas();

        pNposY=20;
        pNpage++;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(pNlarge);

        // draw a single page
        try {
            String pCtext;

            //Company Name
            pCtext=(loloca.getString("Cname")==null || loloca.getString("Cname").isEmpty()) ? "":loloca.getString("Cname");
            // Centres text by taking half of the canvas width minus the measured text width; for
            // example 595 wide and 95 of text gives x = 250.
            pNposX = (int) (canvas.getWidth() - paint.measureText(pCtext,0,pCtext.length())) / 2;
            canvas.drawText(pCtext,pNposX,pNposY,paint);
            pNposY=pNposY+8;

            //Company No
            paint.setTextSize(pNsmall);
            pCtext=(loloca.getString("Ccompno")==null || loloca.getString("Ccompno").isEmpty()) ? "":loloca.getString("Ccompno");
            pNposX = (int) (canvas.getWidth() - paint.measureText(pCtext,0,pCtext.length())) / 2;
            canvas.drawText(pCtext,pNposX,pNposY,paint);
            pNposY=pNposY+8;

            //Company add
            pCtext=(loloca.getString("Madr")==null || loloca.getString("Madr").isEmpty()) ? "":loloca.getString("Madr");
            pNposX = (int) (canvas.getWidth() - paint.measureText(pCtext,0,pCtext.length())) / 2;
            canvas.drawText(pCtext,pNposX,pNposY,paint);
            pNposY=pNposY+8;

            //Company Phone
            pCtext=(loloca.getString("Ctel1")==null || loloca.getString("Ctel1").isEmpty()) ? "TEL : ":"TEL : "+loloca.getString("Ctel1");
            pNposX = (int) (canvas.getWidth() - paint.measureText(pCtext,0,pCtext.length())) / 2;
            canvas.drawText(pCtext,pNposX,pNposY,paint);
            pNposY=pNposY+8;

            //Fax No
            pCtext=(loloca.getString("Cfax")==null || loloca.getString("Cfax").isEmpty()) ? "FAX : ":"FAX : "+loloca.getString("Cfax");
            pNposX = (int) (canvas.getWidth() - paint.measureText(pCtext,0,pCtext.length())) / 2;
            canvas.drawText(pCtext,pNposX,pNposY,paint);
            pNposY=pNposY+16;

            //Title
            paint.setTextSize(pNlarge);
            pCtext="Invoice";
            pNposX = (int) (canvas.getWidth() - paint.measureText(pCtext,0,pCtext.length())) / 2;
            canvas.drawText(pCtext,pNposX,pNposY,paint);

            pNposY=pNposY+15;
            paint.setTextSize(pNsmall);

            //Member Details
            pCtext=(member.getString("Cname")==null || member.getString("Cname").isEmpty()) ? "" : member.getString("Cname");
            canvas.drawText(pCtext,10,pNposY,paint);

            //Invoice No
            pCtext="Invoice #";
            canvas.drawText(pCtext,450,pNposY,paint);
            pCtext=" : "+ loord.getString("Cpinvo");
            canvas.drawText(pCtext,510,pNposY,paint);
            pNposY=pNposY+8;
            pCtext=(member.getString("Madr")==null || member.getString("Madr").isEmpty()) ? "":member.getString("Madr");
            canvas.drawText(pCtext,10,pNposY,paint);

            //Date
            pCtext="Date";
            canvas.drawText(pCtext,450,pNposY,paint);
            pCtext=" : "+ loord.getString("Cdate");
            canvas.drawText(pCtext,510,pNposY,paint);
            pNposY=pNposY+8;
            pCtext=(member.getString("Ctel1")==null || member.getString("Ctel1").isEmpty()) ? "TEL : ":"TEL : "+member.getString("Ctel1");
            canvas.drawText(pCtext,10,pNposY,paint);

            //Member No
            pCtext="Member";
            canvas.drawText(pCtext,450,pNposY,paint);
            pCtext=" : "+ loord.getString("Cmember");
            canvas.drawText(pCtext,510,pNposY,paint);

            pNposY=pNposY+16;

            //Page No
            pCtext="Page";
            canvas.drawText(pCtext,450,pNposY,paint);
            pCtext=" : "+ pNpage;
            canvas.drawText(pCtext,510,pNposY,paint);

            //table header
            pNposY=pNposY+8;
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(5,pNposY,590,pNposY+16,paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText("Item",115,pNposY+10,paint);
            canvas.drawText("S.Code",350,pNposY+10,paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("Qty",497,pNposY+10,paint);
            canvas.drawText("Price",537,pNposY+10,paint);
            canvas.drawText("Amount",580,pNposY+10,paint);

            pNposY=pNposY+26;

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
            Log.d("Error", e.toString());
        }
    }

    /**
     * Draws the totals block from baseline 715: quantity at 715, a rule at 720 and the amount at
     * 728. Then either the discount at 733 and net at 738, or a rule at 733; both paths reach 743.
     * The signature line is at 749, and the page is finished.
     */
    private void footer(Boolean pLfin){

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(pNsmall);

        pNposY=715;
        String pCtext;
        pCtext = (pLfin) ? "Total Qty" : "Sub Qty";
        canvas.drawText(pCtext,490,pNposY,paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        pCtext = (String.format("%.0f", pNttlqty));
        canvas.drawText(pCtext,580,pNposY,paint);
        paint.setTextAlign(Paint.Align.LEFT);

        pNposY=720;
        canvas.drawLine(10,pNposY,585,pNposY, paint);

        pNposY=pNposY+8;
        pCtext = (pLfin) ? "Total Amount" : "Sub Amount";
        canvas.drawText(pCtext,490,pNposY,paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        pCtext = (String.format("%.2f", pNttlamt));
        canvas.drawText(pCtext,580,pNposY,paint);
        paint.setTextAlign(Paint.Align.LEFT);

        //Discount details
        pNposY=pNposY+5;
        try {
            // The discount and net amount appear only on the final page and only when the discount
            // is above zero; net is pNttlamt minus the discount.
            if (pLfin && (loord.getDouble("Ndiscamt") >0.00)){
                canvas.drawText("Disc. Amt",490,pNposY,paint);
                paint.setTextAlign(Paint.Align.RIGHT);
                pCtext = (String.format("%.2f", (loord.getDouble("Ndiscamt"))));
                canvas.drawText(pCtext,580,pNposY,paint);
                paint.setTextAlign(Paint.Align.LEFT);

                pNposY=pNposY+5;
                canvas.drawText("Net Amt",490,pNposY,paint);
                paint.setTextAlign(Paint.Align.RIGHT);
                pCtext = (String.format("%.2f", pNttlamt-loord.getDouble("Ndiscamt")));
                canvas.drawText(pCtext,580,pNposY,paint);
                paint.setTextAlign(Paint.Align.LEFT);

                pNposY=pNposY+5;
            }
            else{
                canvas.drawLine(10,pNposY,585,pNposY, paint);
                pNposY=pNposY+10;
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
            Log.d("Error", e.toString());
        }

        //Signature note
        try {
            pCtext = "System Generated No Signature Required";
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
            Log.d("Error", e.toString());
            pCtext="";
        }
        pNposY=pNposY+6;
        canvas.drawText(pCtext,10,pNposY,paint);

        // finish the page
        document.finishPage(page);
    }

    /**
     * Opens the PDF with Pdfium and renders page 0 into a bitmap at most 640 wide and 1185 tall.
     * It returns null if the document cannot be opened.
     */
    private Bitmap getBitmap(File file){
        // PdfDocument instance
        PdfiumCore pdfiumCore = new PdfiumCore(this);
        try {
            com.shockwave.pdfium.PdfDocument pdfDocument = pdfiumCore.newDocument(openFile(file));

            pdfiumCore.openPage(pdfDocument, 0);

            int width = pdfiumCore.getPageWidthPoint(pdfDocument, 0);
            int height = pdfiumCore.getPageHeightPoint(pdfDocument, 0);

            // The scale is rounded to two decimals. For a 288 by 432 page, 640/288 gives 2.22, so
            // the bitmap is 639 by 959.
            double pdfscale=640.00/width;
            pdfscale=(double)Math.round(pdfscale*100)/100;

            // A tall page is scaled down to fit the height instead; 200 by 800 first gives 3.2,
            // which would be 2560 tall, so 1185/800 rounds to 1.48 and the result is 296 by 1184.
            if(height*pdfscale>1185.00){
                pdfscale=1185.00/height;
                pdfscale=(double)Math.round(pdfscale*100)/100;
            }

            int pageheight=(int)Math.round(height*pdfscale);
            int pagewidth=(int)Math.round(width*pdfscale);

            // ARGB_8888 - best quality, high memory usage, higher possibility of OutOfMemoryError
            // RGB_565 - little worse quality, twice less memory usage
            Bitmap bitmap = Bitmap.createBitmap(pagewidth, pageheight, Bitmap.Config.ARGB_8888);
            pdfiumCore.renderPageBitmap(pdfDocument, bitmap, 0, 0, 0, pagewidth, pageheight);

            // The document is closed before returning, so the native resources are released.
            pdfiumCore.closeDocument(pdfDocument); // important!
            return bitmap;
        } catch(IOException e) {
            Log.d("Error", e.toString());
            return null;
        }
    }

    /**
     * Returns a read-only descriptor, or null when the file is missing.
     */
    private static ParcelFileDescriptor openFile(File file) {
        try {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            Log.d("Error", e.toString());
        }
        return null;
    }

    /**
     * Encodes the text as a 600 by 100 Code 128 barcode and paints each module black or white. It
     * returns null when the writer rejects the content.
     */
    Bitmap encodeAsBitmap(String str) throws WriterException {
        BitMatrix result;
        try {
            // A character-set hint is added only when guessAppropriateEncoding finds a character
            // above 0xFF; otherwise the writer's default is used.
            Map<EncodeHintType, Object> hints = null;
            String encoding = guessAppropriateEncoding(str);
            if (encoding != null) {
                hints = new EnumMap<>(com.google.zxing.EncodeHintType.class);
                hints.put(EncodeHintType.CHARACTER_SET, encoding);
            }
            result = new MultiFormatWriter().encode(str, BarcodeFormat.CODE_128,600,100,hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        // Pixels are stored row by row, so the module at x, y goes to index y*width + x.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Returns "UTF-8" as soon as one character's code is above 0xFF, for example a Chinese
     * character; text in the Latin-1 range returns null.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Very crude at the moment
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }
}
