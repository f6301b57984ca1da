/*
 * A preference dialog that records the last button pressed and passes the close result to its
 * BluetoothDevicePreference, unless that button was neutral.
 */
package dk.zalnonia.mousebluetoothkeyboardserverfree;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

public class PairedDeviceDialog extends PreferenceDialogFragmentCompat {

    public static final String TAG = "jan";
    private static final String ARG_TITLE = "title";
    /**
     * Starts as neutral, so a dialog closed without any button press, such as by back or by
     * touching outside, is not reported.
     */
    private int whichButtonClicked = DialogInterface.BUTTON_NEUTRAL;

    public static PairedDeviceDialog newInstance(Preference preference) {
        PairedDeviceDialog dialog = new PairedDeviceDialog();
        Bundle args = new Bundle();
        // getPreference finds the preference through ARG_KEY, and the cast in onDialogClosed
        // requires that preference to be a BluetoothDevicePreference.
        args.putString(ARG_KEY, preference.getKey());
        args.putCharSequence(ARG_TITLE, preference.getTitle());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.whichButtonClicked = which;
        super.onClick(dialog, which);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (whichButtonClicked!=DialogInterface.BUTTON_NEUTRAL) ((BluetoothDevicePreference)getPreference()).onDialogClosed(positiveResult);
    }
}
