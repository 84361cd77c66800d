/*
 * Loads a picture, lets the user erase, repair or colour-erase parts of it in a HoverView, and
 * passes the result on to ImageEditActivity. onCreate finds the views and registers a one-time
 * layout callback. Once mainLayout has a measured height, that callback decodes profile.png and
 * hands off to setBitmapHeightAndWidth. That method scales the bitmap to fit, creates and adds the
 * HoverView, then calls initTabLayout to wire the tabs and seek bars to it. mHoverView is assigned
 * only inside that posted runnable, so every method that touches it depends on that step having
 * run first.
 */
package vallenia.cardemo;

import abella.airoplane.phoframe.R;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CropImageActivity extends AppCompatActivity {
    private ImageView txtUndo, txtRedo, txtReset;
    private TextView txtTitleText, txtOffsetCount, txtSmoothCount, txtEraseSizeCount, txtEraseSizeMessage, txtAutoEraseCount;
    private LinearLayout imgBack, imgDone, lnvAutoErase;
    private LinearLayout lnvErase, lnvBottomLayout;
    private TabLayout simpleTabLayout;
    private SeekBar sbOffset, sbEraseSize, sbShadeSize, sbAutoErasePortion;
    private RelativeLayout header;
    private RelativeLayout mainLayout;
    /**
     * The image being edited. It is seeded from Const.erase_bmp_view in onCreate, replaced by the
     * decoded profile.png, then replaced again by the scaled copy that the HoverView receives.
     */
    public static Bitmap bitmap;
    private LinearLayout lnvEraseHeader;
    /**
     * Created in setBitmapHeightAndWidth's posted runnable and null before it; tab, seek bar, undo
     * and redo handlers all call into it.
     */
    HoverView mHoverView;
    /**
     * Set from dp values times screen density, e.g. density 2.0 gives 220 px for the action bar
     * and 120 px for the bottom bar.
     */
    int bottombarHeight;
    int actionBarHeight;
    int viewWidth;
    int viewHeight;
    double mDensity;
    private final int SPLASH_DISPLAY_LENGTH = 0;

    /**
     * Width of the scaled bitmap, derived from Const.HEIGHT so the aspect ratio is kept.
     */
    int final_width = 0;
    /**
     * Measured height of mainLayout, captured once in the global layout callback; it stays 0 until
     * that callback runs.
     */
    int image_height = 0;
    boolean is_light_bg = true;

    private AdView adView;
    private static String APP_ID;
    private static String AD_UNIT_ID;

    @Override
    protected void onCreate(Bundle save) {
        // initUI must run before initImageErase, because the latter reads mainLayout. The click
        // handlers also need the buttons initUI looks up.
        super.onCreate(save);
        setContentView(R.layout.activity_image_crop);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        bitmap = Const.erase_bmp_view;
        initUI();
        initImageErase();
        initClickEvents();
    }

    /**
     * Builds a 50dp-high banner from the banner_home_footer string and attaches it to
     * banner_container before loading it; onDestroy releases it.
     */
    private void showbanner() {
        adView = new AdView(this, getString(R.string.banner_home_footer), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
    }

    /**
     * Binds the layout's views to fields. Undo and redo start disabled and dimmed to 0.3 alpha,
     * since no edits exist yet.
     */
    public void initUI() {
        header = findViewById(R.id.header);
        txtTitleText = findViewById(R.id.txtTitleText);
        lnvEraseHeader = findViewById(R.id.lnvEraseHeader);
        txtOffsetCount = findViewById(R.id.txtOffsetCount);
        txtSmoothCount = findViewById(R.id.txtSmoothCount);
        sbOffset = findViewById(R.id.sb_Offset);

        imgBack = findViewById(R.id.imgBack);
        imgDone = findViewById(R.id.imgDone);
        mainLayout = findViewById(R.id.mainLayout);
        lnvBottomLayout = findViewById(R.id.lnvBottomLayout);
        lnvAutoErase = findViewById(R.id.lnvAutoErase);
        txtAutoEraseCount = findViewById(R.id.txtAutoEraseCount);
        sbAutoErasePortion = findViewById(R.id.sb_AutoErasePortion);
        lnvErase = findViewById(R.id.lnvErase);
        txtEraseSizeCount = findViewById(R.id.txtEraseSizeCount);
        sbEraseSize = findViewById(R.id.sbEraseSize);
        sbShadeSize = findViewById(R.id.sb_Smooth);
        txtUndo = findViewById(R.id.imgundo);
        txtRedo = findViewById(R.id.imgredo);
        txtReset = findViewById(R.id.imgreset);
        simpleTabLayout = findViewById(R.id.simpleTabLayout);
        txtEraseSizeMessage = findViewById(R.id.txtEraseSizeMessage);
        txtUndo.setEnabled(false);
        txtUndo.setAlpha(0.3f);
        txtRedo.setEnabled(false);
        txtRedo.setAlpha(0.3f);
    }

    /**
     * Builds four tabs at positions 0 to 3 (Zoom, Erase, Repair, Magic), which the listener maps
     * to HoverView modes. It also attaches the seek bar listeners and pushes initial brush values
     * into mHoverView.
     */
    private void initTabLayout() {
        try {
            TabLayout.Tab firstTab = simpleTabLayout.newTab();
            firstTab.setText(getString(R.string.Zoom));
            firstTab.setIcon(R.drawable.zoom);
            simpleTabLayout.addTab(firstTab);

            TabLayout.Tab secondTab = simpleTabLayout.newTab();
            secondTab.setText(getString(R.string.Erase));
            secondTab.setIcon(R.drawable.erase);
            simpleTabLayout.addTab(secondTab);
            // The tab is selected before the listener is attached below, so onTabSelected does
            // not fire for it. The mode is therefore set by hand below.
            secondTab.select();

            TabLayout.Tab thirdTab = simpleTabLayout.newTab();
            thirdTab.setText(getString(R.string.Repair));
            thirdTab.setIcon(R.drawable.repir);
            simpleTabLayout.addTab(thirdTab);

            TabLayout.Tab magictab = simpleTabLayout.newTab();
            magictab.setText(getResources().getString(R.string.Magic));
            magictab.setIcon(R.drawable.magic);
            simpleTabLayout.addTab(magictab);

            // ERASE_MODE is the mode the Erase tab uses (see case 1). This matches the tab selected
            // above.
            mHoverView.switchMode(HoverView.ERASE_MODE);

            simpleTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // The position alone picks the mode and which panels show. Zoom and Magic show
                    // the title text; Erase and Repair show the brush header with different label
                    // text.
                    switch (tab.getPosition()) {
                        case 0:
                            mHoverView.switchMode(HoverView.MOVING_MODE);
                            txtTitleText.setVisibility(View.VISIBLE);
                            lnvEraseHeader.setVisibility(View.GONE);
                            lnvAutoErase.setVisibility(View.GONE);
                            lnvErase.setVisibility(View.VISIBLE);
                            txtTitleText.setVisibility(View.VISIBLE);
                            txtTitleText.setText("Zoom & Move");
                            break;
                        case 1:
                            mHoverView.switchMode(HoverView.ERASE_MODE);
                            txtTitleText.setVisibility(View.GONE);
                            lnvEraseHeader.setVisibility(View.VISIBLE);
                            lnvAutoErase.setVisibility(View.GONE);
                            lnvErase.setVisibility(View.VISIBLE);
                            txtEraseSizeMessage.setText("Eraser Brush Size :");
                            break;
                        case 2:
                            mHoverView.switchMode(HoverView.UNERASE_MODE);
                            txtTitleText.setVisibility(View.GONE);
                            lnvEraseHeader.setVisibility(View.VISIBLE);
                            lnvAutoErase.setVisibility(View.GONE);
                            lnvErase.setVisibility(View.VISIBLE);
                            txtEraseSizeMessage.setText("Repair Brush Size :");
                            break;
                        case 3:
                            mHoverView.switchMode(HoverView.MAGIC_MODE);
                            // Clears the magic threshold to 0 before the colour-erase panel
                            // appears, so the previous tolerance is not reused.
                            resetSeekBar();
                            txtTitleText.setVisibility(View.VISIBLE);
                            txtTitleText.setText("Select color to magic erase");
                            lnvEraseHeader.setVisibility(View.GONE);
                            lnvAutoErase.setVisibility(View.VISIBLE);
                            lnvErase.setVisibility(View.GONE);
                            break;
                        default:
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            sbOffset.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The label shows a quarter of the progress, zero-padded to two digits:
                    // progress 8 shows "02" and progress 40 shows "10".
                    txtOffsetCount.setText(String.format("%02d", (progress / 4)
                    ));
                    // The offset only reaches the view in ERASE_MODE or UNERASE_MODE. In other modes
                    // only the label changes.
                    if (mHoverView.getMode() == HoverView.ERASE_MODE
                            || HoverView.UNERASE_MODE == mHoverView.getMode()) {
                        // The raw progress is passed, not the quartered number shown in the label.
                        mHoverView.setCircleSpace(progress);
                        Log.e("OFFSET", "" + progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            sbEraseSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The label shows half the progress (e.g. 50 shows "25"), while setEraseOffset
                    // receives the raw value.
                    txtEraseSizeCount.setText(String.format("%02d", (progress / 2)
                    ));
                    mHoverView.setEraseOffset(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            sbShadeSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Same halving as the brush size: progress 5 shows "02", and setEraseSmooth
                    // receives 5.
                    txtSmoothCount.setText(String.format("%02d", (progress / 2)
                    ));
                    mHoverView.setEraseSmooth(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            sbAutoErasePortion.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Unlike the other bars, this label shows the raw progress, padded to two
                    // digits.
                    txtAutoEraseCount.setText(String.format("%02d", (seekBar.getProgress())
                    ));
                    // The threshold is stored on every change. The image is then recomputed only
                    // in MAGIC_MODE or MAGIC_MODE_RESTORE, and redrawn in every case.
                    mHoverView.setMagicThreshold(seekBar.getProgress());
                    if (mHoverView.getMode() == HoverView.MAGIC_MODE) {
                        mHoverView.magicEraseBitmap();
                    } else if (mHoverView.getMode() == HoverView.MAGIC_MODE_RESTORE) {
                        mHoverView.magicRestoreBitmap();
                    }
                    mHoverView.invalidateView();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            resetCircleSize();
            // The listeners are already attached, so these calls fire them if the value changes.
            // The explicit setEraseOffset and setEraseSmooth calls below cover the case where the
            // bar already held that value and no callback ran.
            sbEraseSize.setProgress(50);
            sbShadeSize.setProgress(5);
            mHoverView.setEraseOffset(sbEraseSize.getProgress());
            mHoverView.setEraseSmooth(sbShadeSize.getProgress());
            // These initial labels skip the %02d padding that the listeners use, so progress 5
            // shows "2" here but "02" after the first drag.
            txtEraseSizeCount.setText(sbEraseSize.getProgress() / 2 + "");
            Log.e("TAG", "sb_offset:==>" + sbOffset.getProgress() / 2);
            // Replaces the circle space of 20 set in setBitmapHeightAndWidth with whatever
            // progress sbOffset starts with.
            mHoverView.setCircleSpace(sbOffset.getProgress());
            txtOffsetCount.setText(sbOffset.getProgress() / 4 + "");
            txtSmoothCount.setText(sbShadeSize.getProgress() / 2 + "");
            // All four bars get the same colours: primary-dark fill with a white thumb, secondary
            // progress and track.
            changeSeekbarColor(sbShadeSize, getResources().getColor(R.color.colorPrimaryDark), Color.WHITE, Color.WHITE);
            changeSeekbarColor(sbOffset, getResources().getColor(R.color.colorPrimaryDark), Color.WHITE, Color.WHITE);
            changeSeekbarColor(sbEraseSize, getResources().getColor(R.color.colorPrimaryDark), Color.WHITE, Color.WHITE);
            changeSeekbarColor(sbAutoErasePortion, getResources().getColor(R.color.colorPrimaryDark), Color.WHITE, Color.WHITE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        resetSeekBar();
    }

    /**
     * Defers loading until mainLayout has been laid out, because its measured height limits the
     * image size.
     */
    private void initImageErase() {
        ViewTreeObserver vto = mainLayout.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Below API 16 the callback does nothing, so no image is loaded and no
                    // HoverView is created.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // ----------------Get current layout height----------------
                        mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        image_height = mainLayout.getMeasuredHeight();
                        Log.e("TAG", "relative height view tree:==>" + image_height);
                        Log.e("TAG", "isAlive baaar");
                        // With a "cropfile" extra, the extra names a directory holding
                        // profile.png. Without it, the file is read from the app-private imageDir
                        // directory.
                        if (getIntent().hasExtra("cropfile")) {
                            try {
                                File f = new File(getIntent().getStringExtra("cropfile"), "profile.png");
                                try (FileInputStream in = new FileInputStream(f)) {
                                    bitmap = BitmapFactory.decodeStream(in);
                                }
                            } catch (IOException e) {
                                // On an IOException the bitmap keeps its earlier value from
                                // Const.erase_bmp_view.
                                e.printStackTrace();
                            }
                            Log.e("TAG", "bitmap height:===>" + bitmap.getHeight());
                            Log.e("TAG", "bitmap width:===>" + bitmap.getWidth());
                            setBitmapHeightAndWidth();
                        } else {
                            try {
                                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                                File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
                                File f = new File(directory, "profile.png");
                                try (FileInputStream in = new FileInputStream(f)) {
                                    bitmap = BitmapFactory.decodeStream(in);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            setBitmapHeightAndWidth();
                        }
                    }
                }
            });
        }
    }


    /**
     * Wires the header buttons. Undo, redo and reset call mHoverView, so they only work once the
     * HoverView exists.
     */
    public void initClickEvents() {

        imgDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the edited bitmap in Const.erase_bmp_view and clears the two Const flags
                // before opening ImageEditActivity. This activity stays on the back stack.
                Const.erase_bmp_view = mHoverView.save();
                Const.viewstop = false;
                Const.stop = false;
                startActivity(new Intent(CropImageActivity.this, ImageEditActivity.class));
            }
        });

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        txtUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Log.e("TAG", "onClickUndo");
                // After undoing, both buttons are refreshed, because an undo can make redo
                // available.
                mHoverView.undo();
                if (mHoverView.checkUndoEnable()) {
                    Log.e("TAG", "if");
                    txtUndo.setEnabled(true);
                    txtUndo.setAlpha(1.0f);
                } else {
                    Log.e("TAG", "else");
                    txtUndo.setEnabled(false);
                    txtUndo.setAlpha(0.3f);
                }
                updateUndoButton();
                updateRedoButton();
            }
        });

        txtRedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("TAG", "onClickRedo");
                mHoverView.redo();
                updateUndoButton();
                updateRedoButton();
            }
        });

        txtReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("TAG", "onClickRedo");
                // After a reset, both buttons are disabled directly, without asking the HoverView
                // for its history state.
                mHoverView.reset();
                txtUndo.setEnabled(false);
                txtUndo.setAlpha(0.3f);
                txtRedo.setEnabled(false);
                txtRedo.setAlpha(0.3f);
            }
        });

    }


    /**
     * Tints the progress, secondary progress and track layers with SRC_ATOP, which keeps each
     * layer's shape and alpha. The progress drawable must be a LayerDrawable holding all three
     * standard layer ids.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void changeSeekbarColor(SeekBar seekBar, @ColorInt int fillColor, @ColorInt int thumbTint, @ColorInt int backgroundColor) {
        LayerDrawable layerDrawable = (LayerDrawable) seekBar.getProgressDrawable();

        Drawable progressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.progress);
        Drawable secondaryProgressDrawable = layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
        Drawable background = layerDrawable.findDrawableByLayerId(android.R.id.background);
        Drawable thumbDrawable = seekBar.getThumb();

        PorterDuff.Mode porterDuffMode = PorterDuff.Mode.SRC_ATOP;

        progressDrawable.setColorFilter(fillColor, porterDuffMode);
        secondaryProgressDrawable.setColorFilter(thumbTint, porterDuffMode);
        background.setColorFilter(backgroundColor, porterDuffMode);
        thumbDrawable.setColorFilter(thumbTint, porterDuffMode);

        layerDrawable.setDrawableByLayerId(android.R.id.progress, progressDrawable);
        layerDrawable.setDrawableByLayerId(android.R.id.secondaryProgress, secondaryProgressDrawable);
        layerDrawable.setDrawableByLayerId(android.R.id.background, background);
    }

    /**
     * Fits the bitmap to the reported screen width, capped at the measured layout height. Example:
     * width 1080, bitmap 800x1200 and image_height 1400 give scaledHeight 1620. That exceeds 1400,
     * so HEIGHT becomes 1400 and final_width becomes ceil(1400*800/1200) = 934.
     */
    private void setBitmapHeightAndWidth() {
        mDensity = this.getResources().getDisplayMetrics().density;
        actionBarHeight = (int) (110 * mDensity);
        bottombarHeight = (int) (60 * mDensity);
        Log.e("TAG", "bottom bar height:==>" + lnvBottomLayout.getLayoutParams().height);

        // Posting runs this on the UI thread after the current layout pass has finished.
        mainLayout.post(new Runnable() {
            @Override
            public void run() {
                viewWidth = getResources().getDisplayMetrics().widthPixels;
                viewHeight = image_height;

                // Multiplying before dividing keeps integer precision; dividing first would
                // truncate the ratio to a whole number.
                int scaledHeight = DisplayMetricsHandler.getScreenWidth() * bitmap.getHeight() / bitmap.getWidth();

                // Height that keeps the bitmap's aspect ratio at screen width, capped by the layout height
                if (scaledHeight <= image_height) {
                    Const.HEIGHT = scaledHeight;
                } else {
                    Const.HEIGHT = image_height;
                }
                final_width = (int) Math.ceil(((float) Const.HEIGHT * bitmap.getWidth()) / bitmap.getHeight());
                // The scale is not filtered, so pixels are picked without smoothing.
                bitmap = Bitmap.createScaledBitmap(bitmap, final_width, Const.HEIGHT, false);

                mHoverView = new HoverView(CropImageActivity.this, bitmap, final_width, Const.HEIGHT, viewWidth, viewHeight);
                // The HoverView spans the full screen width and the layout height, centred, while
                // the bitmap inside it is final_width by Const.HEIGHT.
                RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
                layout.addRule(RelativeLayout.CENTER_IN_PARENT);

                mHoverView.setLayoutParams(layout);

                mainLayout.addView(mHoverView);
                mHoverView.switchMode(HoverView.MAGIC_MODE);
                mHoverView.setCircleSpace(20);
                // Must stay after addView and switchMode. initTabLayout overrides the mode set
                // just above with ERASE_MODE for the Erase tab.
                initTabLayout();
            }
        });

    }

    /**
     * Has no body; initTabLayout calls it before setting the seek bar defaults.
     */
    public void resetCircleSize() {
    }

    /**
     * Matches the undo button's enabled state and alpha to the HoverView's undo history: 1.0 when
     * usable, 0.3 when not.
     */
    public void updateUndoButton() {
        if (mHoverView.checkUndoEnable()) {
            Log.e("TAG", "updateUndoButton if");
            txtUndo.setEnabled(true);
            txtUndo.setAlpha(1.0f);
        } else {
            Log.e("TAG", "updateUndoButton else");
            txtUndo.setEnabled(false);
            txtUndo.setAlpha(0.3f);
        }
    }

    /**
     * Does the same for redo, based on checkRedoEnable.
     */
    public void updateRedoButton() {
        if (mHoverView.checkRedoEnable()) {
            Log.e("TAG", "updateRedoButton if");
            txtRedo.setEnabled(true);
            txtRedo.setAlpha(1.0f);
        } else {
            Log.e("TAG", "updateRedoButton else");
            txtRedo.setEnabled(false);
            txtRedo.setAlpha(0.3f);
        }
    }

    /**
     * Reads checkRedoEnable and updates txtRedo, giving the same result as updateRedoButton.
     */
    public void updateresetButton() {
        if (mHoverView.checkRedoEnable()) {
            Log.e("TAG", "updateRedoButton if");
            txtRedo.setEnabled(true);
            txtRedo.setAlpha(1.0f);
        } else {
            Log.e("TAG", "updateRedoButton else");
            txtRedo.setEnabled(false);
            txtRedo.setAlpha(0.3f);
        }
    }

    /**
     * setProgress(0) fires the magic listener if the value changes, and in MAGIC_MODE that re-runs
     * the colour erase. The explicit setMagicThreshold covers a bar already at 0. Requires
     * mHoverView to exist.
     */
    public void resetSeekBar() {
        sbAutoErasePortion.setProgress(0);
        mHoverView.setMagicThreshold(0);
    }

    @Override
    protected void onDestroy() {
        // adView is non-null only if showbanner has run.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
