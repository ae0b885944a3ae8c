/*
 * Runs an Android editing screen for a three-photo collage. It picks one of eight frame layouts
 * from the Position extra, copies the photos named by the Path extra into three temp JPEG slots on
 * a background thread, and shows each slot in a zoomable image view. Long-pressing a slot opens a
 * dialog to filter, replace, rotate, delete or blur it; replacements return through GalleryFinal
 * callbacks keyed by per-slot request codes, and filter results return through onActivityResult
 * with codes 11 to 13. Four bottom cards switch between background, overlay, sticker and text
 * panels, which share one category grid and one item grid. Saving draws the collage layout into a
 * bitmap, writes it as a timestamped JPEG, asks the media scanner to index it and moves on to the
 * share screen.
 */
package com.SeltaLin.LovePhotoCollage.collage;

import afzkl.development.colorpickerview.a.ColorPickerDialogFragment;

import android.app.Activity;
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

/**
 * Implements the colour picker listener so that the background panel's colour choice arrives in
 * onColorSelected. The order of setup matters. onCreate binds views before wiring listeners. It
 * must also set requestCode1 to requestCode3 before any slot can be tapped, because the gallery
 * callbacks compare incoming request codes against those fields.
 */
public class ThreeCollageFrame extends AppCompatActivity implements ColorPickerDialogFragment.ColorPickerDialogListener {
	/**
	 * Shared by the background, overlay and sticker panels. Whichever panel was built last owns
	 * its adapter and its click listener, so a click means whatever that panel decided.
	 */
	private TwoWayGridView categoryGrid;
	/**
	 * Lists the entries of one category. Its click listener indexes the choice list of the panel
	 * that last installed the adapter, so the adapter and the listener must always come from the
	 * same panel.
	 */
	private TwoWayGridView itemGrid;
	/**
	 * Holds the latest gallery result. Both gallery callbacks clear and refill it and read only
	 * entry 0, because every open on this screen uses single-pick mode.
	 */
	private List<PhotoInfo> galleryItems;
	private AdView bannerAdView;
	/**
	 * Created in onCreate but loaded only when the screen is left through the back-press dialog.
	 * Its listener shows it as soon as loading succeeds.
	 */
	private InterstitialAd interstitialAd;
	/**
	 * One zoomable view per photo slot. Index 0 to 2 matches tempImagePaths, selectMarker1 to
	 * selectMarker3 and the position argument of the option dialogs.
	 */
	SubsamplingScaleImageView imageView1, imageView2, imageView3;
    /**
     * blurBackground is the background image that image choices, colours and blurred slot photos
     * replace. selectMarker1 to selectMarker3 are the placeholders an empty slot shows; a load
     * hides the marker, and a delete shows it again. overlayImage draws the chosen overlay over
     * the collage.
     */
    private static ImageView blurBackground, selectMarker1, selectMarker2, selectMarker3, overlayImage, backButton;
	RelativeLayout fullImageLayout;
	CollageItem backgroundItem, overlayItem, stickerItem;
	StickerItem backgroundChoice, overlayChoice,  stickerChoice;
	TextView idText;
	Toolbar toolbar;
	/**
	 * Request code for choosing a background photo. blurImageCallback acts only on results that
	 * carry it, which keeps background picks apart from slot picks.
	 */
	private static int pickRequestCode = 150;
    RelativeLayout processLayout;
    ImageView bigGear, smallGear;
    /**
     * Cards 1 to 4 stand for background, overlay, sticker and text. For each card, the select view
     * means its panel is open and the unselect view means it is closed. The handlers read these
     * visibilities to know which panel is active, because no other field records that state.
     */
    LinearLayout selectCard1, selectCard2, selectCard3, selectCard4, unselectCard1, unselectCard2, unselectCard3, unselectCard4;
    RelativeLayout backgroundLayout;
    /**
     * stickerLayer holds every StickerView added from the sticker panel or from the text editor.
     * dispatchTouchEvent assumes it is centred vertically on the screen.
     */
    FrameLayout textLayer, stickerLayer;
    ImageView backgroundBlurLayer;
    /**
     * False for layout position 0, where the slot dialog leaves out the blur option. True for
     * every other layout.
     */
    Boolean editMode;
    LinearLayout bannerAdLayout;
    /**
     * Set to 1000, 2000 and 3000 in onCreate. They stay null until then, and unboxing a null value
     * in the gallery callback would throw.
     */
    Integer requestCode1, requestCode2, requestCode3;
    /**
     * Rebuilt into a fresh CoreConfig and passed to GalleryFinal.init before every gallery open,
     * so each open runs with this screen's loader, theme and function settings.
     */
    CoreConfig coreConfig;
    ThemeConfig themeConfig;
    ImageLoader imageLoader;
    PauseOnScrollListener pauseOnScrollListener;
    FunctionConfig functionConfig;
    /**
     * Icons inside the cards. The jump animations play on them whenever a card changes between
     * open and closed.
     */
    ImageView imageWithoutTextSticker, imageWithTextSticker, imageWithoutTextBackground, imageWithTextBackground, imageWithoutTextOverlay, imageWithTextOverlay;
    /**
     * All four are loaded from the same jump animation resource in onCreate. They are separate
     * objects, so each card's animation can run on its own.
     */
    Animation animSelect1, animSelect2, animSelect3, animUnselect4;
    /**
     * Full display height in pixels, read once in onCreate. dispatchTouchEvent uses it to map
     * screen touches into sticker layer coordinates.
     */
    int screenHeight;
    /**
     * Source photo paths from the Path extra. Entry i is copied into tempImagePaths[i], so the
     * array may hold at most three entries and must be present when LoadPhotosTask runs.
     */
    String[] inputPaths;
    
    /**
     * Indexed by the Position extra, so valid positions are 0 to 7. Position 0 also turns edit
     * mode off and hides the background card.
     */
    public Integer[] layoutIds = {
		    R.layout.three_collage_frame1,
		    R.layout.three_collage_frame2,
		    R.layout.three_collage_frame3,
		    R.layout.three_collage_frame4,
		    R.layout.three_collage_frame5,
		    R.layout.three_collage_frame6,
		    R.layout.three_collage_frame7,
		    R.layout.three_collage_frame8,
    };

    /**
     * Last colour chosen in the colour picker. hasBackgroundColor is true only while that colour,
     * not a picked image, is the background.
     */
    int backgroundColor = 0;
    Boolean hasBackgroundColor = false;
    /**
     * Checked by onBackPressed: only while it is false does back open the save-or-exit dialog;
     * while true, back does nothing.
     */
    Boolean isSaveDone = false;

