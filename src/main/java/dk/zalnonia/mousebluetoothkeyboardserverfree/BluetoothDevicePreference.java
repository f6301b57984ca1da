package dk.zalnonia.mousebluetoothkeyboardserverfree;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import androidx.preference.DialogPreference;

/**
 * One bonded device in the device list. With SHOWFORGET on a click opens PairedDeviceDialog
 * (Connect or Forget); with it off a click connects at once.
 */
public class BluetoothDevicePreference extends DialogPreference {
    final BluetoothDevice device;

    public BluetoothDevicePreference(Context context, BluetoothDevice device) {
        super(context);
        this.device = device;
        setKey(device.getAddress());
        setTitle(device.getName());
        setDialogTitle(device.getName());
        setSummary(device.getAddress());
        setPositiveButtonText("Connect");
        setNegativeButtonText("Forget");
        setPersistent(false);
    }

    @Override
    protected void onClick() {
        if (myconfig.param_show_forget_connect) super.onClick();
        else onDialogClosed(true);
    }

    void onDialogClosed(boolean positiveResult) {
        if (myconfig.pairedFragment == null) return;
        if (positiveResult) myconfig.pairedFragment.connect(device);
        else myconfig.pairedFragment.forget(device);
    }
}
