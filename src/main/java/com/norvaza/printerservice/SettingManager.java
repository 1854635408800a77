package com.norvaza.printerservice;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the printer settings in the "bpservice" preferences that App also opens. The
 * defaults are the values the settings screen shows on a fresh install.
 */
public class SettingManager {

    private static final String PREF_NAME = "bpservice";
    private static final String KEY_PRINTER_TYPE = "printerType";
    private static final String KEY_PRINTER_NAME = "printerName";
    // App.getPaper() reads this key for the print service, so it must stay "paper".
    private static final String KEY_PAPER = "paper";
    private static final String KEY_PAPER_SIZE = "paperSize";
    private static final String KEY_PAPER_WIDTH = "paperWidth";
    private static final String KEY_PAPER_HEIGHT = "paperHeight";
    private static final String KEY_DEVICE_INFO = "deviceInfo";
    private static final String KEY_DEVICE_ADDRESS = "deviceAddress";
    private static final String KEY_CC = "cc";
    private static final String KEY_IS_VALID = "isValid";

    private final SharedPreferences prefs;

    public SettingManager(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * "ESC" or "tlps".
     */
    public String printerType() {
        return prefs.getString(KEY_PRINTER_TYPE, "ESC");
    }

    public void setPrinterType(String value) {
        prefs.edit().putString(KEY_PRINTER_TYPE, value).apply();
    }

    /**
     * The model key, for example "m58" or "eco80bt".
     */
    public String printerName() {
        return prefs.getString(KEY_PRINTER_NAME, "m58");
    }

    public void setPrinterName(String value) {
        prefs.edit().putString(KEY_PRINTER_NAME, value).apply();
    }

    /**
     * Paper width in mm chosen by the paper radio: 58, 80 or 110.
     */
    public int paper() {
        return prefs.getInt(KEY_PAPER, 58);
    }

    public void setPaper(int value) {
        prefs.edit().putInt(KEY_PAPER, value).apply();
    }

    /**
     * Label of the chosen label size, for example "78x60".
     */
    public String paperSize() {
        return prefs.getString(KEY_PAPER_SIZE, "78x60");
    }

    public void setPaperSize(String value) {
        prefs.edit().putString(KEY_PAPER_SIZE, value).apply();
    }

    /**
     * Label width in mm.
     */
    public int paperWidth() {
        return prefs.getInt(KEY_PAPER_WIDTH, 78);
    }

    public void setPaperWidth(int value) {
        prefs.edit().putInt(KEY_PAPER_WIDTH, value).apply();
    }

    /**
     * Label height in mm, 0 for continuous paper.
     */
    public int paperHeight() {
        return prefs.getInt(KEY_PAPER_HEIGHT, 60);
    }

    public void setPaperHeight(int value) {
        prefs.edit().putInt(KEY_PAPER_HEIGHT, value).apply();
    }

    /**
     * Name of the saved printer, "" when none is saved.
     */
    public String deviceInfo() {
        return prefs.getString(KEY_DEVICE_INFO, "");
    }

    public void setDeviceInfo(String value) {
        prefs.edit().putString(KEY_DEVICE_INFO, value).apply();
    }

    /**
     * MAC address of the saved printer, "" when none is saved.
     */
    public String deviceAddress() {
        return prefs.getString(KEY_DEVICE_ADDRESS, "");
    }

    public void setDeviceAddress(String value) {
        prefs.edit().putString(KEY_DEVICE_ADDRESS, value).apply();
    }

    public int cc() {
        return prefs.getInt(KEY_CC, 0);
    }

    public boolean isValid() {
        return prefs.getBoolean(KEY_IS_VALID, false);
    }

    public void setIsValid(boolean value) {
        prefs.edit().putBoolean(KEY_IS_VALID, value).apply();
    }
}
