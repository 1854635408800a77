/*
 * Stand-in for pdfium-android's PdfDocument, written for this project (pdfium's native renderer
 * can't load on this host). It holds the pdfbox-android document that PdfiumCore works on and
 * the stream it was read from.
 */
package com.shockwave.pdfium;

import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.Closeable;

public class PdfDocument {
    final PDDocument document;
    final PDFRenderer renderer;
    final Closeable source;

    PdfDocument(PDDocument document, Closeable source) {
        this.document = document;
        this.renderer = new PDFRenderer(document);
        this.source = source;
    }
}
