/*
 * Gson target for the help-links reply: a success flag plus the HelpLink entries, a list that is
 * null when its key is absent.
 */
package com.example.bravegames.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HelpLinksResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("help_links")
    private List<HelpLink> helpLinks;

    public boolean isSuccess() {
        return success;
    }

    public List<HelpLink> getHelpLinks() {
        return helpLinks;
    }
}
