package com.SeltaLin.LovePhotoCollage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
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
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity picker = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).get();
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
