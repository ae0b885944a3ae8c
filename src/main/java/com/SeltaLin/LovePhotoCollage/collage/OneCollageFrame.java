/*
 * Runs a single-photo collage editor. It copies a picked photo to a working JPEG, shows it with
 * pinch zoom in one of eight frame layouts, and lets the user add a background, an overlay,
 * stickers and text on top. Finally it flattens the frame into a JPEG. onCreate chooses the layout
 * and the blur mode from the Position extra, starts CopyImageTask, and wires a four-tab bar whose
 * sections share one category grid and one item grid. Each populate method replaces the listeners
 * on both grids. The stickers list and the working file at tempImagePath are shared state: the
 * main-photo picker and the filter editor both rewrite that file, and saving, from the menu or the
 * back dialog, draws fullImageLayout into a bitmap and writes it under PIPCollage.
 */
package com.SeltaLin.LovePhotoCollage.collage;

import afzkl.development.colorpickerview.a.ColorPickerDialogFragment;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.model.PhotoInfo;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.SeltaLin.LovePhotoCollage.MainActivity;
import com.SeltaLin.LovePhotoCollage.R;
import com.SeltaLin.LovePhotoCollage.ShareActivitySingle;
import com.SeltaLin.LovePhotoCollage.TextFormatActivity;
import com.SeltaLin.LovePhotoCollage.data.CollageAssets;
import com.SeltaLin.LovePhotoCollage.data.CollageItem;
import com.SeltaLin.LovePhotoCollage.data.CollageItemAdapter;
import com.SeltaLin.LovePhotoCollage.data.StickerAdapter;
import com.SeltaLin.LovePhotoCollage.data.StickerItem;
import com.SeltaLin.LovePhotoCollage.edit.FilterActivity;
import com.SeltaLin.LovePhotoCollage.imageloader.GlideImageLoader;
import com.SeltaLin.LovePhotoCollage.imageloader.PauseOnScrollListener;
import com.SeltaLin.LovePhotoCollage.screen.StickerView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.jess.ui.TwoWayGridView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the color picker listener, so the picker opened from background category 1 reports
 * its result to onColorSelected on this activity.
 */
public class OneCollageFrame extends AppCompatActivity implements ColorPickerDialogFragment.ColorPickerDialogListener {

    /**
     * These views are static, so every instance of the activity shares them. findViews reassigns
     * them on each onCreate, and the anonymous callbacks reach them through these fields.
     */
    private static ImageView blurImageView;
    private static ImageView mainSelectButton;
    private static ImageView overlayImageView;
    /**
     * Shows the working copy at tempImagePath. A Delete choice in either options dialog hides it
     * and brings back mainSelectButton in its place.
     */
    SubsamplingScaleImageView mainImageView;
    RelativeLayout fullImageLayout;
    private TwoWayGridView categoryGrid;
    private TwoWayGridView itemGrid;
    private static ImageView backButton;
    FrameLayout stickerLayout;
    RelativeLayout backgroundLayout;
    /**
     * Set once in onCreate from blurDefaults. It decides whether a loaded photo is also blurred
     * into blurImageView, and which long-press dialog opens.
     */
    Boolean isBlurMode;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    /**
     * These are scratch references reused by the populate loops. Each loop pass points them at the
     * newest entry, so after a loop they hold the last entry built.
     */
    CollageItem backgroundItem;
    CollageItem overlayItem;
    StickerItem selectedBackgroundOption;
    StickerItem selectedOverlayOption;
    StickerItem selectedStickerOption;
    /**
     * Reassigned on every category tap to the IDText view inside the tapped cell.
     */
    TextView selectedIdText;
    String originalImagePath;
    /**
     * A boxed Integer that stays null until onCreate sets it. photoPickCallback compares it to an
     * int with ==, which unboxes it.
     */
    Integer photoPickRequestCode;
    /**
     * This differs from photoPickRequestCode so that each gallery callback can recognise its own
     * picks.
     */
    private static int backgroundPickRequestCode = 150;
    /**
     * Built once in onCreate and reused by every gallery entry point, each of which builds a new
     * coreConfig from these and calls GalleryFinal.init before opening.
     */
    ImageLoader imageLoader;
    ThemeConfig themeConfig;
    FunctionConfig functionConfig;
    cn.finalteam.galleryfinal.CoreConfig coreConfig;
    PauseOnScrollListener pauseOnScrollListener;

    LinearLayout bannerAdLayout;
    RelativeLayout processLayout;

    /**
     * Bottom image layer, set to CollageAssets.defaultBlurBackground in onCreate. Tapping it only
     * clears sticker focus.
     */
    ImageView backgroundBlurLayer;

    ImageView bigGearImage;
    ImageView smallGearImage;

    /**
     * Each tab has a select card, shown while the tab is open, and an unselect card, shown while
     * it is closed. The listeners in setupClickListeners keep at most one select card visible, and
     * onPause and onResume put all four tabs back to closed.
     */
    LinearLayout cardSelect1;
    LinearLayout cardSelect2;
    LinearLayout cardSelect3;
    LinearLayout cardSelect4;

    LinearLayout cardUnselect1;
    LinearLayout cardUnselect2;
    LinearLayout cardUnselect3;
    LinearLayout cardUnselect4;

    /**
     * Opening a tab makes its "with text" icon jump, and closing a tab makes its "without text"
     * icon jump.
     */
    ImageView stickerIconWithoutText;
    ImageView stickerIconWithText;
    ImageView backgroundIconWithoutText;
    ImageView backgroundIconWithText;
    ImageView overlayIconWithoutText;
    ImageView overlayIconWithText;

    /**
     * These are four separate instances of the same jump animation, so icons in different tabs can
     * run at once without sharing one Animation object. optionAnimation also carries the text
     * tab's end listener.
     */
    Animation backgroundAnimation;
    Animation overlayAnimation;
    Animation stickerAnimation;
    Animation optionAnimation;

    FrameLayout textLayout;
    /**
     * Display height in pixels, read in onCreate. dispatchTouchEvent uses it to turn a screen y
     * into a y inside the sticker layer.
     */
    int screenHeight;

