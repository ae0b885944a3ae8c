package com.SeltaLin.LovePhotoCollage.imageloader;

import cn.finalteam.galleryfinal.f;

import com.b.a.t;

/**
 * Passes both pause flags through unchanged to the gallery's listener base.
 */
public class PauseOnScrollListener extends f {

    public PauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
        super(pauseOnScroll, pauseOnFling);
    }

    @Override
    public void b() {
        t.a(a()).b(a());
    }

    @Override
    public void c() {
        t.a(a()).a((Object) a());
    }
}
