/*
 * Drives the five-photo collage grid and editor under Robolectric, one test per feature. Most
 * tests hand a shared walk in Screens the frame, a card id, the frame's stickers list and the set
 * name "five". Every editor test first calls open, which gets six photo files from Screens.photos,
 * stores them in photos and passes only the first n paths with the layout position. The sixth
 * photo is never passed in, so it serves as the replacement image, and it differs from every slot.
 */
package com.SeltaLin.LovePhotoCollage.collage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.SeltaLin.LovePhotoCollage.R;
import com.SeltaLin.LovePhotoCollage.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The five-photo grid and editor, driven as a user drives them (the shared walks are in Screens). */
@RunWith(RobolectricTestRunner.class)
public class FiveCollageTest {
    /**
     * Reassigned by every call to open, so a test must open its editor before indexing into it.
     */
    private File[] photos;

    /** The editor on layout POSITION with the first N of six photos, as the grid opens it. */
    private FiveCollageFrame open(int position, int n) throws Exception {
        photos = Screens.photos(6);
        // limit(n) keeps the first n files in order: n = 1 fills only slot 1, and n = 5 still
        // leaves photos[5] out.
        String[] paths = Arrays.stream(photos).limit(n).map(File::getPath).toArray(String[]::new);
        return Screens.open(FiveCollageFrame.class, new Intent().putExtra("Position", (Integer) position).putExtra("Path", paths));
    }

    @Test
    public void fiveFrameEntryOpensEightLayoutsAndThePickerForUpToFivePhotos() throws Exception {
        photos = Screens.photos(6);
        Screens.entry(4, 6, 5, "five", photos[5], photos[0], photos[1], photos[2], photos[3], photos[4]);
    }

    @Test
    public void gridShowsThePickerFailureAndUpCloses() {
        Screens.gridFailureAndUp(FiveCollageGrid.class);
    }

    @Test
    public void eachPositionOpensItsOwnArrangementOfTheFiveSlots() throws Exception {
        Set<String> arrangements = new HashSet<>();
        // Opens each of the eight positions with one photo and joins the five slot-button
        // rectangles into one string per position. The set must reach size 8, so any two positions
        // with identical geometry fail.
        for (int position = 0; position < 8; position++) {
            FiveCollageFrame frame = open(position, 1);
            String slots = "";
            for (int k = 1; k <= 5; k++) {
                // Measures the select buttons themselves rather than their parents.
                slots += Screens.at(Screens.slot(frame, "img_main_select", k));
            }
            arrangements.add(slots);
        }
        assertEquals(8, arrangements.size());
    }

    @Test
    public void backgroundCardSetsAPickedPhotoAColourOrABundledBackground() throws Exception {
        Screens.backgroundCard(open(0, 1), photos[2], "five");
    }

    @Test
    public void overlayCardSetsABundledOverlayOrNone() throws Exception {
        Screens.overlayCard(open(1, 1), "five");
    }

    @Test
    public void stickersAreAddedFocusedDraggedAndDeleted() throws Exception {
        FiveCollageFrame frame = open(2, 1);
        Screens.stickers(frame, R.id.card_view_unselect3, frame.stickers, "five");
    }

    @Test
    public void textCardAddsTheTypedTextAsAStickerAndNothingWhenLeft() throws Exception {
        FiveCollageFrame frame = open(3, 1);
        Screens.textCard(frame, R.id.card_view_unselect4, frame.stickers, "five");
    }

    @Test
    public void longPressOnAPhotoEditsChangesBlursRotatesAndDeletesIt() throws Exception {
        Screens.photoOptions(open(5, 5), 5, 3, photos[5], photos[0], "five", Screens.FULL);
    }

    @Test
    public void filterResultCodes11To15WriteSlots1To5() throws Exception {
        FiveCollageFrame frame = open(0, 5);
        // A filter result carries its image as a file URI string under ImageUri. The same
        // photos[5] result is reused for every code.
        Intent filtered = new Intent().putExtra("ImageUri", Uri.fromFile(photos[5]).toString());
        for (int k = 1; k <= 5; k++) {
            // Codes 11 to 15 arrive in ascending order and nothing is reset between them, so each
            // pass overwrites one more slot.
            frame.onActivityResult(10 + k, Activity.RESULT_OK, filtered);
            for (int slot = 1; slot <= 5; slot++) {
                // Expected bytes after code 10 + k: slots up to k hold photos[5], and later slots
                // keep their own photo. For k = 2, slots 1 and 2 match photos[5], and slots 3 to 5
                // match photos[2] to photos[4].
                File source = slot <= k ? photos[5] : photos[slot - 1];
                assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(Screens.working(slot).toPath()));
            }
        }
    }

    @Test
    public void saveInTheMenuWritesTheCollageAndOpensTheShareScreen() throws Exception {
        FiveCollageFrame frame = open(1, 5);
        Screens.saveInMenu(frame, R.id.card_view_unselect3, frame.stickers);
    }

    @Test
    public void backOffersSaveThenShareOrNotNowAndExit() throws Exception {
        // Four separate editors on the same layout with two photos, one per back-dialog path, so
        // no walk starts from the state another left.
        Screens.back(open(7, 2), "five", "Save", "Share");
        Screens.back(open(7, 2), "five", "Save", "Not now");
        Screens.back(open(7, 2), "five", "Exit");
        Screens.backSaveFails(open(7, 2));
    }
}
