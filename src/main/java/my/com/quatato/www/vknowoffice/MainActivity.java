/*
 * Lists the screens from mAscreen that are declared in the manifest and opens the one chosen. On
 * each resume where the preferences changed, it reloads the merchant and user, looks up the
 * merchant's connection settings in the central merchant table, and then reads the user's rights.
 * All of these go into public statics that Pord imports for its own connections, and the
 * connection fields must be filled before getRight uses them. ScanQR checks a staff QR against its
 * SHA-1 digest and the server clock. The ftp* helpers share one FTPClient: call ftpConnect first,
 * then change directories, upload or download, then call ftpDisconnect.
 */
package my.com.quatato.www.vknowoffice;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Launcher and hub: loads the device's merchant and user, the merchant's row from the central
 * server and the user's rights, and lists the top-level screens.
 */
public class MainActivity extends ListActivity {

    /**
     * Name of the preference file that is read here and by Pord; it holds Cmerchant, Cid, Ctype,
     * Cname and Cloc, among other values.
     */
    public static String sCprefer = "my.com.quatato.www.vknowoffice_preferences";
    public static String sCprogram = "my.com.quatato.www.vknowoffice";
    public static String sCpath = "vknowoffice";
    public static String sCmerchant = "", sCdatabase = "", sCuser = "", sCpass = "", sCip = "";
    public static String sCid = "", sCname = "", sCtype = "", sCuid = "", sCtmpid = "";
    public static String sCwebsite = "", sCvkpass = "", sCftpip = "", sCftppass = "", sCverify = "";
    public static String sCmemb_db = "", sCcour_type = "";
    public static String sCrealdt = System.getProperty("quatato.realdt", "");
    /**
     * Set only by getRight, and false until it has run.
     */
    public static boolean sLsord_m, sLsord_d, sLpord_m, sLpord_d, sLtraf_m, sLtraf_d;
    public static boolean sLvoid_ps, sLdel_btn, sLdaily, sLbankin;

