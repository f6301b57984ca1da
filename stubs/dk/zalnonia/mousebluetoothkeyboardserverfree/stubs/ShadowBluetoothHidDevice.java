package dk.zalnonia.mousebluetoothkeyboardserverfree.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHidDevice;
import android.bluetooth.BluetoothHidDeviceAppQosSettings;
import android.bluetooth.BluetoothHidDeviceAppSdpSettings;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Stand-in, not the real thing: Android's Bluetooth HID device service and the paired computer at
 * the other end, as a Robolectric shadow of android.bluetooth.BluetoothHidDevice (registered in
 * robolectric.properties). registerApp, connect, disconnect and unregisterApp answer through the
 * app's Callback on the app's executor, as the service does; sendReport records each report that
 * reaches the connected computer, for a test or the start class to read.
 */
@Implements(value = BluetoothHidDevice.class, minSdk = 28)
public class ShadowBluetoothHidDevice {

    /** One report as the computer received it. */
    public static class Report {
        public final int id;
        public final byte[] data;

        Report(int id, byte[] data) {
            this.id = id;
            this.data = data;
        }
    }

    private final List<Report> reports = new ArrayList<>();
    private BluetoothHidDeviceAppSdpSettings sdp;
    private Executor executor;
    private BluetoothHidDevice.Callback callback;
    private BluetoothDevice connected;

    /**
     * Empty body: Android's constructor binds to the Bluetooth HID service, but this one does
     * nothing.
     */
    @Implementation
    protected void __constructor__(Context context, BluetoothAdapter adapter) {
    }

    /**
     * The QoS settings are ignored here, whereas Android passes them on to the service.
     */
    @Implementation
    protected boolean registerApp(BluetoothHidDeviceAppSdpSettings sdp, BluetoothHidDeviceAppQosSettings inQos,
            BluetoothHidDeviceAppQosSettings outQos, Executor executor, BluetoothHidDevice.Callback callback) {
        if (this.callback != null) return false;
        this.sdp = sdp;
        this.executor = executor;
        this.callback = callback;
        executor.execute(() -> callback.onAppStatusChanged(null, true));
        return true;
    }

    @Implementation
    protected boolean unregisterApp() {
        BluetoothHidDevice.Callback registered = callback;
        if (registered == null) return false;
        callback = null;
        sdp = null;
        executor.execute(() -> registered.onAppStatusChanged(null, false));
        return true;
    }

    @Implementation
    protected boolean connect(BluetoothDevice device) {
        BluetoothHidDevice.Callback registered = callback;
        if (registered == null || connected != null) return false;
        connected = device;
        executor.execute(() -> registered.onConnectionStateChanged(device, BluetoothProfile.STATE_CONNECTED));
        return true;
    }

    @Implementation
    protected boolean disconnect(BluetoothDevice device) {
        BluetoothHidDevice.Callback registered = callback;
        if (registered == null || connected == null || !connected.equals(device)) return false;
        connected = null;
        executor.execute(() -> registered.onConnectionStateChanged(device, BluetoothProfile.STATE_DISCONNECTED));
        return true;
    }

    @Implementation
    protected boolean sendReport(BluetoothDevice device, int id, byte[] data) {
        if (connected == null || !connected.equals(device)) return false;
        reports.add(new Report(id, data.clone()));
        return true;
    }

    /** The reports that the computer received, oldest first. */
    public List<Report> getReports() {
        return reports;
    }

    /** The registered app's SDP settings, with its report descriptor; null when none is registered. */
    public BluetoothHidDeviceAppSdpSettings getSdpSettings() {
        return sdp;
    }

    /** The device that the app is connected to, or null. */
    public BluetoothDevice getConnectedDevice() {
        return connected;
    }

    /** The computer ends the connection from its side. */
    public void computerDisconnects() {
        disconnect(connected);
    }
}
