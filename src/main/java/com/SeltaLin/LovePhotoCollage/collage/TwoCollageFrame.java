/*
 * Builds a collage of two photos over optional background, overlay, sticker and text layers, and
 * saves it as one JPEG. At start, the "Position" extra picks one of eight layouts and its blur
 * setting. A background task copies the incoming photo paths into two working JPEGs, and each slot
 * view loads its working file by URI. Picking a new photo or editing one in the filter screen
 * writes a working file before its slot view reloads it. The bottom tabs fill two shared grids
 * whose adapters and click listeners each tab replaces. Saving draws fullImageLayout into a
 * bitmap, writes a timestamped file, requests a media scan and moves on to the share screen.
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

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.ThemeConfig;
import cn.finalteam.galleryfinal.model.PhotoInfo;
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
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.wasabeef.picasso.transformations.BlurTransformation;

/**
 * Editor for a two-photo collage, with two photo slots plus background, overlay, sticker and text
 * layers. The result is saved as one JPEG of fullImageLayout. The colour picker's result arrives
 * through onColorSelected(int, int) from the implemented interface.
 */
public class TwoCollageFrame extends AppCompatActivity implements ColorPickerDialogFragment.ColorPickerDialogListener {

    /**
     * Static view references that findViews reassigns on each onCreate. The pick buttons are the
     * placeholders shown while a slot has no photo. blurView receives gallery images, picked
     * colours and blurred slot photos. overlayView holds the single chosen overlay drawable.
     */
    private static ImageView pickButton1, pickButton2, blurView, overlayView, backButton;
    RelativeLayout backgroundLayout, fullImageLayout, processLayout;
    /**
     * Each bottom tab is a pair of cards. The unselect card is the idle button, and the select
     * card is the highlighted form shown while that tab's grid is open. The listeners below leave
     * at most one select card visible at a time, and selectCard4 is only ever hidden.
     */
    LinearLayout selectCard1, selectCard2, selectCard3, selectCard4, unselectCard1, unselectCard2, unselectCard3, unselectCard4;
    /**
     * Scratch references reused by the setup loops: each iteration assigns a fresh object before
     * adding it to a list, so afterwards these point at the last item built.
     */
    CollageItem backgroundItem, overlayItem, stickerItem;
    StickerItem backgroundSubItem, overlaySubItem, stickerSubItem;
    /**
     * Source photo paths from the "Path" extra. CopyImagesTask and its onPostExecute read the
     * array, and index i belongs to slot i.
     */
    String[] inputPaths;
    /**
     * Each slot's working copy: photoView1 only ever loads IMG1.jpeg and photoView2 only
     * IMG2.jpeg. photoPickCallback rebuilds these same paths from separate string pieces, so a
     * rename must change both places. Edit, blur and the filter result all go through these two
     * paths.
     */
    String[] tempImagePaths = {Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG1.jpeg", Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG2.jpeg"};
    ImageView backgroundIcon, backgroundIconWithText;
    ImageView overlayIcon, overlayIconWithText;
    ImageView stickerIcon, stickerIconWithText;
    TextView selectedLabel;
    ImageView bigGear, smallGear;
    ImageView backgroundBlur;
    Toolbar toolbar;
    FrameLayout textLayout, stickerLayout;
    Animation animSticker, animCardButton, animBackground, animOverlay, animExtra1, animExtra2;
    int screenHeight;
    LinearLayout bannerContainer;
    private List<PhotoInfo> mediaItems;
    private AdView bannerAd;
    /**
     * Boxed Integers. photoPickCallback compares them with the int request code by unboxing, so
     * they must be assigned before any slot pick can start, which onCreate does.
     */
    Integer pickRequestCode1, pickRequestCode2;
    /**
     * Indexed by the "Position" intent extra. blurDefaults is read with the same index, so both
     * arrays must keep eight entries in matching order.
     */
    public Integer[] frameLayouts = {
            R.layout.two_collage_frame1,
            R.layout.two_collage_frame2,
            R.layout.two_collage_frame3,
            R.layout.two_collage_frame4,
            R.layout.two_collage_frame5,
            R.layout.two_collage_frame6,
            R.layout.two_collage_frame7,
            R.layout.two_collage_frame8
    };
    /**
     * Set by onColorSelected to the picked colour, and 0 until a colour is picked.
     */
    int backgroundColor = 0;
    /**
     * Nothing shown here sets backPressed to true, so the test in onBackPressed passes on every
     * back press.
     */
    Boolean colorChanged = false, backPressed = false;
    ThemeConfig themeConfig;
    /**
     * Zoomable slot views that read their image from a file URI, not from a bitmap held by this
     * activity.
     */
    SubsamplingScaleImageView photoView1, photoView2;
    /**
     * Request code for the background gallery pick. It differs from the slot codes 1000 and 2000
     * and from the activity request codes 1, 10 and 11.
     */
    private static int backgroundPickRequestCode = 150;
    /**
     * coreConfig is rebuilt before every gallery open from themeConfig, imageLoader and
     * functionConfig, which onCreate builds once.
     */
    CoreConfig coreConfig;
    FunctionConfig functionConfig;
    ImageLoader imageLoader;
    /**
     * Copied from blurDefaults at start. A long press on a slot opens the five-item dialog when
     * this is true and the four-item dialog otherwise.
     */
    Boolean isBlurMode;
    /**
     * categoryGrid lists a tab's categories and itemGrid lists one category's items. The
     * background, overlay and sticker tabs share both grids. Each setup method replaces both
     * adapters and both click listeners, so an item click follows whichever tab was set up last.
     */
    private TwoWayGridView categoryGrid, itemGrid;
    /**
     * Backing lists for categoryGrid. The setup methods, onPause, onResume and the text-sticker
     * result clear them.
     */
    private ArrayList<CollageItem> backgroundItems = new ArrayList<>(),
            overlayItems = new ArrayList<>(),
            stickerItems = new ArrayList<>();
    /**
     * Loaded only on the exit paths of onBackPressed. Its listener shows it as soon as it loads.
     */
    private InterstitialAd interstitialAd;
    /**
     * Every sticker added from the sticker grid or the text editor, in the order added. A
     * sticker's delete listener removes it. dispatchTouchEvent and clearStickerFocus walk this
     * list.
     */
    List<StickerView> stickerViews = new ArrayList<>();
    /**
     * Parallel to frameLayouts: entries 0 to 2 are false and entries 3 to 7 are true. True keeps
     * backgroundLayout visible and adds "Set as blur background" to the long-press dialog. False
     * hides backgroundLayout in onCreate.
     */
    Boolean[] blurDefaults = {
            false,
            false,
            false,
            true,
            true,
            true,
            true,
            true
    };
    /**
     * Backing lists for itemGrid. The item click position indexes straight into the list of the
     * current tab, so that list must match the adapter set last.
     */
    private ArrayList<StickerItem> backgroundSubItems = new ArrayList<>(),
            overlaySubItems = new ArrayList<>(),
            stickerSubItems = new ArrayList<>();

