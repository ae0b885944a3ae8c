/*
 * Links the gallery picker's scroll pause hook to Picasso, pausing and resuming requests tagged
 * with the picker's activity, with both flags passed unchanged to the base class.
 */
package com.SeltaLin.LovePhotoCollage.imageloader;

import com.squareup.picasso.Picasso;

public class PauseOnScrollListener extends cn.finalteam.galleryfinal.PauseOnScrollListener {

    public PauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
        super(pauseOnScroll, pauseOnFling);
    }

    @Override
    public void resume() {
        Picasso.with(getActivity()).resumeTag(getActivity());
    }

    @Override
    public void pause() {
        Picasso.with(getActivity()).pauseTag(getActivity());
    }
}
