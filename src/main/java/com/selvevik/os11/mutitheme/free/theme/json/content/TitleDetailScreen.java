/*
 * String values that Gson reads from the title_detail_screen object; unmatched fields stay null.
 */
package com.selvevik.os11.mutitheme.free.theme.json.content;

public class TitleDetailScreen {
    public String img_back;
    public String color_tv_name_user;
    public String color_bg_header;
    public String img_info;
    public String color_tv_back;
    public String img_no_contact;
    public String color_line;
}
