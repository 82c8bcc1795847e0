/*
 * Runs a watermark editor screen: a PipView in pipContainer shows the background, and sticker and
 * text layers are stacked as children of canvasContainer, with a side list that mirrors and
 * reorders them. Tool buttons open fragments in llFragment, or dialogs, that create layers.
 * optionFragment in llSubOption edits the selected layer through the text and sticker listeners.
 * Canvas setup waits for the first global layout so the container size is known, then builds the
 * canvas before the option fragment. Saving maps every layer into the PiP bitmap's pixel space,
 * writes a PNG, caches the result and offers next steps, while picker and camera results lead to
 * new layers or CropActivity.
 */
package app.gdt.watermark.feature.create;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gdt.watermark.background.ui.BackgroundFragment;
import app.gdt.watermark.ads.BitmapCache;
import app.gdt.watermark.drawing.DrawFragment;
import app.gdt.watermark.ui.option.OptionFragment;
import app.gdt.watermark.sticker.StickerFragment;
import app.gdt.watermark.feature.WSView.PipView;
import app.gdt.watermark.feature.WSView.dialog.ConfirmDialog;
import app.gdt.watermark.feature.WSView.sticker.StickerView;
import app.gdt.watermark.feature.WSView.transform.TextStyle;
import app.gdt.watermark.feature.WSView.transform.TextWatermarkView;
import app.gdt.watermark.feature.WSView.transform.TransformOverlay;
import app.gdt.watermark.feature.create.reorder.LayerAdapter;
import app.gdt.watermark.feature.create.reorder.LayerItem;
import app.gdt.watermark.feature.create.reorder.ReorderCallback;
import app.gdt.watermark.feature.crop.CropActivity;
import app.gdt.watermark.feature.gallery.matise.GalleryBuilder;
import app.gdt.watermark.feature.gallery.matise.GalleryPicker;
import app.gdt.watermark.feature.gallery.matise.MimeTypeSet;
import app.gdt.watermark.feature.gallery.matise.internal.entity.CaptureConfig;
import app.gdt.watermark.feature.gallery.matise.engine.impl.ImageEngine;
import app.gdt.watermark.feature.gallery.matise.ui.GalleryActivity;
import app.gdt.watermark.feature.template.TemplateActivity;
import app.gdt.watermark.util.ImageUtils;
import app.gdt.watermark.util.MatrixUtils;

import butterknife.ButterKnife;

