package dk.zalnonia.mousebluetoothkeyboardserverfree;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import java.util.Set;

/**
 * The start screen: the bonded devices, each a BluetoothDevicePreference. Connecting opens
 * mouseFragment for the device; pay, about and settings come here from the activity's menu.
 */
public class PairedDevicesFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myconfig.pairedFragment = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myconfig.pairedFragment == this) myconfig.pairedFragment = null;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(requireContext()));
        list_devices();
    }

    void list_devices() {
        PreferenceScreen screen = getPreferenceScreen();
        screen.removeAll();
        Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        for (BluetoothDevice device : devices)
            screen.addPreference(new BluetoothDevicePreference(requireContext(), device));
        if (devices.isEmpty()) {
            Preference none = new Preference(requireContext());
            none.setTitle("No paired devices: pair your computer with this phone in the Bluetooth settings first");
            screen.addPreference(none);
        }
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (!(preference instanceof BluetoothDevicePreference)) {
            super.onDisplayPreferenceDialog(preference);
            return;
        }
        PairedDeviceDialog dialog = PairedDeviceDialog.newInstance(preference);
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), PairedDeviceDialog.TAG);
    }

    void connect(BluetoothDevice device) {
        Bundle args = new Bundle();
        args.putParcelable("device", device);
        mouseFragment fragment = new mouseFragment();
        fragment.setArguments(args);
        show_fragment(fragment);
    }

    /** Removes the bond; removeBond is hidden from apps, so it is reached by reflection. */
    void forget(BluetoothDevice device) {
        try {
            device.getClass().getMethod("removeBond").invoke(device);
        } catch (Exception e) {
            Log.e("jan", "removeBond failed", e);
        }
        list_devices();
    }

    private void show_fragment(Fragment fragment) {
        getParentFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    void onpay() {
        show_fragment(new payfragment());
    }

    void onsettings() {
        show_fragment(new settingsfragment());
    }

    void onabout() {
        String version = "";
        try {
            version = requireContext().getPackageManager()
                    .getPackageInfo(requireContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("jan", "no package info", e);
        }
        new AlertDialog.Builder(getActivity())
                .setTitle("About")
                .setMessage(getString(R.string.app_name) + "\nVersion " + version)
                .setNeutralButton("Ok", null)
                .show();
    }
}
