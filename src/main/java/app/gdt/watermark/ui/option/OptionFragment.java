/*
 * Runs the bottom editing panel of a watermark editor. It holds one selected item, either a
 * StickerView or a TransformOverlay, and wires its seek bars, color lists, gradient grids, palette
 * grid, font grid and buttons to that item's fields, redrawing the item after each change. When
 * the host calls showTextOptions or showStickerOptions, the panel first reads the item's current
 * values back into the controls through the update methods, so the controls show the item just
 * chosen. Opening, closing or collapsing a panel resizes the canvas through animateCanvasResize.
 * That method animates a one-third-size snapshot in place of the real views, then refits the main
 * canvas, the tiled overlay and each layer to the new height. The host supplies the canvas
 * container, picture container, main canvas, overlay, canvas size and listeners through public
 * setters, and layers are reordered by moving children inside the canvas container.
 */
package app.gdt.watermark.ui.option;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gdt.addwatermark.R;

import app.gdt.watermark.WatermarkPalettes;
import app.gdt.watermark.feature.WSView.TiledWatermarkView;
import app.gdt.watermark.feature.WSView.PipView;
import app.gdt.watermark.feature.WSView.SeekBarProgressListener;
import app.gdt.watermark.feature.WSView.dialog.ColorPickerDialog;
import app.gdt.watermark.feature.WSView.dialog.ConfirmDialog;
import app.gdt.watermark.feature.WSView.scroll.TPScrollView;
import app.gdt.watermark.feature.WSView.seekbar.StartPointSeekBar;
import app.gdt.watermark.feature.WSView.sticker.StickerView;
import app.gdt.watermark.feature.WSView.transform.TextStyle;
import app.gdt.watermark.feature.WSView.transform.TransformOverlay;
import app.gdt.watermark.feature.create.ButtonLongPress;
import app.gdt.watermark.feature.signature.t.ColorEditAdapter;
import app.gdt.watermark.feature.signature.t.ColorSelectListener;
import app.gdt.watermark.feature.signature.t.ColorSquareAdapter;
import app.gdt.watermark.feature.signature.u.FontAdapter;
import app.gdt.watermark.feature.signature.v.GradientAdapter;
import app.gdt.watermark.feature.signature.v.GradientItem;
import app.gdt.watermark.feature.signature.w.LetterAdapter;
import app.gdt.watermark.feature.signature.palette.PaletteAdapter;
import app.gdt.watermark.feature.signature.palette.PaletteListener;
import app.gdt.watermark.feature.signature.palette.PaletteModel;
import app.gdt.watermark.storage.FileHelper;
import app.gdt.watermark.ads.BitmapCache;
import app.gdt.watermark.util.ImageUtils;
import app.gdt.watermark.util.MatrixUtils;
import app.gdt.watermark.util.UriUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * For canvas resizing to work, setMainCanvasView and setPipContainer must be called before
 * onCreateView, or initPreviewCanvas must be called again afterwards, because the snapshot objects
 * it creates are read by every resize. setCanvasContainer and setCanvasSize must follow before any
 * panel opens, and setActionListener before the edit or copy button is tapped.
 */
public class OptionFragment extends Fragment {

    /**
     * Every view field from here down is looked up in initComponentViews, so none of them can be
     * touched before onCreateView has run.
     */
    ImageButton alignLeftButton, alignCenterButton, alignRightButton, upperCaseButton, boldButton, underlineButton, italicButton;
    ImageButton toggleSubOptionButton;
    RelativeLayout editLayout, copyLayout;
    /**
     * Three independent sets of nudge buttons: one for the selected text, one for a normal sticker
     * and one for a decoration sticker. Each hold callback moves the item by moveStep pixels.
     */
    ButtonLongPress leftButton, topButton, rightButton, downButton;
    ButtonLongPress leftStickerButton, topStickerButton, rightStickerButton, downStickerButton;
    ButtonLongPress leftDecorationButton, topDecorationButton, rightDecorationButton, downDecorationButton;

    View subPanel;
    FrameLayout backSubMenuButton;
    LinearLayout textSubPanel;
    ConstraintLayout textControlsPanel;
    LinearLayout spacingPanel, opacityPanel, shadowPanel, borderPanel, curvePanel;
    RelativeLayout colorPanel;
    TPScrollView scrollView;

    TextView controlsTextView, fontTextView, colorTextView, opacityTextView, shadowTextView, borderTextView, backgroundTextView, curveTextView, spaceTextView;
    LinearLayout formatButton, fontsButton, colorButton, shadowButton, borderButton, backgroundButton, spaceButton, opacityTextButton;

    LinearLayout gradientTextColorButton, paletteTextColorButton, fillTextColorButton, textColorButton;
    LinearLayout gradientSubTextPanel, colorWordSubTextPanel;

    LinearLayout colorBackgroundButton, opacityBackgroundButton, gradientBackgroundButton, borderBackgroundButton, paddingBackgroundButton, roundBackgroundButton;
    LinearLayout gradientBackgroundSubPanel, opacityBackgroundSubPanel, borderBackgroundSubPanel, paddingBackgroundSubPanel, roundBackgroundSubPanel;

    ConstraintLayout stickerSubPanel, stickerNormalPanel;
    RelativeLayout stickerDecorationPanel;
    LinearLayout gradientDecorationButton, colorDecorationButton, opacityDecorationButton, positionDecorationButton;
    LinearLayout gradientSubDecorationPanel, opacitySubDecorationPanel;
    ConstraintLayout positionSubDecorationPanel;

    /**
     * Each plain SeekBar is used in a pair of places. A setup method turns progress into a model
     * value with ImageUtils.fromPercent(progress, low, high), and an update method turns the model
     * value back with ImageUtils.toPercent(value, low, high). The low and high bounds must stay
     * identical in both places, or reopening a panel moves the bar to the wrong spot.
     */
    SeekBar spacingSeekBar, lineHeightSeekBar, opacityTextSeekBar, blurShadowTextSeekBar, sizeBorderTextSeekBar, gradientAngleTextSeekBar;
    /**
     * The two shadow offset bars skip the percent mapping. Their raw value, limited by the range
     * set in initComponentViews, is written straight into shadowDx and shadowDy.
     */
    StartPointSeekBar offsetXShadowSeekBar, offsetYShadowSeekBar;
    SeekBar gradientAngleBackgroundSeekBar, opacityBackgroundSeekBar, sizeBorderBackgroundSeekBar, opacityBorderBackgroundSeekBar, paddingXBackgroundSeekBar, paddingYBackgroundSeekBar, roundBackgroundSeekBar;
    SeekBar opacityStickerSeekBar, hueStickerSeekBar, opacityDecorationSeekBar, angleGradientDecorationSeekBar;

    RecyclerView fontList, gradientColorTextList, colorTextList, paletteList, colorTextWordList, letterTextList, shadowColorList, borderColorList;
    RecyclerView colorBackgroundList, gradientBackgroundList, borderColorBackgroundList, colorDecorationList, gradientColorDecorationList;

    FontAdapter fontAdapter;
    List<Typeface> typefaces;
    GradientAdapter textGradientColorAdapter, gradientBackgroundAdapter, gradientColorDecorationAdapter;
    ColorSquareAdapter colorTextAdapter, colorBackgroundAdapter, colorDecorationAdapter;
    ColorEditAdapter colorTextWordAdapter, shadowColorAdapter, borderColorAdapter, borderColorBackgroundAdapter;
    PaletteAdapter paletteAdapter;
    LetterAdapter letterTextAdapter;

    /**
     * Built once per fragment and shared: colorListItems backs all seven color adapters and
     * gradientPresets backs all three gradient adapters. A saved position such as
     * fillColorPosition therefore indexes the same list that the reselecting adapter shows.
     */
    List<Integer> colorListItems = WatermarkPalettes.buildColorList();
    List<GradientItem> gradientPresets = WatermarkPalettes.buildGradientPresets();
    List<PaletteModel> paletteSchemes = WatermarkPalettes.buildColorSchemes();
    /**
     * The current selection. setSelectedSticker and setSelectedText leave at most one of the two
     * set. Most listeners below read the matching field directly, so the control only works while
     * an item of that kind is selected.
     */
    public StickerView selectedSticker = null;
    public TransformOverlay selectedText = null;

    /**
     * Injected by the host. mainCanvasView gates initPreviewCanvas and animateCanvasResize, and
     * canvasContainer holds the layer views that are nudged, reordered, deselected and deleted.
     */
    private PipView mainCanvasView;
    private ViewGroup canvasContainer;
    /**
     * Runs the delayed steps: setting a slid-out sub panel to GONE, scrolling the background row
     * after it slides in, and the deferred check in hidePanelsIfNothingSelected.
     */
    private Handler handler = new Handler();
    /**
     * Pixel length of 4 dp, computed in onCreateView. Each onHold call of a nudge button moves the
     * item by this much.
     */
    private int moveStep;
    private ActionListener actionListener;
    private View bottomLayerIndicator;
    private View topLayerIndicator;
    /**
     * Index inside canvasContainer of the selected layer, or -1 before any has been recorded.
     * updateLayerButtons writes it only while the layer indicators are set, and setLayerButtons
     * moves the child found at this index.
     */
    private int selectedLayerIndex = -1;
    /**
     * Main canvas matrix as it was just before the latest resize was applied.
     * applyCanvasMatrixToChildren inverts it to work out how far each layer has to move with the
     * image.
     */
    private Matrix previousCanvasMatrix;
    /**
     * Full canvas size from setCanvasSize. Every resize height is canvasHeight, or canvasHeight
     * minus a panel height.
     */
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Both panel heights are computed from 200 dp in onCreateView, so they are equal. They set how
     * far a panel slides and how much the canvas shrinks. The sticker paths also subtract
     * textPanelHeight, which only gives the right size because the two values match.
     */
    private float textPanelHeight;
    private int stickerPanelHeight;
    /**
     * True while the matching panel has been slid in. Opening one panel clears the other flag, and
     * the hide methods act only while their flag is true.
     */
    private boolean textSubPanelOpen;
    private boolean stickerSubPanelOpen;
    /**
     * Optional tiled overlay. Each use checks for null, so a host without an overlay can skip
     * setOverlayView.
     */
    private TiledWatermarkView overlayView;
    /**
     * Snapshot machinery created by initPreviewCanvas. pipBitmap and pipCanvas hold a
     * one-third-size drawing of the canvas, and previewView shows it inside pipContainer while a
     * resize animates.
     */
    private RelativeLayout pipContainer;
    private Bitmap pipBitmap;
    private Canvas pipCanvas;
    private PipView previewView;
    /**
     * Last height passed to animateCanvasResize. A call with the same target again is ignored. It
     * starts at 0.
     */
    int lastAnimatedTarget;
    /**
     * 0 while the option panel is expanded, otherwise the height that toggleSubPanel slid it down
     * by. While it is non-zero, resizeCanvas does nothing, because the canvas already has its full
     * height.
     */
    int subPanelOffset = 0;

    /**
     * Turns horizontal scrolling back on, since the opacity, border, padding and round buttons
     * switch it off when they open a sub panel. It then slides out whichever background sub panels
     * are showing.
     */
    private void hideBackgroundSubPanels() {
        scrollView.setCanScroll(true);
        hideIfVisible(colorBackgroundList);
        hideIfVisible(gradientBackgroundSubPanel);
        hideIfVisible(opacityBackgroundSubPanel);
        hideIfVisible(borderBackgroundSubPanel);
        hideIfVisible(paddingBackgroundSubPanel);
        hideIfVisible(roundBackgroundSubPanel);
    }

    /**
     * Slides out the gradient, fill color, palette and per-letter color panels of the text color
     * tab, whichever of them are showing.
     */
    private void hideTextColorSubPanels() {
        hideIfVisible(gradientSubTextPanel);
        hideIfVisible(colorTextList);
        hideIfVisible(paletteList);
        hideIfVisible(colorWordSubTextPanel);
    }

    /**
     * Slides out the four decoration sub panels, whichever of them are showing.
     */
    private void hideDecorationSubPanels() {
        hideIfVisible(gradientSubDecorationPanel);
        hideIfVisible(colorDecorationList);
        hideIfVisible(opacitySubDecorationPanel);
        hideIfVisible(positionSubDecorationPanel);
    }

    /**
     * Guarded by the flag, so a second call neither restarts the slide nor resizes the canvas
     * again. The panel stays VISIBLE and only moves out of view, and showStickerPanel relies on
     * that when it moves it back.
     */
    private void hideStickerPanel() {
        if (stickerSubPanelOpen) {
            stickerSubPanelOpen = false;
            // Snaps to the shown position with a zero-length animation first, so the slide always
            // starts from 0 even if an earlier animation has not finished.
            stickerSubPanel.animate().translationY(0.0F).setDuration(0L).start();
            stickerSubPanel.animate().translationY(stickerPanelHeight).setDuration(200L).start();
            // Grows the canvas back to full height. With canvasHeight 1600 and a panel height of
            // 550, the animation runs from 1050 to 1600. resizeCanvas drops it while the panel is
            // collapsed.
            resizeCanvas((int) (canvasHeight - textPanelHeight), canvasHeight);
        }
    }

