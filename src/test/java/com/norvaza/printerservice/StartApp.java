package com.norvaza.printerservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.printservice.PrintService;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import printspooler.PrintSpooler;

/**
 * Starts the app as a phone would (README: the start command). It launches the manifest's
 * launcher activity and saves its screen as target/start/main.png; given -Dstart.pdf=FILE, the
 * print spooler stand-in queues that file to ThermalPrintService, and the PreviewActivity the
 * service starts is saved as target/start/preview.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.dataDir();
        File out = new File("target/start");
        out.mkdirs();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        save(Robolectric.buildActivity(launcher, launch).setup().get(), new File(out, "main.png"));

        String pdf = System.getProperty("start.pdf", "");
        if (pdf.isEmpty()) {
            return;
        }
        PrintService service = Robolectric.buildService(ThermalPrintService.class).create().get();
        PrintSpooler spooler = new PrintSpooler();
        spooler.bind(service.onBind(new Intent(PrintService.SERVICE_INTERFACE)));
        spooler.startDiscovery();
        TestSupport.idle();
        spooler.queue(new File(pdf), spooler.getPrinters().get(0).getId());
        TestSupport.idle();

        Intent preview = shadowOf(app).getNextStartedActivity();
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        // The page is rendered on a thread that posts back to the main thread.
        TestSupport.waitFor(() -> activity.imageView.getDrawable() != null);
        save(activity, new File(out, "preview.png"));
    }

    private static void save(Activity activity, File file) throws Exception {
        TestSupport.idle();
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Saved " + file.getPath());
    }
}