    /**
     * Eight frame layouts, indexed by the Position extra. Each layout must contain every id that
     * findViews looks up, because those lookups are used later without null checks.
     */
    public Integer[] frameLayoutIds = {
            R.layout.one_collage_frame1,
            R.layout.one_collage_frame2, R.layout.one_collage_frame3,
            R.layout.one_collage_frame4, R.layout.one_collage_frame5,
            R.layout.one_collage_frame6, R.layout.one_collage_frame7,
            R.layout.one_collage_frame8};
    CollageItem stickerItem;
    /**
     * The last color chosen in the color picker; it stays 0 until a color is picked.
     */
    int selectedBlurColor = 0;
    Boolean isBlurColorChanged = false;
    /**
     * Read by onBackPressed, which shows its confirmation dialog only while this is false.
     */
    Boolean isSaved = false;
    /**
     * Created in onCreate. Both gallery callbacks replace its contents with the latest pick and
     * read its first entry.
     */
    private List<PhotoInfo> galleryImages;

    /**
     * Model lists behind the two shared grids: the item lists feed the category grid and the
     * option lists feed the item grid. The populate methods and category taps rebuild them, and
     * onPause, onResume and a text result clear all six.
     */
    private ArrayList<CollageItem> backgroundItems = new ArrayList<>();
    private ArrayList<StickerItem> backgroundOptions = new ArrayList<>();
    Toolbar toolbar;
    private ArrayList<CollageItem> overlayItems = new ArrayList<>();
    private ArrayList<StickerItem> overlayOptions = new ArrayList<>();
    private ArrayList<CollageItem> stickerItems = new ArrayList<>();
    private ArrayList<StickerItem> stickerOptions = new ArrayList<>();
    /**
     * Working copy of the main photo. photoPickCallback builds this same path again piece by
     * piece, writes through its own string and reloads through this one, so the two must stay
     * equal.
     */
    String tempImagePath = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG1.jpeg";

    /**
     * Blur flag for each frame layout, in the same order as frameLayoutIds. For Position 2 the
     * entry is false, so onCreate hides backgroundLayout and a long press opens the four-entry
     * photo dialog instead of the blur dialog.
     */
    Boolean blurDefaults[] = {true, true, false, false, true, false, false, true};

    /**
     * Sticker views on the canvas, in the order they were added. dispatchTouchEvent uses the list
     * for hit testing and clearStickerFocus loops over it; the delete listeners remove entries
     * from it.
     */
    List<StickerView> stickers = new ArrayList<>();

