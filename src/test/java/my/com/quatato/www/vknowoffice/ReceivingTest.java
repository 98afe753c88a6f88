/*
 * Robolectric tests for receiving transfers. They cover the transfer list and its delivery-QR
 * check with GPS, stamping a transfer as received, counting items by barcode, raising a chat task
 * for an item that is not on the transfer, and completing a transfer directly or through the list
 * of remaining items. setUp starts StandIns and signs in E001 before each test. The helpers drive
 * menus, dialogs and started-for-result intents directly, and results are checked in the daily
 * tables through TasksTest.sql. Each test works on its own transfer id (7001 to 7007) from the
 * seeded data.
 */
package my.com.quatato.www.vknowoffice;

import static my.com.quatato.www.vknowoffice.TasksTest.row;
import static my.com.quatato.www.vknowoffice.TasksTest.signIn;
import static my.com.quatato.www.vknowoffice.TasksTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class ReceivingTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        signIn("E001");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * onOptionsItemSelected is called with a RoboMenu item carrying only the id, instead of
     * opening the options menu. Idling then runs whatever the handler posts.
     */
    private static void menu(Activity activity, int id) {
        activity.onOptionsItemSelected(new RoboMenu(RuntimeEnvironment.getApplication()).add(0, id, 0, ""));
        idle();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        idle();
    }

    private static Intent next(Activity activity) {
        // Only activities started for a result appear here. This returns null if nothing was
        // started, so callers use it only after an action known to start one.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static <T extends Activity> T open(Class<T> screen, int Nid) {
        // Nid is put as an Integer extra, so the screens read it with getIntExtra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("Nid", Integer.valueOf(Nid));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    // a delivery QR as Trf4brow checks it: window, location, delivery #, salted SHA-1
    private static String qr(int fromMinutes, int toMinutes, String Cloc, String Cno) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHH:mm:ss", Locale.US);
        long now = System.currentTimeMillis();
        // Worked example for location KL1 and delivery 7001: two 16-character timestamps, then 3
        // (the location length), then 04 (the delivery length padded to two digits), then KL1 and
        // 7001. Offsets are in minutes from now, so (-60, 60) gives a window around the current
        // time.
        String text = format.format(new Date(now + fromMinutes * 60000L)) + format.format(new Date(now + toMinutes * 60000L))
                + Cloc.length() + String.format("%02d", Cno.length()) + Cloc + Cno;
        StringBuilder hex = new StringBuilder();
        // The SHA-1 digest is taken over the text plus a fixed suffix, encoded as ISO-8859-1. Its
        // 20 bytes are appended as 40 lowercase hex digits.
        for (byte b : MessageDigest.getInstance("SHA-1").digest((text + "QR_HASH_SALT_PLACEHOLDER").getBytes("ISO-8859-1")))
            hex.append(String.format("%02x", b));
        return text + hex;
    }

    // the receiving list on a device whose GPS has a fix (or none); the QR menu, then the scanner's result
    private static Trf4brow scan(boolean fix, String qr) {
        // Location permission is granted in both cases, so a refusal without a fix comes from
        // having no location, not from a missing permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        if (fix) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(3.1478);
            location.setLongitude(101.6953);
            location.setTime(System.currentTimeMillis());
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
        }
        Trf4brow activity = Robolectric.buildActivity(Trf4brow.class).setup().get();
        menu(activity, R.id.menu_qrcode);
        // Without a fix the QR menu refuses with a toast and starts no scanner, so a scan result
        // is fed back only when there is a fix.
        if (fix)
            shadowOf(activity).receiveResult(next(activity), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qr));
        return activity;
    }

    @Test
    public void listShowsTransfersAndOpensThemByState() {
        Trf4brow activity = Robolectric.buildActivity(Trf4brow.class).setup().get();
        GridView grid = activity.findViewById(R.id.TableList);
        // TasksTest.row finds the grid row whose text contains the label. The trailing space keeps
        // 7002 from also matching a longer reference.
        View settled = row(grid, "Ref. # 7002 ");
        assertTrue(((TextView) settled.findViewById(R.id.Cdesc)).getText().toString()
                .matches("(?s)Ali Bin Abu\\s+Ref. # 7002 \\S+ \\(KL1 To HQ\\)\\s+1 Pack\\(s\\) 1 Carton\\(s\\) 16 Unit\\(s\\) 1 Doc\\(s\\)\\s+TR7002.*"));
        // A transfer that is already settled opens the item-count screen, while 7001 opens the
        // receiving screen with its Nid.
        settled.findViewById(R.id.BtnModify).performClick();
        assertEquals(Trf4item.class.getName(), next(activity).getComponent().getClassName());
        row(grid, "Ref. # 7001 ").findViewById(R.id.BtnModify).performClick();
        Intent receive = next(activity);
        assertEquals(Trf4recv.class.getName(), receive.getComponent().getClassName());
        assertEquals(7001, receive.getIntExtra("Nid", 0));

        ((Spinner) activity.findViewById(R.id.Coption)).setSelection(3);
        ((EditText) activity.findViewById(R.id.Cvalue)).setText("7001");
        activity.findViewById(R.id.btnSearch).performClick();
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void deliveryQrStampsReceiverAndOpensReceiving() throws Exception {
        Trf4brow activity = scan(true, qr(-60, 60, "KL1", "7001"));
        // A valid QR stamps the signed-in employee as receiver with a receive time, records the
        // GPS latitude, and then opens receiving for that delivery.
        assertEquals("E001", sql("SELECT Creceive FROM daily.logisdet WHERE Nid = 7001 AND Dreceive IS NOT NULL"));
        assertEquals("3.1478", sql("SELECT Nlati FROM daily.logisdet WHERE Nid = 7001"));
        Intent receive = next(activity);
        assertEquals(Trf4recv.class.getName(), receive.getComponent().getClassName());
        assertEquals(7001, receive.getIntExtra("Nid", 0));
    }

    @Test
    public void deliveryQrRefusals() throws Exception {
        scan(false, null);
        assertEquals("Pls on Location", ShadowToast.getTextOfLatestToast());
        // The window ended an hour ago, so the QR is refused on time before anything else.
        scan(true, qr(-120, -60, "KL1", "7001"));
        assertEquals("Invalid Time Range", ShadowToast.getTextOfLatestToast());
        scan(true, qr(-60, 60, "KL1", "7999"));
        assertEquals("Invalid Employee #", ShadowToast.getTextOfLatestToast());
        String forged = qr(-60, 60, "KL1", "7001");
        // Only the last hex digit is changed, and the ternary makes sure it really differs. The
        // digest then no longer matches and the QR is refused.
        scan(true, forged.substring(0, forged.length() - 1) + (forged.endsWith("0") ? "1" : "0"));
        assertEquals("Invalid QRCode", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void receivingStampsTheTransfer() throws Exception {
        Trf4recv activity = open(Trf4recv.class, 7007);
        assertTrue(((TextView) activity.findViewById(R.id.Cdesc)).getText().toString().contains("Ref. # 7007"));
        menu(activity, R.id.menu_save);
        // Saving asks for confirmation first. Only after the positive answer does the screen
        // finish with result 1 and stamp the settler and settle time.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("E001", sql("SELECT Csettle FROM daily.trfl WHERE Nid = 7007 AND Dsettle IS NOT NULL"));
    }

    private static String counted(String Cbarcode) throws Exception {
        return sql("SELECT Nqty FROM daily.tritm WHERE Nid = 7002 AND Cbarcode = ? AND Cid = 'E001'", Cbarcode);
    }

    @Test
    public void itemsAreCountedByBarcode() throws Exception {
        Trf4item activity = open(Trf4item.class, 7002);
        EditText barcode = activity.findViewById(R.id.Cbarcode);
        barcode.setText("9550001000011");
        // An Enter key on the barcode field counts one unit of that barcode and shows its item
        // code, name and quantity.
        barcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("RS001 (A01)\nRed Shirt\nQty : 12", ((TextView) activity.findViewById(R.id.Cdesc)).getText().toString());
        assertEquals("1.0", counted("9550001000011"));
        activity.findViewById(R.id.scan_button).performClick();
        // The scanner route is answered with a result intent, and this barcode's count becomes
        // 6.0.
        shadowOf(activity).receiveResult(next(activity), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "9550001000028"));
        assertEquals("6.0", counted("9550001000028"));

        GridView grid = activity.findViewById(R.id.ItemList);
        row(grid, "9550001000011").findViewById(R.id.BtnPlus).performClick();
        assertEquals("2.0", counted("9550001000011"));
        // A minus press on the barcode counted at 6.0 leaves it at 6.0, while the same button
        // takes the other barcode from 2.0 back to 1.0.
        row(grid, "9550001000028").findViewById(R.id.BtnMinus).performClick();
        assertEquals("6.0", counted("9550001000028"));
        row(grid, "9550001000011").findViewById(R.id.BtnMinus).performClick();
        assertEquals("1.0", counted("9550001000011"));
        // The quantity dialog applies its value on the negative button. Zero is refused with a
        // toast, and 5 replaces the count outright.
        for (String qty : new String[]{"0", "5"}) {
            row(grid, "9550001000011").findViewById(R.id.BtnMulti).performClick();
            ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(qty);
            answer(AlertDialog.BUTTON_NEGATIVE);
        }
        assertEquals("Canot accept zero or negative Qty", ShadowToast.getTextOfLatestToast());
        assertEquals("5.0", counted("9550001000011"));
        row(grid, "9550001000028").findViewById(R.id.BtnDelete).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertNull(counted("9550001000028"));
        assertNull(row(grid, "9550001000028"));
    }

    @Test
    public void itemNotOnTransferOpensChatTask() throws Exception {
        Trf4item activity = open(Trf4item.class, 7002);
        EditText barcode = activity.findViewById(R.id.Cbarcode);
        barcode.setText("9550001000042");
        barcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // A barcode that is not on the transfer reveals the extra button row holding the quantity
        // field and the chat button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_btn).getVisibility());
        ((EditText) activity.findViewById(R.id.Nqty)).setText("2");
        activity.findViewById(R.id.Cchat).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Taskchat.class.getName(), chat.getComponent().getClassName());
        // The chat opened is for the task header of type Trf Rcv on document 7002, whose message
        // starts with the item code and the quantity 2 just typed.
        assertEquals(chat.getStringExtra("Cref_no"), sql("SELECT Cref_no FROM daily.taskfl WHERE Ctype = 'Trf Rcv'"
                + " AND Lheader = TRUE AND Cdoc_no = '7002' AND Cmessage LIKE 'Item CP001 Qty 2 %'"));
    }

    @Test
    public void completingIsRefusedUntilCapturedAndChatClosed() {
        // Transfers 7003 and 7004 are each refused at save with their own toast: one is waiting
        // for HQ to capture an item, the other has a chat still open.
        menu(open(Trf4item.class, 7003), R.id.menu_save);
        assertEquals("Waiting HQ capture item", ShadowToast.getTextOfLatestToast());
        menu(open(Trf4item.class, 7004), R.id.menu_save);
        assertEquals("Close the Chatting", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void completesDirectlyOrThroughRemainingItems() throws Exception {
        Trf4item activity = open(Trf4item.class, 7005);
        menu(activity, R.id.menu_save);
        // The first confirmation runs offline, so completion fails and the screen stays open.
        // Retrying online then finishes it and stamps Dcomplete.
        TransfersTest.offline(() -> answer(AlertDialog.BUTTON_POSITIVE));
        assertFalse(activity.isFinishing());
        menu(activity, R.id.menu_save);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertNotNull(sql("SELECT Dcomplete FROM daily.trfl WHERE Nid = 7005"));

        activity = open(Trf4item.class, 7006);
        menu(activity, R.id.menu_save);
        answer(AlertDialog.BUTTON_POSITIVE);
        // Transfer 7006 still has items left, so confirming does not complete it. Instead it
        // starts Trf4itm2 with the intent taken from next.
        assertNull(sql("SELECT Dcomplete FROM daily.trfl WHERE Nid = 7006"));
        Trf4itm2 remaining = Robolectric.buildActivity(Trf4itm2.class, next(activity)).setup().get();
        GridView grid = remaining.findViewById(R.id.ItemList);
        // Each remaining row shows the item, its location and name, then the transfer quantity
        // against the scanned quantity, here 3 against 1.
        assertEquals("CP001 (C01)\nCap\nTr Qty : 3 Scan Qty : 1", grid.getAdapter().getItem(0));
        menu(remaining, R.id.menu_save);
        answer(AlertDialog.BUTTON_POSITIVE);
        // Confirming on the remaining-items screen returns result 1 and completes the transfer.
        assertEquals(1, shadowOf(remaining).getResultCode());
        assertNotNull(sql("SELECT Dcomplete FROM daily.trfl WHERE Nid = 7006"));
    }
}
