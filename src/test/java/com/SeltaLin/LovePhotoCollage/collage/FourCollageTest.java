/*
 * Drives the four-photo collage grid and editor under Robolectric, handing most features to the
 * shared walks in Screens with the set name "four". The tests kept here check what they assert
 * directly: eight distinct slot layouts, picking photos into empty slots, and an Edit filter
 * result changing only the pressed slot's working copy. Each editor test starts from open, which
 * refreshes the photos field with four files and passes the first n paths with the layout
 * position.
 */
package com.SeltaLin.LovePhotoCollage.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.SeltaLin.LovePhotoCollage.R;
import com.SeltaLin.LovePhotoCollage.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The four-photo grid and editor, driven as a user drives them (the shared walks are in Screens). */
@RunWith(RobolectricTestRunner.class)
public class FourCollageTest {
    // Screens.photos(4): red, yellow-green, cyan, violet.
    private File[] photos;

    /** The editor on layout POSITION with the first N photos, as the grid opens it. */
    private FourCollageFrame open(int position, int n) throws Exception {
        photos = Screens.photos(4);
        // limit(n) keeps the order, so slot k starts from photos[k - 1] whenever n reaches k.
        String[] paths = Arrays.stream(photos).limit(n).map(File::getPath).toArray(String[]::new);
        return Screens.open(FourCollageFrame.class, new Intent().putExtra("Position", position).putExtra("Path", paths));
    }

    @Test
    public void fourFrameEntryPicksFourPhotosAndTheEditorShowsCopies() throws Exception {
        photos = Screens.photos(4);
        Screens.entry(3, 6, 4, "four", photos[2], photos[0], photos[3], photos[1]);
    }

    @Test
    public void gridToastsPickerFailureAndUpCloses() {
        Screens.gridFailureAndUp(FourCollageGrid.class);
    }

    @Test
    public void eachPositionHasItsLayoutAndEachEmptySlotPicksItsPhoto() throws Exception {
        Set<String> arrangements = new HashSet<>();
        for (int position = 0; position < 8; position++) {
            FourCollageFrame frame = open(position, 1);
            String arrangement = "";
            for (int k = 1; k <= 4; k++) {
                // Measures each select button's parent, the slot container, so layouts are
                // compared by their cells. The joined strings must give 8 distinct entries.
                arrangement += Screens.at((View) Screens.slot(frame, "img_main_select", k).getParent());
            }
            arrangements.add(arrangement);
        }
        assertEquals(8, arrangements.size());

        // Only slot 1 is filled; the others' buttons pick with request codes 2000..4000.
        FourCollageFrame frame = open(0, 1);
        for (int k = 2; k <= 4; k++) {
            // Clicking an empty slot's select button starts the picker, and Screens.pick answers
            // it with photos[k - 1]. After the loop, slot k holds the photo of the same index.
            Screens.slot(frame, "img_main_select", k).performClick();
            Screens.pick(photos[k - 1]);
            // A filled slot swaps views: its select button is gone and its img_main view is shown.
            assertEquals(View.GONE, Screens.slot(frame, "img_main_select", k).getVisibility());
            assertEquals(View.VISIBLE, Screens.slot(frame, "img_main", k).getVisibility());
        }
        for (int k = 1; k <= 4; k++) {
            // Compared by near colour rather than by bytes, which tolerates any re-encoding of the
            // working copy.
            assertTrue(Screens.near(Screens.colour(photos[k - 1]), Screens.colour(Screens.working(k))));
        }
    }

    @Test
    public void backgroundCardSetsPhotoColourAndBothSets() throws Exception {
        Screens.backgroundCard(open(0, 1), photos[1], "four");
    }

    @Test
    public void overlayCardSetsBothSetsAndNone() throws Exception {
        Screens.overlayCard(open(0, 1), "four");
    }

    @Test
    public void stickersOfBothSetsTakeFocusMoveAndDelete() throws Exception {
        FourCollageFrame frame = open(0, 1);
        Screens.stickers(frame, R.id.card_view_unselect3, frame.stickers, "four");
    }

    @Test
    public void textComesBackAsStickerAndNothingWithoutText() throws Exception {
        FourCollageFrame frame = open(0, 1);
        Screens.textCard(frame, R.id.card_view_unselect4, frame.stickers, "four");
    }

    @Test
    public void editFiltersThatSlotsWorkingCopyOnly() throws Exception {
        FourCollageFrame frame = open(0, 4);
        for (int k = 1; k <= 4; k++) {
            Screens.longPress(Screens.slot(frame, "img_main", k));
            Screens.tapInDialog("Edit");
            Activity filter = Screens.next();
            // The filter screen is started on the slot's working copy path under the image extra,
            // not on the original photo.
            assertEquals(Screens.working(k).getPath(), filter.getIntent().getStringExtra("image"));
            ((ViewGroup) filter.findViewById(R.id.filter_list)).getChildAt(3).performClick();
            // The fourth entry of filter_list is tapped before done. The assertions below expect
            // that filter to invert every colour channel.
            filter.findViewById(R.id.done).performClick();
            // Hands the filter's result back to the frame, which must rewrite only slot k.
            Screens.result(frame, filter);
            for (int j = 1; j <= 4; j++) {
                // Slots already edited (j <= k) are expected as their colour XOR 0xffffff, so red
                // 0xff0000 becomes 0x00ffff. A slot with j > k is XORed with 0 and keeps its
                // colour.
                int inverted = Screens.colour(photos[j - 1]) ^ (j <= k ? 0xffffff : 0);
                assertTrue(Screens.near(inverted, Screens.colour(Screens.working(j))));
            }
        }
    }

    @Test
    public void longPressRotatesChangesBlursAndDeletes() throws Exception {
        Screens.photoOptions(open(0, 4), 4, 1, photos[1], photos[2], "four", Screens.FULL);
    }

    @Test
    public void saveWritesJpegAndOpensShareScreen() throws Exception {
        FourCollageFrame frame = open(0, 1);
        Screens.saveInMenu(frame, R.id.card_view_unselect3, frame.stickers);
    }

    @Test
    public void backWarnsThenSavesSharesGoesHomeOrExits() throws Exception {
        // Four fresh editors on layout 0 with one photo, one per back-dialog path.
        Screens.back(open(0, 1), "four", "Save", "Share");
        Screens.back(open(0, 1), "four", "Save", "Not now");
        Screens.back(open(0, 1), "four", "Exit");
        Screens.backSaveFails(open(0, 1));
    }
}
