/*
 * Gson sets both strings from same-named keys; absent keys leave null.
 */
package com.selvevik.os11.mutitheme.free.theme.json.setting;

/**
 * Settings screen theme, read from setting_screen in the root JSON. Field names are JSON keys.
 */
public class SettingScreen {
    public String color_tv_face;
    public String color_tv_item;
}
