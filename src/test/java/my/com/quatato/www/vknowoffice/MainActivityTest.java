/*
 * Robolectric tests for MainActivity's startup and two helpers it relies on, ScanQR and
 * QuatatoConnection. Each test first calls StandIns.start(). The merchant and user are written
 * into the shared preferences named by MainActivity.sCprefer before the activity is built, because
 * the checks read static fields of MainActivity that setup() fills in. ScanQR is fed codes built
 * by staffQR. QuatatoConnection is aimed at an address the test expects to be unreachable by
 * swapping the quatato.jdbc system property.
 */
package my.com.quatato.www.vknowoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    @Test
    public void startLoadsMerchantAndRights() {
        // commit() writes synchronously, so these values are stored before setup() runs onCreate
        // and reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.sCprefer, Context.MODE_PRIVATE).edit()
                .putString("Cmerchant", "DEMO").putString("Ctype", "E").putString("Cid", "E002").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("DEMO", MainActivity.sCdatabase);
        assertEquals("127.0.0.1", MainActivity.sCftpip);
        assertEquals("E002", MainActivity.sCid);
        // These are the rights flags for E002 as filled in during setup: sLsord_m is granted and
        // sLsord_d is not.
        assertTrue(MainActivity.sLsord_m);
        assertFalse(MainActivity.sLsord_d);
        assertEquals("Register Merchant", activity.getListAdapter().getItem(0));
        // List position 4 must start AppPreferenceActivity; the click passes null as the row view.
        activity.getListView().performItemClick(null, 4, 4);
        assertEquals(AppPreferenceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // a staff QR as Pos_scan shows it, good from 'from' to 'to' seconds after now
    private static String staffQR(String Cemp_no, int from, int to) throws Exception {
        // Date and time are joined with no separator, so each timestamp is 16 characters, e.g.
        // 2024061009:30:05, and the code opens with two of them.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHH:mm:ss", Locale.US);
        long now = System.currentTimeMillis();
        // The validity window runs from now+from to now+to seconds, followed by fixed fields, the
        // employee number and a name.
        String text = format.format(new Date(now + from * 1000L)) + format.format(new Date(now + to * 1000L))
                + "2" + "04" + "HQ" + Cemp_no + "AliBinAbu";
        StringBuilder digest = new StringBuilder();
        // The SHA-1 of the text plus a fixed suffix is appended as 40 lowercase hex digits;
        // ISO-8859-1 maps each character to one byte.
        for (byte b : MessageDigest.getInstance("SHA-1").digest((text + "SALT_PLACEHOLDER").getBytes(StandardCharsets.ISO_8859_1)))
            digest.append(String.format("%02x", b));
        return text + digest;
    }

    @Test
    public void scanQRTakesOnlyAFreshUntouchedStaffCode() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.sCprefer, Context.MODE_PRIVATE).edit()
                .putString("Cmerchant", "DEMO").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        Context context = RuntimeEnvironment.getApplication();
        // This window opened 2 s ago and closes in 5 s, so the code is accepted and the employee
        // number comes back.
        assertEquals("E001", MainActivity.ScanQR(context, staffQR("E001", -2, 5), false));
        // Swapping E001 for E002 after the digest was computed leaves the digest not matching the
        // text, so the code is refused with "".
        assertEquals("", MainActivity.ScanQR(context, staffQR("E001", -2, 5).replace("E001", "E002"), false));
        // This window ended 50 s ago, so the code is refused and the toast below is shown.
        assertEquals("", MainActivity.ScanQR(context, staffQR("E001", -60, -50), false));
        assertEquals("Invalid QR Code", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connReturnsNullWhenServerCannotBeReached() {
        // With the jTDS URL prefix, QuatatoConnection attempts a real SQL Server connection. The
        // finally block restores jdbc:standin: so later tests in the same JVM are unaffected.
        System.setProperty("quatato.jdbc", "jdbc:jtds:");
        try {
            assertNull(new QuatatoConnection("DEMO", "DEMO", "demo", "x", "127.0.0.1:1").CONN());
        } finally {
            System.setProperty("quatato.jdbc", "jdbc:standin:");
        }
    }
}
