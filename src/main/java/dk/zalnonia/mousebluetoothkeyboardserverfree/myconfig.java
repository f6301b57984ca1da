/*
 * Keeps the app's settings and shared UI references in static fields, so every class reads and
 * writes one copy. load_registry fills the macro arrays, the two key lists and the param_ flags
 * from the default SharedPreferences. save_registry writes them back under the same keys in one
 * commit. Each key list is a string array: an entry with a leading "x" is selected, and the unused
 * tail is null. The list getters return the non-null front part, and the change methods add or
 * strip the prefix. load_registry must run before the getters, the change methods or
 * save_registry, because the arrays stay null until then.
 */
package dk.zalnonia.mousebluetoothkeyboardserverfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

public class myconfig {
	final public static boolean DEBUG=false;
	final public static boolean DEBUG2=false;
	final public static boolean DEBUG3=false;
	
	/**
	 * Sizes the macro arrays in load_registry and bounds both macro loops in save_registry, so it
	 * must not grow between a load and a save, or save_registry would index past the arrays.
	 */
	public static int macro_max=20;
	public static String [] macro_text;
	public static String []macro_name;	
	
	public static String [] knap_a;
	public static String []knap_b;
	// a null entry terminates each default list
	public static String [] default_knaps={"xctrl","xalt","x←","x↑","x↓","x→","xtab","win","option","command","xins","xdel","xpgup","xpgdn","xenter","xesc",
			"xF1","xF2","xF3","xF4","xF5","xF6","xF7","xF8","xF9","xF10","xF11","xF12","xF13","xF14","xF15","xF16","xF17","xF18","xF19","xF20","xF21","xF22","xF23","xF24",
			"ximage_skip_previous","ximage_skip_next",
			"ximage_fast_rewind","ximage_fast_forward","ximage_start_stop",
			"ximage_sound_off","ximage_sound_less","ximage_sound_more",
			"xprint","xscrolllock","xpause","xhome","xend",
			null};
	public static String [] default_knaps_b={
			"ximage_skip_previous","ximage_skip_next",
			"ximage_fast_rewind","ximage_fast_forward","ximage_start_stop",
			"ximage_sound_off","ximage_sound_less","ximage_sound_more",			
			"xF1","xF2","xF3","xF4","xF5","xF6","xF7","xF8","xF9","xF10","xF11","xF12","xF13","xF14","xF15","xF16","xF17","xF18","xF19","xF20","xF21","xF22","xF23","xF24",
			"xtab ","xctrl","xalt","xwin","option","command","x←","x↑","x↓","x→","xins","xdel","xpgup","xpgdn","xenter","xesc",			
			"xprint","xscrolllock","xpause","xhome","xend",
			null};
	
	
	
	/**
	 * 5*60 gives 300 seconds, which is the starting value of lite_secondleft.
	 */
	public static final int LITESECONDSLEFT=5*60;
	public static final int LITESECONDSLEFTWAIT=30;
	public static int lite_secondleft=LITESECONDSLEFT;
	public static int lite_secondleft_wait=0;
	public static TextView messagetext;
	public static TextView status_field=null;
	public static TextView lighttext=null;
	public static PairedDevicesFragment pairedFragment=null;
	public static mouseFragment currentmouseFragment=null;
    public static boolean is_tablet=false;
    
	public static boolean param_screenon=true;
	public static boolean param_key2=true;
	public static boolean param_barcodebeep=true;
	public static boolean param_android_keys=false;
	public static boolean param_close_on_back=true;
	public static boolean param_close_in_bg=false;
	public static boolean param_loop_barcodescan=false;
	public static boolean param_local_volumn=false;
	public static boolean param_mouse_enabled=true;
	public static boolean param_show_all_devices=false;
	public static boolean param_is_premium=false;
	public static boolean param_show_in_title=true;
	public static boolean param_show_drag_knap=true;
	public static boolean param_show_barcode_knap=true;
	public static boolean param_show_airmouse_knap=true;
	public static boolean param_show_right_knap=true;
	public static boolean param_no_buffer=true;
    public static boolean param_scroll_natural=true;
	public static boolean param_show_forget_connect=true;
	public static boolean param_right_handed_mouse=true;
	public static String param_startmode="Touch pad";
	public static String param_banner_speed="Normal";
	public static String param_sprog="US";
	public static String current_device_name="";		
	public static int param_color_bg=0xff878e97;
	public static int param_color_bg2=0xffffff;
	public static int param_color_button=0xfff8f8f8;
	public static int param_mouse_speed=10;
	public static int param_airmouse_speed=10;
	public static int param_mouse_wheel_speed=10;
	public static boolean param_show_macros_with_keys=true;

