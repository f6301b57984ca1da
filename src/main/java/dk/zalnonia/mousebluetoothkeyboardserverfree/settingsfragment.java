package dk.zalnonia.mousebluetoothkeyboardserverfree;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

/**
 * The settings screen. It writes the keys that myconfig.load_registry reads straight into the
 * default shared preferences, and loads them into myconfig again when it is left.
 */
public class settingsfragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);
        // Back returns here from the key list. Leaving for that list pauses this screen, so the
        // reload in onPause runs then too.
        findPreference("BANNERKEYS").setOnPreferenceClickListener(preference -> {
            getParentFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new keybannerfragment2())
                    .addToBackStack(null)
                    .commit();
            return true;
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs after super, so the main screen sees changed settings as soon as it returns.
        myconfig.load_registry(getActivity());
    }
}
