package com.SeltaLin.LovePhotoCollage.pip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.SeltaLin.LovePhotoCollage.MainActivity;
import com.SeltaLin.LovePhotoCollage.R;
import com.SeltaLin.LovePhotoCollage.Screens;
import com.SeltaLin.LovePhotoCollage.ShareActivitySingle;
import com.SeltaLin.LovePhotoCollage.data.CollageAssets;
import com.SeltaLin.LovePhotoCollage.screen.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The picture-in-picture editor, from the main screen's PIP layouts to a saved and shared JPEG. */
@RunWith(RobolectricTestRunner.class)
public class PIPFrameTest {

    private final Application app = RuntimeEnvironment.getApplication();
    // Screens.photos(2): photo 0 is red, photo 1 cyan.
    private File[] photos;

    /** The editor on layout POSITION with photo 0, reached through the main screen. */
    private PIPFrame editor(int position) throws Exception {
        photos = Screens.photos(2);
        Screens.launch();
        Intent intent = new Intent(app, PIPFrame.class).putExtra("position", position).putExtra("Path", photos[0].getAbsolutePath());
        PIPFrame pip = Screens.start(PIPFrame.class, intent).get();
        Screens.waitFor(pip, () -> pip.processLayout.getVisibility() == View.GONE);
        return pip;
    }

    private static File working() {
        return new File(Environment.getExternalStorageDirectory(), ".pipcollagetemp/IMG1.jpeg");
    }

    private static boolean cyan(int color) {
        return Color.red(color) < 80 && Color.green(color) > 170 && Color.blue(color) > 170;
    }

    @Test
    public void pipLayoutOnTheMainScreenPicksAPhotoAndTheEditorShowsItOverItsBlurredCopy() throws Exception {
        photos = Screens.photos(2);
        Activity main = Screens.launch();
        ((GridView) main.findViewById(R.id.pip_grid_view)).performItemClick(null, 3, 3);
        Screens.pick(photos[1]);
        Intent intent = shadowOf(app).peekNextStartedActivity();
        assertEquals(3, intent.getIntExtra("position", -1));
        assertEquals(photos[1].getAbsolutePath(), intent.getStringExtra("Path"));

        PIPFrame pip = (PIPFrame) Screens.next();
        // Layout 4 has its frame top right, so the blurred copy shows at the bottom left.
        int[] at = new int[2];
        pip.fullImageLayout.getLocationInWindow(at);
        Screens.waitFor(pip, () -> pip.processLayout.getVisibility() == View.GONE
                && cyan(Screens.draw(pip).getPixel(at[0] + 4, at[1] + pip.fullImageLayout.getHeight() - 4)));
        assertArrayEquals(Files.readAllBytes(photos[1].toPath()), Files.readAllBytes(working().toPath()));
        pip.imageView.getLocationInWindow(at);
        assertTrue(cyan(Screens.picture(pip, "pip_editor").getPixel(at[0] + pip.imageView.getWidth() / 2, at[1] + pip.imageView.getHeight() / 2)));
    }

