/*
 * Drives the text, filter and share screens under Robolectric, each launched through Screens.start
 * with the extras the editors put on their intents. Each test then reads back what the screen
 * produced, either through its result intent or through the activity it starts. The jpeg helper
 * writes a small solid-colour JPEG under external storage so the filter and share screens have a
 * real file to decode. The text test first checks that empty input is refused, then that typed
 * text comes back as image bytes.
 */
package com.SeltaLin.LovePhotoCollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.SeltaLin.LovePhotoCollage.edit.FilterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The text, filter and share screens, opened with the intents the editors send. */
@RunWith(RobolectricTestRunner.class)
public class TextFilterShareScreensTest {

    /**
     * Robolectric's application context, used only to build the explicit intents that open each
     * screen.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes a 64 by 48 bitmap filled with a single colour as a quality-95 JPEG into the named
     * folder, replacing any file of that name; the 64 width is what the share test later expects
     * as the drawable's width.
     */
    private static File jpeg(String folder, String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        // The result of mkdirs is ignored because it is false whenever the folder already exists.
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 40, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    @Test
    public void typedTextComesBackAsDecodableBytesAndEmptyTextStays() throws Exception {
        Activity text = Screens.start(TextFormatActivity.class, new Intent(context, TextFormatActivity.class)).get();
        EditText input = text.findViewById(R.id.text_input);

        // With empty input the screen must stay open, show a toast and set no result intent.
        text.findViewById(R.id.done).performClick();
        assertFalse(text.isFinishing());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(text).getResultIntent());

        input.setText("Hello");
        Screens.picture(text, "text_format");
        text.findViewById(R.id.done).performClick();
        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        // The text comes back as encoded image bytes under "Bitmap"; a single line such as "Hello"
        // should decode to a bitmap wider than it is tall.
        byte[] bytes = shadowOf(text).getResultIntent().getByteArrayExtra("Bitmap");
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertTrue(bitmap.getWidth() > bitmap.getHeight());
    }

    @Test
    public void filteredPhotoComesBackAsAnotherFileWithOtherPixels() throws Exception {
        File working = jpeg(".pipcollagetemp", "IMG1.jpeg");
        Intent intent = new Intent(context, FilterActivity.class).putExtra("image", working.getAbsolutePath());
        Activity filter = Screens.start(FilterActivity.class, intent).get();

        ((ViewGroup) filter.findViewById(R.id.filter_list)).getChildAt(3).performClick();
        Screens.picture(filter, "filter");
        filter.findViewById(R.id.done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // The result names the filtered image by a Uri string under "ImageUri", and its path must
        // differ from the working file so the input is not overwritten.
        String path = Uri.parse(shadowOf(filter).getResultIntent().getStringExtra("ImageUri")).getPath();
        assertNotEquals(working.getAbsolutePath(), path);
        int before = BitmapFactory.decodeFile(working.getAbsolutePath()).getPixel(10, 10);
        int after = BitmapFactory.decodeFile(path).getPixel(10, 10);
        // The source pixel's red channel is about 200, so a change of more than 100 means the
        // filtered red is below 100, far beyond JPEG rounding.
        assertTrue(Math.abs(Color.red(before) - Color.red(after)) > 100);
    }

    @Test
    public void shareScreenShowsTheCollageAndSendsItsUri() throws Exception {
        File saved = jpeg("PIPCollage", "2024-01-02_03-04-05.jpeg");
        Intent intent = new Intent(context, ShareActivitySingle.class).putExtra("ImagePath", saved.getAbsolutePath());
        Activity share = Screens.start(ShareActivitySingle.class, intent).get();
        Screens.picture(share, "share");

        // An intrinsic width of 64 matches the bitmap written by jpeg, so the view shows the saved
        // file itself.
        assertEquals(64, ((ImageView) share.findViewById(R.id.share_image)).getDrawable().getIntrinsicWidth());
        share.findViewById(R.id.share).performClick();
        // The share click starts a chooser, and the send intent it wraps is read from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The stream must be the file Uri of the saved path itself.
        assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
