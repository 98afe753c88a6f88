/*
 * Records void entries for one location and date, each backed by a picture uploaded over FTP. The
 * location and date arrive as intent extras and key every query here. The camera and gallery
 * buttons first check that an amount was typed, then launch a capture or a pick. Both result
 * launchers upload the image to the FTP /void directory under a generated name and insert a
 * voiddet row with that name. They then clear the amount and call DisplayItem. DisplayItem reloads
 * the rows through hq_voiditem into the grid, where a tap either views the image or deletes the
 * row after confirmation.
 */
package my.com.quatato.www.vknowoffice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class Void_s extends AppCompatActivity {
    /**
     * Taken from the launching intent. Every insert, delete and hq_voiditem call uses them to
     * select the records.
     */
    private static String pCloc, pDdate;
    /**
     * URI of the picture to upload, shared by both launchers. The camera button sets it to the
     * FileProvider URI of void.jpg before launching; the gallery result sets it from the returned
     * data.
     */
    private static Uri sCcamera;
    private static ActivityResultLauncher<Intent> GalleryLauncher;
    private static ActivityResultLauncher<Intent> QuatatoLauncher;
    ExpandableHeightGridView gvproduct;
    ArrayList<DataViewList> DataQtyList;
    DataDetailAdapter adapter;
    Activity mActivity;
    EditText mNamt;
    /**
     * Its text picks the insert form. "Amount" records the amount typed in mNamt; any other text
     * is stored as the voucher value with a 0.00 amount.
     */
    TextView mCscan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.void_s);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Void Detail");

        mActivity = this;
        // Replaces the process VM policy with one that has no checks enabled.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        mNamt = findViewById(R.id.Namt);
        mCscan = findViewById(R.id.Cscan);

        // requireNonNull throws if the activity was started without extras, so the Cloc extra is
        // required.
        pCloc = Objects.requireNonNull(getIntent().getExtras()).getString("Cloc");
        pDdate = getIntent().getExtras().getString("Ddate");

        // The picked image's URI is in the result data. If the user backs out, data is null and
        // nothing is uploaded.
        GalleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            Intent data = result.getData();
            // Handle the Intent
            sCcamera = data != null ? data.getData() : null;
            if (sCcamera != null) {
                // Name = 14-digit timestamp + merchant + location + date with dashes removed +
                // user id + ".jpg". The timestamp to the second keeps repeated uploads for the
                // same record from sharing a name.
                String pCfile = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date())+
                        MainActivity.sCmerchant+pCloc+pDdate.replace("-","")+MainActivity.sCid+".jpg";
                // Logs in to the FTP server with the lower-cased database user on port 21, the
                // standard FTP port.
                if (MainActivity.ftpConnect(getApplicationContext(),MainActivity.sCftpip,
                        MainActivity.sCuser.toLowerCase(),MainActivity.sCftppass,21)) {
                    MainActivity.ftpChangeDirectory(getApplicationContext(), "/void");
                    boolean bproceed=MainActivity.ftpUpload(getApplicationContext(),sCcamera,pCfile);
                    if (bproceed){
                        QuatatoConnection connectionclass = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                                MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                        try {
                            Connection con = connectionclass.CONN();
                            if (con != null) {
                                PreparedStatement stmt;
                                // Any text other than "Amount" is stored in the last column with
                                // amount 0.00. "Amount" stores the typed amount and a null last
                                // column. The image name goes in a different column position in
                                // each form.
                                if (!mCscan.getText().toString().equals("Amount")) {
                                    stmt = con.prepareStatement("INSERT INTO " + MainActivity.sCmerchant +
                                            "_daily.dbo.voiddet VALUES (?,?,0.00,?,GETDATE(),?)");
                                    stmt.setString(1, pDdate);
                                    stmt.setString(2, pCloc);
                                    stmt.setString(3, pCfile);
                                    stmt.setString(4, mCscan.getText().toString());
                                }else {
                                    stmt = con.prepareStatement("INSERT INTO " + MainActivity.sCmerchant +
                                            "_daily.dbo.voiddet VALUES (?,?,?,?,GETDATE(), null)");
                                    stmt.setString(1, pDdate);
                                    stmt.setString(2, pCloc);
                                    stmt.setString(3, mNamt.getText().toString());
                                    stmt.setString(4, pCfile);
                                }
                                stmt.execute();
                                stmt.close();
                                con.close();
                                // After a successful insert the form returns to amount mode, so
                                // the next upload needs a typed amount again.
                                mCscan.setText("Amount");
                                mNamt.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), ex.toString(),Toast.LENGTH_SHORT).show();
                            Log.d("Error", ex.toString());
                        }
                    }else{
                        Toast.makeText(getApplicationContext(), "Upload Picture Unsuccessful",Toast.LENGTH_SHORT).show();
                    }
                    // Runs whether or not the upload succeeded, once the connection was opened.
                    MainActivity.ftpDisconnect();
                }else{
                    Toast.makeText(getApplicationContext(), "Upload Picture Unsuccessful",Toast.LENGTH_SHORT).show();
                }
                // Clears the amount and refreshes the list after every attempt, even a failed one.
                mNamt.setText("");
                DisplayItem();
            }
        });

        QuatatoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // The camera writes to the file given in EXTRA_OUTPUT, so the result carries no data.
            // Only RESULT_OK and the URI set before launch are checked.
            if (result.getResultCode() == RESULT_OK && sCcamera != null) {
                String pCfile = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date())+
                        MainActivity.sCmerchant+pCloc+pDdate.replace("-","")+MainActivity.sCid+".jpg";
                if (MainActivity.ftpConnect(getApplicationContext(),MainActivity.sCftpip,
                        MainActivity.sCuser.toLowerCase(),MainActivity.sCftppass,21)) {
                    MainActivity.ftpChangeDirectory(getApplicationContext(), "/void");
                    // From here on, the upload, insert and reset steps are the same as in the
                    // gallery handler.
                    boolean bproceed=MainActivity.ftpUpload(getApplicationContext(),sCcamera,pCfile );
                    if (bproceed){
                        QuatatoConnection connectionclass = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                                MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                        try {
                            Connection con = connectionclass.CONN();
                            if (con != null) {
                                PreparedStatement stmt;
                                if (!mCscan.getText().toString().equals("Amount")) {
                                    stmt = con.prepareStatement("INSERT INTO " + MainActivity.sCmerchant +
                                            "_daily.dbo.voiddet VALUES (?,?,0.00,?,GETDATE(),?)");
                                    stmt.setString(1, pDdate);
                                    stmt.setString(2, pCloc);
                                    stmt.setString(3, pCfile);
                                    stmt.setString(4, mCscan.getText().toString());
                                }else{
                                    stmt = con.prepareStatement("INSERT INTO " + MainActivity.sCmerchant +
                                            "_daily.dbo.voiddet VALUES (?,?,?,?,GETDATE(), null)");
                                    stmt.setString(1, pDdate);
                                    stmt.setString(2, pCloc);
                                    stmt.setString(3, mNamt.getText().toString());
                                    stmt.setString(4, pCfile);
                                }
                                stmt.execute();
                                stmt.close();
                                con.close();
                                mCscan.setText("Amount");
                                mNamt.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), ex.toString(),Toast.LENGTH_SHORT).show();
                            Log.d("Error", ex.toString());
                        }
                    }else{
                        Toast.makeText(getApplicationContext(), "Upload Picture Unsuccessful",Toast.LENGTH_SHORT).show();
                    }
                    MainActivity.ftpDisconnect();
                }else{
                    Toast.makeText(getApplicationContext(), "Upload Picture Unsuccessful",Toast.LENGTH_SHORT).show();
                }
                mNamt.setText("");
                DisplayItem();
            }
        });

        ImageButton ibCamera = findViewById(R.id.cameraButton);
        ibCamera.setOnClickListener(view -> {
            // Empty or unparseable input leaves pNamt at 0.0, so the amount check below rejects
            // it.
            Double pNamt=0.0;
            String input = mNamt.getText().toString();
            if (!input.isEmpty()) {
                try {
                    pNamt = Double.parseDouble(input);
                } catch (NumberFormatException ex) {
                    Log.d("Error", ex.toString());
                }
            }
            // In amount mode, "12.50" passes while "", "0" or "abc" show the prompt. When mCscan
            // holds other text, no amount is needed.
            if (!(pNamt > 0) && (mCscan.getText().toString().equals("Amount"))){
                Toast.makeText(getApplicationContext(), "Pls keyin the amount", Toast.LENGTH_SHORT).show();
                return;
            }

            // Deletes the previous capture so void.jpg holds only the new photo.
            File voucherfile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/" + MainActivity.sCpath), "void.jpg");
            if(voucherfile.exists()) {
                if (!voucherfile.delete()) Log.d("Error", "Picture not found");
            }
            // The authority must match a FileProvider declared for the app under
            // MainActivity.sCprogram + ".provider", or getUriForFile throws.
            sCcamera = FileProvider.getUriForFile(this, MainActivity.sCprogram + ".provider", voucherfile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, sCcamera);
            QuatatoLauncher.launch(intent);
        });


        ImageButton ibGallery = findViewById(R.id.attachButton);
        ibGallery.setOnClickListener(view -> {
            Double pNamt=0.0;
            String input = mNamt.getText().toString();
            if (!input.isEmpty()) {
                try {
                    pNamt = Double.parseDouble(input);
                } catch (NumberFormatException ex) {
                    Log.d("Error", ex.toString());
                }
            }
            if (!(pNamt > 0) && (mCscan.getText().toString().equals("Amount"))){
                Toast.makeText(getApplicationContext(), "Pls keyin the amount", Toast.LENGTH_SHORT).show();
                return;
            }


            // Opens an image picker. Its result goes to GalleryLauncher, which takes the URI from
            // the returned data.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            GalleryLauncher.launch(intent);
        });

