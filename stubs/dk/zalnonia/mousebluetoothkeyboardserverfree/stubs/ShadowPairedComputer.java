package dk.zalnonia.mousebluetoothkeyboardserverfree.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in, not the real thing: a paired computer as Robolectric's BluetoothDevice shadow, with one
 * change: removing the bond takes the computer out of the adapter's bonded devices, as Android's
 * Bluetooth service does.
 */
@Implements(BluetoothDevice.class)
public class ShadowPairedComputer extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice computer;

    @Implementation
    @Override
    protected boolean removeBond() {
        // Removes the bond at once with no broadcast. Android does this asynchronously.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        boolean removed = bonded.remove(computer);
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setBondedDevices(bonded);
        return removed;
    }
}
