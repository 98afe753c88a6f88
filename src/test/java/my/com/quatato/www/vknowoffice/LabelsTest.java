/*
 * Prints shipping labels from Sodp_pos to a paired Bluetooth printer and checks the bytes that
 * reach it. setUp runs EcomOrdersTest's setup, grants the Bluetooth and location permissions,
 * turns the adapter on, binds PosprinterService and clears the static device Sodp_pos remembers,
 * then removes any earlier printer output. Each test pairs one named device with bonded, then
 * print looks up the posted order in loord, opens Sodp_pos with the extras Sodpbrow gives, taps
 * Print and returns what the printer file holds. Marketplace and courier orders are expected as
 * one bitmap of a saved PDF; the remaining order is expected as drawn TSC box, barcode and text
 * commands.
 */
package my.com.quatato.www.vknowoffice;

import static my.com.quatato.www.vknowoffice.EcomOrdersTest.idle;
import static my.com.quatato.www.vknowoffice.EcomOrdersTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;

import net.posprinter.service.PosprinterService;

@RunWith(RobolectricTestRunner.class)
public class LabelsTest {
    /**
     * Output file whose name is the address bonded() gives its device, without the colons.
     */
    private static final File PRINTER = new File("target/posprinter/0011223344AA.prn");

    // a device with Bluetooth on, the permissions given, the printer service bound and a fresh app
    @Before
    public void setUp() throws Exception {
        new EcomOrdersTest().setUp();
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PosprinterService.class),
                Robolectric.setupService(PosprinterService.class).onBind(null));
        // mmDevice is a static field (set with a null target), so it is reset here; otherwise a
        // device chosen in an earlier test would carry over.
        Field device = Sodp_pos.class.getDeclaredField("mmDevice");
        device.setAccessible(true);
        device.set(null, null);
        // Removed so that PRINTER.exists() in print and in the last test reflects only this test's
        // printing.
        PRINTER.delete();
    }

    private static void bonded(String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:AA");
        shadowOf(device).setName(name);
        // The bonded set holds exactly this one device, so its name alone decides whether a
        // printer is found.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(device));
    }

    // the posted order opened to print, as Sodpbrow opens it; Print tapped; what reached the printer
    private static String print(String Crefe_no) throws Exception {
        // The five columns are joined with '|' and split again; split takes a regex, so the pipe
        // is escaped, giving Cmember, Cloc, Clogistics, Ccourier and Ccust_po in that order.
        String[] order = sql("SELECT CONCAT(Cmember, '|', Cloc, '|', Clogistics, '|', Ccourier, '|', Ccust_po) FROM loord "
                + "WHERE Cord_no = '" + Crefe_no + "'").split("\\|");
        Intent intent = EcomOrdersTest.pos(Crefe_no, order[0], order[1], true, true).putExtra("Clogistics", order[2])
                .putExtra("Ccourier", order[3]).putExtra("Ccust_po", order[4]);
        Sodp_pos activity = Robolectric.buildActivity(Sodp_pos.class, intent).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_prnt);
        idle();
        // ISO_8859_1 maps each byte to one char, so binary bitmap data survives in the String and
        // the prefix and contains checks compare byte for byte; no file yields "".
        return PRINTER.exists() ? new String(Files.readAllBytes(PRINTER.toPath()), StandardCharsets.ISO_8859_1) : "";
    }

    private static String saved(String name) throws Exception {
        // PDFs are looked for under the public Documents directory, in vknowoffice/.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "vknowoffice/" + name);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    // the label PDF's page, rendered at 640 dots wide, sent as a TSC bitmap on a 100 x 150 mm label
    private static void printedAsBitmap(String sent) {
        // BITMAP width is given in bytes: 80 bytes times 8 dots is the 640 dots of the rendered
        // page, over 960 rows.
        assertTrue(sent.startsWith("SIZE 100 mm,150 mm\r\nGAP 2 mm,0 mm\r\nCLS\r\nDIRECTION 0\r\nBITMAP 50,10,80,960,0,"));
        assertTrue(sent.endsWith("\r\nPRINT 1\r\n"));
    }

    @Test
    public void marketplaceAirwayBillsAreFetchedSignedAndPrinted() throws Exception {
        bonded("XP-420B");
        printedAsBitmap(print("EO3001"));
        assertTrue(saved("lazada.pdf").contains("(Package LZPKG3001)"));
        // Cleared between the two orders so the second check reads only the second print.
        PRINTER.delete();
        printedAsBitmap(print("EO3002"));
        assertTrue(saved("shopee.pdf").contains("(Order SN SP240603EF)"));
    }

    @Test
    public void tiktokShippingLabelIsPrinted() throws Exception {
        // A lowercase model name is still accepted as a printer here.
        bonded("xp-365b");
        printedAsBitmap(print("EO3005"));
        assertTrue(saved("tiktok.pdf").contains("(Package TTPKG3005)"));
    }

    @Test
    public void jntWaybillIsPrinted() throws Exception {
        bonded("XP-420B");
        printedAsBitmap(print("EO3003"));
        assertTrue(saved("jnt.pdf").contains("(Waybill JTEO3003)"));
    }

    @Test
    public void otherOrdersGetTheDrawnLabel() throws Exception {
        bonded("XP-420B");
        String sent = print("EO3004");
        // The ship date is read from the data and formatted dd/MM/yyyy, so the expected TEXT
        // command follows whatever date the order holds.
        String ship = sql("SELECT FORMATDATETIME(Dship, 'dd/MM/yyyy') FROM loord WHERE Cord_no = 'EO3004'");
        // Each command is only required to appear somewhere in the output; their order is not
        // checked, and a failure names the missing command.
        for (String command : new String[]{"BOX 20,40,790,1180,4", "BITMAP 50,60,19,50,0,",
                "BARCODE 400,60,\"128\",90,2,0,2,2,\"PL987654321MY\"", "TEXT 250,230,\"TSS24.BF2\",0,1,1,\"" + ship + "\"",
                "TEXT 250,260,\"TSS24.BF2\",0,1,1,\"0.8\"", "TEXT 250,290,\"TSS24.BF2\",0,1,1,\"EO3004\"",
                "TEXT 250,390,\"TSS24.BF2\",0,1,1,\"eStore Johor Bahru\"", "TEXT 250,450,\"TSS24.BF2\",0,1,1,\"07-331 0004\"",
                "TEXT 250,480,\"TSS24.BF2\",0,1,1,\"15 Jalan Harimau, Taman Century, Johor\"",
                "TEXT 250,510,\"TSS24.BF2\",0,1,1,\"Bahru, Johor\"", "TEXT 250,630,\"TSS24.BF2\",0,1,1,\"80250\"",
                "TEXT 250,740,\"TSS24.BF2\",0,1,1,\"Nurul Aina\"",
                "TEXT 250,830,\"TSS24.BF2\",0,1,1,\"No. 27, Jalan Seri Austin 2/5, Taman Seri\"",
                "TEXT 250,860,\"TSS24.BF2\",0,1,1,\"Austin Johor Malaysia\"", "TEXT 250,980,\"TSS24.BF2\",0,1,1,\"81100\"",
                "PRINT 1"})
            assertTrue(command, sent.contains(command));
    }

    @Test
    public void withoutAnXprinterNothingIsPrinted() throws Exception {
        // A device whose name is not an Xprinter's makes print return "" with a toast and no
        // output file.
        bonded("HC-05");
        assertEquals("", print("EO3004"));
        assertEquals("Xprinter not available", ShadowToast.getTextOfLatestToast());
        assertFalse(PRINTER.exists());
    }
}
