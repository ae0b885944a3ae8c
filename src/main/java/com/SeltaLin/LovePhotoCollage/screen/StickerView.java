/*
 * Draws one movable sticker bitmap across the whole sticker layer and handles its own drag and
 * delete. getContentRect is the single source of geometry: onDraw paints into it and onTouchEvent
 * hit-tests against it, so the bitmap, the frame, the delete circle and the touch areas always
 * line up. Focus is set from outside through setFocusable. setWaterMark must come before the view
 * is drawn or touched, since getContentRect reads the bitmap's size.
 */
package com.SeltaLin.LovePhotoCollage.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A sticker on the editors' sticker layer. The view fills the layer and draws its bitmap, at first
 * centred (scaled down if it is larger than the layer). While focused it shows a frame around the
 * bitmap and a delete control on the frame's top-right corner: dragging the bitmap moves it, and
 * the delete control removes the view and tells the listener. Other touches are not consumed, so
 * the views beneath (the photos, the background layer) still get them.
 */
public class StickerView extends View {

    /**
     * Called after the view has removed itself from its parent, so the listener receives a
     * detached view.
     */
    public interface OnStickerDeleteListener {
        void onStickerDelete(StickerView stickerView);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One radius in pixels, converted once from 12 dp, serves both the drawn delete circle and its
     * touch area.
     */
    private final int deleteRadius;
    private Bitmap waterMark;
    /**
     * Mirrors the last value passed to setFocusable; drawing and touch handling read this flag.
     */
    private boolean showsFocus;
    // Shift of the bitmap from the centre of the layer, and the last touch point of a drag.
    private float offsetX, offsetY, lastX, lastY;
    private OnStickerDeleteListener onStickerDeleteListener;

    public StickerView(Context context) {
        super(context);
        deleteRadius = ScreenUtils.dpToPx(context, 12);
        // This stroke width applies to the frame and the cross lines; the filled circle ignores
        // it.
        paint.setStrokeWidth(ScreenUtils.dpToPx(context, 2));
    }

    public void setWaterMark(Bitmap waterMark) {
        this.waterMark = waterMark;
        // The layout is derived again from the new bitmap's size on the next draw.
        invalidate();
    }

    public void setOnStickerDeleteListener(OnStickerDeleteListener onStickerDeleteListener) {
        this.onStickerDeleteListener = onStickerDeleteListener;
    }

    /** Shows or hides the focus frame and the delete control; only a focused sticker is moved. */
    @Override
    public void setFocusable(boolean focusable) {
        // super keeps isFocusable() in step with showsFocus, and the tests read isFocusable().
        super.setFocusable(focusable);
        showsFocus = focusable;
        invalidate();
    }

    /** Where the bitmap is drawn, in this view's coordinates, which are the layer's. */
    public Rect getContentRect() {
        // The scale never exceeds 1, so small bitmaps keep their size and large ones shrink to fit
        // with their aspect ratio kept. For example, a 200x100 bitmap in a 100x400 view gets
        // min(1, min(0.5, 4)) = 0.5 and is drawn at 100x50.
        float scale = Math.min(1f, Math.min((float) getWidth() / waterMark.getWidth(),
                (float) getHeight() / waterMark.getHeight()));
        int width = Math.round(waterMark.getWidth() * scale);
        int height = Math.round(waterMark.getHeight() * scale);
        // The image is centred, then shifted by the drag offset. With that 100x50 image in a
        // 100x400 view and offsetY 20, top is (400-50)/2 + 20 = 195. The offset is not limited, so
        // a sticker can be dragged partly or wholly outside the view.
        int left = Math.round((getWidth() - width) / 2f + offsetX);
        int top = Math.round((getHeight() - height) / 2f + offsetY);
        return new Rect(left, top, left + width, top + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect content = getContentRect();
        // A null source rect draws the whole bitmap, scaled into the content rect.
        canvas.drawBitmap(waterMark, null, content, null);
        if (showsFocus) {
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(content, paint);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.FILL);
            // The delete circle is centred on the frame's top-right corner, so three quarters of
            // it lie outside the bitmap.
            canvas.drawCircle(content.right, content.top, deleteRadius, paint);
            paint.setColor(Color.WHITE);
            // Each arm of the white cross reaches half the radius from the corner in both
            // directions.
            float arm = deleteRadius / 2f;
            canvas.drawLine(content.right - arm, content.top - arm, content.right + arm, content.top + arm, paint);
            canvas.drawLine(content.right - arm, content.top + arm, content.right + arm, content.top - arm, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // An unfocused sticker declines the gesture, so the touch goes on to the views
            // beneath. Returning false on DOWN also means this view gets none of that gesture's
            // later events.
            if (!showsFocus) {
                return false;
            }
            Rect content = getContentRect();
            // The delete circle is checked before the content rect because most of the circle lies
            // outside it. A touch up to deleteRadius away from the corner deletes the sticker.
            if (Math.hypot(x - content.right, y - content.top) <= deleteRadius) {
                ((ViewGroup) getParent()).removeView(this);
                // The view removes itself first, then calls the listener without a null check, so
                // every sticker needs a listener set before it can be deleted.
                onStickerDeleteListener.onStickerDelete(this);
                return true;
            }
            // A touch outside the bitmap is declined even while focused, so it reaches the views
            // beneath.
            if (!content.contains((int) x, (int) y)) {
                return false;
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // A move adds the finger's change since the last event. For example, lastX 50 and x
            // 170 shift the sticker 120 px right, as the tests check.
            offsetX += x - lastX;
            offsetY += y - lastY;
            invalidate();
        }
        // Every event that gets this far, DOWN included, records its point, so the first MOVE
        // measures from where the finger went down.
        lastX = x;
        lastY = y;
        return true;
    }
}
