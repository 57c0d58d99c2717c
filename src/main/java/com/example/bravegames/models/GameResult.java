package com.example.bravegames.models;

import com.google.gson.annotations.SerializedName;

/** A result in the live list; countdownRemaining is the seconds left until it is revealed. */
public class GameResult {
    @SerializedName("game_name")
    private String gameName;
    @SerializedName("result")
    private String result;
    @SerializedName("countdown_remaining")
    private int countdownRemaining;
    @SerializedName("is_loading_active")
    private boolean loadingActive;

    public String getGameName() {
        return gameName;
    }

    public String getResult() {
        return result;
    }

    public int getCountdownRemaining() {
        return countdownRemaining;
    }

    public boolean isLoadingActive() {
        return loadingActive;
    }
}
