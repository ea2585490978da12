// Stand-in for the ESC/POS printer library's connection: a byte stream to a printer, buffered until sent; for runs and tests.
package com.dantsu.escposprinter.connection;

import com.dantsu.escposprinter.exceptions.EscPosConnectionException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class DeviceConnection {
    protected OutputStream outputStream;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public boolean isConnected() {
        return outputStream != null;
    }

    public abstract DeviceConnection connect() throws EscPosConnectionException;

    public void write(byte[] bytes) {
        pending.write(bytes, 0, bytes.length);
    }

    public void send() throws EscPosConnectionException {
        if (!isConnected()) throw new EscPosConnectionException("Unable to send data to the printer: not connected.");
        try {
            outputStream.write(pending.toByteArray());
            // Returns right after the flush, whereas the library's send also sleeps for a time
            // that grows with the buffer size before returning.
            outputStream.flush();
            pending.reset();
        } catch (IOException e) {
            throw new EscPosConnectionException(e.getMessage());
        }
    }
}
