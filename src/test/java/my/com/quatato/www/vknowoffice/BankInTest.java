/*
 * Drives the daily bank-in screens through Robolectric: the Bankbrow overview per location, Bank
 * for recording slips, and Bankitem for reviewing and confirming them. Data comes from the
 * database and FTP folder set up by StandIns.start, and login and the view helpers come from
 * LeaveTest. The overview helper opens the screen that a row's modify button starts. E001 is sent
 * on to Bank, while E002 is sent to Bankitem for the same kind of row. Each test checks its effect
 * by reading paydet or payment back.
 */
package my.com.quatato.www.vknowoffice;

import static my.com.quatato.www.vknowoffice.LeaveTest.cancelSnap;
import static my.com.quatato.www.vknowoffice.LeaveTest.click;
import static my.com.quatato.www.vknowoffice.LeaveTest.gallery;
import static my.com.quatato.www.vknowoffice.LeaveTest.idle;
import static my.com.quatato.www.vknowoffice.LeaveTest.login;
import static my.com.quatato.www.vknowoffice.LeaveTest.one;
import static my.com.quatato.www.vknowoffice.LeaveTest.pick;
import static my.com.quatato.www.vknowoffice.LeaveTest.row;
import static my.com.quatato.www.vknowoffice.LeaveTest.snap;
import static my.com.quatato.www.vknowoffice.LeaveTest.select;
import static my.com.quatato.www.vknowoffice.LeaveTest.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class BankInTest {

    @Before
    public void setUp() throws Exception {
        // setUp only starts StandIns; each test logs in its own user with login().
        StandIns.start();
    }

    // the overview at a location, and the screen a row's modify button opens
    static Intent overview(String Cloc, String text) {
        // Picks the location in Cloclu, finds the grid row containing the text, clicks that row's
        // modify button and returns the intent it started, or null if none.
        Bankbrow activity = Robolectric.buildActivity(Bankbrow.class).setup().get();
        pick(activity.findViewById(R.id.Cloclu), Cloc);
        GridView grid = activity.findViewById(R.id.TableList);
        click(grid, row(grid, text), R.id.BtnModify);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void overviewComparesSalesWithBankedAndOpensBank() {
        login("E001");
        // Each pair in the row text is compared against banked; the checked row has Coupon at
        // 40.0/0.0 while cash and credit match.
        Intent intent = overview("(HQ)", "2025-02-03 (HQ) Cash : 500.0/500.0 Credit : 320.5/320.5 Coupon : 40.0/0.0");
        assertEquals(Bank.class.getName(), intent.getComponent().getClassName());
        assertEquals("2025-02-03", intent.getStringExtra("Ddate"));
        assertEquals("HQ", intent.getStringExtra("Cloc"));
    }

    static Bank bank(String Cloc, String Namt) {
        // Bank is always opened for 2025-02-04 here; the idle lets its loading finish before the
        // amount is set, so the amount isn't overwritten.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Bank.class)
                .putExtra("Ddate", "2025-02-04").putExtra("Cloc", Cloc);
        Bank activity = Robolectric.buildActivity(Bank.class, intent).setup().get();
        idle();
        ((EditText) activity.findViewById(R.id.Namt)).setText(Namt);
        return activity;
    }

    @Test
    public void recordSlipWithCameraThenDeleteIt() throws Exception {
        login("E001");
        // "." is not an amount, so the camera button only shows the toast and starts nothing, as
        // the next two lines check.
        Bank activity = bank("HQ", ".");
        activity.findViewById(R.id.cameraButton).performClick();
        assertEquals("Pls keyin the amount", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        ((EditText) activity.findViewById(R.id.Namt)).setText("150.50");
        Spinner type = activity.findViewById(R.id.Ctype);
        // Choosing type 1 sets the bank spinner to CIMB, and the saved slip has Ctype Credit with
        // account CIMB-2002.
        select(type, 1);
        assertEquals("CIMB", ((Spinner) activity.findViewById(R.id.Cbank)).getSelectedItem());
        activity.findViewById(R.id.cameraButton).performClick();
        // The photo's bytes are the text "slip photo"; the stored file is found under
        // FTP_HOME/demo/bankin by the name saved in Cimage.
        snap(activity, "slip photo");

        // Date, location and amount together pick out this slip, so the count after delete is 0.
        String where = " FROM DEMO_daily.dbo.paydet WHERE Ddate = '2025-02-04' AND Cloc = 'HQ' AND Namt = 150.50";
        String image = one("SELECT Cimage" + where + " AND Ctype = 'Credit' AND Cbank_acc = 'CIMB-2002'");
        assertEquals("slip photo", Files.readString(new File(StandIns.FTP_HOME, "demo/bankin/" + image).toPath()));
        GridView grid = activity.findViewById(R.id.ItemList);
        int i = row(grid, "Amt : 150.50\nBank : CIMB (CIMB-2002)");

        click(grid, i, R.id.BtnDelete);
        yes();
        assertEquals("0", one("SELECT COUNT(*)" + where));
    }

    @Test
    public void cancelledGalleryPickOrCameraUploadsNothing() throws Exception {
        login("E001");
        Bank activity = bank("KL1", "99");
        // A temporary file serves as the gallery pick; only the first, accepted pick adds a row,
        // and the count stays 1 through both cancellations.
        File photo = File.createTempFile("slip", ".jpg");
        Files.writeString(photo.toPath(), "gallery photo");
        gallery(activity, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        String count = "SELECT COUNT(*) FROM DEMO_daily.dbo.paydet WHERE Ddate = '2025-02-04' AND Cloc = 'KL1' AND Namt = 99";
        assertEquals("1", one(count));

        ((EditText) activity.findViewById(R.id.Namt)).setText("99");
        gallery(activity, Activity.RESULT_CANCELED, null);
        assertEquals("1", one(count));

        ((EditText) activity.findViewById(R.id.Namt)).setText("99");
        activity.findViewById(R.id.cameraButton).performClick();
        cancelSnap(activity);
        assertEquals("1", one(count));
    }

    @Test
    public void reviewSlipsAndConfirmWithoutBankinRight() throws Exception {
        login("E002");
        // E002 is sent from the same kind of row to Bankitem rather than Bank, as the class check
        // shows.
        Intent intent = overview("(KL1)", "2025-02-03 (KL1)");
        assertEquals(Bankitem.class.getName(), intent.getComponent().getClassName());
        Bankitem activity = Robolectric.buildActivity(Bankitem.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.ItemList);
        int i = row(grid, "Cash (04/02/2025)\nAmt : 200.00\nBank : Maybank (MBB-1003)");
        click(grid, i, R.id.BtnImage);
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(webview.class.getName(), image.getComponent().getClassName());
        // contains() is used because only the slip's file address is checked, not the whole Curl
        // value.
        assertTrue(image.getStringExtra("Curl").contains("http://127.0.0.1:8080/bankin/20250204110000DEMOKL120250203E003.jpg"));

        // Confirming writes the reviewer, E002, into payment's Cid for that date and location,
        // then closes with result code 1.
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertEquals("E002", one("SELECT Cid FROM DEMO_daily.dbo.payment WHERE Ddate = '2025-02-03' AND Cloc = 'KL1'"));
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
