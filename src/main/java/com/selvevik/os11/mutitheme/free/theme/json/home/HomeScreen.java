/*
 * Groups the home screen's five sections. Gson maps each one from the snake_case key in its
 * SerializedName to a camelCase field, and a missing section leaves its field null.
 */
package com.selvevik.os11.mutitheme.free.theme.json.home;

import com.google.gson.annotations.SerializedName;

/**
 * Home screen theme, read from home_screen in the root JSON.
 */
public class HomeScreen {
    @SerializedName("title_home")
    public TitleHome titleHome;

    @SerializedName("search_home")
    public SearchHome searchHome;

    @SerializedName("item_thread_message")
    public ItemThreadMessage itemThreadMessage;

    @SerializedName("bottom_bar")
    public BottomBar bottomBar;

    @SerializedName("dialog_delete")
    public DialogDelete dialogDelete;
}
