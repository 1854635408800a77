package com.norvaza.printerservice;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Keeps the RFCOMM link to an ESC/POS printer. Starting it with a "Device" bundle connects to
 * that address on a background thread and broadcasts MainActivity.BROADCAST_ACTION with "result"
 * set to "Connected" or "Failed". The activities then send bytes through write().
 */
public class MyService extends Service {

    private static final String TAG = "MyService";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTED = 3;

    /**
     * Address of the last device given to the service, null until one was given.
     */
    public static String macAddress;
    /**
     * STATE_CONNECTED (3) while the socket is connected, otherwise STATE_NONE (0).
     */
    public static volatile int mState = STATE_NONE;
    private static BluetoothSocket socket;
    private static OutputStream outputStream;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle device = intent.getBundleExtra("Device");
        final String address = device.getString("DeviceAddress");
        Log.e(TAG, "connect " + address + " " + device.getString("deviceInfo"));
        macAddress = address;
        new Thread(() -> connect(address)).start();
        return START_NOT_STICKY;
    }

    /**
     * Runs on the background thread: drops any old link, opens a new one and reports the result.
     */
    private void connect(String address) {
        closeSocket();
        boolean connected;
        try {
            BluetoothSocket newSocket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                    .createRfcommSocketToServiceRecord(SPP_UUID);
            synchronized (MyService.class) {
                socket = newSocket;
            }
            newSocket.connect();
            synchronized (MyService.class) {
                outputStream = newSocket.getOutputStream();
                mState = STATE_CONNECTED;
            }
            connected = true;
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "connect failed", e);
            closeSocket();
            connected = false;
        }
        Intent result = new Intent(MainActivity.BROADCAST_ACTION);
        result.setPackage(getPackageName());
        result.putExtra("result", connected ? "Connected" : "Failed");
        sendBroadcast(result);
    }

    private static synchronized void closeSocket() {
        mState = STATE_NONE;
        outputStream = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
            socket = null;
        }
    }

    /**
     * Sends bytes to the connected printer. Does nothing when no printer is connected; a write
     * error marks the link as lost.
     */
    public static synchronized void write(byte[] data) {
        if (mState != STATE_CONNECTED || outputStream == null) {
            return;
        }
        try {
            outputStream.write(data);
            outputStream.flush();
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
            mState = STATE_NONE;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
