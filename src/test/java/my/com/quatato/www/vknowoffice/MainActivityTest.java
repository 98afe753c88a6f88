package my.com.quatato.www.vknowoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    @Test
    public void startLoadsMerchantAndRights() {
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.sCprefer, Context.MODE_PRIVATE).edit()
                .putString("Cmerchant", "DEMO").putString("Ctype", "E").putString("Cid", "E002").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("DEMO", MainActivity.sCdatabase);
        assertEquals("127.0.0.1", MainActivity.sCftpip);
        assertEquals("E002", MainActivity.sCid);
        assertTrue(MainActivity.sLsord_m);
        assertFalse(MainActivity.sLsord_d);
        assertEquals("Register Merchant", activity.getListAdapter().getItem(0));
        activity.getListView().performItemClick(null, 4, 4);
        assertEquals(AppPreferenceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void connReturnsNullWhenServerCannotBeReached() {
        System.setProperty("quatato.jdbc", "jdbc:jtds:");
        try {
            assertNull(new QuatatoConnection("DEMO", "DEMO", "demo", "x", "127.0.0.1:1").CONN());
        } finally {
            System.setProperty("quatato.jdbc", "jdbc:standin:");
        }
    }
}
