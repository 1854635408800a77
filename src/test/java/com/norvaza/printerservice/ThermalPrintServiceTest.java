package com.norvaza.printerservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.print.PrintAttributes;
import android.print.PrintJobId;
import android.print.PrintJobInfo;
import android.print.PrinterCapabilitiesInfo;
import android.print.PrinterInfo;
import android.printservice.PrintService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import printspooler.PrintSpooler;

/** The print service as the spooler stand-in binds and drives it. */
@RunWith(RobolectricTestRunner.class)
public class ThermalPrintServiceTest {

    private final PrintSpooler spooler = new PrintSpooler();

    @Before
    public void bind() throws Exception {
        TestSupport.dataDir();
        PrintService service = Robolectric.buildService(ThermalPrintService.class).create().get();
        spooler.bind(service.onBind(new Intent(PrintService.SERVICE_INTERFACE)));
        spooler.startDiscovery();
        TestSupport.idle();
    }

    @Test
    public void discoveryReportsTheBlueprintPrinter() {
        List<PrinterInfo> printers = spooler.getPrinters();
        assertEquals(1, printers.size());
        assertEquals("Blueprint", printers.get(0).getName());
        PrinterCapabilitiesInfo caps = printers.get(0).getCapabilities();
        assertEquals(List.of(PrintAttributes.MediaSize.ISO_A4, PrintAttributes.MediaSize.ISO_A5,
                PrintAttributes.MediaSize.ISO_A6, PrintAttributes.MediaSize.ISO_A7), caps.getMediaSizes());
        assertEquals(PrintAttributes.MediaSize.ISO_A6, caps.getDefaults().getMediaSize());
        assertEquals(150, caps.getResolutions().get(0).getHorizontalDpi());
        assertEquals(PrintAttributes.COLOR_MODE_MONOCHROME, caps.getColorModes());
        assertEquals(0, caps.getMinMargins().getLeftMils());
    }

    @Test
    public void queuedJobIsCopiedCompletedAndPreviewed() throws Exception {
        File pdf = TestSupport.pdf("job.pdf", "Receipt", "12345");
        PrintJobId job = spooler.queue(pdf, spooler.getPrinters().get(0).getId());
        TestSupport.idle();

        File copy = new File(TestSupport.dataDir(), "temp_print_file.pdf");
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals(List.of(PrintJobInfo.STATE_QUEUED, PrintJobInfo.STATE_STARTED,
                PrintJobInfo.STATE_COMPLETED), spooler.getStates(job));
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("temp_print_file.pdf", preview.getStringExtra("FILE"));
        assertTrue((preview.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void cancelRequestCancelsTheQueuedJobAndNotTheNext() throws Exception {
        File pdf = TestSupport.pdf("job.pdf", "Receipt", "12345");
        PrintJobId job = spooler.queue(pdf, spooler.getPrinters().get(0).getId());
        PrintJobId next = spooler.queue(pdf, spooler.getPrinters().get(0).getId());
        spooler.cancel(job);
        TestSupport.idle();

        assertEquals(List.of(PrintJobInfo.STATE_QUEUED, PrintJobInfo.STATE_CANCELED), spooler.getStates(job));
        assertEquals(List.of(PrintJobInfo.STATE_QUEUED, PrintJobInfo.STATE_STARTED,
                PrintJobInfo.STATE_COMPLETED), spooler.getStates(next));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(PreviewActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertNull(app.getNextStartedActivity());
    }
}
