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
import com.SeltaLin.LovePhotoCollage.edit.FilterActivity;
import com.SeltaLin.LovePhotoCollage.screen.StickerView;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/** The six-photo grid and editor, driven as a user drives them. Photos: red, yellow, green, cyan, blue, magenta. */
@RunWith(RobolectricTestRunner.class)
public class SixCollageTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private File[] photos;
    private org.robolectric.android.controller.ActivityController<SixCollageFrame> controller;

    private static File working(int slot) {
        return new File(Environment.getExternalStorageDirectory(), ".pipcollagetemp/IMG" + slot + ".jpeg");
    }

    /** Opens the editor as the grid does, on all six photos, and waits until they show. */
    private SixCollageFrame open(int position) throws Exception {
        photos = Screens.photos(6);
        Screens.launch();
        String[] paths = java.util.Arrays.stream(photos).map(File::getAbsolutePath).toArray(String[]::new);
        Intent intent = new Intent(context, SixCollageFrame.class).putExtra("Position", (Integer) position).putExtra("Path", paths);
        controller = Screens.start(SixCollageFrame.class, intent);
        SixCollageFrame frame = controller.get();
        Screens.waitFor(frame, () -> frame.processLayout.getVisibility() == View.GONE);
        return frame;
    }

    private static SubsamplingScaleImageView photo(Activity frame, int slot) {
        return frame.findViewById(frame.getResources().getIdentifier("img_main" + slot, "id", frame.getPackageName()));
    }

    private static Rect at(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        return new Rect(xy[0], xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight());
    }

    /** The colour the screen shows at the centre of the view. */
    private static int shown(Activity frame, View view) {
        return Screens.draw(frame).getPixel(at(view).centerX(), at(view).centerY());
    }

    private static int colour(ImageView view) {
        return Screens.centreColour(view.getDrawable());
    }

    private static int colour(int drawableId) {
        return Screens.centreColour(RuntimeEnvironment.getApplication().getDrawable(drawableId));
    }

    private static int copyColour(int slot) {
        return BitmapFactory.decodeFile(working(slot).getPath()).getPixel(4, 4);
    }

    /** JPEG re-encoding keeps a solid colour only nearly. */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
    }

    @Test
    public void sixFrameEntryLayoutTapAndPickOpenTheEditorOnCopiesOfThePhotos() throws Exception {
        photos = Screens.photos(6);
        Activity main = Screens.launch();
        ((GridView) main.findViewById(R.id.collage_grid_entries)).performItemClick(null, 5, 5);
        Activity grid = Screens.next();
        Screens.picture(grid, "six_grid");
        GridView layouts = grid.findViewById(R.id.art_grid_view);
        assertEquals(8, layouts.getCount());

        layouts.performItemClick(null, 6, 6);
        Screens.pick(photos[2], photos[0], photos[4]);
        SixCollageFrame frame = (SixCollageFrame) Screens.next();
        assertEquals(6, frame.getIntent().getIntExtra("Position", -1));
        String[] picked = {photos[2].getAbsolutePath(), photos[0].getAbsolutePath(), photos[4].getAbsolutePath()};
        assertArrayEquals(picked, frame.getIntent().getStringArrayExtra("Path"));
        Screens.waitFor(frame, () -> frame.processLayout.getVisibility() == View.GONE);
        Screens.picture(frame, "six_editor");

        int[] colours = {Color.GREEN, Color.RED, Color.BLUE};
        for (int slot = 1; slot <= 3; slot++) {
            assertArrayEquals(Files.readAllBytes(new File(picked[slot - 1]).toPath()), Files.readAllBytes(working(slot).toPath()));
            assertEquals(colours[slot - 1], shown(frame, photo(frame, slot)));
        }
        assertEquals(View.GONE, photo(frame, 6).getVisibility());
        // An empty slot's select button picks its photo.
        View select = frame.findViewById(R.id.img_main_select5);
        assertEquals(View.VISIBLE, select.getVisibility());
        select.performClick();
        Screens.pick(photos[5]);
        Screens.waitFor(frame, () -> photo(frame, 5).isImageLoaded());
        assertTrue(near(Color.MAGENTA, shown(frame, photo(frame, 5))));
        assertEquals(View.GONE, select.getVisibility());
        assertTrue(near(Color.MAGENTA, copyColour(5)));
    }

    @Test
    public void gridShowsThePickerFailureAndUpCloses() throws Exception {
        SixCollageGrid grid = Screens.start(SixCollageGrid.class, new Intent(context, SixCollageGrid.class)).get();
        ((GridView) grid.findViewById(R.id.art_grid_view)).performItemClick(null, 0, 0);
        assertEquals("No photos found", ShadowToast.getTextOfLatestToast());

        shadowOf(grid).clickMenuItem(android.R.id.home);
        assertTrue(grid.isFinishing());
    }

    @Test
    public void eachPositionOpensItsOwnArrangementOfSixSlots() throws Exception {
        photos = Screens.photos(1);
        Screens.launch();
        Set<String> arrangements = new HashSet<>();
        for (int position = 0; position < 8; position++) {
            Intent intent = new Intent(context, SixCollageFrame.class).putExtra("Position", (Integer) position)
                    .putExtra("Path", new String[]{photos[0].getAbsolutePath()});
            Activity frame = Screens.start(SixCollageFrame.class, intent).get();
            Screens.draw(frame);
            Rect area = at(frame.findViewById(R.id.rlout_full_img));
            String arrangement = "";
            for (int slot = 1; slot <= 6; slot++) {
                Rect cell = at((View) photo(frame, slot).getParent());
                assertTrue(area.contains(cell));
                arrangement += cell;
            }
            arrangements.add(arrangement);
        }
        assertEquals(8, arrangements.size());
    }

    @Test
    public void backgroundCardSetsPhotoColourAndBothSets() throws Exception {
        SixCollageFrame frame = open(0);
        ImageView blur = frame.findViewById(R.id.img_blur);
        View categories = frame.findViewById(R.id.gridviewForBOSTCatagory);
        View items = frame.findViewById(R.id.gridviewForBOSTItem);
        frame.findViewById(R.id.card_view_unselect1).performClick();
        assertEquals(View.VISIBLE, categories.getVisibility());

        Screens.tapCell(categories, 0);
        // The picker covers the editor, which leaves no card open.
        controller.pause();
        assertEquals(View.GONE, frame.findViewById(R.id.card_view_select1).getVisibility());
        assertEquals(View.VISIBLE, frame.findViewById(R.id.card_view_unselect1).getVisibility());
        controller.resume();
        Screens.pick(photos[1]);
        Screens.waitFor(frame, () -> blur.getDrawable() != null && colour(blur) == Color.YELLOW);

        frame.findViewById(R.id.card_view_unselect1).performClick();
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
        Screens.picture(frame, "six_background");
        assertEquals(colour(CollageAssets.backgroundResources2[3]), colour(blur));
    }

    @Test
    public void overlayCardSetsBothSetsAndNone() throws Exception {
        SixCollageFrame frame = open(1);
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
        Screens.picture(frame, "six_overlay");
        assertEquals(colour(CollageAssets.overlayResources2[0]), colour(overlay));
        frame.findViewById(R.id.back).performClick();
        Screens.tapCell(categories, 0);
        assertEquals(Color.TRANSPARENT, colour(overlay));
    }

    @Test
    public void stickersAreAddedFocusedByTouchDraggedAndDeleted() throws Exception {
        SixCollageFrame frame = open(2);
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
        StickerView first = frame.stickerViews.get(0);
        StickerView second = frame.stickerViews.get(1);

        Rect layerAt = at(layer);
        int x = layerAt.left + first.getContentRect().centerX();
        int y = layerAt.top + first.getContentRect().centerY();
        Rect centre = first.getContentRect();
        assertEquals(colour(CollageAssets.stickerResources2[1]), shown(frame, layer));
        // Both contain the point: the one added last takes the focus, and is dragged.
        Screens.touch(frame, MotionEvent.ACTION_DOWN, x, y);
        assertTrue(second.isFocusable());
        assertFalse(first.isFocusable());
        Screens.touch(frame, MotionEvent.ACTION_MOVE, x + 120, y);
        Screens.touch(frame, MotionEvent.ACTION_UP, x + 120, y);
        assertEquals(centre.centerX() + 120, second.getContentRect().centerX());

        Screens.touch(frame, MotionEvent.ACTION_DOWN, x, y);
        assertTrue(first.isFocusable());
        assertFalse(second.isFocusable());
        Screens.picture(frame, "six_stickers");
        Screens.touch(frame, MotionEvent.ACTION_DOWN, layerAt.left + centre.right, layerAt.top + centre.top);
        assertEquals(1, layer.getChildCount());
        assertEquals(java.util.Collections.singletonList(second), frame.stickerViews);
    }

    @Test
    public void textCardAddsTheTypedTextAsAStickerAndNothingWhenLeft() throws Exception {
        SixCollageFrame frame = open(3);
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
        Screens.picture(frame, "six_text");
    }

    @Test
    public void longPressEditsChangesBlursDeletesAndRotatesThatPhoto() throws Exception {
        SixCollageFrame frame = open(4);
        Screens.longPress(photo(frame, 2));
        Screens.tapInDialog("Edit");
        Activity filter = Screens.next();
        assertTrue(filter instanceof FilterActivity);
        ((ViewGroup) filter.findViewById(R.id.filter_list)).getChildAt(3).performClick();
        filter.findViewById(R.id.done).performClick();
        Screens.result(frame, filter);
        String filtered = Uri.parse(shadowOf(filter).getResultIntent().getStringExtra("ImageUri")).getPath();
        assertArrayEquals(Files.readAllBytes(new File(filtered).toPath()), Files.readAllBytes(working(2).toPath()));

        Screens.longPress(photo(frame, 3));
        Screens.tapInDialog("Change");
        Screens.pick(photos[5]);
        assertTrue(near(Color.MAGENTA, copyColour(3)));
        Screens.waitFor(frame, () -> photo(frame, 3).isImageLoaded() && near(Color.MAGENTA, shown(frame, photo(frame, 3))));

        // Under Robolectric the blurred copy arrives unblurred.
        ImageView blur = frame.findViewById(R.id.img_blur);
        Screens.longPress(photo(frame, 4));
        Screens.tapInDialog("Set as blur background");
        Screens.waitFor(frame, () -> blur.getDrawable() != null && colour(blur) == Color.CYAN);

        Screens.longPress(photo(frame, 5));
        Screens.pictureDialog("six_photo_options");
        Screens.tapInDialog("Rotate");
        assertEquals(90, photo(frame, 5).getOrientation());

        Screens.longPress(photo(frame, 6));
        Screens.tapInDialog("Delete");
        assertEquals(View.GONE, photo(frame, 6).getVisibility());
        assertEquals(View.VISIBLE, frame.findViewById(R.id.img_main_select6).getVisibility());
        Screens.picture(frame, "six_edited");
    }

    @Test
    public void eachSlotsEditResultWritesThatSlotsWorkingCopy() throws Exception {
        SixCollageFrame frame = open(5);
        for (int slot = 1; slot <= 6; slot++) {
            Screens.longPress(photo(frame, slot));
            Screens.tapInDialog("Edit");
            org.robolectric.shadows.ShadowActivity.IntentForResult edit = shadowOf(frame).getNextStartedActivityForResult();
            assertEquals(working(slot).getPath(), edit.intent.getStringExtra("image"));
            // The edited photo of slot k is the photo of slot k + 1.
            frame.onActivityResult(edit.requestCode, Activity.RESULT_OK,
                    new Intent().putExtra("ImageUri", Uri.fromFile(photos[slot % 6]).toString()));
        }
        for (int slot = 1; slot <= 6; slot++) {
            assertArrayEquals(Files.readAllBytes(photos[slot % 6].toPath()), Files.readAllBytes(working(slot).toPath()));
        }
    }

    @Test
    public void saveInTheMenuUnfocusesStickersWritesTheJpegAndOpensTheShareScreen() throws Exception {
        SixCollageFrame frame = open(7);
        frame.findViewById(R.id.card_view_unselect3).performClick();
        Screens.tapCell(frame.findViewById(R.id.gridviewForBOSTCatagory), 0);
        Screens.tapCell(frame.findViewById(R.id.gridviewForBOSTItem), 2);
        StickerView sticker = frame.stickerViews.get(0);
        sticker.setFocusable(true);
        shadowOf(frame).clickMenuItem(R.id.save);
        assertFalse(sticker.isFocusable());
        Screens.assertSaved(frame, ShareActivitySingle.class);
    }

    @Test
    public void backWarnsThenSaveOffersShare() throws Exception {
        SixCollageFrame frame = open(6);
        frame.onBackPressed();
        Screens.tapInDialog("Save");
        Screens.pictureDialog("six_saved_dialog");
        Screens.tapInDialog("Share");
        Screens.assertSaved(frame, ShareActivitySingle.class);
    }

    @Test
    public void backWarnsThenSaveAndNotNowGoesToTheMainScreen() throws Exception {
        SixCollageFrame frame = open(6);
        frame.onBackPressed();
        Screens.tapInDialog("Save");
        Screens.tapInDialog("Not now");
        Screens.assertSaved(frame, MainActivity.class);
    }

    @Test
    public void backWarnsThenExitGoesToTheMainScreenUnsaved() throws Exception {
        SixCollageFrame frame = open(6);
        frame.onBackPressed();
        Screens.pictureDialog("six_back_dialog");
        Screens.tapInDialog("Exit");
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "PIPCollage").listFiles().length);
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(frame.isFinishing());
    }
}
