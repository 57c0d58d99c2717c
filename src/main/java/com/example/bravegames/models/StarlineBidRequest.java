/*
 * Request body for a Starline bid: one slot time and game name, plus a list of bet items. Each
 * item carries its own bet type, number and whole-number amount, and Gson writes the list under
 * "bids". Both classes are only written, and their fields are set once through their constructors.
 */
package com.example.bravegames.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** All bets on one Starline slot, sent in one request. */
public class StarlineBidRequest {
    @SerializedName("game_time")
    private String gameTime;
    @SerializedName("game_name")
    private String gameName;
    @SerializedName("bids")
    private List<StarlineBidItem> bids;

    /**
     * The list is stored as given, not copied, so any change made to it before the call is sent
     * shows up in the request.
     */
    public StarlineBidRequest(String gameTime, String gameName, List<StarlineBidItem> bids) {
        this.gameTime = gameTime;
        this.gameName = gameName;
        this.bids = bids;
    }

    public static class StarlineBidItem {
        @SerializedName("bet_type")
        private String betType;
        @SerializedName("number")
        private String number;
        @SerializedName("amount")
        private int amount;

        public StarlineBidItem(String betType, String number, int amount) {
            this.betType = betType;
            this.number = number;
            this.amount = amount;
        }
    }
}
