package com.SeltaLin.LovePhotoCollage.collage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The two-photo grid and editor, driven as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class TwoCollageTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File temp = new File(Environment.getExternalStorageDirectory(), ".pipcollagetemp");
    private File[] photos;

    /** Opens the editor as the grid does, on the first COUNT of two photos (red, cyan), once they show. */
    private TwoCollageFrame open(int position, int count) throws Exception {
        photos = Screens.photos(2);
        Screens.launch();
        String[] paths = {photos[0].getAbsolutePath(), photos[1].getAbsolutePath()};
        Intent intent = new Intent(context, TwoCollageFrame.class).putExtra("Position", (Integer) position)
                .putExtra("Path", Arrays.copyOf(paths, count));
        TwoCollageFrame frame = Screens.start(TwoCollageFrame.class, intent).get();
        Screens.waitFor(frame, () -> frame.processLayout.getVisibility() == View.GONE);
        return frame;
    }

    /** A photo's colour as it was made: JPEG keeps the full and empty channels only nearly. */
    private static int round(int c) {
        return Color.argb(Color.alpha(c), Color.red(c) / 128 * 255, Color.green(c) / 128 * 255, Color.blue(c) / 128 * 255);
    }

    /** The colour of slot K's working copy. */
    private int copy(int k) {
        return round(BitmapFactory.decodeFile(new File(temp, "IMG" + k + ".jpeg").getPath()).getPixel(4, 4));
    }

    private static int colour(ImageView view) {
        return view.getDrawable() == null ? 0 : Screens.centreColour(view.getDrawable());
    }

    private static int colour(int drawableId) {
        return Screens.centreColour(RuntimeEnvironment.getApplication().getDrawable(drawableId));
    }

    @Test
    public void twoFrameEntryLayoutTapAndPickOpenTheEditorOnCopiesOfUpToTwoPhotos() throws Exception {
        photos = Screens.photos(3);
        Activity main = Screens.launch();
        ((GridView) main.findViewById(R.id.collage_grid_entries)).performItemClick(null, 1, 1);
        Activity grid = Screens.next();
        Screens.picture(grid, "two_grid");
        GridView layouts = grid.findViewById(R.id.art_grid_view);
        assertEquals(8, layouts.getCount());

        layouts.performItemClick(null, 5, 5);
        Screens.pick(photos[2], photos[0], photos[1]);
        TwoCollageFrame frame = (TwoCollageFrame) Screens.next();
        assertEquals(5, frame.getIntent().getIntExtra("Position", -1));
        String[] paths = frame.getIntent().getStringArrayExtra("Path");
        assertArrayEquals(new String[]{photos[2].getPath(), photos[0].getPath()}, paths);
        Screens.waitFor(frame, () -> frame.photoView1.isImageLoaded() && frame.processLayout.getVisibility() == View.GONE);
        Screens.picture(frame, "two_editor");
        for (int k = 1; k <= 2; k++) {
            assertArrayEquals(Files.readAllBytes(new File(paths[k - 1]).toPath()),
                    Files.readAllBytes(new File(temp, "IMG" + k + ".jpeg").toPath()));
            assertEquals(View.GONE, frame.findViewById(k == 1 ? R.id.img_main_select1 : R.id.img_main_select2).getVisibility());
        }
    }

    @Test
    public void gridShowsThePickerFailureAndUpCloses() throws Exception {
        TwoCollageGrid grid = Screens.start(TwoCollageGrid.class, new Intent(context, TwoCollageGrid.class)).get();
        ((GridView) grid.findViewById(R.id.art_grid_view)).performItemClick(null, 0, 0);
        assertEquals("No photos found", ShadowToast.getTextOfLatestToast());

        shadowOf(grid).clickMenuItem(android.R.id.home);
        assertTrue(grid.isFinishing());
    }

    @Test
    public void positionPicksItsOwnLayoutAndBlurModeAndAnEmptySlotShowsItsButton() throws Exception {
        boolean[] blur = {false, false, false, true, true, true, true, true};
        Set<String> arrangements = new HashSet<>();
        for (int position = 0; position < 8; position++) {
            TwoCollageFrame frame = open(position, 1);
            Screens.draw(frame);
            Rect slot1 = new Rect();
            Rect slot2 = new Rect();
            ((View) frame.photoView1.getParent()).getGlobalVisibleRect(slot1);
            ((View) frame.photoView2.getParent()).getGlobalVisibleRect(slot2);
            arrangements.add(slot1 + " " + slot2);
            assertEquals(blur[position], frame.findViewById(R.id.rlout_background).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, frame.findViewById(R.id.img_main_select2).getVisibility());
            Screens.longPress(frame.photoView1);
            assertEquals(blur[position] ? 5 : 4, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        }
        assertEquals(8, arrangements.size());
    }

    /** Long-presses slot K (1 or 2) and taps ITEM in the dialog. */
    private static void option(TwoCollageFrame frame, int k, String item) {
        Screens.longPress(k == 1 ? frame.photoView1 : frame.photoView2);
        Screens.tapInDialog(item);
    }

    /** Edits slot K through the filter screen, inverting its colours. */
    private void invert(TwoCollageFrame frame, int k) throws Exception {
        option(frame, k, "Edit");
        Activity filter = Screens.next();
        assertEquals(new File(temp, "IMG" + k + ".jpeg").getPath(), filter.getIntent().getStringExtra("image"));
        ((ViewGroup) filter.findViewById(R.id.filter_list)).getChildAt(3).performClick();
        filter.findViewById(R.id.done).performClick();
        Screens.result(frame, filter);
    }

    @Test
    public void photoOptionsWithoutBlurWorkOnTheirOwnSlot() throws Exception {
        TwoCollageFrame frame = open(0, 1);
        frame.findViewById(R.id.img_main_select2).performClick();
        Screens.pick(photos[1]);
        assertEquals(View.VISIBLE, frame.photoView2.getVisibility());
        assertEquals(Color.CYAN, copy(2));

        invert(frame, 2);
        assertEquals(Color.RED, copy(2));
        option(frame, 1, "Change");
        Screens.pick(photos[1]);
        assertEquals(Color.CYAN, copy(1));
        assertEquals(Color.RED, copy(2));

        option(frame, 2, "Rotate");
        assertEquals(90, frame.photoView2.getOrientation());
        assertEquals(0, frame.photoView1.getOrientation());
        option(frame, 1, "Delete");
        assertEquals(View.GONE, frame.photoView1.getVisibility());
        assertEquals(View.VISIBLE, frame.findViewById(R.id.img_main_select1).getVisibility());
        assertEquals(View.VISIBLE, frame.photoView2.getVisibility());
    }

    @Test
    public void photoOptionsOnABlurLayoutWorkOnTheirOwnSlot() throws Exception {
        TwoCollageFrame frame = open(3, 2);
        invert(frame, 1);
        assertEquals(Color.CYAN, copy(1));
        assertEquals(Color.CYAN, copy(2));
        option(frame, 2, "Change");
        Screens.pick(photos[0]);
        assertEquals(Color.RED, copy(2));

        ImageView blur = frame.findViewById(R.id.img_blur);
        option(frame, 2, "Set as blur background");
        Screens.waitFor(frame, () -> round(colour(blur)) == Color.RED);
        Screens.picture(frame, "two_blur");

        Screens.longPress(frame.photoView1);
        Screens.pictureDialog("two_photo_options");
        Screens.tapInDialog("Rotate");
        assertEquals(90, frame.photoView1.getOrientation());
        option(frame, 2, "Delete");
        assertEquals(View.GONE, frame.photoView2.getVisibility());
        assertEquals(View.VISIBLE, frame.findViewById(R.id.img_main_select2).getVisibility());
    }

    @Test
    public void backgroundCardSetsPhotoColourAndBothSets() throws Exception {
        TwoCollageFrame frame = open(4, 2);
        ImageView blur = frame.findViewById(R.id.img_blur);
        View categories = frame.findViewById(R.id.gridviewForBOSTCatagory);
        View items = frame.findViewById(R.id.gridviewForBOSTItem);
        frame.findViewById(R.id.card_view_unselect1).performClick();
        assertEquals(View.VISIBLE, categories.getVisibility());

        Screens.tapCell(categories, 0);
        Screens.pick(photos[1]);
        Screens.waitFor(frame, () -> round(colour(blur)) == Color.CYAN);

        Screens.tapCell(categories, 1);
        Screens.tapInDialog("OK");
        assertEquals(null, blur.getDrawable());
        assertEquals(Color.BLACK, Screens.centreColour(blur.getBackground()));

        Screens.tapCell(categories, 2);
        assertEquals(View.VISIBLE, items.getVisibility());
        Screens.tapCell(items, 1);
        assertEquals(colour(CollageAssets.backgroundResources1[1]), colour(blur));
        frame.findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertEquals(View.GONE, items.getVisibility());
        Screens.tapCell(categories, 3);
        Screens.tapCell(items, 2);
        Screens.picture(frame, "two_background");
        assertEquals(colour(CollageAssets.backgroundResources2[2]), colour(blur));
    }

    @Test
    public void overlayCardSetsBothSetsAndNone() throws Exception {
        TwoCollageFrame frame = open(1, 2);
        ImageView overlay = frame.findViewById(R.id.Overlay);
        View categories = frame.findViewById(R.id.gridviewForBOSTCatagory);
        View items = frame.findViewById(R.id.gridviewForBOSTItem);
        frame.findViewById(R.id.card_view_unselect2).performClick();

        Screens.tapCell(categories, 1);
        Screens.tapCell(items, 3);
        assertEquals(colour(CollageAssets.overlayResources1[3]), colour(overlay));
        frame.findViewById(R.id.back).performClick();
        Screens.tapCell(categories, 2);
        Screens.tapCell(items, 1);
        Screens.picture(frame, "two_overlay");
        assertEquals(colour(CollageAssets.overlayResources2[1]), colour(overlay));
        frame.findViewById(R.id.back).performClick();
        Screens.tapCell(categories, 0);
        assertEquals(colour(R.drawable.none), colour(overlay));
    }

    /** Adds item ITEM of sticker set CATEGORY through the sticker card. */
    private static void addSticker(TwoCollageFrame frame, int category, int item) {
        frame.findViewById(R.id.card_view_unselect3).performClick();
        Screens.tapCell(frame.findViewById(R.id.gridviewForBOSTCatagory), category);
        Screens.tapCell(frame.findViewById(R.id.gridviewForBOSTItem), item);
    }

    @Test
    public void stickersAreAddedFocusedByTouchDraggedAndDeleted() throws Exception {
        TwoCollageFrame frame = open(2, 2);
        ViewGroup layer = frame.findViewById(R.id.StickerLayout);
        addSticker(frame, 0, 0);
        addSticker(frame, 1, 2);
        assertEquals(2, layer.getChildCount());
        StickerView first = frame.stickerViews.get(0);
        StickerView second = frame.stickerViews.get(1);

        int[] at = new int[2];
        layer.getLocationInWindow(at);
        Rect centre = first.getContentRect();
        int x = at[0] + centre.centerX();
        int y = at[1] + centre.centerY();
        Screens.touch(frame, MotionEvent.ACTION_DOWN, x, y);
        assertTrue(second.isFocusable());
        assertFalse(first.isFocusable());
        Screens.touch(frame, MotionEvent.ACTION_MOVE, x - 100, y);
        Screens.touch(frame, MotionEvent.ACTION_UP, x - 100, y);
        assertEquals(centre.centerX() - 100, second.getContentRect().centerX());

        Screens.touch(frame, MotionEvent.ACTION_DOWN, x, y);
        assertTrue(first.isFocusable());
        assertFalse(second.isFocusable());
        Screens.picture(frame, "two_stickers");
        Screens.touch(frame, MotionEvent.ACTION_DOWN, at[0] + centre.right, at[1] + centre.top);
        assertEquals(1, layer.getChildCount());
        assertEquals(Arrays.asList(second), frame.stickerViews);
    }

    @Test
    public void textCardAddsTheTypedTextAsAStickerAndNothingWhenLeft() throws Exception {
        TwoCollageFrame frame = open(6, 2);
        for (String typed : new String[]{null, "Hello"}) {
            frame.findViewById(R.id.card_view_unselect4).performClick();
            Screens.waitFor(frame, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Activity text = Screens.next();
            if (typed == null) {
                text.onBackPressed();
            } else {
                ((EditText) text.findViewById(R.id.text_input)).setText(typed);
                text.findViewById(R.id.done).performClick();
            }
            Screens.result(frame, text);
        }
        assertEquals(1, frame.stickerViews.size());
        assertEquals(1, ((ViewGroup) frame.findViewById(R.id.StickerLayout)).getChildCount());
        Screens.picture(frame, "two_text");
    }

    /** What a save leaves: COUNT JPEGs of the collage area in PIPCollage, and NEXT opened with it. */
    private static void assertSaved(TwoCollageFrame frame, int count, Class<?> next) {
        File[] saved = new File(Environment.getExternalStorageDirectory(), "PIPCollage").listFiles();
        assertEquals(count, saved.length);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        assertTrue(frame.isFinishing());
        if (count > 0) {
            assertTrue(saved[0].getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.jpeg"));
            assertEquals(frame.findViewById(R.id.rlout_full_img).getHeight(),
                    BitmapFactory.decodeFile(saved[0].getPath()).getHeight());
            assertEquals(next == ShareActivitySingle.class ? saved[0].getPath() : null, intent.getStringExtra("ImagePath"));
            saved[0].delete();
        }
    }

    @Test
    public void saveInTheMenuUnfocusesStickersWritesTheJpegAndOpensTheShareScreen() throws Exception {
        TwoCollageFrame frame = open(7, 2);
        addSticker(frame, 0, 1);
        frame.stickerViews.get(0).setFocusable(true);
        shadowOf(frame).clickMenuItem(R.id.save);
        assertFalse(frame.stickerViews.get(0).isFocusable());
        assertSaved(frame, 1, ShareActivitySingle.class);
    }

    @Test
    public void backWarnsThenSaveOffersShareOrNotNowAndExitLeavesUnsaved() throws Exception {
        for (String answer : new String[]{"Share", "Not now", "Exit"}) {
            TwoCollageFrame frame = open(5, 2);
            frame.onBackPressed();
            Screens.pictureDialog("two_back_dialog");
            if (!answer.equals("Exit")) {
                Screens.tapInDialog("Save");
            }
            Screens.tapInDialog(answer);
            assertSaved(frame, answer.equals("Exit") ? 0 : 1, answer.equals("Share") ? ShareActivitySingle.class : MainActivity.class);
        }
    }
}
