package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Stand-in for the TwoWayGridView library's grid, as the editors use it: one horizontal row of the
 * adapter's views (in a LinearLayout, its only child); a tap on a cell reaches the
 * OnItemClickListener with the cell view and its position.
 */
public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {
    private final LinearLayout row;
    private OnItemClickListener onItemClickListener;

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds every cell once and keeps no reference to the adapter, so later data changes never
     * refresh the row, unlike the library's grid, which observes its adapter and recycles views.
     */
    public void setAdapter(ListAdapter adapter) {
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final long id = adapter.getItemId(i);
            View cell = adapter.getView(i, null, row);
            cell.setOnClickListener(v -> onItemClickListener.onItemClick(this, v, position, id));
            row.addView(cell);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
