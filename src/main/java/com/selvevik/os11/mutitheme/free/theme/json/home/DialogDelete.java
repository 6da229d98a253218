/*
 * Gson fills each string from the key of the same name, leaving null for a key the JSON lacks.
 */
package com.selvevik.os11.mutitheme.free.theme.json.home;

/**
 * Confirm dialog styling from dialog_delete. Field names are JSON keys; an empty img_bg or color_stroke is skipped.
 */
public class DialogDelete {
    public String img_bg;
    public String color_bg;
    public String color_stroke;
    public String color_title;
    public String color_content;
    public String color_tv_choose;
    public String color_line;
}
