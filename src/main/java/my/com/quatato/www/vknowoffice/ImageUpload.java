/*
 * Looks up a product by a scanned or typed code, fills the listing fields and up to twelve photo
 * slots, lets the user retake photos, and saves everything back. Shared state lives in static
 * fields so the static getBarcode can fill the same views; onCreate must run first to create the
 * lists and find the views. A lookup through getBarcode enables Save and photo taking. Tapping a
 * slot runs dispatchTakePictureIntent, and CameraLauncher's callback stores that slot's capture
 * Uri and thumbnail. Save calls the ecom_add procedure, FTP-uploads each slot that has a capture,
 * and on full success clears the screen.
 */
package my.com.quatato.www.vknowoffice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Objects;

public class ImageUpload extends AppCompatActivity {

    /**
     * Capture Uris, one per slot (12). A slot is non-null only if a photo was taken since the last
     * lookup, which resets all to null; only non-null slots are uploaded on save.
     */
    private static ArrayList<Uri> mAcamera;
    /**
     * Remote file names for the 12 slots, built by getBarcode from the item's short code. They are
     * used both to fetch thumbnails from the website and as the FTP target names on save.
     */
    private static ArrayList<String> mAeimage;
    /**
     * The 12 photo buttons, indexed the same as mAcamera and mAeimage, so slot i in all three
     * lists refers to one picture.
     */
    private static ArrayList<ImageButton> mAimage;
    /**
     * The 20 colour description fields, filled by getBarcode and sent as tCcoldesc1..20 on save.
     */
    private static ArrayList<EditText> mAcoldesc;
    /**
     * Size-code keys read from lorsize, one per spinner entry after the leading "None", so spinner
     * position p maps to index p - 1 here.
     */
    private static ArrayList<String> sAsizecode = new ArrayList<>();
    private static Button saveBtn;
    private static Activity mActivity;
    /**
     * Uri of the file the camera is writing to; set in dispatchTakePictureIntent and read in the
     * CameraLauncher callback.
     */
    private static Uri sCcamera;
    /**
     * Request code handed to the barcode result parser; the scan button sets it before each
     * launch.
     */
    private static Integer mNrequest;
    /**
     * sLsize comes from preferences and controls the size and colour layouts; sLitem is true only
     * while a looked-up item is shown and gates photo taking; sLnew is true when neither ecofl nor
     * the location item table had the item.
     */
    private static boolean sLsize, sLitem, sLnew;
    /**
     * pCloc is the location passed in the "Cloc" extra and becomes part of the item table name;
     * sCshort_cd is the base for photo file names; sCitem is the current item, with an empty
     * string meaning none.
     */
    private static String pCloc, sCshort_cd, sCitem;
    static private TextView sCdesc;
    private static EditText sCbarcode, sCedesc, sMspec, sNprice;
    private static LinearLayout sClayout3, sClayout4;
    private static Spinner sCsizecode;
    /**
     * Index of the slot being photographed, 0 to 11; the click handler sets it and the camera
     * callback uses it.
     */
    private static int sNoption;
    /**
     * Both launchers must be registered in onCreate before the activity starts; the lambdas below
     * are their result handlers.
     */
    private static ActivityResultLauncher<Intent> CameraLauncher, BcodLauncher;

