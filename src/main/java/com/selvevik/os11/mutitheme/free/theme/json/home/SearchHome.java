/*
 * Gson sets each string from its same-named key; renaming a field stops it being read.
 */
package com.selvevik.os11.mutitheme.free.theme.json.home;

/**
 * Home search box styling from search_home. Field names are JSON keys.
 */
public class SearchHome {
    public String color_bg_search;
    public String color_bg_search_box;
    public String color_text_hint;
    public String color_text_input;
    public String img_bg_search_box;
}
