/*
 * Builds the launcher screen from two grids. The text grid's tap at position i starts GRIDS[i].
 * The thumbnail grid's tap sets up the GalleryFinal picker again, opens it for one photo, and only
 * on success starts PIPFrame with the tapped index as "position" and the picked file as "Path"; on
 * failure the picker's message is shown as a toast and nothing starts. onCreate creates both
 * external-storage folders before either grid can be tapped, so every editor reached from here
 * finds them in place.
 */
package com.SeltaLin.LovePhotoCollage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.SeltaLin.LovePhotoCollage.imageloader.GlideImageLoader;
import com.SeltaLin.LovePhotoCollage.imageloader.PauseOnScrollListener;
import com.SeltaLin.LovePhotoCollage.pip.PIPFrame;

import com.SeltaLin.LovePhotoCollage.collage.FiveCollageGrid;
import com.SeltaLin.LovePhotoCollage.collage.FourCollageGrid;
import com.SeltaLin.LovePhotoCollage.collage.OneCollageGrid;
import com.SeltaLin.LovePhotoCollage.collage.SixCollageGrid;
import com.SeltaLin.LovePhotoCollage.collage.ThreeCollageGrid;
import com.SeltaLin.LovePhotoCollage.collage.TwoCollageGrid;

import java.io.File;
import java.util.List;

/**
 * Launcher: one entry for each collage grid and the ten picture-in-picture layouts. It also makes
 * the folders the editors write to: their working copies and the saved collages.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Entry labels, shown by a plain ArrayAdapter through their toString. GRID_NAMES[i] and
     * GRIDS[i] must stay in step, since a tap at position i starts GRIDS[i]: a name added without
     * a class makes its tap throw ArrayIndexOutOfBoundsException. The launcher test pins six
     * entries with "Six Frame" at index 5.
     */
    static final String[] GRID_NAMES = {"One Frame", "Two Frame", "Three Frame", "Four Frame", "Five Frame", "Six Frame"};

    // The grid screen each entry opens, in the order of GRID_NAMES.
    static final Class<?>[] GRIDS = {
            OneCollageGrid.class,
            TwoCollageGrid.class,
            ThreeCollageGrid.class,
            FourCollageGrid.class,
            FiveCollageGrid.class,
            SixCollageGrid.class
    };

    /**
     * One drawable per PIP layout. A thumbnail's index is the "position" the tap hands to
     * PIPFrame, so reordering this array changes the position each cell sends.
     */
    public Integer[] pipThumbnails = {
            R.drawable.thumb_pip_1, R.drawable.thumb_pip_2, R.drawable.thumb_pip_3, R.drawable.thumb_pip_4,
            R.drawable.thumb_pip_5, R.drawable.thumb_pip_6, R.drawable.thumb_pip_7, R.drawable.thumb_pip_8,
            R.drawable.thumb_pip_9, R.drawable.thumb_pip_10
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is added, so this comes ahead of
        // super.onCreate and setContentView; the toolbar below takes the title bar's place.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so this line
        // depends on the order above.
        getSupportActionBar().setTitle(R.string.app_name);

        // mkdirs returns false when the folder already exists, and the result is ignored, so every
        // launch may call it again. The launcher test checks that both folders are directories
        // afterwards.
        new File(Environment.getExternalStorageDirectory(), ".pipcollagetemp").mkdirs();
        new File(Environment.getExternalStorageDirectory(), "PIPCollage").mkdirs();

        GridView grids = findViewById(R.id.collage_grid_entries);
        grids.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, GRID_NAMES));
        grids.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes GRIDS directly: a tap on entry 5 ("Six Frame") starts
                // SixCollageGrid.
                startActivity(new Intent(getApplicationContext(), GRIDS[position]));
            }
        });

        GridView pipGrid = findViewById(R.id.pip_grid_view);
        // The adapter gets the application context and the array itself, so cell i shows
        // pipThumbnails[i].
        pipGrid.setAdapter(new PipThumbnailAdapter(getApplicationContext(), pipThumbnails));
        // A tap picks one photo, as the grids do, and opens the editor on the tapped layout (0-9).
        pipGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // GalleryFinal is initialised again on every tap, right before the picker opens,
                // with this theme and with the function settings below. The single-letter builder
                // calls are passed as they stand.
                ThemeConfig themeConfig = new ThemeConfig.Builder()
                        .a(getResources().getDrawable(R.drawable.background_image))
                        .b(getResources().getDrawable(R.drawable.background_image))
                        .c(Color.BLACK)
                        .build();
                // The same FunctionConfig object is given both to CoreConfig and to
                // openGallerySingle.
                FunctionConfig functionConfig = new FunctionConfig.Builder()
                        .d(true).a(true).b(true).c(true).h(true).f(false).e(false).g(false)
                        .build();
                GalleryFinal.init(new CoreConfig.Builder(getApplicationContext(), new GlideImageLoader(), themeConfig)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                        .build());
                // 1000 is the request code handed back to both callbacks; neither callback reads
                // it.
                GalleryFinal.openGallerySingle(1000, functionConfig, new GalleryFinal.OnHanlderResultCallback() {
                    @Override
                    public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
                        Intent intent = new Intent(getApplicationContext(), PIPFrame.class);
                        // position is the tap's final parameter, captured by this callback, which
                        // runs only after the picker returns; it is the tapped index, 0-9.
                        intent.putExtra("position", position);
                        intent.putExtra("Path", resultList.get(0).getPhotoPath());
                        startActivity(intent);
                    }

                    @Override
                    public void onHanlderFailure(int requestCode, String errorMsg) {
                        // errorMsg comes from the picker itself; the tests expect "No photos
                        // found" when the gallery is empty.
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
