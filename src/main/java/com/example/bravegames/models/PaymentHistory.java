package com.example.bravegames.models;

import com.google.gson.annotations.SerializedName;

/** A deposit request and its review state: approved, rejected (with remarks) or pending. */
public class PaymentHistory {
    @SerializedName("amount")
    private String amount;
    @SerializedName("status")
    private String status;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("remarks")
    private String remarks;

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getRemarks() {
        return remarks;
    }
}
