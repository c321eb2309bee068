/*
 * Holds one promoted app as Gson reads it: the one-letter JSON keys fill the app name, image URL
 * and package id, which are exposed only through getters.
 */
package com.fennolor.gallery.Advertize.CustomAds;

import com.google.gson.annotations.SerializedName;

public class AdItem {
    // JSON keys are the stored field names
    @SerializedName("b")
    String appName;
    @SerializedName("c")
    String imageUrl;
    @SerializedName("a")
    String packageId;

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getAppName() {
        return this.appName;
    }

    public String getPackageId() {
        return this.packageId;
    }
}
