/*
 * Drives the six-photo collage grid and editor under Robolectric, handing most features to the
 * shared walks in Screens with the set name "six" and the frame's stickerViews list. Local tests
 * check that each of the eight layouts keeps all six cells inside rlout_full_img and differs from
 * every other. They also check that an Edit result returns to the slot whose long press started
 * it. open stores six photo files in photos and passes the first count absolute paths with the
 * position.
 */
package com.SeltaLin.LovePhotoCollage.collage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;

import com.SeltaLin.LovePhotoCollage.R;
import com.SeltaLin.LovePhotoCollage.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The six-photo grid and editor, driven as a user drives them (the shared walks are in Screens). */
@RunWith(RobolectricTestRunner.class)
public class SixCollageTest {
    // Screens.photos(6): red, yellow, green, cyan, blue, magenta.
    private File[] photos;

    /** The editor on layout POSITION with the first COUNT photos, as the grid opens it. */
    private SixCollageFrame open(int position, int count) throws Exception {
        photos = Screens.photos(6);
        // Absolute paths, limited to count and kept in order, so slot k starts from photos[k - 1].
        String[] paths = Arrays.stream(photos).limit(count).map(File::getAbsolutePath).toArray(String[]::new);
        return Screens.open(SixCollageFrame.class, new Intent().putExtra("Position", (Integer) position).putExtra("Path", paths));
    }

    @Test
    public void sixFrameEntryLayoutTapAndPickOpenTheEditorOnCopiesOfThePhotos() throws Exception {
        photos = Screens.photos(6);
        Screens.entry(5, 6, 6, "six", photos[2], photos[0], photos[4]);
    }

    @Test
    public void gridShowsThePickerFailureAndUpCloses() {
        Screens.gridFailureAndUp(SixCollageGrid.class);
    }

    @Test
    public void eachPositionOpensItsOwnArrangementOfSixSlots() throws Exception {
        Set<String> arrangements = new HashSet<>();
        for (int position = 0; position < 8; position++) {
            SixCollageFrame frame = open(position, 1);
            // The drawing area that every cell must lie within.
            Rect area = Screens.at(frame.findViewById(R.id.rlout_full_img));
            String arrangement = "";
            for (int slot = 1; slot <= 6; slot++) {
                // Each img_main's parent is its slot cell, and contains fails if a cell spills
                // outside the area. The joined rectangles must give 8 distinct arrangements.
                Rect cell = Screens.at((View) Screens.slot(frame, "img_main", slot).getParent());
                assertTrue(area.contains(cell));
                arrangement += cell;
            }
            arrangements.add(arrangement);
        }
        assertEquals(8, arrangements.size());
    }

    @Test
    public void backgroundCardSetsPhotoColourAndBothSets() throws Exception {
        Screens.backgroundCard(open(0, 6), photos[1], "six");
    }

    @Test
    public void overlayCardSetsBothSetsAndNone() throws Exception {
        Screens.overlayCard(open(1, 6), "six");
    }

    @Test
    public void stickersAreAddedFocusedByTouchDraggedAndDeleted() throws Exception {
        SixCollageFrame frame = open(2, 6);
        // This editor keeps its stickers in stickerViews, and that is the list the walk inspects.
        Screens.stickers(frame, R.id.card_view_unselect3, frame.stickerViews, "six");
    }

    @Test
    public void textCardAddsTheTypedTextAsAStickerAndNothingWhenLeft() throws Exception {
        SixCollageFrame frame = open(3, 6);
        Screens.textCard(frame, R.id.card_view_unselect4, frame.stickerViews, "six");
    }

    @Test
    public void longPressEditsChangesBlursRotatesAndDeletesThatPhoto() throws Exception {
        // Opened with five of the six photos, so photos[5] is outside every slot.
        Screens.photoOptions(open(4, 5), 6, 3, photos[5], photos[1], "six", Screens.FULL);
    }

    @Test
    public void eachSlotsEditResultWritesThatSlotsWorkingCopy() throws Exception {
        SixCollageFrame frame = open(5, 6);
        for (int slot = 1; slot <= 6; slot++) {
            Screens.longPress(Screens.slot(frame, "img_main", slot));
            Screens.tapInDialog("Edit");
            // Reads the request code from the started activity instead of assuming one, so the
            // test holds whatever code each slot uses.
            ShadowActivity.IntentForResult edit = shadowOf(frame).getNextStartedActivityForResult();
            // Edit is started on the slot's working copy path under the image extra.
            assertEquals(Screens.working(slot).getPath(), edit.intent.getStringExtra("image"));
            // The edited photo of slot k is the photo of slot k + 1.
            frame.onActivityResult(edit.requestCode, Activity.RESULT_OK,
                    new Intent().putExtra("ImageUri", Uri.fromFile(photos[slot % 6]).toString()));
        }
        // Checked only after all six results, so a later result that also wrote an earlier slot
        // fails here. slot % 6 maps slot 6 to photos[0], which closes the shift.
        for (int slot = 1; slot <= 6; slot++) {
            assertArrayEquals(Files.readAllBytes(photos[slot % 6].toPath()), Files.readAllBytes(Screens.working(slot).toPath()));
        }
    }

    @Test
    public void saveInTheMenuUnfocusesStickersWritesTheJpegAndOpensTheShareScreen() throws Exception {
        SixCollageFrame frame = open(7, 6);
        Screens.saveInMenu(frame, R.id.card_view_unselect3, frame.stickerViews);
    }

    @Test
    public void backWarnsThenSaveAndShareOrNotNowOrExitUnsaved() throws Exception {
        // Fresh editors on layout 6 with all six photos, one per back-dialog path.
        Screens.back(open(6, 6), "six", "Save", "Share");
        Screens.back(open(6, 6), "six", "Save", "Not now");
        Screens.back(open(6, 6), "six", "Exit");
        Screens.backSaveFails(open(6, 6));
    }
}
