// Stand-in for the GalleryFinal photo picker library (own code): what draws the picker's thumbnails.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.widget.GFImageView;

public interface ImageLoader {
    /** Called when the picker closes. */
    void clearMemoryCache();

    /** Draws the photo file at path into imageView at width x height. */
    void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height);
}
