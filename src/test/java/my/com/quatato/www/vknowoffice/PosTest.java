/*
 * Robolectric tests for the point-of-sale screens. They cover sales returns against an invoice,
 * refunds of online-order lines, two web-report previews and the member QR code that renews
 * itself. setUp starts StandIns, stores a signed-in employee E001 at location HQ in the app's
 * shared preferences and runs MainActivity once before each test. Most tests drive the screen
 * through its views and menu items and then check the outcome with SQL through the shared sql
 * helper, toasts, or the URL sent to the report WebView. Several tests compare the SQL Server
 * session count before and after opening a screen, to prove that opening it holds no connection
 * open.
 */
package my.com.quatato.www.vknowoffice;

import static my.com.quatato.www.vknowoffice.SalesOrdersTest.click;
import static my.com.quatato.www.vknowoffice.SalesOrdersTest.row;
import static my.com.quatato.www.vknowoffice.SalesOrdersTest.rows;
import static my.com.quatato.www.vknowoffice.SalesOrdersTest.sql;
import static my.com.quatato.www.vknowoffice.SalesOrdersTest.text;
import static my.com.quatato.www.vknowoffice.SalesOrdersTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;

import sqlserver.StandInDriver;
import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class PosTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // commit() rather than apply() writes the login synchronously, so MainActivity and every
        // screen built afterwards read these values.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.sCprefer, Context.MODE_PRIVATE).edit()
                .putString("Cmerchant", "DEMO").putString("Ctype", "E").putString("Cid", "E001")
                .putString("Cloc", "HQ").putString("Cname", "Ali Bin Abu").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Setting a spinner selection only posts the item-selected callback, so the main looper is
     * idled to let the screen react before the test goes on.
     */
    private static void select(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns what ItemReportsTest.sent captures from the report WebView, which is compared with
     * the expected report address and query in a single string.
     */
    private static String url(Activity activity) {
        return ItemReportsTest.sent(activity.findViewById(R.id.webview));
    }

    // the connections open on the SQL Server
    static String sessions() throws Exception {
        // The count is returned as text, so callers compare two snapshots with assertEquals rather
        // than reading a number.
        return sql("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
    }

    @Test
    public void sodpRtnPostsReturnAndAdjustmentOnce() throws Exception {
        String open = sessions();
        Sodp_rtn activity = Robolectric.buildActivity(Sodp_rtn.class).setup().get();
        assertEquals(open, sessions());
        type(activity, R.id.Cref_no, "P0000001");
        // Invoice P0000001 lists two lines, while the unknown P0000009 leaves the grid with no
        // adapter at all rather than an empty one.
        assertEquals(2, rows(activity, R.id.TableList));
        type(activity, R.id.Cref_no, "P0000009");
        assertNull(((GridView) activity.findViewById(R.id.TableList)).getAdapter());
        type(activity, R.id.Cref_no, "P0000001");
        // Row order is not fixed, so cap holds the index of the cap line and 1 - cap points at the
        // shirt. If row 0 is the cap, cap is 0 and the shirt is row 1.
        int cap = text(row(activity, R.id.TableList, 0), R.id.Cdesc).startsWith("CP-CAP-BLUE") ? 0 : 1;
        for (int i = 0; i < 3; i++)
            click(row(activity, R.id.TableList, 1 - cap), R.id.BtnPlus);
        click(row(activity, R.id.TableList, cap), R.id.BtnMinus);
        // within what was sold: 2 shirts
        assertTrue(text(row(activity, R.id.TableList, 1 - cap), R.id.Cdesc).endsWith("Sales Qty : 2 Sales Rtn Qty : 2"));
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertTrue(activity.isFinishing());
        assertEquals("1 2", sql("SELECT COUNT(DISTINCT Csrtn) || ' ' || COUNT(*) FROM possrtn WHERE Cinvo = 'P0000001'"));
        assertEquals("2.00", sql("SELECT Nqty FROM possrtn WHERE Cinvo = 'P0000001' AND Citem LIKE 'TS%'"));
        assertEquals("-1.00", sql("SELECT Nqty FROM possrtn WHERE Cinvo = 'P0000001' AND Citem LIKE 'CP%'"));
        // The negative cap line also writes a stock adjustment of -2 recorded under the employee
        // id E001.
        assertEquals("-2.00 E001", sql("SELECT Nqty || ' ' || Cid FROM posadjt WHERE Cinvo = 'P0000001' AND Citem LIKE 'CP%'"));
        // A fresh return screen for the same invoice refuses it with a toast, because a return was
        // already generated.
        type(Robolectric.buildActivity(Sodp_rtn.class).setup().get(), R.id.Cref_no, "P0000001");
        assertEquals("Sales Return generated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sodprefdRefundsTickedLinesWithCourierFee() throws Exception {
        String open = sessions();
        Sodprefd activity = Robolectric.buildActivity(Sodprefd.class).setup().get();
        assertEquals(open, sessions());
        // Save pressed before any order is entered. Nothing written is checked afterwards, so this
        // only shows the click does not throw.
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        type(activity, R.id.Cord_no, "EC000001");
        GridView grid = activity.findViewById(R.id.TableList);
        // Idling lets the grid lay out its rows, so getChildCount reflects the two lines of order
        // EC000001.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getChildCount());
        TextView courier = activity.findViewById(R.id.Lcourier);
        assertEquals("Courier Fees (RM6.50)", courier.getText().toString());
        // As in the return test, the row order is not assumed: shirt is the index of the row whose
        // text contains TS100.
        int shirt = text(grid.getChildAt(0), R.id.Cdesc).contains("TS100") ? 0 : 1;
        grid.getChildAt(shirt).findViewById(R.id.Lrefund).performClick();
        courier.performClick();
        // Choosing bank position 1 but no account number makes the save refuse with a toast and
        // write nothing yet.
        select(activity, R.id.Cbank, 1);
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertEquals("Pls key in Bank Acc #", ShadowToast.getTextOfLatestToast());
        setText(activity, R.id.Cbankacc, "5140001234");
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // Only the ticked shirt line is flagged as refunded. The unticked cap line stays 0.
        assertEquals("1", sql("SELECT CAST(Lrefund AS INT) FROM loorddet WHERE Cord_no = 'EC000001' AND Citem LIKE 'TS%'"));
        assertEquals("0", sql("SELECT CAST(Lrefund AS INT) FROM loorddet WHERE Cord_no = 'EC000001' AND Citem LIKE 'CP%'"));
        // The refund table is read through the StandInDriver connection to the DEMO database,
        // opened with try-with-resources so the statement and connection close even when an
        // assertion fails.
        try (Connection con = DriverManager.getConnection(StandInDriver.PREFIX + "sqlserver://127.0.0.1/DEMO");
             ResultSet rs = con.createStatement().executeQuery("SELECT * FROM refund")) {
            int found = 0;
            while (rs.next())
                if ("EC000001".equals(rs.getString(1))) {
                    found++;
                    assertEquals("SHOPEE 50.00 MBB KL1 E001 5.00 6.50 5140001234", rs.getString(2) + " " + rs.getString(4) + " "
                            + rs.getString(6) + " " + rs.getString(7) + " " + rs.getString(8) + " " + rs.getString(9) + " "
                            + rs.getString(10) + " " + rs.getString(11));
                }
            // Exactly one refund row must exist for the order, so a save that posted twice would
            // fail here.
            assertEquals(1, found);
        }
        // After a successful save the order number is cleared and the grid adapter emptied, ready
        // for the next order.
        assertEquals("", ((EditText) activity.findViewById(R.id.Cord_no)).getText().toString());
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void sodprefdWritesNothingWhenNoBankCanBeChosen() throws Exception {
        String refunds = "SELECT COUNT(*) FROM refund WHERE Cord_no = 'EC000001'";
        String before = sql(refunds);
        // Renaming the BANK code type leaves the bank spinner with no entries. The finally block
        // restores it even when the screen throws, so later tests still see their banks.
        sql("UPDATE codefl SET Ctype = 'BANKX' WHERE Ctype = 'BANK'");
        try {
            Sodprefd activity = Robolectric.buildActivity(Sodprefd.class).setup().get();
            type(activity, R.id.Cord_no, "EC000001");
            GridView grid = activity.findViewById(R.id.TableList);
            shadowOf(Looper.getMainLooper()).idle();
            grid.getChildAt(text(grid.getChildAt(0), R.id.Cdesc).contains("CP") ? 0 : 1).findViewById(R.id.Lrefund).performClick();
            setText(activity, R.id.Cbankacc, "5140001234");
            shadowOf(activity).clickMenuItem(R.id.menu_save);
        } finally {
            sql("UPDATE codefl SET Ctype = 'BANK' WHERE Ctype = 'BANKX'");
        }
        assertEquals("0", sql("SELECT CAST(Lrefund AS INT) FROM loorddet WHERE Cord_no = 'EC000001' AND Citem LIKE 'CP%'"));
        // The refund count is compared with the snapshot taken before the test rather than with
        // zero, because other tests may already have written refunds for this order.
        assertEquals(before, sql(refunds));
    }

    @Test
    public void posR020LoadsReportAndRefusesBackwardRange() {
        Pos_r020 activity = Robolectric.buildActivity(Pos_r020.class).setup().get();
        Spinner loc = activity.findViewById(R.id.Cloclu);
        int kl1 = 0;
        // Scans the location spinner for the entry labelled (KL1). If none exists,
        // getItemAtPosition fails once the index passes the end.
        while (!loc.getItemAtPosition(kl1).toString().startsWith("(KL1)"))
            kl1++;
        select(activity, R.id.Cloclu, kl1);
        select(activity, R.id.Coption, 1);
        setText(activity, R.id.Ddate1, "10/03/2024");
        setText(activity, R.id.Ddate2, "09/03/2024");
        activity.findViewById(R.id.btn_prev).performClick();
        assertEquals("Invalid Date Range", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        setText(activity, R.id.Ddate1, "01/03/2024");
        setText(activity, R.id.Ddate2, "31/03/2024");
        activity.findViewById(R.id.btn_prev).performClick();
        // The query carries the signed-in member id, its password, the chosen location code, both
        // dates and the option taken from spinner position 1.
        assertEquals("http://127.0.0.1:8080/pos_r020 Cmember=E001&Cpass=webdemo&Cloc=KL1&Cdate1=01/03/2024"
                + "&Cdate2=31/03/2024&Coption=1", url(activity));
    }

    @Test
    public void posR020PreviewsAllLocationsWhenTheyCannotBeLoaded() {
        // A one-element array lets the lambda below hand the built activity back, since a lambda
        // cannot assign a local variable.
        Pos_r020[] activity = new Pos_r020[1];
        // The screen is built inside TransfersTest.offline, so its location list cannot be loaded.
        TransfersTest.offline(() -> activity[0] = Robolectric.buildActivity(Pos_r020.class).setup().get());
        activity[0].findViewById(R.id.btn_prev).performClick();
        // With no location to choose, the preview still runs and sends an empty Cloc, meaning all
        // locations.
        assertTrue(url(activity[0]).contains("&Cloc=&Cdate1="));
    }

    @Test
    public void posR180LoadsMonthsAndRange() {
        Pos_r180 activity = Robolectric.buildActivity(Pos_r180.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String base = "http://127.0.0.1:8080/pos_r180 Cmember=E001&Cpass=webdemo&Coption=";
        assertEquals(base + "1", url(activity));
        select(activity, R.id.Coption, 1);
        assertEquals(base + "2", url(activity));
        // Options at positions 0 and 1 reload straight away as Coption 1 and 2. Position 2 instead
        // reveals the date row, and it is sent only when preview is pressed, with Coption=3 and
        // both dates.
        select(activity, R.id.Coption, 2);
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.layout_2).getVisibility());
        setText(activity, R.id.Ddate1, "01/03/2024");
        setText(activity, R.id.Ddate2, "15/03/2024");
        activity.findViewById(R.id.btn_prev).performClick();
        assertEquals(base + "3&Cdate1=01/03/2024&Cdate2=15/03/2024", url(activity));
    }

    @Test
    public void posScanShowsFreshQrAndRenewsIt() throws Exception {
        ActivityController<Pos_scan> controller = Robolectric.buildActivity(Pos_scan.class).setup();
        Pos_scan activity = controller.get();
        TextView code = activity.findViewById(R.id.Cmember);
        String first = code.getText().toString();
        // The code is two 16-character timestamps (yyyyMMddHH:mm:ss) followed by data starting at
        // index 32. That data holds the one-digit location length 2, the two-digit id length 04,
        // then HQ, E001 and the signed-in name without spaces.
        assertTrue(first.substring(32).startsWith("204HQE001AliBinAbu"));
        SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHH:mm:ss", Locale.US);
        // The second timestamp is 5000 ms after the first, so each code is valid for a five-second
        // window.
        assertEquals(5000, time.parse(first.substring(16, 32)).getTime() - time.parse(first.substring(0, 16)).getTime());
        assertEquals("E001", MainActivity.ScanQR(activity, first, true));
        // A real sleep is needed because the window is checked against the wall clock. After six
        // seconds the first code has expired, and idling four seconds of looper time lets the
        // screen's timer post a renewed code.
        Thread.sleep(6000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        String second = code.getText().toString();
        // The renewed code scans back to the employee id E001. The expired one returns an empty
        // string and shows a toast.
        assertEquals("E001", MainActivity.ScanQR(activity, second, true));
        assertEquals("", MainActivity.ScanQR(activity, first, false));
        assertEquals("Invalid QR Code", ShadowToast.getTextOfLatestToast());
        // After the screen is destroyed its timer must stop: the text is blanked and another four
        // seconds of looper time leaves it blank instead of renewed.
        controller.destroy();
        code.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("", code.getText().toString());
    }
}
