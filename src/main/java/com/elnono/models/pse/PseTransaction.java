/*
 * Gson envelope for a transaction reply: a success flag and response texts around one PseData.
 * data is null when its key is absent, so check it before reading its fields.
 */
package com.elnono.models.pse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PseTransaction {
    @Expose
    private PseData data;

    /**
     * Snake_case JSON keys map to the camelCase fields here and below.
     */
    @SerializedName("last_action")
    private String lastAction;

    @Expose
    private Boolean success;

    @SerializedName("text_response")
    private String textResponse;

    @SerializedName("title_response")
    private String titleResponse;

    public PseData getData() {
        return data;
    }

    public String getLastAction() {
        return lastAction;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getTextResponse() {
        return textResponse;
    }

    public String getTitleResponse() {
        return titleResponse;
    }
}