    /**
     * Builds the screen, resets all shared state to "no item", registers the scanner and camera
     * result handlers, loads the size-code list from lorsize, and wires up delete, preview, price
     * formatting, save, scan and Enter-key lookup.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
                                                     //UI SET
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageupload);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Image Upload");
        mActivity=this;
        // Both the no-item state and the twelve empty slots are set on every create, because the
        // static fields otherwise keep values from an earlier instance.
        mNrequest = 0;
        // Installs a VM policy with no checks enabled, replacing any VM policy set earlier in the
        // process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Bundle bundle = getIntent().getExtras();
        // requireNonNull throws if the activity was started without extras.
        pCloc = Objects.requireNonNull(bundle).getString("Cloc");
        final SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(MainActivity.sCprefer, Context.MODE_PRIVATE);
        sLsize = sharedPref.getBoolean("Lsize", false);
        sLitem = false;
        sLnew = true;
        sCcamera = null;
        sNoption = 0;
        mAcamera = new ArrayList<>();
        mAeimage = new ArrayList<>();
        // Both slot lists start with exactly 12 entries, so later set(i, …) calls for i in 0..11
        // never go out of range.
        for (int i=0;i<12;i++) {
            mAcamera.add(null);
            mAeimage.add("");
        }
        sCitem = "";
        sCshort_cd = "";

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Creates Documents/<sCpath>/, the same folder dispatchTakePictureIntent writes captures
        // into; a failure is only logged.
        String pCdir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)+"/"+MainActivity.sCpath+"/";
        File dir = new File(pCdir);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.d("Error", "Dir cant create");
        }
        BcodLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Cancelled or failed scans are ignored, and the previous item stays on
                    // screen.
                    if (result.getResultCode() == RESULT_OK) {
                        Intent data = result.getData();
                        try {
                            // The parser receives the code stored in mNrequest, which the scan
                            // button sets to the integrator's own request code just before
                            // launching. A null contents value means nothing was read, and no
                            // lookup is made.
                            IntentResult intentResult = IntentIntegrator.parseActivityResult(mNrequest, result.getResultCode(), data);
                            String contents = intentResult.getContents();
                            if (contents != null) {
                                getBarcode(contents);
                            }
                        } catch (Exception e) {
                            Log.d("Error", e.toString());
                        }
                    }
                });
        CameraLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // On success the slot keeps the capture Uri even if decoding below fails, so
                    // that slot is still uploaded on save.
                    if (result.getResultCode() == RESULT_OK) {
                        // The slot stores its own capture Uri, sCcamera, which
                        // dispatchTakePictureIntent sets just before launching the camera.
                        mAcamera.set(sNoption,sCcamera);
                        Bitmap bitmap = null;
                        try {
                            // From Android P the platform ImageDecoder reads the content Uri;
                            // older versions decode the opened stream with BitmapFactory.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(this.getContentResolver(), sCcamera));
                            } else {
                                InputStream input = this.getContentResolver().openInputStream(sCcamera);
                                bitmap = BitmapFactory.decodeStream(input);
                                input.close();
                            }
                        } catch (IOException e) {
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                            Log.d("Error", e.toString());
                            return;
                        }
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // Scales so the longer side becomes 1800 px and keeps the aspect ratio
                        // with integer division: 4000x3000 gives 1800x1350, 3000x4000 gives
                        // 1350x1800, and a smaller 900x600 is enlarged to 1800x1200. A square
                        // image takes the else branch and becomes 1800x1800.
                        int bounding = 1800;
                        int newWidth = bounding;
                        int newHeight = bounding;
                        if (width > height) {
                            newHeight = (height * newWidth / width);
                        } else {
                            newWidth = (width * newHeight / height);
                        }
                        bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                        Matrix matrix = new Matrix();
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        mAimage.get(sNoption).setImageBitmap(bitmap);
                    } else {
                        // A cancelled capture shows the default icon in that slot, but any earlier
                        // capture Uri stored for the slot is left as it was.
                        mAimage.get(sNoption).setImageResource(R.mipmap.ic_launcher);
                    }
                });
                                                   //VIEW
        mAimage = new ArrayList<>();
        mAimage.add(findViewById(R.id.Cimage1));
        mAimage.add(findViewById(R.id.Cimage2));
        mAimage.add(findViewById(R.id.Cimage3));
        mAimage.add(findViewById(R.id.Cimage4));
        mAimage.add(findViewById(R.id.Cimage5));
        mAimage.add(findViewById(R.id.Cimage6));
        mAimage.add(findViewById(R.id.Cimage7));
        mAimage.add(findViewById(R.id.Cimage8));
        mAimage.add(findViewById(R.id.Cimage9));
        mAimage.add(findViewById(R.id.Cimage10));
        mAimage.add(findViewById(R.id.Cimage11));
        mAimage.add(findViewById(R.id.Cimage12));

        // Each click handler captures its own copy n of the index, because the loop variable can't
        // be used inside the lambda.
        for (int i = 0; i < 12; i++) {
            final int n = i;
            mAimage.get(i).setOnClickListener(view -> {
                // Taps do nothing until a lookup has found an item.
                if (sLitem) {
                    sNoption = n;
                    dispatchTakePictureIntent();
                }
            });

            // For merchants other than "HARI" only slots 0 to 4 stay visible; the hidden slots
            // still exist and keep their list positions.
            if (!(MainActivity.sCmerchant.equals("HARI"))) {
                if (i > 4) mAimage.get(i).setVisibility(View.GONE);
            }
        }

        sClayout3 = findViewById(R.id.layout3);
        sClayout4 = findViewById(R.id.layout4);
        // Shows or hides the size and colour sections at start-up; getBarcode changes them again
        // per item.
        if (sLsize) {
            sClayout3.setVisibility(View.VISIBLE);
            sClayout4.setVisibility(View.VISIBLE);
        } else {
            sClayout3.setVisibility(View.GONE);
            sClayout4.setVisibility(View.GONE);
        }

        sAsizecode = new ArrayList<>();
        ArrayList<String> pAmsize = new ArrayList<>();            //Sizecode
        sCsizecode = findViewById(R.id.Csizecode);

        mAcoldesc = new ArrayList<>();
        mAcoldesc.add(findViewById(R.id.Ccoldesc1));
        mAcoldesc.add(findViewById(R.id.Ccoldesc2));
        mAcoldesc.add(findViewById(R.id.Ccoldesc3));
        mAcoldesc.add(findViewById(R.id.Ccoldesc4));
        mAcoldesc.add(findViewById(R.id.Ccoldesc5));
        mAcoldesc.add(findViewById(R.id.Ccoldesc6));
        mAcoldesc.add(findViewById(R.id.Ccoldesc7));
        mAcoldesc.add(findViewById(R.id.Ccoldesc8));
        mAcoldesc.add(findViewById(R.id.Ccoldesc9));
        mAcoldesc.add(findViewById(R.id.Ccoldesc10));
        mAcoldesc.add(findViewById(R.id.Ccoldesc11));
        mAcoldesc.add(findViewById(R.id.Ccoldesc12));
        mAcoldesc.add(findViewById(R.id.Ccoldesc13));
        mAcoldesc.add(findViewById(R.id.Ccoldesc14));
        mAcoldesc.add(findViewById(R.id.Ccoldesc15));
        mAcoldesc.add(findViewById(R.id.Ccoldesc16));
        mAcoldesc.add(findViewById(R.id.Ccoldesc17));
        mAcoldesc.add(findViewById(R.id.Ccoldesc18));
        mAcoldesc.add(findViewById(R.id.Ccoldesc19));
        mAcoldesc.add(findViewById(R.id.Ccoldesc20));

        QuatatoConnection quatatoConnection = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        try {
            Connection connection = quatatoConnection.CONN();
            if (connection != null) {
                Statement statement = connection.createStatement();               //Sizecode
                ResultSet resultSet;
                String sizecode;
                resultSet = statement.executeQuery("SELECT * FROM lorsize");
                // "None" is added first, even when the query fails, so spinner position 0 always
                // means no size code.
                pAmsize.add("None");
                if (resultSet.next()) {
                    do {
                        sAsizecode.add(resultSet.getString("Ccode"));
                        // Columns 2 to 10 are joined with commas and later null columns are
                        // skipped; for example S, M, null, L becomes "S,M,L".
                        sizecode = resultSet.getString(2);
                        if (resultSet.getString(3) != null) sizecode += ("," + resultSet.getString(3));
                        if (resultSet.getString(4) != null) sizecode += ("," + resultSet.getString(4));
                        if (resultSet.getString(5) != null) sizecode += ("," + resultSet.getString(5));
                        if (resultSet.getString(6) != null) sizecode += ("," + resultSet.getString(6));
                        if (resultSet.getString(7) != null) sizecode += ("," + resultSet.getString(7));
                        if (resultSet.getString(8) != null) sizecode += ("," + resultSet.getString(8));
                        if (resultSet.getString(9) != null) sizecode += ("," + resultSet.getString(9));
                        if (resultSet.getString(10) != null) sizecode += ("," + resultSet.getString(10));
                        pAmsize.add(sizecode);
                    } while (resultSet.next());
                }
                statement.close();
                resultSet.close();
                connection.close();
            }
        } catch (Exception e) {
            Log.d("Error", e.toString());
        }
        // The adapter shows the joined labels, while sAsizecode keeps the matching keys one
        // position lower.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, pAmsize);
        sCsizecode.setAdapter(arrayAdapter);

        ImageButton Cdelete = findViewById(R.id.Cdelete);
        Cdelete.setOnClickListener(view -> {
            // Acts only when an item's short code is known and slot 0 has a new capture.
            if (!sCshort_cd.isEmpty() && mAcamera.get(0)!=null) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(view.getContext());
                alertDialog.setMessage("Are you sure to delete all Previous Images?");
                alertDialog.setTitle("Delete");
                alertDialog.setIcon(android.R.drawable.ic_menu_delete);
                // The button labelled OK resets all 12 thumbnails to the default icon; captured
                // Uris and remote names are left untouched.
                alertDialog.setNegativeButton("OK", (dialog, id) -> {
                    for (int i = 0; i < 12; i++) {
                        mAimage.get(i).setImageResource(R.mipmap.ic_launcher);
                    }
                });
                alertDialog.setPositiveButton("No", null);
                alertDialog.create().show();
            }
        });

        ImageButton Cpreview = findViewById(R.id.Cpreview);
        Cpreview.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), Preview.class);
            // Passes the 12 web image URLs to Preview; a slot with no name gives just the
            // "/images/" folder URL.
            intent.putExtra("Cimage1",MainActivity.sCwebsite+"/images/"+mAeimage.get(0));
            intent.putExtra("Cimage2",MainActivity.sCwebsite+"/images/"+mAeimage.get(1));
            intent.putExtra("Cimage3",MainActivity.sCwebsite+"/images/"+mAeimage.get(2));
            intent.putExtra("Cimage4",MainActivity.sCwebsite+"/images/"+mAeimage.get(3));
            intent.putExtra("Cimage5",MainActivity.sCwebsite+"/images/"+mAeimage.get(4));
            intent.putExtra("Cimage6",MainActivity.sCwebsite+"/images/"+mAeimage.get(5));
            intent.putExtra("Cimage7",MainActivity.sCwebsite+"/images/"+mAeimage.get(6));
            intent.putExtra("Cimage8",MainActivity.sCwebsite+"/images/"+mAeimage.get(7));
            intent.putExtra("Cimage9",MainActivity.sCwebsite+"/images/"+mAeimage.get(8));
            intent.putExtra("Cimage10",MainActivity.sCwebsite+"/images/"+mAeimage.get(9));
            intent.putExtra("Cimage11",MainActivity.sCwebsite+"/images/"+mAeimage.get(10));
            intent.putExtra("Cimage12",MainActivity.sCwebsite+"/images/"+mAeimage.get(11));
            startActivity(intent);
        });

        sCdesc = findViewById(R.id.Cdesc);
        sNprice = findViewById(R.id.Nprice);
        // The phone keypad gives digit entry, and the watcher below rebuilds the text as an amount
        // with two decimals.
        sNprice.setRawInputType(InputType.TYPE_CLASS_PHONE);
        sNprice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The prefix "rm" is swapped for "$" so one pattern can check the whole amount;
                // text that already fits, such as "rm12.34", is left alone.
                String str = s.toString().replace("rm", "$");
                if (!str.matches("^\\$(\\d{1,3}(\\,\\d{3})*|(\\d+))(\\.\\d{2})?$")) {
                    // All non-digits are dropped and the last two digits become cents. "rm12.345"
                    // gives 12345 and then "rm123.45"; "5" is padded to "005" and becomes
                    // "rm0.05"; empty text becomes "rm0.00". Leading zeros are removed only while
                    // more than three digits remain.
                    String userInput = str.replaceAll("\\D", "");
                    StringBuilder sbuf = new StringBuilder(userInput);
                    while (sbuf.length() > 3 && sbuf.charAt(0) == '0') {
                        sbuf.deleteCharAt(0);
                    }
                    while (sbuf.length() < 3) {
                        sbuf.insert(0, '0');
                    }
                    sbuf.insert(sbuf.length() - 2, '.');
                    sbuf.insert(0, '$');
                    str = sbuf.toString().replace("$","rm");
                    // setText calls this watcher again, but the rebuilt text matches the pattern,
                    // so the nested call changes nothing. The cursor is then moved to the end.
                    sNprice.setText(str);
                    Selection.setSelection(sNprice.getText(), str.length());
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
                                                                            //UPLOAD
        saveBtn = findViewById(R.id.btn_save);
        // Save stays disabled until getBarcode finds an item.
        saveBtn.setEnabled(false);
        saveBtn.setOnClickListener(view -> {
            // Disabled at once to block repeat taps; it is only re-enabled if something fails.
            saveBtn.setEnabled(false);
            boolean Uresult = true;
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(MainActivity.sCprefer, Context.MODE_PRIVATE);
            QuatatoConnection saveConnection = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
            try {
                Connection connection = saveConnection.CONN();
                if (connection != null) {                                                   //ecom_add
                    // The price text must parse after "rm" is removed; empty text throws, and the
                    // save is reported as unsuccessful.
                    double nprice = Double.parseDouble(sNprice.getText().toString().replace("rm", ""));
                    String Cedesc = sCedesc.getText().toString();
                    String Mspec = sMspec.getText().toString();
                    String Csizecode;
                    // Spinner position 0 ("None") sends an empty size code; position p sends
                    // sAsizecode[p - 1], so position 2 sends index 1.
                    if (sCsizecode.getSelectedItemPosition() > 0)
                        Csizecode = sAsizecode.get(sCsizecode.getSelectedItemPosition() - 1);
                    else Csizecode = "";
                    String Ccoldesc1 = mAcoldesc.get(0).getText().toString();
                    String Ccoldesc2 = mAcoldesc.get(1).getText().toString();
                    String Ccoldesc3 = mAcoldesc.get(2).getText().toString();
                    String Ccoldesc4 = mAcoldesc.get(3).getText().toString();
                    String Ccoldesc5 = mAcoldesc.get(4).getText().toString();
                    String Ccoldesc6 = mAcoldesc.get(5).getText().toString();
                    String Ccoldesc7 = mAcoldesc.get(6).getText().toString();
                    String Ccoldesc8 = mAcoldesc.get(7).getText().toString();
                    String Ccoldesc9 = mAcoldesc.get(8).getText().toString();
                    String Ccoldesc10 = mAcoldesc.get(9).getText().toString();
                    String Ccoldesc11 = mAcoldesc.get(10).getText().toString();
                    String Ccoldesc12 = mAcoldesc.get(11).getText().toString();
                    String Ccoldesc13 = mAcoldesc.get(12).getText().toString();
                    String Ccoldesc14 = mAcoldesc.get(13).getText().toString();
                    String Ccoldesc15 = mAcoldesc.get(14).getText().toString();
                    String Ccoldesc16 = mAcoldesc.get(15).getText().toString();
                    String Ccoldesc17 = mAcoldesc.get(16).getText().toString();
                    String Ccoldesc18 = mAcoldesc.get(17).getText().toString();
                    String Ccoldesc19 = mAcoldesc.get(18).getText().toString();
                    String Ccoldesc20 = mAcoldesc.get(19).getText().toString();
                    CallableStatement cStmt = connection.prepareCall("{call dbo.ecom_add(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                    cStmt.setString("tCitem", sCitem);
                    cStmt.setString("tCdesc", Cedesc);
                    cStmt.setDouble("tNprice", nprice);
                    // The courier method preference is parsed as an int, so a non-integer value
                    // throws here and fails the data save.
                    cStmt.setDouble("tNcour_mthd", Integer.parseInt(sharedPreferences.getString("Ccour_mthd", "0")));
                    cStmt.setDouble("tNcourier", Double.parseDouble(sharedPreferences.getString("Ccourier", "0")));
                    // For "HARI" the four image columns get slots 3 to 6, whose names end in _20
                    // to _23; other merchants send slots 0 to 3.
                    if (MainActivity.sCmerchant.equals("HARI")) {
                        cStmt.setString("tCimage1", mAeimage.get(3));
                        cStmt.setString("tCimage2", mAeimage.get(4));
                        cStmt.setString("tCimage3", mAeimage.get(5));
                        cStmt.setString("tCimage4", mAeimage.get(6));
                    } else {
                        cStmt.setString("tCimage1", mAeimage.get(0));
                        cStmt.setString("tCimage2", mAeimage.get(1));
                        cStmt.setString("tCimage3", mAeimage.get(2));
                        cStmt.setString("tCimage4", mAeimage.get(3));
                    }
                    cStmt.setString("tCsizecode", Csizecode);
                    cStmt.setString("tMspec", Mspec);
                    cStmt.setString("tCcoldesc1", Ccoldesc1);
                    cStmt.setString("tCcoldesc2", Ccoldesc2);
                    cStmt.setString("tCcoldesc3", Ccoldesc3);
                    cStmt.setString("tCcoldesc4", Ccoldesc4);
                    cStmt.setString("tCcoldesc5", Ccoldesc5);
                    cStmt.setString("tCcoldesc6", Ccoldesc6);
                    cStmt.setString("tCcoldesc7", Ccoldesc7);
                    cStmt.setString("tCcoldesc8", Ccoldesc8);
                    cStmt.setString("tCcoldesc9", Ccoldesc9);
                    cStmt.setString("tCcoldesc10", Ccoldesc10);
                    cStmt.setString("tCcoldesc11", Ccoldesc11);
                    cStmt.setString("tCcoldesc12", Ccoldesc12);
                    cStmt.setString("tCcoldesc13", Ccoldesc13);
                    cStmt.setString("tCcoldesc14", Ccoldesc14);
                    cStmt.setString("tCcoldesc15", Ccoldesc15);
                    cStmt.setString("tCcoldesc16", Ccoldesc16);
                    cStmt.setString("tCcoldesc17", Ccoldesc17);
                    cStmt.setString("tCcoldesc18", Ccoldesc18);
                    cStmt.setString("tCcoldesc19", Ccoldesc19);
                    cStmt.setString("tCcoldesc20", Ccoldesc20);
                    cStmt.executeQuery();
                    cStmt.close();
                    connection.close();
                }
            } catch (Exception e) {
                Uresult = false;
                Toast.makeText(getApplicationContext(), "Upload Data Unsuccessful", Toast.LENGTH_SHORT).show();
                Log.d("Error", e.toString());
            }
            // Photos are uploaded whether or not the data call succeeded. For "HARI" they are
            // uploaded only when sLnew is set; other merchants always upload.
            if ((!MainActivity.sCmerchant.equals("HARI")) || sLnew) {
                for (int i = 0; i < 12; i++) {              //FTP
                    if (mAcamera.get(i)!=null) {
                        // A separate FTP session is opened, used and closed for each captured
                        // slot, and uploads go to /images under the slot's remote name.
                        if (MainActivity.ftpConnect(getApplicationContext(), MainActivity.sCftpip, MainActivity.sCuser.toLowerCase(), MainActivity.sCftppass, 21)) {
                            MainActivity.ftpChangeDirectory(getApplicationContext(), "/images");
                            if (!MainActivity.ftpUpload(getApplicationContext(), mAcamera.get(i), mAeimage.get(i))) {
                                Uresult = false;
                                Toast.makeText(getApplicationContext(), "Upload Picture Unsuccessful", Toast.LENGTH_SHORT).show();
                            }
                            MainActivity.ftpDisconnect();
                        } else {
                            Uresult = false;
                            Toast.makeText(getApplicationContext(), "Upload Picture Unsuccessful", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            // Uresult stays true only if the data call did not throw and every captured slot
            // uploaded.
            if (Uresult) {
                Toast.makeText(getApplicationContext(), "Upload Data successful", Toast.LENGTH_SHORT).show();
                // After success the form is cleared and Save stays disabled, so the next item
                // needs a new lookup.
                sCbarcode.setText("");
                sCdesc.setText("");
                sCedesc.setText("");
                sMspec.setText("");
                sNprice.setText("");
                sCsizecode.setSelection(0);
                for (int i = 0; i < 20; i++) {
                    mAcoldesc.get(i).setText("");
                }
                for (int i = 0; i < 12; i++) {
                    mAimage.get(i).setImageResource(R.mipmap.ic_launcher);
                }
                sCbarcode.requestFocus();
            } else {
                // After any failure the entered data stays on screen, and Save can be pressed
                // again to retry.
                saveBtn.setEnabled(true);
            }
        });

        Button btnscan = findViewById(R.id.scan_button);
        btnscan.setOnClickListener(view -> {
            // The chosen slot is reset to 0 before scanning.
            sNoption = 0;
            IntentIntegrator intentIntegrator = new IntentIntegrator(mActivity);
            intentIntegrator.setOrientationLocked(false);
            intentIntegrator.setCaptureActivity(CaptureActivityPortrait.class);
            // Stored so that BcodLauncher's handler can pass the same request code to the result
            // parser.
            mNrequest = IntentIntegrator.REQUEST_CODE;
            BcodLauncher.launch(intentIntegrator.createScanIntent());
        });

        sCedesc = findViewById(R.id.Cedesc);
        sMspec = findViewById(R.id.Mspec);
        sCbarcode = findViewById(R.id.Cbarcode);
        sCbarcode.setOnKeyListener((view, keyCode, keyEvent) -> {
            // Only the key-down of Enter runs a lookup; returning true consumes that event, while
            // other keys go on to the field.
            if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                try {
                    getBarcode(sCbarcode.getText().toString());
                } catch (IOException e) {
                    Log.d("Error", e.toString());
                }
                return true;
            }
            return false;
        });
    }

    /**
     * The toolbar's up arrow closes this screen.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each slot's capture writes to its own file, imageUp<slot>.jpg. Any old copy is deleted
     * first, so the camera always writes a new file.
     */
    private void dispatchTakePictureIntent() {
        // Same folder that onCreate makes sure exists.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS+"/"+MainActivity.sCpath);
        File file = new File(dir, "imageUp" + sNoption + ".jpg");
        if (file.exists ()) {
            if (!file.delete()) Log.d("Error", "Picture not found");
        }
        // The capture file is shared through this app's FileProvider authority, sCprogram +
        // ".provider".
        sCcamera = FileProvider.getUriForFile(this, MainActivity.sCprogram + ".provider", file);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to sCcamera, which the CameraLauncher
        // callback then reads back.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, sCcamera);
        // Only one capture can be pending at a time, since sCcamera and sNoption are single shared
        // values.
        CameraLauncher.launch(takePictureIntent);
    }


