/*
 * Runs the settings and test-print screen of a Bluetooth printer app. The user picks a command set
 * (ESC or TSPL, saved as "tlps"), a printer model, a paper width and a label size, and each choice
 * is written straight into SettingManager; the user can also connect or clear a printer. The test
 * button routes by type and model. ESC printers print through MyService, which reports its
 * connection result as a broadcast to mReceiver. The eco80bt model connects through the
 * CXBlueTooth singleton and prints in printOnConnect or printTspl, and other TSPL models print
 * through HPRTPrinterHelper and report back through handler. Every spinner listener relies on the
 * shared check counter and the userInteracted flag, so that setting up the spinners does not
 * overwrite saved settings.
 */
package com.norvaza.printerservice;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Set;

import site.cyrero.lib.CXComm;
import site.cyrero.lib.bluetooth.CXBlueTooth;
import site.cyrero.lib.bluetooth.listener.IBlueToothListener;
import site.cyrero.lib.tspl.CXTspl;
import site.cyrero.lib.utils.ByteUtil;

import tspl.HPRTPrinterHelper;

/**
 * Keeps little printer state of its own. The type, model, paper and most device fields live in
 * SettingManager and are read again at each decision, so listeners act on the latest saved values
 * rather than on the widgets. The eco80bt device is the exception: it is mirrored in deviceInfo
 * and deviceAddress.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Request code shared by both device pickers, DeviceListActivity and ConnectDeviceActivity.
     * onActivityResult has no branch for it; the printer label is refreshed from saved settings in
     * onResume instead.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Request code for the system enable-Bluetooth prompt; onActivityResult only shows a toast
     * when this request is refused.
     */
    private static final int REQUEST_ENABLE_BT      = 2;
    TextView txtVersion, txtPrinterConnected;
    RadioGroup printerType,radioType;
    Spinner ddPrinter,ddPaperSize;
    /**
     * Display names for ESC models. Positions 0 to 7 match the indices the two mapping switches
     * derive from saved names, so reordering this array shifts every restored selection. "Other"
     * at position 8 is never selected from a saved name.
     */
    String[] escPrinterNames = {"Blueprint M 58", "Blueprint Lite 58","Blueprint Lite 58 D","Blueprint Eco 58",
            "Blueprint Eco 80","Blueprint M 80","Blueprint Lite 80","Blueprint Lite 80 D","Other"};
    /**
     * TSPL model names. Positions 0 to 4 match td110, td110bt, eco80bt, md110d and any other saved
     * name, in that order, in both restore chains.
     */
    String[] tlpsPrinterNames = { "Blueprint TD 110 D","Blueprint TD110BT","Blueprint Eco 80BT","Blueprint MD110D","Other"};
    /**
     * Label sizes written as width x height. Selection is restored by exact text, and saving maps
     * each exact label to fixed width and height numbers rather than parsing it.
     */
    String[] size = { "78x60","78x100","78x120","80x80","100x100","100x150","102x127","58 Continuous",
            "80 Continuous"};
    /**
     * Set only in onUserInteraction. No spinner listener writes to sm while it is false.
     */
    boolean userInteracted = false;
    int PERMISSION_ALL = 1;
    /**
     * Requested together whenever any one of them is missing. onCreate carries on without waiting
     * for the answer.
     */
    String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN
    };
    /**
     * Name and MAC of the eco80bt device, loaded from SharePreferecnceUtils in onCreate and
     * onResume and printed by printTspl. When deviceAddress is empty, an eco80bt test press opens
     * the connect screen instead of reconnecting.
     */
    String deviceInfo = "";
    String deviceAddress = "";
    /**
     * Settings store. Every listener writes to it at once, and type, model, paper and the device
     * used by ESC and non-eco80bt TSPL printers are read back from it at each button press.
     */
    SettingManager sm;
    /**
     * One progress dialog reused for both "Connecting..." and "Printing..."; it is dismissed by
     * handler, mReceiver or print().
     */
    ProgressDialog pd;
    RadioButton drawApps;
    BluetoothAdapter mBluetoothAdapter;
    AppCompatButton btnConnectPrinter,btnClearPrinter,btnTestPrinter;
    /**
     * Counter shared by all spinner listeners. A callback that arrives while it is 0 only
     * increments it and saves nothing. The type radio listener sets it back to 0 after rebuilding
     * the model spinner.
     */
    int check = 0;
    /**
     * The only action mReceiver is registered for. The broadcast it receives is read for a
     * "result" extra.
     */
    public static final String BROADCAST_ACTION = "com.norvaza.mobileprint";
    Handler handler;

    /**
     * The same singleton as cxcomm: BT is used for connection calls, and cxcomm is what recv and
     * CXTspl are given.
     */
    private CXBlueTooth BT;
    private CXComm cxcomm;
    /**
     * Last eco80bt device parsed from its saved JSON; only its name and MAC are used.
     */
    private DeviceScanBean deviceScanBeanSharePre;
    /**
     * When BT finishes connecting, the test label is printed from here. The reconnect branch of
     * the test button sets it again before it connects, as the model may have been switched to
     * eco80bt after onCreate, or another screen may have set its own listener since.
     */
    private final IBlueToothListener printOnConnect = new IBlueToothListener() {
        @Override
        public void onConnected() {
            //print with print method here
            if (sm.printerType().equals("tlps")) {
                printTspl();
            }
        }

        @Override
        public void onDisConnected() {
        }

        @Override
        public void onError() {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // If any permission is missing the system dialog is shown, but the code below runs
        // straight away, whether or not the permissions are granted.
        if (!hasPermissions(getApplicationContext(), PERMISSIONS)){
            // We don't have permission, so ask for them
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }
        // Both fields point at one CXBlueTooth instance, so a connection opened with BT is the one
        // that printTspl writes to through cxcomm.
        cxcomm = BT = CXBlueTooth.getInstance();
        sm = new SettingManager(MainActivity.this);
        pd = new ProgressDialog(MainActivity.this);
        // Null on a device without Bluetooth. Each use below checks for null first, except
        // ListPairedDevices, whose callers check before calling it.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        txtVersion = findViewById(R.id.txtVersion);
        printerType = findViewById(R.id.printerType);
        ddPrinter = findViewById(R.id.ddPrinter);
        ddPaperSize = findViewById(R.id.ddPaperSize);
        radioType = findViewById(R.id.radioType);
        drawApps = findViewById(R.id.drawApps);
        txtPrinterConnected = findViewById(R.id.txtBluetooth);
        btnConnectPrinter = findViewById(R.id.btnConnect);
        btnClearPrinter = findViewById(R.id.btnClear);
        btnTestPrinter = findViewById(R.id.btnTest);

        // Sets the radio before its listener exists, so this call saves and rebuilds nothing; the
        // model spinner for the saved type is built further down.
        if(sm.printerType().equals("ESC")) {
            printerType.check(R.id.esc);
        } else {
            printerType.check(R.id.tlps);
        }
        // Runs when the checked type changes. Each branch saves the new type, swaps the model
        // list, restores the saved model's position and installs a new item listener. The new
        // listener replaces the previous one; listeners do not stack up.
        printerType.setOnCheckedChangeListener((radioGroup, id) -> {
            switch (id) {
                case R.id.esc:
                    sm.setPrinterType("ESC");
                    ddPrinter.setAdapter(new ArrayAdapter(MainActivity.this,android.R.layout.simple_spinner_dropdown_item,escPrinterNames));
                    // Maps the saved model name to a spinner position in two steps. For example,
                    // "eco80" becomes "4", and setSelection(4) shows "Blueprint Eco 80". Any name
                    // not in the list, such as a TSPL model saved earlier, gives "-1", which
                    // matches no case, so no selection is set.
                    String x = sm.printerName();
                    switch (x) {
                        case "m58":
                            x = "0";
                            break;
                        case "lite58":
                            x = "1";
                            break;
                        case "lite58d":
                            x = "2";
                            break;
                        case "eco58":
                            x = "3";
                            break;
                        case "eco80":
                            x = "4";
                            break;
                        case "m80":
                            x = "5";
                            break;
                        case "lite80":
                            x = "6";
                            break;
                        case "lite80d":
                            x = "7";
                            break;
                        default:
                            x = "-1";
                            break;
                    }
                    switch (x) {
                        case "0":
                            ddPrinter.setSelection(0);
                            break;
                        case "1":
                            ddPrinter.setSelection(1);
                            break;
                        case "2":
                            ddPrinter.setSelection(2);
                            break;
                        case "3":
                            ddPrinter.setSelection(3);
                            break;
                        case "4":
                            ddPrinter.setSelection(4);
                            break;
                        case "5":
                            ddPrinter.setSelection(5);
                            break;
                        case "6":
                            ddPrinter.setSelection(6);
                            break;
                        case "7":
                            ddPrinter.setSelection(7);
                            break;
                    }
                    // Saves the model by matching the selected label text. Any label outside the
                    // first eight, which here means "Other", saves "other".
                    ddPrinter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(final AdapterView<?> adapterView, View view, final int i, long l) {
                            Log.e("a","here");
                            // The check counter and userInteracted are shared by every spinner
                            // listener here. The first callback after check is reset to 0 only
                            // increments it. Nothing is saved until userInteracted is true, and
                            // it is set only in onUserInteraction. So the callbacks a Spinner
                            // fires for its initial or programmatic selection do not overwrite
                            // the saved printer name.
                            if (check == 0) {
                                check++;
                            } else {
                                if(userInteracted) {
                                    if(ddPrinter.getSelectedItem().toString().equals("Blueprint M 58")){
                                        sm.setPrinterName("m58");
                                    }else if(ddPrinter.getSelectedItem().toString().equals("Blueprint Lite 58")){
                                        sm.setPrinterName("lite58");
                                    }else if(ddPrinter.getSelectedItem().toString().equals("Blueprint Lite 58 D")){
                                        sm.setPrinterName("lite58d");
                                    }else if(ddPrinter.getSelectedItem().toString().equals("Blueprint Eco 58")){
                                        sm.setPrinterName("eco58");
                                    }else if(ddPrinter.getSelectedItem().toString().equals("Blueprint Eco 80")){
                                        sm.setPrinterName("eco80");
                                    }else if(ddPrinter.getSelectedItem().toString().equals("Blueprint M 80")){
                                        sm.setPrinterName("m80");
                                    }else if(ddPrinter.getSelectedItem().toString().equals("Blueprint Lite 80")){
                                        sm.setPrinterName("lite80");
                                    }else if(ddPrinter.getSelectedItem().toString().equals("Blueprint Lite 80 D")){
                                        sm.setPrinterName("lite80d");
                                    }else {
                                        sm.setPrinterName("other");
                                    }
                                }
                            }
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });


                    break;

                case R.id.tlps:
                    sm.setPrinterType("tlps");
                        ddPrinter.setAdapter(new ArrayAdapter(MainActivity.this,android.R.layout.simple_spinner_dropdown_item,tlpsPrinterNames));
                        ddPrinter.setAdapter(new ArrayAdapter(MainActivity.this,android.R.layout.simple_spinner_dropdown_item,tlpsPrinterNames));
                        // Switching to TSPL does not reset the model name. An ESC name such as
                        // "m58" matches none of the checks below, so position 4, "Other", is
                        // selected and nothing is saved.
                        String xx = sm.printerName();
                        if("td110".equals(xx)){
                            ddPrinter.setSelection(0);
                        }else if("td110bt".equals(xx)){
                            ddPrinter.setSelection(1);
                        }else if("eco80bt".equals(xx)){
                            ddPrinter.setSelection(2);
                        }else if("md110d".equals(xx)){
                            ddPrinter.setSelection(3);
                        }else{
                            ddPrinter.setSelection(4);
                        }
                        ddPrinter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(final AdapterView<?> adapterView, View view, final int i, long l) {
                                Log.e("a",ddPrinter.getSelectedItem().toString());
                                Log.e("a",String.valueOf(check));
                                if (check == 0) {
                                    check++;
                                } else {
                                    if(userInteracted) {
                                        if(ddPrinter.getSelectedItem() == null){
                                            sm.setPrinterName("td110");
                                        }else {
                                            // Label-to-name table, the reverse of the restore
                                            // chain above. "Blueprint Eco 80BT" saves "eco80bt",
                                            // which moves the connect, clear and test buttons onto
                                            // the CXBlueTooth path.
                                            if (ddPrinter.getSelectedItem().toString().equals("Blueprint TD 110 D")) {
                                                sm.setPrinterName("td110");
                                            } else if (ddPrinter.getSelectedItem().toString().equals("Blueprint TD110BT")) {
                                                sm.setPrinterName("td110bt");
                                            } else if (ddPrinter.getSelectedItem().toString().equals("Blueprint Eco 80BT")) {
                                                sm.setPrinterName("eco80bt");
                                            } else if (ddPrinter.getSelectedItem().toString().equals("Blueprint MD110D")) {
                                                sm.setPrinterName("md110d");
                                            } else {
                                                sm.setPrinterName("other");
                                            }
                                        }
                                    }
                                }
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                    break;
            }
            // Reset after the new adapter and selection are set, so the next spinner callback they
            // trigger is absorbed by the check guard instead of saving a name.
            check = 0;
        });
        // Builds the model spinner for the type saved at start-up. The radio listener above only
        // runs on a change, so this block is what fills the model spinner when the screen opens.
        String x = "";
        if(sm.printerType().equals("ESC")) {
            Log.e("a","here");
            printerType.check(R.id.esc);
            ddPrinter.setAdapter(new ArrayAdapter(MainActivity.this,android.R.layout.simple_spinner_dropdown_item,escPrinterNames));
            x = sm.printerName();
            Log.e("x",x);
            // Same name-to-position mapping as in the radio listener. For example, "lite80d" gives
            // "7" and selects "Blueprint Lite 80 D"; an unknown name sets no selection.
            switch (x) {
                case "m58":
                    x = "0";
                    break;
                case "lite58":
                    x = "1";
                    break;
                case "lite58d":
                    x = "2";
                    break;
                case "eco58":
                    x = "3";
                    break;
                case "eco80":
                    x = "4";
                    break;
                case "m80":
                    x = "5";
                    break;
                case "lite80":
                    x = "6";
                    break;
                case "lite80d":
                    x = "7";
                    break;
                default:
                    x = "-1";
                    break;
            }
            switch (x) {
                case "0":
                    ddPrinter.setSelection(0);
                    break;
                case "1":
                    ddPrinter.setSelection(1);
                    break;
                case "2":
                    ddPrinter.setSelection(2);
                    break;
                case "3":
                    ddPrinter.setSelection(3);
                    break;
                case "4":
                    ddPrinter.setSelection(4);
                    break;
                case "5":
                    ddPrinter.setSelection(5);
                    break;
                case "6":
                    ddPrinter.setSelection(6);
                    break;
                case "7":
                    ddPrinter.setSelection(7);
                    break;
            }
            // Same save chain as the ESC branch of the radio listener. It stays installed until
            // the type radio changes.
            ddPrinter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> adapterView, View view, final int i, long l) {
                    Log.e("a",ddPrinter.getSelectedItem().toString());
                    Log.e("a",String.valueOf(check));
                    Log.e("x",sm.printerName());
                    if (check == 0) {
                        check++;
                    } else {
                        if(userInteracted) {
                            if(ddPrinter.getSelectedItem().toString().equals("Blueprint M 58")){
                                sm.setPrinterName("m58");
                            }else if(ddPrinter.getSelectedItem().toString().equals("Blueprint Lite 58")){
                                sm.setPrinterName("lite58");
                            }else if(ddPrinter.getSelectedItem().toString().equals("Blueprint Lite 58 D")){
                                sm.setPrinterName("lite58d");
                            }else if(ddPrinter.getSelectedItem().toString().equals("Blueprint Eco 58")){
                                sm.setPrinterName("eco58");
                            }else if(ddPrinter.getSelectedItem().toString().equals("Blueprint Eco 80")){
                                sm.setPrinterName("eco80");
                            }else if(ddPrinter.getSelectedItem().toString().equals("Blueprint M 80")){
                                sm.setPrinterName("m80");
                            }else if(ddPrinter.getSelectedItem().toString().equals("Blueprint Lite 80")){
                                sm.setPrinterName("lite80");
                            }else if(ddPrinter.getSelectedItem().toString().equals("Blueprint Lite 80 D")){
                                sm.setPrinterName("lite80d");
                            }else {
                                sm.setPrinterName("other");
                            }
                            Log.e("s",String.valueOf(sm.printerName()));
                        }
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        } else {
            printerType.check(R.id.tlps);
            ddPrinter.setAdapter(new ArrayAdapter(MainActivity.this,android.R.layout.simple_spinner_dropdown_item,tlpsPrinterNames));
            String xx = sm.printerName();
            // Same restore chain as the TSPL branch of the radio listener. Unknown names, ESC
            // names included, select "Other".
            if("td110".equals(xx)){
                ddPrinter.setSelection(0);
            }else if("td110bt".equals(xx)){
                ddPrinter.setSelection(1);
            }else if("eco80bt".equals(xx)){
                ddPrinter.setSelection(2);
            }else if("md110d".equals(xx)){
                ddPrinter.setSelection(3);
            }else{
                ddPrinter.setSelection(4);
            }
            // Same save chain as the TSPL radio branch. The name it saves decides, at the next
            // button press, whether the eco80bt path is taken.
            ddPrinter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> adapterView, View view, final int i, long l) {
                    Log.e("a",ddPrinter.getSelectedItem().toString());
                    Log.e("a",String.valueOf(check));
                    Log.e("x",sm.printerName());
                    if (check == 0) {
                        Log.e("a","xxx1");
                        check++;
                    } else {
                        if(userInteracted) {
                            Log.e("a","xxx");
                            if(ddPrinter.getSelectedItem() == null){
                                Log.e("x","hereagain2");
                                sm.setPrinterName("td110");
                            }else {
                                if (ddPrinter.getSelectedItem().toString().equals("Blueprint TD 110 D")) {
                                    Log.e("x", "hereagain");
                                    sm.setPrinterName("td110");
                                } else if (ddPrinter.getSelectedItem().toString().equals("Blueprint TD110BT")) {
                                    sm.setPrinterName("td110bt");
                                } else if (ddPrinter.getSelectedItem().toString().equals("Blueprint Eco 80BT")) {
                                    sm.setPrinterName("eco80bt");
                                } else if (ddPrinter.getSelectedItem().toString().equals("Blueprint MD110D")) {
                                    sm.setPrinterName("md110d");
                                } else {
                                    sm.setPrinterName("other");
                                }
                            }
                            Log.e("s",String.valueOf(sm.printerName()));
                        }
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }


        // Restores the paper width radio. A saved width other than 80, 58 or 110 shows 58 but
        // saves nothing until the user picks a width.
        if(sm.paper() == 80) {
            radioType.check(R.id.c80);
        } else if(sm.paper() == 58){
            radioType.check(R.id.c58);
        }else if(sm.paper() == 110){
            radioType.check(R.id.c110);
        }else{
            radioType.check(R.id.c58);
        }

        // Saves the width as soon as a radio is checked; ids outside the three cases are ignored.
        radioType.setOnCheckedChangeListener((radioGroup, id) -> {
            switch (id) {
                case R.id.c80:
                    sm.setPaper(80);
                    break;
                case R.id.c58:
                    sm.setPaper(58);
                    break;
                case R.id.c110:
                    sm.setPaper(110);
                    break;
            }
        });

        // Selects the saved label size by exact text. A value that matches no entry leaves the
        // spinner at its default position and saves nothing.
        ddPaperSize.setAdapter(new ArrayAdapter(MainActivity.this,android.R.layout.simple_spinner_dropdown_item,size));
        if(sm.paperSize().equals("78x60")){
            ddPaperSize.setSelection(0);
        }else if(sm.paperSize().equals("78x100")){
            ddPaperSize.setSelection(1);
        }else if(sm.paperSize().equals("78x120")){
            ddPaperSize.setSelection(2);
        }else if(sm.paperSize().equals("80x80")){
            ddPaperSize.setSelection(3);
        }else if(sm.paperSize().equals("100x100")){
            ddPaperSize.setSelection(4);
        }else if(sm.paperSize().equals("100x150")){
            ddPaperSize.setSelection(5);
        }else if(sm.paperSize().equals("102x127")){
            ddPaperSize.setSelection(6);
        }else if(sm.paperSize().equals("58 Continuous")){
            ddPaperSize.setSelection(7);
        }else if(sm.paperSize().equals("80 Continuous")){
            ddPaperSize.setSelection(8);
        }

        ddPaperSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> adapterView, View view, final int i, long l) {
                // Shares check with ddPrinter. At start-up, whichever spinner reports its first
                // selection first is absorbed by the guard. The other one reaches the
                // userInteracted test, which is still false, so neither spinner overwrites saved
                // values.
                if (check == 0) {
                    Log.e("a","xxx1");
                    check++;
                } else {
                    if(userInteracted) {
                        // Saves the label text together with its width and height. For example,
                        // "100x150" stores width 100 and height 150, which printTspl turns into
                        // 800 by 1200. The two continuous sizes store height 0.
                        if (ddPaperSize.getSelectedItem().toString().equals("78x100")) {
                            sm.setPaperSize("78x100");
                            sm.setPaperWidth(78);
                            sm.setPaperHeight(100);
                        } else if (ddPaperSize.getSelectedItem().toString().equals("78x120")) {
                            sm.setPaperSize("78x120");
                            sm.setPaperWidth(78);
                            sm.setPaperHeight(120);
                        } else if (ddPaperSize.getSelectedItem().toString().equals("80x80")) {
                            sm.setPaperSize("80x80");
                            sm.setPaperWidth(80);
                            sm.setPaperHeight(80);
                        } else if (ddPaperSize.getSelectedItem().toString().equals("100x100")) {
                            sm.setPaperSize("100x100");
                            sm.setPaperWidth(100);
                            sm.setPaperHeight(100);
                        } else if (ddPaperSize.getSelectedItem().toString().equals("100x150")) {
                            sm.setPaperSize("100x150");
                            sm.setPaperWidth(100);
                            sm.setPaperHeight(150);
                        } else if (ddPaperSize.getSelectedItem().toString().equals("102x127")) {
                            sm.setPaperSize("102x127");
                            sm.setPaperWidth(102);
                            sm.setPaperHeight(127);
                        }else if (ddPaperSize.getSelectedItem().toString().equals("58 Continuous")) {
                            sm.setPaperSize("58 Continuous");
                            sm.setPaperWidth(58);
                            sm.setPaperHeight(0);
                        }else if (ddPaperSize.getSelectedItem().toString().equals("80 Continuous")) {
                            sm.setPaperSize("80 Continuous");
                            sm.setPaperWidth(80);
                            sm.setPaperHeight(0);
                        }else if (ddPaperSize.getSelectedItem().toString().equals("78x60")) {
                            sm.setPaperSize("78x60");
                            sm.setPaperWidth(78);
                            sm.setPaperHeight(60);
                        }
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // With no adapter it only shows a warning. With Bluetooth off it asks to enable it and
        // stops, so the user must press again. Otherwise eco80bt opens ConnectDeviceActivity, and
        // every other model, ESC or TSPL, logs the paired devices and opens DeviceListActivity.
        btnConnectPrinter.setOnClickListener(view -> {
            Log.e("a",sm.printerName());
            if (mBluetoothAdapter == null) {
                Toast.makeText(this, "No Bluetooth Adapter Found", Toast.LENGTH_SHORT).show();
            }
            else {
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBTIntent, REQUEST_ENABLE_BT);
                } else {
                    if (sm.printerType().equals("tlps")) {
                        if(sm.printerName().equals("eco80bt")){
                            Intent connectIntentBT = new Intent(getApplicationContext(), ConnectDeviceActivity.class);
                            startActivityForResult(connectIntentBT, REQUEST_CONNECT_DEVICE);
                        }else{
                            ListPairedDevices();
                            Intent connectIntent = new Intent(getApplicationContext(), DeviceListActivity.class);
                            startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
                        }
                    } else {
                        ListPairedDevices();
                        Intent connectIntent = new Intent(getApplicationContext(), DeviceListActivity.class);
                        startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
                    }
                }
            }
        });

        btnClearPrinter.setOnClickListener(view -> {
            // The eco80bt device is also saved in SharePreferecnceUtils and read into deviceInfo and
            // deviceAddress, so it is cleared there as well. The sm device fields are cleared for
            // every type.
            if(sm.printerType().equals("tlps") && sm.printerName().equals("eco80bt")){
                SharePreferecnceUtils.clearDevice(getApplicationContext(), "");
                deviceInfo = "";
                deviceAddress = "";
            }
            sm.setDeviceInfo("");
            sm.setDeviceAddress("");
            txtPrinterConnected.setText("-");
        });

        // Test print, routed three ways: eco80bt through BT and printTspl, other TSPL models
        // through HPRTPrinterHelper, and ESC models through MyService and print().
        btnTestPrinter.setOnClickListener(view -> {
            Log.e("a","xxx23");
            if (sm.printerType().equals("tlps")) {
                Log.e("a","xxx22");
                    if(sm.printerName().equals("eco80bt")){
                        // Already connected: prints at once, without waiting for printOnConnect.
                        if(BT.isConnected()){
                            //print
                            printTspl();
                        }else{
                            // No remembered eco80bt device: once Bluetooth is on, the user is sent
                            // to pick one.
                            if (deviceAddress.equals("")) {
                                if (mBluetoothAdapter == null) {
                                    Toast.makeText(this, "No Bluetooth Adapter Found", Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    if (!mBluetoothAdapter.isEnabled()) {
                                        Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                        startActivityForResult(enableBTIntent, REQUEST_ENABLE_BT);
                                    } else {
                                        Intent connectIntentBT = new Intent(getApplicationContext(), ConnectDeviceActivity.class);
                                        startActivityForResult(connectIntentBT, REQUEST_CONNECT_DEVICE);
                                    }
                                }

                            }else{
                                // Looks for the remembered MAC among bonded devices only; if none
                                // matches, nothing connects and nothing prints. On a match, the
                                // old link is dropped, printOnConnect is set again, and the label
                                // prints from its onConnected once conn succeeds.
                                BT.scanDevices();
                                Set<BluetoothDevice> pairedDevices = CXBlueTooth.getInstance().getBondedDevices();
                                if (pairedDevices.size() > 0) {
                                    for (BluetoothDevice device : pairedDevices) {
                                        if (deviceAddress.equals(device.getAddress())) {
                                            DeviceScanBean data = new DeviceScanBean(device, 0, new byte[]{});
                                            Log.e("xxx", "data==" + new Gson().toJson(data));
                                            BT.disconnect();
                                            BT.setBlueToothListener(printOnConnect);
                                            BT.conn(data.getBluetoothDevice());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else {
                        try {
                            // PortOpen is given "Bluetooth," followed by the saved address. Only
                            // status 0 goes on to print; any other status shows nothing to the
                            // user.
                            int status = HPRTPrinterHelper.PortOpen("Bluetooth," + sm.deviceAddress());
                            // The click already runs on the UI thread, so this block runs at once.
                            // The dialog stays up until handler dismisses it.
                            runOnUiThread(() -> {
                                if (status == 0) {
                                    pd.setMessage("Connecting...");
                                    pd.setCancelable(false);
                                    pd.show();
                                    try {
                                        // Prints the saved name, the address and "OK" as three
                                        // text lines after CLS.
                                        HPRTPrinterHelper.printAreaSize("12", "12");
                                        HPRTPrinterHelper.CLS();
                                        HPRTPrinterHelper.printText("0", "0", "0", "0", "0", "1", sm.deviceInfo());
                                        HPRTPrinterHelper.printText("0", "0", "0", "0", "0", "1", sm.deviceAddress());
                                        HPRTPrinterHelper.printText("0", "0", "0", "0", "0", "1", "OK");
                                        // A Print result of -1 sends 0, and any other value sends
                                        // 1, which handler treats as success. An exception
                                        // anywhere in this block also sends 0.
                                        int status2 = HPRTPrinterHelper.Print("1", "1");
                                        if (status2 != -1) {
                                            handler.sendEmptyMessage(1);
                                        } else {
                                            handler.sendEmptyMessage(0);
                                        }
                                    } catch (Exception e) {
                                        handler.sendEmptyMessage(0);
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
            } else {
                Log.e("a","xxx23");
                // Fetched again here; the TSPL branches use the adapter fetched in onCreate.
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter != null) {
                    if (mBluetoothAdapter.isEnabled()) {
                        // While MyService.macAddress is null and an address is saved, MyService is
                        // started with a "Device" Bundle holding "DeviceAddress" and "deviceInfo",
                        // and mReceiver waits for its broadcast before printing. With no saved
                        // address, the device list opens instead.
                        if (MyService.macAddress == null) {
                            if (!sm.deviceAddress().equals("")) {
                                Bundle b = new Bundle();
                                b.putString("DeviceAddress", sm.deviceAddress());
                                b.putString("deviceInfo", sm.deviceInfo());
                                Intent svc = new Intent(getApplicationContext(), MyService.class);
                                svc.putExtra("Device", b);
                                startService(svc);
                                registerMyReceiver();
                            } else {
                                ListPairedDevices();
                                Intent connectIntent = new Intent(getApplicationContext(), DeviceListActivity.class);
                                startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
                            }
                        } else {
                            // Only STATE_CONNECTED prints directly. Any other state restarts
                            // MyService with the saved address and waits for its broadcast.
                            if (MyService.mState == MyService.STATE_CONNECTED) {
                                pd.setMessage("Printing...");
                                pd.setCancelable(false);
                                pd.show();
                                print();
                            } else {
                                Bundle b = new Bundle();
                                b.putString("DeviceAddress", sm.deviceAddress());
                                b.putString("deviceInfo", sm.deviceInfo());
                                Intent svc = new Intent(getApplicationContext(), MyService.class);
                                svc.putExtra("Device", b);
                                startService(svc);
                                registerMyReceiver();
                            }
                        }
                    } else {
                        Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBTIntent, REQUEST_ENABLE_BT);
                    }
                }
            }
        });

        // The checkbox shows the overlay permission as it stands at start-up. While the permission
        // is missing, any toggle opens the system settings screen; once it is granted, toggling
        // does nothing.
        if (Settings.canDrawOverlays(this)) {
            drawApps.setChecked(true);
        } else {
            drawApps.setChecked(false);
        }
        drawApps.setOnCheckedChangeListener((compoundButton, b) -> {
            if (!Settings.canDrawOverlays(this)) {
                Intent myIntent1 = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(myIntent1, 0);
            }
        });
        // Receives the result of the HPRT test print. 1 means success; any other value shows a
        // "Cannot Connect to Printer" alert. The progress dialog is dismissed either way. It is
        // assigned after the button listeners that use it, which works because clicks arrive only
        // after onCreate returns.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what != 1){
                    AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                    alert.setTitle("Alert");
                    alert.setMessage("Cannot Connect to Printer");
                    alert.setCancelable(false).setPositiveButton(
                            "OK",
                            (dialog, id) -> {
                                dialog.dismiss();
                            });
                    AlertDialog alertDlg = alert.create();
                    alertDlg.show();
                }
                pd.dismiss();
            }
        };
        // The version label is fixed text, not read from the package.
        txtVersion.setText("Version : 3.7");
        // Asks to turn Bluetooth on at start-up; a refusal only produces the toast in
        // onActivityResult.
        if(mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBTIntent, REQUEST_ENABLE_BT);
        }
        if (sm.printerType().equals("tlps")) {
            if(sm.printerName().equals("eco80bt")){
                // Logs data received from the printer. Only the first actualDataLen bytes, as
                // counted by ByteUtil, are copied and decoded as UTF-8.
                cxcomm.recv((data, command) -> {
                    try {
                        int actualDataLen = ByteUtil.returnActualLength(data);
                        byte[] content = new byte[actualDataLen];
                        System.arraycopy(data, 0, content, 0, actualDataLen);
                        Log.e("TAG", "actualDataLen:" + actualDataLen + "content==" + new String(content, "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                });
                // Installed only when eco80bt is the saved model at start-up, so that a connection
                // completing while this screen is up prints the test label.
                BT.setBlueToothListener(printOnConnect);
                // The saved device is JSON for DeviceScanBean, shown as name and MAC on two lines.
                // If parsing fails, deviceInfo and deviceAddress keep their previous values; while
                // they are empty, the test button asks for a device.
                String source = SharePreferecnceUtils.getConnectDevice(getApplicationContext());
                Log.e("source",source);
                Log.e("conn",String.valueOf(BT.isConnected()));
                if (!TextUtils.isEmpty(source)) {
                    Log.e("a","here");
                    try {
                        deviceScanBeanSharePre = new Gson().fromJson(source, DeviceScanBean.class);
                        txtPrinterConnected.setText(deviceScanBeanSharePre.getDeviceName() + "\r\n" + deviceScanBeanSharePre.getMacAddress());
                        deviceInfo = deviceScanBeanSharePre.getDeviceName();
                        deviceAddress = deviceScanBeanSharePre.getMacAddress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else{
                    txtPrinterConnected.setText("-");
                }
            }else{
                // ESC printers and the other TSPL models share the sm device fields. These are
                // shown as name and address on one line, or as "-" when nothing is saved.
                if(sm.deviceAddress().equals("")) {
                    txtPrinterConnected.setText("-");
                }else{
                    txtPrinterConnected.setText(sm.deviceInfo() + " " + sm.deviceAddress());
                }
            }
        } else {
            if(sm.deviceAddress().equals("")) {
                txtPrinterConnected.setText("-");
            }else{
                txtPrinterConnected.setText(sm.deviceInfo() + " " + sm.deviceAddress());
            }
        }
    }

    /**
     * Handles one MyService result per registration. It unregisters itself on either outcome, so
     * each test press that starts the service registers it again. On "Connected" it shows the
     * printing dialog, which print() dismisses when it finishes.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra("result");
            pd.dismiss();
            if (state.equals("Connected")) {
                unregisterReceiver(mReceiver);
                    pd.setMessage("Printing...");
                    pd.setCancelable(false);
                    pd.show();
                    print();
            } else {
                unregisterReceiver(mReceiver);
                AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                alert.setTitle("Alert");
                alert.setMessage("Cannot connect to bluetooth device");
                alert.setPositiveButton(android.R.string.yes, (dialog, which) -> dialog.dismiss());
                alert.show();
            }
        }
    };

    /**
     * A failure to register is only logged; that test press then gets no result callback.
     */
    private void registerMyReceiver() {
        try {
            IntentFilter intentToReceiveFilter = new IntentFilter();
            intentToReceiveFilter.addAction(BROADCAST_ACTION);
            registerReceiver(mReceiver, intentToReceiveFilter);
        } catch (Exception rre) {
            rre.printStackTrace();
        }
    }

    /**
     * Prints the eco80bt test label from deviceInfo and deviceAddress. The print area uses the
     * saved paper size times 8, so 78x100 gives 624 by 800, and a continuous size gives height 0.
     * The three lines sit at y 50, 90 and 130, each ending in a newline, and Print(1, 1) is called
     * last.
     */
    public void printTspl() {
        Log.e("aaa", "HERE2");
        CXTspl cxTspl = CXTspl.getInstance(cxcomm,0);
        cxTspl.PrintAreaSize(0, 200,  200, sm.paperWidth()*8, sm.paperHeight()*8,1);
        cxTspl.Cls();
        cxTspl.Text(248, 50, CXTspl.FONTTYPE.FONT_2, CXTspl.ROTATION.ROTATION_0, CXTspl.FONTMUL.MUL_1, CXTspl.FONTMUL.MUL_1, deviceInfo+"\n");
        cxTspl.Text(176, 90, CXTspl.FONTTYPE.FONT_2, CXTspl.ROTATION.ROTATION_0, CXTspl.FONTMUL.MUL_1, CXTspl.FONTMUL.MUL_1, deviceAddress+"\n");
        cxTspl.Text(341, 130, CXTspl.FONTTYPE.FONT_2, CXTspl.ROTATION.ROTATION_0, CXTspl.FONTMUL.MUL_1, CXTspl.FONTMUL.MUL_1, "OK\n");
        cxTspl.Print(1, 1);
    }

    // print text
    public void print() {
        // Writes the ESC test receipt through MyService, in this order. The first three bytes are
        // the same centre-align command printCustom uses for align 1. Then come the name, the
        // address and "OK", each followed by two line feeds, the slogan via printCustom, the logo
        // fitted into 200 by 40 and encoded by Utils.decodeBitmap, and four line feeds. It
        // dismisses pd, which both callers show before calling it. Strings are encoded with the
        // platform default charset.
        Log.e("aaa", "HERE");
        byte[] format = new byte[]{27, 97, 1};
        MyService.write(format);
        MyService.write(sm.deviceInfo().getBytes());
        byte[] newl = new byte[]{0x0a, 0x0a};
        MyService.write(newl);
        MyService.write(sm.deviceAddress().getBytes());
        MyService.write(newl);
        MyService.write("OK".getBytes());
        MyService.write(newl);
        printCustom("Urusan Ngeprint Pakai BLUEPRINT", 1, 1);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        // Fitted while keeping its aspect ratio, so the result may be narrower or shorter than 200
        // by 40.
        bmp = scale(bmp, 200, 40);
        byte[] command = Utils.decodeBitmap(bmp);
        MyService.write(command);
        byte[] newl2 = new byte[]{0x0a, 0x0a, 0x0a, 0x0a};
        MyService.write(newl2);
        pd.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mReceiver unregisters itself on a result; one still waiting for it goes with the screen.
        try {
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }

    @Override
    public void onResume() {
        // Refreshes the printer label each time the screen comes back, for example from a device
        // picker, using the same rules as the end of onCreate. Unlike onCreate, it does not
        // install printOnConnect or the recv callback.
        super.onResume();
        if (sm.printerType().equals("tlps")) {
            if(sm.printerName().equals("eco80bt")){
                String source = SharePreferecnceUtils.getConnectDevice(getApplicationContext());
                Log.e("source",source);
                if (!TextUtils.isEmpty(source)) {
                    Log.e("a","here");
                    try {
                        deviceScanBeanSharePre = new Gson().fromJson(source, DeviceScanBean.class);
                        txtPrinterConnected.setText(deviceScanBeanSharePre.getDeviceName() + "\r\n" + deviceScanBeanSharePre.getMacAddress());
                        deviceInfo = deviceScanBeanSharePre.getDeviceName();
                        deviceAddress = deviceScanBeanSharePre.getMacAddress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else{
                    txtPrinterConnected.setText("-");
                }
            }else{
                if(sm.deviceAddress().equals("")) {
                    txtPrinterConnected.setText("-");
                }else{
                    txtPrinterConnected.setText(sm.deviceInfo() + " " + sm.deviceAddress());
                }
            }
        } else {
            if(sm.deviceAddress().equals("")) {
                txtPrinterConnected.setText("-");
            }else{
                txtPrinterConnected.setText(sm.deviceInfo() + " " + sm.deviceAddress());
            }
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the enable-Bluetooth request is handled; the device pickers and the overlay screen
        // return here with nothing done.
        if(requestCode == REQUEST_ENABLE_BT){
            // When the request to enable Bluetooth returns
            if(resultCode != Activity.RESULT_OK) {
                // User did not enable Bluetooth or an error occurred
                Toast.makeText(this, "Cannot enable bluetooth", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only logs the paired devices. The caller must already have checked that mBluetoothAdapter is
     * not null.
     */
    private void ListPairedDevices() {
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                Log.v("TAG", "PairedDevices: " + device.getName() + "  " + device.getAddress());
            }
        }
    }

    /**
     * This is the only place userInteracted is set, and nothing shown resets it. After the first
     * touch or key press, every later spinner callback past the check guard writes settings.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        userInteracted = true;
    }

    /**
     * Returns false at the first permission that is not granted. A null context, a null array or
     * an empty array gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Writes a print-mode command for size 0 to 3, an alignment command for align 0 to 2, then the
     * text and one line feed. A size or align outside those ranges writes no command, so the
     * printer keeps its previous setting for it.
     */
    public void printCustom(String msg, int size, int align) {
        // ESC ! print mode for each size
        byte[] cc = new byte[]{0x1B, 0x21, 0x03};  // size 0
        byte[] bb = new byte[]{0x1B, 0x21, 0x08};  // size 1
        byte[] bb1 = new byte[]{0x1B, 0x21, 0x20}; // size 2
        byte[] bb2 = new byte[]{0x1B, 0x21, 0x10}; // size 3
        switch (size) {
            case 0:
                MyService.write(cc);
                break;
            case 1:
                MyService.write(bb);
                break;
            case 2:
                MyService.write(bb1);
                break;
            case 3:
                MyService.write(bb2);
                break;
        }
        switch (align) {
            case 0:  //left align
                byte[] cc_left = new byte[]{0x1B, 0x61, 0};
                MyService.write(cc_left);
                break;
            case 1:  //center align
                byte[] cc_center = new byte[]{0x1B, 0x61, 1};
                MyService.write(cc_center);
                break;
            case 2:  //right align
                byte[] cc_right = new byte[]{0x1B, 0x61, 2};
                MyService.write(cc_right);
                break;
        }
        MyService.write(msg.getBytes());
        MyService.write(new byte[]{0x0A});
    }

    /**
     * Renders the text in black on white into a bitmap, wrapped and centred in a layout 384 pixels
     * wide. The bitmap is the layout size plus length pixels of width and padding pixels of
     * height. Type 1 is bold, type 2 is italic, and anything else is the default face.
     */
    public Bitmap textAsBitmap(String text, float textSize, int textColor, int length, int padding, int type) {
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(textSize);
        if (type == 1)
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        else if (type == 2)
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
        else
            textPaint.setTypeface(Typeface.DEFAULT);

        StaticLayout myStaticLayout = new StaticLayout(text, textPaint, 384, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
        int width = myStaticLayout.getWidth();
        int height = myStaticLayout.getHeight();
        // The layout is drawn at the top-left, so the extra length and padding stay white along
        // the right and bottom edges.
        Bitmap image = Bitmap.createBitmap(width + length, height + padding, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(image);
        c.translate(0, 0);
        c.drawColor(Color.WHITE);
        myStaticLayout.draw(c);
        Log.e("s", text);
        Log.d("textAsBitmap", String.format("1:%d\u00a0%d", width, height));
        return image;

    }

    /**
     * Fits source inside widthNew by heightNew while keeping its aspect ratio; the larger shrink
     * ratio decides. For example, a 400x100 image fitted into 200x40 gives ratioX 2 and ratioY
     * 2.5, so the height becomes 40 and the width (int)(40 / 100 * 400) = 160.
     */
    public Bitmap scale(Bitmap source, int widthNew, int heightNew) {
        Bitmap scaledBitmap;
        float targetHeight;
        float targetWidth;
        float imageHeight = source.getHeight();
        float imageWidth = source.getWidth();
        float ratioX = imageWidth / widthNew;
        float ratioY = imageHeight / heightNew;

        // Equal ratios also take this branch. For example, 400x50 into 200x40 gives ratioX 2
        // against ratioY 1.25, so the width is 200 and the height (int)(200 / 400 * 50) = 25.
        if (ratioX >= ratioY) {
            targetHeight = (int) (widthNew / imageWidth * imageHeight);
            targetWidth = widthNew;
        } else {
            targetHeight = heightNew;
            targetWidth = (int) (heightNew / imageHeight * imageWidth);
        }
        scaledBitmap = Bitmap.createBitmap((int) targetWidth, (int) targetHeight, Bitmap.Config.ARGB_8888);
        // Scale the image around its centre
        float scaleX = targetWidth / source.getWidth();
        float scaleY = targetHeight / source.getHeight();
        // Scaling about the bitmap's centre, with the source drawn so that its own centre sits on
        // that point, maps the source edges onto 0 and the target size: pivotX ± scaleX * width /
        // 2 is 0 and targetWidth.
        float pivotX = targetWidth / 2;
        float pivotY = targetHeight / 2;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotX, pivotY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(matrix);
        // FILTER_BITMAP_FLAG smooths the image as it is scaled down.
        canvas.drawBitmap(source, pivotX - source.getWidth() / 2, pivotY - source.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;

    }
}
