package com.SeltaLin.LovePhotoCollage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.SeltaLin.LovePhotoCollage.collage.FiveCollageGrid;
import com.SeltaLin.LovePhotoCollage.collage.FourCollageGrid;
import com.SeltaLin.LovePhotoCollage.collage.OneCollageGrid;
import com.SeltaLin.LovePhotoCollage.collage.SixCollageGrid;
import com.SeltaLin.LovePhotoCollage.collage.ThreeCollageGrid;
import com.SeltaLin.LovePhotoCollage.collage.TwoCollageGrid;

import java.io.File;

/**
 * Launcher: one entry for each collage grid and the ten picture-in-picture layouts. It also makes
 * the folders the editors write to: their working copies and the saved collages.
 */
public class MainActivity extends AppCompatActivity {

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

    public Integer[] pipThumbnails = {
            R.drawable.thumb_pip_1, R.drawable.thumb_pip_2, R.drawable.thumb_pip_3, R.drawable.thumb_pip_4,
            R.drawable.thumb_pip_5, R.drawable.thumb_pip_6, R.drawable.thumb_pip_7, R.drawable.thumb_pip_8,
            R.drawable.thumb_pip_9, R.drawable.thumb_pip_10
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(-1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);

        new File(Environment.getExternalStorageDirectory(), ".pipcollagetemp").mkdirs();
        new File(Environment.getExternalStorageDirectory(), "PIPCollage").mkdirs();

        GridView grids = findViewById(R.id.collage_grid_entries);
        grids.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, GRID_NAMES));
        grids.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(getApplicationContext(), GRIDS[position]));
            }
        });

        GridView pipGrid = findViewById(R.id.pip_grid_view);
        pipGrid.setAdapter(new PipThumbnailAdapter(getApplicationContext(), pipThumbnails));
    }
}