    /**
     * Backing lists for the two grids. Each panel rebuilds its category list when it opens, and
     * each category click clears and refills the matching choice list. Their contents therefore
     * last only until the next panel or category switch. onPause, onResume and the text result
     * clear them all.
     */
    private ArrayList<CollageItem> backgroundItems = new ArrayList<>();
    private ArrayList<StickerItem> backgroundChoices = new ArrayList<>();
    private ArrayList<CollageItem> overlayItems = new ArrayList<>();
    private ArrayList<StickerItem> overlayChoices = new ArrayList<>();
    private ArrayList<CollageItem> stickerItems = new ArrayList<>();
    private ArrayList<StickerItem> stickerChoices = new ArrayList<>();

    /**
     * Three fixed working files in the hidden .pipcollagetemp folder on external storage, one per
     * slot. Every initial load, replacement and filter result overwrites the slot's file, and the
     * image views, the blur option and the filter screen all read these paths. Each file therefore
     * holds the slot's current photo.
     */
    String[] tempImagePaths = {Environment.getExternalStorageDirectory()+File.separator+".pipcollagetemp"+File.separator+"IMG1.jpeg",
    Environment.getExternalStorageDirectory()+File.separator+".pipcollagetemp"+File.separator+"IMG2.jpeg",
    Environment.getExternalStorageDirectory()+File.separator+".pipcollagetemp"+File.separator+"IMG3.jpeg"};

