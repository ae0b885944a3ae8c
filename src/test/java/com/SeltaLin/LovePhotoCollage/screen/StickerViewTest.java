/*
 * Checks StickerView hosted alone in a 480 by 400 FrameLayout. Touches go through the layer's
 * dispatchTouchEvent, and pixels are read from a full redraw of the layer. Focus, switched with
 * setFocusable, both draws a red delete control just above the content's top-right corner and
 * enables tapping and dragging; unfocused, the sticker takes no touch. Deleting detaches the view
 * and reports it to the listener, which stores it in deleted.
 */
package com.SeltaLin.LovePhotoCollage.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.SeltaLin.LovePhotoCollage.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickerViewTest {
    private Context context;
    private FrameLayout layer;
    private StickerView sticker;
    /**
     * Null until the delete listener runs, then the view it was given.
     */
    private StickerView deleted;

    @Before
    public void addStickerToLayer() {
        // As the editors do: a sticker filling the sticker layer, with a bundled sticker image.
        context = RuntimeEnvironment.getApplication();
        layer = new FrameLayout(context);
        sticker = new StickerView(context);
        // -1 is MATCH_PARENT on both sides, so the sticker spans the whole layer.
        layer.addView(sticker, new FrameLayout.LayoutParams(-1, -1));
        sticker.setWaterMark(BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_1_1));
        sticker.setOnStickerDeleteListener(view -> deleted = view);
        // Without measure and layout the views keep zero size, so the content rect and the drawn
        // bitmap would be empty.
        layer.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        layer.layout(0, 0, 480, 400);
    }

    private boolean touch(int action, int x, int y) {
        // Since the sticker fills the layer from (0, 0), these coordinates are also the sticker's
        // own; the result is true only if a view took the event.
        return layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private int pixelAt(int x, int y) {
        // A fresh bitmap on each call, so every read reflects the current focus state.
        Bitmap bitmap = Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888);
        layer.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void focusShowsTheDeleteControlWhichRemovesTheStickerAndTellsTheListener() {
        Rect content = sticker.getContentRect();
        // 480 / 2 and 400 / 2: the content starts centred in the layer.
        assertEquals(240, content.centerX());
        assertEquals(200, content.centerY());
        // The sampled point sits dpToPx(8) above the content's top edge, at its right edge.
        int aboveCorner = content.top - ScreenUtils.dpToPx(context, 8);
        assertNotEquals(Color.RED, pixelAt(content.right, aboveCorner));
        // Unfocused, a tap on the corner is not taken and the sticker stays attached.
        assertFalse(touch(MotionEvent.ACTION_DOWN, content.right, content.top));
        assertSame(layer, sticker.getParent());

        sticker.setFocusable(true);
        assertEquals(Color.RED, pixelAt(content.right, aboveCorner));
        sticker.setFocusable(false);
        assertNotEquals(Color.RED, pixelAt(content.right, aboveCorner));

        sticker.setFocusable(true);
        // The same tap, now with focus, is taken and detaches the sticker.
        assertTrue(touch(MotionEvent.ACTION_DOWN, content.right, content.top));
        assertNull(sticker.getParent());
        assertSame(sticker, deleted);
    }

    @Test
    public void draggingMovesOnlyAFocusedStickerByItsContent() {
        Rect start = sticker.getContentRect();
        assertFalse(touch(MotionEvent.ACTION_DOWN, 240, 200));
        touch(MotionEvent.ACTION_MOVE, 270, 220);
        assertEquals(start, sticker.getContentRect());

        sticker.setFocusable(true);
        // A down at (10, 10), away from the centred content, is refused even with focus.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 10, 10));
        assertTrue(touch(MotionEvent.ACTION_DOWN, 240, 200));
        touch(MotionEvent.ACTION_MOVE, 270, 220);
        touch(MotionEvent.ACTION_UP, 270, 220);
        Rect moved = new Rect(start);
        // The drag went from (240, 200) to (270, 220), so the content must move by (30, 20).
        moved.offset(30, 20);
        assertEquals(moved, sticker.getContentRect());
    }
}
