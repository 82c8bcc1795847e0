/*
 * Runs the photo editing screen where a watermark, text, stickers, drawn or picked images and a
 * colour filter are laid over an image held in BitmapCache, then flattened into a JPEG. Setup
 * waits for the first layout of llPip: its size builds the background and tiled watermark views,
 * which share one fit-centre matrix, and then the OptionFragment that edits selected overlays.
 * Menu clicks, seek bars and picker fragments add or change overlays in llContainer, and any
 * matrix change to the background is carried over to each overlay. Saving composites every layer
 * in image space, writes the file, may show an interstitial, and then opens the share screen.
 */
package app.gdt.watermark.feature.signature;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gdt.watermark.ads.BitmapCache;
import app.gdt.watermark.drawing.DrawFragment;
import app.gdt.watermark.ui.option.OptionFragment;
import app.gdt.watermark.sticker.StickerFragment;
import app.gdt.watermark.feature.WSView.PipView;
import app.gdt.watermark.feature.WSView.SeekBarProgressListener;
import app.gdt.watermark.feature.WSView.TiledWatermarkView;
import app.gdt.watermark.feature.WSView.dialog.ConfirmDialog;
import app.gdt.watermark.feature.WSView.sticker.StickerView;
import app.gdt.watermark.feature.WSView.transform.TextStyle;
import app.gdt.watermark.feature.WSView.transform.TransformOverlay;
import app.gdt.watermark.feature.WSView.transform.TextWatermarkView;
import app.gdt.watermark.feature.created.CreatedFragment;
import app.gdt.watermark.feature.iap.IapManager;
import app.gdt.watermark.feature.main.MainActivity;
import app.gdt.watermark.feature.share.ShareActivity;
import app.gdt.watermark.util.ImageUtils;
import app.gdt.watermark.util.MatrixUtils;
import app.gdt.watermark.util.PreferenceHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.gdt.addwatermark.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class SignatureActivity extends AppCompatActivity {
    /**
     * Intent extra key read in onCreate.
     */
    private static final String EXTRA_DEFAULT_TAB = "openDefault";

    /**
     * Request code for the gallery picker, matched in onActivityResult.
     */
    private static final int REQUEST_GALLERY = 33;
    /**
     * Request code for the camera, matched in onActivityResult to read takePhoto.jpg.
     */
    private static final int REQUEST_CAMERA = 34;    //camera
    /**
     * Sticker picker mode; a sticker chosen in it is added as a non-decoration sticker.
     */
    private static final int MODE_STICKER = 2;
    /**
     * Decoration mode, used for the sticker picker and for the created-items picker opened for a
     * watermark.
     */
    private static final int MODE_DECORATION = 3;
    /**
     * Created-items picker mode used from the signature menu.
     */
    private static final int MODE_SIGNATURE = 5;

    /**
     * Each picker fragment field holds the last instance found by tag or created, and
     * onBackPressed checks it to decide what Back closes.
     */
    private CreatedFragment createdFragment;
    private DrawFragment drawFragment;
    private StickerFragment stickerFragment;
    /**
     * Created only in setupEditor, after first layout; code that runs before that point must not
     * use it.
     */
    private OptionFragment editorFragment;

    /**
     * Shown while saveComposite works and dismissed either on error or just before the ad or share
     * screen appears.
     */
    ProgressDialog loadingDialog;
    @BindView(R.id.img_eraser)
    ImageView btnBack;
    @BindView(R.id.llContainer)
    RelativeLayout llContainer;
    @BindView(R.id.sbOpacityFilter)
    SeekBar sbOpacityFilter;
    @BindView(R.id.sbAngle)
    SeekBar sbAngle;
    @BindView(R.id.sbScale)
    SeekBar sbScale;
    @BindView(R.id.sbSize)
    SeekBar sbSize;
    @BindView(R.id.llSubFilter)
    ConstraintLayout llSubFilter;
    @BindView(R.id.llSubMenuSign)
    CardView llSubMenuSign;
    @BindView(R.id.rootView)
    RelativeLayout rootView;
    @BindView(R.id.llSubMenuWatermark)
    LinearLayout llSubMenuWatermark;
    @BindView(R.id.sbOpacityWatermark)
    SeekBar sbOpacityWatermark;
    @BindView(R.id.llLibrarySign)
    LinearLayout llLibrarySign;
    @BindView(R.id.llGallerySign)
    LinearLayout llGallerySign;
    @BindView(R.id.llTextSign)
    LinearLayout llTextSign;
    @BindView(R.id.llCameraSign)
    LinearLayout llCameraSign;
    @BindView(R.id.llDrawSign)
    LinearLayout llDrawSign;
    @BindView(R.id.llStickerSign)
    LinearLayout llStickerSign;
    @BindView(R.id.imvFilter)
    ImageView imvFilter;
    @BindView(R.id.tvFilter)
    TextView tvFilter;
    @BindView(R.id.imvSignature)
    ImageView imvSignature;
    @BindView(R.id.imvWatermark)
    ImageView imvWatermark;
    @BindView(R.id.tvSign)
    TextView tvSign;
    @BindView(R.id.tvWatermark)
    TextView tvWatermark;
    @BindView(R.id.btnCloseWatermark)
    View btnCloseWatermark;
    @BindView(R.id.btnDownView)
    ImageButton btnDownView;
    @BindView(R.id.btnUpView)
    ImageButton btnUpView;
    @BindView(R.id.maskUp)
    View maskUp;
    @BindView(R.id.maskDown)
    View maskDown;
    @BindView(R.id.llPip)
    RelativeLayout llPip;
    @BindView(R.id.tvCross)
    TextView tvCross;
    @BindView(R.id.tvPlus)
    TextView tvPlus;
    @BindView(R.id.tvTile)
    TextView tvTile;
    @BindView(R.id.tvChangeWatermark)
    TextView tvChangeWatermark;
    @BindView(R.id.reFilter)
    RecyclerView reFilter;
    @BindView(R.id.layoutLoadingAd)
    RelativeLayout layoutLoadingAd;

    /**
     * Copy of the watermark's source image; the size bar always rescales from it rather than from
     * the current watermark.
     */
    private Bitmap sourceBitmap;
    /**
     * Drawn above backgroundView inside llPip, with the same canvas matrix.
     */
    private TiledWatermarkView watermarkView;
    /**
     * Holds the full-size background and the filter layer; its canvas matrix is the reference for
     * mapping overlays between screen and image space.
     */
    private PipView backgroundView;
    /**
     * Shared by every sticker view; routes sticker selection, release and delete to the option
     * fragment.
     */
    StickerView.EditModeListener stickerEditListener;
    /**
     * Shared by every text overlay; routes text selection, release and delete to the option
     * fragment.
     */
    private TransformOverlay.TextListener textListener;

    /**
     * Doubles as the open flag of the watermark panel: 0 means closed, otherwise the panel height
     * in pixels it was opened with.
     */
    int watermarkPanelHeight = 0;
    /**
     * Set by saveBitmapToFile and passed to the share screen.
     */
    private String savedImagePath = "";
    /**
     * llPip size captured on first layout; the fit-centre matrices of background, stickers and
     * text are built against it.
     */
    private int pipHeight;
    private int pipWidth;
    private static final String FRAGMENT_EDITOR = "optionFragment";

    /**
     * The background matrix from before the current animation frame, used by syncStickerMatrices
     * to compute how far overlays must move.
     */
    private Matrix previousMatrix;
    List<String> effectPaths;
    FilterAdapter filterAdapter;

    /**
     * True only between onAdLoaded and the ad failing, being dismissed or being found unusable in
     * showAdThenShare.
     */
    private boolean adLoaded;
    /**
     * True between onResume and onStop, so an ad is never shown while the screen is in the
     * background.
     */
    private boolean activityVisible;
    private InterstitialAd interstitialAd;

    private FirebaseAnalytics analytics;

    /**
     * Builds the two layer views once llPip has a size. Both get the same fit-centre matrix of the
     * large bitmap so the watermark lines up pixel for pixel with the background.
     */
    private void initPipViews() {
        backgroundView = new PipView(this);
        backgroundView.setBgBitmap(BitmapCache.largeBitmap);
        Matrix matrix = MatrixUtils.fitCenterMatrix(BitmapCache.largeBitmap, pipWidth, pipHeight);
        backgroundView.setCanvasMatrix(matrix);
        backgroundView.invalidate();
        watermarkView = new TiledWatermarkView(this);
        watermarkView.setCanvasMatrix(matrix);
        // Background is added first so the watermark view draws on top of it.
        llPip.addView(backgroundView);
        llPip.addView(watermarkView);

        // A tap on empty canvas closes the filter, signature and watermark menus and lets the
        // option fragment hide its panels if nothing is selected.
        llPip.setOnClickListener(view -> {
            editorFragment.hidePanelsIfNothingSelected();
            hideFilterMenu();
            hideSignMenu();
            hideWatermarkMenu();
        });
    }

    /**
     * Defers setup until llPip is laid out, because the canvas matrices need its real width and
     * height, and builds the listeners every overlay will share.
     */
    private void setupListeners() {
        llPip.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself first, so later layout passes do not build a second set of views
                // and a second editor.
                llPip.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                pipWidth = llPip.getWidth();
                pipHeight = llPip.getHeight();
                // initPipViews must run before setupEditor, which hands these views to the option
                // fragment.
                initPipViews();
                setupEditor();
            }
        });
        textListener = new TransformOverlay.TextListener() {
            @Override
            public void onMove(boolean moved) {
            }

            @Override
            public void onTouchUp() {
                // Releasing a text overlay brings up the text options for it.
                editorFragment.showTextOptions();
            }

            @Override
            public void onSelected(TransformOverlay overlay) {
                // Selecting a text makes it the option fragment's current item and closes the
                // other menus so only its options remain.
                editorFragment.setSelectedText(overlay);
                hideFilterMenu();
                hideSignMenu();
                hideWatermarkMenu();
            }

            @Override
            public void onDeselected(TransformOverlay overlay) {
                editorFragment.clearSelectedText();
            }

            @Override
            public void onTopLeftHandlePressed(TransformOverlay overlay) {
                // The top-left handle asks the option fragment to delete this text.
                editorFragment.requestDelete(overlay);
            }
        };
        stickerEditListener = new StickerView.EditModeListener() {
            @Override
            public void onDeselected(StickerView sticker) {
                // Sticker events mirror the text ones, so both kinds of overlay are edited through
                // the same option fragment.
                editorFragment.clearSelectedSticker();
            }

            @Override
            public void onActionUp() {
                editorFragment.showStickerOptions();
            }

            @Override
            public void onDelete(StickerView sticker) {
                editorFragment.requestDelete(sticker);
            }

            @Override
            public void onSelected(StickerView sticker) {
                editorFragment.setSelectedSticker(sticker);
                hideFilterMenu();
                hideSignMenu();
                hideWatermarkMenu();
            }
        };
    }


    /**
     * Runs once after first layout, once backgroundView and watermarkView exist. It sets the
     * filter opacity, consumes the pending watermark image, then creates and attaches the option
     * fragment.
     */
    private void setupEditor() {
        // The opacity listener is already attached by onCreate, so this also pushes the starting
        // value into backgroundView, which now exists.
        sbOpacityFilter.setProgress(50);
        Bitmap bgImage = BitmapCache.smallBitmap;
        // smallBitmap is a one-shot handoff: it is turned into the watermark and then cleared so
        // it is not applied again. loadSourceImage runs before editorFragment is assigned, so its
        // path must not touch editorFragment.
        if (bgImage != null) {
            loadSourceImage(bgImage);
            BitmapCache.smallBitmap = null;
        }
        editorFragment = new OptionFragment();
        editorFragment.setMainCanvasView(backgroundView);
        editorFragment.setOverlayView(watermarkView);
        editorFragment.setCanvasContainer(llContainer);
        editorFragment.setPipContainer(llPip);
        editorFragment.setCanvasSize(pipWidth, pipHeight);
        editorFragment.setLayerIndicators(maskDown, maskUp);
        editorFragment.setLayerButtons(btnDownView, btnUpView);

        // Edit reopens the text dialog on the selected text; copy adds a new text overlay from a
        // copy of the selected text's style.
        editorFragment.setActionListener(new OptionFragment.ActionListener() {
            @Override
            public void onEdit() {
                showTextDialog(CREATE_TEXT_EDIT);
            }

            @Override
            public void onCopy() {
                addTextSticker(TextStyle.copy(editorFragment.selectedText.style));
            }
        });
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        // The option fragment lives in its own container, apart from llFragment used by the
        // pickers, so opening a picker does not remove it.
        trans.replace(R.id.llSubOption, editorFragment, FRAGMENT_EDITOR);
        trans.commit();
    }

    /**
     * Modes of showTextDialog: CREATE_TEXT_CREATE adds a new text overlay, CREATE_TEXT_EDIT
     * rewrites the selected one.
     */
    private static final int CREATE_TEXT_CREATE = 22;
    private static final int CREATE_TEXT_EDIT = 23;
    /**
     * Half the pip bitmap width, set in loadSourceImage; the upper bound of the watermark size
     * bar.
     */
    private int maxWatermarkSize;

    /**
     * Collects every file under the assets folder effect as a path usable with AssetManager.open,
     * for example effect/a.png. If the folder is missing or listing fails, the list stays empty
     * and the filter row shows nothing.
     */
    private void loadEffectList() {
        effectPaths = new ArrayList<>();
        try {
            String[] effectList = getAssets().list("effect");
            if (effectList != null && effectList.length > 0) {
                for (String effectName : effectList) {
                    effectPaths.add("effect/" + effectName);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the horizontal filter row. Tapping an entry decodes that asset and makes it the
     * background's filter layer.
     */
    private void setupFilterList() {
        loadEffectList();
        filterAdapter = new FilterAdapter(effectPaths);
        filterAdapter.setListener(effectPath -> {
            try {
                AssetManager assetManager = getAssets();
                try (InputStream istr = assetManager.open(effectPath)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(istr);
                    applyFilterBitmap(bitmap);
                }
            } catch (OutOfMemoryError | IOException e) {
                // Both a decode running out of memory and a failed asset read end here with the
                // out-of-memory message.
                ImageUtils.showErrorDialogWithMessage(SignatureActivity.this, getString(R.string.out_of_memory_error), null);
            }
        });
        reFilter.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        reFilter.setAdapter(filterAdapter);
    }

    /**
     * Filter opacity bar: progress is passed to ImageUtils.fromPercent with bounds 0 and 200
     * before reaching backgroundView. The null check covers changes made before the first layout
     * has built the view.
     */
    private void setupFilterOpacity() {
        sbOpacityFilter.setOnSeekBarChangeListener(new SeekBarProgressListener() {
            @Override
            public void onProgressUpdate(int progress, boolean fromUser) {
                int opacity = (int) ImageUtils.fromPercent(progress, 0, 200f);
                if (backgroundView != null) {
                    backgroundView.setOpacityFilter(opacity);
                }
            }
        });
    }

    /**
     * Wires the four watermark bars. Size rebuilds the watermark bitmap; angle, scale and opacity
     * only change how watermarkView draws the existing one.
     */
    private void setupWatermarkSeekBars() {
        sbSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (sourceBitmap != null) {
                    try {
                        // Size is rebuilt from sourceBitmap each time between a 10 dp lower bound
                        // and maxWatermarkSize, so repeated changes never compound scaling loss.
                        // If memory runs out the watermark keeps its previous size.
                        int size = (int) ImageUtils.fromPercent(progress, ImageUtils.dpToPx(SignatureActivity.this, 10), maxWatermarkSize);
                        applyWatermarkBitmap(sourceBitmap, size, false);
                    } catch (OutOfMemoryError ignored) {
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                onSeekTrackingChanged(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onSeekTrackingChanged(false);
            }
        });

        sbAngle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (watermarkView != null) {
                    // Angle takes bounds 0 and 360, scale 0.2 and 1, opacity 0 and 255, each
                    // passed to ImageUtils.fromPercent.
                    float angle = ImageUtils.fromPercent(progress, 0, 360f);
                    watermarkView.setAngle(angle);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                onSeekTrackingChanged(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onSeekTrackingChanged(false);
            }
        });

        sbScale.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (watermarkView != null) {
                    float scale = ImageUtils.fromPercent(progress, 0.2f, 1f);
                    watermarkView.setScale(scale);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                onSeekTrackingChanged(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onSeekTrackingChanged(false);
            }
        });

        sbOpacityWatermark.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (watermarkView != null) {
                    int opacity = (int) ImageUtils.fromPercent(progress, 0, 255);
                    watermarkView.setOpacity(opacity);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                onSeekTrackingChanged(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onSeekTrackingChanged(false);
            }
        });
    }

    /**
     * Dispatches clicks from the editor's buttons. Cases ending in break (filters, line,
     * signature) also close the watermark panel after the switch; cases that return leave it as it
     * is or handle it themselves.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                showExitDialog();
                return;
            case R.id.layout_filters_options:
                analytics.logEvent("scr_edit_click_filters", new Bundle());
                toggleFilterMenu();
                // Opening a tool clears the current overlay selection so its option panel does not
                // stay over the new menu.
                editorFragment.deselectAll();
                editorFragment.hideOptions();
                hideSignMenu();
                break;
            case R.id.layout_line:
                analytics.logEvent("LOG_EVENT_LINE_BORDER", new Bundle());
                editorFragment.deselectAll();
                hideSignMenu();
                hideFilterMenu();
                break;
            case R.id.layout_signature:
                analytics.logEvent("scr_edit_click_signature", new Bundle());
                toggleSignMenu();
                editorFragment.deselectAll();
                editorFragment.hideOptions();
                hideFilterMenu();
                break;
            case R.id.layout_decoration:
                analytics.logEvent("scr_edit_click_decoration", new Bundle());
                showStickerFragment(MODE_DECORATION);
                editorFragment.deselectAll();
                hideSignMenu();
                hideFilterMenu();
                hideWatermarkMenu();
                editorFragment.hideOptions();
                return;
            case R.id.layout_wartermark:
                analytics.logEvent("scr_edit_click_watermark", new Bundle());
                // When hasWatermark returns true the watermark panel toggles; otherwise the
                // created-items picker opens so a watermark can be chosen first.
                if (watermarkView.hasWatermark()) {
                    toggleWatermarkPanel();
                } else {
                    // Watermark clicks with no watermark set open the created-items picker in
                    // decoration mode instead.
                    showCreatedFragment(MODE_DECORATION);
                }
                editorFragment.deselectAll();
                editorFragment.hideOptions();
                hideSignMenu();
                hideFilterMenu();
                return;
            // Each signature source first closes the signature menu through toggleSignMenu, then
            // opens its picker; the chosen image later arrives as a sticker.
            case R.id.llCameraSign:
                toggleSignMenu();
                ImageUtils.openCamera(this, REQUEST_CAMERA);
                return;
            case R.id.llDrawSign:
                analytics.logEvent("scr_edit_option_click_draw", new Bundle());
                toggleSignMenu();
                openDrawSign();
                return;
            case R.id.llGallerySign:
                analytics.logEvent("scr_edit_option_click_gallery", new Bundle());
                toggleSignMenu();
                ImageUtils.openGallery(this, REQUEST_GALLERY);
                return;
            case R.id.llLibrarySign:
                analytics.logEvent("scr_edit_option_click_your_creation", new Bundle());
                // The library entry hides the menu directly, without the fade used by the other
                // entries.
                showCreatedFragment(MODE_SIGNATURE);
                hideSignMenu();
                return;
            case R.id.llStickerSign:
                analytics.logEvent("scr_edit_option_click_sticker", new Bundle());
                toggleSignMenu();
                openStickerPicker();
                return;
            case R.id.llTextSign:
                analytics.logEvent("scr_edit_option_click_text", new Bundle());
                toggleSignMenu();
                showTextDialog(CREATE_TEXT_CREATE);
                return;
            case R.id.txt_save:
                // Saving starts with the storage permission request; the helper takes the flow on
                // from there.
                StoragePermissionHelper.requestStoragePermission(this);
                return;
            case R.id.tvTile:
                selectTileMode();
                return;
            case R.id.tvCross:
                selectCrossMode();
                return;
            case R.id.tvPlus:
                selectPlusMode();
                return;
            case R.id.tvChangeWatermark:
                showCreatedFragment(MODE_DECORATION);
                return;
            default:
                return;
        }
        hideWatermarkMenu();
    }

    /**
     * Closes the filter menu at once, without the fade, and resets its tab colour to white.
     */
    private void hideFilterMenu() {
        llSubFilter.setVisibility(View.INVISIBLE);
        tvFilter.setTextColor(getResources().getColor(R.color.white));
        imvFilter.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Fades the filter menu out or in over 100 ms and colours its tab white when closing or in the
     * selected colour when opening. On close the view turns INVISIBLE only after the 100 ms fade
     * has run, so the fade stays visible.
     */
    private void toggleFilterMenu() {
        if (llSubFilter.getVisibility() == View.VISIBLE) {
            tvFilter.setTextColor(getResources().getColor(R.color.white));
            imvFilter.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
            animateAlpha(1.0f, 0f, llSubFilter);
            new Handler().postDelayed(() -> {
                if (llSubFilter != null) {
                    llSubFilter.setVisibility(View.INVISIBLE);
                }
            }, 100);
        } else {
            tvFilter.setTextColor(getResources().getColor(R.color.selected));
            imvFilter.setColorFilter(ContextCompat.getColor(this, R.color.selected), PorterDuff.Mode.MULTIPLY);
            animateAlpha(0f, 1.0f, llSubFilter);
            // On open the view becomes visible at once while the alpha rises from 0.
            if (llSubFilter != null) {
                llSubFilter.setVisibility(View.VISIBLE);
            }
        }
    }

    private void openStickerPicker() {
        showStickerFragment(MODE_STICKER);
    }

    /**
     * Immediate close of the signature menu, used when another tool takes over.
     */
    private void hideSignMenu() {
        llSubMenuSign.setVisibility(View.INVISIBLE);
        tvSign.setTextColor(getResources().getColor(R.color.white));
        imvSignature.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Same fade-and-delay pattern as toggleFilterMenu, for the signature menu.
     */
    private void toggleSignMenu() {
        if (llSubMenuSign.getVisibility() == View.VISIBLE) {
            tvSign.setTextColor(getResources().getColor(R.color.white));
            imvSignature.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
            animateAlpha(1.0f, 0f, llSubMenuSign);
            new Handler().postDelayed(() -> {
                if (llSubMenuSign != null) {
                    llSubMenuSign.setVisibility(View.INVISIBLE);
                }
            }, 100);
        } else {
            tvSign.setTextColor(getResources().getColor(R.color.selected));
            imvSignature.setColorFilter(ContextCompat.getColor(this, R.color.selected), PorterDuff.Mode.MULTIPLY);
            animateAlpha(0f, 1.0f, llSubMenuSign);
            if (llSubMenuSign != null) {
                llSubMenuSign.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reuses a drawing fragment still known to the fragment manager; only a new one gets the done
     * listener, which adds the drawing as a non-decoration sticker.
     */
    private void openDrawSign() {
        drawFragment = (DrawFragment) getSupportFragmentManager().findFragmentByTag(DrawFragment.TAG);
        if (drawFragment == null) {
            drawFragment = DrawFragment.newInstance();
            drawFragment.setDoneListener(this::addPickedImage);
        }
        showFragment(drawFragment, DrawFragment.TAG);
    }

    /**
     * Animates the view's alpha over 100 ms. Errors while setting alpha, for example on a view
     * torn down mid-animation, are swallowed so the animation never crashes the screen.
     */
    private void animateAlpha(float from, float to, View targetView) {
        ValueAnimator anim = ValueAnimator.ofFloat(from, to);
        anim.setDuration(100);
        anim.addUpdateListener(valueAnimator -> {
            try {
                targetView.setAlpha((Float) valueAnimator.getAnimatedValue());
            } catch (Exception ignored) {

            }
        });
        anim.start();
    }

    /**
     * A fragment that was never created or has been removed counts as not shown.
     */
    private boolean isFragmentShown(Fragment fragment) {
        return fragment != null && fragment.isVisible();
    }

    /**
     * Pickers all replace each other in llFragment, so at most one of them is attached there at a
     * time.
     */
    private void showFragment(Fragment fragment, String tag) {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.llFragment, fragment, tag);
        trans.commit();
    }

    public void hideFragment(Fragment fragment) {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.remove(fragment);
        trans.commit();
    }

    /**
     * Adds a text overlay built from style, selects it and opens its options. Placement waits for
     * the overlay's first layout, since its touch rectangle is needed to fit it into the canvas.
     */
    private void addTextSticker(TextStyle style) {
        try {
            TransformOverlay transformOverlay = new TransformOverlay(this, style);
            transformOverlay.setTextListener(textListener);
            transformOverlay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Runs once; later layouts must not reset a position the user has since
                    // changed.
                    transformOverlay.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Matrix newTextMatrix = MatrixUtils.fitCenterMatrix(transformOverlay.getTouchRect(), pipWidth, pipHeight);
                    // Shrinks the text to 30% around its own centre so it starts small inside the
                    // canvas.
                    float[] center = new float[]{transformOverlay.getTouchRect().centerX(), transformOverlay.getTouchRect().centerY()};
                    newTextMatrix.mapPoints(center);
                    newTextMatrix.postScale(0.3f, 0.3f, center[0], center[1]);
                    transformOverlay.setCanvasMatrix(newTextMatrix);
                }
            });
            // The new text starts selected and is handed to the option bar so it can be edited
            // right away. It is added first, so that the bar finds it as the layer to move.
            transformOverlay.selected = true;
            transformOverlay.invalidate();
            llContainer.addView(transformOverlay);
            editorFragment.setSelectedText(transformOverlay);
            editorFragment.showTextOptions();
        } catch (OutOfMemoryError e) {
            ImageUtils.showErrorDialogWithMessage(this, getString(R.string.out_of_memory_error), null);
        }
    }

    /**
     * Shows the add or edit text dialog. Both modes refuse empty text with a toast and keep the
     * dialog open; valid text hides the keyboard before the dialog closes.
     */
    @SuppressLint("SetTextI18n")
    private void showTextDialog(int type) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_add_text, null, false);
        TextView cancelButton = view.findViewById(R.id.tvCancel);
        TextView addButton = view.findViewById(R.id.tvAdd);
        EditText editText = view.findViewById(R.id.edText);
        builder.setView(view);
        // Not cancelable, so only the two buttons close the dialog.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        ImageUtils.setRoundedBackground(dialog);
        dialog.show();
        if (type == CREATE_TEXT_CREATE) {
            cancelButton.setOnClickListener(v -> {
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                dialog.dismiss();
            });
            addButton.setOnClickListener(v -> {
                String text = editText.getText().toString();
                if (text.isEmpty()) {
                    Toast.makeText(this, "Content can not empty", Toast.LENGTH_SHORT).show();
                } else {
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    // New text gets the default style sized to the large bitmap, via
                    // createTextSticker.
                    createTextSticker(text);
                    dialog.dismiss();
                }
            });
        } else if (type == CREATE_TEXT_EDIT) {
            // Edit mode starts from the selected text's current string and writes the new one back
            // into that same style object, then asks the fragment to redraw it.
            editText.setText(editorFragment.selectedText.style.text);
            cancelButton.setOnClickListener(v -> {
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                dialog.dismiss();
            });
            addButton.setText("Edit");
            ((TextView) view.findViewById(R.id.title)).setText("Edit Text");
            addButton.setOnClickListener(v -> {
                if (editText.getText().toString().isEmpty()) {
                    Toast.makeText(this, "Content can not empty", Toast.LENGTH_SHORT).show();
                } else {
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    editorFragment.selectedText.style.text = editText.getText().toString();
                    editorFragment.updateTextSticker();
                    dialog.dismiss();
                }
            });
        }

        // The keyboard is hidden and then force-shown with focus on the input, so it is up when
        // the dialog appears.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        editText.requestFocus();
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Uses watermarkPanelHeight as the open flag: any non-zero value means open and closes the
     * panel.
     */
    private void toggleWatermarkPanel() {
        if (watermarkPanelHeight != 0) {
            hideWatermarkMenu();
        } else {
            showWatermarkMenu();
        }
    }

    private void showCreatedFragment(int mode) {
        // A fragment found again by tag keeps the mode it was first given; mode only
        // applies when a new one is created.
        createdFragment = (CreatedFragment) getSupportFragmentManager().findFragmentByTag("createdFragment");
        if (createdFragment == null) {
            createdFragment = CreatedFragment.newInstance();
            createdFragment.setMode(mode);
        }
        showFragment(createdFragment, "createdFragment");
    }

    /**
     * Unlike showCreatedFragment, the sticker type is set on every call, so a reused fragment
     * switches between sticker and decoration mode. The selection listener is set only when the
     * fragment is created.
     */
    private void showStickerFragment(int mode) {
        stickerFragment = (StickerFragment) getSupportFragmentManager().findFragmentByTag("stickerFragment");
        if (stickerFragment == null) {
            stickerFragment = new StickerFragment();
            stickerFragment.setOnStickerSelectedListener((bitmap, stickerType) -> {
                // A pick made in decoration mode becomes a decoration sticker; onBackPressed then
                // removes the still-visible picker.
                addImageSticker(bitmap, stickerType == MODE_DECORATION);
                onBackPressed();
            });
        }
        stickerFragment.setStickerType(mode);
        showFragment(stickerFragment, "stickerFragment");
    }

    /**
     * Slides the watermark panel 260 dp down over 200 ms and lets the canvas grow back to the full
     * pip height. Returns early when already closed, so the many callers can call it freely
     * without replaying the animation.
     */
    private void hideWatermarkMenu() {
        if (watermarkPanelHeight == 0) {
            return;
        }
        tvWatermark.setTextColor(getResources().getColor(R.color.white));
        // The zero-duration move to 0 sets the start point of the slide.
        llSubMenuWatermark.animate()
                .translationY(0)
                .setDuration(0)
                .start();
        imvWatermark.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
        int viewHeight = ImageUtils.dpToPx(this, 260);
        llSubMenuWatermark.animate()
                .translationY(viewHeight)
                .setDuration(200)
                .start();

        // Canvas height goes back from the reduced value to pipHeight. For example, with pipHeight
        // 1000 and dpToPx giving 520 for 260 dp and 80 for 40 dp, it animates from 560 to 1000.
        int srcY = pipHeight - viewHeight + ImageUtils.dpToPx(this, 40);
        int dstY = pipHeight;
        animateCanvasOffset(srcY, dstY);

        watermarkPanelHeight = 0;
    }

    /**
     * The three mode methods clear the other labels' highlight, highlight their own, and set a
     * mode number on the watermark view: tile 1, cross 2, plus 3.
     */
    private void selectTileMode() {
        resetModeColors();
        tvTile.setTextColor(getResources().getColor(R.color.selected));
        if (watermarkView != null) {
            watermarkView.setMode(1);
        }
    }

    private void selectCrossMode() {
        resetModeColors();
        tvCross.setTextColor(getResources().getColor(R.color.selected));
        if (watermarkView != null) {
            watermarkView.setMode(2);
        }
    }

    private void selectPlusMode() {
        resetModeColors();
        tvPlus.setTextColor(getResources().getColor(R.color.selected));
        if (watermarkView != null) {
            watermarkView.setMode(3);
        }
    }

    /**
     * Paints all three watermark mode labels white.
     */
    public void resetModeColors() {
        tvTile.setTextColor(getResources().getColor(R.color.white));
        tvCross.setTextColor(getResources().getColor(R.color.white));
        tvPlus.setTextColor(getResources().getColor(R.color.white));
    }

    private void openWatermarkMenu() {
        showWatermarkMenu();
    }

    /**
     * Slides the watermark panel up from 260 dp below its place over 200 ms and shrinks the canvas
     * so the image refits above it. It does not check the open flag, so callers that must not
     * reopen it go through toggleWatermarkPanel.
     */
    private void showWatermarkMenu() {
        llSubMenuWatermark.setVisibility(View.VISIBLE);
        tvWatermark.setTextColor(getResources().getColor(R.color.selected));
        imvWatermark.setColorFilter(ContextCompat.getColor(this, R.color.selected), PorterDuff.Mode.MULTIPLY);
        int viewHeight = ImageUtils.dpToPx(this, 260);
        llSubMenuWatermark.animate()
                .translationY(viewHeight)
                .setDuration(0)
                .start();

        // The first setDuration(0) is overridden by the 200 ms that follows it.
        llSubMenuWatermark.animate()
                .translationY(0)
                .setDuration(0)
                .setDuration(200)
                .start();

        int srcY = pipHeight;
        // The image refits into the area above the panel, overlapping it by 40 dp. With pipHeight
        // 1000 and dpToPx giving 520 and 80, the fit height goes from 1000 to 560.
        int dstY = srcY - viewHeight + ImageUtils.dpToPx(this, 40);
        animateCanvasOffset(srcY, dstY);

        // Records the panel as open; hideWatermarkMenu resets it to 0.
        watermarkPanelHeight = viewHeight;
    }

    /**
     * Flattens the edit into an image, writes it to storage and moves on to the ad or share
     * screen. Options and the watermark panel are hidden first, so the canvas is back at full size
     * when the composite runs.
     */
    public void saveComposite() {
        loadingDialog.show();
        editorFragment.hideOptions();
        hideWatermarkMenu();
        // The 500 ms delay lets the dialog appear and the panels hide before the heavy
        // composite blocks the main thread. A failure to compose or write the image closes the
        // loading dialog and shows the error, and the editor stays open.
        new Handler().postDelayed(() -> {
            try {
                // The composite replaces BitmapCache.largeBitmap, the same cache composeImage read
                // from.
                BitmapCache.largeBitmap = composeImage();
                saveBitmapToFile(BitmapCache.largeBitmap);
                showAdThenShare();
            } catch (IOException e) {
                loadingDialog.dismiss();
                ImageUtils.showErrorDialog(this);
            } catch (Exception | OutOfMemoryError e) {
                loadingDialog.dismiss();
                ImageUtils.showErrorDialogWithMessage(this, getString(R.string.error_memory), null);
            }
        }, 500);

    }

    /**
     * Builds the output at the large bitmap's own size and config: the original, then the filter
     * layer at its opacity, then the watermark layer at its opacity, then every overlay in
     * llContainer child order, so the stacking matches the screen.
     */
    private Bitmap composeImage() {
        Bitmap composeBitmap = Bitmap.createBitmap(BitmapCache.largeBitmap.getWidth(),
                BitmapCache.largeBitmap.getHeight(), BitmapCache.largeBitmap.getConfig());
        Canvas composeCanvas = new Canvas(composeBitmap);
        Paint bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setAntiAlias(true);
        composeCanvas.drawBitmap(BitmapCache.largeBitmap, 0, 0, bitmapPaint);
        if (backgroundView.getFilterBitmap() != null) {
            bitmapPaint.setAlpha(backgroundView.getOpacityFilter());
            composeCanvas.drawBitmap(backgroundView.getFilterBitmap(), 0, 0, bitmapPaint);
        }
        if (watermarkView.getWatermarkBitmap() != null) {
            bitmapPaint.setAlpha(watermarkView.getOpacityWatermark());
            composeCanvas.drawBitmap(watermarkView.getWatermarkBitmap(), 0, 0, bitmapPaint);
        }
        // Overlays are positioned in screen space; map them back into image space before drawing
        for (int i = 0; i < llContainer.getChildCount(); i++) {
            View itemView = llContainer.getChildAt(i);
            if (itemView instanceof StickerView) {
                StickerView stickerView = (StickerView) itemView;
                // Each overlay is deselected before being drawn and stays deselected afterwards.
                stickerView.stickerSelected = false;
                // The sticker is first drawn into its own bitmap sized to its sticker bitmap, then
                // that bitmap is placed through the mapped matrix.
                Bitmap stickerBitmap = Bitmap.createBitmap(
                        stickerView.getStickerBitmap().getWidth(),
                        stickerView.getStickerBitmap().getHeight(),
                        stickerView.getStickerBitmap().getConfig());
                Canvas stickerCanvas = new Canvas(stickerBitmap);
                Matrix canvasToImage = new Matrix();
                backgroundView.getCanvasMatrix().invert(canvasToImage);
                Matrix own = stickerView.getCanvasMatrix();
                Matrix stickerMatrix = new Matrix(own);
                // The sticker's screen matrix followed by the inverse of the background's screen
                // matrix gives a matrix from sticker pixels to image pixels. For example, if the
                // background is shown at scale 0.5 and the sticker at scale 0.25, the sticker
                // lands at scale 0.5 in the image.
                stickerMatrix.postConcat(canvasToImage);
                composeCanvas.concat(stickerMatrix);
                // A copy of the sticker's matrix is folded into the compose canvas and the sticker
                // draws with identity; its own matrix is put back afterwards.
                stickerView.setCanvasMatrix(new Matrix());
                stickerView.draw(stickerCanvas);
                stickerView.setCanvasMatrix(own);
                // The sticker's own draw has already applied its alpha.
                bitmapPaint.setAlpha(255);
                composeCanvas.drawBitmap(stickerBitmap, 0, 0, bitmapPaint);
            } else if (itemView instanceof TransformOverlay) {
                // Text overlays draw straight onto the compose canvas through their
                // transformMatrix, with no intermediate bitmap.
                TextWatermarkView textOverlay = (TextWatermarkView) itemView;
                textOverlay.selected = false;
                Matrix canvasToImage = new Matrix();
                backgroundView.getCanvasMatrix().invert(canvasToImage);
                // A copy is mapped into image space for the draw, and the overlay's own matrix is
                // put back afterwards.
                Matrix own = textOverlay.transformMatrix;
                Matrix textMatrix = new Matrix(own);
                textMatrix.postConcat(canvasToImage);
                textOverlay.transformMatrix = textMatrix;
                textOverlay.draw(composeCanvas);
                textOverlay.transformMatrix = own;
            }
            // The overlay is redrawn on screen, so its touch mapping follows its own matrix again.
            itemView.invalidate();
            // Resets the compose canvas matrix after each child so one sticker's transform does
            // not carry over to the next overlay.
            composeCanvas.setMatrix(null);
        }

        return composeBitmap;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into DCIM/Watermark on external storage, creating
     * the folder when needed.
     */
    private void saveBitmapToFile(Bitmap bitmap) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Watermark");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The file name comes from the current time in milliseconds, so each save makes a new
        // file. A failed write is thrown to saveComposite, so no path reaches the share screen.
        savedImagePath = folder.getAbsolutePath() + "/Image_" + System.currentTimeMillis() + ".JPEG";
        File file = new File(savedImagePath);
        try (FileOutputStream fPic = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fPic);
            fPic.flush();
        }
    }


    /**
     * Passes the saved path to the share screen and finishes this activity, so Back from sharing
     * does not return to the editor.
     */
    private void openShareScreen() {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("EXTRA_SAVED", savedImagePath);
        intent.putExtra("requestShareFrom", 33);
        startActivity(intent);
        finish();
    }

    /**
     * Animates the fit-centre height of the canvas from srcY to desY over 200 ms and keeps every
     * layer in step. Each frame stores the old background matrix before installing the new one,
     * and syncStickerMatrices relies on that order to move the overlays.
     */
    public void animateCanvasOffset(int srcY, int desY) {
        if (backgroundView != null) {
            ValueAnimator panelOffsetAnimator = ValueAnimator.ofInt(srcY, desY);
            panelOffsetAnimator.setDuration(200);
            panelOffsetAnimator.addUpdateListener(valueAnimator -> {
                previousMatrix = backgroundView.getCanvasMatrix();
                int currentY = (int) valueAnimator.getAnimatedValue();
                // Only the height changes while the width stays pipWidth, so the image shrinks or
                // grows within a shorter or taller box.
                Matrix backgroundMatrix = MatrixUtils.fitCenterMatrix(BitmapCache.largeBitmap, pipWidth, currentY);
                backgroundView.setCanvasMatrix(backgroundMatrix);
                backgroundView.invalidate();
                if (watermarkView != null) {
                    // The watermark view takes the same matrix object, so both layers stay aligned
                    // during the slide.
                    watermarkView.setCanvasMatrix(backgroundMatrix);
                    watermarkView.invalidate();
                }
                syncStickerMatrices();
            });
            panelOffsetAnimator.start();
        }
    }

    // Moves every overlay by the change between the previous and the current canvas matrix
    private void syncStickerMatrices() {
        // For each sticker or text overlay, delta is inverse(previous) then current, so a point
        // shown at previous(p) moves to current(p). For example, if the canvas goes from scale 1
        // to 0.8 around the same origin, each overlay also shrinks by 0.8. The delta is
        // post-concatenated onto the matrix returned by getCanvasMatrix with no set call
        // afterwards. Other child views are left alone.
        for (int i = 0; i < llContainer.getChildCount(); i++) {
            Matrix deltaMatrix = null;
            View itemView = llContainer.getChildAt(i);
            if (itemView instanceof StickerView) {
                deltaMatrix = new Matrix();
                previousMatrix.invert(deltaMatrix);
                deltaMatrix.postConcat(backgroundView.getCanvasMatrix());
                ((StickerView) itemView).getCanvasMatrix().postConcat(deltaMatrix);
            } else if (itemView instanceof TransformOverlay) {
                deltaMatrix = new Matrix();
                previousMatrix.invert(deltaMatrix);
                deltaMatrix.postConcat(backgroundView.getCanvasMatrix());
                ((TransformOverlay) itemView).getCanvasMatrix().postConcat(deltaMatrix);
            }
            if (deltaMatrix != null) {
                itemView.invalidate();
            }
        }
    }

    /**
     * Picked, drawn, gallery and camera images all become non-decoration stickers through here.
     */
    public void addPickedImage(Bitmap imageBitmap) {
        addImageSticker(imageBitmap, false);
    }

    /**
     * Wraps the image as a thumbnail-sized sticker, adds it to llContainer, places it at 30% of
     * its fit-centre size in the middle of the canvas, selects it and opens its options. Any
     * exception while doing so shows a generic error and the screen continues.
     */
    public void addImageSticker(final Bitmap imageBitmap, boolean isDecoration) {
        try {
            Bitmap stickerBitmap = ImageUtils.scaleToThumbnail(imageBitmap);
            StickerView stickerView = new StickerView(this, stickerBitmap);
            stickerView.isDecoration = isDecoration;
            stickerView.setMatrixOffRoot(backgroundView.getCanvasMatrix());
            stickerView.setEditModeListener(stickerEditListener);
            // The view is added before its matrix is set and it is selected, so the option
            // fragment receives a sticker that is already in the container.
            llContainer.addView(stickerView);
            Matrix stickerMatrix = computeStickerMatrix(stickerBitmap);
            stickerView.setCanvasMatrix(stickerMatrix);
            stickerView.stickerSelected = true;
            stickerView.invalidate();
            editorFragment.setSelectedSticker(stickerView);
            editorFragment.showStickerOptions();
        } catch (Exception e) {
            ImageUtils.showErrorDialog(this);
        }

    }

    /**
     * Fits the sticker into the pip area, then scales it to 30% around its mapped centre so it
     * stays centred. The centre uses integer halves, so a 201 px wide bitmap gives a centre x of
     * 100.
     */
    private Matrix computeStickerMatrix(Bitmap stickerBitmap) {
        Matrix centerMatrix = MatrixUtils.fitCenterMatrix(stickerBitmap, pipWidth, pipHeight);
        float[] stickerCenter = new float[]{stickerBitmap.getWidth() / 2, stickerBitmap.getHeight() / 2};
        centerMatrix.mapPoints(stickerCenter);
        centerMatrix.postScale(0.3f, 0.3f, stickerCenter[0], stickerCenter[1]);
        return centerMatrix;
    }

    /**
     * Scales sourceImage to targetWidth with its aspect ratio and installs it as the tiled
     * watermark across the pip bitmap's size. For example, a 400 x 200 source at width 300 becomes
     * 300 x 150.
     */
    public void applyWatermarkBitmap(Bitmap sourceImage, int targetWidth, boolean openPanel) {
        Bitmap watermark = Bitmap.createScaledBitmap(sourceImage, targetWidth,
                (int) ((float) (sourceImage.getHeight() * targetWidth) / sourceImage.getWidth()), false);
        watermarkView.setWatermark(watermark, backgroundView.getPipBitmap().getWidth(), backgroundView.getPipBitmap().getHeight());
        if (openPanel) {
            openWatermarkMenu();
            // Opening the panel resets the size, scale, angle and opacity bars to defaults and
            // selects tile mode. The size bar goes through 0 so that its listener fires and
            // rescales the watermark even when the bar already reads 48.
            sbSize.setProgress(0);
            sbSize.setProgress(48);
            sbScale.setProgress(30);
            sbAngle.setProgress(10);
            sbOpacityWatermark.setProgress(60);
            selectTileMode();
        }
    }

    /**
     * Keeps a copy of the image for later size changes and applies it at half the pip bitmap
     * width, opening the watermark panel. For example, a 1080 px wide pip bitmap gives a maximum
     * and starting size of 540 px.
     */
    public void loadSourceImage(Bitmap bitmap) {
        try {
            sourceBitmap = ImageUtils.copyBitmap(bitmap);
            maxWatermarkSize = backgroundView.getPipBitmap().getWidth() / 2;
            applyWatermarkBitmap(bitmap, maxWatermarkSize, true);
        } catch (OutOfMemoryError e) {
            ImageUtils.showErrorDialogWithMessage(this, getString(R.string.out_of_memory_error), null);
        }
    }

    /**
     * Scales the filter bitmap so its longer side fits the larger of the background view's width
     * and height, then hands it to the background view. Any exception shows the generic error and
     * keeps the previous filter.
     */
    private void applyFilterBitmap(Bitmap bitmap) {
        try {
            Bitmap filterBitmap = ImageUtils.scaleToMaxSize(bitmap, Math.max(backgroundView.getWidth(), backgroundView.getHeight()));
            if (backgroundView != null) {
                backgroundView.setFilterBitmap(filterBitmap);
            }
        } catch (Exception e) {
            ImageUtils.showErrorDialog(SignatureActivity.this);
        }
    }

    public void onSeekTrackingChanged(boolean tracking) {
    }

    /**
     * Handles gallery and camera results; cancelled results and other request codes change
     * nothing. Either image becomes a sticker through addPickedImage, and a read failure or lack
     * of memory shows the generic error.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {

            try {
                Bitmap bitmap;
                if (requestCode == REQUEST_GALLERY) {
                    // The gallery image is decoded straight from its content URI, with the stream
                    // closed afterwards.
                    try (InputStream in = getContentResolver().openInputStream(intent.getData())) {
                        bitmap = BitmapFactory.decodeStream(in, null, new BitmapFactory.Options());
                    }
                } else if (requestCode == REQUEST_CAMERA) {
                    File file;
                    // The camera photo is read from a fixed file whose location depends on the
                    // platform version, then rotated by its EXIF orientation so it appears
                    // upright.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        file = ImageUtils.getFileInAppDirectory("takePhoto.jpg", this, "", "");
                    } else {
                        file = new File(Environment.getExternalStorageDirectory(), "takePhoto.jpg");
                    }
                    int orientation = ImageUtils.readExifOrientation(file.getAbsolutePath());
                    bitmap = ImageUtils.rotateBitmapByExif(BitmapFactory.decodeFile(file.getAbsolutePath()), orientation);
                } else {
                    return;
                }
                addPickedImage(bitmap);
            } catch (
                    OutOfMemoryError | IOException e) {
                ImageUtils.showErrorDialog(SignatureActivity.this);
            }
        }
    }

    /**
     * Back closes the first visible picker in the order sticker, drawing, created items; with none
     * shown it asks before leaving the editor.
     */
    @Override
    public void onBackPressed() {
        if (isFragmentShown(stickerFragment)) {
            hideFragment(stickerFragment);
        } else if (isFragmentShown(drawFragment)) {
            hideFragment(drawFragment);
        } else if (isFragmentShown(createdFragment)) {
            hideFragment(createdFragment);
        } else {
            showExitDialog();
        }
    }

    /**
     * Confirming starts the main screen and finishes this one, dropping all unsaved edits. The
     * dialog is shown only while the activity is neither finishing nor destroyed.
     */
    private void showExitDialog() {
        ConfirmDialog dialog = ConfirmDialog.createConfirmDialog(SignatureActivity.this);
        dialog.setMessageText("The action can not revert \n Do you want exit?");
        dialog.setOkButton("Exit", view -> {
            startActivity(new Intent(SignatureActivity.this, MainActivity.class));
            finish();
        });
        dialog.setCancelButton("Cancel", view -> dialog.dismiss());
        if (!isDestroyed() && !isFinishing()) {
            dialog.showSafely();
        }
    }

    /**
     * New text starts from the default style, told the large bitmap's size, with the typed string.
     */
    private void createTextSticker(String text) {
        TextStyle style = TextStyle.createDefault();
        style.imageWidth = BitmapCache.largeBitmap.getWidth();
        style.imageHeight = BitmapCache.largeBitmap.getHeight();
        style.text = text;
        addTextSticker(style);
    }

    /**
     * Binds the full-screen layout, prepares the loading dialog, downsizes the cached image and
     * wires menus and seek bars. The canvas itself is built later on first layout. Any exception
     * during setup shows an error whose button finishes the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_signature);
            ButterKnife.bind(this);
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("Loading...");
            loadingDialog.setCancelable(false);
            getIntent().getIntExtra(EXTRA_DEFAULT_TAB, REQUEST_CAMERA);
            try {
                // If downsizing runs out of memory the original large bitmap is kept.
                BitmapCache.largeBitmap = ImageUtils.scaleForUpload(BitmapCache.largeBitmap);
            } catch (OutOfMemoryError e) {
            }
            analytics = FirebaseAnalytics.getInstance(this);
            new GPUImage(this);
            setupListeners();
            setupFilterList();
            setupFilterOpacity();
            setupWatermarkSeekBars();
            tintSeekBars();
            btnCloseWatermark.setOnClickListener(view -> toggleWatermarkPanel());
        } catch (Exception e) {
            ImageUtils.showErrorDialogWithMessage(this, getString(R.string.error_memory),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            SignatureActivity.this.finish();
                        }
                    });
        }
        // The interstitial is only loaded on every second visit
        if (!IapManager.getInstance().isPremium(this)) {
            // The counter is stored only while it stays below 2 and goes back to 0 only when an ad
            // is dismissed. Starting from 0, the first visit stores 1; each later visit reads 1,
            // reaches 2 and loads an ad, until one is shown and closed.
            int current = PreferenceHelper.getInstance(this).getInt("KEY_SHOW_INTERSTITIAL_FACEBOOK", 0);
            if (++current >= 2) {
                loadInterstitialAd();
            } else {
                PreferenceHelper.getInstance(SignatureActivity.this).putInt2("KEY_SHOW_INTERSTITIAL_FACEBOOK", current);
            }
        }
    }

    /**
     * Colours each bar's track black and thumb white; SRC_IN keeps the drawable's shape and
     * replaces its colour.
     */
    private void tintSeekBars() {
        sbOpacityFilter.getProgressDrawable().setColorFilter(0xFF000000, PorterDuff.Mode.SRC_IN);
        sbOpacityFilter.getThumb().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
        sbSize.getProgressDrawable().setColorFilter(0xFF000000, PorterDuff.Mode.SRC_IN);
        sbSize.getThumb().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
        sbAngle.getProgressDrawable().setColorFilter(0xFF000000, PorterDuff.Mode.SRC_IN);
        sbAngle.getThumb().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
        sbScale.getProgressDrawable().setColorFilter(0xFF000000, PorterDuff.Mode.SRC_IN);
        sbScale.getThumb().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
        sbOpacityWatermark.getProgressDrawable().setColorFilter(0xFF000000, PorterDuff.Mode.SRC_IN);
        sbOpacityWatermark.getThumb().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to the same helper that made the storage request.
        StoragePermissionHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * Loads a Facebook interstitial and keeps adLoaded in step with it. Closing the shown ad
     * resets the visit counter and opens the share screen, which is how the save flow continues
     * when an ad was shown.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(SignatureActivity.this, "YOUR_PLACEMENT_ID");
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                adLoaded = false;
                PreferenceHelper.getInstance(SignatureActivity.this).putInt2("KEY_SHOW_INTERSTITIAL_FACEBOOK", 0);
                openShareScreen();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // A failed load only clears the flag, so a later save goes straight to sharing.
                Log.i("WatermarkAds", "load error");
                adLoaded = false;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.i("WatermarkAds", "load success");
                adLoaded = true;
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    /**
     * Called after a successful save. It shows the interstitial only if one loaded and the screen
     * is visible; otherwise it dismisses the loading dialog and opens the share screen at once.
     */
    private void showAdThenShare() {
        if (adLoaded && activityVisible) {
            // An ad that is not loaded or has expired is skipped: the share screen opens at once.
            if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
                // Clearing the flag before the recursive call makes that call take the
                // direct-share branch, so the recursion is one level deep.
                adLoaded = false;
                showAdThenShare();
                return;
            }

            if (interstitialAd.isAdInvalidated()) {
                adLoaded = false;
                showAdThenShare();
                return;
            }

            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // The share screen then opens from onInterstitialDismissed rather than here.
            interstitialAd.show();
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            openShareScreen();
        }
    }

    /**
     * Marks the screen visible for showAdThenShare and reloads the created-items list when that
     * picker is open, since its contents may have changed while the screen was away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        activityVisible = true;
        if (createdFragment != null && createdFragment.isVisible()) {
            createdFragment.loadSignatures();
            createdFragment.setupRecyclerView();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // From here until the next onResume, a finished save skips the ad and opens sharing
        // directly.
        activityVisible = false;
    }
}
