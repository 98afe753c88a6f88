/*
 * Robolectric tests for the item image upload screen. A barcode lookup fills the item fields.
 * Camera photos are written to the public Documents folder, then copied into the images folder
 * under StandIns.FTP_HOME on save, and the item row in ecofl is written through the
 * jdbc:standin:DEMO connection. setUp seeds preferences and opens ImageUpload from MainActivity's
 * "Image Upload" entry, so the screen gets the intent the app itself builds. The preview test
 * follows the intent that the preview button starts into the Preview pager.
 */
package my.com.quatato.www.vknowoffice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.imageio.ImageIO;

import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUploadTest {

    /**
     * This folder receives the uploaded photos. The tests compare its files byte for byte with
     * what the camera step wrote.
     */
    private static final File IMAGES = new File(StandIns.FTP_HOME, "demo/images");
    /**
     * A fresh activity is built by setUp for each test.
     */
    private ImageUpload activity;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // a device's public folders lie under its external storage, FileProvider's external-path root
        java.nio.file.Path sdcard = new File("target/sdcard").getAbsoluteFile().toPath();
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        // Lsize, Ccour_mthd and Ccourier are saved into each new item. 2 and 6.50 come back at 503
        // and 504.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.sCprefer, Context.MODE_PRIVATE).edit()
                .putString("Cmerchant", "DEMO").putString("Ctype", "E").putString("Cid", "E001").putString("Cloc", "HQ")
                .putBoolean("Lsize", true).putString("Ccour_mthd", "2").putString("Ccourier", "6.50").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Finds the menu entry by its label rather than by position.
        for (int i = 0; i < main.getListAdapter().getCount(); i++)
            if (main.getListAdapter().getItem(i).equals("Image Upload"))
                shadowOf(main.getListView()).performItemClick(i);
        // Captures the intent MainActivity fired and builds the real ImageUpload from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        activity = Robolectric.buildActivity(ImageUpload.class, intent).setup().get();
    }

    private void typeBarcode(String code) {
        EditText barcode = activity.findViewById(R.id.Cbarcode);
        barcode.setText(code);
        // The lookup runs on the Enter key, so setText alone would not fill the fields.
        barcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private void scan(String code) {
        activity.findViewById(R.id.scan_button).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Stands in for the scanner by returning the code in the SCAN_RESULT extra.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }

    /**
     * Writes a plain image of the given size and format, creating parent folders as needed, and
     * returns its bytes for later comparison. The format can differ from the file's extension, as
     * at 549.
     */
    static byte[] image(File file, int width, int height, String format) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, file);
        return Files.readAllBytes(file.toPath());
    }

    // the camera writes the photo where the capture intent asked
    private byte[] takePhoto(int slot, int width) throws Exception {
        // Slot 0 is the first image button and slot 1 the second.
        int[] ids = {R.id.Cimage1, R.id.Cimage2};
        activity.findViewById(ids[slot]).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The file must be written to the same folder and imageUp<slot>.jpg name that the capture
        // intent asked for, or the activity finds nothing.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/" + MainActivity.sCpath);
        // Each width differs (40 and 50) so the front and back files cannot match each other by
        // accident.
        byte[] photo = image(new File(dir, "imageUp" + slot + ".jpg"), width, 30, "jpg");
        // The result carries no data intent, so the activity has to read the photo from the file
        // it chose.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        return photo;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void looksUpItemByBarcode() {
        typeBarcode("9551000020417");
        assertEquals("Canvas Tote Black", text(activity, R.id.Cdesc));
        assertEquals("Canvas Tote Bag", text(activity, R.id.Cedesc));
        assertEquals("100% cotton, 40 x 35 cm", text(activity, R.id.Mspec));
        assertEquals("rm39.90", text(activity, R.id.Nprice));
        assertEquals("Black", text(activity, R.id.Ccoldesc1));
        assertEquals("Red", text(activity, R.id.Ccoldesc2));
        Spinner sizes = activity.findViewById(R.id.Csizecode);
        assertEquals(3, sizes.getCount());
        // Three size entries are offered, and the first one, "S,M,L", is selected.
        assertEquals("S,M,L", sizes.getSelectedItem());
        assertTrue(activity.findViewById(R.id.btn_save).isEnabled());
    }

    /**
     * Runs one statement on the DEMO database reached through jdbc:standin:DEMO. Tests use it to
     * prepare rows.
     */
    private static void sql(String sql) throws Exception {
        try (Connection con = DriverManager.getConnection("jdbc:standin:DEMO")) {
            con.createStatement().execute(sql);
        }
    }

    @Test
    public void savesNewItemWithPhotos() throws Exception {
        // Deleting the row first makes the scanned item a new one to save. The key keeps its inner
        // padding spaces.
        sql("DELETE FROM ecofl WHERE Citem = 'SHPOLO3050        PIQUE'");
        scan("SH3050M");
        assertEquals("rm59.00", text(activity, R.id.Nprice));
        ((EditText) activity.findViewById(R.id.Cedesc)).setText("Pique Polo Shirt");
        byte[] front = takePhoto(0, 40);
        byte[] back = takePhoto(1, 50);
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("Upload Data successful", ShadowToast.getTextOfLatestToast());
        // The first photo is uploaded as <code>.jpg and the second as <code>_1.jpg. These names
        // are stored in Cimage1 and Cimage2.
        assertArrayEquals(front, Files.readAllBytes(new File(IMAGES, "SH3050M.jpg").toPath()));
        assertArrayEquals(back, Files.readAllBytes(new File(IMAGES, "SH3050M_1.jpg").toPath()));
        try (Connection con = DriverManager.getConnection("jdbc:standin:DEMO");
             ResultSet rs = con.createStatement().executeQuery(
                     "SELECT * FROM ecofl WHERE Citem = 'SHPOLO3050        PIQUE'")) {
            assertTrue(rs.next());
            assertEquals("Pique Polo Shirt", rs.getString("Cdesc"));
            assertEquals(59.0, rs.getDouble("Nprice"), 0.001);
            assertEquals(2, rs.getInt("Ncour_mthd"));
            assertEquals(6.5, rs.getDouble("Ncourier"), 0.001);
            assertEquals("SH3050M.jpg", rs.getString("Cimage1"));
            assertEquals("SH3050M_1.jpg", rs.getString("Cimage2"));
        }
    }

    @Test
    public void nextItemDropsPreviousPhotos() throws Exception {
        sql("DELETE FROM ecofl WHERE Citem = 'SHPOLO3050        PIQUE'");
        // With the file removed beforehand, its absence at 519 shows that saving the second item
        // did not upload the first item's photo.
        new File(IMAGES, "SH3050M.jpg").delete();
        typeBarcode("9551000020424");
        takePhoto(0, 40);
        typeBarcode("9552000030506");
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("Upload Data successful", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(IMAGES, "SH3050M.jpg").exists());
    }

    @Test
    public void photoTheCameraDidNotWriteIsReported() {
        typeBarcode("9551000020417");
        activity.findViewById(R.id.Cimage1).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The photo file was never written, so the result ends in a toast whose text contains
        // "Exception".
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Exception"));
    }

    @Test
    public void failedOrEmptyLookupLeavesNothingToSave() throws Exception {
        typeBarcode("9552000030506");
        assertTrue(activity.findViewById(R.id.btn_save).isEnabled());
        // An unknown code shows "Item No found" and disables save, even after a valid lookup had
        // enabled it.
        typeBarcode("0000000000000");
        assertEquals("Item No found", text(activity, R.id.Cdesc));
        assertFalse(activity.findViewById(R.id.btn_save).isEnabled());
        // a stored item without a first image name
        sql("UPDATE ecofl SET Cimage1 = NULL WHERE Citem = 'BGTOTE2041        CANVAS'");
        typeBarcode("9551000020417");
        sql("UPDATE ecofl SET Cimage1 = 'bg2041b.jpg' WHERE Citem = 'BGTOTE2041        CANVAS'");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("NullPointerException"));
        assertEquals("Item No found", text(activity, R.id.Cdesc));
        assertFalse(activity.findViewById(R.id.btn_save).isEnabled());
    }

    @Test
    public void previewShowsItemImages() throws Exception {
        // PNG data is written under a .jpg name 64 pixels wide, so the width check at 560 shows
        // that this file was loaded.
        image(new File(IMAGES, "bg2041b.jpg"), 64, 40, "png");
        typeBarcode("BG2041R");
        activity.findViewById(R.id.Cpreview).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1:8080/images/bg2041b_1.jpg", intent.getStringExtra("Cimage2"));
        Preview preview = Robolectric.buildActivity(Preview.class, intent).setup().get();
        // Lets queued work run before the pages are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager2 pager = preview.findViewById(R.id.viewpager);
        assertEquals(12, pager.getAdapter().getItemCount());
        // ViewPager2's only child is its internal RecyclerView, which holds the page views.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        ImageView page = (ImageView) pages.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(64, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
    }
}