import com.gdt.addwatermark.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CreateActivity extends AppCompatActivity {
    /**
     * onActivityResult adds the decoded image as a sticker. The 22 passed to showTextDialog is a
     * separate mode value with no link to this code.
     */
    private static final int READ_REQUEST_CODE = 22;
    /**
     * Request code passed to GalleryBuilder.forResult; onActivityResult opens CropActivity with the
     * first picked path.
     */
    private static final int LIBRARY_REQUEST_CODE = 111;

    // Drawer panel slide duration (ms)
    private static final long PANEL_ANIM_DURATION = 100;
    // Main canvas dimensions (set after layout)
    int canvasWidth;
    /**
     * Both stay 0 until the one-shot layout listener in setupListeners reads the container size.
     * initCanvas, addTextLayer and computeStickerMatrix all fit content against these values.
     */
    int canvasHeight;
    // Default 1500x1500 background bitmap
    private Bitmap backgroundBitmap;
    // PiP canvas view hosted in pipContainer
    PipView canvasView;
    // Option panel and tool fragments
    private OptionFragment optionFragment;
    private DrawFragment drawFragment;
    private StickerFragment stickerFragment;
    private BackgroundFragment backgroundFragment;
    /**
     * toggleLayerPanel's delayed runnables set this back to true once the 100 ms slide ends.
     */
    private boolean layerPanelIdle = true; // guards concurrent toggle animations
    // Set while refreshLayers re-adds the layers, so only other removals resync the list
    private boolean rebuildingLayers;
    // Layer z-order model + UI
    List<LayerItem> layers;
    /**
     * Built in setupLayerList over the list from collectLayers, and given a fresh list by
     * updateLayers after each add or removal.
     */
    private LayerAdapter layerAdapter;
    private ReorderCallback layerTouchCallback;
    /**
     * The adapter calls this after a drag. It adopts the adapter's new order into layers and
     * restacks the views to match.
     */
    private LayerAdapter.DragListener layerChangeListener;
    /**
     * One instance is shared by every text layer made in addTextLayer, and it forwards selection,
     * touch and delete events to optionFragment.
     */
    private TransformOverlay.TextListener textListener;
    /**
     * Shared by every sticker made in addSticker, and it forwards the sticker's events to
     * optionFragment in the same way.
     */
    private StickerView.EditModeListener stickerEditListener;
    // Analytics
    private FirebaseAnalytics analytics;
    // Editing tool buttons
    RelativeLayout backgroundTool;

    RelativeLayout drawTool;

    RelativeLayout textTool;

    RelativeLayout stickerTool;

    RelativeLayout galleryTool;

    RelativeLayout decorationTool;

    /**
     * Holds only the PipView added in initCanvas, so the background sits apart from the layer
     * views.
     */
    RelativeLayout pipContainer;

    /**
     * Layer views are drawn in child order, so the last child is on top. composeBitmap and
     * collectLayers both walk this order.
     */
    RelativeLayout canvasContainer;

    /**
     * Starts INVISIBLE in onCreate, not GONE, so it keeps its measured width for toggleLayerPanel.
     */
    private RecyclerView layerList;

    ImageButton backButton;

    ImageButton doneButton;

    ImageButton layerToggleButton;

    /**
     * Called once from the layout listener, before initOptionFragment, because that method hands
     * canvasView and the canvas size to the fragment.
     */
    private void initCanvas() {
        try {
            // Load canvas source, fit-to-canvas matrix, create PiP view
            Bitmap resourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_layer);
            // The resource is stretched to a fixed 1500x1500 without bilinear filtering. Every
            // later background is also drawn at 1500x1500 by createBackgroundBitmap.
            backgroundBitmap = Bitmap.createScaledBitmap(resourceBitmap, 1500, 1500, false);
            resourceBitmap.recycle();
            canvasView = new PipView(this);
            // The fit matrix places the 1500x1500 bitmap inside the measured container. Its
            // inverse later maps screen positions back to bitmap pixels in composeBitmap.
            canvasView.setCanvasMatrix(MatrixUtils.fitCenterMatrix(backgroundBitmap, canvasWidth, canvasHeight));
            // highlighted marks the default background. composeBitmap skips the PiP bitmap while
            // it is set, so those pixels stay unpainted in the export.
            canvasView.highlighted = true;
            pipContainer.addView(canvasView);
            // Installs backgroundBitmap as the PiP background and stores it in
            // BitmapCache.largeBitmap.
            setBackground(null);
        } catch (OutOfMemoryError e) {
            // Without a canvas the screen can't work, so dismissing this error closes the
            // activity.
            ImageUtils.showErrorDialogWithMessage(this, getResources().getString(R.string.error_memory), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
    }

    // Wire layerTouchCallback + ItemTouchHelper for drag reorder
    private void setupLayerList() {
        // Because refreshLayers re-adds views from layers, the adapter's order becomes the
        // container's z-order.
        layerChangeListener = () -> {
            layers = layerAdapter.getItems();
            refreshLayers();
        };
        // Takes a snapshot of the children present at this point. Later layers join through
        // updateLayers.
        layers = collectLayers(canvasContainer);
        // A layer deleted from the option panel leaves the list too, so a reorder can't bring it back.
        canvasContainer.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                // refreshLayers calls removeAllViews, which fires this once per child. Without the
                // flag, the first callback would rebuild layers from a half-empty container, so
                // with layers A, B, C the loop in refreshLayers would then read an empty list and
                // re-add nothing.
                if (!rebuildingLayers) {
                    updateLayers();
                }
            }
        });
        layerAdapter = new LayerAdapter(layers);
        layerAdapter.setListener(layerChangeListener);
        // reverseLayout draws item 0, the bottom-most child, at the bottom of the list, so the
        // list reads top layer first like the canvas. stackFromEnd anchors a short list to the
        // bottom edge.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        layoutManager.setStackFromEnd(true);
        layerAdapter.attachLayoutManager(layoutManager);
        layerList.setLayoutManager(layoutManager);
        layerList.setAdapter(layerAdapter);
        // ReorderCallback wraps the adapter so drag gestures from ItemTouchHelper move its items.
        // The adapter then reports the change through layerChangeListener.
        layerTouchCallback = new ReorderCallback(layerAdapter);
        new ItemTouchHelper(layerTouchCallback).attachToRecyclerView(layerList);
    }

    // Compose final bitmap: the PiP bitmap if not highlighted, the filter, then every child of canvasContainer.
    private Bitmap composeBitmap() {
        // The output has the PiP bitmap's size and config, so every layer must be mapped from
        // screen coordinates into those pixels. For example, a 1500-wide bitmap shown 1080 wide
        // has scale 0.72, and its inverse of about 1.389 turns a 100 px sticker on screen into
        // about 139 px in the file.
        Bitmap result = Bitmap.createBitmap(canvasView.getPipBitmap().getWidth(), canvasView.getPipBitmap().getHeight(), canvasView.getPipBitmap().getConfig());
        Canvas output = new Canvas(result);
        Paint paint = new Paint();
        // Filtering and anti-aliasing smooth the up-scaling that the inverse matrix usually
        // applies.
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        Bitmap background = canvasView.highlighted ? null : canvasView.getPipBitmap();
        if (background != null) {
            output.drawBitmap(background, 0, 0, paint);
        }
        // The filter is drawn with the PiP view's opacity. The paint keeps that alpha until a
        // sticker resets it.
        if (canvasView.getFilterBitmap() != null) {
            paint.setAlpha(canvasView.getOpacityFilter());
            output.drawBitmap(canvasView.getFilterBitmap(), 0, 0, paint);
        }

        // Walk children in z-order, undo the canvas matrix and draw each one
        for (int i = 0; i < canvasContainer.getChildCount(); i++) {
            View child = canvasContainer.getChildAt(i);
            if (child instanceof StickerView) {
                StickerView sticker = (StickerView) child;
                // The sticker is drawn in its unselected state and stays unselected afterwards.
                sticker.stickerSelected = false;
                // The scratch bitmap has the sticker source's size, so anything the sticker draws
                // outside 0..width and 0..height is clipped away.
                Bitmap stickerScratch = Bitmap.createBitmap(
                        sticker.getStickerBitmap().getWidth(),
                        sticker.getStickerBitmap().getHeight(),
                        sticker.getStickerBitmap().getConfig()
                );
                Canvas stickerCanvas = new Canvas(stickerScratch);
                Matrix canvasInv = new Matrix();
                // If the canvas matrix can't be inverted, Matrix.invert leaves canvasInv as
                // identity and returns false, so layers would be drawn at their screen positions.
                canvasView.getCanvasMatrix().invert(canvasInv);
                // The sticker is given an identity matrix, so it renders untransformed into its
                // scratch bitmap, and a copy of its transform is applied on the output canvas
                // instead. Its own matrix is put back afterwards.
                Matrix own = sticker.getCanvasMatrix();
                Matrix combined = new Matrix(own);
                // postConcat applies canvasInv after the sticker's own transform: local sticker
                // pixels go to screen space, then screen space goes to PiP bitmap pixels.
                combined.postConcat(canvasInv);
                // concat changes the output canvas for the drawBitmap below. The
                // output.setMatrix(null) at the end of the loop undoes it.
                output.concat(combined);
                sticker.setCanvasMatrix(new Matrix());
                sticker.draw(stickerCanvas);
                sticker.setCanvasMatrix(own);
                // The sticker already drew itself with its own alpha.
                paint.setAlpha(255);
                output.drawBitmap(stickerScratch, 0, 0, paint);
            } else if (child instanceof TransformOverlay) {
                TextWatermarkView textOverlay = (TextWatermarkView) child;
                // Clearing selected keeps selection decorations out of the export. The flag is not
                // restored.
                textOverlay.selected = false;
                Matrix canvasInv = new Matrix();
                canvasView.getCanvasMatrix().invert(canvasInv);
                // The overlay draws straight onto the output with a combined copy of its matrix,
                // and its own matrix is put back afterwards.
                Matrix own = textOverlay.transformMatrix;
                Matrix combined = new Matrix(own);
                combined.postConcat(canvasInv);
                // Text has no scratch bitmap. It draws directly on the output with the combined
                // matrix swapped in, so it is not clipped to a fixed box.
                textOverlay.transformMatrix = combined;
                textOverlay.draw(output);
                textOverlay.transformMatrix = own;
            } else {
                // Children of any other type are skipped entirely, including the invalidate and
                // matrix reset below.
                continue;
            }
            // The layer is redrawn on screen, so its touch mapping follows its own matrix again.
            child.invalidate();
            // Resets the output canvas to identity so the next layer's concat starts clean instead
            // of stacking on this layer's transform.
            output.setMatrix(null);
        }
        return result;
    }

    // Bind tap listeners to tools + Done + Back + toggle layer panel
    private void bindClickListeners() {
        // A tap on empty canvas closes an open layer panel and lets optionFragment drop its panels
        // when nothing is selected.
        canvasContainer.setOnClickListener(v -> {
            if (layerList.getVisibility() == View.VISIBLE) {
                toggleLayerPanel();
            }
            optionFragment.hidePanelsIfNothingSelected();
        });
        // Done leads to the resolution dialog, whose OK calls startSaving, which calls saveImage.
        doneButton.setOnClickListener(v -> showResolutionDialog());
        backButton.setOnClickListener(v -> confirmExit());
        backgroundTool.setOnClickListener(v -> {
            analytics.logEvent("screen_create_click_background", new Bundle());
            showBackgroundFragment();
            optionFragment.deselectAll();
        });
        drawTool.setOnClickListener(v -> {
            analytics.logEvent("screen_create_click_draw", new Bundle());
            showDrawFragment();
            optionFragment.deselectAll();
        });
        textTool.setOnClickListener(v -> {
            analytics.logEvent("screen_create_click_text", new Bundle());
            // 22 is showTextDialog's add mode: the confirmed text becomes a new text layer.
            showTextDialog(22);
            optionFragment.deselectAll();
        });
        stickerTool.setOnClickListener(v -> {
            analytics.logEvent("screen_create_click_sticker", new Bundle());
            showStickers();
            optionFragment.deselectAll();
        });
        galleryTool.setOnClickListener(v -> {
            analytics.logEvent("screen_create_click_gallery", new Bundle());
            // The picked image comes back in onActivityResult under READ_REQUEST_CODE and becomes
            // a sticker.
            ImageUtils.openGallery(this, READ_REQUEST_CODE);
            optionFragment.deselectAll();
        });
        decorationTool.setOnClickListener(v -> {
            analytics.logEvent("screen_create_click_decoration", new Bundle());
            // Type 3 is the decoration set. The picker's listener turns selectedType 3 into
            // addSticker's decoration flag.
            showStickerPicker(3);
            optionFragment.deselectAll();
        });
        layerToggleButton.setOnClickListener(v -> {
            // Clears the selection and hides the option panels before the layer panel slides.
            optionFragment.deselectAll();
            optionFragment.hideOptions();
            layerPanelIdle = true;
            if (layerPanelIdle) {
                layerPanelIdle = false;
                toggleLayerPanel();
            }
        });
    }

    /*******************************************************************************************************
     *                                  UI EVENT
     *******************************************************************************************************/
    private void setupListeners() {
        // The listener removes itself first, so later layouts, such as adding layers, don't
        // rebuild the canvas or replace the option fragment.
        canvasContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                canvasContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                canvasWidth = canvasContainer.getWidth();
                canvasHeight = canvasContainer.getHeight();
                // initCanvas must run first, because initOptionFragment passes canvasView into the
                // new fragment.
                initCanvas();
                initOptionFragment();
            }
        });
        textListener = new TransformOverlay.TextListener() {
            @Override
            public void onTouchUp() {
                // A finished touch on a text layer brings up the text option panel.
                optionFragment.showTextOptions();
            }

            @Override
            public void onDeselected(TransformOverlay view) {
                optionFragment.clearSelectedText();
            }

            @Override
            public void onMove(boolean isVisible) {
            }

            @Override
            public void onSelected(TransformOverlay view) {
                optionFragment.setSelectedText(view);
            }

            @Override
            public void onTopLeftHandlePressed(TransformOverlay view) {
                // The top-left handle asks optionFragment to delete the layer. Any removal from
                // canvasContainer resyncs the layer list through the hierarchy listener.
                optionFragment.requestDelete(view);
            }
        };
        stickerEditListener = new StickerView.EditModeListener() {
            @Override
            public void onActionUp() {
                // Releasing a sticker brings up the sticker option panel.
                optionFragment.showStickerOptions();
            }

            @Override
            public void onDeselected(StickerView view) {
                optionFragment.clearSelectedSticker();
            }

            @Override
            public void onDelete(StickerView view) {
                // The sticker delete path goes through optionFragment, the same as for text.
                optionFragment.requestDelete(view);
            }

            @Override
            public void onSelected(StickerView view) {
                optionFragment.setSelectedSticker(view);
            }
        };
    }

    // Reuses the tagged background fragment or creates one, then shows it in llFragment.
    private void showBackgroundFragment() {
        backgroundFragment = (BackgroundFragment) getSupportFragmentManager().findFragmentByTag("backgroundFragment");
        if (backgroundFragment == null) {
            backgroundFragment = new BackgroundFragment();
            // The listener is set only on a new instance. hideFragment removes the fragment, so
            // after it has been closed the tag lookup returns null and a new instance with a
            // listener is made.
            backgroundFragment.setBitmapListener(bitmap -> setBackground(bitmap));
        }
        // replace swaps out whichever tool fragment currently sits in llFragment, so only one tool
        // panel is shown at a time.
        showFragment(backgroundFragment, "backgroundFragment", R.id.llFragment);
    }

    private void showDrawFragment() {
        drawFragment = (DrawFragment) getSupportFragmentManager().findFragmentByTag(DrawFragment.TAG);
        if (drawFragment == null) {
            drawFragment = DrawFragment.newInstance();
            // A finished drawing is added as a plain sticker, not as a decoration.
            drawFragment.setDoneListener(bitmap -> addSticker(bitmap, false));
        }
        showFragment(drawFragment, DrawFragment.TAG, R.id.llFragment);
    }

    private void showStickers() {
        // Type 2 is the regular sticker set, so its picks are added with the decoration flag off.
        showStickerPicker(2);
    }

    // Re-append layer views to canvasContainer. Done with removeAllViews + addView(child) per item.
    private void refreshLayers() {
        // Set so the removals fired by removeAllViews don't resync the list in the middle of the
        // rebuild.
        rebuildingLayers = true;
        canvasContainer.removeAllViews();
        for (LayerItem item : layers) {
            // addView appends, so the list order becomes the z-order. For layers A, B, C, C is
            // drawn last and sits on top.
            canvasContainer.addView(item.layer);
        }
        rebuildingLayers = false;
    }

    // Compose the layers, write a PNG to external storage, cache the result and show the next-step dialog
    private void saveImage() {
        try {
            // Runs on the main thread and allocates full-size bitmaps, which is why
            // OutOfMemoryError is caught below.
            Bitmap result = composeBitmap();
            String extDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            File outputDir = new File(extDir + "/Pictures/SignaturePad/");
            if (!outputDir.exists()) {
                outputDir.mkdir();
            }
            // The millisecond timestamp gives each save its own file name.
            String fileName = "SGN" + System.currentTimeMillis() + ".png";
            File outputFile = new File(outputDir, fileName);
            // try-with-resources closes the stream. A write failure here is only printed, and the
            // rest of the method still runs.
            try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                // PNG is lossless, so the quality argument has no effect.
                result.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Undoes what startSaving did: Done comes back and the spinner hides.
            doneButton.setVisibility(View.VISIBLE);
            findViewById(R.id.progress).setVisibility(View.INVISIBLE);
            showPickDialog();
            // The composed image is also kept in BitmapCache.smallBitmap after the dialog opens.
            BitmapCache.smallBitmap = result;
        } catch (Exception | OutOfMemoryError e) {
            doneButton.setVisibility(View.VISIBLE);
            findViewById(R.id.progress).setVisibility(View.INVISIBLE);
            ImageUtils.showErrorDialogWithMessage(this, getString(R.string.error_memory), null);
        }
    }

    // Called from the resolution dialog's OK button; saves after a short delay.
    private void startSaving() {
        // Hiding Done stops a second save while one is pending, and the spinner shows that work is
        // under way.
        doneButton.setVisibility(View.INVISIBLE);
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        optionFragment.hideOptions();
        // The two posts delay saveImage by about 600 ms in total, so the spinner and the hidden
        // panels are drawn before the blocking compose starts.
        new Handler().postDelayed(() -> {
                    try {
                        new Handler().postDelayed(() -> saveImage(), 100);
                    } catch (Exception e) {
                        doneButton.setVisibility(View.VISIBLE);
                        findViewById(R.id.progress).setVisibility(View.INVISIBLE);
                        ImageUtils.showErrorDialogWithMessage(CreateActivity.this, getString(R.string.error_memory), null);
                    }
                }, 500
        );
    }

    // Wire optionFragment and host it in llSubOption
    private void initOptionFragment() {
        // A new fragment replaces any fragment tagged optionFragment. This runs once, from the
        // layout listener.
        optionFragment = new OptionFragment();
        // The fragment gets the canvas view, its size and both containers, so it can act on the
        // background and layers directly.
        optionFragment.setMainCanvasView(canvasView);
        optionFragment.setCanvasSize(canvasWidth, canvasHeight);
        optionFragment.setPipContainer(pipContainer);
        optionFragment.setCanvasContainer(canvasContainer);
        optionFragment.setActionListener(new OptionFragment.ActionListener() {
            @Override
            public void onEdit() {
                // 23 is showTextDialog's edit mode, which rewrites the selected text layer.
                showTextDialog(23);
            }

            @Override
            public void onCopy() {
                // The duplicate goes through addTextLayer, so it gets the fresh-layer placement
                // and 0.3 scale, not the original's position.
                TextStyle textStyle = TextStyle.copy(optionFragment.selectedText.style);
                addTextLayer(textStyle);
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.llSubOption, optionFragment, "optionFragment");
        transaction.commit();
    }

    private void setupStatusBar() {
        // Clearing the translucent flag and enabling system bar backgrounds lets the colour set
        // here show on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_application));
        }
    }

    private void confirmExit() {
        final ConfirmDialog exitDialog = ConfirmDialog.createConfirmDialog(this);
        exitDialog.setMessageText("The action can not revert \n Do you want exit?");
        // Exit finishes the activity. Edits that were not saved are lost.
        exitDialog.setOkButton("Exit", view -> finish());
        exitDialog.setCancelButton("Cancel", view -> exitDialog.dismiss());
        // The dialog is skipped when the activity is already finishing or destroyed.
        if (!isDestroyed() && !isFinishing()) {
            exitDialog.showSafely();
        }
    }

    /**
     * Shown after a save. It can't be cancelled, so one of its four buttons must close it. Cancel
     * and Template also finish this screen, while Library and Camera leave it open for their
     * results.
     */
    private void showPickDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_pick_background, null, false);
        builder.setView(dialogView);
        Dialog pickDialog = builder.create();
        pickDialog.setCancelable(false);
        dialogView.findViewById(R.id.img_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickDialog.dismiss();
                finish();
            }
        });
        dialogView.findViewById(R.id.btnTemplate).setOnClickListener(view -> {
            startActivity(new Intent(CreateActivity.this, TemplateActivity.class));
            pickDialog.dismiss();
            finish();
        });
        dialogView.findViewById(R.id.btnLibrary).setOnClickListener(view -> {
            // Opens the app's media picker for images only. Its answer comes back as
            // LIBRARY_REQUEST_CODE.
            GalleryBuilder galleryBuilder = GalleryPicker.from(CreateActivity.this).choose(MimeTypeSet.ofImage(), false);
            galleryBuilder.countable(true);
            galleryBuilder.capture(true);
            galleryBuilder.captureConfig(new CaptureConfig(true, "com.zhihu.matisse.sample.fileprovider", "test"));
            // One selection matches onActivityResult, which reads only the first returned path.
            galleryBuilder.maxSelectable(1);
            galleryBuilder.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            galleryBuilder.thumbnailScale(0.85f);
            galleryBuilder.imageEngine(new ImageEngine());
            // Both listeners only log. The selected path is read from the result intent.
            galleryBuilder.setOnSelectedListener((result, selectionPaths) -> Log.e("onSelected", "onSelected: pathList=" + selectionPaths));
            galleryBuilder.showSingleMediaType(true);
            galleryBuilder.originalEnable(true);
            galleryBuilder.maxOriginalSize(10);
            galleryBuilder.autoHideToolbarOnSingleTap(true);
            galleryBuilder.setOnCheckedListener(isChecked -> Log.e("isChecked", "onCheck: isChecked=" + isChecked));
            galleryBuilder.forResult(LIBRARY_REQUEST_CODE);
            pickDialog.dismiss();
        });
        dialogView.findViewById(R.id.btnCamera).setOnClickListener(view -> {
            // Request code 2 goes to the camera branch of onActivityResult, which reads the photo
            // file back.
            ImageUtils.openCamera(this, 2);
            pickDialog.dismiss();
        });
        pickDialog.show();
    }

    // Resolution select dialog. User picks SD/HQ/HD/FULL via clickable rows. okButton -> startSaving.
    private void showResolutionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_resolution_save, null, false);
        final TextView sdText = dialogView.findViewById(R.id.tvSd);
        final TextView hqText = dialogView.findViewById(R.id.tvHq);
        final TextView hdText = dialogView.findViewById(R.id.tvHd);
        final TextView fullText = dialogView.findViewById(R.id.tvFull);
        final View hqLayout = dialogView.findViewById(R.id.llHq);
        final View sdLayout = dialogView.findViewById(R.id.llSd);
        final View hdLayout = dialogView.findViewById(R.id.llHd);
        final View fullLayout = dialogView.findViewById(R.id.llFull);
        // The SD row goes through selectOption. The other three rows inline the same
        // highlight-one, clear-three pattern.
        sdText.setOnClickListener(v -> selectOption(sdLayout, hqLayout, hdLayout, fullLayout, v));
        hqText.setOnClickListener(v -> {
            hqLayout.setBackgroundResource(R.drawable.stroke_primary_5);
            sdLayout.setBackgroundColor(Color.TRANSPARENT);
            hdLayout.setBackgroundColor(Color.TRANSPARENT);
            fullLayout.setBackgroundColor(Color.TRANSPARENT);
        });
        hdText.setOnClickListener(v -> {
            hdLayout.setBackgroundResource(R.drawable.stroke_primary_5);
            sdLayout.setBackgroundColor(Color.TRANSPARENT);
            hqLayout.setBackgroundColor(Color.TRANSPARENT);
            fullLayout.setBackgroundColor(Color.TRANSPARENT);
        });
        fullText.setOnClickListener(v -> {
            fullLayout.setBackgroundResource(R.drawable.stroke_primary_5);
            hqLayout.setBackgroundColor(Color.TRANSPARENT);
            hdLayout.setBackgroundColor(Color.TRANSPARENT);
            sdLayout.setBackgroundColor(Color.TRANSPARENT);
        });
        final View okButton = dialogView.findViewById(R.id.btnOk);
        final View cancelButton = dialogView.findViewById(R.id.btnCancel);
        builder.setView(dialogView);
        Dialog resolutionDialog = builder.create();
        // The rounded background is applied before show, while the dialog window is being set up.
        ImageUtils.setRoundedBackground(resolutionDialog);
        okButton.setOnClickListener(view -> {
            // startSaving only schedules the save, so dismissing right after does not interrupt
            // it.
            startSaving();
            resolutionDialog.dismiss();
        });
        cancelButton.setOnClickListener(view -> resolutionDialog.dismiss());
        resolutionDialog.show();
    }

    // Slide layer drawer in/out, swap chevron drawable. PANEL_ANIM_DURATION, 100 ms.
    private void toggleLayerPanel() {
        View panel = layerList;
        // Read at call time. The panel is INVISIBLE, not GONE, while closed, so it still reports
        // its laid-out width.
        int width = panel.getWidth();
        if (panel.getVisibility() == View.VISIBLE) {
            // Each element snaps to its start offset with a zero-length move, then slides by the
            // panel width. The toggle button travels with the panel edge.
            panel.animate().translationX(0).setDuration(0).start();
            panel.animate().translationX(-width).setDuration(PANEL_ANIM_DURATION).start();
            layerToggleButton.animate().translationX(0).setDuration(0).start();
            layerToggleButton.animate().translationX(-width).setDuration(PANEL_ANIM_DURATION).start();
            layerToggleButton.setImageResource(R.drawable.ic_move_right);
            // After the 100 ms slide the panel is made INVISIBLE so it stops taking touches, and
            // the guard is released.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    panel.setVisibility(View.INVISIBLE);
                    layerPanelIdle = true;
                }
            }, PANEL_ANIM_DURATION);
        } else {
            // The panel must be visible before it slides in from -width, or the slide would not be
            // seen.
            panel.setVisibility(View.VISIBLE);
            panel.animate().translationX(-width).setDuration(0).start();
            panel.animate().translationX(0).setDuration(PANEL_ANIM_DURATION).start();
            layerToggleButton.animate().translationX(-width).setDuration(0).start();
            layerToggleButton.animate().translationX(0).setDuration(PANEL_ANIM_DURATION).start();
            layerToggleButton.setImageResource(R.drawable.ic_move_left);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    layerPanelIdle = true;
                }
            }, PANEL_ANIM_DURATION);
        }
    }

    // Resync layer model from canvasContainer children + adapter. Used after a layer is added or removed.
    private void updateLayers() {
        // Rebuilds from the current children, so the list matches canvasContainer order after any
        // add or removal.
        layers = collectLayers(canvasContainer);
        // The adapter now shows the rebuilt list, so drag order and container order start in step
        // again.
        layerAdapter.setItems(layers);
    }

    // Build LayerItem list from canvasContainer children. StickerView -> 100x100 thumbnail; TransformOverlay -> label = text.
    private List<LayerItem> collectLayers(ViewGroup container) {
        List<LayerItem> result = new ArrayList<>();
        // Items are added in child order, so index 0 is the bottom-most layer, which matches the
        // reversed list layout.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof StickerView) {
                StickerView sticker = (StickerView) child;
                // The thumbnail is made from a mutable copy, so the sticker's own bitmap is left
                // untouched. OPTIONS_RECYCLE_INPUT recycles only that copy.
                Bitmap stickerThumbnail = ThumbnailUtils.extractThumbnail(sticker.getStickerBitmap().copy(sticker.getStickerBitmap().getConfig(), true), 100, 100, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                LayerItem item = new LayerItem();
                item.thumbnail = stickerThumbnail;
                item.layer = sticker;
                result.add(item);
            } else if (child instanceof TransformOverlay) {
                LayerItem item = new LayerItem();
                // Text layers get a label and no thumbnail.
                item.label = ((TransformOverlay) child).style.text;
                item.layer = (TransformOverlay) child;
                result.add(item);
            }
        }
        return result;
    }


    // Adds the bitmap as a sticker layer on canvasContainer and selects it in the option panel.
    private void addSticker(Bitmap bitmap, boolean decoration) {
        try {
            // The sticker is built from the scaled bitmap, and every later step, including the
            // placement matrix, uses it instead of the input.
            Bitmap scaled = ImageUtils.scaleToThumbnail(bitmap);
            StickerView stickerView = new StickerView(this, scaled);
            // canvasView is null before the first layout, and the sticker then gets no root
            // matrix.
            if (canvasView != null) {
                stickerView.setMatrixOffRoot(canvasView.getCanvasMatrix());
            }
            stickerView.setEditModeListener(stickerEditListener);
            stickerView.isDecoration = decoration;
            // onChildViewAdded does nothing, so updateLayers is called explicitly to add the new
            // sticker to the list, on top.
            canvasContainer.addView(stickerView);
            updateLayers();
            // The placement is set after adding, using the canvas size measured at first layout.
            stickerView.setCanvasMatrix(computeStickerMatrix(scaled));
            stickerView.stickerSelected = true;
            stickerView.invalidate();
            // Selecting the sticker in optionFragment makes it the target of the sticker options
            // shown next.
            optionFragment.setSelectedSticker(stickerView);
            optionFragment.showStickerOptions();
            stickerView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
            ImageUtils.showErrorDialog(this);
        }
    }

    private void showFragment(Fragment fragment, String tag, int anchorViewId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes any fragment already in the anchor container. commit is asynchronous, so
        // the swap happens on a later pass of the main thread.
        transaction.replace(anchorViewId, fragment, tag);
        transaction.commit();
    }

    private void addTextLayer(final TextStyle style) {
        final TransformOverlay view = new TransformOverlay(this, style);
        view.setTextListener(textListener);
        // Placement waits for the view's first layout after it joins canvasContainer. The listener
        // removes itself so later layouts don't reset the user's transform.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Matrix initial = MatrixUtils.fitCenterMatrix(view.getTouchRect(), canvasWidth, canvasHeight);
                // Scales by 0.3 about the mapped center of the touch rect.
                float[] center = {view.getTouchRect().centerX(), view.getTouchRect().centerY()};
                initial.mapPoints(center);
                // Scaling by 0.3 about the mapped center keeps the layer centered. A fitted box
                // 1000 px wide becomes 300 px wide in the same spot.
                initial.postScale(0.3f, 0.3f, center[0], center[1]);
                view.setCanvasMatrix(initial);
            }
        });
        // The layer is marked selected and handed to optionFragment before it is attached, so the
        // text options apply to it straight away.
        view.selected = true;
        view.invalidate();
        optionFragment.setSelectedText(view);
        optionFragment.showTextOptions();
        canvasContainer.addView(view);
        // As with stickers, the explicit resync puts the new text at the top of the layer list.
        updateLayers();
    }

    // Adds a new text layer sized to the PiP bitmap; addTextLayer scales it by 0.3.
    private void addText(String text) {
        TextStyle style = TextStyle.createDefault();
        // The style records the PiP bitmap's pixel size, not the on-screen canvas size.
        style.imageWidth = canvasView.getPipBitmap().getWidth();
        style.imageHeight = canvasView.getPipBitmap().getHeight();
        style.text = text;
        addTextLayer(style);
    }

    private boolean isFragmentVisible(Fragment fragment) {
        // A null field means that picker was never opened in this session.
        return fragment != null && fragment.isVisible();
    }

    // Fit + center, scale 0.3x
    private Matrix computeStickerMatrix(Bitmap bitmap) {
        Matrix matrix = MatrixUtils.fitInsideMatrix(bitmap, canvasWidth, canvasHeight);
        // Integer division rounds the center down. A 301 px wide bitmap gives 150.
        float[] center = {bitmap.getWidth() / 2, bitmap.getHeight() / 2};
        // mapPoints writes the fitted screen position of the center back into the array, and the
        // scale below pivots about it. A fit of 900x600 shrinks to 270x180 around that point.
        matrix.mapPoints(center);
        matrix.postScale(0.3f, 0.3f, center[0], center[1]);
        return matrix;
    }

    // Draws the source into a new 1500x1500 bitmap and recycles the source.
    private Bitmap createBackgroundBitmap(Bitmap source) {
        Bitmap bitmap = Bitmap.createBitmap(1500, 1500, Bitmap.Config.ARGB_8888);
        Canvas drawCanvas = new Canvas(bitmap);
        Rect canvasRect = new Rect(0, 0, 1500, 1500);
        // The matrix maps the source into the 1500x1500 rect. The null paint draws without
        // filtering.
        drawCanvas.drawBitmap(source, MatrixUtils.rectToBitmapMatrix(canvasRect, source), null);
        // The caller's bitmap is recycled here, so the caller must not use it after this call
        // returns.
        source.recycle();
        return bitmap;
    }

    private void showStickerPicker(int type) {
        stickerFragment = (StickerFragment) getSupportFragmentManager().findFragmentByTag("stickerFragment");
        if (stickerFragment == null) {
            stickerFragment = new StickerFragment();
            // The listener is set only on a new instance. After a pick, onBackPressed closes this
            // picker.
            stickerFragment.setOnStickerSelectedListener((bitmap, selectedType) -> {
                addSticker(bitmap, selectedType == 3);
                onBackPressed();
            });
        }
        // The type is set on every call, so a reused picker switches between the regular set (2)
        // and decorations (3).
        stickerFragment.setStickerType(type);
        showFragment(stickerFragment, "stickerFragment", R.id.llFragment);
    }

    // Two modes. 22 -> addText(input). 23 -> edits the text of optionFragment.selectedText and refreshes it.
    @SuppressLint("SetTextI18n")
    private void showTextDialog(int code) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_add_text, null, false);
        final TextView cancelText = dialogView.findViewById(R.id.tvCancel);
        final TextView confirmText = dialogView.findViewById(R.id.tvAdd);
        final EditText textField = dialogView.findViewById(R.id.edText);
        builder.setView(dialogView);
        // The dialog can't be cancelled, so only Cancel or a valid confirm closes it. Both hide
        // the keyboard first.
        builder.setCancelable(false);
        final Dialog textDialog = builder.create();
        ImageUtils.setRoundedBackground(textDialog);
        textDialog.show();
        if (code == 22) {
            cancelText.setOnClickListener(view -> {
                imm.hideSoftInputFromWindow(textField.getWindowToken(), 0);
                textDialog.dismiss();
            });
            confirmText.setOnClickListener(view -> {
                String input = textField.getText().toString();
                // Empty input is refused with a toast and the dialog stays open. Whitespace-only
                // text passes this check.
                if (input.isEmpty()) {
                    Toast.makeText(CreateActivity.this, "Content can not empty", Toast.LENGTH_SHORT).show();
                } else {
                    imm.hideSoftInputFromWindow(textField.getWindowToken(), 0);
                    addText(input);
                    textDialog.dismiss();
                }
            });
        } else if (code == 23) {
            // Edit mode pre-fills the field with the selected layer's current text.
            textField.setText(optionFragment.selectedText.style.text);
            cancelText.setOnClickListener(view -> {
                imm.hideSoftInputFromWindow(textField.getWindowToken(), 0);
                textDialog.dismiss();
            });
            confirmText.setText("Edit");
            ((TextView) dialogView.findViewById(R.id.title)).setText("Edit Text");
            confirmText.setOnClickListener(view -> {
                if (textField.getText().toString().isEmpty()) {
                    Toast.makeText(CreateActivity.this, "Content can not empty", Toast.LENGTH_SHORT).show();
                } else {
                    imm.hideSoftInputFromWindow(textField.getWindowToken(), 0);
                    // The new text is written into the selected layer's style, then
                    // updateTextSticker redraws that layer.
                    optionFragment.selectedText.style.text = textField.getText().toString();
                    optionFragment.updateTextSticker();
                    textDialog.dismiss();
                }
            });
        }
        imm.hideSoftInputFromWindow(textField.getWindowToken(), 0);
        textField.requestFocus();
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, which is why every
        // closing path calls hideSoftInputFromWindow.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    // null restores the default backgroundBitmap; otherwise the bitmap goes through createBackgroundBitmap.
    public void setBackground(Bitmap bitmap) {
        if (bitmap == null) {
            // highlighted tells composeBitmap to leave the default background out of the export.
            canvasView.highlighted = true;
            canvasView.setBgBitmap(backgroundBitmap);
            // BitmapCache.largeBitmap always follows the current background, whether it is the
            // default or a picked one.
            BitmapCache.largeBitmap = backgroundBitmap;
            return;
        }
        canvasView.highlighted = false;
        // createBackgroundBitmap recycles the input bitmap, so only the 1500x1500 result is used
        // from here on.
        Bitmap fitted = createBackgroundBitmap(bitmap);
        BitmapCache.largeBitmap = fitted;
        canvasView.setBgBitmap(fitted);
    }

    /**
     * Gives the chosen row the primary stroke and makes the other three transparent. The clicked
     * view is passed in but not read.
     */
    public void selectOption(View selected, View cleared1, View cleared2, View cleared3, View clicked) {
        selected.setBackgroundResource(R.drawable.stroke_primary_5);
        cleared1.setBackgroundColor(Color.TRANSPARENT);
        cleared2.setBackgroundColor(Color.TRANSPARENT);
        cleared3.setBackgroundColor(Color.TRANSPARENT);
    }

    public void hideFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is removed, not hidden, so the next show call finds no tagged fragment and
        // creates a fresh one.
        transaction.remove(fragment);
        transaction.commit();
    }

    // Handles the camera (2), gallery picks (22), background picks (33) and the multi-picker result (111).
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result carrying a content URI takes this branch whatever its request code, but only
        // 22 and 33 act on the decoded bitmap.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                Bitmap bitmap = BitmapFactory.decodeStream(in, null, new BitmapFactory.Options());
                if (requestCode == READ_REQUEST_CODE) {
                    // Gallery images become non-decoration stickers.
                    addSticker(bitmap, false);
                } else if (requestCode == 33) {
                    // Background picks are fitted to 1500x1500, and the decoded bitmap is recycled
                    // in the process.
                    setBackground(bitmap);
                }
            } catch (OutOfMemoryError | IOException e) {
                ImageUtils.showErrorDialog(this);
            }
        } else if (requestCode == LIBRARY_REQUEST_CODE && resultCode == RESULT_OK) {
            // The picker's camera tile answers "request" 24 and no paths: open the camera instead.
            if (data.getExtras().getInt(GalleryActivity.EXTRA_REQUEST, 0) == GalleryActivity.REQUEST_CAPTURE) {
                ImageUtils.openCamera(this, 2);
                return;
            }
            List<String> pathList = data.getStringArrayListExtra(GalleryActivity.EXTRA_RESULT_SELECTION_PATH);
            Intent cropIntent = new Intent(this, CropActivity.class);
            // Only the first path is read, which matches maxSelectable(1).
            cropIntent.putExtra("path", pathList.get(0));
            // The launching intent's openDefault value is passed on to CropActivity, with 34 when
            // it is absent.
            cropIntent.putExtra("openDefault", getIntent().getIntExtra("openDefault", 34));
            startActivity(cropIntent);
        } else if (requestCode == 2 && resultCode == RESULT_OK) { // take camera
            // This must create the same file that ImageUtils.openCamera gave to the camera app.
            File file;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                file = ImageUtils.getFileInAppDirectory("takePhoto.jpg", this, "", "");
            } else {
                file = new File(Environment.getExternalStorageDirectory(), "takePhoto.jpg");
            }
            try {
                // The EXIF orientation is read before decoding so the bitmap can be turned upright
                // before it is passed on.
                int orientation = ImageUtils.readExifOrientation(file.getAbsolutePath());
                BitmapCache.largeBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                BitmapCache.largeBitmap = ImageUtils.rotateBitmapByExif(BitmapCache.largeBitmap, orientation);
                // The photo reaches CropActivity through BitmapCache.largeBitmap, not through the
                // intent.
                startActivity(new Intent(this, CropActivity.class));
            } catch (OutOfMemoryError | IOException e) {
                e.printStackTrace();
                ImageUtils.showErrorDialog(this);
            }
        }
    }

    // Chain: drawFragment -> stickerFragment -> backgroundFragment -> confirmExit.
    @Override
    public void onBackPressed() {
        // Only the first visible fragment in the chain is removed per press. Exit is offered only
        // when no tool panel is showing.
        if (isFragmentVisible(drawFragment)) {
            hideFragment(drawFragment);
        } else if (isFragmentVisible(stickerFragment)) {
            hideFragment(stickerFragment);
        } else if (isFragmentVisible(backgroundFragment)) {
            hideFragment(backgroundFragment);
        } else {
            confirmExit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Both must be set before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_create_watermark);
            // Every view field is then looked up by hand with findViewById below.
            ButterKnife.bind(this);
            this.analytics = FirebaseAnalytics.getInstance(this);
            this.backgroundTool = findViewById(R.id.llBackground);
            this.drawTool = findViewById(R.id.llDraw);
            this.textTool = findViewById(R.id.llText);
            this.stickerTool = findViewById(R.id.llSticker);
            this.galleryTool = findViewById(R.id.llGallery);
            this.canvasContainer = findViewById(R.id.llContainer);
            this.layerList = findViewById(R.id.reLayer);
            this.backButton = findViewById(R.id.btnBack);
            this.doneButton = findViewById(R.id.btnDone);
            this.layerToggleButton = findViewById(R.id.btnToggleLayer);
            this.pipContainer = findViewById(R.id.llPipView);
            this.decorationTool = findViewById(R.id.lLDecoration);
            // Listeners are only bound here. The canvas and option fragment are built later by the
            // layout listener, once the container has a size.
            bindClickListeners();
            setupListeners();
            setupLayerList();
            setupStatusBar();
            // The layer panel starts closed, so the first toggle opens it.
            layerList.setVisibility(View.INVISIBLE);
            // The toggle button is moved 150 dp left in pixels, for example 450 px at density 3,
            // so it starts where the closed panel leaves it.
            layerToggleButton.animate().translationX(-TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150.0f, getResources().getDisplayMetrics())).setDuration(0).start();
        } catch (OutOfMemoryError e) {
            // An out-of-memory error during setup leaves the screen unusable, so the error dialog
            // closes the activity.
            ImageUtils.showErrorDialogWithMessage(this, getResources().getString(R.string.error_memory), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
    }
}
