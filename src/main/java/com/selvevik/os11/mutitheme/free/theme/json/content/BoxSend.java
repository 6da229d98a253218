/*
 * String values that Gson reads from the box_send object under detail_screen. Each field takes the
 * JSON key of the same name and stays null when that key is absent.
 */
package com.selvevik.os11.mutitheme.free.theme.json.content;

public class BoxSend {
    public String img_bg_tab;

    public String img_add;
    public String img_emoji;
    public String img_paint;
    public String img_take_photo;

    public String color_box_editext;
    public String color_text_hint;
    public String color_icon_choose;
    public String img_sent;
    public String img_sent_void;
    public String color_bg_wrap_box_small;
    public String color_stroke;
    public String color_text_input;
    public String color_cursor;
    public String color_text_count;
    public String img_bg_tab_text;
    public String color_line;
}
