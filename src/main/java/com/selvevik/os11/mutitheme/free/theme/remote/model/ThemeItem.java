/*
 * Holds one theme entry: Gson fills the annotated fields from JSON keys such as name_theme and
 * link_file_data. Selected, downloaded, thumbnail and path carry no annotation, so they map only
 * by their own names.
 */
package com.selvevik.os11.mutitheme.free.theme.remote.model;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

public class ThemeItem {

    public boolean selected;
    public boolean downloaded;
    public Bitmap thumbnail;

    @SerializedName("key_in_app")
    public String keyInApp;

    @SerializedName("name_theme")
    public String name;

    @SerializedName("is_buy")
    public String isBuy;

    @SerializedName("image_thumb_theme")
    public String imageThumb;

    @SerializedName("link_file_data")
    public String linkFileData;

    public String path;

}
