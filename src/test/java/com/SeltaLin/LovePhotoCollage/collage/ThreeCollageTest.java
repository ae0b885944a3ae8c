/*
 * Drives the three-photo collage grid and editor under Robolectric, with the shared walks in
 * Screens under the set name "three", and "three_plain" for the first layout. Local checks tie the
 * layout position to the editor's state: position 0 hides rlout_background and leaves editMode
 * false, while every other position shows the background and sets editMode. open refreshes photos
 * with three files and passes the first n absolute paths with the position.
 */
package com.SeltaLin.LovePhotoCollage.collage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import com.SeltaLin.LovePhotoCollage.R;
import com.SeltaLin.LovePhotoCollage.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The three-photo grid and editor, driven as a user drives them (the shared walks are in Screens). */
@RunWith(RobolectricTestRunner.class)
public class ThreeCollageTest {
    // Screens.photos(3): red, green, blue.
    private File[] photos;

    /** The editor on layout POSITION with the first N photos, as the grid opens it. */
    private ThreeCollageFrame open(int position, int n) throws Exception {
        photos = Screens.photos(3);
        String[] paths = Arrays.stream(photos).limit(n).map(File::getAbsolutePath).toArray(String[]::new);
        return Screens.open(ThreeCollageFrame.class, new Intent().putExtra("Position", (Integer) position).putExtra("Path", paths));
    }

    @Test
    public void threeFrameEntryLayoutTapAndPickOpenTheEditorOnCopiesOfThePhotos() throws Exception {
        photos = Screens.photos(3);
        Screens.entry(2, 3, 3, "three", photos[2], photos[0]);
    }

    @Test
    public void gridShowsThePickerFailureAndUpCloses() {
        Screens.gridFailureAndUp(ThreeCollageGrid.class);
    }

    @Test
    public void positionPicksItsOwnLayoutAndOnlyTheFirstHidesTheBackground() throws Exception {
        // A list keeps the slot order, so two layouts with the same cells in a different order
        // still count as different.
        Set<List<Rect>> arrangements = new HashSet<>();
        for (int position = 0; position < 8; position++) {
            ThreeCollageFrame frame = open(position, 1);
            List<Rect> slots = new ArrayList<>();
            for (int k = 1; k <= 3; k++) {
                // Each slot's img_main parent gives its cell rectangle.
                slots.add(Screens.at((View) Screens.slot(frame, "img_main", k).getParent()));
            }
            arrangements.add(slots);
            // Background visibility and editMode must both agree with position != 0, so changing
            // one without the other fails.
            assertEquals(position != 0, frame.findViewById(R.id.rlout_background).getVisibility() == View.VISIBLE);
            assertEquals(position != 0, frame.editMode);
        }
        assertEquals(8, arrangements.size());
    }

    @Test
    public void backgroundCardSetsPhotoColourAndBothSets() throws Exception {
        Screens.backgroundCard(open(2, 3), photos[1], "three");
    }

    @Test
    public void overlayCardSetsBothSetsAndNone() throws Exception {
        Screens.overlayCard(open(4, 3), "three");
    }

    @Test
    public void stickersAreAddedFocusedByTouchDraggedAndDeleted() throws Exception {
        ThreeCollageFrame frame = open(5, 3);
        Screens.stickers(frame, R.id.card_view_unselect3, frame.stickers, "three");
    }

    @Test
    public void textCardAddsTheTypedTextAsAStickerAndNothingWhenLeft() throws Exception {
        ThreeCollageFrame frame = open(6, 3);
        Screens.textCard(frame, R.id.card_view_unselect4, frame.stickers, "three");
    }

    @Test
    public void longPressEditsChangesBlursRotatesAndDeletesTheSlotPressed() throws Exception {
        // Layout 7 shows the background, so the full options walk applies.
        Screens.photoOptions(open(7, 3), 3, 2, photos[0], photos[2], "three", Screens.FULL);
    }

    @Test
    public void longPressOnTheFirstLayoutOffersNoBlurAndKeepsItsOrder() throws Exception {
        // Layout 0 is the one without a background, so the walk runs with NO_BLUR and the plain
        // set name.
        Screens.photoOptions(open(0, 3), 3, 3, photos[1], photos[0], "three_plain", Screens.NO_BLUR);
    }

    @Test
    public void saveInTheMenuUnfocusesStickersWritesTheJpegAndOpensTheShareScreen() throws Exception {
        ThreeCollageFrame frame = open(3, 3);
        Screens.saveInMenu(frame, R.id.card_view_unselect3, frame.stickers);
    }

    @Test
    public void backWarnsThenSaveAndShareOrNotNowOrExitUnsaved() throws Exception {
        // Fresh editors on layout 2, one per back-dialog path.
        Screens.back(open(2, 3), "three", "Save", "Share");
        Screens.back(open(2, 3), "three", "Save", "Not now");
        Screens.back(open(2, 3), "three", "Exit");
        Screens.backSaveFails(open(2, 3));
    }
}
