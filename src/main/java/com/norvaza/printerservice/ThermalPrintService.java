/*
 * Publishes one fixed printer and prints each job by copying its PDF data into a file in the app's
 * data directory, marking the job complete and opening PreviewActivity with that file's name and
 * the job info. onCreate builds the printer info, and every discovery session receives it.
 * onConnected creates a handler on the main looper. onPrintJobQueued and onRequestCancelPrintJob
 * both use that handler, so they depend on onConnected having run first. Queued jobs reach
 * handleQueuedPrintJob one at a time through that handler, and cancelling a job that is still
 * waiting removes its message before the job is cancelled.
 */
package com.norvaza.printerservice;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.print.PrintJobInfo;
import android.print.PrinterInfo;
import android.printservice.PrintJob;
import android.printservice.PrintService;
import android.printservice.PrinterDiscoverySession;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ThermalPrintService extends PrintService {

    App app;

    private static final String LOG_TAG = "ThermalPrintService";

    /**
     * Built once in onCreate with local id "Printer 1"; each discovery session created below
     * receives this same object.
     */
    private PrinterInfo mThermalPrinter ;

    /**
     * Set only in onConnected; the queue and cancel callbacks dereference it without a null check.
     */
    private Handler mHandler;


    @Override
    public void onCreate() {

        // create printer service

        mThermalPrinter = new PrinterInfo.Builder(generatePrinterId("Printer 1"),
                "Blueprint", PrinterInfo.STATUS_IDLE).build();

    }

    @Override
    protected void onConnected() {
        Log.i(LOG_TAG,"#onConnected()");
        // Messages run on the main thread, so the file copy in handleQueuedPrintJob also runs
        // there, one job after another.
        mHandler = new PrintHandler(getMainLooper());

    }

    @Override
    protected PrinterDiscoverySession onCreatePrinterDiscoverySession() {

        app = new App();
        return new ThermalPrinterDiscoverySession(mThermalPrinter);
    }

    @Override
    protected void onRequestCancelPrintJob(PrintJob printJob) {
        Log.i(LOG_TAG,"#onRequestCancelPrintJob() printJobId: " + printJob.getId());

            // Print job is sent to mHandler to be queued up, so remove its message only
            if (mHandler.hasMessages(PrintHandler.MSG_HANDLE_PRINT_JOB, printJob)) {
                // Dropping the pending message means handleQueuedPrintJob never sees this job;
                // both branches then cancel it the same way.
                mHandler.removeMessages(PrintHandler.MSG_HANDLE_PRINT_JOB, printJob);
                if (printJob.isQueued() || printJob.isStarted()) {
                    printJob.cancel();
                }
            } else {
                // Otherwise print job is already queued in our print job manager
                if (printJob.isQueued() || printJob.isStarted()) {
                    printJob.cancel();
                }
            }

    }

    @Override
    protected void onPrintJobQueued(PrintJob printJob) {

        // request handler to queue up print job
        Message message = mHandler.obtainMessage(PrintHandler.MSG_HANDLE_PRINT_JOB,
                printJob);
        // A zero delay still defers the work until after this callback returns, placing the job at
        // the end of the queue.
        mHandler.sendMessageDelayed(message, 0);

    }



    private void handleQueuedPrintJob(PrintJob printJob) {
        // The spooler hands a cancel request its own PrintJob object, so the message of a job
        // cancelled while it waited can still arrive here.
        if (printJob.isCancelled()) {
            return;
        }
        if (printJob.isQueued()) {

            // Moving the job to started is what lets the isStarted check further down call
            // complete().
            printJob.start();

        }

        // Reading this descriptor to its end in the copy loop below consumes the document data.
        FileDescriptor fileDescriptor = printJob.getDocument().getData().getFileDescriptor();
        printJob.getDocument();

        PrintJobInfo printJobInfo = printJob.getInfo();

        String name = this.getPackageName();
        // Every job writes to this same path, so each job overwrites the previous job's file.
        String path = "/data/data/" + name + "/temp_print_file.pdf";


        // Only the bare file name goes into the intent extra, not the full path built above.
        String fileName = "temp_print_file.pdf";
        File file = new File(path);


        Log.e("e", printJob.getInfo().getLabel());


        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;


        try {
            bis = new BufferedInputStream(new FileInputStream(fileDescriptor));
            bos = new BufferedOutputStream(new FileOutputStream(file));
            // The copy uses 8 KB chunks; read returns -1 at the end, and only c bytes are written
            // each time, so a short final read is not padded.
            byte[] buf = new byte[8192];
            int c = 0;
            while ((c = bis.read(buf)) != -1) {
                bos.write(buf, 0, c);
            }
            bis.close();
            bos.flush();
            bos.close();
            // If reading or writing throws, complete() and the preview are skipped and the job
            // fails.
            if (printJob.isStarted()) {
                Log.e("a", "Here");
                // The job is completed as soon as the copy succeeds, before the preview opens.
                printJob.complete();
            }


            Intent i = new Intent(this, PreviewActivity.class);
            // started from a service, so a new task is required
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("FILE", fileName);
            // PrintJobInfo is Parcelable, so it travels in the intent as a whole.
            i.putExtra("job_info", printJobInfo);

//        Start the activity
            startActivity(i);


        } catch (IOException e) {
            Log.e("a", "a" + e);
            e.printStackTrace();
            // Only an IOException reaches this; any other exception escapes the handler without
            // the job being failed.
            printJob.fail(e.toString());
        } finally {
            // This closes streams that are still open when the copy throws partway through.
            try {
                if (bis != null) bis.close();
                if (bos != null) bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * Handles only MSG_HANDLE_PRINT_JOB on the looper it is given and ignores any other code.
     */
    private final class PrintHandler extends Handler {

        /**
         * Serves both as the message code and, together with the job object, as the key that
         * cancellation checks and removes.
         */
        static final int MSG_HANDLE_PRINT_JOB = 3;

        public PrintHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {

            switch (message.what) {
                case MSG_HANDLE_PRINT_JOB:
                    PrintJob printJob = (PrintJob) message.obj;
                    handleQueuedPrintJob(printJob);
                    break;
            }
        }
    }


}