    /**
     * Serves both photo slots. On success it keeps the first picked photo and decodes it at full
     * size, then re-encodes it as JPEG at quality 100 into that slot's working file. The slot view
     * then loads that file.
     */
    private GalleryFinal.OnHanlderResultCallback photoPickCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // The library's error message is shown as a toast, and the slot keeps what it had.
            Toast.makeText(TwoCollageFrame.this.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            FileOutputStream fOut = null;
            // mediaItems holds only the latest result, and earlier picks are dropped.
            TwoCollageFrame.this.mediaItems.clear();
            TwoCollageFrame.this.mediaItems.addAll(resultList);
            // Only the first photo is used, which matches the single-selection gallery open.
            String filePath = TwoCollageFrame.this.mediaItems.get(0).getPhotoPath();
            if (requestCode == pickRequestCode1) {
                if (resultList != null) {
                    Bitmap bmp = BitmapFactory.decodeFile(filePath);
                    // decodeFile returns null for a file that is not a decodable image. The toast
                    // then reports it and the slot keeps its previous picture.
                    if (bmp == null) {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String sdCard = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File dir = new File(sdCard);
                    // mkdir creates one level, which is enough because the folder sits directly
                    // under the external storage root.
                    if (!dir.exists())
                        dir.mkdir();
                    File file = new File(sdCard + File.separator + "IMG1" + ".jpeg");
                    try {
                        fOut = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Re-encoding means the working file holds JPEG data whatever format the
                    // picked file had. A PNG pick is stored as IMG1.jpeg in JPEG form.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    try {
                        // A failed close is only logged, and the view still loads the file.
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    pickButton1.setVisibility(View.GONE);
                    photoView1.setVisibility(View.VISIBLE);
                    // recycle drops the previous image and its tiles, so setImage decodes the
                    // rewritten file even though its path is unchanged.
                    photoView1.recycle();
                    // tempImagePaths[0] is the file just written, IMG1.jpeg in the temp folder.
                    photoView1.setImage(ImageSource.uri(tempImagePaths[0]));
                }
            } else if (requestCode == pickRequestCode2) {
                // Same steps as slot 1, writing IMG2.jpeg and updating photoView2 and pickButton2.
                Bitmap bmp = BitmapFactory.decodeFile(filePath);
                if (bmp == null) {
                    Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                    return;
                }
                String sdCard = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                File dir = new File(sdCard);
                if (!dir.exists())
                    dir.mkdir();
                File file = new File(sdCard + File.separator + "IMG2" + ".jpeg");
                try {
                    fOut = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Quality 100 keeps the re-encoding loss as small as JPEG allows.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                pickButton2.setVisibility(View.GONE);
                photoView2.setVisibility(View.VISIBLE);
                // Recycled for the same reason as photoView1 above.
                photoView2.recycle();
                photoView2.setImage(ImageSource.uri(tempImagePaths[1]));
            }
        }
    };

    /**
     * Handles the gallery pick from background category 0 and loads the chosen file into blurView.
     */
    private GalleryFinal.OnHanlderResultCallback backgroundPickCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(TwoCollageFrame.this.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            TwoCollageFrame.this.mediaItems.clear();
            TwoCollageFrame.this.mediaItems.addAll(resultList);
            // Like the slot callback, only the first picked photo is used.
            String filePath = TwoCollageFrame.this.mediaItems.get(0).getPhotoPath();
            if (requestCode == backgroundPickRequestCode) {
                if (resultList != null) {
                    // MemoryPolicy.NO_CACHE makes Picasso skip its memory-cache lookup, so a file
                    // at a path already loaded is read from disk again.
                    Picasso.with(getApplicationContext()).load(new File(filePath)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurView);
                    // Clears the flag that onColorSelected sets, because an image now covers the
                    // colour.
                    colorChanged = false;
                }
            }
        }
    };

    /**
     * Turns the slot's display by 90 degrees and wraps at 360: 270 gives (270 + 90) % 360 = 0.
     * Only the view changes and the working file is not rewritten, so Edit and the blur option
     * read the file as it was.
     */
    private void rotatePhoto(int position) {
        SubsamplingScaleImageView[] imageViews = {photoView1, photoView2};
        imageViews[position].setOrientation((imageViews[position].getOrientation() + 90) % 360);
    }

    /**
     * Tapping an idle tab highlights it, hides the other highlights, shows categoryGrid and
     * rebuilds that tab's lists and listeners. Tapping a highlighted tab closes both grids. The
     * back button returns from the items to the categories.
     */
    private void setClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tab to rebuild is found from whichever select card is visible. With none
                // visible, the click does nothing.
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    // Rebuilding also reattaches this tab's item-grid listener, which another tab
                    // may have replaced.
                    setupBackgroundOptions();
                } else if (selectCard2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    setupOverlayOptions();
                } else if (selectCard3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    setupStickerOptions();
                }
            }
        });
        selectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapses the panel: all four idle cards show, and both grids and the back
                // button hide.
                backgroundIcon.startAnimation(animBackground);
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
        selectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same collapse as the background tab.
                overlayIcon.startAnimation(animOverlay);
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
        selectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same collapse as the background tab.
                stickerIcon.startAnimation(animSticker);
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
        unselectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon of the tab being left plays its animation along with this tab's icon.
                if (selectCard2.getVisibility() == View.VISIBLE) {
                    overlayIcon.startAnimation(animOverlay);
                }
                if (selectCard3.getVisibility() == View.VISIBLE) {
                    stickerIcon.startAnimation(animSticker);
                }
                backgroundIconWithText.startAnimation(animBackground);
                unselectCard1.setVisibility(View.GONE);
                selectCard1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                // setupBackgroundOptions fills categoryGrid and sets both grid listeners, so the
                // grid is already filled when it first appears.
                setupBackgroundOptions();
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
                // Sticker focus is cleared on every tab switch.
                clearStickerFocus();
            }
        });
        unselectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the plain and labelled overlay icons start the same animOverlay instance.
                overlayIcon.startAnimation(animOverlay);
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    backgroundIcon.startAnimation(animBackground);
                }
                if (selectCard3.getVisibility() == View.VISIBLE) {
                    stickerIcon.startAnimation(animSticker);
                }
                overlayIconWithText.startAnimation(animOverlay);
                unselectCard2.setVisibility(View.GONE);
                selectCard2.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                // Replaces both grid listeners with the overlay ones.
                setupOverlayOptions();
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard1.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
                clearStickerFocus();
            }
        });
        unselectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerIconWithText.startAnimation(animSticker);
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    backgroundIcon.startAnimation(animBackground);
                }
                if (selectCard2.getVisibility() == View.VISIBLE) {
                    overlayIcon.startAnimation(animOverlay);
                }
                unselectCard3.setVisibility(View.GONE);
                selectCard3.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                // After this, an item click adds a sticker instead of setting a background or
                // overlay.
                setupStickerOptions();
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
                selectCard1.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
                clearStickerFocus();
            }
        });
        unselectCard4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text tab has no highlighted form. It only animates, then opens the text
                // editor.
                unselectCard4.startAnimation(animCardButton);
                // Set after startAnimation and replaced on every tap, because setAnimationListener
                // keeps a single listener. The animation runs on later frames, so the end callback
                // still reaches this listener.
                animCardButton.setAnimationListener(new Animation.AnimationListener() {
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
                        unselectCard2.setVisibility(View.VISIBLE);
                        unselectCard3.setVisibility(View.VISIBLE);
                        unselectCard1.setVisibility(View.VISIBLE);
                        selectCard2.setVisibility(View.GONE);
                        selectCard3.setVisibility(View.GONE);
                        selectCard1.setVisibility(View.GONE);
                        // The text editor's result returns to onActivityResult with request code
                        // 1.
                        openTextEditor();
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
     * Must run after setContentView, because the ids resolve in the layout chosen by "Position".
     * Every layout in frameLayouts needs all of these ids. A missing id leaves its field null, and
     * the first use of that field throws NullPointerException.
     */
    private void findViews() {
        photoView1 = (SubsamplingScaleImageView) findViewById(R.id.img_main1);
        photoView2 = (SubsamplingScaleImageView) findViewById(R.id.img_main2);
        blurView = (ImageView) findViewById(R.id.img_blur);
        pickButton1 = (ImageView) findViewById(R.id.img_main_select1);
        pickButton2 = (ImageView) findViewById(R.id.img_main_select2);
        overlayView = (ImageView) findViewById(R.id.Overlay);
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
        backgroundLayout = (RelativeLayout) findViewById(R.id.rlout_background);
        backgroundBlur = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);
        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGear = (ImageView) findViewById(R.id.bigGear);
        smallGear = (ImageView) findViewById(R.id.smallGear);
        bannerContainer = (LinearLayout) findViewById(R.id.BannerAd);
        stickerIcon = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        stickerIconWithText = (ImageView) findViewById(R.id.ImageWithTextSticker);
        backgroundIcon = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        backgroundIconWithText = (ImageView) findViewById(R.id.ImageWithTextBackground);
        overlayIcon = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        overlayIconWithText = (ImageView) findViewById(R.id.ImageWithTextOverlay);
    }

    /**
     * Runs from the save menu item. It captures fullImageLayout, writes it, requests a media scan,
     * opens the share screen and finishes this activity.
     */
    private void saveCollage() {
        // Focus is cleared before the capture so that no sticker is drawn in its focused state.
        clearStickerFocus();
        try {
            Bitmap bitmap = captureView(fullImageLayout);
            Date currentTime = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // File names have one-second resolution, so two saves within the same second write to
            // the same file and the later one replaces the earlier. The PIPCollage folder is not
            // created here. If it is missing, the FileOutputStream constructor throws
            // FileNotFoundException, which a toast reports, and the activity stays open.
            String stringPath = Environment.getExternalStorageDirectory() + "/PIPCollage/" + df.format(currentTime) + ".jpeg";
            FileOutputStream out = new FileOutputStream(stringPath);
            // JPEG at quality 100. The capture is ARGB, and JPEG stores no alpha.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            File file = new File(stringPath);
            // The scan broadcast lets gallery apps index the new file.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            sendBroadcast(intent);
            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            Intent i = new Intent(getApplicationContext(), ShareActivitySingle.class);
            i.putExtra("ImagePath", stringPath);
            startActivity(i);
            // Finishing after the share screen starts means pressing back there does not return to
            // this editor.
            finish();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one background category per icon, with ids "0", "1" and so on. Category 0 opens the
     * gallery, 1 opens the colour picker, and 2 and 3 list built-in backgrounds in itemGrid.
     */
    private void setupBackgroundOptions() {
        backgroundItems.clear();
        backgroundSubItems.clear();
        for (int i = 0; i < CollageAssets.backgroundCategoryIcons.length; i++) {
            backgroundItem = new CollageItem();
            backgroundItem.setIconId(CollageAssets.backgroundCategoryIcons[i]);
            backgroundItem.setEnabled(true);
            backgroundItem.setId("" + i);
            backgroundItems.add(backgroundItem);
        }
        categoryGrid.setAdapter(new CollageItemAdapter(getApplicationContext(), backgroundItems));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                selectedLabel = (TextView) view.findViewById(R.id.IDText);
                backgroundSubItems.clear();
                if (position == 0) {
                    // Each open rebuilds coreConfig from the shared configs and passes it to
                    // GalleryFinal.init before opening. The result comes back in
                    // backgroundPickCallback with request code 150.
                    coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new PauseOnScrollListener(false, true)).build();
                    GalleryFinal.init(coreConfig);
                    GalleryFinal.openGallerySingle(backgroundPickRequestCode, functionConfig, backgroundPickCallback);
                } else if (position == 1) {
                    // Dialog id 0 with black as the starting colour. The chosen colour arrives in
                    // onColorSelected.
                    ColorPickerDialogFragment mColorPickerDialog = ColorPickerDialogFragment.newInstance(0, null, null, Color.BLACK, true);
                    mColorPickerDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
                    mColorPickerDialog.show(getFragmentManager(), "d");
                } else if (position == 2) {
                    // Thumbnail i and resource i form one item, so backgroundResources1 must be at
                    // least as long as backgroundThumbnails1. These items get category id "0".
                    for (int i = 0; i < CollageAssets.backgroundThumbnails1.length; i++) {
                        backgroundSubItem = new StickerItem();
                        backgroundSubItem.setCategoryId("0");
                        backgroundSubItem.setEnabled(true);
                        backgroundSubItem.setThumbnailId(CollageAssets.backgroundThumbnails1[i]);
                        backgroundSubItem.setResourceId(CollageAssets.backgroundResources1[i]);
                        backgroundSubItems.add(backgroundSubItem);
                    }
                    // Swaps the category grid for the item grid and shows the back button, which
                    // rebuilds the categories.
                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), backgroundSubItems));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                } else if (position == 3) {
                    // Second built-in set with category id "1". Again, thumbnail i pairs with
                    // resource i.
                    for (int i = 0; i < CollageAssets.backgroundThumbnails2.length; i++) {
                        backgroundSubItem = new StickerItem();
                        backgroundSubItem.setCategoryId("1");
                        backgroundSubItem.setEnabled(true);
                        backgroundSubItem.setThumbnailId(CollageAssets.backgroundThumbnails2[i]);
                        backgroundSubItem.setResourceId(CollageAssets.backgroundResources2[i]);
                        backgroundSubItems.add(backgroundSubItem);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), backgroundSubItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                // Indexes backgroundSubItems by the clicked position. Every item built above is
                // enabled, so the test passes for each of them.
                if (backgroundSubItems.get(position).isEnabled()) {
                    // The drawable is cleared before the new resource is set. A colour from
                    // onColorSelected stays as the view's background behind the image.
                    blurView.setImageDrawable(null);
                    blurView.setImageResource(backgroundSubItems.get(position).getResourceId());
                }
            }
        });
    }

    /**
     * Builds the overlay categories. Category 0 removes the overlay, and categories 1 and 2 list
     * overlay sets in itemGrid.
     */
    private void setupOverlayOptions() {
        overlayItems.clear();
        overlaySubItems.clear();
        for (int i = 0; i < CollageAssets.overlayCategoryIcons.length; i++) {
            overlayItem = new CollageItem();
            overlayItem.setIconId(CollageAssets.overlayCategoryIcons[i]);
            overlayItem.setEnabled(true);
            overlayItem.setId("" + i);
            overlayItems.add(overlayItem);
        }
        categoryGrid.setAdapter(new CollageItemAdapter(getApplicationContext(), overlayItems));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                selectedLabel = (TextView) view.findViewById(R.id.IDText);
                overlaySubItems.clear();
                if (position == 0) {
                    // Replaces any overlay with R.drawable.none, and the grid stays on the
                    // categories.
                    overlayView.setImageResource(R.drawable.none);
                } else if (position == 1) {
                    // Thumbnail i pairs with resource i, so both overlay arrays of a set must be
                    // equally long or the resource array longer.
                    for (int i = 0; i < CollageAssets.overlayThumbnails1.length; i++) {
                        overlaySubItem = new StickerItem();
                        overlaySubItem.setCategoryId("0");
                        overlaySubItem.setEnabled(true);
                        overlaySubItem.setThumbnailId(CollageAssets.overlayThumbnails1[i]);
                        overlaySubItem.setResourceId(CollageAssets.overlayResources1[i]);
                        overlaySubItems.add(overlaySubItem);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), overlaySubItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else if (position == 2) {
                    for (int i = 0; i < CollageAssets.overlayThumbnails2.length; i++) {
                        overlaySubItem = new StickerItem();
                        overlaySubItem.setCategoryId("1");
                        overlaySubItem.setEnabled(true);
                        overlaySubItem.setEnabled(true);
                        overlaySubItem.setThumbnailId(CollageAssets.overlayThumbnails2[i]);
                        overlaySubItem.setResourceId(CollageAssets.overlayResources2[i]);
                        overlaySubItems.add(overlaySubItem);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), overlaySubItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                if (overlaySubItems.get(position).isEnabled()) {
                    // The new drawable replaces the old one, so the collage holds one overlay at a
                    // time.
                    overlayView.setImageResource(overlaySubItems.get(position).getResourceId());
                }
            }
        });
    }

    /**
     * Builds the two sticker categories. Unlike the other tabs, each item click adds a new layer
     * instead of replacing one.
     */
    private void setupStickerOptions() {
        stickerItems.clear();
        stickerSubItems.clear();
        for (int i = 0; i < CollageAssets.stickerCategoryIcons.length; i++) {
            stickerItem = new CollageItem();
            stickerItem.setIconId(CollageAssets.stickerCategoryIcons[i]);
            stickerItem.setEnabled(true);
            stickerItem.setId("" + i);
            stickerItems.add(stickerItem);
        }
        categoryGrid.setAdapter(new CollageItemAdapter(getApplicationContext(), stickerItems));
        categoryGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                selectedLabel = (TextView) view.findViewById(R.id.IDText);
                stickerSubItems.clear();
                if (position == 0) {
                    // Each item built in this loop is logged.
                    for (int i = 0; i < CollageAssets.stickerThumbnails1.length; i++) {
                        stickerSubItem = new StickerItem();
                        stickerSubItem.setCategoryId("0");
                        stickerSubItem.setEnabled(true);
                        stickerSubItem.setThumbnailId(CollageAssets.stickerThumbnails1[i]);
                        stickerSubItem.setResourceId(CollageAssets.stickerResources1[i]);
                        stickerSubItems.add(stickerSubItem);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), stickerSubItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        Log.e("1", "1");
                    }
                } else if (position == 1) {
                    for (int i = 0; i < CollageAssets.stickerThumbnails2.length; i++) {
                        stickerSubItem = new StickerItem();
                        stickerSubItem.setCategoryId("1");
                        stickerSubItem.setEnabled(true);
                        stickerSubItem.setThumbnailId(CollageAssets.stickerThumbnails2[i]);
                        stickerSubItem.setResourceId(CollageAssets.stickerResources2[i]);
                        stickerSubItems.add(stickerSubItem);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), stickerSubItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        Log.e("2", "2");
                    }
                }
            }
        });
        itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                // Focus is cleared first, so the sticker that was focused loses focus before the
                // new one is added.
                clearStickerFocus();
                StickerView mCurrentView = new StickerView(getApplicationContext());
                // MATCH_PARENT sizes the new sticker view to the whole sticker layer.
                RelativeLayout.LayoutParams relative = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                relative.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                relative.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                // Stickers are added in click order, so later ones draw over earlier ones until
                // dispatchTouchEvent brings one to the front.
                stickerLayout.addView(mCurrentView, relative);
                // The resource is decoded at its full size for each click, so adding the same
                // sticker twice decodes it twice.
                mCurrentView.setWaterMark(BitmapFactory.decodeResource(getResources(),
                        stickerSubItems.get(position).getResourceId()));
                stickerViews.add(mCurrentView);
                // Removes the sticker from the list so that hit tests and focus clearing skip it.
                // The contains check makes a second callback for the same view harmless.
                mCurrentView.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
                    @Override
                    public void onStickerDelete(StickerView stickerView) {
                        if (stickerViews.contains(stickerView)) {
                            stickerViews.remove(stickerView);
                        }
                    }
                });
            }
        });
    }

    /**
     * Marks every tracked sticker unfocusable. It runs before captures, on tab switches, on taps
     * on the background layer and before a new sticker is added.
     */
    private void clearStickerFocus() {
        for (StickerView sticker : stickerViews) {
            sticker.setFocusable(false);
        }
    }

    /**
     * Draws v into a new ARGB_8888 bitmap at its current size, 4 bytes per pixel: a 1080 by 1080
     * view takes 1080 × 1080 × 4 = 4,665,600 bytes. v must already be laid out, because a zero
     * width or height makes createBitmap throw IllegalArgumentException. The BitmapDrawable
     * returns the same bitmap b.
     */
    public Bitmap captureView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        BitmapDrawable d = new BitmapDrawable(getResources(), b);
        return d.getBitmap();
    }

    /**
     * Request code 1 routes the result to the text-sticker branch of onActivityResult, and the
     * fade pair replaces the default transition.
     */
    public void openTextEditor() {
        Intent stickerTextEditor = new Intent(getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(stickerTextEditor, 1);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    @Override
    public void onDialogDismissed(int dialogId) {
    }

    /**
     * Colour picker callback. dialogId is 0 for the only picker opened here.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        blurView.setImageDrawable(null);
        // The image is cleared just above, so this background colour is what shows in the layer.
        blurView.setBackgroundColor(color);
        backgroundColor = color;
        // Records the chosen colour. The background gallery callback resets the flag when an image
        // replaces the colour.
        colorChanged = true;
    }

    /**
     * Five-item dialog for blur layouts. The clicked index maps to 0 Edit, 1 Change, 2 Blur, 3
     * Delete and 4 Rotate. position is the slot: 0 takes the first branch, and any other value
     * acts as slot 1 except in the blur case.
     */
    public void showFullOptionsDialog(int position) {
        List<String> items = new ArrayList<>();
        items.add("Edit");
        items.add("Change");
        items.add("Set as blur background");
        items.add("Delete");
        items.add("Rotate");
        CharSequence[] itemArray = items.toArray(new String[items.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(itemArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        if (position == 0) {
                            // FilterActivity gets the slot's working file. Request codes 10 and 11
                            // tell onActivityResult which slot to update.
                            Intent i = new Intent(getApplicationContext(), FilterActivity.class);
                            i.putExtra("image", tempImagePaths[0]);
                            startActivityForResult(i, 10);
                        } else {
                            Intent i = new Intent(getApplicationContext(), FilterActivity.class);
                            i.putExtra("image", tempImagePaths[1]);
                            startActivityForResult(i, 11);
                        }
                        break;
                    case 1:
                        if (position == 0) {
                            // Opens the single-photo gallery with the slot-1 code, so
                            // photoPickCallback rewrites IMG1.jpeg.
                            coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new PauseOnScrollListener(false, true)).build();
                            GalleryFinal.init(coreConfig);
                            // Both slots share photoPickCallback; only the request code, 1000 or
                            // 2000, decides which slot file is rewritten.
                            GalleryFinal.openGallerySingle(pickRequestCode1, functionConfig, photoPickCallback);
                        } else {
                            coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new PauseOnScrollListener(false, true)).build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(pickRequestCode2, functionConfig, photoPickCallback);
                        }
                        break;
                    case 2:
                        // Clearing the old image first leaves the previous background colour
                        // showing until the blurred image loads.
                        blurView.setImageDrawable(null);
                        // Blurs this slot's working file with radius 5 and sampling 5 into
                        // blurView. NO_CACHE skips the memory-cache lookup so a rewritten working
                        // file is read again. position indexes tempImagePaths directly, so it must
                        // be 0 or 1.
                        Picasso.with(getApplicationContext()).load(new File(tempImagePaths[position])).transform(new BlurTransformation(TwoCollageFrame.this.getApplicationContext(), 5, 5)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurView);
                        break;
                    case 3:
                        if (position == 0) {
                            // Delete hides the slot view and shows the pick button. The working
                            // file stays on disk until the next pick overwrites it.
                            photoView1.setVisibility(View.GONE);
                            pickButton1.setVisibility(View.VISIBLE);
                        } else {
                            photoView2.setVisibility(View.GONE);
                            pickButton2.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 4:
                        // Display rotation only, by 90 degrees per tap.
                        rotatePhoto(position);
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Four-item dialog for layouts without blur. The indexes shift, with 2 for Delete and 3 for
     * Rotate, and the actions match the five-item dialog.
     */
    public void showOptionsDialog(int position) {
        List<String> items = new ArrayList<>();
        items.add("Edit");
        items.add("Change");
        items.add("Delete");
        items.add("Rotate");
        CharSequence[] itemArray = items.toArray(new String[items.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(itemArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        if (position == 0) {
                            Intent i = new Intent(getApplicationContext(), FilterActivity.class);
                            i.putExtra("image", tempImagePaths[0]);
                            // Request code 10 marks slot 1 for onActivityResult.
                            startActivityForResult(i, 10);
                        } else {
                            Intent i = new Intent(getApplicationContext(), FilterActivity.class);
                            i.putExtra("image", tempImagePaths[1]);
                            startActivityForResult(i, 11);
                        }
                        break;
                    case 1:
                        if (position == 0) {
                            coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new PauseOnScrollListener(false, true)).build();
                            GalleryFinal.init(coreConfig);
                            // Same re-init and slot-1 pick as the five-item dialog.
                            GalleryFinal.openGallerySingle(pickRequestCode1, functionConfig, photoPickCallback);
                        } else {
                            coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new PauseOnScrollListener(false, true)).build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(pickRequestCode2, functionConfig, photoPickCallback);
                        }
                        break;
                    case 2:
                        if (position == 0) {
                            photoView1.setVisibility(View.GONE);
                            pickButton1.setVisibility(View.VISIBLE);
                        } else {
                            photoView2.setVisibility(View.GONE);
                            pickButton2.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                        rotatePhoto(position);
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * On each touch down, hit-tests the stickers before normal dispatch. Every match clears all
     * focus first, so when stickers overlap, the last match in list order keeps focus. The event
     * still goes to super, so views below receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            // Shift the touch point into the sticker layout, which is centred vertically on screen
            int y = (int) event.getY() - (screenHeight / 2 - stickerLayout.getHeight() / 2);
            for (StickerView sticker : stickerViews) {
                if (sticker.getContentRect().contains(x, y)) {
                    clearStickerFocus();
                    sticker.setFocusable(true);
                    // bringToFront reorders the view inside stickerLayout, but the order of
                    // stickerViews stays as it was.
                    sticker.bringToFront();
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Handles the text editor (1) and the filter screen (10 and 11). Other codes and any result
     * that is not RESULT_OK are ignored. Gallery picks arrive through their own callbacks instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    clearStickerFocus();
                    // The text editor returns encoded image bytes under "Bitmap". When they fail
                    // to decode, no sticker is added, but the bar reset below still runs.
                    byte[] b = data.getByteArrayExtra("Bitmap");
                    Bitmap imageBmp = BitmapFactory.decodeByteArray(b, 0, b.length);
                    if (imageBmp != null) {
                        StickerView mCurrentView = new StickerView(getApplicationContext());
                        RelativeLayout.LayoutParams relative = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                        relative.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                        relative.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                        // Added the same way as a grid sticker, so the text sticker joins the same
                        // hit tests and focus clearing.
                        stickerLayout.addView(mCurrentView, relative);
                        mCurrentView.setWaterMark(imageBmp);
                        stickerViews.add(mCurrentView);
                        mCurrentView.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
                            @Override
                            public void onStickerDelete(StickerView stickerView) {
                                if (stickerViews.contains(stickerView)) {
                                    stickerViews.remove(stickerView);
                                }
                            }
                        });
                    }
                    // Resets the bar to all idle tabs with empty lists and hidden grids. onResume
                    // repeats this reset afterwards.
                    unselectCard1.setVisibility(View.VISIBLE);
                    unselectCard2.setVisibility(View.VISIBLE);
                    unselectCard3.setVisibility(View.VISIBLE);
                    unselectCard4.setVisibility(View.VISIBLE);
                    backgroundSubItems.clear();
                    backgroundItems.clear();
                    overlaySubItems.clear();
                    overlayItems.clear();
                    stickerSubItems.clear();
                    stickerItems.clear();
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);
                }
            } else if (requestCode == 10) {
                if (resultCode == RESULT_OK) {
                    String resultPath = data.getStringExtra("ImageUri");
                    // "ImageUri" holds a URI string, and only its path is used, so it must refer
                    // to a local file.
                    resultPath = Uri.parse(resultPath).getPath();
                    File sourceFile = new File(resultPath);
                    File targetFile = new File(tempImagePaths[0]);
                    try {
                        // A failed copy is only logged. The view then reloads the unchanged
                        // working file.
                        cn.finalteam.a.b.FileUtils.copy(sourceFile, targetFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Reloads from the same path, now holding the filtered image.
                    photoView1.setImage(ImageSource.uri(tempImagePaths[0]));
                }
            } else if (requestCode == 11) {
                if (resultCode == RESULT_OK) {
                    String resultPath = data.getStringExtra("ImageUri");
                    resultPath = Uri.parse(resultPath).getPath();
                    File sourceFile = new File(resultPath);
                    File targetFile = new File(tempImagePaths[1]);
                    try {
                        cn.finalteam.a.b.FileUtils.copy(sourceFile, targetFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Slot-2 counterpart, writing IMG2.jpeg.
                    photoView2.setImage(ImageSource.uri(tempImagePaths[1]));
                }
            }
        }
    }

    /**
     * Back never leaves directly. It offers Save or Exit. Both exits, and both choices after a
     * save, finish the activity and start loading the interstitial, which shows itself once
     * loaded.
     */
    @Override
    public void onBackPressed() {
        if (!backPressed) {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file! Ads will be displayed.")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog dialog) {
                            // Same capture as saveCollage, with focus cleared first.
                            clearStickerFocus();
                            Bitmap bitmap = captureView(fullImageLayout);
                            Date currentTime = new Date();
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            // Named in the same form as saveCollage, so saves within one second
                            // share a file name.
                            final String stringPath1 = Environment.getExternalStorageDirectory() + "/PIPCollage/" + df.format(currentTime) + ".jpeg";
                            FileOutputStream out = null;
                            try {
                                out = new FileOutputStream(stringPath1);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                                // On failure, the dialog keeps its original texts and buttons, and
                                // Save can be pressed again.
                                return;
                            }
                            // Unlike saveCollage, a failed close here is only logged, and the scan
                            // and share prompt still follow.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            File file = new File(stringPath1);
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(file));
                            sendBroadcast(intent);
                            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
                            // The same dialog turns into the share prompt
                            dialog.setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            // finish only marks the activity as finishing, so the
                                            // share screen still starts from this context
                                            // afterwards.
                                            finish();
                                            dialog.cancel();
                                            Intent i = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            i.putExtra("ImagePath", stringPath1);
                                            startActivity(i);
                                            // Loading begins as this activity finishes, and the
                                            // listener's onAdLoaded calls show.
                                            interstitialAd.loadAd();
                                        }
                                    }).setCancelText("Not now").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            // "Not now" goes back to MainActivity without sharing.
                                            sDialog.dismiss();
                                            finish();
                                            Intent i = new Intent(TwoCollageFrame.this, MainActivity.class);
                                            startActivity(i);
                                            interstitialAd.loadAd();
                                        }
                                    }).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        }
                    })
                    .setCancelText("Exit")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog dialog) {
                            dialog.dismiss();
                            // Exit discards the collage and returns to MainActivity.
                            finish();
                            Intent i = new Intent(TwoCollageFrame.this, MainActivity.class);
                            startActivity(i);
                            interstitialAd.loadAd();
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so these calls come before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // "Position" defaults to 0 and also selects the blur mode below and the background check. A
        // value outside 0 to 7 fails here with ArrayIndexOutOfBoundsException.
        setContentView(frameLayouts[getIntent().getIntExtra("Position", 0)]);
        // The same index gives the blur mode. Position 3 selects two_collage_frame4 and true,
        // while Position 0 selects two_collage_frame1 and false.
        isBlurMode = blurDefaults[getIntent().getIntExtra("Position", 0)];
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");
        // Views must be bound before setClickListeners and the copy task use them.
        findViews();

        setClickListeners();

        // Banner with a fixed height of 50 dp, taking its unit id from resources.
        bannerAd = new AdView(this, this.getResources().getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);
        // This local lookup of banner_container, not the bannerContainer field, receives the
        // banner.
        LinearLayout bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
        bannerContainer.addView(bannerAd);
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
        // Created here but only loaded on the exit paths of onBackPressed.
        interstitialAd = new InterstitialAd(this, this.getResources().getString(R.string.full_screen_ad_unit_id));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Shows as soon as loading finishes, with no further user step.
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Used only by dispatchTouchEvent to shift touches into the sticker layer.
        screenHeight = dm.heightPixels;
        backgroundBlur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the background layer unfocuses every sticker.
                clearStickerFocus();
            }
        });
        // The "Path" extra must be present, because CopyImagesTask reads its length.
        inputPaths = getIntent().getStringArrayExtra("Path");
        // The default blur image is set for every layout, though layouts with a false blurDefaults
        // entry hide backgroundLayout just below.
        backgroundBlur.setImageResource(CollageAssets.defaultBlurBackground);
        // Same test as isBlurMode. Layouts without blur lose the whole background layer.
        if (!blurDefaults[getIntent().getIntExtra("Position", 0)]) {
            backgroundLayout.setVisibility(View.GONE);
        }
        // Created before any gallery callback can run, because both callbacks clear and refill it.
        mediaItems = new ArrayList<>();
        mediaItems.clear();
        // Runs asynchronously. The request codes set after it are still in time, because picks
        // need a user tap.
        new CopyImagesTask().execute();
        // These two codes tag the slot picks, and photoPickCallback tells the slots apart only by
        // these values.
        pickRequestCode1 = 1000;
        pickRequestCode2 = 2000;
        // The editor opens with no tab highlighted.
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);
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
        // Image loader handed to the gallery through every coreConfig.
        imageLoader = new GlideImageLoader();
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
        // Six separate instances of the same jump animation let each view run its own, and the
        // text card's listener sits only on animCardButton.
        animSticker = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        animCardButton = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        animBackground = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        animOverlay = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        animExtra1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        animExtra2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        // Each pick button opens the single-photo gallery with its slot's code, and
        // photoPickCallback fills that slot.
        pickButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new PauseOnScrollListener(false, true)).build();
                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(pickRequestCode1, functionConfig, photoPickCallback);
            }
        });
        pickButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new PauseOnScrollListener(false, true)).build();
                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(pickRequestCode2, functionConfig, photoPickCallback);
            }
        });
        // A long press on slot 1 opens the dialog that matches the blur mode, with 0 as the slot
        // index.
        final GestureDetector gestureDetector1 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // Blur layouts get the five-item dialog with the blur option; all others get
                // the four-item dialog.
                if (isBlurMode) {
                    showFullOptionsDialog(0);
                } else {
                    showOptionsDialog(0);
                }
            }
        });
        // Same for slot 2, with 1 as the slot index.
        final GestureDetector gestureDetector2 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (isBlurMode) {
                    showFullOptionsDialog(1);
                } else {
                    showOptionsDialog(1);
                }
            }
        });
        // The detector sees every touch on the slot. When onTouch returns true, the framework
        // skips the view's own onTouchEvent for that event.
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
    }

    /**
     * Inflates the save menu, whose item runs saveCollage.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    /**
     * The save item goes to saveCollage, and other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean superValue;
        switch (item.getItemId()) {
            case R.id.save:
                saveCollage();
                superValue = false;
                break;
            default:
                superValue = super.onOptionsItemSelected(item);
                break;
        }
        return superValue;
    }

    /**
     * Resets the bar and clears every list, so leaving for the gallery, the filter screen or the
     * text editor returns with no tab open.
     */
    @Override
    protected void onPause() {
        Log.i("ON_PAUSE", "CALLED-------------------------");
        unselectCard1.setVisibility(View.VISIBLE);
        unselectCard2.setVisibility(View.VISIBLE);
        unselectCard3.setVisibility(View.VISIBLE);
        unselectCard4.setVisibility(View.VISIBLE);
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);
        backgroundSubItems.clear();
        backgroundItems.clear();
        overlaySubItems.clear();
        overlayItems.clear();
        stickerSubItems.clear();
        stickerItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }

    /**
     * Repeats the reset on return before the activity shows again.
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
        backgroundSubItems.clear();
        backgroundItems.clear();
        overlaySubItems.clear();
        overlayItems.clear();
        stickerSubItems.clear();
        stickerItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onResume();
    }

    /**
     * Copies the incoming photos off the UI thread behind a spinning-gear overlay, then loads the
     * slot views. The arrays below capture the views when the task is constructed, so it must be
     * created after findViews.
     */
    public class CopyImagesTask extends AsyncTask<Void, Void, Void> {
        SubsamplingScaleImageView[] photoViews = {photoView1, photoView2};
        ImageView[] pickButtons = {pickButton1, pickButton2};

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The overlay covers the editor until the last slot's image loads or fails.
            processLayout.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation anim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGear.startAnimation(anim);
            smallGear.startAnimation(anim2);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // inputPaths[i] is copied into tempImagePaths[i], so at most two paths fit, one per
            // slot. A failed copy deletes the slot's file, so the slot shows nothing rather
            // than an earlier photo.
            for (int i = 0; i < inputPaths.length; i++) {
                File sourceFile = new File(inputPaths[i]);
                File dstImageFile = new File(tempImagePaths[i]);
                try {
                    cn.finalteam.a.b.FileUtils.copy(sourceFile, dstImageFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    dstImageFile.delete();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Walks both slots. Slots past the end of inputPaths keep their pick button. With one
            // path, slot 1 shows IMG1.jpeg and gets the listener, and slot 2 stays empty.
            for (int i = 0; i < pickButtons.length; i++) {
                if (i < inputPaths.length) {
                    photoViews[i].setImage(ImageSource.uri(tempImagePaths[i]));
                    photoViews[i].setVisibility(View.VISIBLE);
                    pickButtons[i].setVisibility(View.GONE);
                    // Only the last filled slot gets the listener, so the overlay waits for that
                    // image.
                    if (i == inputPaths.length - 1) {
                        photoViews[i].setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                            @Override
                            public void onReady() {
                            }

                            @Override
                            public void onPreviewLoadError(Exception e) {
                            }

                            // Hides the progress overlay once the last photo has loaded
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
