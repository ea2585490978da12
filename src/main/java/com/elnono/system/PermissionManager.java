/*
 * Checks each permission in a fixed list and asks Android for every missing one in a single
 * request. Permissions already granted are left out. When none are missing, no request is made.
 * The class is abstract but declares no abstract methods, so subclasses use the check as it is.
 */
package com.elnono.system;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Pide de una vez los permisos que la aplicacion usa y que aun no tiene.
 */
public abstract class PermissionManager {

    /**
     * The request code that the activity's onRequestPermissionsResult receives. This class does
     * not handle the results.
     */
    private static final int REQUEST_PERMISSIONS = 1240;

    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_CONTACTS
    };

    public void checkAndRequestPermissions(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // toArray with an empty array returns a new String array sized to the missing list.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }
}
