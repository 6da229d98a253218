/*
 * Gson sets each string from its same-named key, and an absent key leaves that field null.
 */
package com.selvevik.os11.mutitheme.free.theme.json.home;

/**
 * Home title bar styling from title_home. Field names are JSON keys.
 */
public class TitleHome {
    public String color_bg_header;
    public String color_line;
    public String color_tv_title;
    public String color_tv_edit_cancel;
    public String img_new_messger;
    public String img_setting;
}
