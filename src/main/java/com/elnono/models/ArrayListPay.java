/*
 * Holds a status flag, a message and a list of ListPay entries; the list field is named listpay,
 * so its getter is getListpay with that lowercase p.
 */
package com.elnono.models;

import java.util.ArrayList;

public class ArrayListPay {

    private final boolean status;
    private final String message;
    private final ArrayList<ListPay> listpay;


    public ArrayListPay(boolean status, String message, ArrayList<ListPay> listpay) {
        this.status = status;
        this.message = message;
        this.listpay = listpay;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<ListPay> getListpay() {
        return listpay;
    }
}
