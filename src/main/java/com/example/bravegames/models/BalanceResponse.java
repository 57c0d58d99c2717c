package com.example.bravegames.models;

import com.google.gson.annotations.SerializedName;

/** The user's wallet: both amounts as the server formats them. */
public class BalanceResponse {
    @SerializedName("balance")
    private String balance;
    @SerializedName("withdrawal_balance")
    private String withdrawalBalance;

    public String getBalance() {
        return balance;
    }

    public String getWithdrawalBalance() {
        return withdrawalBalance;
    }
}
