/*
 * Static drawable-id tables that the editors' panels and the tests read directly. Each panel has a
 * category-icon array whose index is the tapped category. Each bundled set comes as a thumbnail
 * array and a resource array kept in step, so the tests can expect, for example, a tap on set 1's
 * thumbnail 1 to put backgroundResources1[1] into the background view.
 */
package com.SeltaLin.LovePhotoCollage.data;

import com.SeltaLin.LovePhotoCollage.R;

/**
 * Drawable ids of the editors' panels. Each panel lists its category icons; a category with a set
 * lists the set's thumbnails, and a tap on thumbnail i uses the full image at the same index of the
 * matching resources array.
 */
public class CollageAssets {

    /** 0 a photo from the gallery, 1 the colour picker, 2 set 1, 3 set 2. */
    public static final int[] backgroundCategoryIcons = {
            R.drawable.background_category_1, R.drawable.background_category_2,
            R.drawable.background_category_3, R.drawable.background_category_4};
    /**
     * Background set 1, reached through category 2. It has four thumbnails whose full images are
     * backgroundResources1 at the same indexes.
     */
    public static final int[] backgroundThumbnails1 = {
            R.drawable.background_thumb_1_1, R.drawable.background_thumb_1_2,
            R.drawable.background_thumb_1_3, R.drawable.background_thumb_1_4};
    /**
     * Must have at least as many entries as backgroundThumbnails1, or a tap on a later thumbnail
     * indexes past the end.
     */
    public static final int[] backgroundResources1 = {
            R.drawable.background_1_1, R.drawable.background_1_2,
            R.drawable.background_1_3, R.drawable.background_1_4};
    /**
     * Background set 2, reached through category 3; the tests tap its thumbnail 3 and expect
     * backgroundResources2[3].
     */
    public static final int[] backgroundThumbnails2 = {
            R.drawable.background_thumb_2_1, R.drawable.background_thumb_2_2,
            R.drawable.background_thumb_2_3, R.drawable.background_thumb_2_4};
    public static final int[] backgroundResources2 = {
            R.drawable.background_2_1, R.drawable.background_2_2,
            R.drawable.background_2_3, R.drawable.background_2_4};

    /** 0 no overlay, 1 set 1, 2 set 2. */
    public static final int[] overlayCategoryIcons = {
            R.drawable.overlay_category_1, R.drawable.overlay_category_2, R.drawable.overlay_category_3};
    /**
     * Overlay set 1, reached through category 1. Tapping thumbnail 2 applies overlayResources1[2].
     */
    public static final int[] overlayThumbnails1 = {
            R.drawable.overlay_thumb_1_1, R.drawable.overlay_thumb_1_2,
            R.drawable.overlay_thumb_1_3, R.drawable.overlay_thumb_1_4};
    public static final int[] overlayResources1 = {
            R.drawable.overlay_1_1, R.drawable.overlay_1_2, R.drawable.overlay_1_3, R.drawable.overlay_1_4};
    /**
     * Overlay set 2, reached through category 2; thumbnail 0 applies overlayResources2[0].
     */
    public static final int[] overlayThumbnails2 = {
            R.drawable.overlay_thumb_2_1, R.drawable.overlay_thumb_2_2,
            R.drawable.overlay_thumb_2_3, R.drawable.overlay_thumb_2_4};
    public static final int[] overlayResources2 = {
            R.drawable.overlay_2_1, R.drawable.overlay_2_2, R.drawable.overlay_2_3, R.drawable.overlay_2_4};

    /** 0 set 1, 1 set 2. */
    public static final int[] stickerCategoryIcons = {
            R.drawable.sticker_category_1, R.drawable.sticker_category_2};
    /**
     * Sticker set 1, reached through category 0. Each tap adds a sticker of the matching
     * stickerResources1 image.
     */
    public static final int[] stickerThumbnails1 = {
            R.drawable.sticker_thumb_1_1, R.drawable.sticker_thumb_1_2,
            R.drawable.sticker_thumb_1_3, R.drawable.sticker_thumb_1_4};
    public static final int[] stickerResources1 = {
            R.drawable.sticker_1_1, R.drawable.sticker_1_2, R.drawable.sticker_1_3, R.drawable.sticker_1_4};
    /**
     * Sticker set 2, reached through category 1; the tests expect the strip to show exactly this
     * many cells.
     */
    public static final int[] stickerThumbnails2 = {
            R.drawable.sticker_thumb_2_1, R.drawable.sticker_thumb_2_2,
            R.drawable.sticker_thumb_2_3, R.drawable.sticker_thumb_2_4};
    public static final int[] stickerResources2 = {
            R.drawable.sticker_2_1, R.drawable.sticker_2_2, R.drawable.sticker_2_3, R.drawable.sticker_2_4};

    /** The image of the BackgroundBlurLayer view until a blurred copy or a background replaces it. */
    public static final int defaultBlurBackground = R.drawable.background_image;
}
