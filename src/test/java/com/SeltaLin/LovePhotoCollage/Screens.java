package com.SeltaLin.LovePhotoCollage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers shared by the screens' tests: start screens as the app does and picture them. */
public final class Screens {
    private Screens() {
    }

    /** Starts the activity that the manifest gives the launcher intent, as the launcher does. */
    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that an app intent names, with that intent. */
    public static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Draws the activity's window into target/screens/NAME.png and returns the picture. */
    public static Bitmap picture(Activity activity, String name) throws Exception {
        return picture(activity.getWindow().getDecorView(), name);
    }

    /** Draws the dialog shown last, as it is once its opening animation is over, into target/screens/NAME.png. */
    public static Bitmap pictureDialog(String name) throws Exception {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        endAnimations(root);
        return picture(root, name);
    }

    private static void endAnimations(View view) {
        view.clearAnimation();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            endAnimations(((ViewGroup) view).getChildAt(i));
        }
    }

    private static Bitmap picture(View root, String name) throws Exception {
        Bitmap bitmap = draw(root);
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    /** Lays out and draws the activity's window (views that load on draw, such as SubsamplingScaleImageView, start then). */
    public static Bitmap draw(Activity activity) {
        return draw(activity.getWindow().getDecorView());
    }

    private static Bitmap draw(View root) {
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        // The frame's time, which view animations go by (as the system sets it for each frame).
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        if (attachInfo != null) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Lets time pass on the main looper, drawing the activity's window, until the condition holds
     * (background work such as AsyncTask, Picasso and image decoding posts its results there, and
     * view animations advance as they are drawn); fails after ten seconds.
     */
    public static void waitFor(Activity activity, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited 10 s in " + activity.getClass().getSimpleName());
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            draw(activity);
        }
    }

    /** The colour at the centre of a drawable (the bundled art and the photos are solid colours). */
    public static int centreColour(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, 16, 16);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        return bitmap.getPixel(8, 8);
    }

    /** Starts the screen the app started last, with its intent, as the system would. */
    public static Activity next() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).get();
    }

    /** Hands the result a finished screen set back to the screen that started it for a result. */
    public static void result(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Taps cell POSITION of a TwoWayGridView (the editors' panel strips). */
    public static void tapCell(View grid, int position) {
        ((ViewGroup) ((ViewGroup) grid).getChildAt(0)).getChildAt(position).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Touches the activity's window at (x, y) with ACTION, through the activity's dispatchTouchEvent. */
    public static void touch(Activity activity, int action, float x, float y) {
        activity.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Presses the view's centre long enough for a long press, then lifts. */
    public static void longPress(View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Taps what shows TEXT in the dialog shown last: a list item, or a button or other view. */
    public static void tapInDialog(String text) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        if (!tapIn(root, text)) {
            throw new AssertionError("no \"" + text + "\" in the dialog");
        }
        ShadowLooper.idleMainLooper();
    }

    private static boolean tapIn(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                    list.performItemClick(null, i, i);
                    return true;
                }
            }
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapIn(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Writes N small JPEG photos, each of its own colour, into the public Pictures folder. */
    public static File[] photos(int n) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File[] files = new File[n];
        for (int i = 0; i < n; i++) {
            Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.HSVToColor(new float[]{360f * i / n, 1, 1}));
            files[i] = new File(dir, "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return files;
    }

    /** Starts the picker an app screen opened, taps PHOTOS in order (then OK in multi mode) and idles. */
    public static void pick(File... photos) throws ClassNotFoundException {
        Activity picker = next();
        AdapterView<?> grid = picker.findViewById(android.R.id.list);
        for (File photo : photos) {
            for (int i = 0; i < grid.getCount(); i++) {
                if (((PhotoInfo) grid.getItemAtPosition(i)).getPhotoPath().equals(photo.getAbsolutePath())) {
                    grid.performItemClick(null, i, i);
                }
            }
        }
        View ok = picker.findViewById(android.R.id.button1);
        if (ok != null) {
            ok.performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Checks what a save in an editor leaves: one JPEG named by date and time under PIPCollage, as
     * tall as the collage area, made known to the media scanner; NEXT started (the share screen
     * with the JPEG's "ImagePath", or the main screen); the editor closing.
     */
    public static void assertSaved(Activity editor, Class<?> next) {
        File[] saved = new File(Environment.getExternalStorageDirectory(), "PIPCollage").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.jpeg"));
        assertEquals(editor.findViewById(R.id.rlout_full_img).getHeight(), BitmapFactory.decodeFile(saved[0].getPath()).getHeight());
        assertEquals(saved[0].getPath(), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getData().getPath());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        if (next == ShareActivitySingle.class) {
            assertEquals(saved[0].getPath(), intent.getStringExtra("ImagePath"));
        }
        assertTrue(editor.isFinishing());
    }
}
