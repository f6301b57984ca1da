/*
 * Sets up each test's world before MainActivity runs. host resets myconfig's static counters, can
 * grant BLUETOOTH_CONNECT, bonds two named devices to the default adapter and builds a
 * BluetoothHidDevice; start then launches the activity. Tests act through the screen (connect,
 * menu, dialogs) and read what the app sent from the ShadowBluetoothHidDevice behind hid, either
 * as reports or as key presses. Each step that posts work is followed by idle, so the main looper
 * runs that work before the next assertion. host must come before start, and connect needs the
 * device list that the started activity builds.
 */
package dk.zalnonia.mousebluetoothkeyboardserverfree;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHidDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Looper;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import dk.zalnonia.mousebluetoothkeyboardserverfree.stubs.ShadowBluetoothHidDevice;

/**
 * The host's part for the tests and the start: grants BLUETOOTH_CONNECT, pairs two computers,
 * hands the app the HID stand-in from stubs/ and starts MainActivity.
 */
public abstract class AppTest {
    protected BluetoothAdapter adapter;
    protected BluetoothDevice office, laptop;
    protected BluetoothHidDevice hid;
    protected MainActivity activity;

    /** Prepares a fresh start: the free version's count begins anew, as in a new process. */
    public void host(boolean grant) {
        // These myconfig fields are static, so building a new activity does not reset them.
        // Setting them here lets each test start its countdown from LITESECONDSLEFT, with no wait
        // pending and no mouse screen left from an earlier test.
        myconfig.lite_secondleft = myconfig.LITESECONDSLEFT;
        myconfig.lite_secondleft_wait = 0;
        myconfig.currentmouseFragment = null;
        Application app = RuntimeEnvironment.getApplication();
        // Tests of the refused-permission path pass false and leave the permission ungranted.
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        adapter = BluetoothAdapter.getDefaultAdapter();
        office = computer("00:11:22:33:44:01", "Office PC");
        laptop = computer("00:11:22:33:44:02", "Laptop");
        // Both devices show as bonded, so the app lists two computers unless a test replaces this
        // set.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(office, laptop)));
        // The constructor is not public, so reflection builds the profile object. It reaches the
        // app only through setProfileProxy, in connect or StartApp.
        hid = ReflectionHelpers.callConstructor(BluetoothHidDevice.class,
                ClassParameter.from(Context.class, app), ClassParameter.from(BluetoothAdapter.class, adapter));
    }

    protected BluetoothDevice computer(String address, String name) {
        // getRemoteDevice gives the device for that address. The name is set on its shadow so that
        // lists and titles can show it.
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    protected MainActivity start() {
        // setup drives the activity through create, start and resume; the idle then runs what
        // those steps posted.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected ShadowBluetoothHidDevice computer() {
        // The shadow records what the app sent. Tests also use it to read the connected device and
        // SDP settings, or to make the computer disconnect.
        return Shadow.extract(hid);
    }

    /** Every report the computer received, as "id:b0,b1,..." */
    protected List<String> reports() {
        // Example: a report with id 2 and bytes 0, 20, 10, 0 becomes "2:0,20,10,0". Java bytes are
        // signed, so values above 127 print as negative numbers.
        List<String> list = new ArrayList<>();
        for (ShadowBluetoothHidDevice.Report r : computer().getReports()) {
            StringBuilder s = new StringBuilder(r.id + ":");
            for (int i = 0; i < r.data.length; i++) s.append(i > 0 ? "," : "").append(r.data[i]);
            list.add(s.toString());
        }
        return list;
    }

    /** The key presses the computer received, as "modifier/usage"; releases left out. */
    protected List<String> presses() {
        List<String> list = new ArrayList<>();
        // Only id 1 reports count. Byte 0 is the modifier and byte 2 the first key; a release has
        // 0 there. So ctrl+F1 gives "1/58" and its release gives nothing.
        for (ShadowBluetoothHidDevice.Report r : computer().getReports())
            if (r.id == 1 && r.data[2] != 0) list.add(r.data[0] + "/" + r.data[2]);
        return list;
    }

    protected void menu(int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        MenuItem item = toolbar.getMenu().findItem(id);
        // Calls the handler the toolbar would call on a tap, then idles so that fragment changes
        // and dialogs are in place.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        idle();
    }

    protected List<String> visibleMenu() {
        // Forces the menu to be prepared again, so flags changed since the last build (premium,
        // connection) show in the collected titles.
        activity.invalidateOptionsMenu();
        idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < toolbar.getMenu().size(); i++)
            if (toolbar.getMenu().getItem(i).isVisible()) titles.add(toolbar.getMenu().getItem(i).getTitle().toString());
        return titles;
    }

    /** Connects to the computer through the device list and its Connect button. */
    protected void connect(BluetoothDevice device) {
        // Closing the proxy at a disconnect takes it away, as Android does: the service hands it anew.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HID_DEVICE, hid);
        // Preferences in the device list are keyed by the device address.
        myconfig.pairedFragment.findPreference(device.getAddress()).performClick();
        idle();
        // With this option on, a click only opens the dialog, and its positive button connects.
        // With it off, the click has already connected.
        if (myconfig.param_show_forget_connect) {
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                    .getButton(Dialog.BUTTON_POSITIVE).performClick();
            idle();
        }
    }

    /** The message of the latest alert dialog. */
    protected String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
