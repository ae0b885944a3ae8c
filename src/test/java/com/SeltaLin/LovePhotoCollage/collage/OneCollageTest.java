package com.SeltaLin.LovePhotoCollage.collage;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.support.v7.app.AlertDialog;

import com.SeltaLin.LovePhotoCollage.MainActivity;
import com.SeltaLin.LovePhotoCollage.R;
import com.SeltaLin.LovePhotoCollage.Screens;
import com.SeltaLin.LovePhotoCollage.ShareActivitySingle;
import com.SeltaLin.LovePhotoCollage.TextFormatActivity;
import com.SeltaLin.LovePhotoCollage.data.CollageAssets;
import com.SeltaLin.LovePhotoCollage.edit.FilterActivity;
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
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The one-photo grid and editor, driven as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class OneCollageTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File working = new File(Environment.getExternalStorageDirectory(), ".pipcollagetemp/IMG1.jpeg");
    private File[] photos;

    /** Opens the editor as the grid does, with the first of two photos, and waits until it shows. */
    private OneCollageFrame open(int position) throws Exception {
        photos = Screens.photos(2);
        Screens.launch();
        Intent intent = new Intent(context, OneCollageFrame.class).putExtra("Position", (Integer) position)
                .putExtra("Path", photos[0].getAbsolutePath());
        OneCollageFrame frame = Screens.start(OneCollageFrame.class, intent).get();
        Screens.waitFor(frame, () -> frame.processLayout.getVisibility() == View.GONE);
        return frame;
    }

    /** Opaque and nearly the colour: JPEG keeps a solid colour only nearly. */
    private static boolean near(int expected, int actual) {
        return Color.alpha(actual) == 255 && Math.abs(Color.red(expected) - Color.red(actual)) < 8
                && Math.abs(Color.green(expected) - Color.green(actual)) < 8;
    }

    private void assertWorkingCopy(int expected) {
        assertTrue(near(expected, BitmapFactory.decodeFile(working.getPath()).getPixel(4, 4)));
    }

    private static int colour(ImageView view) {
        return view.getDrawable() == null ? 0 : Screens.centreColour(view.getDrawable());
    }

    private static int colour(int drawableId) {
        return Screens.centreColour(RuntimeEnvironment.getApplication().getDrawable(drawableId));
    }

    @Test
    public void oneFrameEntryLayoutTapAndPickOpenTheEditorOnACopyOfThePhoto() throws Exception {
        photos = Screens.photos(2);
        Activity main = Screens.launch();
        ((GridView) main.findViewById(R.id.collage_grid_entries)).performItemClick(null, 0, 0);
        Activity grid = Screens.next();
        Screens.picture(grid, "one_grid");
        GridView layouts = grid.findViewById(R.id.art_grid_view);
        assertEquals(8, layouts.getCount());

        layouts.performItemClick(null, 4, 4);
        Screens.pick(photos[1]);
        OneCollageFrame frame = (OneCollageFrame) Screens.next();
        assertEquals(4, frame.getIntent().getIntExtra("Position", -1));
        assertEquals(photos[1].getAbsolutePath(), frame.getIntent().getStringExtra("Path"));
        // Layout 5 is a blur layout: the blurred copy (unblurred under Robolectric) fills img_blur.
        Screens.waitFor(frame, () -> near(Color.CYAN, colour((ImageView) frame.findViewById(R.id.img_blur))));
        Screens.picture(frame, "one_editor");
        assertEquals(View.GONE, frame.findViewById(R.id.img_main_select).getVisibility());
        assertTrue(Arrays.equals(Files.readAllBytes(photos[1].toPath()), Files.readAllBytes(working.toPath())));
    }

    @Test
    public void gridShowsThePickerFailureAndUpCloses() throws Exception {
        OneCollageGrid grid = Screens.start(OneCollageGrid.class, new Intent(context, OneCollageGrid.class)).get();
        ((GridView) grid.findViewById(R.id.art_grid_view)).performItemClick(null, 0, 0);
        assertEquals("No photos found", ShadowToast.getTextOfLatestToast());

        shadowOf(grid).clickMenuItem(android.R.id.home);
        assertTrue(grid.isFinishing());
    }

    @Test
    public void positionPicksItsOwnLayoutAndBlurLayoutsKeepTheBackground() throws Exception {
        boolean[] blur = {true, true, false, false, true, false, false, true};
        Set<Rect> slots = new HashSet<>();
        photos = Screens.photos(1);
        Screens.launch();
        for (int position = 0; position < 8; position++) {
            Intent intent = new Intent(context, OneCollageFrame.class).putExtra("Position", (Integer) position)
                    .putExtra("Path", photos[0].getAbsolutePath());
            Activity frame = Screens.start(OneCollageFrame.class, intent).get();
            Screens.draw(frame);
            View slot = (View) frame.findViewById(R.id.img_main).getParent();
            slots.add(new Rect(slot.getLeft(), slot.getTop(), slot.getRight(), slot.getBottom()));
            assertEquals(blur[position], frame.findViewById(R.id.rlout_background).getVisibility() == View.VISIBLE);
        }
        assertEquals(8, slots.size());
    }

    @Test
    public void backgroundCardSetsPhotoColourAndBothSets() throws Exception {
        OneCollageFrame frame = open(0);
        ImageView blur = frame.findViewById(R.id.img_blur);
        View categories = frame.findViewById(R.id.gridviewForBOSTCatagory);
        View items = frame.findViewById(R.id.gridviewForBOSTItem);
        frame.findViewById(R.id.card_view_unselect1).performClick();
        assertEquals(View.VISIBLE, categories.getVisibility());

        Screens.tapCell(categories, 0);
        Screens.pick(photos[1]);
        Screens.waitFor(frame, () -> near(Color.CYAN, colour(blur)));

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
        Screens.tapCell(items, 3);
        Screens.picture(frame, "one_background");
        assertEquals(colour(CollageAssets.backgroundResources2[3]), colour(blur));
    }

    @Test
    public void overlayCardSetsBothSetsAndNone() throws Exception {
        OneCollageFrame frame = open(2);
        ImageView overlay = frame.findViewById(R.id.Overlay);
        View categories = frame.findViewById(R.id.gridviewForBOSTCatagory);
        View items = frame.findViewById(R.id.gridviewForBOSTItem);
        frame.findViewById(R.id.card_view_unselect2).performClick();

        Screens.tapCell(categories, 1);
        Screens.tapCell(items, 2);
        assertEquals(colour(CollageAssets.overlayResources1[2]), colour(overlay));
        frame.findViewById(R.id.back).performClick();
        Screens.tapCell(categories, 2);
        Screens.tapCell(items, 0);
        Screens.picture(frame, "one_overlay");
        assertEquals(colour(CollageAssets.overlayResources2[0]), colour(overlay));
        frame.findViewById(R.id.back).performClick();
        Screens.tapCell(categories, 0);
        assertEquals(Color.TRANSPARENT, colour(overlay));
    }

    @Test
    public void stickersAreAddedFocusedByTouchDraggedAndDeleted() throws Exception {
        OneCollageFrame frame = open(1);
        ViewGroup layer = frame.findViewById(R.id.StickerLayout);
        View categories = frame.findViewById(R.id.gridviewForBOSTCatagory);
        View items = frame.findViewById(R.id.gridviewForBOSTItem);
        frame.findViewById(R.id.card_view_unselect3).performClick();
        Screens.tapCell(categories, 0);
        Screens.tapCell(items, 0);
        frame.findViewById(R.id.back).performClick();
        Screens.tapCell(categories, 1);
        Screens.tapCell(items, 1);
        assertEquals(2, layer.getChildCount());
        StickerView first = frame.stickers.get(0);
        StickerView second = frame.stickers.get(1);

        // Window coordinates of the layer's origin.
        int[] at = new int[2];
        layer.getLocationInWindow(at);
        Rect centre = first.getContentRect();
        Screens.touch(frame, MotionEvent.ACTION_DOWN, at[0] + centre.centerX(), at[1] + centre.centerY());
        assertTrue(second.isFocusable());
        assertFalse(first.isFocusable());
        Screens.touch(frame, MotionEvent.ACTION_MOVE, at[0] + centre.centerX() + 120, at[1] + centre.centerY());
        Screens.touch(frame, MotionEvent.ACTION_UP, at[0] + centre.centerX() + 120, at[1] + centre.centerY());
        assertEquals(centre.centerX() + 120, second.getContentRect().centerX());

        Screens.touch(frame, MotionEvent.ACTION_DOWN, at[0] + centre.centerX(), at[1] + centre.centerY());
        assertTrue(first.isFocusable());
        assertFalse(second.isFocusable());
        Screens.picture(frame, "one_stickers");
        Screens.touch(frame, MotionEvent.ACTION_DOWN, at[0] + centre.right, at[1] + centre.top);
        assertEquals(1, layer.getChildCount());
        assertEquals(Collections.singletonList(second), frame.stickers);
    }

    @Test
    public void textCardAddsTheTypedTextAsAStickerAndNothingWhenLeft() throws Exception {
        OneCollageFrame frame = open(3);
        for (String typed : new String[]{null, "Hello"}) {
            frame.findViewById(R.id.card_view_unselect4).performClick();
            Screens.waitFor(frame, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Activity text = Screens.next();
            assertTrue(text instanceof TextFormatActivity);
            if (typed == null) {
                text.onBackPressed();
            } else {
                ((EditText) text.findViewById(R.id.text_input)).setText(typed);
                text.findViewById(R.id.done).performClick();
            }
            Screens.result(frame, text);
        }
        assertEquals(1, frame.stickers.size());
        assertEquals(1, ((ViewGroup) frame.findViewById(R.id.StickerLayout)).getChildCount());
        Screens.picture(frame, "one_text");
    }

    @Test
    public void longPressOnABlurLayoutEditsChangesBlursDeletesAndRotates() throws Exception {
        OneCollageFrame frame = open(0);
        assertWorkingCopy(Color.RED);

        Screens.longPress(frame.mainImageView);
        Screens.pictureDialog("one_photo_options");
        Screens.tapInDialog("Rotate");
        assertEquals(90, frame.mainImageView.getOrientation());

        Screens.longPress(frame.mainImageView);
        Screens.tapInDialog("Edit");
        Activity filter = Screens.next();
        assertTrue(filter instanceof FilterActivity);
        assertEquals(working.getPath(), filter.getIntent().getStringExtra("image"));
        ((ViewGroup) filter.findViewById(R.id.filter_list)).getChildAt(3).performClick();
        filter.findViewById(R.id.done).performClick();
        Screens.result(frame, filter);
        assertWorkingCopy(Color.CYAN);

        Screens.longPress(frame.mainImageView);
        Screens.tapInDialog("Change");
        Screens.pick(photos[0]);
        assertWorkingCopy(Color.RED);
        // The reloaded photo is blurred into img_blur again, as on opening.
        ImageView blur = frame.findViewById(R.id.img_blur);
        Screens.waitFor(frame, () -> frame.mainImageView.isImageLoaded() && near(Color.RED, colour(blur)));

        frame.findViewById(R.id.card_view_unselect1).performClick();
        Screens.tapCell(frame.findViewById(R.id.gridviewForBOSTCatagory), 2);
        Screens.tapCell(frame.findViewById(R.id.gridviewForBOSTItem), 0);
        assertFalse(near(Color.RED, colour(blur)));
        Screens.longPress(frame.mainImageView);
        Screens.tapInDialog("Set as blur background");
        Screens.waitFor(frame, () -> near(Color.RED, colour(blur)));

        Screens.longPress(frame.mainImageView);
        Screens.tapInDialog("Delete");
        assertEquals(View.GONE, frame.mainImageView.getVisibility());
        View select = frame.findViewById(R.id.img_main_select);
        assertEquals(View.VISIBLE, select.getVisibility());
        Screens.picture(frame, "one_deleted");
        select.performClick();
        Screens.pick(photos[1]);
        assertEquals(View.VISIBLE, frame.mainImageView.getVisibility());
        assertWorkingCopy(Color.CYAN);
    }

    @Test
    public void longPressOnALayoutWithoutBlurOffersNoBlurBackground() throws Exception {
        OneCollageFrame frame = open(5);
        Screens.longPress(frame.mainImageView);
        assertEquals(4, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        Screens.tapInDialog("Rotate");
        assertEquals(90, frame.mainImageView.getOrientation());
    }

    private static File[] saved() {
        return new File(Environment.getExternalStorageDirectory(), "PIPCollage").listFiles();
    }

    /** The closing editor's next screen. */
    private static Intent next(Activity frame) {
        assertTrue(frame.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Back on the unsaved collage, then the warning dialog's buttons TAPS. */
    private static Intent back(OneCollageFrame frame, String... taps) {
        frame.onBackPressed();
        for (String tap : taps) {
            Screens.tapInDialog(tap);
        }
        return next(frame);
    }

    /** The share screen opened on the one saved JPEG, which holds the collage area. */
    private static void assertShared(Activity frame, Intent share) {
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        File[] saved = saved();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.jpeg"));
        assertEquals(saved[0].getPath(), share.getStringExtra("ImagePath"));
        assertEquals(frame.findViewById(R.id.rlout_full_img).getHeight(), BitmapFactory.decodeFile(saved[0].getPath()).getHeight());
    }

    @Test
    public void saveInTheMenuWritesTheJpegAndOpensTheShareScreen() throws Exception {
        OneCollageFrame frame = open(7);
        shadowOf(frame).clickMenuItem(R.id.save);
        assertShared(frame, next(frame));
    }

    @Test
    public void backWarnsAndSaveThenShareOpensTheShareScreen() throws Exception {
        OneCollageFrame frame = open(6);
        frame.onBackPressed();
        Screens.pictureDialog("one_back_dialog");
        Screens.tapInDialog("Save");
        Screens.pictureDialog("one_saved_dialog");
        Screens.tapInDialog("Share");
        assertShared(frame, next(frame));
    }

    @Test
    public void backWarnsAndExitOrSaveThenNotNowGoToTheMainScreen() throws Exception {
        assertEquals(MainActivity.class.getName(), back(open(6), "Exit").getComponent().getClassName());
        assertEquals(0, saved().length);
        assertEquals(MainActivity.class.getName(), back(open(6), "Save", "Not now").getComponent().getClassName());
        assertEquals(1, saved().length);
    }
}
