/*
 * Robolectric tests for purchase orders. They cover the browse list (search, open, delete,
 * per-user rights), the order editor that creates, changes and deletes lines, and the PDF with its
 * page breaks, email and share intents. Each test first calls login with an employee id, which
 * starts StandIns, stores that id in the shared preferences and runs MainActivity. Rows are
 * inserted or merged under PO9xxxxx numbers so that the seeded order PO000001 stays untouched.
 * MERGE with KEY keeps the inserts repeatable if the row already exists. Checks go through the
 * shared sql, pdf and row helpers from SalesOrdersTest.
 */
package my.com.quatato.www.vknowoffice;

import static my.com.quatato.www.vknowoffice.SalesOrdersTest.click;
import static my.com.quatato.www.vknowoffice.SalesOrdersTest.overprinted;
import static my.com.quatato.www.vknowoffice.SalesOrdersTest.pdf;
import static my.com.quatato.www.vknowoffice.SalesOrdersTest.row;
import static my.com.quatato.www.vknowoffice.SalesOrdersTest.rows;
import static my.com.quatato.www.vknowoffice.SalesOrdersTest.sql;
import static my.com.quatato.www.vknowoffice.SalesOrdersTest.text;
import static my.com.quatato.www.vknowoffice.SalesOrdersTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class PurchaseOrdersTest {

    /**
     * The merchant is fixed to DEMO and the type to E. Only the employee id changes, and that
     * decides which rights checks the browse screen applies.
     */
    private static void login(String Cid) throws Exception {
        StandIns.start();
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.sCprefer, Context.MODE_PRIVATE).edit()
                .putString("Cmerchant", "DEMO").putString("Ctype", "E").putString("Cid", Cid).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Spinner position 0 is the search mode these tests use for order numbers. The looper is idled
     * so the selection takes effect before the value is typed and search is clicked.
     */
    private static Pordbrow search(String Cpur_ord) {
        Pordbrow activity = Robolectric.buildActivity(Pordbrow.class).setup().get();
        ((Spinner) activity.findViewById(R.id.Coption)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.Cvalue)).setText(Cpur_ord);
        click(activity.getWindow().getDecorView(), R.id.btnSearch);
        return activity;
    }

    @Test
    public void pordbrowSearchesOpensAndDeletes() throws Exception {
        login("E001");
        // A throwaway order PO900001 is created for the delete half of the test, leaving PO000001
        // for other tests.
        sql("INSERT INTO lopur (Cpur_ord, Cid, Ddate, Cuser) VALUES ('PO900001', 'V002', CURRENT_DATE, 'E001')");
        Pordbrow activity = search("PO000001");
        View row = row(activity, R.id.TableList, 0);
        // The row shows the vendor code, vendor name and an amount of 292.00, which is the same
        // total the PDF test finds for this order.
        assertTrue(text(row, R.id.Cdesc).contains("V001 (Garment Supply Sdn Bhd) Amount :292.00"));
        click(row, R.id.BtnModify);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Pord.class.getName(), intent.getComponent().getClassName());
        assertEquals("PO000001", intent.getStringExtra("Cpur_ord"));
        assertEquals("V001", intent.getStringExtra("Cid"));
        activity = search("PO900001");
        click(row(activity, R.id.TableList, 0), R.id.BtnDelete);
        // Delete only proceeds after the positive button of the confirmation dialog is pressed.
        // The idle lets the deletion and the list refresh finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", sql("SELECT COUNT(*) FROM lopur WHERE Cpur_ord = 'PO900001'"));
        assertEquals(0, rows(activity, R.id.TableList));
    }

    @Test
    public void pordbrowDateFieldRefusesTextThatIsNotADate() throws Exception {
        login("E001");
        Pordbrow activity = Robolectric.buildActivity(Pordbrow.class).setup().get();
        ((EditText) activity.findViewById(R.id.Cvalue)).setText("1/3/2025");
        // Clicking the value field with text it cannot read as a date shows a toast whose text
        // contains Exception.
        activity.findViewById(R.id.Cvalue).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Exception"));
    }

    @Test
    public void pordbrowRefusesUserWithoutRights() throws Exception {
        login("E003");
        sql("MERGE INTO lopur (Cpur_ord, Cid, Ddate, Cuser) KEY (Cpur_ord) VALUES ('PO900003', 'V001', CURRENT_DATE, 'E003')");
        Pordbrow activity = search("PO900003");
        click(row(activity, R.id.TableList, 0), R.id.BtnModify);
        assertEquals("You are not Right To Modify", ShadowToast.getTextOfLatestToast());
        click(row(activity, R.id.TableList, 0), R.id.BtnDelete);
        assertEquals("You are not Right To Delete", ShadowToast.getTextOfLatestToast());
        assertEquals("1", sql("SELECT COUNT(*) FROM lopur WHERE Cpur_ord = 'PO900003'"));
    }

    @Test
    public void pordCreatesModifiesAndDeletesLines() throws Exception {
        login("E001");
        Intent intent = new Intent().putExtra("Cpur_ord", "").putExtra("Cid", "").putExtra("Ddate", "");
        Pord activity = Robolectric.buildActivity(Pord.class, intent).setup().get();
        type(activity, R.id.Cvendor, "Headwear");
        type(activity, R.id.Citem, "CP200");
        ((EditText) activity.findViewById(R.id.Ncost)).setText("550");
        type(activity, R.id.Nqty, "3");
        String Cpur_ord = ((TextView) activity.findViewById(R.id.text_invo)).getText().toString();
        assertEquals("V002", sql("SELECT Cid FROM lopur WHERE Cpur_ord = ?", Cpur_ord));
        assertEquals("3.00 5.5000 HQ", sql("SELECT Npur_qty || ' ' || Ncost || ' ' || Cloc FROM lopurdet WHERE Cpur_ord = ?", Cpur_ord));
        assertTrue(text(row(activity, R.id.ItemList, 0), R.id.Cdesc).endsWith("Qty : 3(rm5.50) 16.50"));
        click(row(activity, R.id.ItemList, 0), R.id.BtnModify);
        ((EditText) activity.findViewById(R.id.Ncost)).setText("rm6.00");
        type(activity, R.id.Nqty, "4");
        assertEquals("4.00 6.0000", sql("SELECT Npur_qty || ' ' || Ncost FROM lopurdet WHERE Cpur_ord = ?", Cpur_ord));
        // The PDF menu starts the next screen with the order number passed as Crefe_no.
        shadowOf(activity).clickMenuItem(R.id.menu_pdf);
        assertEquals(Cpur_ord, shadowOf(activity).getNextStartedActivity().getStringExtra("Crefe_no"));
        click(row(activity, R.id.ItemList, 0), R.id.BtnDelete);
        assertEquals("0", sql("SELECT COUNT(*) FROM lopurdet WHERE Cpur_ord = ?", Cpur_ord));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Going home finishes with result code 1, which the calling screen receives.
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    @Test
    public void pordPdfIsWrittenShownAndShared() throws Exception {
        login("E001");
        // The shared pdf helper returns the written PDF as text. In PDF content, shown strings sit
        // inside parentheses, which is why every expected value is wrapped in them.
        String pdf = pdf(Pord_pdf.class, "PO000001");
        for (String text : new String[]{"(PURCHASE ORDER)", "(Garment Supply Sdn Bhd)", "(TS-SHIRT-RED)", "(10.5000)",
                "(252.00)", "(Packing List : 12.0 Per CTN Trade Mark :Adidas)", "(Deliver to HQ store)", "(292.00)"})
            assertTrue(text, pdf.contains(text));
        Pord_pdf activity = Robolectric.buildActivity(Pord_pdf.class, new Intent().putExtra("Crefe_no", "PO000001")).setup().get();
        // The title shows the current page over the page count. PO000001 fits on one page.
        assertEquals("1/1", activity.getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.menu_email);
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals("sales@garment.example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("P.O # PO000001", email.getStringExtra(Intent.EXTRA_SUBJECT));
        shadowOf(activity).clickMenuItem(R.id.menu_whatsapp);
        // The share menu starts a chooser whose EXTRA_INTENT carries the real share intent. That
        // intent holds the vendor's number as jid and a content URI from the app's provider for
        // the written PDF.
        Intent wa = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("0165551234@s.whatsapp.net", wa.getStringExtra("jid"));
        assertEquals("content://my.com.quatato.www.vknowoffice.provider/documents/PO000001.pdf",
                wa.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void pordPdfBreaksLongOrderIntoPages() throws Exception {
        login("E001");
        sql("INSERT INTO lopur (Cpur_ord, Cid, Ddate, Cuser) VALUES ('PO900002', 'V001', CURRENT_DATE, 'X')");
        // Eighty lines of the same item are made distinct by their location codes L00 to L79, each
        // with quantity 1 at cost 4.
        for (int i = 0; i < 80; i++)
            sql("INSERT INTO lopurdet (Cpur_ord, Citem, Cloc, Npur_qty, Ncost) VALUES ('PO900002', 'CPCAP             BLUE', ?, 1, 4)",
                    String.format("L%02d", i));
        String pdf = pdf(Pord_pdf.class, "PO900002");
        // The page tree counts 3 pages, and the total is 80 × 1 × 4 = 320.00. overprinted must be
        // false, meaning no text is drawn over other text across the page breaks.
        assertTrue(pdf.contains("/Count 3"));
        assertTrue(pdf.contains("(320.00)"));
        assertFalse(overprinted(pdf));
    }

    @Test
    public void pordPdfShowsShortBrandCode() throws Exception {
        login("E001");
        // The item carries a model code that matches a brand row. The PDF prints the brand's
        // description after Trade Mark, and the line total is 6 × 20 = 120.00.
        sql("MERGE INTO loitemm (Citem, Cshort_cd, Cdesc, Cmodel) KEY (Citem) VALUES ('SHSHOE            WHITE', 'SH500', 'Shoe White', 'NIKE')");
        sql("MERGE INTO brand (Cbrand, Cdesc) KEY (Cbrand) VALUES ('NIKE', 'Nike')");
        sql("MERGE INTO lopur (Cpur_ord, Cid, Ddate, Cuser) KEY (Cpur_ord) VALUES ('PO900005', 'V001', CURRENT_DATE, 'X')");
        sql("MERGE INTO lopurdet (Cpur_ord, Citem, Cloc, Npur_qty, Ncost) KEY (Cpur_ord, Citem, Cloc) VALUES ('PO900005', 'SHSHOE            WHITE', 'HQ', 6, 20)");
        String pdf = pdf(Pord_pdf.class, "PO900005");
        assertTrue(pdf.contains("Trade Mark :Nike)"));
        assertTrue(pdf.contains("(120.00)"));
    }

    @Test
    public void pordPdfOfMissingOrEmptyOrderIsNotWritten() throws Exception {
        login("E001");
        sql("MERGE INTO lopur (Cpur_ord, Cid, Ddate, Cuser) KEY (Cpur_ord) VALUES ('PO900004', 'V001', CURRENT_DATE, 'X')");
        // PO999999 does not exist, and PO900004 has a header but no lines. The shared notWritten
        // helper checks that neither yields a PDF.
        SalesOrdersTest.notWritten(Pord_pdf.class, "PO999999", "PO900004");
    }
}