	public static void load_registry(Context context) {
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);

		// Macros are stored one key per slot, "macro_text_0" to "macro_text_19" with the default
		// macro_max of 20. A missing key gives empty text and a name such as "Macro #3".
		macro_text=new String[macro_max];
		macro_name=new String[macro_max];
		for (int i=0;i<macro_max;i++) macro_text[i]=null;
		for (int i=0;i<macro_max;i++) macro_name[i]=null;
		for (int i=0;i<macro_max;i++) {
			macro_text[i]=prefs.getString("macro_text_"+i,"");
			macro_name[i]=prefs.getString("macro_name_"+i,"Macro #"+i);
		}

		// The array gets one slot per default entry, including the null sentinel, but the read
		// loop stops at the sentinel, so the last slot stays null and get_knap_a_list counts it
		// out. With 53 default names the array has 54 slots, of which 53 are filled. Saved values
		// replace defaults index by index, so a stored "knap_a_7" overrides default entry 7.
		knap_a=new String[default_knaps.length];
		for (int i=0;i<default_knaps.length;i++) knap_a[i]=null;
		for (int i=0;default_knaps[i]!=null;i++) {
			knap_a[i]=prefs.getString("knap_a_"+i, default_knaps[i]);
		}

		// Same scheme as knap_a, with keys "knap_b_0" onward and default_knaps_b giving the
		// fallback for each index.
		knap_b=new String[default_knaps_b.length];
		for (int i=0;i<default_knaps_b.length;i++) knap_b[i]=null;
		for (int i=0;default_knaps_b[i]!=null;i++) {
			knap_b[i]=prefs.getString("knap_b_"+i, default_knaps_b[i]);
		}

		
		
		param_show_all_devices=prefs.getBoolean("param_show_all_devices", false);
		param_key2=prefs.getBoolean("KEY2", true); 
		// Stored under the key "is_premium"; payfragment sets this flag and calls save_registry
		// after a purchase or restore.
		param_is_premium=prefs.getBoolean("is_premium", false); 
		param_close_in_bg=prefs.getBoolean("param_close_in_bg", false); 
		param_show_macros_with_keys=prefs.getBoolean("MACROKEYS", true); 
		param_loop_barcodescan=prefs.getBoolean("BARCODELOOP", false); 
		param_barcodebeep=prefs.getBoolean("BARCODEBEEP", true); 
		param_local_volumn=prefs.getBoolean("LOCALVOLUMN", false); 
		param_android_keys=prefs.getBoolean("ANDROIDKNAPS", false); 
		
		param_mouse_enabled=prefs.getBoolean("MOUSEENABLED", true); 
		param_show_forget_connect=prefs.getBoolean("SHOWFORGET", true); 
		param_scroll_natural=prefs.getBoolean("SCROLLNATURAL", true); 
		param_right_handed_mouse=prefs.getBoolean("RIGHTMOUSE", true); 
		param_show_in_title=prefs.getBoolean("TITLESHOW", true); 
		param_show_drag_knap=prefs.getBoolean("DRAGCLICKKNAP", true); 
		param_show_barcode_knap=prefs.getBoolean("BARCODEKNAP", true); 
		param_show_airmouse_knap=prefs.getBoolean("AIRMOUSEKNAP", true);
		param_show_right_knap=prefs.getBoolean("RIGHTCLICKKNAP", true);
		param_screenon=prefs.getBoolean("SCREENON", true); 
		
		param_banner_speed=prefs.getString("KEYBANNERSPEED","Normal");
		
		param_startmode=prefs.getString("STARTMODE","Touch pad");
		param_sprog=prefs.getString("SPROG","US");
		
