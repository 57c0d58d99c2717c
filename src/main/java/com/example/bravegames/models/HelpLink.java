/*
 * Gson target holding one help link's URL, read through getLinkUrl.
 */
package com.example.bravegames.models;

import com.google.gson.annotations.SerializedName;

public class HelpLink {
    @SerializedName("link_url")
    private String linkUrl;

    public String getLinkUrl() {
        return linkUrl;
    }
}