    /**
     * Text counterpart of hideStickerPanel. It slides textSubPanel down by textPanelHeight and
     * grows the canvas by the same amount, only while textSubPanelOpen is set.
     */
    private void hideTextPanel() {
        if (textSubPanelOpen) {
            textSubPanelOpen = false;
            textSubPanel.animate().translationY(0.0F).setDuration(0L).start();
            textSubPanel.animate().translationY(textPanelHeight).setDuration(200L).start();
            resizeCanvas((int) (canvasHeight - textPanelHeight), canvasHeight);
        }
    }

    /**
     * Seven background bars, each writing one field of selectedText.style and then rebuilding the
     * text through updateTextSticker. The bounds match their readers: angle 0 to 180 in
     * updateGradientBackground, alpha 20 to 255 in updateOpacityBackground, width 1 to 8 and alpha
     * 20 to 255 in updateBorderBackground, margins 15 to 60 in updatePaddingBackground, and radius
     * 0 to 90 in updateRoundBackground.
     */
    private void setupBackgroundSeekBars() {
        gradientAngleBackgroundSeekBar.setOnSeekBarChangeListener(new SeekBarProgressListener() {
            @Override
            public void onProgressUpdate(int progress, boolean fromUser) {
                // Only changes reported with fromUser true reach the style. Progress set from code
                // by the update methods comes with fromUser false and leaves the model alone.
                if (fromUser) {
                    selectedText.style.backgroundGradientAngle = ImageUtils.fromPercent(progress, 0.0F, 180.0F);
                    updateTextSticker();
                }
            }
        });
        opacityBackgroundSeekBar.setOnSeekBarChangeListener(new SeekBarProgressListener() {
            @Override
            public void onProgressUpdate(int progress, boolean fromUser) {
                if (fromUser) {
                    // The float result is cast to int, so any fraction is truncated toward zero
                    // before it is stored as an alpha.
                    selectedText.style.backgroundAlpha = (int) ImageUtils.fromPercent(progress, 20.0F, 255.0F);
                    updateTextSticker();
                }
            }
        });
        sizeBorderBackgroundSeekBar.setOnSeekBarChangeListener(new SeekBarProgressListener() {
            @Override
            public void onProgressUpdate(int progress, boolean fromUser) {
                if (fromUser) {
                    selectedText.style.borderWidth = ImageUtils.fromPercent(progress, 1.0F, 8.0F);
                    updateTextSticker();
                }
            }
        });
        opacityBorderBackgroundSeekBar.setOnSeekBarChangeListener(new SeekBarProgressListener() {
            @Override
            public void onProgressUpdate(int progress, boolean fromUser) {
                if (fromUser) {
                    selectedText.style.borderAlpha = (int) ImageUtils.fromPercent(progress, 20.0F, 255.0F);
                    updateTextSticker();
                }
            }
        });
        paddingXBackgroundSeekBar.setOnSeekBarChangeListener(new SeekBarProgressListener() {
            @Override
            public void onProgressUpdate(int progress, boolean fromUser) {
                if (fromUser) {
                    // The X and Y margins use the same 15 to 60 bounds, and
                    // updatePaddingBackground reads both back with those bounds.
                    selectedText.style.marginX = (int) ImageUtils.fromPercent(progress, 15.0F, 60.0F);
                    updateTextSticker();
                }
            }
        });
        paddingYBackgroundSeekBar.setOnSeekBarChangeListener(new SeekBarProgressListener() {
            @Override
            public void onProgressUpdate(int progress, boolean fromUser) {
                if (fromUser) {
                    selectedText.style.marginY = (int) ImageUtils.fromPercent(progress, 15.0F, 60.0F);
                    updateTextSticker();
                }
            }
        });
        roundBackgroundSeekBar.setOnSeekBarChangeListener(new SeekBarProgressListener() {
            @Override
            public void onProgressUpdate(int progress, boolean fromUser) {
                if (fromUser) {
                    selectedText.style.cornerRadius = ImageUtils.fromPercent(progress, 0.0F, 90.0F);
                    updateTextSticker();
                }
            }
        });
    }

    /**
     * Text outline width, mapped from 2 to 15 and read back with the same bounds in
     * updateBorderText. The outline color comes separately from borderColorList.
     */
    private void setupBorderTextSeekBar() {
        sizeBorderTextSeekBar.setOnSeekBarChangeListener(new SeekBarProgressListener() {
            @Override
            public void onProgressUpdate(int progress, boolean fromUser) {
                if (fromUser) {
                    selectedText.style.strokeWidth = ImageUtils.fromPercent(progress, 2.0F, 15.0F);
                    updateTextSticker();
                }
            }
        });
    }

    /**
     * Fill gradient angle, 0 to 180, paired with updateGradientText. This listener checks
     * selectedText for null, so dragging it with nothing selected is ignored.
     */
    private void setupTextGradientSeekBar() {
        gradientAngleTextSeekBar.setOnSeekBarChangeListener(new SeekBarProgressListener() {
            @Override
            public void onProgressUpdate(int progress, boolean fromUser) {
                if (fromUser) {
                    if (selectedText != null) {
                        selectedText.style.gradientAngle = ImageUtils.fromPercent(progress, 0.0F, 180.0F);
                        updateTextSticker();
                    }
                }
            }
        });
    }

    /**
     * Decoration sticker bars. The opacity bar maps 20 to 255 here and in updateOpacityDecoration.
     * The normal sticker opacity bar maps 0 to 255 for the same getBitmapAlpha value, so the two
     * bars show the same alpha at different positions.
     */
    private void setupDecorationSeekBars() {
        opacityDecorationSeekBar.setOnSeekBarChangeListener(new SeekBarProgressListener() {
            @Override
            public void onProgressUpdate(int progress, boolean fromUser) {
                if (fromUser) {
                    selectedSticker.setBitmapAlpha((int) ImageUtils.fromPercent(progress, 20.0F, 255.0F));
                }
            }
        });
        angleGradientDecorationSeekBar.setOnSeekBarChangeListener(new SeekBarProgressListener() {
            @Override
            public void onProgressUpdate(int progress, boolean fromUser) {
                if (fromUser) {
                    // The angle is written straight to the sticker field and followed by
                    // invalidate. updateGradientDecoration reads it back with the same 0 to 180
                    // bounds.
                    selectedSticker.gradientAngle = ImageUtils.fromPercent(progress, 0.0F, 180.0F);
                    selectedSticker.invalidate();
                }
            }
        });
    }

    /**
     * Gradient grid for the text background, five columns wide. onPositionSelected only records
     * the index so updateGradientBackground can reselect it later. onGradientSelected applies the
     * preset, and a sentinel preset clears the background gradient.
     */
    private void initGradientBackground() {
        gradientBackgroundAdapter = new GradientAdapter(gradientPresets);
        gradientBackgroundAdapter.setListener(new GradientAdapter.GradientSelectListener() {
            @Override
            public void onPositionSelected(int position) {
                // Stores only the index. The visible change comes from onGradientSelected.
                selectedText.style.backgroundGradientPosition = position;
            }

            @Override
            public void onGradientSelected(GradientItem item) {
                // the item with id 23 removes the gradient
                GradientItem gradient = item.startColor == 23 ? null : item;
                selectedText.style.setBackgroundGradient(gradient);
                updateTextSticker();
            }
        });
        gradientBackgroundList.setLayoutManager(new GridLayoutManager(getContext(), 5, GridLayoutManager.VERTICAL, false));
        gradientBackgroundList.setAdapter(gradientBackgroundAdapter);
    }

    /**
     * Whole-text opacity, 20 to 255, read back with the same bounds in updateOpacityText.
     */
    private void setupOpacityTextSeekBar() {
        opacityTextSeekBar.setOnSeekBarChangeListener(new SeekBarProgressListener() {
            @Override
            public void onProgressUpdate(int progress, boolean fromUser) {
                if (fromUser) {
                    selectedText.style.alpha = (int) ImageUtils.fromPercent(progress, 20.0F, 255.0F);
                    updateTextSticker();
                }
            }
        });
    }

    /**
     * Five-column color grid for the text background. Choosing none applies color 0, an item tap
     * records backgroundColorPosition for reselection, and the picker entry opens
     * ColorPickerDialog as target 27, seeded with the current background color.
     */
    private void initColorBackground() {
        colorBackgroundAdapter = new ColorSquareAdapter(colorListItems);
        colorBackgroundAdapter.setListener(new ColorSelectListener() {
            @Override
            public void onNoneSelected() {
                applyBackgroundColor(0);
            }

            @Override
            public void onItemSelected(int position) {
                selectedText.style.backgroundColorPosition = position;
            }

            @Override
            public void onPickerSelected() {
                showColorPicker(27);
            }

            @Override
            public void onColorSelected(int color) {
                applyBackgroundColor(color);
            }
        });
        colorBackgroundList.setLayoutManager(new GridLayoutManager(getContext(), 5, GridLayoutManager.VERTICAL, false));
        colorBackgroundList.setAdapter(colorBackgroundAdapter);
    }

