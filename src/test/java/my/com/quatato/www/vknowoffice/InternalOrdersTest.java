/*
 * Robolectric tests for internal orders: the Intfbrow list, the Intf entry screen and the Unpkr010
 * unpack report. They reuse TransfersTest's helpers, which find rows, type, press Enter, pick
 * spinner entries and run one-value SQL queries. E001 is signed in before each test. Headers are
 * checked in loord with Ctype 'INTF', and lines in loorddet.
 */
package my.com.quatato.www.vknowoffice;

import static my.com.quatato.www.vknowoffice.TransfersTest.clickRow;
import static my.com.quatato.www.vknowoffice.TransfersTest.enter;
import static my.com.quatato.www.vknowoffice.TransfersTest.idle;
import static my.com.quatato.www.vknowoffice.TransfersTest.one;
import static my.com.quatato.www.vknowoffice.TransfersTest.row;
import static my.com.quatato.www.vknowoffice.TransfersTest.select;
import static my.com.quatato.www.vknowoffice.TransfersTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class InternalOrdersTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // Lines that E001 changes carry E001 in Cmodify, which is checked at 658.
        TransfersTest.signIn("E001");
    }

    /**
     * An empty Cord_no opens a new order. An existing one is passed together with its location.
     */
    private static Intf intf(String Cord_no, String Cloc) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Intf.class).putExtra("Cord_no", Cord_no)
                .putExtra("Cloc", Cloc).putExtra("Ddate", "");
        return Robolectric.buildActivity(Intf.class, intent).setup().get();
    }

    @Test
    public void browseFiltersOpensAddsAndDeletesOrders() throws Exception {
        Intfbrow activity = Robolectric.buildActivity(Intfbrow.class).setup().get();
        // row finds the grid row whose text contains the given value.
        row(activity, R.id.TableList, "IT900001");
        // A zero-padded date opens a DatePickerDialog. The unpadded one at 621 ends in a
        // StringIndexOutOfBoundsException toast instead.
        type(activity, R.id.Cvalue, "01/02/2025");
        activity.findViewById(R.id.Cvalue).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        type(activity, R.id.Cvalue, "1/2/2025");
        activity.findViewById(R.id.Cvalue).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.lang.StringIndexOutOfBoundsException"));
        ((Spinner) activity.findViewById(R.id.Cfilter)).setSelection(1);
        idle();
        ExpandableHeightGridView grid = activity.findViewById(R.id.TableList);
        for (int i = 0; i < grid.getChildCount(); i++)
            assertFalse(((TextView) grid.getChildAt(i).findViewById(R.id.Cdesc)).getText().toString().contains("IT900001"));
        row(activity, R.id.TableList, "IT900002").findViewById(R.id.BtnModify).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intf.class.getName(), opened.getComponent().getClassName());
        assertEquals("IT900002", opened.getStringExtra("Cord_no"));
        assertEquals("KL1", opened.getStringExtra("Cloc"));
        shadowOf(activity).clickMenuItem(R.id.menu_add);
        assertEquals("", shadowOf(activity).getNextStartedActivity().getStringExtra("Cord_no"));
        // Tapping a row asks for confirmation, and the positive button deletes the order's loord
        // row.
        clickRow(row(activity, R.id.TableList, "IT900002"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(one("SELECT Cord_no FROM loord WHERE Cord_no = 'IT900002'"));
    }

    @Test
    public void intfAddsModifiesAndDeletesLines() throws Exception {
        Intf activity = intf("", "");
        select(activity, R.id.Cloc, "KL1");
        type(activity, R.id.Citem, "BG300");
        // Enter on the item and then on the quantity saves the line. The new order number then
        // shows in text_invo.
        enter(activity, R.id.Citem);
        type(activity, R.id.Nqty, "3");
        enter(activity, R.id.Nqty);
        String Cord_no = ((TextView) activity.findViewById(R.id.text_invo)).getText().toString();
        assertEquals("KL1", one("SELECT Cloc FROM loord WHERE Cord_no = ? AND Ctype = 'INTF'", Cord_no));
        assertEquals("3.00", one("SELECT Nord_qty FROM loorddet WHERE Cord_no = ?", Cord_no));
        // Once a line exists, the location is locked.
        assertFalse(activity.findViewById(R.id.Cloc).isEnabled());
        // Modify locks the item field, so Enter on the quantity then updates that line.
        row(activity, R.id.ItemList, "Qty : 3(HQ's Qty : 0)").findViewById(R.id.BtnModify).performClick();
        assertFalse(activity.findViewById(R.id.Citem).isEnabled());
        type(activity, R.id.Nqty, "8");
        enter(activity, R.id.Nqty);
        assertEquals("8.00", one("SELECT Nord_qty FROM loorddet WHERE Cord_no = ? AND Cmodify = 'E001'", Cord_no));
        clickRow(row(activity, R.id.ItemList, "BG300"));
        assertNull(one("SELECT Citem FROM loorddet WHERE Cord_no = ?", Cord_no));
    }

    @Test
    public void intfModifiesTappedLineAfterAnotherIsDeleted() throws Exception {
        Intf activity = intf("", "");
        select(activity, R.id.Cloc, "KL1");
        for (String item : new String[]{"BG300", "BT400"}) {
            type(activity, R.id.Citem, item);
            enter(activity, R.id.Citem);
            type(activity, R.id.Nqty, "1");
            enter(activity, R.id.Nqty);
        }
        String Cord_no = ((TextView) activity.findViewById(R.id.text_invo)).getText().toString();
        // Choosing modify on BT400 and then deleting the BG300 row must leave the quantity going
        // to BT400. 681 checks this through its BTBELT item code.
        row(activity, R.id.ItemList, "BT400").findViewById(R.id.BtnModify).performClick();
        clickRow(row(activity, R.id.ItemList, "BG300"));
        // A quantity too large to parse ends in a NumberFormatException toast and changes nothing.
        // The 6 typed next is still saved.
        type(activity, R.id.Nqty, "99999999999");
        enter(activity, R.id.Nqty);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.lang.NumberFormatException"));
        type(activity, R.id.Nqty, "6");
        enter(activity, R.id.Nqty);
        assertEquals("6.00", one("SELECT Nord_qty FROM loorddet WHERE Cord_no = ? AND Citem LIKE 'BTBELT%'", Cord_no));
    }

    @Test
    public void intfRefusesEmptyItem() throws Exception {
        Intf activity = intf("IT900001", "KL1");
        // With no item entered, Enter only warns. The quantity typed next is cleared and the
        // existing line keeps 2.00.
        enter(activity, R.id.Citem);
        assertEquals("Please Key In the Item.", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.Nqty, "2");
        enter(activity, R.id.Nqty);
        assertEquals("", ((EditText) activity.findViewById(R.id.Nqty)).getText().toString());
        assertEquals("2.00", one("SELECT Nord_qty FROM loorddet WHERE Cord_no = 'IT900001' AND Citem LIKE 'BTBELT%'"));
    }

    @Test
    public void unpackListLoadsReportOfLocation() {
        // The report location comes from the Cloc preference. Picking another location at 703
        // reloads the report with Cloc=HQ.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.sCprefer, Context.MODE_PRIVATE).edit()
                .putString("Cloc", "KL1").commit();
        Unpkr010 activity = Robolectric.buildActivity(Unpkr010.class).setup().get();
        idle();
        WebView page = activity.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:8080/unpkr010 Cmember=E001&Cpass=webdemo&Cloc=KL1", ItemReportsTest.sent(page));
        select(activity, R.id.Cloclu, "(HQ)Head Office");
        assertEquals("http://127.0.0.1:8080/unpkr010 Cmember=E001&Cpass=webdemo&Cloc=HQ", ItemReportsTest.sent(page));
    }
}
