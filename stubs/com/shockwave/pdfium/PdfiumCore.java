/*
 * Stand-in for pdfium-android's PdfiumCore, written for this project (pdfium's native renderer
 * can't load on this host). It opens, measures and renders PDF pages with pdfbox-android.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.ParcelFileDescriptor;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.rendering.ImageType;

import java.io.FileInputStream;
import java.io.IOException;

public class PdfiumCore {

    public PdfiumCore(Context context) {
        PDFBoxResourceLoader.init(context.getApplicationContext());
    }

    /** Loads the PDF read from fd; closeDocument closes the document and the file. */
    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        FileInputStream in = new FileInputStream(fd.getFileDescriptor());
        PDDocument document = PDDocument.load(in);
        return new PdfDocument(document, in);
    }

    public int getPageCount(PdfDocument doc) {
        return doc.document.getNumberOfPages();
    }

    /** Checks the page exists; returns its index as the page handle. */
    public long openPage(PdfDocument doc, int pageIndex) {
        doc.document.getPage(pageIndex);
        return pageIndex;
    }

    public int getPageWidthPoint(PdfDocument doc, int pageIndex) {
        return Math.round(pageWidth(doc, pageIndex));
    }

    public int getPageHeightPoint(PdfDocument doc, int pageIndex) {
        return Math.round(pageHeight(doc, pageIndex));
    }

    /**
     * Draws the page into bitmap at (startX, startY), drawSizeX by drawSizeY pixels, on white.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX,
                                 int startY, int drawSizeX, int drawSizeY) {
        Rect target = new Rect(startX, startY, startX + drawSizeX, startY + drawSizeY);
        Canvas canvas = new Canvas(bitmap);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        canvas.drawRect(target, white);
        float scale = drawSizeX / pageWidth(doc, pageIndex);
        try {
            Bitmap page = doc.renderer.renderImage(pageIndex, scale, ImageType.RGB);
            canvas.drawBitmap(page, null, target, new Paint(Paint.FILTER_BITMAP_FLAG));
            page.recycle();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot render page " + pageIndex, e);
        }
    }

    public void closeDocument(PdfDocument doc) {
        try {
            doc.document.close();
        } catch (IOException ignored) {
            // nothing more to do
        }
        try {
            // Closing the stream closes the file the descriptor refers to.
            doc.source.close();
        } catch (IOException ignored) {
            // nothing more to do
        }
    }

    // Page size in points as the renderer draws it: the crop box, turned by the page rotation.
    private static float pageWidth(PdfDocument doc, int pageIndex) {
        PDPage page = doc.document.getPage(pageIndex);
        PDRectangle box = page.getCropBox();
        return isTurned(page) ? box.getHeight() : box.getWidth();
    }

    private static float pageHeight(PdfDocument doc, int pageIndex) {
        PDPage page = doc.document.getPage(pageIndex);
        PDRectangle box = page.getCropBox();
        return isTurned(page) ? box.getWidth() : box.getHeight();
    }

    private static boolean isTurned(PDPage page) {
        return page.getRotation() % 180 != 0;
    }
}
