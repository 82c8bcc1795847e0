/*
 * Hosts a drawing screen. Once the canvas container has been laid out, a BrushView is built over a
 * half-size bitmap and added to it. The toolbar buttons, the size slider and two palettes that
 * share one colour list then drive that view's mode, stroke width, line colour and background
 * colour. Pressing done renders the view into a bitmap the size of the container, crops it to the
 * box of non-transparent pixels and hands it to the done listener before navigating back. Most
 * listeners reach _brushView, which stays null until the first layout pass has run initCanvas.
 */
package app.gdt.watermark.drawing;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gdt.watermark.feature.WSView.circle_size.CircleSizePaint;
import app.gdt.watermark.feature.WSView.drawing.BrushView;
import app.gdt.watermark.ads.BitmapCache;
import app.gdt.watermark.color.ColorAdapter;
import app.gdt.watermark.util.ImageUtils;
import app.gdt.watermark.util.MatrixUtils;

import com.gdt.addwatermark.R;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import jp.wasabeef.blurry.Blurry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DrawFragment extends Fragment {
    public static String TAG = "drawFragment";

    /**
     * Receives the cropped drawing, or null when nothing with non-zero alpha was drawn.
     */
    public interface OnDrawDoneListener { void onBitmapReady(Bitmap cropped); }
    OnDrawDoneListener _drawDoneListener;
    ImageView _blurBackground;
    /**
     * One list, filled once from colour resources, backs both the line palette and the background
     * palette.
     */
    List<Integer> _paletteColors = new ArrayList<>();
    CircleSizePaint _circleSize;
    LinearLayout _subMenu;
    RelativeLayout _canvasContainer;
    private BrushView _brushView;
    /**
     * Container size in pixels, zero until the first global layout. The stroke range, the working
     * bitmap and the done capture all derive from it.
     */
    int _canvasWidth;
    int _canvasHeight;
    View _undoMask;
    View _redoMask;
    ProgressBar _progress;
    @SuppressLint("ValidFragment")
    public DrawFragment() {
    }

    public void setDoneListener(OnDrawDoneListener listener) { _drawDoneListener = listener; }
    ColorAdapter _lineColorAdapter;
    ColorAdapter _bgColorAdapter;
    // brush modes: 2 line, 3 dash, 4 dot
    int _brushMode = 2;
    public static DrawFragment newInstance() {
        return new DrawFragment();
    }

    ImageButton _btnLine;
    ImageButton _btnDash;
    ImageButton _btnDot;
    ImageButton _btnEraser;
    ImageButton _btnBack;
    ImageButton _btnDone;
    ImageButton _btnUndo;
    ImageButton _btnRedo;

    TextView _tvCountSize;
    SeekBar _seRange;
    ImageButton _pickerBgColor;
    ImageButton _pickerLineColor;
    RecyclerView _reLineColor;
    RecyclerView _reBgColor;

    private void setupListeners() {
        _pickerLineColor.setOnClickListener(v -> {
            // Clearing the palette selection with -1 means no swatch stays highlighted once a
            // custom colour comes from the dialog.
            showColorPicker(4);
            _lineColorAdapter.setSelectedPosition(-1);
        });
        _pickerBgColor.setOnClickListener(v -> {
            showColorPicker(5);
            _bgColorAdapter.setSelectedPosition(-1);

        });
        _noneBg.setOnClickListener(v ->{
            // Color.TRANSPARENT has alpha 0, the value cropToContent treats as empty.
            setBackgroundColor(Color.TRANSPARENT);
            _bgColorAdapter.setSelectedPosition(-1);
        });
        _seRange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer division fixes the range ends: a 1400 px wide canvas gives bounds 2 and
                // 14, and a canvas under 700 px wide gives a lower bound of 0. The same width goes
                // to both the brush and the preview circle, while the label shows the raw
                // progress.
                int rawStrokeWidth = (int) ImageUtils.fromPercent(progress, _canvasWidth / 700, _canvasWidth / 100);
                _brushView.setStrokeWidthSolid(rawStrokeWidth);
                _circleSize.setSize(rawStrokeWidth);
                _tvCountSize.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The size preview circle is shown only while the thumb is being dragged.
                _circleSize.setShow(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                _circleSize.setShow(false);
            }
        });
        _btnBack.setOnClickListener(view -> {
            getActivity().onBackPressed();
        });
        _btnDone.setOnClickListener(view -> {
            _progress.setVisibility(View.VISIBLE);
            _btnDone.setVisibility(View.INVISIBLE);
            // Posting with a 50 ms delay returns to the main loop first, so the progress bar made
            // visible above can be drawn before the capture and the pixel scan block the same
            // thread.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                // The target bitmap is the full container size, not the half-size bitmap the brush
                // view was created with.
                Bitmap bitmap = Bitmap.createBitmap(_canvasWidth, _canvasHeight, Bitmap.Config.ARGB_8888);
                android.graphics.Canvas scaledCanvas = new android.graphics.Canvas(bitmap);
                _brushView.draw(scaledCanvas);
                Bitmap cropped = cropToContent(bitmap);
                // Navigation back happens only when a listener is set, and the listener may
                // receive null from cropToContent.
                if (_drawDoneListener != null) {
                    _drawDoneListener.onBitmapReady(cropped);
                    getActivity().onBackPressed();
                }
            }, 50);

        });
        _btnUndo.setOnClickListener(view -> {
            _brushView.undo();
        });
        _btnRedo.setOnClickListener(view -> {
            _brushView.redo();
        });
        _btnLine.setOnClickListener(view -> {
            // Tapping the mode that is already active (and not erasing) toggles the size/colour
            // submenu instead of switching modes.
            if(_brushMode != 2 || _brushView.eraserMode) {
                // resetModeIcons clears all four highlights, so exactly one button shows as active
                // after a switch.
                _brushMode = 2;
                _brushView.setMode(_brushMode);
                resetModeIcons();
                _btnLine.setImageResource(R.drawable.ic_line_active);
            }else {
                toggleSubMenu();
            }

        });
        _btnDash.setOnClickListener(view -> {
            if(_brushMode != 3 || _brushView.eraserMode) {
                _brushMode = 3;
                _brushView.setMode(_brushMode);
                resetModeIcons();
                _btnDash.setImageResource(R.drawable.ic_dash_active);
            }else {
                toggleSubMenu();
            }
        });
        _btnDot.setOnClickListener(view -> {
            if(_brushMode != 4 || _brushView.eraserMode) {
                _brushMode = 4;
                _brushView.setMode(_brushMode);
                resetModeIcons();
                _btnDot.setImageResource(R.drawable.ic_dot_active);
            }else {
                toggleSubMenu();
            }
        });
        _btnEraser.setOnClickListener(view -> {
            // The eraser button only turns eraser mode on; a second tap while erasing toggles the
            // submenu. The brush buttons accept a tap on their own mode whenever eraserMode is
            // set.
            if(!_brushView.eraserMode) {
                _brushView.setEraserMode(true);
                resetModeIcons();
                _btnEraser.setImageResource(R.drawable.ic_eraser_active);
            }else {
                toggleSubMenu();
            }

        });
    }

    private void initLineColorList() {
        _lineColorAdapter = new ColorAdapter(_paletteColors);
        // The chosen palette colour goes straight to the brush, so the brush view must already
        // exist when a swatch is tapped.
        _lineColorAdapter.setOnColorSelectedListener(color ->{
            _brushView.setColor(color);
        });
        _reLineColor.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        _reLineColor.setAdapter(_lineColorAdapter);
    }

    private void setBackgroundColor(int color){
        _brushView.setColorBg(color);
    }

    private void initBgColorList() {
        _bgColorAdapter = new ColorAdapter(_paletteColors);
        _bgColorAdapter.setOnColorSelectedListener(color -> {
         setBackgroundColor(color);
        });
        _reBgColor.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        _reBgColor.setAdapter(_bgColorAdapter);
    }

    /**
     * Scans every pixel and keeps the smallest and largest x and y whose alpha is above zero, then
     * copies that inclusive box. For example, visible pixels spanning x 10 to 20 and y 5 to 8 give
     * an 11 by 4 bitmap taken from (10, 5). A fully transparent input leaves maxX at -1, below
     * minX, so null is returned. The cost is one getPixel call per pixel of the container-sized
     * bitmap.
     */
    Bitmap cropToContent(Bitmap bitmap) {
        int minX = bitmap.getWidth();
        int minY = bitmap.getHeight();
        int maxX = -1, maxY = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Shifting right by 24 and masking with 0xFF isolates the alpha byte of the ARGB
                // int.
                if (((bitmap.getPixel(x, y) >> 24) & 0xFF) > 0) {
                    if (x < minX) minX = x;
                    if (x > maxX) maxX = x;
                    if (y < minY) minY = y;
                    if (y > maxY) maxY = y;
                }
            }
        }
        if (maxX < minX || maxY < minY) return null;
        return Bitmap.createBitmap(bitmap, minX, minY, maxX - minX + 1, maxY - minY + 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up here, but the canvas itself is created later from the layout
        // callback, once the container has a size.
        View view = inflater.inflate(R.layout.fragment_draw, container, false);

        _btnLine = view.findViewById(R.id.btnLine);
        _btnDash = view.findViewById(R.id.btnDash);
        _btnDot = view.findViewById(R.id.btnDot);
        _btnBack = view.findViewById(R.id.btnBack);
        _btnDone = view.findViewById(R.id.btnDone);
        _subMenu = view.findViewById(R.id.llSubMenu);
        _canvasContainer = view.findViewById(R.id.llContainer);
        _undoMask = view.findViewById(R.id.maskUndo);
        _redoMask = view.findViewById(R.id.maskRedo);



        _btnEraser = view.findViewById(R.id.btnEraser);
        _btnUndo = view.findViewById(R.id.btnUndo);
        _btnRedo = view.findViewById(R.id.btnRedo);
        _circleSize = view.findViewById(R.id.circleSize);
        _circleSize.setShow(false);
        _seRange = view.findViewById(R.id.sbSize);
        _seRange.getProgressDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        _seRange.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        _tvCountSize = view.findViewById(R.id.tvCountSize);
        _reLineColor = view.findViewById(R.id.reLineColor);
        _reBgColor = view.findViewById(R.id.reBgColor);
        _blurBackground = view.findViewById(R.id.blurBg);
        _pickerLineColor = view.findViewById(R.id.pickerLineColor);
        _pickerBgColor = view.findViewById(R.id.pickerBgColor);
        _noneBg = view.findViewById(R.id.noneBg);
        _progress = view.findViewById(R.id.progress);
        try{
            // The cached bitmap is shrunk to 200 by 200 and blurred into the background image. Any
            // exception is swallowed, which leaves that image as it was inflated.
            Bitmap bitmap = Bitmap.createScaledBitmap(BitmapCache.largeBitmap, 200, 200, false);
            Blurry.Composer builder = Blurry.with(getContext());
            builder.radius(15); // Bán kính làm mờ, có thể điều chỉnh
            builder.from(bitmap).into(_blurBackground);
        }catch (Exception e){

        }

         _canvasContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Remove the listener to avoid multiple calls
                _canvasContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Now you can safely get the dimensions
                _canvasWidth = _canvasContainer.getWidth();
                _canvasHeight = _canvasContainer.getHeight();
                // initCanvas runs once, because the listener removed itself above, so only one
                // BrushView is added.
                initCanvas();
            }
        });
        // The palette must be filled before the adapters are built, because both share
        // _paletteColors.
        loadColorPalette();
        // setupListeners runs before the adapters are built. Its picker and none buttons read the
        // adapters only when clicked, and by then initLineColorList and initBgColorList have run.
        setupListeners();
        initLineColorList();
        initBgColorList();
        return view;
    }
    ImageButton _noneBg;
    private void loadColorPalette() {
        // Loads colorBackground1 through colorBackground98, 98 colours in order, by looking up
        // each name as a field of R.color.
        for (int i = 1; i < 99; i++) {
            int resId = getColorResId("colorBackground" + i, R.color.class);
            int color = getResources().getColor(resId);
            _paletteColors.add(color);
        }

    }
    public static int getColorResId(String name, Class<?> clazz) {
        try {
            // Reads the static int field named after the resource; the object passed to getInt is
            // ignored for a static field. Any failure, such as a missing name, is logged and
            // yields -1.
            Field field = clazz.getDeclaredField(name);
            return field.getInt(field);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }


    private void resetModeIcons() {
        _btnLine.setImageResource(R.drawable.ic_brush_line);
        _btnDash.setImageResource(R.drawable.ic_brush_dash);
        _btnDot.setImageResource(R.drawable.ic_brush_dot);
        _btnEraser.setImageResource(R.drawable.ic_eraser_brush);
    }
    private void toggleSubMenu() {
        // Any state other than VISIBLE, including GONE, becomes VISIBLE. Hiding uses INVISIBLE,
        // which keeps the submenu's layout space.
        _subMenu.setVisibility(_subMenu.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }

    // type 4 picks the line color, type 5 the background color
    private void showColorPicker(int type) {
        // The type is captured by the listener, so each dialog applies its colour to the target
        // chosen when it was opened. The dialog id is not used.
        ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                .create();

        dialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
            @Override
            public void onColorSelected(int dialogId, @ColorInt int color) {
                if (type == 4) {
                    _brushView.setColor(color);
                } else if (type == 5) {
                    setBackgroundColor(color);
                }
            }

            @Override
            public void onDialogDismissed(int dialogId) {

            }
        });

        // Shown through the child fragment manager with an empty tag.
        dialog.show(getChildFragmentManager(), "");
    }

    private void initCanvas() {
        try {
            // The working bitmap is half the container's size in each dimension, for example 540
            // by 750 for a 1080 by 1500 container. MatrixUtils builds the matrix from that bitmap
            // and the full container size. A container under 2 pixels in either dimension gives a
            // zero size, which Bitmap.createBitmap rejects with an exception that lands in the
            // catch.
            Bitmap bitmap = Bitmap.createBitmap(_canvasWidth  / 2, _canvasHeight / 2, Bitmap.Config.ARGB_8888);
            _brushView = new BrushView(getContext(), bitmap);
            Matrix fitMatrix = MatrixUtils.fitInsideMatrix(bitmap, _canvasWidth, _canvasHeight);
            _brushView.setMatrix(fitMatrix);
            _brushView.setMode(2);
            // Setting the progress after _brushView is assigned fires onProgressChanged with a
            // brush in place, which applies the initial stroke width. The listener fires only if
            // 20 differs from the current progress.
            _seRange.setProgress(20);
            _brushView.setUndoRedoButtons(_undoMask, _redoMask);
            _canvasContainer.addView(_brushView);
        } catch (Exception e) {
            // Any failure while building the canvas shows an error dialog whose button navigates
            // back.
            ImageUtils.showErrorDialog(getContext(), (dialog, which) -> getActivity().onBackPressed()
            );
        }
    }
}
