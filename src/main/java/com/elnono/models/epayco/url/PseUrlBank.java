/*
 * Gson target for a reply with a bank URL, transaction id, message and status. No @SerializedName
 * is used, so JSON keys must match field names exactly, such as urlbanco.
 */
package com.elnono.models.epayco.url;

import com.google.gson.annotations.Expose;

public class PseUrlBank {

    @Expose
    private String message;

    @Expose
    private String urlbanco;

    @Expose
    private String transactionID;
    @Expose
    private Boolean status;

    public String getUrlbanco() {
        return urlbanco;
    }

    public String getMessage() {
        return message;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public Boolean getStatus() {
        return status;
    }
}
