/*
 * Drives the app's screens under Robolectric the way a user and the system would, so each screen's
 * tests reuse the same walks. Screens start from the intents the app records (launch, next,
 * start), results go back through result, and the main looper is idled after each action so posted
 * work has run before anything is asserted. The drawing helpers lay out the window and save PNGs
 * under target/screens, and the colour helpers compare solid-colour photos and bundled art through
 * near. The higher-level walks chain these and check the working copies in .pipcollagetemp and the
 * JPEGs in PIPCollage, so they run after launch.
 */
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
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.SeltaLin.LovePhotoCollage.data.CollageAssets;
import com.SeltaLin.LovePhotoCollage.edit.FilterActivity;
import com.SeltaLin.LovePhotoCollage.screen.StickerView;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers shared by the screens' tests: start screens as the app does and picture them. */
public final class Screens {
    /**
     * No instances; only the static helpers are used.
     */
    private Screens() {
    }

    /** Starts the activity that the manifest gives the launcher intent, as the launcher does. */
    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher intent's component names the launcher activity; its class is loaded by name
        // and checked to be an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that an app intent names, with that intent. */
    public static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Idling runs what onCreate or onResume posted to the main looper, such as an editor's
        // loading steps.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Draws the activity's window into target/screens/NAME.png and returns the picture. */
    public static Bitmap picture(Activity activity, String name) throws Exception {
        // The decor view covers the whole window, toolbar included.
        return picture(activity.getWindow().getDecorView(), name);
    }

    /** Draws the dialog shown last, as it is once its opening animation is over, into target/screens/NAME.png. */
    public static Bitmap pictureDialog(String name) throws Exception {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Clearing the animations lets the dialog be drawn in its final state rather than at the
        // first frame of its opening.
        endAnimations(root);
        return picture(root, name);
    }

