/*
 * Robolectric tests for the small entry screens: merchant registration (newuser), employee
 * registration with a verification code (user), company switching (SelectComp), acting as another
 * employee (tmpuser), the preferences screen and the webview pager. StandIns.start runs before
 * each test. State passes through the SharedPreferences file named by MainActivity.sCprefer and
 * through MainActivity's static fields. registered() writes the preferences and then starts
 * MainActivity, so those fields are loaded before the screen under test opens.
 */
package my.com.quatato.www.vknowoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.DriverManager;

import standins.StandIns;

@RunWith(RobolectricTestRunner.class)
public class EntryScreensTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    /**
     * This is the same preferences file the screens read and write, so the tests can seed values
     * and check what was saved.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.sCprefer, Context.MODE_PRIVATE);
    }

    // a device that registered the merchant (and the user), as MainActivity loads it
    private static void registered(String Ctype, String Cid) {
        // commit() writes synchronously, so MainActivity, built on the next line, already sees
        // these values.
        prefs().edit().putString("Cmerchant", "DEMO").putString("Ctype", Ctype).putString("Cid", Cid).commit();
        // Starting MainActivity loads the preferences into its static fields, which SelectComp and
        // tmpuser then use. That is why sCmerchant reads DEMO and sCid reads E001 before any
        // switch.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private newuser newuser(String Cmerchant, String Cverify) {
        newuser activity = Robolectric.buildActivity(newuser.class).setup().get();
        type(activity, R.id.Cmerchant, Cmerchant);
        type(activity, R.id.Cverify, Cverify);
        // The save button checks the codes before anything is stored.
        activity.findViewById(R.id.btn_save).performClick();
        return activity;
    }

    @Test
    public void newuserStoresMerchantCode() {
        // A code typed with a leading space and in lower case is saved as "DEMO".
        assertTrue(newuser(" demo", "1234").isFinishing());
        assertEquals("DEMO", prefs().getString("Cmerchant", ""));
    }

    @Test
    public void newuserRefusesWrongAccessCode() {
        assertFalse(newuser("DEMO", "9999").isFinishing());
        assertEquals("Wrong Merchant Code or Access Code", ShadowToast.getTextOfLatestToast());
        // A refused code must leave no Cmerchant key at all, not even an empty one.
        assertFalse(prefs().contains("Cmerchant"));
    }

    private user user(String Cid, String Cloc, String code) {
        // The device knows the merchant but no user yet.
        registered("", "");
        user activity = Robolectric.buildActivity(user.class).setup().get();
        ((Spinner) activity.findViewById(R.id.Ctype)).setSelection(3);
        type(activity, R.id.Cid, Cid);
        type(activity, R.id.Cloc, Cloc);
        // The value typed as 550 is stored as 5.50 (see 251).
        type(activity, R.id.Ncourier, "550");
        activity.findViewById(R.id.btn_save).performClick();
        // Saving opens a dialog that asks for the verification code. The dialog's custom view is
        // the EditText, and the negative button confirms.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work the confirmation queued on the main looper before the test inspects the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void userRegistersEmployeeWithVerificationCode() {
        // The id is typed in lower case and stored as E001. Name, type, location, courier and
        // Cttlrec are all written on success.
        assertTrue(user("e001", "HQ", "1111").isFinishing());
        assertEquals("E001", prefs().getString("Cid", ""));
        assertEquals("Ali Bin Abu", prefs().getString("Cname", ""));
        assertEquals("E", prefs().getString("Ctype", ""));
        assertEquals("HQ", prefs().getString("Cloc", ""));
        assertEquals("5.50", prefs().getString("Ccourier", ""));
        assertEquals("10", prefs().getString("Cttlrec", ""));
    }

    @Test
    public void userRefusesWrongVerificationCode() {
        assertFalse(user("E001", "HQ", "2222").isFinishing());
        assertEquals("Incorrect Verification Code", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString("Cid", ""));
    }

    private SelectComp selectComp(String Cpass) {
        registered("E", "E001");
        // Clearing this flag first means the true value at 280 can only come from SelectComp
        // reading the rights again.
        MainActivity.sLsord_m = false;
        SelectComp activity = Robolectric.buildActivity(SelectComp.class).setup().get();
        Spinner company = activity.findViewById(R.id.Ccompany);
        // The spinner holds two companies, and index 1 selects the second.
        assertEquals(2, company.getCount());
        company.setSelection(1);
        type(activity, R.id.Cpass, Cpass);
        activity.findViewById(R.id.btn_save).performClick();
        return activity;
    }

    @Test
    public void selectCompSwitchesCompanyAndReadsRightsAgain() {
        SelectComp activity = selectComp("1111");
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("DEMO2", MainActivity.sCmerchant);
        assertEquals("DEMO2", MainActivity.sCdatabase);
        assertTrue(MainActivity.sLsord_m);
    }

    @Test
    public void selectCompRefusesWrongPassword() {
        SelectComp activity = selectComp("0000");
        assertFalse(activity.isFinishing());
        assertEquals("Incorrect Password", ShadowToast.getTextOfLatestToast());
        assertEquals("DEMO", MainActivity.sCmerchant);
    }

    @Test
    public void selectCompKeepsCompanyWhenItsSettingsFailToLoad() throws Exception {
        // This runs without the flag reset at 264, because the test only checks that the company
        // is not switched.
        registered("E", "E001");
        SelectComp activity = Robolectric.buildActivity(SelectComp.class).setup().get();
        ((Spinner) activity.findViewById(R.id.Ccompany)).setSelection(1);
        type(activity, R.id.Cpass, "1111");
        // Renaming the merchant table makes loading the chosen company's settings fail. The
        // finally block renames it back even if the click throws, so later tests find the table.
        try (Connection con = DriverManager.getConnection("jdbc:standin:sqlserver://127.0.0.1/KADRIA")) {
            con.createStatement().execute("ALTER TABLE merchant RENAME TO merchant_off");
            try {
                activity.findViewById(R.id.btn_save).performClick();
            } finally {
                con.createStatement().execute("ALTER TABLE merchant_off RENAME TO merchant");
            }
        }
        assertFalse(activity.isFinishing());
        // The error text reaches the toast and names the missing table, while sCmerchant keeps
        // DEMO.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("merchant"));
        assertEquals("DEMO", MainActivity.sCmerchant);
    }

    private tmpuser tmpuser(String Cemp_no) {
        registered("E", "E001");
        tmpuser activity = Robolectric.buildActivity(tmpuser.class).setup().get();
        type(activity, R.id.Cemp_no, Cemp_no);
        activity.findViewById(R.id.btn_save).performClick();
        return activity;
    }

    @Test
    public void tmpuserActsAsAnotherEmployee() {
        tmpuser activity = tmpuser("E002");
        // Result code 1 goes back to the caller, sCid switches to E002, and the rights are read
        // again for that employee.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("E002", MainActivity.sCid);
        assertTrue(MainActivity.sLsord_m);
        assertFalse(MainActivity.sLsord_d);
    }

    @Test
    public void tmpuserRefusesUnknownEmployee() {
        assertFalse(tmpuser("E999").isFinishing());
        assertEquals("Wrong Employee #", ShadowToast.getTextOfLatestToast());
        assertEquals("E001", MainActivity.sCid);
    }

    @Test
    public void settingsOpenTheirPreferences() {
        // EXTRA_SHOW_FRAGMENT makes PreferenceActivity open PrefFragment directly instead of a
        // header list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppPreferenceActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AppPreferenceActivity.PrefFragment.class.getName());
        AppPreferenceActivity activity = Robolectric.buildActivity(AppPreferenceActivity.class, intent).setup().get();
        assertEquals(1, activity.getFragmentManager().getFragments().size());
        // Each fallback is the opposite of the expected value, so these assertions pass only if
        // the fragment actually stored the defaults.
        assertTrue(prefs().getBoolean("Lftp", false));
        assertTrue(prefs().getBoolean("Lchkbar", false));
        assertFalse(prefs().getBoolean("Lqty", true));
    }

    @Test
    public void webviewShowsPagesWithTitle() {
        // Curl is the first page, Curl2 the second, and Ctitle2 is shown as the title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), webview.class)
                .putExtra("Curl", "http://127.0.0.1:8080/images/A1.jpg")
                .putExtra("Curl2", "http://127.0.0.1:8080/images/A2.jpg")
                .putExtra("Ctitle2", "Red Shirt");
        webview activity = Robolectric.buildActivity(webview.class, intent).setup().get();
        assertEquals("Red Shirt", activity.getSupportActionBar().getTitle());
        WebView page = activity.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:8080/images/A1.jpg", shadowOf(page).getLastLoadedUrl());
        View next = activity.findViewById(R.id.btnNext);
        // The next button is visible because a second URL was supplied. Clicking it loads Curl2
        // into the same WebView.
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals("http://127.0.0.1:8080/images/A2.jpg", shadowOf(page).getLastLoadedUrl());
    }
}
