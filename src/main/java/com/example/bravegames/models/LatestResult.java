package com.example.bravegames.models;

import com.google.gson.annotations.SerializedName;

/** The latest result of a main game, as the games list carries it. */
public class LatestResult {
    @SerializedName("result")
    private String result;
    @SerializedName("is_loading_active")
    private boolean loadingActive;

    public String getResult() {
        return result;
    }

    public boolean isLoadingActive() {
        return loadingActive;
    }
}
