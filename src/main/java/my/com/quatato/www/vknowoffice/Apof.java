/*
 * Android screen for entering off-day records for one employee, whose number arrives in the intent
 * as "Cid". On creation it loads the employee's name and the list of off-day types from the
 * database. Choosing a type reloads the reason list and decides which date, time, hour, remark and
 * image sections show. Static fields hold the parallel code and flag lists and the image Uri,
 * which the camera, the gallery, the checks and the save all share. Save checks the visible
 * fields, inserts one row per filled date, uploads the image over FTP under each date's name, and
 * closes with RESULT_FIRST_USER.
 */
package my.com.quatato.www.vknowoffice;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import java.io.File;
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
 * Every database step opens its own connection from the MainActivity settings and closes it when
 * done; a failure shows the exception text in a toast and the screen carries on.
 */
public class Apof extends AppCompatActivity {

    /**
     * One listener serves all five date fields and writes into the field at index pNdate.
     */
    DatePickerDialog.OnDateSetListener mDpicker;
    /**
     * The five date fields are in order Ddate1 to Ddate5; index 0 is the first date, which the
     * camera and the OT type depend on.
     */
    private static ArrayList<EditText> mAdate;
    /**
     * Holds the last picked date. Every date picker opens at it, and the time picker takes its
     * default hour and minute from it.
     */
    Calendar mDcalendar;
    SimpleDateFormat mCsdf;
    /**
     * Index 0 to 4 of the date field that opened the date picker.
     */
    int pNdate;
    EditText mCtime1;
    TimePickerDialog mTimePicker;
    private static EditText mCremark;
    private static Spinner mCtype,mCreason,mNhour;
    /**
     * mAtype holds type codes in spinner order. mAreason and mAdesc_rsn hold reason codes and
     * their labels in the same order.
     */
    private static ArrayList<String> mAtype,mAreason,mAdesc_rsn;
    /**
     * Per-reason flags that say whether the image and remark sections are needed; they share their
     * index with mAreason.
     */
    private static ArrayList<Boolean> mAimage,mAremark;
    private static LinearLayout mLay_date2,mLay_date3,mLay_date4,mLay_date5,mLay_time,mLay_hour,mLay_remark,mLay_image;
    static private ActivityResultLauncher<Intent> CameraLauncher;
    /**
     * The image to upload, from the camera or the gallery; null means no image, which the save
     * check treats as missing.
     */
    static private Uri sCcamera;
    static private ImageButton Cimage1;
    static private ActivityResultLauncher<Intent> GalleryLauncher;
    static private ImageButton Cimage2;
    /**
     * Employee number from the intent. It is used as Cemp_no, as Cadd and inside the upload file
     * name.
     */
    static private String pCid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apof);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar mCactionbar = getSupportActionBar();
        mCactionbar.setDisplayHomeAsUpEnabled(true);
        mCactionbar.setTitle("Amend Off Day");// set the top title
        // A builder with no detect calls gives a VM policy that flags nothing, and it replaces any
        // earlier one.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        android.view.Display dpl = getWindowManager().getDefaultDisplay();
        android.graphics.Point x = new android.graphics.Point();
        dpl.getSize(x);

//GET DATA FROM INTENT
        Bundle extras = getIntent().getExtras();
        // requireNonNull throws if the intent carried no extras at all; a missing "Cid" key simply
        // gives null.
        pCid = Objects.requireNonNull(extras).getString("Cid");

