/*
 * Drives the three approval screens, Adjt_apr, Prol_apr and Prlv_apr, through Robolectric against
 * the database that StandIns.start sets up, then reads back the rows each save wrote. Each test
 * begins logged in as E001 at HQ, with the preferences written before MainActivity is set up. The
 * helpers open a screen and idle the main looper, feed a staff QR through the scan menu, tick a
 * grid row's Approve or Reject box, and read the first three columns of a row joined by "|". Where
 * a test checks that a screen stays open or a value stays unchanged, the failure path is checked
 * by its toast and by the untouched row.
 */
package my.com.quatato.www.vknowoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ApprovalsTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.sCprefer, Context.MODE_PRIVATE).edit()
                .putString("Cmerchant", "DEMO").putString("Ctype", "E").putString("Cid", "E001").putString("Cloc", "HQ").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Binds each argument as a string at 1-based positions and returns only the first row; a SQL
     * NULL column becomes the text "null", e.g. "E002|null|null", and no row at all returns null.
     */
    static String row(String sql, String... args) throws Exception {
        try (Connection con = DriverManager.getConnection("jdbc:standin:x")) {
            java.sql.PreparedStatement stmt = con.prepareStatement(sql);
            for (int i = 0; i < args.length; i++)
                stmt.setString(i + 1, args[i]);
            ResultSet rs = stmt.executeQuery();
            return rs.next() ? rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) : null;
        }
    }

    // a staff QR as Pos_scan shows it, good from two seconds ago for a minute
    static String staffQR(String Cemp_no) throws Exception {
        // Each formatted time is 16 characters, e.g. 2024050210:15:30, so the text is valid-from,
        // valid-to, the fixed "204HQ", the employee number and "X".
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHH:mm:ss", Locale.US);
        long now = System.currentTimeMillis();
        // Starting two seconds back makes the code already valid when it is scanned; it stays
        // valid for a minute after.
        String text = format.format(new Date(now - 2000)) + format.format(new Date(now + 60000)) + "204HQ" + Cemp_no + "X";
        StringBuilder digest = new StringBuilder();
        // The SHA-1 digest is taken over the text plus a fixed suffix; "%02x" keeps the leading
        // zero of each byte, e.g. 0x0a gives "0a", so 40 hex characters are appended.
        for (byte b : MessageDigest.getInstance("SHA-1").digest((text + "SALT_PLACEHOLDER").getBytes(StandardCharsets.ISO_8859_1)))
            digest.append(String.format("%02x", b));
        return text + digest;
    }

    // the QR menu, and the scanner's result
    static void scan(Activity activity, String qr) {
        // Clicks the QR menu, takes the intent it started for a result and answers it with the
        // scanned text under Intents.Scan.RESULT; idling then runs whatever the result handler
        // posted.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_qrcode));
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, qr));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ticks Approve, or Reject with a remark, on the grid row that shows the text
    static void tick(Activity activity, String text, String remark) {
        // Matches the first row whose Cdesc contains the text; a null remark ticks Lappr, while
        // any non-null remark, even "", ticks Lreject and fills Mremark.
        ViewGroup grid = activity.findViewById(R.id.TableList);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) grid.getChildAt(i);
            if (((TextView) row.findViewById(R.id.Cdesc)).getText().toString().contains(text)) {
                ((CheckBox) row.findViewById(remark == null ? R.id.Lappr : R.id.Lreject)).setChecked(true);
                if (remark != null)
                    ((EditText) row.findViewById(R.id.Mremark)).setText(remark);
                return;
            }
        }
        // A missing row fails the test here rather than letting a save run with nothing ticked.
        throw new AssertionError("no row " + text);
    }

    static <T extends Activity> T start(Class<T> type) {
        // setup() runs create, start and resume, and the idle lets posted list loading finish
        // before rows are looked up.
        T activity = Robolectric.buildActivity(type).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void allowancesApprovedAndRejectedByScannedApprover() throws Exception {
        Adjt_apr activity = start(Adjt_apr.class);
        scan(activity, staffQR("E002"));
        tick(activity, "Date : 2024-05-02(Meal", null);
        tick(activity, "Date : 2024-05-03(Travel", "Over limit");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        assertTrue(activity.isFinishing());
        // An approval fills only Capprove and a rejection only Creject and the remark, so the
        // other columns read back as "null".
        String sql = "SELECT Capprove, Creject, Mremark FROM daily.pradjt WHERE Cemp_no = 'E001' AND Ctype = ?";
        assertEquals("E002|null|null", row(sql, "MEAL"));
        assertEquals("null|E002|Over limit", row(sql, "TRVL"));
    }

    @Test
    public void invalidQrLeavesApproverAsItWas() throws Exception {
        Adjt_apr activity = start(Adjt_apr.class);
        // Swapping the number after the digest was made leaves a digest that no longer matches the
        // text, so the scan is refused.
        scan(activity, staffQR("E002").replace("E002", "E003"));
        assertEquals("Invalid QR Code", ShadowToast.getTextOfLatestToast());
        tick(activity, "Mei Ling", null);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        // The approver is still E001, the logged-in user, because the refused scan changed
        // nothing.
        assertEquals("E001|null|null", row("SELECT Capprove, Creject, Mremark FROM daily.pradjt WHERE Cemp_no = 'E002'"));
    }

    @Test
    public void attendanceApprovedAndRejected() throws Exception {
        Prol_apr activity = start(Prol_apr.class);
        tick(activity, "Empl # : E002", null);
        tick(activity, "Empl # : E003", "No clock out");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        String sql = "SELECT Capprove, Creject, Creason FROM daily.attendfl WHERE Cemp_no = ?";
        assertEquals("E001|null|null", row(sql, "E002"));
        assertEquals("null|E001|No clock out", row(sql, "E003"));
    }

    @Test
    public void leaveApprovedAndRejectedWithWebSummary() throws Exception {
        Prlv_apr activity = start(Prlv_apr.class);
        WebView web = activity.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:8080/prlv Cmember=E001&Cpass=webdemo&Cemp_no=E002&Cloc=HQ&Ctype=2",
                ItemReportsTest.sent(web));
        LinearLayout dates = activity.findViewById(R.id.Cleave);
        assertEquals("13/05/24 (AL)", ((Button) dates.getChildAt(0)).getText().toString());
        // Approve is chosen before the first date is clicked; the second click on child 0 lands on
        // the 2024-05-14 button, as the asserts below show, and after it no date buttons remain.
        activity.findViewById(R.id.radioApprove).performClick();
        dates.getChildAt(0).performClick();
        activity.findViewById(R.id.radioReject).performClick();
        ((EditText) activity.findViewById(R.id.Creason)).setText("Short of staff");
        dates.getChildAt(0).performClick();
        String sql = "SELECT Capprove, Lreject, Creject FROM prleave WHERE Cemp_no = 'E002' AND Ddate = ?";
        assertEquals("E001|0|null", row(sql, "2024-05-13"));
        assertEquals("null|1|Short of staff", row(sql, "2024-05-14"));
        assertEquals(0, dates.getChildCount());
    }

    @Test
    public void attendanceRejectionWithoutRemarkKeepsTheScreen() throws Exception {
        Prol_apr activity = start(Prol_apr.class);
        // An empty remark still ticks Reject, which makes the save stop with a toast and leave the
        // screen open.
        tick(activity, "Date : 2024-05-07", "");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        assertEquals("Pls key in remark", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leaveRejectionThatFailsKeepsTheDate() throws Exception {
        // At KL1 the first date listed belongs to E003, whose row is checked at the end.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.sCprefer, Context.MODE_PRIVATE).edit()
                .putString("Cloc", "KL1").commit();
        Prlv_apr activity = start(Prlv_apr.class);
        activity.findViewById(R.id.radioReject).performClick();
        // longer than the 100 characters the reason column holds
        ((EditText) activity.findViewById(R.id.Creason)).setText("Two of the four cashiers at Kuala Lumpur 1 are already"
                + " on leave that week and the stock count is due on the same day");
        LinearLayout dates = activity.findViewById(R.id.Cleave);
        dates.getChildAt(0).performClick();
        // The date button stays after the failed rejection, and the row keeps Lreject 0 with no
        // Creject.
        assertEquals(1, dates.getChildCount());
        assertEquals("0|null|MC", row("SELECT Lreject, Creject, Ctype FROM prleave WHERE Cemp_no = 'E003'"));
    }
}
