package printspooler;

import android.content.pm.ParceledListSlice;
import android.graphics.drawable.Icon;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.print.PrintJobId;
import android.print.PrintJobInfo;
import android.print.PrinterId;
import android.print.PrinterInfo;
import android.printservice.IPrintService;
import android.printservice.IPrintServiceClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Android's print spooler, the system app that binds print services. It is used by
 * the start and the tests, not by the app: it binds a PrintService through the binder that the
 * service's onBind returns, runs printer discovery and keeps the printers the service adds,
 * queues a print job for a PDF file, hands the document over when the service reads it, and
 * keeps every state change of each job.
 */
public class PrintSpooler extends IPrintServiceClient.Stub {

    private IPrintService service;
    private final List<PrinterInfo> printers = new ArrayList<>();
    private final Map<PrintJobId, PrintJobInfo> jobs = new HashMap<>();
    private final Map<PrintJobId, File> documents = new HashMap<>();
    private final Map<PrintJobId, List<Integer>> states = new HashMap<>();

    /** Connects to the service the way the system does: it hands the service this client. */
    public void bind(IBinder binder) throws RemoteException {
        service = IPrintService.Stub.asInterface(binder);
        service.setClient(this);
    }

    public void startDiscovery() throws RemoteException {
        service.createPrinterDiscoverySession();
        service.startPrinterDiscovery(new ArrayList<>());
    }

    public List<PrinterInfo> getPrinters() {
        return printers;
    }

    /** Queues the PDF as a new job for the printer and returns the job's id. */
    public PrintJobId queue(File pdf, PrinterId printer) throws RemoteException {
        PrintJobInfo info = new PrintJobInfo();
        info.setId(new PrintJobId());
        info.setLabel(pdf.getName());
        info.setPrinterId(printer);
        info.setCopies(1);
        info.setCreationTime(System.currentTimeMillis());
        info.setState(PrintJobInfo.STATE_QUEUED);
        jobs.put(info.getId(), info);
        documents.put(info.getId(), pdf);
        states.put(info.getId(), new ArrayList<>(List.of(PrintJobInfo.STATE_QUEUED)));
        service.onPrintJobQueued(new PrintJobInfo(info));
        return info.getId();
    }

    public void cancel(PrintJobId id) throws RemoteException {
        service.requestCancelPrintJob(new PrintJobInfo(jobs.get(id)));
    }

    /** The states the job went through, from STATE_QUEUED on. */
    public List<Integer> getStates(PrintJobId id) {
        return states.get(id);
    }

    @Override
    public List<PrintJobInfo> getPrintJobInfos() {
        List<PrintJobInfo> infos = new ArrayList<>();
        for (PrintJobInfo info : jobs.values()) {
            infos.add(new PrintJobInfo(info));
        }
        return infos;
    }

    @Override
    public PrintJobInfo getPrintJobInfo(PrintJobId id) {
        PrintJobInfo info = jobs.get(id);
        return info == null ? null : new PrintJobInfo(info);
    }

    @Override
    public boolean setPrintJobState(PrintJobId id, int state, String error) {
        PrintJobInfo info = jobs.get(id);
        if (info == null) {
            return false;
        }
        info.setState(state);
        states.get(id).add(state);
        return true;
    }

    @Override
    public boolean setPrintJobTag(PrintJobId id, String tag) {
        PrintJobInfo info = jobs.get(id);
        if (info != null) {
            info.setTag(tag);
        }
        return info != null;
    }

    /**
     * Writes the whole document into the pipe the service reads, and closes this copy of the write
     * end, before it returns: under Robolectric the pipe is a plain file, so a read does not wait
     * for a writer and the service reads at once.
     */
    @Override
    public void writePrintJobData(ParcelFileDescriptor fd, PrintJobId id) {
        try (InputStream in = new FileInputStream(documents.get(id));
             ParcelFileDescriptor sink = fd.dup();
             OutputStream out = new FileOutputStream(sink.getFileDescriptor())) {
            in.transferTo(out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setProgress(PrintJobId id, float progress) {
    }

    @Override
    public void setStatus(PrintJobId id, CharSequence status) {
    }

    @Override
    public void setStatusRes(PrintJobId id, int res, CharSequence packageName) {
    }

    @Override
    public void onPrintersAdded(ParceledListSlice list) {
        for (Object added : list.getList()) {
            PrinterInfo printer = (PrinterInfo) added;
            printers.removeIf(p -> p.getId().equals(printer.getId()));
            printers.add(printer);
        }
    }

    @Override
    public void onPrintersRemoved(ParceledListSlice list) {
        for (Object removed : list.getList()) {
            printers.removeIf(p -> p.getId().equals(removed));
        }
    }

    @Override
    public void onCustomPrinterIconLoaded(PrinterId printerId, Icon icon) {
    }
}
