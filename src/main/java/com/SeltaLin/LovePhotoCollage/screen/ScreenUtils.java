/*
 * Converts dp to pixels with the display density and caches the screen size the first time it is
 * measured.
 */
package com.SeltaLin.LovePhotoCollage.screen;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {
    /**
     * Zero means not yet measured, and later calls reuse the cached value.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    public static int getScreenWidth(Context context) {

        if (context == null) {
            // A null context returns -1 even when a width is already cached.
            return -1;
        }
        if (screenWidth == 0) {
            initScreenSize(context);
        }
        return screenWidth;
    }

    public static int dpToPx(Context context, float dpValue) {
        if (context == null) {
            return 0;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3dp at density 1.5 gives
        // 4.5 + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    private static void initScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }
}
