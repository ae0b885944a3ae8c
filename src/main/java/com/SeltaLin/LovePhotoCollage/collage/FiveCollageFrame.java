/*
 * Runs a five-photo collage editor. One of eight layouts is chosen by the Position extra, and up
 * to five incoming photos are copied into fixed working files under a hidden .pipcollagetemp
 * folder, one file per slot. Gallery picks, filter edits and copies all write into a slot's
 * working file first and then reload the slot's view from it, so the file, not the view, holds a
 * slot's current photo. Four bottom cards open panels for background, overlay, stickers and text;
 * the first three share one category grid and one item grid, and the panel opened last owns both
 * grids' click listeners. Stickers and text become StickerView children of the sticker layer,
 * tracked in a list that touch handling uses to move focus. Saving draws the full image layer into
 * a bitmap, writes it as JPEG under a PIPCollage folder, asks the media scanner to index it and
 * hands the path on to the share screen.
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
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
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

public class FiveCollageFrame extends AppCompatActivity implements ColorPickerDialogFragment.ColorPickerDialogListener {

    /**
     * Indexed by the Position extra in onCreate, so valid positions are 0 to 7; a missing extra
     * falls back to 0, the first layout.
     */
    public Integer[] frameLayoutIds = {R.layout.five_collage_frame1, R.layout.five_collage_frame2, R.layout.five_collage_frame3, R.layout.five_collage_frame4, R.layout.five_collage_frame5, R.layout.five_collage_frame6, R.layout.five_collage_frame7, R.layout.five_collage_frame8};
    /**
     * Slot views for the five photos. Slot n (0-based) shows photoPaths[n], and the arrays built
     * in CopyPhotosTask and rotatePhoto keep this same order.
     */
    SubsamplingScaleImageView photoView1, photoView2, photoView3, photoView4, photoView5;
    /**
     * Every sticker and text sticker added to stickerLayer, in the order added; delete listeners
     * remove entries, and dispatchTouchEvent and clearStickerFocus walk this list.
     */
    List<StickerView> stickers = new ArrayList<>();
    /**
     * The view that captureView draws into the saved bitmap, so whatever sits inside it at save
     * time ends up in the file.
     */
    RelativeLayout fullImageLayer;
    /**
     * Data behind the two shared grids: each category list backs the category grid and each
     * sticker list backs the item grid for its panel. They are cleared and rebuilt each time a
     * panel opens, and cleared again on pause, resume and a text result.
     */
    private ArrayList<CollageItem> backgroundItems = new ArrayList<>();
    private ArrayList<StickerItem> backgroundStickers = new ArrayList<>();
    private ArrayList<CollageItem> overlayItems = new ArrayList<>();
    private ArrayList<StickerItem> overlayStickers = new ArrayList<>();
    private ArrayList<CollageItem> stickerItems = new ArrayList<>();
    private ArrayList<StickerItem> stickerOptions = new ArrayList<>();

    /**
     * These view fields are static, so they belong to the class rather than to one activity, and
     * each findViews call overwrites them with the views of its own layout; the gallery callbacks
     * also reach blurImage as FiveCollageFrame.blurImage.
     */
    private static ImageView blurImage;
    private static ImageView selectIcon1;
    private static ImageView selectIcon2;
    private static ImageView selectIcon3;
    private static ImageView selectIcon4;
    private static ImageView selectIcon5;
    private static ImageView overlayImage;
    private static ImageView backButton;

    /**
     * Shared by all three option panels: categoryGrid lists categories, itemGrid lists the assets
     * of a tapped category, and the code shows backButton together with itemGrid and hides it with
     * the category grid.
     */
    private TwoWayGridView categoryGrid;
    private TwoWayGridView itemGrid;

    LinearLayout unselectCard2;
    LinearLayout unselectCard3;
    LinearLayout unselectCard4;

    ImageView backgroundBlurLayer;

    /**
     * Gallery request codes for slots 1 to 5, set to 1000 to 5000 in onCreate; photoCallback
     * compares against them to tell which slot a pick belongs to.
     */
    Integer requestId1;
    Integer requestId2;
    Integer requestId3;
    Integer requestId4;
    Integer requestId5;

    cn.finalteam.galleryfinal.CoreConfig coreConfig;
    /**
     * Request code for a background photo pick. It is paired with blurCallback, which acts only
     * when the code matches, and it differs from each slot code.
     */
    private static int pickRequestCode = 150;

    /**
     * Fixed working file per slot, IMG1 to IMG5 in .pipcollagetemp on external storage.
     * photoCallback rebuilds the same paths by hand, so a change here must be repeated there.
     */
    String[] photoPaths = {Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG1.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG2.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG3.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG4.jpeg",
            Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp" + File.separator + "IMG5.jpeg"};

    ImageLoader imageLoader;
    PauseOnScrollListener pauseOnScrollListener;
    ThemeConfig themeConfig;
    FunctionConfig functionConfig;

    /**
     * Paths from the Path extra. CopyPhotosTask copies entry i into photoPaths[i], so the extra
     * must be present and hold at most five entries.
     */
    String[] incomingPaths;

    FrameLayout stickerLayer;
    FrameLayout textLayer;

    LinearLayout bannerContainer;
    ImageView stickerIcon;
    ImageView textStickerIcon;
    ImageView backgroundIcon;
    ImageView textBackgroundIcon;

    ImageView overlayIcon;
    ImageView textOverlayIcon;

    /**
     * Four separately loaded copies of the same jump animation, so each icon runs its own instance
     * and cardAnim can carry a listener without it firing for the other icons.
     */
    Animation backgroundAnim;
    Animation overlayAnim;
    Animation stickerAnim;
    Animation cardAnim;

    /**
     * Display height in pixels, used by dispatchTouchEvent to turn window coordinates into
     * sticker-layer coordinates.
     */
    int screenHeight;

    /**
     * The last color chosen in the color dialog, and whether the background currently comes from
     * that color (true) or from a picked photo (false).
     */
    int backgroundColor = 0;
    Boolean colorPicked = false;
    /**
     * Gates the exit dialog in onBackPressed; it starts false.
     */
    Boolean isSaved = false;

    /**
     * Scratch references reused while building the grid lists; each loop iteration assigns a fresh
     * object, so they hold only the last item built.
     */
    CollageItem backgroundCategoryItem;
    CollageItem overlayCategoryItem;
    CollageItem stickerCategoryItem;

    StickerItem backgroundSticker;
    StickerItem overlaySticker;
    StickerItem stickerOption;

    /**
     * The IDText view of the category cell tapped last, in whichever panel is open.
     */
    TextView selectedLabel;
    Toolbar toolbar;

    /**
     * Progress overlay with two gears, shown by CopyPhotosTask while the incoming photos load.
     */
    RelativeLayout processLayout;
    ImageView bigGear;
    ImageView smallGear;

    /**
     * Each panel has two cards: the unselect card is the closed button and the select card the
     * open one. Opening a panel shows its select card and hides its unselect card; onPause and
     * onResume reset all four to closed.
     */
    LinearLayout selectCard1;
    LinearLayout selectCard2;
    LinearLayout selectCard3;
    LinearLayout selectCard4;

    LinearLayout unselectCard1;

    /**
     * The banner is added to the layout in onCreate and destroyed in onDestroy; the interstitial
     * shows itself as soon as a load finishes.
     */
    private AdView adView;
    private com.facebook.ads.InterstitialAd interstitialAd;

    /**
     * Receives single-photo picks for the five slots, and the request code names the slot.
     * requestCode is an int and requestIdN an Integer, so == unboxes and compares values, and 3000
     * lands in the third branch. Each branch decodes the picked file, re-encodes it as JPEG at
     * quality 100 into that slot's IMG file, then shows the slot view and reloads it from
     * photoPaths, which names the same file.
     */
    private GalleryFinal.OnHanlderResultCallback photoCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            FileOutputStream fos = null;
            selectedPhotos.clear();
            selectedPhotos.addAll(resultList);
            // Only the first picked photo is used, which fits the single-pick gallery calls that
            // lead to this callback.
            String path = selectedPhotos.get(0).getPhotoPath();
            if (requestCode == requestId1) {//Replace image
                if (resultList != null) {
                    // Decoding comes first, so an unreadable file ends the branch with a toast
                    // before the slot's working file is touched, and the old photo stays.
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String tempDir = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File temp = new File(tempDir);
                    // File.mkdir creates only the last folder level, so this relies on the
                    // external storage root already existing.
                    if (!temp.exists()) {
                        temp.mkdir();
                    }
                    File newFile = new File(tempDir + File.separator + "IMG1.jpeg");
                    try {
                        fos = new FileOutputStream(newFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The working file is rewritten from the decoded bitmap rather than copied, so
                    // any picked file that decodes ends up as JPEG data in the slot file.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectIcon1.setVisibility(View.GONE);
                    photoView1.setVisibility(View.VISIBLE);
                    // recycle drops the view's current image and tiles before setImage, so the
                    // view reloads from the rewritten file rather than keeping its earlier decode.
                    photoView1.recycle();
                    photoView1.setImage(ImageSource.uri(photoPaths[0]));
                }
            } else if (requestCode == requestId2) {
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String tempDir = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File temp = new File(tempDir);
                    if (!temp.exists()) {
                        temp.mkdir();
                    }
                    File newFile = new File(tempDir + File.separator + "IMG2.jpeg");
                    try {
                        fos = new FileOutputStream(newFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    selectIcon2.setVisibility(View.GONE);
                    photoView2.setVisibility(View.VISIBLE);
                    photoView2.recycle();
                    photoView2.setImage(ImageSource.uri(photoPaths[1]));

                }
            } else if (requestCode == requestId3) {
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String tempDir = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File temp = new File(tempDir);
                    if (!temp.exists()) {
                        temp.mkdir();
                    }
                    File newFile = new File(tempDir + File.separator + "IMG3.jpeg");
                    try {
                        fos = new FileOutputStream(newFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    selectIcon3.setVisibility(View.GONE);
                    photoView3.setVisibility(View.VISIBLE);
                    photoView3.recycle();
                    photoView3.setImage(ImageSource.uri(photoPaths[2]));
                }
            } else if (requestCode == requestId4) {
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String tempDir = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File temp = new File(tempDir);
                    if (!temp.exists()) {
                        temp.mkdir();
                    }
                    File newFile = new File(tempDir + File.separator + "IMG4.jpeg");
                    try {
                        fos = new FileOutputStream(newFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    selectIcon4.setVisibility(View.GONE);
                    photoView4.setVisibility(View.VISIBLE);
                    photoView4.recycle();
                    photoView4.setImage(ImageSource.uri(photoPaths[3]));
                }
            } else if (requestCode == requestId5) {
                if (resultList != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    if (bitmap == null) {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String tempDir = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File temp = new File(tempDir);
                    if (!temp.exists()) {
                        temp.mkdir();
                    }
                    File newFile = new File(tempDir + File.separator + "IMG5.jpeg");
                    try {
                        fos = new FileOutputStream(newFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    selectIcon5.setVisibility(View.GONE);
                    photoView5.setVisibility(View.VISIBLE);
                    photoView5.recycle();
                    photoView5.setImage(ImageSource.uri(photoPaths[4]));
                }
            }

        }

        // Failures for every slot share one toast that shows the gallery's own message.
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg,
                    Toast.LENGTH_SHORT).show();
        }

    };

    /**
     * Receives the background photo picked from the background panel. It loads the picked file
     * itself, not a copy, into blurImage, and NO_CACHE makes Picasso neither read the image from
     * its memory cache nor store it there.
     */
    private GalleryFinal.OnHanlderResultCallback blurCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
            selectedPhotos.clear();
            selectedPhotos.addAll(resultList);
            String path = selectedPhotos.get(0).getPhotoPath();
            // The request-code check limits this callback to background picks started with
            // pickRequestCode.
            if (requestCode == pickRequestCode) {
                if (resultList != null) {

                    Picasso.with(getApplicationContext()).load(new File(path)).memoryPolicy(MemoryPolicy.NO_CACHE).into(FiveCollageFrame.blurImage);
                    // Marks the background as photo-based, undoing the flag that onColorSelected
                    // sets.
                    colorPicked = false;
                }
            }
        }

        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg,
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Holds the latest gallery result; both callbacks replace its contents on each success, and
     * onCreate creates it before any pick can return.
     */
    private List<PhotoInfo> selectedPhotos;

    /**
     * Shows the rotating gear overlay, copies the incoming photos into the slot working files on a
     * worker thread, then loads them into the photo views on the UI thread. A failed copy deletes
     * that slot's working file, so the slot shows nothing rather than an earlier photo.
     */
    public class CopyPhotosTask extends AsyncTask<Void, Void, Void> {
        /**
         * Field initializers run when the task is constructed, so the task must be created after
         * findViews, as onCreate does; built earlier, these arrays would hold nulls.
         */
        SubsamplingScaleImageView[] photoViews = {photoView1, photoView2, photoView3, photoView4, photoView5};
        ImageView[] selectIcons = {selectIcon1, selectIcon2, selectIcon3, selectIcon4, selectIcon5};

        /**
         * Runs on the worker thread from doInBackground. Entry i of incomingPaths goes to
         * photoPaths[i], so three incoming paths fill IMG1 to IMG3 and leave IMG4 and IMG5 as they
         * were.
         */
        protected Void copyPhotos(Void... params) {
            for (int i = 0; i < incomingPaths.length; i++) {
                File incomingFile = new File(incomingPaths[i]);
                File outputFile = new File(photoPaths[i]);
                try {
                    cn.finalteam.a.b.FileUtils.copy(incomingFile, outputFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    outputFile.delete();
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread from onPostExecute. Slots below incomingPaths.length get their
         * file loaded and their select icon hidden, while the rest keep the select icon, so with
         * three paths slots 4 and 5 still show the add-photo icon.
         */
        protected void showPhotos(Void result) {
            super.onPostExecute(result);
            //Replace image
            for (int i = 0; i < selectIcons.length; i++) {
                if (i < incomingPaths.length) {
                    photoViews[i].setImage(ImageSource.uri(photoPaths[i]));
                    photoViews[i].setVisibility(View.VISIBLE);
                    selectIcons[i].setVisibility(View.GONE);
                    // Only the slot that loads last gets a listener, and the progress overlay is
                    // hidden only from its callbacks. With an empty incomingPaths no listener is
                    // attached and nothing here hides the overlay shown in onPreExecute.
                    if (i == incomingPaths.length - 1) {
                        photoViews[i].setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                            @Override
                            public void onReady() {

                            }

                            @Override
                            public void onImageLoaded() {

                                // SubsamplingScaleImageView loads its image asynchronously, so the
                                // overlay is cleared from this callback rather than right after
                                // setImage.
                                bigGear.clearAnimation();
                                smallGear.clearAnimation();
                                processLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void onPreviewLoadError(Exception e) {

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

        /**
         * doInBackground runs copyPhotos off the UI thread; AsyncTask then hands its null result
         * to onPostExecute on the UI thread.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            return copyPhotos(voids);
        }

        @Override
        protected void onPostExecute(Void result) {
            showPhotos(result);
        }

        /**
         * Runs on the UI thread before the copy starts: the overlay and both gear animations stay
         * up until the last slot's callbacks clear them, once it has loaded or failed to.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            processLayout.setVisibility(View.VISIBLE);
            Animation rotateClockwise = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation rotateAnticlockwise = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGear.startAnimation(rotateClockwise);
            smallGear.startAnimation(rotateAnticlockwise);
        }
    }


    /**
     * Adds 90 degrees to the slot's orientation and wraps at 360, so 0 becomes 90 and 270 becomes
     * 0; position is the 0-based slot index passed on from showPhotoMenu.
     */
    private void rotatePhoto(int position) {
        SubsamplingScaleImageView[] views = {photoView1, photoView2, photoView3, photoView4, photoView5};
        views[position].setOrientation((views[position].getOrientation() + 90) % 360);
    }

    /**
     * Wires the panel cards and the back button. Tapping an open card closes its panel and hides
     * both grids; tapping a closed card opens that panel, closes the others and rebuilds the
     * category grid, which also reassigns both grids' item listeners to that panel. Panel state
     * lives only in view visibility, so the back button reads which select card is visible to know
     * which panel to rebuild.
     */
    private void setupButtons() {

        // Back returns from an item list to the categories of the open panel; if no select card is
        // visible, the tap does nothing.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showBackgroundOptions();
                } else if (selectCard2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showOverlayOptions();
                } else if (selectCard3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showStickerOptions();
                }
            }
        });

        // Closing a panel resets all four cards to closed and hides both grids and the back
        // button, leaving only the card row.
        selectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundIcon.startAnimation(backgroundAnim);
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
            public void onClick(View v) {
                overlayIcon.startAnimation(overlayAnim);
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
            public void onClick(View v) {
                stickerIcon.startAnimation(stickerAnim);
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
            public void onClick(View v) {
                // The icon of any other open panel also jumps, since that panel is closed below.
                if (selectCard2.getVisibility() == View.VISIBLE) {
                    overlayIcon.startAnimation(overlayAnim);
                }
                if (selectCard3.getVisibility() == View.VISIBLE) {
                    stickerIcon.startAnimation(stickerAnim);
                }

                textBackgroundIcon.startAnimation(backgroundAnim);
                unselectCard1.setVisibility(View.GONE);
                selectCard1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                // Rebuilding here also reassigns both grids' click listeners to the background
                // panel, replacing those left by the overlay or sticker panel.
                showBackgroundOptions();


                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);

                selectCard2.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);

                // Opening a panel drops sticker focus, as the other card taps do.
                clearStickerFocus();
            }
        });

        unselectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlayIcon.startAnimation(overlayAnim);
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    backgroundIcon.startAnimation(backgroundAnim);
                }

                if (selectCard3.getVisibility() == View.VISIBLE) {
                    stickerIcon.startAnimation(stickerAnim);
                }

                textOverlayIcon.startAnimation(overlayAnim);
                unselectCard2.setVisibility(View.GONE);
                selectCard2.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showOverlayOptions();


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
            public void onClick(View v) {
                textStickerIcon.startAnimation(stickerAnim);
                if (selectCard1.getVisibility() == View.VISIBLE) {
                    backgroundIcon.startAnimation(backgroundAnim);
                }
                if (selectCard2.getVisibility() == View.VISIBLE) {
                    overlayIcon.startAnimation(overlayAnim);
                }

                unselectCard3.setVisibility(View.GONE);
                selectCard3.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showStickerOptions();


                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);

                selectCard2.setVisibility(View.GONE);
                selectCard1.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);

                clearStickerFocus();
            }
        });

        // The text card opens the text editor only after its jump animation ends, through
        // cardAnim's end callback.
        unselectCard4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unselectCard4.startAnimation(cardAnim);
                // setAnimationListener replaces any earlier listener on the shared cardAnim, so
                // repeated taps do not stack listeners; setting it after startAnimation still
                // works because the animation ends on a later frame.
                cardAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Acts only when both grids are visible at once, and then falls back to
                        // the category grid.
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


                        // Starts TextFormatActivity for a result; the text bitmap comes back in
                        // onActivityResult under request code 1.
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
     * Looks up each view by id in the layout set in onCreate. It must run after setContentView,
     * and each of the eight layouts must contain all these ids, since later code uses the fields
     * without null checks.
     */
    private void findViews() {

        photoView1 = (SubsamplingScaleImageView) findViewById(R.id.img_main1);
        photoView2 = (SubsamplingScaleImageView) findViewById(R.id.img_main2);
        photoView3 = (SubsamplingScaleImageView) findViewById(R.id.img_main3);
        photoView4 = (SubsamplingScaleImageView) findViewById(R.id.img_main4);
        photoView5 = (SubsamplingScaleImageView) findViewById(R.id.img_main5);
        blurImage = (ImageView) findViewById(R.id.img_blur);
        selectIcon1 = (ImageView) findViewById(R.id.img_main_select1);
        selectIcon2 = (ImageView) findViewById(R.id.img_main_select2);
        selectIcon3 = (ImageView) findViewById(R.id.img_main_select3);
        selectIcon4 = (ImageView) findViewById(R.id.img_main_select4);
        selectIcon5 = (ImageView) findViewById(R.id.img_main_select5);
        overlayImage = (ImageView) findViewById(R.id.Overlay);
        categoryGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTCatagory);
        itemGrid = (TwoWayGridView) findViewById(R.id.gridviewForBOSTItem);
        backButton = (ImageView) findViewById(R.id.back);
        fullImageLayer = (RelativeLayout) findViewById(R.id.rlout_full_img);
        selectCard1 = (LinearLayout) findViewById(R.id.card_view_select1);
        selectCard2 = (LinearLayout) findViewById(R.id.card_view_select2);
        selectCard3 = (LinearLayout) findViewById(R.id.card_view_select3);
        selectCard4 = (LinearLayout) findViewById(R.id.card_view_select4);
        unselectCard1 = (LinearLayout) findViewById(R.id.card_view_unselect1);
        unselectCard2 = (LinearLayout) findViewById(R.id.card_view_unselect2);
        unselectCard3 = (LinearLayout) findViewById(R.id.card_view_unselect3);
        unselectCard4 = (LinearLayout) findViewById(R.id.card_view_unselect4);

        backgroundBlurLayer = (ImageView) findViewById(R.id.BackgroundBlurLayer);


        textLayer = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayer = (FrameLayout) findViewById(R.id.StickerLayout);
        processLayout = (RelativeLayout) findViewById(R.id.processLout);
        bigGear = (ImageView) findViewById(R.id.bigGear);
        smallGear = (ImageView) findViewById(R.id.smallGear);

        bannerContainer = (LinearLayout) findViewById(R.id.BannerAd);
        stickerIcon = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        textStickerIcon = (ImageView) findViewById(R.id.ImageWithTextSticker);
        backgroundIcon = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        textBackgroundIcon = (ImageView) findViewById(R.id.ImageWithTextBackground);

        overlayIcon = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        textOverlayIcon = (ImageView) findViewById(R.id.ImageWithTextOverlay);


    }

    /**
     * Saves the collage as <timestamp>.jpeg, using the pattern yyyy-MM-dd_HH-mm-ss, in a
     * PIPCollage folder on external storage. Two saves within the same second produce the same
     * name and overwrite each other. A missing folder raises FileNotFoundException, which a toast
     * reports, and the activity stays open.
     */
    private void saveCollage() {
        // Drops sticker focus first so no sticker is in focus when the layer is drawn.
        clearStickerFocus();
        try {
            Bitmap bitmap = captureView(fullImageLayer);
            Date currentTime = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            String fileName = Environment.getExternalStorageDirectory() + "/PIPCollage/" + formatter.format(currentTime) + ".jpeg";
            FileOutputStream fos = new FileOutputStream(fileName);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

            File newFile = new File(fileName);
            // Asks the media scanner to index the new file, given as a file Uri, so it shows up in
            // gallery apps.
            Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(newFile);
            scan.setData(contentUri);
            sendBroadcast(scan);
            Toast.makeText(getApplicationContext(), "Image Saved in " + newFile.getAbsolutePath(), Toast.LENGTH_LONG).show();

            // The share screen receives the full path in the ImagePath extra, and this activity
            // then finishes.
            Intent shareScreen = new Intent(getApplicationContext(), ShareActivitySingle.class);
            shareScreen.putExtra("ImagePath", fileName);
            startActivity(shareScreen);
            finish();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Background categories by position: 0 picks a gallery photo, 1 opens a color dialog, 2 and 3
     * list asset sets in the item grid. These positions follow the order of
     * CollageAssets.backgroundCategoryIcons.
     */
    private void showBackgroundOptions() {
        // Category ids are the index as text, "0" up to one less than the icon count, matching the
        // positions the click listener tests.
        backgroundItems.clear();
        backgroundStickers.clear();

        for (int i = 0; i < CollageAssets.backgroundCategoryIcons.length; i += 1) {
            backgroundCategoryItem = new CollageItem();
            backgroundCategoryItem.setIconId(CollageAssets.backgroundCategoryIcons[i]);
            backgroundCategoryItem.setEnabled(true);
            backgroundCategoryItem.setId(i + "");
            backgroundItems.add(backgroundCategoryItem);
        }

        // A new adapter is built each time, and both grid listeners set below replace any left by
        // the other panels.
        categoryGrid.setAdapter(new CollageItemAdapter(getApplicationContext(), backgroundItems));
        categoryGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View view, int position, long id) {

                selectedLabel = (TextView) view.findViewById(R.id.IDText);
                // The item list is cleared on every category tap, so a tap on the photo or color
                // category also empties the item data.
                backgroundStickers.clear();
                if (position == 0) {

                    // GalleryFinal is given a freshly built config from the shared loader, theme
                    // and function settings; every gallery call in this file builds and installs
                    // one the same way just before opening the gallery.
                    coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                            .setFunctionConfig(functionConfig)
                            .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                            .build();
                    GalleryFinal.init(coreConfig);
                    // pickRequestCode routes the result to blurCallback, which sets blurImage from
                    // the picked file.
                    GalleryFinal.openGallerySingle(pickRequestCode, functionConfig, blurCallback);

                } else if (position == 1) {

                    // The dialog starts at black. This activity implements its listener interface,
                    // and onColorSelected below applies the chosen color.
                    ColorPickerDialogFragment dialog = ColorPickerDialogFragment.newInstance(0,
                            null,
                            null,
                            Color.BLACK,
                            true);

                    dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
                    dialog.show(FiveCollageFrame.this.getFragmentManager(), "d");

                } else if (position == 2) {
                    // Thumbnail and resource arrays are paired by index, so backgroundResources1
                    // must be at least as long as backgroundThumbnails1; category id "0" marks
                    // this set.
                    for (int i = 0; i < CollageAssets.backgroundThumbnails1.length; i += 1) {
                        backgroundSticker = new StickerItem();
                        backgroundSticker.setCategoryId("0");
                        backgroundSticker.setEnabled(true);
                        backgroundSticker.setThumbnailId(CollageAssets.backgroundThumbnails1[i]);
                        backgroundSticker.setResourceId(CollageAssets.backgroundResources1[i]);
                        backgroundStickers.add(backgroundSticker);
                    }
                    categoryGrid.setVisibility(View.GONE);
                    itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), backgroundStickers));
                    itemGrid.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                } else if (position == 3) {
                    for (int i = 0; i < CollageAssets.backgroundThumbnails2.length; i += 1) {
                        backgroundSticker = new StickerItem();
                        backgroundSticker.setCategoryId("1");
                        backgroundSticker.setEnabled(true);
                        backgroundSticker.setThumbnailId(CollageAssets.backgroundThumbnails2[i]);
                        backgroundSticker.setResourceId(CollageAssets.backgroundResources2[i]);
                        backgroundStickers.add(backgroundSticker);

                        // Here the grid switch sits inside the loop, so the item grid gets a new
                        // adapter once per asset and ends with the full list; an empty asset set
                        // leaves the category grid showing.
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), backgroundStickers));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        itemGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View view, int position, long id) {
                // position indexes backgroundStickers, the same list that backs the item grid's adapter.
                if (backgroundStickers.get(position).isEnabled()) {
                    // Clearing first drops the previous photo or asset; a color set through
                    // onColorSelected stays as the view's background behind the new image.
                    blurImage.setImageDrawable(null);
                    blurImage.setImageResource(backgroundStickers.get(position).getResourceId());
                }
            }
        });
    }

    /**
     * Builds the overlay category grid. Position 0 clears the overlay to the none drawable, and
     * positions 1 and 2 list the first and second overlay sets with category ids "0" and "1", so
     * the id is the position minus one. The item listener sets overlayImage from the tapped entry
     * of overlayStickers.
     */
    private void showOverlayOptions() {
        overlayItems.clear();
        overlayStickers.clear();
        for (int i = 0; i < CollageAssets.overlayCategoryIcons.length; i += 1) {
            overlayCategoryItem = new CollageItem();
            overlayCategoryItem.setIconId(CollageAssets.overlayCategoryIcons[i]);
            overlayCategoryItem.setEnabled(true);
            overlayCategoryItem.setId(i + "");
            overlayItems.add(overlayCategoryItem);
        }
        categoryGrid.setAdapter(new CollageItemAdapter(getApplicationContext(), overlayItems));

        categoryGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View view, int position, long id) {

                selectedLabel = (TextView) view.findViewById(R.id.IDText);
                overlayStickers.clear();
                if (position == 0) {
                    overlayImage.setImageResource(R.drawable.none);
                } else if (position == 1) {
                    for (int i = 0; i < CollageAssets.overlayThumbnails1.length; i += 1) {
                        overlaySticker = new StickerItem();
                        overlaySticker.setCategoryId("0");
                        overlaySticker.setEnabled(true);
                        overlaySticker.setThumbnailId(CollageAssets.overlayThumbnails1[i]);
                        overlaySticker.setResourceId(CollageAssets.overlayResources1[i]);
                        overlayStickers.add(overlaySticker);
                        // The grid switch runs once per asset, as in the second background set,
                        // ending with the full list in the item grid.
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), overlayStickers));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                } else if (position == 2) {
                    for (int i = 0; i < CollageAssets.overlayThumbnails2.length; i += 1) {
                        overlaySticker = new StickerItem();
                        overlaySticker.setCategoryId("1");
                        overlaySticker.setEnabled(true);
                        overlaySticker.setThumbnailId(CollageAssets.overlayThumbnails2[i]);
                        overlaySticker.setResourceId(CollageAssets.overlayResources2[i]);
                        overlayStickers.add(overlaySticker);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), overlayStickers));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        itemGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View view, int position, long id) {
                if (overlayStickers.get(position).isEnabled()) {
                    overlayImage.setImageResource(overlayStickers.get(position).getResourceId());
                }
            }
        });

    }

    /**
     * Builds the sticker category grid, where positions 0 and 1 list the two sticker sets with
     * matching category ids. Unlike the other panels, an item tap changes no image but adds a new
     * StickerView to stickerLayer, so each tap adds another sticker.
     */
    private void showStickerOptions() {
        stickerItems.clear();
        stickerOptions.clear();
        for (int i = 0; i < CollageAssets.stickerCategoryIcons.length; i += 1) {
            stickerCategoryItem = new CollageItem();
            stickerCategoryItem.setIconId(CollageAssets.stickerCategoryIcons[i]);
            stickerCategoryItem.setEnabled(true);
            stickerCategoryItem.setId(i + "");
            stickerItems.add(stickerCategoryItem);
        }
        categoryGrid.setAdapter(new CollageItemAdapter(getApplicationContext(), stickerItems));

        categoryGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View view, int position, long id) {

                selectedLabel = (TextView) view.findViewById(R.id.IDText);

                stickerOptions.clear();
                if (position == 0) {
                    for (int i = 0; i < CollageAssets.stickerThumbnails1.length; i += 1) {
                        stickerOption = new StickerItem();
                        stickerOption.setCategoryId("0");
                        stickerOption.setEnabled(true);
                        stickerOption.setThumbnailId(CollageAssets.stickerThumbnails1[i]);
                        stickerOption.setResourceId(CollageAssets.stickerResources1[i]);
                        stickerOptions.add(stickerOption);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), stickerOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        Log.e("1","1");
                    }
                } else if (position == 1) {
                    for (int i = 0; i < CollageAssets.stickerThumbnails2.length; i += 1) {
                        stickerOption = new StickerItem();
                        stickerOption.setCategoryId("1");
                        stickerOption.setEnabled(true);
                        stickerOption.setThumbnailId(CollageAssets.stickerThumbnails2[i]);
                        stickerOption.setResourceId(CollageAssets.stickerResources2[i]);
                        stickerOptions.add(stickerOption);
                        categoryGrid.setVisibility(View.GONE);
                        itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), stickerOptions));
                        itemGrid.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                        Log.e("2","2");
                    }
                }
            }
        });

        itemGrid.setOnItemClickListener(new com.jess.ui.TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(com.jess.ui.TwoWayAdapterView<?> parent, View view, int position, long id) {
                // Earlier stickers lose focus before the new one is added.
                clearStickerFocus();
                // Creating new sticker view
                StickerView stickerView = new StickerView(getApplicationContext());
                // Match-parent size makes the sticker view as large as the layer that holds it.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                stickerLayer.addView(stickerView, layoutParams);
                // The full-size asset resource, not the thumbnail, is decoded for the sticker.
                stickerView.setWaterMark(BitmapFactory.decodeResource(getResources(), stickerOptions.get(position).getResourceId()));
                stickers.add(stickerView);
                // Keeps the list in step with the layer: a deleted sticker leaves the list, so
                // later focus changes and hit tests skip it.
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
     * Marks each tracked sticker not focusable; dispatchTouchEvent then sets only the hit sticker
     * focusable, so after a hit at most one sticker is focused.
     */
    private void clearStickerFocus() {
        for (StickerView stickerView : stickers) {
            stickerView.setFocusable(false);
        }
    }

    /**
     * Draws the view's current content into a new ARGB_8888 bitmap of its on-screen size. The view
     * must be laid out, because createBitmap rejects a zero width or height. At 4 bytes a pixel, a
     * 1080 by 1440 layer takes 6,220,800 bytes. Wrapping the bitmap in a BitmapDrawable and
     * calling getBitmap returns that same bitmap.
     */
    public Bitmap captureView(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        bitmap = drawable.getBitmap();
        return bitmap;
    }


    /**
     * Request code 1 is the one onActivityResult treats as a text-sticker result; the fade pair
     * replaces the default transition.
     */
    public void openTextEditor() {
        Intent startTextFormat = new Intent(getApplicationContext(), TextFormatActivity.class);
        startActivityForResult(startTextFormat, 1);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * Required by the color dialog listener interface; dismissal needs no action here.
     */
    @Override
    public void onDialogDismissed(int dialogId) {
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // Clearing the drawable lets the chosen color show as the background; photo or asset
        // images set later are drawn over it.
        blurImage.setImageDrawable(null);
        blurImage.setBackgroundColor(color);
        backgroundColor = color;
        colorPicked = true;
    }

    /**
     * Opens the long-press menu for slot index 0 to 4. The tapped position picks the action in
     * list order: 0 edits with the filter screen, 1 picks a new photo, 2 blurs the slot's file
     * into the background, 3 empties the slot and 4 rotates it.
     */
    public void showPhotoMenu(final int index) {
        final List<String> menuList = new ArrayList<>();
        menuList.add("Edit");
        menuList.add("Change");
        menuList.add("Set as blur background");
        menuList.add("Delete");
        menuList.add("Rotate");
        final CharSequence[] chars = menuList.toArray(new String[menuList.size()]);

        AlertDialog.Builder menu = new AlertDialog.Builder(this);
        menu.setTitle("Choose Option");
        menu.setItems(chars, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Edit request codes are the slot index plus 11, so slot index 2 uses 13,
                        // and onActivityResult writes the edited file back into that slot.
                        if (index == 0) {
                            Intent edit = new Intent(getApplicationContext(), FilterActivity.class);
                            edit.putExtra("image", photoPaths[0]);
                            startActivityForResult(edit, 11);
                        } else if (index == 1) {
                            Intent edit = new Intent(getApplicationContext(), FilterActivity.class);
                            edit.putExtra("image", photoPaths[1]);
                            startActivityForResult(edit, 12);
                        } else if (index == 2) {
                            Intent edit = new Intent(getApplicationContext(), FilterActivity.class);
                            edit.putExtra("image", photoPaths[2]);
                            startActivityForResult(edit, 13);
                        } else if (index == 3) {
                            Intent edit = new Intent(getApplicationContext(), FilterActivity.class);
                            edit.putExtra("image", photoPaths[3]);
                            startActivityForResult(edit, 14);
                        } else if (index == 4) {
                            Intent edit = new Intent(getApplicationContext(), FilterActivity.class);
                            edit.putExtra("image", photoPaths[4]);
                            startActivityForResult(edit, 15);
                        } else if (index == 5) {
                            Intent edit = new Intent(getApplicationContext(), FilterActivity.class);
                            edit.putExtra("image", photoPaths[5]);
                            startActivityForResult(edit, 16);
                        }
                        break;
                    case 1:
                        if (index == 0) {
                            // Change reuses the slot's gallery request code, so photoCallback
                            // handles it exactly like a first pick from the select icon.
                            coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                                    .build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestId1, functionConfig, photoCallback);
                        } else if (index == 1) {
                            coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                                    .build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestId2, functionConfig, photoCallback);
                        } else if (index == 2) {
                            coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                                    .build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestId3, functionConfig, photoCallback);
                        } else if (index == 3) {
                            coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                                    .build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestId4, functionConfig, photoCallback);
                        } else if (index == 4) {
                            coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                                    .build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestId5, functionConfig, photoCallback);
                        }
                        break;
                    case 2:
                        // Blurs the slot's working file into blurImage with both blur arguments at
                        // 5, skipping Picasso's memory cache; the slot's own view is left
                        // unchanged.
                        blurImage.setImageDrawable(null);
                        Picasso.with(getApplicationContext()).load(new File(photoPaths[index]))
                                .transform(new jp.wasabeef.picasso.transformations.BlurTransformation(getApplicationContext(), 5, 5))
                                .memoryPolicy(MemoryPolicy.NO_CACHE).into(blurImage);

                        break;
                    case 3:

                        // Delete only swaps visibility back to the select icon; the slot's working
                        // file stays on disk, so a later blur or edit of this slot still reads it.
                        if (index == 0) {
                            photoView1.setVisibility(View.GONE);
                            selectIcon1.setVisibility(View.VISIBLE);
                        } else if (index == 1) {
                            photoView2.setVisibility(View.GONE);
                            selectIcon2.setVisibility(View.VISIBLE);
                        } else if (index == 2) {
                            photoView3.setVisibility(View.GONE);
                            selectIcon3.setVisibility(View.VISIBLE);
                        } else if (index == 3) {
                            photoView4.setVisibility(View.GONE);
                            selectIcon4.setVisibility(View.VISIBLE);
                        } else if (index == 4) {
                            photoView5.setVisibility(View.GONE);
                            selectIcon5.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 4:
                        rotatePhoto(index);
                        break;

                }
            }
        });
        AlertDialog alert = menu.create();
        alert.show();

    }

    /**
     * Sees each touch before any child view, so sticker focus follows a press anywhere in the
     * window. On a press, each sticker whose content rectangle holds the point clears all focus,
     * takes focus and comes to the front; with overlapping hits, the last one in the list wins.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // x needs no shift. With screenHeight 1920 and a 1080-pixel layer, the offset is 960 -
            // 540 = 420, so a press at window y 600 is tested at y 180; integer division drops any
            // half pixel.
            int x = (int) event.getX();
            // Shift the touch point by the vertical offset of the centered sticker layer
            int y = (int) event.getY() - (screenHeight / 2 - stickerLayer.getHeight() / 2);
            for (StickerView stickerView : stickers) {
                if (stickerView.getContentRect().contains(x, y)) {
                    clearStickerFocus();
                    stickerView.setFocusable(true);
                    stickerView.bringToFront();
                }
            }
        }
        // The event always goes on to normal dispatch, so the stickers and other views still
        // receive it.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Ignores any result that is not RESULT_OK. Code 1 brings a text bitmap as bytes under Bitmap,
     * code 10 an image Uri for the background, and codes 11 to 15 an edited photo Uri for slots 1
     * to 5. Android calls this before onResume, which then closes every panel again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    clearStickerFocus();
                    // The text screen's result carries the rendered text as encoded bitmap bytes;
                    // if decoding yields null no sticker is added, but the panel reset below still
                    // runs.
                    byte[] byteArray = data.getByteArrayExtra("Bitmap");
                    Bitmap textBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    if (textBitmap != null) {
                        // Creating new sticker view
                        StickerView stickerView = new StickerView(getApplicationContext());

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                        layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);

                        stickerLayer.addView(stickerView, layoutParams);
                        stickerView.setWaterMark(textBitmap);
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

                    // Closes all panels and empties the grid lists, matching the state onPause and
                    // onResume set.
                    unselectCard1.setVisibility(View.VISIBLE);
                    unselectCard2.setVisibility(View.VISIBLE);
                    unselectCard3.setVisibility(View.VISIBLE);
                    unselectCard4.setVisibility(View.VISIBLE);

                    backgroundStickers.clear();
                    backgroundItems.clear();
                    overlayStickers.clear();
                    overlayItems.clear();
                    stickerOptions.clear();
                    stickerItems.clear();

                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);
                }
            } else if (requestCode == 10) {
                if (resultCode == RESULT_OK) {
                    // ImageUri is parsed as a Uri and shown directly in blurImage, without a
                    // working copy.
                    String path = data.getStringExtra("ImageUri");
                    Uri imageURI = Uri.parse(path);

                    blurImage.setImageDrawable(null);
                    blurImage.setImageURI(imageURI);
                }
            } else if (requestCode == 11) {
                if (resultCode == RESULT_OK) {
                    String path = data.getStringExtra("ImageUri");
                    Uri imageURI = Uri.parse(path);
                    // Only the Uri's path is used, so the result must be a file Uri. The edited
                    // file is copied over the slot's working file and the slot reloads it; if the
                    // copy fails it is only logged, and the slot reloads the unchanged file.
                    File photoFile = new File(imageURI.getPath());

                    File outputFile = new File(photoPaths[0]);
                    try {
                        cn.finalteam.a.b.FileUtils.copy(photoFile, outputFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    photoView1.setImage(ImageSource.uri(photoPaths[0]));

                }
            } else if (requestCode == 12) {
                if (resultCode == RESULT_OK) {
                    String path = data.getStringExtra("ImageUri");
                    Uri imageURI = Uri.parse(path);
                    File photoFile = new File(imageURI.getPath());

                    File outputFile = new File(photoPaths[1]);
                    try {
                        cn.finalteam.a.b.FileUtils.copy(photoFile, outputFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    photoView2.setImage(ImageSource.uri(photoPaths[1]));

                }
            } else if (requestCode == 13) {
                if (resultCode == RESULT_OK) {
                    String path = data.getStringExtra("ImageUri");
                    Uri imageURI = Uri.parse(path);
                    File photoFile = new File(imageURI.getPath());

                    File outputFile = new File(photoPaths[2]);
                    try {
                        cn.finalteam.a.b.FileUtils.copy(photoFile, outputFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    photoView3.setImage(ImageSource.uri(photoPaths[2]));

                }
            } else if (requestCode == 14) {
                if (resultCode == RESULT_OK) {
                    String path = data.getStringExtra("ImageUri");
                    Uri imageURI = Uri.parse(path);
                    File photoFile = new File(imageURI.getPath());

                    File outputFile = new File(photoPaths[3]);
                    try {
                        cn.finalteam.a.b.FileUtils.copy(photoFile, outputFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    photoView4.setImage(ImageSource.uri(photoPaths[3]));
                }
            } else if (requestCode == 15) {
                if (resultCode == RESULT_OK) {
                    String path = data.getStringExtra("ImageUri");
                    Uri imageURI = Uri.parse(path);
                    File photoFile = new File(imageURI.getPath());

                    File outputFile = new File(photoPaths[4]);
                    try {
                        cn.finalteam.a.b.FileUtils.copy(photoFile, outputFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    photoView5.setImage(ImageSource.uri(photoPaths[4]));
                }
            }
        }
    }

    /**
     * Back shows a save-or-exit dialog while isSaved is false and otherwise does nothing; super is
     * not called, so the activity closes only through the dialog's buttons. The share, Not now and
     * Exit paths each call interstitialAd.loadAd, and the interstitial listener shows the ad once
     * it loads.
     */
    @Override
    public void onBackPressed() {

        if (!isSaved) {
            new cn.pedant.SweetAlert.SweetAlertDialog(FiveCollageFrame.this, cn.pedant.SweetAlert.SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file! Ads will be displayed.")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final cn.pedant.SweetAlert.SweetAlertDialog saveDialog) {
                            // Save repeats saveCollage's capture and write, but a failed open
                            // keeps the dialog up with a toast, and success turns the same dialog
                            // into a share prompt instead of leaving at once.
                            clearStickerFocus();
                            Bitmap bitmap = captureView(fullImageLayer);
                            Date currentTime = new Date();
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            final String fileName = Environment.getExternalStorageDirectory() + "/PIPCollage/" + formatter.format(currentTime) + ".jpeg";
                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(fileName);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                                return;
                            }
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            File newFile = new File(fileName);
                            Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(newFile);
                            scan.setData(contentUri);
                            sendBroadcast(scan);
                            Toast.makeText(getApplicationContext(), "Image Saved in " + newFile.getAbsolutePath(),
                                    Toast.LENGTH_LONG).show();

                            // The same dialog is reused: its text, buttons and alert type change
                            // to success, and its new buttons decide where to go next.
                            saveDialog.setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sDialog) {
                                            // Share finishes this screen and opens the share
                                            // screen with the saved path in ImagePath.
                                            finish();
                                            saveDialog.cancel();
                                            Intent shareScreen = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            shareScreen.putExtra("ImagePath", fileName);
                                            startActivity(shareScreen);
                                            interstitialAd.loadAd();
                                        }
                                    })
                                    .setCancelText("Not now")
                                    .setCancelClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sDialog) {
                                            // Not now finishes and opens a new MainActivity, as
                                            // Exit below does; neither passes the saved path on.
                                            sDialog.dismiss();
                                            finish();
                                            Intent backToMainScreen = new Intent(FiveCollageFrame.this, MainActivity.class);
                                            startActivity(backToMainScreen);
                                            Log.d("1111", "ไม่มีโฆษณาส่งมา");
                                            interstitialAd.loadAd();
                                        }
                                    })
                                    .changeAlertType(cn.pedant.SweetAlert.SweetAlertDialog.SUCCESS_TYPE);
                        }
                    })
                    .setCancelText("Exit")
                    .setCancelClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            finish();
                            Intent backToMainScreen = new Intent(FiveCollageFrame.this, MainActivity.class);
                            startActivity(backToMainScreen);
                            Log.d("1111", "ไม่มีโฆษณาส่งมา");
                            interstitialAd.loadAd();
                        }
                    })
                    .show();
        }

    }

    /**
     * Sets up the screen in a fixed order: window flags before super.onCreate and setContentView,
     * the layout from Position, then findViews before setupButtons and before CopyPhotosTask is
     * constructed, since both use the view fields. Gallery configs, request codes and animations
     * are assigned later in the method but before any user tap can use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before the content view is set, so it runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        int pos = getIntent().getIntExtra("Position", 0);
        // Position must be 0 to 7; any other value throws ArrayIndexOutOfBoundsException from
        // frameLayoutIds.
        setContentView(frameLayoutIds[pos]);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");

        findViews();
        setupButtons();

        // The banner listener's callbacks are empty, so load errors pass silently.
        adView = new AdView(this, getResources().getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(adView);
        AdListener adListener = new AdListener() {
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
        };
        adView.setAdListener(adListener);
        adView.loadAd();

        interstitialAd = new com.facebook.ads.InterstitialAd(this, getResources()
                .getString(R.string.full_screen_ad_unit_id));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
            }

            // The interstitial is shown as soon as a load completes; loads start only from the
            // back-press dialog's buttons.
            @Override
            public void onAdLoaded(Ad ad) {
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
        };
        interstitialAd.setAdListener(interstitialAdListener);

        // Read before CopyPhotosTask starts, since the task copies these paths.
        incomingPaths = getIntent().getStringArrayExtra("Path");
        backgroundBlurLayer.setImageResource(CollageAssets.defaultBlurBackground);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Only the height is kept, for dispatchTouchEvent's vertical offset.
        screenHeight = displayMetrics.heightPixels;

        // A tap on the background layer drops focus from all stickers.
        backgroundBlurLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearStickerFocus();
            }
        });
        // Started before the request ids and gallery config below are set; the task uses neither.
        new CopyPhotosTask().execute();

        requestId1 = 1000;
        requestId2 = 2000;
        requestId3 = 3000;
        requestId4 = 4000;
        requestId5 = 5000;

        selectedPhotos = new ArrayList<>();
        selectedPhotos.clear();

        // All panels start closed.
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);

        // Theme for the gallery screens, passed into each CoreConfig built in this file.
        themeConfig = new ThemeConfig.Builder().a(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .b(getApplicationContext().getResources().getDrawable(R.drawable.background_image))
                .a(R.color.transpent)
                .d(R.color.transpent)
                .b(R.color.transpent)
                .a(R.color.white)
                .g(R.color.transpent)
                .c(Color.BLACK)
                .build();

        stickerAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        cardAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        backgroundAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        overlayAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);

        imageLoader = new GlideImageLoader();
        pauseOnScrollListener = new PauseOnScrollListener(false, true);

        // Gallery options shared by each pick, passed both to CoreConfig and to each
        // openGallerySingle call.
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


        // An empty slot's select icon opens a single pick with that slot's request id;
        // photoCallback then fills the slot.
        selectIcon1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                        .build();
                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestId1, functionConfig, photoCallback);

            }
        });

        selectIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                        .build();
                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestId2, functionConfig, photoCallback);

            }
        });

        selectIcon3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                        .build();
                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestId3, functionConfig, photoCallback);

            }
        });

        selectIcon4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                        .build();
                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestId4, functionConfig, photoCallback);

            }
        });

        selectIcon5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                coreConfig = new cn.finalteam.galleryfinal.CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                        .build();
                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestId5, functionConfig, photoCallback);

            }
        });

        // One detector per slot, so a long press opens showPhotoMenu with that slot's 0-based
        // index.
        GestureDetector gestureDetector1 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showPhotoMenu(0);
            }
        });
        GestureDetector gestureDetector2 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showPhotoMenu(1);
            }
        });
        GestureDetector gestureDetector3 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showPhotoMenu(2);
            }
        });
        GestureDetector gestureDetector4 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showPhotoMenu(3);
            }
        });
        GestureDetector gestureDetector5 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                showPhotoMenu(4);
            }
        });

        // The touch listener hands events to the slot's detector; when the detector returns true,
        // the view's own touch handling is skipped for that event.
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
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu whose save item onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.save:
                // saveCollage finishes the activity after a successful save; on failure the screen
                // stays open.
                saveCollage();
                return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes every panel and empties all grid lists so the screen comes back with only the card
     * row; onResume repeats the same reset, which also covers returning from the text editor,
     * gallery or filter screen.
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

        backgroundStickers.clear();
        backgroundItems.clear();
        overlayStickers.clear();
        overlayItems.clear();
        stickerOptions.clear();
        stickerItems.clear();

        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }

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

        backgroundStickers.clear();
        backgroundItems.clear();
        overlayStickers.clear();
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
        adView.destroy();
        super.onDestroy();
    }
}
