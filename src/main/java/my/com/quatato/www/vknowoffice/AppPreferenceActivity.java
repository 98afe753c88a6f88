/*
 * Settings screen whose headers come from merch_hdr and whose only accepted fragment,
 * PrefFragment, shows the merch_sys preferences after seeding their defaults.
 */
package my.com.quatato.www.vknowoffice;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import java.util.List;

public class AppPreferenceActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.merch_hdr, target);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only this screen's own PrefFragment is accepted as a fragment name.
        return PrefFragment.class.getName().equals(fragmentName);
    }

    public static class PrefFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // With readAgain false, defaults from merch_sys are applied only the first time, so
            // later launches keep values the user changed.
            PreferenceManager.setDefaultValues(getActivity(), R.xml.merch_sys, false);
            addPreferencesFromResource(R.xml.merch_sys);
        }
    }


}
