package com.SeltaLin.LovePhotoCollage.imageloader;

import cn.finalteam.galleryfinal.f;

import com.squareup.picasso.Picasso;

/**
 * Passes both pause flags through unchanged to the gallery's listener base.
 */
public class PauseOnScrollListener extends f {

    public PauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
        super(pauseOnScroll, pauseOnFling);
    }

    @Override
    public void b() {
        Picasso.with(a()).resumeTag(a());
    }

    @Override
    public void c() {
        Picasso.with(a()).pauseTag((Object) a());
    }
}
