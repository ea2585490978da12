/*
 * Static accessors over the FirebaseRemoteConfig singleton. Each one reads one key and returns the
 * currently active value, so newly fetched values appear only after they are activated. A key with
 * neither a remote nor a default value yields an empty string, false or 0, depending on the
 * getter.
 */
package com.elnono.system;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Lee los valores de Remote Config (res/xml/remote_config_defaults.xml cuando no hay valores
 * descargados).
 */
public class RemoteConfig {

    private static FirebaseRemoteConfig config() {
        return FirebaseRemoteConfig.getInstance();
    }

    public static String getVersion() {
        return config().getString("version_code");
    }

    public static String getUrl() {
        return config().getString("url_driver");
    }

    public static boolean getPay() {
        return config().getBoolean("pay");
    }

    public static String getMsgRecharge() {
        return config().getString("msg_recharge");
    }

    public static Boolean createTokenEpaycoPhp() {
        // getBoolean returns a primitive, so this boxed Boolean is never null.
        return config().getBoolean("create_token_epayco_php");
    }

    public static String getPhoneSupport() {
        return config().getString("phone_support");
    }

    public static long getIntervalLocation() {
        // A missing key yields 0. No unit is applied here, so callers must know how the interval
        // is measured.
        return config().getLong("interval_location");
    }

    public static String daviplataNumber() {
        return config().getString("daviplata_number");
    }

    public static String nequiNumber() {
        return config().getString("nequi_number");
    }

    public static String aztecaCard() {
        return config().getString("azteca_card");
    }

    public static String bancomeerCard() {
        return config().getString("bancomer_card");
    }

    public static String paypalLink() {
        return config().getString("paypal_link");
    }

    public static String epaycoLink() {
        return config().getString("epayco_link");
    }
}
