/*
 * Runs the screens that record stock documents on the device: the Phycbrow browser, the Phyc,
 * Sord, Srtn and Traf detail screens, Phyc_search, and the Phyc_set and Phyc_set2 settings. Each
 * document lives in its own table of the SQLite database VKNOWDB. setUp signs employee E001 in at
 * location HQ. open creates a document's table through DBadapter before it starts a screen with
 * the table name in Ctable. The helpers type and press Enter, tap row buttons through the grid's
 * adapter, and read or confirm the latest dialog, idling the main looper after each. rows flattens
 * a query into text for exact comparison against the stored lines.
 */
package my.com.quatato.www.vknowoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class StockDocumentsTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // HQ is the default location, and it appears as the first column of the stored rows.
        prefs().edit().putString("Cmerchant", "DEMO").putString("Ctype", "E").putString("Cid", "E001")
                .putString("Cloc", "HQ").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.sCprefer, Context.MODE_PRIVATE);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void enter(Activity a, int id, String text) {
        EditText field = a.findViewById(id);
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    // a row button of the grid, through its adapter
    private static void tap(Activity a, int grid, int pos, int button) {
        GridView view = a.findViewById(grid);
        view.getAdapter().getView(pos, null, view).findViewById(button).performClick();
        idle();
    }

    private static String message() {
        // For an unknown code, the dialog's message is just the code that was entered.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void yes() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog may be a framework or an appcompat AlertDialog, and each has its own
        // getButton.
        Button b = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE);
        b.performClick();
        idle();
    }

    /**
     * Columns are joined with "," and each row ends with ";", so two rows give "HQ,TS01;HQ,JN32;"
     * and no rows give "".
     */
    private static String rows(String sql) {
        StringBuilder s = new StringBuilder();
        try (SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("VKNOWDB", 0, null);
             Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext())
                for (int i = 0; i < c.getColumnCount(); i++)
                    s.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "," : ";");
        }
        return s.toString();
    }

    private static <T extends Activity> T open(Class<T> screen, String table, String... extras) {
        DBadapter db = new DBadapter(RuntimeEnvironment.getApplication()).open();
        // The table must exist before the screen opens; the adapter is closed again right away.
        db.createTable(table);
        db.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("Ctable", table);
        // Only the first extra is used, as Cloc; an empty Cloc still leaves HQ in the stored rows,
        // as countScansItemsAndEditsLines shows.
        if (extras.length > 0)
            intent.putExtra("Cloc", extras[0]);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void browseAddsEachTypeOpensAndDeletesDocuments() {
        Phycbrow a = Robolectric.buildActivity(Phycbrow.class).setup().get();
        Class<?>[] screens = {Phyc_detail.class, Sord_detail.class, Srtn_detail.class, Traf_detail.class};
        String[] types = {"Phyc", "Sord", "Srtn", "Traf"}, prefixes = {"PHY", "SOR", "SRN", "TRF"};
        Intent next = null;
        for (int i = 0; i < 4; i++) {
            // Cphyc_type decides which detail screen the add menu starts; the new table's name is
            // the type's prefix followed by the employee id.
            prefs().edit().putString("Cphyc_type", types[i]).commit();
            shadowOf(a).clickMenuItem(R.id.menu_add);
            next = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertTrue(next.getStringExtra("Ctable").startsWith(prefixes[i] + "E001"));
        }
        // Returning result code 1 from the last screen makes the browser reload, and by then one
        // E001 table exists for each of the four types.
        shadowOf(a).receiveResult(next, 1, null);
        idle();
        assertEquals(4, rows("SELECT name FROM sqlite_master WHERE name LIKE '%E001%'").split(";").length);
        // Row 3 is the transfer document, and Modify opens Traf_detail for it.
        tap(a, R.id.TableList, 3, R.id.BtnModify);
        assertEquals(Traf_detail.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        tap(a, R.id.TableList, 0, R.id.BtnDelete);
        yes();
        // Deleting row 0 after confirmation drops the PHY table.
        assertFalse(rows("SELECT name FROM sqlite_master").contains("PHYE001"));
        // The delete menu, once confirmed, removes every document table of this employee.
        shadowOf(a).clickMenuItem(R.id.menu_del);
        yes();
        assertEquals("All Record deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("", rows("SELECT name FROM sqlite_master WHERE name LIKE '%E001%'"));
    }

    @Test
    public void countScansItemsAndEditsLines() {
        Phyc_detail a = open(Phyc_detail.class, "PHYT1", "");
        enter(a, R.id.Citem, "TS01");
        // Scanning the same code twice in a row raises one line's quantity to 2 instead of adding
        // a line.
        enter(a, R.id.Citem, "TS01");
        // A barcode is found and its item's description is stored with it.
        enter(a, R.id.Citem, "9551000000028");
        assertEquals("HQ,TS01,T-Shirt Red,2;HQ,9551000000028,Jeans Blue 32,1;",
                rows("SELECT Cloc, Citem, Cdesc, Nqty FROM PHYT1"));
        // The grid lists the newest line first: row 0 is the barcode item, which has no image, and
        // row 1 is TS01.
        tap(a, R.id.ItemList, 0, R.id.btnPreview);
        assertEquals("Image not Support", ShadowToast.getTextOfLatestToast());
        // Plus on TS01 makes it 3; minus and then delete on the barcode item remove it, leaving
        // "TS01,3;".
        tap(a, R.id.ItemList, 1, R.id.btnPlus);
        tap(a, R.id.ItemList, 0, R.id.btnMinus);
        tap(a, R.id.ItemList, 0, R.id.btnDelete);
        yes();
        assertEquals("TS01,3;", rows("SELECT Citem, Nqty FROM PHYT1"));
        tap(a, R.id.ItemList, 0, R.id.btnPreview);
        // TS01's preview opens a viewer with the image URL built from the item code.
        assertEquals("http://127.0.0.1:8080/images/TS01.jpg", shadowOf(a).getNextStartedActivity().getStringExtra("Curl"));
    }

    @Test
    public void countChecksBarcodeUnlessSettingsOrNoDatabaseSayNot() {
        Phyc_detail a = open(Phyc_detail.class, "PHYT2", "KL1");
        // At KL1 an unknown code is refused with a dialog and nothing is stored.
        enter(a, R.id.Citem, "ZZ9");
        assertEquals("ZZ9", message());
        assertEquals("", rows("SELECT Citem FROM PHYT2"));
        // With Lchkbar off, the code is stored without a check.
        prefs().edit().putBoolean("Lchkbar", false).commit();
        enter(open(Phyc_detail.class, "PHYT2", ""), R.id.Citem, "ZZ8");
        prefs().edit().putBoolean("Lchkbar", true).commit();
        // An empty sCdatabase also skips the check, even with Lchkbar on.
        MainActivity.sCdatabase = "";
        enter(open(Phyc_detail.class, "PHYT2", ""), R.id.Citem, "ZZ7");
        assertEquals("ZZ8;ZZ7;", rows("SELECT Citem FROM PHYT2"));
    }

    @Test
    public void quantityModeStoresTypedQuantityWithinRange() {
        // With Lqty on, Enter on an item waits for a typed quantity instead of counting one.
        prefs().edit().putBoolean("Lqty", true).commit();
        Phyc_detail a = open(Phyc_detail.class, "PHYT3", "");
        enter(a, R.id.Citem, "JN32");
        // 1001 is refused with a toast, and nothing is stored until a valid quantity follows.
        enter(a, R.id.Nqty, "1001");
        assertEquals("Qty must be greater than 0 and les than 1000", ShadowToast.getTextOfLatestToast());
        enter(a, R.id.Nqty, "12");
        assertEquals("JN32,12;", rows("SELECT Citem, Nqty FROM PHYT3"));
    }

    @Test
    public void searchFindsAndCorrectsCountedItems() {
        Phyc_detail count = open(Phyc_detail.class, "PHYT4", "");
        // The second TS01 is not scanned straight after the first, so it gets its own line and the
        // search lists two.
        for (String item : new String[]{"TS01", "JN32", "TS01"})
            enter(count, R.id.Citem, item);
        shadowOf(count).clickMenuItem(R.id.menu_search);
        Phyc_search a = Robolectric.buildActivity(Phyc_search.class, shadowOf(count).getNextStartedActivity()).setup().get();
        enter(a, R.id.Citem, "TS01");
        assertEquals(2, ((GridView) a.findViewById(R.id.ItemList)).getAdapter().getCount());
        tap(a, R.id.ItemList, 1, R.id.btnPlus);
        tap(a, R.id.ItemList, 0, R.id.btnDelete);
        yes();
        // Plus on one TS01 line and deleting the other leave one TS01 line of 2, after JN32 in _id
        // order.
        assertEquals("JN32,1;TS01,2;", rows("SELECT Citem, Nqty FROM PHYT4 ORDER BY _id"));
    }

    @Test
    public void settingsSaveLocationFlagsAndType() {
        Phyc_set a = Robolectric.buildActivity(Phyc_set.class).setup().get();
        Spinner loc = a.findViewById(R.id.Cloclu);
        // The location spinner's entries start with the code in parentheses, so the matching one
        // is selected.
        for (int i = 0; i < loc.getCount(); i++)
            if (loc.getItemAtPosition(i).toString().startsWith("(KL1)"))
                loc.setSelection(i);
        idle();
        ((CheckBox) a.findViewById(R.id.Lqty)).setChecked(true);
        ((Spinner) a.findViewById(R.id.Ntype)).setSelection(3);
        a.findViewById(R.id.btn_save).performClick();
        assertEquals("KL1", prefs().getString("Cloc", ""));
        assertTrue(prefs().getBoolean("Lqty", false));
        assertEquals("Traf", prefs().getString("Cphyc_type", ""));

        // With an empty sCdatabase, Phyc_set shows a plain Cloc field filled with the saved
        // location instead of the spinner.
        MainActivity.sCdatabase = "";
        Phyc_set typed = Robolectric.buildActivity(Phyc_set.class).setup().get();
        assertEquals("KL1", ((EditText) typed.findViewById(R.id.Cloc)).getText().toString());
        ((EditText) typed.findViewById(R.id.Cloc)).setText("PG1");
        typed.findViewById(R.id.btn_save).performClick();
        Phyc_set2 b = Robolectric.buildActivity(Phyc_set2.class).setup().get();
        ((CheckBox) b.findViewById(R.id.Lchkbar)).setChecked(false);
        ((Spinner) b.findViewById(R.id.Ntype)).setSelection(1);
        b.findViewById(R.id.btn_save).performClick();
        assertEquals("PG1", prefs().getString("Cloc", ""));
        assertFalse(prefs().getBoolean("Lchkbar", true));
        assertEquals("Sord", prefs().getString("Cphyc_type", ""));
    }

    // customer, then ship-to address, each refused when unknown, then items
    private String capture(Class<? extends Activity> screen, String table) {
        Activity a = open(screen, table);
        // Items cannot be entered until both the customer and the ship-to address have been
        // accepted.
        assertFalse(a.findViewById(R.id.Citem).isEnabled());
        enter(a, R.id.Cid, "C999");
        assertEquals("C999", message());
        enter(a, R.id.Cid, "C100");
        enter(a, R.id.Cadd_code, "Z9");
        assertEquals("Z9", message());
        enter(a, R.id.Cadd_code, "A1");
        enter(a, R.id.Citem, "TS01");
        enter(a, R.id.Citem, "TS01");
        // Both screens store the location, customer, address, item and quantity, with the double
        // scan counted as 2.
        return rows("SELECT Cloc, Cid, Cadd_code, Citem, Nqty FROM " + table);
    }

    @Test
    public void salesOrderAndReturnCheckCustomerAndAddress() {
        assertEquals("HQ,C100,A1,TS01,2;", capture(Sord_detail.class, "SORT1"));
        assertEquals("HQ,C100,A1,TS01,2;", capture(Srtn_detail.class, "SRNT1"));
    }

    @Test
    public void transferChecksToLocationAndScansItems() {
        // A transfer has no customer; its Cid column holds the destination location.
        Traf_detail a = open(Traf_detail.class, "TRFT1");
        enter(a, R.id.Cloc, "PG9");
        assertEquals("PG9", message());
        enter(a, R.id.Cloc, "KL1");
        enter(a, R.id.Citem, "TS01");
        enter(a, R.id.Citem, "TS01");
        enter(a, R.id.Citem, "JN32");
        // Row 1 is TS01 at quantity 2, and plus then minus leave it at 2; deleting row 0 removes
        // JN32.
        tap(a, R.id.ItemList, 1, R.id.btnPlus);
        tap(a, R.id.ItemList, 1, R.id.btnMinus);
        tap(a, R.id.ItemList, 0, R.id.btnDelete);
        yes();
        assertEquals("HQ,KL1,TS01,2;", rows("SELECT Cloc, Cid, Citem, Nqty FROM TRFT1"));
    }

    @Test
    public void quantityModeRefusesQuantityTooLargeForANumber() {
        prefs().edit().putBoolean("Lqty", true).commit();
        Class<?>[] screens = {Sord_detail.class, Srtn_detail.class, Traf_detail.class};
        String[] tables = {"SORT2", "SRNT2", "TRFT2"};
        for (int i = 0; i < 3; i++) {
            Activity a = open(screens[i].asSubclass(Activity.class), tables[i]);
            if (a instanceof Traf_detail)
                enter(a, R.id.Cloc, "KL1");
            else {
                enter(a, R.id.Cid, "C100");
                enter(a, R.id.Cadd_code, "A1");
            }
            enter(a, R.id.Citem, "TS01");
            // Eleven digits is more than a Java int holds, so the quantity is refused with a toast
            // that begins with the NumberFormatException text.
            enter(a, R.id.Nqty, "99999999999");
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.lang.NumberFormatException"));
            enter(a, R.id.Nqty, "3");
            // The later valid quantity is stored as the only line.
            assertEquals("TS01,3;", rows("SELECT Citem, Nqty FROM " + tables[i]));
        }
    }

    @Test
    public void settingsKeepSavedLocationWhenServerCannotBeReached() {
        // While TransfersTest.offline runs the save, the location saved in setUp is kept.
        TransfersTest.offline(() -> Robolectric.buildActivity(Phyc_set.class).setup().get().findViewById(R.id.btn_save).performClick());
        assertEquals("HQ", prefs().getString("Cloc", ""));
    }

    @Test
    public void csvExportIsRefusedWithoutValidLicence() {
        Phycbrow a = Robolectric.buildActivity(Phycbrow.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.menu_csv);
        // Without a valid licence, CSV export shows a toast naming the device's sCuid.
        assertEquals("Sorry !! Unauthorised Used !! " + MainActivity.sCuid, ShadowToast.getTextOfLatestToast());
        MainActivity.sCuid = "VK-EXPIRED-01";
        shadowOf(a).clickMenuItem(R.id.menu_csv);
        assertEquals("Sorry !! Unauthorised Used !! VK-EXPIRED-01", ShadowToast.getTextOfLatestToast());
        // Export stops at the toast and opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
