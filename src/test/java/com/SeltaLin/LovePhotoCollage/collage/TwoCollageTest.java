/*
 * Drives the two-photo collage grid and editor under Robolectric, with the shared walks in Screens
 * under the set names "two" and "two_plain". open refreshes photos with three files but passes at
 * most count of them, so photos[2] stays free as a replacement. One local test pairs each layout
 * position with its blur mode and checks that slot 2's select button shows while only one photo is
 * given. It also counts the long-press options, which gain one entry on blur layouts.
 */
package com.SeltaLin.LovePhotoCollage.collage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.SeltaLin.LovePhotoCollage.R;
import com.SeltaLin.LovePhotoCollage.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The two-photo grid and editor, driven as a user drives them (the shared walks are in Screens). */
@RunWith(RobolectricTestRunner.class)
public class TwoCollageTest {
    // Screens.photos(3): red, green, blue.
    private File[] photos;

    /** The editor on layout POSITION with the first COUNT photos, as the grid opens it. */
    private TwoCollageFrame open(int position, int count) throws Exception {
        photos = Screens.photos(3);
        String[] paths = Arrays.stream(photos).limit(count).map(File::getAbsolutePath).toArray(String[]::new);
        return Screens.open(TwoCollageFrame.class, new Intent().putExtra("Position", (Integer) position).putExtra("Path", paths));
    }

    @Test
    public void twoFrameEntryLayoutTapAndPickOpenTheEditorOnCopiesOfUpToTwoPhotos() throws Exception {
        photos = Screens.photos(3);
        Screens.entry(1, 5, 2, "two", photos[2], photos[0], photos[1]);
    }

    @Test
    public void gridShowsThePickerFailureAndUpCloses() {
        Screens.gridFailureAndUp(TwoCollageGrid.class);
    }

    @Test
    public void positionPicksItsOwnLayoutAndBlurModeAndAnEmptySlotShowsItsButton() throws Exception {
        // Positions 3 to 7 are blur layouts and show rlout_background; positions 0 to 2 hide it.
        boolean[] blur = {false, false, false, true, true, true, true, true};
        Set<String> arrangements = new HashSet<>();
        for (int position = 0; position < 8; position++) {
            TwoCollageFrame frame = open(position, 1);
            // The photoView1 and photoView2 containers are joined into one string per position; 8
            // distinct strings mean 8 distinct layouts.
            arrangements.add(Screens.at((View) frame.photoView1.getParent()) + " " + Screens.at((View) frame.photoView2.getParent()));
            assertEquals(blur[position], frame.findViewById(R.id.rlout_background).getVisibility() == View.VISIBLE);
            // With one photo, slot 2 still offers its select button.
            assertEquals(View.VISIBLE, frame.findViewById(R.id.img_main_select2).getVisibility());
            Screens.longPress(frame.photoView1);
            // The latest dialog is the long-press menu. Blur layouts list 5 entries and the others
            // 4, so a dropped or added option changes the count.
            assertEquals(blur[position] ? 5 : 4, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        }
        assertEquals(8, arrangements.size());
    }

    @Test
    public void photoOptionsOnABlurLayoutWorkOnTheirOwnSlot() throws Exception {
        // Layout 3 has blur, so the full options walk applies.
        Screens.photoOptions(open(3, 2), 2, 2, photos[2], photos[0], "two", Screens.FULL);
    }

    @Test
    public void photoOptionsWithoutBlurWorkOnTheirOwnSlot() throws Exception {
        // Layout 0 has no blur, hence NO_BLUR and the plain set name.
        Screens.photoOptions(open(0, 2), 2, 1, photos[2], photos[1], "two_plain", Screens.NO_BLUR);
    }

    @Test
    public void backgroundCardSetsPhotoColourAndBothSets() throws Exception {
        Screens.backgroundCard(open(4, 2), photos[2], "two");
    }

    @Test
    public void overlayCardSetsBothSetsAndNone() throws Exception {
        Screens.overlayCard(open(1, 2), "two");
    }

    @Test
    public void stickersAreAddedFocusedByTouchDraggedAndDeleted() throws Exception {
        TwoCollageFrame frame = open(2, 2);
        // This editor's stickers live in stickerViews.
        Screens.stickers(frame, R.id.card_view_unselect3, frame.stickerViews, "two");
    }

    @Test
    public void textCardAddsTheTypedTextAsAStickerAndNothingWhenLeft() throws Exception {
        TwoCollageFrame frame = open(6, 2);
        Screens.textCard(frame, R.id.card_view_unselect4, frame.stickerViews, "two");
    }

    @Test
    public void saveInTheMenuUnfocusesStickersWritesTheJpegAndOpensTheShareScreen() throws Exception {
        TwoCollageFrame frame = open(7, 2);
        Screens.saveInMenu(frame, R.id.card_view_unselect3, frame.stickerViews);
    }

    @Test
    public void backWarnsThenSaveAndShareOrNotNowOrExitUnsaved() throws Exception {
        Screens.back(open(5, 2), "two", "Save", "Share");
        Screens.back(open(5, 2), "two", "Save", "Not now");
        Screens.back(open(5, 2), "two", "Exit");
        Screens.backSaveFails(open(5, 2));
    }
}