		param_mouse_speed=prefs.getInt("MOUSE_SPEED", 10);
		// Falls back to 20 when the key is missing, so a first load replaces the field's initial
		// value of 10.
		param_airmouse_speed=prefs.getInt("AIRMOUSE_SPEED", 20);
		param_mouse_wheel_speed=prefs.getInt("MOUSE_WHEEL_SPEED", 10);
	}
	
	public static String [] get_knap_a_list() {
		// Counts non-null entries over the whole array, then copies that many from the front. The
		// copy matches the non-null entries only while the nulls sit at the end, which holds after
		// load_registry and gives 53 entries.
		int antal=0;
		for (int i=0;i<default_knaps.length;i++) 
			if (knap_a[i]!=null) antal++;
		String [] list=new String[antal];
		for (int i=0;i<antal;i++) list[i]=knap_a[i];
		return list;
	}
	
	// a leading "x" marks the key as selected
    public static void change_knap_a(int index, boolean checked) {	
    	// index must point at a non-null entry, since startsWith is called on it. Unchecking "xF1"
    	// stores "F1", checking "win" stores "xwin", and an entry already in the wanted state is
    	// stored unchanged. The change stays in memory until save_registry runs.
    	String s=knap_a[index];
    	if (!checked) {
    		if (s.startsWith("x")) s=s.substring(1,s.length());
    		knap_a[index]=s;
    	} else {
    		if (!s.startsWith("x")) s="x"+s;
    		knap_a[index]=s;
    	}
    }
    
	public static void reset_knaps_a() {
		// Copies every default entry, sentinel included, so the list matches a fresh load with
		// nothing saved; nothing is persisted until save_registry.
		knap_a=new String[default_knaps.length];
		for (int i=0;i<default_knaps.length;i++) knap_a[i]=null;
		for (int i=0;i<default_knaps.length;i++) knap_a[i]=default_knaps[i];		
	}
    
	public static String [] get_knap_b_list() {
		// Same counting and front copy as get_knap_a_list, applied to knap_b.
		int antal=0;
		for (int i=0;i<default_knaps_b.length;i++) 
			if (knap_b[i]!=null) antal++;
		String [] list=new String[antal];
		for (int i=0;i<antal;i++) list[i]=knap_b[i];
		return list;
	}
	
	// a leading "x" marks the key as selected
    public static void change_knap_b(int index, boolean checked) {	
    	// Mirrors change_knap_a for knap_b, with the same rule that index must point at a non-null
    	// entry.
    	String s=knap_b[index];
    	if (!checked) {
    		if (s.startsWith("x")) s=s.substring(1,s.length());
    		knap_b[index]=s;    		
    	} else {
    		if (!s.startsWith("x")) s="x"+s;
    		knap_b[index]=s;    		
    	}
    }
    
	public static void reset_knaps_b() {
		knap_b=new String[default_knaps_b.length];
		for (int i=0;i<default_knaps_b.length;i++) knap_b[i]=null;
		for (int i=0;i<default_knaps_b.length;i++) knap_b[i]=default_knaps_b[i];
	}
	public static void save_registry(Context context) {
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(context);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("param_show_all_devices", param_show_all_devices);
		
		// Writes all macro_max slots; a null value passed to putString removes that key, as the
		// editor treats it like remove.
		for (int i=0;i<macro_max;i++) {editor.putString("macro_text_"+i, macro_text[i]);}
		for (int i=0;i<macro_max;i++) {editor.putString("macro_name_"+i, macro_name[i]);}
		
		// Saves every slot, including the trailing null one, which removes that index's key.
		// load_registry never reads that index because its loop stops at the sentinel.
		for (int i=0;i<knap_a.length;i++) {editor.putString("knap_a_"+i, knap_a[i]);}
		for (int i=0;i<knap_b.length;i++) {editor.putString("knap_b_"+i, knap_b[i]);}

		editor.putBoolean("MOUSEENABLED", param_mouse_enabled);
		editor.putBoolean("KEY2", param_key2);
		editor.putBoolean("LOCALVOLUMN", param_local_volumn);
        editor.putBoolean("SHOWFORGET", param_show_forget_connect);
        editor.putBoolean("SCROLLNATURAL", param_scroll_natural);
        editor.putBoolean("RIGHTMOUSE", param_right_handed_mouse);
		editor.putBoolean("ANDROIDKNAPS", param_android_keys);
		editor.putString("KEYBANNERSPEED", param_banner_speed);
		editor.putString("STARTMODE", param_startmode);
		editor.putString("SPROG", param_sprog);
		editor.putBoolean("BARCODELOOP", param_loop_barcodescan);
		editor.putBoolean("BARCODEBEEP", param_barcodebeep);
		editor.putBoolean("TITLESHOW", param_show_in_title);
		editor.putBoolean("DRAGCLICKKNAP", param_show_drag_knap);
		editor.putBoolean("BARCODEKNAP", param_show_barcode_knap);
		editor.putBoolean("AIRMOUSEKNAP", param_show_airmouse_knap);
		editor.putBoolean("SCREENON", param_screenon);
		editor.putBoolean("RIGHTCLICKKNAP", param_show_right_knap);
		editor.putBoolean("is_premium", param_is_premium);
		editor.putBoolean("param_close_in_bg", param_close_in_bg);
		editor.putBoolean("MACROKEYS", param_show_macros_with_keys);
		editor.putInt("MOUSE_SPEED", param_mouse_speed);
		editor.putInt("AIRMOUSE_SPEED", param_airmouse_speed);
		editor.putInt("MOUSE_WHEEL_SPEED", param_mouse_wheel_speed);
		
		// commit writes the whole batch synchronously on the calling thread.
		editor.commit();
	}
}
