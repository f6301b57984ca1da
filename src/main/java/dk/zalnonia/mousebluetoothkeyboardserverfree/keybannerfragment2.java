/*
 * Shows a checkable, drag-reorderable list of banner key entries from myconfig and saves each
 * change through myconfig.save_registry. Entries starting with "x" appear checked with that prefix
 * stripped, and the others appear unchecked. A tap toggles an entry, while a drop, a reset or a
 * help request comes through the drop listener or the options menu. After a drop or a reset,
 * load_list_again rebuilds the adapter. onCreate loads the array that onCreateView then turns into
 * rows.
 */
package dk.zalnonia.mousebluetoothkeyboardserverfree;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class keybannerfragment2 extends Fragment {
	private View rootView;

	private String[] knaplist = null;

	private CustomAdapter adapter;
	ListView listView;
	ArrayList<DataModel> dataModels;
	private TouchInterceptor mList;

	/**
	 * Builds a fresh model list and adapter from the current config array, so the rows match the
	 * saved order and checks. It uses listView, so it works only after onCreateView.
	 */
	void load_list_again() {
		knaplist = myconfig.get_knap_b_list();
		dataModels = new ArrayList<DataModel>();
		for (int i = 0; i < knaplist.length; i++) {
			if (knaplist[i].startsWith("x"))
				dataModels.add(new DataModel(knaplist[i].substring(1), true));
			else
				dataModels.add(new DataModel(knaplist[i], false));
		}

		adapter = new CustomAdapter(dataModels, getActivity());
		listView.setAdapter(adapter);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops items already in the menu, so only the keybanner menu shows.
		menu.clear();
		inflater.inflate(R.menu.keybanner_menu, menu);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		knaplist = myconfig.get_knap_b_list();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.iplist_fragment, container, false);
		dataModels = new ArrayList<DataModel>();
		for (int i = 0; i < knaplist.length; i++) {
			// Null entries are skipped, so the row count can be smaller than the array length.
			if (knaplist[i] != null) {
				if (knaplist[i].startsWith("x"))
					dataModels.add(new DataModel(knaplist[i].substring(1), true));
				else
					dataModels.add(new DataModel(knaplist[i], false));
			}

		}
		adapter = new CustomAdapter(dataModels, getActivity());
		listView = rootView.findViewById(R.id.ListView1);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				DataModel dataModel = dataModels.get(position);

				// Flips the flag in place so the adapter redraws the check, then stores the same
				// state under the row's index and saves it.
				dataModel.checked = !dataModel.checked;
				adapter.notifyDataSetChanged();
				myconfig.change_knap_b(position, dataModel.checked);
				myconfig.save_registry(getActivity());
			}
		});
		// The layout's ListView1 must be a TouchInterceptor, or this cast throws
		// ClassCastException; its drop listener is how reordering reaches the config.
		mList = (TouchInterceptor) listView;
		mList.setDropListener(mDropListener);
		registerForContextMenu(mList);

		listView.setFocusableInTouchMode(true);
		listView.requestFocus();
		// Back on key down goes to the activity and is consumed; other keys return false and get
		// default handling.
		listView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						getActivity().onBackPressed();
						return true;
					}

				}
				return false;
			}
		});

		return rootView;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.reset_item:
			myconfig.reset_knaps_b();
			myconfig.save_registry(getActivity());
			load_list_again();
			return true;
		case R.id.help_item:
			do_help();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	void do_help() {
		final Dialog dialog = new Dialog(getActivity());
		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View help_dialog = li.inflate(R.layout.helpdialog, null);
		dialog.setContentView(help_dialog);
		dialog.setTitle("Help");
		dialog.setCancelable(true);
		WebView mywebview = help_dialog.findViewById(R.id.myweb);
		mywebview.loadUrl("file:///android_asset/helpbannerkeys.htm");

		dialog.show();

	}

	private TouchInterceptor.DropListener mDropListener = new TouchInterceptor.DropListener() {
		public void drop(int from, int to) {
			if (from == to) {

				return;
			}
			// Shifts the entries between from and to one step toward from, then puts the moved
			// entry at to. For example, from 1 to 3: slots 1 and 2 take the old 2 and 3, and slot
			// 3 takes the old 1.
			int direction = from < to ? 1 : -1;

			String tmp = myconfig.knap_b[from];

			while (from != to) {

				myconfig.knap_b[from] = myconfig.knap_b[from + direction];
				from += direction;
			}
			myconfig.knap_b[to] = tmp;

			// The first visible row is kept because the reload installs a new adapter;
			// setSelection restores the scroll place.
			int top = listView.getFirstVisiblePosition();
			myconfig.save_registry(getActivity());
			load_list_again();
			listView.setSelection(top);

		}

	};

}
