/*
 * Runs a four-cell photo collage editor. onCreate inflates one of eight layouts chosen by the
 * "Position" extra, and PhotoLoadTask copies the "Path" images into fixed temp files that the
 * cells display. A long press on a cell offers edit, change, blur background, delete and rotate;
 * the gallery callback and onActivityResult rewrite that cell's temp file and reload it. Three
 * bottom cards switch between background, overlay and sticker pickers, which share categoryGrid
 * and itemGrid, and a fourth opens the text editor, whose bitmap becomes a StickerView. Saving
 * draws fullImageLayout into a timestamped JPEG and opens the share screen.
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
import android.view.ViewGroup;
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
 * The activity is its own ColorPickerDialogListener, so the colour chosen in the picker opened
 * from background category 1 comes back through onColorSelected and onDialogDismissed on this
 * instance.
 */
public class FourCollageFrame extends AppCompatActivity implements ColorPickerDialogFragment.ColorPickerDialogListener {
    /**
     * onCreate indexes this array with the "Position" extra, which defaults to 0, so only values 0
     * to 7 are valid and any other value throws ArrayIndexOutOfBoundsException. Every layout must
     * provide each id that findViews and onCreate look up, because the views are used with no null
     * checks.
     */
    public Integer[] frameLayouts = {R.layout.four_collage_frame1,
            R.layout.four_collage_frame2,
            R.layout.four_collage_frame3,
            R.layout.four_collage_frame4,
            R.layout.four_collage_frame5,
            R.layout.four_collage_frame6,
            R.layout.four_collage_frame7,
            R.layout.four_collage_frame8};
    /**
     * Cells 1 to 4 match index 0 to 3 in collageImagePaths, requestCode1..4, the Edit request
     * codes 11..14 and the index passed to showImageOptions and rotateImage.
     */
    SubsamplingScaleImageView photoView1, photoView2, photoView3, photoView4;
    /**
     * Each tool has a pair of cards, and in the shown flow one card of each pair is visible at a
     * time. A visible selectCard1, 2 or 3 marks the active background, overlay or sticker mode,
     * and the back button reads that to choose which category list to rebuild. Card 4 opens the
     * text editor rather than a mode.
     */
    LinearLayout selectCard1, selectCard2, selectCard3, selectCard4, unselectCard1, unselectCard2, unselectCard3, unselectCard4;
    RelativeLayout fullImageLayout, processLayout;
    /**
     * Loop temporaries reused each time a category list is built; only the last item built stays
     * referenced here.
     */
    CollageItem categoryItemA, categoryItemB, categoryItemC;
    StickerItem optionItemA, optionItemB, optionItemC;
    /**
     * One category row and one item row serve all three modes. Each show*Categories call replaces
     * both adapters and both click listeners, so the most recent call decides what a tap in either
     * grid does.
     */
    private TwoWayGridView categoryGrid, itemGrid;
    /**
     * Holds the result of the last gallery pick. Both pick callbacks clear and refill it, then
     * read only its first entry.
     */
    private List<PhotoInfo> galleryPhotos;
    /**
     * screenHeight is read by dispatchTouchEvent to map touches into the sticker layer;
     * selectedColor is recorded by onColorSelected.
     */
    int screenHeight, selectedColor = 0;
    Toolbar toolbar;
    /**
     * Set from the tapped category cell in each category click handler.
     */
    TextView selectedIdText;
    /**
     * Filled from the "Path" extra in onCreate. Its length sets how many cells PhotoLoadTask
     * fills, so it must not be null and must hold at most four entries, one per temp file.
     */
    String[] imagePaths;
    /**
     * colorChanged is set to true by a picked colour and to false by a picked blur photo.
     * onBackPressed shows its dialog only while dialogShown is false.
     */
    Boolean colorChanged = false, dialogShown = false;
    /**
     * Every StickerView added to stickerLayer, in the order added. The delete listener removes a
     * sticker from it, and clearStickerFocus and dispatchTouchEvent walk it.
     */
    List<StickerView> stickers = new ArrayList<StickerView>();
    FrameLayout textLayer, stickerLayer;
    /**
     * Created in onCreate. Each exit path of the back-press dialog calls loadAd on it, and its
     * onAdLoaded listener shows the ad.
     */
    private InterstitialAd interstitialAd;
    /**
     * Four separate instances of the same jump animation, one per bottom button. buttonAnim gets a
     * new listener on every text-card tap.
     */
    Animation stickerAnim, buttonAnim, backgroundAnim, overlayAnim;
    /**
     * Set to 1000, 2000, 3000 and 4000 in onCreate. photoPickCallback compares the returned
     * request code against them to pick the cell, and they differ from blurRequestCode.
     */
    Integer requestCode1, requestCode2, requestCode3, requestCode4;
    /**
     * Rebuilt and passed to GalleryFinal.init before each gallery open, so the gallery always
     * opens with galleryImageLoader, galleryThemeConfig and functionConfig.
     */
    cn.finalteam.galleryfinal.CoreConfig coreConfig;
    ImageView bigGearImage, smallGearImage, backgroundBlurView, stickerButton, textStickerButton,
            backgroundButton, textBackgroundButton, overlayButton, textOverlayButton;
    /**
     * These views are static, so they are shared by every instance of the class. Each onCreate
     * overwrites them through findViews with the views of the newest layout.
     */
    private static ImageView blurImage, selectImage1, selectImage2, selectImage3, selectImage4, overlayImage, backButton;

    private AdView bannerAd;
    LinearLayout bannerAdLayout;

