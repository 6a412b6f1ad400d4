/*
 * A plain holder filled through setters; the category id and thumbnail start unset, and only
 * availability, thumbnail and image can be read back.
 */
package com.garreza.photo.editor.adapter;

/**
 * One item of a tool's set: the set it belongs to ("0" or "1"), whether it can be used, its
 * thumbnail and the image it applies (drawable ids). getImage is an Integer because one caller
 * calls intValue() on it.
 */
public class EffectItem {
    private String categoryId;
    private boolean available;
    private int thumbnail;
    /**
     * image stays null until setImage is called, and calling intValue() on a null image throws
     * NullPointerException.
     */
    private Integer image;

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public int getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(int thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Integer getImage() {
        return image;
    }

    public void setImage(Integer image) {
        this.image = image;
    }
}
