/*
 * Static tables of drawable ids grouped by tool: a row of category icons for each tool, then one
 * thumbnail array and one full image array for each numbered set.
 */
package com.garreza.photo.editor.adapter;

import com.garreza.photo.editor.R;

/**
 * The drawables of the frames' Background, Overlay and Sticker tools. Each thumbnail array is read
 * at the same index as its image array.
 */
public class CollageAssets {
    /** Background categories: 0 photo from the gallery, 1 colour, 2 set one, 3 set two. */
    public static int[] backgroundCategoryIcons = {R.drawable.cat_photo, R.drawable.cat_colour,
            R.drawable.cat_bg_one, R.drawable.cat_bg_two};
    /**
     * Background set one, under category 2; its two arrays must stay the same length.
     */
    public static int[] backgroundThumbs1 = {R.drawable.bg_one_1_thumb, R.drawable.bg_one_2_thumb};
    public static int[] backgroundImages1 = {R.drawable.bg_one_1, R.drawable.bg_one_2};
    /**
     * Background set two, under category 3.
     */
    public static int[] backgroundThumbs2 = {R.drawable.bg_two_1_thumb, R.drawable.bg_two_2_thumb};
    public static int[] backgroundImages2 = {R.drawable.bg_two_1, R.drawable.bg_two_2};

    /** Overlay categories: 0 none, 1 set one, 2 set two. */
    public static int[] overlayCategoryIcons = {R.drawable.cat_none, R.drawable.cat_overlay_one,
            R.drawable.cat_overlay_two};
    /**
     * Overlay set one, under category 1; category 0, none, has no arrays.
     */
    public static int[] overlayThumbs1 = {R.drawable.overlay_one_1_thumb, R.drawable.overlay_one_2_thumb};
    public static int[] overlayImages1 = {R.drawable.overlay_one_1, R.drawable.overlay_one_2};
    /**
     * Overlay set two, under category 2.
     */
    public static int[] overlayThumbs2 = {R.drawable.overlay_two_1_thumb, R.drawable.overlay_two_2_thumb};
    public static int[] overlayImages2 = {R.drawable.overlay_two_1, R.drawable.overlay_two_2};

    /** Sticker categories: 0 set one, 1 set two. The images are PNGs, which BitmapFactory decodes. */
    public static int[] stickerCategoryIcons = {R.drawable.cat_sticker_one, R.drawable.cat_sticker_two};
    /**
     * Sticker set one, under category 0.
     */
    public static int[] stickerThumbs1 = {R.drawable.sticker_one_1_thumb, R.drawable.sticker_one_2_thumb};
    public static int[] stickerImages1 = {R.drawable.sticker_one_1, R.drawable.sticker_one_2};
    /**
     * Sticker set two, under category 1.
     */
    public static int[] stickerThumbs2 = {R.drawable.sticker_two_1_thumb, R.drawable.sticker_two_2_thumb};
    public static int[] stickerImages2 = {R.drawable.sticker_two_1, R.drawable.sticker_two_2};

    /** What the background blur layer shows before anything is chosen. */
    public static int defaultBackground = R.drawable.bg_default;
}
