/*
 * Drives MainActivity's menu list to open the item report screens (Itemr020, Itemr200, Item_inq)
 * under Robolectric, then checks their spinners, description text and the address and form each
 * posts to its report WebView. setUp stores the merchant, type and id in shared preferences before
 * building MainActivity, and open clicks a title in that list and builds the activity from the
 * intent the click started. Each helper that changes input (open, select, enter) idles the main
 * looper afterwards, so work the screen posted has run before anything is asserted. sent reads
 * back the last URL and post data recorded by ShadowPostingWebView, and LeaveTest reuses it for
 * its attendance report.
 */
package my.com.quatato.www.vknowoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static my.com.quatato.www.vknowoffice.TransfersTest.offline;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

import standins.StandIns;
import web.ShadowPostingWebView;

@RunWith(RobolectricTestRunner.class)
public class ItemReportsTest {

    /**
     * Prefix every expected report address starts with; results are compared as SITE + page path +
     * " " + form.
     */
    private static final String SITE = "http://127.0.0.1:8080/";
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // Written with commit before MainActivity is built, so the values are in place when it
        // starts; Cid E001 is what shows up as Cmember=E001 in every expected form.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.sCprefer, Context.MODE_PRIVATE).edit()
                .putString("Cmerchant", "DEMO").putString("Ctype", "E").putString("Cid", "E001").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // the screen of that title, started as MainActivity's list starts it
    private <T extends Activity> T open(Class<T> screen, String title) {
        List<Object> titles = items(main.getListAdapter());
        shadowOf(main.getListView()).performItemClick(titles.indexOf(title));
        // The screen is built from the exact intent MainActivity's click started, so it receives
        // the same extras it would get in the app.
        T activity = Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
        // Lets work posted while the screen was set up, such as filling spinners, finish before
        // the caller reads them.
        idle();
        return activity;
    }

    private static List<Object> items(Adapter adapter) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            items.add(adapter.getItem(i));
        return items;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void select(Activity activity, int id, String label) {
        Spinner spinner = activity.findViewById(id);
        // Chooses by visible label: the label's position in the spinner's adapter becomes the
        // selection.
        spinner.setSelection(items(spinner.getAdapter()).indexOf(label));
        idle();
    }

    private static void enter(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.setText(text);
        // Only the ACTION_DOWN of Enter is sent; that alone makes the screen act on the typed
        // text.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    private static String loaded(Activity activity) {
        return sent(activity.findViewById(R.id.webview));
    }

    /** The address a report page was posted to and the form it was sent, as "address form". */
    static String sent(WebView page) {
        // Shadow.extract returns the shadow registered for WebView, which records the last loaded
        // URL and the data posted with it.
        ShadowPostingWebView web = Shadow.extract(page);
        return web.getLastLoadedUrl() + " " + web.getLastPostData();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void itemAuditForSearchedItemAndLocation() {
        Itemr020 activity = open(Itemr020.class, "Item Audit List");
        // A partial code is typed; the lookup spinner then holds its single match and the
        // description shows the dashed item code.
        enter(activity, R.id.Citem, "TOTE2041");
        assertEquals(List.of("BG-TOTE2041-CANVAS (Canvas Tote Black)"),
                items(((Spinner) activity.findViewById(R.id.Citemlu)).getAdapter()));
        assertEquals("Item : BG-TOTE2041-CANVAS-BLK\nCanvas Tote Black", text(activity, R.id.Cdesc));
        select(activity, R.id.Cloclu, "(KL1)Kuala Lumpur 1");
        // The posted Citem is the padded code, passed through Uri.encode, not the dashed code
        // shown in Cdesc.
        assertEquals(SITE + "itemr020 Cmember=E001&Cpass=webdemo&Citem=" + Uri.encode("BGTOTE2041        CANVAS  BLK")
                + "&Cloc=KL1", loaded(activity));
    }

    @Test
    public void itemAuditWithoutLocationListStillShowsItem() {
        Itemr020[] activity = new Itemr020[1];
        // The array lets the lambda hand the activity out; opening it inside TransfersTest.offline
        // leaves no location chosen, so the form still ends with an empty Cloc=.
        offline(() -> activity[0] = open(Itemr020.class, "Item Audit List"));
        enter(activity[0], R.id.Citem, "TOTE2041");
        assertEquals("Item : BG-TOTE2041-CANVAS-BLK\nCanvas Tote Black", text(activity[0], R.id.Cdesc));
        assertTrue(loaded(activity[0]).endsWith("&Cloc="));
    }

    @Test
    public void itemAuditRefusesUnknownBarcode() {
        Itemr020 activity = open(Itemr020.class, "Item Audit List");
        // Captured first so the final equality shows an unknown barcode triggers no new load.
        String before = loaded(activity);
        enter(activity, R.id.Cbarcode, "0000000000000");
        assertEquals("Item No found", text(activity, R.id.Cdesc));
        assertEquals(before, loaded(activity));
    }

    @Test
    public void closingStockByLocation() {
        Itemr200 activity = open(Itemr200.class, "Closing Stock");
        assertTrue(items(((Spinner) activity.findViewById(R.id.Cdept)).getAdapter()).contains("BG (Bags)"));
        // "Last Month" and "Location" are posted as Coption=2 and Cprintby=2, and the department
        // label posts only its leading code KL1.
        select(activity, R.id.Coption, "Last Month");
        select(activity, R.id.Cprintby, "Location");
        select(activity, R.id.Cdept, "KL1 (Kuala Lumpur 1)");
        // Nothing is posted until btn_prev is clicked; the selections alone are not asserted to
        // load.
        activity.findViewById(R.id.btn_prev).performClick();
        assertEquals(SITE + "itemr200 Cmember=E001&Cpass=webdemo&Cdept=KL1&Coption=2&Cprintby=2", loaded(activity));
    }

    @Test
    public void closingStockWithoutServerListsNothing() {
        // Opened offline, the department spinner ends up with no entries at all.
        offline(() -> assertEquals(0, ((Spinner) open(Itemr200.class, "Closing Stock").findViewById(R.id.Cdept)).getCount()));
    }

    @Test
    public void itemBalanceByColourForScannedItem() {
        Item_inq activity = open(Item_inq.class, "Balance Inquiry");
        select(activity, R.id.Ctype, "Balance By Color");
        activity.findViewById(R.id.scan_button).performClick();
        // The scan button starts an activity for result; its intent is answered with a SCAN_RESULT
        // extra as a scanner would return it.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "9552000030506"));
        assertEquals("Item : SH-POLO3050-PIQUE-WHT-M\nPique Polo White M", text(activity, R.id.Cdesc));
        // "Balance By Color" posts Ctype=2, and the scanned code resolves to the short code
        // SH3050M sent as Cshort_cd.
        assertEquals(SITE + "item_inq2 Cmember=E001&Cpass=webdemo&Cshort_cd=SH3050M&Ctype=2&Ctype_u=E", loaded(activity));
    }
}
