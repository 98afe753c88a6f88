/*
 * Records bank-in payments for one location and date taken from the launching Intent, each backed
 * by a photo from the camera or the gallery. The payment-type spinner reloads the bank-account
 * spinner from hq_bankloc on every selection. The camera and attach buttons start their launchers
 * only when the amount is non-zero. Each launcher callback uploads the image over FTP through
 * MainActivity's helpers, inserts a paydet row only if the upload succeeds, then clears the amount
 * and calls DisplayItem, which reloads the grid from hq_bankitem. Tapping a grid row either shows
 * its image in a web view or deletes it after confirmation.
 */
package my.com.quatato.www.vknowoffice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class Bank extends AppCompatActivity
{
    Activity mActivity;
    /**
     * Holds the chosen bank-in date. It starts as today and the picker updates it, so reopening
     * the picker starts on the last choice.
     */
    Calendar mDcalendar;
    DatePickerDialog.OnDateSetListener mDpicker;
    EditText mDbank, mNamt;
    Spinner mCtype, mCbank;
    /**
     * Shows the date as dd/MM/yyyy. The inserts pass this text to CONVERT(DATE, ?, 103), which
     * parses day/month/year, so this pattern and that style must stay in step.
     */
    SimpleDateFormat mCsdf;
    /**
     * Static copies of the Cloc and Ddate extras. They key every load, insert and delete, and both
     * are built into every uploaded file name.
     */
    private static String pCloc, pDdate;
    LinearLayout mClay_bank;
    /**
     * The image to upload: a FileProvider URI for the camera's output file, or the URI returned by
     * the gallery. The click handler or the gallery callback sets it, and the upload code reads
     * it.
     */
    private static Uri sCcamera;
    /**
     * Rows shown in the grid, rebuilt by DisplayItem. The click and delete handlers index it by
     * grid position, so it must stay in the adapter's order.
     */
    ArrayList <DataViewList> DataQtyList;
    DataDetailAdapter adapter;
    ExpandableHeightGridView gvproduct;
    /**
     * Parallel lists filled together from hq_bankloc. The bank spinner shows the descriptions, and
     * the insert takes the account at the same spinner position.
     */
    private static ArrayList<String> mAbankacc, mAbankdesc;
    private static ActivityResultLauncher<Intent> QuatatoLauncher;
    private static ActivityResultLauncher<Intent> GalleryLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bank);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Bankin Detail");

        mClay_bank = findViewById(R.id.lay_bank);
        mActivity = Bank.this;
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // requireNonNull throws if the activity starts with no extras. Bankbrow supplies both
        // Ddate and Cloc.
        pCloc = Objects.requireNonNull(getIntent().getExtras()).getString("Cloc");
        pDdate = getIntent().getExtras().getString("Ddate");

        mDbank = findViewById(R.id.Dbank);
        mCsdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        mDcalendar = Calendar.getInstance();
        mDcalendar.setTime(new Date());
        mDbank.setText(mCsdf.format(mDcalendar.getTime()));

        // DatePickerDialog reports a zero-based month, which matches Calendar.MONTH, so it is
        // passed through unchanged.
        mDpicker = (picker, year, month, day) ->
        {
            mDcalendar.set(Calendar.YEAR, year);
            mDcalendar.set(Calendar.MONTH, month);
            mDcalendar.set(Calendar.DAY_OF_MONTH, day);
            mDbank.setText(mCsdf.format(mDcalendar.getTime()));
        };
        // The dialog opens on the date currently held in mDcalendar, not always today.
        mDbank.setOnClickListener(view -> new DatePickerDialog(view.getContext(), mDpicker, mDcalendar.get(Calendar.YEAR), mDcalendar.get(Calendar.MONTH), mDcalendar.get(Calendar.DAY_OF_MONTH)).show());

        mCtype = findViewById(R.id.Ctype);
        mCbank = findViewById(R.id.Cbank);
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("Cash");
        arrayList.add("Credit");
        arrayList.add("Coupon");
        // Speedpay is offered only when the merchant code equals HARI.
        if (MainActivity.sCmerchant.equals("HARI"))
        {
            arrayList.add("Speedpay");
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, arrayList);
        mCtype.setAdapter(arrayAdapter);
        mCtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Coupon hides the bank layout because coupon rows are inserted with a null bank
                // account.
                if (mCtype.getSelectedItem().toString().equals("Coupon"))
                {
                    mClay_bank.setVisibility(View.GONE);
                } else
                {
                    mClay_bank.setVisibility(View.VISIBLE);
                }

                // Both lists are recreated on each selection so accounts from the previous type do
                // not linger. If there are zero rows, the bank spinner gets an empty adapter.
                mAbankdesc = new ArrayList<>();
                mAbankacc = new ArrayList<>();
                QuatatoConnection quatatoConnection = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,  MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                try
                {
                    Connection connection = quatatoConnection.CONN();
                    if (connection != null)
                    {
                        // hq_bankloc takes the payment type and location by parameter name and
                        // returns Cbank_acc and Cdesc rows.
                        CallableStatement callableStatement = connection.prepareCall("{call dbo.hq_bankloc(?,?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                        callableStatement.setString("tCtype", mCtype.getSelectedItem().toString());
                        callableStatement.setString("tCloc", pCloc);
                        ResultSet resultSet = callableStatement.executeQuery();
                        // The first next() checks for any row and the do-while then reads every
                        // row, so an empty result leaves both lists empty.
                        if (resultSet.next())
                        {
                            do
                            {
                                mAbankacc.add(resultSet.getString("Cbank_acc"));
                                mAbankdesc.add(resultSet.getString("Cdesc"));
                            } while (resultSet.next());
                        }
                        resultSet.close();
                        callableStatement.close();
                        connection.close();

                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, mAbankdesc);
                        mCbank.setAdapter(arrayAdapter);
                    }

                } catch (Exception e)
                {
                    // Failures are only logged, and the bank spinner adapter is not replaced.
                    Log.d("Error", e.toString());
                }
                
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
                
            }
        });

        mNamt = findViewById(R.id.Namt);

        ImageButton cameraButton = findViewById(R.id.cameraButton);
        cameraButton.setOnClickListener(v ->
        {
            // A blank or unparseable amount leaves amt at 0, so the camera is not started and a
            // toast is shown. For example, "abc" throws NumberFormatException, which is logged,
            // and amt stays 0.
            double amt = 0.0;
            if (!mNamt.getText().toString().isEmpty())
            {
                try
                {
                    amt = Double.parseDouble(mNamt.getText().toString());
                } catch (NumberFormatException e)
                {
                    Log.d("Error", e.toString());
                }
            }

            if (amt != 0)
            {
                // The photo is written under the public Documents directory, in the subfolder
                // named by MainActivity.sCpath.
                File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/" + MainActivity.sCpath);
                SimpleDateFormat pCsdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                String pCstamp = pCsdf.format(new Date());

                // The file name is a yyyyMMddHHmmss timestamp, then the merchant code, location,
                // date with dashes removed and MainActivity.sCid, ending in .jpg.
                File photofile = new File(root, pCstamp + MainActivity.sCmerchant + pCloc + pDdate.replace("-", "") + MainActivity.sCid + ".jpg");
                // Any existing file with the same name is removed so the camera writes a fresh
                // one. A failed delete is only logged.
                if(photofile.exists())
                {
                    if (!photofile.delete())
                    {
                        Log.d("Error", "Picture not found");
                    }
                }

                // The authority is sCprogram plus ".provider", and it must match a provider
                // declared for the app or getUriForFile throws.
                sCcamera = FileProvider.getUriForFile(Bank.this, MainActivity.sCprogram + ".provider", photofile);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, sCcamera);

                // The camera writes to EXTRA_OUTPUT. The QuatatoLauncher callback then reads
                // sCcamera rather than any returned data.
                QuatatoLauncher.launch(intent);
            }
            else
            Toast.makeText(getApplicationContext(), "Pls keyin the amount", Toast.LENGTH_SHORT).show();
        });

        ImageButton attachButton = findViewById(R.id.attachButton);
        attachButton.setOnClickListener(v ->
        {
            // Same amount check as the camera button: 0, blank or unparseable input shows the
            // toast instead of opening the picker.
            double amt = 0.0;
            if (!mNamt.getText().toString().isEmpty())
            {
                try
                {
                    amt = Double.parseDouble(mNamt.getText().toString());
                } catch (NumberFormatException e)
                {
                    Log.d("Error", e.toString());
                }
            }
            if (amt != 0)
            {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                GalleryLauncher.launch(intent);
            }
            else
            Toast.makeText(getApplicationContext(), "Pls keyin the amount", Toast.LENGTH_SHORT).show();
        });

        // The picked image's URI comes from the returned Intent. If no Intent or URI comes back,
        // nothing is uploaded and the screen is left as it was.
        GalleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
        {
            Intent data = result.getData();
            sCcamera = data != null ? data.getData() : null;

            if (sCcamera != null)
            {
                SimpleDateFormat pCsdf = new SimpleDateFormat ("yyyyMMddHHmmss", Locale.getDefault());
                // The upload name is rebuilt with the current time using the same pattern as the
                // camera file name.
                String pCfile = pCsdf.format(new Date()) + MainActivity.sCmerchant + pCloc + pDdate.replace("-", "") + MainActivity.sCid + ".jpg";

                boolean ftpUpload = false;
                // Connects to FTP on port 21 with the lower-cased database user name, then changes
                // to /bankin. The database row is written only after a successful upload, so each
                // row's image name refers to an uploaded file.
                if (MainActivity.ftpConnect(getApplicationContext(), MainActivity.sCftpip, MainActivity.sCuser.toLowerCase(), MainActivity.sCftppass, 21))
                {
                    MainActivity.ftpChangeDirectory(getApplicationContext(), "/bankin");
                    ftpUpload = MainActivity.ftpUpload(getApplicationContext(), sCcamera, pCfile);
                    if (ftpUpload)
                    {
                        QuatatoConnection quatatoConnection = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,  MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                        try
                        {
                            Connection connection = quatatoConnection.CONN();
                            if (connection != null)
                            {
                                PreparedStatement stmt;
                                // Coupon rows bind six placeholders and insert a null account.
                                // Other types bind a seventh placeholder with the account at the
                                // bank spinner's selected position.
                                if (mCtype.getSelectedItem().toString().equals("Coupon"))
                                {
                                    // VALUES is positional: date, location, type, amount text,
                                    // image name, GETDATE(), bank date parsed with style 103, then
                                    // account. The table is prefixed by the merchant code's _daily
                                    // database.
                                    stmt = connection.prepareStatement("INSERT INTO " + MainActivity.sCmerchant + "_daily.dbo.paydet VALUES (?,?,?,?,?,GETDATE(),CONVERT(DATE, ?, 103), null)");
                                } else
                                {
                                    stmt = connection.prepareStatement("INSERT INTO " + MainActivity.sCmerchant + "_daily.dbo.paydet VALUES (?,?,?,?,?,GETDATE(),CONVERT(DATE, ?, 103),?)");
                                    stmt.setString(7, mAbankacc.get(mCbank.getSelectedItemPosition()));
                                }
                                stmt.setString(1, pDdate);
                                stmt.setString(2, pCloc);
                                stmt.setString(3, mCtype.getSelectedItem().toString());
                                // The amount is stored as the raw text from the field, not as the
                                // parsed double.
                                stmt.setString(4, mNamt.getText().toString());
                                stmt.setString(5, pCfile);
                                stmt.setString(6, mDbank.getText().toString());
                                stmt.execute();
                                stmt.close();
                                connection.close();

                                connection.close();
                            }
                        } catch (Exception e)
                        {
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                            Log.d("Error", e.toString());
                        }
                    } else
                    {
                        Toast.makeText(getApplicationContext(), "Upload Picture Unsuccessful", Toast.LENGTH_SHORT).show();
                    }
                    // The FTP session is closed whether the upload succeeded or failed.
                    MainActivity.ftpDisconnect();
                } else
                {
                    Toast.makeText(getApplicationContext(), "Upload Picture Unsuccessful", Toast.LENGTH_SHORT).show();
                }
                // The amount is cleared and the grid reloaded even when the upload or insert
                // failed.
                mNamt.setText("");
                DisplayItem();
            }
        });

        QuatatoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
        {
            // Proceeds only when the camera reports RESULT_OK and a target URI was set. Upload,
            // insert and refresh then follow the same steps as the gallery callback.
            if(result.getResultCode() == RESULT_OK && sCcamera != null)
            {
                SimpleDateFormat pCsdf = new SimpleDateFormat ("yyyyMMddHHmmss", Locale.getDefault());
                String pCfile = pCsdf.format(new Date()) + MainActivity.sCmerchant + pCloc + pDdate.replace("-", "") + MainActivity.sCid + ".jpg";

                boolean ftpUpload = false;
                if (MainActivity.ftpConnect(getApplicationContext(), MainActivity.sCftpip, MainActivity.sCuser.toLowerCase(), MainActivity.sCftppass, 21))
                {
                    MainActivity.ftpChangeDirectory(getApplicationContext(), "/bankin");
                    ftpUpload = MainActivity.ftpUpload(getApplicationContext(), sCcamera, pCfile);
                    if (ftpUpload)
                    {
                        QuatatoConnection quatatoConnection = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,  MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                        try
                        {
                            Connection connection = quatatoConnection.CONN();
                            if (connection != null)
                            {
                                PreparedStatement stmt;
                                if (mCtype.getSelectedItem().toString().equals("Coupon"))
                                {
                                    stmt = connection.prepareStatement("INSERT INTO " + MainActivity.sCmerchant + "_daily.dbo.paydet VALUES (?,?,?,?,?,GETDATE(),CONVERT(DATE, ?, 103), null)");
                                } else
                                {
                                    stmt = connection.prepareStatement("INSERT INTO " + MainActivity.sCmerchant + "_daily.dbo.paydet VALUES (?,?,?,?,?,GETDATE(),CONVERT(DATE, ?, 103),?)");
                                    stmt.setString(7, mAbankacc.get(mCbank.getSelectedItemPosition()));
                                }
                                stmt.setString(1, pDdate);
                                stmt.setString(2, pCloc);
                                stmt.setString(3, mCtype.getSelectedItem().toString());
                                stmt.setString(4, mNamt.getText().toString());
                                stmt.setString(5, pCfile);
                                stmt.setString(6, mDbank.getText().toString());
                                stmt.execute();
                                stmt.close();
                                connection.close();
                            }
                        } catch (Exception e)
                        {
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                            Log.d("Error", e.toString());
                        }
                    } else
                    {
                        Toast.makeText(getApplicationContext(), "Upload Picture Unsuccessful", Toast.LENGTH_SHORT).show();
                    }
                    MainActivity.ftpDisconnect();
                } else
                {
                    Toast.makeText(getApplicationContext(), "Upload Picture Unsuccessful", Toast.LENGTH_SHORT).show();
                }

                mNamt.setText("");
                DisplayItem();
            }
        });

        try
        {
            gvproduct = findViewById(R.id.ItemList);
            // The view id decides the action: BtnImage opens the image, and any other id leads to
            // the delete prompt.
            gvproduct.setOnItemClickListener((adapter, view, position, id) ->
            {
                if (view.getId() == R.id.BtnImage)
                {
                    // The image URL is sCwebsite plus /bankin/ and the row's stored file name,
                    // which is the same directory the uploads change into.
                    String Cimageurl = MainActivity.sCwebsite + "/bankin/" + DataQtyList.get(position).Citem;
                    String pChtml = "<html><body><img src=\"" + Cimageurl + "\" width=\"100%\" height=\"100%\"\"/></body></html>";
                    // The webview activity receives a small HTML page in the Curl extra, not a
                    // bare URL.
                    Intent intent = new Intent(Bank.this, webview.class);
                    intent.putExtra("Curl", pChtml);
                    intent.putExtra("Ctitle", "Image");
                    startActivity(intent);
                } else
                {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Bank.this);
                    dialog.setMessage("Are you sure to delete this record?");
                    dialog.setTitle("Delete This");
                    dialog.setIcon(android.R.drawable.ic_menu_delete);

                    dialog.setPositiveButton("YES", (dialog1, which) ->
                    {

                        QuatatoConnection quatatoConnection = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,  MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);

                        try
                        {
                            Connection connection = quatatoConnection.CONN();
                            if (connection != null)
                            {
                                // Deletes every paydet row matching the screen's date and location
                                // plus the row's Cdesc and Citem fields, which are bound as type
                                // and image name.
                                PreparedStatement stmt = connection.prepareStatement("DELETE " + MainActivity.sCmerchant + "_daily.dbo.paydet WHERE Ddate =? AND Cloc =? AND Ctype =? AND Cimage =?");
                                stmt.setString(1, pDdate);
                                stmt.setString(2, pCloc);
                                stmt.setString(3, DataQtyList.get(position).Cdesc);
                                stmt.setString(4, DataQtyList.get(position).Citem);
                                stmt.execute();
                                stmt.close();
                                connection.close();
                            }
                        } catch (Exception e)
                        {
                            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                            Log.d("Error", e.toString());
                        }

                        // The grid is reloaded after the delete attempt, even if it failed.
                        DisplayItem();
                    });
                    dialog.setNegativeButton("NO", null);
                    dialog.create().show();
                }
            });

        } catch (Exception e)
        {
            Log.d("Error", e.toString());
        }

        // Performs the initial load, after the grid and its click handler are set up.
        DisplayItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Returns RESULT_FIRST_USER, the code Bankbrow's launcher waits for before
                // refreshing its list.
                setResult(RESULT_FIRST_USER);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Rebuilds DataQtyList from hq_bankitem for pDdate and pCloc and attaches a new adapter. If
     * there is no connection or an error occurs, the grid is set to an empty list.
     */
    private void DisplayItem()
    {
        DataQtyList = new ArrayList<>();
        DataViewList dataViewList;
        QuatatoConnection quatatoConnection = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,  MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        try
        {
            Connection connection = quatatoConnection.CONN();
            if (connection != null)
            {
                CallableStatement callableStatement = connection.prepareCall("{call dbo.hq_bankitem(?,?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                callableStatement.setString("tDdate", pDdate);
                callableStatement.setString("tCloc", pCloc);
                ResultSet resultSet = callableStatement.executeQuery();
                if (resultSet.next())
                {
                    do
                    {
                        // The description combines Cdesc with the account in parentheses. The
                        // three 0.0 arguments fill unused numeric slots, and the amount Namt is
                        // passed last.
                        dataViewList = new DataViewList("BANK", resultSet.getString("Cimage"), "", resultSet.getString("Dbank"), resultSet.getString("Ctype"), resultSet.getString("Cdesc") + " (" + resultSet.getString("Cbank_acc") + ")", "", 0.0, 0.0, 0.0, resultSet.getDouble("Namt"));
                        DataQtyList.add(dataViewList);
                    } while (resultSet.next());
                }
                resultSet.close();
                callableStatement.close();
                connection.close();
            }

        } catch (Exception e)
        {
            Log.d("Error", e.toString());
        }

        // The adapter is attached even after a failure, so stale rows from an earlier load never
        // remain.
        adapter = new DataDetailAdapter(Bank.this, DataQtyList);
        gvproduct.setAdapter(adapter);
        gvproduct.setExpanded(true);
        gvproduct.setFocusable(false);
    }
}
