package dk.zalnonia.mousebluetoothkeyboardserverfree;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

/**
 * Shows each DataModel as a row with its name and a tick box.
 */
public class CustomAdapter extends ArrayAdapter<DataModel> {

    public CustomAdapter(ArrayList<DataModel> data, Context context) {
        super(context, android.R.layout.simple_list_item_multiple_choice, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
        DataModel dataModel = getItem(position);
        row.setText(dataModel.name);
        row.setChecked(dataModel.checked);
        return row;
    }
}
