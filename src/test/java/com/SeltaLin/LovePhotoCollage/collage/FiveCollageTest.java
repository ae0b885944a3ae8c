package com.SeltaLin.LovePhotoCollage.collage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.SeltaLin.LovePhotoCollage.MainActivity;
import com.SeltaLin.LovePhotoCollage.R;
import com.SeltaLin.LovePhotoCollage.Screens;
import com.SeltaLin.LovePhotoCollage.ShareActivitySingle;
import com.SeltaLin.LovePhotoCollage.data.CollageAssets;
import com.SeltaLin.LovePhotoCollage.screen.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The five-photo grid and editor, driven as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class FiveCollageTest {
    private static final int[] SELECT = {R.id.img_main_select1, R.id.img_main_select2, R.id.img_main_select3,
            R.id.img_main_select4, R.id.img_main_select5};
    private File[] photos;

    /** Photos in the public Pictures folder, and the app started (it makes the editors' folders). */
    @Before
    public void photosAndApp() throws Exception {
        photos = Screens.photos(6);
        Screens.launch();
    }

    private static File working(int k) {
        return new File(Environment.getExternalStorageDirectory(), ".pipcollagetemp/IMG" + k + ".jpeg");
    }

    private static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static int colour(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void assertColour(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual))
                + Math.abs(Color.green(expected) - Color.green(actual)) + Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    private static int resId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** In the open card: back to the categories if items show, then category C and, unless -1, item I. */
    private static void choose(Activity frame, int c, int i) {
        if (frame.findViewById(R.id.back).getVisibility() == View.VISIBLE) {
            frame.findViewById(R.id.back).performClick();
        }
        Screens.tapCell(frame.findViewById(R.id.gridviewForBOSTCatagory), c);
        if (i >= 0) {
            Screens.tapCell(frame.findViewById(R.id.gridviewForBOSTItem), i);
        }
    }

    /** Opens the editor as the grid does, with layout POSITION and the first N photos, and waits for them. */
    private FiveCollageFrame editor(int position, int n) throws Exception {
        String[] paths = new String[n];
        for (int i = 0; i < n; i++) {
            paths[i] = photos[i].getPath();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FiveCollageFrame.class)
                .putExtra("Position", (Integer) position).putExtra("Path", paths);
        FiveCollageFrame frame = Screens.start(FiveCollageFrame.class, intent).get();
        if (n > 0) {
            Screens.waitFor(frame, () -> frame.processLayout.getVisibility() == View.GONE);
        }
        return frame;
    }

    @Test
    public void fiveFrameEntryOpensEightLayoutsAndThePickerForUpToFivePhotos() throws Exception {
        Activity main = Screens.launch();
        ((GridView) main.findViewById(R.id.collage_grid_entries)).performItemClick(null, 4, 4);
        Activity grid = Screens.next();
        Screens.picture(grid, "five_grid");
        GridView layouts = grid.findViewById(R.id.art_grid_view);
        assertEquals(8, layouts.getCount());

        layouts.performItemClick(null, 6, 6);
        Screens.pick(photos[5], photos[0], photos[1], photos[2], photos[3], photos[4]);
        Intent editor = nextIntent();
        assertEquals(FiveCollageFrame.class.getName(), editor.getComponent().getClassName());
        assertEquals(6, editor.getIntExtra("Position", -1));
        assertArrayEquals(new String[]{photos[5].getPath(), photos[0].getPath(), photos[1].getPath(),
                photos[2].getPath(), photos[3].getPath()}, editor.getStringArrayExtra("Path"));

        layouts.performItemClick(null, 0, 0);
        Screens.pick();
        assertEquals("No photo picked", ShadowToast.getTextOfLatestToast());
        assertNull(nextIntent());
        shadowOf(grid).clickMenuItem(android.R.id.home);
        assertTrue(grid.isFinishing());
    }

    @Test
    public void editorCopiesAndShowsThePhotosAndAnEmptySlotPicksItsOwn() throws Exception {
        FiveCollageFrame frame = editor(4, 3);
        Screens.picture(frame, "five_editor");
        View[] views = {frame.photoView1, frame.photoView2, frame.photoView3, frame.photoView4, frame.photoView5};
        for (int k = 1; k <= 5; k++) {
            assertEquals(k <= 3, views[k - 1].getVisibility() == View.VISIBLE);
            assertEquals(k > 3, frame.findViewById(SELECT[k - 1]).getVisibility() == View.VISIBLE);
            if (k <= 3) {
                assertArrayEquals(Files.readAllBytes(photos[k - 1].toPath()), Files.readAllBytes(working(k).toPath()));
            }
        }
        frame.findViewById(R.id.img_main_select5).performClick();
        Screens.pick(photos[5]);
        assertColour(colour(photos[5]), colour(working(5)));
        assertEquals(View.VISIBLE, frame.photoView5.getVisibility());
        assertEquals(View.GONE, frame.findViewById(R.id.img_main_select5).getVisibility());
    }

    @Test
    public void backgroundCardSetsAPickedPhotoAColourOrABundledBackground() throws Exception {
        FiveCollageFrame frame = editor(0, 1);
        ImageView blur = frame.findViewById(R.id.img_blur);
        frame.unselectCard1.performClick();
        choose(frame, 0, -1);
        Screens.pick(photos[2]);
        Screens.waitFor(frame, () -> blur.getDrawable() != null);
        assertColour(colour(photos[2]), Screens.centreColour(blur.getDrawable()));

        choose(frame, 1, -1);
        Screens.tapInDialog("OK");
        assertNull(blur.getDrawable());
        assertEquals(Color.BLACK, ((ColorDrawable) blur.getBackground()).getColor());

        choose(frame, 2, 1);
        assertEquals(CollageAssets.backgroundResources1[1], resId(blur));
        frame.findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, frame.findViewById(R.id.gridviewForBOSTCatagory).getVisibility());
        assertEquals(View.GONE, frame.findViewById(R.id.gridviewForBOSTItem).getVisibility());
        choose(frame, 3, 3);
        assertEquals(CollageAssets.backgroundResources2[3], resId(blur));
        Screens.picture(frame, "five_background");
    }

    @Test
    public void overlayCardSetsABundledOverlayOrNone() throws Exception {
        FiveCollageFrame frame = editor(1, 1);
        ImageView overlay = frame.findViewById(R.id.Overlay);
        frame.unselectCard2.performClick();
        choose(frame, 1, 2);
        assertEquals(CollageAssets.overlayResources1[2], resId(overlay));
        choose(frame, 2, 0);
        assertEquals(CollageAssets.overlayResources2[0], resId(overlay));
        Screens.picture(frame, "five_overlay");
        choose(frame, 0, -1);
        assertEquals(R.drawable.none, resId(overlay));
    }

    @Test
    public void stickersAreAddedFocusedDraggedAndDeleted() throws Exception {
        FiveCollageFrame frame = editor(2, 1);
        ViewGroup layer = frame.findViewById(R.id.StickerLayout);
        frame.unselectCard3.performClick();
        choose(frame, 0, 0);
        choose(frame, 1, 1);
        assertEquals(2, layer.getChildCount());
        StickerView first = frame.stickers.get(0);
        StickerView second = frame.stickers.get(1);

        Screens.draw(frame);
        int[] at = new int[2];
        layer.getLocationInWindow(at);
        Rect content = second.getContentRect();
        int x = at[0] + content.centerX();
        int y = at[1] + content.centerY();
        Screens.touch(frame, MotionEvent.ACTION_DOWN, x, y);
        assertTrue(second.isFocusable());
        assertFalse(first.isFocusable());
        Screens.touch(frame, MotionEvent.ACTION_MOVE, x + 30, y + 20);
        Screens.touch(frame, MotionEvent.ACTION_UP, x + 30, y + 20);
        Rect moved = second.getContentRect();
        assertEquals(new Rect(content.left + 30, content.top + 20, content.right + 30, content.bottom + 20), moved);
        Screens.picture(frame, "five_stickers");

        Screens.touch(frame, MotionEvent.ACTION_DOWN, at[0] + moved.right, at[1] + moved.top);
        Screens.touch(frame, MotionEvent.ACTION_UP, at[0] + moved.right, at[1] + moved.top);
        assertEquals(1, layer.getChildCount());
        assertEquals(List.of(first), frame.stickers);
    }

    @Test
    public void textCardAddsTheTypedTextAsASticker() throws Exception {
        FiveCollageFrame frame = editor(3, 1);
        frame.unselectCard4.performClick();
        Screens.waitFor(frame, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity text = Screens.next();
        ((EditText) text.findViewById(R.id.text_input)).setText("Five");
        text.findViewById(R.id.done).performClick();
        Screens.result(frame, text);
        assertEquals(1, frame.stickers.size());
        assertEquals(frame.stickers.get(0), ((ViewGroup) frame.findViewById(R.id.StickerLayout)).getChildAt(0));
        Screens.picture(frame, "five_text");

        frame.unselectCard4.performClick();
        Screens.waitFor(frame, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity empty = Screens.next();
        empty.onBackPressed();
        Screens.result(frame, empty);
        assertEquals(1, frame.stickers.size());
    }

    @Test
    public void longPressOnAPhotoEditsChangesBlursDeletesAndRotatesIt() throws Exception {
        FiveCollageFrame frame = editor(5, 5);
        byte[] before = Files.readAllBytes(working(3).toPath());
        Screens.longPress(frame.photoView3);
        Screens.tapInDialog("Edit");
        Activity filter = Screens.next();
        assertEquals(working(3).getPath(), filter.getIntent().getStringExtra("image"));
        ((ViewGroup) filter.findViewById(R.id.filter_list)).getChildAt(3).performClick();
        filter.findViewById(R.id.done).performClick();
        Screens.result(frame, filter);
        assertFalse(Arrays.equals(before, Files.readAllBytes(working(3).toPath())));

        Screens.longPress(frame.photoView2);
        Screens.tapInDialog("Change");
        Screens.pick(photos[5]);
        assertColour(colour(photos[5]), colour(working(2)));

        ImageView blur = frame.findViewById(R.id.img_blur);
        Screens.longPress(frame.photoView1);
        Screens.tapInDialog("Set as blur background");
        Screens.waitFor(frame, () -> blur.getDrawable() != null);
        assertColour(colour(working(1)), Screens.centreColour(blur.getDrawable()));

        Screens.longPress(frame.photoView4);
        Screens.tapInDialog("Delete");
        assertEquals(View.GONE, frame.photoView4.getVisibility());
        assertEquals(View.VISIBLE, frame.findViewById(R.id.img_main_select4).getVisibility());

        Screens.longPress(frame.photoView5);
        Screens.tapInDialog("Rotate");
        assertEquals(90, frame.photoView5.getOrientation());
        Screens.picture(frame, "five_photo_menu");
    }

    private static String assertSavedAndShared(Intent share) {
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("ImagePath"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "PIPCollage"), saved.getParentFile());
        assertTrue(saved.getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.jpeg"));
        assertEquals("Image Saved in " + saved.getPath(), ShadowToast.getTextOfLatestToast());
        return saved.getPath();
    }

    @Test
    public void saveInTheMenuWritesTheCollageAndOpensTheShareScreen() throws Exception {
        FiveCollageFrame frame = editor(1, 5);
        Screens.draw(frame);
        shadowOf(frame).clickMenuItem(R.id.save);
        String path = assertSavedAndShared(nextIntent());
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(frame.fullImageLayer.getWidth(), saved.getWidth());
        // Layout 2 is five columns: the first column's centre shows the first photo.
        assertColour(colour(photos[0]), saved.getPixel(saved.getWidth() / 10, saved.getHeight() / 2));
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Uri.fromFile(new File(path)), scan.getData());
        assertTrue(frame.isFinishing());
    }

    @Test
    public void backOffersSaveThenShareOrNotNowAndExit() throws Exception {
        FiveCollageFrame frame = editor(7, 2);
        Screens.draw(frame);
        frame.onBackPressed();
        Screens.tapInDialog("Save");
        Screens.tapInDialog("Share");
        assertTrue(new File(assertSavedAndShared(nextIntent())).isFile());
        assertTrue(frame.isFinishing());

        FiveCollageFrame notNow = editor(7, 2);
        Screens.draw(notNow);
        notNow.onBackPressed();
        Screens.tapInDialog("Save");
        Screens.tapInDialog("Not now");
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertTrue(notNow.isFinishing());

        FiveCollageFrame exit = editor(7, 2);
        exit.onBackPressed();
        Screens.tapInDialog("Exit");
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertNull(nextIntent());
        assertTrue(exit.isFinishing());
    }

    @Test
    public void eachPositionOpensItsOwnArrangementOfTheFiveSlots() throws Exception {
        Set<String> arrangements = new HashSet<>();
        for (int position = 0; position < 8; position++) {
            FiveCollageFrame frame = editor(position, 0);
            Screens.draw(frame);
            StringBuilder slots = new StringBuilder();
            for (int id : SELECT) {
                View slot = frame.findViewById(id);
                int[] at = new int[2];
                slot.getLocationInWindow(at);
                slots.append(Arrays.toString(at)).append(slot.getWidth()).append('x').append(slot.getHeight());
            }
            arrangements.add(slots.toString());
        }
        assertEquals(8, arrangements.size());
    }

    @Test
    public void filterResultCodes11To15WriteSlots1To5() throws Exception {
        FiveCollageFrame frame = editor(0, 5);
        Intent filtered = new Intent().putExtra("ImageUri", Uri.fromFile(photos[5]).toString());
        for (int k = 1; k <= 5; k++) {
            frame.onActivityResult(10 + k, Activity.RESULT_OK, filtered);
            for (int slot = 1; slot <= 5; slot++) {
                File source = slot <= k ? photos[5] : photos[slot - 1];
                assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(working(slot).toPath()));
            }
        }
    }
}
