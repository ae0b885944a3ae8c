/*
 * Adapts a list of StickerItem to a panel's thumbnail strip. Each cell is a 60 dp square ImageView
 * that shows the item's thumbnail id. The item's resource id is left for whoever handles the tap,
 * and the tap position matches the list index. Cells are built once and then reused through
 * convertView.
 */
package com.SeltaLin.LovePhotoCollage.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.SeltaLin.LovePhotoCollage.screen.ScreenUtils;

import java.util.ArrayList;

/** Shows the thumbnails of a panel's set; a cell's position is the item's index. */
public class StickerAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<StickerItem> items;

    public StickerAdapter(Context context, ArrayList<StickerItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is always an ImageView built below, so only its image changes on reuse.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // 60 dp square with 6 dp padding on every side leaves 48 dp for the image, which
            // FIT_CENTER scales into without cropping.
            int size = ScreenUtils.dpToPx(context, 60);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int padding = ScreenUtils.dpToPx(context, 6);
            imageView.setPadding(padding, padding, padding, padding);
        }
        // Bound again on every call, so a reused cell shows this position's thumbnail.
        imageView.setImageResource(items.get(position).getThumbnailId());
        return imageView;
    }
}
