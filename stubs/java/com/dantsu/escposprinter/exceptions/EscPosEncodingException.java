// Stand-in for the ESC/POS printer library's error for text that cannot be encoded for the printer; for runs and tests.
package com.dantsu.escposprinter.exceptions;

public class EscPosEncodingException extends Exception {
    public EscPosEncodingException(String message) {
        super(message);
    }
}
