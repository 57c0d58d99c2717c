/*
 * Gson target for one past withdrawal: amount, payout method, phone number, request time and
 * review status. All of them are kept as the server's strings and exposed only through getters.
 */
package com.example.bravegames.models;

import com.google.gson.annotations.SerializedName;

/** A withdrawal request and its review state. */
public class WithdrawalHistory {
    @SerializedName("amount")
    private String amount;
    @SerializedName("payment_method")
    private String paymentMethod;
    @SerializedName("phone_number")
    private String phoneNumber;
    @SerializedName("created_at")
    private String createdAt;
    /**
     * A plain string; nothing here limits it to a fixed set of states.
     */
    @SerializedName("status")
    private String status;

    public String getAmount() {
        return amount;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getStatus() {
        return status;
    }
}
