/*
 * Launches the app as a normal start would: permission granted, two bonded computers, and the HID
 * profile handed over before MainActivity is built. It then prints the title, each listed device,
 * the buttons currently shown and the visible menu. It asserts nothing and serves to see the start
 * screen as text.
 */
package dk.zalnonia.mousebluetoothkeyboardserverfree;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothProfile;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): Robolectric hosts the app. This plays the host's part only, grants
 * BLUETOOTH_CONNECT, pairs two computers, hands over the HID stand-in, launches MainActivity and
 * prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTest {

    @Test
    public void run() {
        host(true);
        // Handing over the proxy before start gives the app the profile without going through the
        // connect flow.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HID_DEVICE, hid);
        start();
        System.out.println("Title: " + activity.getTitle());
        PreferenceScreen screen = myconfig.pairedFragment.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference device = screen.getPreference(i);
            System.out.println("Device: " + device.getTitle() + " (" + device.getSummary() + ")");
        }
        StringBuilder buttons = new StringBuilder();
        for (int id : new int[]{R.id.mousedrag, R.id.rightclick, R.id.airmouseclick, R.id.barcodeclick,
                R.id.aback, R.id.ahome, R.id.amenu, R.id.aswitch}) {
            TextView button = activity.findViewById(id);
            // isShown also checks the parents' visibility, so a button inside a hidden container
            // is left out.
            if (button.isShown()) buttons.append(button.getText()).append(' ');
        }
        System.out.println("Buttons shown: " + (buttons.length() == 0 ? "none" : buttons.toString().trim()));
        System.out.println("Menu: " + String.join(", ", visibleMenu()));
    }
}
