// Stand-in for the ESC/POS printer library's error for formatted text with malformed tags; for runs and tests.
package com.dantsu.escposprinter.exceptions;

public class EscPosParserException extends Exception {
    public EscPosParserException(String message) {
        super(message);
    }
}
