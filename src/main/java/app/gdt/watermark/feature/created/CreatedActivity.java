/*
 * Hosts the created-signature list in full screen and turns a photographed or picked image into
 * the start of the crop screen. onCreate puts a CreatedFragment in mode 32 into R.id.llFragment,
 * and onResume reloads that list so newly saved files appear on return. Results arrive here
 * because the fragment starts the camera with request code 2 through this activity, and the
 * gallery picker uses 111. A camera photo is decoded, rotated by its Exif orientation and left in
 * BitmapCache.largeBitmap, while a gallery pick passes its first path as an extra. Either way
 * CropActivity opens with openDefault 33 and this activity finishes.
 */
package app.gdt.watermark.feature.created;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.gdt.watermark.ads.BitmapCache;
import app.gdt.watermark.feature.crop.CropActivity;
import app.gdt.watermark.feature.gallery.matise.ui.GalleryActivity;
import app.gdt.watermark.util.ImageUtils;

import com.gdt.addwatermark.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CreatedActivity extends AppCompatActivity {

    private CreatedFragment createdFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the framework throws. The
        // flags that follow hide the status bar.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_created);



        createdFragment = CreatedFragment.newInstance();
        // Mode 32 makes a tapped thumbnail go to BitmapCache.smallBitmap and open the background
        // dialog rather than return to SignatureActivity.
        createdFragment.setMode(32);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.llFragment, createdFragment);
        transaction.commit();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // loadSignatures rebuilds the list and a new adapter from disk on every resume, the first
        // one included.
        if(createdFragment != null) {
            createdFragment.loadSignatures();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the capture started by CreatedFragment.openCamera, which wrote to
        // takePhoto.jpg. The same File is rebuilt here with the same SDK-level choice, so both
        // places must change together.
        if(requestCode == 2 && resultCode == Activity.RESULT_OK){
            File file;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                file = ImageUtils.getFileInAppDirectory("takePhoto.jpg", this, "", "");

            }else{
                file = new File(Environment.getExternalStorageDirectory(), "takePhoto.jpg");

            }
            //rotate image by Exif reading information

            try {
                // Orientation is read from the file before decoding, because the decoded Bitmap
                // carries no Exif data. The rotated result then replaces the cached bitmap.
                int orientation = ImageUtils.readExifOrientation(file.getAbsolutePath());
                BitmapCache.largeBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                BitmapCache.largeBitmap = ImageUtils.rotateBitmapByExif(BitmapCache.largeBitmap, orientation);
                openCropActivity();
            } catch (OutOfMemoryError | IOException e) {
                e.printStackTrace();
                ImageUtils.showErrorDialog(this);

            }
        }
        else if (requestCode == 111 && resultCode == Activity.RESULT_OK && data != null) {
            // Request code 111 is the single-image gallery picker. Only index 0 of the returned
            // paths is used, and it travels as the path extra rather than through BitmapCache. An
            // exception here leaves this activity open without starting the crop screen.
            try {
                // Obtain the image path.
                final ArrayList<String> pathList = data.getStringArrayListExtra(GalleryActivity.EXTRA_RESULT_SELECTION_PATH);

                Intent intent = new Intent(this, CropActivity.class);
                intent.putExtra("path", pathList.get(0));
                // 33 is the same openDefault value that openCropActivity and the background
                // dialog's template button send.
                intent.putExtra("openDefault", 33);
                startActivity(intent);
                finish();
            } catch (final Exception e) {

            }
        }
    }
    /**
     * This is used only by the camera branch. No path extra is set, because the image travels in
     * BitmapCache.largeBitmap, which was filled just before. Finishing removes this screen from
     * the back stack.
     */
    private void openCropActivity() {
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("openDefault", 33);
        startActivity(intent);
        finish();
    }
}
