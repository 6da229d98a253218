/*
 * Gson target for the theme JSON, made of root-level style values read as strings plus one nested
 * object for each screen. Fields without SerializedName match JSON keys by their exact Java names,
 * and annotated fields take the snake-case keys given. Keys absent from the JSON leave their field
 * null.
 */
package com.selvevik.os11.mutitheme.free.theme.json;

import com.google.gson.annotations.SerializedName;
import com.selvevik.os11.mutitheme.free.theme.json.content.ContentScreen;
import com.selvevik.os11.mutitheme.free.theme.json.home.HomeScreen;
import com.selvevik.os11.mutitheme.free.theme.json.info.UserScreen;
import com.selvevik.os11.mutitheme.free.theme.json.newmessage.NewMessageScreen;
import com.selvevik.os11.mutitheme.free.theme.json.setting.SettingScreen;

public class AppMessageTheme {
    //theme all
    public String font_normal;
    public String font_bold;
    public String bg_all;
    public String img_bg_header;
    public String color_noti;
    public String color_start;
    public String color_center;
    public String color_end;
    public String rote_gradien;

    //screens
    @SerializedName("home_screen")
    public HomeScreen homeScreen;

    @SerializedName("detail_screen")
    public ContentScreen detailScreen;

    @SerializedName("user_screen")
    public UserScreen userScreen;

    @SerializedName("setting_screen")
    public SettingScreen settingScreen;

    @SerializedName("new_messager_screen")
    public NewMessageScreen newMessageScreen;
}
