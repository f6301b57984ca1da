/*
 * Drives the connected mouse screen with touch events, buttons, gyroscope events and the speed
 * dialogs, then compares the reports the computer got. Each test starts connected to the office
 * computer. Mouse reports read "2:buttons,x,y,wheel", with button bit 1 for left and 2 for right.
 * Reports with id 3 carry a 16-bit usage, low byte first.
 */
package dk.zalnonia.mousebluetoothkeyboardserverfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MouseTest extends AppTest {

    @Before
    public void setUp() {
        host(true);
        start();
        connect(office);
    }

    /** One touch event on the touch pad; each pair of numbers is one finger. */
    private void touch(int action, float... xy) {
        // Each finger takes two values, x then y, and its pointer id is its index. An odd trailing
        // value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Events go to the touch pad view itself, so the app's own listener handles them as it
        // would a real finger.
        activity.findViewById(R.id.touchpad).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void touchPadMovesClicksAndScrolls() {
        // At speed 20, the 10, 5 move below gives 20, 10 in the first report: twice the finger's
        // distance.
        myconfig.param_mouse_speed = 20;
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 110, 105);
        // Lifting after a move sends nothing. Only the next down and up without a move counts as a
        // tap and sends a press and a release.
        touch(MotionEvent.ACTION_UP, 110, 105);
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_UP, 50, 50);
        touch(MotionEvent.ACTION_DOWN, 100, 300);
        // The pointer index sits in the action's upper bits. So this marks the second finger going
        // down, which starts two-finger scrolling.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300, 150, 300);
        // Both fingers moving 50 up give a wheel value of -5 with natural scrolling, then +5 once
        // natural scrolling is turned off.
        touch(MotionEvent.ACTION_MOVE, 100, 250, 150, 250);
        myconfig.param_scroll_natural = false;
        touch(MotionEvent.ACTION_MOVE, 100, 200, 150, 200);
        assertEquals(Arrays.asList("2:0,20,10,0", "2:1,0,0,0", "2:0,0,0,0", "2:0,0,0,-5", "2:0,0,0,5"), reports());
    }

    @Test
    public void leftHandedSwapsTheButtonsAndDisabledSendsNothing() {
        // Left-handed, a tap sends the right button bit 2, and the right-click button sends the
        // left bit 1.
        myconfig.param_right_handed_mouse = false;
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_UP, 50, 50);
        activity.findViewById(R.id.rightclick).performClick();
        assertEquals(Arrays.asList("2:2,0,0,0", "2:0,0,0,0", "2:1,0,0,0", "2:0,0,0,0"), reports());

        myconfig.param_mouse_enabled = false;
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_MOVE, 90, 90);
        touch(MotionEvent.ACTION_UP, 90, 90);
        // With the mouse turned off, the down, move and up add no report to the four already sent.
        assertEquals(4, reports().size());
    }

    @Test
    public void dragHoldsTheLeftButtonAndRightClickClicks() {
        // Turning drag on sends the left button down at once. The move of 5 then keeps bit 1 set,
        // and turning drag off releases it.
        activity.findViewById(R.id.mousedrag).performClick();
        assertEquals("Drag on", text(R.id.messagetexttext));
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 105, 100);
        activity.findViewById(R.id.mousedrag).performClick();
        assertEquals("Drag off", text(R.id.messagetexttext));
        activity.findViewById(R.id.rightclick).performClick();
        assertEquals(Arrays.asList("2:1,0,0,0", "2:1,5,0,0", "2:0,0,0,0", "2:2,0,0,0", "2:0,0,0,0"), reports());
    }

    @Test
    public void airMouseMovesWithTheGyroscopeUntilTurnedOff() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Robolectric has no gyroscope by default, so one is added before the air mouse is
        // switched on and registers for it.
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(gyroscope);
        activity.findViewById(R.id.airmouseclick).performClick();
        assertEquals("Air mouse on", text(R.id.messagetexttext));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(gyroscope).setValues(new float[]{0.5f, 0, -1}).build());
        // Only the event sent while the air mouse is on reaches the computer. The second event,
        // after it is turned off, adds nothing, leaving one report.
        activity.findViewById(R.id.airmouseclick).performClick();
        assertEquals("Air mouse off", text(R.id.messagetexttext));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(gyroscope).setValues(new float[]{1, 0, 1}).build());
        assertEquals(Arrays.asList("2:0,20,-10,0"), reports());
    }

    @Test
    public void androidKeysAreConsumerControlKeys() {
        for (int id : new int[]{R.id.aback, R.id.ahome, R.id.amenu, R.id.aswitch})
            activity.findViewById(id).performClick();
        // Back, home, menu and switch each send a press and then an all-zero release. For example,
        // 36,2 is usage 0x0224, and -97,2 is 0x029F with its low byte read as signed.
        assertEquals(Arrays.asList("3:36,2", "3:0,0", "3:35,2", "3:0,0", "3:64,0", "3:0,0", "3:-97,2", "3:0,0"),
                reports());
    }

    @Test
    public void speedDialogsStoreOnOkAndKeepOnCancel() {
        menu(R.id.action_mouse_speed);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar bar = (SeekBar) shadowOf(dialog).getView();
        // The seek bar opens at the stored speed, which is 10 here.
        assertEquals(10, bar.getProgress());
        bar.setProgress(25);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        menu(R.id.action_air_mouse_speed);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) shadowOf(dialog).getView()).setProgress(40);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Reading the shared preferences again proves that OK saved 25 while Cancel kept the air
        // speed at 20. Neither dialog sends a report.
        myconfig.load_registry(activity);
        assertEquals(25, myconfig.param_mouse_speed);
        assertEquals(20, myconfig.param_airmouse_speed);
        assertTrue(reports().isEmpty());
    }
}
