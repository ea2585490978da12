/*
 * One bank's code and name, with no setters, so fields are filled reflectively.
 */
package com.elnono.models.epayco.bank;

public class BankData {
    private String bankCode;
    private String bankName;

    public String getBankCode() {
        return bankCode;
    }

    public String getBankName() {
        return bankName;
    }
}
