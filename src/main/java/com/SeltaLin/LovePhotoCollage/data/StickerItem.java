/*
 * Holds one set item. The thumbnail id is what StickerAdapter shows, and the resource id is the
 * full image a tap applies. A category id and an enabled flag are also kept through setters.
 */
package com.SeltaLin.LovePhotoCollage.data;

/**
 * An item of a panel's set (background, overlay or sticker), shown by StickerAdapter: the
 * thumbnail is shown, the resource is the full image a tap applies.
 */
public class StickerItem {
    private String categoryId;
    private boolean enabled;
    /**
     * Taken from the same index of a CollageAssets thumbnail array as resourceId is of the
     * matching resource array, so what is shown matches what is applied.
     */
    private int thumbnailId;
    private int resourceId;

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getThumbnailId() {
        return thumbnailId;
    }

    public void setThumbnailId(int thumbnailId) {
        this.thumbnailId = thumbnailId;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }
}
