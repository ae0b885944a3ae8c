/*
 * Builds a six-photo collage on one of eight frame layouts, picked by the Position extra, and
 * exports it as a JPEG. At startup, each incoming photo path is copied into a fixed per-slot temp
 * file, and each slot's zoomable view shows that file. Later gallery picks, filter edits and the
 * blur option read or write those same temp files, so tempImagePaths is the state that ties
 * loading, editing and saving together. Four bottom cards switch one shared pair of category and
 * item grids between background, overlay, sticker and text modes, and each load method rebinds the
 * grids' click listeners. Stickers and text become StickerView children tracked in stickerViews,
 * and their focus is cleared before the frame layout is drawn to a bitmap and written out.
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
 * Collage screen that places up to six photos in one of eight frame layouts, over a background
 * layer and under an overlay, stickers and text, then saves the result as a JPEG. It also receives
 * the colour picker's result through onColorSelected and onDialogDismissed.
 */
public class SixCollageFrame extends AppCompatActivity implements ColorPickerDialogFragment.ColorPickerDialogListener {

    /**
     * Background layer behind the photos; gallery picks, preset backgrounds, the colour picker and
     * the blur option all draw into it. Being static, it holds whichever view the most recent
     * bindViews call found.
     */
    private static ImageView blurImage;
    /**
     * Placeholder for slot 1 while it has no photo. It swaps visibility with photoView1, and
     * tapping it opens a gallery pick for the slot. The next five fields play the same role for
     * slots 2 to 6.
     */
    private static ImageView select1Image;
    private static ImageView select2Image;
    private static ImageView select3Image;
    private static ImageView select4Image;
    private static ImageView select5Image;
    private static ImageView select6Image;
    /**
     * Single overlay image drawn above the photos. Picking an overlay item replaces its drawable,
     * and overlay category 0 sets the none drawable.
     */
    private static ImageView overlayImage;
    /**
     * Shown only while itemGrid is up. A tap returns to the category grid of whichever mode's
     * select card is visible.
     */
    private static ImageView backButton;
    /**
     * Request code for picking a background photo through pickCallback. It must stay distinct from
     * the slot codes 1000 to 6000 and from the activity result codes 1 and 10 to 16.
     */
    private static int galleryRequestCode = 150;
    /**
     * Cards come in pairs: the unselect card is the idle tab and the select card its highlighted
     * twin. Mode state lives only in which select card is visible, and the click handlers show one
     * select card while hiding the others.
     */
    LinearLayout unselectCard1;
    LinearLayout unselectCard2;
    LinearLayout unselectCard3;
    LinearLayout unselectCard4;
    /**
     * Bottom image layer, given the default blur background in onCreate. Tapping it clears sticker
     * focus.
     */
    ImageView backgroundBlurLayer;
    /**
     * Gallery request codes for slots 1 to 6, set to 1000 to 6000 in onCreate before any gallery
     * can open. galleryCallback compares the returned code with each to choose the slot.
     */
    Integer requestId1;
    Integer requestId2;
    Integer requestId3;
    Integer requestId4;
    Integer requestId5;
    Integer requestId6;
    /**
     * Rebuilt and passed to GalleryFinal.init right before each gallery open in this class, so the
     * library uses this activity's loader, theme and function settings.
     */
    cn.finalteam.galleryfinal.CoreConfig coreConfig;
    ImageLoader imageLoader;
    PauseOnScrollListener pauseOnScrollListener;
    ThemeConfig galleryTheme;
    FunctionConfig functionConfig;
    /**
     * Source photo paths from the Path extra. Entry i is copied into slot i, so the array must
     * hold at most six entries, matching tempImagePaths.
     */
    String[] imagePaths;
    LinearLayout bannerContainer;
    /**
     * Parent of every StickerView added from the sticker grid or returned from the text screen.
     */
    FrameLayout stickerLayout;
    FrameLayout textLayout;
    /**
     * Icons inside the four cards that the jump animations play on as cards change state.
     */
    ImageView withoutTextSticker;
    ImageView withTextSticker;
    ImageView withoutTextBackground;
    ImageView withTextBackground;
    ImageView withoutTextOverlay;
    /**
     * Banner placed in banner_container in onCreate and destroyed in onDestroy.
     */
    private AdView bannerAd;
    /**
     * Created in onCreate but loaded only from the back-dialog exits; its onAdLoaded callback
     * shows it.
     */
    private InterstitialAd interstitialAd;
    ImageView withTextOverlay;
    /**
     * Four separate instances of the same anim_jump resource, one per card, so each card can
     * animate on its own. jumpAnim4 also carries the listener that opens the text screen.
     */
    Animation jumpAnim1;
    Animation jumpAnim2;
    Animation jumpAnim3;
    Animation jumpAnim4;
    /**
     * Display height in pixels, used by dispatchTouchEvent to shift touches into sticker layout
     * coordinates.
     */
    int screenHeight;
    /**
     * Shared by background, overlay and sticker modes. Each load method replaces its adapter and
     * its click listener, so the last mode loaded decides what a tap does.
     */
    private TwoWayGridView categoryGrid;
    /**
     * Grid of items inside one category, shown in place of categoryGrid. Its click listener is
     * also replaced by each mode's load method.
     */
    private TwoWayGridView itemGrid;
    /**
     * Reused holder for the latest gallery result. Both callbacks clear it, copy the result in and
     * read only the first entry, because each pick is single selection.
     */
    private List<PhotoInfo> selectedPhotos;
    /**
     * Zoomable views for slots 1 to 6. Each shows its slot's temp file and swaps visibility with
     * its placeholder image.
     */
    SubsamplingScaleImageView photoView1;
    SubsamplingScaleImageView photoView2;
    SubsamplingScaleImageView photoView3;
    SubsamplingScaleImageView photoView4;
    SubsamplingScaleImageView photoView5;
    SubsamplingScaleImageView photoView6;
    /**
     * Whole collage area; saving draws this layout into a bitmap at its on-screen size.
     */
    RelativeLayout fullImageLayout;
    /**
     * Last colour returned by the picker. colorChanged is set to true when that colour becomes the
     * background and back to false when a gallery photo replaces it.
     */
    int backgroundColor = 0;
    Boolean colorChanged = false;
    /**
     * Scratch references reused while building the grid lists; after each loop only the list
     * entries matter.
     */
    CollageItem backgroundCategory;
    CollageItem overlayCategory;
    CollageItem stickerCategory;
    StickerItem backgroundItem;
    StickerItem overlayItem;
    StickerItem stickerItem;
    TextView idText;
    /**
     * onBackPressed shows its save or exit dialog only while this is false.
     */
    Boolean saved = false;
    Toolbar toolbar;
    /**
     * Progress overlay with two turning gears. It is visible from LoadImagesTask's start until the
     * last slot's image loads or fails.
     */
    RelativeLayout processLayout;
    ImageView bigGear;
    ImageView smallGear;
    LinearLayout selectCard1;
    LinearLayout selectCard2;
    LinearLayout selectCard3;
    LinearLayout selectCard4;
    /**
     * Eight frame layouts. onCreate indexes this array with the Position extra, so that value must
     * be 0 to 7; without the extra it is 0.
     */
    public Integer[] layoutIds = {R.layout.six_collage_frame1, R.layout.six_collage_frame2,
            R.layout.six_collage_frame3, R.layout.six_collage_frame4, R.layout.six_collage_frame5,
            R.layout.six_collage_frame6, R.layout.six_collage_frame7, R.layout.six_collage_frame8};
    /**
     * Category and item lists for the three grid modes: each category list feeds categoryGrid and
     * each item list feeds itemGrid. They are emptied on pause, on resume and after the text
     * screen returns.
     */
    private ArrayList<CollageItem> backgroundGridItems = new ArrayList<>();
    private ArrayList<StickerItem> backgroundItems = new ArrayList<>();
    private ArrayList<CollageItem> overlayGridItems = new ArrayList<>();
    private ArrayList<StickerItem> overlayItems = new ArrayList<>();
    private ArrayList<CollageItem> stickerGridItems = new ArrayList<>();
    private ArrayList<StickerItem> stickerItems = new ArrayList<>();
    /**
     * Fixed temp file per slot, where slot i maps to IMG(i+1).jpeg in the .pipcollagetemp folder
     * on external storage. The startup copy, gallery picks, filter edits and the blur option all
     * use these same paths.
     */
    String[] tempImagePaths = {(Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG1.jpeg"), (Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG2.jpeg"), (Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG3.jpeg"), (Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG4.jpeg"), (Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG5.jpeg"), (Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG6.jpeg")};
    /**
     * Every sticker or text view currently on the sticker layout. Views leave the list through
     * their delete listener, and the list drives hit testing and focus clearing.
     */
    List<StickerView> stickerViews = new ArrayList<>();
    /**
     * Handles single-photo gallery picks for the six slots. It decodes the chosen file, re-encodes
     * it as JPEG into the slot's temp file, then points the slot's view at that file.
     */
    private GalleryFinal.OnHanlderResultCallback galleryCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Gallery failures only show the library's message; the slot keeps what it had.
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            FileOutputStream outputStream = null;
            // Only the first entry is used, since every pick here is opened with
            // openGallerySingle.
            selectedPhotos.clear();
            selectedPhotos.addAll(resultList);
            String imgPath = selectedPhotos.get(0).getPhotoPath();

