/*
 * Lets the user draw a signature on a SignaturePad, tune pen widths and velocity weight with three
 * seek bars, choose a colour, transparent or picked-image background, and save the result under
 * Pictures/SignaturePad. onCreate binds views with ButterKnife, then restoreSettings applies the
 * stored pen values before setupListeners attaches handlers, so restoring fires no listener.
 * Saving goes through checkStoragePermission, which either saves at once or waits for
 * onRequestPermissionsResult. saveSignatureBitmap flattens the drawing over the chosen colour,
 * writes it, asks the media scanner to index it and records savedPath for SavedSignatureActivity.
 * onStop writes the current pen values back.
 */
package app.gdt.watermark.feature.createsignature;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.gdt.watermark.feature.floating.FabSpeedDial;
import app.gdt.watermark.util.ImageUtils;
import app.gdt.watermark.util.PreferenceHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gdt.addwatermark.R;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.internal.NavigationMenu;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CreateSignatureActivity extends AppCompatActivity {
    @BindView(R.id.layout_pen_size)
    RelativeLayout layoutPenSize;
    @BindView(R.id.txt_value_min)
    TextView txtValueMin;
    @BindView(R.id.seekbar_min)
    SeekBar seekbarMin;
    @BindView(R.id.txt_value_max)
    TextView txtValueMax;
    @BindView(R.id.seekbar_max)
    SeekBar seekbarMax;
    @BindView(R.id.txt_value_velocity)
    TextView txtValueVelocity;
    @BindView(R.id.seekbar_velocity)
    SeekBar seekbarVelocity;
    @BindView(R.id.signature)
    SignaturePad signature;
    @BindView(R.id.fab_speed_dial)
    FabSpeedDial fabSpeedDial;


    @BindView(R.id.img_select_color)
    ImageView imgSelectColor;
    @BindView(R.id.img_select_transparent)
    ImageView imgSelectTransparent;
    @BindView(R.id.img_select_gallery)
    ImageView imgSelectGallery;
    /**
     * The defaults 3, 7 and 0.9 also serve as restoreSettings' fallbacks and equal what the reset
     * menu item applies.
     */
    private int minPenWidth = 3, maxPenWidth = 7, backgroundColor;
    private float velocityWeight = 0.9f;
    private Bitmap pickedBitmap;
    private String savedPath;
    private static String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * 218 is compared only in onActivityResult. The permission flow uses code 100 instead.
     */
    private int pickImageRequestCode = 218;
    /**
     * backgroundColorSelected decides whether writeBitmapToFile paints backgroundColor under the
     * strokes. Choosing transparent or a gallery image clears it.
     */
    private boolean backgroundColorSelected, transparentSelected, colorPending;

    private void setupListeners() {
        // Each listener updates the field, the pad and the label together. A setProgress call from
        // code also triggers them, which is how the reset item updates minPenWidth and the other
        // fields before onStop saves them.
        seekbarMin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                minPenWidth = progress;
                signature.setMinWidth(progress);
                txtValueMin.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekbarMax.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                maxPenWidth = progress;
                signature.setMaxWidth(progress);
                txtValueMax.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekbarVelocity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress counts in tenths, so progress 9 gives weight 0.9 and progress 25 gives
                // 2.5.
                velocityWeight = progress / 10.0f;
                signature.setVelocityFilterWeight(velocityWeight);
                txtValueVelocity.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        fabSpeedDial.setMenuListener(new FabSpeedDial.MenuListener() {
            @Override
            public boolean onPrepareMenu(NavigationMenu menu) {
                return true;
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId())
                {
                    case R.id.action_clear:
                        signature.clear();
                        break;
                    case R.id.action_pen_size:
                        layoutPenSize.setVisibility(View.VISIBLE);
                        break;
                    case R.id.action_pen_color:
                        showColorPicker();
                        break;
                    // Reset applies 3, 7 and 0.9 to the pad, the seek bars (velocity as progress
                    // 9) and the preferences.
                    case R.id.action_pen_size_default:
                        signature.setMinWidth(3);
                        signature.setMaxWidth(7);
                        signature.setVelocityFilterWeight(0.9f);

                        seekbarMin.setProgress(3);
                        seekbarMax.setProgress(7);
                        seekbarVelocity.setProgress(9);

                        PreferenceHelper.getInstance(CreateSignatureActivity.this).putInt2("value_seekbar_min", 3);
                        PreferenceHelper.getInstance(CreateSignatureActivity.this).putInt2("value_seekbar_max", 7);
                        PreferenceHelper.getInstance(CreateSignatureActivity.this).putFloat2("value_seekbar_velocity", 0.9f);
                        break;
                    // Saving waits on the storage permission. Without the grant yet, it happens
                    // later from onRequestPermissionsResult.
                    case R.id.action_saved:
                        checkStoragePermission(CreateSignatureActivity.this);
                        break;
                }
                return true;
            }

            @Override
            public void onMenuClosed() {

            }
        });
    }

    private void restoreSettings() {
        // setMin exists only from API 26. Below that the minimum stays 0 and the maximum is
        // whatever the layout sets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            seekbarMin.setMin(1);
            seekbarMin.setMax(20);
            seekbarMax.setMin(1);
            seekbarMax.setMax(20);
            seekbarVelocity.setMin(1);
            seekbarVelocity.setMax(100);
        }

        // Stored values win, and the field values are only fallbacks for when nothing is stored
        // yet.
        int pref_min = PreferenceHelper.getInstance(this).getInt("value_seekbar_min", minPenWidth);
        int pref_max = PreferenceHelper.getInstance(this).getInt("value_seekbar_max", maxPenWidth);
        float pref_velocity = PreferenceHelper.getInstance(this).getFloat("value_seekbar_velocity", velocityWeight);
        minPenWidth = pref_min;
        maxPenWidth = pref_max;
        velocityWeight = pref_velocity;

        seekbarMin.setProgress(pref_min);
        txtValueMin.setText(String.valueOf(pref_min));
        seekbarMax.setProgress(pref_max);
        txtValueMax.setText(String.valueOf(pref_max));
        // Velocity is stored as the weight and shown in tenths, so 0.9 becomes progress 9. The
        // cast truncates, so 0.95 also gives progress 9.
        seekbarVelocity.setProgress((int) (pref_velocity * 10));
        txtValueVelocity.setText(String.valueOf(10.0f * pref_velocity));

        signature.setMinWidth(pref_min);
        signature.setMaxWidth(pref_max);
        signature.setVelocityFilterWeight(pref_velocity);
    }

    /**
     * On failure the user gets a toast and stays on this screen, and SavedSignatureActivity is not
     * opened.
     */
    private void saveSignature() {
        boolean isWriteStored = saveSignatureBitmap(signature.getTransparentSignatureBitmap());
        if (isWriteStored) {
            openSavedSignature();
        } else {
            Toast.makeText(this, "Unable to store the signature", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The pen colour goes straight to the pad and, unlike the widths, is not written to
     * preferences.
     */
    private void showColorPicker() {
        ColorPickerDialog dialog = ColorPickerDialog.newBuilder().create();
        dialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
            @Override
            public void onDialogDismissed(int dialogId) {
            }

            @Override
            public void onColorSelected(int dialogId, int color) {
                signature.setPenColor(color);
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * saveSignatureBitmap sets savedPath just before this runs, so the next screen receives the
     * file just written.
     */
    private void openSavedSignature() {
        Toast.makeText(this, "Signature saved into the Gallery", Toast.LENGTH_SHORT).show();

        Intent intent = new Intent(this, SavedSignatureActivity.class);
        intent.putExtra("path", savedPath);
        startActivity(intent);
    }

    /**
     * The scan broadcast lets gallery apps see the new file, and Uri.fromFile gives a file Uri of
     * its path.
     */
    private void scanMediaFile(File photo) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(photo);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked. When it is not granted, the request runs
     * asynchronously and the save continues in onRequestPermissionsResult with code 100.
     */
    public void checkStoragePermission(final Activity context) {
        int writeExtStorage = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writeExtStorage != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context, CreateSignatureActivity.storagePermissions, 100);
        } else {
            saveSignature();
        }
    }

    /**
     * The drawing is copied onto a new ARGB_8888 bitmap of the same size so a colour can sit
     * beneath it. Without a selected colour, its transparent pixels stay transparent. PNG
     * compression ignores the quality value 80, and try-with-resources closes the stream even if
     * compress throws.
     */
    public void writeBitmapToFile(Bitmap bitmap, File file) throws IOException {
        // fill the chosen background colour, then write as PNG
        Bitmap flat = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(flat);

        if (backgroundColorSelected) {
            canvas.drawColor(backgroundColor);
        }

        canvas.drawBitmap(bitmap, 0, 0, null);

        try (OutputStream fOut = new FileOutputStream(file)) {
            flat.compress(Bitmap.CompressFormat.PNG, 80, fOut);
        }
    }

    /**
     * Returns true only after the write and the scan request. savedPath changes only on success,
     * so a failed save keeps the previous path. The file name is Signature_ followed by
     * System.currentTimeMillis().
     */
    public boolean saveSignatureBitmap(Bitmap signature) {
        boolean result = false;
        try {
            File photo = new File(getOrCreatePublicDir("SignaturePad"), String.format("Signature_%d.jpg", System.currentTimeMillis()));
            writeBitmapToFile(signature, photo);
            scanMediaFile(photo);
            result = true;

            savedPath = photo.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * mkdirs also returns false when the folder already exists, so the log line alone does not
     * mean failure. The File is returned either way, and a folder that truly cannot be made
     * surfaces as an IOException when writeBitmapToFile opens the stream.
     */
    public File getOrCreatePublicDir(String dirName) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dirName);
        if (!dir.mkdirs())
            Log.e("SignaturePad", "Directory not created");

        return dir;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picked image becomes the pad's content and clears both background flags, so saving
        // paints no colour under it. A null intent is ignored, and cancelling drops pickedBitmap.
        if (requestCode == pickImageRequestCode) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    try {
                        pickedBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                        signature.setSignatureBitmap(pickedBitmap);

                        backgroundColorSelected = false;
                        transparentSelected = false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        ImageUtils.showErrorDialog(this);
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                pickedBitmap = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK to the caller, whether or not anything was saved.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_create_signature);
        // ButterKnife.bind must come after setContentView and before restoreSettings, which uses
        // the bound views.
        ButterKnife.bind(this);
        restoreSettings();
        setupListeners();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 100 from checkStoragePermission is handled. An empty grantResults array means
        // the request was interrupted, and it is treated as a denial.
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {   // Permission was granted
                    saveSignature();
                } else {    // Permission not granted
                    Toast.makeText(this, "Cannot write images to external storage", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Written on every stop so restoreSettings can read them on the next onCreate.
        PreferenceHelper.getInstance(this).putInt2("value_seekbar_min", minPenWidth);
        PreferenceHelper.getInstance(this).putInt2("value_seekbar_max", maxPenWidth);
        PreferenceHelper.getInstance(this).putFloat2("value_seekbar_velocity", velocityWeight);
    }

    /**
     * The colour, transparent and gallery options each show only their own check mark, and
     * img_close just hides the pen size panel.
     */
    @OnClick({R.id.img_close, R.id.layout_color, R.id.layout_transparent, R.id.layout_gallery})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                layoutPenSize.setVisibility(View.GONE);
                break;
            case R.id.layout_color:
                imgSelectColor.setVisibility(View.VISIBLE);
                imgSelectTransparent.setVisibility(View.GONE);
                imgSelectGallery.setVisibility(View.GONE);
                ColorPickerDialog dialog = ColorPickerDialog.newBuilder().create();
                dialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
                    @Override
                    public void onDialogDismissed(int dialogId) {
                    }

                    @Override
                    public void onColorSelected(int dialogId, int color) {
                        // Choosing a colour clears the drawing and records the colour for
                        // writeBitmapToFile. The check marks switch before the dialog opens, so
                        // they change even if it is dismissed without a choice.
                        signature.clear();

                        signature.setBackgroundColor(color);
                        backgroundColor = color;
                        backgroundColorSelected = true;
                        colorPending = false;
                        transparentSelected = false;
                    }
                });
                dialog.show(getSupportFragmentManager(), "");
                break;
            case R.id.layout_transparent:
                signature.clear();

                imgSelectColor.setVisibility(View.GONE);
                imgSelectGallery.setVisibility(View.GONE);
                imgSelectTransparent.setVisibility(View.VISIBLE);
                backgroundColorSelected = false;
                transparentSelected = true;

                // Transparent shows white on screen, while the cleared backgroundColorSelected
                // keeps the saved file's background transparent.
                backgroundColor = Color.WHITE;
                signature.setBackgroundColor(backgroundColor);
                break;
            case R.id.layout_gallery:
                imgSelectColor.setVisibility(View.GONE);
                imgSelectGallery.setVisibility(View.VISIBLE);
                imgSelectTransparent.setVisibility(View.GONE);
                // ACTION_GET_CONTENT is shown through a chooser, and the pick returns to
                // onActivityResult with pickImageRequestCode.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), pickImageRequestCode);
                break;
        }
    }

}
