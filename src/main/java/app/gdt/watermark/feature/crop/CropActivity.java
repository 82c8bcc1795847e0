/*
 * Lets the user crop and straighten one image, then hands the result to CropResultCallback.
 * onCreate builds the listeners first, then the views that take them, then the ratio list, and
 * finally loads the image. The bitmap comes from the "path" extra or is the one already in
 * BitmapCache. It is scaled, written to src.png in internal storage and given to the crop view
 * with des.png as output. Ratio taps, the degree wheel and the rotate and reset buttons all change
 * the GestureCropImageView and OverlayView, and each of these paths refreshes the degree or
 * resolution text.
 */
package app.gdt.watermark.feature.crop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gdt.watermark.ads.BitmapCache;
import app.gdt.watermark.feature.crop.ucrop.GestureCropImageView;
import app.gdt.watermark.feature.crop.ucrop.OverlayView;
import app.gdt.watermark.feature.crop.ucrop.TransformImageView;
import app.gdt.watermark.feature.crop.ucrop.UCropView;
import app.gdt.watermark.util.ImageUtils;

import com.gdt.addwatermark.R;
import com.yalantis.ucrop.view.widget.HorizontalProgressWheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.Locale;

public class CropActivity extends AppCompatActivity {
    private GestureCropImageView cropImageView;
    UCropView cropView;
    OverlayView overlayView;
    RecyclerView ratioList;
    RatioAdapter ratioAdapter;
    Button degreeText;
    TextView resolutionText;
    HorizontalProgressWheelView degreeWheel;
    ImageButton cancelButton, rotateButton, resetButton, doneButton;
    /**
     * Entry "0" is the free-crop choice; every other entry is "width:height", which RatioAdapter
     * parses into a width divided by height factor.
     */
    public static final String[] RATIOS = {"0", "1:1", "3:2", "2:3", "3:4", "4:3", "4:5", "5:7", "16:9", "1:2"};
    RatioAdapter.RatioCallbacks ratioCallbacks;
    HorizontalProgressWheelView.ScrollingListener wheelListener;
    /**
     * Scale last applied by animateToMinScale, read by its update listener to turn each animated
     * value into a relative factor.
     */
    private float currentScale = 1.0f;
    /**
     * Zero means not yet recorded; the first animateToMinScale call stores the image view's scale
     * at that moment, and later calls keep it.
     */
    private float minScale = 0;
    private DecimalFormat resolutionFormat;
    /**
     * Rotations from the wheel or the buttons report here, keeping the angle label and resolution
     * text current; scale changes are handled by the separate scale listener set in loadImage.
     */
    private TransformImageView.TransformImageListener transformListener = new TransformImageView.TransformImageListener() {
        @Override
        public void onScale(float currentScale) {

        }

        @Override
        public void onRotate(float currentAngle) {
            showDegree(currentAngle);
            updateResolutionText();
        }

        @Override
        public void onLoadFailure(Exception e) {

        }

        @Override
        public void onLoadComplete() {

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Title and fullscreen settings come before setContentView, since window features cannot
        // be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);
        // initCallbacks must run before initViews: the RatioAdapter constructor calls getCount on
        // its callbacks at once, and the wheel receives wheelListener there.
        initCallbacks();
        initViews();
        setupRatioList(ratioList, ratioAdapter);
        try {
            loadImage();
        } catch (OutOfMemoryError | Exception e) {
            ImageUtils.showErrorDialogWithMessage(this, getString(R.string.out_of_memory_error), (dialog, which) -> finish());
        }
    }
    private void loadImage() {
        cropView = findViewById(R.id.ucropView);
        cropImageView = cropView.getCropImageView();
        cropImageView.setRotateEnabled(false);
        overlayView = cropView.getOverlayView();
        cropImageView.setTransformImageListener(transformListener);
        // A missing extra or "path" key leaves the path empty, and then the bitmap already held in
        // BitmapCache.largeBitmap is used instead of decoding a file.
        String path = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            path = getIntent().getExtras().getString("path","");
        }
        if (!path.isEmpty()) {
            BitmapCache.largeBitmap = BitmapFactory.decodeFile(path);
        }
        // Either source goes through ImageUtils.scaleForUpload, and the result replaces the shared
        // bitmap before it is written out.
        BitmapCache.largeBitmap = ImageUtils.scaleForUpload(BitmapCache.largeBitmap);
        try {
            // The crop view loads from a file URI, so the bitmap is first written as PNG to
            // src.png under getFilesDir; the quality value has no effect on lossless PNG. The crop
            // result goes to des.png in the same folder.
            File file = new File(getFilesDir(), "src" + ".png");
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                BitmapCache.largeBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
            }
            cropImageView.setImageUri(Uri.fromFile(new File(file.getAbsolutePath())), Uri.fromFile(new File(getFilesDir(), "des.png")));
        } catch (Exception exc) {
            exc.printStackTrace();
            ImageUtils.showErrorDialog(this, (dialog, which) -> finish());
        }
        // Zooming changes how many image pixels the crop rectangle covers, so the resolution text
        // is recomputed on each scale step.
        cropImageView.setScaleListener(() -> {
            updateResolutionText();
        });
        // After 200 ms on the main thread, a tap on the first ratio is simulated, so free-crop
        // mode and its highlight are set through the same path a user tap takes.
        new Handler().postDelayed(() -> {
            ratioCallbacks.onItemClicked(0);
        }, 200);
    }
    private void initCallbacks() {
        ratioCallbacks = new RatioAdapter.RatioCallbacks() {
            @Override
            public void onItemClicked(int position) {
                // Applies the ratio first, then moves the highlight; setSelectedPosition reports
                // the old and new positions back to onSelectionChanged below.
                onRatioSelected(position);
                ratioAdapter.setSelectedPosition(position);
            }

            @Override
            public void onSelectionChanged(int previousPosition, int newPosition) {
                // Only attached holders can be found. A null means the item is off-screen or not
                // laid out yet, and its text color is then set on bind from selectedPosition.
                RatioAdapter.RatioViewHolder holder = (RatioAdapter.RatioViewHolder) ratioList.findViewHolderForAdapterPosition(previousPosition);
                if (holder != null) {
                    holder.textView.setTextColor(CropActivity.this.getResources().getColor(R.color.white));
                    holder.ratioButton.setSelected(false);
                }
                RatioAdapter.RatioViewHolder newHolder = (RatioAdapter.RatioViewHolder) ratioList.findViewHolderForAdapterPosition(newPosition);
                if (newHolder != null) {
                    newHolder.textView.setTextColor(CropActivity.this.getResources().getColor(R.color.selected));
                    newHolder.ratioButton.setSelected(true);
                }
            }

            @Override
            public int getCount() {
                return RATIOS.length;
            }

            @Override
            public Object getItem(int position) {
                return RATIOS[position];
            }
        };
        wheelListener = new HorizontalProgressWheelView.ScrollingListener() {
            @Override
            public void onScrollStart() {
                // Stops any running zoom or wrap animation so it does not fight the rotation the
                // drag is about to apply.
                cropImageView.cancelAllAnimations();
            }

            // postRotate adds to the current angle, so a delta of 84 adds a further 2 degrees; the
            // label shows the running total.
            @Override
            public void onScroll(float delta, float totalDistance) {
                // wheel distance is scaled down to degrees
                cropImageView.postRotate(delta / 42);
                showDegree(cropImageView.getCurrentAngle());
            }

            @Override
            public void onScrollEnd() {
                // The image is fitted back within the crop bounds once, when the drag ends, not on
                // every scroll step.
                cropImageView.setImageToWrapCropBounds();
            }
        };
    }
    private void initViews() {
        ratioList = findViewById(R.id.rcyRatio);
        ratioList.setItemViewCacheSize(20);
        LinearLayout layout = findViewById(R.id.layout);
        degreeText = findViewById(R.id.textDegree);
        degreeWheel = findViewById(R.id.progress_degree);
        resolutionText = findViewById(R.id.textResolution);
        rotateButton = findViewById(R.id.btnRotate);
        cancelButton = findViewById(R.id.btnCancel_crop);
        resetButton = findViewById(R.id.btnReset_Crop);
        degreeWheel.setScrollingListener(wheelListener);
        ratioAdapter = new RatioAdapter(ratioCallbacks);
        // Runs before the list has an adapter, so onSelectionChanged finds no holders yet and
        // changes nothing visible.
        ratioAdapter.setSelectedPosition(0);
        doneButton = findViewById(R.id.btnDone);
        showDegree(0f);
        degreeText.setOnClickListener(view -> {
        });
        // Pattern "0" prints whole numbers only, with DecimalFormat's default half-even rounding,
        // so 600.5 becomes "600".
        resolutionFormat = new DecimalFormat("0");
        doneButton.setOnClickListener(view -> {
            // The progress view takes the done button's place so it cannot be tapped again while
            // saving; CropResultCallback restores both on failure.
            findViewById(R.id.progressSave).setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.INVISIBLE);
            cropImageView.cropAndSaveImage(Bitmap.CompressFormat.PNG, 100, new CropResultCallback(CropActivity.this));
        });
        rotateButton.setOnClickListener(view -> {
            // Adds 90 degrees to the current angle, so 15.0 becomes 105.0; the image is then
            // refitted and zoomed back out.
            cropImageView.postRotate(90f);
            cropImageView.setImageToWrapCropBounds();
            showDegree(cropImageView.getCurrentAngle());
            animateToMinScale();
        });
        resetButton.setOnClickListener(view -> {
            // Rotating by the negative current angle brings the total back to 0 degrees; scale is
            // only reduced by animateToMinScale, not restored otherwise.
            cropImageView.postRotate(-cropImageView.getCurrentAngle());
            cropImageView.setImageToWrapCropBounds();
            showDegree(cropImageView.getCurrentAngle());
            animateToMinScale();
        });
        resolutionText.setOnClickListener(view -> {
        });
        cancelButton.setOnClickListener(view -> onBackPressed());
    }
    // Zooms back out to the first recorded scale when the image is larger than it
    private void animateToMinScale() {
        // Zero acts as the unset marker here.
        if (minScale == 0) {
            minScale = cropImageView.getCurrentScale();
        }
        currentScale = cropImageView.getCurrentScale();
        float start = currentScale;
        float end = minScale;
        if (start > end) {
            ValueAnimator animator = ValueAnimator.ofFloat(start, end);
            animator.setDuration(200);
            animator.addUpdateListener(animation -> {
                float animatedScale = (float) animation.getAnimatedValue();
                // Each frame passes the ratio of the new value to the previous one, so the factors
                // multiply out to end divided by start. Going from 2.0 to 1.0, a frame at 1.5
                // passes 0.75 and a following one at 1.2 passes 0.8. The pivot is the crop
                // rectangle's centre.
                float deltaScale = animatedScale / currentScale;
                currentScale = animatedScale;
                cropImageView.postScale(deltaScale, cropImageView.cropRect.centerX(), cropImageView.cropRect.centerY());
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Once the zoom finishes, the image is fitted back to the crop bounds.
                    cropImageView.setImageToWrapCropBounds();
                }
            });
            animator.start();
        }
    }
    /**
     * Dividing the on-screen crop rectangle by the image view's scale gives its size in image
     * pixels, so a 900 by 600 rectangle at scale 1.5 reads "600 x 400".
     */
    private void updateResolutionText() {
        resolutionText.setText(resolutionFormat.format(overlayView.getCropViewRect().width() / cropImageView.getCurrentScale()) + " x " + resolutionFormat.format(overlayView.getCropViewRect().height() / cropImageView.getCurrentScale()));
    }
    /**
     * One decimal in the device locale, so 12.34 shows as "12.3°" and may use a comma as the
     * separator in some locales.
     */
    private void showDegree(float degree) {
        degreeText.setText(String.format(Locale.getDefault(), "%.1f°", degree));
    }
    private void setupRatioList(RecyclerView ratioList, RatioAdapter ratioAdapter) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        ratioList.setLayoutManager(layoutManager);
        ratioList.setAdapter(ratioAdapter);
    }
    /**
     * Overlay and image view get the same ratio so the frame and the image bounds agree; then the
     * text and zoom are refreshed for the new frame.
     */
    private void applyAspectRatio(float ratio) {
        overlayView.setTargetAspectRatio(ratio);
        cropImageView.setTargetAspectRatio(ratio);
        updateResolutionText();
        animateToMinScale();
    }
    public void onRatioSelected(int position) {
        // Ratio is width divided by height from RatioAdapter, so "16:9" gives about 1.78. A
        // position not yet bound also reads 0 and is treated as free.
        float ratio = ratioAdapter.getRatio(position);
        // 1: free-style crop, 0: fixed aspect ratio
        if (ratio == 0)
            overlayView.setFreestyleCropMode(1);
        else {
            overlayView.setFreestyleCropMode(0);
            applyAspectRatio(ratio);
        }
    }
}