            // requestCode is an int and requestId1 an Integer, so the comparison unboxes. For
            // example, a pick for slot 3 returns 3000 and falls through to the requestId3 branch.
            if (requestCode == requestId1) {
                if (resultList != null) {
                    // Decoding to a Bitmap and compressing it back out means the temp file is
                    // always JPEG, whatever the source format. A null bitmap means the file could
                    // not be decoded, and the slot is left unchanged.
                    Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The temp folder is created on demand. mkdir makes only the last path level,
                    // so external storage itself must be present.
                    String path = Environment.getExternalStorageDirectory()
                            + File.separator + ".pipcollagetemp";
                    File destDir = new File(path);
                    if (!destDir.exists()) {
                        destDir.mkdir();
                    }
                    File destFile = new File(path + File.separator + "IMG1.jpeg");
                    try {
                        outputStream = new FileOutputStream(destFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Quality 100 is the top JPEG setting. The temp file then holds this
                    // re-encoded copy, not the original bytes.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The placeholder hides and the zoomable view shows. recycle drops the view's
                    // previous image and state before the new source is set.
                    select1Image.setVisibility(View.GONE);
                    photoView1.setVisibility(View.VISIBLE);
                    photoView1.recycle();
                    photoView1.setImage(ImageSource.uri(tempImagePaths[0]));
                }

            } else if (requestCode == requestId2) {
                // Slots 2 to 6 repeat the slot 1 steps, each with its own temp file, placeholder
                // and view.
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String path = Environment.getExternalStorageDirectory()
                            + File.separator + ".pipcollagetemp";
                    File destDir = new File(path);
                    if (!destDir.exists()) {
                        destDir.mkdir();
                    }
                    File destFile = new File(path + File.separator + "IMG2.jpeg");
                    try {
                        outputStream = new FileOutputStream(destFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    select2Image.setVisibility(View.GONE);
                    photoView2.setVisibility(View.VISIBLE);
                    photoView2.recycle();
                    photoView2.setImage(ImageSource.uri(tempImagePaths[1]));
                }
            } else if (requestCode == requestId3) {
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String path = Environment.getExternalStorageDirectory()
                            + File.separator + ".pipcollagetemp";
                    File destDir = new File(path);
                    if (!destDir.exists()) {
                        destDir.mkdir();
                    }
                    File destFile = new File(path + File.separator + "IMG3.jpeg");
                    try {
                        outputStream = new FileOutputStream(destFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    select3Image.setVisibility(View.GONE);
                    photoView3.setVisibility(View.VISIBLE);
                    photoView3.recycle();
                    photoView3.setImage(ImageSource.uri(tempImagePaths[2]));
                }
            } else if (requestCode == requestId4) {
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String path = Environment.getExternalStorageDirectory()
                            + File.separator + ".pipcollagetemp";
                    File destDir = new File(path);
                    if (!destDir.exists()) {
                        destDir.mkdir();
                    }
                    File destFile = new File(path + File.separator + "IMG4.jpeg");
                    try {
                        outputStream = new FileOutputStream(destFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    select4Image.setVisibility(View.GONE);
                    photoView4.setVisibility(View.VISIBLE);
                    photoView4.recycle();
                    photoView4.setImage(ImageSource.uri(tempImagePaths[3]));
                }
            } else if (requestCode == requestId5) {
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String path = Environment.getExternalStorageDirectory()
                            + File.separator + ".pipcollagetemp";
                    File destDir = new File(path);
                    if (!destDir.exists()) {
                        destDir.mkdir();
                    }
                    File destFile = new File(path + File.separator + "IMG5.jpeg");
                    try {
                        outputStream = new FileOutputStream(destFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    select5Image.setVisibility(View.GONE);
                    photoView5.setVisibility(View.VISIBLE);
                    photoView5.recycle();
                    photoView5.setImage(ImageSource.uri(tempImagePaths[4]));
                }
            } else if (requestCode == requestId6) {
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String path = Environment.getExternalStorageDirectory()
                            + File.separator + ".pipcollagetemp";
                    File destDir = new File(path);
                    if (!destDir.exists()) {
                        destDir.mkdir();
                    }
                    File destFile = new File(path + File.separator + "IMG6.jpeg");
                    try {
                        outputStream = new FileOutputStream(destFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    select6Image.setVisibility(View.GONE);
                    photoView6.setVisibility(View.VISIBLE);
                    photoView6.recycle();
                    photoView6.setImage(ImageSource.uri(tempImagePaths[5]));
                }
            }
        }
    };
    /**
     * Handles the background photo pick. It loads the chosen file into blurImage and marks the
     * background as no longer a plain colour.
     */
    private GalleryFinal.OnHanlderResultCallback pickCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {

            selectedPhotos.clear();
            selectedPhotos.addAll(resultList);
            String imgPath = selectedPhotos.get(0).getPhotoPath();

            // Only the background request code is acted on here; any other code is ignored.
            if (requestCode == galleryRequestCode) {
                if (resultList != null) {
                    // With MemoryPolicy.NO_CACHE, Picasso neither reads from nor stores in its
                    // memory cache for this load. A full photo is therefore not kept there, and a
                    // re-picked path is decoded afresh.
                    Picasso.with(getApplicationContext()).load(new File(imgPath)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImage);
                    colorChanged = false;
                }
            }
        }
    };

    /**
     * Rotates slot index (0 to 5) by a quarter turn by stepping the view's orientation. The values
     * run 0, 90, 180, 270, then back to 0, because 270 + 90 = 360 and 360 % 360 = 0.
     */
    private void rotateImage(int index) {
        SubsamplingScaleImageView[] scaleViews = {photoView1, photoView2, photoView3, photoView4, photoView5, photoView6};
        int rotate = scaleViews[index].getOrientation();
        rotate = (rotate + 90) % 360;
        scaleViews[index].setOrientation(rotate);
    }

    /**
     * Wires the back button and the eight mode cards. Select cards close their mode, unselect
     * cards open one, and the back button reads which select card is visible to know what to
     * reload.
     */
    private void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The visible select card tells which mode's categories to reload when leaving the
                // item grid.
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadBackgroundCategories();
                } else if (selectCard2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadOverlayCategories();
                } else if (selectCard3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    loadStickerCategories();
                }
            }
        });

