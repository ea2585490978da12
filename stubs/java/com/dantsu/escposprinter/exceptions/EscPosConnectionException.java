// Stand-in for the ESC/POS printer library's error for the printer cannot be reached; for runs and tests.
package com.dantsu.escposprinter.exceptions;

public class EscPosConnectionException extends Exception {
    public EscPosConnectionException(String message) {
        super(message);
    }
}