                                            //Get item details
    @SuppressLint("SetTextI18n")
    public static void getBarcode(String code) throws IOException {
        String color="";
        String size="";
        String Ccoldesc1="";
        String Ccoldesc2="";
        String Ccoldesc3="";
        String Ccoldesc4="";
        String Ccoldesc5="";
        String Ccoldesc6="";
        String Ccoldesc7="";
        String Ccoldesc8="";
        String Ccoldesc9="";
        String Ccoldesc10="";
        String Ccoldesc11="";
        String Ccoldesc12="";
        String Ccoldesc13="";
        String Ccoldesc14="";
        String Ccoldesc15="";
        String Ccoldesc16="";
        String Ccoldesc17="";
        String Ccoldesc18="";
        String Ccoldesc19="";
        String Ccoldesc20="";
        String Cdesc="";
        String Cedesc="";
        String Mspec="";
        String Csizecode="";
        String Cnewitm="";
        String Nprice="";
        // The names, the captured photos and the item are cleared before the lookup, so a failed
        // or empty lookup leaves nothing from the previous item.
        for (int i = 0; i < 12; i++) {
            mAeimage.set(i,"");
            mAcamera.set(i,null);
        }
        sCitem="";
        QuatatoConnection quatatoConnection = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        try {
            Connection connection = quatatoConnection.CONN();
            if (connection != null) {
                // query_barcode is called as a table function with the code as a bound parameter;
                // only its first row is used.
                String query = "SELECT * FROM [dbo].[query_barcode] (?)";
                PreparedStatement barcodeStatement = connection.prepareStatement(query);
                barcodeStatement.setString(1, code);
                ResultSet resultSet = barcodeStatement.executeQuery();
                // With no row, sCitem stays empty; the later steps still run, but no names are
                // built and the screen shows "not found".
                if (resultSet.next()) {
                    sCitem = resultSet.getString("Citem");
                    Cnewitm = resultSet.getString("Cnewitm");
                    color = resultSet.getString("Ccolor");
                    size = resultSet.getString("Csize");
                    sCshort_cd = resultSet.getString("Cshort_cd");
                    Cdesc = resultSet.getString("Cdesc");
                }
                resultSet.close();
                barcodeStatement.close();
                // The ecofl row, if present, supplies the listing text, spec, size code, price,
                // image base and matrix flag.
                PreparedStatement ecoflStatement = connection.prepareStatement("SELECT * FROM ecofl WHERE Citem = ?");
                ecoflStatement.setString(1, sCitem);
                resultSet = ecoflStatement.executeQuery();
                // sLnew is set here and cleared only when a row is found; the item-table step
                // below can clear it as well.
                sLnew=true;
                boolean Lmatrixc = false;
                if (resultSet.next()) {
                    Cedesc = resultSet.getString("Cdesc");
                    Mspec = resultSet.getString("Mspec");
                    Csizecode = resultSet.getString("Csizecode");
                    // Price text is stored as "rm" plus two decimals, so 12.5 becomes "rm12.50",
                    // which the price watcher already accepts.
                    Nprice = "rm"+String.format("%.2f",resultSet.getDouble("Nprice"));
                    // String.matches("") is true only for an empty string. A stored first image
                    // name gives the base: "AB12_20.JPG" becomes "ab12_20.jpg", then "ab12", and
                    // "AB12.jpg" becomes "ab12".
                    if (!resultSet.getString("Cimage1").matches("")) sCshort_cd = resultSet.getString("Cimage1").toLowerCase().replace(".jpg","").replace("_20","");
                    Lmatrixc = resultSet.getBoolean("Lmatrixc");
                    sLnew=false;
                }
                resultSet.close();
                ecoflStatement.close();
                // Slot names are "<base>.jpg" for slot 0 and "<base>_<n>.jpg" for the rest; a found
                // item with no ecofl row takes its short code as the base.
                // For the "HARI" merchant, slots from index 3 on add 17, so slot 3 is "_20"
                // and slot 11 is "_28"; for other merchants slot 1 is "_1".
                for (int i = 0; i < 12 && !sCitem.matches(""); i++) {
                    int n=i;
                    if (MainActivity.sCmerchant.equals("HARI") && i > 2) n+=17;
                    if (i==0) {
                        mAeimage.set(0,sCshort_cd+".jpg");
                    } else {
                        mAeimage.set(i, sCshort_cd + "_" + n + ".jpg");
                    }
                }
                // No ecofl entry: take the price from the location item table
                if (sLnew) {
                    // The location code is put inside square brackets with any "]" doubled, so
                    // "01" reads from [item01]. The lookup uses the Cnewitm value, not Citem.
                    PreparedStatement itemStatement = connection.prepareStatement("SELECT Nprice FROM [item" + pCloc.replace("]", "]]") + "] WHERE Citem = ?");
                    itemStatement.setString(1, Cnewitm);
                    resultSet = itemStatement.executeQuery();
                    // sLnew stays true only if the location table has no price either; in that
                    // case the price field stays empty.
                    sLnew=true;
                    if (resultSet.next()) {
                        Nprice = "rm"+String.format("%.2f",resultSet.getDouble("Nprice"));
                        sLnew=false;
                    }
                    resultSet.close();
                    itemStatement.close();
                }
                // The colour descriptions are loaded only when the ecofl row sets Lmatrixc.
                if (Lmatrixc) {
                    // Distinct colour and description pairs come back sorted by colour and then
                    // description.
                    PreparedStatement sizeStatement = connection.prepareStatement("SELECT Ccolor, Ccoldesc FROM eco_size WHERE Citem = ? GROUP BY Ccolor, Ccoldesc ORDER BY Ccolor, Ccoldesc");
                    sizeStatement.setString(1, sCitem);
                    resultSet = sizeStatement.executeQuery();
                    if (resultSet.next()) {
                        int n = 1;
                        do {
                            // Empty or null descriptions are skipped without using a field, and
                            // rows after the twentieth filled field are ignored. For example, rows
                            // (BLK,""), (BLK,Black), (RED,Red) fill field 1 with Black and field 2
                            // with Red.
                            if ((!((resultSet.getString("Ccoldesc") == null) || resultSet.getString("Ccoldesc").equals(""))))  {
                                if (n == 1) Ccoldesc1 = resultSet.getString("Ccoldesc");
                                if (n == 2) Ccoldesc2 = resultSet.getString("Ccoldesc");
                                if (n == 3) Ccoldesc3 = resultSet.getString("Ccoldesc");
                                if (n == 4) Ccoldesc4 = resultSet.getString("Ccoldesc");
                                if (n == 5) Ccoldesc5 = resultSet.getString("Ccoldesc");
                                if (n == 6) Ccoldesc6 = resultSet.getString("Ccoldesc");
                                if (n == 7) Ccoldesc7 = resultSet.getString("Ccoldesc");
                                if (n == 8) Ccoldesc8 = resultSet.getString("Ccoldesc");
                                if (n == 9) Ccoldesc9 = resultSet.getString("Ccoldesc");
                                if (n == 10) Ccoldesc10 = resultSet.getString("Ccoldesc");
                                if (n == 11) Ccoldesc11 = resultSet.getString("Ccoldesc");
                                if (n == 12) Ccoldesc12 = resultSet.getString("Ccoldesc");
                                if (n == 13) Ccoldesc13 = resultSet.getString("Ccoldesc");
                                if (n == 14) Ccoldesc14 = resultSet.getString("Ccoldesc");
                                if (n == 15) Ccoldesc15 = resultSet.getString("Ccoldesc");
                                if (n == 16) Ccoldesc16 = resultSet.getString("Ccoldesc");
                                if (n == 17) Ccoldesc17 = resultSet.getString("Ccoldesc");
                                if (n == 18) Ccoldesc18 = resultSet.getString("Ccoldesc");
                                if (n == 19) Ccoldesc19 = resultSet.getString("Ccoldesc");
                                if (n == 20) Ccoldesc20 = resultSet.getString("Ccoldesc");
                                n++;
                            }
                        }
                        while (resultSet.next());
                    }
                    resultSet.close();
                    sizeStatement.close();
                }
                connection.close();
            }
        } catch (Exception e) {
            // A failed lookup counts as no item, so nothing partial is shown or saved.
            sCitem = "";
            Toast.makeText(mActivity, e.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", e.toString());
        }

        // The screen is filled only when an item was found; otherwise it shows a not-found message,
        // saving is disabled and picture taking stays blocked through sLitem.
        if (!sCitem.matches("")) {
            // An empty listing description falls back to the item description from the barcode
            // lookup.
            saveBtn.setEnabled(true);
            sCdesc.setText(Cdesc);
            if (Cedesc.matches("")) sCedesc.setText(Cdesc);
            else sCedesc.setText(Cedesc);
            sMspec.setText(Mspec);
            sNprice.setText(Nprice);
            mAcoldesc.get(0).setText(Ccoldesc1);
            mAcoldesc.get(1).setText(Ccoldesc2);
            mAcoldesc.get(2).setText(Ccoldesc3);
            mAcoldesc.get(3).setText(Ccoldesc4);
            mAcoldesc.get(4).setText(Ccoldesc5);
            mAcoldesc.get(5).setText(Ccoldesc6);
            mAcoldesc.get(6).setText(Ccoldesc7);
            mAcoldesc.get(7).setText(Ccoldesc8);
            mAcoldesc.get(8).setText(Ccoldesc9);
            mAcoldesc.get(9).setText(Ccoldesc10);
            mAcoldesc.get(10).setText(Ccoldesc11);
            mAcoldesc.get(11).setText(Ccoldesc12);
            mAcoldesc.get(12).setText(Ccoldesc13);
            mAcoldesc.get(13).setText(Ccoldesc14);
            mAcoldesc.get(14).setText(Ccoldesc15);
            mAcoldesc.get(15).setText(Ccoldesc16);
            mAcoldesc.get(16).setText(Ccoldesc17);
            mAcoldesc.get(17).setText(Ccoldesc18);
            mAcoldesc.get(18).setText(Ccoldesc19);
            mAcoldesc.get(19).setText(Ccoldesc20);
            // With size handling on, the colour section shows only when the item has no colour,
            // and the size section only when it has no size.
            if (sLsize) {
                if (color.matches("")) sClayout4.setVisibility(View.VISIBLE);
                else sClayout4.setVisibility(View.GONE);
                if (size.matches("")) sClayout3.setVisibility(View.VISIBLE);
                else sClayout3.setVisibility(View.GONE);
            } else {
                sClayout3.setVisibility(View.GONE);
                sClayout4.setVisibility(View.GONE);
            }
            // A null size code from ecofl is treated as empty, and the spinner then goes back to
            // "None".
            if (Csizecode == null) Csizecode = "";
            if (sLsize && !Csizecode.isEmpty()) {
                for (int i = 0; i < sAsizecode.size(); i++) {
                    // Compares with matches, so the stored code is used as a pattern over the
                    // whole key; a plain code matches only an equal key. The spinner index is i +
                    // 1 because of the leading "None".
                    if (sAsizecode.get(i).matches(Csizecode)) {
                        sCsizecode.setSelection(i + 1);
                        break;
                    }
                }
            } else {
                sCsizecode.setSelection(0);
            }
            // Each slot's current web image is fetched in turn; any failure, such as a missing
            // file or an empty name, shows the default icon instead.
            for (int i = 0; i < 12; i++) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(MainActivity.sCwebsite+"/images/"+mAeimage.get(i)).openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    mAimage.get(i).setImageBitmap(BitmapFactory.decodeStream(input));
                } catch (Exception e) {
                    Log.d("Error", e.toString());
                    mAimage.get(i).setImageResource(R.mipmap.ic_launcher);
                }
            }
            // Photo slots respond to taps from here on, until a lookup fails.
            sLitem = true;
        } else {
            // Also used when the lookup threw. The previous item's fields stay on screen, but Save
            // and photo taking are disabled.
            sCdesc.setText("Item No found");
            saveBtn.setEnabled(false);
            sLitem = false;
        }
    }
}