    /**
     * Created once in onCreate and reused by every CoreConfig built before a gallery open.
     */
    ImageLoader galleryImageLoader;
    PauseOnScrollListener pauseOnScrollListener;
    ThemeConfig galleryThemeConfig;
    FunctionConfig functionConfig;
    /**
     * Backing lists for the three modes: the *Items lists fill categoryGrid and the *Options lists
     * fill itemGrid. Each list is cleared before it is rebuilt, and onPause and onResume empty all
     * six.
     */
    private ArrayList<CollageItem> backgroundItems = new ArrayList<CollageItem>();
    private ArrayList<StickerItem> backgroundOptions = new ArrayList<StickerItem>();
    private ArrayList<CollageItem> overlayItems = new ArrayList<CollageItem>();
    private ArrayList<StickerItem> overlayOptions = new ArrayList<StickerItem>();
    private ArrayList<CollageItem> stickerItems = new ArrayList<CollageItem>();
    private ArrayList<StickerItem> stickerOptions = new ArrayList<StickerItem>();
    /**
     * One fixed temp file per cell. PhotoLoadTask, photoPickCallback and the Edit results in
     * onActivityResult write them, and the cells, FilterActivity and the blur option read them, so
     * a cell always shows the latest copy at its path.
     */
    String[] collageImagePaths = {Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG1.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG2.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG3.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG4.jpeg"};
    /**
     * Request code for the background-photo pick; it is kept apart from 1000..4000 so the two
     * callbacks never mistake each other's results.
     */
    private static int blurRequestCode = 150;
    /**
     * Shared by all four cells. The request code passed to openGallerySingle is echoed back and
     * chooses the cell and temp file to overwrite.
     */
    private GalleryFinal.OnHanlderResultCallback photoPickCallback = new GalleryFinal.OnHanlderResultCallback() {
        // A failed or cancelled pick only shows the library's message and leaves every cell as it
        // was.
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(FourCollageFrame.this.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> returnList) {
            // Declared once for all four branches; each branch assigns and closes it before it is
            // used again.
            FileOutputStream fileOutputStream = null;
            galleryPhotos.clear();
            galleryPhotos.addAll(returnList);
            // Only the first photo is read, matching the single-photo gallery opened for each
            // cell.
            String currentImagePath = galleryPhotos.get(0).getPhotoPath();

            // requestCode1..4 are Integer fields, so each comparison unboxes them. A code that
            // matches none of the four changes nothing.
            if (requestCode == requestCode1) {
                if (returnList != null) {
                    // The picked photo is decoded whole and re-encoded as JPEG at quality 100 into
                    // IMG1.jpeg, so the cell, Edit and blur all work on the temp copy. The other
                    // three branches do the same for IMG2..IMG4. A file that does not decode
                    // (BitmapFactory.decodeFile returns null) or a copy that cannot be opened is
                    // reported in a toast, and the slot keeps its photo.
                    Bitmap bitmap = BitmapFactory.decodeFile(currentImagePath);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The temp folder sits directly under external storage. mkdir creates only
                    // this last level, so the storage root must already exist.
                    String path = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File directory = new File(path);
                    if (!directory.exists()) {
                        directory.mkdir();
                    }
                    // Writing to the same name each time replaces the cell's previous copy.
                    File targetFile = new File(path + File.separator + "IMG1" + ".jpeg");
                    try {
                        fileOutputStream = new FileOutputStream(targetFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Quality 100 keeps the re-encoded copy as close to the picked photo as JPEG
                    // allows. The bitmap is the full decode, so a very large photo is held whole
                    // in memory here.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Hides the "add photo" placeholder and shows the photo cell in its place.
                    selectImage1.setVisibility(View.GONE);
                    photoView1.setVisibility(View.VISIBLE);
                    // recycle clears the image the cell already holds, so setImage loads the new
                    // file at the same path afresh rather than keeping the earlier tiles.
                    photoView1.recycle();
                    photoView1.setImage(ImageSource.uri(collageImagePaths[0]));
                }
            } else if (requestCode == requestCode2) {
                if (returnList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(currentImagePath);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String path = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File directory = new File(path);
                    if (!directory.exists()) {
                        directory.mkdir();
                    }
                    File targetFile = new File(path + File.separator + "IMG2" + ".jpeg");
                    try {
                        fileOutputStream = new FileOutputStream(targetFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectImage2.setVisibility(View.GONE);
                    photoView2.setVisibility(View.VISIBLE);
                    photoView2.recycle();
                    photoView2.setImage(ImageSource.uri(collageImagePaths[1]));
                }
            } else if (requestCode == requestCode3) {
                if (returnList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(currentImagePath);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String path = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File directory = new File(path);
                    if (!directory.exists()) {
                        directory.mkdir();
                    }
                    File targetFile = new File(path + File.separator + "IMG3" + ".jpeg");
                    try {
                        fileOutputStream = new FileOutputStream(targetFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectImage3.setVisibility(View.GONE);
                    photoView3.setVisibility(View.VISIBLE);
                    photoView3.recycle();
                    photoView3.setImage(ImageSource.uri(collageImagePaths[2]));
                }
            } else if (requestCode == requestCode4) {
                if (returnList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(currentImagePath);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String path = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File directory = new File(path);
                    if (!directory.exists()) {
                        directory.mkdir();
                    }
                    File targetFile = new File(path + File.separator + "IMG4" + ".jpeg");
                    try {
                        fileOutputStream = new FileOutputStream(targetFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectImage4.setVisibility(View.GONE);
                    photoView4.setVisibility(View.VISIBLE);
                    photoView4.recycle();
                    photoView4.setImage(ImageSource.uri(collageImagePaths[3]));
                }
            }
        }
    };
    /**
     * Handles the photo picked for the background. Unlike the cell picks, no temp copy is made:
     * Picasso reads the picked file directly.
     */
    private GalleryFinal.OnHanlderResultCallback blurPickCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(FourCollageFrame.this.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> returnList) {
            galleryPhotos.clear();
            galleryPhotos.addAll(returnList);
            String currentImagePath = galleryPhotos.get(0).getPhotoPath();

            // Only blurRequestCode is acted on; any other code leaves the background unchanged.
            if (requestCode == blurRequestCode) {
                if (returnList != null) {
                    File imageFile = new File(currentImagePath);
                    // NO_CACHE makes Picasso skip its memory cache, so picking the same file again
                    // reads it from disk once more.
                    Picasso.with(getApplicationContext()).load(imageFile).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImage);
                    // Marks the background as a photo rather than a picked colour.
                    colorChanged = false;
                }
            }
        }
    };

    /**
     * Turns one cell a quarter turn clockwise. index must be 0 to 3, or the array lookup throws.
     */
    private void rotateImage(int index) {
        SubsamplingScaleImageView imageViews[] = {photoView1, photoView2, photoView3, photoView4};

        // The angle wraps at 360: an orientation of 270 becomes (270 + 90) % 360 = 0, so four taps
        // return the cell to where it started.
        imageViews[index].setOrientation((imageViews[index].getOrientation() + 90) % 360);
    }

    /**
     * Wires the bottom-bar cards. For each tool, tapping its unselect card opens that mode and
     * tapping its select card closes it; opening one mode closes the other two.
     */
    private void setupClickListeners() {
        // Goes from the item row back to the category row of whichever mode is active. If no
        // select card is visible, nothing happens. onCreate later sets an identical listener,
        // which replaces this one.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showBackgroundCategories();
                } else if (selectCard2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showOverlayCategories();
                } else if (selectCard3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showStickerCategories();
                }
            }
        });
        // Closes background mode: every unselect card is shown again and both grids are hidden, so
        // no mode is active.
        selectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundButton.startAnimation(backgroundAnim);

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
        // Closes overlay mode in the same way as the background card above.
        selectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayButton.startAnimation(overlayAnim);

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
        // Closes sticker mode in the same way.
        selectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerButton.startAnimation(stickerAnim);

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
        // Opens background mode. A mode that was still open is animated as it closes, then the
        // category row is rebuilt with background categories.
        unselectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectCard2.getVisibility() == View.VISIBLE) {
                    overlayButton.startAnimation(overlayAnim);
                }
                if (selectCard3.getVisibility() == View.VISIBLE) {
                    stickerButton.startAnimation(stickerAnim);
                }
                textBackgroundButton.startAnimation(backgroundAnim);

                unselectCard1.setVisibility(View.GONE);
                selectCard1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                // Rebuilding here replaces the adapters and click listeners that another mode may
                // have left on both grids.
                showBackgroundCategories();

                // Only background mode stays marked active; the other modes return to their
                // unselected cards.
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);

                // Opening a mode drops focus from every sticker.
                clearStickerFocus();
            }
        });
        // Opens overlay mode. Unlike the other two, it animates overlayButton every time as well
        // as textOverlayButton.
        unselectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayButton.startAnimation(overlayAnim);
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    backgroundButton.startAnimation(backgroundAnim);
                }
                if (selectCard3.getVisibility() == View.VISIBLE) {
                    stickerButton.startAnimation(stickerAnim);
                }
                textOverlayButton.startAnimation(overlayAnim);

                unselectCard2.setVisibility(View.GONE);
                selectCard2.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showOverlayCategories();

                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard1.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);

                clearStickerFocus();
            }
        });
        // Opens sticker mode, animating any mode that is closing, then shows sticker categories.
        unselectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textStickerButton.startAnimation(stickerAnim);
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    backgroundButton.startAnimation(backgroundAnim);
                }
                if (selectCard2.getVisibility() == View.VISIBLE) {
                    overlayButton.startAnimation(overlayAnim);
                }

                unselectCard3.setVisibility(View.GONE);
                selectCard3.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showStickerCategories();

                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
                selectCard1.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);

                clearStickerFocus();
            }
        });
        // Opens the text editor once the jump animation ends, not at the tap itself.
        unselectCard4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unselectCard4.startAnimation(buttonAnim);
                // setAnimationListener replaces any earlier listener, so a fresh listener is set
                // on each tap and the editor opens once per tap.
                buttonAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Collapses to the category row only when both rows are visible at once.
                        if ((itemGrid.getVisibility() == View.VISIBLE) && (categoryGrid.getVisibility() == View.VISIBLE)) {
                            itemGrid.setVisibility(View.GONE);
                            backButton.setVisibility(View.GONE);
                            categoryGrid.setVisibility(View.VISIBLE);
                        }

                        // Every mode is closed before the editor opens. The card-4 pair itself is
                        // not changed here.
                        unselectCard1.setVisibility(View.VISIBLE);
                        unselectCard2.setVisibility(View.VISIBLE);
                        unselectCard3.setVisibility(View.VISIBLE);
                        selectCard2.setVisibility(View.GONE);
                        selectCard3.setVisibility(View.GONE);
                        selectCard1.setVisibility(View.GONE);


                        // The editor's result comes back through onActivityResult with request
                        // code 1.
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
     * Must run after setContentView, because the ids are looked up in the inflated layout. Any id
     * missing from the chosen layout leaves its field null.
     */
    private void findViews() {
        photoView1 = (SubsamplingScaleImageView) findViewById(R.id.img_main1);
        photoView2 = (SubsamplingScaleImageView) findViewById(R.id.img_main2);
        photoView3 = (SubsamplingScaleImageView) findViewById(R.id.img_main3);
        photoView4 = (SubsamplingScaleImageView) findViewById(R.id.img_main4);
        blurImage = (ImageView) findViewById(R.id.img_blur);
        selectImage1 = (ImageView) findViewById(R.id.img_main_select1);
        selectImage2 = (ImageView) findViewById(R.id.img_main_select2);
        selectImage3 = (ImageView) findViewById(R.id.img_main_select3);
        selectImage4 = (ImageView) findViewById(R.id.img_main_select4);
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
        backgroundBlurView = (ImageView) findViewById(R.id.BackgroundBlurLayer);
        textLayer = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayer = (FrameLayout) findViewById(R.id.StickerLayout);
        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGearImage = (ImageView) findViewById(R.id.bigGear);
        smallGearImage = (ImageView) findViewById(R.id.smallGear);
        bannerAdLayout = (LinearLayout) findViewById(R.id.BannerAd);
        stickerButton = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        textStickerButton = (ImageView) findViewById(R.id.ImageWithTextSticker);
        backgroundButton = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        textBackgroundButton = (ImageView) findViewById(R.id.ImageWithTextBackground);
        overlayButton = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        textOverlayButton = (ImageView) findViewById(R.id.ImageWithTextOverlay);
    }

    /**
     * Writes the captured layout as a JPEG into PIPCollage on external storage, asks the media
     * scanner to index it, and hands the path to ShareActivitySingle. If the file cannot be
     * opened a toast says so; other failures are only logged. The activity stays open.
     */
    private void saveCollage() {
        // Drops focus from every sticker first, so no sticker is left in its focused state when
        // the layout is drawn.
        clearStickerFocus();
        try {
            // Draws the collage at the on-screen size of fullImageLayout. See captureView for the
            // zero-size case.
            Bitmap img = captureView(fullImageLayout);
            Date d = new Date();
            // Names have one-second precision, so two saves within the same second share a name
            // and the later one overwrites the earlier.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            FileOutputStream fos = null;

            // The PIPCollage folder is not created here. If it is missing, opening the stream
            // throws FileNotFoundException and the "Image not saved" toast is shown.
            String filePath = Environment.getExternalStorageDirectory() + "/PIPCollage/";
            String savedPath = filePath + sdf.format(d) + ".jpeg";
            fos = new FileOutputStream(savedPath);

            // Quality 100 JPEG; any alpha in the capture is lost in the encoding.
            img.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

            // The broadcast asks the media scanner to index the new file so that it shows up in
            // gallery apps.
            File finalSavedFile = new File(savedPath);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(finalSavedFile);
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);
            Toast.makeText(getApplicationContext(), "Image Saved in " + finalSavedFile.getAbsolutePath(), Toast.LENGTH_LONG).show();

            Intent intent = new Intent(getApplicationContext(), ShareActivitySingle.class);
            intent.putExtra("ImagePath", savedPath);
            startActivity(intent);
            // Closes this screen once the share screen has been started.
            finish();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the background category list from CollageAssets.backgroundCategoryIcons. Each item's id
     * is its position as text, e.g. "2" for the third.
     */
    private void showBackgroundCategories() {
        // Builds the background category row. Each category has fixed meaning by position, so the
        // order of backgroundCategoryIcons decides which action each icon runs.
        backgroundItems.clear();
        backgroundOptions.clear();
        for (int selectedId = 0; selectedId < CollageAssets.backgroundCategoryIcons.length; selectedId++) {
            categoryItemA = new CollageItem();
            categoryItemA.setIconId(CollageAssets.backgroundCategoryIcons[selectedId]);
            categoryItemA.setEnabled(true);
            // The id is the position as text, e.g. "1" for the second icon.
            categoryItemA.setId("" + selectedId);
            backgroundItems.add(categoryItemA);
        }
        categoryGrid.setAdapter(new CollageItemAdapter(getApplicationContext(), backgroundItems));
        categoryGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View v, int position, long id) {
                // Stored in the shared selectedIdText field for the tapped category.
                selectedIdText = (TextView) v.findViewById(R.id.IDText);
                backgroundOptions.clear();

                // Category positions: 0 picks a gallery photo for the background under
                // blurRequestCode, 1 shows a colour picker whose result arrives in onColorSelected,
                // 2 lists plain colours and 3 lists textures. The order must match
                // backgroundCategoryIcons.
                if (position == 0) {
                    // Rebuilds and installs the gallery configuration before opening it, since the
                    // cell pickers also call GalleryFinal.init with their own config objects.
                    FourCollageFrame.this.coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), galleryImageLoader, galleryThemeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new PauseOnScrollListener(false, true)).build();
                    cn.finalteam.galleryfinal.GalleryFinal.init(FourCollageFrame.this.coreConfig);
                    cn.finalteam.galleryfinal.GalleryFinal.openGallerySingle(blurRequestCode, functionConfig, blurPickCallback);
                } else if (position == 1) {
                    // Shows the colour picker through the platform fragment manager; the chosen
                    // colour arrives in onColorSelected, and a dismissal changes nothing.
                    ColorPickerDialogFragment cpv = ColorPickerDialogFragment.newInstance(0, null, null, Color.BLACK, true);
                    cpv.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
                    cpv.show(getFragmentManager(), "d");
                } else if (position == 2) {
                    // Labels and icons are read by the same index, so backgroundThumbnails1 and
                    // backgroundResources1 must be equal in length. A shorter icon array throws.
                    for (int i = 0; i < CollageAssets.backgroundThumbnails1.length; i++) {
                        optionItemA = new StickerItem();
                        optionItemA.setCategoryId("0");
                        optionItemA.setEnabled(true);
                        optionItemA.setThumbnailId(CollageAssets.backgroundThumbnails1[i]);
                        optionItemA.setResourceId(CollageAssets.backgroundResources1[i]);
                        backgroundOptions.add(optionItemA);
                    }
                    // Swaps the category row for the item row and shows the back button to return.
                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), backgroundOptions));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                } else if (position == 3) {
                    // Same rule: backgroundResources2 must be at least as long as
                    // backgroundThumbnails2.
                    for (int i = 0; i < CollageAssets.backgroundThumbnails2.length; i++) {
                        // Adapter and visibility are set again on each pass, so the last pass
                        // leaves the item row with the full list. With an empty
                        // backgroundThumbnails2 the row is not switched at all.
                        optionItemA = new StickerItem();
                        optionItemA.setCategoryId("1");
                        optionItemA.setEnabled(true);
                        optionItemA.setEnabled(true);
                        optionItemA.setThumbnailId(CollageAssets.backgroundThumbnails2[i]);
                        optionItemA.setResourceId(CollageAssets.backgroundResources2[i]);
                        backgroundOptions.add(optionItemA);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), backgroundOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Item taps in background mode set the background image from the tapped option.
        itemGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View v, int position, long id) {
                // Every option built above is enabled, so this test passes for every tap in this
                // mode.
                if (backgroundOptions.get(position).isEnabled()) {
                    // Clearing first drops any earlier image. The background colour set by
                    // onColorSelected is left in place and shows through transparent parts of the
                    // resource.
                    blurImage.setImageDrawable(null);
                    blurImage.setImageResource(backgroundOptions.get(position).getResourceId());
                }
            }
        });
    }

    /**
     * Builds the overlay category row. Position 0 removes the overlay directly, and positions 1
     * and 2 list overlay images.
     */
    private void showOverlayCategories() {
        overlayItems.clear();
        overlayOptions.clear();
        for (int selectedId = 0; selectedId < CollageAssets.overlayCategoryIcons.length; selectedId++) {
            categoryItemB = new CollageItem();
            categoryItemB.setIconId(CollageAssets.overlayCategoryIcons[selectedId]);
            categoryItemB.setEnabled(true);
            categoryItemB.setId("" + selectedId);
            overlayItems.add(categoryItemB);
        }
        categoryGrid.setAdapter(new CollageItemAdapter(getApplicationContext(), overlayItems));
        categoryGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View v, int position, long id) {
                selectedIdText = (TextView) v.findViewById(R.id.IDText);
                overlayOptions.clear();
                if (position == 0) {
                    // Shows the "none" drawable in place of any overlay, without opening the item
                    // row.
                    overlayImage.setImageResource(R.drawable.none);
                } else if (position == 1) {
                    // overlayResources1, and below overlayResources2, are read at the label
                    // index, so each must be at least as long as its label array.
                    for (int i = 0; i < CollageAssets.overlayThumbnails1.length; i++) {
                        optionItemB = new StickerItem();
                        optionItemB.setCategoryId("0");
                        optionItemB.setEnabled(true);
                        optionItemB.setThumbnailId(CollageAssets.overlayThumbnails1[i]);
                        optionItemB.setResourceId(CollageAssets.overlayResources1[i]);
                        overlayOptions.add(optionItemB);
                        // As with backgrounds, the adapter is reset on each pass and the last pass
                        // holds the full list; an empty label array leaves the category row
                        // showing.
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), overlayOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else if (position == 2) {
                    for (int i = 0; i < CollageAssets.overlayThumbnails2.length; i++) {
                        optionItemB = new StickerItem();
                        optionItemB.setCategoryId("1");
                        optionItemB.setEnabled(true);
                        optionItemB.setEnabled(true);
                        optionItemB.setThumbnailId(CollageAssets.overlayThumbnails2[i]);
                        optionItemB.setResourceId(CollageAssets.overlayResources2[i]);
                        overlayOptions.add(optionItemB);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), overlayOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Item taps in overlay mode replace the overlay image with the tapped option.
        itemGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View v, int position, long id) {
                if (overlayOptions.get(position).isEnabled()) {
                    overlayImage.setImageResource(overlayOptions.get(position).getResourceId());
                }
            }
        });
    }

    /**
     * Builds the sticker category row with two categories, each opening its own sticker list.
     */
    private void showStickerCategories() {
        stickerItems.clear();
        stickerOptions.clear();
        for (int selectedId = 0; selectedId < CollageAssets.stickerCategoryIcons.length; selectedId++) {
            categoryItemC = new CollageItem();
            categoryItemC.setIconId(CollageAssets.stickerCategoryIcons[selectedId]);
            categoryItemC.setEnabled(true);
            categoryItemC.setId("" + selectedId);
            stickerItems.add(categoryItemC);
        }
        categoryGrid.setAdapter(new CollageItemAdapter(getApplicationContext(), stickerItems));
        categoryGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View v, int position, long id) {
                selectedIdText = (TextView) v.findViewById(R.id.IDText);
                stickerOptions.clear();
                // Category 0 fills stickerOptions from the first sticker set; the category id "0"
                // marks which set the option came from.
                if (position == 0) {
                    // stickerResources1, and below stickerResources2, are read at the label index, so each
                    // must be at least as long as its label array.
                    for (int i = 0; i < CollageAssets.stickerThumbnails1.length; i++) {
                        optionItemC = new StickerItem();
                        optionItemC.setCategoryId("0");
                        optionItemC.setEnabled(true);
                        optionItemC.setThumbnailId(CollageAssets.stickerThumbnails1[i]);
                        optionItemC.setResourceId(CollageAssets.stickerResources1[i]);
                        stickerOptions.add(optionItemC);

                        // Adapter and visibility are applied again on each pass; the final pass
                        // leaves all stickers listed.
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), stickerOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        // Logs once per sticker added to the list.
                        Log.e("1", "1");
                    }
                } else if (position == 1) {
                    for (int i = 0; i < CollageAssets.stickerThumbnails2.length; i++) {
                        optionItemC = new StickerItem();
                        optionItemC.setCategoryId("1");
                        optionItemC.setEnabled(true);
                        optionItemC.setThumbnailId(CollageAssets.stickerThumbnails2[i]);
                        optionItemC.setResourceId(CollageAssets.stickerResources2[i]);
                        stickerOptions.add(optionItemC);

                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), stickerOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        Log.e("2", "2");
                    }
                }
            }
        });
        // Each tap adds a new sticker, so tapping the same item twice gives two independent
        // stickers.
        itemGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View v, int position, long id) {
                // The newest sticker is added without focus on the others, so only it can take
                // focus next.
                clearStickerFocus();

                StickerView sticker = new StickerView(getApplicationContext());
                // stickerLayer is a FrameLayout, which converts these params to its own type and
                // keeps the MATCH_PARENT size, so the sticker fills the whole layer.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                params.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);

                stickerLayer.addView(sticker, params);
                // Decodes the drawable at full size for the sticker image.
                sticker.setWaterMark(BitmapFactory.decodeResource(getResources(), stickerOptions.get(position).getResourceId()));
                stickers.add(sticker);
                // Keeps stickers in step with the screen: a deleted sticker is dropped from the
                // list, and the contains check makes a repeated delete do nothing.
                sticker.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
                    @Override
                    public void onStickerDelete(StickerView scView) {
                        if (stickers.contains(scView)) {
                            stickers.remove(scView);
                        }
                    }
                });
            }
        });
    }

    /**
     * Marks every sticker as not focusable. dispatchTouchEvent then turns focus back on for the
     * one touched.
     */
    private void clearStickerFocus() {
        for (StickerView stickerView : stickers) {
            stickerView.setFocusable(false);
        }
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap of its current size. The view must already be
     * laid out: a width or height of 0 makes createBitmap throw IllegalArgumentException.
     */
    public Bitmap captureView(View view) {
        int width = view.getWidth();
        int height = view.getHeight();

        Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        // draw paints the view and its children as they are now, including the cells, background,
        // overlay and stickers inside the layout.
        view.draw(canvas);

        // BitmapDrawable.getBitmap gives back the same bitmap it was built from, so the result is
        // the bitmap drawn above.
        Bitmap finalBitmap = new BitmapDrawable(getResources(), returnedBitmap).getBitmap();
        return finalBitmap;
    }


    /**
     * Request code 1 routes the editor's result into the text-sticker branch of onActivityResult.
     */
    public void openTextEditor() {
        Intent textIntent = new Intent(getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(textIntent, 1);
        // Replaces the default transition with a fade for opening the editor.
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * A dismissal needs no handling: the background keeps whatever it last showed.
     */
    @Override
    public void onDialogDismissed(int dialogId) {
    }

    /**
     * A picked colour replaces any background image. The drawable is cleared so that the colour,
     * set as the view's background, shows through.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        blurImage.setImageDrawable(null);
        blurImage.setBackgroundColor(color);
        selectedColor = color;
        colorChanged = true;
    }

    /**
     * Shows the long-press menu for one cell. The switch below maps a tapped row by its position,
     * so the order of optionList must match the case numbers.
     */
    public void showImageOptions(final int index) {

        List<String> optionList = new ArrayList<String>();
        optionList.add("Edit");
        optionList.add("Change");
        optionList.add("Set as blur background");
        optionList.add("Delete");
        optionList.add("Rotate");

        // The dialog takes a CharSequence array, so the list is copied into one of the same size.
        CharSequence[] menuOptions = optionList.toArray(new String[optionList.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(menuOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the row position: 0 Edit, 1 Change, 2 Set as blur background, 3 Delete,
                // 4 Rotate.
                switch (which) {
                    case 0:
                        // Edit sends the cell's temp file to FilterActivity with request code 11 +
                        // index, e.g. 13 for the third cell, which onActivityResult maps back to
                        // that cell.
                        if (index == 0) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", collageImagePaths[0]);
                            startActivityForResult(intent, 11);
                        } else if (index == 1) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", collageImagePaths[1]);
                            startActivityForResult(intent, 12);
                        } else if (index == 2) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", collageImagePaths[2]);
                            startActivityForResult(intent, 13);
                        } else if (index == 3) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", collageImagePaths[3]);
                            startActivityForResult(intent, 14);
                        }
                        break;
                    // Change opens the single-photo gallery with that cell's request code, and the
                    // result is handled by photoPickCallback.
                    case 1:
                        if (index == 0) {
                            coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), galleryImageLoader, galleryThemeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new PauseOnScrollListener(false, true)).build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestCode1, functionConfig, photoPickCallback);
                        } else if (index == 1) {
                            coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), galleryImageLoader, galleryThemeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new PauseOnScrollListener(false, true)).build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestCode2, functionConfig, photoPickCallback);
                        } else if (index == 2) {
                            coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), galleryImageLoader, galleryThemeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new PauseOnScrollListener(false, true)).build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestCode3, functionConfig, photoPickCallback);
                        } else if (index == 3) {
                            coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), galleryImageLoader, galleryThemeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new PauseOnScrollListener(false, true)).build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestCode4, functionConfig, photoPickCallback);
                        }
                        break;
                    // Uses the cell's temp copy, so index picks the matching file directly. The
                    // blurred image replaces any earlier background image; the previous drawable
                    // is cleared first.
                    case 2:
                        blurImage.setImageDrawable(null);
                        // NO_CACHE skips Picasso's memory cache, so an edited temp file at the
                        // same path is read again rather than served from memory.
                        Picasso.with(getApplicationContext()).load(new File(collageImagePaths[index])).
                                transform(new jp.wasabeef.picasso.transformations.BlurTransformation(getApplicationContext(), 5, 5)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImage);
                        break;
                    // Delete only hides the cell and shows its placeholder again. The temp file
                    // stays on disk, so Edit or blur on that cell still reads the last copy.
                    case 3:
                        if (index == 0) {
                            photoView1.setVisibility(View.GONE);
                            selectImage1.setVisibility(View.VISIBLE);
                        } else if (index == 1) {
                            photoView2.setVisibility(View.GONE);
                            selectImage2.setVisibility(View.VISIBLE);
                        } else if (index == 2) {
                            photoView3.setVisibility(View.GONE);
                            selectImage3.setVisibility(View.VISIBLE);
                        } else if (index == 3) {
                            photoView4.setVisibility(View.GONE);
                            selectImage4.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Each Rotate adds 90 degrees, see rotateImage.
                    case 4:
                        rotateImage(index);
                        break;

                }
            }
        });
        builder.create().show();
    }

    /**
     * Gives focus to a sticker touched anywhere on screen before the normal touch handling runs.
     * The event is always passed on to super afterwards.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first finger down is checked; moves and lifts are not.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            // Maps window y into the sticker layer assuming the layer is centred vertically on
            // screen. With screenHeight 1920 and a layer 1080 high, the offset is 960 - 540 = 420,
            // so a touch at y = 1000 becomes 580. x is used unchanged.
            y -= screenHeight / 2 - stickerLayer.getHeight() / 2;
            // Every sticker whose area contains the point is focused and raised in turn, each time
            // clearing the others first, so when several overlap, the last match in list order
            // ends focused and on top.
            for (StickerView scView : stickers) {
                if (scView.getContentRect().contains(x, y)) {
                    clearStickerFocus();
                    scView.setFocusable(true);
                    scView.bringToFront();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * * REQUEST CODES
     * 1. -> TEXT EDITOR
     * 11. -> GALLERY FILTER IMAGE 1
     * 12. -> GALLERY FILTER IMAGE 2
     * 13. -> GALLERY FILTER IMAGE 3
     * 14. -> GALLERY FILTER IMAGE 4
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled editor or filter leaves everything as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // Already guaranteed by the outer check.
                if (resultCode == RESULT_OK) {

                    clearStickerFocus();

                    // The text editor returns its rendering as encoded bytes under "Bitmap". The
                    // extra must be present, or byteArray.length throws a NullPointerException.
                    byte[] byteArray = data.getByteArrayExtra("Bitmap");
                    Bitmap textBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    // Bytes that do not decode give null, and then no sticker is added, though the
                    // bottom bar below is still reset.
                    if (textBitmap != null) {
                        StickerView sticker = new StickerView(getApplicationContext());
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                        params.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);

                        stickerLayer.addView(sticker, params);
                        sticker.setWaterMark(textBitmap);
                        stickers.add(sticker);
                        sticker.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
                            @Override
                            public void onStickerDelete(StickerView scView) {
                                if (stickers.contains(scView)) {
                                    stickers.remove(scView);
                                }
                            }
                        });
                    }
                    // After the text sticker is placed, every mode is closed and all six lists are
                    // emptied, matching the reset in onPause and onResume.
                    unselectCard1.setVisibility(View.VISIBLE);
                    unselectCard2.setVisibility(View.VISIBLE);
                    unselectCard3.setVisibility(View.VISIBLE);
                    unselectCard4.setVisibility(View.VISIBLE);
                    backgroundOptions.clear();
                    backgroundItems.clear();
                    stickerOptions.clear();
                    overlayOptions.clear();
                    stickerItems.clear();
                    overlayItems.clear();
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);
                }
            } else if (requestCode == 10) {
                if (resultCode == RESULT_OK) {
                    String stringImageUri = data.getStringExtra("ImageUri");
                    Uri imageUri = Uri.parse(stringImageUri);

                    blurImage.setImageDrawable(null);
                    blurImage.setImageURI(imageUri);
                }
            } else if (requestCode == 11) {
                if (resultCode == RESULT_OK) {
                    String stringImageUri = data.getStringExtra("ImageUri");
                    String newPath = Uri.parse(stringImageUri).getPath();
                    File sourceFile = new File(newPath);
                    // The destination is the same temp file the cell and the blur option read, so
                    // later edits build on this result.
                    File destFile = new File(collageImagePaths[0]);
                    try {
                        cn.finalteam.a.b.FileUtils.copy(sourceFile, destFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    photoView1.setImage(ImageSource.uri(collageImagePaths[0]));
                }
            } else if (requestCode == 12) {
                if (resultCode == RESULT_OK) {
                    String stringImageUri = data.getStringExtra("ImageUri");
                    String newPath = Uri.parse(stringImageUri).getPath();
                    File sourceFile = new File(newPath);
                    File destFile = new File(collageImagePaths[1]);
                    try {
                        cn.finalteam.a.b.FileUtils.copy(sourceFile, destFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    photoView2.setImage(ImageSource.uri(collageImagePaths[1]));
                }
            } else if (requestCode == 13) {
                if (resultCode == RESULT_OK) {
                    String stringImageUri = data.getStringExtra("ImageUri");
                    String newPath = Uri.parse(stringImageUri).getPath();
                    File sourceFile = new File(newPath);
                    File destFile = new File(collageImagePaths[2]);
                    try {
                        cn.finalteam.a.b.FileUtils.copy(sourceFile, destFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    photoView3.setImage(ImageSource.uri(collageImagePaths[2]));
                }
            } else if (requestCode == 14) {
                if (resultCode == RESULT_OK) {
                    String stringImageUri = data.getStringExtra("ImageUri");
                    String newPath = Uri.parse(stringImageUri).getPath();
                    File sourceFile = new File(newPath);
                    File destFile = new File(collageImagePaths[3]);
                    try {
                        cn.finalteam.a.b.FileUtils.copy(sourceFile, destFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    photoView4.setImage(ImageSource.uri(collageImagePaths[3]));
                }
            }
        }
    }

    /**
     * Shows a confirm dialog with Save and Exit instead of leaving at once. Every button path that
     * leaves finishes this screen and then loads the interstitial.
     */
    @Override
    public void onBackPressed() {
        if (!dialogShown) {
            cn.pedant.SweetAlert.SweetAlertDialog sweetAlertDialog = new cn.pedant.SweetAlert.SweetAlertDialog(FourCollageFrame.this, cn.pedant.SweetAlert.SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file! Ads will be displayed.").setConfirmText("Save")
                    .setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final cn.pedant.SweetAlert.SweetAlertDialog sDialog) {

                            // Same capture-and-write steps as saveCollage. Here a stream that
                            // cannot be opened returns early with a toast, leaving the dialog
                            // open.
                            clearStickerFocus();
                            Bitmap img = captureView(fullImageLayout);
                            Date d = new Date();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            FileOutputStream fos = null;

                            String filePath = Environment.getExternalStorageDirectory() + "/PIPCollage/";
                            // final so the Share listener below can pass the saved path on.
                            final String savedPath = filePath + sdf.format(d) + ".jpeg";
                            try {
                                fos = new FileOutputStream(savedPath);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                                return;
                            }

                            // Quality 100 JPEG of the captured layout.
                            img.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            File finalSavedFile = new File(savedPath);
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(finalSavedFile);
                            mediaScanIntent.setData(contentUri);
                            sendBroadcast(mediaScanIntent);
                            Toast.makeText(getApplicationContext(), "Image Saved in " + finalSavedFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
                            // Reuses the same dialog for the next step: its text and buttons
                            // switch to Share or Not now, and changeAlertType turns it into a
                            // success dialog.
                            sDialog
                                    .setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(cn.pedant.SweetAlert.SweetAlertDialog shareDialog) {
                                            // Closes the editor, dismisses the dialog and opens
                                            // the share screen for the saved file.
                                            FourCollageFrame.this.finish();
                                            sDialog.cancel();
                                            Intent intent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            intent.putExtra("ImagePath", savedPath);
                                            startActivity(intent);
                                            Log.d("1111", "ไม่มีโฆษณาส่งมา");
                                            // The interstitial's onAdLoaded listener, set in
                                            // onCreate, shows the ad as soon as it arrives.
                                            interstitialAd.loadAd();
                                        }

                                    })
                                    .setCancelText("Not now")
                                    .setCancelClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(cn.pedant.SweetAlert.SweetAlertDialog notNowDialog) {
                                            // Not now leaves for the main screen instead of
                                            // sharing.
                                            notNowDialog.dismiss();
                                            FourCollageFrame.this.finish();
                                            Intent intent = new Intent(FourCollageFrame.this, MainActivity.class);
                                            FourCollageFrame.this.startActivity(intent);
                                            Log.d("1111", "ไม่มีโฆษณาส่งมา");
                                            interstitialAd.loadAd();
                                        }
                                    })
                                    .changeAlertType(cn.pedant.SweetAlert.SweetAlertDialog.SUCCESS_TYPE);
                        }
                    })
                    .setCancelText("Exit")
                    .setCancelClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                        // Exit leaves for the main screen without saving the collage.
                        @Override
                        public void onClick(cn.pedant.SweetAlert.SweetAlertDialog exitDialog) {
                            exitDialog.dismiss();
                            FourCollageFrame.this.finish();
                            Intent intent = new Intent(FourCollageFrame.this, MainActivity.class);
                            FourCollageFrame.this.startActivity(intent);
                            Log.d("1111", "ไม่มีโฆษณาส่งมา");
                            interstitialAd.loadAd();
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so both window calls come
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // The "Position" extra chooses the layout; without it the first layout is used.
        setContentView(frameLayouts[getIntent().getIntExtra("Position",0)]);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        // The toolbar must be found in the chosen layout before it can become the action bar,
        // which later shows the save menu.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");
        // findViews must run before setupClickListeners, because the listeners are attached to the
        // fields it fills.
        findViews();
        setupClickListeners();
        // Instantiate a Banner Ad
        bannerAd = new AdView(FourCollageFrame.this, getResources().getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);

        // Add the ad view to our layout
        LinearLayout layout = (LinearLayout) findViewById(R.id.banner_container);
        // Every layout must contain banner_container, or addView is called on null.
        layout.addView(bannerAd);

        // Set a listener to get notified on changes or when the user interact with the ad.
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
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

        // Request an ad
        bannerAd.loadAd();
        // The interstitial is only loaded from the back-press dialog; its onAdLoaded shows it at
        // once.
        interstitialAd = new InterstitialAd(FourCollageFrame.this, getResources().getString(R.string.full_screen_ad_unit_id));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {

                // Showing the ad as soon as it loads means loadAd alone is enough to put it on
                // screen.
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

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        });
        // Required extra: PhotoLoadTask reads its length, so a missing extra makes the task fail.
        imagePaths = getIntent().getStringArrayExtra("Path");
        // Default background image shown until the user picks a colour, texture or photo.
        backgroundBlurView.setImageResource(CollageAssets.defaultBlurBackground);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Full display height, read by dispatchTouchEvent to centre the sticker layer.
        screenHeight = displayMetrics.heightPixels;

        // Tapping the background takes focus away from every sticker.
        backgroundBlurView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearStickerFocus();
            }
        });
        // Must run after findViews, because the task captures the cell and placeholder views when
        // it is constructed. Its copying runs off the main thread, and the cells are filled in
        // onPostExecute.
        new PhotoLoadTask().execute();
        // Set after the task starts but before any gallery can open, since the gallery is only
        // opened by later taps.
        requestCode1 = 1000;
        requestCode2 = 2000;
        requestCode3 = 3000;
        requestCode4 = 4000;
        // Created here, before any pick callback can run and use it.
        galleryPhotos = new ArrayList<PhotoInfo>();
        galleryPhotos.clear();
        // Opens with no mode active; onResume repeats this reset.
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);
        // The builder methods are called as they stand; the resulting theme is shared by every
        // gallery open.
        galleryThemeConfig = new ThemeConfig.Builder().a(getApplicationContext().getResources().getDrawable(R.drawable.background_image)).b(getApplicationContext().getResources().getDrawable(R.drawable.background_image)).a(R.color.transpent).d(R.color.transpent).b(R.color.transpent).a(R.color.white).g(R.color.transpent).c(Color.BLACK).build();
        // Image loader handed to every CoreConfig built before a gallery open.
        galleryImageLoader = new GlideImageLoader();
        pauseOnScrollListener = new PauseOnScrollListener(false, true);
        // One FunctionConfig shared by every openGallerySingle call in this screen.
        functionConfig = new FunctionConfig.Builder().d(true).a(true).b(true).c(true).h(true).f(false).e(false).g(false).build();
        // Each button gets its own animation instance, so starting one does not restart another
        // mid-play.
        stickerAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        buttonAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        backgroundAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        overlayAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        // Tapping a cell's placeholder opens the single-photo gallery for that cell;
        // photoPickCallback fills it.
        selectImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), galleryImageLoader, galleryThemeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new PauseOnScrollListener(false, true)).build();
                cn.finalteam.galleryfinal.GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestCode1, functionConfig, photoPickCallback);
            }
        });
        // Same as the first placeholder, for cell 2 with requestCode2. Cells 3 and 4 below follow
        // the same pattern.
        selectImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), galleryImageLoader, galleryThemeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new PauseOnScrollListener(false, true)).build();
                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestCode2, functionConfig, photoPickCallback);
            }
        });
        selectImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), galleryImageLoader, galleryThemeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new PauseOnScrollListener(false, true)).build();
                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestCode3, functionConfig, photoPickCallback);
            }
        });
        selectImage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), galleryImageLoader, galleryThemeConfig).setFunctionConfig(functionConfig).setPauseOnScrollListener(new PauseOnScrollListener(false, true)).build();
                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestCode4, functionConfig, photoPickCallback);
            }
        });
        // One detector per cell, each bound to a fixed index, so a long press opens the options
        // menu for the cell that was pressed.
        final GestureDetector gestureDetector0 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptions(0);
            }
        });
        final GestureDetector gestureDetector1 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptions(1);
            }
        });
        final GestureDetector gestureDetector2 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptions(2);
            }
        });
        final GestureDetector gestureDetector3 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showImageOptions(3);
            }
        });
        // Each cell feeds its touches to its own detector and returns what the detector reports
        // for the event.
        photoView1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector0.onTouchEvent(event);
            }
        });
        photoView2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector1.onTouchEvent(event);
            }
        });
        photoView3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector2.onTouchEvent(event);
            }
        });
        photoView4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector3.onTouchEvent(event);
            }
        });
        // Replaces the listener set in setupClickListeners with one that behaves the same way.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showBackgroundCategories();
                } else if (selectCard2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showOverlayCategories();
                } else if (selectCard3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showStickerCategories();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the save action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save item returns false after saving; every other item is left to the superclass.
        boolean flag = false;
        switch (item.getItemId()) {
            case R.id.save:
                saveCollage();
                flag = false;
                break;

            default:
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    /**
     * * AsyncTask to copy selected photos to temporary directory
     */
    public class PhotoLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Field initializers run when the task is constructed, so these arrays hold the views
         * findViews has already set.
         */
        SubsamplingScaleImageView photoViews[] = {photoView1, photoView2, photoView3, photoView4};
        ImageView selectViews[] = {selectImage1, selectImage2, selectImage3, selectImage4};

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress overlay with the two gears turning in opposite directions until
            // the last filled cell reports that it has loaded.
            processLayout.setVisibility(View.VISIBLE);
            Animation animationClockwise = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation animationAntiClockwise = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGearImage.startAnimation(animationClockwise);
            smallGearImage.startAnimation(animationAntiClockwise);
        }

        @Override
        protected Void doInBackground(Void... v) {
            // Runs off the main thread, copying each source path to the temp file of the same
            // index. More than four paths would run past collageImagePaths and throw.
            for (int index = 0; index < imagePaths.length; index++) {
                File sourceFile = new File(imagePaths[index]);
                File destFile = new File(collageImagePaths[index]);
                try {
                    cn.finalteam.a.b.FileUtils.copy(sourceFile, destFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed copy removes the partly written temp file, so its cell later loads
                    // a missing file.
                    destFile.delete();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

            // Walks all four cells; a cell whose index is at or beyond imagePaths.length keeps its
            // placeholder.
            for (int i = 0; i < selectViews.length; i++) {
                if (i < imagePaths.length) {
                    // Loads each cell from the temp copy rather than from the original path, so
                    // every later edit works on the copy.
                    photoViews[i].setImage(ImageSource.uri(collageImagePaths[i]));
                    photoViews[i].setVisibility(View.VISIBLE);
                    selectViews[i].setVisibility(View.GONE);

                    // Only the last filled cell gets the listener whose onImageLoaded() hides the progress
                    // overlay and stops the gears. The overlay stays up until that cell reports.
                    // With an empty imagePaths no listener is attached and the overlay stays
                    // visible.
                    if (i == imagePaths.length - 1) {
                        photoViews[i].setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                            @Override
                            public void onReady() {

                            }

                            @Override
                            public void onImageLoaded() {
                                bigGearImage.clearAnimation();
                                smallGearImage.clearAnimation();
                                processLayout.setVisibility(View.GONE);

                            }

                            @Override
                            public void onPreviewLoadError(Exception e) {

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
            }
        }
    }

    /**
     * Closes every mode and empties all six backing lists whenever the screen is paused, including
     * while the gallery, editor or filter screens are open.
     */
    @Override
    protected void onPause() {
        unselectCard1.setVisibility(View.VISIBLE);
        unselectCard2.setVisibility(View.VISIBLE);
        unselectCard3.setVisibility(View.VISIBLE);
        unselectCard4.setVisibility(View.VISIBLE);
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);
        backgroundItems.clear();
        backgroundOptions.clear();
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
     * Repeats the pause reset, so the screen always comes back with no mode open and the bottom
     * bar in its unselected state.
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
        backgroundOptions.clear();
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
