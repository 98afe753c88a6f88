/*
 * Opens location screens from MainActivity's list and checks what they change or show. Loca_qrs
 * switches off QR security for one chosen location, checked through the Dqrcode_s stamp in loloca.
 * Trf6brow lists trips, searches by an option and value, and opens Logis_map with the trip number
 * in Nlogis. Logis_map is also started directly to show what it displays when Google Play services
 * are absent. setUp stores the same login preferences before building MainActivity, and open
 * returns the intent the list click started so each test builds its screen from it.
 */
package my.com.quatato.www.vknowoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class LocationsTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.sCprefer, Context.MODE_PRIVATE).edit()
                .putString("Cmerchant", "DEMO").putString("Ctype", "E").putString("Cid", "E001").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // the intent MainActivity's list gives for the screen of that title
    private Intent open(String title) {
        List<Object> titles = items(main.getListAdapter());
        // Asserted first so that a missing title fails here instead of clicking position -1.
        assertTrue(titles.contains(title));
        shadowOf(main.getListView()).performItemClick(titles.indexOf(title));
        // Only the intent is returned; the caller builds and sets up the activity.
        return shadowOf(main).getNextStartedActivity();
    }

    private static List<Object> items(Adapter adapter) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            items.add(adapter.getItem(i));
        return items;
    }

    private static Object qrStamp(String Cloc) throws Exception {
        try (Connection con = DriverManager.getConnection("jdbc:standin:DEMO");
             ResultSet rs = con.createStatement().executeQuery("SELECT Dqrcode_s FROM loloca WHERE Cloc = '" + Cloc + "'")) {
            // Fails if the location has no row in loloca.
            assertTrue(rs.next());
            // getObject keeps the column's own type, so the HQ values before and after are
            // compared unconverted.
            return rs.getObject(1);
        }
    }

    @Test
    public void switchesOffQrSecurityOfChosenLocation() throws Exception {
        // The HQ stamp is read first to show that only the chosen location changes.
        Object tHq = qrStamp("HQ");
        Loca_qrs activity = Robolectric.buildActivity(Loca_qrs.class, open("Off QRCode's Security")).setup().get();
        Spinner locations = activity.findViewById(R.id.Cloclu);
        locations.setSelection(items(locations.getAdapter()).indexOf("(KL1)Kuala Lumpur 1"));
        // Lets the selection listener run before the save button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_save).performClick();
        assertTrue(activity.isFinishing());
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
        // Only the date part is checked: the stamp's text must begin with today in yyyy-MM-dd.
        assertTrue(qrStamp("KL1").toString().startsWith(today));
        assertEquals(tHq, qrStamp("HQ"));
    }

    @Test
    public void listsTripsAndOpensTheirMap() {
        Trf6brow activity = Robolectric.buildActivity(Trf6brow.class, open("Logistics Map")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableHeightGridView trips = activity.findViewById(R.id.TableList);
        // Trip 7101 is dated three days before today, so the expected row is built from the
        // current date.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, -3);
        String row = "Ref. # 7101 " + new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(date.getTime())
                + " (VAN WXY 1234 - Ravi Kumar)";
        List<Object> rows = items(trips.getAdapter());
        assertTrue(rows.contains(row));
        // Trip 7102 is not listed with the default option.
        assertFalse(rows.toString().contains("Ref. # 7102 "));

        ((Spinner) activity.findViewById(R.id.Coption)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.EditText) activity.findViewById(R.id.Cvalue)).setText("E001");
        activity.findViewById(R.id.btnSearch).performClick();
        assertTrue(items(trips.getAdapter()).toString().contains("(LORRY BKT 88 - Ali Bin Abu)"));
        assertFalse(items(trips.getAdapter()).toString().contains("Ref. # 7101 "));

        ((Spinner) activity.findViewById(R.id.Coption)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btnSearch).performClick();
        // After going back to option 0, the trip is clicked with a null view at its row position
        // and id 0.
        trips.performItemClick(null, items(trips.getAdapter()).indexOf(row), 0);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Logis_map.class.getName(), map.getComponent().getClassName());
        // The trip number reaches the map screen as an int extra.
        assertEquals(7101, map.getIntExtra("Nlogis", 0));
    }

    // Google Play services are not on a Robolectric device: the MapView shows their notice instead
    // of the map, and the map's callback (markers, camera) never comes
    @Test
    public void mapOpensForTrip() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Logis_map.class).putExtra("Nlogis", 7101);
        Logis_map activity = Robolectric.buildActivity(Logis_map.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Logistics Map", activity.getSupportActionBar().getTitle());
        MapView map = activity.findViewById(R.id.mapView);
        // The notice text is the first child of the MapView's first child.
        TextView notice = (TextView) ((ViewGroup) map.getChildAt(0)).getChildAt(0);
        assertTrue(notice.getText().toString().contains("won't run without Google Play services"));
    }
}
