/*
 * Checks the first screen. With permission granted, it shows the device list, the eight connection
 * buttons hidden and the start menu; a refusal shows only a message. The list names the bonded
 * computers or asks the user to pair. Help and Reset are also checked on this screen.
 */
package dk.zalnonia.mousebluetoothkeyboardserverfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;

import androidx.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void grantedBuildsTheScreenWithTheButtonsHidden() {
        host(true);
        start();
        assertEquals("Mocha Mouse", activity.getTitle().toString());
        for (int id : new int[]{R.id.mousedrag, R.id.rightclick, R.id.airmouseclick, R.id.barcodeclick,
                R.id.aback, R.id.ahome, R.id.amenu, R.id.aswitch})
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        assertEquals(Arrays.asList("Settings", "Reset", "Pay", "About", "Help"), visibleMenu());
    }

    @Test
    public void refusedOrEmptyResultShowsOnlyTheMessage() {
        // Both a denied result and an empty result array must be treated as a refusal.
        for (int[] result : new int[][]{{PackageManager.PERMISSION_DENIED}, {}}) {
            host(false);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Calls the result handler directly, as the system would after its permission dialog.
            activity.onRequestPermissionsResult(2729, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, result);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Without permissions to access Bluetooth the app cannot work.",
                    shadowOf(dialog).getMessage().toString());
            // No toolbar means the main layout was never set, leaving only the message.
            assertNull(activity.findViewById(R.id.toolbar));
            // Clearing the recorded dialogs makes the next round read its own dialog, not this
            // one.
            ShadowAlertDialog.reset();
        }
    }

    @Test
    public void listsThePairedComputersByNameOrSaysToPairFirst() {
        host(true);
        start();
        PreferenceScreen screen = myconfig.pairedFragment.getPreferenceScreen();
        assertEquals(2, screen.getPreferenceCount());
        assertEquals("Office PC", screen.findPreference(office.getAddress()).getTitle());
        assertEquals("Laptop", screen.findPreference(laptop.getAddress()).getTitle());

        // host runs again with the same bonded devices first, then the set is emptied before the
        // new start.
        host(true);
        shadowOf(adapter).setBondedDevices(Collections.emptySet());
        start();
        screen = myconfig.pairedFragment.getPreferenceScreen();
        // With nothing bonded, a single entry is shown, asking the user to pair.
        assertEquals(1, screen.getPreferenceCount());
        assertTrue(screen.getPreference(0).getTitle().toString().contains("pair your computer"));
    }

    @Test
    public void helpLoadsTheStartPage() {
        host(true);
        start();
        menu(R.id.action_help);
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.myweb);
        assertEquals("file:///android_asset/helpstart.htm", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void resetTurnsBluetoothOffAndOkOnAgain() {
        host(true);
        start();
        menu(R.id.action_reset);
        // Reset turns the adapter off at once and waits for OK before turning it on again.
        assertFalse(adapter.isEnabled());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(adapter.isEnabled());
    }
}
