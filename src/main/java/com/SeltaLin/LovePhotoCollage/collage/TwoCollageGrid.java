/*
 * Shows a grid of eight two-photo collage layouts, lets the user pick up to two photos for the
 * tapped layout, and then opens TwoCollageFrame with them. onCreate configures a full-screen
 * window, a toolbar, the background layer and a banner ad, and builds the gallery theme, image
 * loader and feature config once. A tap remembers the grid position, re-initialises the gallery
 * with a newly built CoreConfig and opens multi-select limited to two photos. The success callback
 * collects the photo paths into an array and starts the frame screen with them and the remembered
 * position; a failure shows a toast and stays on the grid.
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

public class TwoCollageGrid extends AppCompatActivity {
    ImageView backgroundBlurLayer;
    CoreConfig galleryCore;
    /**
     * requestCode becomes 1000 in onCreate; selectedPosition stays null until a tap, then holds
     * the latest tapped index, which the success callback sends on.
     */
    Integer requestCode, selectedPosition;
    ThemeConfig themeConfig;
    ImageLoader imageLoader;
    FunctionConfig functionConfig;
    Toolbar toolbar;
    PauseOnScrollListener pauseOnScrollListener;
    /**
     * Created in onCreate and emptied before each refill, so it reflects only the most recent
     * successful pick.
     */
    private List<PhotoInfo> selectedPhotos;
    private AdView adView;
    /**
     * Initialised with the object, before onCreate passes it to the adapter; each entry's index is
     * the position a tap reports, so reordering changes what each thumbnail sends.
     */
    public Integer[] thumbnails = {
            R.drawable.thumb_collage_2_1, R.drawable.thumb_collage_2_2,
            R.drawable.thumb_collage_2_3, R.drawable.thumb_collage_2_4,
            R.drawable.thumb_collage_2_5, R.drawable.thumb_collage_2_6,
            R.drawable.thumb_collage_2_7, R.drawable.thumb_collage_2_8
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requesting a window feature after setContentView throws, so this comes first; the
        // fullscreen flag hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collage_grid_two);
        this.toolbar = findViewById(R.id.tool_bar);
        this.toolbar.setTitleTextColor(Color.WHITE);
        // Only after this call does getSupportActionBar return the toolbar, as the next lines
        // need; the Up arrow enabled there comes back as android.R.id.home.
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setTitle("Two Frame");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        this.backgroundBlurLayer.setImageResource(CollageAssets.defaultBlurBackground);
        // Built in code from the ad unit id string resource and added to banner_container, so the
        // layout only needs to provide that container.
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
        // The request is made once the view is attached and its listener set.
        this.adView.loadAd();

        // Used for each gallery request; the callback gets a requestCode argument but does not
        // branch on it.
        requestCode = 1000;

        final GridView gridview = (GridView) findViewById(R.id.art_grid_view);

        // Built once per screen and shared by every CoreConfig made on a tap, together with the
        // image loader and feature config below, so their settings are changed here.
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

        // Tap positions index the adapter made from thumbnails, 0 to 7 for its eight entries.
        gridview.setAdapter(new PipThumbnailAdapter(getApplicationContext(), thumbnails));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Remembered before the gallery opens, since the result only arrives later in the
                // callback; tapping the last thumbnail remembers 7.
                selectedPosition = position;

                // CoreConfig is rebuilt and the static init re-run on every tap, just before
                // opening, so this screen's setup is the one in effect even if another grid screen
                // initialised the library last.
                galleryCore = new CoreConfig.Builder(
                        getApplicationContext(),
                        imageLoader,
                        themeConfig)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                        .build();
                GalleryFinal.init(galleryCore);

                // Allows up to 2 photos; the callback forwards however many are returned.
                GalleryFinal.openGalleryMuti(requestCode, 2, selectionCallback);

            }
        });

    }

    // Opens the frame editor with the paths of all picked photos
    private GalleryFinal.OnHanlderResultCallback selectionCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            // A null result leaves the grid open and starts nothing.
            if (resultList != null) {
                selectedPhotos.clear();
                selectedPhotos.addAll(resultList);
                // One path per picked photo, in result order: picking 2 photos gives a length-2
                // array at indices 0 and 1, and an empty result gives an empty array.
                String[] filepath = new String[selectedPhotos.size()];
                for (int index = 0; index < filepath.length; index++) {
                    filepath[index] = selectedPhotos.get(index).getPhotoPath();
                }

                Intent frameIntent = new Intent(getApplicationContext(), TwoCollageFrame.class);
                // The key order does not matter, but "Path" and "Position" must match wherever
                // this intent is read; the path goes as a String array, unlike the one-photo
                // grid's single String.
                frameIntent.putExtra("Path", filepath);
                frameIntent.putExtra("Position", selectedPosition);

                startActivity(frameIntent);
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // The library's error text is shown unchanged and the user can tap another layout.
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // true with nothing inflated yields an empty options menu; the toolbar's Up arrow comes
        // from the action bar setup.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen, and super still runs and decides the return value.
        if (item.getItemId() == android.R.id.home) {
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
