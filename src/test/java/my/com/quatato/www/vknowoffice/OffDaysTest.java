/*
 * Robolectric tests for off-day amendments (Apof, Apofbrow), weekly off days (Oday, Odaybrow) and
 * the off-day plan (Oday_pln, Oday_add). Setup is delegated to ApprovalsTest.setUp. Stored data is
 * checked with ApprovalsTest.row, whose result is compared as '|'-joined columns or null when no
 * row matches. Screens are driven through small helpers that fill fields, pick spinner positions,
 * click grid rows and confirm dialogs. Most helpers idle the main looper afterwards, so posted
 * work has finished before the next assertion. A screen that another screen opens is started from
 * the intent captured from that screen's startActivityForResult call.
 */
package my.com.quatato.www.vknowoffice;

import static my.com.quatato.www.vknowoffice.ApprovalsTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class OffDaysTest {

    @Before
    public void setUp() throws Exception {
        // Reuses ApprovalsTest's setup so both test classes start from the same state.
        new ApprovalsTest().setUp();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling runs any work the activity posted to the main looper during setup before the test
        // reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * No idle is needed here; the text is set at once.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void select(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        // Idling lets any selection callback posted by setSelection run before the next step reads
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // clicks the button (or the row itself, for 0) of the grid row that shows the text
    private static void click(Activity activity, int grid, String text, int button) {
        // Idling first lets the grid create its child views; only rows that exist as children can
        // be matched.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup rows = activity.findViewById(grid);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Rows are matched by substring, so the first row containing the text wins. For
            // example, "Tuesday" would also match "Tuesday (Alternate)" if that row came first.
            if (((TextView) row.findViewById(R.id.Cdesc)).getText().toString().contains(text)) {
                // A button id of 0 means the row's own item click.
                if (button == 0)
                    ((ExpandableHeightGridView) rows).performItemClick(row, i, 0);
                else
                    row.findViewById(button).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Failing here keeps a missing row from letting the test pass silently.
        throw new AssertionError("no row " + text);
    }

    /**
     * Confirms the most recent AlertDialog, which is the one the delete taps open.
     */
    private static void yes() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Activity activity, int menu) {
        activity.onOptionsItemSelected(new RoboMenuItem(menu));
        // Returns the intent the menu action started for result, so the test can launch that
        // screen itself.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void amendmentsOfScannedEmployeeWithdrawnAndPhotoShown() throws Exception {
        Apofbrow activity = ApprovalsTest.start(Apofbrow.class);
        // A code that is not a staff QR leaves E001 as the employee a new amendment is filed for.
        ApprovalsTest.scan(activity, "not a staff code");
        assertEquals("E001", next(activity, R.id.menu_add).getStringExtra("Cid"));
        // After E002's staff code is scanned, the search lists E002's amendments.
        ApprovalsTest.scan(activity, ApprovalsTest.staffQR("E002"));
        type(activity, R.id.Dvalue, "01/06/2024");
        activity.findViewById(R.id.btnSearch).performClick();
        // Deleting the 3 June row stores E002 in Creject and leaves Capprove and Creason null, so
        // the row is withdrawn rather than removed.
        click(activity, R.id.TableList, "OD (2024-06-03)", R.id.BtnDelete);
        yes();
        assertEquals("E002|null|null", row("SELECT Creject, Capprove, Creason FROM daily.proff WHERE Ddate = '2024-06-03'"));
        // The image URL is built as date_employee_type.jpg under /OffDay on port 8080.
        click(activity, R.id.TableList, "OD (2024-06-03)", R.id.BtnImage);
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("Curl")
                .contains("src=\"http://127.0.0.1:8080/OffDay/20240603_E002_OD.jpg\""));
    }

    /**
     * Opens Apof for E002, checks the name shown and selects the amendment type. In these tests
     * position 1 is the type that needs a photo, and position 0 needs a time and a remark.
     */
    private static Apof apof(int type) {
        Apof activity = start(Apof.class, new Intent().putExtra("Cid", "E002"));
        assertEquals("Mei Ling", ((TextView) activity.findViewById(R.id.Cname)).getText().toString());
        select(activity, R.id.Ctype, type);
        return activity;
    }

    @Test
    public void amendmentFiledWithPhotoForItsEmployee() throws Exception {
        Apof activity = apof(1);
        type(activity, R.id.Ddate1, "10/06/2024");
        type(activity, R.id.Ddate2, "11/06/2024");
        // Tapping the image starts the camera for result. The test writes an 8x8 JPEG to
        // Documents/vknowoffice/offday.jpg, then returns RESULT_OK with no data.
        activity.findViewById(R.id.Cimage1).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/vknowoffice"), "offday.jpg");
        ImageUploadTest.image(photo, 8, 8, "jpg");
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        assertTrue(activity.isFinishing());
        // The range 10–11 June is saved per day; the 11 June row shows the last day was stored
        // with reason R1 and location HQ.
        assertEquals("E002|R1|HQ", row("SELECT Cadd, Ccode_rsn, Cloc FROM daily.proff WHERE Ddate = '2024-06-11' AND Cemp_no = 'E002'"));
        // The same photo is uploaded once for each day of the range, named yyyyMMdd_E002_OD.jpg
        // under demo/offday in the FTP home.
        for (String day : new String[]{"20240610", "20240611"})
            assertArrayEquals(Files.readAllBytes(photo.toPath()),
                    Files.readAllBytes(new File(StandIns.FTP_HOME, "demo/offday/" + day + "_E002_OD.jpg").toPath()));
        // Apofbrow shows it from the web site under /OffDay
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                new java.net.URL("http://127.0.0.1:8080/OffDay/20240610_E002_OD.jpg").openStream().readAllBytes());
    }

    @Test
    public void amendmentWithBlankTimeAndRemarkRefused() throws Exception {
        Apof activity = apof(0);
        type(activity, R.id.Ddate1, "12/06/2024");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        // Both messages are toasted, so every blank field is reported, not just the first.
        assertTrue(ShadowToast.showedToast("Time cant accept blank"));
        assertTrue(ShadowToast.showedToast("Remark cant accept blank"));
        assertFalse(activity.isFinishing());
        // Nothing is stored for 12 June after the refusal.
        assertNull(row("SELECT Cemp_no, 0, 0 FROM daily.proff WHERE Ddate = '2024-06-12'"));
    }

    @Test
    public void weeklyOffDayAddedModifiedWithAlternateDateAndDeleted() throws Exception {
        Odaybrow list = ApprovalsTest.start(Odaybrow.class);
        Oday activity = start(Oday.class, next(list, R.id.menu_add));
        // Day position 2 is Tuesday (Nday 2), as the list row clicked below shows.
        select(activity, R.id.Cdaylu, 2);
        activity.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A new weekly day saved without an alternate is stored with Lalter 0 and a null Ddate.
        assertEquals("0|null|0", row("SELECT Lalter, Ddate, 0 FROM offdayfl WHERE Cemp_no = 'E001' AND Nday = 2"));
        click(activity, R.id.DayList, "Tuesday", R.id.BtnModify);
        CheckBox alternate = activity.findViewById(R.id.Lalter1);
        // The checkbox label carries the alternate date as dd/MM/yy, which is then compared with
        // the stored Ddate.
        String date = alternate.getText().toString();
        alternate.setChecked(true);
        activity.findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1|" + date + "|null", row("SELECT Lalter, FORMATDATETIME(Ddate, 'dd/MM/yy'), NULL FROM offdayfl"
                + " WHERE Cloc = 'HQ' AND Cemp_no = 'E001' AND Nday = 2"));
        // Clicking the row itself (button 0) asks to delete it; confirming removes every offdayfl
        // row of E001.
        click(activity, R.id.DayList, "Tuesday (Alternate)", 0);
        yes();
        assertNull(row("SELECT Cemp_no, 0, 0 FROM offdayfl WHERE Cemp_no = 'E001'"));
    }

    @Test
    public void weeklyOffDaysListedOpenedAndDeleted() throws Exception {
        // With location KL1 in the preferences, opening a row passes KL1 as Cloc together with the
        // employee number.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.sCprefer, Context.MODE_PRIVATE).edit()
                .putString("Cloc", "KL1").commit();
        Odaybrow activity = ApprovalsTest.start(Odaybrow.class);
        click(activity, R.id.TableList, "Ravi Kumar Saturday", R.id.BtnModify);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("E003|KL1", intent.getStringExtra("Cemp_no") + "|" + intent.getStringExtra("Cloc"));
        click(activity, R.id.TableList, "Ravi Kumar Saturday", R.id.BtnDelete);
        yes();
        assertNull(row("SELECT Cemp_no, 0, 0 FROM offdayfl WHERE Cemp_no = 'E003'"));
        // Deleting the only row leaves the grid with no children.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.TableList)).getChildCount());
    }

    @Test
    public void offDayPlanGeneratedAddedToAndDeletedFrom() throws Exception {
        Oday_pln activity = ApprovalsTest.start(Oday_pln.class);
        // Generating the plan creates four off days for E002 at HQ, all of them Sundays.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_gen));
        assertEquals("4|4|0", row("SELECT COUNT(*), SUM(CASE WHEN DAYNAME(Ddate) = 'Sunday' THEN 1 ELSE 0 END), 0 FROM proff"
                + " WHERE Cloc = 'HQ' AND Cemp_no = 'E002' AND Ctype = 'O'"));
        Intent intent = next(activity, R.id.menu_add);
        Oday_add add = start(Oday_add.class, intent);
        select(add, R.id.Cemplu, 1);
        type(add, R.id.Ddate, "25/12/2030");
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("O|E002|HQ", row("SELECT Ctype, Cemp_no, Cloc FROM proff WHERE Ddate = '2030-12-25'"));
        // Result code 1 with Oday_add's result intent is passed back to the plan screen, so its
        // list shows the new 25 December row that is clicked next.
        shadowOf(activity).receiveResult(intent, 1, shadowOf(add).getResultIntent());
        click(activity, R.id.TableList, "25/12/30 (Wednesday)", R.id.BtnDelete);
        yes();
        assertNull(row("SELECT Ctype, Cemp_no, Cloc FROM proff WHERE Ddate = '2030-12-25'"));
    }

    @Test
    public void amendmentWithCancelledPhotoRefused() throws Exception {
        Apof activity = apof(1);
        type(activity, R.id.Ddate1, "13/06/2024");
        activity.findViewById(R.id.Cimage1).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        assertTrue(ShadowToast.showedToast("Image must be upload"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void amendmentOfADayAlreadyFiledStaysOpen() throws Exception {
        Apof activity = apof(1);
        // E002 already has an amendment on 4 June, so the save toasts a database error naming
        // daily.proff and the screen stays open.
        select(activity, R.id.Creason, 1);
        type(activity, R.id.Cremark, "Family matter");
        type(activity, R.id.Ddate1, "04/06/2024");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("daily.proff"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void weeklyOffDayOfThePickedEmployeeShowsItsAlternateDate() throws Exception {
        Odaybrow list = ApprovalsTest.start(Odaybrow.class);
        Oday activity = start(Oday.class, next(list, R.id.menu_add));
        // Employee position 1 is Mei Ling and day position 3 is Wednesday, as the browse row
        // clicked below shows.
        select(activity, R.id.Cemplu, 1);
        select(activity, R.id.Cdaylu, 3);
        ((CheckBox) activity.findViewById(R.id.Lalter1)).setChecked(true);
        activity.findViewById(R.id.btn_save).performClick();
        // Reopening with the same employee and day reads back the stored alternate flag.
        Oday again = start(Oday.class, next(list, R.id.menu_add));
        select(again, R.id.Cemplu, 1);
        select(again, R.id.Cdaylu, 3);
        assertTrue(((CheckBox) again.findViewById(R.id.Lalter1)).isChecked());
        Odaybrow brow = ApprovalsTest.start(Odaybrow.class);
        click(brow, R.id.TableList, "Mei Ling Wednesday", R.id.BtnModify);
        Oday modify = start(Oday.class, shadowOf(brow).getNextStartedActivityForResult().intent);
        // Deletes the Wednesday alternate row the test created.
        click(modify, R.id.DayList, "Wednesday (Alternate)", 0);
        yes();
    }

    @Test
    public void offDaysAlreadySavedRefusedAndKept() throws Exception {
        // Mei Ling's Sunday, the day shown first, is set already
        Oday activity = start(Oday.class, next(ApprovalsTest.start(Odaybrow.class), R.id.menu_add));
        select(activity, R.id.Cemplu, 1);
        activity.findViewById(R.id.btn_save).performClick();
        // The duplicate save toasts an error naming offdayfl, and the employee spinner is left
        // enabled so another employee can be picked.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("offdayfl"));
        assertTrue(activity.findViewById(R.id.Cemplu).isEnabled());
        Oday_pln plan = ApprovalsTest.start(Oday_pln.class);
        // The first entry for 24 December saves and closes; the second, for the same date, is
        // refused and stays open.
        for (boolean first : new boolean[]{true, false}) {
            Oday_add add = start(Oday_add.class, next(plan, R.id.menu_add));
            type(add, R.id.Ddate, "24/12/2030");
            add.findViewById(R.id.btn_save).performClick();
            assertEquals(first, add.isFinishing());
        }
    }

    @Test
    public void offDaysNotSavedWhereNoStaffWork() throws Exception {
        // At EC1 neither Oday nor Oday_add saves anything: no offdayfl row appears and Oday_add
        // stays open.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.sCprefer, Context.MODE_PRIVATE).edit()
                .putString("Cloc", "EC1").commit();
        Oday activity = start(Oday.class, next(ApprovalsTest.start(Odaybrow.class), R.id.menu_add));
        activity.findViewById(R.id.btn_save).performClick();
        assertNull(row("SELECT Cemp_no, 0, 0 FROM offdayfl WHERE Cloc = 'EC1'"));
        Oday_add add = start(Oday_add.class, next(ApprovalsTest.start(Oday_pln.class), R.id.menu_add));
        add.findViewById(R.id.btn_save).performClick();
        assertFalse(add.isFinishing());
    }
}
