/*
 * Shows a PDF or image file named by the FILE extra and prints it over Bluetooth by one of three
 * routes, chosen from the saved printer type and name. onCreate renders the first PDF page or
 * decodes the image on a background thread, saves it as temp_file.png for cropping, reads any
 * barcode in it and sets up the controls the chosen route needs. The print button then goes to
 * printTspl for the eco80bt printer through CXTspl, to printTD for other tlps printers through
 * HPRTPrinterHelper, or to print, which writes ESC/POS bytes through MyService once the service
 * reports a connection. printData holds a decoded or cropped image and, while set, is printed
 * instead of the PDF pages. bitmaps holds the rendered pages that the watermark controls recolour
 * and printTspl later sends.
 */
package com.norvaza.printerservice;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.google.zxing.multi.MultipleBarcodeReader;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.theartofdev.edmodo.cropper.CropImage;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import site.cyrero.lib.CXComm;
import site.cyrero.lib.bluetooth.CXBlueTooth;
import site.cyrero.lib.bluetooth.listener.IBlueToothListener;
import site.cyrero.lib.tspl.CXTspl;
import site.cyrero.lib.utils.ByteUtil;

import tspl.HPRTPrinterHelper;

public class PreviewActivity extends AppCompatActivity {

    /**
     * Print width in printer dots, picked from sm.paperWidth() in onCreate. A paper width not
     * listed there leaves it at 0. Every route scales its image to this width before sending it.
     */
    int width = 0;
    ProgressDialog pd;
    ImageView imageView;
    CheckBox chPrintBarcode;
    TextView txtVersion;
    TextView txtBarcode;
    ImageView imgBarcode;
    LinearLayout layoutBarcode;
    SettingManager sm;
    /**
     * Created only for tlps printers other than eco80bt. printTD sends it 1 when Print did not
     * return -1 and 0 otherwise, and it dismisses the dialog in both cases.
     */
    Handler handler;
    /**
     * The input file under the app's data directory. Its extension decides between the PDF and the
     * image path, both here in onCreate and again in each print method.
     */
    File file;
    RelativeLayout layoutPrint;
    LinearLayout layoutThreshold;
    LinearLayout layoutCod1;
    LinearLayout layoutCod2;
    String filePath=null;
    /**
     * Set by the checkbox. When true, print writes the barcode text and a CODE_128 image ahead of
     * the page.
     */
    boolean printBarcode = false;
    /**
     * mReceiver is registered for this action and reads its "result" extra to learn whether
     * MyService connected.
     */
    public static final String BROADCAST_ACTION = "com.norvaza.mobileprint";
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Single image to print. The image path in onCreate and a successful crop set it; while it is
     * non-null every print route prints it instead of PDF pages.
     */
    Bitmap printData = null;
    /**
     * Text of the first barcode detectBarCode found, or empty when none. It is written on the
     * loader thread and read on the main thread.
     */
    String barcode = "";
    SeekBar volumeSeekBar;
    TextView thresholdTextView;
    private CXBlueTooth BT;
    private CXComm cxcomm;
    /**
     * Written by the slider on the main thread and read by printTspl on the print thread.
     */
    int thresholdValue;
    SeekBar codSeekBar;
    TextView codTextView;
    String deviceInfo="";
    /**
     * MAC of the last eco80bt device, read from SharePreferecnceUtils in onCreate. While it is
     * empty the print button asks the user to pick a device instead of reconnecting.
     */
    String deviceAddress="";
    /**
     * Rendered PDF pages, set by the loader thread in onCreate. The watermark controls recolour
     * these bitmaps in place and printTspl reuses them, so edits seen in the preview reach the
     * printer on that route.
     */
    List<Bitmap> bitmaps;
    EditText codEditValue;
    /**
     * Grey level, 0..255 with default 200, that setCoordinates paints over the selected watermark
     * pixels.
     */
    int cod_thresholdValue;

    int mCC;
    /**
     * ARGB pixels of each page, copied by getCoordinates. setCoordinates edits these arrays by
     * index and writes them back, so they must come from the same call that produced
     * pixelCoordinates.
     */
    int[][] pagePixels;
    /**
     * Grey level treated as the watermark: a pixel is selected only when red, green and blue all
     * equal it. It is 204 until a number is typed into codEditValue.
     */
    int waterMarkThreshold;
    /**
     * For each page, the indexes into that page's pixel array of the selected watermark pixels. It
     * stays null until initialSelection has run on loaded pages.
     */
    int[][] pixelCoordinates;

