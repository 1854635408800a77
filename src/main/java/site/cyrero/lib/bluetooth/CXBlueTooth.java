package site.cyrero.lib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;

import site.cyrero.lib.CXComm;
import site.cyrero.lib.CXCommArgeement;
import site.cyrero.lib.bluetooth.listener.IBlueToothListener;
import site.cyrero.lib.bluetooth.listener.IReceiveDataListener;

/**
 * Classic Bluetooth link (RFCOMM, serial port profile) to one printer, shared by the whole app.
 * The adapter is looked up again at each use rather than kept.
 */
public class CXBlueTooth implements CXComm {

    private static final String TAG = "CXBlueTooth";
    /** Serial port profile service UUID. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** Size of each receive buffer handed to the receive listener. */
    private static final int RECEIVE_BUFFER_SIZE = 1024;

    private static CXBlueTooth instance;

    private final Object mWriteLock = new Object();
    private volatile BluetoothSocket mSocket;
    private Thread mReadThread;
    private volatile boolean mConnected;
    /** Tag of the last tagged send, handed on with every block received afterwards. */
    private volatile CXCommArgeement.DEVICE_INFO_COMMOND mCommond = CXCommArgeement.DEVICE_INFO_COMMOND.NONE;
    private volatile IBlueToothListener mBlueToothListener;
    private volatile IReceiveDataListener mReceiveDataListener;

    private CXBlueTooth() {
    }

    public static synchronized CXBlueTooth getInstance() {
        if (instance == null) {
            instance = new CXBlueTooth();
        }
        return instance;
    }

    /**
     * True when the device has a Bluetooth adapter and it is on.
     */
    public boolean isBlueToothOpen() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Starts (or restarts) discovery. Found devices arrive as BluetoothDevice.ACTION_FOUND
     * broadcasts. Does nothing when Bluetooth is missing or off.
     */
    public void scanDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        adapter.startDiscovery();
    }

    /**
     * Cancels a running discovery.
     */
    public void stopScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }

    /**
     * The paired devices; an empty set when Bluetooth is missing or off.
     */
    public Set<BluetoothDevice> getBondedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return Collections.emptySet();
        }
        Set<BluetoothDevice> devices = adapter.getBondedDevices();
        return devices != null ? devices : Collections.<BluetoothDevice>emptySet();
    }

    /**
     * Connects to the device on a background thread. On success the reader thread starts and
     * onConnected is called; when connecting fails, onError is called. Both run on that thread.
     */
    public void conn(final BluetoothDevice device) {
        new Thread(() -> {
            BluetoothSocket socket = null;
            try {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                // A running discovery slows the connection down.
                stopScan();
                socket.connect();
            } catch (IOException e) {
                Log.e(TAG, "connect failed", e);
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
                IBlueToothListener listener = mBlueToothListener;
                if (listener != null) {
                    listener.onError();
                }
                return;
            }
            final BluetoothSocket linked = socket;
            synchronized (this) {
                mSocket = linked;
                mConnected = true;
                mReadThread = new Thread(() -> readLoop(linked), "CXBlueTooth-read");
                mReadThread.setDaemon(true);
                mReadThread.start();
            }
            IBlueToothListener listener = mBlueToothListener;
            if (listener != null) {
                listener.onConnected();
            }
        }, "CXBlueTooth-connect").start();
    }

    /**
     * Closes the link. onDisConnected is called, on the calling thread, only when there was one.
     */
    public void disconnect() {
        boolean hadLink;
        synchronized (this) {
            hadLink = mSocket != null;
            closeLink();
        }
        IBlueToothListener listener = mBlueToothListener;
        if (hadLink && listener != null) {
            listener.onDisConnected();
        }
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void setConnected(boolean connected) {
        mConnected = connected;
    }

    public void setBlueToothListener(IBlueToothListener listener) {
        mBlueToothListener = listener;
    }

    @Override
    public void recv(IReceiveDataListener listener) {
        mReceiveDataListener = listener;
    }

    /**
     * Writes the bytes on the calling thread. Without a link the bytes are dropped.
     */
    @Override
    public void send(byte[] data) {
        BluetoothSocket socket = mSocket;
        if (socket == null) {
            Log.e(TAG, "send: not connected");
            return;
        }
        try {
            synchronized (mWriteLock) {
                OutputStream out = socket.getOutputStream();
                out.write(data);
                out.flush();
            }
        } catch (IOException e) {
            Log.e(TAG, "send failed", e);
        }
    }

    @Override
    public void send(byte[] data, CXCommArgeement.DEVICE_INFO_COMMOND commond) {
        // Set before writing, so that a quick reply already carries the new tag.
        mCommond = commond;
        send(data);
    }

    /**
     * Runs on the reader thread: hands each block read to the receive listener in a fresh buffer
     * of RECEIVE_BUFFER_SIZE bytes whose unused tail is zero. When the stream ends or fails while
     * this socket is still the link, the link is closed and onDisConnected is called.
     */
    private void readLoop(BluetoothSocket socket) {
        try {
            InputStream in = socket.getInputStream();
            while (true) {
                byte[] buffer = new byte[RECEIVE_BUFFER_SIZE];
                int len = in.read(buffer);
                if (len < 0) {
                    break;
                }
                IReceiveDataListener listener = mReceiveDataListener;
                if (len > 0 && listener != null) {
                    listener.onReceiveData(buffer, mCommond);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "read ended: " + e.getMessage());
        }
        boolean lost;
        synchronized (this) {
            lost = mSocket == socket;
            if (lost) {
                closeLink();
            }
        }
        IBlueToothListener listener = mBlueToothListener;
        if (lost && listener != null) {
            listener.onDisConnected();
        }
    }

    /**
     * Drops the link state and the last tag. Called holding this object's lock.
     */
    private void closeLink() {
        mConnected = false;
        mCommond = CXCommArgeement.DEVICE_INFO_COMMOND.NONE;
        if (mReadThread != null) {
            // Closing the socket ends a blocked read on a device; the interrupt also ends it on
            // streams that ignore close, such as piped ones.
            mReadThread.interrupt();
            mReadThread = null;
        }
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
            mSocket = null;
        }
    }
}
