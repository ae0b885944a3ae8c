/*
 * Turns typed text into an image for the editors. On done, the text is measured with a black,
 * anti-aliased, 40 dp paint, drawn into a transparent bitmap of exactly that size, and PNG-encoded
 * into the result intent before the screen finishes. Blank text shows a toast and keeps the screen
 * open, so the caller gets either real text or RESULT_CANCELED through Back.
 */
package com.SeltaLin.LovePhotoCollage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.SeltaLin.LovePhotoCollage.screen.ScreenUtils;

import java.io.ByteArrayOutputStream;

/**
 * Text editor opened by the editors' text card: the typed text comes back drawn into a bitmap just
 * large enough for it, as PNG bytes under "Bitmap" (RESULT_OK). Back returns RESULT_CANCELED.
 */
public class TextFormatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_format);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Add Text");

        final EditText textInput = findViewById(R.id.text_input);
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = textInput.getText().toString();
                // The editors decode the bytes without a null check, so an empty text never returns.
                if (text.trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Type a text first", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Anti-aliasing smooths the glyph edges against the transparent background.
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.BLACK);
                // ScreenUtils converts 40 dp to pixels. Measuring and drawing both use this size,
                // so the bitmap fits the drawn text.
                paint.setTextSize(ScreenUtils.dpToPx(getApplicationContext(), 40));
                // ascent is negative and descent positive, so descent - ascent is the full line
                // height. For example, ascent -37.1 and descent 9.8 give ceil(46.9) = 47 px.
                Paint.FontMetrics metrics = paint.getFontMetrics();
                // The width is the text's measured advance, rounded up so a partial last pixel
                // column is kept rather than cut.
                Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)),
                        (int) Math.ceil(metrics.descent - metrics.ascent), Bitmap.Config.ARGB_8888);
                // Drawing at y = -ascent puts the baseline that far down, so the tallest glyphs
                // reach the top edge and descenders end at the bottom. A new ARGB_8888 bitmap
                // starts fully transparent, so only the glyphs get colour.
                new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // PNG keeps the transparency around the letters, which JPEG would lose. PNG is
                // lossless, so the quality 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                // The whole PNG travels as a byte-array extra, so its size grows with the length
                // of the text.
                setResult(RESULT_OK, new Intent().putExtra("Bitmap", bytes.toByteArray()));
                finish();
            }
        });
    }
}
