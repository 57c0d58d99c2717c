/*
 * Gson target for one Starline slot result. gameTime identifies the slot, result and singleAnk are
 * the values shown for it, and loadingActive marks a result that is still loading.
 */
package com.example.bravegames.models;

import com.google.gson.annotations.SerializedName;

/** A Starline slot's result, keyed by its result time. */
public class StarlineResult {
    @SerializedName("game_time")
    private String gameTime;
    @SerializedName("result")
    private String result;
    @SerializedName("single_ank")
    private String singleAnk;
    /**
     * Stays false when the key is absent.
     */
    @SerializedName("is_loading_active")
    private boolean loadingActive;

    public String getGameTime() {
        return gameTime;
    }

    public String getResult() {
        return result;
    }

    public String getSingleAnk() {
        return singleAnk;
    }

    public boolean isLoadingActive() {
        return loadingActive;
    }
}
