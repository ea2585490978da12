// Stand-in for the ESC/POS library's Bluetooth printer lookup: this build has no Bluetooth printer
// support, so no paired printer is ever found (null) and the app's no-printer path runs; for runs and tests.
package com.dantsu.escposprinter.connection.bluetooth;

import com.dantsu.escposprinter.connection.DeviceConnection;

public class BluetoothPrintersConnections {
    private BluetoothPrintersConnections() {
    }

    /** The first paired Bluetooth printer, or null when there is none (always, in this build). */
    public static DeviceConnection selectFirstPaired() {
        return null;
    }
}
