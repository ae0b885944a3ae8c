package com.SeltaLin.LovePhotoCollage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import java.util.function.Predicate;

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
        Bitmap bitmap = draw(activity);
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    /** Lays out and draws the activity's window, as the system does for each frame. */
    private static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        // The frame's time, which view animations go by.
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Lets a screen run until DONE holds for it and its window's picture: draws the window (views
     * that load or animate on drawing go on), lets the clock and the main looper run, and gives
     * background threads time. Returns the last picture; fails after about ten seconds.
     */
    public static Bitmap await(Activity activity, Predicate<Bitmap> done) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Bitmap screen = draw(activity);
            if (done.test(screen)) {
                return screen;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        throw new AssertionError("screen did not get there in time");
    }

    /** Starts the activity that an app screen started last, with its intent. */
    public static Activity next() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).get();
    }

    /** Hands the result that FROM finished with to TO, which started FROM for it. */
    public static void reply(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Sends a finger's ACTION at window point X, Y to the activity, as the screen does. */
    public static void touch(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Presses the middle of VIEW long enough for a long press. */
    public static void longPress(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        touch(activity, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100));
        touch(activity, MotionEvent.ACTION_UP, x, y);
    }

    /** Taps the cell at POSITION of an editor's TwoWayGridView strip. */
    public static void tapCell(ViewGroup strip, int position) {
        ((ViewGroup) strip.getChildAt(0)).getChildAt(position).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps what shows TEXT in the dialog shown last: a list item or a button. */
    public static void tapInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = find(dialog.getWindow().getDecorView(), text);
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, position);
        } else {
            view.performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
}
