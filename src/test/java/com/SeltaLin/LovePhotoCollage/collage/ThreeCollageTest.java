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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import android.support.v7.app.AlertDialog;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The three-photo grid and editor, driven as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class ThreeCollageTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File saved = new File(Environment.getExternalStorageDirectory(), "PIPCollage");
    private File[] photos;

    /** Opens the editor as the grid does, with the first N of three photos, and waits until it shows. */
    private ThreeCollageFrame open(int position, int n) throws Exception {
        photos = Screens.photos(3);
        // The folders the main screen makes at start.
        working(1).getParentFile().mkdirs();
        saved.mkdirs();
        String[] paths = Arrays.stream(photos).limit(n).map(File::getAbsolutePath).toArray(String[]::new);
        Intent intent = new Intent(context, ThreeCollageFrame.class).putExtra("Position", (Integer) position)
                .putExtra("Path", paths);
        ThreeCollageFrame frame = Screens.start(ThreeCollageFrame.class, intent).get();
        Screens.waitFor(frame, () -> frame.processLayout.getVisibility() == View.GONE);
        return frame;
    }

    private static File working(int slot) {
        return new File(Environment.getExternalStorageDirectory(), ".pipcollagetemp/IMG" + slot + ".jpeg");
    }

    private static int workingColour(int slot) {
        return BitmapFactory.decodeFile(working(slot).getPath()).getPixel(4, 4);
    }

    /** Whether two colours differ by at most 8 in each channel (JPEG keeps solid colours so close). */
    private static boolean near(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((expected >>> shift & 0xff) - (actual >>> shift & 0xff)) > 8) {
                return false;
            }
        }
        return true;
    }

    private static int colour(ImageView view) {
        return Screens.centreColour(view.getDrawable());
    }

    private static int colour(int drawableId) {
        return Screens.centreColour(RuntimeEnvironment.getApplication().getDrawable(drawableId));
    }

    @Test
    public void threeFrameEntryLayoutTapAndPickOpenTheEditorOnCopiesOfThePhotos() throws Exception {
        photos = Screens.photos(3);
        Activity main = Screens.launch();
        ((GridView) main.findViewById(R.id.collage_grid_entries)).performItemClick(null, 2, 2);
        Activity grid = Screens.next();
        Screens.picture(grid, "three_grid");
        GridView layouts = grid.findViewById(R.id.art_grid_view);
        assertEquals(8, layouts.getCount());

        layouts.performItemClick(null, 3, 3);
        Screens.pick(photos[2], photos[0], photos[1]);
        ThreeCollageFrame frame = (ThreeCollageFrame) Screens.next();
        assertEquals(3, frame.getIntent().getIntExtra("Position", -1));
        Screens.waitFor(frame, () -> frame.processLayout.getVisibility() == View.GONE);
        Screens.picture(frame, "three_editor");

        int[] order = {2, 0, 1};
        SubsamplingScaleImageView[] slots = {frame.imageView1, frame.imageView2, frame.imageView3};
        for (int k = 0; k < 3; k++) {
            assertEquals(photos[order[k]].getAbsolutePath(), frame.getIntent().getStringArrayExtra("Path")[k]);
            assertArrayEquals(Files.readAllBytes(photos[order[k]].toPath()), Files.readAllBytes(working(k + 1).toPath()));
            assertTrue(slots[k].isImageLoaded());
        }
    }

    @Test
    public void gridShowsThePickerFailureAndUpCloses() throws Exception {
        ThreeCollageGrid grid = Screens.start(ThreeCollageGrid.class, new Intent(context, ThreeCollageGrid.class)).get();
        ((GridView) grid.findViewById(R.id.art_grid_view)).performItemClick(null, 0, 0);
        assertEquals("No photos found", ShadowToast.getTextOfLatestToast());

        shadowOf(grid).clickMenuItem(android.R.id.home);
        assertTrue(grid.isFinishing());
    }

    @Test
    public void positionPicksItsOwnLayoutAndOnlyTheFirstHidesTheBackground() throws Exception {
        Set<List<Rect>> arrangements = new HashSet<>();
        for (int position = 0; position < 8; position++) {
            Intent intent = new Intent(context, ThreeCollageFrame.class).putExtra("Position", (Integer) position)
                    .putExtra("Path", new String[0]);
            ThreeCollageFrame frame = Screens.start(ThreeCollageFrame.class, intent).get();
            Screens.draw(frame);
            List<Rect> slots = new ArrayList<>();
            for (int id : new int[]{R.id.img_main1, R.id.img_main2, R.id.img_main3}) {
                Rect at = new Rect();
                ((View) frame.findViewById(id).getParent()).getGlobalVisibleRect(at);
                slots.add(at);
            }
            arrangements.add(slots);
            assertEquals(position != 0, frame.findViewById(R.id.rlout_background).getVisibility() == View.VISIBLE);
            assertEquals(position != 0, frame.editMode);
        }
        assertEquals(8, arrangements.size());
    }

    @Test
    public void anEmptySlotShowsItsSelectButtonWhichPicksForThatSlot() throws Exception {
        ThreeCollageFrame frame = open(1, 2);
        View select = frame.findViewById(R.id.img_main_select3);
        assertEquals(View.VISIBLE, select.getVisibility());
        assertEquals(View.GONE, frame.imageView3.getVisibility());
        Screens.picture(frame, "three_two_photos");

        select.performClick();
        Screens.pick(photos[2]);
        assertEquals(View.VISIBLE, frame.imageView3.getVisibility());
        assertTrue(near(Color.BLUE, workingColour(3)));
        assertTrue(near(Color.RED, workingColour(1)));
    }

    @Test
    public void backgroundCardSetsPhotoColourAndBothSets() throws Exception {
        ThreeCollageFrame frame = open(2, 3);
        ImageView blur = frame.findViewById(R.id.img_blur);
        View categories = frame.findViewById(R.id.gridviewForBOSTCatagory);
        View items = frame.findViewById(R.id.gridviewForBOSTItem);
        frame.findViewById(R.id.card_view_unselect1).performClick();
        assertEquals(View.VISIBLE, categories.getVisibility());

        Screens.tapCell(categories, 0);
        Screens.pick(photos[1]);
        Screens.waitFor(frame, () -> blur.getDrawable() != null && near(Color.GREEN, colour(blur)));

        Screens.tapCell(categories, 1);
        Screens.tapInDialog("OK");
        assertEquals(null, blur.getDrawable());
        assertEquals(Color.BLACK, Screens.centreColour(blur.getBackground()));

        Screens.tapCell(categories, 2);
        Screens.tapCell(items, 1);
        assertEquals(colour(CollageAssets.backgroundResources1[1]), colour(blur));
        frame.findViewById(R.id.back).performClick();
        assertEquals(View.VISIBLE, categories.getVisibility());
        assertEquals(View.GONE, items.getVisibility());
        Screens.tapCell(categories, 3);
        Screens.tapCell(items, 2);
        Screens.picture(frame, "three_background");
        assertEquals(colour(CollageAssets.backgroundResources2[2]), colour(blur));
    }

    @Test
    public void overlayCardSetsBothSetsAndNone() throws Exception {
        ThreeCollageFrame frame = open(4, 3);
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
        Screens.picture(frame, "three_overlay");
        assertEquals(colour(CollageAssets.overlayResources2[1]), colour(overlay));
        frame.findViewById(R.id.back).performClick();
        Screens.tapCell(categories, 0);
        assertEquals(Color.TRANSPARENT, colour(overlay));
    }

    @Test
    public void stickersAreAddedFocusedByTouchDraggedAndDeleted() throws Exception {
        ThreeCollageFrame frame = open(5, 3);
        ViewGroup layer = frame.findViewById(R.id.StickerLayout);
        View categories = frame.findViewById(R.id.gridviewForBOSTCatagory);
        View items = frame.findViewById(R.id.gridviewForBOSTItem);
        frame.findViewById(R.id.card_view_unselect3).performClick();
        Screens.tapCell(categories, 0);
        Screens.tapCell(items, 2);
        frame.findViewById(R.id.back).performClick();
        Screens.tapCell(categories, 1);
        Screens.tapCell(items, 0);
        assertEquals(2, layer.getChildCount());
        StickerView first = frame.stickers.get(0);
        StickerView second = frame.stickers.get(1);

        int[] at = new int[2];
        layer.getLocationInWindow(at);
        Rect centre = first.getContentRect();
        Screens.touch(frame, MotionEvent.ACTION_DOWN, at[0] + centre.centerX(), at[1] + centre.centerY());
        assertTrue(second.isFocusable());
        assertFalse(first.isFocusable());
        Screens.touch(frame, MotionEvent.ACTION_MOVE, at[0] + centre.centerX() - 100, at[1] + centre.centerY());
        Screens.touch(frame, MotionEvent.ACTION_UP, at[0] + centre.centerX() - 100, at[1] + centre.centerY());
        assertEquals(centre.centerX() - 100, second.getContentRect().centerX());

        Screens.touch(frame, MotionEvent.ACTION_DOWN, at[0] + centre.centerX(), at[1] + centre.centerY());
        assertTrue(first.isFocusable());
        assertFalse(second.isFocusable());
        Screens.picture(frame, "three_stickers");
        Screens.touch(frame, MotionEvent.ACTION_DOWN, at[0] + centre.right, at[1] + centre.top);
        assertEquals(1, layer.getChildCount());
        assertEquals(java.util.Collections.singletonList(second), frame.stickers);
    }

    @Test
    public void textCardAddsTheTypedTextAsASticker() throws Exception {
        ThreeCollageFrame frame = open(6, 3);
        frame.findViewById(R.id.card_view_unselect4).performClick();
        Screens.waitFor(frame, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity text = Screens.next();
        ((EditText) text.findViewById(R.id.text_input)).setText("Three");
        text.findViewById(R.id.done).performClick();
        Screens.result(frame, text);
        assertEquals(1, frame.stickers.size());
        assertEquals(frame.stickers.get(0), ((ViewGroup) frame.findViewById(R.id.StickerLayout)).getChildAt(0));
        Screens.picture(frame, "three_text");
    }

    @Test
    public void longPressEditsChangesBlursDeletesAndRotatesTheSlotPressed() throws Exception {
        ThreeCollageFrame frame = open(7, 3);
        Screens.longPress(frame.imageView2);
        Screens.tapInDialog("Edit");
        Activity filter = Screens.next();
        assertTrue(filter instanceof FilterActivity);
        assertEquals(working(2).getPath(), filter.getIntent().getStringExtra("image"));
        ((ViewGroup) filter.findViewById(R.id.filter_list)).getChildAt(3).performClick();
        filter.findViewById(R.id.done).performClick();
        Screens.result(frame, filter);
        assertTrue(near(Color.MAGENTA, workingColour(2)));
        assertTrue(near(Color.RED, workingColour(1)));
        assertTrue(near(Color.BLUE, workingColour(3)));

        Screens.longPress(frame.imageView3);
        Screens.tapInDialog("Change");
        Screens.pick(photos[0]);
        assertTrue(near(Color.RED, workingColour(3)));
        assertTrue(near(Color.MAGENTA, workingColour(2)));

        ImageView blur = frame.findViewById(R.id.img_blur);
        Screens.longPress(frame.imageView2);
        Screens.tapInDialog("Set as blur background");
        Screens.waitFor(frame, () -> blur.getDrawable() != null && near(workingColour(2), colour(blur)));

        Screens.longPress(frame.imageView1);
        Screens.tapInDialog("Rotate");
        assertEquals(90, frame.imageView1.getOrientation());

        Screens.longPress(frame.imageView3);
        Screens.tapInDialog("Delete");
        assertEquals(View.GONE, frame.imageView3.getVisibility());
        assertEquals(View.VISIBLE, frame.findViewById(R.id.img_main_select3).getVisibility());
        Screens.picture(frame, "three_long_press");
    }

    @Test
    public void longPressOnTheFirstLayoutOffersNoBlurAndKeepsItsOrder() throws Exception {
        ThreeCollageFrame frame = open(0, 3);
        Screens.longPress(frame.imageView2);
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(4, menu.getCount());
        assertEquals("Delete", menu.getItemAtPosition(2));
        Screens.tapInDialog("Delete");
        assertEquals(View.GONE, frame.imageView2.getVisibility());
        Screens.longPress(frame.imageView1);
        Screens.tapInDialog("Rotate");
        assertEquals(90, frame.imageView1.getOrientation());
    }

    /** The editor closed into NEXT after saving SAVEDCOUNT (0 or 1) collages, which the share screen gets. */
    private void assertLeft(ThreeCollageFrame frame, int savedCount, Class<?> next) {
        File[] files = saved.listFiles();
        assertEquals(savedCount, files.length);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        assertTrue(frame.isFinishing());
        if (savedCount == 1) {
            assertTrue(files[0].getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.jpeg"));
            View collage = frame.findViewById(R.id.rlout_full_img);
            assertEquals(collage.getWidth(), BitmapFactory.decodeFile(files[0].getPath()).getWidth());
            assertEquals(next == ShareActivitySingle.class ? files[0].getPath() : null, intent.getStringExtra("ImagePath"));
        }
    }

    @Test
    public void saveInTheMenuWritesTheJpegAndOpensTheShareScreen() throws Exception {
        ThreeCollageFrame frame = open(3, 3);
        shadowOf(frame).clickMenuItem(R.id.save);
        assertLeft(frame, 1, ShareActivitySingle.class);
    }

    @Test
    public void backWarnsThenSavesAndSharesOrGoesHomeOrExitsUnsaved() throws Exception {
        String[][] taps = {{"Save", "Share"}, {"Save", "Not now"}, {"Exit"}};
        Class<?>[] next = {ShareActivitySingle.class, MainActivity.class, MainActivity.class};
        for (int p = 0; p < 3; p++) {
            ThreeCollageFrame frame = open(2, 3);
            for (File file : saved.listFiles()) {
                file.delete();
            }
            frame.onBackPressed();
            for (String tap : taps[p]) {
                Screens.tapInDialog(tap);
            }
            assertLeft(frame, p < 2 ? 1 : 0, next[p]);
        }
    }
}
