/*
 * A plain holder filled through setters; a new instance has icon 0, available false and a null id.
 */
package com.garreza.photo.editor.adapter;

/**
 * One category cell of a tool's category row: its icon (a drawable id), whether it can be used,
 * and its id (the index in the row, as text).
 */
public class CategoryItem {
    private int icon;
    private boolean available;
    /**
     * CategoryAdapter writes this text into the cell's IDText view.
     */
    private String id;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
