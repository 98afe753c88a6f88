/*
 * Exercises the leave screens (the Prlv_dct list and the Prlv_add form), the Prol_inq attendance
 * report and the Pslip payslip viewer, checking both what they show and the rows they leave in
 * proff and prleave. setUp logs employee E001 in at HQ through shared preferences and a built
 * MainActivity. Database checks go through one, which opens a connection per query through
 * StandInDriver's prefix, and grid checks go through rows and row, which render each adapter view
 * to read its Cdesc text. Helpers that trigger work idle the main looper, and the camera and
 * gallery helpers answer the result request the screen started last.
 */
package my.com.quatato.www.vknowoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import sqlserver.StandInDriver;
import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class LeaveTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        login("E001");
    }

    // a device registered to the merchant and the employee at HQ, as MainActivity loads it
    static void login(String Cid) {
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.sCprefer, Context.MODE_PRIVATE).edit()
                .putString("Cmerchant", "DEMO").putString("Ctype", "E").putString("Cid", Cid)
                .putString("Cloc", "HQ").commit();
        // Built only for what its setup does with the stored login; the activity itself is not
        // kept.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    static String one(String sql, Object... args) throws Exception {
        // Each call opens and closes its own connection, so every check sees what the screens have
        // committed so far.
        try (Connection con = DriverManager.getConnection(StandInDriver.PREFIX + "sqlserver://127.0.0.1/DEMO")) {
            java.sql.PreparedStatement stmt = con.prepareStatement(sql);
            for (int i = 0; i < args.length; i++)
                stmt.setObject(i + 1, args[i]);
            ResultSet rs = stmt.executeQuery();
            // Only the first column of the first row is read; "none" stands for no row, which the
            // cancel test relies on to show a deleted record.
            return rs.next() ? rs.getString(1) : "none";
        }
    }

    static List<String> rows(GridView grid) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            rows.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.Cdesc)).getText().toString());
        return rows;
    }

    static int row(GridView grid, String text) {
        List<String> rows = rows(grid);
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).contains(text))
                return i;
        // Failing lists every row, so a changed row format is visible in the message.
        throw new AssertionError(text + " not in " + rows);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        idle();
    }

    static void pick(Spinner spinner, String text) {
        // The loop does not stop at a match, so when several items start with the text the last
        // one stays selected.
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getAdapter().getItem(i).toString().startsWith(text))
                select(spinner, i);
    }

    // clicks a button of a grid row, as the row forwards it to the grid
    static void click(GridView grid, int row, int button) {
        grid.getAdapter().getView(row, null, grid).findViewById(button).performClick();
    }

    static void yes() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    // the camera the screen asked for writes the photo where the capture intent said
    static void snap(Activity activity, String photo) throws Exception {
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/vknowoffice").mkdirs();
        try (OutputStream out = activity.getContentResolver()
                .openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // The photo is just the string's bytes, enough for a screen that only needs a
            // non-empty file.
            out.write(photo.getBytes());
        }
        // No data intent is returned, so the screen must read the photo from the output URI it
        // supplied.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    // the gallery the screen's attach button opened answers with a photo, or is cancelled
    static void gallery(Activity activity, int resultCode, Intent data) {
        activity.findViewById(R.id.attachButton).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
    }

    // the camera the screen's camera button opened is closed without a photo, leaving its output file empty
    static void cancelSnap(Activity activity) throws Exception {
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/vknowoffice").mkdirs();
        // Opening and closing the stream at once leaves an empty file at the output URI before the
        // cancelled result arrives.
        activity.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).close();
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void recordLeaveFromTheList() throws Exception {
        Prlv_dct list = Robolectric.buildActivity(Prlv_dct.class).setup().get();
        // The add menu item starts Prlv_add for result; the test builds that screen from the same
        // intent.
        shadowOf(list).clickMenuItem(R.id.menu_add);
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        Prlv_add activity = Robolectric.buildActivity(Prlv_add.class, add.intent).setup().get();
        Spinner emp = activity.findViewById(R.id.Cemplu);
        // Position 1 of the employee list is Mei Ling, stored as E002 as the query below shows.
        assertEquals("Mei Ling", emp.getAdapter().getItem(1));
        emp.setSelection(1);
        Spinner type = activity.findViewById(R.id.Ctypelu);
        assertEquals("Unpaid Leave", type.getAdapter().getItem(2));
        // Position 2, "Unpaid Leave", is stored as the type code UL.
        type.setSelection(2);
        ((EditText) activity.findViewById(R.id.Ddate)).setText("21/04/2025");
        activity.findViewById(R.id.btn_save).performClick();
        // A save is reported back with result code 1.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("UL", one("SELECT Ctype FROM proff WHERE Cloc = 'HQ' AND Cemp_no = 'E002' AND Ddate = '2025-04-21'"));

        // Feeding the result code back to the list makes it refresh, and the new row shows the
        // date as dd/MM/yy.
        shadowOf(list).receiveResult(add.intent, 1, null);
        row(list.findViewById(R.id.TableList), "Mei Ling 21/04/25 (UL)");
    }

    private void cancel(String text) {
        Prlv_dct list = Robolectric.buildActivity(Prlv_dct.class).setup().get();
        GridView grid = list.findViewById(R.id.TableList);
        int i = row(grid, text);
        // performItemClick needs the row view, its position and an id; the position doubles as the
        // id.
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        // Cancelling asks for confirmation, answered yes here.
        yes();
        // The grid is re-read after the confirmation to show the row has gone.
        assertFalse(rows(grid).toString().contains(text));
    }

    @Test
    public void cancelLeaveDeletesItAndRejectsTheRequest() throws Exception {
        cancel("10/03/25 (AL)");
        assertEquals("none", one("SELECT Ctype FROM proff WHERE Cemp_no = 'E002' AND Ddate = '2025-03-10'"));
        // Cancelling an approved AL leave removes the proff record and marks its prleave request
        // with Lreject 1.
        assertEquals("1/", one("SELECT Lreject || '/' || Creject FROM prleave WHERE Cemp_no = 'E002' AND Ddate = '2025-03-10'"));
    }

    @Test
    public void cancelRejectionPutsTheRequestBack() throws Exception {
        cancel("17/03/25 (REJECT)");
        // COALESCE turns a null Creject into 'null', so "0null" means Lreject 0 and Creject null:
        // the request is pending again.
        assertEquals("0null", one("SELECT Lreject || COALESCE(Creject, 'null') FROM prleave WHERE Cemp_no = 'E002' AND Ddate = '2025-03-17'"));
    }

    @Test
    public void attendanceReportOpensWithTheChosenParameters() {
        Prol_inq activity = Robolectric.buildActivity(Prol_inq.class).setup().get();
        // The first load is posted, so the looper is idled before reading the page.
        idle();
        WebView page = activity.findViewById(R.id.webview);
        // The initial form takes Cloc from the stored HQ, Coption=1 and an empty Cemp_no.
        assertEquals("http://127.0.0.1:8080/prol_inq Cmember=E001&Cpass=webdemo&Cloc=HQ&Coption=1&Cemp_no=",
                ItemReportsTest.sent(page));
        pick(activity.findViewById(R.id.Cloclu), "(KL1)");
        // Spinner position 1 is posted as Coption=2.
        select(activity.findViewById(R.id.Coption), 1);
        EditText emp = activity.findViewById(R.id.Cemp_no);
        emp.setText("E003");
        // The reload on Enter is asserted without idling, unlike the spinner changes.
        emp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://127.0.0.1:8080/prol_inq Cmember=E001&Cpass=webdemo&Cloc=KL1&Coption=2&Cemp_no=E003",
                ItemReportsTest.sent(page));
    }

    private Pslip payslip(boolean secure) {
        KeyguardManager km = RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class);
        shadowOf(km).setIsKeyguardSecure(secure);
        // Both keyguard flags are set together; they decide whether Pslip asks for the device
        // credential.
        shadowOf(km).setIsDeviceSecure(secure);
        return Robolectric.buildActivity(Pslip.class).setup().get();
    }

    @Test
    public void payslipShowsTheMonthsPdfAfterTheCredential() {
        Pslip activity = payslip(true);
        ShadowActivity.IntentForResult confirm = shadowOf(activity).getNextStartedActivityForResult();
        // The screen first asks for the device credential and shows nothing until that result
        // arrives.
        assertEquals("android.app.action.CONFIRM_DEVICE_CREDENTIAL", confirm.intent.getAction());
        shadowOf(activity).receiveResult(confirm.intent, Activity.RESULT_OK, null);
        Spinner months = activity.findViewById(R.id.Cyrmon);
        // The month spinner is filled once the credential is confirmed, here with six months.
        assertEquals(6, months.getCount());
        idle();
        PDFView pdf = activity.findViewById(R.id.pdfView);
        assertEquals(1, pdf.getPageCount());
        assertEquals("1/1", activity.getTitle().toString());

        // Position 2 has no payslip, so the download fails and a toast says so.
        select(months, 2);
        assertEquals("Download Pdf Unsuccessful", ShadowToast.getTextOfLatestToast());
        // The title is blanked so that the later "1/1" can only come from loading the position 1
        // month.
        activity.setTitle("");
        select(months, 1);
        String month = months.getSelectedItem().toString();
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "vknowoffice/" + month.substring(3) + month.substring(0, 2) + "_E001.pdf");
        assertTrue(file.length() > 0);
        assertEquals("1/1", activity.getTitle().toString());
    }

    @Test
    public void payslipRefusedWithoutConfirmedCredential() {
        Pslip activity = payslip(false);
        // With no secure lock set the screen shows this toast and finishes without asking for a
        // credential.
        assertEquals("No any security setup done by user(pattern or password or pin or fingerprint",
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        activity = payslip(true);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leaveNotRecordedStaysOpen() throws Exception {
        // The same employee and date are saved twice: the first save finishes the screen, the
        // repeat is refused and stays open.
        for (boolean first : new boolean[]{true, false}) {
            Prlv_add activity = Robolectric.buildActivity(Prlv_add.class).setup().get();
            ((Spinner) activity.findViewById(R.id.Cemplu)).setSelection(1);
            ((EditText) activity.findViewById(R.id.Ddate)).setText("22/04/2025");
            activity.findViewById(R.id.btn_save).performClick();
            assertEquals(first, activity.isFinishing());
        }
        // With the stored location changed to EC1, a form saved with no choices made stays open as
        // well.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.sCprefer, Context.MODE_PRIVATE).edit()
                .putString("Cloc", "EC1").commit();
        Prlv_add activity = Robolectric.buildActivity(Prlv_add.class).setup().get();
        activity.findViewById(R.id.btn_save).performClick();
        assertFalse(activity.isFinishing());
    }
}
