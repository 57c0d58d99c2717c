/*
 * Request body for one main-game bid. The constructor sets every field once, and Gson writes them
 * under the snake_case keys of the annotations. There are no getters, so the object is only ever
 * sent.
 */
package com.example.bravegames.models;

import com.google.gson.annotations.SerializedName;

/** One main-game bid: game id 1..10, bet type, number, amount, date (yyyy-MM-dd), open/close. */
public class BidRequest {
    @SerializedName("game_id")
    private int gameId;
    @SerializedName("game_type")
    private String gameType;
    @SerializedName("bid_number")
    private String bidNumber;
    /**
     * A whole number, so fractional amounts cannot be sent.
     */
    @SerializedName("amount")
    private int amount;
    @SerializedName("bid_date")
    private String bidDate;
    @SerializedName("open_or_close")
    private String openOrClose;

    public BidRequest(int gameId, String gameType, String bidNumber, int amount, String bidDate, String openOrClose) {
        this.gameId = gameId;
        this.gameType = gameType;
        this.bidNumber = bidNumber;
        this.amount = amount;
        this.bidDate = bidDate;
        this.openOrClose = openOrClose;
    }
}
