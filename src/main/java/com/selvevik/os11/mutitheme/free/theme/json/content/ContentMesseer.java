/*
 * String values that Gson reads from the content_messeer object under detail_screen. Each field
 * matches the JSON key of the same name, and keys missing from the file leave fields null.
 */
package com.selvevik.os11.mutitheme.free.theme.json.content;

public class ContentMesseer {
    public String color_date;
    public String color_line_center;
    public String color_tv_time;
    public String color_box_copy_del;

    public String color_buble_send;
    public String color_text_box;
    public String color_tv_sending;
    public String color_tv_send;
    public String img_bubble_sent;
    public String img_error;

    public String color_buble_inbox;
    public String color_tv_inbox;
    public String img_bubble_inbox;
    public String img_sound;

}
