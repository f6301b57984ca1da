/*
 * Checks the settings screen and what it feeds into myconfig. Values take effect when the screen
 * is left and survive a save and load. The banner-key list can be ticked, reordered, reset and
 * explained, and About and Pay show their screens. shownFragment reads what fills the activity's
 * fragment container, which tells which screen is open.
 */
package dk.zalnonia.mousebluetoothkeyboardserverfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    @Before
    public void setUp() {
        host(true);
        start();
    }

    private Fragment shownFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void settingsTakeEffectOnReturnAndAreKept() {
        menu(R.id.action_settings);
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) shownFragment();
        // Clicking the checkbox turns the mouse off. Values only reach myconfig when the screen
        // pauses, which the Back below causes.
        settings.findPreference("MOUSEENABLED").performClick();
        ((ListPreference) settings.findPreference("SPROG")).setValue("Norwegian Mac");
        activity.onBackPressed();
        idle();
        assertTrue(shownFragment() instanceof PairedDevicesFragment);
        assertFalse(myconfig.param_mouse_enabled);
        assertEquals("Norwegian Mac", myconfig.param_sprog);
        // Round trip: saving with the flag on and then clearing it in memory shows that
        // load_registry brings it back. The other values survive unchanged.
        myconfig.param_show_all_devices = true;
        myconfig.save_registry(activity);
        myconfig.param_show_all_devices = false;
        myconfig.load_registry(activity);
        assertFalse(myconfig.param_mouse_enabled);
        assertTrue(myconfig.param_show_all_devices);
        assertTrue(myconfig.param_right_handed_mouse);
    }

    private void openBannerKeys() {
        menu(R.id.action_settings);
        ((PreferenceFragmentCompat) shownFragment()).findPreference("BANNERKEYS").performClick();
        idle();
        assertTrue(shownFragment() instanceof keybannerfragment2);
    }

    private void touch(ListView list, int action, int row) {
        // Touches at x 5, at the vertical middle of the given row. Rows are children of the list,
        // so only rows on screen can be used.
        View child = list.getChildAt(row);
        list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                5, child.getTop() + child.getHeight() / 2f, 0));
    }

    @Test
    public void bannerKeysTickDragResetAndHelp() {
        openBannerKeys();
        ListView list = activity.findViewById(R.id.ListView1);
        // Clicking row 0 unticks skip-previous, which is then stored without its "x".
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Dragging from row 1 to row 3 moves skip-next down to 3, and fast-rewind then sits at 1.
        touch(list, MotionEvent.ACTION_DOWN, 1);
        touch(list, MotionEvent.ACTION_UP, 3);
        myconfig.load_registry(activity);
        assertEquals("image_skip_previous", myconfig.knap_b[0]);
        assertEquals("ximage_fast_rewind", myconfig.knap_b[1]);
        assertEquals("ximage_skip_next", myconfig.knap_b[3]);
        assertEquals("image_skip_previous", ((DataModel) list.getItemAtPosition(0)).name);

        // Reset restores the default order and ticks: skip-previous is ticked at 0 and skip-next
        // is back at 1.
        menu(R.id.reset_item);
        myconfig.load_registry(activity);
        assertEquals("ximage_skip_previous", myconfig.knap_b[0]);
        assertEquals("ximage_skip_next", myconfig.knap_b[1]);
        assertTrue(((DataModel) list.getAdapter().getItem(0)).checked);

        menu(R.id.help_item);
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.myweb);
        assertEquals("file:///android_asset/helpbannerkeys.htm", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aboutShowsTheNameAndVersion() {
        menu(R.id.action_about);
        assertEquals("Mocha Mouse\nVersion 1.0", message());
    }

    @Test
    public void payWithoutAStoreIsNotReadyAndNotNowGoesBack() {
        menu(R.id.action_pay);
        assertTrue(shownFragment() instanceof payfragment);
        activity.findViewById(R.id.wwwbuy).performClick();
        idle();
        // Without a billing service, the buy button only reports that it is not ready, and premium
        // stays off.
        assertEquals("Service not ready", message());
        activity.findViewById(R.id.wwwbuynot).performClick();
        idle();
        assertTrue(shownFragment() instanceof PairedDevicesFragment);
        assertFalse(myconfig.param_is_premium);
    }

    @Test
    public void premiumHidesThePayItem() {
        assertTrue(visibleMenu().contains("Pay"));
        myconfig.param_is_premium = true;
        assertFalse(visibleMenu().contains("Pay"));
    }
}
