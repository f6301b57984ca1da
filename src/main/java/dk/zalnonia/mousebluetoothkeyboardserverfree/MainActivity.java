/*
 * Hosts the app's single screen. It asks for the Bluetooth connect permission when needed, then
 * build_screen loads settings, inflates the layout and wires the toolbar buttons to whatever
 * fragment myconfig.currentmouseFragment holds. Fragments report their state back through
 * update_icon_status and update_macro_edit_mode. Those methods set the mode flags and call
 * invalidateOptionsMenu, so onCreateOptionsMenu rebuilds the menu from the flags. Menu picks in
 * onOptionsItemSelected go to myconfig.pairedFragment or currentmouseFragment, each only when that
 * reference is non-null. build_screen must run before update_icon_status, since the latter writes
 * to text views that build_screen stores in myconfig.
 */
package dk.zalnonia.mousebluetoothkeyboardserverfree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.material.button.MaterialButton;

public class MainActivity extends AppCompatActivity {

    /**
     * Builder for the Bluetooth reset dialog; a new one is created each time the reset item is
     * picked.
     */
    private AlertDialog.Builder alert_reset;
    /**
     * Set only through update_macro_edit_mode; when true it overrides both other flags in
     * onCreateOptionsMenu, so only the keyboard item is shown.
     */
    private boolean macro_edit_mode = false;
    /**
     * True while the connected layout is shown, meaning update_icon_status was called with value
     * true; false after build_screen or an update with value false. It selects the menu set and
     * which help page opens.
     */
    private boolean actionbutton_mode = false;
    /**
     * Copied from update_icon_status. When true, the back key goes to the mouse fragment instead
     * of closing the activity, and the keys menu item is hidden.
     */
    private boolean multimedia_mode = false;

    @Override
    public void onBackPressed() {
        if (!multimedia_mode) super.onBackPressed();
        else {
            if (myconfig.currentmouseFragment != null) myconfig.currentmouseFragment.my_onBackPressed();
        }
    }


    /**
     * Records whether macros are being edited and forces a menu rebuild, so the new flag takes
     * effect at once.
     */
    public void update_macro_edit_mode(boolean mode){
        macro_edit_mode = mode;
        invalidateOptionsMenu();
    }

    /**
     * Shows or hides the toolbar buttons for the connected state (value true) or the unconnected
     * state, and stores multimedia_mode. The status field follows show_Status_field regardless of
     * value. Example: value true with param_mouse_enabled false shows none of the three mouse
     * buttons, whatever their own settings say, while the barcode button still follows
     * param_show_barcode_knap.
     */
    public void update_icon_status(boolean value,boolean multimedia_mode,boolean show_Status_field) {
        this.multimedia_mode = multimedia_mode;
        MaterialButton mousedrag = findViewById(R.id.mousedrag);
        MaterialButton rightclick = findViewById(R.id.rightclick);
        MaterialButton barcodeclick = findViewById(R.id.barcodeclick);
        MaterialButton airmouseclick = findViewById(R.id.airmouseclick);
        TextView messagetext = findViewById(R.id.messagetexttext);
        TextView statusfield = findViewById(R.id.statusfieldtext);
        MaterialButton aback = findViewById(R.id.aback);
        MaterialButton ahome = findViewById(R.id.ahome);
        MaterialButton amenu = findViewById(R.id.amenu);
        MaterialButton aswitch = findViewById(R.id.aswitch);
        TableRow tableandroid = findViewById(R.id.tableandroid);
        // In the connected layout a button only becomes visible here; a button whose setting is
        // off keeps its current visibility. That works only because the false branch and
        // build_screen hide every button first.
        if (value) {
            actionbutton_mode = true;
            // Unlike the buttons below, the Android keys row is both shown and hidden here, so it
            // tracks param_android_keys on every call.
            if (myconfig.param_android_keys) {
                tableandroid.setVisibility(View.VISIBLE);
                aback.setVisibility(View.VISIBLE);
                ahome.setVisibility(View.VISIBLE);
                amenu.setVisibility(View.VISIBLE);
                aswitch.setVisibility(View.VISIBLE);
            } else {
                tableandroid.setVisibility(View.GONE);
                aback.setVisibility(View.GONE);
                ahome.setVisibility(View.GONE);
                amenu.setVisibility(View.GONE);
                aswitch.setVisibility(View.GONE);
            }
            if (myconfig.param_show_airmouse_knap
                    && myconfig.param_mouse_enabled) airmouseclick.setVisibility(View.VISIBLE);
            if (myconfig.param_show_drag_knap
                    && myconfig.param_mouse_enabled) mousedrag.setVisibility(View.VISIBLE);
            if (myconfig.param_show_right_knap
                    && myconfig.param_mouse_enabled) rightclick.setVisibility(View.VISIBLE);
            messagetext.setVisibility(View.VISIBLE);
            if (myconfig.param_show_barcode_knap)
                barcodeclick.setVisibility(View.VISIBLE);


        } else {
            actionbutton_mode = false;
            // These three views are set in build_screen, so this branch needs build_screen to have
            // run first.
            myconfig.messagetext.setText("");
            myconfig.lighttext.setText("");
            myconfig.status_field.setText("");
            // The tableandroid row itself keeps its current visibility; only its four buttons are
            // hidden.
            aback.setVisibility(View.GONE);
            ahome.setVisibility(View.GONE);
            amenu.setVisibility(View.GONE);
            aswitch.setVisibility(View.GONE);
            mousedrag.setVisibility(View.GONE);
            rightclick.setVisibility(View.GONE);
            airmouseclick.setVisibility(View.GONE);
            barcodeclick.setVisibility(View.GONE);
            messagetext.setVisibility(View.GONE);

        }
        if(show_Status_field)   statusfield.setVisibility(View.VISIBLE);
        else   statusfield.setVisibility(View.GONE);
        // Rebuild the menu, because actionbutton_mode and multimedia_mode, which
        // onCreateOptionsMenu reads, may have changed.
        invalidateOptionsMenu();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myconfig.param_close_in_bg) {
            finishAndRemoveTask();
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }


    /**
     * Shows a modal information dialog with the given text. The empty Ok listener is enough,
     * because an AlertDialog button dismisses the dialog on click.
     */
    void show_message(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
        alertDialog.setTitle("Information");
        alertDialog.setMessage(message);
        alertDialog.setNeutralButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d("jan", "onRequestPermissionsResult: " + requestCode);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2729) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                show_message("Without permissions to access Bluetooth the app cannot work.");
            } else {
                build_screen();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.BLUETOOTH_CONNECT}, 2729);
                } else {
                    build_screen();
                }
            } else {
                build_screen();
            }
        }


    /**
     * Loads saved settings with myconfig.load_registry before anything reads them, inflates the
     * layout and makes the toolbar the action bar. Each button listener looks up
     * myconfig.currentmouseFragment at click time, so it acts on whichever fragment is current
     * then and does nothing when none is set. It runs from onCreate or after the permission is
     * granted.
     */
    void build_screen() {
            myconfig.load_registry(this);
            setTitle("Mocha Mouse");
            setContentView(R.layout.activity_main);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            MaterialButton knap_drag = findViewById(R.id.mousedrag);
            knap_drag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myconfig.currentmouseFragment != null)
                        myconfig.currentmouseFragment.onmouse_drag_mode();
                }
            });
            MaterialButton knap_aback = findViewById(R.id.aback);
            knap_aback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myconfig.currentmouseFragment != null)
                        myconfig.currentmouseFragment.onandroid_back();
                }
            });
            MaterialButton knap_ahome = findViewById(R.id.ahome);
            knap_ahome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myconfig.currentmouseFragment != null)
                        myconfig.currentmouseFragment.onandroid_home();
                }
            });
            MaterialButton knap_amenu = findViewById(R.id.amenu);          // Navigation Menu
            knap_amenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myconfig.currentmouseFragment != null)
                        myconfig.currentmouseFragment.onandroid_menu();
                }
            });
            MaterialButton knap_aswitch = findViewById(R.id.aswitch);
            knap_aswitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myconfig.currentmouseFragment != null)
                        myconfig.currentmouseFragment.onandroid_switch();
                }
            });

            MaterialButton knap_barcode = findViewById(R.id.barcodeclick);
            knap_barcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myconfig.currentmouseFragment != null)
                        myconfig.currentmouseFragment.onbarcode();
                }
            });

            MaterialButton knap_airmouse = findViewById(R.id.airmouseclick);
            knap_airmouse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myconfig.currentmouseFragment != null)
                        myconfig.currentmouseFragment.onairmouse();
                }
            });

            MaterialButton knap_rightclick = findViewById(R.id.rightclick);
            knap_rightclick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myconfig.currentmouseFragment != null)
                        myconfig.currentmouseFragment.onmouse_right_click();
                }
            });


            // These three views are stored in myconfig so other code can write to them;
            // update_icon_status clears them in its unconnected branch.
            myconfig.lighttext = findViewById(R.id.litetextcountdown);
            myconfig.lighttext.setText("");
            myconfig.messagetext = findViewById(R.id.messagetexttext);
            myconfig.messagetext.setText("");
            myconfig.status_field = findViewById(R.id.statusfieldtext);
            myconfig.status_field.setText("");


            // Start in the unconnected state with every toolbar button hidden. Later calls to
            // update_icon_status with value true only turn buttons on, so they depend on this
            // step.
            actionbutton_mode = false;
            knap_barcode.setVisibility(View.GONE);
            knap_drag.setVisibility(View.GONE);
            knap_rightclick.setVisibility(View.GONE);
            knap_airmouse.setVisibility(View.GONE);
            knap_aback.setVisibility(View.GONE);
            knap_aswitch.setVisibility(View.GONE);
            knap_amenu.setVisibility(View.GONE);
            knap_ahome.setVisibility(View.GONE);
        }


        @Override
        public boolean onCreateOptionsMenu (Menu menu){
            menu.clear();
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_main, menu);
            MenuItem action_keyboard = menu.findItem(R.id.action_keyboard);
            MenuItem action_disconnect = menu.findItem(R.id.action_disconnect);
            MenuItem action_barcode = menu.findItem(R.id.action_barcode);
            MenuItem action_voice = menu.findItem(R.id.action_voice);
            MenuItem action_settings = menu.findItem(R.id.action_settings);
            MenuItem action_numpad = menu.findItem(R.id.action_numpad);
            MenuItem action_multimedia = menu.findItem(R.id.action_multimedia);
            MenuItem action_macros = menu.findItem(R.id.action_macros);
            MenuItem action_macros_edit = menu.findItem(R.id.action_macros_edit);
            MenuItem action_reset = menu.findItem(R.id.action_reset);
            MenuItem action_keys = menu.findItem(R.id.action_keys);
            MenuItem action_mouse_speed = menu.findItem(R.id.action_mouse_speed);
            MenuItem action_mouse_scroll_speed = menu.findItem(R.id.action_mouse_scroll_speed);
            MenuItem action_text = menu.findItem(R.id.action_text);
            MenuItem action_clipboard = menu.findItem(R.id.action_clipboard);
            MenuItem action_pay = menu.findItem(R.id.action_pay);
            MenuItem action_about = menu.findItem(R.id.action_about);
            MenuItem action_help = menu.findItem(R.id.action_help);
            MenuItem action_air_mouse_speed = menu.findItem(R.id.action_air_mouse_speed);


            if (macro_edit_mode) {
                action_numpad.setVisible(false);
                action_multimedia.setVisible(false);
                action_text.setVisible(false);
                action_keyboard.setVisible(true);
                action_air_mouse_speed.setVisible(false);


                action_disconnect.setVisible(false);
                action_voice.setVisible(false);
                action_barcode.setVisible(false);
                action_clipboard.setVisible(false);
                action_keys.setVisible(false);
                action_mouse_speed.setVisible(false);
                action_mouse_scroll_speed.setVisible(false);
                action_settings.setVisible(false);
                action_macros.setVisible(false);
                action_macros_edit.setVisible(false);
                action_reset.setVisible(false);
                action_pay.setVisible(false);
                action_about.setVisible(false);
            } else if (!actionbutton_mode && !multimedia_mode ) {
                action_numpad.setVisible(false);
                action_multimedia.setVisible(false);
                action_text.setVisible(false);
                action_keyboard.setVisible(false);
                action_air_mouse_speed.setVisible(false);

                action_disconnect.setVisible(false);
                action_voice.setVisible(false);
                action_barcode.setVisible(false);
                action_clipboard.setVisible(false);
                action_keys.setVisible(false);
                action_mouse_speed.setVisible(false);
                action_mouse_scroll_speed.setVisible(false);
                action_settings.setVisible(true);
                action_macros.setVisible(false);
                action_macros_edit.setVisible(false);
                action_reset.setVisible(true);
                action_pay.setVisible(true);
                // The pay item is hidden once param_is_premium is set.
                if(myconfig.param_is_premium) action_pay.setVisible(false);
                action_about.setVisible(true);
            } else {
                action_keyboard.setVisible(true);
                action_text.setVisible(true);

                action_disconnect.setVisible(true);
                action_barcode.setVisible(true);
                action_voice.setVisible(true);
                action_clipboard.setVisible(true);
                if(!multimedia_mode) action_keys.setVisible(true);
                else action_keys.setVisible(false);
                action_mouse_speed.setVisible(true);
                action_mouse_scroll_speed.setVisible(true);
                action_air_mouse_speed.setVisible(true);
                action_numpad.setVisible(true);
                action_multimedia.setVisible(true);
                action_settings.setVisible(false);
                action_macros.setVisible(true);
                action_macros_edit.setVisible(true);
                action_reset.setVisible(false);
                action_pay.setVisible(false);
                action_about.setVisible(false);
            }

            return true;
        }

        @Override
        public boolean onOptionsItemSelected (MenuItem item){
            // Handle item selection
            int id = item.getItemId();


            if (id == R.id.action_reset) {
                // The adapter is turned off now and turned back on only from the dialog's Ok
                // button, so the dialog decides how long the reset lasts.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                adapter.disable();
                alert_reset = new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Information")
                        .setMessage("Resetting your Bluetooth device")

                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                adapter.enable();
                            }
                        });
                alert_reset.show();
            }


            if (id == R.id.action_pay && myconfig.pairedFragment != null)
                myconfig.pairedFragment.onpay();
            if (id == R.id.action_about && myconfig.pairedFragment != null)
                myconfig.pairedFragment.onabout();

            if (id == R.id.action_settings && myconfig.pairedFragment != null)
                myconfig.pairedFragment.onsettings();
            if (id == R.id.action_macros_edit && myconfig.currentmouseFragment != null)
                myconfig.currentmouseFragment.onmacros_edit();
            if (id == R.id.action_help) {
                final Dialog dialog = new Dialog(this);
                // Inflated with a null parent because setContentView attaches the view to the
                // dialog.
                View help_dialog = getLayoutInflater().inflate(R.layout.helpdialog, null);

                dialog.setContentView(help_dialog);
                dialog.setTitle("Help");
                dialog.setCancelable(true);
                WebView myweb = help_dialog.findViewById(R.id.myweb);

                // Overview mode together with a wide viewport scales the page to fit the dialog's
                // width.
                myweb.getSettings().setLoadWithOverviewMode(true);
                myweb.getSettings().setUseWideViewPort(true);

                // Connected users get the quick help page; everyone else gets the getting-started
                // page.
                if(actionbutton_mode) {
                    myweb.loadUrl("file:///android_asset/helpquick.htm");
                }
                else{
                    myweb.loadUrl("file:///android_asset/helpstart.htm");
                }

                dialog.show();
            }
            if (id == R.id.action_macros && myconfig.currentmouseFragment != null)
                myconfig.currentmouseFragment.onmacros(true);
            if (id == R.id.action_disconnect && myconfig.currentmouseFragment != null)
                myconfig.currentmouseFragment.ondisconnect();
            if (id == R.id.action_voice && myconfig.currentmouseFragment != null)
                myconfig.currentmouseFragment.onvoice();
            if (id == R.id.action_numpad && myconfig.currentmouseFragment != null)
                myconfig.currentmouseFragment.onnumpad();
            if (id == R.id.action_multimedia && myconfig.currentmouseFragment != null)
                myconfig.currentmouseFragment.onmultimedia();
            if (id == R.id.action_barcode && myconfig.currentmouseFragment != null)
                myconfig.currentmouseFragment.onbarcode();
            if (id == R.id.action_keys && myconfig.currentmouseFragment != null)
                myconfig.currentmouseFragment.onkeys();
            if (id == R.id.action_clipboard && myconfig.currentmouseFragment != null)
                myconfig.currentmouseFragment.onclipboard();
            if (id == R.id.action_mouse_speed && myconfig.currentmouseFragment != null)
                myconfig.currentmouseFragment.onmousespeed();
            if (id == R.id.action_air_mouse_speed && myconfig.currentmouseFragment != null)
                myconfig.currentmouseFragment.onairmousespeed();
            if (id == R.id.action_mouse_scroll_speed && myconfig.currentmouseFragment != null)
                myconfig.currentmouseFragment.onmousewheelspeed();
            if (id == R.id.action_text && myconfig.currentmouseFragment != null)
                myconfig.currentmouseFragment.ontext();


            if (id == R.id.action_keyboard) {
                // Toggles the soft keyboard and then notifies the fragment. Returning true keeps
                // this pick from reaching super.
                InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.toggleSoftInput(0, 0);
                if (myconfig.currentmouseFragment != null)
                    myconfig.currentmouseFragment.onkeyboard();
                return true;
            }


            return super.onOptionsItemSelected(item);
        }

        private void setup_keyboard_map () {
            // Unfinished and unused: looks up the key events for a sample string.
            char[] c = "ABC0".toCharArray();
            KeyEvent[] events = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(c);
            for (int i = 0; i < events.length; i++) {
            }
            Log.e("jan", "done");
        }


    }
