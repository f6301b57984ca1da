/*
 * Checks the numpad, multimedia and key-banner panels: which keys they show, which HID usages they
 * send, how the banner scrolls and closes, and which panel the start mode opens. Panel keys are
 * found by their text among the panel's children, so labels and press need every child to be a
 * TextView.
 */
package dk.zalnonia.mousebluetoothkeyboardserverfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PanelsTest extends AppTest {

    @Before
    public void setUp() {
        host(true);
        start();
    }

    private List<String> labels(int panel) {
        ViewGroup group = activity.findViewById(panel);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) labels.add(((TextView) group.getChildAt(i)).getText().toString());
        return labels;
    }

    private void press(int panel, String label) {
        ViewGroup group = activity.findViewById(panel);
        // indexOf returns -1 for an unknown label, and getChildAt(-1) returns null, so a wrong
        // label fails with a NullPointerException.
        group.getChildAt(labels(panel).indexOf(label)).performClick();
    }

    private int shown(int panel) {
        return activity.findViewById(panel).getVisibility();
    }

    @Test
    public void numpadSendsKeypadUsages() {
        connect(office);
        menu(R.id.action_numpad);
        assertEquals(View.VISIBLE, shown(R.id.numpad));
        for (String key : new String[]{"1", "0", ".", "+", "-", "*", "/", "Enter"}) press(R.id.numpad, key);
        // These are the keypad usages: keypad 1 is 89, keypad 0 is 98 and Enter is 88, all sent
        // without a modifier.
        assertEquals(Arrays.asList("0/89", "0/98", "0/99", "0/87", "0/86", "0/85", "0/84", "0/88"), presses());
        menu(R.id.action_numpad);
        assertEquals(View.GONE, shown(R.id.numpad));
    }

    @Test
    public void multimediaSendsMediaKeysAndBackLeavesThePanel() {
        connect(office);
        menu(R.id.action_multimedia);
        assertFalse(visibleMenu().contains("Keys"));
        press(R.id.multimedia, "Play/Pause");
        press(R.id.multimedia, "Volume +");
        // Media keys go out in id 3 reports. -51 and -23 are 0xCD and 0xE9 read as signed bytes,
        // and each is followed by a release.
        assertEquals(Arrays.asList("3:-51,0", "3:0,0", "3:-23,0", "3:0,0"), reports());
        // Back closes only the panel. The connection stays and the Keys item comes back.
        activity.onBackPressed();
        idle();
        assertEquals(View.GONE, shown(R.id.multimedia));
        assertTrue(visibleMenu().contains("Keys"));
        assertEquals(office, computer().getConnectedDevice());
    }

    @Test
    public void keyBannerShowsTheTickedKeysInOrderAndLatchesModifiers() {
        // knap_b entries starting with "x" are shown in the banner. So skip-previous at 0 is left
        // out, and F1 at 1 comes first.
        myconfig.knap_b[0] = "image_skip_previous";
        myconfig.knap_b[1] = "xF1";
        myconfig.knap_b[8] = "ximage_skip_next";
        myconfig.macro_text[0] = "m";
        connect(office);
        menu(R.id.action_keys);
        List<String> labels = labels(R.id.keybanner);
        assertEquals(Arrays.asList("F1", "Rewind"), labels.subList(0, 2));
        assertEquals("Next", labels.get(7));
        assertEquals("tab", labels.get(31));
        assertEquals("Macro #0", labels.get(labels.size() - 1));
        // ctrl latches: it sends nothing itself, and the next key carries modifier 1, as "1/58"
        // for F1. F13 after that has no modifier again.
        press(R.id.keybanner, "ctrl");
        assertEquals("ctrl + ", text(R.id.messagetexttext));
        press(R.id.keybanner, "F1");
        press(R.id.keybanner, "F13");
        // A macro key types its text, here the single letter m, usage 16.
        press(R.id.keybanner, "Macro #0");
        assertEquals(Arrays.asList("1/58", "0/104", "0/16"), presses());
        myconfig.currentmouseFragment.close_keybanner();
        assertEquals(View.GONE, shown(R.id.keybanner));
    }

    private int dragBanner(String speed, float y) {
        myconfig.param_banner_speed = speed;
        layoutwrap banner = activity.findViewById(R.id.keybanner);
        // Goes down at x 300, y 10 and moves to x 100: a 200-pixel drag to the left, with y chosen
        // by the caller.
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 10, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
        // Two seconds of looper time let the banner keep scrolling after the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int first = 0;
        while (banner.getChildAt(first).getLeft() == 9999) first++;
        return first;
    }

    @Test
    public void keyBannerScrollsByItsSpeedAndClosesWhenDraggedUp() {
        connect(office);
        menu(R.id.action_keys);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int low = dragBanner("Low", 10);
        // The banner keeps its position between drags, so High's count is taken relative to where
        // Low stopped.
        int high = dragBanner("High", 10) - low;
        assertTrue(low > 0);
        assertTrue(high > 2 * low);
        // Moving to y -5 drags above the banner's top, which closes it.
        dragBanner("Normal", -5);
        assertEquals(View.GONE, shown(R.id.keybanner));
    }

    @Test
    public void startModeOpensItsPanelOnConnection() {
        myconfig.param_startmode = "Multimedia";
        connect(office);
        assertEquals(View.VISIBLE, shown(R.id.multimedia));
        menu(R.id.action_disconnect);
        myconfig.param_startmode = "Numpad";
        connect(office);
        assertEquals(View.VISIBLE, shown(R.id.numpad));
        menu(R.id.action_disconnect);
        // The Touch pad start mode opens neither panel.
        myconfig.param_startmode = "Touch pad";
        connect(office);
        assertEquals(View.GONE, shown(R.id.numpad));
        assertEquals(View.GONE, shown(R.id.multimedia));
    }
}