// my GridView
        try {

            gvproduct = findViewById(R.id.ItemList);
            gvproduct.setOnItemClickListener((parent, view, position, id) -> {
                // Tapping the image view opens the stored picture, which is read from the
                // website's /void folder under the row's file name.
                if (view.getId() == R.id.BtnImage) {
                    String pCurl = MainActivity.sCwebsite + "/void/" + DataQtyList.get(position).Citem;
                    // The built HTML, not a URL, is passed as the "Curl" extra to the webview
                    // activity.
                    String pChtml = "<html><body><img src=\"" + pCurl + "\" width=\"100%\" height=\"100%\"\"/></body></html>";
                    Intent intent = new Intent(this, webview.class);
                    intent.putExtra("Curl", pChtml);
                    intent.putExtra("Ctitle", "Image");
                    startActivity(intent);
                    return;
                }
                // Any other tap on a row asks for confirmation before deleting it.
                AlertDialog.Builder builder = new AlertDialog.Builder(Void_s.this);
                builder.setMessage("Are you sure to delete this record?");
                builder.setTitle("Delete This");
                builder.setIcon(android.R.drawable.ic_menu_delete);
                builder.setPositiveButton(
                        "YES",
                        (dialog, which) -> {
                            QuatatoConnection connectionclass = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                                    MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                            try {
                                Connection con = connectionclass.CONN();
                                if (con != null) {
                                    // A row is matched by date, location and image name. The image
                                    // name comes from the clicked row's Citem.
                                    PreparedStatement stmt = con.prepareStatement("DELETE " + MainActivity.sCmerchant +
                                            "_daily.dbo.voiddet WHERE Ddate =? AND Cloc =? AND Cimage =?");
                                    stmt.setString(1, pDdate);
                                    stmt.setString(2, pCloc);
                                    stmt.setString(3, DataQtyList.get(position).Citem);
                                    stmt.execute();

                                    stmt.close();
                                    con.close();
                                }
                            } catch (Exception ex) {
                                Log.d("Error", ex.toString());
                            }
                            // The list is refreshed after YES even if the delete failed; NO just
                            // closes the dialog.
                            DisplayItem();
                        });

                builder.setNegativeButton(
                        "NO",
                        null);

                builder.create().show();
            });

        } catch (Exception ex) {
            Log.d("Error", ex.toString());
        }

        DisplayItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            setResult(RESULT_FIRST_USER);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void DisplayItem() {
        // Replaces the list on each call, so click positions always refer to the latest load.
        DataQtyList = new ArrayList<>();
        QuatatoConnection connectionclass = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        try {
            Connection con = connectionclass.CONN();
            if (con != null) {

                CallableStatement stmt = con.prepareCall("{call dbo.hq_voiditem(?,?)}",
                        ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);

                stmt.setString("tDdate", pDdate);
                stmt.setString("tCloc", pCloc);
                ResultSet rs = stmt.executeQuery();

                if (rs.next()) {
                    do {
                        // Each row keeps the "VOID" tag, the image name, the voucher value and the
                        // amount. The other text slots are blank and the other numbers are 0.0.
                        DataViewList dataQty = new DataViewList("VOID",rs.getString("Cimage"),"","",
                                rs.getString("Cvoucher"), "","",0.0,0.0, 0.0,rs.getDouble("Namt"));
                        DataQtyList.add(dataQty);

                    } while (rs.next());
                }
                rs.close();

                stmt.close();
                con.close();
            }
        } catch (Exception ex) {
            Log.d("Error", ex.toString());
        }
        // If no connection is returned or an error occurs, the grid shows an empty or partial
        // list.
        adapter = new DataDetailAdapter(this, DataQtyList);
        gvproduct.setAdapter(adapter);
        gvproduct.setExpanded(true);
        gvproduct.setFocusable(false);
    }
}
