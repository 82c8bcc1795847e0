/*
 * Lists saved signature images from Pictures/SignaturePad in a three-column grid and routes each
 * tap by the mode its host set. loadSignatures rebuilds signatureItems from disk, sorts them, puts
 * a placeholder named create first and calls setupRecyclerView, which builds a fresh
 * CreatedListAdapter wired to an ItemListener. The create cell opens CreateActivity. A thumbnail
 * tap delivers a decoded Bitmap that goes to SignatureActivity for modes 5 and 3. In mode 32 it
 * goes to BitmapCache.smallBitmap, and then a dialog offers template, library or camera as the
 * background. Library and camera results reach the host activity through request codes 111 and 2.
 */
package app.gdt.watermark.feature.created;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gdt.watermark.ads.BitmapCache;
import app.gdt.watermark.feature.create.CreateActivity;
import app.gdt.watermark.feature.gallery.matise.GalleryPicker;
import app.gdt.watermark.feature.gallery.matise.GalleryBuilder;
import app.gdt.watermark.feature.gallery.matise.MimeTypeSet;
import app.gdt.watermark.feature.gallery.matise.engine.impl.ImageEngine;
import app.gdt.watermark.feature.gallery.matise.internal.entity.CaptureConfig;
import app.gdt.watermark.feature.saved.NewestFirstComparator;
import app.gdt.watermark.feature.signature.SignatureActivity;
import app.gdt.watermark.feature.template.TemplateActivity;
import app.gdt.watermark.model.NamedStamp;
import app.gdt.watermark.util.ImageUtils;

