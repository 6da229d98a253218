/*
 * Gson fills each string from the key with its exact name. Renaming a field loses that value, and
 * an absent key leaves null.
 */
package com.selvevik.os11.mutitheme.free.theme.json.info;

/**
 * Contact screen theme, read from user_screen in the root JSON. Field names are JSON keys.
 */
public class UserScreen {
    public String color_bg_header;
    public String color_tv_back;
    public String color_tv_title;
    public String color_bg_detail;
    public String color_tv_name;
    public String color_tv_number;
    public String color_silent;
    public String img_call;
    public String img_infor;
    public String img_no_contact;
}
