/*
 * Drives PIPFrame through the Screens test helpers, reaching the editor from the main screen's
 * grid or through an Intent with "position" and "Path" extras. The first test follows a pick. Grid
 * item 3 and photo 1 must start the editor with those extras, copy the photo byte for byte to
 * Screens.working(0), and show its colour both in the lower left of fullImageLayout and in
 * imageView. The other tests compare frame bounds across positions, or pass the editor and its
 * stickers layer to shared Screens checks.
 */
package com.SeltaLin.LovePhotoCollage.pip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.GridView;

import com.SeltaLin.LovePhotoCollage.R;
import com.SeltaLin.LovePhotoCollage.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The picture-in-picture editor, from the main screen's PIP layouts to a saved and shared JPEG. */
@RunWith(RobolectricTestRunner.class)
public class PIPFrameTest {

    /**
     * Robolectric's application; its shadow records the intent that the pick starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    // Screens.photos(2): photo 0 is red, photo 1 cyan.
    private File[] photos;

    /** The editor on layout POSITION with photo 0, reached through the main screen. */
    private PIPFrame editor(int position) throws Exception {
        // Fills the photos field before opening, so a caller can read photos[1] once this returns.
        photos = Screens.photos(2);
        return Screens.open(PIPFrame.class, new Intent().putExtra("position", position).putExtra("Path", photos[0].getAbsolutePath()));
    }

    @Test
    public void pipLayoutOnTheMainScreenPicksAPhotoAndTheEditorShowsItOverItsBlurredCopy() throws Exception {
        photos = Screens.photos(2);
        Activity main = Screens.launch();
        ((GridView) main.findViewById(R.id.pip_grid_view)).performItemClick(null, 3, 3);
        Screens.pick(photos[1]);
        // peekNextStartedActivity leaves the intent queued, unlike getNextStartedActivity.
        Intent intent = shadowOf(app).peekNextStartedActivity();
        assertEquals(3, intent.getIntExtra("position", -1));
        assertEquals(photos[1].getAbsolutePath(), intent.getStringExtra("Path"));

        PIPFrame pip = (PIPFrame) Screens.next();
        // Layout 4 has its frame top right, so the blurred copy shows at the bottom left.
        int cyan = Screens.colour(photos[1]);
        // Sampling 4 px inside the bottom-left corner keeps the read off the edge; with area (0,
        // 100, 480, 580) the pixel read is (4, 576).
        Rect area = Screens.at(pip.fullImageLayout);
        // The wait ends only when both conditions hold, so a pixel read while processLayout still
        // shows cannot pass.
        Screens.waitFor(pip, () -> pip.processLayout.getVisibility() == View.GONE
                && Screens.near(cyan, Screens.draw(pip).getPixel(area.left + 4, area.bottom - 4)));
        assertArrayEquals(Files.readAllBytes(photos[1].toPath()), Files.readAllBytes(Screens.working(0).toPath()));
        Screens.picture(pip, "pip_editor");
        assertTrue(Screens.near(cyan, Screens.shown(pip, pip.imageView)));
    }

    @Test
    public void pickerFailureOnTheMainScreenShowsItsMessageAndOpensNothing() throws Exception {
        Screens.pickerFailure(Screens.launch(), R.id.pip_grid_view);
    }

    @Test
    public void eachPositionOpensItsOwnLayoutAndNoPositionTheFirst() throws Exception {
        List<Rect> frames = new ArrayList<>();
        for (int position = -1; position < 10; position++) {
            Intent intent = new Intent(app, PIPFrame.class).putExtra("Path", "none");
            // Position -1 leaves the extra out entirely rather than sending a negative value.
            PIPFrame pip = Screens.start(PIPFrame.class, position < 0 ? intent : intent.putExtra("position", position)).get();
            // The frame is imageView's parent, and its bounds are what each layout places
            // differently.
            View frame = (View) pip.imageView.getParent();
            frames.add(new Rect(frame.getLeft(), frame.getTop(), frame.getRight(), frame.getBottom()));
        }
        // Index 0 is the run without the extra and index 1 is position 0, so a missing position
        // must fall back to layout 0.
        assertEquals(frames.get(0), frames.get(1));
        // Eleven rects whose first two are equal can give ten distinct ones only if positions 0 to
        // 9 all differ.
        assertEquals(10, new HashSet<>(frames).size());
    }

    @Test
    public void stickerCardAddsStickersOfBothSetsThatFocusMoveAndDelete() throws Exception {
        PIPFrame pip = editor(0);
        Screens.stickers(pip, R.id.card_view_unselect1, pip.stickers, "pip");
    }

    @Test
    public void textCardAddsTheTypedTextAsAStickerAndLeavingWithoutTextAddsNothing() throws Exception {
        PIPFrame pip = editor(0);
        Screens.textCard(pip, R.id.card_view_unselect2, pip.stickers, "pip");
    }

    @Test
    public void longPressOnThePhotoEditsChangesBlursAndRotatesIt() throws Exception {
        // editor(4) is evaluated before photos[1], since Java evaluates arguments left to right,
        // so the array is filled before it is read.
        Screens.photoOptions(editor(4), 1, 0, photos[1], null, "pip", "Edit", "Change", "Set as blur background", "Rotate");
    }

    @Test
    public void saveInTheMenuWritesTheJpegAndOpensTheShareScreen() throws Exception {
        PIPFrame pip = editor(0);
        Intent share = Screens.saveInMenu(pip, R.id.card_view_unselect1, pip.stickers);
        // FileName must be the last segment of ImagePath; for example, a path ending in /pip.jpg
        // gives pip.jpg.
        assertEquals(new File(share.getStringExtra("ImagePath")).getName(), share.getStringExtra("FileName"));
    }

    @Test
    public void backWithoutSavingWarnsThenSavesAndSharesOrGoesHomeOrExits() throws Exception {
        // Each call takes a fresh editor(0), which also recreates the two photos.
        Screens.back(editor(0), "pip", "Save", "Share");
        Screens.back(editor(0), "pip", "Save", "Not now");
        Screens.back(editor(0), "pip", "Exit");
        Screens.backSaveFails(editor(0));
    }
}
