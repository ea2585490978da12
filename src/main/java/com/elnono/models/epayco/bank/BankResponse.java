/*
 * Gson target for a bank-list reply, where data holds the BankData entries. Every field has a
 * boxed or reference type, so a key missing from the JSON leaves null rather than a primitive
 * default.
 */
package com.elnono.models.epayco.bank;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BankResponse {
    private ArrayList<BankData> data;

    private Long enpruebas;

    /**
     * Maps the snake_case JSON key onto the camelCase field, as the two response fields below also
     * do.
     */
    @SerializedName("last_action")
    private String lastAction;

    private Boolean success;

    @SerializedName("text_response")
    private String textResponse;

    @SerializedName("title_response")
    private String titleResponse;

    public ArrayList<BankData> getData() {
        return data;
    }

    public Long getEnpruebas() {
        return enpruebas;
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
