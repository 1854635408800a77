/*
 * Screen that lists classic Bluetooth devices, both bonded and newly discovered, and connects
 * through the CXBlueTooth singleton to the one the user taps. Discovery results arrive through a
 * broadcast receiver and bonded devices are added by startScan, both into the activity's list,
 * which is then copied into the adapter. The isConnecting and isConnect flags track the link; the
 * adapter reads them to choose each row's spinner and to refuse a second tap. The library's
 * listener callbacks reach the UI only through mHandler messages posted one second later. After a
 * connect the device is saved as JSON, so a later visit can show it as connected.
 */
package com.norvaza.printerservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Set;

import site.cyrero.lib.CXComm;
import site.cyrero.lib.bluetooth.CXBlueTooth;
import site.cyrero.lib.bluetooth.listener.IBlueToothListener;
import site.cyrero.lib.utils.ByteUtil;

public class ConnectDeviceActivity extends AppCompatActivity {

    private ProgressDialog mProgressDialog;
    @BindView(R.id.title_bar)
    RelativeLayout mTitle_bar;
    @BindView(R.id.iv_right)
    ImageView mImg_right;
    @BindView(R.id.iv_left)
    ImageView mImg_left;
    @BindView(R.id.tv_title)
    TextView mTv_title;
    @BindView(R.id.recyclerview)
    RecyclerView mRecycleView;
    @BindView(R.id.tv_none)
    TextView mTv_none;
    @BindView(R.id.rl_connectdevicename)
    RelativeLayout mRl_connectdevicename;
    @BindView(R.id.tv_content)
    TextView mTv_content;
    private Unbinder bind;
    private Context mContext;
    private static final String TAG = ConnectDeviceActivity.class.getSimpleName();
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int MSG_START_SCAN = 1001;// 开始扫描
    private static final int MSG_STOP_SCAN = 1002;// 完成扫描
    private static final int MSG_START_ACTIVITY = 1004;
    private static final int MSG_CONNECT_FAIL = 1005;
    private static final int MSG_CONNECTED = 1006;// 连接完成
    private static final int MSG_DISCONNECTED = 1007;// 连接断开
    /**
     * Set to the saved device's MAC address in onCreate; it stays empty when nothing was saved or
     * the saved JSON cannot be parsed.
     */
    String deviceAddress = "";
    /**
     * isConnecting is true from a row tap until the handler reports connected or disconnected, and
     * isConnect is true once connected; MSG_DISCONNECTED clears both.
     */
    private boolean isConnecting = false;
    private boolean isConnect = false;