    /**
     * Receives main-photo picks from mainSelectButton and from the Change entry of both dialogs.
     * The picked file is decoded and re-encoded as a quality-100 JPEG at the working path rather
     * than copied, so any format BitmapFactory can read ends up as JPEG.
     */
    private GalleryFinal.OnHanlderResultCallback photoPickCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {

            // Only the first picked photo is used, which fits the single-pick gallery mode that is
            // the only way this callback is opened.
            galleryImages.clear();
            galleryImages.addAll(resultList);
            PhotoInfo picture = galleryImages.get(0);
            String path = picture.getPhotoPath();

            // The request code check keeps a result meant for another request from replacing the
            // main photo.
            if (requestCode == photoPickRequestCode && resultList != null) {

                // A null decode means the file could not be read as an image. Nothing is written,
                // so the previous working copy and the view stay as they were.
                Bitmap b = BitmapFactory.decodeFile(path);
                if (b == null) {
                    Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                    return;
                }
                FileOutputStream out = null;
                String tempDir = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                File tempDirFile = new File(tempDir);
                // mkdir creates only the last folder, so the external storage root must already
                // exist.
                if (!tempDirFile.exists()) {
                    tempDirFile.mkdir();
                }

                File file = new File(tempDir + File.separator + "IMG1.jpeg");

                try {
                    out = new FileOutputStream(file);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                    return;
                }
                // compress writes the whole JPEG before close. A failed close is only logged, and
                // the view still reloads the file.
                b.compress(Bitmap.CompressFormat.JPEG, 100, out);

                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                mainSelectButton.setVisibility(View.GONE);
                mainImageView.setVisibility(View.VISIBLE);
                // recycle frees the previous image before setImage loads the rewritten file at the
                // same path. The event listener attached in CopyImageTask is not replaced, so in
                // blur mode its onImageLoaded also blurs the new photo into blurImageView.
                mainImageView.recycle();
                mainImageView.setImage(ImageSource.uri(tempImagePath));

            }
        }
    };

    /**
     * Receives background photos picked from background category 0. The file loads straight into
     * blurImageView, with no blur and no working copy. isBlurColorChanged is reset to mark the
     * background as a photo rather than a picked color.
     */
    private GalleryFinal.OnHanlderResultCallback backgroundPickCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {

            galleryImages.clear();
            galleryImages.addAll(resultList);
            PhotoInfo picture = galleryImages.get(0);
            String path = picture.getPhotoPath();

            if (requestCode == backgroundPickRequestCode && resultList != null) {

                // NO_CACHE skips the Picasso memory cache for both lookup and storage, so picking
                // the same path again reads the file again instead of a cached bitmap.
                Picasso.with(getApplicationContext()).load(new File(path)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImageView);
                isBlurColorChanged = false;
            }
        }
    };

    /**
     * Makes the working copy off the UI thread and then shows it. onPreExecute shows the progress
     * overlay, doInBackground copies originalImagePath to tempImagePath, and onPostExecute on the
     * UI thread points mainImageView at the copy and attaches the listener that ends the overlay.
     */
    public class CopyImageTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress overlay, with two gears turning in opposite directions, stays up until
            // the image listener below reports the image loaded or failed. Nothing else hides it.
            processLayout.setVisibility(View.VISIBLE);
            Animation xmlAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation xmlAnimation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGearImage.startAnimation(xmlAnimation);
            smallGearImage.startAnimation(xmlAnimation1);

        }

        @Override
        protected Void doInBackground(Void... params) {
            // The picked photo is copied to tempImagePath so that filter edits change only the
            // copy. A failed copy deletes the file at that path, so the view does not show a
            // photo left there earlier.
            File src = new File(originalImagePath);
            File dst = new File(tempImagePath);
            try {
                cn.finalteam.a.b.FileUtils.copy(src, dst);
            } catch (IOException e) {
                e.printStackTrace();
                dst.delete();
            }
            // Void carries no result. Success or failure shows only in whether a file exists at
            // the path when onPostExecute loads it.
            return null;
        }

        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            // setImage runs before the listener is attached. This works because the view decodes
            // in the background and reports back on the UI thread only after this method has
            // returned.
            mainImageView.setImage(ImageSource.uri(tempImagePath));
            mainImageView.setVisibility(View.VISIBLE);
            mainSelectButton.setVisibility(View.GONE);

            // The onReady, preview-error and tile-error callbacks are left empty, because the
            // overlay depends only on the whole image loading or failing.
            mainImageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                @Override
                public void onReady() {

                }

                @Override
                public void onPreviewLoadError(Exception e) {

                }

                @Override
                public void onImageLoaded() {
                    // Blurs the same working file with radius 5 and sampling 5. A 1000 by 800
                    // photo is first scaled down to 200 by 160, which makes the blur cheaper and
                    // softer.
                    if (isBlurMode) {

                        Picasso.with(getApplicationContext()).load(new File(tempImagePath)).transform(new jp.wasabeef.picasso.transformations.BlurTransformation(getApplicationContext(), 5,5)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImageView);
                    }

                    bigGearImage.clearAnimation();
                    smallGearImage.clearAnimation();
                    processLayout.setVisibility(View.GONE);
                }

                @Override
                public void onImageLoadError(Exception e) {
                    bigGearImage.clearAnimation();
                    smallGearImage.clearAnimation();
                    processLayout.setVisibility(View.GONE);
                }

                @Override
                public void onTileLoadError(Exception e) {

                }
            });

        }

    }

    /**
     * Wires the tab bar. Each of the first three tabs switches between its unselect card (closed)
     * and its select card (open). Opening one closes the others and fills categoryGrid through its
     * populate method, and closing it hides both grids. The fourth tab has no open state and leads
     * to the text editor.
     */
    private void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The visible select card tells which section the item grid belongs to, and the
                // back button redraws that section's categories. If no select card is visible, the
                // click changes nothing.
                if (cardSelect1.getVisibility() == View.VISIBLE) {

                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    populateBackgroundCategory();
                } else if (cardSelect2.getVisibility() == View.VISIBLE) {

                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    populateOverlayCategory();
                } else if (cardSelect3.getVisibility() == View.VISIBLE) {

                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    populateStickerCategory();
                }
            }
        });

        // Tapping an open tab's select card closes it: all four unselect cards show, and both
        // grids and the back button are hidden.
        cardSelect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                backgroundIconWithoutText.startAnimation(backgroundAnimation);
                cardSelect1.setVisibility(View.GONE);
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);

                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });

        // Same close handling, for the overlay tab.
        cardSelect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                overlayIconWithoutText.startAnimation(overlayAnimation);
                cardSelect2.setVisibility(View.GONE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);

                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });

        // Same close handling, for the sticker tab.
        cardSelect3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                stickerIconWithoutText.startAnimation(stickerAnimation);
                cardSelect3.setVisibility(View.GONE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);

                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });

        // Opens the background tab. Any other open tab gets its closing jump before it is hidden.
        // The category grid is then filled with background categories, and sticker focus is
        // cleared.
        cardUnselect1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (cardSelect2.getVisibility() == View.VISIBLE) {

                    overlayIconWithoutText.startAnimation(overlayAnimation);
                }

                if (cardSelect3.getVisibility() == View.VISIBLE) {

                    stickerIconWithoutText.startAnimation(stickerAnimation);
                }

                backgroundIconWithText.startAnimation(backgroundAnimation);
                cardUnselect1.setVisibility(View.GONE);
                cardSelect1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);

                categoryGrid.setVisibility(View.VISIBLE);
                populateBackgroundCategory();

                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);

                cardSelect2.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
                clearStickerFocus();
            }
        });
        // Opens the overlay tab. The overlay icon runs both its closed and open jumps, and any
        // other open tab gets its closing jump.
        cardUnselect2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                overlayIconWithoutText.startAnimation(overlayAnimation);

                if (cardSelect1.getVisibility() == View.VISIBLE){

                    backgroundIconWithoutText.startAnimation(backgroundAnimation);
                }

                if (cardSelect3.getVisibility() == View.VISIBLE) {

                    stickerIconWithoutText.startAnimation(stickerAnimation);
                }


                overlayIconWithText.startAnimation(overlayAnimation);
                cardUnselect2.setVisibility(View.GONE);
                cardSelect2.setVisibility(View.VISIBLE);

                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);

                categoryGrid.setVisibility(View.VISIBLE);
                populateOverlayCategory();

                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect3.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);

                cardSelect1.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
                clearStickerFocus();
            }
        });
        // Opens the sticker tab, with the same closing jumps for any other open tab.
        cardUnselect3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                stickerIconWithText.startAnimation(stickerAnimation);

                if (cardSelect1.getVisibility() == View.VISIBLE) {

                    backgroundIconWithoutText.startAnimation(backgroundAnimation);
                }

                if (cardSelect2.getVisibility() == View.VISIBLE) {
                    overlayIconWithoutText.startAnimation(overlayAnimation);
                }


                cardUnselect3.setVisibility(View.GONE);
                cardSelect3.setVisibility(View.VISIBLE);

                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);

                categoryGrid.setVisibility(View.VISIBLE);
                populateStickerCategory();

                cardUnselect2.setVisibility(View.VISIBLE);
                cardUnselect1.setVisibility(View.VISIBLE);
                cardUnselect4.setVisibility(View.VISIBLE);

                cardSelect1.setVisibility(View.GONE);
                cardSelect2.setVisibility(View.GONE);
                cardSelect4.setVisibility(View.GONE);
                clearStickerFocus();

            }
        });
        // The text tab waits for its jump to end before it opens the editor. The listener is set
        // just after startAnimation, which is still in time because the animation only starts on
        // the next drawn frame. Each click replaces the listener on the shared optionAnimation.
        cardUnselect4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardUnselect4.startAnimation(optionAnimation);
                optionAnimation.setAnimationListener(new Animation.AnimationListener(){
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        if (itemGrid.getVisibility() == View.VISIBLE && categoryGrid.getVisibility() == View.VISIBLE) {

                            itemGrid.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);

                            categoryGrid.setVisibility(View.VISIBLE);

                        }

                        cardUnselect2.setVisibility(View.VISIBLE);
                        cardUnselect3.setVisibility(View.VISIBLE);
                        cardUnselect1.setVisibility(View.VISIBLE);

                        cardSelect2.setVisibility(View.GONE);
                        cardSelect3.setVisibility(View.GONE);
                        cardSelect1.setVisibility(View.GONE);
                        // Starts the text screen under request code 1. The rendered text comes
                        // back through onActivityResult.
                        openTextEditor();
                        clearStickerFocus();

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
            }
        });
    }

    /**
     * Must run after setContentView, because each lookup searches the layout inflated there.
     * setupClickListeners and the rest of onCreate depend on these fields.
     */
    private void findViews() {
        mainImageView = findViewById(R.id.img_main);
        blurImageView = findViewById(R.id.img_blur);
        mainSelectButton = findViewById(R.id.img_main_select);
        overlayImageView = findViewById(R.id.Overlay);
        categoryGrid = findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = findViewById(R.id.gridviewForBOSTItem);
        fullImageLayout = findViewById(R.id.rlout_full_img);
        backButton = findViewById(R.id.back);
        cardSelect1 = findViewById(R.id.card_view_select1);
        cardSelect2 = findViewById(R.id.card_view_select2);
        cardSelect3 = findViewById(R.id.card_view_select3);
        cardSelect4 = findViewById(R.id.card_view_select4);
        cardUnselect1 = findViewById(R.id.card_view_unselect1);
        cardUnselect2 = findViewById(R.id.card_view_unselect2);
        cardUnselect3 = findViewById(R.id.card_view_unselect3);
        cardUnselect4 = findViewById(R.id.card_view_unselect4);
        backgroundBlurLayer = findViewById(R.id.BackgroundBlurLayer);
        backgroundLayout = findViewById(R.id.rlout_background);
        textLayout = findViewById(R.id.TextLayout);
        stickerLayout = findViewById(R.id.StickerLayout);
        processLayout = findViewById(R.id.processLout);
        bigGearImage = findViewById(R.id.bigGear);
        smallGearImage = findViewById(R.id.smallGear);
        bannerAdLayout = findViewById(R.id.BannerAd);

        stickerIconWithoutText = findViewById(R.id.ImageWithoutTextSticker);
        stickerIconWithText = findViewById(R.id.ImageWithTextSticker);
        backgroundIconWithoutText = findViewById(R.id.ImageWithoutTextBackground);
        backgroundIconWithText = findViewById(R.id.ImageWithTextBackground);
        overlayIconWithoutText = findViewById(R.id.ImageWithoutTextOverlay);
        overlayIconWithText = findViewById(R.id.ImageWithTextOverlay);
    }

    /**
     * Flattens fullImageLayout as it is currently drawn into a JPEG named by the current time. It
     * then asks the media scanner to index the file, passes the path to ShareActivitySingle, and
     * finishes this activity.
     */
    private void saveCollage() {

        // Clears focus first, so the capture is taken with no sticker focused.
        clearStickerFocus();

        FileOutputStream out;

        try {
            Bitmap bitmap = getViewBitmap(fullImageLayout);


            Date d = new Date();
            // A timestamp accurate to the second makes names sort by save time. Two saves in the
            // same second get the same name, and the second overwrites the first, because
            // FileOutputStream truncates an existing file.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String path = Environment
                    .getExternalStorageDirectory()
                    + "/PIPCollage/"
                    + df.format(d) + ".jpeg";
            // FileOutputStream does not create directories, so PIPCollage must already exist under
            // external storage. Otherwise FileNotFoundException is caught and shown in a toast,
            // and the activity stays open.
            out = new FileOutputStream(path);
            // Quality 100 is the highest JPEG setting. JPEG stores no alpha, so transparent pixels
            // in the capture are not kept as transparency.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();

            File saved = new File(path);
            // The scan broadcast lets gallery apps list the new file without waiting for a full
            // media scan.
            Intent scanFileIntent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanFileIntent.setData(Uri.fromFile(saved));
            sendBroadcast(scanFileIntent);

            Toast.makeText(getApplicationContext(), "Image Saved in " + saved.getAbsolutePath(), Toast.LENGTH_LONG).show();

            Intent intent = new Intent(getApplicationContext(), ShareActivitySingle.class);
            intent.putExtra("ImagePath", path);
            startActivity(intent);
            finish();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the background category list, one CollageItem per icon in
     * CollageAssets.backgroundCategoryIcons, and binds it to categoryGrid. It also replaces the
     * click listeners on both shared grids, so the item grid always acts on the list of the
     * section populated last.
     */
    private void populateBackgroundCategory() {


        backgroundItems.clear();
        backgroundOptions.clear();

        // The ids are the positions written as strings, "0", "1" and so on. The category click
        // below goes by position, not by these ids.
        for (int i = 0; i < CollageAssets.backgroundCategoryIcons.length; i++) {
            backgroundItem = new CollageItem();

            backgroundItem.setIconId(CollageAssets.backgroundCategoryIcons[i]);
            backgroundItem.setEnabled(true);
            backgroundItem.setId("" + i);
            backgroundItems.add(backgroundItem);

        }

        categoryGrid.setAdapter(new CollageItemAdapter(getApplicationContext(), backgroundItems));
        categoryGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View view, int position, long id) {

                selectedIdText = view.findViewById(R.id.IDText);
                // backgroundOptions is emptied on every category tap, including the gallery and
                // color entries, so the item grid never keeps options from an earlier category.
                backgroundOptions.clear();

                // Category positions are fixed: 0 opens the gallery for a background photo, 1
                // opens the color picker, and 2 and 3 list bundled backgrounds. This order must
                // match CollageAssets.backgroundCategoryIcons.
                if (position == 0) {

                    // GalleryFinal is set up again before every open, with a new CoreConfig built
                    // from the shared configs.
                    coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                            .setFunctionConfig(functionConfig)
                            .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                            .build();

                    GalleryFinal.init(coreConfig);
                    // Uses backgroundPickRequestCode and backgroundPickCallback, so the result
                    // loads into blurImageView instead of replacing the main photo.
                    GalleryFinal.openGallerySingle(backgroundPickRequestCode, functionConfig, backgroundPickCallback);
                } else if (position == 1) {


                    // A picked color is applied by onColorSelected on this activity.
                    ColorPickerDialogFragment dialog = ColorPickerDialogFragment.newInstance(0, null, null, Color.BLACK, true);
                    dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
                    dialog.show(getFragmentManager(), "d");
                } else if (position == 2) {


                    // Category id "0" marks the first bundled set. Thumbnails and resources are
                    // read at the same index, so backgroundResources1 must be at least as long as
                    // backgroundThumbnails1.
                    for (int i = 0; i < CollageAssets.backgroundThumbnails1.length; i++) {

                        selectedBackgroundOption = new StickerItem();

                        selectedBackgroundOption.setCategoryId("0");
                        selectedBackgroundOption.setEnabled(true);
                        selectedBackgroundOption.setThumbnailId(CollageAssets.backgroundThumbnails1[i]);
                        selectedBackgroundOption.setResourceId(CollageAssets.backgroundResources1[i]);

                        backgroundOptions.add(selectedBackgroundOption);

                    }

                    // The switch to the item grid happens once, after the loop. If
                    // backgroundThumbnails1 were empty, the item grid would open empty.
                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), backgroundOptions));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);

                } else if (position == 3) {

                    for (int i = 0; i < CollageAssets.backgroundThumbnails2.length; i++) {

                        selectedBackgroundOption = new StickerItem();

                        selectedBackgroundOption.setCategoryId("1");
                        selectedBackgroundOption.setEnabled(true);
                        selectedBackgroundOption.setThumbnailId(CollageAssets.backgroundThumbnails2[i]);
                        selectedBackgroundOption.setResourceId(CollageAssets.backgroundResources2[i]);

                        backgroundOptions.add(selectedBackgroundOption);

                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), backgroundOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        itemGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View view, int position, long id) {
                // The options built above are all enabled, and any disabled option would be
                // ignored here. The chosen resource replaces whatever photo was in blurImageView,
                // while a color chosen earlier stays set as the view's background color
                // underneath.
                if (backgroundOptions.get(position).isEnabled()) {
                    blurImageView.setImageDrawable(null);
                    blurImageView.setImageResource(backgroundOptions.get(position).getResourceId());
                }
            }
        });
    }

    /**
     * Follows the background section's pattern, but draws into overlayImageView. Position 0 clears
     * the overlay with the none drawable, and positions 1 and 2 list the two bundled overlay sets.
     */
    private void populateOverlayCategory() {

        overlayItems.clear();
        overlayOptions.clear();

        for (int i = 0; i < CollageAssets.overlayCategoryIcons.length; i++) {

            overlayItem = new CollageItem();

            overlayItem.setIconId(CollageAssets.overlayCategoryIcons[i]);
            overlayItem.setEnabled(true);
            overlayItem.setId("" + i);
            overlayItems.add(overlayItem);
        }

        categoryGrid.setAdapter(new CollageItemAdapter(getApplicationContext(), overlayItems));
        categoryGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View view, int position, long id) {
                selectedIdText = view.findViewById(R.id.IDText);

                overlayOptions.clear();

                // Position 0 builds no option list, so the category grid stays on screen.
                if (position == 0) {

                    overlayImageView.setImageResource(R.drawable.none);

                } else if (position == 1) {

                    for (int i = 0; i < CollageAssets.overlayThumbnails1.length; i++) {
                        selectedOverlayOption = new StickerItem();

                        selectedOverlayOption.setCategoryId("0");
                        selectedOverlayOption.setEnabled(true);
                        selectedOverlayOption.setThumbnailId(CollageAssets.overlayThumbnails1[i]);
                        selectedOverlayOption.setResourceId(CollageAssets.overlayResources1[i]);

                        overlayOptions.add(selectedOverlayOption);

                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), overlayOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }

                } else if (position == 2) {

                    for (int i = 0; i < CollageAssets.overlayThumbnails2.length; i++) {

                        selectedOverlayOption = new StickerItem();

                        selectedOverlayOption.setCategoryId("1");
                        selectedOverlayOption.setEnabled(true);
                        selectedOverlayOption.setThumbnailId(CollageAssets.overlayThumbnails2[i]);
                        selectedOverlayOption.setResourceId(CollageAssets.overlayResources2[i]);

                        overlayOptions.add(selectedOverlayOption);

                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), overlayOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }

                }
            }
        });

        itemGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View view, int position, long id) {

                // Each tap replaces the previous overlay image, so only one overlay shows at a
                // time.
                if (overlayOptions.get(position).isEnabled()) {

                    overlayImageView.setImageResource(overlayOptions.get(position).getResourceId());
                }
            }
        });


    }

    /**
     * Follows the same pattern for stickers, with two bundled sets at positions 0 and 1. Unlike
     * the other sections, an item tap adds a new StickerView instead of replacing an image, so
     * stickers build up on the canvas.
     */
    private void populateStickerCategory() {

        stickerItems.clear();
        stickerOptions.clear();

        for (int i = 0; i < CollageAssets.stickerCategoryIcons.length; i++) {

            stickerItem = new CollageItem();

            stickerItem.setIconId(CollageAssets.stickerCategoryIcons[i]);
            stickerItem.setEnabled(true);
            stickerItem.setId("" + i);
            stickerItems.add(stickerItem);
        }

        categoryGrid.setAdapter(new CollageItemAdapter(getApplicationContext(), stickerItems));
        categoryGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View view, int position, long id) {
                selectedIdText = view.findViewById(R.id.IDText);

                stickerOptions.clear();

                if (position == 0) {

                    for (int i = 0; i < CollageAssets.stickerThumbnails1.length; i++) {
                        selectedStickerOption = new StickerItem();

                        selectedStickerOption.setCategoryId("0");
                        selectedStickerOption.setEnabled(true);
                        selectedStickerOption.setThumbnailId(CollageAssets.stickerThumbnails1[i]);
                        selectedStickerOption.setResourceId(CollageAssets.stickerResources1[i]);

                        stickerOptions.add(selectedStickerOption);

                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), stickerOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        Log.e("1", "1");
                    }

                } else if (position == 1) {

                    for (int i = 0; i < CollageAssets.stickerThumbnails2.length; i++) {

                        selectedStickerOption = new StickerItem();

                        selectedStickerOption.setCategoryId("1");
                        selectedStickerOption.setEnabled(true);
                        selectedStickerOption.setThumbnailId(CollageAssets.stickerThumbnails2[i]);
                        selectedStickerOption.setResourceId(CollageAssets.stickerResources2[i]);

                        stickerOptions.add(selectedStickerOption);

                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), stickerOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        Log.e("2", "2");

                    }

                }
            }
        });

        // Each tap clears focus on the existing stickers, creates a new StickerView that fills the
        // sticker layer, and decodes the full-size resource into it. The new view is then recorded
        // in stickers.
        itemGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View view, int position, long id) {
                clearStickerFocus();
                StickerView mStickerView = new StickerView(getApplicationContext());

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);

                stickerLayout.addView(mStickerView, params);

                mStickerView.setWaterMark(BitmapFactory.decodeResource(getResources(), stickerOptions.get(position).getResourceId()));
                stickers.add(mStickerView);

                // Removing the view from stickers keeps a deleted sticker out of later hit tests
                // and focus clearing.
                mStickerView.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
                    @Override
                    public void onStickerDelete(StickerView stickerView) {
                        if (stickers.contains(stickerView)) {
                            stickers.remove(stickerView);
                        }
                    }
                });

            }
        });
    }

    /**
     * Makes every sticker in the list unfocusable. It runs when a section opens, before a capture
     * for saving, before a sticker or text is added, on a tap on the background layer, and before
     * a touched sticker gets focus.
     */
    private void clearStickerFocus(){
        for (StickerView stickerView: stickers
                ) {

            stickerView.setFocusable(false);
        }
    }

    /**
     * Draws the view and its children into a new ARGB_8888 bitmap of the view's current size: a
     * 1080 by 1080 view takes 1080 × 1080 × 4 = 4,665,600 bytes. The view must already be laid
     * out, because createBitmap rejects a width or height of zero. Wrapping the bitmap in a
     * BitmapDrawable returns the same bitmap.
     */
    public Bitmap getViewBitmap(View v) {
        Bitmap bitmap;
        bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);

        return bd.getBitmap();
    }

    /**
     * Request code 1 ties the result to the text branch of onActivityResult. The fade pair
     * replaces the default transition for this start.
     */
    public void openTextEditor() {
        Intent intent = new Intent(getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * Dismissal needs no handling here, because the color only changes through onColorSelected.
     */
    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * Clears any photo from blurImageView, shows the chosen color as its background and keeps it
     * in selectedBlurColor. isBlurColorChanged records that the background is now a color; the
     * background photo callback resets it.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {

        blurImageView.setImageDrawable(null);
        blurImageView.setBackgroundColor(color);
        selectedBlurColor = color;
        isBlurColorChanged = true;
    }

    /**
     * Long-press menu for frames in blur mode. It offers filter editing, a new photo, blurring the
     * current photo into the background, deleting, and rotating.
     */
    public void showBlurOptionsDialog(int frameIndex) {

        List<String> optionsList = new ArrayList<>();
        optionsList.add("Edit");
        optionsList.add("Change");
        optionsList.add("Set as blur background");
        optionsList.add("Delete");
        optionsList.add("Rotate");

        final CharSequence[] items = optionsList.toArray(new String[optionsList.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cases follow the order of optionsList above. This dialog has the extra "Set
                // as blur background" entry, so Delete is 3 and Rotate is 4 here, but 2 and 3 in
                // showPhotoOptionsDialog. Adding or reordering entries means renumbering the
                // cases.
                switch (which) {
                    case 0:
                        // FilterActivity receives the working path. Its result comes back as
                        // request 11, which copies the edited file over the working copy.
                        Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                        intent.putExtra("image",tempImagePath);
                        Log.e("Path ONE", "" + tempImagePath);
                        startActivityForResult(intent, 11);

                    break;
                    case 1:
                        coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                .setFunctionConfig(functionConfig)
                                .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                                .build();

                        GalleryFinal.init(coreConfig);
                        // "Change" picks a new main photo through photoPickCallback, which rewrites
                        // the working copy.
                        GalleryFinal.openGallerySingle(photoPickRequestCode, functionConfig, photoPickCallback);
                        break;
                    case 2:
                        blurImageView.setImageDrawable(null);
                        // Blurs the working copy, including any filter edits, with the same
                        // settings as the automatic blur after loading.
                        Picasso.with(getApplicationContext()).load(new File(tempImagePath)).transform(new jp.wasabeef.picasso.transformations.BlurTransformation(getApplicationContext(), 5, 5)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImageView);
                        break;
                    case 3:
                        // Delete only swaps the view for the select button. The working file stays
                        // until a new pick rewrites it.
                        mainImageView.setVisibility(View.GONE);
                        mainSelectButton.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        // Rotates in 90-degree steps and wraps around: from 270, (270 + 90) % 360
                        // gives 0.
                        int rotation = ((mainImageView.getOrientation() + 90) % 360);
                        mainImageView.setOrientation(rotation);
                        break;
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Long-press menu for frames without blur. It has the same entries as the blur dialog minus
     * the blur option, and handles them the same way.
     */
    public void showPhotoOptionsDialog(int frameIndex) {

        List<String> optionsList = new ArrayList<>();
        optionsList.add("Edit");
        optionsList.add("Change");
        optionsList.add("Delete");
        optionsList.add("Rotate");

        final CharSequence[] items = optionsList.toArray(new String[optionsList.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                        intent.putExtra("image",tempImagePath);
                        Log.e("Path ONE", "" + tempImagePath);
                        startActivityForResult(intent, 11);

                        break;
                    case 1:

                        coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                .setFunctionConfig(functionConfig)
                                .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                                .build();

                        GalleryFinal.init(coreConfig);
                        // As in the blur dialog, "Change" goes through photoPickCallback and
                        // rewrites the working copy.
                        GalleryFinal.openGallerySingle(photoPickRequestCode, functionConfig, photoPickCallback);
                        break;
                    case 2:
                        mainImageView.setVisibility(View.GONE);
                        mainSelectButton.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        int rotation = ((mainImageView.getOrientation() + 90) % 360);
                        mainImageView.setOrientation(rotation);
                        break;
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Runs before any child view sees the touch. On each press it maps the point into the sticker
     * layer, which it takes to be centred vertically on the screen. The sticker whose content
     * rectangle holds the point gets focus and is raised above its siblings. The event always goes
     * on to super, so the views underneath still receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            // On a screen 1920 pixels tall with a layer 1080 pixels tall, the offset is 960 − 540
            // = 420, so a press at screen y 500 becomes layer y 80. x is used unchanged.
            int y = (int) ev.getY() - (screenHeight / 2 - stickerLayout.getHeight() / 2);

            for (StickerView stickerView : stickers) {
                // If several stickers hold the point, each match clears the others' focus in turn,
                // so the last matching sticker in the list ends up focused.
                if (stickerView.getContentRect().contains(x, y)) {
                    clearStickerFocus();
                    stickerView.setFocusable(true);
                    stickerView.bringToFront();

                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Acts only on RESULT_OK, for three request codes. Code 1 adds a text sticker, code 10 loads
     * an image URI into blurImageView, and code 11 copies a filtered image over the working copy
     * and reloads it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {

            if (requestCode == 1) {

                if (resultCode == RESULT_OK) {

                    clearStickerFocus();
                    // The text editor returns its rendered text as encoded image bytes in the
                    // Bitmap extra. Bytes that do not decode give null and no sticker is added,
                    // but the bar is still reset below.
                    byte[] byteArray = data.getByteArrayExtra("Bitmap");
                    Bitmap textBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

                    if (textBitmap != null) {

                        StickerView mStickerView = new StickerView(getApplicationContext());

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                        params.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);

                        stickerLayout.addView(mStickerView, params);

                        mStickerView.setWaterMark(textBitmap);
                        stickers.add(mStickerView);

                        mStickerView.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
                            @Override
                            public void onStickerDelete(StickerView stickerView) {
                                if (stickers.contains(stickerView)) {
                                    stickers.remove(stickerView);
                                }
                            }
                        });
                    }

                    // After the text editor returns, the tab bar is fully closed and all section
                    // lists are empty, the same reset that onPause and onResume perform.
                    cardUnselect1.setVisibility(View.VISIBLE);
                    cardUnselect2.setVisibility(View.VISIBLE);
                    cardUnselect3.setVisibility(View.VISIBLE);
                    cardUnselect4.setVisibility(View.VISIBLE);
                    backgroundOptions.clear();
                    backgroundItems.clear();
                    overlayOptions.clear();
                    overlayItems.clear();
                    stickerOptions.clear();
                    stickerItems.clear();
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);
                }
            } else if (requestCode == 10) {
                if (resultCode == RESULT_OK) {
                    Uri imageUri = Uri.parse(data.getStringExtra("ImageUri"));

                    blurImageView.setImageDrawable(null);
                    blurImageView.setImageURI(imageUri);
                }
            } else if (requestCode == 11) {

                if (resultCode == RESULT_OK) {
                    Uri imageUri = Uri.parse(data.getStringExtra("ImageUri"));

                    // The returned URI is read as a file path. The edited file is copied over the
                    // working path so that later blurs, edits and saves use it; if the copy fails,
                    // the view reloads the unchanged working copy.
                    File src = new File(imageUri.getPath());
                    File dst = new File(tempImagePath);
                    try {
                        cn.finalteam.a.b.FileUtils.copy(src, dst);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Reloading the same path goes through the listener attached in CopyImageTask,
                    // which blurs the photo again in blur mode.
                    mainImageView.setImage(ImageSource.uri(tempImagePath));
                }
            }
        }
    }

    /**
     * While isSaved is false, back opens a warning dialog instead of leaving. Save writes the
     * collage the same way saveCollage does, then turns the dialog into a success dialog with
     * Share and Not now; Exit goes to MainActivity. Each way out finishes this activity and starts
     * loading an interstitial, which the listener set in onCreate shows once it loads.
     */
    @Override
    public void onBackPressed() {

        if (!isSaved) {
            new SweetAlertDialog(OneCollageFrame.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file! Ads will be displayed. ")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick (final SweetAlertDialog sDialog) {

                            clearStickerFocus();

                            Bitmap bitmap = getViewBitmap(fullImageLayout);

                            Date date = new Date();
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            // path is final so the Share listener below can pass it to
                            // ShareActivitySingle.
                            final String path = Environment
                                    .getExternalStorageDirectory()
                                    + "/PIPCollage/"
                                    + df.format(date) + ".jpeg";
                            FileOutputStream out = null;
                            try {
                                out = new FileOutputStream(path);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                                // On failure the dialog stays open with its Save and Exit buttons,
                                // so the user can try again or leave.
                                return;
                            }
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            File saved = new File(path);
                            Intent scanFileIntent = new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            scanFileIntent.setData(Uri.fromFile(saved));
                            sendBroadcast(scanFileIntent);
                            Toast.makeText(getApplicationContext(), "Image Saved in " + saved.getAbsolutePath(), Toast.LENGTH_LONG).show();

                            // The same dialog object is reused with new text, new buttons and the
                            // success type, so no second dialog is stacked on top.
                            sDialog.setTitleText("Image Saved")
                                    .setContentText("Share Image? Ads will be displayed.")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlert) {

                                            // finish only schedules the close, so the share screen
                                            // still starts and the ad still loads below.
                                            OneCollageFrame.this.finish();
                                            sDialog.cancel();

                                            Intent intent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            intent.putExtra("ImagePath", path);
                                            startActivity(intent);
                                            interstitialAd.loadAd();

                                        }
                                    })
                                    .setCancelText("Not now")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlert) {
                                            sweetAlert.dismiss();
                                            OneCollageFrame.this.finish();

                                            Intent intent = new Intent(OneCollageFrame.this, MainActivity.class);
                                            startActivity(intent);
                                            interstitialAd.loadAd();
                                        }
                                    })
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        }
                    })
                    .setCancelText("Exit")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlert) {
                            sweetAlert.dismiss();
                            OneCollageFrame.this.finish();

                            Intent intent = new Intent(OneCollageFrame.this, MainActivity.class);
                            startActivity(intent);
                            interstitialAd.loadAd();

                        }
                    })
                    .show();
        }
    }

    /**
     * Order matters here. The window feature and the fullscreen flag are set before
     * setContentView, because a window feature cannot be requested after content is added. The
     * layout must be set before findViews, and findViews must run before setupClickListeners and
     * every listener that follows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // Position picks one of eight layouts and defaults to 0 when the extra is missing. A value
        // outside 0 to 7 throws ArrayIndexOutOfBoundsException here.
        setContentView(frameLayoutIds[getIntent().getIntExtra("Position", 0)]);
        isBlurMode = blurDefaults[getIntent().getIntExtra("Position", 0)];
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");

        findViews();
        setupClickListeners();

        // The banner listener ignores every event, and loading starts right away.
        bannerAd = new AdView(this, getResources().getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);
        bannerAd.setAdListener(new AdListener() {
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
        bannerAd.loadAd();

        interstitialAd = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.full_screen_ad_unit_id));
        // onAdLoaded shows the interstitial as soon as it arrives, so each loadAd call in the back
        // dialog leads to an ad on screen once loading completes. The other callbacks do nothing.
        interstitialAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onError(com.facebook.ads.Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
        });

        originalImagePath = getIntent().getStringExtra("Path");
        // This is set before any picker can run, because photoPickCallback compares against this
        // value.
        photoPickRequestCode = 1000;
        backgroundBlurLayer.setImageResource(CollageAssets.defaultBlurBackground);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenHeight = displayMetrics.heightPixels;

        // Tapping the background layer clears focus from every sticker.
        backgroundBlurLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearStickerFocus();
            }
        });

        // Reads the same blurDefaults entry as isBlurMode above, so frames without blur hide
        // backgroundLayout.
        if (!blurDefaults[getIntent().getIntExtra("Position", 0)]) {

            backgroundLayout.setVisibility(View.GONE);
        }

        // The copy starts before the gallery configs are built. That is fine, because the task
        // uses only the paths, the views and isBlurMode, which are all set by now.
        CopyImageTask copyImageTask = new CopyImageTask();
        copyImageTask.execute();
        // All select cards start hidden, so the bar opens with every tab closed.
        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);

        galleryImages = new ArrayList<>();
        galleryImages.clear();

        // The theme and function configs are built once here and reused by every gallery open.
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

        stickerAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        optionAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        backgroundAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        overlayAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);

        // The select button shows while the frame has no photo. Tapping it opens the gallery for a
        // main photo, handled by photoPickCallback.
        mainSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                        .build();

                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(photoPickRequestCode, functionConfig, photoPickCallback);


            }
        });

        // A long press on the photo opens the options dialog that matches the frame's blur mode.
        final GestureDetector gestureDetector = new GestureDetector(OneCollageFrame.this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {

                if (isBlurMode) {

                    showBlurOptionsDialog(0);
                } else {

                    showPhotoOptionsDialog(0);
                }
            }
        });

        // The detector's result is returned, and the simple listener reports a press as not
        // consumed. The image view's own touch handling, its pan and zoom, therefore still gets
        // the touch while the detector watches for a long press.
        mainImageView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });
    }

    /**
     * The save menu's item is handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    /**
     * The save item calls saveCollage, and every other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = false;
        switch (item.getItemId()) {

            case R.id.save:
                saveCollage();
                break;
            default:
                returnVal = super.onOptionsItemSelected(item);
                break;
        }
        return returnVal;
    }

    /**
     * Closes the tab bar and empties all section lists before the activity leaves the foreground.
     * The gallery, filter and text screens therefore return to a closed bar.
     */
    @Override
    protected void onPause() {

        cardUnselect1.setVisibility(View.VISIBLE);
        cardUnselect2.setVisibility(View.VISIBLE);
        cardUnselect3.setVisibility(View.VISIBLE);
        cardUnselect4.setVisibility(View.VISIBLE);

        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);
        backgroundOptions.clear();
        backgroundItems.clear();
        overlayOptions.clear();
        overlayItems.clear();
        stickerOptions.clear();
        stickerItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }

    /**
     * Repeats the onPause reset, so the bar is closed on first display as well as after returning.
     * onActivityResult is delivered before this runs.
     */
    @Override
    protected void onResume() {

        cardUnselect1.setVisibility(View.VISIBLE);
        cardUnselect2.setVisibility(View.VISIBLE);
        cardUnselect3.setVisibility(View.VISIBLE);
        cardUnselect4.setVisibility(View.VISIBLE);

        cardSelect1.setVisibility(View.GONE);
        cardSelect2.setVisibility(View.GONE);
        cardSelect3.setVisibility(View.GONE);
        cardSelect4.setVisibility(View.GONE);
        backgroundOptions.clear();
        backgroundItems.clear();
        overlayOptions.clear();
        overlayItems.clear();
        stickerOptions.clear();
        stickerItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The banner goes with the screen that holds it.
        bannerAd.destroy();
        super.onDestroy();
    }
}