	/**
	 * Stickers currently on stickerLayer. Each is added when created and removed by its delete
	 * listener, so hit-testing and focus clearing reach only live stickers.
	 */
	List<StickerView> stickers = new ArrayList<>();
    /**
     * Handles a replacement photo for a slot. The request code picks the slot; the chosen file is
     * decoded, re-encoded as a quality-100 JPEG into that slot's temp file, and the view reloads
     * from the path. Example: a pick under requestCode2, which is 2000, writes IMG2.jpeg and
     * reloads imageView2.
     */
    private GalleryFinal.OnHanlderResultCallback saveImageCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            // Only shows the library's message; the slot keeps its current photo.
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> photoList) {
            galleryItems.clear();
            galleryItems.addAll(photoList);
            // The first photo is read before photoList is checked, so a successful result must
            // carry at least one photo.
            String resultPath = galleryItems.get(0).getPhotoPath();
            // requestCode is an int and requestCode1 is an Integer, so the field is unboxed for
            // the comparison; the comparison is by value, not by reference.
            if(requestCode == requestCode1){
                if(photoList != null) {
                    // Decoding to a Bitmap first means any format BitmapFactory can read ends up
                    // as a JPEG in the temp file. A null result means the file could not be
                    // decoded, and the slot is left as it was.
                    Bitmap selectedImage = BitmapFactory.decodeFile(resultPath);
                    if (selectedImage == null) {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String filepath = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File pipCollage = new File(filepath);
                    // The folder may not exist on first use. mkdir creates only this one level
                    // under the external storage root.
                    if (pipCollage.exists() == false){
                        pipCollage.mkdir();
                    }
                    File myFile = new File(filepath + File.separator + "IMG1.jpeg");
                    FileOutputStream FOut = null;
                    try {
                        // Opening the stream truncates any earlier IMG1.jpeg. If the file cannot
                        // be opened, the method returns before anything on screen changes.
                        FOut = new FileOutputStream(myFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Quality 100 keeps the re-encoded file as close to the decoded pixels as JPEG
                    // allows.
                    selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, FOut);
                    try {
                        // The write must be closed before the view reads the file, because the
                        // view loads from the path and not from the bitmap in memory.
                        FOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Swapping visibility turns the empty placeholder into the loaded slot; the
                    // same swap is correct when the slot already held a photo.
                    selectMarker1.setVisibility(View.GONE);
                    imageView1.setVisibility(View.VISIBLE);
                    // recycle releases the view's current image before the same path is loaded
                    // again with new content.
                    imageView1.recycle();
                    imageView1.setImage(ImageSource.uri(tempImagePaths[0]));
                }
            }
            else if(requestCode == requestCode2){
                if(photoList != null) {
                    Bitmap selectedImage = BitmapFactory.decodeFile(resultPath);
                    if (selectedImage == null) {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String filepath = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File pipCollage = new File(filepath);
                    if (pipCollage.exists() == false){
                        pipCollage.mkdir();
                    }
                    File myFile = new File(filepath + File.separator + "IMG2.jpeg");
                    FileOutputStream FOut = null;
                    try {
                        FOut = new FileOutputStream(myFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, FOut);
                    try {
                        FOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectMarker2.setVisibility(View.GONE);
                    imageView2.setVisibility(View.VISIBLE);
                    imageView2.recycle();
                    imageView2.setImage(ImageSource.uri(tempImagePaths[1]));
                }
            }
            else if(requestCode == requestCode3){
                if(photoList != null) {
                    Bitmap selectedImage = BitmapFactory.decodeFile(resultPath);
                    if (selectedImage == null) {
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String filepath = Environment.getExternalStorageDirectory() + File.separator + ".pipcollagetemp";
                    File pipCollage = new File(filepath);
                    if (pipCollage.exists() == false){
                        pipCollage.mkdir();
                    }
                    File myFile = new File(filepath + File.separator + "IMG3.jpeg");
                    FileOutputStream FOut = null;
                    try {
                        FOut = new FileOutputStream(myFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Image not loaded", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, FOut);
                    try {
                        FOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    selectMarker3.setVisibility(View.GONE);
                    imageView3.setVisibility(View.VISIBLE);
                    imageView3.recycle();
                    imageView3.setImage(ImageSource.uri(tempImagePaths[2]));
                }
            }
        }
    };

    /**
     * Result handler for choosing a background photo from the gallery under pickRequestCode.
     * Clearing hasBackgroundColor records that the background is now an image rather than a
     * picked colour.
     */
    private GalleryFinal.OnHanlderResultCallback blurImageCallback = new GalleryFinal.OnHanlderResultCallback() {
        @Override
        public void onHanlderFailure(int requestCode, String errorMsg) {
            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onHanlderSuccess(int requestCode, List<PhotoInfo> photoList) {
            galleryItems.clear();
            galleryItems.addAll(photoList);
            String resultPath = galleryItems.get(0).getPhotoPath();
            // Only background picks are handled here; slot picks arrive in saveImageCallback under
            // their own codes.
            if(requestCode == pickRequestCode) {
                if(photoList != null) {
                    // NO_CACHE stops Picasso from reusing or storing a memory-cached copy, so
                    // picking a file whose content has changed at the same path still shows the
                    // new pixels.
                    Picasso.with(getApplicationContext()).load(new File(resultPath)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurBackground);
                    hasBackgroundColor = false;
                }
            }
        }
    };

    /**
     * Turns one slot by a quarter turn, wrapping at 360: an orientation of 270 becomes (270 + 90)
     * % 360 = 0. position must be 0, 1 or 2, or the array index fails.
     */
    private void rotateView(int position){
        SubsamplingScaleImageView[] imageViews = {imageView1, imageView2, imageView3};
        imageViews[position].setOrientation((imageViews[position].getOrientation()+90)%360);
    }

    /**
     * Must run after setContentView, because each lookup searches the layout chosen from
     * layoutIds. Every frame layout must define all of these ids, or later calls on the missing
     * view fail.
     */
    private void bindViews() {
		imageView1 = (SubsamplingScaleImageView)findViewById(R.id.img_main1);
        imageView2 = (SubsamplingScaleImageView)findViewById(R.id.img_main2);
        imageView3 = (SubsamplingScaleImageView)findViewById(R.id.img_main3);
		blurBackground = (ImageView)findViewById(R.id.img_blur);
        selectMarker1 = (ImageView)findViewById(R.id.img_main_select1);
        selectMarker2 = (ImageView)findViewById(R.id.img_main_select2);
        selectMarker3 = (ImageView)findViewById(R.id.img_main_select3);
		overlayImage = (ImageView)findViewById(R.id.Overlay);
		categoryGrid = (TwoWayGridView)findViewById(R.id.gridviewForBOSTCatagory);
		itemGrid = (TwoWayGridView)findViewById(R.id.gridviewForBOSTItem);
		backButton = (ImageView)findViewById(R.id.back);
		fullImageLayout = (RelativeLayout)findViewById(R.id.rlout_full_img);
		selectCard1 = (LinearLayout)findViewById(R.id.card_view_select1);
        selectCard2 = (LinearLayout)findViewById(R.id.card_view_select2);
        selectCard3 = (LinearLayout)findViewById(R.id.card_view_select3);
        selectCard4 = (LinearLayout)findViewById(R.id.card_view_select4);
        unselectCard1 = (LinearLayout)findViewById(R.id.card_view_unselect1);
        unselectCard2 = (LinearLayout)findViewById(R.id.card_view_unselect2);
        unselectCard3 = (LinearLayout)findViewById(R.id.card_view_unselect3);
        unselectCard4 = (LinearLayout)findViewById(R.id.card_view_unselect4);
		backgroundLayout = (RelativeLayout)findViewById(R.id.rlout_background);
		backgroundBlurLayer = (ImageView)findViewById(R.id.BackgroundBlurLayer);
        textLayer = (FrameLayout) findViewById(R.id.TextLayout);
        stickerLayer = (FrameLayout) findViewById(R.id.StickerLayout);
        processLayout = (RelativeLayout)findViewById(R.id.processLout);
        bigGear = (ImageView)findViewById(R.id.bigGear);
        smallGear = (ImageView)findViewById(R.id.smallGear);
        bannerAdLayout = (LinearLayout)findViewById(R.id.BannerAd);
        imageWithoutTextSticker = (ImageView) findViewById(R.id.ImageWithoutTextSticker);
        imageWithTextSticker = (ImageView) findViewById(R.id.ImageWithTextSticker);
        imageWithoutTextBackground = (ImageView) findViewById(R.id.ImageWithoutTextBackground);
        imageWithTextBackground = (ImageView) findViewById(R.id.ImageWithTextBackground);
        imageWithoutTextOverlay = (ImageView) findViewById(R.id.ImageWithoutTextOverlay);
        imageWithTextOverlay = (ImageView) findViewById(R.id.ImageWithTextOverlay);
	}
	
	/**
	 * Wires the back button and the eight card views; bindViews must run first. The card handlers
	 * keep panel state only in view visibility, so the visible select card decides what the back
	 * button rebuilds.
	 */
	private void setListeners() {

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Leaving an item list returns to the category list of whichever panel is open.
                // The panel is rebuilt so that the grids' adapter and listeners belong to it
                // again.
                if(selectCard1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showBackgroundPanel();
                }
                else if(selectCard2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showOverlayPanel();
                }
                else if(selectCard3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showStickerPanel();
                }
            }
        });

        // Tapping an open card closes its panel. Both grids and the back button are hidden, and
        // every card shows its closed view.
        selectCard1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithoutTextBackground.startAnimation(animSelect1);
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

        // Closes the overlay panel in the same way as the background card.
        selectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithoutTextOverlay.startAnimation(animSelect2);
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

        // Closes the sticker panel in the same way as the background card.
        selectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithoutTextSticker.startAnimation(animSelect3);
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

		// Opens the background panel. If the overlay or sticker panel was open, its icon jumps as
		// it closes. Then the category grid is built for backgrounds and every other card is
		// forced into its closed state. Stickers are deselected, so none stays focusable while the
		// panel is in use.
		unselectCard1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if(selectCard2.getVisibility() == View.VISIBLE) {
                    imageWithoutTextOverlay.startAnimation(animSelect2);
                }
                if(selectCard3.getVisibility() == View.VISIBLE) {
                    imageWithoutTextSticker.startAnimation(animSelect3);
                }
                imageWithTextBackground.startAnimation(animSelect1);
				unselectCard1.setVisibility(View.GONE);
				selectCard1.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showBackgroundPanel();
                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
				selectCard2.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
                clearStickerFocus();
			}
		});

        // Opens the overlay panel. It first closes whichever of the background or sticker panels
        // was open, then shows the overlay categories and deselects stickers.
        unselectCard2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithoutTextOverlay.startAnimation(animSelect2);
                if(selectCard1.getVisibility() == View.VISIBLE) {
                    imageWithoutTextBackground.startAnimation(animSelect1);
                }
                if(selectCard3.getVisibility() == View.VISIBLE) {
                    imageWithoutTextSticker.startAnimation(animSelect3);
                }
                imageWithTextOverlay.startAnimation(animSelect2);
                unselectCard2.setVisibility(View.GONE);
                selectCard2.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showOverlayPanel();

                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard3.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard1.setVisibility(View.GONE);
                selectCard3.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
                clearStickerFocus();
            }
        });

        // Opens the sticker panel. It closes the background or overlay panel if either was open,
        // builds the sticker categories and deselects stickers so that the next added sticker
        // starts alone in focus.
        unselectCard3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageWithTextSticker.startAnimation(animSelect3);
                if(selectCard1.getVisibility() == View.VISIBLE) {
                    imageWithoutTextBackground.startAnimation(animSelect1);
                }
                if(selectCard2.getVisibility() == View.VISIBLE) {
                    imageWithoutTextOverlay.startAnimation(animSelect2);
                }
                unselectCard3.setVisibility(View.GONE);
                selectCard3.setVisibility(View.VISIBLE);
                itemGrid.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                categoryGrid.setVisibility(View.VISIBLE);
                showStickerPanel();

                unselectCard2.setVisibility(View.VISIBLE);
                unselectCard1.setVisibility(View.VISIBLE);
                unselectCard4.setVisibility(View.VISIBLE);
                selectCard2.setVisibility(View.GONE);
                selectCard1.setVisibility(View.GONE);
                selectCard4.setVisibility(View.GONE);
                clearStickerFocus();
            }
        });

        // The text card opens no panel. It plays its jump animation and, when that ends, closes
        // every panel and launches the text editor.
        unselectCard4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unselectCard4.startAnimation(animUnselect4);
                // The listener is attached on every click and replaces the earlier one, so one
                // click leads to one editor launch when the animation ends.
                animUnselect4.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The item list is hidden only when both grids report visible; otherwise
                        // the grids keep their current visibility.
                        if(itemGrid.getVisibility() == View.VISIBLE && categoryGrid.getVisibility() == View.VISIBLE) {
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
                        // The editor's result comes back under request code 1 and is turned into a
                        // sticker in onActivityResult.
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

	@SuppressWarnings("deprecation")
	public Bitmap viewToBitmap(View view) {
	    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap);
	    view.draw(canvas);
	    BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
	    // The BitmapDrawable wraps the same bitmap that was drawn into, and that bitmap is
	    // returned.
	    return bd.getBitmap();
	}
	
	/**
	 * Runs from the toolbar save item. On success it passes the path to the share screen in the
	 * ImagePath extra and finishes, so the user does not come back to this screen.
	 */
	private void saveCollage(){
		// Cleared first so that no sticker is in its focused state when the layout is drawn into
		// the bitmap.
		clearStickerFocus();
		FileOutputStream out = null;
		String path = null;
		try {
		    Bitmap bitmap = viewToBitmap(fullImageLayout);
		    Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
            // The name has the form PIPCollage/yyyy-MM-dd_HH-mm-ss.jpeg, with one-second
            // resolution, so two saves within the same second write the same file. The PIPCollage
            // folder must already exist, or the open throws FileNotFoundException, which a toast
            // reports, and the activity stays open.
            path = Environment.getExternalStorageDirectory()+ "/PIPCollage/"+sdf.format(date)+".jpeg";
			out = new FileOutputStream(path);
			// If compress or close throws IOException, only a stack trace is printed; the activity
			// stays open and no toast is shown.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			File file = new File(path);
            // Asking the media scanner to index the new file lets gallery apps list it.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
			String messageToast = "Image Saved in " + file.getAbsolutePath();
			Toast.makeText(getApplicationContext(), messageToast, Toast.LENGTH_LONG).show();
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
	 * Builds the background categories, one entry per icon in
	 * CollageAssets.backgroundCategoryIcons, each with its index as id. It then installs the click
	 * handlers that give the positions their meaning: 0 picks a photo, 1 opens the colour picker,
	 * and 2 and 3 list two image sets. Both grid listeners are replaced, so item clicks act on
	 * backgroundChoices until another panel is shown.
	 */
	private void showBackgroundPanel(){
		backgroundItems.clear();
		backgroundChoices.clear();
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
                        idText = (TextView) view.findViewById(R.id.IDText);
                        backgroundChoices.clear();
                        // Category positions are fixed, so the icon order in CollageAssets must
                        // match gallery, colour, first set, second set.
                        if (position == 0) {
                            // A fresh configuration is installed before the open so the gallery
                            // uses this screen's loader, theme and function settings.
                            coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                                    .build();
                            GalleryFinal.init(coreConfig);
                            // The pick comes back to blurImageCallback under pickRequestCode,
                            // never to saveImageCallback.
                            GalleryFinal.openGallerySingle(pickRequestCode, functionConfig, blurImageCallback);
                        } else if (position == 1) {
                            // Black is the initial colour, and the choice arrives in
                            // onColorSelected. Dismissing the picker leaves the background
                            // unchanged.
                            ColorPickerDialogFragment colorPicker = ColorPickerDialogFragment.newInstance(0, null, null, Color.BLACK, true);
                            colorPicker.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_AppCompat_Light_Dialog);
                            colorPicker.show(getFragmentManager(), "d");
                            Log.e("1", "1");
                        } else if (position == 2) {
                            // A set's thumbnail and resource arrays are read at the same index, so
                            // backgroundResources1 must be at least as long as
                            // backgroundThumbnails1.
                            for (int i = 0; i < CollageAssets.backgroundThumbnails1.length; i++) {
                                backgroundChoice = new StickerItem();
                                backgroundChoice.setCategoryId("0");
                                backgroundChoice.setEnabled(true);
                                backgroundChoice.setThumbnailId(CollageAssets.backgroundThumbnails1[i]);
                                backgroundChoice.setResourceId(CollageAssets.backgroundResources1[i]);
                                backgroundChoices.add(backgroundChoice);
                            }
                            // Switches from the category list to the item list and shows the back
                            // button that returns from it.
                            categoryGrid.setVisibility(View.GONE);
                            itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), backgroundChoices));
                            itemGrid.setVisibility(View.VISIBLE);
                            backButton.setVisibility(View.VISIBLE);
                        } else if (position == 3) {
                            // Category id 1 marks the second image set. The adapter is rebuilt on
                            // each pass, so the grid ends up with the full list. An empty set
                            // leaves the category grid showing and the item grid unchanged.
                            for (int i = 0; i < CollageAssets.backgroundThumbnails2.length; i++) {
                                backgroundChoice = new StickerItem();
                                backgroundChoice.setCategoryId("1");
                                backgroundChoice.setEnabled(true);
                                backgroundChoice.setEnabled(true);
                                backgroundChoice.setThumbnailId(CollageAssets.backgroundThumbnails2[i]);
                                backgroundChoice.setResourceId(CollageAssets.backgroundResources2[i]);
                                backgroundChoices.add(backgroundChoice);
                                categoryGrid.setVisibility(View.GONE);
                                itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), backgroundChoices));
                                itemGrid.setVisibility(View.VISIBLE);
                                backButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
        );
		itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                                                // position indexes backgroundChoices, which is
                                                // valid only while itemGrid's adapter was built
                                                // from that same list.
                                                if (backgroundChoices.get(position).isEnabled()) {
                                                    // A chosen image replaces the background image, but
                                                    // a colour set earlier on the view's own background
                                                    // stays behind it.
                                                    blurBackground.setImageDrawable(null);
                                                    blurBackground.setImageResource(backgroundChoices.get(position).getResourceId());
                                                }
                                            }
                                        }

        );
	}

	/**
	 * Uses the same two-grid pattern for overlays. Position 0 clears the overlay by showing the
	 * none drawable, positions 1 and 2 list two overlay sets, and an item click draws that
	 * resource in overlayImage over the collage.
	 */
	private void showOverlayPanel(){
		overlayItems.clear();
		overlayChoices.clear();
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
					idText = (TextView) view.findViewById(R.id.IDText);
					overlayChoices.clear();
					if(position == 0){
                        overlayImage.setImageResource(R.drawable.none);
					}
					else if(position == 1){
						// The first overlay set gets category id 0. As with backgrounds,
						// thumbnails and resources are read at the same index, and an empty set
						// leaves the category grid in place.
						for(int i = 0; i < CollageAssets.overlayThumbnails1.length; i++){
							overlayChoice = new StickerItem();
                            overlayChoice.setCategoryId("0");
                            overlayChoice.setEnabled(true);
                            overlayChoice.setThumbnailId(CollageAssets.overlayThumbnails1[i]);
                            overlayChoice.setResourceId(CollageAssets.overlayResources1[i]);
							overlayChoices.add(overlayChoice);
							categoryGrid.setVisibility(View.GONE);
							itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), overlayChoices));
							itemGrid.setVisibility(View.VISIBLE);
							backButton.setVisibility(View.VISIBLE);
						}
					}
					else if(position == 2){
						// The second overlay set gets category id 1; everything else matches the
						// first set.
						for(int i = 0; i < CollageAssets.overlayThumbnails2.length; i++){
							overlayChoice = new StickerItem();
                            overlayChoice.setCategoryId("1");
                            overlayChoice.setEnabled(true);
                            overlayChoice.setThumbnailId(CollageAssets.overlayThumbnails2[i]);
                            overlayChoice.setResourceId(CollageAssets.overlayResources2[i]);
							overlayChoices.add(overlayChoice);
							categoryGrid.setVisibility(View.GONE);
							itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), overlayChoices));
							itemGrid.setVisibility(View.VISIBLE);
							backButton.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		);
		itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                                                // Only one overlay is shown at a time, so a new
                                                // choice replaces the previous one.
                                                if (overlayChoices.get(position).isEnabled()) {
                                                    overlayImage.setImageResource(overlayChoices.get(position).getResourceId());
                                                }
                                            }
                                        }
        );
	}
	
	/**
	 * Offers two sticker sets at category positions 0 and 1. Unlike the other panels, an item
	 * click adds a new StickerView each time rather than replacing anything, so repeated taps
	 * stack separate copies that can each be moved or deleted.
	 */
	private void showStickerPanel(){
		stickerItems.clear();
		stickerChoices.clear();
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
					idText = (TextView) view.findViewById(R.id.IDText);
					stickerChoices.clear();
					if(position == 0){
						// The first sticker set gets category id 0; its resources array must be at
						// least as long as its thumbnails array.
						for(int i = 0; i < CollageAssets.stickerThumbnails1.length; i++){
							stickerChoice = new StickerItem();
                            stickerChoice.setCategoryId("0");
                            stickerChoice.setEnabled(true);
                            stickerChoice.setThumbnailId(CollageAssets.stickerThumbnails1[i]);
                            stickerChoice.setResourceId(CollageAssets.stickerResources1[i]);
							stickerChoices.add(stickerChoice);
							categoryGrid.setVisibility(View.GONE);
							itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), stickerChoices));
							itemGrid.setVisibility(View.VISIBLE);
							backButton.setVisibility(View.VISIBLE);
							Log.e("1", "1");
						}
					}
					else if(position == 1){
						// The second sticker set gets category id 1, built the same way.
						for(int i = 0; i < CollageAssets.stickerThumbnails2.length; i++){
							stickerChoice = new StickerItem();
                            stickerChoice.setCategoryId("1");
                            stickerChoice.setEnabled(true);
                            stickerChoice.setThumbnailId(CollageAssets.stickerThumbnails2[i]);
                            stickerChoice.setResourceId(CollageAssets.stickerResources2[i]);
							stickerChoices.add(stickerChoice);
							categoryGrid.setVisibility(View.GONE);
							itemGrid.setAdapter(new StickerAdapter(getApplicationContext(), stickerChoices));
							itemGrid.setVisibility(View.VISIBLE);
							backButton.setVisibility(View.VISIBLE);
							Log.e("2", "2");
						}
					}
				}
			}
		);
		itemGrid.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(TwoWayAdapterView<?> parent, View view, int position, long id) {
                // Earlier stickers lose focus before the new one is added on top.
                clearStickerFocus();
                StickerView stickerView = new StickerView(getApplicationContext());
                // MATCH_PARENT makes the sticker view cover the whole sticker layer, so it can be
                // dragged anywhere inside it.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                stickerLayer.addView(stickerView, layoutParams);
                // The resource is decoded at full size on the main thread and the bitmap is handed
                // to the new sticker view.
                stickerView.setWaterMark(BitmapFactory.decodeResource(getResources(), stickerChoices.get(position).getResourceId()));
                // Tracked so that touch dispatch and focus clearing can reach it. The delete
                // listener drops it again, so deleted stickers are no longer hit-tested.
                stickers.add(stickerView);
                stickerView.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
                    @Override
                    public void onStickerDelete(StickerView view) {
                        if (stickers.contains(view)) {
                            stickers.remove(view);
                        }
                    }
                });
			}
			
		}
        );
	}

    /**
     * Marks every tracked sticker as not focusable. dispatchTouchEvent then makes only the touched
     * sticker focusable, and both save paths call this so the capture has no focused sticker.
     */
    private void clearStickerFocus() {
        for(StickerView stickerView:stickers){
            stickerView.setFocusable(false);
        }

    }

    /**
     * Request code 1 routes the result to the text branch of onActivityResult, which expects a
     * Bitmap byte array extra. The fade transition replaces the default activity animation.
     */
    public void openTextEditor() {
        startActivityForResult(new Intent(getApplicationContext(), TextFormatActivity.class), 1);
        this.overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    /**
     * Nothing is needed here; closing the picker without a choice keeps the current background.
     */
    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * The drawable is cleared so the chosen colour shows as the background. The colour is also
     * recorded in backgroundColor with hasBackgroundColor set.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        blurBackground.setImageDrawable(null);
        blurBackground.setBackgroundColor(color);
        backgroundColor = color;
        hasBackgroundColor = true;
    }

    /**
     * Options dialog for slot position 0 to 2 in layouts with edit mode on. The item order fixes
     * the switch cases: 0 Edit, 1 Change, 2 Set as blur background, 3 Delete, 4 Rotate.
     * showPhotoOptionsNoBlur leaves out item 2, so its later cases shift down by one.
     */
    public void showPhotoOptions(final int position) {
        List<String> str = new ArrayList<String>();
        str.add("Edit");
        str.add("Change");
        str.add("Set as blur background");
        str.add("Delete");
        str.add("Rotate");
        final CharSequence[] items = str.toArray(new String[str.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    // Sends the slot's temp file to FilterActivity. Result codes 11, 12 and 13 map
                    // back to slots 0, 1 and 2 in onActivityResult.
                    case 0:
                        if(position == 0) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", tempImagePaths[0]);
                            startActivityForResult(intent, 11);
                        }
                        else if(position == 1) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", tempImagePaths[1]);
                            startActivityForResult(intent, 12);
                        }
                        else if(position == 2) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", tempImagePaths[2]);
                            startActivityForResult(intent, 13);
                        }

                        break;
                    // Reopens the gallery with the slot's request code, so that saveImageCallback
                    // overwrites that slot's temp file.
                    case 1:
                        if(position == 0) {
                            coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                                    .build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestCode1, functionConfig, saveImageCallback);
                        }
                        else if(position == 1) {
                            coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                                    .build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestCode2, functionConfig, saveImageCallback);
                        }
                        else if(position == 2) {
                            coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                                    .build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestCode3, functionConfig, saveImageCallback);
                        }

                        break;
                    case 2:
                        // Blurs the slot's current temp file into the background with
                        // BlurTransformation, radius 5 and sampling 5. NO_CACHE keeps a rewritten
                        // file at the same path from showing an old blur.
                        blurBackground.setImageDrawable(null);
                        Picasso.with(getApplicationContext()).load(new File(tempImagePaths[position])).transform(new jp.wasabeef.picasso.transformations.BlurTransformation(getApplicationContext(), 5, 5)).memoryPolicy(MemoryPolicy.NO_CACHE).into(blurBackground);
                        break;
                    // Hides the slot's image view and shows its placeholder. The temp file stays
                    // on disk until a new pick for that slot overwrites it.
                    case 3:
                        if(position == 0) {
                            imageView1.setVisibility(View.GONE);
                            selectMarker1.setVisibility(View.VISIBLE);
                        }
                        else if(position == 1) {
                            imageView2.setVisibility(View.GONE);
                            selectMarker2.setVisibility(View.VISIBLE);
                        }
                        else if(position == 2) {
                            imageView3.setVisibility(View.GONE);
                            selectMarker3.setVisibility(View.VISIBLE);
                        }

                        break;
                    // Each use adds a quarter turn; four uses bring the slot back to its starting
                    // orientation.
                    case 4:
                        rotateView(position);
                        break;
                }
            }
        });
        builder.create().show();
    }


    /**
     * Offers the same actions as showPhotoOptions without the blur entry, for layouts where
     * editMode is false. The cases are therefore 0 Edit, 1 Change, 2 Delete and 3 Rotate.
     */
    public void showPhotoOptionsNoBlur(final int position) {
        List<String> str = new ArrayList<String>();
        str.add("Edit");
        str.add("Change");
        str.add("Delete");
        str.add("Rotate");
        final CharSequence[] items = str.toArray(new String[str.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Option");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        if(position == 0) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", tempImagePaths[0]);
                            startActivityForResult(intent, 11);
                        }
                        else if(position == 1) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", tempImagePaths[1]);
                            startActivityForResult(intent, 12);
                        }
                        else if(position == 2) {
                            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
                            intent.putExtra("image", tempImagePaths[2]);
                            startActivityForResult(intent, 13);
                        }

                        break;
                    case 1:
                        if(position == 0) {
                            coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                                    .build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestCode1, functionConfig, saveImageCallback);
                        }
                        else if(position == 1) {
                            coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                                    .build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestCode2, functionConfig, saveImageCallback);
                        }
                        else if(position == 2) {
                            coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                                    .setFunctionConfig(functionConfig)
                                    .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                                    .build();
                            GalleryFinal.init(coreConfig);
                            GalleryFinal.openGallerySingle(requestCode3, functionConfig, saveImageCallback);
                        }

                        break;
                    case 2:
                        if(position == 0) {
                            imageView1.setVisibility(View.GONE);
                            selectMarker1.setVisibility(View.VISIBLE);
                        }
                        else if(position == 1) {
                            imageView2.setVisibility(View.GONE);
                            selectMarker2.setVisibility(View.VISIBLE);
                        }
                        else if(position == 2) {
                            imageView3.setVisibility(View.GONE);
                            selectMarker3.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                        rotateView(position);
                        break;
                }

            }
        });
        builder.create().show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Picks a sticker on every finger-down before normal dispatch, so selection works even
        // when the touch lands on another view. Every sticker whose content rectangle holds the
        // point is focused in turn in list order, so the last such sticker ends up focusable and
        // in front. The event is always passed on.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            // Shift the touch point into the vertically centered sticker layer
            y-=(screenHeight/2-stickerLayer.getHeight()/2);
            for (StickerView stickerView : stickers) {
                if (stickerView.getContentRect().contains(x, y)) {
                    clearStickerFocus();
                    stickerView.setFocusable(true);
                    stickerView.bringToFront();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }


	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK){
        	if(requestCode == 1){
                if(resultCode==Activity.RESULT_OK){
                    clearStickerFocus();
                    // The text screen must return the Bitmap extra. If decodeByteArray returns
                    // null for unreadable bytes, no sticker is added, but the panels are still
                    // reset.
                    byte[] byteArray = data.getByteArrayExtra("Bitmap");
                    Bitmap textBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    if(textBitmap!=null){
                        StickerView stickerView = new StickerView(getApplicationContext());
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.StickerLayout);
                        layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.StickerLayout);
                        stickerLayer.addView(stickerView, layoutParams);
                        stickerView.setWaterMark(textBitmap);
                        stickers.add(stickerView);
                        stickerView.setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
                            @Override
                            public void onStickerDelete(StickerView view) {
                                if(stickers.contains(view)){
                                    stickers.remove(view);
                                }
                            }
                        });

                    }
                    // Returns every card to its closed state and empties the panel lists, as
                    // onPause does, so no panel is open after text is added.
                    unselectCard1.setVisibility(View.VISIBLE);
                    unselectCard2.setVisibility(View.VISIBLE);
                    unselectCard3.setVisibility(View.VISIBLE);
                    unselectCard4.setVisibility(View.VISIBLE);
                    backgroundChoices.clear();
                    backgroundItems.clear();
                    overlayChoices.clear();
                    overlayItems.clear();
                    stickerChoices.clear();
                    stickerItems.clear();
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.GONE);
                }
            }
        	else if(requestCode == 10){
                if(resultCode==Activity.RESULT_OK){
                    // Shows the returned ImageUri as the background image. The extra must be
                    // present for the parse.
                    String selectedImagePath = Uri.parse(data.getStringExtra("ImageUri")).toString();
                    blurBackground.setImageDrawable(null);
                    blurBackground.setImageURI(Uri.parse(selectedImagePath));
                }
            }
        	else if(requestCode == 11){
        		if(resultCode==Activity.RESULT_OK){
        			// getPath keeps only the path part of the returned URI, so the filter screen
        			// must return a file-style URI for the copy to find its source.
        			String selectedImagePath = Uri.parse(data.getStringExtra("ImageUri")).getPath();
                    File fSource = new File(selectedImagePath);
                    File fDest = new File(tempImagePaths[0]);
                    try {
                        // If the copy fails, the slot reloads whatever its temp file already held.
                        cn.finalteam.a.b.FileUtils.copy(fSource, fDest);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Reloading from the fixed path picks up the copied content.
                    imageView1.setImage(ImageSource.uri(tempImagePaths[0]));
        		}
        	}
            else if(requestCode == 12){
                if(resultCode==Activity.RESULT_OK){
                    String selectedImagePath = Uri.parse(data.getStringExtra("ImageUri")).getPath();
                    File fSource = new File(selectedImagePath);
                    File fDest = new File(tempImagePaths[1]);
                    try {
                        cn.finalteam.a.b.FileUtils.copy(fSource, fDest);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    imageView2.setImage(ImageSource.uri(tempImagePaths[1]));
                }
            }
            else if(requestCode == 13){
                if(resultCode==Activity.RESULT_OK){
                    String selectedImagePath = Uri.parse(data.getStringExtra("ImageUri")).getPath();
                    File fSource = new File(selectedImagePath);
                    File fDest = new File(tempImagePaths[2]);
                    try {
                        cn.finalteam.a.b.FileUtils.copy(fSource, fDest);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    imageView3.setImage(ImageSource.uri(tempImagePaths[2]));
                }
            }
        }
    }

    @Override
    public void onBackPressed(){
        if(!isSaveDone) {
            cn.pedant.SweetAlert.SweetAlertDialog pDialog = new cn.pedant.SweetAlert.SweetAlertDialog(this, cn.pedant.SweetAlert.SweetAlertDialog.WARNING_TYPE);
            pDialog.setTitleText("Are you sure?")
                    .setContentText("Won't be able to recover this file! Ads will be displayed.")
                    .setConfirmText("Save")
                    .setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final cn.pedant.SweetAlert.SweetAlertDialog sweetAlertDialog) {
                            // Cleared so that no sticker is in its focused state when the layout
                            // is drawn.
                            clearStickerFocus();
                            Bitmap bitmap = viewToBitmap(fullImageLayout);
                            Date date = new Date();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
                            // Declared final so that the share listener inside can pass it to the
                            // share screen.
                            final String path =  Environment.getExternalStorageDirectory()+ "/PIPCollage/"+sdf.format(date)+".jpeg";
                            FileOutputStream out = null;
                            try {
                                out = new FileOutputStream(path);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_LONG).show();
                                // If the file cannot be opened, the dialog stays as it is and the
                                // user can choose again.
                                return;
                            }
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            final File file = new File(path);
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri contentUri = Uri.fromFile(file);
                            mediaScanIntent.setData(contentUri);
                            sendBroadcast(mediaScanIntent);
                            String messageToast = "Image Saved in " + file.getAbsolutePath();
                            Toast.makeText(getApplicationContext(), messageToast, Toast.LENGTH_LONG).show();
                        // The same dialog is reused: its text, buttons and listeners are swapped,
                        // and changeAlertType switches it to the success style.
                        sweetAlertDialog.setTitleText("Image Saved")
                                    .setContentText("Share Image?")
                                    .setConfirmText("Share")
                                    .setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(cn.pedant.SweetAlert.SweetAlertDialog dialog) {
                                            finish();
                                            sweetAlertDialog.cancel();
                                            // The saved path travels to the share screen in the
                                            // ImagePath extra, as in saveCollage.
                                            Intent intent = new Intent(getApplicationContext(), ShareActivitySingle.class);
                                            intent.putExtra("ImagePath", path);
                                            startActivity(intent);
                                            // The interstitial shows itself from onAdLoaded, so it
                                            // appears over the next screen if loading succeeds.
                                            interstitialAd.loadAd();

                                        }
                                    })
                                    .setCancelText("Not now")
                                    .setCancelClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(cn.pedant.SweetAlert.SweetAlertDialog dialog) {
                                            dialog.dismiss();
                                            finish();
                                            // Not now goes back to the main screen without
                                            // sharing.
                                            Intent intent = new Intent(ThreeCollageFrame.this, MainActivity.class);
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
                            sweetAlertDialog.dismiss();
                            finish();
                            // Exit leaves without saving anything, and the edits are lost.
                            Intent intent = new Intent(ThreeCollageFrame.this, MainActivity.class);
                            startActivity(intent);
                            interstitialAd.loadAd();

                        }
                    })
                    .show();

        }
    }
    
     @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features are requested before super.onCreate and setContentView, because a window
        // feature must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // A missing Position extra means 0; a value outside 0 to 7 indexes past layoutIds.
        setContentView(layoutIds[getIntent().getIntExtra("Position", 0)]);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Photo Collage");
        // Views must be bound before listeners are set, because setListeners uses the bound
        // fields.
        bindViews();
        setListeners();

        // The banner is built in code and placed into the layout's banner_container; its listener
        // callbacks do nothing.
        bannerAdView = new AdView(this, getResources().getString(R.string.banner_ad_unit_id), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(bannerAdView);
        bannerAdView.setAdListener(new AdListener() {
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

        bannerAdView.loadAd();
        // The interstitial is only created here; loading waits until the user leaves.
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.full_screen_ad_unit_id));
        interstitialAd.setAdListener(new InterstitialAdListener() {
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

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }
        });

        // Must be set before LoadPhotosTask runs in the background, since doInBackground loops
        // over it.
        inputPaths = getIntent().getStringArrayExtra("Path");

        backgroundBlurLayer = (ImageView)findViewById(R.id.BackgroundBlurLayer);
        // The background layer starts with the default image from CollageAssets.
        backgroundBlurLayer.setImageResource(CollageAssets.defaultBlurBackground);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;

        // Tapping the background deselects every sticker.
        backgroundBlurLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearStickerFocus();
            }
        });

        // Layout position 0 has no background card.
        if(getIntent().getIntExtra("Position", 0)==0){
            backgroundLayout.setVisibility(View.GONE);
        }
        if(getIntent().getIntExtra("Position", 0)==0){
            editMode = false;
        }
        else{
            editMode = true;
        }

        // The task captures the slot views when it is constructed, so it must be created after
        // bindViews. Its results reach the UI only in onPostExecute, which runs on the main thread
        // after onCreate returns.
        new LoadPhotosTask().execute();


        // A distinct code per slot lets saveImageCallback tell which slot a gallery pick belongs
        // to.
        requestCode1 = 1000;
        requestCode2 = 2000;
        requestCode3 = 3000;

        galleryItems = new ArrayList<>();
        galleryItems.clear();

        // Every select card starts hidden, so every panel starts closed; onResume repeats this.
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);

        // Built once and reused in every CoreConfig this screen creates.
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

        // GlideImageLoader provides image loading to the gallery through each CoreConfig.
        imageLoader = new GlideImageLoader();
        pauseOnScrollListener = new PauseOnScrollListener(false, true);
        // Built once and shared by every gallery open on this screen.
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

        // Loaded here and not earlier because loadAnimation needs the application context.
        animSelect3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        animUnselect4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        animSelect1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);
        animSelect2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_jump);

        // Tapping an empty slot's placeholder opens the gallery with that slot's code.
        selectMarker1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                        .build();
                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestCode1, functionConfig, saveImageCallback);
            }
        });

        selectMarker2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                        .build();
                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestCode2, functionConfig, saveImageCallback);
            }
        });

        selectMarker3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coreConfig = new CoreConfig.Builder(getApplicationContext(), imageLoader, themeConfig)
                        .setFunctionConfig(functionConfig)
                        .setPauseOnScrollListener(new PauseOnScrollListener(false, true))
                        .build();
                GalleryFinal.init(coreConfig);
                GalleryFinal.openGallerySingle(requestCode3, functionConfig, saveImageCallback);
            }
        });

        // One detector per slot, so each long press knows its slot index. Only long presses are
        // acted on.
        final GestureDetector gestureDetector;
        final GestureDetector gestureDetector1;
        final GestureDetector gestureDetector2;

        gestureDetector = new
                GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

                    public void onLongPress(MotionEvent e) {
                        // editMode decides whether the dialog includes the blur option.
                        if(editMode == true) {
                            showPhotoOptions(0);
                        }
                        else{
                            showPhotoOptionsNoBlur(0);
                        }
                    }
                });

        gestureDetector1 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                if(editMode == true) {
                    showPhotoOptions(1);
                }
                else{
                    showPhotoOptionsNoBlur(1);
                }
            }
        });

        gestureDetector2 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            public void onLongPress(MotionEvent e) {
                if(editMode == true) {
                    showPhotoOptions(2);
                }
                else{
                    showPhotoOptionsNoBlur(2);
                }
            }
        });

        // The detector's result is returned. With SimpleOnGestureListener's defaults it is usually
        // false, so the zoom view still receives the touch and keeps panning and zooming.
        imageView1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        imageView2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector1.onTouchEvent(event);
            }
        });

        imageView3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector2.onTouchEvent(event);
            }
        });

        // This replaces the back listener set in setListeners with one that behaves the same way.
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                if(selectCard1.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showBackgroundPanel();
                }
                else if(selectCard2.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showOverlayPanel();
                }
                else if(selectCard3.getVisibility() == View.VISIBLE) {
                    itemGrid.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);
                    categoryGrid.setVisibility(View.VISIBLE);
                    showStickerPanel();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The save menu supplies the save item handled below.
    	getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is handled here; any other item goes to the superclass.
        int id = item.getItemId();
        switch(id){

	        case R.id.save:
                    saveCollage();
	            break;

        default:
            return super.onOptionsItemSelected(item);

        }
        return false;
    }

    @Override
    protected void onPause(){
        Log.i("ON_PAUSE", "CALLED-------------------------");
        unselectCard1.setVisibility(View.VISIBLE);
        unselectCard2.setVisibility(View.VISIBLE);
        unselectCard3.setVisibility(View.VISIBLE);
        unselectCard4.setVisibility(View.VISIBLE);
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);
        backgroundChoices.clear();
        backgroundItems.clear();
        overlayChoices.clear();
        overlayItems.clear();
        stickerChoices.clear();
        stickerItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    protected void onResume(){
        unselectCard1.setVisibility(View.VISIBLE);
        unselectCard2.setVisibility(View.VISIBLE);
        unselectCard3.setVisibility(View.VISIBLE);
        unselectCard4.setVisibility(View.VISIBLE);
        selectCard1.setVisibility(View.GONE);
        selectCard2.setVisibility(View.GONE);
        selectCard3.setVisibility(View.GONE);
        selectCard4.setVisibility(View.GONE);
        backgroundChoices.clear();
        backgroundItems.clear();
        overlayChoices.clear();
        overlayItems.clear();
        stickerChoices.clear();
        stickerItems.clear();
        itemGrid.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        categoryGrid.setVisibility(View.GONE);
        super.onResume();
    }

    /**
     * Copies the source photos into the temp slots off the main thread while a spinning gear
     * overlay is shown. onPreExecute, doInBackground and onPostExecute run in that order, the
     * first and last on the main thread.
     */
    public class LoadPhotosTask extends AsyncTask<Void, Void, Void> {
        /**
         * Captured when the task is created, so the views must already be bound.
         */
        SubsamplingScaleImageView[] imageViews = {imageView1, imageView2, imageView3};
        ImageView[] placeholderViews = {selectMarker1, selectMarker2, selectMarker3};
        @Override
        protected Void doInBackground(Void... params) {
            // A failed copy deletes the slot's temp file, so the slot shows nothing rather than
            // an earlier photo.
            for(int i = 0; i < inputPaths.length; i++){
                File fSource = new File(inputPaths[i]);
                File fDest = new File(tempImagePaths[i]);
                try {
                    cn.finalteam.a.b.FileUtils.copy(fSource, fDest);
                } catch (IOException e) {
                    e.printStackTrace();
                    fDest.delete();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Loops over all three slots but fills only the first inputPaths.length; any further
            // slots keep their placeholders. Example: two paths fill slots 0 and 1 and leave slot
            // 2 empty.
            for(int i = 0; i < placeholderViews.length; i++){
                if(i<inputPaths.length) {
                    imageViews[i].setImage(ImageSource.uri(tempImagePaths[i]));
                    imageViews[i].setVisibility(View.VISIBLE);
                    placeholderViews[i].setVisibility(View.GONE);
                    // The overlay is hidden only when the last filled slot's image loads or fails
                    // to load. With zero paths, no listener is set and the overlay stays.
                    if (i == inputPaths.length-1){
                        imageViews[i].setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                            @Override
                            public void onReady() { }

                            @Override
                            public void onPreviewLoadError(Exception e) { }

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
                            public void onTileLoadError(Exception e) { }
                        });
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The overlay and its counter-rotating gears cover the collage until the last slot
            // finishes loading.
            processLayout.setVisibility(View.VISIBLE);
            Animation anim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
            Animation anim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);
            bigGear.startAnimation(anim1);
            smallGear.startAnimation(anim2);
        }
    }

    @Override
    protected void onDestroy() {
        // The banner goes with the screen that holds it.
        bannerAdView.destroy();
        super.onDestroy();
    }
}