    private CXComm cxcomm;
    private CXBlueTooth BT;
    /**
     * clickDeviceScanBean is the tapped row while a connect is pending, deviceScanBean is the last
     * tapped device that setConnected shows and saves, and deviceScanBeanSharePre is the device
     * read back from preferences.
     */
    private DeviceScanBean clickDeviceScanBean;
    private DeviceScanBean deviceScanBeanSharePre;
    private DeviceScanBean deviceScanBean;
    ProgressDialog pg;
    private ConnectDeviceRecyleViewAdapter mAdapter;
    /**
     * Activity-side device list, kept free of duplicates by comparing MAC addresses; the adapter
     * holds its own copy, which setData replaces.
     */
    private final ArrayList<DeviceScanBean> lists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_device);
        bind = ButterKnife.bind(this);
        // initUI must follow ButterKnife.bind because it uses the bound title views, and
        // initRecyleView creates mAdapter, which the receiver and the handler use later.
        initUI();
        initRecyleView();
        pg = new ProgressDialog(this);
        BT = CXBlueTooth.getInstance();
        cxcomm = BT;

        // 串口数据到达回调
        BT.recv((buff, commond) -> {

            try {
                // Only the first actualLen bytes, as measured by ByteUtil.returnActualLength, are
                // copied and logged as UTF-8 text; received data is not used in any other way
                // here.
                int actualLen = ByteUtil.returnActualLength(buff);
                byte[] data = new byte[actualLen];
                System.arraycopy(buff, 0, data, 0, actualLen);
                Log.e("TAG","actualDataLen:"+actualLen+"content=="+new String(data, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        });

        // 蓝牙状态变更回调
        BT.setBlueToothListener(new IBlueToothListener() {
            @Override
            public void onConnected() {
                // Every callback posts a message with a one second delay, and onError posts the
                // same message as a disconnect, so both end up in the same handler branch.
                mHandler.sendEmptyMessageDelayed(MSG_CONNECTED, 1000);
            }

            @Override
            public void onDisConnected() {
                mHandler.sendEmptyMessageDelayed(MSG_DISCONNECTED, 1000);
            }

            @Override
            public void onError() {
                mHandler.sendEmptyMessageDelayed(MSG_DISCONNECTED, 1000);
            }
        });

        // Registered here and unregistered in onDestroy, so discovery broadcasts reach this screen
        // for its whole life.
        registerReceiver(receiver, getIntentFilter());
        // A saved device is shown as connected only when the library also reports a live
        // connection; otherwise the banner stays hidden.
        String savedDeviceJson = SharePreferecnceUtils.getConnectDevice(getApplicationContext());
        if (!TextUtils.isEmpty(savedDeviceJson)) {

            try {
                // If parsing fails, the exception is logged and deviceAddress keeps its empty
                // value.
                deviceScanBeanSharePre = new Gson().fromJson(savedDeviceJson, DeviceScanBean.class);
                deviceAddress = deviceScanBeanSharePre.getMacAddress();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Setting isConnect here makes the adapter refuse taps and makes the receiver drop the
            // saved device from the list through setConnectList.
            if (CXBlueTooth.getInstance().isConnected()) {
                mRl_connectdevicename.setVisibility(View.VISIBLE);
                isConnect = true;
                mTv_content.setText(deviceScanBeanSharePre.getDeviceName() + "\r\n" + deviceScanBeanSharePre.getMacAddress());
            } else {
                mRl_connectdevicename.setVisibility(View.GONE);
            }
        }

        openBle();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(TAG, "onReceive: " + action);
            // Each found device is checked against lists by MAC address, so a device reported
            // twice, or one already added by startScan as bonded, is listed once.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                Log.e(TAG, "onReceive: ACTION_FOUND");
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                device.getName();

                //循环遍历蓝牙对象 判断当前蓝牙是否重复
                boolean isAdd = false;
                for (DeviceScanBean listed : lists) {
                    if (listed.getBluetoothDevice().getAddress().equals(device.getAddress())) {
                        isAdd = true;
                        break;
                    }
                }

                if (!isAdd) {
                    //没有重复添加集合中去
                    if (isConnect) {
                        // Only classic or dual-mode devices whose class is not a smartphone are
                        // kept; devices that report low energy only are skipped.
                        if ((device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC || device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL)
                                && device.getBluetoothClass().getDeviceClass() != BluetoothClass.Device.PHONE_SMART) {
                            lists.add(new DeviceScanBean(device, 0, new byte[0]));
                            mAdapter.setData(lists);
                            if (!(lists.size() == 0)) {
                                mTv_none.setVisibility(View.GONE);
                            }
                            // While connected, the adapter then removes the saved device from its
                            // copy by MAC address, so the list does not repeat the device that the
                            // banner shows.
                            mAdapter.setConnectList(deviceScanBeanSharePre);
                        }
                    } else {
                        if ((device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC || device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL)
                                && device.getBluetoothClass().getDeviceClass() != BluetoothClass.Device.PHONE_SMART) {
                            lists.add(new DeviceScanBean(device, 0, new byte[0]));
                            mAdapter.setData(lists);
                            if (!(lists.size() == 0)) {
                                mTv_none.setVisibility(View.GONE);
                            }
                        }
                    }
                }

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // The end of discovery stops the refresh icon spin that startScan started; the
                // null check covers views that unbind has already cleared.
                if (mImg_right != null) {
                    mImg_right.clearAnimation();
                }
            }
        }
    };
    /**
     * Created in a field initializer, so it uses the main thread's looper and its branches can
     * update views directly.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_SCAN:
                    startScan();
                    break;
                // MSG_STOP_SCAN, posted 5 seconds after each startScan, only dismisses
                // mProgressDialog and does not stop discovery.
                case MSG_STOP_SCAN:
                    dismissDialog();
                    break;
                case MSG_CONNECTED:
                    setConnected();
                    break;
                case MSG_DISCONNECTED:
                    // The link is gone, so taps may connect again and the banner hides.
                    isConnecting = false;
                    isConnect = false;
                    clickDeviceScanBean = null;
                    mRl_connectdevicename.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Clears the pending tap, shows and saves the device that was tapped last, drops it from the
     * list, marks the library as connected, and shows a dialog whose button closes the screen.
     */
    private void setConnected() {
        isConnecting = false;
        isConnect = true;
        clickDeviceScanBean = null;
        if (deviceScanBean != null) {
            if (!TextUtils.isEmpty(deviceScanBean.getDeviceName()) && !TextUtils.isEmpty(deviceScanBean.getMacAddress())) {
                mTv_content.setText(deviceScanBean.getDeviceName() + "\r\n" + deviceScanBean.getMacAddress());
            }
            mRl_connectdevicename.setVisibility(View.VISIBLE);
            Log.e(TAG, "data==" + new Gson().toJson(deviceScanBean));
            // The JSON written here is what onCreate reads back on the next visit to decide what
            // the banner shows.
            SharePreferecnceUtils.setConnectDevicee(mContext, new Gson().toJson(deviceScanBean));

        }
        // mContext is cleared in onDestroy, so this check skips the list update once the screen
        // has been destroyed.
        if (mContext != null && deviceScanBean != null) {
            mAdapter.setConnectList(deviceScanBean);
        }
        CXBlueTooth.getInstance().setConnected(true);
        if (pg.isShowing()){
            pg.dismiss();
        }
        new AlertDialog.Builder(this)
                .setTitle("Success")
                .setMessage("Connected to bluetooth device : " + deviceScanBean.getMacAddress() + " " + deviceScanBean.getDeviceName())
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .show();
    }

    private void openBle() {
        // With Bluetooth already on, scanning starts at once; otherwise OpenBleActivity is shown
        // first.
        if (CXBlueTooth.getInstance().isBlueToothOpen()) {
            startScan();
        } else {
            Log.e("openBle", "false");
            Intent intent = new Intent(this, OpenBleActivity.class);
            // OpenBleActivity answers with RESULT_OPEN or RESULT_CLOSE, handled under request code
            // 34 in onActivityResult.
            startActivityForResult(intent, 34);
        }
    }

    private void initRecyleView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Item changes do not change the RecyclerView's own size, so it can skip a full relayout
        // when the adapter data changes.
        mRecycleView.setHasFixedSize(true);
        mRecycleView.setLayoutManager(layoutManager);
        mAdapter = new ConnectDeviceRecyleViewAdapter(this);
        mRecycleView.setAdapter(mAdapter);
    }

    private void initUI() {
        // Set here and cleared in onDestroy; the adapter's toasts and animations and setConnected
        // all read it.
        mContext = this;
        mImg_right.setImageResource(R.mipmap.ic_refresh);
        mImg_right.setVisibility(View.VISIBLE);
        mTv_title.setText(R.string.connectdevice_title);
    }

    /**
     * Nulling the field after dismissing makes a second call, such as from a queued MSG_STOP_SCAN,
     * do nothing.
     */
    public void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private IntentFilter getIntentFilter() {
        // The receiver acts only on found devices and on the end of discovery;
        // ACTION_DISCOVERY_STARTED is only logged.
        IntentFilter localIntentFilter = new IntentFilter();
        // 发现设备时，发送此广播
        localIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        // 当开始查找设备时，发送此广播
        localIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        // 当查找设备结束时，发送此广播
        localIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        return localIntentFilter;
    }


    /**
     * The left header area closes the screen and the right one scans again.
     */
    @OnClick({R.id.lay_left, R.id.lay_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lay_left:
                finish();
                break;
            case R.id.lay_right:// 搜索设备


                // A rescan keeps every device already listed, because startScan only adds to lists
                // and never clears it.
                startScan();


                break;

        }
    }

    /**
     * Starts library discovery, merges bonded devices into lists, refreshes the adapter, spins the
     * refresh icon and posts MSG_STOP_SCAN. Devices found later arrive through the receiver.
     * Unlike the receiver, bonded devices are filtered here only by having a non-empty name, not
     * by type or class.
     */
    public void startScan() {
        CXBlueTooth.getInstance().scanDevices();
        Set<BluetoothDevice> pairedDevices = CXBlueTooth.getInstance().getBondedDevices();
        Log.e(TAG, "pairedDevices SIZE==" + pairedDevices.size());
        if (pairedDevices.size() > 0) {
            //遍历已经配对的蓝牙设备
            for (BluetoothDevice device : pairedDevices) {
                boolean isAdd = false;
                for (DeviceScanBean listed : lists) {
                    if (listed.getBluetoothDevice().getAddress().equals(device.getAddress())) {
                        isAdd = true;
                        break;
                    }
                }
                // Bonded devices that are already listed are skipped.
                if (isAdd) {
                    continue;
                }
                if (!TextUtils.isEmpty(device.getName())) {
                    lists.add(new DeviceScanBean(device, 0, new byte[0]));
                }
            }
        }
        // With an empty list the adapter is left unchanged, so the no-devices text stays visible.
        if (!(lists.size() == 0)) {
            mAdapter.setData(lists);
            mTv_none.setVisibility(View.GONE);
        }
        mImg_right.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.loading_animation));
        // On API level 19 or lower the spinning icon is given a hardware layer.
        if (Build.VERSION.SDK_INT <= 19) {
            mImg_right.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        }
        // Every call posts its own delayed message, so repeated refresh taps queue several; each
        // one only dismisses the progress dialog.
        mHandler.sendEmptyMessageDelayed(MSG_STOP_SCAN, 5000);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 34, RESULT_OPEN asks the system to turn on Bluetooth if it is still off, else
        // scans, and RESULT_CLOSE leaves the screen.
        if (requestCode == 34) {
            if (resultCode == OpenBleActivity.RESULT_OPEN) {
                if (!CXBlueTooth.getInstance().isBlueToothOpen()) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, REQUEST_ENABLE_BT);
                } else {
                    startScan();
                }
            } else if (resultCode == OpenBleActivity.RESULT_CLOSE) {
                finish();
            }
        } else if (requestCode == REQUEST_ENABLE_BT) {
            // Result codes other than OK or CANCELED leave the screen open without scanning.
            if (resultCode == Activity.RESULT_OK) {
                startScan();
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After unbind the bound view fields are null, so the steps below must not assume the
        // views exist.
        bind.unbind();
        mContext = null;
        // Dropping queued scan and link messages, and the listener that queues the link ones,
        // keeps them from running after the activity is destroyed.
        mHandler.removeMessages(MSG_START_SCAN);
        mHandler.removeMessages(MSG_STOP_SCAN);
        mHandler.removeMessages(MSG_CONNECTED);
        mHandler.removeMessages(MSG_DISCONNECTED);
        BT.setBlueToothListener(null);
        // Discovery is asked to stop and the receiver is unregistered, so no more found-device
        // broadcasts reach this destroyed screen.
        CXBlueTooth.getInstance().stopScan();
        unregisterReceiver(receiver);
        if (mImg_right != null) {
            mImg_right.clearAnimation();
        }
    }

    /**
     * Inner class, so it reads and writes the activity's isConnect, isConnecting,
     * clickDeviceScanBean and deviceScanBean directly.
     */
    public class ConnectDeviceRecyleViewAdapter extends RecyclerView.Adapter<ConnectDeviceRecyleViewAdapter.ViewHolder> {
        /**
         * Shadows the activity's lists; inside this class, lists means the adapter's own copy.
         */
        private final ArrayList<DeviceScanBean> lists = new ArrayList<>();
        private final Context mContext;

        public ConnectDeviceRecyleViewAdapter(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(mContext).inflate(R.layout.connectdevice_recycleview_item, parent, false);
            return new ViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.mTv_content.setText(lists.get(position).getDeviceName() + "\r\n" + lists.get(position).getMacAddress());


            // The last row shows the long divider and every other row the short one; with three
            // rows, only position 2 gets view_long.
            if (position == lists.size() - 1) {
                holder.view_short.setVisibility(View.GONE);
                holder.view_long.setVisibility(View.VISIBLE);
            } else {
                holder.view_short.setVisibility(View.VISIBLE);
                holder.view_long.setVisibility(View.GONE);
            }

            // Once connected no row spins; while connecting, only the row whose MAC matches the
            // tapped device spins. clearAnimation in the other branches stops any animation a
            // recycled holder still carries.
            if (isConnect) {
                holder.mImg_loading.setVisibility(View.GONE);
                holder.mImg_loading.clearAnimation();
            } else if (isConnecting && clickDeviceScanBean != null && clickDeviceScanBean.getMacAddress().equals(lists.get(position).getMacAddress())) {
                holder.mImg_loading.setVisibility(View.VISIBLE);
                holder.mImg_loading.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.loading_animation));
                if (Build.VERSION.SDK_INT <= 19) {
                    holder.mImg_loading.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            } else {
                holder.mImg_loading.setVisibility(View.GONE);
                holder.mImg_loading.clearAnimation();
            }

            // A new listener is set on every bind and captures that bind's position; taps are
            // refused with a toast while connected or connecting.
            holder.mRl_recycleview_item.setOnClickListener(view -> {

                if (isConnect) {
                    Toast.makeText(mContext, mContext.getString(R.string.just_connect_onedevice), Toast.LENGTH_SHORT).show();
                } else if (isConnecting) {
                    Toast.makeText(mContext, mContext.getString(R.string.just_connect_onedevice), Toast.LENGTH_SHORT).show();
                } else if (!(lists.size() == 0)) {
                    // deviceScanBean must be set before conn, because setConnected reads it when
                    // the connected message arrives.
                    deviceScanBean = lists.get(position);
                    if (deviceScanBean != null && deviceScanBean.getBluetoothDevice() != null) {
                        // Stops discovery, marks the connect as pending, drops any current link
                        // and then connects; setting clickDeviceScanBean and redrawing makes this
                        // row show the spinner.
                        CXBlueTooth.getInstance().stopScan();
                        isConnecting = true;
                        CXBlueTooth.getInstance().disconnect();
                        CXBlueTooth.getInstance().conn(deviceScanBean.getBluetoothDevice());
                        clickDeviceScanBean = deviceScanBean;
                        mAdapter.notifyDataSetChanged();

                    }
                }

            });
        }

        @Override
        public int getItemCount() {
            return lists.size();
        }

        /**
         * Removes each row whose MAC equals the given device's, skipping null entries and removing
         * nothing when device is null, then redraws the list.
         */
        public void setConnectList(DeviceScanBean device) {
            for (int i = 0; i < lists.size(); i++) {
                if (!(device == null
                        || lists.get(i) == null) && device.getMacAddress().equals(lists.get(i).getMacAddress())) {
                    lists.remove(i);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Copies the given list, so later changes to the activity's list appear only after another
         * setData call.
         */
        public void setData(ArrayList<DeviceScanBean> device) {
            lists.clear();
            lists.addAll(device);
            notifyDataSetChanged();
        }

        private void logShow(String val) {
            Log.e(ConnectDeviceActivity.TAG, val);
        }

        /**
         * Its fields are filled by the generated _ViewBinding class, which ButterKnife.bind finds
         * for this holder.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.rl_recycleview_item)
            RelativeLayout mRl_recycleview_item;
            @BindView(R.id.tv_content)
            TextView mTv_content;
            @BindView(R.id.view_short)
            View view_short;
            @BindView(R.id.view_long)
            View view_long;
            @BindView(R.id.img_loading)
            ImageView mImg_loading;

            ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

    }
}
