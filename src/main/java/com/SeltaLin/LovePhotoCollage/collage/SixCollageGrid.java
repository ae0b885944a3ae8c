/*
 * Shows a grid of eight six-photo collage layouts, lets the user pick up to six photos for the
 * tapped layout, and then opens SixCollageFrame with them. onCreate prepares a full-screen window,
 * toolbar and banner ad, and builds the gallery theme, image loader and feature config a single
 * time. A tap stores the grid position, re-initialises the gallery with a new CoreConfig from
 * those shared pieces, and opens the multi-select picker with a limit of six. The success callback
 * turns the picked photos into an array of paths and starts the frame screen with it and the
 * stored position; a failure shows the library's message in a toast.
 */
package com.SeltaLin.LovePhotoCollage.collage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.SeltaLin.LovePhotoCollage.PipThumbnailAdapter;
import com.SeltaLin.LovePhotoCollage.R;
import com.SeltaLin.LovePhotoCollage.data.CollageAssets;
import com.SeltaLin.LovePhotoCollage.imageloader.GlideImageLoader;
import com.SeltaLin.LovePhotoCollage.imageloader.PauseOnScrollListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class SixCollageGrid extends AppCompatActivity {
    ImageView backgroundBlurLayer;
    CoreConfig galleryCore;
    /**
     * requestCode is fixed at 1000 in onCreate; selectedPosition is null until the first tap and
     * afterwards holds the latest tapped index, read later by selectionCallback.
     */
    Integer requestCode, selectedPosition;
    ThemeConfig themeConfig;
    ImageLoader imageLoader;
    FunctionConfig functionConfig;
    Toolbar toolbar;
    LinearLayout bannerContainer;
    PauseOnScrollListener pauseOnScrollListener;
    /**
     * Refilled from scratch on every successful pick, so after a second pick it holds none of the
     * first pick's photos.
     */
    private List<PhotoInfo> selectedPhotos;
    private AdView adView;
    /**
     * A field initialiser, so the array exists before onCreate passes it to the adapter; an
     * entry's index is the position a tap reports and the Position extra sent on.
     */
    public Integer[] thumbnails = {
            R.drawable.thumb_collage_6_1, R.drawable.thumb_collage_6_2,
            R.drawable.thumb_collage_6_3, R.drawable.thumb_collage_6_4,
            R.drawable.thumb_collage_6_5, R.drawable.thumb_collage_6_6,
            R.drawable.thumb_collage_6_7, R.drawable.thumb_collage_6_8
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, which the platform enforces by throwing, so the window
        // is configured before any content exists; the fullscreen flag hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.collage_grid_six);
        this.toolbar = findViewById(R.id.tool_bar);
        this.toolbar.setTitleTextColor(Color.WHITE);
        // After the toolbar becomes the action bar, getSupportActionBar returns it; the Up arrow
        // turned on below is handled as android.R.id.home in onOptionsItemSelected.
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setTitle("Six Frame");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The banner view is built in code with the ad unit id from string resources and added to
        // banner_container, so the layout only provides the container.
        this.adView = new AdView(this, getResources().getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);
        ((LinearLayout) findViewById(R.id.banner_container)).addView(this.adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // The request starts once the view is attached and the listener is in place.
        this.adView.loadAd();

        this.backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        this.backgroundBlurLayer.setImageResource(CollageAssets.defaultBlurBackground);

        this.bannerContainer = (LinearLayout) findViewById(R.id.BannerAd);
        GridView gridview = (GridView) findViewById(R.id.art_grid_view);

        // Sent with each gallery request; selectionCallback gets a requestCode argument but never
        // checks it.
        requestCode = 1000;

        // The theme, image loader and feature config are made once per screen and handed to each
        // CoreConfig built on a tap, so gallery look and features are changed here.
        themeConfig = new ThemeConfig.Builder()
                .a(this.getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .b(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .a(R.color.transpent)
                .d(R.color.transpent)
                .b(R.color.transpent)
                .a(R.color.white)
                .g(R.color.transpent)
                .c(Color.BLACK)
                .build();
        imageLoader = new GlideImageLoader();
        pauseOnScrollListener = new PauseOnScrollListener(false, true);
        functionConfig = new FunctionConfig.Builder()
                .d(true)
                .a(true)
                .b(true)
                .c(true)
                .h(true)
                .f(false)
                .e(false)
                .g(false)
                .build();

        selectedPhotos = new ArrayList<>();

        // Positions delivered to the click listener index the adapter built from thumbnails, 0 to
        // 7 for its eight entries.
        gridview.setAdapter(new PipThumbnailAdapter(getApplicationContext(), thumbnails));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Kept so the later success callback can pass it on; tapping the fifth thumbnail
                // stores 4.
                selectedPosition = position;

                // A new CoreConfig is built and the static init re-run on each tap, right before
                // opening, so the gallery uses this screen's setup even when another grid screen
                // initialised it more recently.
                galleryCore = new CoreConfig.Builder(
                        getApplicationContext(),
                        imageLoader,
                        themeConfig)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                        .build();
                GalleryFinal.init(galleryCore);

                // At most 6 photos can be chosen; the callback passes on however many come back,
                // which may be fewer.
                GalleryFinal.openGalleryMuti(requestCode, 6, selectionCallback);
            }
        });
    }

    // Opens the frame editor with the paths of all picked photos
    private GalleryFinal.OnHanlderResultCallback selectionCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            // With a null result nothing is started and the grid stays visible.
            if (resultList != null) {
                selectedPhotos.clear();
                selectedPhotos.addAll(resultList);
                // One path per picked photo, in result order: picking 4 photos gives an array of
                // length 4 filled at indices 0 to 3, and an empty result gives an empty array.
                String[] filepath = new String[selectedPhotos.size()];
                for (int index = 0; index < filepath.length; index++) {
                    filepath[index] = selectedPhotos.get(index).getPhotoPath();
                }

                Intent frameIntent = new Intent(getApplicationContext(), SixCollageFrame.class);
                // "Position" and "Path" are the only link to the frame screen; a renamed key here
                // must be renamed wherever this intent is read.
                frameIntent.putExtra("Position", selectedPosition);
                // Sent as a String array, unlike the one-photo grid, which sends a single String
                // under this same key.
                frameIntent.putExtra("Path", filepath);
                startActivity(frameIntent);
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // The library's error message is shown unchanged and the user stays on the grid to try
            // again.
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // true with no inflated items yields an empty options menu; the toolbar's Up arrow comes
        // from the action bar setup instead.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen, but super is still called and decides the return value.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The banner goes with the screen that holds it.
        adView.destroy();
        super.onDestroy();
    }
}
