package com.SeltaLin.LovePhotoCollage.collage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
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
import com.SeltaLin.LovePhotoCollage.edit.FilterActivity;
import com.SeltaLin.LovePhotoCollage.screen.StickerView;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** The four-photo grid and editor, driven as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class FourCollageTest {
    private static final int[] PHOTOS = {R.id.img_main1, R.id.img_main2, R.id.img_main3, R.id.img_main4};
    private static final int[] SELECTS = {R.id.img_main_select1, R.id.img_main_select2, R.id.img_main_select3, R.id.img_main_select4};
    private final Context context = RuntimeEnvironment.getApplication();
    private final File storage = Environment.getExternalStorageDirectory();
    private final File saved = new File(storage, "PIPCollage");

    /** Opens the editor as the grid does (the main screen has made its folders) and waits for the photos. */
    private FourCollageFrame editor(int position, File... photos) throws Exception {
        new File(storage, ".pipcollagetemp").mkdirs();
        saved.mkdirs();
        String[] paths = new String[photos.length];
        for (int i = 0; i < photos.length; i++) {
            paths[i] = photos[i].getPath();
        }
        Intent intent = new Intent(context, FourCollageFrame.class).putExtra("Position", position).putExtra("Path", paths);
        FourCollageFrame frame = Screens.start(FourCollageFrame.class, intent).get();
        Screens.waitFor(frame, () -> frame.processLayout.getVisibility() == View.GONE);
        return frame;
    }

    private File working(int slot) {
        return new File(storage, ".pipcollagetemp/IMG" + slot + ".jpeg");
    }

    private static int colour(File image) {
        Bitmap bitmap = BitmapFactory.decodeFile(image.getPath());
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** JPEG keeps a solid colour only nearly. */
    private static void assertNear(int expected, int actual) {
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), d < 60);
    }

    /** Touches the window where the sticker layer's point (x, y) is. */
    private static void touch(FourCollageFrame frame, int action, int x, int y) {
        int[] at = new int[2];
        frame.stickerLayer.getLocationInWindow(at);
        Screens.touch(frame, action, at[0] + x, at[1] + y);
    }

    private static void press(FourCollageFrame frame, StickerView sticker) {
        touch(frame, MotionEvent.ACTION_DOWN, sticker.getContentRect().centerX(), sticker.getContentRect().centerY());
    }

    @Test
    public void fourFrameEntryPicksFourPhotosAndTheEditorShowsCopies() throws Exception {
        File[] photos = Screens.photos(4);
        Activity main = Screens.launch();
        ((GridView) main.findViewById(R.id.collage_grid_entries)).performItemClick(null, 3, 3);
        Activity grid = Screens.next();
        GridView layouts = grid.findViewById(R.id.art_grid_view);
        assertEquals(8, layouts.getAdapter().getCount());
        Screens.picture(grid, "four_grid");

        layouts.performItemClick(null, 6, 6);
        File[] order = {photos[2], photos[0], photos[3], photos[1]};
        Screens.pick(order);
        Intent intent = shadowOf(grid).peekNextStartedActivity();
        assertEquals(6, intent.getIntExtra("Position", 0));
        assertArrayEquals(new String[]{order[0].getPath(), order[1].getPath(), order[2].getPath(), order[3].getPath()},
                intent.getStringArrayExtra("Path"));
        FourCollageFrame frame = (FourCollageFrame) Screens.next();
        Screens.waitFor(frame, () -> frame.processLayout.getVisibility() == View.GONE);
        Screens.picture(frame, "four_editor");
        for (int k = 0; k < 4; k++) {
            assertEquals(order[k].length(), working(k + 1).length());
            assertTrue(((SubsamplingScaleImageView) frame.findViewById(PHOTOS[k])).isImageLoaded());
        }
    }

    @Test
    public void gridToastsPickerFailureAndUpCloses() {
        Activity grid = Screens.start(FourCollageGrid.class, new Intent(context, FourCollageGrid.class)).get();
        ((GridView) grid.findViewById(R.id.art_grid_view)).performItemClick(null, 0, 0);
        assertEquals("No photos found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(grid).getNextStartedActivity());
        shadowOf(grid).clickMenuItem(android.R.id.home);
        assertTrue(grid.isFinishing());
    }

    @Test
    public void eachPositionHasItsLayoutAndEachEmptySlotPicksItsPhoto() throws Exception {
        File[] photos = Screens.photos(4);
        Set<String> arrangements = new HashSet<>();
        for (int position = 0; position < 8; position++) {
            FourCollageFrame frame = editor(position, photos[0]);
            String arrangement = "";
            for (int id : SELECTS) {
                View slot = (View) frame.findViewById(id).getParent();
                int[] at = new int[2];
                slot.getLocationInWindow(at);
                arrangement += at[0] + "," + at[1] + "," + slot.getWidth() + "," + slot.getHeight() + ";";
            }
            arrangements.add(arrangement);
        }
        assertEquals(8, arrangements.size());

        // Only slot 1 is filled; the others' buttons pick with request codes 2000..4000.
        FourCollageFrame frame = editor(0, photos[0]);
        for (int k = 1; k < 4; k++) {
            frame.findViewById(SELECTS[k]).performClick();
            Screens.pick(photos[k]);
            assertEquals(View.GONE, frame.findViewById(SELECTS[k]).getVisibility());
            assertEquals(View.VISIBLE, frame.findViewById(PHOTOS[k]).getVisibility());
        }
        for (int k = 0; k < 4; k++) {
            assertNear(colour(photos[k]), colour(working(k + 1)));
        }
    }

    @Test
    public void backgroundCardSetsPhotoColourAndBothSets() throws Exception {
        File[] photos = Screens.photos(2);
        FourCollageFrame frame = editor(0, photos[0]);
        ImageView background = frame.findViewById(R.id.img_blur);
        View categories = frame.findViewById(R.id.gridviewForBOSTCatagory);
        View items = frame.findViewById(R.id.gridviewForBOSTItem);
        frame.findViewById(R.id.card_view_unselect1).performClick();

        Screens.tapCell(categories, 0);
        Screens.pick(photos[1]);
        Screens.waitFor(frame, () -> background.getDrawable() != null);
        assertNear(colour(photos[1]), Screens.centreColour(background.getDrawable()));

        Screens.tapCell(categories, 1);
        Screens.tapInDialog("OK");
        assertNull(background.getDrawable());
        assertEquals(Color.BLACK, ((ColorDrawable) background.getBackground()).getColor());

        int[][] sets = {CollageAssets.backgroundResources1, CollageAssets.backgroundResources2};
        for (int set = 0; set < 2; set++) {
            Screens.tapCell(categories, 2 + set);
            Screens.tapCell(items, 3);
            assertEquals(Screens.centreColour(context.getDrawable(sets[set][3])), Screens.centreColour(background.getDrawable()));
            frame.findViewById(R.id.back).performClick();
            assertEquals(View.GONE, items.getVisibility());
            assertEquals(View.VISIBLE, categories.getVisibility());
        }
        Screens.picture(frame, "four_background");
    }

    @Test
    public void overlayCardSetsBothSetsAndNone() throws Exception {
        FourCollageFrame frame = editor(0, Screens.photos(1));
        ImageView overlay = frame.findViewById(R.id.Overlay);
        View categories = frame.findViewById(R.id.gridviewForBOSTCatagory);
        frame.findViewById(R.id.card_view_unselect2).performClick();
        int[][] sets = {CollageAssets.overlayResources1, CollageAssets.overlayResources2};
        for (int set = 0; set < 2; set++) {
            Screens.tapCell(categories, 1 + set);
            Screens.tapCell(frame.findViewById(R.id.gridviewForBOSTItem), 1);
            assertEquals(Screens.centreColour(context.getDrawable(sets[set][1])), Screens.centreColour(overlay.getDrawable()));
            frame.findViewById(R.id.back).performClick();
        }
        Screens.picture(frame, "four_overlay");
        Screens.tapCell(categories, 0);
        assertEquals(Color.TRANSPARENT, Screens.centreColour(overlay.getDrawable()));
    }

    @Test
    public void stickersOfBothSetsTakeFocusMoveAndDelete() throws Exception {
        FourCollageFrame frame = editor(0, Screens.photos(1));
        View categories = frame.findViewById(R.id.gridviewForBOSTCatagory);
        frame.findViewById(R.id.card_view_unselect3).performClick();
        Screens.tapCell(categories, 0);
        Screens.tapCell(frame.findViewById(R.id.gridviewForBOSTItem), 0);
        StickerView first = (StickerView) frame.stickerLayer.getChildAt(0);
        Rect start = first.getContentRect();
        press(frame, first);
        assertTrue(first.isFocusable());
        touch(frame, MotionEvent.ACTION_MOVE, start.centerX() - 100, start.centerY());
        touch(frame, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(start.left - 100, first.getContentRect().left);

        frame.findViewById(R.id.back).performClick();
        Screens.tapCell(categories, 1);
        Screens.tapCell(frame.findViewById(R.id.gridviewForBOSTItem), 0);
        StickerView second = (StickerView) frame.stickerLayer.getChildAt(1);
        assertFalse(first.isFocusable());
        press(frame, second);
        assertTrue(second.isFocusable());
        press(frame, first);
        assertTrue(first.isFocusable());
        assertFalse(second.isFocusable());
        Screens.picture(frame, "four_stickers");

        // The delete control sits on the focused sticker's top-right corner.
        touch(frame, MotionEvent.ACTION_DOWN, first.getContentRect().right, first.getContentRect().top);
        assertEquals(1, frame.stickerLayer.getChildCount());
        assertFalse(frame.stickers.contains(first));
    }

    @Test
    public void textComesBackAsStickerAndNothingWithoutText() throws Exception {
        FourCollageFrame frame = editor(0, Screens.photos(1));
        for (String text : new String[]{"Hello", null}) {
            frame.findViewById(R.id.card_view_unselect4).performClick();
            Screens.waitFor(frame, () -> shadowOf(frame).peekNextStartedActivity() != null);
            Activity editor = Screens.next();
            if (text != null) {
                ((EditText) editor.findViewById(R.id.text_input)).setText(text);
                editor.findViewById(R.id.done).performClick();
            } else {
                editor.onBackPressed();
            }
            Screens.result(frame, editor);
            assertEquals(1, frame.stickerLayer.getChildCount());
        }
        Screens.picture(frame, "four_text");
    }

    @Test
    public void editFiltersThatSlotsWorkingCopyOnly() throws Exception {
        File[] photos = Screens.photos(4);
        FourCollageFrame frame = editor(0, photos);
        for (int k = 0; k < 4; k++) {
            Screens.longPress(frame.findViewById(PHOTOS[k]));
            Screens.tapInDialog("Edit");
            Activity filter = Screens.next();
            assertTrue(filter instanceof FilterActivity);
            assertEquals(working(k + 1).getPath(), filter.getIntent().getStringExtra("image"));
            ((ViewGroup) filter.findViewById(R.id.filter_list)).getChildAt(3).performClick();
            filter.findViewById(R.id.done).performClick();
            Screens.result(frame, filter);
            for (int j = 0; j < 4; j++) {
                assertNear(colour(photos[j]) ^ (j <= k ? 0xffffff : 0), colour(working(j + 1)));
            }
        }
    }

    @Test
    public void longPressRotatesChangesBlursAndDeletes() throws Exception {
        File[] photos = Screens.photos(2);
        FourCollageFrame frame = editor(0, photos[0]);
        SubsamplingScaleImageView photo = frame.findViewById(R.id.img_main1);
        ImageView background = frame.findViewById(R.id.img_blur);

        Screens.longPress(photo);
        Screens.pictureDialog("four_long_press");
        Screens.tapInDialog("Rotate");
        assertEquals(90, photo.getOrientation());

        Screens.longPress(photo);
        Screens.tapInDialog("Change");
        Screens.pick(photos[1]);
        assertNear(colour(photos[1]), colour(working(1)));

        // RenderScript does nothing here, so the blurred copy arrives unblurred.
        Screens.longPress(photo);
        Screens.tapInDialog("Set as blur background");
        Screens.waitFor(frame, () -> background.getDrawable() != null);
        assertNear(colour(photos[1]), Screens.centreColour(background.getDrawable()));

        Screens.longPress(photo);
        Screens.tapInDialog("Delete");
        assertEquals(View.GONE, photo.getVisibility());
        assertEquals(View.VISIBLE, frame.findViewById(R.id.img_main_select1).getVisibility());
    }

    @Test
    public void saveWritesJpegAndOpensShareScreen() throws Exception {
        File[] photos = Screens.photos(1);
        FourCollageFrame frame = editor(0, photos);
        frame.findViewById(R.id.card_view_unselect3).performClick();
        Screens.tapCell(frame.findViewById(R.id.gridviewForBOSTCatagory), 0);
        Screens.tapCell(frame.findViewById(R.id.gridviewForBOSTItem), 0);
        StickerView sticker = frame.stickers.get(0);
        press(frame, sticker);
        assertTrue(sticker.isFocusable());
        shadowOf(frame).clickMenuItem(R.id.save);
        assertFalse(sticker.isFocusable());

        File[] files = saved.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("\\d{4}(-\\d\\d){2}_\\d\\d(-\\d\\d){2}\\.jpeg"));
        Bitmap jpeg = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(frame.fullImageLayout.getWidth(), jpeg.getWidth());
        assertNear(colour(photos[0]), jpeg.getPixel(jpeg.getWidth() / 4, jpeg.getHeight() / 4));
        assertEquals("Image Saved in " + files[0].getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals(Uri.fromFile(files[0]), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getData());
        Intent share = shadowOf(frame).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        assertEquals(files[0].getPath(), share.getStringExtra("ImagePath"));
        assertTrue(frame.isFinishing());
    }

    @Test
    public void backWarnsThenSavesSharesGoesHomeOrExits() throws Exception {
        File[] photos = Screens.photos(1);
        for (String[] buttons : new String[][]{{"Save", "Share"}, {"Save", "Not now"}, {"Exit"}}) {
            FourCollageFrame frame = editor(0, photos);
            for (File file : saved.listFiles()) {
                file.delete();
            }
            frame.onBackPressed();
            for (int i = 0; i < buttons.length; i++) {
                Screens.pictureDialog(i == 0 ? "four_back" : "four_back_saved");
                Screens.tapInDialog(buttons[i]);
            }
            assertTrue(frame.isFinishing());
            assertEquals(buttons.length - 1, saved.listFiles().length);
            Intent next = shadowOf(frame).getNextStartedActivity();
            boolean share = buttons[buttons.length - 1].equals("Share");
            assertEquals((share ? ShareActivitySingle.class : MainActivity.class).getName(), next.getComponent().getClassName());
            assertEquals(share ? saved.listFiles()[0].getPath() : null, next.getStringExtra("ImagePath"));
        }
    }
}
