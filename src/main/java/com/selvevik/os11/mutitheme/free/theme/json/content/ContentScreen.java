/*
 * Gson target for the detail_screen object, grouping its three nested objects under the keys given
 * in SerializedName.
 */
package com.selvevik.os11.mutitheme.free.theme.json.content;

import com.google.gson.annotations.SerializedName;

public class ContentScreen {
    @SerializedName("content_messeer")
    public ContentMesseer contentMesseer;

    @SerializedName("title_detail_screen")
    public TitleDetailScreen titleDetailScreen;

    @SerializedName("box_send")
    public BoxSend boxSend;

}
