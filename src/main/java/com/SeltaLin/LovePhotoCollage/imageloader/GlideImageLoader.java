/*
 * Loads local photo files into the picker's image views through Glide, resizing each to the
 * requested width and height. Both the placeholder and the error image are the drawable passed in,
 * and both the disk and memory caches are skipped, so every display decodes the file again. A
 * custom target stores the pending request under a keyed view tag and sets the loaded drawable
 * directly on the view.
 */
package com.SeltaLin.LovePhotoCollage.imageloader;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.widget.GFImageView;

import com.SeltaLin.LovePhotoCollage.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;

/**
 * Image loader handed to the gallery picker. clearMemoryCache() is left empty, so this class
 * holds nothing to release.
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void clearMemoryCache() {
    }

    @Override
    public void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height) {
        Glide.with(activity).load("file://" + path)
                .placeholder(defaultDrawable)
                .error(defaultDrawable)
                .override(width, height)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(new com.bumptech.glide.request.target.ImageViewTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>(imageView) {

                    // The pending request is kept in the view's tag
                    @Override
                    public Request getRequest() {
                        // Glide reads this before a new load so it can clear an older request
                        // still bound to the same view, e.g. when a grid cell is reused for
                        // another photo.
                        return (Request) imageView.getTag(R.id.adapter_item_tag_key);
                    }

                    @Override
                    public void setRequest(Request request) {
                        imageView.setTag(R.id.adapter_item_tag_key, request);
                    }

                    @Override
                    protected void setResource(com.bumptech.glide.load.resource.drawable.GlideDrawable resource) {
                        imageView.setImageDrawable(resource);
                    }
                });

    }
}
