/*
 * Builds a time-stamped, hashed code from an employee's id, location and name and shows it as a QR
 * image and as text. onCreate loads the three fields from shared preferences and asks the database
 * for the server time now and five seconds later. When the stored id differs from
 * MainActivity.sCid, it replaces the fields with the premp row for sCid. The times, a length
 * prefix, the fields and a SHA-1 hex digest of them plus a fixed suffix are joined into one
 * payload and drawn by encodeAsBitmap. A Handler repeats the time query and the payload build
 * every four seconds on the main thread until onDestroy removes its callbacks.
 */
package my.com.quatato.www.vknowoffice;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.EnumMap;
import java.util.Map;

public class Pos_scan extends FragmentActivity {

    /**
     * Employee id that goes into the payload, read from preferences and possibly replaced from
     * premp; Cloc and Cname below follow the same path.
     */
    String Cemp_no;
    String Cloc;
    String Cname;
    String Cverify;

    /**
     * Holds two 16-character server timestamps joined together, or a fixed fallback when the query
     * yields nothing.
     */
    String Ctime;

    TextView pCmember;

    /**
     * ARGB colours for unset and set QR modules.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    Context mContext;
    /**
     * Runs the refresh loop. It stays null when no id is stored, which is why onDestroy checks it.
     */
    Handler handler;

    SharedPreferences appPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // FLAG_SECURE blocks screenshots and screen recording of this window.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.pos_scan);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        appPrefs = getApplicationContext().getSharedPreferences(MainActivity.sCprefer, Context.MODE_PRIVATE);
        Cemp_no = appPrefs.getString("Cid", "");
        Cloc = appPrefs.getString("Cloc", "");
        Cname = appPrefs.getString("Cname", "");
        Cverify = "";

        mContext = this;

        pCmember = findViewById(R.id.Cmember);
        pCmember.setText("ID # " + Cemp_no + " (" + Cloc + ")");

        // With no stored id, nothing is queried or drawn and the label keeps the id-and-location
        // text.
        if(!Cemp_no.matches("")) {
            // This fallback is kept if the connection fails, returns null, or the query returns no
            // row.
            Ctime = "19990909" + "99:99:99" + "19990909" + "99:99:99";
            String ClinkString1;
            String ClinkString2;

            QuatatoConnection vkcon = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);

            try {
                Connection con = vkcon.CONN();
                if (con != null) {
                    Statement stmt = con.createStatement();
                    ResultSet rs;

                    // SQL Server styles 112 and 108 give an 8-digit date and an hh:mi:ss time. The
                    // two columns are now and now plus five seconds, so Ctime ends up 32
                    // characters long.
                    ClinkString1 = "SELECT CONVERT(VARCHAR(8), GETDATE(), 112) +CONVERT(VARCHAR(8), GETDATE(), 108) AS Cdate1, " +
                            "CONVERT(VARCHAR(8), DATEADD(SECOND, 5, GETDATE()), 112) +CONVERT(VARCHAR(8), DATEADD(SECOND, 5, GETDATE()), 108) AS Cdate2";
                    rs = stmt.executeQuery(ClinkString1);
                    if (rs.next()) {
                        Ctime = rs.getString("Cdate1");
                        Ctime+=rs.getString("Cdate2");
                    }

                    rs.close();

                    // If the stored id is not the signed-in id, the premp row for
                    // MainActivity.sCid replaces all three fields; without a matching row, the
                    // stored values stay.
                    if(!Cemp_no.equals(MainActivity.sCid)) {
                        ClinkString2 = "SELECT * FROM premp WHERE Cemp_no = ?";
                        PreparedStatement pstmt = con.prepareStatement(ClinkString2);
                        pstmt.setString(1, MainActivity.sCid);
                        rs = pstmt.executeQuery();

                        if (rs.next()) {
                            Cemp_no = rs.getString("Cemp_no");
                            Cloc = rs.getString("Cloc");
                            Cname = rs.getString("Cname");
                        }

                        rs.close();
                        pstmt.close();
                    }

                    stmt.close();
                    con.close();

                }

            }
            catch (Exception e) {
                // Any database failure is only logged, and the code is still built from whatever
                // Ctime and the fields hold.
                Log.d("Error", e.toString());

            }

            // Pads the id length to two digits and puts the unpadded location length in front. Id
            // 1234 and location KL give 04 and 2, joined as 204.
            String pEmpNoLen = String.valueOf(Cemp_no.length());
            if(pEmpNoLen.length()==1)
                pEmpNoLen = "0" + pEmpNoLen;

            String pLocLen = String.valueOf(Cloc.length());

            pEmpNoLen = pLocLen + pEmpNoLen;

            // The hash covers the same fields, with spaces removed from the name, plus a fixed
            // suffix that does not itself appear in the payload.
            String plainText = Ctime + pEmpNoLen + Cloc + Cemp_no + Cname.replace(" ","")  + "SALT_PLACEHOLDER";
            String digest = "";

            try {
                digest = SHA1(plainText);
            }
            catch (Exception e) {
                Log.d("Error", e.toString());
            }

