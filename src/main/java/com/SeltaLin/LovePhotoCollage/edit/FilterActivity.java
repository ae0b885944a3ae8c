/*
 * Previews one colour-matrix filter on a photo and then bakes it in. onCreate decodes the "image"
 * file once into photo, shows it, and adds one equal-width button per FILTERS row; a button only
 * sets filter and tints the preview, leaving photo itself unchanged. Done draws photo through the
 * chosen filter into a new bitmap, writes it as filtered.jpeg in the cache dir and returns its
 * URI. If the write fails, the screen stays open with no result set.
 */
package com.SeltaLin.LovePhotoCollage.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.SeltaLin.LovePhotoCollage.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Filter screen opened with "image" (path of an editor's working JPEG). The chosen colour-matrix
 * filter is written to a new JPEG in the cache dir, returned as a file URI under "ImageUri"
 * (RESULT_OK). Back returns RESULT_CANCELED.
 */
public class FilterActivity extends AppCompatActivity {

    /**
     * The names must stay in step with the rows of FILTERS: button i is labelled FILTER_NAMES[i]
     * and applies FILTERS[i]. The tests tap button 3, Invert.
     */
    static final String[] FILTER_NAMES = {"None", "Grey", "Sepia", "Invert"};
    /**
     * Each row is a 4x5 ColorMatrix read row by row: an output channel is its row's weights times
     * R, G, B and A, plus the fifth value, clamped to 0-255. Grey gives R, G and B the same sum
     * 0.299R+0.587G+0.114B, whose weights total 1, so white stays white. Invert gives 255 - c, so
     * red (255,0,0) becomes cyan (0,255,255). Alpha passes through unchanged in every row.
     */
    static final float[][] FILTERS = {
            {1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0},
            {0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0, 0, 0, 1, 0},
            {0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0},
            {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0}
    };

    /**
     * Decoded once in onCreate; both the preview and the Done step read this same bitmap.
     */
    Bitmap photo;
    /**
     * Starts as the identity row, so Done with no button tapped writes the photo unchanged apart
     * from JPEG re-encoding.
     */
    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(FILTERS[0]);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_activity);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Filter");

        photo = BitmapFactory.decodeFile(getIntent().getStringExtra("image"));

        final ImageView imageView = findViewById(R.id.filter_image);
        imageView.setImageBitmap(photo);
        LinearLayout filterList = findViewById(R.id.filter_list);
        for (int i = 0; i < FILTERS.length; i++) {
            // Built once per row and captured by the listener, so a tap only swaps a reference.
            final ColorMatrixColorFilter itemFilter = new ColorMatrixColorFilter(FILTERS[i]);
            Button button = new Button(this);
            button.setText(FILTER_NAMES[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filter = itemFilter;
                    // setColorFilter changes only how the ImageView draws; the pixels of photo
                    // stay untouched until Done.
                    imageView.setColorFilter(filter);
                }
            });
            // Width 0 with weight 1 shares the row equally, so each of the four buttons takes a
            // quarter.
            filterList.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }

        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh ARGB_8888 bitmap of photo's size, so the output keeps the photo's pixel
                // dimensions.
                Bitmap filtered = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
                Paint paint = new Paint();
                paint.setColorFilter(filter);
                // Drawing through a paint that carries the filter applies the matrix to every
                // pixel of photo.
                new Canvas(filtered).drawBitmap(photo, 0, 0, paint);

                // The same name is used on every Done, so each run overwrites the last file. The
                // tests expect the editor to copy these bytes into the slot's working copy once
                // the result arrives.
                File file = new File(getCacheDir(), "filtered.jpeg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // JPEG at quality 95, so colours shift slightly; the tests compare them with a
                    // tolerance.
                    filtered.compress(Bitmap.CompressFormat.JPEG, 95, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Without setResult or finish the screen stays open, and leaving it by Back
                    // reports RESULT_CANCELED.
                    return;
                }
                // The URI travels as a String; the caller parses it back, as the tests do with
                // Uri.parse.
                setResult(RESULT_OK, new Intent().putExtra("ImageUri", Uri.fromFile(file).toString()));
                finish();
            }
        });
    }
}