//SHOW PROFILE
        QuatatoConnection CONNppf = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser,MainActivity.sCpass, MainActivity.sCip);
        try {
            Connection conn = CONNppf.CONN();
            if (conn != null){
                String query = "SELECT * FROM premp WHERE Cemp_no = ?";
                PreparedStatement statement = conn.prepareStatement(query);
                statement.setString(1, pCid);
                ResultSet rsremp = statement.executeQuery();
                // With several matching rows the last name wins; with none, Cname keeps its layout
                // text.
                while (rsremp.next()) {
                    ((TextView) findViewById(R.id.Cname)).setText(rsremp.getString("Cname"));
                }
                rsremp.close();
                statement.close();
                conn.close();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error",e.toString());
        }
        mCtype = findViewById(R.id.Ctype);
        mCreason = findViewById(R.id.Creason);
        // The order of the adds fixes each field's index, and the date loop and save loop rely on
        // it.
        mAdate= new ArrayList<>();
        mAdate.add(findViewById(R.id.Ddate1));
        mAdate.add(findViewById(R.id.Ddate2));
        mAdate.add(findViewById(R.id.Ddate3));
        mAdate.add(findViewById(R.id.Ddate4));
        mAdate.add(findViewById(R.id.Ddate5));
        mCtime1 = findViewById(R.id.Ctime1);
        mCremark = findViewById(R.id.Cremark);
        mNhour = findViewById(R.id.Nhour);
        mLay_date2 = findViewById(R.id.Cdate2);
        mLay_date3 = findViewById(R.id.Cdate3);
        mLay_date4 = findViewById(R.id.Cdate4);
        mLay_date5 = findViewById(R.id.Cdate5);
        mLay_time = findViewById(R.id.Ctime);
        mLay_hour = findViewById(R.id.Chour);
        mLay_remark = findViewById(R.id.lay_remark);
        mLay_image = findViewById(R.id.lay_image);
        Cimage1 = findViewById(R.id.Cimage1);
        Cimage2 = findViewById(R.id.Cimage2);
        pNdate = 0;
        // No image is chosen yet, so an image the save requires must be taken or picked first.
        sCcamera = null;

        // The camera writes into the file behind sCcamera, which is set before launch. Only a
        // RESULT_OK capture is shown; a cancelled one wrote no file, so sCcamera is cleared.
        CameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if(result.getResultCode() == Activity.RESULT_OK) {
                Cimage1.setImageURI(sCcamera);
            } else {
                sCcamera = null;
            }
        });


        // The result code is not checked; only a non-null data Intent replaces sCcamera. Whichever
        // of camera or gallery was used last is the image saved.
        GalleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            Intent data = result.getData();
            if (data != null) {
                sCcamera = data.getData();
                Cimage2.setImageURI(sCcamera);
            }
        });

      findViewById(R.id.Cimage2).setOnClickListener(view -> {
            Intent mCintent = new Intent(Intent.ACTION_PICK);
            mCintent.setType("image/*");
            GalleryLauncher.launch(mCintent);
        });


//FILL IN TYPE SPINNER
        mAtype = new ArrayList<>();
        // Spinner labels. For example, Ccode A1 with Cdesc Sample gives "(A1)Sample", while mAtype
        // keeps just "A1" at the same index.
        ArrayList<String> mAcode = new ArrayList<>();

        QuatatoConnection CONNspr = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser,MainActivity.sCpass, MainActivity.sCip);
        try {
            Connection conn = CONNspr.CONN();
            if (conn != null) {
                // Calls the stored procedure with the named parameter tCid. If the call fails,
                // both lists stay empty and the type spinner shows nothing.
                final CallableStatement callStmt = conn.prepareCall("{call dbo.hq_proff(?)}",ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                callStmt.setString("tCid", pCid);
                ResultSet rsoff = callStmt.executeQuery();
               // The if and do-while read every row once, just as a plain while loop would.
               if (rsoff.next()) {
                  do {
                      mAtype.add(rsoff.getString("Ccode"));
                      mAcode.add("(" + rsoff.getString("Ccode") + ")" + rsoff.getString("Cdesc"));
                  } while (rsoff.next());
              }
              rsoff.close();
              callStmt.close();
              conn.close();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error",e.toString());
        }
        // Built from mAcode, so spinner position i matches mAtype.get(i).
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, mAcode);
        mCtype.setAdapter(arrayAdapter);

//DATE picker
        mCsdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        mDcalendar = Calendar.getInstance();
        mDcalendar.setTime(new Date());
        // DatePicker months are zero-based like Calendar.MONTH. Day 5 with month index 2 formats
        // as "05/03/<year>". Only the date fields of mDcalendar change, so its time of day stays
        // as it was.
        mDpicker = (datePicker, year, month, day) -> {
            mDcalendar.set(Calendar.YEAR, year);
            mDcalendar.set(Calendar.MONTH, month);
            mDcalendar.set(Calendar.DAY_OF_MONTH, day);
            mAdate.get(pNdate).setText(mCsdf.format(mDcalendar.getTime()));
        };
        // pos is captured per field so the shared mDpicker knows which field to fill.
        for(int i = 0; i < 5; i++) {
            final int pos = i;
            mAdate.get(i).setOnClickListener(view -> {
                pNdate = pos;
                // The dialog starts at the last picked date, not at the date already shown in this
                // field.
                new DatePickerDialog(view.getContext(), mDpicker, mDcalendar.get(Calendar.YEAR), mDcalendar.get(Calendar.MONTH),
                        mDcalendar.get(Calendar.DAY_OF_MONTH)).show();
            });
        }

//HOUR
        mCtime1.setOnClickListener(view -> {
            // The defaults are the time of day from when mDcalendar was last set to now, at
            // creation or on choosing OT.
            int hour = mDcalendar.get(Calendar.HOUR_OF_DAY);
            int minute = mDcalendar.get(Calendar.MINUTE);
            if (!mCtime1.getText().toString().isEmpty()) {
                try {
                    // Existing text is read as HH at 0-2 and mm at 3-5, so "09:30:00" gives 9 and
                    // 30. If the minute part fails, the parsed hour is kept with the default
                    // minute.
                    hour = Integer.parseInt(mCtime1.getText().toString().substring(0, 2));
                    minute = Integer.parseInt(mCtime1.getText().toString().substring(3, 5));

                }catch (NumberFormatException nfe) {
                    Log.d("Error",nfe.toString());
                }
            }
            mTimePicker = new TimePickerDialog(Apof.this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute)
                {
                    // Pads each part to two digits, so 7 and 5 become "07:05:00". Seconds are
                    // always 00.
                    String hourString = String.valueOf(hourOfDay);
                    if (String.valueOf(hourOfDay).length() < 2)
                        hourString = '0'+hourString;
                    String minString = String.valueOf(minute);
                    if (String.valueOf(minute).length() < 2)
                        minString = '0'+minString;
                    mCtime1.setText(hourString + ":" + minString + ":" + "00");
                }
            }, hour, minute, true);
            mTimePicker.setTitle("Select Time");
            mTimePicker.show();

        });

        // Eleven half-hour steps from 0.0 to 5.0. The chosen text is saved as Nhour whatever the
        // type.
        ArrayList<String> mAhour = new ArrayList<>();
        mAhour.add("0.0");
        mAhour.add("0.5");
        mAhour.add("1.0");
        mAhour.add("1.5");
        mAhour.add("2.0");
        mAhour.add("2.5");
        mAhour.add("3.0");
        mAhour.add("3.5");
        mAhour.add("4.0");
        mAhour.add("4.5");
        mAhour.add("5.0");
        ArrayAdapter<String> arrayAdapter1 = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, mAhour);
        mNhour.setAdapter(arrayAdapter1);

