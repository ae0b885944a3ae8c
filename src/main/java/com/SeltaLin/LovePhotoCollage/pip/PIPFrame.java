/*
 * Hosts a picture-in-picture photo editor: it copies the photo named by the "Path" extra into one
 * temp JPEG, shows it in a zoomable view over a blurred copy of itself, and layers stickers and
 * text on top. onCreate chooses the frame layout, wires the views, ads and picker settings, then
 * starts CopyImageTask, whose load callback fills the blur and hides the busy overlay. A long
 * press on the photo opens options that edit, replace, blur or rotate it; each one rewrites or
 * rereads the shared temp file. Stickers picked from the grids, and text bitmaps returned by the
 * text screen, become StickerView children of stickerLayout and are tracked in the stickers list,
 * which focus clearing and touch hit-testing walk. Saving from the menu or the back dialog
 * captures fullImageLayout to a JPEG and hands it on for sharing.
 */
package com.SeltaLin.LovePhotoCollage.pip;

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
 * Every view id looked up in findViews, and the banner_container id, must exist in each pip_frame
 * layout. These fields are used without null checks, so a missing view throws on first use.
 */
public class PIPFrame extends AppCompatActivity {

    TextView selectedText;
    CollageItem currentCategory;
    StickerItem currentItem;
    private static ImageView backButton;
    ImageView imageWithTextSticker, imageWithoutTextSticker;
    LinearLayout cardViewSelect1, cardViewSelect2, cardViewUnselect1, cardViewUnselect2;
    RelativeLayout fullImageLayout;
    FrameLayout textLayout, stickerLayout;
    ImageView backgroundBlurLayer;
    ImageView bigGear, smallGear;
    RelativeLayout processLayout;
    /**
     * Full display height in pixels, read once in onCreate. dispatchTouchEvent uses it to convert
     * raw touch y into stickerLayout coordinates.
     */
    int screenHeight;
    Toolbar toolbar;
    SubsamplingScaleImageView imageView;

    ImageView blurImage;
    Animation jumpAnimation, jumpAnimation2;
    /**
     * Source photo path from the "Path" extra. Only CopyImageTask reads it, and new File throws
     * NullPointerException if the extra is absent.
     */
    String imagePath;

    /**
     * Indexed by the "position" extra in onCreate. A missing extra gives 0 and pip_frame1, 9 gives
     * pip_frame10, and any value outside 0..9 throws ArrayIndexOutOfBoundsException before a
     * layout is set.
     */
    public Integer[] layoutIds = {
            R.layout.pip_frame1,
            R.layout.pip_frame2,
            R.layout.pip_frame3,
            R.layout.pip_frame4,
            R.layout.pip_frame5,
            R.layout.pip_frame6,
            R.layout.pip_frame7,
            R.layout.pip_frame8,
            R.layout.pip_frame9,
            R.layout.pip_frame10,
    };

    /**
     * Set to true only by saveImage after a successful write. onBackPressed offers its
     * save-or-exit dialog only while this is false. The save path inside that dialog never sets
     * it.
     */
    Boolean saved = false;
    private TwoWayGridView categoryGrid;
    private TwoWayGridView itemGrid;
    /**
     * Backing list for categoryGrid. loadCategories empties and rebuilds it each time the category
     * panel opens.
     */
    private ArrayList<CollageItem> categoryItems = new ArrayList<>();
    /**
     * Backing list for itemGrid. A click position in itemGrid indexes this list, so it must still
     * hold the entries the grid is showing.
     */
    private ArrayList<StickerItem> stickerItems = new ArrayList<>();
    /**
     * Single working copy of the photo. The copy task, the gallery pick, the filter result and the
     * blur all read or overwrite this one file, so every change replaces the previous version.
     */
    String tempImagePath = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG1.jpeg";
    /**
     * Every StickerView added to stickerLayout, in the order added. A sticker's delete listener
     * removes it. clearStickerFocus and dispatchTouchEvent only reach stickers in this list.
     */
    List<StickerView> stickers = new ArrayList<>();
    LinearLayout bannerContainer;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;


