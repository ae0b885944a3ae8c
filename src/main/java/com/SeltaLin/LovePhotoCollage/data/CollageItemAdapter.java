/*
 * Adapts a list of CollageItem to a panel's category cells. Each cell is inflated from
 * collage_item once, then recycled, and on every getView only its icon and text are bound again
 * for the position. The list is held by reference, so changes to it show once the grid refreshes
 * its data.
 */
package com.SeltaLin.LovePhotoCollage.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.SeltaLin.LovePhotoCollage.R;

import java.util.ArrayList;

/** Shows the category cells of a panel: the icon, and the item's id in the cell's IDText. */
public class CollageItemAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<CollageItem> items;

    public CollageItemAdapter(Context context, ArrayList<CollageItem> items) {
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
        View cell = convertView;
        if (cell == null) {
            // The cell is inflated with the parent but not attached, so it gets the parent's
            // layout params, and the AdapterView adds it itself.
            cell = LayoutInflater.from(context).inflate(R.layout.collage_item, parent, false);
        }
        ((ImageView) cell.findViewById(R.id.CategoryIcon)).setImageResource(items.get(position).getIconId());
        ((TextView) cell.findViewById(R.id.IDText)).setText(items.get(position).getId());
        // Both the icon and the text are set on every call, so a recycled cell never shows the
        // previous item's icon or id.
        return cell;
    }
}
