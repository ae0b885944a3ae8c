package com.SeltaLin.LovePhotoCollage.imageloader;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.e;
import cn.finalteam.galleryfinal.widget.GFImageView;

import com.SeltaLin.LovePhotoCollage.R;
import com.bumptech.glide.e_2;
import com.bumptech.glide.g.b_2;

/**
 * Image loader handed to the gallery picker. The no-argument a() is left empty, so this class
 * holds nothing to release.
 */
public class GlideImageLoader implements e {

    @Override
    public void a() {
    }

    @Override
    public void a(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height) {
        // The picker supplies a bare file path, so it is prefixed into a file URI before loading.
        e_2.a(activity).a("file://" + path)
                .a(defaultDrawable)
                .b(defaultDrawable)
                .a(width, height)
                .a(com.bumptech.glide.load.b.b_2.NONE)
                .a(true)
                .a(new com.bumptech.glide.g.b.e<com.bumptech.glide.load.resource.a.b>(imageView) {

                    // The pending request is kept in the view's tag
                    @Override
                    public b_2 a() {
                        return (b_2) imageView.getTag(R.id.adapter_item_tag_key);
                    }

                    @Override
                    public void a(b_2 request) {
                        // The request goes under a keyed tag rather than the plain view tag, so
                        // the view's single untyped tag slot stays free for other code.
                        imageView.setTag(R.id.adapter_item_tag_key, request);
                    }

                    @Override
                    protected void a(com.bumptech.glide.load.resource.a.b resource) {
                        imageView.setImageDrawable(resource);
                    }
                });

    }
}
