/*
 * Checks that GlideImageLoader shows a photo file in a GFImageView. The request must be kept under
 * the adapter_item_tag_key tag with the plain tag left null, and the loaded bitmap must fade in
 * over the blue placeholder.
 */
package com.SeltaLin.LovePhotoCollage.imageloader;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;

import cn.finalteam.galleryfinal.widget.GFImageView;

import com.SeltaLin.LovePhotoCollage.R;
import com.SeltaLin.LovePhotoCollage.Screens;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GlideImageLoaderTest {

    @Test
    public void showsThePhotoFileAndKeepsItsRequestUnderTheKeyedTag() throws Exception {
        File photo = Screens.photos(1)[0];
        Activity activity = Screens.launch();
        GFImageView view = new GFImageView(activity);

        // Requested at 40 by 40 over a blue placeholder, so blue pixels would mean the photo never
        // replaced it.
        new GlideImageLoader().displayImage(activity, photo.getPath(), view, new ColorDrawable(Color.BLUE), 40, 40);
        Request request = (Request) view.getTag(R.id.adapter_item_tag_key);
        // Polls for at most 500 rounds of 10 ms, about five seconds, idling the main looper each
        // round so callbacks posted there run.
        for (int i = 0; i < 500 && !request.isComplete(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(request.isComplete());
        assertNull(view.getTag());
        // The photo fades in over the placeholder.
        TransitionDrawable shown = (TransitionDrawable) view.getDrawable();
        // Layer 1 of the transition is the incoming image, and (20, 20) is the centre of the 40 by
        // 40 request.
        int pixel = ((GlideBitmapDrawable) shown.getDrawable(1)).getBitmap().getPixel(20, 20);
        // Strong red with little blue tells the photo apart from the blue placeholder. The pixel
        // in hex is the failure message.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.blue(pixel) < 60);
    }
}
