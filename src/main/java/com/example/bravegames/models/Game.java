/*
 * Gson target for one main game in the games list. The times arrive as ready-to-show strings. The
 * two flags carry the server's own betting state rather than one worked out from the device clock.
 * latestResult is a nested object and stays null when its key is missing.
 */
package com.example.bravegames.models;

import com.google.gson.annotations.SerializedName;

/** A main game with its times and the server's betting state. */
public class Game {
    @SerializedName("name")
    private String name;
    @SerializedName("open_time")
    private String openTime;
    @SerializedName("close_time")
    private String closeTime;
    @SerializedName("open_bid_time")
    private String openBidTime;
    @SerializedName("close_bid_time")
    private String closeBidTime;
    @SerializedName("is_open")
    private boolean bettingOpen;
    /**
     * A missing boolean key leaves the primitive at false, so an absent flag reads as neither open
     * nor closed.
     */
    @SerializedName("is_closed")
    private boolean bettingClosed;
    @SerializedName("latest_result")
    private LatestResult latestResult;

    public String getName() {
        return name;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public String getOpenBidTime() {
        return openBidTime;
    }

    public String getCloseBidTime() {
        return closeBidTime;
    }

    public boolean isBettingOpen() {
        return bettingOpen;
    }

    public boolean isBettingClosed() {
        return bettingClosed;
    }

    public LatestResult getLatestResult() {
        return latestResult;
    }
}