    /**
     * Waits for MyService's connection broadcast after registerMyReceiver. It unregisters itself
     * on either outcome, so every new connection attempt has to register it again before starting
     * the service.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bluetoothStatus = intent.getStringExtra("result");
            pd.dismiss();
            // Any status other than "Connected" counts as a failed connection and ends in the
            // alert.
            if(bluetoothStatus.equals("Connected"))
            {
                // Unregistering before printing keeps a later broadcast from starting a second
                // print of the same job.
                unregisterReceiver(mReceiver);
                pd.setMessage("Printing...");
                pd.setCancelable(false);
                pd.show();
                print();
            }
            else
            {
                pd.dismiss();
                unregisterReceiver(mReceiver);
                new AlertDialog.Builder(PreviewActivity.this)
                        .setTitle("Alert")
                        .setMessage("Cannot connect to bluetooth device")
                        .setPositiveButton(android.R.string.yes, (dialogInterface, i) ->
                                dialogInterface.dismiss())
                        .show();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        // The PDFBox resource loader is initialised before the loader thread below can open a PDF.
        PDFBoxResourceLoader.init(getApplicationContext());

        sm = new SettingManager(this);

        // Only tlps printers get the CXBlueTooth singleton. For other types BT and cxcomm stay
        // null, so every use of them sits behind the same printerType check.
        if(sm.printerType().equals("tlps")) {
            cxcomm = CXBlueTooth.getInstance();
            BT = (CXBlueTooth)cxcomm;
        }

        pd = new ProgressDialog(this);
        layoutThreshold = findViewById(R.id.regthreshold);
        layoutCod1 = findViewById(R.id.codvalue);
        layoutCod2 = findViewById(R.id.codThreshold);
        layoutPrint = findViewById(R.id.activity_print);
        layoutBarcode = findViewById(R.id.barcode);
        txtBarcode = findViewById(R.id.txtBarcode);
        imgBarcode = findViewById(R.id.imgBarcode);
        imageView = findViewById( R.id.imageView );
        chPrintBarcode = findViewById(R.id.chPrintBarcode);
        txtVersion = findViewById(R.id.txtVersion);

        volumeSeekBar = findViewById(R.id.volumeSeekBar);
        thresholdTextView = findViewById(R.id.thresholdTextView);
        codSeekBar = findViewById(R.id.codSeekBar);
        codTextView = findViewById(R.id.codTextView);
        codEditValue = findViewById(R.id.codEditValue);

        // Maps paper width in mm to print width: 58 gives 384, 78 and 80 give 576, 100 and 102
        // give 750, and 110 gives 752. Any other value keeps width at 0.
        if(sm.paperWidth() == 58)
        {
            width = 384;
        }
        else if(sm.paperWidth() == 80)
        {
            width = 576;
        }
        else if(sm.paperWidth() == 110)
        {
            width = 752;
        }else if(sm.paperWidth() == 78)
        {
            width = 576;
        }
        else if(sm.paperWidth() == 100)
        {
            width = 750;
        }
        else if(sm.paperWidth() == 102)
        {
            width = 750;
        }

        waterMarkThreshold = 204;

        // FILE is a path relative to /data/data/<package>. Without it only the "File Not Found"
        // alert is shown and nothing is loaded.
        filePath = getIntent().getStringExtra("FILE");
        if(filePath!=null)
        {
            String root = "/data/data/"+this.getPackageName();
            file = new File(root,filePath);
            // The extension comes from the file URI. Any extension containing "pdf" takes the PDF
            // path, and everything else is decoded as an image.
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            if(extension.contains("pdf")) {

                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // PDF rendering and barcode detection run on this thread. Only the preview
                        // and the watermark selection are posted to the main thread, once the page
                        // is saved and its barcode read.
                        try {
                            // For eco80bt the pages kept in bitmaps are the ones later recoloured
                            // and printed, so they are rendered with pdfToBitmap and the print
                            // width. Every other printer uses pdfToBitmap2 with 1200 here only for
                            // the preview, because printTD and print render the file again when
                            // printing.
                            if(sm.printerType().equals("tlps")) {
                                if (sm.printerName().equals("eco80bt")) {
                                    bitmaps = Utility.pdfToBitmap(PreviewActivity.this, file, "1-50",width);
                                } else {
                                    bitmaps = Utility.pdfToBitmap2(PreviewActivity.this, file, "1-50",1200);
                                }
                            }else
                            {
                                bitmaps = Utility.pdfToBitmap2(PreviewActivity.this, file, "1-50",1200);
                            }

                            // Only the first page is saved for the crop button and searched for a
                            // barcode.
                            saveMyBitmap(bitmaps.get(0),"temp_file");
                            Log.e("barcode",detectBarCode(bitmaps.get(0)));
                            barcode = detectBarCode(bitmaps.get(0));

                            runOnUiThread(() -> {
                                imageView.setImageBitmap(zoomImg(bitmaps.get(0),bitmaps.get(0).getWidth(),bitmaps.get(0).getHeight()));
                                // initialSelection runs here on the main thread after bitmaps is
                                // set, so pixelCoordinates is ready before the watermark slider is
                                // used on a PDF.
                                if(sm.printerType().equals("tlps")) {
                                    if (sm.printerName().equals("eco80bt")) {
                                        initialSelection();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

            }else
            {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // Decoding and barcode detection run on this thread, as for a PDF. Only the
                        // preview is posted to the main thread.
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // inSampleSize 2 decodes at half width and half height. For example, a
                            // 2000 x 3000 photo becomes 1000 x 1500, a quarter of the pixels, and
                            // this smaller copy is what gets printed.
                            options.inSampleSize = 2;
                            options.inJustDecodeBounds = false;
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            options.inDither = true;

                            printData = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                            // Saved as temp_file.png, like a PDF's first page, for the crop button.
                            saveMyBitmap(printData,"temp_file");
                            Log.e("barcode",detectBarCode(printData));
                            barcode = detectBarCode(printData);

                            runOnUiThread(() -> imageView.setImageBitmap(printData));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Alert");
            builder.setMessage("File Not Found");
            builder.setCancelable(false)
                    .setPositiveButton("OK", (dialogInterface, i) -> dialogInterface.dismiss());
            builder.create().show();
        }

        mCC = sm.cc();

        // printBarcode is still false at this point, and barcode is only filled in later by the
        // loader thread. So on creation this hides the barcode panel, and the checkbox listener
        // below shows it.
        if(printBarcode)
        {
            if(!barcode.equals("")) {
                txtBarcode.setText(barcode);
                layoutBarcode.setVisibility(View.VISIBLE);
                MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                try {
                    BitMatrix bitMatrix = multiFormatWriter.encode(barcode, BarcodeFormat.CODE_128, 800, 100);
                    BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                    Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                    imgBarcode.setImageBitmap(bitmap);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            layoutBarcode.setVisibility(View.GONE);
        }

        // Checking the box shows the detected text and an 800 x 100 CODE_128 preview. If detection
        // has not finished or found nothing, barcode is empty and the panel stays hidden, though
        // printBarcode is still set.
        chPrintBarcode.setOnCheckedChangeListener((compoundButton, b) -> {
            if(b)
            {
                printBarcode = true;
                if(!barcode.equals("")) {
                    txtBarcode.setText(barcode);
                    layoutBarcode.setVisibility(View.VISIBLE);
                    MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                    try {
                        BitMatrix bitMatrix = multiFormatWriter.encode(barcode, BarcodeFormat.CODE_128, 800, 100);
                        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                        Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                        imgBarcode.setImageBitmap(bitmap);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                layoutBarcode.setVisibility(View.GONE);
                printBarcode = false;
            }
        });


        //CROP DATA
        AppCompatButton btnCrop = findViewById(R.id.btnCrop);
        // Crops the temp_file.png written by saveMyBitmap. The cropped image comes back in
        // onActivityResult and replaces printData.
        btnCrop.setOnClickListener(view -> {
            if(sm.isValid()) {
                String root = "/data/data/" + PreviewActivity.this.getPackageName();
                Uri uri = Uri.fromFile(new File(root, "temp_file.png"));
                CropImage.activity(uri).start(PreviewActivity.this);
            }else
            {
                new AlertDialog.Builder(this)
                        .setTitle("Alert")
                        .setMessage("Anda tidak dapat mengakses fitur ini")
                        .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> dialogInterface.dismiss())
                        .show();
            }
        });


        //PRINT DATA
        AppCompatButton btnPrint = findViewById(R.id.btnPrint);
        btnPrint.setOnClickListener(view -> {

            if(sm.isValid())
            {
                if(sm.printerType().equals("tlps")) 
                {
                    if (sm.printerName().equals("eco80bt"))
                    {
                        // With a live link, printTspl is run on a worker thread, and the dialog is
                        // shown through runOnUiThread because this thread may not touch views.
                        if (BT.isConnected())
                        {
                            new Thread() {
                                @Override
                                public void run() {
                                    runOnUiThread(() -> {
                                        pd.setMessage("Printing...");
                                        pd.setCancelable(false);
                                        pd.show();
                                    });
                                    printTspl();
                                }
                            }.start();
                        } else
                        {
                            // With no remembered device, Bluetooth is switched on first or
                            // ConnectDeviceActivity is opened so the user can pick a printer.
                            if(deviceAddress.equals(""))
                            {
                                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                if (mBluetoothAdapter == null)
                                {
                                    Toast.makeText(this, "No Bluetooth Adapter Found", Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    if (!mBluetoothAdapter.isEnabled())
                                    {
                                        Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                        startActivityForResult(enableBTIntent, REQUEST_ENABLE_BT);
                                    }
                                    else
                                    {
                                        Intent intent = new Intent(getApplicationContext(), ConnectDeviceActivity.class);
                                        startActivityForResult(intent, REQUEST_CONNECT_DEVICE);
                                    }
                                }
                            }
                            else
                            {
                                // Reconnects to the bonded device whose MAC equals deviceAddress,
                                // dropping any current link first. Printing then starts from
                                // onConnected in the listener set below. If no bonded device
                                // matches, nothing is printed.
                                BT.scanDevices();
                                Set<BluetoothDevice> bluetoothDevices = CXBlueTooth.getInstance().getBondedDevices();
                                if (bluetoothDevices.size() > 0) {
                                    for (BluetoothDevice bluetoothDevice : bluetoothDevices) {
                                        if(deviceAddress.equals(bluetoothDevice.getAddress()))
                                        {
                                            DeviceScanBean deviceScanBean = new DeviceScanBean(bluetoothDevice, 0, new byte[0]);
                                            Log.e("xxx", "data==" + new Gson().toJson(deviceScanBean));
                                            BT.disconnect();
                                            BT.conn(deviceScanBean.getBluetoothDevice());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        // Other tlps printers use HPRTPrinterHelper with the saved
                        // sm.deviceAddress(). A port that is already open is reused. Otherwise
                        // PortOpen is tried, and a result of 0 leads to printing while any other
                        // result shows an alert.
                        pd.setMessage("Connecting...");
                        pd.setCancelable(false);
                        pd.show();

                        // The port is opened and the image printed on this thread. Dialog changes
                        // are posted to the main thread.
                        new Thread(() -> {
                            try {
                                // The port is not closed after printing in this class, so the next
                                // print on this route finds it still open.
                                if (HPRTPrinterHelper.IsOpened()) {

                                    runOnUiThread(() -> {
                                        pd.setMessage("Printing...");
                                        pd.setCancelable(false);
                                        pd.show();
                                    });
                                    printTD();
                                } else {

                                    int m_nPortResult = HPRTPrinterHelper.PortOpen("Bluetooth," + sm.deviceAddress());
                                    if (m_nPortResult == 0) {

                                        runOnUiThread(() -> {
                                            pd.setMessage("Printing...");
                                            pd.setCancelable(false);
                                            pd.show();
                                        });
                                        printTD();
                                    } else {
                                        runOnUiThread(() -> {
                                            pd.dismiss();
                                            new AlertDialog.Builder(this)
                                                    .setTitle("Alert")
                                                    .setMessage("Tidak dapat connect ke printer")
                                                    .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> dialogInterface.dismiss())
                                                    .show();
                                        });

                                    }
                                }
                            } catch (Exception e) {
                                runOnUiThread(() -> {
                                    pd.dismiss();
                                    new AlertDialog.Builder(this)
                                            .setTitle("Alert")
                                            .setMessage("Tidak dapat connect ke printer")
                                            .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> dialogInterface.dismiss())
                                            .show();
                                });
                                e.printStackTrace();
                            }
                        }).start();
                    }
                }
                else
                {
                    // Every other printer type prints through MyService. With Bluetooth off, the
                    // enable request continues in onActivityResult. With no adapter at all the
                    // click does nothing.
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // If BT is not on, request that it be enabled.
                    if (mBluetoothAdapter != null) {
                        if (!mBluetoothAdapter.isEnabled()) {
                            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                        } else {
                            // A null MyService.macAddress means the service has no device yet. A
                            // saved address starts MyService with it and waits for mReceiver; with
                            // none saved, the user picks a device in DeviceListActivity.
                            if (MyService.macAddress == null) {
                                if (!sm.deviceAddress().equals("")) {
                                    pd.setMessage("Connecting...");
                                    pd.setCancelable(false);
                                    pd.show();
                                    String address, info;
                                    address = sm.deviceAddress();
                                    info = sm.deviceInfo();

                                    Log.e("a", address);
                                    Log.e("b", info);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("DeviceAddress", address);
                                    bundle.putString("deviceInfo", info);

                                    Intent service = new Intent(getApplicationContext(), MyService.class);
                                    service.putExtra("Device", bundle);
                                    startService(service);
                                    // Registered after startService on each attempt, since
                                    // mReceiver unregisters itself after one result.
                                    registerMyReceiver();
                                } else {
                                    ListPairedDevices();
                                    Intent connectIntent = new Intent(getApplicationContext(), DeviceListActivity.class);
                                    startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
                                }
                            } else {
                                // Only STATE_CONNECTED prints directly. Any other state starts
                                // the service again and waits for the broadcast.
                                if (MyService.mState == MyService.STATE_CONNECTED) {
                                    Log.e("e", "connect");
                                    pd.setMessage("Printing...");
                                    pd.setCancelable(false);
                                    pd.show();
                                    print();
                                } else {
                                    pd.setMessage("Connecting...");
                                    pd.setCancelable(false);
                                    pd.show();
                                    String address, info;
                                    address = sm.deviceAddress();
                                    info = sm.deviceInfo();

                                    Bundle bundle = new Bundle();
                                    bundle.putString("DeviceAddress", address);
                                    bundle.putString("deviceInfo", info);

                                    Intent service = new Intent(getApplicationContext(), MyService.class);
                                    service.putExtra("Device", bundle);
                                    startService(service);
                                    registerMyReceiver();
                                }
                            }
                        }
                    }
                }
            }else
            {
                new AlertDialog.Builder(this)
                        .setTitle("Alert")
                        .setMessage("Anda tidak dapat mengakses fitur ini")
                        .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> dialogInterface.dismiss())
                        .show();
            }
        });

        txtVersion.setText("Version : 3.7");

        // Only the eco80bt route shows the threshold and watermark controls. All other printers
        // hide them.
        if(sm.printerType().equals("tlps")) {
            if (sm.printerName().equals("eco80bt")) {

                // Data coming back from the printer is only logged, cut to the length
                // ByteUtil.returnActualLength reports.
                cxcomm.recv((data, len) -> {
                    try {
                        int actualDataLen = ByteUtil.returnActualLength(data);
                        byte[] message = new byte[actualDataLen];
                        System.arraycopy(data, 0, message, 0, message.length);
                        Log.e("TAG", "actualDataLen:" + actualDataLen + "content==" + new String(message, "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                });

                // Second half of the reconnect in the print button: onConnected shows the dialog
                // and prints on a new thread. Errors and disconnects are ignored.
                BT.setBlueToothListener(new IBlueToothListener() {
                    @Override
                    public void onConnected() {

                        new Thread() {
                            @Override
                            public void run() {
                                runOnUiThread(() -> {
                                    pd.setMessage("Printing...");
                                    pd.setCancelable(false);
                                    pd.show();
                                });

                                if (sm.printerType().equals("tlps")) {
                                    printTspl();
                                }
                            }
                        }.start();
                    }

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onDisConnected() {

                    }
                });

                // The last connected device is stored as DeviceScanBean JSON. A parse failure
                // leaves deviceInfo and deviceAddress empty, and the print button then treats the
                // device as not chosen.
                String deviceInfoJson = SharePreferecnceUtils.getConnectDevice(getApplicationContext());
                BT.isConnected();
                if (!TextUtils.isEmpty(deviceInfoJson)) {
                    Log.e("a", "here");
                    try {
                        DeviceScanBean deviceInfoBean = new Gson().fromJson(deviceInfoJson, DeviceScanBean.class);
                        deviceInfo = deviceInfoBean.getDeviceName();
                        deviceAddress = deviceInfoBean.getMacAddress();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                volumeSeekBar.setMax(255);
                thresholdValue = 185;
                volumeSeekBar.setProgress(thresholdValue);
                thresholdTextView.setText(String.valueOf(thresholdValue));
                volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        thresholdValue = progress;
                        thresholdTextView.setText(String.valueOf(thresholdValue));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Releasing the slider clears printData when there are PDF pages. The next
                        // print then takes the page-list path instead of a cropped image. An image
                        // file has no pages, so its printData is kept.
                        if (bitmaps != null) {
                            printData = null;
                        }
                    }
                });
                layoutThreshold.setVisibility(View.VISIBLE);

                codSeekBar.setMax(255);
                cod_thresholdValue = 200;
                codSeekBar.setProgress(cod_thresholdValue);
                codTextView.setText(String.valueOf(cod_thresholdValue));
                codSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        cod_thresholdValue = progress;
                        codTextView.setText(String.valueOf(cod_thresholdValue));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Recolouring uses pixelCoordinates from the last initialSelection. Before
                        // it has run (an image file, or a PDF still loading) there is nothing to
                        // recolour.
                        if (pixelCoordinates != null) {
                            setCoordinates();
                        }
                    }
                });

                codEditValue.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // An empty box sets 0, so the reselect in afterTextChanged then picks pure
                        // black pixels (0, 0, 0).
                        if (charSequence.toString().isEmpty()) {
                            waterMarkThreshold = 0;
                        }else
                        {
                            String s = charSequence.toString();
                            waterMarkThreshold = Integer.parseInt(s);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Runs getCoordinates again over the current page bitmaps. Pixels that the
                        // slider has already repainted now match their new grey, not the old
                        // watermark value.
                        initialSelection();
                    }
                });

                layoutCod1.setVisibility(View.VISIBLE);
                layoutCod2.setVisibility(View.VISIBLE);
            }
            else
            {
                // Built in onCreate, so it handles messages on the main thread, where showing the
                // alert and dismissing the dialog are allowed.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        if (msg.what != 1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PreviewActivity.this);
                            builder.setTitle("Alert");
                            builder.setMessage("Cannot Connect to Printer");
                            builder.setCancelable(false)
                                    .setPositiveButton("OK", (dialogInterface, i) -> dialogInterface.dismiss());
                            builder.create().show();

                        }
                        pd.dismiss();
                    }
                };
                layoutThreshold.setVisibility(View.GONE);
                layoutCod1.setVisibility(View.GONE);
                layoutCod2.setVisibility(View.GONE);
            }
        }
        else
        {
            layoutThreshold.setVisibility(View.GONE);
            layoutCod1.setVisibility(View.GONE);
            layoutCod2.setVisibility(View.GONE);
        }

        // Sets the flag that the crop and print buttons check before they do anything.
        sm.setIsValid(true);

        layoutPrint.setVisibility(View.VISIBLE);
    }

    /**
     * Reads barcodes with ZXing over the whole bitmap. GenericMultipleBarcodeReader collects every
     * code it finds, each is logged, and the first one's text is returned. reader.decode must also
     * succeed on the same image, or its NotFoundException turns the result into "". No code at
     * all, or a NullPointerException, gives "" as well.
     */
    public String detectBarCode(Bitmap bitmap)
    {
        // One int per pixel: a 1200 x 1700 page needs about 2 million ints, roughly 8 MB.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource rgbLuminanceSource = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(rgbLuminanceSource));
        MultiFormatReader reader = new MultiFormatReader();

        MultipleBarcodeReader multipleBarcodeReader = new GenericMultipleBarcodeReader(reader);

        try {
            Hashtable<DecodeHintType,Object> hashtable = new Hashtable<>();
            hashtable.put(DecodeHintType.TRY_HARDER,Boolean.TRUE);
            // PURE_BARCODE tells ZXing to expect an image holding only a barcode, and TRY_HARDER
            // lets it spend more time searching.
            hashtable.put(DecodeHintType.PURE_BARCODE,Boolean.TRUE);
            Result[] results = multipleBarcodeReader.decodeMultiple(binaryBitmap,hashtable);
            Log.e("a",String.valueOf(results.length));
            for (int i = 0; i < results.length; i++) {
                Log.e(String.valueOf(i),results[i].getText());
                Log.e(String.valueOf(i),results[i].getBarcodeFormat().name());
            }
            reader.decode(binaryBitmap, hashtable);
            return results[0].getText();
        } catch (NotFoundException | NullPointerException e) {
            return "";
        }
    }

    
    /**
     * Writes the bitmap as PNG to /data/data/<package>/<bitName>.png, where the crop button reads
     * temp_file.png. The file is created if missing and overwritten otherwise. I/O errors are
     * caught and not reported to the caller.
     */
    public void saveMyBitmap(Bitmap bitmap,String bitName)  {
        //create a file to write bitmap data
        File f = new File("/data/data/"+getPackageName()+"/"+bitName+".png");
        try
        {
            if(!f.exists())
            {
                f.createNewFile();
            }
            try {
                f.createNewFile();
            } catch (IOException e) {
            }
            //write the bitmap as PNG
            FileOutputStream fos = null;
            try
            {
                fos = new FileOutputStream(f);
                // PNG is lossless, so the quality argument 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG,100,fos);
                fos.flush();
                fos.close();
            }
            catch (IOException e)
            {

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Registers mReceiver for BROADCAST_ACTION. Any exception is only logged.
     */
    private void registerMyReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BROADCAST_ACTION);
            registerReceiver(mReceiver, filter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The CXBlueTooth singleton outlives this screen, so the eco80bt listener set in onCreate
        // is let go here.
        if (BT != null && sm.printerName().equals("eco80bt")) {
            BT.setBlueToothListener(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Prints through HPRTPrinterHelper on the calling worker thread. When printData is set, it is
     * trimmed of white rows at the bottom, scaled to the print width with its aspect ratio kept,
     * and sent as one job. Otherwise a PDF is rendered again at print width and each page goes out
     * as its own job. Every job reports its result to handler.
     */
    private void printTD()
    {
        if(printData!=null)
        {
            try {
                Bitmap bitmap = deleteNoUseWhiteSpace(printData);

                // Worked example: a 1200 x 1800 image has scale 0.667. With width 576, this gives
                // 864, the height that keeps the aspect ratio.
                float scale = (float) bitmap.getWidth() / bitmap.getHeight();

                int newHeight = Math.round(width / scale);

                Bitmap scaledBitmap = zoomImg(bitmap,width,newHeight);

                // The print area is taken from the scaled bitmap that is printed, divided by 8 with
                // integer division. For example, 576 / 8 gives "72".
                HPRTPrinterHelper.printAreaSize( "" + scaledBitmap.getWidth() / 8, "" + scaledBitmap.getHeight() / 8 );
                // Follows the TSPL order: area size, CLS to clear the buffer, the image at 0, 0,
                // then Print.
                HPRTPrinterHelper.CLS();
                HPRTPrinterHelper.printImage( "0", "0", scaledBitmap, true, true, 0);
                int m_nResult = HPRTPrinterHelper.Print("1", "1");

                // Only -1 from Print counts as failure; any other value is reported as success.
                if (m_nResult != -1) {
                    handler.sendEmptyMessage(1);
                }
                else {
                    handler.sendEmptyMessage(0);
                }

            } catch (Exception e)
            {
                handler.sendEmptyMessage(0);
                e.printStackTrace();
            }
        }
        else
        {
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            if(extension.contains("pdf")) {

                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {

                            // Pages are rendered again here at print width. The bitmaps kept for
                            // the preview are not used on this route.
                            List<Bitmap> bitmaps = Utility.pdfToBitmap(PreviewActivity.this, file, "1-50",width);
                            for(int i=0; i<bitmaps.size(); ++i){
                                Bitmap bitmap = deleteNoUseWhiteSpace(bitmaps.get(i));

                                float scale = (float) bitmap.getWidth() / bitmap.getHeight();

                                int newHeight = Math.round(width / scale);

                                Bitmap scaledBitmap = zoomImg(bitmap,width,newHeight);

                                HPRTPrinterHelper.printAreaSize("" + bitmap.getWidth() / 8, "" + bitmap.getHeight() / 8);
                                HPRTPrinterHelper.CLS();
                                HPRTPrinterHelper.printImage("0", "0", scaledBitmap, true, true, 0);
                                int m_nResult = HPRTPrinterHelper.Print("1", "1");

                                if (m_nResult != -1) {
                                    handler.sendEmptyMessage(1);
                                } else {
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        } catch (Exception e) {
                            handler.sendEmptyMessage(0);
                            e.printStackTrace();
                        }
                    }
                }.start();

            }
        }
    }


    /**
     * Writes an ESC/POS job through MyService after a 1000 ms delay on a Handler bound to the
     * calling thread, which is the main thread for both callers. The header is a centred logo,
     * then, when printBarcode is set and a barcode exists, its text and a CODE_128 image at print
     * width and 50 high. The page itself is written from a separate thread, and pd is dismissed as
     * soon as that thread has started.
     */
    private void print() {
        // ESC a n Set alignment mode,
        // ESC a 1 Center the printout.
        byte[] ESC_ALIGN_CENTER = {0x1B, 0x61, 0x01};//居中打印

        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MyService.write(ESC_ALIGN_CENTER);
                // The logo is forced to 200 x 40 whatever its own shape and converted with
                // draw2PxPoint, the variant that has the 1000-byte margin.
                byte[] bytes1= draw2PxPoint(zoomImg(BitmapFactory.decodeResource(getResources(),R.drawable.logo),200,40));
                MyService.write(bytes1);
                MyService.write("\n".getBytes());// padding disini
                if(printBarcode) {
                    if (!barcode.equals("")) {
                        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                        try {
                            // SDK levels below 24, and level 25, send the barcode text as plain
                            // characters through printCustom. Level 24 and levels 26 and above
                            // draw it as a bold 23 px bitmap with textAsBitmap and send it through
                            // Utils.decodeBitmap.
                            if(Build.VERSION.SDK_INT<24)
                            {
                                printCustom(barcode,1,1);
                            }
                            else if(Build.VERSION.SDK_INT == 25)
                            {
                                printCustom(barcode,1,1);
                            }
                            else {
                                byte[] barcodeText = Utils.decodeBitmap(textAsBitmap(barcode, 23, 10, 8, 1));
                                MyService.write(barcodeText);
                            }
                            BitMatrix bitMatrix = multiFormatWriter.encode(barcode, BarcodeFormat.CODE_128, width, 50);
                            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                            byte[] barcodeBits = Utils.decodeBitmap(bitmap);
                            MyService.write(barcodeBits);
                            MyService.write("\n".getBytes());
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // printData takes priority over the file. Without it only a PDF is printed: every
                // page is rendered by pdfToBitmap2 at print width, trimmed and scaled, with four
                // line feeds after the last page.
                if (printData != null) {
                    new Thread() {
                        public void run() {
                            try {
                                Bitmap m = deleteNoUseWhiteSpace(printData);

                                float scale = (float) m.getWidth() / m.getHeight();

                                int newHeight = Math.round(width / scale);

                                m = zoomImg(m, width, newHeight);
                                MyService.write(draw2PxPoint2(m));

                                MyService.write("\n\n\n\n".getBytes());// padding disini
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                } else {
                    String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
                    if (extension.contains("pdf")) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    List<Bitmap> pages = Utility.pdfToBitmap2(PreviewActivity.this, file, "1-50", width);
                                    for (int i = 0; i < pages.size(); i++) {
                                        Log.e("a", "2");
                                        Bitmap m = deleteNoUseWhiteSpace(pages.get(i));

                                        float scale = (float) m.getWidth() / m.getHeight();

                                        int newHeight = Math.round(width / scale);
                                        m = zoomImg(m, width, newHeight);
                                        MyService.write(draw2PxPoint2(m));
                                    }
                                    MyService.write("\n\n\n\n".getBytes());// padding disini
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                }
                pd.dismiss();
            }
        }, 1000);

    }

    /**
     * Builds TSPL jobs with CXTspl over cxcomm for the eco80bt route. Each job sets the print
     * area, density, speed, direction and reference, clears the buffer and draws one bitmap with
     * thresholdValue as cut-off. printData goes as a single job on the calling thread. Otherwise
     * each PDF page in bitmaps becomes its own job on a new thread.
     */
    final void printTspl() {

        Log.e("a", "eco");
        CXTspl cxtspl = CXTspl.getInstance(cxcomm, 0);
        if (printData != null) {

            Bitmap bitmap = deleteNoUseWhiteSpace(printData);
            float scale = (float) bitmap.getWidth() / bitmap.getHeight();
            int height = sm.paperHeight() * 8;
            int newHeight = Math.round(width / scale);

            Log.e("a", String.valueOf(height));
            Log.e("b", String.valueOf(newHeight));

            bitmap = zoomImg(bitmap, width, newHeight);

            // The area is the paper width and height each multiplied by 8. For example, 80 x 50
            // becomes 640 x 400.
            cxtspl.PrintAreaSize(0, 0, 0, sm.paperWidth() * 8, sm.paperHeight() * 8, 1);

            cxtspl.Density(CXTspl.DENSITY.DNESITY15.getValue());
            cxtspl.Speed(CXTspl.SPEED.SPEED1DIV5);
            cxtspl.Direction(CXTspl.DIRECTION.FORWARD, CXTspl.MIRROR.NORMAL);
            cxtspl.Reference(0, 0);
            cxtspl.Cls();

            // Bitmap3 is given the trimmed bitmap scaled to width x newHeight, its target size.
            // thresholdValue (0..255 from the seek bar, default 185) sets the cut-off.
            cxtspl.Bitmap3(0, 0, width, newHeight, bitmap, CXTspl.BITMAP_MODE.XOR.getValue(), thresholdValue);

            cxtspl.Print(1, 1);
        } else {
            Log.e("a", "here");
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            if (extension.contains("pdf")) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            // Pages rendered in onCreate are reused, including any watermark
                            // recolouring done by setCoordinates. They are rendered here only if
                            // loading had not finished or produced no pages.
                            if(bitmaps==null || bitmaps.isEmpty())
                            {
                                bitmaps = Utility.pdfToBitmap(PreviewActivity.this, file, "1-50",width);
                            }

                            for(int i=0; i<bitmaps.size(); i++) {
                                Log.e("PRINT",String.valueOf(i));
                                Bitmap bitmap = deleteNoUseWhiteSpace(bitmaps.get(i));
                                float scale = (float) bitmap.getWidth() / bitmap.getHeight();
                                float newWid = 576f;
                                int newHeight = Math.round(newWid / scale);
                                bitmap = zoomImg(bitmap, width, newHeight);
                                int thisHeight = bitmaps.get(i).getHeight();

                                Log.e("a", String.valueOf(thisHeight));
                                Log.e("b", String.valueOf(width));
                                Log.e("a", String.valueOf(sm.paperWidth()*8));
                                Log.e("b", String.valueOf(sm.paperHeight()*8));

                                cxtspl.PrintAreaSize(0, 0, 0, sm.paperWidth()*8, sm.paperHeight()*8, 1);

                                cxtspl.Density(CXTspl.DENSITY.DNESITY15.getValue());
                                cxtspl.Speed(CXTspl.SPEED.SPEED1DIV5);
                                cxtspl.Direction(CXTspl.DIRECTION.FORWARD, CXTspl.MIRROR.NORMAL);
                                cxtspl.Reference(0, 0);
                                cxtspl.Cls();

                                // The page is sent as stored in bitmaps, at the print width and
                                // its own height, so Bitmap3 receives the recoloured watermark
                                // pixels.
                                cxtspl.Bitmap3(0, 0, width, thisHeight, bitmaps.get(i), CXTspl.BITMAP_MODE.XOR.getValue(), thresholdValue);

                                cxtspl.Print(1, 1);
                            }
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }.start();

            }
        }
        // pd is dismissed when printTspl returns. For a PDF that happens right after the page
        // thread starts, not when the pages are done.
        pd.dismiss();
    }

    /**
     * Recomputes pixelCoordinates, and pagePixels with it, from bitmaps. While bitmaps is null or
     * empty it does nothing, so calls made before loading ends have no effect.
     */
    public void initialSelection() {
        if (bitmaps != null) {
            if (!bitmaps.isEmpty()) {
                pixelCoordinates = getCoordinates();
            }
        }
    }

    /**
     * For each page, copies all ARGB pixels into pagePixels and records the indexes whose red,
     * green and blue all equal waterMarkThreshold; alpha is ignored. With 204, 0xFFCCCCCC matches
     * and 0xFFCCCCCD does not. Index p is y * width + x, the layout getPixels uses with the width
     * as stride.
     */
    public int[][] getCoordinates()
    {
        int[][] pixelCoordinates = new int[bitmaps.size()][];
        // pagePixels is a field written as a side effect. setCoordinates edits these arrays using
        // the indexes returned here.
        pagePixels = new int[bitmaps.size()][];

        for (int i = 0; i < bitmaps.size(); ++i) {
            Bitmap workingBitmap = bitmaps.get(i);
            int widthBitmap = workingBitmap.getWidth();
            int heightBitmap = workingBitmap.getHeight();
            // Get current image size

            int bitmapArea = widthBitmap * heightBitmap;

            // Get all image's pixels
            int[] pixelsArr = new int[bitmapArea];

            workingBitmap.getPixels(pixelsArr, 0, widthBitmap, 0, 0, widthBitmap, heightBitmap); // Get pixels array

            pagePixels[i] = pixelsArr;

            ArrayList<Integer> indexPixelsSelected = new ArrayList<>();

            int thisPixelColor;

            // Collect the pixels whose grey level equals the watermark value
            for (int p = 0; p < pixelsArr.length; ++p) {
                thisPixelColor = pixelsArr[p];

                int r = (thisPixelColor >> 16) & 0xFF;
                int g = (thisPixelColor >> 8) & 0xFF;
                int b = thisPixelColor & 0xFF;

                if(r == waterMarkThreshold && g==waterMarkThreshold && b==waterMarkThreshold)
                {
                    indexPixelsSelected.add(p);
                }

            }
            int[] addSelected = new int[indexPixelsSelected.size()];
            for(int j = 0; j<indexPixelsSelected.size(); ++j)
            {
                addSelected[j] = indexPixelsSelected.get(j);
            }
            pixelCoordinates[i] = addSelected;
        }
        return pixelCoordinates;
    }

    /**
     * Paints every selected pixel of every page in the opaque grey cod_thresholdValue, writes the
     * arrays back into the page bitmaps and shows page 1 again. For example, 200 gives 0xFFC8C8C8.
     * Indexes are not reselected, so moving the slider again repaints the same pixels.
     */
    private void setCoordinates()
    {

        for (int i = 0; i < bitmaps.size(); i++) {

            int widthBitmap = bitmaps.get(i).getWidth();
            int heightBitmap = bitmaps.get(i).getHeight();

            for(int j = 0;j < pixelCoordinates[i].length; j++){
                int selectedThresholdValue = cod_thresholdValue;
                int newSelectedThresholdColor = 0xFF000000 | selectedThresholdValue << 16 | selectedThresholdValue << 8 | selectedThresholdValue;
                pagePixels[i][pixelCoordinates[i][j]] = newSelectedThresholdColor;
            }
            // This changes the page bitmaps themselves, which printTspl later sends. setPixels
            // needs those bitmaps to be mutable.
            bitmaps.get(i).setPixels(pagePixels[i], 0, widthBitmap, 0, 0, widthBitmap, heightBitmap);
        }

        imageView.setImageBitmap(zoomImg(bitmaps.get(0),bitmaps.get(0).getWidth(),bitmaps.get(0).getHeight()));
    }

    /**
     * Writes an ESC ! print mode chosen by size (0..3) and an ESC a alignment chosen by align
     * (0..2), then the text and a line feed. A size or align outside those ranges sends no
     * command, so the printer keeps its previous setting. The text bytes use the platform default
     * charset.
     */
    public void printCustom(String msg, int size, int align) {
        //Print config "mode"
        byte[] cc = new byte[]{0x1B, 0x21, 0x03};  // 0- normal size text
        byte[] bb = new byte[]{0x1B, 0x21, 0x08};  // 1- only bold text
        byte[] bb2 = new byte[]{0x1B, 0x21, 0x20}; // 2- bold with medium text
        byte[] bb3 = new byte[]{0x1B, 0x21, 0x10}; // 3- bold with large text
        // ESC a n Set alignment mode,
        // ESC a 1 Center the printout.
        byte[] ESC_ALIGN_LEFT = {0x1B, 0x61, 0x00};
        byte[] ESC_ALIGN_RIGHT = {0x1B, 0x61, 0x02};
        byte[] ESC_ALIGN_CENTER = {0x1B, 0x61, 0x01};
        byte[] next_line = {0x0A};

        switch (size) {
            case 0:
                MyService.write(cc);
                break;
            case 1:
                MyService.write(bb);
                break;
            case 2:
                MyService.write(bb2);
                break;
            case 3:
                MyService.write(bb3);
                break;
        }

        switch (align) {
            case 0:
                MyService.write(ESC_ALIGN_LEFT);
                break;
            case 1:
                MyService.write(ESC_ALIGN_CENTER);
                break;
            case 2:
                MyService.write(ESC_ALIGN_RIGHT);
                break;
        }
        MyService.write(msg.getBytes());
        MyService.write(next_line);
    }

    /**
     * Turns a bitmap into ESC/POS bytes: ESC 3 0, then for each band of 24 rows an ESC * 33
     * header, 3 bytes per column with the top pixel in the high bit, and a line feed. The buffer
     * is width * height / 8 + 1000 bytes. Pixel and line-feed writes past it are skipped. The
     * whole array is returned, so unused bytes at the end are sent as 0.
     */
    public static byte[] draw2PxPoint(Bitmap bmp) {
        int offset = 0;
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        int bitmapSize  = width * height / 8 + 1000;

        byte[] draw2PxPoint = new byte[bitmapSize];

        {
            // ESC 3 0: line spacing 0
            draw2PxPoint[0] = 0x1B;
            draw2PxPoint[1] = 0x33;
            draw2PxPoint[2] = 0x00;
            offset = 3;
        }
        // 一个字节8个像素
        for (int j = 0; j < bmp.getHeight()/ 24f; j++) {
            draw2PxPoint[offset++] = 0x1B;
            draw2PxPoint[offset++] = 0x2A;// 24-dot double-density
            draw2PxPoint[offset++] = 33;
            // x轴坐标
            draw2PxPoint[offset++] = (byte) (bmp.getWidth() % 256);
            draw2PxPoint[offset++] = (byte) (bmp.getWidth() / 256);
            for (int i = 0; i < bmp.getWidth(); i++) {
                for (int m = 0; m < 3; m++) {
                    for (int n = 0; n < 8; n++) {
                        byte b = px2Byte(i, j * 24 + m * 8 + n, bmp);
                        if(offset<draw2PxPoint.length) {
                            // x += x + b doubles the byte and adds the new bit, so eight steps
                            // pack the pixels top first. For example, bits 1, 0, 1 give 1, then 2,
                            // then 5.
                            draw2PxPoint[offset] +=draw2PxPoint[offset] + b;
                        }
                    }
                    // Each column takes 3 bytes, 24 rows, before moving on to the next column.
                    offset++;
                }
            }
            if(offset<draw2PxPoint.length) {
                draw2PxPoint[offset++] = 10;// 换行
            }
        }
        return draw2PxPoint;
    }

    /**
     * 1 if the pixel at (x, y) is dark, otherwise 0
     */
    public static byte px2Byte(int x, int y, Bitmap bit) {
        // Coordinates past the bitmap return 0, which pads the last band with white. For example,
        // pure red (255, 0, 0) has grey 76 and prints dark.
        if (x < bit.getWidth() && y < bit.getHeight()) {
            byte b;
            int pixel = bit.getPixel(x, y);
            int red = (pixel & 0x00ff0000) >> 16; // 取高两位
            int green = (pixel & 0x0000ff00) >> 8; // 取中两位
            int blue = pixel & 0x000000ff; // 取低两位
            int gray = RGB2Gray(red, green, blue);
            if (gray < 128) {
                b = 1;
            } else {
                b = 0;
            }
            return b;
        }
        return 0;
    }

    /**
     * 图片灰度的转化
     */
    private static int RGB2Gray(int r, int g, int b) {
        // The weights sum to 1, so the grey level stays within about 0..255 and the cut at 128
        // falls midway.
        return (int) (0.299 * r + 0.587 * g + 0.114 * b); // 灰度转化公式
    }

    /**
     * Same band layout as draw2PxPoint, but the buffer is sized exactly and pixels are judged by
     * px2Byte2.
     */
    public static byte[] draw2PxPoint2(Bitmap bmp) {
        int offset = 0;
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        // The 3 header bytes, then per band of 24 rows (the last one padded with white) 5 header
        // bytes, 3 bytes per column and a line feed.
        int bitmapSize  = 3 + (height + 23) / 24 * (6 + width * 3);

        byte[] draw2PxPoint = new byte[bitmapSize];

        {
            // ESC 3 0: line spacing 0
            draw2PxPoint[0] = 0x1B;
            draw2PxPoint[1] = 0x33;
            draw2PxPoint[2] = 0x00;
            offset = 3;
        }
        // 一个字节8个像素
        for (int j = 0; j < bmp.getHeight()/ 24f; j++) {
            draw2PxPoint[offset++] = 0x1B;
            draw2PxPoint[offset++] = 0x2A;// 24-dot double-density
            draw2PxPoint[offset++] = 33;
            // x轴坐标
            draw2PxPoint[offset++] = (byte) (bmp.getWidth() % 256);
            draw2PxPoint[offset++] = (byte) (bmp.getWidth() / 256);
            for (int i = 0; i < bmp.getWidth(); i++) {
                for (int m = 0; m < 3; m++) {
                    for (int n = 0; n < 8; n++) {
                        byte b = px2Byte2(i, j * 24 + m * 8 + n, bmp);
                        if(offset<draw2PxPoint.length) {
                            draw2PxPoint[offset] +=draw2PxPoint[offset] + b;
                        }
                    }
                    offset++;
                }
            }
            if(offset<draw2PxPoint.length) {
                draw2PxPoint[offset++] = 10;// 换行
            }
        }
        return draw2PxPoint;
    }

    /**
     * 1 if the pixel at (x, y) is dark, otherwise 0
     */
    public static byte px2Byte2(int x, int y, Bitmap bit) {
        // Differs from px2Byte only in using RGB2Gray2.
        if (x < bit.getWidth() && y < bit.getHeight()) {
            byte b;
            int pixel = bit.getPixel(x, y);
            int red = (pixel & 0x00ff0000) >> 16; // 取高两位
            int green = (pixel & 0x0000ff00) >> 8; // 取中两位
            int blue = pixel & 0x000000ff; // 取低两位
            int gray = RGB2Gray2(red, green, blue);
            if (gray < 128) {
                b = 1;
            } else {
                b = 0;
            }
            return b;
        }else{
            return 0;
        }
    }

    /**
     * 图片灰度的转化
     */
    private static int RGB2Gray2(int r, int g, int b) {
        // These weights sum to 1.2, so white reaches 306 and fewer pixels count as dark. An even
        // grey of 106 gives 127.2 and prints, while 107 gives 128.4 and does not, against a cut at
        // 128 with RGB2Gray.
        return (int) (0.299 * r + 0.587 * g + 0.314 * b); // 灰度转化公式
    }

    /**
     * Removes white rows from the bottom only. It counts rows upward from the last while every
     * pixel equals opaque Color.WHITE, then copies the rows above into a new ARGB_8888 bitmap of
     * the same width. For example, a 576 x 1000 page whose last 300 rows are white comes back 576
     * x 700. A near-white or transparent pixel stops the count.
     */
    public static Bitmap deleteNoUseWhiteSpace(Bitmap oldBitmap) {
        //图片像素点的数组
        int[] pixelsOldImages = new int[oldBitmap.getWidth() * oldBitmap.getHeight()];
        oldBitmap.getPixels(pixelsOldImages, 0, oldBitmap.getWidth(), 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight());

        //1、原图片长度、宽度
        int splitImaOldH = oldBitmap.getHeight();//原图片高度
        int splitImaOldW = oldBitmap.getWidth();//原图片宽度

        //下边
        int blankSizeUp = 0;
        loop:
        for (int i = splitImaOldH - 1; i >= 0; i--) {
            for (int j = 0; j < splitImaOldW; j++) {
                //如果不为白色
                if(oldBitmap.getPixel(j,i) != Color.WHITE){
                    break loop;
                }
            }
            blankSizeUp++;
        }

        //计算去除空白后的长度
        int splitImaNewW =0;

        // splitImaNewW is 0, so the kept rows start at row 0 and no top margin is cut.
        int splitImaNewH= splitImaOldH-blankSizeUp  -splitImaNewW   ;
        int widthOfBlank =splitImaOldW-0-0;
        int heightOfBlank = splitImaNewH;
        //单个像素长度计算
        int len = widthOfBlank * heightOfBlank;
        int[] temp = new int[len];
        int size = 0 ;//负责将数据写入temp
        for (int a = 0; a < heightOfBlank; a++) {
            for (int b = 0; b < widthOfBlank; b++) {
                temp[size++] = oldBitmap.getPixel(b+0,a+splitImaNewW);
            }
        }
        return Bitmap.createBitmap(temp, widthOfBlank, heightOfBlank, Bitmap.Config.ARGB_8888);
    }

    /**
     * Scales with a Matrix by separate x and y factors, with filtering on. For example, 1200 x
     * 1800 to 576 x 864 uses 0.48 on both axes.
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) newWidth / width, (float) newHeight / height);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    /**
     * create bitmap from String
     *
     * @param text
     * @param textSize
     * @param padding  extra width added to the text width
     * @param height   extra height added to the text height
     * @return
     */
    public Bitmap textAsBitmap(String text, float textSize, int padding, int height, int type) {
        TextPaint tp = new TextPaint();
        tp.setColor(Color.BLACK);
        tp.setTextSize(textSize);
        if (type == 1) {
            tp.setTypeface(Typeface.DEFAULT_BOLD);
        } else if (type == 2) {
            tp.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
        } else {
            tp.setTypeface(Typeface.DEFAULT);
        }
        StaticLayout layout = new StaticLayout(text, tp, 384,
                Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
        int txtheight = layout.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(layout.getWidth() + padding, txtheight + height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(0, 0);
        canvas.drawColor(Color.WHITE);
        layout.draw(canvas);
        Log.e("s", text);
        Log.d("textAsBitmap", String.format("1:%d\u00a0%d", layout.getWidth(), layout.getHeight()));
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                // A successful crop becomes printData, so every print route now prints the cropped
                // image instead of the file's pages.
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    try {

                        // The cropped image is opened through the content resolver and decoded at
                        // full size, without the inSampleSize used for the original image.
                        ParcelFileDescriptor parcelFileDescriptor =
                                getContentResolver().openFileDescriptor(resultUri, "r");
                        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                        printData = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                        parcelFileDescriptor.close();
                        imageView.setImageBitmap(printData);

                        // An empty result keeps the barcode found earlier. Otherwise the cropped
                        // image's barcode replaces it.
                        if(detectBarCode(printData).equals(""))
                        {
                            barcode = barcode;
                        }else
                        {
                            barcode = detectBarCode(printData);
                        }


                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Toast.makeText(this, result.getError().getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
            // Once Bluetooth is on, the device list opens with REQUEST_CONNECT_DEVICE. This switch
            // has no case for that request.
            case REQUEST_ENABLE_BT:
                if (resultCode == RESULT_OK) {
                    ListPairedDevices();
                    Intent serverIntent = new Intent(this, DeviceListActivity.class);
                    startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
                } else {
                    // User did not enable Bluetooth or an error
                    Toast.makeText(this, "Cannot enable bluetooth",
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Only logs the name and MAC of each bonded device. mBluetoothAdapter must already be set,
     * which the print button does before each path that reaches here.
     */
    private void ListPairedDevices() {
        Set<BluetoothDevice> mPairedDevices = mBluetoothAdapter
                .getBondedDevices();
        if (mPairedDevices.size() > 0) {
            for (BluetoothDevice mDevice : mPairedDevices) {
                Log.v("TAG", "PairedDevices: " + mDevice.getName() + "  "
                        + mDevice.getAddress());
            }
        }
    }

}
