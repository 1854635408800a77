/*
 * Publishes the single printer it is given, with ISO A4 to A7 media sizes (A6 as the default),
 * zero margins, one 150×150 resolution and monochrome only. Each time discovery starts, the
 * session reports that same printer. The constructor also maps the paper width from App to 58, 80
 * or 110 and builds a custom media size for it. The remaining session callbacks do nothing.
 */
package com.norvaza.printerservice;

import android.print.PrintAttributes;
import android.print.PrinterCapabilitiesInfo;
import android.print.PrinterId;
import android.print.PrinterInfo;
import android.printservice.PrinterDiscoverySession;

import java.util.ArrayList;
import java.util.List;

class ThermalPrinterDiscoverySession extends PrinterDiscoverySession {

    /**
     * Built in the constructor from the service's printer plus capabilities; every discovery start
     * reports this object.
     */
    private PrinterInfo printerInfo;

    ThermalPrinterDiscoverySession(PrinterInfo mThermalPrinter) {

        // preparing printer

        int width = App.getInstance().getPaper();
        String name;
        switch (width){
            case 80:
                 width = 80;
                name = "80 Thermal Paper";
                break;
            case 110:
                 width = 110;
                name = "110 Thermal Paper";
                break;
            case 58:
            default:
                width = 58;
                name = "58 Thermal Paper";
        }

        PrintAttributes.MediaSize paperSize = new PrintAttributes
                .MediaSize("Default",name,width,300);

        // Each size and the resolution carry a default flag: A6 and the 150×150 resolution are the
        // defaults, and monochrome is passed both as the allowed set and as the default.
        PrinterCapabilitiesInfo capabilities =
                new PrinterCapabilitiesInfo.Builder(mThermalPrinter.getId())
                        .setMinMargins(new PrintAttributes.Margins(0,0,0,0))
                        .addMediaSize(PrintAttributes.MediaSize.ISO_A4,false)
                        .addMediaSize(PrintAttributes.MediaSize.ISO_A5,false)
                        .addMediaSize(PrintAttributes.MediaSize.ISO_A6,true)
                        .addMediaSize(PrintAttributes.MediaSize.ISO_A7,false)
                        .addResolution(new PrintAttributes.Resolution("Default","Default",150,150),
                                true)

                        .setColorModes(PrintAttributes.COLOR_MODE_MONOCHROME,PrintAttributes.COLOR_MODE_MONOCHROME)
                        .build();

        PrinterCapabilitiesInfo paperCapabilities =

                new PrinterCapabilitiesInfo.Builder(mThermalPrinter.getId())
                        .addMediaSize(paperSize,true)
                        .setMinMargins(new PrintAttributes.Margins(0,0,0,0))
                        .addResolution(new PrintAttributes.Resolution("Default","Default",150,150),true)
                        .setColorModes(PrintAttributes.COLOR_MODE_MONOCHROME,PrintAttributes.COLOR_MODE_MONOCHROME)
                        .build();


        // Copies the given printer's id, name and status and attaches the capabilities, so they
        // are known as soon as the printer is added.
        printerInfo = new PrinterInfo.Builder(mThermalPrinter)
                .setCapabilities(capabilities)
                .build();

    }

    @Override
    public void onStartPrinterDiscovery(List<PrinterId> priorityList) {

        // addPrinters replaces a printer with the same id, so repeated discovery starts update
        // this one entry rather than adding copies.
        List<PrinterInfo> list = new ArrayList<PrinterInfo>();
        list.add(printerInfo);
        addPrinters(list);
    }

    /**
     * The printer list never changes; this callback and the ones below do nothing.
     */
    @Override
    public void onStopPrinterDiscovery() {

    }

    @Override
    public void onValidatePrinters(List<PrinterId> printerIds) {

    }

    @Override
    public void onStartPrinterStateTracking(PrinterId printerId) {

    }

    @Override
    public void onStopPrinterStateTracking(PrinterId printerId) {

    }

    @Override
    public void onDestroy() {

    }
}
