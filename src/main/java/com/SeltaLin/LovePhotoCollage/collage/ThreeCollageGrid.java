/*
 * Shows a grid of eight three-photo collage layouts, lets the user pick up to three photos for the
 * tapped layout, and then opens ThreeCollageFrame with them. onCreate sets up a full-screen
 * window, a toolbar with an Up arrow and a banner ad, then builds the gallery theme, image loader
 * and feature config once for the whole screen. Each tap saves the grid position, re-initialises
 * the gallery with a freshly built CoreConfig and opens multi-select with a limit of three. The
 * success callback converts the photos to a path array and starts the frame screen with it and the
 * saved position; failure only shows a toast.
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

public class ThreeCollageGrid extends AppCompatActivity {
    ImageView backgroundBlurLayer;
    CoreConfig galleryCore;
    /**
     * requestCode is assigned 1000 in onCreate; selectedPosition is null until the first tap, then
     * the most recently tapped index, which selectionCallback forwards.
     */
    Integer requestCode, selectedPosition;
    ThemeConfig themeConfig;
    ImageLoader imageLoader;
    FunctionConfig functionConfig;
    Toolbar toolbar;
    PauseOnScrollListener pauseOnScrollListener;
    /**
     * Allocated in onCreate and cleared before each refill, so it only holds the photos from the
     * latest successful pick.
     */
    private List<PhotoInfo> selectedPhotos;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features can only be requested before setContentView adds content, so this call
        // comes first; the fullscreen flag removes the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collage_grid_three);
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        // getSupportActionBar only returns the toolbar after this call, which the next two lines
        // rely on; the Up arrow reaches onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setTitle("Three Frame");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The banner view is created in code from the ad unit id string and placed in
        // banner_container, so the layout only has to contain that container.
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
        // Loading begins after the view has been attached and given its listener.
        this.adView.loadAd();
        this.backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        this.backgroundBlurLayer.setImageResource(CollageAssets.defaultBlurBackground);

        // Passed with each gallery request; the success callback receives a requestCode argument
        // but does not check it.
        requestCode = 1000;
        // The gallery theme, loader and feature config are built a single time here and shared by
        // every CoreConfig created on a tap, so this is where their settings change.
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

        selectedPhotos = new ArrayList<PhotoInfo>();

        final GridView gridview = (GridView) findViewById(R.id.art_grid_view);
        // Tap positions index the adapter built from thumbnails, 0 to 7 for its eight entries.
        gridview.setAdapter(new PipThumbnailAdapter(getApplicationContext(), thumbnails));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Saved before the gallery opens, because the result arrives later through the
                // callback; tapping the first thumbnail saves 0.
                selectedPosition = position;

                // Each tap rebuilds CoreConfig and re-runs the static init right before opening,
                // so this screen's setup applies even when another grid screen initialised the
                // library last.
                galleryCore = new CoreConfig.Builder(
                        getApplicationContext(),
                        imageLoader,
                        themeConfig)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                        .build();
                GalleryFinal.init(galleryCore);

                // Up to 3 photos may be chosen; fewer can come back, and the callback passes on
                // whatever count it receives.
                GalleryFinal.openGalleryMuti(requestCode, 3, selectionCallback);

            }
        });

    }

    // Opens the frame editor with the paths of all picked photos
    private GalleryFinal.OnHanlderResultCallback selectionCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> photoList) {
            // A null list starts nothing and leaves the grid in place.
            if (photoList != null) {
                selectedPhotos.clear();
                selectedPhotos.addAll(photoList);
                // One path per picked photo, in result order: picking 2 photos gives a length-2
                // array filled at indices 0 and 1, and an empty result gives an empty array.
                String[] filePaths = new String[selectedPhotos.size()];
                for (int index = 0; index < filePaths.length; index++) {
                    filePaths[index] = selectedPhotos.get(index).getPhotoPath();
                }

                Intent frameIntent = new Intent(getApplicationContext(), ThreeCollageFrame.class);
                // The keys "Position" and "Path" are the whole contract with the frame screen, so
                // renaming one here means renaming it wherever this intent is read.
                frameIntent.putExtra("Position", selectedPosition);
                // Sent as a String array, whereas the one-photo grid puts a single String under
                // the same key.
                frameIntent.putExtra("Path", filePaths);
                startActivity(frameIntent);
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // The library's error text is shown unchanged and the grid remains open for another
            // attempt.
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating items gives an empty options menu; the Up arrow comes
        // from the action bar setup, not from this menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the screen; super still runs afterwards, and its result is returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Filled as a field initialiser, before onCreate uses it for the adapter; an entry's index is
     * the Position value sent on, so reordering changes what each thumbnail sends.
     */
    public Integer[] thumbnails = {
            R.drawable.thumb_collage_3_1, R.drawable.thumb_collage_3_2,
            R.drawable.thumb_collage_3_3, R.drawable.thumb_collage_3_4,
            R.drawable.thumb_collage_3_5, R.drawable.thumb_collage_3_6,
            R.drawable.thumb_collage_3_7, R.drawable.thumb_collage_3_8
    };

    @Override
    protected void onDestroy() {
        // The banner goes with the screen that holds it.
        adView.destroy();
        super.onDestroy();
    }
}
