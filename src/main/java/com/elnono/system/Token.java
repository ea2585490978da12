/*
 * Builds Bearer-prefixed token strings from the collector or admin token stored through a new
 * SessionManager on each call.
 */
package com.elnono.system;

import android.content.Context;

public class Token {

    public static String getTokenCollector(Context context) {
        return "Bearer " + new SessionManager(context).getCollectorToken();
    }

    public static String getTokenAdmin(Context context) {
        return "Bearer " + new SessionManager(context).getAdminToken();
    }
}