// when select Ctype
        mCtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Fresh lists on every type change, so the reason listener never sees another
                // type's flags.
                mAreason = new ArrayList<>();
                mAdesc_rsn = new ArrayList<>();
                mAimage = new ArrayList<>();
                mAremark = new ArrayList<>();
// filling reason spinner based on type of off day
                QuatatoConnection CONNspr = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser,MainActivity.sCpass, MainActivity.sCip);
                try {
                    Connection conn = CONNspr.CONN();
                    if (conn != null) {
                        // Reasons for the selected type code, ordered by Creason, which gives the
                        // order of the reason spinner.
                        String query = "SELECT * FROM prreason WHERE Ccode = ? ORDER BY Creason";
                        PreparedStatement statement = conn.prepareStatement(query);
                        statement.setString(1, mAtype.get(position));
                        ResultSet rsrsn = statement.executeQuery();
                        if(rsrsn.next()) {
                            do {
                                mAreason.add(rsrsn.getString("Creason"));
                                mAdesc_rsn.add(rsrsn.getString("Cdesc"));
                                mAimage.add(rsrsn.getBoolean("Limage"));
                                mAremark.add(rsrsn.getBoolean("Lremark"));
                                // The first reason sets the image and remark sections, because the
                                // reason spinner starts at position 0. With no reasons both
                                // sections keep their earlier visibility.
                                if (mAimage.size() == 1) {
                                    if (mAimage.get(0)) {
                                        mLay_image.setVisibility(View.VISIBLE);
                                    } else {
                                        mLay_image.setVisibility(View.GONE);
                                    }
                                }
                                if (mAremark.size() == 1) {
                                    if (mAremark.get(0)) {
                                        mLay_remark.setVisibility(View.VISIBLE);
                                    } else {
                                        mLay_remark.setVisibility(View.GONE);
                                    }
                                }
                            } while (rsrsn.next());
                        }
                        rsrsn.close();
                        statement.close();
                        conn.close();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                    Log.d("Error",e.toString());
                }
                // The labels drive the spinner, so its positions match mAreason, mAimage and
                // mAremark.
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, mAdesc_rsn);
                mCreason.setAdapter(arrayAdapter);
//show time and hours
                if (mAtype.get(position).equals("MT") || mAtype.get(position).equals("BKTT")) {
                    mLay_time.setVisibility(View.VISIBLE);
                    mLay_hour.setVisibility(View.GONE);
                } else {
                    if (mAtype.get(position).equals("TO")) {
                        mLay_time.setVisibility(View.GONE);
                        mLay_hour.setVisibility(View.VISIBLE);
                    } else {
                        mLay_time.setVisibility(View.GONE);
                        mLay_hour.setVisibility(View.GONE);
                    }
                }
