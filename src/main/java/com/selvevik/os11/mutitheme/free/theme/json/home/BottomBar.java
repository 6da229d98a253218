/*
 * Gson fills both strings from matching keys; a missing key leaves its field null.
 */
package com.selvevik.os11.mutitheme.free.theme.json.home;

/**
 * Edit-mode bottom bar styling from bottom_bar. Field names are JSON keys.
 */
public class BottomBar {
    public String color_bottom_bar;
    public String color_text;
}
