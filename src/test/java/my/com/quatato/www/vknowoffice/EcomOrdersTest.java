/*
 * Drives the e-commerce order screens through Robolectric: Sodpbrow lists and claims orders,
 * Sodp_pos picks and packs one, Sodp_loc moves a line to another location, and Sodp_pdf writes,
 * shows and shares the order as a PDF. Each test checks the screen and then reads loord or
 * loorddet back through StandInDriver. The row and click helpers idle the main looper first, so
 * lists loaded by posted work are on screen before a row is matched by its text. The pos helper
 * builds the intent that Sodpbrow would send, so Sodp_pos and Sodp_loc can be opened directly.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import sqlserver.StandInDriver;
import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class EcomOrdersTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.sCprefer, Context.MODE_PRIVATE).edit()
                .putString("Cmerchant", "DEMO").putString("Ctype", "E").putString("Cid", "E001").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Returns the first column of the first row, or the text "no row" when there is none; a SQL
     * NULL comes back as Java null, which the pick-and-pack test asserts.
     */
    static String sql(String query) throws Exception {
        try (Connection con = DriverManager.getConnection(StandInDriver.PREFIX + "sqlserver://127.0.0.1/DEMO");
             ResultSet rs = con.createStatement().executeQuery(query)) {
            return rs.next() ? rs.getString(1) : "no row";
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the grid row whose text holds the words given
    static View row(Activity activity, String text) {
        idle();
        GridView grid = activity.findViewById(R.id.TableList);
        for (int i = 0; i < grid.getChildCount(); i++)
            if (((TextView) grid.getChildAt(i).findViewById(R.id.Cdesc)).getText().toString().contains(text))
                return grid.getChildAt(i);
        throw new AssertionError(text + " is not shown");
    }

    static void click(Activity activity, String text, int button) {
        row(activity, text).findViewById(button).performClick();
        idle();
    }

    /**
     * Clogistics and Ccourier are empty and Lown is false; the caller chooses the order, member,
     * location and the Lpick and Lprnt flags.
     */
    static Intent pos(String Crefe_no, String Cmember, String Cloc, boolean Lpick, boolean Lprnt) {
        return new Intent(RuntimeEnvironment.getApplication(), Sodp_pos.class).putExtra("Crefe_no", Crefe_no)
                .putExtra("Cmember", Cmember).putExtra("Cloc", Cloc).putExtra("Clogistics", "")
                .putExtra("Ccourier", "").putExtra("Lpick", Lpick).putExtra("Lown", false).putExtra("Lprnt", Lprnt);
    }

    /**
     * Every spinner entry equal to the name is selected in turn, so the last match wins; with no
     * match the default stays. The idle then lets the reload run.
     */
    private Sodpbrow browse(String Cmerchant) {
        Sodpbrow activity = Robolectric.buildActivity(Sodpbrow.class).setup().get();
        Spinner merchant = activity.findViewById(R.id.Cmerchant);
        for (int i = 0; i < merchant.getCount(); i++)
            if (merchant.getItemAtPosition(i).equals(Cmerchant))
                merchant.setSelection(i);
        idle();
        return activity;
    }

    @Test
    public void browseClaimsAnOrderForPickingAndOpensAPrintedOneToPrint() throws Exception {
        Sodpbrow activity = browse("SHOPEE");
        // Before the claim, EO1002's second line reads Process; the claim writes E001 into Csource
        // and opens Sodp_pos with Lprnt false.
        assertTrue(((TextView) row(activity, "EO1002").findViewById(R.id.Cdesc2)).getText().toString().contains("Process"));
        click(activity, "EO1002", R.id.BtnPos);
        assertEquals("E001", sql("SELECT Csource FROM loord WHERE Cord_no = 'EO1002'"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Sodp_pos.class.getName(), started.getComponent().getClassName());
        assertFalse(started.getBooleanExtra("Lprnt", true));

        activity = browse("LAZADA");
        ((Spinner) activity.findViewById(R.id.Cfilter)).setSelection(3);
        click(activity, "EO3001", R.id.BtnPos);
        started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("Lprnt", false));
        assertEquals("LZAWB3001", started.getStringExtra("Ccourier"));
        GridView grid = activity.findViewById(R.id.TableList);
        for (int i = 0; i < grid.getChildCount(); i++)
            assertTrue(((TextView) grid.getChildAt(i).findViewById(R.id.Cdesc2)).getText().toString().contains("Print"));
    }

    @Test
    public void anOrderClaimedByAnotherUserIsRefused() throws Exception {
        Sodpbrow activity = browse("OWN");
        click(activity, "EO1005", R.id.BtnPos);
        // EO1005 is already claimed by E002, so the toast names E002, nothing is started and
        // Csource keeps E002.
        assertEquals("This record is prepare by E002", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("E002", sql("SELECT Csource FROM loord WHERE Cord_no = 'EO1005'"));
    }

    @Test
    public void orderPdfIsWrittenShownAndSharedToWhatsApp() throws Exception {
        // as on a device, the public folders are in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Sodp_pdf activity = Robolectric.buildActivity(Sodp_pdf.class,
                new Intent().putExtra("Crefe_no", "EO1001")).setup().get();
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "vknowoffice/EO1001.pdf");
        // ISO-8859-1 maps each byte to one character, so the PDF's text can be searched byte for
        // byte.
        String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        for (String text : new String[]{"SALES ORDER", "Lazada Customer", "EC-MUG01-", "Ceramic Mug", "Total Amount", "59.80"})
            assertTrue(text, pdf.contains(text));
        // The title shows the page shown over the page count, here one page.
        assertEquals("1/1", activity.getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.menu_whatsapp);
        // The share goes through a chooser, so the WhatsApp-bound intent is read from its
        // EXTRA_INTENT, with the file offered through the app's provider authority.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("S.O # EO1001", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("my.com.quatato.www.vknowoffice.provider", stream.getAuthority());
    }

    @Test
    public void orderPdfBreaksLongOrderIntoPages() throws Exception {
        SalesOrdersTest.sql("MERGE INTO loord (Cord_no, Ddate, Cloc, Cmember) KEY (Cord_no) VALUES ('EO9002', CURRENT_DATE - 30, 'EC2', 'TIKTOK')");
        // Sixty lines, each with its own location L00 to L59, so the keys don't collide; at
        // quantity 1 and price 10 they total 600.00 and fill three pages.
        for (int i = 0; i < 60; i++)
            SalesOrdersTest.sql("MERGE INTO loorddet (Cord_no, Citem, Cloc, Nord_qty, Nprice, Mdesc) KEY (Cord_no, Citem, Cloc) "
                    + "VALUES ('EO9002', 'ECTEE01', ?, 1, 10, 'Size S')", String.format("L%02d", i));
        String pdf = SalesOrdersTest.pdf(Sodp_pdf.class, "EO9002");
        assertTrue(pdf.contains("/Count 3"));
        assertTrue(pdf.contains("(600.00)"));
        assertFalse(SalesOrdersTest.overprinted(pdf));
    }

    @Test
    public void orderPdfOfMissingOrEmptyOrderIsNotWritten() throws Exception {
        // EO9004 has a header but no lines, and EO9999 has no header at all; notWritten checks
        // that neither gives a PDF.
        SalesOrdersTest.sql("MERGE INTO loord (Cord_no, Ddate, Cloc, Cmember) KEY (Cord_no) VALUES ('EO9004', CURRENT_DATE - 30, 'EC2', 'TIKTOK')");
        SalesOrdersTest.notWritten(Sodp_pdf.class, "EO9999", "EO9004");
    }

    @Test
    public void pickAndPackSavesEachLineAndReleasesTheClaim() throws Exception {
        // the item's photo on the web site, as ImageUpload leaves it: the row shows it
        ImageUploadTest.image(new File(StandIns.FTP_HOME, "demo/images/ecmug01.png"), 30, 20, "png");
        Sodp_pos activity = Robolectric.buildActivity(Sodp_pos.class, pos("EO1001", "LAZADA", "EC1", false, false))
                .setup().get();
        ((CheckBox) row(activity, "MUG1").findViewById(R.id.Lpick)).setChecked(true);
        View tee = row(activity, "TEE1");
        ((CheckBox) tee.findViewById(R.id.Lpick)).setChecked(true);
        ((CheckBox) tee.findViewById(R.id.Lrefund)).setChecked(true);
        // Ticking Lrefund clears Lpick on the same line, so TEE1 is saved as refunded, not picked.
        assertFalse(((CheckBox) tee.findViewById(R.id.Lpick)).isChecked());
        ((EditText) tee.findViewById(R.id.Mremark)).setText("Out of size M");

        ImageButton thumbnail = row(activity, "MUG1").findViewById(R.id.BtnImage);
        assertEquals(30, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        click(activity, "MUG1", R.id.BtnImage);
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1:8080/images/ecmug01.png", image.getStringExtra("Curl"));

        // Saving writes Lpick, Lrefund and Mremark for each line; ISNULL prints a missing remark
        // as "null". Csource is then cleared to NULL and the screen closes with result code 1.
        shadowOf(activity).clickMenuItem(R.id.menu_pos);
        assertEquals("TRUE FALSE null", sql("SELECT CONCAT(Lpick, ' ', Lrefund, ' ', ISNULL(Mremark, 'null')) FROM loorddet "
                + "WHERE Cord_no = 'EO1001' AND Citem = 'ECMUG01'"));
        assertEquals("FALSE TRUE Out of size M", sql("SELECT CONCAT(Lpick, ' ', Lrefund, ' ', Mremark) FROM loorddet "
                + "WHERE Cord_no = 'EO1001' AND Citem = 'ECTEE01'"));
        assertNull(sql("SELECT Csource FROM loord WHERE Cord_no = 'EO1001'"));
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void locationFinderMovesTheLineAndThePickListReloads() throws Exception {
        Sodp_pos pos = Robolectric.buildActivity(Sodp_pos.class, pos("EO1004", "EC001", "EC3", false, false)).setup().get();
        // The search button starts Sodp_loc for a result, passing the line's item code.
        click(pos, "MUG1", R.id.BtnSearch);
        Intent finder = shadowOf(pos).getNextStartedActivityForResult().intent;
        assertEquals("ECMUG01", finder.getStringExtra("Citem"));

        // The finder is built from that same intent; it lists three locations and marks the line's
        // current one, EC3, as Picking here.
        Sodp_loc activity = Robolectric.buildActivity(Sodp_loc.class, finder).setup().get();
        assertTrue(((TextView) row(activity, "(EC3)").findViewById(R.id.Cdesc)).getText().toString().contains("Picking here"));
        assertEquals(3, ((GridView) activity.findViewById(R.id.TableList)).getChildCount());
        click(activity, "(EC2) eStore Cheras", R.id.BtnLoc);
        assertEquals("EC2", sql("SELECT Cloc FROM loorddet WHERE Cord_no = 'EO1004' AND Citem = 'ECMUG01'"));
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // Passing result code 1 back to Sodp_pos makes it reload, so MUG1 then shows Loc EC2 with
        // balance 3.
        shadowOf(pos).receiveResult(finder, 1, null);
        String line = ((TextView) row(pos, "MUG1").findViewById(R.id.Cdesc)).getText().toString();
        assertTrue(line, line.contains("Loc : EC2") && line.contains("Bal : 3"));
    }
}
