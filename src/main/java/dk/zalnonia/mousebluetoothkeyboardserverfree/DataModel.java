package dk.zalnonia.mousebluetoothkeyboardserverfree;

/**
 * One row of the banner keys list: the key's name and whether it is ticked.
 */
public class DataModel {
    String name;
    boolean checked;

    DataModel(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }
}
