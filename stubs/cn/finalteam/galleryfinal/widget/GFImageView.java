// Stand-in for the GalleryFinal photo picker library (own code): the view a thumbnail is drawn in.
package cn.finalteam.galleryfinal.widget;

import android.content.Context;
import android.widget.ImageView;

public class GFImageView extends ImageView {
    public GFImageView(Context context) {
        super(context);
    }
}
