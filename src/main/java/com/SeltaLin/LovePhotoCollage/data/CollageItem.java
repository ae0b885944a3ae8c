/*
 * Holds a category cell's icon id and its text id, set through setters before CollageItemAdapter
 * reads them back for display.
 */
package com.SeltaLin.LovePhotoCollage.data;

/** A category cell of the editors' panels, shown by CollageItemAdapter. */
public class CollageItem {
    private int iconId;
    private boolean enabled;
    /**
     * The text that CollageItemAdapter puts into the cell's IDText.
     */
    private String id;

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
