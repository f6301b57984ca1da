/*
 * Robolectric tests that drive each way the app types text (direct send_text, the keyboard box,
 * the text dialog, clipboard, voice, barcode and macros) and check the key presses that reach the
 * computer. Setup hosts, starts and connects before every test, so sends have a connected device.
 * Voice and barcode work by starting another activity for a result, which install makes resolvable
 * and answer then fulfils. Expected presses read as modifier/usage in USB HID terms: 2 is left
 * Shift, 64 right Alt, 4 to 6 are a to c, 40 Enter, 42 Backspace.
 */
package dk.zalnonia.mousebluetoothkeyboardserverfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TypingTest extends AppTest {

    @Before
    public void setUp() {
        // Connecting last matters: reports only count once a device is connected, so the typing
        // below would otherwise record nothing.
        host(true);
        start();
        connect(office);
    }

    private void install(String action) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Main";
        // Until an intent with this action resolves to some activity, the app reports that no
        // handler is installed; this registers one with the shadow package manager.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
    }

    /** Answers the activity that the app started for a result. */
    private void answer(String action, Intent data) {
        // Takes the oldest activity started for a result, so answer must be called once per
        // launch, in launch order.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        idle();
    }

    @Test
    public void layoutTablesPickTheRowsOfTheChosenLayout() {
        myconfig.param_sprog = "Norwegian";
        myconfig.currentmouseFragment.send_text("á\\@\u2603\n");
        assertEquals(Arrays.asList("64/46", "0/4", "0/46", "64/31", "0/40"), presses());
        // Clearing between groups keeps each assertion to the presses of its own sends.
        computer().getReports().clear();
        // The layout is read on each send_text call, so switching param_sprog mid-test takes
        // effect at once; ã shows up as two presses, the tilde key and then a (0/4).
        myconfig.param_sprog = "Portuguese";
        myconfig.currentmouseFragment.send_text("~^ãº");
        myconfig.param_sprog = "Finnish";
        myconfig.currentmouseFragment.send_text("~");
        assertEquals(Arrays.asList("0/49", "2/49", "0/49", "0/4", "0/52", "64/48"), presses());
        computer().getReports().clear();
        myconfig.param_sprog = "Norwegian Mac";
        myconfig.currentmouseFragment.send_text("@");
        myconfig.param_sprog = "Thai";
        myconfig.currentmouseFragment.send_text("\u0e01");
        assertEquals(Arrays.asList("0/49", "0/7"), presses());
    }

    @Test
    public void keyboardSendsWhatIsTypedAndDeleteSendsBackspace() {
        menu(R.id.action_keyboard);
        EditText input = activity.findViewById(R.id.keyboardinput);
        assertTrue(input.hasFocus());
        input.append("Hi");
        input.getText().delete(1, 2);
        // Typing Hi gives Shift+h then i; deleting i and then clearing the remaining H each send
        // one Backspace, and the hardware Delete key adds a third.
        input.setText("");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals(Arrays.asList("2/11", "0/12", "0/42", "0/42", "0/42"), presses());
    }

    @Test
    public void textDialogSendsTheTextAndNothingWhenEmpty() {
        // The empty second text must add no presses, so the list holds only a and b.
        for (String text : new String[]{"ab", ""}) {
            menu(R.id.action_text);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(text);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertEquals(Arrays.asList("0/4", "0/5"), presses());
    }

    @Test
    public void clipboardSendsItsTextOrSaysItIsEmpty() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Plain text c is sent as the single press 0/6.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "c"));
        menu(R.id.action_clipboard);
        assertEquals(Arrays.asList("0/6"), presses());
        clipboard.clearPrimaryClip();
        menu(R.id.action_clipboard);
        assertEquals("The clipboard is empty.", message());
    }

    @Test
    public void voiceSendsTheBestResultOrSaysThereIsNoRecognizer() {
        menu(R.id.action_voice);
        assertEquals("No speech recognizer is installed.", message());
        install(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        menu(R.id.action_voice);
        // Only the first result, ok, is typed as o then k; oh is ignored.
        answer(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("ok", "oh"))));
        assertEquals(Arrays.asList("0/18", "0/14"), presses());
    }

    @Test
    public void barcodeSendsTheResultWithEnterBeepsAndScansAgain() {
        String scan = "com.google.zxing.client.android.SCAN";
        // Before install, the barcode button shows the no-scanner message instead of launching
        // anything.
        activity.findViewById(R.id.barcodeclick).performClick();
        assertEquals("No barcode scanner app is installed.", message());
        install(scan);
        myconfig.param_loop_barcodescan = true;
        menu(R.id.action_barcode);
        // The scan result 42 is typed as 4 and 2 followed by Enter, with one beep.
        answer(scan, new Intent().putExtra("SCAN_RESULT", "42"));
        assertEquals(Arrays.asList("0/33", "0/31", "0/40"), presses());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        // With param_loop_barcodescan set, a new scan is started right after the result.
        assertEquals(scan, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void macrosSendTheChosenTextOrSayItIsEmpty() {
        myconfig.macro_text[1] = "m";
        menu(R.id.action_macros);
        // Item 1 holds m, sent as 0/16; item 0 was never set and gives the empty message.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals(Arrays.asList("0/16"), presses());
        menu(R.id.action_macros);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        assertEquals("This macro is empty.", message());
    }

    @Test
    public void editMacrosStoresNameAndTextInMacroEditMode() {
        menu(R.id.action_macros_edit);
        // While editing macros, the menu shows only Keyboard and Help; after saving, Disconnect
        // returns.
        assertEquals(Arrays.asList("Keyboard", "Help"), visibleMenu());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText("Hello");
        ((EditText) fields.getChildAt(1)).setText("hello");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(visibleMenu().contains("Disconnect"));
        // Reloading from storage proves the name and text were saved, not just held in memory.
        myconfig.load_registry(activity);
        assertEquals("Hello", myconfig.macro_name[2]);
        assertEquals("hello", myconfig.macro_text[2]);
    }
}
