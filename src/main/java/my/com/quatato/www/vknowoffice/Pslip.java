/*
 * Shows an employee's payslip PDF for one of the last six months, after the user passes the device
 * lock-screen check. onCreate makes sure the local documents folder exists and then launches the
 * credential prompt. On success, the result callback reads six month labels and the PDF password
 * from the database and fills the spinner. Each spinner selection runs viewPdf, which fetches the
 * matching file over FTP into that folder and opens it in the PDF view with the password. Page and
 * load callbacks from the viewer update the title and log the bookmarks.
 */
package my.com.quatato.www.vknowoffice;

import android.app.KeyguardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the viewer's page-change and load-complete listeners so the PDF view can report back
 * to this activity.
 */
public class Pslip extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener {
    Spinner mCyrmon;
    /**
     * Month labels as mm/yyyy, newest first (one month ago down to six months ago); static, so
     * every instance shares them and each successful credential check rebuilds them.
     */
    private static ArrayList<String> mAyrmon;
    /**
     * Password handed to the PDF viewer; it stays empty when the lookup finds no employee row or
     * fails.
     */
    private static String pCpass;
    PDFView mPdfview;

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        setContentView(R.layout.pslip);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle("Payroll Slip");

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Local folder under public Documents named by MainActivity.sCpath; viewPdf saves
        // downloads here, so it is created up front, and a failed mkdirs is only logged.
        String cPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + MainActivity.sCpath + "/";
        File pDocDirectory = new File(cPath);
        if (!pDocDirectory.exists()) {
            if (!pDocDirectory.mkdirs()) {
                Log.d("Error", "Dir cant create");
            }
        }
        mCyrmon = findViewById(R.id.Cyrmon);
        mPdfview = findViewById(R.id.pdfView);
        mCyrmon.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Fires when the user picks a month, and also when an adapter with items is set,
                // because the spinner then selects its first entry, so the most recent month's
                // slip opens right after loading.
                viewPdf();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // Runs after the device credential check; loads the last six months and the PDF password
        ActivityResultLauncher<Intent> lActivityResultLauncher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            if (result.getResultCode() == RESULT_OK) {
                                // Both shared values are reset before the queries, so a failed
                                // connection leaves an empty spinner and an empty password rather
                                // than earlier data.
                                mAyrmon = new ArrayList<>();
                                pCpass = "";
                                QuatatoConnection connections = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
                                try {
                                    //Connection Instance
                                    Connection myConn = connections.CONN();
                                    if (myConn != null) {
                                        //Create Statement
                                        Statement myStmt = myConn.createStatement();

                                        // Style 103 formats a date as dd/mm/yyyy and RIGHT(...,7)
                                        // keeps mm/yyyy; the query returns one row whose six
                                        // columns hold the months one to six before the server's
                                        // current date.
                                        String qString = "SELECT RIGHT(CONVERT(VARCHAR(10),DATEADD(MONTH, -1, GETDATE()),103),7) AS Cyrmon1, " +
                                                "RIGHT(CONVERT(VARCHAR(10),DATEADD(MONTH, -2, GETDATE()),103),7) AS Cyrmon2, " +
                                                "RIGHT(CONVERT(VARCHAR(10),DATEADD(MONTH, -3, GETDATE()),103),7) AS Cyrmon3, " +
                                                "RIGHT(CONVERT(VARCHAR(10),DATEADD(MONTH, -4, GETDATE()),103),7) AS Cyrmon4, " +
                                                "RIGHT(CONVERT(VARCHAR(10),DATEADD(MONTH, -5, GETDATE()),103),7) AS Cyrmon5, " +
                                                "RIGHT(CONVERT(VARCHAR(10),DATEADD(MONTH, -6, GETDATE()),103),7) AS Cyrmon6";
                                        //Execute SQL Query
                                        ResultSet rs = myStmt.executeQuery(qString);
                                        // Only the single row is read; if none comes back the list
                                        // stays empty.
                                        if (rs.next()) {
                                            mAyrmon.add(rs.getString("Cyrmon1"));
                                            mAyrmon.add(rs.getString("Cyrmon2"));
                                            mAyrmon.add(rs.getString("Cyrmon3"));
                                            mAyrmon.add(rs.getString("Cyrmon4"));
                                            mAyrmon.add(rs.getString("Cyrmon5"));
                                            mAyrmon.add(rs.getString("Cyrmon6"));
                                        }
                                        rs.close();

                                        // The password is the last four characters of the employee
                                        // number followed by the first three of the name, e.g.
                                        // Cemp_no "E01234" and Cname "XYZW" give "1234XYZ".
                                        qString = "SELECT RIGHT(Cemp_no,4) +LEFT(Cname,3) AS Cpass FROM premp WHERE Cemp_no = ?";
                                        PreparedStatement myPstmt = myConn.prepareStatement(qString);
                                        myPstmt.setString(1, MainActivity.sCid);
                                        //Execute SQL Query
                                        rs = myPstmt.executeQuery();
                                        if (rs.next()) {
                                            pCpass = rs.getString("Cpass");
                                        }
                                        rs.close();
                                        myPstmt.close();
                                        //Close Statement
                                        myStmt.close();
                                        //Close Connection
                                        myConn.close();
                                    }
                                } catch (Exception ex) {
                                    Log.d("Error", ex.toString());
                                }
                                // Runs even after an exception, using whatever the list holds;
                                // setting an adapter with items triggers the selection listener
                                // above.
                                ArrayAdapter<String> aAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, mAyrmon);
                                mCyrmon.setAdapter(aAdapter);
                            } else {
                                // Any result other than RESULT_OK, such as the user cancelling the
                                // prompt, closes the activity.
                                finish();
                            }
                        }
                );
        // The confirmation intent can only be created when a secure lock screen is set, so without
        // one the user is told and the activity closes instead.
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (km.isKeyguardSecure()) {
            Intent i = km.createConfirmDeviceCredentialIntent("Authentication required", "password");
            lActivityResultLauncher.launch(i);
        } else {
            Toast.makeText(this, "No any security setup done by user(pattern or password or pin or fingerprint", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation reports RESULT_FIRST_USER to the caller instead of the default result.
            setResult(RESULT_FIRST_USER);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Needs a selected spinner item; it is only called from the selection listener, which runs
     * after the month list is filled.
     */
    private void viewPdf() {
        // Turns the label mm/yyyy into yyyymm: substring(3,7) is the year and substring(0,2) the
        // month, so the file becomes yyyymm_<sCid>.pdf.
        String mCmonth = mCyrmon.getSelectedItem().toString().substring(3, 7) + mCyrmon.getSelectedItem().toString().substring(0, 2);
        String pFile = mCmonth + "_" + MainActivity.sCid + ".pdf";
        String cPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + MainActivity.sCpath + "/" + pFile;

        // Connects on FTP port 21 with the lowercased database user name; a failed connect or
        // download only shows a toast, and the code below still runs, so a copy saved earlier at
        // the same path is shown.
        if (MainActivity.ftpConnect(getApplicationContext(), MainActivity.sCftpip, MainActivity.sCuser.toLowerCase(), MainActivity.sCftppass, 21)) {
            MainActivity.ftpChangeDirectory(getApplicationContext(), "/payslip");
            if (!MainActivity.ftpDownload(getApplicationContext(), pFile, cPath)) {
                Toast.makeText(getApplicationContext(), "Download Pdf Unsuccessful", Toast.LENGTH_SHORT).show();
            }
            // Disconnects only on the branch where the connect succeeded.
            MainActivity.ftpDisconnect();
        } else {
            Toast.makeText(getApplicationContext(), "Download Pdf Unsuccessful", Toast.LENGTH_SHORT).show();
        }
        // Make sure it's available
        Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Asks the media scanner to index the whole folder so the saved file becomes visible to
        // other apps.
        i.setData(Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/" + MainActivity.sCpath)));
        getApplicationContext().sendBroadcast(i);

        File file = new File(cPath);
        // If no file exists at the path, the view is left unchanged.
        if (file.exists()) {
            // Opens at the first page using the fetched password; page changes and load completion
            // call back into this activity.
            mPdfview.fromFile(file)
                    .defaultPage(0)
                    .enableSwipe(true)
                    .password(pCpass)
                    .swipeHorizontal(false)
                    .onPageChange(this)
                    .enableAnnotationRendering(true)
                    .onLoad(this)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .load();
        }

    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // page is zero-based, so page 0 of 5 shows as "1/5".
        this.setTitle((page + 1) + "/" + pageCount);
    }

    @Override
    public void loadComplete(int nbPages) {
        // Logs the document's outline once loading finishes; this has no effect on what is shown.
        printBookmarksTree(mPdfview.getTableOfContents(), "-");
    }

    /**
     * Walks the bookmark tree depth-first and adds one dash per level: top-level entries log with
     * "-" and their children with "--". An empty list logs nothing.
     */
    public void printBookmarksTree(List<PdfDocument.Bookmark> tree, String sep) {
        for (PdfDocument.Bookmark b : tree) {
            Log.e("TAG", String.format("%s %s, p %d", sep, b.getTitle(), b.getPageIdx()));
            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
    }
}
