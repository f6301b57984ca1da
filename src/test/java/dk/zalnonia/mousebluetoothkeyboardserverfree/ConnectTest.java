/*
 * Checks the path from the device list to a live HID connection and back. This covers connecting
 * through the dialog or directly, forgetting a bond, cancelling, and disconnecting from the menu,
 * from the computer or with Back. It also compares the free version's send-and-pause cycle with
 * premium, and checks which help page opens while connected. Each test starts from a launched
 * activity with BLUETOOTH_CONNECT granted and two bonded computers.
 */
package dk.zalnonia.mousebluetoothkeyboardserverfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest extends AppTest {

    @Before
    public void setUp() {
        host(true);
        start();
    }

    @Test
    public void connectThroughTheDialogShowsTheConnectedScreen() {
        connect(office);
        // Non-null descriptors show that the app registered its SDP settings before connecting.
        assertEquals(office, computer().getConnectedDevice());
        assertNotNull(computer().getSdpSettings().getDescriptors());
        assertEquals("Connected to Office PC", text(R.id.statusfieldtext));
        assertEquals("Office PC", activity.getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mousedrag).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.barcodeclick).getVisibility());
        // visibleMenu rebuilds the menu, so these titles reflect the connected state rather than
        // the start screen.
        assertTrue(visibleMenu().containsAll(Arrays.asList("Keyboard", "Disconnect", "Keys", "Macros")));
        assertFalse(visibleMenu().contains("Settings"));
        // The connected screen keeps the display on, checked through this window flag bit.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void forgetRemovesTheBondAndRefreshesTheList() {
        myconfig.pairedFragment.findPreference(laptop.getAddress()).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Laptop", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The negative button forgets the device. The bond is removed and the list is rebuilt
        // without the laptop, while no connection is made.
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(adapter.getBondedDevices().contains(laptop));
        assertNull(myconfig.pairedFragment.findPreference(laptop.getAddress()));
        assertNotNull(myconfig.pairedFragment.findPreference(office.getAddress()));
        assertNull(computer().getConnectedDevice());
    }

    @Test
    public void closingTheDialogWithoutAButtonDoesNothing() {
        myconfig.pairedFragment.findPreference(office.getAddress()).performClick();
        idle();
        // cancel closes the dialog as Back or an outside tap would, so neither button's action
        // runs.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertNull(computer().getConnectedDevice());
        assertEquals(2, adapter.getBondedDevices().size());
    }

    @Test
    public void withShowForgetOffAClickConnectsAtOnce() {
        myconfig.param_show_forget_connect = false;
        // With the title option off, the title stays the app name instead of the computer's name.
        myconfig.param_show_in_title = false;
        connect(laptop);
        assertEquals(laptop, computer().getConnectedDevice());
        assertEquals("Mocha Mouse", activity.getTitle().toString());
    }

    @Test
    public void disconnectFromTheMenuAndFromTheComputerReturnsToTheList() {
        connect(office);
        menu(R.id.action_disconnect);
        assertNull(computer().getConnectedDevice());
        // Disconnecting also clears the SDP settings, so the next connect registers them anew.
        assertNull(computer().getSdpSettings());
        assertNull(myconfig.currentmouseFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.mousedrag).getVisibility());
        assertTrue(visibleMenu().contains("Settings"));

        connect(office);
        // In the second half the disconnect comes from the computer's side. The app must reach the
        // same state by itself, with the Disconnect item hidden again.
        computer().computerDisconnects();
        idle();
        assertNull(myconfig.currentmouseFragment);
        assertNull(computer().getSdpSettings());
        assertFalse(visibleMenu().contains("Disconnect"));
    }

    @Test
    public void backOnTheConnectedScreenDisconnects() {
        connect(office);
        activity.onBackPressed();
        idle();
        assertNull(computer().getConnectedDevice());
        assertNotNull(myconfig.pairedFragment.findPreference(office.getAddress()));
    }

    @Test
    public void freeVersionPausesSendingAndPremiumDoesNot() {
        connect(office);
        assertEquals("Free version: 300 seconds left", text(R.id.litetextcountdown));
        // Moving the main looper clock on by LITESECONDSLEFT seconds runs the countdown to zero,
        // which switches it to the wait phase.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(myconfig.LITESECONDSLEFT));
        assertEquals("Free version: wait 30 seconds", text(R.id.litetextcountdown));
        myconfig.currentmouseFragment.onandroid_home();
        // During the wait the home key sends nothing at all, not even a release.
        assertTrue(reports().isEmpty());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(myconfig.LITESECONDSLEFTWAIT));
        assertEquals("Free version: 300 seconds left", text(R.id.litetextcountdown));
        myconfig.currentmouseFragment.onandroid_home();
        // After the wait the count restarts, and one key sends two reports: press and release.
        assertEquals(2, reports().size());

        menu(R.id.action_disconnect);
        myconfig.param_is_premium = true;
        // A count of 0 would put the free version straight into the wait phase. The four reports
        // below (two from before plus this press and release) show that premium ignores the count.
        myconfig.lite_secondleft = 0;
        connect(office);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
        // Premium shows no countdown text, even after a minute.
        assertEquals("", text(R.id.litetextcountdown));
        myconfig.currentmouseFragment.onandroid_home();
        assertEquals(4, reports().size());
    }

    @Test
    public void helpLoadsTheQuickPageWhileConnected() {
        connect(office);
        menu(R.id.action_help);
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.myweb);
        assertEquals("file:///android_asset/helpquick.htm", shadowOf(web).getLastLoadedUrl());
    }
}
