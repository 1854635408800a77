/*
 * Renders chosen pages of a PDF file into bitmaps scaled to a target pixel width, using Pdfium in
 * pdfToBitmap and PdfBox in pdfToBitmap2. Both parse the same page-range string into an ordered
 * list of page numbers without repeats. They skip numbers outside 1 to the page count and return
 * the bitmaps in list order. Each method catches every exception and returns whatever it rendered
 * before the failure, so a malformed range or an unreadable file gives a shorter or empty list
 * rather than an error.
 */
package com.norvaza.printerservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.rendering.ImageType;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class Utility {
    /**
     * pageRanges is a comma-separated list of 1-based pages or from-to ranges. For example,
     * "1-3,5,2" gives pages 1, 2, 3, 5 in that order. targetWidth is the output width in pixels.
     */
    public static List<Bitmap> pdfToBitmap(Context context, File file, String pageRanges, int targetWidth) {
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        try {
            // Page numbers are kept as decimal strings in first-seen order; the contains checks
            // drop repeats.
            List<String> pageNumberList = new ArrayList<>();
            ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            PdfiumCore pdfiumCore = new PdfiumCore(context);
            PdfDocument pdfDocument = pdfiumCore.newDocument(fileDescriptor);
            int numberOfPages = pdfiumCore.getPageCount(pdfDocument);
            String[] pages = pageRanges.split(",");
            for (int i = 0; i < pages.length; i++) {
                // "2-4" splits into two parts and is expanded, while "5" gives one part; "1-2-3"
                // gives three parts, takes the single-page branch and adds only "1".
                String[] range = pages[i].split("-");
                if (range.length == 2 ) {
                    Integer toPage = Integer.valueOf(range[1]);
                    Integer fromPage = Integer.valueOf(range[0]);
                    // For "2-4", pageTo = 4 - 2 = 2 and j runs 0 to 2, adding 2, 3 and 4; a
                    // reversed range such as "4-2" gives -2 and adds nothing.
                    int pageTo = toPage - fromPage;
                    for (int j = 0; j < pageTo + 1; j++) {
                        if (!pageNumberList.contains("" + (fromPage + j))) {
                            pageNumberList.add("" + (fromPage + j));
                        }
                    }
                } else {
                    if (!pageNumberList.contains(range[0])) {
                        pageNumberList.add(range[0]);
                    }
                }
            }
            // The list is empty only when the string splits into no parts, such as ","; an empty
            // string still yields one empty entry, which then fails to parse and ends in the
            // catch.
            if (pageNumberList.size() == 0) {
                return bitmaps;
            }
            for (int i = 0; i < pageNumberList.size(); i++) {
                int pageNumber = Integer.valueOf(pageNumberList.get(i));
                // Out-of-range numbers are skipped silently; Pdfium page indexes start at 0, hence
                // pageNumber - 1.
                if (pageNumber > 0 && pageNumber <= numberOfPages) {
                    // The page is opened before its size is read and before it is rendered.
                    pdfiumCore.openPage(pdfDocument, pageNumber - 1);
                    int width = pdfiumCore.getPageWidthPoint(pdfDocument, pageNumber - 1);
                    int height = pdfiumCore.getPageHeightPoint(pdfDocument, pageNumber - 1);
                    // The height is scaled by the same factor to keep the aspect ratio. A 612×792
                    // pt page with targetWidth 384 gives a ratio of about 0.627 and a height of
                    // 496.
                    double ratio = (double) targetWidth / width;
                    height = (int) (height * ratio);
                    width = targetWidth;
                    // ARGB_8888 uses 4 bytes per pixel, so a 384×496 page takes 761,856 bytes, and
                    // every rendered page stays in the returned list.
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    pdfiumCore.renderPageBitmap(pdfDocument, bitmap, pageNumber - 1, 0, 0,
                            width, height);
                    bitmaps.add(bitmap);
                }
            }
            pdfiumCore.closeDocument(pdfDocument);
        } catch (Exception e) {
            // return the pages rendered so far
        }
        return bitmaps;
    }
   /**
    * Uses the same range parsing and filtering as pdfToBitmap, but renders through PdfBox at a
    * scale factor, so the height follows the page's aspect ratio without being computed here.
    */
   public static List<Bitmap> pdfToBitmap2(Context context, File file, String pageRanges, int targetWidth) {
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        PDDocument document = null;
        try {
            List<String> pageNumberList = new ArrayList<>();

            // Load and parse failures throw here and are logged in the catch, leaving the list
            // empty.
            document = PDDocument.load(file);

            PDFRenderer renderer = new PDFRenderer(document);
            int numberOfPages = document.getNumberOfPages();

            String[] pages = pageRanges.split(",");
            for (int i = 0; i < pages.length; i++) {
                String[] range = pages[i].split("-");
                if (range.length == 2 ) {
                    Integer toPage = Integer.valueOf(range[1]);
                    Integer fromPage = Integer.valueOf(range[0]);
                    int pageTo = toPage - fromPage;
                    for (int j = 0; j < pageTo + 1; j++) {
                        if (!pageNumberList.contains("" + (fromPage + j))) {
                            pageNumberList.add("" + (fromPage + j));
                        }
                    }
                } else {
                    if (!pageNumberList.contains(range[0])) {
                        pageNumberList.add(range[0]);
                    }
                }
            }
            if (pageNumberList.size() == 0) {
                return bitmaps;
            }
            for (int i = 0; i < pageNumberList.size(); i++) {
                int pageNumber = Integer.valueOf(pageNumberList.get(i));
                if (pageNumber > 0 && pageNumber <= numberOfPages) {

                    PDPage page = document.getPage(pageNumber - 1);
                    page.getMetadata();
                    // Only the bounding-box width feeds the scale; the height and metadata calls
                    // have no effect on the result.
                    float width = page.getBBox().getWidth();
                    page.getBBox().getHeight();

                    // The PdfBox scale is pixels per point, so the page width times the ratio
                    // equals targetWidth. A 612 pt wide page with targetWidth 384 gives a scale of
                    // about 0.627.
                    float ratio = targetWidth / width;

                    // ImageType.RGB yields an opaque bitmap; renderImage takes the 0-based page
                    // index and the pixels-per-point scale.
                    Bitmap image = renderer.renderImage(pageNumber - 1, ratio, ImageType.RGB);
                    bitmaps.add(image);
                }
            }
            document.close();

        } catch (Exception e) {
            // After logging, the method falls through and returns the pages rendered before the
            // exception.
            Log.e("PdfBox-Android-Error", "Exception thrown while rendering file", e);
        } finally {
            // Closing a closed document does nothing.
            try {
                if (document != null) document.close();
            } catch (IOException ignored) {
            }
        }
        return bitmaps;

    }

}
