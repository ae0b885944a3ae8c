/*
 * Shows a saved JPEG and offers to share it. onCreate reads the extras once. The path becomes a
 * single file URI, used both for the preview and for the ACTION_SEND of type image/jpeg, so the
 * preview shows exactly what is sent. The title falls back to "Share" when no "FileName" extra was
 * passed.
 */
package com.SeltaLin.LovePhotoCollage;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.io.File;

/**
 * Share screen opened after saving with "ImagePath" (the saved JPEG) and, from PIP's toolbar save
 * only, "FileName" (its title). Shares the file through the system share sheet; with targetSdk 22
 * a file URI is readable by the receiving app.
 */
public class ShareActivitySingle extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        String fileName = getIntent().getStringExtra("FileName");
        getSupportActionBar().setTitle(fileName != null ? fileName : "Share");

        // Final so the click listener can capture it; the URI is built once and both views of the
        // file go through it.
        final Uri imageUri = Uri.fromFile(new File(getIntent().getStringExtra("ImagePath")));
        ImageView imageView = findViewById(R.id.share_image);
        imageView.setImageURI(imageUri);

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("image/jpeg");
                // EXTRA_STREAM carries the file URI, which the receiving app opens itself.
                send.putExtra(Intent.EXTRA_STREAM, imageUri);
                // createChooser shows the system list of apps on every tap, titled "Share via",
                // instead of going to a remembered default app.
                startActivity(Intent.createChooser(send, "Share via"));
            }
        });
    }
}
