/*
 * Builds a ListView of the bonded devices in onCreate and, on a tap, stores the chosen one through
 * SettingManager before finishing.
 */
package com.norvaza.printerservice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices. Picking one saves its name and address as the printer in
 * SettingManager and closes the screen with RESULT_OK.
 */
public class DeviceListActivity extends AppCompatActivity {

    /**
     * Holds the devices in the same order as the row labels, so a list position indexes both.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> rows = new ArrayList<>();
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            devices.add(device);
            // Each row shows the name on one line and the MAC address below it.
            rows.add(device.getName() + "\n" + device.getAddress());
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Looks the device up by position, which works only because rows and devices were
            // filled in one loop.
            BluetoothDevice device = devices.get(position);
            SettingManager sm = new SettingManager(this);
            sm.setDeviceInfo(device.getName());
            sm.setDeviceAddress(device.getAddress());
            setResult(RESULT_OK);
            finish();
        });
        setContentView(listView);
    }
}