    /**
     * Walks the whole tree depth-first, clearing each view's animation; for a view that is not a
     * ViewGroup the loop stops at once.
     */
    private static void endAnimations(View view) {
        view.clearAnimation();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            endAnimations(((ViewGroup) view).getChildAt(i));
        }
    }

    private static Bitmap picture(View root, String name) throws Exception {
        Bitmap bitmap = draw(root);
        // A relative path, so it resolves against the test run's working directory.
        File dir = new File("target/screens");
        dir.mkdirs();
        // A file of the same name from an earlier run is overwritten.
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
        // A window not yet laid out reports size 0, so 480x800 is used instead. A window already
        // laid out keeps its size, so positions from at() stay valid.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        // An exact measure followed by layout forces a full layout pass now instead of waiting for
        // a frame.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        // The frame's time, which view animations go by (as the system sets it for each frame).
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        // mAttachInfo is null for a detached view; the drawing time is then left unchanged.
        if (attachInfo != null) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bitmap is drawn from scratch each time, so it shows the current state of every view.
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Lets time pass on the main looper, drawing the activity's window, until the condition holds
     * (background work such as AsyncTask, Picasso and image decoding posts its results there, and
     * view animations advance as they are drawn); fails after ten seconds.
     */
    public static void waitFor(Activity activity, BooleanSupplier condition) throws InterruptedException {
        // Ten seconds of wall-clock time from the first check.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited 10 s in " + activity.getClass().getSimpleName());
            }
            // Each round sleeps 10 ms of real time so background threads can progress, then
            // advances the main looper's clock by 50 ms to run what is due, then draws so that
            // loading triggered by drawing and running animations move on.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            draw(activity);
        }
    }

    /** The colour at the centre of a drawable (the bundled art and the photos are solid colours). */
    public static int centreColour(Drawable drawable) {
        // A 16x16 bitmap is enough for solid colours; pixel (8, 8) is its centre.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        // The drawable's bounds are saved and restored afterwards, so the view that owns it still
        // draws it where it did.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, 16, 16);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        return bitmap.getPixel(8, 8);
    }

    /** Starts the screen the app started last, with its intent, as the system would. */
    public static Activity next() throws ClassNotFoundException {
        // getNextStartedActivity removes the intent it returns, so each started screen is taken
        // once and a second call finds the next one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).get();
    }

    /** Hands the result a finished screen set back to the screen that started it for a result. */
    public static void result(Activity caller, Activity finished) {
        // receiveResult matches the finished screen's starting intent to the request the caller
        // made, then delivers the result code and the data to the caller's onActivityResult.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Taps cell POSITION of a TwoWayGridView (the editors' panel strips). */
    public static void tapCell(View grid, int position) {
        ((ViewGroup) ((ViewGroup) grid).getChildAt(0)).getChildAt(position).performClick();
        // The cell is taken as child POSITION of the strip's first child, so only cells the strip
        // has created as views can be tapped. Idling then runs what the click posted.
        ShadowLooper.idleMainLooper();
    }

    /** Touches the activity's window at (x, y) with ACTION, through the activity's dispatchTouchEvent. */
    public static void touch(Activity activity, int action, float x, float y) {
        // A single-pointer event with down time 0, dispatched through the activity so the whole
        // view hierarchy routes it as it would a finger.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Presses the view's centre long enough for a long press, then lifts. */
    public static void longPress(View view) {
        // The press lands on the view's centre, in the view's own coordinates.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper clock past the long-press timeout, plus 100 ms, lets the posted
        // long-press check fire before the finger lifts.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        // The UP event keeps the same down time, so the view treats it as the end of the same
        // gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Taps what shows TEXT in the dialog shown last: a list item, or a button or other view. */
    public static void tapInDialog(String text) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Fails with the text asked for when nothing visible in the dialog shows it.
        if (!tapIn(root, text)) {
            throw new AssertionError("no \"" + text + "\" in the dialog");
        }
        ShadowLooper.idleMainLooper();
    }

    private static boolean tapIn(View view, String text) {
        // Hidden subtrees are skipped, so an invisible view with the same text is never tapped.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // List items are matched by String.valueOf, which for an AlertDialog's item list is the
        // item text. performItemClick with a null view still runs the item listener.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
                    list.performItemClick(null, i, i);
                    return true;
                }
            }
        }
        // contentEquals works with any CharSequence a TextView holds. Buttons are TextViews, so
        // they match here too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
            return true;
        }
        // Children are searched depth-first in child order, and the first match wins.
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
        // The public Pictures folder under Robolectric's external storage, where the picker finds
        // the files.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File[] files = new File[n];
        for (int i = 0; i < n; i++) {
            Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            // The hues 360*i/n spread evenly at full saturation and value. For example, n = 3
            // gives hues 0, 120 and 240: pure red, green and blue.
            bitmap.eraseColor(Color.HSVToColor(new float[]{360f * i / n, 1, 1}));
            files[i] = new File(dir, "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                // JPEG at quality 90 shifts a solid colour a little, which near allows for.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return files;
    }

    /** Starts the picker an app screen opened, taps PHOTOS in order (then OK in multi mode) and idles. */
    public static void pick(File... photos) throws ClassNotFoundException {
        // The picker is the screen the app started last.
        Activity picker = next();
        AdapterView<?> grid = picker.findViewById(android.R.id.list);
        for (File photo : photos) {
            for (int i = 0; i < grid.getCount(); i++) {
                // Photos are matched by absolute path and tapped in the order given, so in multi
                // mode the selection follows that order. A file the picker does not list is simply
                // not tapped.
                if (((PhotoInfo) grid.getItemAtPosition(i)).getPhotoPath().equals(photo.getAbsolutePath())) {
                    grid.performItemClick(null, i, i);
                }
            }
        }
        // OK is tapped only when the picker's layout has a button1; otherwise the item tap alone
        // completes the pick.
        View ok = picker.findViewById(android.R.id.button1);
        if (ok != null) {
            ok.performClick();
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Checks what a save in an editor leaves: one JPEG named by date and time under PIPCollage, of
     * the collage area (its first photo as the SCREEN drawn before showed it), made known to the media scanner and in a toast;
     * NEXT started alone (the share screen with the JPEG's "ImagePath", or the main screen); the
     * editor closing. Returns NEXT's intent.
     */
    public static Intent assertSaved(Activity editor, Bitmap screen, Class<?> next) {
        File[] saved = saved();
        // The callers delete earlier saves first, so exactly one file means this save wrote one.
        assertEquals(1, saved.length);
        // A four-digit year, then two-digit fields, with an underscore between the date and the
        // time, dashes elsewhere and a .jpeg ending.
        assertTrue(saved[0].getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.jpeg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved[0].getPath());
        // rlout_full_img is the collage area, and the JPEG must have exactly its pixel size.
        Rect area = at(editor.findViewById(R.id.rlout_full_img));
        assertEquals(area.width(), jpeg.getWidth());
        assertEquals(area.height(), jpeg.getHeight());
        // The one-photo and PIP editors name their photo img_main, the others img_main1.
        View photo = editor.findViewById(R.id.img_main) != null ? editor.findViewById(R.id.img_main) : editor.findViewById(R.id.img_main1);
        int x = at(photo).centerX(), y = at(photo).centerY();
        // The pixel under the first photo's centre in the earlier drawing must match the JPEG's
        // pixel at the same place, shifted into the area's coordinates. For example, a centre at
        // (240, 300) in an area starting at (0, 120) is read at (240, 180).
        assertTrue(near(screen.getPixel(x, y), jpeg.getPixel(x - area.left, y - area.top)));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast, sent for the media scanner, must carry the saved file's URI.
        assertEquals(Uri.fromFile(saved[0]), broadcasts.get(broadcasts.size() - 1).getData());
        assertEquals("Image Saved in " + saved[0].getPath(), ShadowToast.getTextOfLatestToast());
        Intent intent = nextStarted();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        // Only the share screen gets "ImagePath"; the main screen's intent must have none.
        assertEquals(next == ShareActivitySingle.class ? saved[0].getPath() : null, intent.getStringExtra("ImagePath"));
        // Nothing else was started after NEXT.
        assertNull(nextStarted());
        assertTrue(editor.isFinishing());
        return intent;
    }

    // The editors (six collage editors and the PIP editor) share their code's shape, so their
    // tests share these walks. Slot K's views are img_mainK and img_main_selectK; K 0 names the
    // one photo of the one-photo and PIP editors (img_main, img_main_select, working copy IMG1).

    /** The JPEGs saved under PIPCollage. */
    public static File[] saved() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "PIPCollage").listFiles();
        // listFiles returns null when the folder is missing, as after backSaveFails deletes it;
        // the result is then an empty array.
        return files == null ? new File[0] : files;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Slot K's working copy. */
    public static File working(int k) {
        // k 0 and k 1 both map to IMG1, the working copy of the one-photo slot.
        return new File(Environment.getExternalStorageDirectory(), ".pipcollagetemp/IMG" + Math.max(k, 1) + ".jpeg");
    }

    /** Slot K's view NAME ("img_main" or "img_main_select"). */
    public static View slot(Activity editor, String name, int k) {
        // getIdentifier turns "img_main" with k 3 into R.id.img_main3, and with k 0 into
        // R.id.img_main.
        return editor.findViewById(editor.getResources().getIdentifier(name + (k > 0 ? k : ""), "id", editor.getPackageName()));
    }

    /** Opaque and within 12 of EXPECTED over the three channels (JPEG keeps a solid colour only nearly). */
    public static boolean near(int expected, int actual) {
        // The channel differences are summed and must stay under 12, with full alpha. For example,
        // (200,10,10) against (195,14,12) differs by 5+4+2 = 11 and passes.
        return Color.alpha(actual) == 255 && Math.abs(Color.red(expected) - Color.red(actual))
                + Math.abs(Color.green(expected) - Color.green(actual)) + Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
    }

    /** The centre colour of the view's drawable (0 if none). */
    public static int colour(ImageView view) {
        // 0 stands for no drawable, and it never equals an opaque colour under near.
        return view.getDrawable() == null ? 0 : centreColour(view.getDrawable());
    }

    /** The centre colour of a JPEG. */
    public static int colour(File jpeg) {
        Bitmap bitmap = BitmapFactory.decodeFile(jpeg.getPath());
        // The centre pixel of the decoded file; it works for the solid-colour test photos.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The drawable resource the view shows. */
    public static int resource(ImageView view) {
        // The shadow records the resource id the drawable was loaded from, so bundled art can be
        // compared by id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The view's place in the window. */
    public static Rect at(View view) {
        int[] xy = new int[2];
        // The position is in window coordinates, the same ones draw's bitmap uses.
        view.getLocationInWindow(xy);
        return new Rect(xy[0], xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight());
    }

    /** The colour the screen shows at the view's centre. */
    public static int shown(Activity activity, View view) {
        // The whole window is drawn again, so the colour reflects the current state.
        return draw(activity).getPixel(at(view).centerX(), at(view).centerY());
    }

    private static byte[] bytes(File file) throws IOException {
        // A missing file gives null, so assertArrayEquals can compare "no copy" with an expected
        // null.
        return file.exists() ? Files.readAllBytes(file.toPath()) : null;
    }

    /** Opens editor TYPE with EXTRAS ("Path", the position) as the app does once its folders exist, and waits until it shows. */
    public static <T extends Activity> T open(Class<T> type, Intent extras) throws Exception {
        // The main screen is launched first so its onCreate creates the folders the editor writes
        // into.
        launch();
        T editor = start(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtras(extras)).get();
        // processLout is the editor's loading view; GONE means loading has finished.
        waitFor(editor, () -> editor.findViewById(R.id.processLout).getVisibility() == View.GONE);
        return editor;
    }

    /**
     * From the main screen's collage entry ENTRY through grid layout LAYOUT and the picker's PHOTOS
     * to the editor of SLOTS slots: the grid (NAME_grid) offers 8 layouts; the editor (NAME_editor)
     * gets the layout and the first photos' paths, copies each into its slot and shows it there; slots
     * left empty show their select button.
     */
    public static Activity entry(int entry, int layout, int slots, String name, File... photos) throws Exception {
        Activity main = launch();
        ((GridView) main.findViewById(R.id.collage_grid_entries)).performItemClick(null, entry, entry);
        // The tap recorded the grid screen's intent, and next starts it.
        Activity grid = next();
        picture(grid, name + "_grid");
        GridView layouts = grid.findViewById(R.id.art_grid_view);
        // Every collage grid offers exactly eight layouts.
        assertEquals(8, layouts.getCount());
        layouts.performItemClick(null, layout, layout);
        // The layout tap opened the picker, which pick now drives.
        pick(photos);
        Activity editor = next();
        // The editors read "Position" with a capital P, unlike PIPFrame's "position".
        assertEquals(layout, editor.getIntent().getIntExtra("Position", -1));
        // Photos beyond the slot count are not passed on. For example, 5 photos into a 4-slot
        // editor pass 4.
        int n = Math.min(slots, photos.length);
        Object paths = editor.getIntent().getExtras().get("Path");
        assertArrayEquals(Arrays.stream(photos).limit(n).map(File::getAbsolutePath).toArray(),
                paths instanceof String ? new Object[]{paths} : (Object[]) paths);
        for (int k = 1; k <= slots; k++) {
            // A one-slot editor uses the unnumbered names, k 0.
            SubsamplingScaleImageView photo = (SubsamplingScaleImageView) slot(editor, "img_main", slots == 1 ? 0 : k);
            boolean filled = k <= n;
            // Each slot is waited for separately, because the photos load one after another in the
            // background.
            waitFor(editor, () -> editor.findViewById(R.id.processLout).getVisibility() == View.GONE
                    && (!filled || photo.isImageLoaded()));
            // A filled slot's working copy must be byte-identical to the picked file, so it is a
            // copy, not a re-encoding. An empty slot compares null with null.
            assertArrayEquals(filled ? bytes(photos[k - 1]) : null, filled ? bytes(working(k)) : null);
            // The select button shows exactly when the slot is empty, and the photo view exactly
            // when it is filled.
            assertEquals(!filled, slot(editor, "img_main_select", slots == 1 ? 0 : k).getVisibility() == View.VISIBLE);
            assertEquals(filled, photo.getVisibility() == View.VISIBLE);
            assertTrue(!filled || near(colour(photos[k - 1]), shown(editor, photo)));
        }
        picture(editor, name + "_editor");
        return editor;
    }

    /** A tap on cell 0 of the screen's grid GRID when the picker fails shows its message and opens nothing. */
    public static void pickerFailure(Activity screen, int grid) {
        ((GridView) screen.findViewById(grid)).performItemClick(null, 0, 0);
        // The toast text is the picker's own failure message.
        assertEquals("No photos found", ShadowToast.getTextOfLatestToast());
        // A failed pick starts no screen.
        assertNull(nextStarted());
    }

    /** A collage grid started as the main screen starts it shows the picker's failure, and Up closes it. */
    public static void gridFailureAndUp(Class<? extends Activity> type) {
        // An intent without extras, as the main screen sends it.
        Activity grid = start(type, new Intent(RuntimeEnvironment.getApplication(), type)).get();
        pickerFailure(grid, R.id.art_grid_view);
        // android.R.id.home is the toolbar's Up item.
        shadowOf(grid).clickMenuItem(android.R.id.home);
        assertTrue(grid.isFinishing());
    }

    /**
     * Background card: a picked PHOTO (blurred, which Robolectric leaves unblurred), then a colour
     * (black), then an item of each bundled set fill img_blur; Back leads from items to sets. The
     * picker covering the editor closes the card.
     */
    public static void backgroundCard(Activity editor, File photo, String name) throws Exception {
        ImageView blur = editor.findViewById(R.id.img_blur);
        View categories = editor.findViewById(R.id.gridviewForBOSTCatagory);
        View items = editor.findViewById(R.id.gridviewForBOSTItem);
        editor.findViewById(R.id.card_view_unselect1).performClick();
        assertEquals(View.VISIBLE, categories.getVisibility());
        // Category 0 opens the gallery. The pause and resume that follow stand for the picker
        // covering the editor, which must close the card.
        tapCell(categories, 0);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(editor);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(editor);
        assertEquals(View.GONE, editor.findViewById(R.id.card_view_select1).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.card_view_unselect1).getVisibility());
        // The picked photo comes back to the editor as a background result.
        pick(photo);
        // Robolectric leaves the blur as a no-op, so img_blur ends up showing the photo's colour.
        waitFor(editor, () -> near(colour(photo), colour(blur)));

        editor.findViewById(R.id.card_view_unselect1).performClick();
        // Category 1 is the colour picker; OK accepts its colour, black here.
        tapCell(categories, 1);
        tapInDialog("OK");
        // A colour clears the image and paints the view's background instead.
        assertNull(blur.getDrawable());
        assertEquals(Color.BLACK, centreColour(blur.getBackground()));
        tapCell(categories, 2);
        assertEquals(View.VISIBLE, items.getVisibility());
        // Set 1's thumbnail 1 must apply backgroundResources1[1].
        tapCell(items, 1);
        assertEquals(CollageAssets.backgroundResources1[1], resource(blur));
        // Back leaves the items strip and shows the categories again.
        editor.findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertEquals(View.GONE, items.getVisibility());
        tapCell(categories, 3);
        // Set 2's last thumbnail must apply backgroundResources2[3].
        tapCell(items, 3);
        picture(editor, name + "_background");
        assertEquals(CollageAssets.backgroundResources2[3], resource(blur));
    }

    /** Overlay card: an item of each bundled set, then None, fill the Overlay view. */
    public static void overlayCard(Activity editor, String name) throws Exception {
        ImageView overlay = editor.findViewById(R.id.Overlay);
        View categories = editor.findViewById(R.id.gridviewForBOSTCatagory);
        View items = editor.findViewById(R.id.gridviewForBOSTItem);
        editor.findViewById(R.id.card_view_unselect2).performClick();
        // Category 1 opens overlay set 1; its item 2 must apply overlayResources1[2].
        tapCell(categories, 1);
        tapCell(items, 2);
        assertEquals(CollageAssets.overlayResources1[2], resource(overlay));
        editor.findViewById(R.id.back).performClick();
        tapCell(categories, 2);
        tapCell(items, 0);
        picture(editor, name + "_overlay");
        assertEquals(CollageAssets.overlayResources2[0], resource(overlay));
        editor.findViewById(R.id.back).performClick();
        tapCell(categories, 0);
        // Category 0, no overlay, shows the drawable none, which is transparent at its centre.
        assertEquals(R.drawable.none, resource(overlay));
        assertEquals(Color.TRANSPARENT, colour(overlay));
    }

    /** Touches the window at the sticker layer's point (x, y). */
    private static void touchLayer(Activity editor, int action, int x, int y) {
        Rect layer = at(editor.findViewById(R.id.StickerLayout));
        // The point is shifted by the layer's window position, because touch dispatches in window
        // coordinates.
        touch(editor, action, layer.left + x, layer.top + y);
    }

    /**
     * Sticker card CARD adds an item of each set to the layer and to STICKERS; a touch on both
     * focuses the one added last, which follows the finger; a touch focuses the other; the focused
     * sticker's top-right control deletes it.
     */
    public static void stickers(Activity editor, int card, List<StickerView> stickers, String name) throws Exception {
        ViewGroup layer = editor.findViewById(R.id.StickerLayout);
        View categories = editor.findViewById(R.id.gridviewForBOSTCatagory);
        ViewGroup items = editor.findViewById(R.id.gridviewForBOSTItem);
        editor.findViewById(card).performClick();
        tapCell(categories, 0);
        tapCell(items, 0);
        editor.findViewById(R.id.back).performClick();
        tapCell(categories, 1);
        // The strip shows exactly one cell per thumbnail of set 2.
        assertEquals(CollageAssets.stickerThumbnails2.length, ((ViewGroup) items.getChildAt(0)).getChildCount());
        tapCell(items, 1);
        // The editor adds each sticker to the layer and to STICKERS in the same order.
        assertEquals(2, layer.getChildCount());
        StickerView first = stickers.get(0);
        StickerView second = stickers.get(1);
        assertEquals(Arrays.asList(first, second), Arrays.asList(layer.getChildAt(0), layer.getChildAt(1)));
        // The sticker added last is drawn on top, so the layer's centre shows set 2's item 1.
        assertEquals(centreColour(editor.getDrawable(CollageAssets.stickerResources2[1])), shown(editor, layer));

        // Both stickers are unmoved, so the first's rect marks the shared centre; moved is where
        // the second must end after a 120 px drag.
        Rect centre = first.getContentRect();
        Rect moved = second.getContentRect();
        moved.offset(120, 0);
        // A touch on both stickers must focus the one added last and unfocus the other.
        touchLayer(editor, MotionEvent.ACTION_DOWN, centre.centerX(), centre.centerY());
        assertTrue(second.isFocusable());
        assertFalse(first.isFocusable());
        touchLayer(editor, MotionEvent.ACTION_MOVE, centre.centerX() + 120, centre.centerY());
        touchLayer(editor, MotionEvent.ACTION_UP, centre.centerX() + 120, centre.centerY());
        // Only the focused sticker moved, by exactly the finger's 120 px.
        assertEquals(moved, second.getContentRect());

        // The second sticker has moved away, so the old centre now hits only the first.
        touchLayer(editor, MotionEvent.ACTION_DOWN, centre.centerX(), centre.centerY());
        assertTrue(first.isFocusable());
        assertFalse(second.isFocusable());
        picture(editor, name + "_stickers");
        // The focused first sticker's top-right corner is its delete control.
        touchLayer(editor, MotionEvent.ACTION_DOWN, centre.right, centre.top);
        assertEquals(1, layer.getChildCount());
        // The editor's delete listener also removes the sticker from STICKERS.
        assertEquals(Collections.singletonList(second), stickers);
    }

    /** Text card CARD opens the text screen: typed text comes back as a sticker, leaving it adds nothing. */
    public static void textCard(Activity editor, int card, List<StickerView> stickers, String name) throws Exception {
        ViewGroup layer = editor.findViewById(R.id.StickerLayout);
        // A null entry stands for leaving the text screen by Back instead of typing.
        for (String typed : new String[]{"Hello", null}) {
            editor.findViewById(card).performClick();
            // The text screen is started from posted work, so the test waits until its intent is
            // recorded.
            waitFor(editor, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Activity text = next();
            assertTrue(text instanceof TextFormatActivity);
            if (typed == null) {
                text.onBackPressed();
            } else {
                ((EditText) text.findViewById(R.id.text_input)).setText(typed);
                text.findViewById(R.id.done).performClick();
            }
            // The text screen's result, or its RESULT_CANCELED, is handed back to the editor.
            result(editor, text);
            // After both rounds there is still one sticker, so Back added nothing.
            assertEquals(1, stickers.size());
            assertEquals(1, layer.getChildCount());
            assertEquals(stickers.get(0), layer.getChildAt(0));
            picture(editor, name + "_text");
        }
    }

    /** Save in the menu: a focused sticker (from sticker card CARD) loses its focus; the collage is saved and shared. */
    public static Intent saveInMenu(Activity editor, int card, List<StickerView> stickers) {
        editor.findViewById(card).performClick();
        tapCell(editor.findViewById(R.id.gridviewForBOSTCatagory), 0);
        tapCell(editor.findViewById(R.id.gridviewForBOSTItem), 2);
        // The first entry is the sticker the card just added.
        Rect sticker = stickers.get(0).getContentRect();
        touchLayer(editor, MotionEvent.ACTION_DOWN, sticker.centerX(), sticker.centerY());
        // A full tap, DOWN then UP, focuses it.
        touchLayer(editor, MotionEvent.ACTION_UP, sticker.centerX(), sticker.centerY());
        assertTrue(stickers.get(0).isFocusable());
        // The screen is drawn before saving, for assertSaved's pixel comparison.
        Bitmap screen = draw(editor);
        ((Toolbar) editor.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(R.id.save, 0);
        // After the save the sticker is unfocused, so its frame and delete control are no longer
        // drawn.
        assertFalse(stickers.get(0).isFocusable());
        return assertSaved(editor, screen, ShareActivitySingle.class);
    }

    /**
     * Back on an unsaved editor warns (NAME_back); TAPS answer: "Exit" goes to the main screen
     * unsaved; "Save" (NAME_saved) then "Share" or "Not now" save, as assertSaved checks.
     */
    public static void back(Activity editor, String name, String... taps) throws Exception {
        // Earlier saves are removed so that assertSaved sees only this save's JPEG.
        for (File file : saved()) {
            file.delete();
        }
        Bitmap screen = draw(editor);
        editor.onBackPressed();
        pictureDialog(name + "_back");
        // taps[0] answers the warning dialog.
        tapInDialog(taps[0]);
        if (taps.length > 1) {
            pictureDialog(name + "_saved");
            tapInDialog(taps[1]);
            // "Share" leads to the share screen, "Not now" to the main screen; both save.
            assertSaved(editor, screen, taps[1].equals("Share") ? ShareActivitySingle.class : MainActivity.class);
        } else {
            // Exit saves nothing and goes to the main screen alone.
            assertEquals(0, saved().length);
            assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
            assertNull(nextStarted());
            assertTrue(editor.isFinishing());
        }
    }

    /** Back, then Save, with PIPCollage gone: a toast says so, nothing is saved, and the editor stays open. */
    public static void backSaveFails(Activity editor) {
        for (File file : saved()) {
            file.delete();
        }
        // The folder is emptied first because File.delete fails on a non-empty folder; without the
        // folder the save has nowhere to write.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "PIPCollage").delete());
        editor.onBackPressed();
        tapInDialog("Save");
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        assertEquals(0, saved().length);
        assertNull(nextStarted());
        // A failed save keeps the editor open and starts nothing.
        assertFalse(editor.isFinishing());
    }

    /** The long-press options with a blur layout, and without. */
    public static final String[] FULL = {"Edit", "Change", "Set as blur background", "Delete", "Rotate"};
    /**
     * NO_BLUR lacks "Set as blur background", which photoOptions then skips.
     */
    public static final String[] NO_BLUR = {"Edit", "Change", "Delete", "Rotate"};

    /** The working copies of the slots but OWN. */
    private static Object[] others(int slots, int own) throws IOException {
        // The own slot is null, so only the other slots' bytes are compared before and after.
        Object[] copies = new Object[slots];
        for (int j = 1; j <= slots; j++) {
            copies[j - 1] = j == own ? null : bytes(working(j));
        }
        return copies;
    }

    private static void option(Activity editor, View photo, String item) {
        longPress(photo);
        tapInDialog(item);
    }

    /**
     * A long press on slot K (of SLOTS) offers ITEMS (NAME_photo_options): Edit filters (inverts)
     * that slot's working copy, Change puts CHANGE in it (a file that does not decode is refused with
     * a toast and the copy kept), each leaving the other slots alone; Set
     * as blur background blurs it over a bundled background into img_blur; Rotate turns that slot
     * only; Delete empties it (NAME_deleted), and its select button picks REFILL into it.
     */
    public static void photoOptions(Activity editor, int slots, int k, File change, File refill, String name,
            String... items) throws Exception {
        SubsamplingScaleImageView photo = (SubsamplingScaleImageView) slot(editor, "img_main", k);
        // Working copies number from 1, so k 0 maps to slot 1.
        int own = Math.max(k, 1);
        Object[] others = others(slots, own);
        // The colour before filtering, to check the inversion against.
        int before = colour(working(k));
        longPress(photo);
        pictureDialog(name + "_photo_options");
        // The offered options are read from the dialog's list in order and must equal ITEMS.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<Object> offered = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            offered.add(list.getItemAtPosition(i));
        }
        assertEquals(Arrays.asList(items), offered);
        tapInDialog("Edit");
        Activity filter = next();
        assertTrue(filter instanceof FilterActivity);
        // Edit passes the slot's working-copy path as "image".
        assertEquals(working(k).getPath(), filter.getIntent().getStringExtra("image"));
        ((ViewGroup) filter.findViewById(R.id.filter_list)).getChildAt(3).performClick();
        // The button tapped just before is index 3, Invert in FilterActivity's order. Done writes
        // filtered.jpeg and sets the result.
        filter.findViewById(R.id.done).performClick();
        result(editor, filter);
        // The result URI names the file the editor copies from.
        File filtered = new File(Uri.parse(shadowOf(filter).getResultIntent().getStringExtra("ImageUri")).getPath());
        assertArrayEquals(bytes(filtered), bytes(working(k)));
        // Inverting is 255 - c per channel, which is before XOR 0xffffff. For example, red
        // 0xffff0000 gives 0xff00ffff, cyan.
        assertTrue(near(before ^ 0xffffff, colour(working(k))));
        // Filtering one slot must leave every other slot's working copy byte-identical.
        assertTrue(Arrays.deepEquals(others, others(slots, own)));

        // Three bytes that do not decode as an image.
        File broken = new File(change.getParent(), "broken.jpg");
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        byte[] filteredCopy = bytes(working(k));
        option(editor, photo, "Change");
        pick(broken);
        assertEquals("Image not loaded", ShadowToast.getTextOfLatestToast());
        // The refused file leaves the filtered copy byte-identical.
        assertArrayEquals(filteredCopy, bytes(working(k)));
        option(editor, photo, "Change");
        pick(change);
        assertTrue(near(colour(change), colour(working(k))));
        waitFor(editor, () -> photo.isImageLoaded() && near(colour(change), shown(editor, photo)));
        assertTrue(Arrays.deepEquals(others, others(slots, own)));

        if (offered.contains("Set as blur background")) {
            ImageView blur = editor.findViewById(R.id.img_blur);
            // Only the collage editors have card_view_unselect4.
            if (editor.findViewById(R.id.card_view_unselect4) != null) {
                // A collage editor: a bundled background first (the PIP editor keeps its first blur).
                editor.findViewById(R.id.card_view_unselect1).performClick();
                tapCell(editor.findViewById(R.id.gridviewForBOSTCatagory), 2);
                tapCell(editor.findViewById(R.id.gridviewForBOSTItem), 0);
            }
            // The blur must differ from the changed photo first, so the wait below shows the
            // option's effect.
            assertFalse(near(colour(change), colour(blur)));
            option(editor, photo, "Set as blur background");
            waitFor(editor, () -> near(colour(change), colour(blur)));
        }

        option(editor, photo, "Rotate");
        for (int j = 1; j <= slots; j++) {
            View turned = slots == 1 ? photo : slot(editor, "img_main", j);
            // Rotate turns only the own slot to 90; the others stay at 0.
            assertEquals(j == own ? 90 : 0, ((SubsamplingScaleImageView) turned).getOrientation());
        }

        if (offered.contains("Delete")) {
            option(editor, photo, "Delete");
            View select = slot(editor, "img_main_select", k);
            // Delete hides the photo and shows the slot's select button in its place.
            assertEquals(View.GONE, photo.getVisibility());
            assertEquals(View.VISIBLE, select.getVisibility());
            picture(editor, name + "_deleted");
            select.performClick();
            pick(refill);
            assertEquals(View.VISIBLE, photo.getVisibility());
            assertEquals(View.GONE, select.getVisibility());
            // The select button's pick refills the same slot's working copy with the new photo.
            assertTrue(near(colour(refill), colour(working(k))));
        }
    }
}
