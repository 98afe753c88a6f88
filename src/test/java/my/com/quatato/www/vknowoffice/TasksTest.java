/*
 * Runs the daily task screens: the location-filtered Dalytask list, the Taskchat conversation,
 * Chat_camera photo sending and the Task_all web page. They run against the server tables
 * daily.taskfl and loloca. signIn writes an employee's preferences and builds MainActivity. Here
 * sql reads through executeQuery and returns null when there is no row, unlike the
 * SalesOrdersTest.sql used for writes, which returns "". task upserts an open task header, row
 * finds a grid row by its text through the adapter, and bubble waits for chat messages that arrive
 * from another thread. Tests that rename a table rename it back, and tasks they add are deleted
 * again at the end.
 */
package my.com.quatato.www.vknowoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.ArrayList;

import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        signIn("E001");
    }

    // the device of employee E001 (or another), as MainActivity loads it
    static MainActivity signIn(String Cid) {
        // Cname is set to the id, so the employee's name matches the id.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.sCprefer, Context.MODE_PRIVATE).edit()
                .putString("Cmerchant", "DEMO").putString("Ctype", "E").putString("Cid", Cid).putString("Cname", Cid).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static String sql(String query, Object... args) throws Exception {
        try (Connection con = DriverManager.getConnection("jdbc:standin:sqlserver://127.0.0.1/DEMO")) {
            java.sql.PreparedStatement stmt = con.prepareStatement(query);
            for (int i = 0; i < args.length; i++)
                stmt.setObject(i + 1, args[i]);
            ResultSet rs = stmt.executeQuery();
            Object value = rs.next() ? rs.getObject(1) : null;
            // getObject then toString gives booleans as "false" or "true"; both a missing row and
            // an SQL NULL give null.
            return value == null ? null : value.toString();
        }
    }

    // the grid's row that shows the text, as the screen draws it
    static View row(GridView grid, String text) {
        return row(grid, text, null);
    }

    // the same, drawn into a row the grid recycles
    static View row(GridView grid, String text, View recycled) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Every row is drawn fresh to read its text, and only the match is drawn again into
            // recycled, so a test can check what a reused row is reset to.
            View row = grid.getAdapter().getView(i, null, grid);
            if (((TextView) row.findViewById(R.id.Cdesc)).getText().toString().contains(text))
                return recycled == null ? row : grid.getAdapter().getView(i, recycled, grid);
        }
        // null means no row shows the text, which is how tests check that a task is hidden or
        // gone.
        return null;
    }

    // an open task at HQ, sent by the employee
    private static void task(String Cref_no, String Cfrom) throws Exception {
        // MERGE keyed on Cref_no and Lheader replaces the header row on a rerun instead of adding
        // a second one; Dsettle NULL keeps the task open.
        SalesOrdersTest.sql("MERGE INTO daily.taskfl (Cref_no, Lheader, Ctype, Clo_to, Cfrom, Cmessage, Lreply, Dsettle) KEY (Cref_no, Lheader)"
                + " VALUES (?, TRUE, 'Stock', 'HQ', ?, 'Label the bins', FALSE, NULL)", Cref_no, Cfrom);
    }

    // the intent MainActivity opens the Daily Task screen with
    private static Intent dailyTask() {
        MainActivity main = signIn("E001");
        // The list is searched by label, so the test does not depend on where Daily Task sits in
        // the menu.
        for (int i = 0; i < main.getListAdapter().getCount(); i++)
            if (main.getListAdapter().getItem(i).equals("Daily Task"))
                main.getListView().performItemClick(null, i, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    private static void select(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).toString().startsWith(label))
                spinner.setSelection(i);
        assertTrue(spinner.getSelectedItem().toString().startsWith(label));
    }

    private static Taskchat chat(String Cref_no) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Taskchat.class).putExtra("Cref_no", Cref_no);
        return Robolectric.buildActivity(Taskchat.class, intent).setup().get();
    }

    // Firebase raises its local events from its own thread onto the main looper
    private static boolean bubble(Taskchat activity, String text) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        // Up to 100 tries of 50 ms, about 5 seconds; each idle delivers the posted events, and the
        // loop stops at the first match.
        for (int i = 0; i < 100 && found.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(R.id.layout1).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        return !found.isEmpty();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // rows measured as the device does, text wrapped
    public void dailyTaskFiltersOpensChatAndSettles() throws Exception {
        MainActivity main = signIn("E001");
        int entry = -1;
        for (int i = 0; i < main.getListAdapter().getCount(); i++)
            if (main.getListAdapter().getItem(i).equals("Daily Task"))
                entry = i;
        // Clicking the Daily Task entry is what builds the intent Dalytask is started with.
        main.getListView().performItemClick(null, entry, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        Dalytask activity = Robolectric.buildActivity(Dalytask.class, intent).setup().get();
        Spinner location = activity.findViewById(R.id.Cloclu);
        select(location, "(KL1)");
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.TableList);
        // rows without Settle and with it differ in height: the grid is as high as all of them
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.BtnSettle).getVisibility());
        // Every row is laid out as a child, so the last child's bottom can be compared to the
        // grid's height.
        assertEquals(grid.getCount(), grid.getChildCount());
        assertEquals(grid.getHeight(), grid.getChildAt(grid.getCount() - 1).getBottom());
        // T0001 is an HQ task, so the KL1 filter hides it.
        assertNull(row(grid, "T0001"));
        View other = row(grid, "T0002");
        assertEquals(View.GONE, other.findViewById(R.id.BtnSettle).getVisibility());
        // Chat opens Taskchat with the task's reference number.
        other.findViewById(R.id.BtnChat).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Taskchat.class.getName(), chat.getComponent().getClassName());
        assertEquals("T0002", chat.getStringExtra("Cref_no"));

        select(location, "(HQ)");
        shadowOf(Looper.getMainLooper()).idle();
        row(grid, "T0001").findViewById(R.id.BtnSettle).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("E001", sql("SELECT Cto FROM daily.taskfl WHERE Cref_no = 'T0001' AND Dsettle IS NOT NULL"));
        // The settled task leaves the list.
        assertNull(row(grid, "T0001"));
    }

    @Test
    public void settleKeepsItsTaskThroughARefreshAndRefreshStopsWithTheScreen() throws Exception {
        // T0004 is removed so that it can arrive later as a new task while the dialog is open.
        SalesOrdersTest.sql("DELETE FROM daily.taskfl WHERE Cref_no = 'T0004'");
        task("T0005", "E002");
        task("T0006", "E001");
        ActivityController<Dalytask> controller = Robolectric.buildActivity(Dalytask.class, dailyTask()).setup();
        Dalytask activity = controller.get();
        select(activity.findViewById(R.id.Cloclu), "(HQ)");
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.TableList);
        // a row recycled from one without Settle offers it where its task does
        View hidden = row(grid, "T0005");
        // The task sent by E002 shows no Settle, while the one sent by E001 does.
        assertEquals(View.GONE, hidden.findViewById(R.id.BtnSettle).getVisibility());
        assertEquals(View.VISIBLE, row(grid, "T0006", hidden).findViewById(R.id.BtnSettle).getVisibility());

        // the settlement fails: the screen says so
        SalesOrdersTest.sql("ALTER TABLE daily.taskfl RENAME TO taskfl_off");
        row(grid, "T0006").findViewById(R.id.BtnSettle).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SalesOrdersTest.sql("ALTER TABLE daily.taskfl_off RENAME TO taskfl");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("taskfl"));

        // a new task comes in and the list refreshes while the dialog is open
        row(grid, "T0006").findViewById(R.id.BtnSettle).performClick();
        task("T0004", "E001");
        // 40 seconds of looper time lets the periodic refresh run, which brings in T0004.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertNotNull(row(grid, "T0004"));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The open dialog still settles T0006, not whatever the refreshed list now holds at that
        // position.
        assertEquals("E001", sql("SELECT Cto FROM daily.taskfl WHERE Cref_no = 'T0006' AND Dsettle IS NOT NULL"));
        // The single toast is the earlier failure; the successful settle adds none.
        assertEquals(1, ShadowToast.shownToastCount()); // no error shown for it
        assertNull(sql("SELECT Cto FROM daily.taskfl WHERE Cref_no IN ('T0004', 'T0005') AND Dsettle IS NOT NULL"));

        // once the screen is left, no refresh runs
        controller.pause().stop().destroy();
        ListAdapter shown = grid.getAdapter();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        // The same adapter after another 40 seconds shows that no refresh replaced it after
        // destroy.
        assertSame(shown, grid.getAdapter());
        SalesOrdersTest.sql("DELETE FROM daily.taskfl WHERE Cref_no IN ('T0004', 'T0005', 'T0006')");
    }

    @Test
    public void dailyTaskListsEveryLocationWhenLocationsFailToLoad() throws Exception {
        task("T0006", "E001");
        Intent intent = dailyTask();
        // Renaming loloca before setup makes loading the locations fail; finally restores it even
        // if setup throws.
        SalesOrdersTest.sql("ALTER TABLE loloca RENAME TO loloca_off");
        Dalytask activity;
        try {
            activity = Robolectric.buildActivity(Dalytask.class, intent).setup().get();
        } finally {
            SalesOrdersTest.sql("ALTER TABLE loloca_off RENAME TO loloca");
        }
        // With no location filter loaded, the HQ task is still listed.
        assertNotNull(row(activity.findViewById(R.id.TableList), "T0006"));
        SalesOrdersTest.sql("DELETE FROM daily.taskfl WHERE Cref_no = 'T0006'");
    }

    @Test
    public void chatStoresTypedMessageAndShowsBubble() throws Exception {
        // a chat opened and left before draws nothing more
        Taskchat left = Robolectric.buildActivity(Taskchat.class, new Intent(RuntimeEnvironment.getApplication(), Taskchat.class)
                .putExtra("Cref_no", "T0002")).setup().pause().stop().destroy().get();
        Taskchat activity = chat("T0002");
        ((EditText) activity.findViewById(R.id.messageArea)).setText("Door fixed");
        activity.findViewById(R.id.sendButton).performClick();
        // A typed message is stored with Ntype 1, sent from the signed-in employee.
        assertEquals("1", sql("SELECT Ntype FROM daily.taskfl WHERE Cref_no = 'T0002' AND Cmessage = 'Door fixed' AND Cfrom = 'E001'"));
        // After the send, the other employee's chat rows have Lreply false.
        assertEquals("false", sql("SELECT Lreply FROM daily.taskfl WHERE Cref_no = 'T0002' AND Cfrom = 'E002' AND Lheader = FALSE"));
        assertTrue(bubble(activity, "Door fixed"));
        ArrayList<View> found = new ArrayList<>();
        // The destroyed chat's layout has drawn no bubble for the new message.
        left.findViewById(R.id.layout1).findViewsWithText(found, "Door fixed", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.isEmpty());
    }

    @Test
    public void adjustmentsOnlyWithRightAndPostedAsChat() throws Exception {
        signIn("E002");
        Menu menu = new RoboMenu(RuntimeEnvironment.getApplication());
        // E002 has no right to adjustments, so the extract item is hidden.
        chat("T0002").onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_extract).isVisible());

        signIn("E001");
        Taskchat activity = chat("T0002");
        menu = new RoboMenu(RuntimeEnvironment.getApplication());
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_extract).isVisible());
        // Selecting extract posts the adjustment as a chat message from E001.
        activity.onOptionsItemSelected(menu.findItem(R.id.menu_extract));
        assertEquals("E001", sql("SELECT Cfrom FROM daily.taskfl WHERE Cref_no = 'T0002' AND Cmessage = 'Adj # ADJ001 Qty :5'"));
    }

    @Test
    public void leavingSettlesOnlyATaskWithoutChat() throws Exception {
        Menu menu = new RoboMenu(RuntimeEnvironment.getApplication());
        // Going up from T0002, which has chat, leaves it unsettled.
        chat("T0002").onOptionsItemSelected(menu.add(0, android.R.id.home, 0, "Up"));
        assertNull(sql("SELECT Dsettle FROM daily.taskfl WHERE Cref_no = 'T0002' AND Dsettle IS NOT NULL"));
        // the settlement fails: the screen says so
        SalesOrdersTest.sql("ALTER TABLE daily.taskfl ALTER COLUMN Dsettle RENAME TO Dsettle_off");
        chat("T0003").onOptionsItemSelected(menu.findItem(android.R.id.home));
        SalesOrdersTest.sql("ALTER TABLE daily.taskfl ALTER COLUMN Dsettle_off RENAME TO Dsettle");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Dsettle"));
        // Once the column is restored, going up from T0003 settles it with Cto set to E001.
        chat("T0003").onOptionsItemSelected(menu.findItem(android.R.id.home));
        assertEquals("E001", sql("SELECT Cto FROM daily.taskfl WHERE Cref_no = 'T0003' AND Dsettle IS NOT NULL"));
    }

    @Test
    public void photoIsUploadedAndRecorded() throws Exception {
        Taskchat activity = chat("T0002");
        activity.findViewById(R.id.cameraButton).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // a cancelled camera opens nothing
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        activity.findViewById(R.id.cameraButton).performClick();
        camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The camera is told to write to a file, and the test writes a 64 by 48 jpg there itself.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageUploadTest.image(photo, 64, 48, "jpg");
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        // A successful capture opens the preview with that file's path.
        Intent preview = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(photo.getPath(), preview.getStringExtra("path"));

        Chat_camera send = Robolectric.buildActivity(Chat_camera.class, preview).setup().get();
        ((EditText) send.findViewById(R.id.messageArea)).setText("Broken lock");
        // the FTP server refuses the login: the photo stays for another try and nothing is sent
        String Cftppass = MainActivity.sCftppass;
        // The password is restored right after the click, so later tests are not affected.
        MainActivity.sCftppass = "wrong";
        send.findViewById(R.id.sendButton).performClick();
        MainActivity.sCftppass = Cftppass;
        assertEquals("Upload Picture Unsuccessful", ShadowToast.getTextOfLatestToast());
        assertTrue(photo.exists());
        assertFalse(send.isFinishing());
        assertNull(sql("SELECT Cfile FROM daily.taskfl WHERE Cref_no = 'T0002' AND Ntype = 2 AND Cmessage = 'Broken lock'"));
        send.findViewById(R.id.sendButton).performClick();
        // A successful upload finishes the screen with result code 1.
        assertEquals(1, shadowOf(send).getResultCode());
        String Cfile = sql("SELECT Cfile FROM daily.taskfl WHERE Cref_no = 'T0002' AND Ntype = 2 AND Cmessage = 'Broken lock'");
        // The stored file name is 14 digits followed by the merchant, task and employee, and ends
        // in .jpg.
        assertTrue(Cfile.matches("\\d{14}DEMOT0002E001\\.jpg"));
        assertTrue(new File(StandIns.FTP_HOME, "demo/chat/" + Cfile).length() > 0);
        // The local photo is deleted only after a successful upload.
        assertFalse(photo.exists());
    }

    @Test
    public void allTasksOpensTheSitePage() {
        Task_all activity = Robolectric.buildActivity(Task_all.class).setup().get();
        WebView page = activity.findViewById(R.id.webview);
        // Task_all only loads the task_all page of the local web server into its WebView.
        assertEquals("http://127.0.0.1:8080/task_all", shadowOf(page).getLastLoadedUrl());
    }
}
