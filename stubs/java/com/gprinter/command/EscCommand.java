// Stand-in for the Gprinter SDK (com.gprinter.command), not served by Maven Central.
// Builds ESC/POS bytes: each add* call appends its command to the buffer getCommand returns.
package com.gprinter.command;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class EscCommand {

    public enum FONT {
        FONTA, FONTB
    }

    public enum ENABLE {
        OFF, ON
    }

    public enum JUSTIFICATION {
        LEFT, CENTER, RIGHT
    }

    private final Vector<Byte> command = new Vector<Byte>();

    private void add(int... bytes) {
        for (int b : bytes) {
            command.add((byte) b);
        }
    }

    /** ESC @ */
    public void addInitializePrinter() {
        add(0x1B, 0x40);
    }

    /** ESC d n: print and feed n lines. */
    public void addPrintAndFeedLines(byte n) {
        add(0x1B, 0x64, n);
    }

    /** ESC J n: print and feed n dots. */
    public void addPrintAndFeedPaper(byte n) {
        add(0x1B, 0x4A, n);
    }

    /** LF */
    public void addPrintAndLineFeed() {
        add(0x0A);
    }

    /** ESC 3 n */
    public void addSetLineSpacing(byte n) {
        add(0x1B, 0x33, n);
    }

    /** ESC ! n: font, emphasized, double height, double width, underline. */
    public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleHeight, ENABLE doubleWidth,
                                    ENABLE underline) {
        int n = 0;
        if (font == FONT.FONTB) {
            n |= 0x01;
        }
        if (emphasized == ENABLE.ON) {
            n |= 0x08;
        }
        if (doubleHeight == ENABLE.ON) {
            n |= 0x10;
        }
        if (doubleWidth == ENABLE.ON) {
            n |= 0x20;
        }
        if (underline == ENABLE.ON) {
            n |= 0x80;
        }
        add(0x1B, 0x21, n);
    }

    /** ESC a n */
    public void addSelectJustification(JUSTIFICATION justification) {
        add(0x1B, 0x61, justification.ordinal());
    }

    /** The text in GB2312, the printer's code page for Chinese. */
    public void addText(String text) {
        try {
            for (byte b : text.getBytes("GB2312")) {
                command.add(b);
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
