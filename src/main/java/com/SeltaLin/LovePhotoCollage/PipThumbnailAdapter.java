/*
 * Backs the launcher's PIP grid from an array of drawable ids. getCount and getView read the same
 * array, so the grid shows one cell per id, and cell i shows thumbnails[i]. Each cell is a 72 dp
 * square ImageView that is built once and then reused through convertView.
 */
package com.SeltaLin.LovePhotoCollage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.SeltaLin.LovePhotoCollage.screen.ScreenUtils;

/**
 * Shows layout thumbnails (drawable ids) in a GridView; a cell's position is the layout index.
 */
public class PipThumbnailAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference: the array MainActivity passes in is read again on every getView.
     */
    private final Integer[] thumbnails;

    public PipThumbnailAdapter(Context context, Integer[] thumbnails) {
        this.context = context;
        this.thumbnails = thumbnails;
    }

    @Override
    public int getCount() {
        return thumbnails.length;
    }

    @Override
    public Object getItem(int position) {
        return thumbnails[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, which is also the layout index the launcher sends on.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter only ever returns ImageViews. A recycled cell keeps
        // its size, scale and padding, so only its image is set again below.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // ScreenUtils converts 72 dp to pixels; the same value gives the cell its width and
            // its height.
            int size = ScreenUtils.dpToPx(context, 72);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The padding is 8 raw pixels, not dp, unlike the cell size.
            imageView.setPadding(8, 8, 8, 8);
        }
        imageView.setImageResource(thumbnails[position]);
        return imageView;
    }
}
