/*
 * Gson target for one entry of the bid history list. Each field is filled from the JSON key named
 * in its annotation, and the getters pass those values to the screens that list bids. The values
 * stay unparsed strings, even amount and the dates. Any key the server leaves out stays null.
 */
package com.example.bravegames.models;

import com.google.gson.annotations.SerializedName;

/** A placed bid, main game or Starline (gameTime is the Starline slot, e.g. "10:00 AM"). */
public class BidHistory {
    @SerializedName("game_name")
    private String gameName;
    @SerializedName("game_time")
    private String gameTime;
    @SerializedName("bet_type")
    private String betType;
    @SerializedName("number")
    private String number;
    /**
     * The amount arrives as a string, so any sum or comparison has to parse it first.
     */
    @SerializedName("amount")
    private String amount;
    @SerializedName("date")
    private String date;
    @SerializedName("session")
    private String session;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("username")
    private String username;

    public String getGameName() {
        return gameName;
    }

    public String getGameTime() {
        return gameTime;
    }

    public String getBetType() {
        return betType;
    }

    public String getNumber() {
        return number;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getSession() {
        return session;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUsername() {
        return username;
    }
}
