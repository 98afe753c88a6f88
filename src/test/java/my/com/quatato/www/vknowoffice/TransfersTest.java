/*
 * Robolectric tests that drive the stock transfer screens (the Trafbrow list, the Traf entry form
 * and the Trafmark marking list) through their widgets, then check the resulting rows in the lotr
 * and lotrdet tables over JDBC. The static helpers are shared: signIn writes the login preferences
 * and runs MainActivity; row, clickRow, type, enter, select and search work the views and idle the
 * main looper; one reads back a single value. Every test starts after setUp has run StandIns.start
 * and signed in as E001. A test that needs another user calls signIn again.
 */
package my.com.quatato.www.vknowoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sqlserver.StandInDriver;
import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class TransfersTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        signIn("E001");
    }

    static void signIn(String Cid) {
        // commit() writes synchronously, so MainActivity built on the next line already sees this
        // merchant, type and id in the preferences named by MainActivity.sCprefer.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.sCprefer, Context.MODE_PRIVATE).edit()
                .putString("Cmerchant", "DEMO").putString("Ctype", "E").putString("Cid", Cid).commit();
        // setup() takes MainActivity through create, start and resume before returning.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    // first column of the first row, or null
    static String one(String sql, Object... args) throws Exception {
        // The URL is StandInDriver.PREFIX followed by the DEMO database. Try-with-resources closes
        // the statement and the connection, and JDBC closes the ResultSet along with its
        // statement.
        try (Connection con = DriverManager.getConnection(StandInDriver.PREFIX + "sqlserver://127.0.0.1/DEMO");
             PreparedStatement stmt = con.prepareStatement(sql)) {
            // JDBC parameters are 1-based, so args[0] binds to the first "?".
            for (int i = 0; i < args.length; i++)
                stmt.setObject(i + 1, args[i]);
            ResultSet rs = stmt.executeQuery();
            // Only the first row's first column is read, and no row gives null; the tests use
            // assertNull on this to prove a row was deleted.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    static void idle() {
        // Work posted to the main looper runs only when the looper is idled, so every helper that
        // triggers UI work calls this before checking results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the grid row whose text holds the given text
    static View row(Activity activity, int grid, String text) {
        // Idling first lets pending adapter updates reach the grid before its children are
        // scanned.
        idle();
        ExpandableHeightGridView view = activity.findViewById(grid);
        // Only views currently attached as children are searched. Matching is by substring of the
        // Cdesc text, and the first match wins.
        for (int i = 0; i < view.getChildCount(); i++)
            if (((TextView) view.getChildAt(i).findViewById(R.id.Cdesc)).getText().toString().contains(text))
                return view.getChildAt(i);
        throw new AssertionError("no row " + text);
    }

    static void clickRow(View row) {
        ExpandableHeightGridView grid = (ExpandableHeightGridView) row.getParent();
        // The child index is passed as the adapter position, which equals it only while the grid's
        // first shown item is position 0.
        grid.performItemClick(row, grid.indexOfChild(row), 0);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void enter(Activity activity, int id) {
        // Only ACTION_DOWN is sent, with no ACTION_UP, so only key handling that reacts to the
        // down event fires.
        activity.findViewById(id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    static void select(Activity activity, int id, String value) {
        Spinner spinner = activity.findViewById(id);
        // Every matching item is selected in turn, so the last match wins. If nothing matches, the
        // selection is left as it was and no error is raised.
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).equals(value))
                spinner.setSelection(i);
        // Idling delivers the selection callback that setSelection posts.
        idle();
    }

    // runs the step as a device whose server cannot be reached
    static void offline(Runnable step) {
        // The property is reset in finally even if the step throws, and it is set to the fixed
        // value "jdbc:standin:" rather than the value it held before.
        System.setProperty("quatato.jdbc", "jdbc:none:");
        try {
            step.run();
        } finally {
            System.setProperty("quatato.jdbc", "jdbc:standin:");
        }
    }

    static void search(Activity activity, int option, String value) {
        ((Spinner) activity.findViewById(R.id.Coption)).setSelection(option);
        // The option's selection callback is run before the value is typed. Nothing idles after
        // the click; the callers' later row() call does that.
        idle();
        type(activity, R.id.Cvalue, value);
        activity.findViewById(R.id.btnSearch).performClick();
    }

    private static Traf traf(String Cinvo, String Clo_fr, String Clo_to) {
        // An empty Cinvo opens a new transfer, as trafCreatesTransferByScanning shows. Ddate is
        // always passed empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Traf.class).putExtra("Cinvo", Cinvo)
                .putExtra("Clo_fr", Clo_fr).putExtra("Clo_to", Clo_to).putExtra("Ddate", "");
        return Robolectric.buildActivity(Traf.class, intent).setup().get();
    }

    @Test
    public void browseSearchesOpensAddsAndDeletesTransfers() throws Exception {
        Trafbrow activity = Robolectric.buildActivity(Trafbrow.class).setup().get();
        // The modify button starts Traf with the row's invoice number and its from-location, here
        // KL1.
        row(activity, R.id.TableList, "TR900002").findViewById(R.id.BtnModify).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Traf.class.getName(), opened.getComponent().getClassName());
        assertEquals("TR900002", opened.getStringExtra("Cinvo"));
        assertEquals("KL1", opened.getStringExtra("Clo_fr"));
        // The add menu starts the same screen with an empty Cinvo, meaning a new transfer.
        shadowOf(activity).clickMenuItem(R.id.menu_add);
        assertEquals("", shadowOf(activity).getNextStartedActivity().getStringExtra("Cinvo"));
        search(activity, 3, "HQ");
        clickRow(row(activity, R.id.TableList, "TR900002"));
        // Clicking a row asks for confirmation first, and the delete happens only after the
        // positive button is pressed and the looper is idled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(one("SELECT Cinvo FROM lotr WHERE Cinvo = 'TR900002'"));
        // TR900001 remaining shows that only the clicked transfer was deleted.
        assertEquals("TR900001", one("SELECT Cinvo FROM lotr WHERE Cinvo = 'TR900001'"));
    }

    @Test
    public void browseRefusesWithoutRights() throws Exception {
        // E002 lacks the rights, so both the modify button and the row click are refused with a
        // toast.
        signIn("E002");
        Trafbrow activity = Robolectric.buildActivity(Trafbrow.class).setup().get();
        View row = row(activity, R.id.TableList, "TR900001");
        row.findViewById(R.id.BtnModify).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("You are not Right To Delete", ShadowToast.getTextOfLatestToast());
        clickRow(row);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Two toasts were shown, one for each refused action, and no confirmation dialog was
        // opened.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void trafCreatesTransferByScanning() throws Exception {
        Traf activity = traf("", "", "");
        select(activity, R.id.Clo_fr, "HQ");
        select(activity, R.id.Clo_to, "KL1");
        // Scanning BG300 twice gives a quantity of 2.00 on the first matching line. The stored
        // Citem starts with BGBAG, so the scanned code is resolved to another item code.
        for (int i = 0; i < 2; i++) {
            type(activity, R.id.Citem, "BG300");
            enter(activity, R.id.Citem);
        }
        // The transfer number is read from the screen because it is generated while scanning.
        String Cinvo = ((TextView) activity.findViewById(R.id.text_invo)).getText().toString();
        assertEquals("KL1", one("SELECT Clo_to FROM lotr WHERE Cinvo = ? AND Clo_fr = 'HQ'", Cinvo));
        assertEquals("2.00", one("SELECT Ntr_qty FROM lotrdet WHERE Cinvo = ? AND Citem LIKE 'BGBAG%'", Cinvo));
        assertEquals("30.0000", one("SELECT Nprice FROM lotrdet WHERE Cinvo = ?", Cinvo));
        assertEquals("2", ((TextView) activity.findViewById(R.id.Nttlqty)).getText().toString());
        // The from-location is locked once the transfer has lines.
        assertFalse(activity.findViewById(R.id.Clo_fr).isEnabled());
    }

    @Test
    public void trafModifiesAndDeletesLines() throws Exception {
        Traf activity = traf("TR900001", "HQ", "KL1");
        row(activity, R.id.ItemList, "BG300").findViewById(R.id.BtnModify).performClick();
        // Modifying a line loads its current quantity (2) into Nqty, and Enter saves the new
        // value, recording the signed-in user in Cmodify.
        assertEquals("2", ((EditText) activity.findViewById(R.id.Nqty)).getText().toString());
        type(activity, R.id.Nqty, "5");
        enter(activity, R.id.Nqty);
        assertEquals("5.00", one("SELECT Ntr_qty FROM lotrdet WHERE Cinvo = 'TR900001' AND Citem LIKE 'BGBAG%'"));
        assertEquals("E001", one("SELECT Cmodify FROM lotrdet WHERE Cinvo = 'TR900001' AND Citem LIKE 'BGBAG%'"));
        // On this screen a row click removes the line directly, with no confirmation step like the
        // one the browse list uses.
        clickRow(row(activity, R.id.ItemList, "BT400"));
        assertNull(one("SELECT Citem FROM lotrdet WHERE Cinvo = 'TR900001' AND Citem LIKE 'BTBELT%'"));
    }

    @Test
    public void trafRefusesSameLocationsAndUnknownItems() throws Exception {
        Traf activity = traf("", "HQ", "HQ");
        type(activity, R.id.Citem, "BG300");
        enter(activity, R.id.Citem);
        // Identical from and to locations are refused before the item is looked up.
        assertEquals("Location From & To cannot same", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.Citem, "NOSUCH");
        enter(activity, R.id.Citem);
        // An unknown code opens a dialog, and text_invo stays empty, so no transfer was created.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", ((TextView) activity.findViewById(R.id.text_invo)).getText().toString());
    }

    @Test
    public void markTogglesWhoAndWhen() throws Exception {
        Trafmark activity = Robolectric.buildActivity(Trafmark.class).setup().get();
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DATE, -3);
        // The date filter defaults to three days before today, formatted as dd/MM/yyyy.
        assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy").format(day.getTime()),
                ((EditText) activity.findViewById(R.id.Dvalue)).getText().toString());
        // Each click on Lmark flips the mark: the first sets TRUE together with Cmark (the user)
        // and Dmark, and the second sets it back to FALSE.
        row(activity, R.id.TableList, "TR900001").findViewById(R.id.Lmark).performClick();
        assertEquals("TRUE", one("SELECT Lmark FROM lotr WHERE Cinvo = 'TR900001'"));
        assertEquals("E001", one("SELECT Cmark FROM lotr WHERE Cinvo = 'TR900001' AND Dmark IS NOT NULL"));
        row(activity, R.id.TableList, "TR900001").findViewById(R.id.Lmark).performClick();
        assertEquals("FALSE", one("SELECT Lmark FROM lotr WHERE Cinvo = 'TR900001'"));
        search(activity, 3, "KL1");
        // row throws if TR900001 is missing, so this checks that searching option 3 for KL1 still
        // lists it.
        row(activity, R.id.TableList, "TR900001");
    }
}