//show date
                if(mAtype.get(position).equals("CB") || mAtype.get(position).equals("CBS") || mAtype.get(position).equals("TO")  || mAtype.get(position).equals("OT") ) {
                    mLay_date2.setVisibility(View.GONE);
                    mLay_date3.setVisibility(View.GONE);
                    mLay_date4.setVisibility(View.GONE);
                    mLay_date5.setVisibility(View.GONE);
                } else {
                    mLay_date2.setVisibility(View.VISIBLE);
                    mLay_date3.setVisibility(View.VISIBLE);
                    mLay_date4.setVisibility(View.VISIBLE);
                    mLay_date5.setVisibility(View.VISIBLE);
                }
                // OT fixes date 1 to today and locks it. mDcalendar is reset to now, so later
                // pickers open at today.
                if (mAtype.get(position).equals("OT")) {
                    mCsdf = new SimpleDateFormat("dd/MM/yyyy" , Locale.US);
                    mDcalendar = Calendar.getInstance();
                    mDcalendar.setTime(new Date());
                    mAdate.get(0).setText(mCsdf.format(mDcalendar.getTime()));
                    mAdate.get(0).setEnabled(false);
                } else {
                    // Any other type unlocks date 1 but keeps the text OT wrote there.
                    mAdate.get(0).setEnabled(true);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        mCreason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
//show image upload
                    if (mAimage.get(position)) {
                        mLay_image.setVisibility(View.VISIBLE);
                    } else {
                        mLay_image.setVisibility(View.GONE);
                    }

                    if (mAremark.get(position)) {
                        mLay_remark.setVisibility(View.VISIBLE);
                    } else {
                        mLay_remark.setVisibility(View.GONE);
                    }

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        Cimage1.setOnClickListener(view -> dispatchTakePictureIntent());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Leaving by Up returns the same result code as a completed save.
            setResult(RESULT_FIRST_USER);
            finish();
            return true;
        }

        if (id == R.id.menu_save) {
            // pNvalid works as a flag, and 0 means a check failed. Every check runs, so each problem
            // shows its own message.
            int pNvalid = 1;
//IF CHECK ERROR pNvalid=0

//check Ctime must not blank
            if (mLay_time.getVisibility() == View.VISIBLE &&
                    mCtime1.getText().toString().isEmpty()) {
                Toast.makeText(getApplicationContext(), "Time cant accept blank", Toast.LENGTH_SHORT).show();
                pNvalid = 0;
            }
//remark must not blank
            if (mLay_remark.getVisibility() == View.VISIBLE &&
                    mCremark.getText().toString().isEmpty()) {
                Toast.makeText(getApplicationContext(), "Remark cant accept blank", Toast.LENGTH_SHORT).show();
                pNvalid = 0;
            }
            if(mLay_image.getVisibility() == View.VISIBLE &&
                    sCcamera==null) {
                Toast.makeText(getApplicationContext(), "Image must be upload", Toast.LENGTH_SHORT).show();
                pNvalid = 0;
            }
            if (pNvalid!=0) {
                // Cloc is the empty string when the preference was never stored.
                SharedPreferences prefs = getApplicationContext().getSharedPreferences(MainActivity.sCprefer, MODE_PRIVATE);
                String Cloc = prefs.getString("Cloc", "");
                QuatatoConnection CONN = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser,MainActivity.sCpass, MainActivity.sCip);
                try {
                    Connection conn = CONN.CONN();
                    if (conn!=null) {
                        String Creason = "";
                        // A type with no reasons saves an empty Ccode_rsn.
                        if (!mAreason.isEmpty()) {
                            Creason = mAreason.get(mCreason.getSelectedItemPosition());
                        }
                        // Each non-empty date field gives its own row. With dates 1 and 3 filled,
                        // two rows are inserted and the image is uploaded twice.
                        for(int i = 0; i < 5; i++){
                            if (!mAdate.get(i).getText().toString().isEmpty()){
                                String query;
                                // The time types add a Ctime column, so the statement has 9
                                // parameters instead of 8.
                                boolean withTime = mAtype.get(mCtype.getSelectedItemPosition()).equals("MT") || mAtype.get(mCtype.getSelectedItemPosition()).equals("BKTT");
                                if (withTime) {
                                    // The table lives in the merchant's "_daily" database. CONVERT
                                    // style 103 reads dd/mm/yyyy, the format the date fields use,
                                    // and GETDATE stamps Dadd on the server.
                                    query = "INSERT INTO " + MainActivity.sCmerchant + "_daily.dbo.proff (Ddate, Cloc, Cemp_no, Ctype, Cadd, Dadd, Ctime, Nhour, Cremark, Ccode_rsn)" +
                                            " VALUES (CONVERT(DATE,?,103),?,?,?,?,GETDATE(),?,?,?,?)";
                                } else {
                                    query = "INSERT INTO " + MainActivity.sCmerchant + "_daily.dbo.proff (Ddate, Cloc, Cemp_no, Ctype, Cadd, Dadd, Nhour, Cremark, Ccode_rsn)" +
                                            " VALUES (CONVERT(DATE,?,103),?,?,?,?,GETDATE(),?,?,?)";
                                }
                                PreparedStatement statement = conn.prepareStatement(query);
                                // n moves the later parameters past the optional Ctime slot.
                                // Without a time Nhour is parameter 6; with one it is parameter 7.
                                int n = 1;
                                statement.setString(n++, mAdate.get(i).getText().toString());
                                statement.setString(n++, Cloc);
                                statement.setString(n++, pCid);
                                statement.setString(n++, mAtype.get(mCtype.getSelectedItemPosition()));
                                // The employee number is stored again as Cadd.
                                statement.setString(n++, pCid);
                                if (withTime) {
                                    statement.setString(n++, mCtime1.getText().toString());
                                }
                                statement.setString(n++, String.valueOf(mNhour.getSelectedItem()));
                                statement.setString(n++, mCremark.getText().toString());
                                statement.setString(n, Creason);
                                statement.execute();
                                statement.close();
// prepare to upload camera picture
                                Date mCdate = new Date();
                                String strdate = mAdate.get(i).getText().toString();
                                try {
                                    mCdate = new SimpleDateFormat("dd/MM/yyyy").parse(strdate);
                                } catch (ParseException e) {
                                    Log.d("Error",e.toString());
                                }
                                // The upload runs whenever an image is set, even if the current
                                // reason hides the image section.
                                if (sCcamera != null) {
                                    Date date = new Date(mCdate.getTime());
                                    SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
                                    // The upload name is yyyyMMdd_<pCid>_<type>.jpg, as Apofbrow shows it.
                                    // The same image is uploaded once per saved date, each time
                                    // under that date's name.
                                    String formattedDate = format1.format(date);
//upload picture
                                    if (MainActivity.ftpConnect(getApplicationContext(), MainActivity.sCftpip, MainActivity.sCuser.toLowerCase(), MainActivity.sCftppass, 21)) {
                                        MainActivity.ftpChangeDirectory(getApplicationContext(), "/offday");
                                        if (!MainActivity.ftpUpload(getApplicationContext(), sCcamera, formattedDate + "_" + pCid + "_" + mAtype.get(mCtype.getSelectedItemPosition()) + ".jpg")) {
                                            Toast.makeText(getApplicationContext(), "Upload Picture Unsuccessful", Toast.LENGTH_SHORT).show();
                                        }
                                        MainActivity.ftpDisconnect();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Upload Picture Unsuccessful", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                        // Only reached when every insert succeeded.
                        conn.close();
                    }
                } catch (Exception e) {
                    // Returning here keeps the screen open. Rows inserted before the exception are
                    // not undone here.
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                    return true;
                }
                // The screen closes with result 1 unless the save threw, which stays on the screen.
                setResult(RESULT_FIRST_USER);
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void dispatchTakePictureIntent() {
        // The camera needs date 1 first; without it a toast shows and the camera does not open.
        if (mAdate.get(0).getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), "Select Date" , Toast.LENGTH_SHORT).show();
        } else{
            // The photo is always written to offday.jpg under the public Documents/<sCpath>
            // folder, which is reused on every capture.
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/" + MainActivity.sCpath);
            File file = new File(storageDir,  "offday.jpg");
            boolean deleted;
            // The earlier photo is deleted first; if that fails, only a log line is written and
            // the camera still opens.
            if(file.exists()) {
                deleted = file.delete();
                if (!deleted) {
                    Log.d("Error","Picture not found");
                }
            }
            // sCcamera is set before launch so CameraLauncher can show the file. getUriForFile
            // throws IllegalArgumentException if no provider with this authority covers the path.
            sCcamera = FileProvider.getUriForFile(this, MainActivity.sCprogram + ".provider", file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, sCcamera);
            CameraLauncher.launch(intent);
        }
    }

}