    /**
     * The blur bar passes its bounds high first (100, then 70), and updateShadow passes toPercent
     * the same order. Both calls must change together. The offset listeners have no fromUser flag,
     * so they write every value the bar reports.
     */
    private void setupShadowSeekBars() {
        blurShadowTextSeekBar.setOnSeekBarChangeListener(new SeekBarProgressListener() {
            @Override
            public void onProgressUpdate(int progress, boolean fromUser) {
                if (fromUser) {
                    selectedText.style.shadowRadius = (int) ImageUtils.fromPercent(progress, 100.0F, 70.0F);
                    updateTextSticker();
                }
            }
        });
        offsetXShadowSeekBar.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(StartPointSeekBar bar) {}

            @Override
            public void onProgressChanged(StartPointSeekBar bar, long value) {
                // The long value is narrowed to int and stored on each reported change. Progress
                // set from code by updateShadow passes through here too if the bar reports it.
                selectedText.style.shadowDx = (int) value;
                updateTextSticker();
            }

            @Override
            public void onStopTrackingTouch(StartPointSeekBar bar) {}
        });
        offsetYShadowSeekBar.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(StartPointSeekBar bar) {}

            @Override
            public void onProgressChanged(StartPointSeekBar bar, long value) {
                selectedText.style.shadowDy = (int) value;
                updateTextSticker();
            }

            @Override
            public void onStopTrackingTouch(StartPointSeekBar bar) {}
        });
    }

    /**
     * Horizontal color row for the border of the text background box, stored in style.borderColor.
     * The picker opens as target 30. The text outline color is a separate field, strokeColor,
     * handled by initBorderColor.
     */
    private void initBorderColorBackground() {
        borderColorBackgroundAdapter = new ColorEditAdapter(colorListItems);
        borderColorBackgroundAdapter.setListener(new ColorSelectListener() {
            @Override
            public void onNoneSelected() {
                applyBorderBackgroundColor(0);
            }

            @Override
            public void onItemSelected(int position) {
                selectedText.style.borderBackgroundColorPosition = position;
            }

            @Override
            public void onPickerSelected() {
                showColorPicker(30);
            }

            @Override
            public void onColorSelected(int color) {
                applyBorderBackgroundColor(color);
            }
        });
        borderColorBackgroundList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        borderColorBackgroundList.setAdapter(borderColorBackgroundAdapter);
    }

    /**
     * Letter spacing is mapped from -0.2 to 0.6 and line spacing from -20 to 100. updateSpacing
     * reads both back with the same bounds.
     */
    private void setupSpacingSeekBars() {
        spacingSeekBar.setOnSeekBarChangeListener(new SeekBarProgressListener() {
            @Override
            public void onProgressUpdate(int progress, boolean fromUser) {
                if (fromUser) {
                    selectedText.style.letterSpacing = ImageUtils.fromPercent(progress, -0.2F, 0.6F);
                    updateTextSticker();
                }
            }
        });
        lineHeightSeekBar.setOnSeekBarChangeListener(new SeekBarProgressListener() {
            @Override
            public void onProgressUpdate(int progress, boolean fromUser) {
                if (fromUser) {
                    selectedText.style.lineSpacing = ImageUtils.fromPercent(progress, -20.0F, 100.0F);
                    updateTextSticker();
                }
            }
        });
    }

    /**
     * Five-column color grid for a decoration sticker. Unlike the text grids it works on
     * selectedSticker, storing colorPosition and applying through setColorFill. The picker opens
     * as target 29.
     */
    private void initColorDecoration() {
        colorDecorationAdapter = new ColorSquareAdapter(colorListItems);
        colorDecorationAdapter.setListener(new ColorSelectListener() {
            @Override
            public void onNoneSelected() {
                applyDecorationColor(0);
            }

            @Override
            public void onItemSelected(int position) {
                selectedSticker.colorPosition = position;
            }

            @Override
            public void onPickerSelected() {
                showColorPicker(29);
            }

            @Override
            public void onColorSelected(int color) {
                applyDecorationColor(color);
            }
        });
        colorDecorationList.setLayoutManager(new GridLayoutManager(getContext(), 5, GridLayoutManager.VERTICAL, false));
        colorDecorationList.setAdapter(colorDecorationAdapter);
    }

    /**
     * Controls of the normal sticker panel. Opacity and hue check that a sticker is selected. Hue
     * is mapped from 0 to 180 and read back from getHueValues with the same bounds in
     * updateStickerSeekBars.
     */
    private void setupStickerControls() {
        opacityStickerSeekBar.setOnSeekBarChangeListener(new SeekBarProgressListener() {
            @Override
            public void onProgressUpdate(int progress, boolean fromUser) {
                if (fromUser && selectedSticker != null) {
                    // This sticker bar maps progress onto 0 to 255, the pair updateStickerSeekBars
                    // converts back with.
                    int alpha = (int) ImageUtils.fromPercent(progress, 0.0F, 255.0F);
                    selectedSticker.setBitmapAlpha(alpha);
                }
            }
        });
        hueStickerSeekBar.setOnSeekBarChangeListener(new SeekBarProgressListener() {
            @Override
            public void onProgressUpdate(int progress, boolean fromUser) {
                if (fromUser) {
                    if (selectedSticker != null) {
                        selectedSticker.setHue((int) ImageUtils.fromPercent(progress, 0.0F, 180.0F));
                    }
                }
            }
        });
        // Nudge buttons: negative steps move left or up and positive steps move right or down,
        // moveStep pixels per onHold call. Releasing does nothing, so movement stops when the hold
        // callbacks stop.
        leftStickerButton.setClickListener(new ButtonLongPress.PressListener() {
            @Override
            public void onRelease() {}

            @Override
            public void onHold() {
                if (selectedSticker != null) {
                    selectedSticker.translateX(-moveStep);
                }
            }
        });
        topStickerButton.setClickListener(new ButtonLongPress.PressListener() {
            @Override
            public void onRelease() {}

            @Override
            public void onHold() {
                if (selectedSticker != null) {
                    selectedSticker.translateY(-moveStep);
                }
            }
        });
        rightStickerButton.setClickListener(new ButtonLongPress.PressListener() {
            @Override
            public void onRelease() {}

            @Override
            public void onHold() {
                if (selectedSticker != null) {
                    selectedSticker.translateX(moveStep);
                }
            }
        });
        downStickerButton.setClickListener(new ButtonLongPress.PressListener() {
            @Override
            public void onRelease() {}

            @Override
            public void onHold() {
                if (selectedSticker != null) {
                    selectedSticker.translateY(moveStep);
                }
            }
        });
    }

    /**
     * Hides the back button at once, slides the view 200 dp down over 200 ms from a snapped start
     * of 0, and only then sets it GONE. Until that delayed step runs, isVisible still reports the
     * view as showing.
     */
    private void hideSubPanel(View view) {
        int offset = ImageUtils.dpToPx(getContext(), 200.0F);
        backSubMenuButton.setVisibility(View.INVISIBLE);
        view.animate().translationY(0.0F).setDuration(0L).start();
        view.animate().translationY(offset).setDuration(200L).start();
        // Posted with the same 200 ms as the slide, so the view leaves the layout only after it
        // has moved out of sight.
        handler.postDelayed(() -> view.setVisibility(View.GONE), 200L);
    }

    /**
     * Horizontal color row for the text shadow. Choosing none writes shadowColor 0 directly, the
     * same result as applyShadowColor(0). The picker opens as target 24.
     */
    private void initShadowColor() {
        shadowColorAdapter = new ColorEditAdapter(colorListItems);
        shadowColorAdapter.setListener(new ColorSelectListener() {
            @Override
            public void onNoneSelected() {
                selectedText.style.shadowColor = 0;
                updateTextSticker();
            }

            @Override
            public void onItemSelected(int position) {
                selectedText.style.shadowColorPosition = position;
            }

            @Override
            public void onPickerSelected() {
                showColorPicker(24);
            }

            @Override
            public void onColorSelected(int color) {
                applyShadowColor(color);
            }
        });
        shadowColorList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        shadowColorList.setAdapter(shadowColorAdapter);
    }

    // Loads the user's imported fonts first, then the bundled ones from assets.
    private List<Typeface> loadTypefaces() {
        List<Typeface> list = new ArrayList<>();
        try {
            // Reads the same font folder that copyFontIfNew writes to, so fonts imported earlier
            // appear again on the next start. listFiles returns null when the folder does not
            // exist yet, and the null test skips the loop.
            File[] files = new File(getActivity().getFilesDir().getAbsolutePath() + "/font").listFiles();
            if (files != null) {
                for (File file : files) {
                    try {
                        list.add(Typeface.createFromFile(file));
                    } catch (Exception e) {
                        // unreadable font files are skipped
                    }
                }
            }
            // Bundled fonts come after the imported ones. An IOException from listing the assets
            // lands in the outer catch and returns whatever was loaded up to that point.
            String[] names = getActivity().getAssets().list("font");
            if (names.length > 0) {
                for (String name : names) {
                    list.add(Typeface.createFromAsset(getActivity().getAssets(), "font/" + name));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Binds each view field from the inflated layout. Most plain SeekBars get a black track and a
     * white thumb, while the StartPointSeekBar offset bars get a range instead. It must run before
     * any init or setup method in onCreateView, because all of them dereference these fields.
     */
    private void initComponentViews(View view) {
        subPanel = view.findViewById(R.id.llSub);
        textSubPanel = view.findViewById(R.id.llSubText);
        controlsTextView = view.findViewById(R.id.tvControls);
        fontTextView = view.findViewById(R.id.tvFont);
        colorTextView = view.findViewById(R.id.tvColor);
        shadowTextView = view.findViewById(R.id.tvShadow);
        borderTextView = view.findViewById(R.id.tvBorder);
        opacityTextView = view.findViewById(R.id.tvOpacity);
        backgroundTextView = view.findViewById(R.id.tvBackground);
        curveTextView = view.findViewById(R.id.tvCurve);
        spaceTextView = view.findViewById(R.id.tvSpace);
        formatButton = view.findViewById(R.id.layout_format);
        fontsButton = view.findViewById(R.id.layout_fonts);
        colorButton = view.findViewById(R.id.layout_color);
        shadowButton = view.findViewById(R.id.layout_shadow);
        borderButton = view.findViewById(R.id.layout_border);
        opacityTextButton = view.findViewById(R.id.layout_opacity);
        backgroundButton = view.findViewById(R.id.layout_background);
        spaceButton = view.findViewById(R.id.layout_spacing);
        leftButton = view.findViewById(R.id.btnLeft);
        topButton = view.findViewById(R.id.btnTop);
        rightButton = view.findViewById(R.id.btnRight);
        downButton = view.findViewById(R.id.btnDown);
        TextView editTextView = view.findViewById(R.id.tvEdit);
        TextView copyTextView = view.findViewById(R.id.tvCopy);
        editLayout = view.findViewById(R.id.layout_edit);
        copyLayout = view.findViewById(R.id.layout_copy);
        alignLeftButton = view.findViewById(R.id.btnAlignLeft);
        alignCenterButton = view.findViewById(R.id.btnAlignCenter);
        alignRightButton = view.findViewById(R.id.btnAlignRight);
        upperCaseButton = view.findViewById(R.id.btnUpper);
        boldButton = view.findViewById(R.id.btnBold);
        underlineButton = view.findViewById(R.id.btnUnder);
        italicButton = view.findViewById(R.id.btnItalic);
        textControlsPanel = view.findViewById(R.id.llControlsText);
        fontList = view.findViewById(R.id.reFont);
        colorPanel = view.findViewById(R.id.llColorText);
        gradientTextColorButton = view.findViewById(R.id.llGradientTextColor);
        paletteTextColorButton = view.findViewById(R.id.llPaletteTextColor);
        fillTextColorButton = view.findViewById(R.id.llColorTextColor);
        textColorButton = view.findViewById(R.id.llTextColorText);
        spacingPanel = view.findViewById(R.id.llSpacing);
        shadowPanel = view.findViewById(R.id.llShadow);
        shadowColorList = view.findViewById(R.id.reColorShadow);
        opacityPanel = view.findViewById(R.id.llOpacity);
        borderPanel = view.findViewById(R.id.llBorder);
        borderColorList = view.findViewById(R.id.reColorBorder);
        scrollView = view.findViewById(R.id.llBackgroundText);
        curvePanel = view.findViewById(R.id.llCurve);
        spacingSeekBar = view.findViewById(R.id.sbSpacing);
        // SRC_IN paints the filter color only where the drawable already has pixels, which
        // recolors the track and thumb while keeping their shapes.
        spacingSeekBar.getProgressDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        spacingSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        lineHeightSeekBar = view.findViewById(R.id.sbLineHeight);
        lineHeightSeekBar.getProgressDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        lineHeightSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        opacityTextSeekBar = view.findViewById(R.id.sbOpacityText);
        opacityTextSeekBar.getProgressDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        opacityTextSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        blurShadowTextSeekBar = view.findViewById(R.id.sbBlurShadowText);
        blurShadowTextSeekBar.getProgressDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        blurShadowTextSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        offsetXShadowSeekBar = view.findViewById(R.id.sbOffsetXShadowText);
        // Both shadow offset bars cover -20 to 20. The listeners store these values unchanged, so
        // this range is also the range of shadowDx and shadowDy.
        offsetXShadowSeekBar.setRange(-20.0, 20.0);
        offsetYShadowSeekBar = view.findViewById(R.id.sbOffsetYShadowText);
        offsetYShadowSeekBar.setRange(-20.0, 20.0);
        sizeBorderTextSeekBar = view.findViewById(R.id.sbSizeBorderText);
        sizeBorderTextSeekBar.getProgressDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        sizeBorderTextSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        backSubMenuButton = view.findViewById(R.id.btnBackSubMenu);
        gradientColorTextList = view.findViewById(R.id.reGradientColorText);
        gradientSubTextPanel = view.findViewById(R.id.llGradientSubText);
        gradientAngleTextSeekBar = view.findViewById(R.id.sbAngleGradientText);
        gradientAngleTextSeekBar.getProgressDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        gradientAngleTextSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        colorTextList = view.findViewById(R.id.reColorText);
        paletteList = view.findViewById(R.id.rePalette);
        colorWordSubTextPanel = view.findViewById(R.id.llColorWordSubText);
        colorBackgroundList = view.findViewById(R.id.reColorBackground);
        colorBackgroundButton = view.findViewById(R.id.llColorBackground);
        opacityBackgroundButton = view.findViewById(R.id.llOpacityBackground);
        gradientBackgroundButton = view.findViewById(R.id.llGradientBackground);
        borderBackgroundButton = view.findViewById(R.id.llBorderBackground);
        paddingBackgroundButton = view.findViewById(R.id.llPaddingBackground);
        roundBackgroundButton = view.findViewById(R.id.llRoundBackground);
        gradientBackgroundSubPanel = view.findViewById(R.id.llGradientSubBackground);
        gradientBackgroundList = view.findViewById(R.id.reGradientBackground);
        gradientAngleBackgroundSeekBar = view.findViewById(R.id.sbAngleGradientBackground);
        gradientAngleBackgroundSeekBar.getProgressDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        gradientAngleBackgroundSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        opacityBackgroundSubPanel = view.findViewById(R.id.llOpacitySubBackground);
        opacityBackgroundSeekBar = view.findViewById(R.id.sbOpacityBackground);
        opacityBackgroundSeekBar.getProgressDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        opacityBackgroundSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        borderBackgroundSubPanel = view.findViewById(R.id.llBorderSubBackground);
        borderColorBackgroundList = view.findViewById(R.id.reColorBorderBackground);
        sizeBorderBackgroundSeekBar = view.findViewById(R.id.sbSizeBorderBackground);
        sizeBorderBackgroundSeekBar.getProgressDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        sizeBorderBackgroundSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        opacityBorderBackgroundSeekBar = view.findViewById(R.id.sbOpacityBorderBackground);
        opacityBorderBackgroundSeekBar.getProgressDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        opacityBorderBackgroundSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        paddingBackgroundSubPanel = view.findViewById(R.id.llPaddingSubBackground);
        paddingXBackgroundSeekBar = view.findViewById(R.id.sbPaddingXBackground);
        paddingXBackgroundSeekBar.getProgressDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        paddingXBackgroundSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        paddingYBackgroundSeekBar = view.findViewById(R.id.sbPaddingYBackground);
        paddingYBackgroundSeekBar.getProgressDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        paddingYBackgroundSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        roundBackgroundSubPanel = view.findViewById(R.id.llRoundSubBackground);
        roundBackgroundSeekBar = view.findViewById(R.id.sbRoundBackground);
        roundBackgroundSeekBar.getProgressDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        roundBackgroundSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        colorTextWordList = view.findViewById(R.id.reColorTextWord);
        letterTextList = view.findViewById(R.id.reLetterText);
        leftStickerButton = view.findViewById(R.id.btnLeftSticker);
        topStickerButton = view.findViewById(R.id.btnTopSticker);
        rightStickerButton = view.findViewById(R.id.btnRightSticker);
        downStickerButton = view.findViewById(R.id.btnDownSticker);
        stickerNormalPanel = view.findViewById(R.id.llSubStickerNormal);
        stickerDecorationPanel = view.findViewById(R.id.llSubStickerDecoration);
        gradientDecorationButton = view.findViewById(R.id.llGradientDecoration);
        colorDecorationButton = view.findViewById(R.id.llColorDecoration);
        gradientSubDecorationPanel = view.findViewById(R.id.llGradientSubDecoration);
        colorDecorationList = view.findViewById(R.id.reColorDecoration);
        gradientColorDecorationList = view.findViewById(R.id.reGradientColorDecoration);
        angleGradientDecorationSeekBar = view.findViewById(R.id.sbAngleGradientDecoration);
        angleGradientDecorationSeekBar.getProgressDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        angleGradientDecorationSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        colorDecorationList = view.findViewById(R.id.reColorDecoration);
        opacityDecorationButton = view.findViewById(R.id.llOpacityDecoration);
        positionDecorationButton = view.findViewById(R.id.llPositionDecoration);
        opacitySubDecorationPanel = view.findViewById(R.id.llOpacitySubDecoration);
        opacityDecorationSeekBar = view.findViewById(R.id.sbOpacityDecoration);
        opacityDecorationSeekBar.getProgressDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        opacityDecorationSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        positionSubDecorationPanel = view.findViewById(R.id.llPositionSubDecoration);
        leftDecorationButton = view.findViewById(R.id.btnLeftDecoration);
        rightDecorationButton = view.findViewById(R.id.btnRightDecoration);
        topDecorationButton = view.findViewById(R.id.btnTopDecoration);
        downDecorationButton = view.findViewById(R.id.btnDownDecoration);
        opacityStickerSeekBar = view.findViewById(R.id.sbOpacitySticker);
        opacityStickerSeekBar.getProgressDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        opacityStickerSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        hueStickerSeekBar = view.findViewById(R.id.sbHueSticker);
        hueStickerSeekBar.getProgressDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        hueStickerSeekBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        toggleSubOptionButton = view.findViewById(R.id.btnToggleSubOption);
        stickerSubPanel = view.findViewById(R.id.llSubSticker);
    }

    /**
     * Six-column grid for the plain text fill. The tapped position is kept in fillColorPosition
     * for updateColorText, and the picker opens as target 26, seeded with getFillColor.
     */
    private void initColorText() {
        colorTextAdapter = new ColorSquareAdapter(colorListItems);
        colorTextAdapter.setListener(new ColorSelectListener() {
            @Override
            public void onNoneSelected() {
                // Clearing text color sets white, whereas the other color lists clear with 0.
                applyTextColor(Color.WHITE);
            }

            @Override
            public void onItemSelected(int position) {
                // Stores only the index. The color itself arrives through onColorSelected or
                // onNoneSelected.
                selectedText.style.fillColorPosition = position;
            }

            @Override
            public void onPickerSelected() {
                showColorPicker(26);
            }

            @Override
            public void onColorSelected(int color) {
                applyTextColor(color);
            }
        });
        colorTextList.setLayoutManager(new GridLayoutManager(getContext(), 6, GridLayoutManager.VERTICAL, false));
        colorTextList.setAdapter(colorTextAdapter);
    }

    /**
     * The back button closes all open sub panels in the text color, background and decoration
     * groups, whichever is showing. The toggle button collapses or expands the whole option panel.
     */
    private void setupSubMenuButtons() {
        backSubMenuButton.setOnClickListener(view -> {
            hideTextColorSubPanels();
            hideBackgroundSubPanels();
            hideDecorationSubPanels();
        });
        toggleSubOptionButton.setOnClickListener(view -> toggleSubPanel());
    }

    /**
     * Only VISIBLE counts. INVISIBLE and GONE both return false.
     */
    private boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Horizontal color row for individual letters. A color applies to the letters currently
     * selected in letterTextAdapter, and none clears them all. onItemSelected keeps no position,
     * so no entry is reselected when the panel reopens. The picker opens as target 28 and starts
     * from white.
     */
    private void initColorTextWord() {
        colorTextWordAdapter = new ColorEditAdapter(colorListItems);
        colorTextWordAdapter.setListener(new ColorSelectListener() {
            @Override
            public void onNoneSelected() {
                applyLetterColor(0);
            }

            @Override
            public void onItemSelected(int position) {}

            @Override
            public void onPickerSelected() {
                showColorPicker(28);
            }

            @Override
            public void onColorSelected(int color) {
                applyLetterColor(color);
            }
        });
        colorTextWordList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        colorTextWordList.setAdapter(colorTextWordAdapter);
    }

    /**
     * Resets the text tabs in a fixed order: all labels white, all tab panels and the back button
     * hidden, then any open sub panel slid out. Each tab handler then highlights one label and
     * shows one panel.
     */
    private void resetTextMenu() {
        resetTabColors();
        hideTextMenuPanels();
        hideTextColorSubPanels();
        hideBackgroundSubPanels();
        hideDecorationSubPanels();
    }

    private void initFontData() {
        // Imported fonts come first, then bundled ones. After the entry inserted at index 0, each
        // font sits one place later than in loadTypefaces. fontPosition indexes this list with
        // that entry included.
        typefaces = loadTypefaces();
        // the first entry opens the file picker to import a font
        typefaces.add(0, null);
        fontAdapter = new FontAdapter(typefaces);
        fontAdapter.setListener(new FontAdapter.FontSelectListener() {
            @Override
            public void onPositionSelected(int position) {
                if (selectedText != null) {
                    // Records the grid position so updateFont can reselect it. It is ignored while
                    // no text is selected.
                    selectedText.style.fontPosition = position;
                }
            }

            @Override
            public void onFontSelected(Typeface typeface) {
                if (selectedText != null) {
                    if (typeface != null) {
                        selectedText.style.typeface = typeface;
                        updateTextSticker();
                    } else {
                        // ACTION_GET_CONTENT with any MIME type lets the user pick any file. The
                        // font extension is checked only when the result comes back to
                        // addFontFromPath.
                        Intent intent = new Intent();
                        intent.setType("*/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        try {
                            // Launched from the fragment, so the result comes to this fragment's
                            // onActivityResult, which must test the same request code, 989.
                            startActivityForResult(Intent.createChooser(intent, "Chose your font"), 989);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), "there are no explorer application installed", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        fontList.setLayoutManager(new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false));
        fontList.setAdapter(fontAdapter);
    }

    /**
     * A MULTIPLY filter with white leaves the icon colors unchanged, which is how a button is
     * shown as not selected.
     */
    private void resetAlignButtons() {
        alignLeftButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.white),
                PorterDuff.Mode.MULTIPLY);
        alignCenterButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.white),
                PorterDuff.Mode.MULTIPLY);
        alignRightButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.white),
                PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Reverse of hideSubPanel. It makes the view VISIBLE, snaps it 200 dp down and slides it up to
     * 0 over 200 ms, and shows the back button so the sub panel can be closed.
     */
    private void showSubPanel(View view) {
        int offset = ImageUtils.dpToPx(getContext(), 200.0F);
        backSubMenuButton.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
        view.animate().translationY(offset).setDuration(0L).start();
        view.animate().translationY(0.0F).setDuration(200L).start();
    }

    /**
     * Five-column gradient grid for a decoration sticker. The position is stored on the sticker
     * for updateGradientDecoration, and the same sentinel preset passes null to setGradientModel
     * to clear the gradient.
     */
    private void initGradientDecoration() {
        gradientColorDecorationAdapter = new GradientAdapter(gradientPresets);
        gradientColorDecorationAdapter.setListener(new GradientAdapter.GradientSelectListener() {
            @Override
            public void onPositionSelected(int position) {
                selectedSticker.gradientPosition = position;
            }

            @Override
            public void onGradientSelected(GradientItem item) {
                GradientItem gradient = item.startColor == 23 ? null : item;
                selectedSticker.setGradientModel(gradient);
            }
        });
        gradientColorDecorationList.setLayoutManager(new GridLayoutManager(getContext(), 5, GridLayoutManager.VERTICAL, false));
        gradientColorDecorationList.setAdapter(gradientColorDecorationAdapter);
    }

    /**
     * Sets all nine text tab labels to white. The tab handlers call this through resetTextMenu
     * before highlighting the tapped tab.
     */
    private void resetTabColors() {
        controlsTextView.setTextColor(getResources().getColor(R.color.white));
        fontTextView.setTextColor(getResources().getColor(R.color.white));
        colorTextView.setTextColor(getResources().getColor(R.color.white));
        shadowTextView.setTextColor(getResources().getColor(R.color.white));
        borderTextView.setTextColor(getResources().getColor(R.color.white));
        opacityTextView.setTextColor(getResources().getColor(R.color.white));
        backgroundTextView.setTextColor(getResources().getColor(R.color.white));
        spaceTextView.setTextColor(getResources().getColor(R.color.white));
        curveTextView.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Asks before deleting. Confirming removes the given view from canvasContainer and hides the
     * whole option panel, and Cancel only dismisses. While the activity is missing or finishing,
     * the dialog is not shown and nothing is removed.
     */
    private void showDeleteDialog(View view) {
        ConfirmDialog dialog = ConfirmDialog.createConfirmDialog(getContext());
        dialog.setMessageText("Action can not revert.\nAre you sure you want to delete?");
        dialog.setCancelButton("Cancel", v -> dialog.dismiss());
        dialog.setOkButton("Delete", v -> {
            dialog.dismiss();
            canvasContainer.removeView(view);
            subPanel.setVisibility(View.INVISIBLE);
        });
        if (getActivity() != null && !getActivity().isFinishing()) {
            dialog.showSafely();
        }
    }

    /**
     * Six-column gradient grid for the text fill. onPositionSelected records fillGradientPosition
     * for reselection, and onGradientSelected applies the preset or clears the fill gradient for
     * the sentinel preset, then rebuilds the text.
     */
    private void initGradientText() {
        textGradientColorAdapter = new GradientAdapter(gradientPresets);
        textGradientColorAdapter.setListener(new GradientAdapter.GradientSelectListener() {
            @Override
            public void onPositionSelected(int position) {
                selectedText.style.fillGradientPosition = position;
            }

            @Override
            public void onGradientSelected(GradientItem item) {
                if (item.startColor == 23) {
                    selectedText.style.setFillGradient(null);
                } else {
                    selectedText.style.setFillGradient(item);
                }
                updateTextSticker();
            }
        });
        gradientColorTextList.setLayoutManager(new GridLayoutManager(getContext(), 6, GridLayoutManager.VERTICAL, false));
        gradientColorTextList.setAdapter(textGradientColorAdapter);
    }

    private void showStickerPanel() {
        if (selectedSticker != null) {
            // A decoration sticker and a normal sticker share this panel slot. Only the matching
            // inner panel is made visible.
            if (selectedSticker.isDecoration) {
                stickerDecorationPanel.setVisibility(View.VISIBLE);
                stickerNormalPanel.setVisibility(View.INVISIBLE);
            } else {
                stickerDecorationPanel.setVisibility(View.INVISIBLE);
                stickerNormalPanel.setVisibility(View.VISIBLE);
            }
            stickerSubPanelOpen = true;
            // The text panel is hidden instantly without sliding, because the sticker panel takes
            // its place and the canvas is already short.
            textSubPanelOpen = false;
            stickerSubPanel.setVisibility(View.VISIBLE);
            textSubPanel.setVisibility(View.INVISIBLE);
            // Starts the panel stickerPanelHeight below and slides it up over 200 ms.
            stickerSubPanel.animate().translationY(stickerPanelHeight).setDuration(0L).start();
            stickerSubPanel.animate().translationY(0.0F).setDuration(200L).start();
            // Shrinks the canvas, for example from 1600 to 1050 with a panel height of 550. If the
            // text panel opened just before, the target equals lastAnimatedTarget and
            // animateCanvasResize skips the repeat.
            resizeCanvas(canvasHeight, (int) (canvasHeight - textPanelHeight));
        }
    }

    /**
     * Ten-column grid of the letters of the selected text. It starts empty until updateLetterText
     * sets the text. A tap toggles that letter's selection, and applyLetterColor colors the
     * selected letters.
     */
    private void initLetterText() {
        letterTextAdapter = new LetterAdapter("");
        letterTextAdapter.setListener(position -> {
            letterTextAdapter.toggleSelection(position);
        });
        letterTextList.setLayoutManager(new GridLayoutManager(getContext(), 10, GridLayoutManager.VERTICAL, false));
        letterTextList.setAdapter(letterTextAdapter);
    }

    /**
     * This is the text counterpart of showStickerPanel. It needs a selected TransformOverlay,
     * closes the sticker panel state, and shrinks the canvas.
     */
    private void showTextPanel() {
        if (selectedText != null) {
            textSubPanelOpen = true;
            textSubPanel.setVisibility(View.VISIBLE);
            stickerSubPanel.setVisibility(View.INVISIBLE);
            stickerSubPanelOpen = false;
            // Snaps the panel textPanelHeight below, then slides it to 0 over 200 ms.
            textSubPanel.animate().translationY(textPanelHeight).setDuration(0L).start();
            textSubPanel.animate().translationY(0.0F).setDuration(200L).start();
            // Same shrink as in showStickerPanel, from canvasHeight to canvasHeight minus
            // textPanelHeight. A second panel opened with the same target is skipped in
            // animateCanvasResize.
            resizeCanvas(canvasHeight, (int) (canvasHeight - textPanelHeight));
        }
    }

    /**
     * Six-column palette grid. onClear passes null to setPalette, onPositionSelected keeps
     * palettePosition for updatePalette, and onPaletteSelected applies the palette and rebuilds
     * the text.
     */
    private void initPalette() {
        paletteAdapter = new PaletteAdapter(paletteSchemes);
        paletteAdapter.setListener(new PaletteListener() {
            @Override
            public void onClear() {
                selectedText.style.setPalette(null);
                updateTextSticker();
            }

            @Override
            public void onPositionSelected(int position) {
                selectedText.style.palettePosition = position;
            }

            @Override
            public void onPaletteSelected(PaletteModel palette) {
                selectedText.style.setPalette(palette);
                updateTextSticker();
            }
        });
        paletteList.setLayoutManager(new GridLayoutManager(getContext(), 6, GridLayoutManager.VERTICAL, false));
        paletteList.setAdapter(paletteAdapter);
    }

    // Slides the option panel out of the way (or back) and resizes the canvas to match.
    private void toggleSubPanel() {
        // textSubPanel's measured height is used for collapsing whichever panel is showing. If it
        // is 0, subPanelOffset stays 0 and each tap takes the collapse branch again.
        int height = textSubPanel.getHeight();
        if (subPanelOffset == 0) {
            subPanel.animate().translationY(0.0F).setDuration(0L).start();
            // Collapses over 100 ms and records the offset. From then on, resizeCanvas ignores the
            // resize requests from opening and closing panels.
            subPanel.animate().translationY(height).setDuration(100L).start();
            subPanelOffset = height;
            toggleSubOptionButton.setImageResource(R.drawable.ic_move_up);
            // Calls animateCanvasResize directly, because resizeCanvas would refuse once
            // subPanelOffset is set. With canvasHeight 1600 and a height of 550, collapsing
            // animates from 1050 to 1600 and expanding from 1600 back to 1050.
            animateCanvasResize(canvasHeight - height, canvasHeight);
        } else {
            subPanel.animate().translationY(height).setDuration(0L).start();
            subPanel.animate().translationY(0.0F).setDuration(100L).start();
            subPanelOffset = 0;
            toggleSubOptionButton.setImageResource(R.drawable.ic_move_down);
            animateCanvasResize(canvasHeight, canvasHeight - height);
        }
    }

    /**
     * Horizontal color row for the text outline, stored in style.strokeColor. The picker opens as
     * target 25.
     */
    private void initBorderColor() {
        borderColorAdapter = new ColorEditAdapter(colorListItems);
        borderColorAdapter.setListener(new ColorSelectListener() {
            @Override
            public void onNoneSelected() {
                applyBorderColor(0);
            }

            @Override
            public void onItemSelected(int position) {
                selectedText.style.borderColorPosition = position;
            }

            @Override
            public void onPickerSelected() {
                showColorPicker(25);
            }

            @Override
            public void onColorSelected(int color) {
                applyBorderColor(color);
            }
        });
        borderColorList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        borderColorList.setAdapter(borderColorAdapter);
    }

    // Moves every layer by the change between the previous and the current canvas matrix.
    private void applyCanvasMatrixToChildren() {
        for (int i = 0; i < canvasContainer.getChildCount(); i++) {
            View child = canvasContainer.getChildAt(i);
            Matrix matrix;
            Matrix canvasMatrix;
            if (child instanceof StickerView) {
                matrix = new Matrix();
                // Builds the change as the inverse of the old matrix followed by the new one. With
                // an old matrix of scale 2 and offset 100 and a new one of scale 1.5 and offset
                // 50, screen x 300 maps back to image x 100 and then forward to 200.
                previousCanvasMatrix.invert(matrix);
                matrix.postConcat(mainCanvasView.getCanvasMatrix());
                canvasMatrix = ((StickerView) child).getCanvasMatrix();
            } else {
                if (!(child instanceof TransformOverlay)) {
                    // Only StickerView and TransformOverlay children carry a canvas matrix. Any
                    // other child is left where it is.
                    continue;
                }
                matrix = new Matrix();
                previousCanvasMatrix.invert(matrix);
                matrix.postConcat(mainCanvasView.getCanvasMatrix());
                canvasMatrix = ((TransformOverlay) child).getCanvasMatrix();
            }
            // postConcat changes the Matrix object returned by getCanvasMatrix in place and
            // nothing is set back on the child. invalidate then redraws the child.
            canvasMatrix.postConcat(matrix);
            child.invalidate();
        }
    }

    private void updateBackButtonVisibility() {
        int visibility;
        // The back button shows while any of the fourteen sub panels of the three groups is
        // VISIBLE. A panel still in its 200 ms slide-out counts as visible.
        if (!isVisible(gradientSubTextPanel) && !isVisible(paletteList) && !isVisible(colorTextList) && !isVisible(colorWordSubTextPanel)
                && !isVisible(gradientBackgroundSubPanel) && !isVisible(colorBackgroundList) && !isVisible(opacityBackgroundSubPanel)
                && !isVisible(borderBackgroundSubPanel) && !isVisible(paddingBackgroundSubPanel) && !isVisible(roundBackgroundSubPanel)
                && !isVisible(gradientSubDecorationPanel) && !isVisible(colorDecorationList) && !isVisible(opacitySubDecorationPanel)
                && !isVisible(positionSubDecorationPanel)) {
            visibility = View.INVISIBLE;
        } else {
            visibility = View.VISIBLE;
        }
        backSubMenuButton.setVisibility(visibility);
    }

    private void updateBorderText() {
        // The update methods share one pattern: bars animate to toPercent of the stored value
        // using the setup method's bounds, and lists both select and scroll to the saved position
        // so the entry is highlighted and on screen.
        animateProgress(sizeBorderTextSeekBar, (int) ImageUtils.toPercent(selectedText.style.strokeWidth, 2.0F, 15.0F));
        borderColorAdapter.setSelected(selectedText.style.borderColorPosition);
        borderColorList.scrollToPosition(selectedText.style.borderColorPosition);
    }

    private void updateBorderBackground() {
        // Reads back the background border: alpha 20 to 255, width 1 to 8, and the saved color
        // position of the border row.
        animateProgress(opacityBorderBackgroundSeekBar, (int) ImageUtils.toPercent(selectedText.style.borderAlpha, 20.0F, 255.0F));
        animateProgress(sizeBorderBackgroundSeekBar, (int) ImageUtils.toPercent(selectedText.style.borderWidth, 1.0F, 8.0F));
        borderColorBackgroundAdapter.setSelected(selectedText.style.borderBackgroundColorPosition);
        borderColorBackgroundList.scrollToPosition(selectedText.style.borderBackgroundColorPosition);
    }

    private void updateColorText() {
        // Highlights and scrolls to the saved fill color position. Nothing is animated, because
        // the fill tab has no bar.
        colorTextAdapter.setSelected(selectedText.style.fillColorPosition);
        colorTextList.scrollToPosition(selectedText.style.fillColorPosition);
    }

    private void applyTypeface(Typeface typeface) {
        // The new font joins the grid even with nothing selected. It is applied only when a text
        // is selected.
        fontAdapter.addFont(typeface);
        if (selectedText != null) {
            selectedText.style.typeface = typeface;
            updateTextSticker();
        }
    }

    private void animateProgress(SeekBar bar, int progress) {
        // Animates from the bar's current progress to the target over 200 ms, setting progress on
        // each frame. Since the bars are moved from code, the fromUser checks in the setup
        // listeners keep these steps out of the model.
        ValueAnimator animator = ValueAnimator.ofInt(bar.getProgress(), progress);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> bar.setProgress((Integer) animation.getAnimatedValue()));
        animator.start();
    }

    private void animateProgress(StartPointSeekBar bar, int progress) {
        // Same animation for the StartPointSeekBar shadow offset bars. updateShadow passes them
        // the raw shadowDx and shadowDy values rather than percentages.
        ValueAnimator animator = ValueAnimator.ofInt(bar.getProgress(), progress);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> bar.setProgress((Integer) animation.getAnimatedValue()));
        animator.start();
    }

    private void updateColorBackground() {
        // Highlights and scrolls to the saved background color position.
        colorBackgroundAdapter.setSelected(selectedText.style.backgroundColorPosition);
        colorBackgroundList.scrollToPosition(selectedText.style.backgroundColorPosition);
    }

    private void updateColorDecoration() {
        // Reads the decoration sticker's saved color position. A sticker must be selected.
        colorDecorationAdapter.setSelected(selectedSticker.colorPosition);
        colorDecorationList.scrollToPosition(selectedSticker.colorPosition);
    }

    private void addFontFromPath(String path) {
        try {
            // The extension test looks for the substring anywhere in the path, all upper or all
            // lower case. A name ending in "Ttf" fails, while any path containing "ttf" in a
            // folder name passes.
            if (!path.contains("OTF") && !path.contains("TTF") && !path.contains("otf") && !path.contains("ttf")) {
                ImageUtils.showErrorDialogWithMessage(getContext(), "Your file is not in the correct format \nplease chose again", null);
            } else if (copyFontIfNew(path)) {
                applyTypeface(Typeface.createFromFile(path));
            } else {
                ImageUtils.showErrorDialogWithMessage(getContext(), "You have added this before, please find it again", null);
            }
        } catch (Exception e) {
            ImageUtils.showErrorDialogWithMessage(getContext(), "Your file is not in the correct format \nplease chose again", null);
        }
    }

    private void updateLetterText() {
        try {
            // The text is always replaced, but the colors only when the style has a list. A style
            // without one keeps the colors the adapter had before.
            letterTextAdapter.setText(selectedText.style.text);
            if (selectedText.style.getColorList() != null) {
                letterTextAdapter.setColors(selectedText.style.getColorList());
            }
        } catch (Exception e) {
            // the letter list simply stays as it was
        }
    }

    // Copies the font into the app's font folder; returns false if a file of that name is already there.
    private boolean copyFontIfNew(String path) {
        String fontDir = getActivity().getFilesDir().getAbsolutePath() + "/font";
        // Takes the part after the last slash, or the whole path when there is no slash.
        String fileName = path.substring(path.lastIndexOf("/") + 1);
        // Only the file name is compared, so a different font saved under a name already in the
        // folder counts as added before and is not copied.
        if (new File(fontDir, fileName).exists()) {
            return false;
        }
        FileHelper.copyFile(path, fontDir, fileName);
        return true;
    }

    private void updateFont() {
        // fontPosition indexes the font list, including its first entry for importing a font.
        int position = selectedText.style.fontPosition;
        fontList.scrollToPosition(position);
        fontAdapter.setSelected(position);
    }

    private void updateGradientText() {
        // Reads back the fill gradient angle with 0 to 180 and reselects the saved gradient
        // preset.
        animateProgress(gradientAngleTextSeekBar, (int) ImageUtils.toPercent(selectedText.style.gradientAngle, 0.0F, 180.0F));
        textGradientColorAdapter.setSelected(selectedText.style.fillGradientPosition);
        gradientColorTextList.scrollToPosition(selectedText.style.fillGradientPosition);
    }

    private void applyBorderColor(int color) {
        // Text outline color, the field the picker for target 25 reads.
        selectedText.style.strokeColor = color;
        updateTextSticker();
    }

    private void updateGradientBackground() {
        animateProgress(gradientAngleBackgroundSeekBar, (int) ImageUtils.toPercent(selectedText.style.backgroundGradientAngle, 0.0F, 180.0F));
        gradientBackgroundAdapter.setSelected(selectedText.style.backgroundGradientPosition);
        gradientBackgroundList.scrollToPosition(selectedText.style.backgroundGradientPosition);
    }

    private void applyBackgroundColor(int color) {
        // Goes through the style's setter rather than a field. The picker for target 27 reads it
        // back with getBackgroundColor.
        selectedText.style.setBackgroundColor(color);
        updateTextSticker();
    }

    private void updateGradientDecoration() {
        // Needs a selected sticker. It reselects the saved gradient preset and reads the angle
        // back with the same 0 to 180 bounds as setupDecorationSeekBars.
        gradientColorDecorationAdapter.setSelected(selectedSticker.gradientPosition);
        gradientColorDecorationList.scrollToPosition(selectedSticker.gradientPosition);
        animateProgress(angleGradientDecorationSeekBar, (int) ImageUtils.toPercent(selectedSticker.gradientAngle, 0.0F, 180.0F));
    }

    private void applyBorderBackgroundColor(int color) {
        // Border color of the text background box, which is distinct from strokeColor, the outline
        // of the letters.
        selectedText.style.borderColor = color;
        updateTextSticker();
    }

    private void updateOpacityText() {
        // Reads back the whole-text alpha with the 20 to 255 bounds of setupOpacityTextSeekBar.
        animateProgress(opacityTextSeekBar, (int) ImageUtils.toPercent(selectedText.style.alpha, 20.0F, 255.0F));
    }

    private void applyDecorationColor(int color) {
        // Only sets the fill on the sticker. No invalidate is called here.
        selectedSticker.setColorFill(color);
    }

    private void updateStickerSeekBars() {
        // Uses 0 to 255 for alpha, matching the normal sticker opacity bar, and 0 to 180 for hue.
        // A sticker must be selected.
        animateProgress(opacityStickerSeekBar, (int) ImageUtils.toPercent(selectedSticker.getBitmapAlpha(), 0.0F, 255.0F));
        animateProgress(hueStickerSeekBar, (int) ImageUtils.toPercent(selectedSticker.getHueValues(), 0.0F, 180.0F));
    }

    private void applyTextColor(int color) {
        selectedText.style.setFillColor(color);
        updateTextSticker();
    }

    private void updateOpacityBackground() {
        // Reads back the background alpha with the 20 to 255 bounds of setupBackgroundSeekBars.
        animateProgress(opacityBackgroundSeekBar, (int) ImageUtils.toPercent(selectedText.style.backgroundAlpha, 20.0F, 255.0F));
    }

    private void applyLetterColor(int color) {
        // Color 0 clears the per-letter colors in both the adapter and the style.
        if (color == 0) {
            letterTextAdapter.setColors(null);
            selectedText.style.setColorList(null);
        } else {
            letterTextAdapter.applyColor(color);
            // The adapter's colors are copied into a new ArrayList before being handed to the
            // style, so later changes in the adapter do not reach the stored list until this runs
            // again.
            ArrayList<Integer> list = new ArrayList<>(letterTextAdapter.getColors());
            selectedText.style.setColorList(list);
        }
        updateTextSticker();
    }

    private void updateOpacityDecoration() {
        // Uses 20 to 255, the decoration bar's bounds, whereas updateStickerSeekBars reads the
        // same alpha with 0 to 255.
        animateProgress(opacityDecorationSeekBar, (int) ImageUtils.toPercent(selectedSticker.getBitmapAlpha(), 20.0F, 255.0F));
    }

    private void applyShadowColor(int color) {
        // Sets the shadow color field directly, the same field the picker for target 24 reads as
        // its starting color.
        selectedText.style.shadowColor = color;
        updateTextSticker();
    }

    private void updatePaddingBackground() {
        // Reads back both margins with the 15 to 60 bounds of the padding bars.
        animateProgress(paddingXBackgroundSeekBar, (int) ImageUtils.toPercent(selectedText.style.marginX, 15.0F, 60.0F));
        animateProgress(paddingYBackgroundSeekBar, (int) ImageUtils.toPercent(selectedText.style.marginY, 15.0F, 60.0F));
    }

    // Shows the indicator for the lowest or the highest layer depending on the selected index.
    private void updateLayerButtons(int index) {
        if (bottomLayerIndicator != null) {
            // The index is recorded only while the indicators are set. Without setLayerIndicators,
            // setLayerButtons keeps working with the old index.
            selectedLayerIndex = index;
            // A layer strictly between the bottom and the top hides both indicators, since the top
            // one is hidden at the end of the method.
            if (index > 0 && index < canvasContainer.getChildCount() - 1) {
                bottomLayerIndicator.setVisibility(View.INVISIBLE);
            } else {
                // Reached for index 0, the last index, or an index out of range. With 4 children,
                // index 3 shows the top indicator and hides the bottom one, and index 0 shows the
                // bottom one and hides the top one. Index 0 with a single child, or -1, returns
                // with both indicators unchanged.
                if (index != 0 || index >= canvasContainer.getChildCount() - 1) {
                    if (index > 0 && index == canvasContainer.getChildCount() - 1) {
                        bottomLayerIndicator.setVisibility(View.INVISIBLE);
                        topLayerIndicator.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                bottomLayerIndicator.setVisibility(View.VISIBLE);
            }
            topLayerIndicator.setVisibility(View.INVISIBLE);
        }
    }

    private void updatePalette() {
        // Reselects and scrolls to the saved palette position.
        paletteAdapter.setSelectedPosition(selectedText.style.palettePosition);
        paletteList.scrollToPosition(selectedText.style.palettePosition);
    }

    // Opens the color picker for the given target and applies the picked color to it.
    private void showColorPicker(int target) {
        // Target 29 reads selectedSticker, and all other targets except 28 read
        // selectedText, so the matching item must be selected when the picker opens.
        int initialColor = target == 24 ? selectedText.style.shadowColor
                : target == 25 ? selectedText.style.strokeColor
                : target == 26 ? selectedText.style.getFillColor()
                : target == 27 ? selectedText.style.getBackgroundColor()
                : target == 29 ? selectedSticker.getColorFill()
                : target == 30 ? selectedText.style.borderColor : Color.WHITE;
        // The callback dispatches on the same target code as the initial color above. Each of the
        // seven codes from 24 to 30 pairs the field read as the start color with the apply method
        // that writes it, so the picker opens at the current color. Any other code opens the
        // picker, but the chosen color is dropped.
        new ColorPickerDialog(getContext(), color -> {
            if (target == 24) {
                applyShadowColor(color);
            } else if (target == 25) {
                applyBorderColor(color);
            } else if (target == 26) {
                applyTextColor(color);
            } else if (target == 27) {
                applyBackgroundColor(color);
            } else if (target == 28) {
                applyLetterColor(color);
            } else if (target == 29) {
                applyDecorationColor(color);
            } else if (target == 30) {
                applyBorderBackgroundColor(color);
            }
        }, initialColor).showDialog();
    }

    private void updateSelectedLayer() {
        // Finds the child that is the current selection and records its index. If no child
        // matches, the layer index and indicators stay as they were.
        for (int i = 0; i < canvasContainer.getChildCount(); i++) {
            View child = canvasContainer.getChildAt(i);
            if (child == selectedSticker || child == selectedText) {
                updateLayerButtons(i);
            }
        }
    }

    private void updateRoundBackground() {
        // Reads back the background corner radius with 0 to 90.
        animateProgress(roundBackgroundSeekBar, (int) ImageUtils.toPercent(selectedText.style.cornerRadius, 0.0F, 90.0F));
    }

    private void updateShadow() {
        // Uses the same high-first blur bounds as setupShadowSeekBars. The offsets are passed raw
        // to the StartPointSeekBar overload of animateProgress.
        animateProgress(blurShadowTextSeekBar, (int) ImageUtils.toPercent(selectedText.style.shadowRadius, 100.0F, 70.0F));
        animateProgress(offsetXShadowSeekBar, selectedText.style.shadowDx);
        animateProgress(offsetYShadowSeekBar, selectedText.style.shadowDy);
        shadowColorAdapter.setSelected(selectedText.style.shadowColorPosition);
        shadowColorList.scrollToPosition(selectedText.style.shadowColorPosition);
    }

    private void updateSpacing() {
        // Reads back letter spacing with -0.2 to 0.6 and line spacing with -20 to 100, the same
        // bounds as setupSpacingSeekBars.
        animateProgress(spacingSeekBar, (int) ImageUtils.toPercent(selectedText.style.letterSpacing, -0.2F, 0.6F));
        animateProgress(lineHeightSeekBar, (int) ImageUtils.toPercent(selectedText.style.lineSpacing, -20.0F, 100.0F));
    }

    private void updateStyleButtons() {
        int boldColor;
        // Each of the four toggle icons is tinted with the selected color when its flag calls for
        // it, and with white otherwise. MULTIPLY with white shows the icon unchanged.
        if (selectedText.style.bold) {
            boldColor = ContextCompat.getColor(getContext(), R.color.selected);
        } else {
            boldColor = ContextCompat.getColor(getContext(), R.color.white);
        }
        boldButton.setColorFilter(boldColor, PorterDuff.Mode.MULTIPLY);
        int underlineColor;
        if (selectedText.style.underline) {
            underlineColor = ContextCompat.getColor(getContext(), R.color.selected);
        } else {
            underlineColor = ContextCompat.getColor(getContext(), R.color.white);
        }
        underlineButton.setColorFilter(underlineColor, PorterDuff.Mode.MULTIPLY);
        int capsColor;
        // The uppercase button is highlighted when caps is false.
        if (!selectedText.style.caps) {
            capsColor = ContextCompat.getColor(getContext(), R.color.selected);
        } else {
            capsColor = ContextCompat.getColor(getContext(), R.color.white);
        }
        upperCaseButton.setColorFilter(capsColor, PorterDuff.Mode.MULTIPLY);
        int italicColor;
        if (selectedText.style.italic) {
            italicColor = ContextCompat.getColor(getContext(), R.color.selected);
        } else {
            italicColor = ContextCompat.getColor(getContext(), R.color.white);
        }
        italicButton.setColorFilter(italicColor, PorterDuff.Mode.MULTIPLY);
    }

    private void updateAlignButtons() {
        // All three icons are reset first, so at most one ends up highlighted. An alignment value
        // other than the three constants leaves all of them white.
        resetAlignButtons();
        int alignment = selectedText.style.alignment;
        if (alignment == TextStyle.ALIGN_LEFT) {
            alignLeftButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.selected),
                    PorterDuff.Mode.MULTIPLY);
        } else if (alignment == TextStyle.ALIGN_CENTER) {
            alignCenterButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.selected),
                    PorterDuff.Mode.MULTIPLY);
        } else if (alignment == TextStyle.ALIGN_RIGHT) {
            alignRightButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.selected),
                    PorterDuff.Mode.MULTIPLY);
        }
        // The style toggles share the format tab with the alignment buttons, so they are refreshed
        // together.
        updateStyleButtons();
    }

    private void setupBackgroundButtons() {
        // The color and gradient sub panels leave scrolling on. The other four lock the background
        // scroll row until hideBackgroundSubPanels turns it back on.
        colorBackgroundButton.setOnClickListener(view -> showSubPanel(colorBackgroundList));
        opacityBackgroundButton.setOnClickListener(view -> {
            scrollView.setCanScroll(false);
            showSubPanel(opacityBackgroundSubPanel);
        });
        gradientBackgroundButton.setOnClickListener(view -> showSubPanel(gradientBackgroundSubPanel));
        borderBackgroundButton.setOnClickListener(view -> {
            scrollView.setCanScroll(false);
            showSubPanel(borderBackgroundSubPanel);
        });
        paddingBackgroundButton.setOnClickListener(view -> {
            scrollView.setCanScroll(false);
            // Scrolls the row to an x equal to its width after 200 ms, the length of the slide-in
            // started by showSubPanel.
            handler.postDelayed(() -> scrollView.scrollTo(scrollView.getWidth(), 0), 200L);
            showSubPanel(paddingBackgroundSubPanel);
        });
        roundBackgroundButton.setOnClickListener(view -> {
            scrollView.setCanScroll(false);
            handler.postDelayed(() -> scrollView.scrollTo(scrollView.getWidth(), 0), 200L);
            showSubPanel(roundBackgroundSubPanel);
        });
    }

    private void setupTextColorButtons() {
        // Each button syncs its sub panel from the selected text first, when there is one, and
        // then shows the panel whether or not anything is selected.
        gradientTextColorButton.setOnClickListener(view -> {
            if (selectedText != null) {
                updateGradientText();
            }
            showSubPanel(gradientSubTextPanel);
        });
        paletteTextColorButton.setOnClickListener(view -> {
            if (selectedText != null) {
                updatePalette();
            }
            showSubPanel(paletteList);
        });
        fillTextColorButton.setOnClickListener(view -> {
            if (selectedText != null) {
                updateColorText();
            }
            showSubPanel(colorTextList);
        });
        textColorButton.setOnClickListener(view -> {
            if (selectedText != null) {
                updateLetterText();
            }
            showSubPanel(colorWordSubTextPanel);
        });
    }

    private void setupTextControls() {
        leftButton.setClickListener(new ButtonLongPress.PressListener() {
            @Override
            public void onRelease() {}

            @Override
            public void onHold() {
                // Text nudges: negative steps move left or up, positive steps right or down,
                // moveStep pixels per onHold call.
                if (selectedText != null) {
                    selectedText.translateX(-moveStep);
                }
            }
        });
        topButton.setClickListener(new ButtonLongPress.PressListener() {
            @Override
            public void onRelease() {}

            @Override
            public void onHold() {
                if (selectedText != null) {
                    selectedText.translateY(-moveStep);
                }
            }
        });
        rightButton.setClickListener(new ButtonLongPress.PressListener() {
            @Override
            public void onRelease() {}

            @Override
            public void onHold() {
                if (selectedText != null) {
                    // The nudge buttons do nothing when no TransformOverlay is selected.
                    selectedText.translateX(moveStep);
                }
            }
        });
        downButton.setClickListener(new ButtonLongPress.PressListener() {
            @Override
            public void onRelease() {}

            @Override
            public void onHold() {
                if (selectedText != null) {
                    selectedText.translateY(moveStep);
                }
            }
        });
        // Edit and copy are handled by the host through ActionListener, which must have been set
        // with setActionListener.
        editLayout.setOnClickListener(view -> actionListener.onEdit());
        copyLayout.setOnClickListener(view -> actionListener.onCopy());
        // Alignment only sets the constant and redraws. Unlike the style toggles below, it does
        // not go through updateTextSticker, so updateMetrics is not called.
        alignLeftButton.setOnClickListener(view -> {
            resetAlignButtons();
            alignLeftButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.selected),
                    PorterDuff.Mode.MULTIPLY);
            selectedText.style.alignment = TextStyle.ALIGN_LEFT;
            selectedText.invalidate();
        });
        alignCenterButton.setOnClickListener(view -> {
            resetAlignButtons();
            alignCenterButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.selected),
                    PorterDuff.Mode.MULTIPLY);
            selectedText.style.alignment = TextStyle.ALIGN_CENTER;
            selectedText.invalidate();
        });
        alignRightButton.setOnClickListener(view -> {
            resetAlignButtons();
            alignRightButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.selected),
                    PorterDuff.Mode.MULTIPLY);
            selectedText.style.alignment = TextStyle.ALIGN_RIGHT;
            selectedText.invalidate();
        });
        // Each toggle flips the flag on the style, rebuilds the text, then re-tints the icons from
        // the new flag values.
        upperCaseButton.setOnClickListener(view -> {
            selectedText.style.toggleCase();
            updateTextSticker();
            updateStyleButtons();
        });
        boldButton.setOnClickListener(view -> {
            selectedText.style.toggleBold();
            updateTextSticker();
            updateStyleButtons();
        });
        underlineButton.setOnClickListener(view -> {
            selectedText.style.toggleUnderline();
            updateTextSticker();
            updateStyleButtons();
        });
        italicButton.setOnClickListener(view -> {
            selectedText.style.toggleItalic();
            updateTextSticker();
            updateStyleButtons();
        });
    }

    private void setupDecorationButtons() {
        // These only show the sub panel. The controls inside were already synced from the sticker
        // in showStickerOptions.
        colorDecorationButton.setOnClickListener(view -> showSubPanel(colorDecorationList));
        gradientDecorationButton.setOnClickListener(view -> showSubPanel(gradientSubDecorationPanel));
        opacityDecorationButton.setOnClickListener(view -> showSubPanel(opacitySubDecorationPanel));
        positionDecorationButton.setOnClickListener(view -> showSubPanel(positionSubDecorationPanel));
    }

    private void setupTabs() {
        // Each tab resets the menu through resetTextMenu, then highlights its own label and shows
        // its panel. The background tab shows the scroll row itself. The curve tab is wired to its
        // label view.
        formatButton.setOnClickListener(view -> {
            resetTextMenu();
            controlsTextView.setTextColor(getResources().getColor(R.color.selected));
            textControlsPanel.setVisibility(View.VISIBLE);
        });
        fontsButton.setOnClickListener(view -> {
            resetTextMenu();
            fontTextView.setTextColor(getResources().getColor(R.color.selected));
            fontList.setVisibility(View.VISIBLE);
        });
        colorButton.setOnClickListener(view -> {
            resetTextMenu();
            colorTextView.setTextColor(getResources().getColor(R.color.selected));
            colorPanel.setVisibility(View.VISIBLE);
        });
        spaceButton.setOnClickListener(view -> {
            resetTextMenu();
            spaceTextView.setTextColor(getResources().getColor(R.color.selected));
            spacingPanel.setVisibility(View.VISIBLE);
        });
        opacityTextButton.setOnClickListener(view -> {
            resetTextMenu();
            opacityTextView.setTextColor(getResources().getColor(R.color.selected));
            opacityPanel.setVisibility(View.VISIBLE);
        });
        shadowButton.setOnClickListener(view -> {
            resetTextMenu();
            shadowTextView.setTextColor(getResources().getColor(R.color.selected));
            shadowPanel.setVisibility(View.VISIBLE);
        });
        borderButton.setOnClickListener(view -> {
            resetTextMenu();
            borderTextView.setTextColor(getResources().getColor(R.color.selected));
            borderPanel.setVisibility(View.VISIBLE);
        });
        backgroundButton.setOnClickListener(view -> {
            resetTextMenu();
            backgroundTextView.setTextColor(getResources().getColor(R.color.selected));
            scrollView.setVisibility(View.VISIBLE);
        });
        curveTextView.setOnClickListener(view -> {
            resetTextMenu();
            curveTextView.setTextColor(getResources().getColor(R.color.selected));
            curvePanel.setVisibility(View.VISIBLE);
        });
    }

    /**
     * These buttons call selectedSticker without a null check.
     */
    private void setupDecorationMoveButtons() {
        leftDecorationButton.setClickListener(new ButtonLongPress.PressListener() {
            @Override
            public void onRelease() {}

            @Override
            public void onHold() {
                // Same moveStep nudge as the other button sets, applied to the selected decoration
                // sticker.
                selectedSticker.translateX(-moveStep);
            }
        });
        topDecorationButton.setClickListener(new ButtonLongPress.PressListener() {
            @Override
            public void onRelease() {}

            @Override
            public void onHold() {
                selectedSticker.translateY(-moveStep);
            }
        });
        rightDecorationButton.setClickListener(new ButtonLongPress.PressListener() {
            @Override
            public void onRelease() {}

            @Override
            public void onHold() {
                selectedSticker.translateX(moveStep);
            }
        });
        downDecorationButton.setClickListener(new ButtonLongPress.PressListener() {
            @Override
            public void onRelease() {}

            @Override
            public void onHold() {
                selectedSticker.translateY(moveStep);
            }
        });
    }

    private void hideTextMenuPanels() {
        // INVISIBLE rather than GONE, so the tab panels keep their space in the layout when
        // switching tabs. The back button is hidden with them.
        textControlsPanel.setVisibility(View.INVISIBLE);
        fontList.setVisibility(View.INVISIBLE);
        colorPanel.setVisibility(View.INVISIBLE);
        spacingPanel.setVisibility(View.INVISIBLE);
        shadowPanel.setVisibility(View.INVISIBLE);
        opacityPanel.setVisibility(View.INVISIBLE);
        borderPanel.setVisibility(View.INVISIBLE);
        scrollView.setVisibility(View.INVISIBLE);
        curvePanel.setVisibility(View.INVISIBLE);
        backSubMenuButton.setVisibility(View.INVISIBLE);
    }

    public void hideOptions() {
        // Hides both option buttons, then slides out whichever panel is open. Each hide call does
        // nothing when its panel is not open.
        toggleSubOptionButton.setVisibility(View.INVISIBLE);
        backSubMenuButton.setVisibility(View.INVISIBLE);
        hideTextPanel();
        hideStickerPanel();
    }

    // Prepares a small snapshot canvas that is shown instead of the real views while the canvas is resized.
    public void initPreviewCanvas() {
        if (mainCanvasView != null) {
            // One third of the main bitmap in each direction, with integer division. A 1200 by 900
            // bitmap gives a 400 by 300 snapshot.
            pipBitmap = Bitmap.createBitmap(mainCanvasView.getPipBitmap().getWidth() / 3, mainCanvasView.getPipBitmap().getHeight() / 3,
                    Bitmap.Config.ARGB_8888);
            pipCanvas = new Canvas(pipBitmap);
            previewView = new PipView(getContext());
            previewView.setBgBitmap(pipBitmap);
            pipContainer.addView(previewView);
            // Stays hidden until onAnimationStart in animateCanvasResize draws into the snapshot
            // and shows it.
            previewView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each child's selection flag is cleared on the AsyncTask worker thread, but every invalidate
     * is posted back to the UI thread. onPostExecute hides the option panel once all children have
     * been visited.
     */
    @SuppressLint("StaticFieldLeak")
    public void deselectAll() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            @SuppressLint("WrongThread")
            protected Void doInBackground(Void... voids) {
                // Only StickerView and TransformOverlay children have a selection flag. Any other
                // child is skipped.
                for (int i = 0; i < canvasContainer.getChildCount(); i++) {
                    View child = canvasContainer.getChildAt(i);
                    Activity activity;
                    Runnable runnable;
                    if (child instanceof StickerView) {
                        StickerView stickerView = (StickerView) child;
                        stickerView.stickerSelected = false;
                        activity = getActivity();
                        runnable = () -> stickerView.invalidate();
                    } else {
                        if (!(child instanceof TransformOverlay)) {
                            continue;
                        }
                        ((TransformOverlay) child).selected = false;
                        activity = getActivity();
                        runnable = () -> child.invalidate();
                    }
                    // invalidate has to run on the main thread, so each redraw is posted through
                    // the activity rather than called from the background loop.
                    activity.runOnUiThread(runnable);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                subPanel.setVisibility(View.INVISIBLE);
            }
        }.execute();
    }

    public void showStickerOptions() {
        // The whole option panel is made visible before the selection is checked, even when no
        // sticker is selected.
        subPanel.setVisibility(View.VISIBLE);
        if (selectedSticker != null) {
            // The slide-in and canvas shrink happen only the first time. Later calls while the
            // panel is open only refresh the controls.
            if (!stickerSubPanelOpen) {
                showStickerPanel();
                updateBackButtonVisibility();
                toggleSubOptionButton.setVisibility(View.VISIBLE);
            }
            mainCanvasView.hideGrid();
            updateBackButtonVisibility();
            // Refreshes all sticker controls from the selected sticker, whether it is a normal or
            // a decoration sticker, and moves the layer indicators to its index.
            updateStickerSeekBars();
            updateGradientDecoration();
            updateColorDecoration();
            updateOpacityDecoration();
            updateSelectedLayer();
        }
    }

    /**
     * The text panel state is opened before the null check. All the controls are then synced from
     * the selected TransformOverlay's model, so switching items shows that item's values.
     */
    public void showTextOptions() {
        subPanel.setVisibility(View.VISIBLE);
        // A call while the text panel is already open skips the slide and resize but still
        // refreshes the controls below. showTextPanel itself does nothing without a selection, yet
        // the toggle button is still shown.
        if (!textSubPanelOpen) {
            showTextPanel();
            updateBackButtonVisibility();
            toggleSubOptionButton.setVisibility(View.VISIBLE);
        }
        if (selectedText != null) {
            // Refreshes each text tab from the style, so any tab the user opens next already shows
            // the item's values.
            updateAlignButtons();
            updateFont();
            updateSpacing();
            updateOpacityText();
            updateShadow();
            updateBorderText();
            updateGradientText();
            updateColorText();
            updatePalette();
            updateLetterText();
            updateColorBackground();
            updateGradientBackground();
            updateOpacityBackground();
            updateBorderBackground();
            updatePaddingBackground();
            updateRoundBackground();
            updateSelectedLayer();
        }
        // Hides the grid whether or not a text is selected.
        mainCanvasView.hideGrid();
    }

    /**
     * This needs a selected TransformOverlay. It rebuilds the sticker from its model before
     * redrawing.
     */
    public void updateTextSticker() {
        selectedText.updateMetrics();
        selectedText.invalidate();
    }

    public void requestDelete(View view) {
        // Public entry point for deleting a layer. The view is removed only after the user
        // confirms in showDeleteDialog.
        showDeleteDialog(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_option, container, false);
        // Must come first, because every later step dereferences the view fields it fills.
        initComponentViews(view);
        // The step and panel heights are computed before the listeners are created, because the
        // nudge, panel and resize code reads them.
        moveStep = ImageUtils.dpToPx(getContext(), 4.0F);
        textPanelHeight = ImageUtils.dpToPx(getContext(), 200.0F);
        stickerPanelHeight = ImageUtils.dpToPx(getContext(), 200.0F);
        // Builds the adapters, then attaches the listeners. The picker and apply paths all assume
        // the adapters created here.
        initFontData();
        initGradientText();
        initPalette();
        initColorText();
        initLetterText();
        initColorTextWord();
        initShadowColor();
        initBorderColor();
        initColorBackground();
        initGradientBackground();
        initBorderColorBackground();
        initColorDecoration();
        initGradientDecoration();
        setupStickerControls();
        setupTextGradientSeekBar();
        setupSpacingSeekBars();
        setupOpacityTextSeekBar();
        setupShadowSeekBars();
        setupBorderTextSeekBar();
        setupBackgroundSeekBars();
        setupDecorationSeekBars();
        setupSubMenuButtons();
        setupTabs();
        setupTextControls();
        setupTextColorButtons();
        setupBackgroundButtons();
        setupDecorationButtons();
        setupDecorationMoveButtons();
        // Runs last and needs the picture container if a main canvas is already set. Otherwise it
        // does nothing, and the snapshot is missing until it is called again.
        initPreviewCanvas();
        // The spacing submenu is removed from the layout on devices older than Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            view.findViewById(R.id.submenuSpacing).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the font chooser's request code, 989, with data is handled.
        // The path from UriUtils.getPath then goes through the checks in addFontFromPath.
        if (resultCode == Activity.RESULT_OK && requestCode == 989 && data != null) {
            addFontFromPath(UriUtils.getPath(getContext(), data.getData()));
        }
    }

    public void setLayerButtons(View sendBackwardButton, View bringForwardButton) {
        // The layer at selectedLayerIndex is removed and reinserted one place lower. The bottom
        // layer stays where it is. An index with no child throws, and the catch leaves the order
        // as it is.
        sendBackwardButton.setOnClickListener(view -> {
            // With children A, B, C, D and B at index 1, sending it backward gives B, A, C, D with
            // index 0, so the bottom indicator appears.
            if (selectedLayerIndex <= 0) return;
            try {
                View child = canvasContainer.getChildAt(selectedLayerIndex);
                // The child is detached before being added again, because a view that already has
                // a parent cannot be added to a ViewGroup.
                canvasContainer.removeViewAt(selectedLayerIndex);
                selectedLayerIndex--;
                canvasContainer.addView(child, selectedLayerIndex);
                updateLayerButtons(selectedLayerIndex);
            } catch (Exception e) {
                // no layer to move
            }
        });
        // The layer is reinserted one place higher. The top layer stays where it is.
        bringForwardButton.setOnClickListener(view -> {
            // With B at index 1, bringing it forward gives A, C, B, D with index 2.
            if (selectedLayerIndex >= canvasContainer.getChildCount() - 1) return;
            try {
                View child = canvasContainer.getChildAt(selectedLayerIndex);
                canvasContainer.removeViewAt(selectedLayerIndex);
                selectedLayerIndex++;
                canvasContainer.addView(child, selectedLayerIndex);
                updateLayerButtons(selectedLayerIndex);
            } catch (Exception e) {
                // no layer to move
            }
        });
    }

    public void setCanvasContainer(ViewGroup canvasContainer) {
        // Holds the layers. Every reorder, deselect, delete and matrix shift works on this
        // container's children.
        this.canvasContainer = canvasContainer;
    }

    public void setPipContainer(RelativeLayout layout) {
        // Drawn first into the snapshot and used to host previewView, so it must be set before
        // initPreviewCanvas runs with a main canvas present.
        pipContainer = layout;
    }

    public void setMainCanvasView(PipView mainCanvasView) {
        // Its presence switches on initPreviewCanvas and animateCanvasResize.
        this.mainCanvasView = mainCanvasView;
    }

    public void setOverlayView(TiledWatermarkView overlayView) {
        // Optional. Each use checks for null, and when set it receives the same canvas matrix as
        // the main canvas after a resize.
        this.overlayView = overlayView;
    }

    /**
     * Only one selected item is kept at a time. Choosing a StickerView deactivates and forgets any
     * selected TransformOverlay, and the previously selected StickerView is redrawn as inactive.
     */
    public void setSelectedSticker(StickerView view) {
        StickerView previous = this.selectedSticker;
        // Passing the sticker that is already selected clears its flag and then stores it again.
        // This method never sets stickerSelected to true.
        if (previous != null) {
            previous.stickerSelected = false;
            previous.invalidate();
        }
        this.selectedSticker = view;
        if (selectedText != null) {
            selectedText.selected = false;
            selectedText.invalidate();
            this.selectedText = null;
        }
    }

    /**
     * This mirrors setSelectedSticker. Choosing a TransformOverlay clears any selected StickerView, so
     * at most one of the two references is non-null afterwards.
     */
    public void setSelectedText(TransformOverlay view) {
        TransformOverlay previous = this.selectedText;
        // Passing the text that is already selected clears its selected flag and then stores it
        // again. Nothing here sets the flag back to true.
        if (previous != null) {
            previous.selected = false;
            previous.invalidate();
        }
        this.selectedText = view;
        if (selectedSticker != null) {
            selectedSticker.stickerSelected = false;
            selectedSticker.invalidate();
            this.selectedSticker = null;
        }
    }

    public void setActionListener(ActionListener listener) {
        // Receives onEdit and onCopy from the edit and copy buttons of the text controls.
        actionListener = listener;
    }

    public void resizeCanvas(int from, int target) {
        // While the option panel is collapsed the canvas already fills its full height, so panel
        // open and close resizes are dropped. toggleSubPanel does its own resize when it expands
        // the panel.
        if (subPanelOffset != 0) {
            return;
        }
        animateCanvasResize(from, target);
    }

    public void hideIfVisible(View view) {
        // Only a VISIBLE view is slid out, so INVISIBLE or GONE panels are not animated again and
        // do not hide the back button.
        if (view.getVisibility() == View.VISIBLE) {
            hideSubPanel(view);
        }
    }

    public void setLayerIndicators(View bottomIndicator, View topIndicator) {
        // Until these are set, updateLayerButtons does nothing, including not recording the
        // selected layer index.
        bottomLayerIndicator = bottomIndicator;
        topLayerIndicator = topIndicator;
    }

    // Animates the canvas to the new height using a snapshot, then applies the final matrix to the real views.
    public void animateCanvasResize(int from, int target) {
        // With canvasHeight 1600 and a panel height of 550, opening the text panel animates to
        // 1050. Opening the sticker panel right after also targets 1050 and is skipped, because
        // the canvas is already that height.
        if (lastAnimatedTarget != target) {
            // The target is recorded even when no main canvas is set, so the same target is
            // skipped later as well.
            lastAnimatedTarget = target;
            if (mainCanvasView != null) {
                ValueAnimator animator = ValueAnimator.ofInt(from, target);
                animator.setDuration(200L);
                animator.addUpdateListener(animation -> {
                    int height = (Integer) animation.getAnimatedValue();
                    // Each frame refits only the small snapshot to canvasWidth by the frame's
                    // height. The real views stay hidden and untouched until the animation ends.
                    Matrix matrix = MatrixUtils.fitCenterMatrix(pipBitmap, canvasWidth, height);
                    previewView.setCanvasMatrix(matrix);
                    previewView.invalidate();
                });
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Restores the real views before they get their new matrix.
                        canvasContainer.setVisibility(View.VISIBLE);
                        mainCanvasView.setVisibility(View.VISIBLE);
                        if (overlayView != null) {
                            overlayView.setVisibility(View.VISIBLE);
                        }
                        // Captured before setCanvasMatrix below, so applyCanvasMatrixToChildren
                        // can measure the change from the old matrix to the new one.
                        previousCanvasMatrix = mainCanvasView.getCanvasMatrix();
                        // The final fit uses the full image in BitmapCache.largeBitmap, not the
                        // one-third-size pip bitmap, so the real canvas is fitted at full
                        // resolution.
                        Matrix canvasMatrix = MatrixUtils.fitCenterMatrix(BitmapCache.largeBitmap, canvasWidth, target);
                        mainCanvasView.setCanvasMatrix(canvasMatrix);
                        mainCanvasView.invalidate();
                        if (overlayView != null) {
                            overlayView.setCanvasMatrix(canvasMatrix);
                            overlayView.invalidate();
                        }
                        // Moves the layers only after the main canvas has its final matrix,
                        // because the shift is computed from that matrix.
                        applyCanvasMatrixToChildren();
                        // The preview is hidden last, after the real views are visible again.
                        previewView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {}

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Maps the screen into the snapshot. If the main bitmap is 1200 wide and
                        // drawn at scaleX 0.75, it covers 900 screen pixels. The snapshot is 400
                        // wide, so ratioX is 400 / 900 ≈ 0.444.
                        Matrix canvasMatrix = mainCanvasView.getCanvasMatrix();
                        float scaleX = MatrixUtils.getScaleX(canvasMatrix);
                        float scaleY = MatrixUtils.getScaleY(canvasMatrix);
                        float scaledWidth = mainCanvasView.getPipBitmap().getWidth() * scaleX;
                        float scaledHeight = mainCanvasView.getPipBitmap().getHeight() * scaleY;
                        float ratioX = pipBitmap.getWidth() / scaledWidth;
                        float ratioY = pipBitmap.getHeight() / scaledHeight;
                        Matrix matrix = new Matrix();
                        // The translation removes the main canvas offset first, then the scale
                        // shrinks screen pixels to snapshot pixels. The reverse order would scale
                        // the offset too.
                        matrix.postTranslate(-MatrixUtils.getTranslateX(canvasMatrix),
                                -MatrixUtils.getTranslateY(canvasMatrix));
                        matrix.postScale(ratioX, ratioY);
                        pipCanvas.setMatrix(matrix);
                        // The picture container is drawn first and the layers on top of it, so the
                        // snapshot keeps their stacking order.
                        pipContainer.draw(pipCanvas);
                        canvasContainer.draw(pipCanvas);
                        // The real views are hidden only after being drawn into the snapshot, and
                        // the preview takes their place for the length of the animation.
                        canvasContainer.setVisibility(View.INVISIBLE);
                        mainCanvasView.setVisibility(View.INVISIBLE);
                        if (overlayView != null) {
                            overlayView.setVisibility(View.INVISIBLE);
                        }
                        previewView.setVisibility(View.VISIBLE);
                    }
                });
                animator.start();
            }
        }
    }

    public void setCanvasSize(int width, int height) {
        // Must be set before any panel opens, since every resize height is derived from
        // canvasHeight and every fit uses canvasWidth.
        canvasWidth = width;
        canvasHeight = height;
    }

    public void hidePanelsIfNothingSelected() {
        // Runs 100 ms later, so it sees any selection made in the meantime rather than the state
        // at the moment of the call.
        handler.postDelayed(() -> {
            if (selectedText == null) {
                // If a sticker took over, the text panel is hidden at once with no resize, since
                // the sticker panel already sits in its place. If nothing is selected, the text
                // panel slides out and the canvas grows.
                if (this.selectedSticker != null) {
                    textSubPanel.setVisibility(View.INVISIBLE);
                } else {
                    hideTextPanel();
                }
                toggleSubOptionButton.setVisibility(View.INVISIBLE);
                backSubMenuButton.setVisibility(View.INVISIBLE);
            }
            // Only acts while the sticker panel is open. If a text took over, that panel is hidden
            // at once; otherwise it slides out and the canvas grows.
            if (this.selectedSticker == null && stickerSubPanelOpen) {
                if (selectedText != null) {
                    stickerSubPanel.setVisibility(View.INVISIBLE);
                } else {
                    hideStickerPanel();
                }
                toggleSubOptionButton.setVisibility(View.INVISIBLE);
                backSubMenuButton.setVisibility(View.INVISIBLE);
            }
        }, 100L);
    }

    public void clearSelectedSticker() {
        // Deselects and forgets the sticker without touching selectedText, unlike setSelectedText,
        // which also clears the other kind.
        if (selectedSticker != null) {
            selectedSticker.stickerSelected = false;
            selectedSticker.invalidate();
            this.selectedSticker = null;
        }
    }

    public void clearSelectedText() {
        // Deselects and forgets the text without touching selectedSticker.
        if (selectedText != null) {
            selectedText.selected = false;
            selectedText.invalidate();
            this.selectedText = null;
        }
    }

    /**
     * Implemented by the host. The fragment calls it when the edit and copy buttons of the text
     * controls are tapped.
     */
    public interface ActionListener {
        void onEdit();

        void onCopy();
    }
}
