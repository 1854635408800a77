/*
 * Robolectric tests, run with native graphics, that open PreviewActivity on a file in
 * TestSupport.dataDir() and check what it shows, saves and reads, through its public fields and
 * views. Each test starts from TestSupport.reset() and a fresh preview.pdf whose barcode value is
 * ABC-123. The helper open() starts the activity the way the print service does and waits for the
 * first drawable. The other helpers write test inputs, switch the printer settings or drive the
 * crop screen, and the tests then inspect bitmaps, printData, barcode and pixelCoordinates.
 */
package com.norvaza.printerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The preview screen, its barcode strip, crop and watermark controls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The second text becomes the page's barcode, so every test that reads preview.pdf expects
        // the value ABC-123.
        TestSupport.pdf("preview.pdf", "Hello", "ABC-123");
    }

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    /**
     * With printer type tlps and name eco80bt, pages render 576 px wide instead of the default
     * 1200 px, as the first-page test checks.
     */
    static void eco80bt() {
        SettingManager sm = new SettingManager(RuntimeEnvironment.getApplication());
        sm.setPrinterType("tlps");
        sm.setPrinterName("eco80bt");
    }

    /** Opens the preview as the print service does and waits for the first page. */
    static PreviewActivity open(String file) {
        // The FILE extra holds only a file name, resolved against the data folder where the
        // helpers write their files.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class);
        PreviewActivity a = Robolectric.buildActivity(PreviewActivity.class, intent.putExtra("FILE", file))
                .setup().get();
        // Loading and barcode reading finish off the main thread, so a non-null drawable is the
        // signal that the first page is ready to inspect.
        TestSupport.waitFor(() -> a.imageView.getDrawable() != null);
        return a;
    }

    static Bitmap shown(ImageView view) {
        // This cast assumes the view was given a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    static String dialogMessage() {
        // AlertDialog puts its message in android.R.id.message, so this reads the text of the
        // latest alert.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** A PDF in the data folder whose pages (300 x 200 pt) each hold one grey square. */
    static File greyPdf(String name, int pages) throws Exception {
        // PdfBox-Android must load its resources before a document can be built and saved.
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        File file = new File(TestSupport.dataDir(), name);
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage(new PDRectangle(300, 200));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    // A non-stroking grey of 0.6 is about 0.6 * 255 = 153, which lies inside the
                    // 100 to 200 range the watermark test checks.
                    content.setNonStrokingColor(0.6f);
                    // On a 576 px render the scale is 576 / 300 = 1.92, so the square covers about
                    // x 96 to 288 and y 96 to 288. The pixel (192, 192) therefore lies inside the
                    // grey square.
                    content.addRect(50, 50, 100, 100);
                    content.fill();
                }
            }
            document.save(file);
        }
        return file;
    }

    /** A 576 x 160 PNG in the data folder, black above blank rows (288 x 80 when decoded at half size). */
    static String halfBlackPng() throws Exception {
        Bitmap image = Bitmap.createBitmap(576, 160, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        // The top 80 of the 160 rows turn black. At half size this leaves 40 black rows above 40
        // white ones, which the TSPL tests rely on.
        int[] black = new int[576 * 80];
        Arrays.fill(black, Color.BLACK);
        image.setPixels(black, 0, 576, 0, 0, 576, 80);
        try (FileOutputStream out = new FileOutputStream(new File(TestSupport.dataDir(), "half-black.png"))) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "half-black.png";
    }

    /** The preview, noting whether a barcode was read on the main thread. */
    public static class ReadingThread extends PreviewActivity {
        /**
         * This flag is volatile because detectBarCode runs on a worker thread while the test reads
         * the flag on the main thread.
         */
        volatile boolean readOnMain;

        @Override
        public String detectBarCode(Bitmap bitmap) {
            // The |= keeps the flag set once any call has run on the main looper; a later call on
            // a worker thread cannot clear it.
            readOnMain |= Looper.myLooper() == Looper.getMainLooper();
            return super.detectBarCode(bitmap);
        }
    }

    @Test
    public void pdfOrImageIsLoadedAndItsBarcodeReadOffTheMainThread() throws Exception {
        // The loop covers both input kinds, a PDF and a PNG with no barcode.
        for (String file : new String[] {"preview.pdf", halfBlackPng()}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadingThread.class);
            ReadingThread a = Robolectric.buildActivity(ReadingThread.class, intent.putExtra("FILE", file))
                    .setup().get();
            TestSupport.waitFor(() -> a.imageView.getDrawable() != null);
            // Only the PDF carries a barcode, so for the PNG the activity leaves barcode empty.
            assertEquals(file.endsWith("pdf") ? "ABC-123" : "", a.barcode);
            assertFalse(a.readOnMain);
        }
    }

    @Test
    public void pdfFirstPageIsShownSavedAndItsBarcodeRead() {
        for (int width : new int[] {1200, 576}) {
            if (width == 576) {
                // The first pass uses the default settings and gets 1200 px. The second pass
                // switches to eco80bt and gets 576 px.
                eco80bt();
            }
            PreviewActivity a = open("preview.pdf");
            Bitmap page = a.bitmaps.get(0);
            assertEquals(width, page.getWidth());
            // The page is 3:2, so the shown image is width * 2 / 3 high: 800 for 1200 and 384 for
            // 576.
            assertEquals(width * 2 / 3, shown(a.imageView).getHeight());
            // The first page is also written at full size to temp_file.png, which is the source
            // the crop screen later receives.
            Bitmap saved = BitmapFactory.decodeFile(new File(TestSupport.dataDir(), "temp_file.png").getPath());
            assertEquals(page.getWidth(), saved.getWidth());
            assertEquals(page.getHeight(), saved.getHeight());
            assertEquals("ABC-123", a.barcode);
        }
    }

    @Test
    public void imageFileIsDecodedAtHalfSizeAndMissingFileAlerts() throws Exception {
        // The barcode image is 800 x 160; decoded at half size it becomes 400 x 80, and it must
        // still read as IMG-7.
        Bitmap image = new BarcodeEncoder().encodeBitmap("IMG-7", BarcodeFormat.CODE_128, 800, 160);
        try (FileOutputStream out = new FileOutputStream(new File(TestSupport.dataDir(), "photo.png"))) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PreviewActivity a = open("photo.png");
        assertEquals(400, a.printData.getWidth());
        assertEquals(80, a.printData.getHeight());
        // The test checks identity, not equality: the displayed bitmap is the same object that
        // will be printed.
        assertTrue(shown(a.imageView) == a.printData);
        assertEquals("IMG-7", a.barcode);

        // Without a FILE extra the activity shows a File Not Found alert instead of a preview.
        Robolectric.buildActivity(PreviewActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("File Not Found", dialogMessage());
    }

    @Test
    public void barcodeStripShowsCode128OfDetectedTextAndHides() throws Exception {
        PreviewActivity a = open("preview.pdf");
        assertEquals(View.GONE, a.layoutBarcode.getVisibility());
        a.chPrintBarcode.performClick();
        assertEquals(View.VISIBLE, a.layoutBarcode.getVisibility());
        assertEquals("ABC-123", a.txtBarcode.getText().toString());
        Bitmap b = shown(a.imgBarcode);
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // ZXing decodes the strip back to its text. This proves the strip is a Code 128 barcode of
        // the detected value, not just an image.
        Result read = new MultiFormatReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))));
        assertEquals(BarcodeFormat.CODE_128, read.getBarcodeFormat());
        assertEquals("ABC-123", read.getText());
        a.chPrintBarcode.performClick();
        assertEquals(View.GONE, a.layoutBarcode.getVisibility());
    }

    /** Runs the crop screen on the request, crops to the box (if given) and hands its answer back. */
    private static void crop(PreviewActivity a, Intent request, int... box) {
        CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
        // With no box given, the crop button is not pressed, and the result is whatever the crop
        // screen set on its own.
        if (box.length == 4) {
            View root = c.getWindow().getDecorView();
            // The crop screen's fields and crop button are found by their view tags, in left, top,
            // right, bottom order, matching the box arguments.
            String[] tags = {"left", "top", "right", "bottom"};
            for (int i = 0; i < 4; i++) {
                ((EditText) root.findViewWithTag(tags[i])).setText(String.valueOf(box[i]));
            }
            root.findViewWithTag("crop").performClick();
        }
        // The crop screen's result code and data go back to the preview under the request it
        // started.
        shadowOf(a).receiveResult(request, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    @Test
    public void cropReplacesPreviewAndPrintDataAndItsBarcode() {
        PreviewActivity a = open("preview.pdf");
        a.findViewById(R.id.btnCrop).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, started.requestCode);
        File temp = new File(TestSupport.dataDir(), "temp_file.png");
        // The crop source is the temp_file.png saved from the first page.
        assertEquals(Uri.fromFile(temp), started.intent.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE));

        // A box from row 0 to 300 across the full 1200 px width gives print data 300 px high.
        crop(a, started.intent, 0, 0, 1200, 300);
        assertEquals(300, a.printData.getHeight());
        assertTrue(shown(a.imageView) == a.printData);
        assertEquals("ABC-123", a.barcode);

        a.barcode = ""; // as if the page's barcode had not been read: the crop's must replace it
        // Rows 350 to 700 give a height of 350. The barcode is read again from the cropped image.
        crop(a, started.intent, 0, 350, 1200, 700);
        assertEquals(350, a.printData.getHeight());
        assertEquals("ABC-123", a.barcode);

        // With the source file deleted, the crop cannot load it, and the preview ends up showing a
        // toast that starts with Cannot read image.
        temp.delete();
        crop(a, started.intent);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cannot read image"));
    }

    @Test
    public void cropOfAnImageFileOpensThatImage() throws Exception {
        PreviewActivity a = open(halfBlackPng());
        a.findViewById(R.id.btnCrop).performClick();
        Uri source = shadowOf(a).getNextStartedActivityForResult().intent
                .getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        // For an image file the crop source decodes to the same pixels as printData, which here is
        // 288 x 80.
        assertTrue(BitmapFactory.decodeFile(source.getPath()).sameAs(a.printData));
    }

    @Test
    public void watermarkGreyIsSelectedAndRecolouredOnEveryPage() throws Exception {
        eco80bt();
        greyPdf("grey-pages.pdf", 2);
        PreviewActivity a = open("grey-pages.pdf");
        // The threshold slider's progress is copied directly into thresholdValue.
        a.volumeSeekBar.setProgress(120);
        assertEquals(120, a.thresholdValue);

        // This samples the red channel at the center of the grey square, about 153.
        int grey = Color.red(a.bitmaps.get(0).getPixel(192, 192));
        assertTrue(grey > 100 && grey < 200);
        a.codEditValue.setText(String.valueOf(grey));
        SeekBar.OnSeekBarChangeListener slider = shadowOf(a.codSeekBar).getOnSeekBarChangeListener();
        // Progress 40 is 0x28, and the selected pixels become 0xFF282828 on release. The
        // recolouring runs on the stop-tracking callback, not on setProgress.
        a.codSeekBar.setProgress(40);
        slider.onStopTrackingTouch(a.codSeekBar);

        for (int i = 0; i < 2; i++) {
            Bitmap page = a.bitmaps.get(i);
            int[] selected = a.pixelCoordinates[i];
            // The square is about 192 x 192 = 36864 px, which is more than 150 * 150 = 22500. Each
            // index in the list is y * width + x.
            assertTrue(selected.length > 150 * 150);
            for (int p : selected) {
                assertEquals(0xFF282828, page.getPixel(p % page.getWidth(), p / page.getWidth()));
            }
            // The corner at (10, 10) lies outside the square, so it must stay white.
            assertEquals(Color.WHITE, page.getPixel(10, 10));
        }
        assertEquals(0xFF282828, shown(a.imageView).getPixel(192, 192));
    }
}
