/*
 * Shows a grid of eight one-photo collage layouts, lets the user pick a single photo for the
 * tapped layout, and then opens OneCollageFrame. onCreate sets up a full-screen window with a
 * toolbar and a banner ad, and builds the gallery theme, image loader and feature config once.
 * Each tap records the grid position, re-initialises the gallery with a fresh CoreConfig built
 * from those pieces, and opens the single-photo picker with selectionCallback. On success the
 * callback copies the result into selectedPhotos and starts the frame screen with the position and
 * the first photo's path; on failure it shows the error as a toast.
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
import com.SeltaLin.LovePhotoCollage.imageloader.GlideImageLoader;
import com.SeltaLin.LovePhotoCollage.imageloader.PauseOnScrollListener;
import com.SeltaLin.LovePhotoCollage.data.CollageAssets;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class OneCollageGrid extends AppCompatActivity {
    ImageView backgroundBlurLayer;
    CoreConfig galleryCore;
    /**
     * requestCode is set to 1000 in onCreate. selectedPosition stays null until the first grid tap
     * and then holds the index of the latest tap, which the selection callback reads.
     */
    Integer requestCode, selectedPosition;
    ThemeConfig themeConfig;
    ImageLoader imageLoader;
    FunctionConfig functionConfig;
    Toolbar toolbar;
    PauseOnScrollListener pauseOnScrollListener;
    /**
     * Created in onCreate, before any pick can arrive, and cleared and refilled on each successful
     * pick, so it only ever holds the latest result.
     */
    private List<PhotoInfo> selectedPhotos;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, or the platform
        // throws, so this runs first; the fullscreen flag also hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collage_grid_one);
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        // Installing the toolbar as the action bar is what makes getSupportActionBar non-null on
        // the next lines; the Up arrow enabled there reaches onOptionsItemSelected as
        // android.R.id.home.
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setTitle("One Frame");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The banner is created in code from the ad unit id string resource and attached to
        // banner_container, so the layout only has to supply that container.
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
        // Loading starts only after the view is attached and its listener is set.
        this.adView.loadAd();
        this.backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        this.backgroundBlurLayer.setImageResource(CollageAssets.defaultBlurBackground);

        final GridView gridview = (GridView) findViewById(R.id.art_grid_view);

        // Passed with each gallery request; the callback receives a requestCode argument but does
        // not branch on it.
        requestCode = 1000;

        // Theme, image loader and feature config are built once here and reused by every
        // CoreConfig made on a tap, so changes to the gallery's look or features belong here.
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

        // Clicked positions index the adapter built from thumbnails, so they run from 0 to 7 for
        // its eight entries.
        gridview.setAdapter(new PipThumbnailAdapter(getApplicationContext(), thumbnails));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Stored before the gallery opens so the later success callback can pass it on;
                // tapping the third thumbnail stores 2.
                selectedPosition = position;

                // Each tap builds a fresh CoreConfig and runs the static init right before
                // opening, so the library is set up with this screen's config even if another grid
                // screen initialised it last.
                galleryCore = new CoreConfig.Builder(
                        getApplicationContext(),
                        imageLoader,
                        themeConfig)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                        .build();
                GalleryFinal.init(galleryCore);

                // Single selection: the callback still gets a list, and only its first element is
                // used.
                GalleryFinal.openGallerySingle(requestCode, selectionCallback);

            }
        });

    }

    // Opens the frame editor with the first picked photo
    private GalleryFinal.OnHanlderResultCallback selectionCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            // A null result starts nothing and leaves the grid as it is.
            if (resultList != null) {
                selectedPhotos.clear();
                selectedPhotos.addAll(resultList);

                // Only one path is sent, as a plain String under "Path"; the multi-photo grids
                // send a String array under the same key.
                String filepath = selectedPhotos.get(0).getPhotoPath();
                Intent frameIntent = new Intent(getApplicationContext(), OneCollageFrame.class);
                // The keys "Position" and "Path" are the only link to the frame screen, so
                // renaming one here means renaming it wherever this intent is read.
                frameIntent.putExtra("Position", selectedPosition);
                frameIntent.putExtra("Path", filepath);

                startActivity(frameIntent);
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // The library's error text is shown as is and the grid stays open for another tap.
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything gives an empty options menu; the Up arrow
        // comes from the action bar setup, not from this menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish() closes this screen, yet super still runs and its result is returned.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A field initialiser, so it is filled before onCreate hands it to the adapter; an entry's
     * index here is the Position sent on, so reordering changes what each thumbnail sends.
     */
    public Integer[] thumbnails = {
            R.drawable.thumb_collage_1_1, R.drawable.thumb_collage_1_2,
            R.drawable.thumb_collage_1_3, R.drawable.thumb_collage_1_4,
            R.drawable.thumb_collage_1_5, R.drawable.thumb_collage_1_6,
            R.drawable.thumb_collage_1_7, R.drawable.thumb_collage_1_8
    };

    @Override
    protected void onDestroy() {
        // The banner goes with the screen that holds it.
        adView.destroy();
        super.onDestroy();
    }
}