        // Tapping a highlighted card closes its mode: all idle cards come back and both grids
        // hide, so no select card stays visible.
        selectCard1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                withoutTextBackground.startAnimation(jumpAnim1);
                selectCard1.setVisibility(View.GONE);
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);

                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);

            }
        });

        // Same close behaviour for the overlay card.
        selectCard2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                withoutTextOverlay.startAnimation(jumpAnim2);
                selectCard2.setVisibility(View.GONE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);

                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);

            }
        });

        // Same close behaviour for the sticker card.
        selectCard3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                withoutTextSticker.startAnimation(jumpAnim3);
                selectCard3.setVisibility(View.GONE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);

                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);

            }
        });

        // Opens background mode. Any other selected card plays its closing animation, this card's
        // select twin appears, background categories load into categoryGrid, and the other select
        // cards hide.
        unselectCard1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only a card that is currently selected gets the closing animation, so opening a
                // mode from idle animates just this card.
                if (selectCard2.getVisibility() == View.VISIBLE) {
                    withoutTextOverlay.startAnimation(jumpAnim2);
                }

                if (selectCard3.getVisibility() == View.VISIBLE) {
                    withoutTextSticker.startAnimation(jumpAnim3);
                }
                withTextBackground.startAnimation(jumpAnim1);
                unselectCard1.setVisibility(View.GONE);
                selectCard1.setVisibility(View.VISIBLE);

                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                loadBackgroundCategories();

                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);

                selectCard2.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);

                // Sticker focus is cleared so no sticker stays selected while another mode is in
                // use.
                clearStickerFocus();
            }
        });

        // Opens overlay mode the same way, animating any other selected card as it closes.
        unselectCard2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                withoutTextOverlay.startAnimation(jumpAnim2);

                if (selectCard1.getVisibility() == View.VISIBLE) {
                    withoutTextBackground.startAnimation(jumpAnim1);
                }

                if (selectCard3.getVisibility() == View.VISIBLE) {
                    withoutTextSticker.startAnimation(jumpAnim3);
                }

                withTextOverlay.startAnimation(jumpAnim2);
                unselectCard2.setVisibility(View.GONE);
                selectCard2.setVisibility(View.VISIBLE);

                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                loadOverlayCategories();

                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);

                selectCard1.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);

                clearStickerFocus();
            }
        });

        // Opens sticker mode the same way. Items picked here add new stickers instead of replacing
        // a layer.
        unselectCard3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                withTextSticker.startAnimation(jumpAnim3);

                if (selectCard1.getVisibility() == View.VISIBLE) {
                    withoutTextBackground.startAnimation(jumpAnim1);
                }

                if (selectCard2.getVisibility() == View.VISIBLE) {
                    withoutTextOverlay.startAnimation(jumpAnim2);
                }
                unselectCard3.setVisibility(View.GONE);
                selectCard3.setVisibility(View.VISIBLE);

                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                loadStickerCategories();

                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);

                selectCard2.setVisibility(View.GONE);
                selectCard1.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);

                clearStickerFocus();
            }
        });

        // Text mode has no grid. Once the jump animation ends, the other modes close and
        // TextFormatActivity opens, whose result comes back as request code 1.
        unselectCard4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                unselectCard4.startAnimation(jumpAnim4);
                // The work waits for onAnimationEnd so the jump finishes before the text screen
                // covers this one.
                jumpAnim4.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Leaves the grid state tidy if both grids happen to be visible, keeping
                        // categories on top.
                        if (itemGrid.getVisibility() == View.VISIBLE && categoryGrid.getVisibility() == View.VISIBLE) {
                            itemGrid.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);
                            categoryGrid.setVisibility(View.VISIBLE);
                        }

                        unselectCard2.setVisibility(View.VISIBLE);
                        unselectCard3.setVisibility(View.VISIBLE);
                        unselectCard1.setVisibility(View.VISIBLE);

                        selectCard2.setVisibility(View.GONE);
                        selectCard3.setVisibility(View.GONE);
                        selectCard1.setVisibility(View.GONE);

                        openTextFormat();
                        clearStickerFocus();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });


            }
        });
    }

    /**
     * Finds every view in the inflated frame layout, so it must run after setContentView. Each of
     * the eight frame layouts has to contain all these ids, or the later calls on these fields
     * fail.
     */
    private void bindViews() {
        photoView1 = (SubsamplingScaleImageView) findViewById(R.id.img_main1);
        photoView2 = (SubsamplingScaleImageView) findViewById(R.id.img_main2);
        photoView3 = (SubsamplingScaleImageView) findViewById(R.id.img_main3);
        photoView4 = (SubsamplingScaleImageView) findViewById(R.id.img_main4);
        photoView5 = (SubsamplingScaleImageView) findViewById(R.id.img_main5);
        photoView6 = (SubsamplingScaleImageView) findViewById(R.id.img_main6);
        blurImage = (ImageView) findViewById(R.id.img_blur);
        select1Image = (ImageView) findViewById(R.id.img_main_select1);
        select2Image = (ImageView) findViewById(R.id.img_main_select2);
        select3Image = (ImageView) findViewById(R.id.img_main_select3);
        select4Image = (ImageView) findViewById(R.id.img_main_select4);
        select5Image = (ImageView) findViewById(R.id.img_main_select5);
        select6Image = (ImageView) findViewById(R.id.img_main_select6);
        overlayImage = (ImageView) findViewById(R.id.Overlay);
        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        backButton = (ImageView) findViewById(R.id.back);
        fullImageLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);
        selectCard1 = (LinearLayout) findViewById(R.id.card_view_select1);
        selectCard2 = (LinearLayout) findViewById(R.id.card_view_select2);
        selectCard3 = (LinearLayout) findViewById(R.id.card_view_select3);
        selectCard4 = (LinearLayout) findViewById(R.id.card_view_select4);
        unselectCard1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
        unselectCard2 = (LinearLayout) findViewById(R.id.card_view_unselect2);
        unselectCard3 = (LinearLayout) findViewById(R.id.card_view_unselect3);
        unselectCard4 = (LinearLayout) findViewById(R.id.card_view_unselect4);
        backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);
        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGear = (ImageView) findViewById(R.id.bigGear);
        smallGear = (ImageView) findViewById(R.id.smallGear);
        bannerContainer = (LinearLayout) findViewById(R.id.BannerAd);
        withoutTextSticker = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        withTextSticker = (ImageView) findViewById(R.id.ImageWithTextSticker);
        withoutTextBackground = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        withTextBackground = (ImageView) findViewById(R.id.ImageWithTextBackground);
        withoutTextOverlay = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        withTextOverlay = (ImageView) findViewById(R.id.ImageWithTextOverlay);
    }

    /**
     * Saves the visible collage as a JPEG in PIPCollage on external storage, asks the media
     * scanner to index it, opens the share screen and closes this activity. If the folder does not
     * exist, FileOutputStream throws FileNotFoundException, which a toast reports, and the activity
     * stays open.
     */
    private void saveCollage() {
        // Focus is cleared before the capture so the saved image shows every sticker in its
        // unfocused state.
        clearStickerFocus();
        Bitmap bitmap = null;
        FileOutputStream outputStream = null;
        try {
            bitmap = captureView(fullImageLayout);
            Date date = new Date();
            String name;
            // Names the file by the current time to the second. Two saves within one second get
            // the same name, and the later one overwrites the earlier.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            name = formatter.format(date);
            String path = Environment.getExternalStorageDirectory() + "/PIPCollage/" + name + ".jpeg";
            outputStream = new FileOutputStream(path);
            // Quality 100 is the top JPEG setting. The bitmap holds the layout's full pixel size,
            // so the file matches the on-screen collage.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
            File file = new File(path);

            // The media scanner broadcast makes the new file show up in gallery apps without
            // waiting for a full rescan.
            Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri fileContentUri = Uri.fromFile(file);
            mediaScannerIntent.setData(fileContentUri);
            sendBroadcast(mediaScannerIntent);
            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            Intent shareIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
            shareIntent.putExtra("ImagePath", path);
            startActivity(shareIntent);

            // finish runs after starting the share screen, so back from sharing does not return to
            // this editor.
            finish();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            // An IOException from close skips the scan, toast, share and finish steps, leaving the
            // user on this screen with no message.
            e.printStackTrace();
        }

    }

    /**
     * Fills categoryGrid with one cell per background category icon and binds both grids for
     * background mode. Cell 0 picks a photo and cell 1 opens the colour picker. Cells 2 and 3 list
     * presets in itemGrid, and any later cell does nothing.
     */
    private void loadBackgroundCategories() {
        backgroundGridItems.clear();
        backgroundItems.clear();
        for (int i = 0; i < CollageAssets.backgroundCategoryIcons.length; i++) {
            backgroundCategory = new CollageItem();
            backgroundCategory.setIconId(CollageAssets.backgroundCategoryIcons[i]);
            backgroundCategory.setEnabled(true);
            // The id is the cell index as text; for example, the third icon gets "2".
            backgroundCategory.setId(i + "");
            backgroundGridItems.add(backgroundCategory);
        }
        categoryGrid.setAdapter(new CollageItemAdapter(getApplicationContext(), backgroundGridItems));
        categoryGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View v, int position, long id) {
                idText = (TextView) v.findViewById(R.id.IDText);

                backgroundItems.clear();

                // Picks a background photo through the gallery; the result arrives in pickCallback
                // under galleryRequestCode.
                if (position == 0) {
                    coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, galleryTheme)
                            .setFunctionConfig(functionConfig)
                            .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                            .build();
                    GalleryFinal.init(coreConfig);
                    GalleryFinal.openGallerySingle(galleryRequestCode, functionConfig, pickCallback);
                } else if (position == 1) {
                    // Opens the colour picker starting at black; the chosen colour arrives in
                    // onColorSelected.
                    ColorPickerDialogFragment colorDialog =
                            ColorPickerDialogFragment.newInstance(0, null, null, Color.BLACK, true);
                    colorDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
                    colorDialog.show(getFragmentManager(), "d");
                } else if (position == 2) {
                    // Each preset pairs a thumbnail with the full resource at the same index.
                    // backgroundResources1 must therefore follow the same order and have at least
                    // as many entries as backgroundThumbnails1.
                    for (int ii = 0; ii < CollageAssets.backgroundThumbnails1.length; ii++) {
                        backgroundItem = new StickerItem();
                        backgroundItem.setCategoryId("0");
                        backgroundItem.setEnabled(true);
                        backgroundItem.setThumbnailId(CollageAssets.backgroundThumbnails1[ii]);
                        backgroundItem.setResourceId(CollageAssets.backgroundResources1[ii]);
                        backgroundItems.add(backgroundItem);
                    }
                    // Swaps the category grid for the item grid and shows the back button as the
                    // way back.
                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), backgroundItems));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                } else if (position == 3) {
                    // Second preset list, built the same way from the second pair of background
                    // arrays.
                    for (int ii = 0; ii < CollageAssets.backgroundThumbnails2.length; ii++) {
                        backgroundItem = new StickerItem();
                        backgroundItem.setCategoryId("1");
                        backgroundItem.setEnabled(true);
                        backgroundItem.setThumbnailId(CollageAssets.backgroundThumbnails2[ii]);
                        backgroundItem.setResourceId(CollageAssets.backgroundResources2[ii]);
                        backgroundItems.add(backgroundItem);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), backgroundItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // This listener replaces whatever itemGrid had before, so item taps act on background
        // presets until another mode is loaded.
        itemGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View v, int position, long id) {
                // position indexes backgroundItems, which must still hold the list currently shown in
                // itemGrid.
                if (backgroundItems.get(position).isEnabled()) {
                    // Drops the previous image first. A colour set through setBackgroundColor
                    // stays as the view's background and is drawn behind the new image.
                    blurImage.setImageDrawable(null);
                    blurImage.setImageResource(backgroundItems.get(position).getResourceId());
                }
            }
        });
    }

    /**
     * Same pattern for the overlay layer. Cell 0 sets the none drawable, and cells 1 and 2 list
     * overlay presets whose thumbnail and resource arrays must line up by index.
     */
    private void loadOverlayCategories() {
        overlayGridItems.clear();
        overlayItems.clear();
        for (int i = 0; i < CollageAssets.overlayCategoryIcons.length; i++) {
            overlayCategory = new CollageItem();
            overlayCategory.setIconId(CollageAssets.overlayCategoryIcons[i]);
            overlayCategory.setEnabled(true);
            overlayCategory.setId(i + "");
            overlayGridItems.add(overlayCategory);
        }
        categoryGrid.setAdapter(new CollageItemAdapter(getApplicationContext(), overlayGridItems));
        categoryGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View v, int position, long id) {
                // Reads the tapped cell's id label.
                idText = (TextView) v.findViewById(R.id.IDText);

                overlayItems.clear();

                // Overlay category 0 needs no item list; it replaces the overlay at once.
                if (position == 0) {
                    overlayImage.setImageResource(R.drawable.none);
                } else if (position == 1) {
                    // Builds the first overlay preset list and switches to the item grid.
                    for (int ii = 0; ii < CollageAssets.overlayThumbnails1.length; ii++) {
                        overlayItem = new StickerItem();
                        overlayItem.setCategoryId("0");
                        overlayItem.setEnabled(true);
                        overlayItem.setThumbnailId(CollageAssets.overlayThumbnails1[ii]);
                        overlayItem.setResourceId(CollageAssets.overlayResources1[ii]);
                        overlayItems.add(overlayItem);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), overlayItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else if (position == 2) {
                    // Builds the second overlay preset list the same way from the second pair of
                    // overlay arrays.
                    for (int ii = 0; ii < CollageAssets.overlayThumbnails2.length; ii++) {
                        overlayItem = new StickerItem();
                        overlayItem.setCategoryId("1");
                        overlayItem.setEnabled(true);
                        overlayItem.setEnabled(true);
                        overlayItem.setThumbnailId(CollageAssets.overlayThumbnails2[ii]);
                        overlayItem.setResourceId(CollageAssets.overlayResources2[ii]);
                        overlayItems.add(overlayItem);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), overlayItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        itemGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View v, int position, long id) {
                // The chosen resource replaces the overlay drawable, so at most one overlay is
                // shown at a time.
                if (overlayItems.get(position).isEnabled()) {
                    overlayImage.setImageResource(overlayItems.get(position).getResourceId());
                }
            }
        });
    }

    /**
     * Sticker mode. Both categories list presets, and tapping an item adds a new StickerView, so
     * stickers accumulate until the user deletes them.
     */
    private void loadStickerCategories() {
        stickerGridItems.clear();
        stickerItems.clear();
        for (int i = 0; i < CollageAssets.stickerCategoryIcons.length; i++) {
            stickerCategory = new CollageItem();
            stickerCategory.setIconId(CollageAssets.stickerCategoryIcons[i]);
            stickerCategory.setEnabled(true);
            stickerCategory.setId(i + "");
            stickerGridItems.add(stickerCategory);
        }
        categoryGrid.setAdapter(new CollageItemAdapter(getApplicationContext(), stickerGridItems));
        categoryGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View v, int position, long id) {
                idText = (TextView) v.findViewById(R.id.IDText);

                stickerItems.clear();

                // Category 0 lists the first sticker set; category 1 below lists the second.
                if (position == 0) {
                    for (int ii = 0; ii < CollageAssets.stickerThumbnails1.length; ii++) {
                        stickerItem = new StickerItem();
                        stickerItem.setCategoryId("0");
                        stickerItem.setEnabled(true);
                        stickerItem.setThumbnailId(CollageAssets.stickerThumbnails1[ii]);
                        stickerItem.setResourceId(CollageAssets.stickerResources1[ii]);
                        stickerItems.add(stickerItem);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), stickerItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else if (position == 1) {
                    for (int ii = 0; ii < CollageAssets.stickerThumbnails2.length; ii++) {
                        stickerItem = new StickerItem();
                        stickerItem.setCategoryId("1");
                        stickerItem.setEnabled(true);
                        stickerItem.setThumbnailId(CollageAssets.stickerThumbnails2[ii]);
                        stickerItem.setResourceId(CollageAssets.stickerResources2[ii]);
                        stickerItems.add(stickerItem);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), stickerItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        itemGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View v, int position, long id) {
                // Older stickers lose focus before the new one is added on top of them.
                clearStickerFocus();
                final StickerView stickerView = new StickerView(getApplicationContext());
                // Each sticker view fills the sticker layout, and the sticker bitmap is handed to
                // it below.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                stickerLayout.addView(stickerView, params);
                // Decodes the full-size resource of the tapped sticker from stickerItems, which
                // must still hold the list shown in itemGrid.
                Bitmap mark = BitmapFactory.decodeResource(getResources(), stickerItems.get(position).getResourceId());
                stickerView.setWaterMark(mark);
                stickerViews.add(stickerView);
                // The delete listener keeps stickerViews in step with views the user removes, so
                // hit testing and focus clearing skip deleted stickers.
                stickerView.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
                    @Override
                    public void onStickerDelete(StickerView stickerView) {
                        if (stickerViews.contains(stickerView))
                            stickerViews.remove(stickerView);
                    }
                });
            }
        });
    }

    /**
     * Marks every tracked sticker non-focusable. It runs before captures, before mode switches and
     * before a new sticker is added.
     */
    private void clearStickerFocus() {
        // Check for sticker views to remove focus
        for (StickerView stickerView : stickerViews) {
            stickerView.setFocusable(false);
        }
    }

    /**
     * Draws the view at its current size into a new ARGB_8888 bitmap, so the saved image has the
     * layout's pixel size. A 1080 by 1080 layout needs 1080 × 1080 × 4 = 4,665,600 bytes. A view
     * with zero width or height makes createBitmap throw.
     */
    public Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        // Wrapping in a BitmapDrawable hands back the same bitmap that was drawn into.
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        return drawable.getBitmap();
    }

    /**
     * Opens the text editor with request code 1; onActivityResult turns the returned image into a
     * sticker. The fade pair replaces the default activity transition.
     */
    public void openTextFormat() {

        startActivityForResult(new Intent(getApplicationContext(), TextFormatActivity.class), 1);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * Only onColorSelected below acts on a picker result.
     */
    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * Colour picker result. Only color is used: it becomes the background layer's colour and is
     * kept in backgroundColor.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        blurImage.setImageDrawable(null);
        blurImage.setBackgroundColor(color);
        backgroundColor = color;
        colorChanged = true;
    }

    /**
     * Long-press menu for slot index 0 to 5. The choice positions are: 0 Edit, 1 Change, 2 blur
     * into the background, 3 Delete, 4 Rotate. The switch below relies on this order.
     */
    public void showEditMenu(int index) {
        List<String> editItems = new ArrayList<>();
        editItems.add("Edit");
        editItems.add("Change");
        editItems.add("Set as blur background");
        editItems.add("Delete");
        editItems.add("Rotate");

        // Converts the list to the CharSequence array that setItems takes.
        CharSequence[] menuList = editItems.toArray(new String[editItems.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(menuList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Edit opens FilterActivity on the slot's temp file with request code 11
                        // plus index. For example, slot index 2 uses 13, which onActivityResult
                        // maps back to tempImagePaths[2].
                        if (index == 0) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", tempImagePaths[0]);
                            startActivityForResult(intent, 11);

                        } else if (index == 1) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", tempImagePaths[1]);
                            startActivityForResult(intent, 12);
                        } else if (index == 2) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", tempImagePaths[2]);
                            startActivityForResult(intent, 13);
                        } else if (index == 3) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", tempImagePaths[3]);
                            startActivityForResult(intent, 14);
                        } else if (index == 4) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", tempImagePaths[4]);
                            startActivityForResult(intent, 15);
                        } else if (index == 5) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", tempImagePaths[5]);
                            startActivityForResult(intent, 16);
                        }
                        break;
                    case 1:
                        // Change reopens a single-photo gallery pick with the slot's request id,
                        // so galleryCallback writes into the same slot.
                        if (index == 0) {
                            coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, galleryTheme)
                                    .setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                                    .build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestId1, functionConfig, galleryCallback);
                        } else if (index == 1) {
                            coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, galleryTheme)
                                    .setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                                    .build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestId2, functionConfig, galleryCallback);
                        } else if (index == 2) {
                            coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, galleryTheme)
                                    .setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                                    .build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestId3, functionConfig, galleryCallback);
                        } else if (index == 3) {
                            coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, galleryTheme)
                                    .setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                                    .build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestId4, functionConfig, galleryCallback);
                        } else if (index == 4) {
                            coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, galleryTheme)
                                    .setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                                    .build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestId5, functionConfig, galleryCallback);
                        } else if (index == 5) {
                            coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, galleryTheme)
                                    .setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                                    .build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestId6, functionConfig, galleryCallback);
                        }
                        break;
                    case 2:
                        // The slot's temp file is blurred into the background layer, so the blur
                        // reflects edits already saved there. Radius 5 and sampling 5 are passed
                        // to the blur transformation.
                        blurImage.setImageDrawable(null);
                        Picasso.with(getApplicationContext()).load(new File(tempImagePaths[index])).transform(new jp.wasabeef.picasso.transformations.BlurTransformation(getApplicationContext(), 5, 5)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImage);
                        break;
                    case 3:
                        // Delete only hides the view and shows the placeholder again. The temp
                        // file stays, so Edit or blur on this slot still reads the old photo.
                        if (index == 0) {
                            photoView1.setVisibility(View.GONE);
                            select1Image.setVisibility(View.VISIBLE);
                        } else if (index == 1) {
                            photoView2.setVisibility(View.GONE);
                            select2Image.setVisibility(View.VISIBLE);
                        } else if (index == 2) {
                            photoView3.setVisibility(View.GONE);
                            select3Image.setVisibility(View.VISIBLE);
                        } else if (index == 3) {
                            photoView4.setVisibility(View.GONE);
                            select4Image.setVisibility(View.VISIBLE);
                        } else if (index == 4) {
                            photoView5.setVisibility(View.GONE);
                            select5Image.setVisibility(View.VISIBLE);
                        } else if (index == 5) {
                            photoView6.setVisibility(View.GONE);
                            select6Image.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 4:
                        // Rotation changes only the view's orientation; the temp file on disk is
                        // not rewritten.
                        rotateImage(index);
                        break;
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Chooses the sticker under the finger on each press before any child sees the touch. Moves,
     * releases and other actions pass straight through.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // Shift the touch into sticker layout coordinates, the layout being vertically centred on screen
            int x = (int) event.getX();
            // For example, on a 1920-pixel screen with a 1080-pixel sticker layout, 960 - 540 =
            // 420 is subtracted from y. x is used unchanged, which matches only a layout that
            // starts at the left screen edge.
            int y = (int) event.getY() - (screenHeight / 2 - stickerLayout.getHeight() / 2);

            // Every sticker whose content rectangle holds the point is focused and raised in turn.
            // Where stickers overlap, the last match in the list ends up focused and in front.
            for (StickerView stickerView : stickerViews) {
                if (stickerView.getContentRect().contains(x, y)) {
                    clearStickerFocus();
                    stickerView.setFocusable(true);
                    stickerView.bringToFront();
                }
            }
        }

        // The event still goes through normal dispatch, so the sticker itself also receives it for
        // dragging.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Routes results by request code: 1 from the text screen, 10 a background image URI, and 11 to
     * 16 filter edits for slots 0 to 5. Results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    clearStickerFocus();
                    // The text screen sends its rendered text as encoded image bytes under the
                    // Bitmap extra. If decoding gives null, no sticker is added, but the mode
                    // reset below still runs.
                    byte[] byteArray = data.getByteArrayExtra("Bitmap");
                    Bitmap outputBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    if (outputBitmap != null) {
                        final StickerView stickerView = new StickerView(getApplicationContext());
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                        params.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                        stickerLayout.addView(stickerView, params);
                        stickerView.setWaterMark(outputBitmap);
                        stickerViews.add(stickerView);
                        stickerView.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
                            @Override
                            public void onStickerDelete(StickerView stickerView) {
                                if (stickerViews.contains(stickerView))
                                    stickerViews.remove(stickerView);
                            }
                        });
                    }

                    // Closing text mode resets cards, lists and grids the same way onPause does.
                    unselectCard1.setVisibility(View.VISIBLE);
                    unselectCard2.setVisibility(View.VISIBLE);
                    unselectCard3.setVisibility(View.VISIBLE);
                    unselectCard4.setVisibility(View.VISIBLE);

                    backgroundItems.clear();
                    backgroundGridItems.clear();
                    overlayItems.clear();
                    overlayGridItems.clear();
                    stickerItems.clear();
                    stickerGridItems.clear();

                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);
                }
            } else if (requestCode == 10) {
                // Request 10 puts the image at the returned URI string into the background layer,
                // replacing any preset or photo.
                if (resultCode == RESULT_OK) {
                    Uri selectedUri = Uri.parse(data.getStringExtra("ImageUri"));
                    blurImage.setImageDrawable(null);
                    blurImage.setImageURI(selectedUri);
                }
            } else if (requestCode == 11) {
                // The edited image comes back as a file URI. Its file is copied over the slot's
                // temp file, then the view reloads that path. If the copy throws, the view reloads
                // the unchanged temp file.
                if (resultCode == RESULT_OK) {
                    Uri tempUri = Uri.parse(data.getStringExtra("ImageUri"));
                    File sourceFile = new File(tempUri.getPath());
                    File tempFile = new File(tempImagePaths[0]);
                    try {
                        cn.finalteam.a.b.FileUtils.copy(sourceFile, tempFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    photoView1.setImage(ImageSource.uri(tempImagePaths[0]));
                }
            } else if (requestCode == 12) {
                // Requests 12 to 16 do the same for slots 1 to 5, with the temp file index equal
                // to the code minus 11.
                if (resultCode == RESULT_OK) {
                    Uri tempUri = Uri.parse(data.getStringExtra("ImageUri"));
                    File sourceFile = new File(tempUri.getPath());
                    File tempFile = new File(tempImagePaths[1]);
                    try {
                        cn.finalteam.a.b.FileUtils.copy(sourceFile, tempFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    photoView2.setImage(ImageSource.uri(tempImagePaths[1]));
                }
            } else if (requestCode == 13) {
                if (resultCode == RESULT_OK) {
                    Uri tempUri = Uri.parse(data.getStringExtra("ImageUri"));
                    File sourceFile = new File(tempUri.getPath());
                    File tempFile = new File(tempImagePaths[2]);
                    try {
                        cn.finalteam.a.b.FileUtils.copy(sourceFile, tempFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    photoView3.setImage(ImageSource.uri(tempImagePaths[2]));
                }
            } else if (requestCode == 14) {
                if (resultCode == RESULT_OK) {
                    Uri tempUri = Uri.parse(data.getStringExtra("ImageUri"));
                    File sourceFile = new File(tempUri.getPath());
                    File tempFile = new File(tempImagePaths[3]);
                    try {
                        cn.finalteam.a.b.FileUtils.copy(sourceFile, tempFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    photoView4.setImage(ImageSource.uri(tempImagePaths[3]));
                }
            } else if (requestCode == 15) {
                if (resultCode == RESULT_OK) {
                    Uri tempUri = Uri.parse(data.getStringExtra("ImageUri"));
                    File sourceFile = new File(tempUri.getPath());
                    File tempFile = new File(tempImagePaths[4]);
                    try {
                        cn.finalteam.a.b.FileUtils.copy(sourceFile, tempFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    photoView5.setImage(ImageSource.uri(tempImagePaths[4]));
                }
            } else if (requestCode == 16) {
                if (resultCode == RESULT_OK) {
                    Uri tempUri = Uri.parse(data.getStringExtra("ImageUri"));
                    File sourceFile = new File(tempUri.getPath());
                    File tempFile = new File(tempImagePaths[5]);
                    try {
                        cn.finalteam.a.b.FileUtils.copy(sourceFile, tempFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    photoView6.setImage(ImageSource.uri(tempImagePaths[5]));
                }
            }
        }
    }

    /**
     * While unsaved, back shows a warning dialog instead of leaving. Save writes the collage as
     * saveCollage does and turns the dialog into a share prompt, while Exit returns to
     * MainActivity. Every exit from the dialog finishes this activity and starts loading the
     * interstitial. When saved is true, back does nothing.
     */
    @Override
    public void onBackPressed() {
        if (!saved) {
            new cn.pedant.SweetAlert.SweetAlertDialog(this, cn.pedant.SweetAlert.SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file! Ads will be displayed.")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final cn.pedant.SweetAlert.SweetAlertDialog sweetAlertDialog) {

                            // Focus is cleared so the captured image shows stickers unfocused.
                            clearStickerFocus();

                            // The PIPCollage folder must already exist. If it does not,
                            // FileOutputStream fails, a toast shows, and the warning dialog stays
                            // as it was.
                            String dirs = Environment.getExternalStorageDirectory() + "/PIPCollage/";
                            Bitmap bitmap = captureView(fullImageLayout);
                            FileOutputStream outputStream;

                            Date date = new Date();
                            String name;
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            name = formatter.format(date);
                            final String path = dirs + name + ".jpeg";
                            try {
                                outputStream = new FileOutputStream(path);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                outputStream = null;
                                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Quality 100 JPEG, the same setting saveCollage uses.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            File file = new File(path);

                            // The media scanner broadcast makes the saved file visible to gallery
                            // apps.
                            Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri fileContentUri = Uri.fromFile(file);
                            mediaScannerIntent.setData(fileContentUri);
                            sendBroadcast(mediaScannerIntent);
                            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();

                            // The same dialog is reused: its texts and both buttons are replaced,
                            // and changeAlertType switches it to the success style.
                            sweetAlertDialog
                                    .setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(cn.pedant.SweetAlert.SweetAlertDialog dialog) {

                                            // Finishes the editor, closes the dialog, then opens
                                            // the share screen with the saved path.
                                            finish();
                                            sweetAlertDialog.cancel();
                                            Intent shareIntent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            shareIntent.putExtra("ImagePath", path);
                                            startActivity(shareIntent);

                                            // Loading starts after finish; the listener set in
                                            // onCreate shows the ad once it arrives.
                                            interstitialAd.loadAd();
                                        }
                                    })
                                    .setCancelText("Not now")
                                    .setCancelClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(cn.pedant.SweetAlert.SweetAlertDialog dialog) {
                                            // Not now returns to MainActivity instead of sharing,
                                            // and still loads the interstitial.
                                            dialog.dismiss();

                                            finish();

                                            Intent intent = new Intent(SixCollageFrame.this, MainActivity.class);
                                            startActivity(intent);
                                            interstitialAd.loadAd();
                                        }
                                    })
                                    .changeAlertType(cn.pedant.SweetAlert.SweetAlertDialog.SUCCESS_TYPE);
                        }
                    })
                    .setCancelText("Exit")
                    .setCancelClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sweetAlertDialog) {
                            // Exit discards the collage without saving and goes back to
                            // MainActivity.
                            sweetAlertDialog.dismiss();

                            finish();

                            Intent intent = new Intent(SixCollageFrame.this, MainActivity.class);
                            startActivity(intent);
                            Log.d("1111", "ไม่มีโฆษณาส่งมา");

                            interstitialAd.loadAd();
                        }
                    })
                    .show();
        }
    }

    /**
     * Order matters here. The window feature and fullscreen flag come before super.onCreate and
     * setContentView, and the layout is inflated before bindViews. bindViews runs before
     * setupClickListeners and LoadImagesTask, both of which capture the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Position chooses which of the eight frame layouts is inflated.
        int position = getIntent().getIntExtra("Position", 0);
        setContentView(layoutIds[position]);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setTitle("Photo Collage");

        // Initializing UI components
        bindViews();

        // Initializing OnClick methods to different UI components
        setupClickListeners();

        // Banner Ad
        bannerAd = new AdView(this, getResources().getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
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

        // Full Screen Ad
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.full_screen_ad_unit_id));
        // The interstitial shows itself as soon as a load finishes, which happens only after one
        // of the back-dialog exits.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Read before LoadImagesTask starts, because doInBackground and onPostExecute both iterate
        // it. The Path extra must therefore be present.
        imagePaths = getIntent().getStringArrayExtra("Path");

        backgroundBlurLayer.setImageResource(CollageAssets.defaultBlurBackground);


        // Full display height in pixels, taken once for the touch offset in dispatchTouchEvent.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;

        backgroundBlurLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearStickerFocus();
            }
        });

        // The copy runs off the main thread; onPostExecute then fills the slots and later hides
        // the progress overlay.
        LoadImagesTask loadImagesTask = new LoadImagesTask();
        loadImagesTask.execute();

        // The ids are 1000 apart so galleryCallback can tell each slot's pick apart. They must not
        // equal 150, 1 or 10 to 16, which other results use.
        requestId1 = 1000;
        requestId2 = 2000;
        requestId3 = 3000;
        requestId4 = 4000;
        requestId5 = 5000;
        requestId6 = 6000;

        // Created before any gallery can open, since both callbacks clear and fill it.
        selectedPhotos = new ArrayList<PhotoInfo>();
        selectedPhotos.clear();

        // All modes start closed; onResume repeats this reset.
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);

        // Theme, loader and function settings shared by every CoreConfig built before a gallery
        // opens.
        galleryTheme = new ThemeConfig.Builder()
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

        // Each card gets its own animation instance so a listener set on one does not fire for the
        // others.
        jumpAnim3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        jumpAnim4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        jumpAnim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        jumpAnim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);

        // Tapping an empty slot's placeholder opens a single-photo gallery pick for that slot. The
        // six listeners differ only in the request id.
        select1Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, galleryTheme)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                        .build();
                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestId1, functionConfig, galleryCallback);
            }
        });

        select2Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, galleryTheme)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                        .build();
                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestId2, functionConfig, galleryCallback);
            }
        });

        select3Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, galleryTheme)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                        .build();
                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestId3, functionConfig, galleryCallback);
            }
        });

        select4Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, galleryTheme)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                        .build();
                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestId4, functionConfig, galleryCallback);
            }
        });

        select5Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, galleryTheme)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                        .build();
                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestId5, functionConfig, galleryCallback);
            }
        });

        select6Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, galleryTheme)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                        .build();
                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestId6, functionConfig, galleryCallback);
            }
        });

        // One detector per slot, so a long press opens the edit menu with that slot's index.
        final GestureDetector gestureDetector1 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                showEditMenu(0);
            }
        });

        final GestureDetector gestureDetector2 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                showEditMenu(1);
            }
        });

        final GestureDetector gestureDetector3 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                showEditMenu(2);
            }
        });

        final GestureDetector gestureDetector4 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                showEditMenu(3);
            }
        });

        final GestureDetector gestureDetector5 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                showEditMenu(4);
            }
        });

        final GestureDetector gestureDetector6 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                showEditMenu(5);
            }
        });

        // onTouch returns the detector's result, which stays false for a plain press because
        // SimpleOnGestureListener's onDown returns false. The image view's own pan and zoom
        // handling therefore still gets the events.
        photoView1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector1.onTouchEvent(event);
            }
        });

        photoView2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector2.onTouchEvent(event);
            }
        });

        photoView3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector3.onTouchEvent(event);
            }
        });

        photoView4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector4.onTouchEvent(event);
            }
        });

        photoView5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector5.onTouchEvent(event);
            }
        });

        photoView6.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector6.onTouchEvent(event);
            }
        });
    }

    /**
     * Adds the save action from the save menu; returning true lets the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    /**
     * The save item calls saveCollage; any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.save:
                saveCollage();
                handled = false;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Collapses any open mode and empties the grid lists whenever the screen leaves the
     * foreground, such as while the gallery, filter or text screen is open.
     */
    @Override
    protected void onPause() {
        unselectCard1.setVisibility(View.VISIBLE);
        unselectCard2.setVisibility(View.VISIBLE);
        unselectCard3.setVisibility(View.VISIBLE);
        unselectCard4.setVisibility(View.VISIBLE);

        backgroundItems.clear();
        backgroundGridItems.clear();
        overlayItems.clear();
        overlayGridItems.clear();
        stickerItems.clear();
        stickerGridItems.clear();

        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);

        super.onPause();
    }

    /**
     * Starts each visit with every mode closed: idle cards shown, select cards hidden, lists
     * emptied and grids hidden. It also runs right after onCreate and after onActivityResult.
     */
    @Override
    protected void onResume() {
        unselectCard1.setVisibility(View.VISIBLE);
        unselectCard2.setVisibility(View.VISIBLE);
        unselectCard3.setVisibility(View.VISIBLE);
        unselectCard4.setVisibility(View.VISIBLE);

        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);

        backgroundItems.clear();
        backgroundGridItems.clear();
        overlayItems.clear();
        overlayGridItems.clear();
        stickerItems.clear();
        stickerGridItems.clear();

        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onResume();
    }

    /**
     * Copies the incoming photos into the slot temp files off the main thread, then shows them.
     * Its view arrays are filled when the task is constructed, so it must be created after
     * bindViews.
     */
    public class LoadImagesTask extends AsyncTask<Void, Void, Void> {

        SubsamplingScaleImageView[] scaleViews = {photoView1, photoView2, photoView3, photoView4, photoView5, photoView6};
        ImageView[] selectImages = {select1Image, select2Image, select3Image, select4Image, select5Image, select6Image};

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread and touches only files; slot i is overwritten with
            // imagePaths[i]. A failed copy deletes that slot's temp file, so the slot shows
            // nothing rather than an earlier photo.
            for (int i = 0; i < imagePaths.length; i++) {
                File sourceFile = new File(imagePaths[i]);
                File tempFile = new File(tempImagePaths[i]);
                try {
                    cn.finalteam.a.b.FileUtils.copy(sourceFile, tempFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    tempFile.delete();
                }
            }
            return null;
        }

        /**
         * Shows the progress overlay, with the two gears turning in opposite directions, before
         * the copy starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            processLayout.setVisibility(View.VISIBLE);
            final Animation rotation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            final Animation rotation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGear.startAnimation(rotation1);
            smallGear.startAnimation(rotation2);
        }

        /**
         * Back on the main thread: each slot with a source path shows its temp file and hides its
         * placeholder, while the remaining slots keep their placeholders. For example, with four
         * paths, slots 0 to 3 show photos and slots 4 and 5 stay empty.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            for (int i = 0; i < selectImages.length; i++) {
                if (i < imagePaths.length) {
                    scaleViews[i].setImage(ImageSource.uri(tempImagePaths[i]));
                    scaleViews[i].setVisibility(View.VISIBLE);
                    selectImages[i].setVisibility(View.GONE);

                    // Only the last filled slot reports back, hiding the overlay whether its image
                    // loads or fails. With an empty imagePaths no slot matches, and the overlay
                    // stays visible.
                    if (i == imagePaths.length - 1) {
                        // Hide the progress overlay once the last image has loaded
                        scaleViews[i].setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                            @Override
                            public void onReady() {

                            }

                            @Override
                            public void onPreviewLoadError(Exception e) {

                            }

                            @Override
                            public void onImageLoaded() {
                                bigGear.clearAnimation();
                                smallGear.clearAnimation();
                                processLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onImageLoadError(Exception e) {
                                bigGear.clearAnimation();
                                smallGear.clearAnimation();
                                processLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onTileLoadError(Exception e) {

                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The banner goes with the screen that holds it.
        bannerAd.destroy();
        super.onDestroy();
    }
}
