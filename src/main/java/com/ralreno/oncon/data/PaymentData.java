package com.ralreno.oncon.data;

/**
 * The bank account or bound card an order is paid from.
 */
public class PaymentData {

    public String bankNo;
    public String bankAccount;
    public String bankCardToken;

    public PaymentData(String bankNo, String bankAccount, String bankCardToken) {
        this.bankNo = bankNo;
        this.bankAccount = bankAccount;
        this.bankCardToken = bankCardToken;
    }
}
