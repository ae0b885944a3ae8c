/*
 * Drives the one-photo collage grid and editor under Robolectric, using the shared walks in
 * Screens with the set name "one", and "one_plain" for a layout without blur. Unlike the
 * multi-photo editors, open passes a single absolute path string, and the tests find the editor's
 * working copy at Screens.working(0). The local checks cover blur layouts, which show img_blur and
 * the background. They also cover a missing source photo, which must clear any earlier working
 * copy rather than show it.
 */
package com.SeltaLin.LovePhotoCollage.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.SeltaLin.LovePhotoCollage.R;
import com.SeltaLin.LovePhotoCollage.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/** The one-photo grid and editor, driven as a user drives them (the shared walks are in Screens). */
@RunWith(RobolectricTestRunner.class)
public class OneCollageTest {
    // Screens.photos(2): red, cyan.
    private File[] photos;

    /** The editor on layout POSITION with the first photo, as the grid opens it. */
    private OneCollageFrame open(int position) throws Exception {
        // photos[1] is never opened, so it is the photo the tests pick or change to.
        photos = Screens.photos(2);
        return Screens.open(OneCollageFrame.class, new Intent().putExtra("Position", (Integer) position)
                .putExtra("Path", photos[0].getAbsolutePath()));
    }

    @Test
    public void oneFrameEntryLayoutTapAndPickOpenTheEditorOnACopyOfThePhoto() throws Exception {
        photos = Screens.photos(2);
        // Screens.entry hands back the editor it reached, so the cast lets the test read that
        // editor's img_blur.
        OneCollageFrame frame = (OneCollageFrame) Screens.entry(0, 4, 1, "one", photos[1]);
        // Layout 5 is a blur layout: the blurred copy (unblurred under Robolectric) fills img_blur.
        ImageView blur = frame.findViewById(R.id.img_blur);
        // Polled with waitFor because the blurred copy arrives after the editor opens. The picked
        // photo is cyan rather than red, so a match shows the picked photo reached img_blur.
        Screens.waitFor(frame, () -> Screens.near(Screens.colour(photos[1]), Screens.colour(blur)));
    }

    @Test
    public void aPhotoThatCannotBeCopiedLeavesNoEarlierCopyShownAndTheProgressOverlayCloses() throws Exception {
        photos = Screens.photos(2);
        // mkdirs comes first because Files.copy fails when the target's directory does not exist
        // yet.
        Screens.working(0).getParentFile().mkdirs();
        // Plants a stale working copy made from photos[1], so the test can see whether opening a
        // missing file clears it.
        Files.copy(photos[1].toPath(), Screens.working(0).toPath());
        // Screens.open waits until the progress overlay is gone.
        OneCollageFrame frame = Screens.open(OneCollageFrame.class, new Intent().putExtra("Position", 0)
                .putExtra("Path", new File(photos[0].getParent(), "gone.jpg").getAbsolutePath()));
        // The failed copy must remove the planted file rather than leave photos[1] behind.
        assertFalse(Screens.working(0).exists());
        // Nothing reaches the main view either.
        assertFalse(frame.mainImageView.isImageLoaded());
    }

    @Test
    public void gridShowsThePickerFailureAndUpCloses() {
        Screens.gridFailureAndUp(OneCollageGrid.class);
    }

    @Test
    public void positionPicksItsOwnLayoutAndBlurLayoutsKeepTheBackground() throws Exception {
        // Positions 0, 1, 4 and 7 are blur layouts that show rlout_background; the rest hide it.
        boolean[] blur = {true, true, false, false, true, false, false, true};
        Set<Rect> slots = new HashSet<>();
        for (int position = 0; position < 8; position++) {
            OneCollageFrame frame = open(position);
            // Rect compares by its four edges, so the set reaches 8 only when every position
            // places the main view's container differently.
            slots.add(Screens.at((View) frame.mainImageView.getParent()));
            assertEquals(blur[position], frame.findViewById(R.id.rlout_background).getVisibility() == View.VISIBLE);
        }
        assertEquals(8, slots.size());
    }

    @Test
    public void backgroundCardSetsPhotoColourAndBothSets() throws Exception {
        Screens.backgroundCard(open(0), photos[1], "one");
    }

    @Test
    public void overlayCardSetsBothSetsAndNone() throws Exception {
        Screens.overlayCard(open(2), "one");
    }

    @Test
    public void stickersAreAddedFocusedByTouchDraggedAndDeleted() throws Exception {
        OneCollageFrame frame = open(1);
        Screens.stickers(frame, R.id.card_view_unselect3, frame.stickers, "one");
    }

    @Test
    public void textCardAddsTheTypedTextAsAStickerAndNothingWhenLeft() throws Exception {
        OneCollageFrame frame = open(3);
        Screens.textCard(frame, R.id.card_view_unselect4, frame.stickers, "one");
    }

    @Test
    public void longPressOnABlurLayoutEditsChangesBlursRotatesAndDeletes() throws Exception {
        OneCollageFrame frame = open(0);
        // The shared photo-options walk runs first. The extra Change below then checks this
        // layout's blur path.
        Screens.photoOptions(frame, 1, 0, photos[1], photos[0], "one", Screens.FULL);
        // Change on a blur layout blurs the new photo into img_blur, as on opening.
        Screens.longPress(frame.mainImageView);
        // Change opens the picker and photos[1] comes back, so img_blur must follow the new photo
        // just as it does on opening.
        Screens.tapInDialog("Change");
        Screens.pick(photos[1]);
        ImageView blur = frame.findViewById(R.id.img_blur);
        Screens.waitFor(frame, () -> Screens.near(Screens.colour(photos[1]), Screens.colour(blur)));
    }

    @Test
    public void longPressOnALayoutWithoutBlurOffersNoBlurBackground() throws Exception {
        // Layout 5 has no blur background, so the walk runs with NO_BLUR and the plain set name.
        Screens.photoOptions(open(5), 1, 0, photos[1], photos[0], "one_plain", Screens.NO_BLUR);
    }

    @Test
    public void saveInTheMenuWritesTheJpegAndOpensTheShareScreen() throws Exception {
        OneCollageFrame frame = open(7);
        Screens.saveInMenu(frame, R.id.card_view_unselect3, frame.stickers);
    }

    @Test
    public void backWarnsThenSaveAndShareOrNotNowOrExitUnsaved() throws Exception {
        // Fresh editors on layout 6, one per back-dialog path.
        Screens.back(open(6), "one", "Save", "Share");
        Screens.back(open(6), "one", "Save", "Not now");
        Screens.back(open(6), "one", "Exit");
        Screens.backSaveFails(open(6));
    }
}
