/*
 * Holds a title and position fixed at construction, plus selected and enabled flags that setters
 * can change later; it does no checking of its values and uses no other class.
 */
package com.selvevik.os11.mutitheme.free.model;

public class SelectableItem {

    private String title;
    private int position;
    private boolean selected;
    private boolean enabled;

    public SelectableItem(String title, int position, boolean selected, boolean enabled) {
        this.title = title;
        this.position = position;
        this.selected = selected;
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getPosition() {
        return position;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