    @Test
    public void pickerFailureOnTheMainScreenShowsItsMessageAndOpensNothing() throws Exception {
        Activity main = Screens.launch();
        ((GridView) main.findViewById(R.id.pip_grid_view)).performItemClick(null, 0, 0);
        assertEquals("No photos found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void eachPositionOpensItsOwnLayoutAndNoPositionTheFirst() throws Exception {
        List<Rect> frames = new ArrayList<>();
        for (int position = -1; position < 10; position++) {
            Intent intent = new Intent(app, PIPFrame.class).putExtra("Path", "none");
            PIPFrame pip = Screens.start(PIPFrame.class, position < 0 ? intent : intent.putExtra("position", position)).get();
            View frame = (View) pip.imageView.getParent();
            frames.add(new Rect(frame.getLeft(), frame.getTop(), frame.getRight(), frame.getBottom()));
        }
        assertEquals(frames.get(0), frames.get(1));
        assertEquals(10, new HashSet<>(frames).size());
    }

    @Test
    public void stickerCardAddsStickersOfBothSetsThatFocusMoveAndDelete() throws Exception {
        PIPFrame pip = editor(0);
        ViewGroup categories = pip.findViewById(R.id.gridviewForBOSTCatagory);
        ViewGroup items = pip.findViewById(R.id.gridviewForBOSTItem);
        ViewGroup layer = pip.findViewById(R.id.StickerLayout);
        pip.cardViewUnselect1.performClick();
        Screens.tapCell(categories, 0);
        Screens.tapCell(items, 1);
        pip.findViewById(R.id.back).performClick();
        Screens.tapCell(categories, 1);
        assertEquals(CollageAssets.stickerThumbnails2.length, ((ViewGroup) items.getChildAt(0)).getChildCount());
        Screens.tapCell(items, 2);
        assertEquals(2, layer.getChildCount());
        StickerView first = (StickerView) layer.getChildAt(0);
        StickerView second = (StickerView) layer.getChildAt(1);

        // Both lie on the centre: a touch there focuses the last added, which follows the finger.
        int[] at = new int[2];
        layer.getLocationInWindow(at);
        Rect rect = first.getContentRect();
        rect.offset(at[0], at[1]);
        Screens.touch(pip, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        Screens.touch(pip, MotionEvent.ACTION_MOVE, rect.centerX() + 120, rect.centerY());
        Screens.touch(pip, MotionEvent.ACTION_UP, rect.centerX() + 120, rect.centerY());
        assertTrue(second.isFocusable());
        assertEquals(first.getContentRect().left + 120, second.getContentRect().left);

        Screens.touch(pip, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        Screens.touch(pip, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY());
        assertTrue(first.isFocusable());
        assertFalse(second.isFocusable());
        Screens.picture(pip, "pip_stickers");
        Screens.touch(pip, MotionEvent.ACTION_DOWN, rect.right, rect.top);
        assertEquals(1, layer.getChildCount());
        assertEquals(1, pip.stickers.size());
    }

    @Test
    public void textCardAddsTheTypedTextAsAStickerAndLeavingWithoutTextAddsNothing() throws Exception {
        PIPFrame pip = editor(0);
        ViewGroup layer = pip.findViewById(R.id.StickerLayout);
        pip.cardViewUnselect2.performClick();
        Screens.waitFor(pip, () -> shadowOf(app).peekNextStartedActivity() != null);
        Activity text = Screens.next();
        ((EditText) text.findViewById(R.id.text_input)).setText("Hello");
        text.findViewById(R.id.done).performClick();
        Screens.result(pip, text);
        assertEquals(1, layer.getChildCount());
        Screens.picture(pip, "pip_text");

        pip.cardViewUnselect2.performClick();
        Screens.waitFor(pip, () -> shadowOf(app).peekNextStartedActivity() != null);
        text = Screens.next();
        text.onBackPressed();
        Screens.result(pip, text);
        assertEquals(1, layer.getChildCount());
    }

    @Test
    public void longPressOnThePhotoEditsChangesBlursAndRotatesIt() throws Exception {
        PIPFrame pip = editor(4);
        Screens.longPress(pip.imageView);
        Screens.pictureDialog("pip_options");
        Screens.tapInDialog("Edit");
        Activity filter = Screens.next();
        assertEquals(working().getAbsolutePath(), filter.getIntent().getStringExtra("image"));
        ((ViewGroup) filter.findViewById(R.id.filter_list)).getChildAt(3).performClick();
        filter.findViewById(R.id.done).performClick();
        Screens.result(pip, filter);
        String filtered = Uri.parse(shadowOf(filter).getResultIntent().getStringExtra("ImageUri")).getPath();
        assertArrayEquals(Files.readAllBytes(new File(filtered).toPath()), Files.readAllBytes(working().toPath()));

        Screens.longPress(pip.imageView);
        Screens.tapInDialog("Change");
        Screens.pick(photos[1]);
        assertTrue(cyan(BitmapFactory.decodeFile(working().getAbsolutePath()).getPixel(24, 24)));

        Screens.longPress(pip.imageView);
        Screens.tapInDialog("Set as blur background");
        Screens.waitFor(pip, () -> pip.blurImage.getDrawable() instanceof BitmapDrawable
                && cyan(((BitmapDrawable) pip.blurImage.getDrawable()).getBitmap().getPixel(4, 4)));

        Screens.longPress(pip.imageView);
        Screens.tapInDialog("Rotate");
        assertEquals(90, pip.imageView.getOrientation());
    }

    @Test
    public void saveInTheMenuWritesTheJpegAndOpensTheShareScreen() throws Exception {
        PIPFrame pip = editor(0);
        Bitmap screen = Screens.picture(pip, "pip_before_save");
        ((Toolbar) pip.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(R.id.save, 0);

        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(ShareActivitySingle.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("ImagePath"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "PIPCollage"), saved.getParentFile());
        assertEquals(saved.getName(), share.getStringExtra("FileName"));
        assertEquals(Uri.fromFile(saved), shadowOf(app).getBroadcastIntents().get(0).getData());
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(pip.fullImageLayout.getHeight(), jpeg.getHeight());
        int[] at = new int[2];
        pip.fullImageLayout.getLocationInWindow(at);
        int x = jpeg.getWidth() / 2, y = jpeg.getHeight() / 2;
        assertEquals(Color.red(screen.getPixel(at[0] + x, at[1] + y)), Color.red(jpeg.getPixel(x, y)), 8);
        assertTrue(pip.isFinishing());
    }

    @Test
    public void backWithoutSavingWarnsThenSavesAndSharesOrGoesHomeOrExits() throws Exception {
        PIPFrame pip = editor(0);
        pip.onBackPressed();
        Screens.pictureDialog("pip_back");
        Screens.tapInDialog("Save");
        Screens.pictureDialog("pip_back_saved");
        File saved = new File(shadowOf(app).getBroadcastIntents().get(0).getData().getPath());
        assertTrue(saved.length() > 0);
        Screens.tapInDialog("Share");
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(saved.getPath(), share.getStringExtra("ImagePath"));
        assertTrue(pip.isFinishing());

        for (String choice : new String[]{"Not now", "Exit"}) {
            pip = editor(0);
            pip.onBackPressed();
            if (choice.equals("Not now")) {
                Screens.tapInDialog("Save");
            }
            Screens.tapInDialog(choice);
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertTrue(pip.isFinishing());
        }
    }
}
