/*
 * Gson fills each string from the key with its exact name, so renaming a field loses that value.
 * An absent key leaves its field null.
 */
package com.selvevik.os11.mutitheme.free.theme.json.newmessage;

/**
 * New message screen theme, read from new_messager_screen in the root JSON. Field names are JSON keys.
 */
public class NewMessageScreen {
    public String color_bg_header;
    public String color_bg_header_small;
    public String color_line;
    public String color_tv_title;
    public String color_tv_cancel;
    public String color_tv_to;
    public String color_text_input;
    public String color_text_name;
    public String color_text_number;
    public String img_add_contact;
}