    /*----------------------GalleryFinal------------------------------------*/
    private List<PhotoInfo> selectedPhotos;
    /**
     * Built once in onCreate and passed to every gallery picker opened from showOptionsDialog.
     */
    private FunctionConfig functionConfig;
    ThemeConfig themeConfig;
    ImageLoader imageLoader;
    /**
     * 配置Gallery
     */
    cn.finalteam.galleryfinal.CoreConfig coreConfig;
    PauseOnScrollListener pauseOnScrollListener;
    /**
     * 请求编号
     */
    Integer pickRequestCode;




    /**
     * Wires the bottom panel toggles. Each unselect card opens its panel and each select card
     * closes it. Must run after findViews, because every listener is attached to a field that
     * findViews fills.
     */
    private void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns from a category's stickers to the category list. loadCategories is
                // called again because it rebuilds the lists and reattaches both grid listeners.
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                loadCategories();
            }
        });


        cardViewSelect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the sticker panel: both grids and the back button are hidden, and the
                // unselect cards become visible again so either panel can be reopened.
                imageWithoutTextSticker.startAnimation(jumpAnimation);
                cardViewSelect1.setVisibility(View.GONE);
                cardViewUnselect1.setVisibility(View.VISIBLE);
                cardViewUnselect2.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.GONE);
            }
        });


        cardViewUnselect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sticker panel. The text card is reset to its unselected state and
                // every sticker loses focus, so no sticker stays active while new ones are picked.
                imageWithTextSticker.startAnimation(jumpAnimation);
                cardViewUnselect1.setVisibility(View.GONE);
                cardViewSelect1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                loadCategories();
                cardViewUnselect2.setVisibility(View.VISIBLE);
                cardViewSelect2.setVisibility(View.GONE);
                clearStickerFocus();
            }
        });


        cardViewUnselect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text screen opens only when the jump animation ends, so the screen change
                // waits for the animation. The listener is replaced on every click, so only one
                // listener acts per animation run.
                cardViewUnselect2.startAnimation(jumpAnimation2);

                jumpAnimation2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Starts TextFormatActivity with request code 1. Its result becomes a new
                        // sticker in onActivityResult.
                        openTextFormat();
                        itemGrid.setVisibility(View.GONE);
                        backButton.setVisibility(View.GONE);
                        categoryGrid.setVisibility(View.GONE);
                        cardViewSelect1.setVisibility(View.GONE);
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
     * A view id that is absent from the chosen layout leaves its field null. The first use of that
     * field then throws.
     */
    private void findViews() {
        imageView = (SubsamplingScaleImageView) findViewById(R.id.img_main);
        blurImage = (ImageView) findViewById(R.id.img_blur);
        fullImageLayout = (RelativeLayout) findViewById(R.id.rlout_full_img);
        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        backButton = (ImageView) findViewById(R.id.back);
        cardViewSelect1 = (LinearLayout) findViewById(R.id.card_view_select1);
        cardViewSelect2 = (LinearLayout) findViewById(R.id.card_view_select2);
        cardViewUnselect1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
        cardViewUnselect2 = (LinearLayout) findViewById(R.id.card_view_unselect2);
        backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        textLayout = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayout = (FrameLayout) findViewById(R.id.StickerLayout);
        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGear = (ImageView) findViewById(R.id.bigGear);
        smallGear = (ImageView) findViewById(R.id.smallGear);
        imageWithoutTextSticker = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        imageWithTextSticker = (ImageView) findViewById(R.id.ImageWithTextSticker);
        bannerContainer = (LinearLayout) findViewById(R.id.BannerAd);
    }


    /**
     * Captures the whole frame layout, writes it as a quality-100 JPEG under PIPCollage on
     * external storage, registers it with the media scanner, and hands it to ShareActivitySingle.
     * On success this activity finishes.
     */
    private void saveImage() {
        // Focus is removed from every sticker before the capture, so the bitmap is drawn with all
        // stickers in their unfocused state.
        clearStickerFocus();
        try {
            Bitmap frame = captureView(fullImageLayout);
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // The name has one-second resolution, so two saves within the same second get the same
            // name, and the second write replaces the first file.
            String name = simpleDateFormat.format(date) + ".jpeg";
            String filePath = Environment.getExternalStorageDirectory() + "/PIPCollage/" + name;

            // The PIPCollage folder must already exist. If it does not, FileNotFoundException is
            // thrown, reported in a toast, and nothing after this line runs.
            FileOutputStream fout = new FileOutputStream(filePath);
            frame.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.close();

            File file = new File(filePath);
            // The scan broadcast makes the new file show up in gallery apps without waiting for a
            // full media rescan.
            Intent mediaScanningIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanningIntent.setData(contentUri);
            sendBroadcast(mediaScanningIntent);

            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            saved = true;


            // The share screen receives both the full path and the bare file name. finish() closes
            // the editor, so back from sharing does not return here.
            Intent intent1 = new Intent(getApplicationContext(), ShareActivitySingle.class);
            intent1.putExtra("ImagePath", filePath);
            intent1.putExtra("FileName", name);
            startActivity(intent1);
            finish();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the category grid with one entry per category icon, and installs the click
     * listeners for both grids. It runs again every time the sticker panel opens or the back
     * button returns to categories.
     */
    private void loadCategories() {
        categoryItems.clear();
        stickerItems.clear();
        for (int i = 0; i < CollageAssets.stickerCategoryIcons.length; i++) {
            currentCategory = new CollageItem();
            currentCategory.setIconId(CollageAssets.stickerCategoryIcons[i]);
            currentCategory.setEnabled(true);
            // The id is the index as a string, "0" for the first icon. The click listener below
            // relies on position alone, not on this id.
            currentCategory.setId("" + i);
            categoryItems.add(currentCategory);
        }

        categoryGrid.setAdapter(new CollageItemAdapter(getApplicationContext(), categoryItems));

        categoryGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View view, int position, long id) {
                selectedText = (TextView) view.findViewById(R.id.IDText);
                stickerItems.clear();

                // Only positions 0 and 1 have sticker sets. Any other category clears stickerItems
                // and leaves the category grid showing.
                if (position == 0) {
                    for (int i = 0; i < CollageAssets.stickerThumbnails1.length; i++) {
                        currentItem = new StickerItem();
                        currentItem.setCategoryId("0");
                        currentItem.setEnabled(true);

                        // Thumbnail i and resource i are paired by index, so each resource array
                        // must be at least as long as its thumbnail array.
                        currentItem.setThumbnailId(CollageAssets.stickerThumbnails1[i]);
                        currentItem.setResourceId(CollageAssets.stickerResources1[i]);
                        stickerItems.add(currentItem);
                        // These view changes run inside the loop, so the last pass leaves the item
                        // grid showing the whole set. An empty thumbnail array skips them, and the
                        // category grid stays.
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), stickerItems));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else if (position == 1) {
                    for (int i = 0; i < CollageAssets.stickerThumbnails2.length; i++) {
                        currentItem = new StickerItem();
                        currentItem.setCategoryId("1");
                        currentItem.setEnabled(true);
                        currentItem.setThumbnailId(CollageAssets.stickerThumbnails2[i]);
                        currentItem.setResourceId(CollageAssets.stickerResources2[i]);
                        stickerItems.add(currentItem);
                        // Same steps as category 0, using the second thumbnail and resource arrays
                        // and category id "1".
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
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View view, int position, long id) {
                clearStickerFocus();

                // Each picked sticker gets its own StickerView that fills stickerLayout. Existing
                // stickers lose focus first.
                StickerView stickerView = new StickerView(getApplicationContext());
                RelativeLayout.LayoutParams stickerParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                );
                stickerParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                stickerParams.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                stickerLayout.addView(stickerView, stickerParams);

                // position indexes stickerItems, so this relies on the list matching the grid's
                // adapter. onPause and onResume clear the list but also hide the grid, so no stale
                // click can arrive.
                stickerView.setWaterMark(BitmapFactory.decodeResource(getResources(), stickerItems.get(position).getResourceId()));
                stickers.add(stickerView);
                // Deleting a sticker removes it from the list. After that, focus clearing and
                // touch hit-testing no longer see it.
                stickerView.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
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
     * Drops focus on every tracked sticker. The save paths call this before capturing, and so do
     * the card toggles and background taps.
     */
    private void clearStickerFocus() {
        for (StickerView sticker : stickers) {
            sticker.setFocusable(false);
        }
    }


    /**
     * Draws the view into a new ARGB_8888 bitmap the size of the view. Before layout the width or
     * height is 0, and Bitmap.createBitmap then throws IllegalArgumentException. The
     * BitmapDrawable wrapper hands back the same bitmap it was given.
     */
    public Bitmap captureView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);

        BitmapDrawable dw = new BitmapDrawable(getResources(), returnedBitmap);
        return dw.getBitmap();
    }

    /**
     * Request code 1 routes the text bitmap back to onActivityResult. overridePendingTransition
     * must come right after startActivityForResult for the fade to apply to this transition.
     */
    public void openTextFormat() {
        startActivityForResult(new Intent(getApplicationContext(), TextFormatActivity.class), 1);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }


    /**
     * The index a user taps equals the order in optionsList: 0 Edit, 1 Change, 2 blur background,
     * 3 Rotate. Options 0 to 2 act only when position is 0. Rotate acts for any position.
     */
    public void showOptionsDialog(final int position) {
        List<String> optionsList = new ArrayList<>();
        optionsList.add("Edit");
        optionsList.add("Change");
        optionsList.add("Set as blur background");
        optionsList.add("Rotate");
        CharSequence[] options = optionsList.toArray(new String[optionsList.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // FilterActivity receives the temp file path. Its result, under code 11,
                        // is copied back over that same file.
                        if (position == 0) {
                            Intent filterIntent = new Intent(getApplicationContext(), FilterActivity.class);
                            filterIntent.putExtra("image", tempImagePath);
                            startActivityForResult(filterIntent, 11);
                        }
                        break;
                    case 1:
                        if (position == 0) {
                            /*************PICK************************/
                            coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                                    .build();
                            GalleryFinal.init(coreConfig);
                            // pickRequestCode (1000) is checked again in galleryListener, and the
                            // result is applied only when it matches.
                            GalleryFinal.openGallerySingle(pickRequestCode, functionConfig, galleryListener);
                        }
                        break;
                    case 2:
                        if (position == 0) {
                            // The drawable is cleared first, and NO_CACHE makes Picasso read the
                            // file again instead of reusing a cached blur of the same path. This
                            // matters because the temp file's content changes while its path stays
                            // the same.
                            blurImage.setImageDrawable(null);
                            Picasso.with(getApplicationContext()).load(new File(tempImagePath)).transform(new jp.wasabeef.picasso.transformations.BlurTransformation(getApplicationContext(), 5, 5)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImage);
                        }
                        break;
                    case 3:
                        // Turns the photo a quarter turn clockwise with wrap-around. For example,
                        // 270 becomes (270 + 90) % 360 = 0.
                        imageView.setOrientation((imageView.getOrientation() + 90) % 360);
                        break;
                    default:
                        break;
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * On ACTION_DOWN, gives focus to the sticker under the finger before any child sees the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            // The offset assumes stickerLayout is vertically centred on the full screen. With
            // screenHeight 1920 and a 1200-pixel layout, the offset is 960 - 600 = 360, so a touch
            // at y 500 becomes 140.
            int y = (int) ev.getY() - (screenHeight / 2 - stickerLayout.getHeight() / 2);
            // Every sticker whose rectangle contains the point clears all focus and takes it, so
            // where stickers overlap the one latest in the list ends up focused and on top.
            for (StickerView stickerView : stickers) {
                if (stickerView.getContentRect().contains(x, y)) {
                    clearStickerFocus();
                    stickerView.setFocusable(true);
                    stickerView.bringToFront();
                }
            }
        }
        // The event is always forwarded, so the focused sticker still gets the same touch to drag
        // it.
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Receives the result of the single-photo picker opened by option 1 in showOptionsDialog.
     */
    private GalleryFinal.OnHanlderResultCallback galleryListener = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Failures are only shown as a toast. The current photo and temp file stay as they
            // are.
            Toast.makeText(PIPFrame.this.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }


        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            // selectedPhotos is replaced by this result. Only the first photo is used, which fits
            // the single-photo picker.
            selectedPhotos.clear();
            selectedPhotos.addAll(resultList);

            String photoPath = selectedPhotos.get(0).getPhotoPath();
            if (requestCode == pickRequestCode && resultList != null) {
                // The picked photo is decoded and re-encoded as a quality-100 JPEG, so the temp
                // file is a JPEG whatever the source format. An undecodable file stops here and
                // leaves the temp file unchanged.
                Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                if (bitmap == null) {
                    Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                    return;
                }
                FileOutputStream fout = null;
                String tempPath = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                File folder = new File(tempPath);
                // mkdir creates only the last folder level, and its result is not checked. A
                // failure shows up as the FileNotFoundException below.
                if (!folder.exists()) {
                    folder.mkdir();
                }

                File file = new File(tempPath + File.separator + "IMG1.jpeg");
                try {
                    fout = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                    return;
                }

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                imageView.setVisibility(View.VISIBLE);
                // The view is recycled before the new source is set, so it loads the rewritten
                // file afresh. The blurred background is not redrawn here; option 2 does that.
                imageView.recycle();
                imageView.setImage(ImageSource.uri(tempImagePath));
            }
        }
    };


    /**
     * Handles three request codes: 1 adds the returned text bitmap as a sticker, 10 shows a
     * returned image URI in blurImage, and 11 copies the filter output over the temp file. Results
     * other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    clearStickerFocus();

                    // The text screen returns its bitmap as an encoded byte array under "Bitmap".
                    // If it does not decode, no sticker is added, but the panels are still reset
                    // below.
                    byte[] finalBitmap = data.getByteArrayExtra("Bitmap");
                    Bitmap bitmap = BitmapFactory.decodeByteArray(finalBitmap, 0, finalBitmap.length);
                    if (bitmap != null) {
                        StickerView stickerView = new StickerView(getApplicationContext());
                        RelativeLayout.LayoutParams stickerParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT
                        );
                        stickerParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                        stickerParams.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                        stickerLayout.addView(stickerView, stickerParams);

                        stickerView.setWaterMark(bitmap);
                        stickers.add(stickerView);
                        stickerView.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
                            @Override
                            public void onStickerDelete(StickerView stickerView) {
                                if (stickers.contains(stickerView)) {
                                    stickers.remove(stickerView);
                                }
                            }
                        });
                    }
                    // Returns the bottom panel to its closed state after a text sticker is placed.
                    cardViewUnselect1.setVisibility(View.VISIBLE);
                    cardViewUnselect2.setVisibility(View.VISIBLE);
                    stickerItems.clear();
                    categoryItems.clear();
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);
                }
            } else if (requestCode == 10) {
                if (resultCode == RESULT_OK) {
                    // Code 10 shows the returned URI directly in blurImage, without the Picasso
                    // blur.
                    Uri uri = Uri.parse(data.getStringExtra("ImageUri"));
                    blurImage.setImageDrawable(null);
                    blurImage.setImageURI(uri);
                }
            } else if (requestCode == 11) {
                if (resultCode == RESULT_OK) {
                    // The filter output replaces the temp file, so later Edit, Change or blur
                    // actions start from the edited version. If the copy fails, the exception is
                    // only printed and the reload shows the previous temp file.
                    Uri uri = Uri.parse(data.getStringExtra("ImageUri"));
                    String imageOutputPath = uri.getPath();
                    File outputFile = new File(imageOutputPath);
                    File originalFile = new File(tempImagePath);

                    try {
                        cn.finalteam.a.b.FileUtils.copy(outputFile, originalFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    imageView.setImage(ImageSource.uri(tempImagePath));
                }
            }
        }
    }


    /**
     * While unsaved, back opens a dialog with Save or Exit, and both choices lead away from this
     * screen. Once saved is true, nothing happens here, because super.onBackPressed is never
     * called.
     */
    @Override
    public void onBackPressed() {
        if (!saved) {
            final SweetAlertDialog sweetDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            sweetDialog.setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file! Ads will be displayed.")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog sweetAlertDialog) {
                            /*************************SAVE THE IMAGE***********************************************/
                            clearStickerFocus();
                            // Same capture as saveImage. This path passes no FileName extra to the
                            // share screen and does not set saved.
                            Bitmap frame = captureView(fullImageLayout);

                            /*DATE AND TIME TO BE USED AS A FILE ID*/
                            Date date = new Date();
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            String name = simpleDateFormat.format(date);
                            String path = Environment.getExternalStorageDirectory() + "/PIPCollage/" + name + ".jpeg";

                            // If the file cannot be opened, the dialog stays open on its warning
                            // state, so the user can try again or exit.
                            FileOutputStream fout = null;
                            try {
                                fout = new FileOutputStream(path);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                                return;
                            }
                            frame.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                            try {
                                fout.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            /*HELP TO SCAN FOR THE DEVICE FOR IMAGES (REFRESH GALLERY)*/
                            File file = new File(path);
                            Intent mediaScanningIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(file);
                            mediaScanningIntent.setData(contentUri);
                            sendBroadcast(mediaScanningIntent);
                            Toast.makeText(getApplicationContext(), "Image Saved in " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();

                            // The same dialog is switched to a success state with new buttons
                            // instead of opening a second dialog.
                            sweetAlertDialog.setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog shareDialog) {
                                            // Share closes the editor and opens the share screen
                                            // with the saved path. Loading the interstitial leads
                                            // to its display, because onAdLoaded shows it.
                                            finish();
                                            sweetAlertDialog.cancel();
                                            Intent intentShareImage = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            intentShareImage.putExtra("ImagePath", path);
                                            startActivity(intentShareImage);
                                            interstitialAd.loadAd();
                                        }
                                    })
                                    .setCancelText("Not now")
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog notNowDialog) {
                                            notNowDialog.dismiss();
                                            finish();
                                            Intent intent = new Intent(PIPFrame.this, MainActivity.class);
                                            startActivity(intent);
                                            interstitialAd.loadAd();
                                        }
                                    })
                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                        }
                    })
                    .setCancelText("Exit")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        // Exit discards the edit and goes to MainActivity, again loading an
                        // interstitial.
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            finish();
                            Intent intent = new Intent(PIPFrame.this, MainActivity.class);
                            startActivity(intent);
                            interstitialAd.loadAd();
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title and fullscreen window flags must be set before the content view exists, so
        // they come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Picks the frame layout from the "position" extra, which indexes layoutIds.
        setContentView(layoutIds[getIntent().getIntExtra("position", 0)]);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("PIP Photo");

        // findViews must run before setupClickListeners, which dereferences the views it fills.
        findViews();
        setupClickListeners();

        // The banner is added to the banner_container view and loaded at once. Its listener
        // callbacks do nothing.
        bannerAd = new AdView(this, getResources().getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);

        // Add the ad view to ad Container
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

        // This instance is loaded only from the back dialog's choices. Its onAdLoaded shows the ad
        // as soon as it arrives.
        interstitialAd = new InterstitialAd(this,
                getResources().getString(R.string.full_screen_ad_unit_id));

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                // Show the ad
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });


        imagePath = getIntent().getStringExtra("Path");
        // Until the photo is copied and blurred, the background layer shows the default blur
        // image.
        backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        backgroundBlurLayer.setImageResource(CollageAssets.defaultBlurBackground);


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;


        // A tap on the background drops focus from all stickers.
        backgroundBlurLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearStickerFocus();
            }
        });


        // Both select cards start hidden, so the panel opens in its closed state.
        cardViewSelect1.setVisibility(View.GONE);
        cardViewSelect2.setVisibility(View.GONE);

        //COPY IMAGE TO TEMP FILE LOCATION
        new CopyImageTask().execute();


        /****************GalleryFinal*************************/


        selectedPhotos = new ArrayList<>();
        // selectedPhotos must exist before galleryListener can run, because the listener clears it
        // without a null check.
        selectedPhotos.clear();

        // Request code passed to the gallery picker. galleryListener compares the result's code
        // against it.
        pickRequestCode = 1000;

        // Built once here and reused by every CoreConfig created in showOptionsDialog.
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
        pauseOnScrollListener = new PauseOnScrollListener(
                false, true);

        // The picker settings are fixed here, and showOptionsDialog uses them for every picker it
        // opens.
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


        // Only long press is handled. It opens the photo options with position 0, which enables
        // every option.
        GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showOptionsDialog(0);
            }
        });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the detector returns false, the image view still handles the event itself,
                // so panning and zooming keep working alongside the long press.
                return gestureDetector.onTouchEvent(event);
            }
        });
        // Loaded last in onCreate. The card listeners only read these animations when a card is
        // clicked, after onCreate has returned.
        jumpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        jumpAnimation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
    }

    /*Asynchronous task to copy the image to temp location*/
    public class CopyImageTask extends AsyncTask<Void, Void, Void> {
        /**
         * Runs on a background thread so the file copy does not block the UI. onPreExecute and
         * onPostExecute run on the UI thread around it.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // imagePath comes from the "Path" extra. A copy failure deletes the temp file, and
            // onPostExecute still loads the temp path, which then fails.
            File inputFile = new File(imagePath);
            File outputFile = new File(tempImagePath);
            try {
                cn.finalteam.a.b.FileUtils.copy(inputFile, outputFile);
            } catch (IOException e) {
                e.printStackTrace();
                outputFile.delete();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The image is set before the listener is attached. The load callbacks still report,
            // because decoding happens asynchronously after this call.
            imageView.setImage(ImageSource.uri(tempImagePath));
            imageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                @Override
                public void onReady() {

                }

                @Override
                public void onPreviewLoadError(Exception e) {

                }

                @Override
                public void onImageLoaded() {
                    // The blur is built only after the photo has loaded, so both layers come from
                    // the same copied file.
                    Picasso.with(getApplicationContext()).load(new File(tempImagePath)).transform(new jp.wasabeef.picasso.transformations.BlurTransformation(getApplicationContext(), 5, 5)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImage);
                    bigGear.clearAnimation();
                    smallGear.clearAnimation();
                    processLayout.setVisibility(View.GONE);
                }

                @Override
                public void onImageLoadError(Exception e) {
                    // On a load error the busy overlay is still removed, so the screen is not
                    // blocked, and the blur stays on its default image.
                    bigGear.clearAnimation();
                    smallGear.clearAnimation();
                    processLayout.setVisibility(View.GONE);
                }

                @Override
                public void onTileLoadError(Exception e) {

                }
            });
        }

        /*ANIMATIONS FOR GUI SHOW TO USER WHILE COPYING ETC*/
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the busy overlay with two gears turning in opposite directions until the image
            // load callback hides it.
            processLayout.setVisibility(View.VISIBLE);
            Animation bigGearAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation smallGearAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGear.startAnimation(bigGearAnimation);
            smallGear.startAnimation(smallGearAnimation);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu with the save action that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        // Only the save item is handled here. Every other item goes to the superclass.
        switch (id) {
            case R.id.save:
                saveImage();
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
        return false;
    }


    @Override
    protected void onPause() {
        // Leaving the screen resets the bottom panel to its closed state and empties both grid
        // lists, so no open grid holds stale entries.
        cardViewUnselect1.setVisibility(View.VISIBLE);
        cardViewUnselect2.setVisibility(View.VISIBLE);
        cardViewSelect1.setVisibility(View.GONE);
        cardViewSelect2.setVisibility(View.GONE);
        stickerItems.clear();
        categoryItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The same reset runs on return. Because onActivityResult runs before onResume, a
        // returning text result is placed first, and the panel is then closed.
        cardViewUnselect1.setVisibility(View.VISIBLE);
        cardViewUnselect2.setVisibility(View.VISIBLE);
        cardViewSelect1.setVisibility(View.GONE);
        cardViewSelect2.setVisibility(View.GONE);
        stickerItems.clear();
        categoryItems.clear();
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
