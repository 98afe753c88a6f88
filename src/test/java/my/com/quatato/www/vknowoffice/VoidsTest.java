/*
 * Robolectric tests for the void screens: the Voidbrow summary, the Void_s evidence screen for one
 * day and location, and the Voiditem review screen. Results are checked in the DEMO_daily void
 * tables and in the files stored under StandIns.FTP_HOME. The widget, dialog, camera and gallery
 * helpers and the query helper one come from LeaveTest. setUp runs only StandIns.start, so each
 * test logs in as the user it needs; which screen the summary opens depends on that user.
 */
package my.com.quatato.www.vknowoffice;

import static my.com.quatato.www.vknowoffice.LeaveTest.cancelSnap;
import static my.com.quatato.www.vknowoffice.LeaveTest.click;
import static my.com.quatato.www.vknowoffice.LeaveTest.gallery;
import static my.com.quatato.www.vknowoffice.LeaveTest.login;
import static my.com.quatato.www.vknowoffice.LeaveTest.one;
import static my.com.quatato.www.vknowoffice.LeaveTest.row;
import static my.com.quatato.www.vknowoffice.LeaveTest.snap;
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
public class VoidsTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    // the summary's row for a date and location, and the screen its modify button opens
    static Intent summary(String text) {
        // The row is found by its text. The started intent's target depends on the logged-in user:
        // E001 gets Void_s and E002 gets Voiditem.
        Voidbrow activity = Robolectric.buildActivity(Voidbrow.class).setup().get();
        GridView grid = activity.findViewById(R.id.TableList);
        click(grid, row(grid, text), R.id.BtnModify);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void summaryCountsVoidsAgainstEvidenceAndOpensVoid_s() {
        login("E001");
        Intent intent = summary("2025-02-03 (HQ) Record : 2/2 Amt : 39.5/25.0");
        assertEquals(Void_s.class.getName(), intent.getComponent().getClassName());
        assertEquals("2025-02-03", intent.getStringExtra("Ddate"));
        assertEquals("HQ", intent.getStringExtra("Cloc"));
    }

    static Void_s evidence(String Cloc) {
        // The date is fixed and only the location varies, so the tests can count rows by date and
        // location.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Void_s.class)
                .putExtra("Ddate", "2025-02-04").putExtra("Cloc", Cloc);
        return Robolectric.buildActivity(Void_s.class, intent).setup().get();
    }

    @Test
    public void evidencePhotoIsUploadedListedShownAndDeleted() throws Exception {
        login("E001");
        Void_s activity = evidence("HQ");
        // With an empty amount, and again with ".", the camera is refused with a toast and no
        // activity is started for a result.
        activity.findViewById(R.id.cameraButton).performClick();
        assertEquals("Pls keyin the amount", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        ((EditText) activity.findViewById(R.id.Namt)).setText(".");
        activity.findViewById(R.id.cameraButton).performClick();
        assertEquals("Pls keyin the amount", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        ((EditText) activity.findViewById(R.id.Namt)).setText("60");
        activity.findViewById(R.id.cameraButton).performClick();
        // snap delivers the photo's content to the screen, which uploads it and inserts a voiddet
        // row.
        snap(activity, "void photo");

        String where = " FROM DEMO_daily.dbo.voiddet WHERE Ddate = '2025-02-04' AND Cloc = 'HQ' AND Namt = 60";
        // Cvoucher IS NULL picks the row just added; Cimage is the uploaded file's name under
        // demo/void in the FTP home.
        String image = one("SELECT Cimage" + where + " AND Cvoucher IS NULL");
        assertEquals("void photo", Files.readString(new File(StandIns.FTP_HOME, "demo/void/" + image).toPath()));
        GridView grid = activity.findViewById(R.id.ItemList);
        int i = row(grid, "Amt : 60.00");
        click(grid, i, R.id.BtnImage);
        // The image button opens a viewer whose Curl contains the image's path on the local web
        // server.
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("Curl")
                .contains("http://127.0.0.1:8080/void/" + image));

        click(grid, i, R.id.BtnDelete);
        // The delete takes effect only after the yes confirmation, leaving no rows for that
        // amount.
        yes();
        assertEquals("0", one("SELECT COUNT(*)" + where));
    }

    @Test
    public void cancelledGalleryPickOrCameraUploadsNothing() throws Exception {
        login("E001");
        Void_s activity = evidence("KL1");
        File photo = File.createTempFile("void", ".jpg");
        Files.writeString(photo.toPath(), "gallery photo");
        ((EditText) activity.findViewById(R.id.Namt)).setText("9.90");
        gallery(activity, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        String count = "SELECT COUNT(*) FROM DEMO_daily.dbo.voiddet WHERE Ddate = '2025-02-04' AND Cloc = 'KL1'";
        // A gallery pick returned with RESULT_OK uploads one row.
        assertEquals("1", one(count));

        ((EditText) activity.findViewById(R.id.Namt)).setText("9.90");
        // A canceled pick with null data adds nothing.
        gallery(activity, Activity.RESULT_CANCELED, null);
        assertEquals("1", one(count));

        ((EditText) activity.findViewById(R.id.Namt)).setText("9.90");
        activity.findViewById(R.id.cameraButton).performClick();
        cancelSnap(activity);
        assertEquals("1", one(count));
    }

    @Test
    public void reviewVoidsAndConfirmWithoutVoidRight() throws Exception {
        login("E002");
        // Matching on the date and location alone is enough, because E002 is sent to Voiditem
        // instead.
        Intent intent = summary("2025-02-03 (HQ)");
        assertEquals(Voiditem.class.getName(), intent.getComponent().getClassName());
        Voiditem activity = Robolectric.buildActivity(Voiditem.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.ItemList);
        row(grid, "Amt : 25.00");
        row(grid, "Voucher : VC-7788");

        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // Saving records the reviewing user in voidfl for that day and location, and returns
        // result code 1.
        assertEquals("E002", one("SELECT Cid FROM DEMO_daily.dbo.voidfl WHERE Ddate = '2025-02-03' AND Cloc = 'HQ'"));
        assertEquals(1, shadowOf(activity).getResultCode());
    }
}
