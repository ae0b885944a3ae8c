/*
 * Lists eight four-photo collage layouts in a grid below a toolbar and a banner ad, and starts the
 * GalleryFinal multi-picker with a cap of four when one is tapped. Theme, image loader and
 * function settings are created once in onCreate. Each tap packs them into a new CoreConfig and
 * reinitialises GalleryFinal before opening the picker. The layout index is stored in a field and
 * read back by the single result callback, which forwards it with the picked photo paths to
 * FourCollageFrame.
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
import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;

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

public class FourCollageGrid extends AppCompatActivity {

    ThemeConfig themeConfig;
    ImageLoader imageLoader;
    CoreConfig coreConfig;
    PauseOnScrollListener pauseOnScrollListener;
    FunctionConfig functionConfig;
    Toolbar toolbar;
    private AdView adView;
    ImageView backgroundImageView;
    LinearLayout bannerAdLayout;
    private List<PhotoInfo> photoList;
    Integer selectedPosition;
    Integer requestCode;

    /**
     * Handed to the grid adapter; the tapped cell's index becomes the Position extra, e.g. 0 for
     * the first cell.
     */
    public Integer[] thumbnailIds = {R.drawable.thumb_collage_4_1, R.drawable.thumb_collage_4_2,
            R.drawable.thumb_collage_4_3, R.drawable.thumb_collage_4_4,
            R.drawable.thumb_collage_4_5, R.drawable.thumb_collage_4_6,
            R.drawable.thumb_collage_4_7, R.drawable.thumb_collage_4_8};

    /**
     * Shared across all launches, so it reads selectedPosition and photoList as they are when the
     * picker returns.
     */
    private GalleryFinal.OnHanlderResultCallback resultCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // On failure the picker's message is shown and nothing else changes; no frame screen
            // is opened.
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            // A null result does nothing, but an empty one still opens the frame screen with an
            // empty Path array.
            if (resultList != null) {
                // Cleared each time so photoList reflects only the newest selection.
                photoList.clear();
                photoList.addAll(resultList);

                String[] photoArray = null;
                photoArray = new String[photoList.size()];
                // Copies each photo's path in returned order, e.g. two picks yield an array of
                // length 2 with the first pick at index 0.
                for (int p = 0; p < photoArray.length; p++) {
                    photoArray[p] = photoList.get(p).getPhotoPath();
                }

                Intent resultIntent = new Intent(getApplicationContext(), FourCollageFrame.class);
                // Position is the grid index of the latest tap, and Path is the array just filled.
                resultIntent.putExtra("Position", selectedPosition);
                resultIntent.putExtra("Path", photoArray);
                startActivity(resultIntent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These window calls precede setContentView because features can't be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collage_grid_four);

        //ToolBar
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // The action bar exists at this point because setSupportActionBar ran just before; the up
        // arrow turned on next is handled in onOptionsItemSelected.
        getSupportActionBar().setTitle("Four Frame");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Instantiate an AdView object.
        adView = new AdView(this, getResources().getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adContainer.addView(adView);

        // Set an ad listener to get notified on different ad events
        adView.setAdListener(new AdListener() {
            // The ad listener ignores every event, so an ad error never reaches the user or alters
            // the grid.
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        adView.loadAd();

        backgroundImageView = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        // Uses the same shared blurred background as the five-photo grid screen.
        backgroundImageView.setImageResource(CollageAssets.defaultBlurBackground);

        bannerAdLayout = (LinearLayout) findViewById(R.id.BannerAd);

        GridView artGridView = (GridView) findViewById(R.id.art_grid_view);

        // A fixed request code shared by every picker launch; the callback ignores it.
        requestCode = 1000;
        // Created once here and reused in every CoreConfig built when a cell is tapped.
        themeConfig = new ThemeConfig.Builder()
                .a(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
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

        // Created before the click listener is attached, since the result callback clears and
        // fills it.
        photoList = new ArrayList<>();
        artGridView.setAdapter(new PipThumbnailAdapter(getApplicationContext(), thumbnailIds));
        artGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Recorded before the picker opens so the later result can be matched to this
                // layout.
                selectedPosition = position;
                coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                        .build();
                // Reinitialising first makes the picker that opens next use this tap's
                // configuration.
                GalleryFinal.init(coreConfig);
                // Multi-select launch with request code 1000 and a limit of four photos; results
                // arrive in resultCallback.
                GalleryFinal.openGalleryMuti(requestCode, 4, resultCallback);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is allowed to display, though no items are inflated into it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home id comes from the up arrow enabled in onCreate and finishes this screen; the
        // item then still reaches the superclass.
        if (id == android.R.id.home) {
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
