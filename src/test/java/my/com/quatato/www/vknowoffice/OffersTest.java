/*
 * Robolectric tests for the discount offer screens: browsing periods by date (Pofrbrow), editing a
 * period and its items (Pofr), and posting a period to channels and locations (Pofrpost). setUp
 * stores merchant DEMO and user E001 in the preferences and starts MainActivity first, so its
 * static settings are filled before any screen under test runs. Results are read straight from the
 * database through the StandInDriver URL, with each row flattened into comma-separated columns
 * ending in ';'. Grids are read through their adapters, so rows count even when the grid has not
 * laid them out.
 */
package my.com.quatato.www.vknowoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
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

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import sqlserver.StandInDriver;
import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.sCprefer, Context.MODE_PRIVATE).edit()
                .putString("Cmerchant", "DEMO").putString("Ctype", "E").putString("Cid", "E001").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void scan(Activity a, String item) {
        type(a, R.id.Citem, item);
        // An Enter key-down on the item field plays the part of a scanner and starts the item
        // lookup.
        a.findViewById(R.id.Citem).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    // the row texts of a grid, and a tap on a row button through the grid's adapter
    private static String rows(Activity a, int grid) {
        GridView view = a.findViewById(grid);
        StringBuilder s = new StringBuilder();
        // Each row view is built from the adapter with no convertView, so the text does not depend
        // on which children the grid has laid out.
        for (int i = 0; i < view.getAdapter().getCount(); i++)
            s.append(((TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.Cdesc)).getText()).append(";");
        return s.toString();
    }

    private static void tap(Activity a, int grid, int pos, int button) {
        GridView view = a.findViewById(grid);
        view.getAdapter().getView(pos, null, view).findViewById(button).performClick();
        idle();
    }

    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String sql(String sql, Object... args) throws Exception {
        StringBuilder s = new StringBuilder();
        // Each call opens its own connection to database DEMO; try-with-resources closes it and
        // the statement.
        try (Connection con = DriverManager.getConnection(StandInDriver.PREFIX + "sqlserver://127.0.0.1/DEMO");
             PreparedStatement stmt = con.prepareStatement(sql)) {
            // JDBC parameter indexes start at 1.
            for (int i = 0; i < args.length; i++)
                stmt.setObject(i + 1, args[i]);
            ResultSet rs = stmt.executeQuery();
            // Columns are joined by ',' and each row ends with ';'. For example, two one-column
            // rows 901 and 902 give "901;902;", and no rows give "".
            while (rs.next())
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    s.append(rs.getString(i)).append(i < rs.getMetaData().getColumnCount() ? "," : ";");
        }
        return s.toString();
    }

    /**
     * Opens Pofr for period Nid; 0 opens a new period.
     */
    private static Pofr pofr(int Nid) {
        return Robolectric.buildActivity(Pofr.class,
                new Intent(RuntimeEnvironment.getApplication(), Pofr.class).putExtra("Nid", Nid)).setup().get();
    }

    @Test
    public void browseByDateOpensAddsAndDeletesPeriods() throws Exception {
        Pofrbrow a = Robolectric.buildActivity(Pofrbrow.class).setup().get();
        type(a, R.id.Cvalue, "01/03/2025");
        a.findViewById(R.id.btnSearch).performClick();
        String list = rows(a, R.id.TableList);
        // Searching 01/03/2025 lists the March Raya Sale first and leaves out CNY Sale.
        assertTrue(list, list.startsWith("01/03/2025 - 31/03/2025 (Raya Sale);") && !list.contains("CNY Sale"));
        tap(a, R.id.TableList, 0, R.id.BtnModify);
        // Modify passes the row's Nid (901 here), while Add passes Nid 0 for a new period.
        assertEquals(901, shadowOf(a).getNextStartedActivity().getExtras().getInt("Nid"));
        shadowOf(a).clickMenuItem(R.id.menu_add);
        assertEquals(0, shadowOf(a).getNextStartedActivity().getExtras().getInt("Nid"));
        // The Merdeka row's index is taken from the listed texts, so the delete hits that row
        // whatever its position.
        tap(a, R.id.TableList, java.util.Arrays.asList(list.split(";")).indexOf("25/08/2025 - 01/09/2025 (Merdeka Sale)"),
                R.id.BtnDelete);
        yes();
        assertEquals("", sql("SELECT Nid FROM daily.offerfl WHERE Nid = 903"));
        assertTrue(!rows(a, R.id.TableList).contains("Merdeka"));
    }

    @Test
    public void newPeriodSavesHeaderAndItemsThatCanBeDeleted() throws Exception {
        Pofr a = pofr(0);
        String start = text(a, R.id.Ddate1), end = text(a, R.id.Ddate2);
        type(a, R.id.Cdesc, "Payday Promo");
        type(a, R.id.Nrate, "15");
        // The count PosTest.sessions() reports must be the same before and after the scan.
        String sessions = PosTest.sessions();
        scan(a, "9551000000011");
        assertEquals(sessions, PosTest.sessions());
        // The first scan stores the new header, so its Nid is found by description; the ';' row
        // end is stripped to leave the bare number.
        String nid = sql("SELECT Nid FROM daily.offerfl WHERE Cdesc = 'Payday Promo'").replace(";", "");
        assertEquals(start + "," + end + ";", sql("SELECT FORMATDATETIME(Ds_start, 'dd/MM/yyyy'), "
                + "FORMATDATETIME(Ds_end, 'dd/MM/yyyy') FROM daily.offerfl WHERE Nid = ?", nid));
        // The scanned barcode is stored as the item code in daily.offdet with the typed rate 15.
        assertEquals("SHTSHIRT          RED     ,15;", sql("SELECT Citem, Nrate FROM daily.offdet WHERE Nid = ?", nid));
        assertTrue(rows(a, R.id.ItemList).startsWith("SH-TSHIRT-RED (TS01)"));
        tap(a, R.id.ItemList, 0, R.id.BtnDelete);
        yes();
        assertEquals("", sql("SELECT Citem FROM daily.offdet WHERE Nid = ?", nid));
    }

    @Test
    public void openedPeriodShowsAndKeepsItsStoredHeader() throws Exception {
        Pofr a = pofr(901);
        assertEquals("01/03/2025", text(a, R.id.Ddate1));
        assertEquals("31/03/2025", text(a, R.id.Ddate2));
        assertEquals("Raya Sale", text(a, R.id.Cdesc));
        type(a, R.id.Nrate, "10");
        // Adding an item to an opened period leaves its stored dates and description unchanged.
        scan(a, "JN32");
        assertEquals("2025-03-01,2025-03-31,Raya Sale;", sql("SELECT Ds_start, Ds_end, Cdesc FROM daily.offerfl WHERE Nid = 901"));
        assertTrue(rows(a, R.id.ItemList).contains("SH-JEANS-BLUE-32 (JN32)"));
    }

    @Test
    public void dateFieldsRefuseTextThatIsNotADate() throws Exception {
        Pofrbrow b = Robolectric.buildActivity(Pofrbrow.class).setup().get();
        // "1/3/2025" lacks leading zeros, and clicking the field must toast an exception message
        // instead of accepting it.
        type(b, R.id.Cvalue, "1/3/2025");
        b.findViewById(R.id.Cvalue).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Exception"));
        Pofr a = pofr(0);
        for (int id : new int[]{R.id.Ddate1, R.id.Ddate2}) {
            ShadowToast.reset();
            type(a, id, "31-3");
            a.findViewById(id).performClick();
            assertTrue(ShadowToast.getTextOfLatestToast().contains("Exception"));
        }
    }

    @Test
    public void itemNeedsRateAndKnownBarcode() throws Exception {
        Pofr a = pofr(0);
        type(a, R.id.Cdesc, "Refused Promo");
        // With no rate typed, the scan is refused with the rate toast.
        scan(a, "TS01");
        assertEquals("Discount Rate must greater than 0", ShadowToast.getTextOfLatestToast());
        type(a, R.id.Nrate, "5");
        scan(a, "ZZ9");
        // An unknown code is shown as the dialog message, and no header is stored for the period.
        assertEquals("ZZ9", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("", sql("SELECT Nid FROM daily.offerfl WHERE Cdesc = 'Refused Promo'"));
    }

    @Test
    public void postingCallsAddForEachTickedTarget() throws Exception {
        Pofrpost a = Robolectric.buildActivity(Pofrpost.class,
                new Intent(RuntimeEnvironment.getApplication(), Pofrpost.class).putExtra("Nid", 901)).setup().get();
        idle();
        ViewGroup grid = a.findViewById(R.id.ItemList);
        for (int i = 0; i < grid.getChildCount(); i++) {
            String row = ((TextView) grid.getChildAt(i).findViewById(R.id.Cdesc)).getText().toString();
            // Ticks the OWN ECOMMERCE and SHOPEE channels and every row starting with (KL1); the
            // expected rows also include HQ, which is not clicked here.
            if (row.equals("OWN ECOMMERCE") || row.equals("SHOPEE") || row.startsWith("(KL1)"))
                grid.getChildAt(i).findViewById(R.id.Lselect).performClick();
        }
        shadowOf(a).clickMenuItem(R.id.menu_save);
        // Ntype 1 rows carry a merchant and an empty location, and Ntype 2 rows carry a location
        // and an empty merchant.
        assertEquals("1,,OWN;1,,SHOPEE;2,HQ,;2,KL1,;", sql("SELECT Ntype, Cloc, Cmerchant FROM offpost "
                + "WHERE Nid = 901 AND Cid = 'E001' ORDER BY Ntype, Cloc, Cmerchant"));
    }
}
