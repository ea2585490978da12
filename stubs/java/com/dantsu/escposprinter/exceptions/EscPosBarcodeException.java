// Stand-in for the ESC/POS printer library's error for a barcode that cannot be printed; for runs and tests.
package com.dantsu.escposprinter.exceptions;

public class EscPosBarcodeException extends Exception {
    public EscPosBarcodeException(String message) {
        super(message);
    }
}