            // The payload is the clear fields followed by the 40-character digest. This local
            // shadows the Cverify field, which stays empty.
            String Cverify = Ctime + pEmpNoLen + Cloc + Cemp_no + Cname.replace(" ","")  + digest;

            ImageView imageView = findViewById(R.id.Cbarcode);
            try {
                Bitmap bitmap = encodeAsBitmap(Cverify);
                imageView.setImageBitmap(bitmap);
            }
            catch (WriterException e) {
                Log.d("Error", e.toString());
            }

            // Replaces the label with the full payload text.
            pCmember.setText(Cverify);

            // Refresh the time-stamped code periodically
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Each tick repeats only the time query; the id, location and name from
                    // onCreate are reused.
                    Ctime = "19990909" + "99:99:99" + "19990909" + "99:99:99";
                    String ClinkString1;

                    QuatatoConnection vkcon = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);

                    try {
                        Connection con = vkcon.CONN();
                        if (con != null) {
                            Statement stmt = con.createStatement();
                            ResultSet rs;

                            ClinkString1 = "SELECT CONVERT(VARCHAR(8), GETDATE(), 112) +CONVERT(VARCHAR(8), GETDATE(), 108) AS Cdate1, " +
                                    "CONVERT(VARCHAR(8), DATEADD(SECOND, 5, GETDATE()), 112) +CONVERT(VARCHAR(8), DATEADD(SECOND, 5, GETDATE()), 108) AS Cdate2";
                            rs = stmt.executeQuery(ClinkString1);
                            if (rs.next()) {
                                Ctime = rs.getString("Cdate1");
                                Ctime+=rs.getString("Cdate2");
                            }

                            rs.close();

                            stmt.close();
                            con.close();

                        }

                    }
                    catch (Exception e) {
                        Log.d("Error", e.toString());
                    }

                    String pEmpNoLen = String.valueOf(Cemp_no.length());
                    if(pEmpNoLen.length()==1)
                        pEmpNoLen = "0" + pEmpNoLen;

                    String pLocLen = String.valueOf(Cloc.length());

                    pEmpNoLen = pLocLen + pEmpNoLen;

                    String plainText = Ctime + pEmpNoLen + Cloc + Cemp_no + Cname.replace(" ","") + "SALT_PLACEHOLDER";
                    String digest = "";

                    try {
                        digest = SHA1(plainText);
                    }
                    catch (Exception e) {
                        Log.d("Error", e.toString());
                    }

                    String Cverify = Ctime + pEmpNoLen + Cloc + Cemp_no + Cname.replace(" ","") + digest;

                    ImageView imageView = findViewById(R.id.Cbarcode);
                    try {
                        Bitmap bitmap = encodeAsBitmap(Cverify);
                        imageView.setImageBitmap(bitmap);
                    }
                    catch (WriterException e) {
                        Log.d("Error", e.toString());
                    }

                    pCmember.setText(Cverify);

                    // Reschedules itself, so ticks continue every 4000 ms after the first one.
                    handler.postDelayed(this, 4000);
                }
            }, 4000);  //the time is in miliseconds
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending tick so that the loop stops with the activity.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    /**
     * Returns null for a null string or for one the writer rejects with IllegalArgumentException;
     * setImageBitmap(null) then clears the image.
     */
    Bitmap encodeAsBitmap(String str) throws WriterException {
        Bitmap bitmap = null;
        BitMatrix result;

        if(str==null)
            return null;

        Map<EncodeHintType, Object> hintMap = null;
        // Passes a character-set hint only when some character is above 0xFF; otherwise the writer
        // uses its default.
        String encoding = guessAppropriateEncoding(str);

        if (encoding != null) {
            hintMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hintMap.put(EncodeHintType.CHARACTER_SET, encoding);
        }

        int width = 600;
        int height = 600;
        try {
            result = new MultiFormatWriter().encode(str,
                    BarcodeFormat.QR_CODE, width, height, hintMap);
        }
        catch (IllegalArgumentException iae) {
            return null;
        }

        // Uses the matrix's own dimensions rather than the requested 600 by 600.
        int w = result.getWidth();
        int h = result.getHeight();

        int[] pixels = new int[w * h];

        for (int y = 0; y < h; y++) {
            // Pixels are stored row by row, so pixel (x, y) lands at y * w + x, the layout
            // setPixels expects with stride w.
            int offset = y * w;

            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

        return bitmap;
    }

    /**
     * Returns UTF-8 as soon as a character beyond Latin-1 appears, and null otherwise.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {

        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }

        return null;
    }

    /**
     * Writes two lowercase hex digits per byte, high nibble first, because the do-while body runs
     * twice. Byte 0xA3 gives a and then 3, so the 20 SHA-1 bytes become 40 characters.
     */
    private String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            // The unsigned shift and the mask give a high nibble of 0-15 even for negative bytes.
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }

        return buf.toString();

    }

    private String SHA1(String text) throws NoSuchAlgorithmException {

        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        // ISO-8859-1 encodes one byte per char, so text.length() equals the byte count.
        md.update(text.getBytes(StandardCharsets.ISO_8859_1), 0, text.length());
        byte[] sha1hash = md.digest();

        return convertToHex(sha1hash);

    }
}
