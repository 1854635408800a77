package com.norvaza.printerservice;

import android.bluetooth.BluetoothDevice;

/**
 * A Bluetooth device as listed by ConnectDeviceActivity. It is saved as JSON with Gson, so the
 * name and MAC are copied into plain fields and the device itself is left out (transient); a bean
 * read back from JSON has no BluetoothDevice.
 */
public class DeviceScanBean {

    private transient BluetoothDevice bluetoothDevice;
    private String deviceName;
    private String macAddress;
    private int rssi;
    private transient byte[] scanRecord;

    public DeviceScanBean(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.bluetoothDevice = device;
        this.deviceName = device.getName();
        this.macAddress = device.getAddress();
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