import com.gdt.addwatermark.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class CreatedFragment extends Fragment {
    private ArrayList<NamedStamp> signatureItems;
    CreatedListAdapter adapter;
    RecyclerView recyclerView;
    ImageButton backButton;
    /**
     * mode decides what onImageSelected does. With the default 0, a tap in any host other than
     * SignatureActivity does nothing, so setMode has to be called before the user can tap.
     */
    private int mode;
    /**
     * The framework needs a public no-argument constructor to recreate a fragment, and newInstance
     * only calls it.
     */
    @SuppressLint("ValidFragment")
    public CreatedFragment() { }

    public static CreatedFragment newInstance() {
        return new CreatedFragment();
    }

    /**
     * getActivity() is used as the launching context here.
     */
    private void openCreateActivity() {
        Intent intent = new Intent(getActivity(), CreateActivity.class);
        this.getActivity().startActivity(intent);
    }

    /**
     * Every button dismisses the dialog. Template opens TemplateActivity with openDefault 33 and
     * finishes the host, library opens the picker with code 111, and camera runs openCamera with
     * code 2. Only the last two depend on the host's onActivityResult.
     */
    private void showBackgroundDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pick_background, null, false);
        builder.setView(view);
        // The dialog is created before the listeners are attached so each lambda can capture it
        // and dismiss it.
        Dialog dialog = builder.create();
        view.findViewById(R.id.btnTemplate).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), TemplateActivity.class);
            intent.putExtra("openDefault", 33);
            startActivity(intent);
            dialog.dismiss();
            getActivity().finish();
        });
        view.findViewById(R.id.btnLibrary).setOnClickListener(v -> {
            final GalleryBuilder selector = GalleryPicker
                    .from(getActivity())
                    .choose(MimeTypeSet.ofImage(), false);
            selector.countable(true);
            selector.capture(true);
            selector.captureConfig(new CaptureConfig(true, "com.zhihu.matisse.sample.fileprovider", "test"));
            // One selectable image matches CreatedActivity.onActivityResult, which reads only the
            // first returned path.
            selector.maxSelectable(1);
            selector.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            selector.thumbnailScale(0.85f);
            selector.imageEngine(new ImageEngine());
            selector.setOnSelectedListener((uriList, pathList) -> {
                Log.e("onSelected", "onSelected: pathList=" + pathList);
            });
            selector.showSingleMediaType(true);
            selector.originalEnable(true);
            selector.maxOriginalSize(10);
            selector.autoHideToolbarOnSingleTap(true);
            selector.setOnCheckedListener(isChecked -> {
                Log.e("isChecked", "onCheck: isChecked=" + isChecked);
            });
            // 111 is the request code that CreatedActivity.onActivityResult checks before reading
            // the picked path.
            selector.forResult(111);
            dialog.dismiss();
        });
        view.findViewById(R.id.btnCamera).setOnClickListener(v -> {
            openCamera();
            dialog.dismiss();
        });
        dialog.show();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_created, container, false);
        recyclerView = view.findViewById(R.id.reCreated);
        backButton = view.findViewById(R.id.btnBack);
        backButton.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        // The list is built here once recyclerView is assigned, since setupRecyclerView uses it.
        // The host's onResume builds it again later.
        loadSignatures();

        return view;
    }
    public void setMode(int mode) {
        this.mode = mode;
    }
    /**
     * A new adapter replaces the old one on each call, so every reload rebinds the whole grid. The
     * listener has to be set before the adapter creates holders, because ItemHolder wires its
     * clicks only if a listener exists when it is constructed.
     */
    public void setupRecyclerView() {
        adapter = new CreatedListAdapter(signatureItems);
        adapter.setListener(new ItemListener() {
            @Override
            public void onCreateClicked() {
                openCreateActivity();
            }

            @Override
            public void onImageSelected(Bitmap bitmap) {
                ComponentActivity activity = getActivity();
                // Inside SignatureActivity, mode 5 adds the bitmap as a picked image and mode 3
                // loads it as the source image. Any mode there then presses back to leave the
                // list.
                if (activity instanceof SignatureActivity) {
                    if (mode == 5) {
                        ((SignatureActivity)activity).addPickedImage(bitmap);
                    } else if (mode == 3) {
                        ((SignatureActivity)activity).loadSourceImage(bitmap);
                    }
                    activity.onBackPressed();
                } else if (mode == 32) {
                    BitmapCache.smallBitmap = bitmap;
                    showBackgroundDialog();


                }
            }
        });
        // The grid has three columns, scrolls vertically and is not reversed.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

    }
    /**
     * Each call starts a new list, so entries never pile up across reloads. listFiles returns null
     * for a missing or unreadable folder, which leaves only the create cell. The final order comes
     * from NewestFirstComparator, not from the reverse loop.
     */
    public void loadSignatures() {

        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File folder = new File(path + "/Pictures/SignaturePad/");

        signatureItems = new ArrayList<>();
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        File[] files = folder.listFiles();
        if (files != null) {
            for (int i = files.length - 1; i >= 0; i--) {
                File file = files[i];
                Date lastModDate = new Date(file.lastModified());
                NamedStamp namedStamp = new NamedStamp(file.getPath(), lastModDate);
                signatureItems.add(namedStamp);
            }
        }
        Collections.sort(signatureItems, new NewestFirstComparator());
        // The placeholder is inserted after sorting so it always stays at index 0. The adapter
        // recognises it by the name create.
        NamedStamp stamp = new NamedStamp();
        stamp.setName("create");
        signatureItems.add(0, stamp);
        setupRecyclerView();
    }

    /**
     * On N and later the photo target is takePhoto.jpg in an app directory, and the read-grant
     * flag is set. Earlier versions use the external storage root. CreatedActivity rebuilds this
     * same File for request code 2.
     */
    public void openCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                file = ImageUtils.getFileInAppDirectory("takePhoto.jpg", getContext(), "", "");

            }else{
                file = new File(Environment.getExternalStorageDirectory(), "takePhoto.jpg");
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUtils.getShareUri(getContext(), file, false));
            // The capture is started from the activity, not the fragment, so the result reaches
            // the activity's onActivityResult with code 2 unchanged.
            getActivity().startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "No camera", Toast.LENGTH_LONG).show();
        }
    }
}
