/*
 * Robolectric tests that open seeded e-commerce orders in Sodp_pos post mode, fill in the bank and
 * account, press the post menu item, and then check the database rows and the HTTP requests that
 * ApiServer.received recorded. The helpers run in a fixed order: post opens and submits an order,
 * courier answers the weight or tracking prompt that follows, and posted checks loord, the
 * location's sales table and the activity result. refund reads the pending refund row, and its
 * text is compared with one space-joined string.
 */
package my.com.quatato.www.vknowoffice;

import static my.com.quatato.www.vknowoffice.EcomOrdersTest.idle;
import static my.com.quatato.www.vknowoffice.EcomOrdersTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import apis.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class EcomPostingTest {

    @Before
    public void setUp() throws Exception {
        // JUnit does not run another class's @Before without subclassing, so that setup is called
        // directly. The static sql and idle helpers imported from EcomOrdersTest then work on the
        // same data.
        new EcomOrdersTest().setUp();
    }

    // the order opened in post mode (packed), as Sodpbrow opens it, and posted
    private static Sodp_pos post(String Crefe_no, String Cmember, String Cloc, boolean Lown, String Cbankacc) {
        // Lown goes onto the intent that EcomOrdersTest.pos builds. The owned-shop tests pass true
        // and get the courier-fees question before any courier prompt.
        Sodp_pos activity = Robolectric.buildActivity(Sodp_pos.class,
                EcomOrdersTest.pos(Crefe_no, Cmember, Cloc, true, false).putExtra("Lown", Lown)).setup().get();
        Spinner bank = activity.findViewById(R.id.Cbank);
        // Selects the bank entry by its label. If no label matches, the spinner keeps its default,
        // and the refund row at 80 would not read CIMB.
        for (int i = 0; i < bank.getCount(); i++)
            if (bank.getItemAtPosition(i).equals("CIMB Bank"))
                bank.setSelection(i);
        ((EditText) activity.findViewById(R.id.Cbankacc)).setText(Cbankacc);
        // Posting runs from the menu. idle() lets queued main-looper work finish, so any dialog or
        // finish() has happened before the tests look.
        shadowOf(activity).clickMenuItem(R.id.menu_pos);
        idle();
        return activity;
    }

    // the courier dialog: the weight or tracking # typed, then YES
    private static void courier(String message, String text) {
        // Takes the newest dialog, so this must run right after the step that shows it. The
        // message check makes sure the right prompt is being answered.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        ((EditText) shadowOf(dialog).getView()).setText(text);
        // In this dialog YES sits on the negative button slot.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    // depoecom recorded courier and weight and made the POS invoice of the lines sent; claim released
    private static void posted(Sodp_pos activity, String Crefe_no, String courier, int lines) throws Exception {
        // The weight comes back with two decimals. For example, 1.2 typed at 105 reads as
        // "NVMYEO2003 1.20".
        assertEquals(courier, sql("SELECT CONCAT(Ccourier, ' ', Nweight) FROM loord WHERE Cord_no = '" + Crefe_no + "'"));
        // The sales table name is built from the order's location, so an order at EC1 is looked up
        // in salesEC1.
        String sales = "sales" + sql("SELECT Cloc FROM loord WHERE Cord_no = '" + Crefe_no + "'");
        // Counts the sales lines on the invoice that loord.Cpinvo points to. This shows that only
        // the lines not refunded were invoiced.
        assertEquals(String.valueOf(lines), sql("SELECT COUNT(*) FROM " + sales + " s JOIN loord o ON o.Cpinvo = s.Cinvo "
                + "WHERE o.Cord_no = '" + Crefe_no + "'"));
        // A NULL Csource is the released claim. The refused case at 98 still shows E001.
        assertNull(sql("SELECT Csource FROM loord WHERE Cord_no = '" + Crefe_no + "'"));
        assertEquals(1, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /**
     * Only a refund that is dated and not yet paid matches. When no row matches, the tests expect
     * the text "no row".
     */
    private static String refund(String Crefe_no) throws Exception {
        return sql("SELECT CONCAT(Cmember, ' ', Namt, ' ', Cbank, ' ', Cloc, ' ', Cid, ' ', Ndiscamt, ' ', Ncourier, ' ', "
                + "Cbankacc) FROM refund WHERE Cord_no = '" + Crefe_no + "' AND Ddate IS NOT NULL AND Dpaid IS NULL");
    }

    @Test
    public void refundedLinesAreRefundedAndTheRestPostedWithoutCourierForLazada() throws Exception {
        Sodp_pos activity = post("EO2001", "LAZADA", "EC1", false, "7012345678");
        // 30.00 is refunded with 2.00 discount and no courier charge. The remaining line is posted
        // at 81 with a 0.00 weight and no courier prompt.
        assertEquals("LAZADA 30.00 CIMB EC1 E001 2.00 0.00 7012345678", refund("EO2001"));
        posted(activity, "EO2001", "LZAWB2001 0.00", 1);
    }

    @Test
    public void anOrderRefundedWholeIsReleasedAndClosedWithoutCourier() throws Exception {
        Sodp_pos activity = post("EO2002", "SHOPEE", "EC1", false, "7012345678");
        assertEquals("SHOPEE 35.00 CIMB EC1 E001 0.00 0.00 7012345678", refund("EO2002"));
        // When the whole order is refunded, no POS invoice is made, so Cpinvo stays NULL.
        assertNull(sql("SELECT Cpinvo FROM loord WHERE Cord_no = 'EO2002'"));
        assertNull(sql("SELECT Csource FROM loord WHERE Cord_no = 'EO2002'"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRefundWithoutBankAccountIsRefused() throws Exception {
        // With an empty account, posting stops at a toast. No refund row is written, the claim
        // stays with E001 and the screen stays open.
        Sodp_pos activity = post("EO2008", "LAZADA", "EC1", false, "");
        assertEquals("Pls key in Bank Acc #", ShadowToast.getTextOfLatestToast());
        assertEquals("no row", refund("EO2008"));
        assertEquals("E001", sql("SELECT Csource FROM loord WHERE Cord_no = 'EO2008'"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void ninjaVanBooksATikTokOrderByWeightAndTheNextOrderKeepsItsTypedCourier() throws Exception {
        Sodp_pos activity = post("EO2003", "TIKTOK", "EC2", false, "");
        courier("Enter Weight", "1.2");
        // The booking must carry the ApiToken header and not the other platform's access-token
        // header.
        ApiServer.Request order = ApiServer.received.get("/4.1/orders");
        assertEquals("nvapitoken", order.headers.get("ApiToken"));
        assertNull(order.headers.get("x-tts-access-token"));
        assertTrue(order.body.contains("\"merchant_order_number\":\"EO2003\""));
        posted(activity, "EO2003", "NVMYEO2003 1.20", 1);
        assertEquals("NINJA", sql("SELECT Clogistics FROM loord WHERE Cord_no = 'EO2003'"));

        // a location without courier profile: the tracking # typed, no courier of the order before
        activity = post("EO2007", "EC001", "EC5", false, "");
        courier("Enter Tracking #", "PL123456789MY");
        posted(activity, "EO2007", "PL123456789MY 0.00", 1);
        assertEquals("", sql("SELECT Clogistics FROM loord WHERE Cord_no = 'EO2007'"));
    }

    @Test
    public void gdexBooksAnOrderByWeight() throws Exception {
        Sodp_pos activity = post("EO2004", "EC001", "EC3", false, "");
        courier("Enter Weight", "0.5");
        assertTrue(ApiServer.received.get("/CreateConsignment").body.contains("\"receiverName\":\"Nurul Aina\""));
        posted(activity, "EO2004", "MYEO2004GD 0.50", 1);
    }

    @Test
    public void jntBooksAnOwnShopOrderWhenCourierFeesAreCharged() throws Exception {
        // With Lown true, a "Courier Fees ?" question comes first. Its positive button leads to
        // the weight prompt.
        Sodp_pos activity = post("EO2005", "EC001", "EC1", true, "");
        AlertDialog fees = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Courier Fees ?", shadowOf(fees).getMessage().toString());
        fees.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        courier("Enter Weight", "2.5");
        ApiServer.Request order = ApiServer.received.get("/webopenplatformapi/api/order/addOrder");
        // The body is form-encoded as bizContent=<url-encoded JSON>. The prefix is cut off and the
        // rest decoded before it is parsed.
        JSONObject biz = new JSONObject(URLDecoder.decode(order.body.substring("bizContent=".length()), StandardCharsets.UTF_8));
        assertEquals(2, biz.getJSONArray("items").length());
        assertEquals("1", biz.getString("serviceType"));
        assertEquals("JTACC01", order.headers.get("apiAccount"));
        // Both order lines are booked and invoiced, so posted expects 2 sales lines.
        posted(activity, "EO2005", "JTEO2005 2.50", 2);
    }

    @Test
    public void anOwnShopOrderWithoutCourierFeesIsPostedAsOwn() throws Exception {
        Sodp_pos activity = post("EO2006", "EC001", "EC1", true, "");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        posted(activity, "EO2006", "OWN 0.00", 1);
        assertEquals("OWN", sql("SELECT Clogistics FROM loord WHERE Cord_no = 'EO2006'"));
    }
}
