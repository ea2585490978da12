/*
 * Holds a public key, a secret key, a message and a Boolean status. There is no constructor or
 * setter, so the values can only arrive reflectively.
 */
package com.elnono.models;

public class EpaycoKey {
    private String keyPublic;
    private String keySecret;
    private String message;
    private Boolean status;

    public Boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getKeyPublic() {
        return keyPublic;
    }

    public String getKeySecret() {
        return keySecret;
    }
}
