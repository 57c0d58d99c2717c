package com.example.bravegames.models;

import com.google.gson.annotations.SerializedName;

/** The reply to a Starline bid: the server's message and the balance left. */
public class StarlineBidResponse {
    @SerializedName("message")
    private String message;
    @SerializedName("new_balance")
    private String newBalance;

    public String getMessage() {
        return message;
    }

    public String getNewBalance() {
        return newBalance;
    }
}
