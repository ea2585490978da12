// Stand-in for the EasyWayLocation library's callbacks (location switched on, each new fix, location refused); for runs and tests.
package com.example.easywaylocation;

import android.location.Location;

public interface Listener {
    void locationOn();

    void currentLocation(Location location);

    void locationCancelled();
}