    // The top-level screens; one shows when its activity is in the manifest.
    private static final String[] mAscreen = {"newuser", "user", "SelectComp", "tmpuser", "AppPreferenceActivity",
            "Sordbrow", "Pordbrow", "Sodpbrow", "Sodp_rtn", "Sodprefd", "Pos_scan", "Pos_r020", "Pos_r180",
            "Item_inq", "Itemr020", "Itemr200", "Trafbrow", "Trafmark", "Trf3brow", "Trf4brow", "Trf6brow",
            "Intfbrow", "Unpkr010", "Phycbrow", "Voidbrow", "Pofrbrow", "Loca_qrs", "ImageUpload", "Dalytask",
            "Task_all", "Adjt_apr", "Apofbrow", "Odaybrow", "Oday_pln", "Prlv_apr", "Prlv_dct", "Prol_apr",
            "Prol_inq", "Pslip", "Bankbrow"};
    /**
     * One client shared by all the ftp* methods: ftpConnect replaces it, and the other methods
     * work on whatever client it last created. Before any connect it is null, so those methods
     * throw inside their try and return false.
     */
    private static FTPClient mFTPClient;
    /**
     * Activity class names kept in the same order as the list titles, so list position i opens
     * mAclass.get(i); only screens found in the manifest are added.
     */
    private final ArrayList<String> mAclass = new ArrayList<>();
    /**
     * Null at start, so the first onResume always reloads: the preference values default to "" and
     * never equal null.
     */
    private String pCmerchant = null, pCid = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sCuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        ArrayList<String> mAtitle = new ArrayList<>();
        for (String tCscreen : mAscreen) {
            try {
                // getActivityInfo throws for a screen that is not declared in the manifest; the
                // catch then skips both adds, which keeps titles and classes in step.
                ActivityInfo info = getPackageManager().getActivityInfo(new ComponentName(this, sCprogram + "." + tCscreen), 0);
                mAtitle.add(info.loadLabel(getPackageManager()).toString());
                mAclass.add(info.name);
            } catch (Exception ignored) {
                // not in this build
            }
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mAtitle));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // newuser and user write the preferences; SelectComp and tmpuser change the statics for
        // this session only, so these are read again only when the preferences changed.
        SharedPreferences appPrefs = getSharedPreferences(sCprefer, Context.MODE_PRIVATE);
        String tCmerchant = appPrefs.getString("Cmerchant", "");
        String tCid = appPrefs.getString("Cid", "");
        // When the merchant and user are unchanged, both the merchant lookup and getRight are
        // skipped.
        if (tCmerchant.equals(pCmerchant) && tCid.equals(pCid))
            return;
        pCmerchant = tCmerchant;
        pCid = tCid;
        sCmerchant = tCmerchant;
        sCid = tCid;
        sCtype = appPrefs.getString("Ctype", "");
        sCname = appPrefs.getString("Cname", "");
        // With no merchant, the connection statics keep their earlier values, and getRight below
        // still runs with them.
        if (!sCmerchant.matches("")) {
            // Only the first argument is given here; the row found supplies Cdatabase, Cuser,
            // Cpass and Cip, which getRight, ScanQR and Pord then pass to their connections.
            QuatatoConnection vcon = new QuatatoConnection("KADRIA", "", "", "", "");
            try {
                Connection con = vcon.CONN();
                if (con != null) {
                    PreparedStatement stmt = con.prepareStatement("SELECT * FROM merchant WHERE Cmerchant = ?");
                    stmt.setString(1, sCmerchant);
                    ResultSet rs = stmt.executeQuery();
                    // If no row matches, the previous connection values stay in place.
                    if (rs.next()) {
                        sCdatabase = rs.getString("Cdatabase");
                        sCuser = rs.getString("Cuser");
                        sCpass = rs.getString("Cpass");
                        sCip = rs.getString("Cip");
                        sCwebsite = rs.getString("Cwebsite");
                        sCftppass = rs.getString("Cftppass");
                        sCftpip = rs.getString("Cftpip");
                        sCverify = rs.getString("Cverify");
                        sCvkpass = rs.getString("Cvkpass");
                        sCmemb_db = rs.getString("Cmemb_db");
                    }
                    rs.close();
                    stmt.close();
                    con.close();
                }
            } catch (Exception ex) {
                // A failure is shown and logged, and getRight below still runs.
                Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                Log.d("Error", ex.toString());
            }
        }
        getRight(sCid);
    }

    // Every screen gets the device's location (the user screen's setting) as Cloc.
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent().setClassName(this, mAclass.get(position))
                .putExtra("Cloc", getSharedPreferences(sCprefer, Context.MODE_PRIVATE).getString("Cloc", ""));
        // Dalytask requires its filters: every type, every location, settle as each row's sender
        if (mAclass.get(position).endsWith(".Dalytask"))
            intent.putExtra("Ctype", "").putExtra("Clo_to", "").putExtra("Csettle", "");
        startActivityForResult(intent, 1);
    }

    // Reads the user's rights from the getright table function; uses no Context.
    public void getRight(String cid) {
        // A right is granted when getright returns at least one row for that name and user. The
        // array starts all false, so a missing connection, or an exception, leaves every right not
        // yet read as false.
        String[] aCright = {"SORD_M", "SORD_D", "PORD_M", "PORD_D", "TRAF_M", "TRAF_D", "VOID_PS", "DEL_BTN", "DAILY", "BANKIN"};
        boolean[] aLright = new boolean[aCright.length];
        QuatatoConnection vcon = new QuatatoConnection(sCmerchant, sCdatabase, sCuser, sCpass, sCip);
        try {
            Connection con = vcon.CONN();
            if (con != null) {
                PreparedStatement stmt = con.prepareStatement("SELECT * FROM dbo.getright(?,?)");
                // One prepared statement is run again for each of the ten names, with both
                // parameters bound anew each time.
                for (int i = 0; i < aCright.length; i++) {
                    stmt.setString(1, aCright[i]);
                    stmt.setString(2, cid);
                    ResultSet rs = stmt.executeQuery();
                    aLright[i] = rs.next();
                    rs.close();
                }
                stmt.close();
                con.close();
            }
        } catch (Exception ex) {
            Log.d("Error", ex.toString());
        }
        // Index i of aCright fills the i-th flag here, so adding a right means extending aCright
        // and this list together.
        sLsord_m = aLright[0];
        sLsord_d = aLright[1];
        sLpord_m = aLright[2];
        sLpord_d = aLright[3];
        sLtraf_m = aLright[4];
        sLtraf_d = aLright[5];
        sLvoid_ps = aLright[6];
        sLdel_btn = aLright[7];
        sLdaily = aLright[8];
        sLbankin = aLright[9];
    }

    // A staff QR from Pos_scan: two server times (the code is good between them), the lengths of
    // the location (one digit) and of the employee # (two digits), the location, the employee #,
    // the name without spaces, and the SHA-1 of all that with the salt. Returns the employee # or "".
    public static String ScanQR(Context ctx, String sCqr, boolean lQuiet) {
        String tCemp_no = "";
        // Over 75 characters: the last 40 are the hex SHA-1 digest (20 bytes at two hex digits
        // each). The rest is the signed text, which must be long enough to reach past position 35.
        if (sCqr != null && sCqr.length() > 75) {
            String tCtext = sCqr.substring(0, sCqr.length() - 40);
            String tCdigest = sCqr.substring(sCqr.length() - 40);
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                StringBuilder tChex = new StringBuilder();
                // The text plus the salt is hashed as ISO-8859-1 bytes and formatted with %02x, so
                // a digest in the code that uses upper-case letters never matches.
                for (byte b : md.digest((tCtext + "SALT_PLACEHOLDER").getBytes(StandardCharsets.ISO_8859_1)))
                    tChex.append(String.format("%02x", b));
                String tCnow = "";
                Connection con = new QuatatoConnection(sCmerchant, sCdatabase, sCuser, sCpass, sCip).CONN();
                if (con != null) {
                    Statement stmt = con.createStatement();
                    ResultSet rs = stmt.executeQuery("SELECT GETDATE() AS Dnow");
                    if (rs.next())
                        tCnow = new SimpleDateFormat("yyyyMMddHH:mm:ss", Locale.US).format(rs.getTimestamp("Dnow"));
                    rs.close();
                    stmt.close();
                    con.close();
                }
                // The server time must fall between the first and second time fields, both ends
                // included. If the server can't be reached, tCnow stays "", which sorts before any
                // start time, so the code is rejected.
                if (tChex.toString().equals(tCdigest) && tCnow.compareTo(sCqr.substring(0, 16)) >= 0
                        && tCnow.compareTo(sCqr.substring(16, 32)) <= 0) {
                    // Example: a 3 at position 32 and 05 at positions 33 to 34 put the location at
                    // characters 35 to 37 and the employee # at 38 to 42. A non-digit here, or
                    // text that is too short, throws and leaves the result "".
                    int nLoc = Integer.parseInt(tCtext.substring(32, 33));
                    int nEmp = Integer.parseInt(tCtext.substring(33, 35));
                    tCemp_no = tCtext.substring(35 + nLoc, 35 + nLoc + nEmp);
                }
            } catch (Exception ex) {
                Log.d("Error", ex.toString());
            }
        }
        if (tCemp_no.matches("") && !lQuiet)
            Toast.makeText(ctx, "Invalid QR Code", Toast.LENGTH_SHORT).show();
        return tCemp_no;
    }

    public static boolean ftpConnect(Context ctx, String host, String username, String password, int port) {
        try {
            mFTPClient = new FTPClient();
            mFTPClient.connect(host, port);
            // Success needs both a positive reply to the connect and an accepted login; only then
            // are the binary file type and passive mode set.
            if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode()) && mFTPClient.login(username, password)) {
                mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
                mFTPClient.enterLocalPassiveMode();
                return true;
            }
        } catch (Exception ex) {
            Log.d("Error", ex.toString());
        }
        return false;
    }

    public static boolean ftpChangeDirectory(Context ctx, String directory) {
        try {
            return mFTPClient.changeWorkingDirectory(directory);
        } catch (Exception ex) {
            Log.d("Error", ex.toString());
        }
        return false;
    }

    public static boolean ftpUpload(Context ctx, Uri srcUri, String desFileName) {
        // The try-with-resources closes the source stream whether or not the store succeeds; the
        // file is stored under desFileName.
        try (InputStream srcFileStream = ctx.getContentResolver().openInputStream(srcUri)) {
            return mFTPClient.storeFile(desFileName, srcFileStream);
        } catch (Exception ex) {
            Log.d("Error", ex.toString());
        }
        return false;
    }

    public static boolean ftpDownload(Context ctx, String srcFilePath, String desFilePath) {
        // Creates the local parent folders first, because FileOutputStream fails when they are
        // missing.
        new File(desFilePath).getParentFile().mkdirs();
        try (OutputStream desFileStream = new FileOutputStream(desFilePath)) {
            // The local file is created before the transfer starts, so a failed retrieve still
            // leaves it behind, empty or partial.
            return mFTPClient.retrieveFile(srcFilePath, desFileStream);
        } catch (Exception ex) {
            Log.d("Error", ex.toString());
        }
        return false;
    }

    public static boolean ftpDisconnect() {
        try {
            // Returns true only when both logout and disconnect finish without throwing.
            mFTPClient.logout();
            mFTPClient.disconnect();
            return true;
        } catch (Exception ex) {
            Log.d("Error", ex.toString());
        }
        return false;
    }
}
