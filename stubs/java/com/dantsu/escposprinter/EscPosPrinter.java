// Stand-in for the ESC/POS receipt printer library: lays out "[L]/[C]/[R]" formatted text on a fixed
// number of characters per line and sends it over the given connection; for runs and tests.
package com.dantsu.escposprinter;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosBarcodeException;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosEncodingException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the whole ticket in memory and hands it to the connection in one write and send. The dpi
 * and paper width given to the constructor are stored but never read here, whereas the library
 * uses them to size images.
 */
public class EscPosPrinter {
    private static final byte[] INIT = {0x1B, 0x40};
    private static final byte[] FEED_AND_CUT = {0x0A, 0x0A, 0x0A, 0x1D, 0x56, 0x41, 0x00};
    private static final Pattern ALIGN = Pattern.compile("\\[([LCR])\\]");
    private static final Pattern TAG = Pattern.compile("<(/?)([a-zA-Z]+)[^<>]*>");
    private final DeviceConnection connection;
    private final int printerDpi;
    private final float printerWidthMM;
    private final int charsPerLine;

    public EscPosPrinter(DeviceConnection connection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine)
            throws EscPosConnectionException {
        if (connection == null) throw new EscPosConnectionException("Unable to connect to the printer: no connection.");
        if (printerNbrCharactersPerLine <= 0) throw new IllegalArgumentException("Characters per line must be positive");
        this.connection = connection.isConnected() ? connection : connection.connect();
        this.printerDpi = printerDpi;
        this.printerWidthMM = printerWidthMM;
        this.charsPerLine = printerNbrCharactersPerLine;
    }

    public EscPosPrinter printFormattedText(String text)
            throws EscPosConnectionException, EscPosParserException, EscPosEncodingException, EscPosBarcodeException {
        if (connection == null || !connection.isConnected()) throw new EscPosConnectionException("The printer is not connected.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(INIT, 0, INIT.length);
        for (String line : text.split("\n", -1)) {
            byte[] bytes;
            try {
                bytes = (layout(line) + "\n").getBytes("windows-1252");
            } catch (UnsupportedEncodingException e) {
                throw new EscPosEncodingException(e.getMessage());
            }
            out.write(bytes, 0, bytes.length);
        }
        out.write(FEED_AND_CUT, 0, FEED_AND_CUT.length);
        connection.write(out.toByteArray());
        connection.send();
        return this;
    }

    /** One line: the text after each [L], [C] or [R] goes to the left, centre or right of the line. */
    private String layout(String line) throws EscPosParserException, EscPosBarcodeException {
        StringBuilder left = new StringBuilder(), center = new StringBuilder(), right = new StringBuilder();
        StringBuilder current = left;
        Matcher m = ALIGN.matcher(line);
        int pos = 0;
        while (m.find()) {
            current.append(stripTags(line.substring(pos, m.start())));
            current = m.group(1).equals("L") ? left : m.group(1).equals("C") ? center : right;
            pos = m.end();
        }
        current.append(stripTags(line.substring(pos)));
        char[] row = new char[Math.max(charsPerLine, left.length() + center.length() + right.length())];
        java.util.Arrays.fill(row, ' ');
        put(row, left.toString(), 0);
        put(row, right.toString(), row.length - right.length());
        int c = Math.max(left.length(), (row.length - center.length()) / 2);
        put(row, center.toString(), Math.min(c, row.length - right.length() - center.length()));
        return new String(row).replaceAll("\\s+$", "");
    }

    private static void put(char[] row, String s, int at) {
        for (int i = 0; i < s.length() && at + i < row.length; i++) if (at + i >= 0) row[at + i] = s.charAt(i);
    }

    /**
     * Every tag is removed, so <b>, <u> and <font> styling prints as plain text, and a <barcode>
     * or <qrcode> tag throws. The library applies those tags and prints the codes.
     */
    private static String stripTags(String s) throws EscPosParserException, EscPosBarcodeException {
        Matcher m = TAG.matcher(s);
        while (m.find()) {
            String name = m.group(2).toLowerCase();
            if (name.equals("barcode") || name.equals("qrcode"))
                throw new EscPosBarcodeException("Barcodes are not supported by this printer.");
        }
        String plain = m.replaceAll("");
        if (plain.indexOf('<') >= 0 || plain.indexOf('>') >= 0) throw new EscPosParserException("Malformed tag in: " + s);
        return plain;
    }
}
