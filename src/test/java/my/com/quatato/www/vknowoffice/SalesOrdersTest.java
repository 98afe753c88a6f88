/*
 * Runs the sales-order screens under Robolectric against the merchant's SQL server database: the
 * browse list Sordbrow, the order entry screen Sord and the PDF screen Sord_pdf. Before each test,
 * setUp stores a signed-in employee of merchant DEMO in the shared preferences and sets up
 * MainActivity, so the later screens open as that employee. The static helpers type into fields
 * and press Enter, draw grid rows through their adapters, and click buttons, idling the main
 * looper after each so that posted work has run before the assertions. sql reads or writes the
 * server directly, either to prepare rows or to check what a screen stored, and TasksTest reuses
 * it. The PDF helpers read the document that Sord_pdf leaves in the public Documents folder and
 * search its raw text.
 */
package my.com.quatato.www.vknowoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sqlserver.StandInDriver;
import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SalesOrdersTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // commit, unlike apply, writes these values synchronously, so MainActivity sees them when
        // it is built on the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.sCprefer, Context.MODE_PRIVATE).edit()
                .putString("Cmerchant", "DEMO").putString("Ctype", "E").putString("Cid", "E001").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    // the first column of the first row of a query on the merchant's server ("" when none)
    static String sql(String query, Object... args) throws Exception {
        // DriverManager hands the URL to whichever registered driver accepts the
        // StandInDriver.PREFIX form, opening database DEMO; try-with-resources closes the
        // connection even when an assertion query throws.
        try (Connection con = DriverManager.getConnection(StandInDriver.PREFIX + "sqlserver://127.0.0.1/DEMO")) {
            PreparedStatement stmt = con.prepareStatement(query);
            // JDBC parameters are 1-based, so args[0] binds the first ?.
            for (int i = 0; i < args.length; i++)
                stmt.setObject(i + 1, args[i]);
            // execute returns false for statements with no result set, such as INSERT, MERGE,
            // DELETE or ALTER, so those calls return "" and callers ignore the value.
            if (!stmt.execute())
                return "";
            ResultSet rs = stmt.getResultSet();
            // getString gives a number as its text, so SELECT COUNT(*) on no rows returns "0"
            // rather than "".
            return rs.next() ? rs.getString(1) : "";
        }
    }

    static void type(Activity activity, int id, String text) {
        View view = activity.findViewById(id);
        ((EditText) view).setText(text);
        // Only an ENTER key-down is sent, with no key-up; idling afterwards runs whatever the
        // field's key handler posted.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(Activity activity, int grid, int position) {
        GridView view = activity.findViewById(grid);
        // A fresh row is drawn with no convertView, so it exists even when the grid has not laid
        // out its children, and clicks on its buttons still reach the adapter's listeners.
        return view.getAdapter().getView(position, null, view);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int rows(Activity activity, int grid) {
        // This counts the adapter's rows, not the grid's laid-out children.
        return ((GridView) activity.findViewById(grid)).getAdapter().getCount();
    }

    static void click(View view, int id) {
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Sord sord(String Cord_no, String Cid) {
        // An empty Cord_no and Cid opens a blank order, which gets its number only once a line is
        // saved; Ddate is always passed empty.
        Intent intent = new Intent().putExtra("Cord_no", Cord_no).putExtra("Cid", Cid).putExtra("Ddate", "");
        return Robolectric.buildActivity(Sord.class, intent).setup().get();
    }

    @Test
    public void sordbrowSearchesOpensAndAdds() {
        Sordbrow activity = Robolectric.buildActivity(Sordbrow.class).setup().get();
        ((Spinner) activity.findViewById(R.id.Coption)).setSelection(0);
        // The idle lets the spinner's selection listener run before the search button uses the
        // option.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.Cvalue)).setText("SO000001");
        click(activity.getWindow().getDecorView(), R.id.btnSearch);
        assertEquals(1, rows(activity, R.id.TableList));
        View row = row(activity, R.id.TableList, 0);
        // A row's Cdesc holds the customer id, the customer's name and the order amount formatted
        // to two decimals.
        assertTrue(text(row, R.id.Cdesc).contains("C001 (Kedai Runcit Ah Seng) Amount :86.00"));
        // a customer's name is found whatever its case, as the server compares text
        ((Spinner) activity.findViewById(R.id.Coption)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.Cvalue)).setText("runcit");
        click(activity.getWindow().getDecorView(), R.id.btnSearch);
        row = row(activity, R.id.TableList, 0);
        assertTrue(text(row, R.id.Cdesc).contains("C001 (Kedai Runcit Ah Seng)"));
        // Modify starts Sord for that row, passing both the order number and the customer id.
        click(row, R.id.BtnModify);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Sord.class.getName(), intent.getComponent().getClassName());
        assertEquals("SO000001", intent.getStringExtra("Cord_no"));
        assertEquals("C001", intent.getStringExtra("Cid"));
        // The add menu starts Sord with an empty Cord_no, which is how a new order is requested.
        shadowOf(activity).clickMenuItem(R.id.menu_add);
        assertEquals("", shadowOf(activity).getNextStartedActivity().getStringExtra("Cord_no"));
    }

    @Test
    public void sordbrowDeletesAfterConfirmation() throws Exception {
        // The order is written straight to the server so that the list holds a known row to
        // delete, whatever other orders exist.
        sql("INSERT INTO loord (Cord_no, Cid, Ddate, Cuser) VALUES ('SO900001', 'C002', CURRENT_DATE, 'E001')");
        Sordbrow activity = Robolectric.buildActivity(Sordbrow.class).setup().get();
        // Other orders are listed too, so the row's position is found by scanning descriptions for
        // the order number.
        int position = 0;
        while (!text(row(activity, R.id.TableList, position), R.id.Cdesc).startsWith("SO900001"))
            position++;
        click(row(activity, R.id.TableList, position), R.id.BtnDelete);
        // Delete only asks first; nothing is removed until the dialog's positive button is
        // clicked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", sql("SELECT COUNT(*) FROM loord WHERE Cord_no = 'SO900001'"));
    }

    @Test
    public void sordCreatesOrderLineByLine() throws Exception {
        Sord activity = sord("", "");
        // Enter on part of a customer's name picks that customer and shows layout2, where items
        // are entered.
        type(activity, R.id.Ccustomer, "Maju");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout2).getVisibility());
        ((Spinner) activity.findViewById(R.id.Cloc)).setSelection(1);
        type(activity, R.id.Citem, "NOPE");
        // An unknown item code raises a dialog titled Invalid Barcode; the title is read from
        // appcompat's alertTitle view.
        assertEquals("Invalid Barcode", ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        type(activity, R.id.Citem, "TS100");
        // A known item fills the price as "rm" followed by two decimals.
        assertEquals("rm27.50", ((EditText) activity.findViewById(R.id.Nprice)).getText().toString());
        type(activity, R.id.Nqty, "4");
        // The order number appears only after Enter on the quantity has saved the first line.
        String Cord_no = ((TextView) activity.findViewById(R.id.text_invo)).getText().toString();
        assertTrue(Cord_no.startsWith("SO"));
        assertEquals("C002", sql("SELECT Cid FROM loord WHERE Cord_no = ?", Cord_no));
        // The columns are joined with || into one string: quantity to two decimals, price to four,
        // then location, so 4 and 27.50 give "4.00 27.5000 KL1".
        assertEquals("4.00 27.5000 KL1", sql("SELECT Nord_qty || ' ' || Nprice || ' ' || Cloc FROM loorddet WHERE Cord_no = ?", Cord_no));
        // After the search the field holds the customer's full name rather than the typed
        // fragment.
        assertEquals("Syarikat Maju Jaya", ((EditText) activity.findViewById(R.id.Ccustomer)).getText().toString());
        // The line total is 4 × 27.50 = 110.00.
        assertTrue(text(row(activity, R.id.ItemList, 0), R.id.Cdesc).endsWith("Qty : 4(rm27.50) 110.00"));
    }

    @Test
    public void sordEditsLinesOfKnownCustomer() throws Exception {
        type(sord("", ""), R.id.Ccustomer, "Ah Seng");
        Sord activity = sord("SO000002", "C002");
        type(activity, R.id.Citem, "TS100");
        type(activity, R.id.Nqty, "2");
        // the name stays the order's customer's, not the last search's
        assertEquals("Syarikat Maju Jaya", ((EditText) activity.findViewById(R.id.Ccustomer)).getText().toString());
        assertEquals(2, rows(activity, R.id.ItemList));
        // The grid's order is not fixed, so cap is the index of the existing CP200 line and 1 -
        // cap is the new TS100 line.
        int cap = text(row(activity, R.id.ItemList, 0), R.id.Cdesc).contains("CP200") ? 0 : 1;
        click(row(activity, R.id.ItemList, cap), R.id.BtnModify);
        // Modify loads the line into the fields; Enter on the new quantity updates that line in
        // place rather than adding one.
        type(activity, R.id.Nqty, "5");
        assertEquals("5.00", sql("SELECT Nord_qty FROM loorddet WHERE Cord_no = 'SO000002' AND Cloc = 'KL1'"));
        // 5 × 13.00 = 65.00.
        assertTrue(text(row(activity, R.id.ItemList, cap), R.id.Cdesc).endsWith("Qty : 5(rm13.00) 65.00"));
        // This delete takes effect without a dialog being answered: the count drops to one
        // straight away.
        click(row(activity, R.id.ItemList, 1 - cap), R.id.BtnDelete);
        assertEquals("1", sql("SELECT COUNT(*) FROM loorddet WHERE Cord_no = 'SO000002'"));
        assertEquals(1, rows(activity, R.id.ItemList));
    }

    static File documents(String name) {
        // Documents go to a vknowoffice folder inside the public Documents directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "vknowoffice/" + name);
    }

    static String pdf(Class<? extends Activity> screen, String Crefe_no) throws Exception {
        // Setting up Sord_pdf writes the PDF as a side effect.
        Robolectric.buildActivity(screen, new Intent().putExtra("Crefe_no", Crefe_no)).setup();
        // ISO_8859_1 maps each byte to one char, so binary streams do not break decoding and text
        // operators can be searched as strings.
        return new String(Files.readAllBytes(documents(Crefe_no + ".pdf").toPath()), StandardCharsets.ISO_8859_1);
    }

    // opens the PDF screen for each order: none says "Done" or leaves a document
    static void notWritten(Class<? extends Activity> screen, String... orders) {
        for (String Crefe_no : orders) {
            Robolectric.buildActivity(screen, new Intent().putExtra("Crefe_no", Crefe_no)).setup();
            // A "Done" toast would mean a PDF was written.
            assertNotEquals("Done", ShadowToast.getTextOfLatestToast());
            // the viewer finds no PDF (Robolectric's descriptor leaves an empty file where none was)
            assertEquals(0, documents(Crefe_no + ".pdf").length());
        }
    }

    // whether two lines of a page's text start at the same place (x 115 holds each row's item and description)
    static boolean overprinted(String pdf) {
        // Splitting on endstream gives one chunk per content stream, so positions are compared
        // within a page.
        for (String page : pdf.split("endstream")) {
            Set<String> lines = new HashSet<>();
            // The regex captures the operand after x 115.0 in each Td; "115.0 -20.5 Td" appearing
            // twice in one chunk returns true.
            Matcher text = Pattern.compile("115\\.0 (-?[\\d.]+) Td").matcher(page);
            while (text.find())
                if (!lines.add(text.group(1)))
                    return true;
        }
        return false;
    }

    @Test
    public void sordPdfIsWrittenShownAndShared() throws Exception {
        String pdf = pdf(Sord_pdf.class, "SO000001");
        // PDF literal strings sit in parentheses, hence the (...) around each expected value.
        for (String text : new String[]{"(Demo Trading Sdn Bhd)", "(SALES ORDER)", "(Kedai Runcit Ah Seng)",
                "(TS-SHIRT-RED)", "(TS100)", "(25.0000)", "(50.00)", "(Total Amount)", "(86.00)"})
            assertTrue(text, pdf.contains(text));
        Sord_pdf activity = Robolectric.buildActivity(Sord_pdf.class, new Intent().putExtra("Crefe_no", "SO000001")).setup().get();
        // The title reads "1/1" for this single-page order.
        assertEquals("1/1", activity.getTitle().toString());
        // Shares go through a content Uri from the app's provider, not a file path.
        Uri uri = Uri.parse("content://my.com.quatato.www.vknowoffice.provider/documents/SO000001.pdf");
        shadowOf(activity).clickMenuItem(R.id.menu_email);
        Intent email = shadowOf(activity).getNextStartedActivity();
        // The recipient is the order's customer's email address, and the subject is "S.O # "
        // followed by the order number.
        assertEquals("ahseng@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("S.O # SO000001", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(uri, email.getParcelableExtra(Intent.EXTRA_STREAM));
        shadowOf(activity).clickMenuItem(R.id.menu_whatsapp);
        // The started intent wraps the share intent in EXTRA_INTENT, so the inner intent is
        // checked.
        Intent wa = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", wa.getPackage());
        // jid is the customer's phone number with the @s.whatsapp.net suffix.
        assertEquals("0123456789@s.whatsapp.net", wa.getStringExtra("jid"));
        assertEquals(uri, wa.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void sordPdfBreaksLongOrderIntoPages() throws Exception {
        sql("INSERT INTO loord (Cord_no, Cid, Ddate, Cuser) VALUES ('SO900002', 'C001', CURRENT_DATE, 'X')");
        // String.format gives L00 to L79, so each of the 80 lines has its own location; at
        // quantity 1 and price 12 they total 960.00.
        for (int i = 0; i < 80; i++)
            sql("INSERT INTO loorddet (Cord_no, Citem, Cloc, Nord_qty, Nprice) VALUES ('SO900002', 'CPCAP             BLUE', ?, 1, 12)",
                    String.format("L%02d", i));
        String pdf = pdf(Sord_pdf.class, "SO900002");
        // /Count 3 in the page tree means the lines were split over three pages, each showing a
        // Sub Amount.
        assertTrue(pdf.contains("/Count 3"));
        assertTrue(pdf.contains("(960.00)"));
        assertTrue(pdf.contains("(Sub Amount)"));
        assertFalse(overprinted(pdf));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a missing file decodes to no bitmap, as on a device
    public void sordPdfIsWrittenWithoutSignature() throws Exception {
        // The delete must succeed, so the signature file exists before this test removes it.
        assertTrue(documents("MySign.png").delete());
        String pdf = pdf(Sord_pdf.class, "SO000001");
        assertTrue(pdf.contains("(Total Amount)"));
        // The merchant's name is printed inside literal parentheses, which the PDF escapes as \(
        // and \).
        assertTrue(pdf.contains("(\\(Demo Trading Sdn Bhd\\))"));
    }

    @Test
    public void sordPdfOfMissingOrEmptyOrderIsNotWritten() throws Exception {
        // MERGE ensures SO900004 has a header but no lines, while SO999999 has no header at all.
        sql("MERGE INTO loord (Cord_no, Cid, Ddate, Cuser) KEY (Cord_no) VALUES ('SO900004', 'C001', CURRENT_DATE, 'X')");
        notWritten(Sord_pdf.class, "SO999999", "SO900004");
    }
}
