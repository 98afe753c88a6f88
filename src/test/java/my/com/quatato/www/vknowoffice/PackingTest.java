/*
 * Robolectric tests for packing records: the Trf3brow list, the Trf3 editor for one record, and
 * Trf3post, which attaches transfer documents to a record. Each test runs StandIns.start() and
 * signs in E001 through TransfersTest, then uses that class's helpers to find rows by text, fill
 * fields, pick spinner values and query DEMO_daily.dbo tables. Edits reach a list screen by
 * feeding the child's intent and result code 1 back through receiveResult, after which the list is
 * checked for the change.
 */
package my.com.quatato.www.vknowoffice;

import static my.com.quatato.www.vknowoffice.TransfersTest.clickRow;
import static my.com.quatato.www.vknowoffice.TransfersTest.idle;
import static my.com.quatato.www.vknowoffice.TransfersTest.offline;
import static my.com.quatato.www.vknowoffice.TransfersTest.one;
import static my.com.quatato.www.vknowoffice.TransfersTest.row;
import static my.com.quatato.www.vknowoffice.TransfersTest.select;
import static my.com.quatato.www.vknowoffice.TransfersTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class PackingTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        TransfersTest.signIn("E001");
    }

    /**
     * Builds the intent Trf3 reads: the Nid, the from and to locations, and a dd/MM/yyyy date,
     * which may be empty.
     */
    private static Trf3 trf3(Integer Nid, String Clo_fr, String Clo_to, String Ddate) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Trf3.class).putExtra("Nid", Nid)
                .putExtra("Clo_fr", Clo_fr).putExtra("Clo_to", Clo_to).putExtra("Ddate", Ddate);
        return Robolectric.buildActivity(Trf3.class, intent).setup().get();
    }

    @Test
    public void browseListsOpensAndDeletesRecords() throws Exception {
        Trf3brow activity = Robolectric.buildActivity(Trf3brow.class).setup().get();
        TextView text = row(activity, R.id.TableList, "Ref. # 903").findViewById(R.id.Cdesc);
        // A row's text gives the route, then the pack and carton counts, then units and documents,
        // on three lines.
        assertTrue(text.getText().toString().contains("(KL1 To HQ)\n0 Pack(s) 1 Carton(s)\n12 Unit(s) 0 Doc(s)"));
        row(activity, R.id.TableList, "Ref. # 903").findViewById(R.id.BtnModify).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Trf3.class.getName(), opened.getComponent().getClassName());
        // Modify opens Trf3 with the record's Nid and its destination.
        assertEquals(903, opened.getExtras().getInt("Nid"));
        assertEquals("HQ", opened.getStringExtra("Clo_to"));
        row(activity, R.id.TableList, "Ref. # 903").findViewById(R.id.BtnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(one("SELECT Nid FROM DEMO_daily.dbo.trfl WHERE Nid = 903"));
    }

    @Test
    public void browseRefusesDeleteWhileChatIsOpen() throws Exception {
        Trf3brow activity = Robolectric.buildActivity(Trf3brow.class).setup().get();
        row(activity, R.id.TableList, "Ref. # 902").findViewById(R.id.BtnDelete).performClick();
        // Record 902 has an open chat, so delete stops at a toast without a confirmation dialog,
        // and the record stays.
        assertEquals("Close the Chatting", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("902", one("SELECT Nid FROM DEMO_daily.dbo.trfl WHERE Nid = 902"));
    }

    @Test
    public void trf3CreatesRecordAndBrowseReloads() throws Exception {
        Trf3brow browse = Robolectric.buildActivity(Trf3brow.class).setup().get();
        shadowOf(browse).clickMenuItem(R.id.menu_add);
        Intent intent = shadowOf(browse).getNextStartedActivity();
        Trf3 activity = Robolectric.buildActivity(Trf3.class, intent).setup().get();
        select(activity, R.id.Clo_fr, "HQ");
        select(activity, R.id.Clo_to, "KL1");
        type(activity, R.id.Npack, "4");
        type(activity, R.id.Ncarton, "5");
        type(activity, R.id.Nunit, "61");
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // Saving returns result code 1, which is then handed to the list so it shows the new
        // record.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("HQ", one("SELECT Clo_fr FROM DEMO_daily.dbo.trfl WHERE Npack = 4 AND Ncarton = 5 AND Nunit = 61"
                + " AND Clo_to = 'KL1' AND CAST(Ddate AS DATE) = CURRENT_DATE"));
        shadowOf(browse).receiveResult(intent, 1, null);
        row(browse, R.id.TableList, "4 Pack(s) 5 Carton(s)\n61 Unit(s) 0 Doc(s)");
    }

    @Test
    public void trf3EditsRecordAndRemovesDocuments() throws Exception {
        Trf3 activity = trf3(901, "HQ", "KL1", "01/02/2025");
        assertEquals("3", ((EditText) activity.findViewById(R.id.Ncarton)).getText().toString());
        row(activity, R.id.ItemList, "TRAF TR900001 (HQ To KL1)").findViewById(R.id.BtnDelete).performClick();
        // Deleting a document row removes it from trdet at once, before the record itself is
        // saved.
        assertNull(one("SELECT Cinvo FROM DEMO_daily.dbo.trdet WHERE Nid = 901"));
        type(activity, R.id.Ncarton, "7");
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // Saving keeps the 1 February 2025 date passed in the intent.
        assertEquals("7", one("SELECT Ncarton FROM DEMO_daily.dbo.trfl WHERE Nid = 901 AND Ddate = '2025-02-01'"));
    }

    @Test
    public void trf3postAttachesTickedDocuments() throws Exception {
        // Record 902 is opened with an empty date.
        Trf3 record = trf3(902, "HQ", "KL1", "");
        record.findViewById(R.id.btnTraf).performClick();
        Intent intent = shadowOf(record).getNextStartedActivity();
        // The Traf button opens Trf3post for documents of type TRAF.
        assertEquals("TRAF", intent.getStringExtra("Ctype"));
        Trf3post activity = Robolectric.buildActivity(Trf3post.class, intent).setup().get();
        assertEquals("Transfer Select", activity.getSupportActionBar().getTitle());
        // Select-all ticks the row and unselect-all clears it again before the single box is
        // ticked by hand.
        activity.findViewById(R.id.btnSel).performClick();
        assertTrue(((CheckBox) row(activity, R.id.ItemList, "TR900011").findViewById(R.id.Lselect)).isChecked());
        activity.findViewById(R.id.btnUnSel).performClick();
        CheckBox box = row(activity, R.id.ItemList, "TR900011").findViewById(R.id.Lselect);
        assertFalse(box.isChecked());
        box.performClick();
        // A save run inside TransfersTest.offline must fail and leave the screen open; the tick
        // stays for the second save.
        offline(() -> shadowOf(activity).clickMenuItem(R.id.menu_save));
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertEquals(1, shadowOf(activity).getResultCode());
        // Only the one ticked document is attached to record 902.
        assertEquals("1", one("SELECT COUNT(*) FROM DEMO_daily.dbo.trdet WHERE Nid = 902"));
        assertEquals("TRAF", one("SELECT Ctype FROM DEMO_daily.dbo.trdet WHERE Nid = 902 AND Cinvo = 'TR900011'"));
        shadowOf(record).receiveResult(intent, 1, null);
        // After the result is delivered, the record lists the new document row.
        row(record, R.id.ItemList, "TRAF TR900011");
    }
}
