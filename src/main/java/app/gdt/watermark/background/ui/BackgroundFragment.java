/*
 * Lets the user pick a watermark background. The upper grid lists asset folders under "background"
 * as groups, with a None entry first and Gallery and Color entries last. The lower grid lists the
 * image files of the chosen group. onActivityCreated starts loading the groups on a worker thread
 * and then builds both lists. When the groups arrive, the first folder is opened through the group
 * listener and row 1 is highlighted. A picked image, a solid-colour bitmap, or null for None goes
 * to bitmapListener, and the fragment then calls onBackPressed. Gallery instead calls
 * onBackPressed and opens the gallery with request code 33.
 */
package app.gdt.watermark.background.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gdt.watermark.ads.BitmapCache;
import app.gdt.watermark.util.ImageUtils;
import app.gdt.watermark.view.pair.StringPair;

import com.gdt.addwatermark.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BackgroundFragment extends Fragment {
    RecyclerView groupRecycler, stickerRecycler;
    ProgressBar progressBar;
    BackgroundAdapter groupAdapter;
    StickerAdapter stickerAdapter;
    ItemSelectListener groupListener, stickerListener;
    BitmapListener bitmapListener;
    /**
     * Starts empty, so the group grid shows nothing until loadGroups delivers its list through
     * setItems.
     */
    List<StringPair> groupItems = new ArrayList<>();
    List<StringPair> stickerItems = new ArrayList<>();
    /**
     * Filled on the worker thread in loadGroups and read later on the main thread in
     * onPostExecute.
     */
    String[] backgroundNames;
    private FirebaseAnalytics mFirebaseAnalytics;

    @SuppressLint("ValidFragment")
    public BackgroundFragment() {
    }

    @SuppressLint("StaticFieldLeak")
    private void loadGroups() {

        // Runs on a worker thread and builds a new list, which the group adapter takes on the main
        // thread.
        new AsyncTask<Void, Void, List<StringPair>>() {
            @Override
            protected List<StringPair> doInBackground(Void... params) {

                List<StringPair> groups = new ArrayList<>();
                // None is always row 0, which puts the first folder at row 1.
                final StringPair noneGroupInfo = new StringPair("", "None");
                groups.add(noneGroupInfo);

                try {
                    // An exception here, including a null activity, is caught below and makes the
                    // task return null.
                    backgroundNames =  getActivity().getAssets().list("background");
                    for (int i = 0; i < backgroundNames.length; ++i) {
                        // Folders are skipped if the fragment loses its activity while the loop
                        // runs.
                        if(getActivity() != null) {
                            String[] groupFiles = getActivity().getAssets().list("background/" + backgroundNames[i]);
                            // Each group's cover is the first file in its folder; an empty folder
                            // throws here, the catch returns null, and onPostExecute then stops.
                            String coverPath = "background/" + backgroundNames[i] + "/" + groupFiles[0];
                            StringPair groupInfo = new StringPair(coverPath, backgroundNames[i]);
                            groups.add(groupInfo);
                        }
                    }
                    return groups;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<StringPair> result) {
                super.onPostExecute(result);
                // On failure the group grid keeps its empty list and no group is opened.
                if (result == null) return;
                // Gallery and Color go after the folders. For example, folders A and B give None,
                // A, B, Gallery, Color.
                result.add(new StringPair("", "Gallery"));
                result.add(new StringPair("", "Color"));
                if (!isVisible()) return;
                groupAdapter.setItems(result);
                // Requires at least one folder. The name goes through groupListener's last branch,
                // which logs the event and loads that folder's images.
                groupListener.onItemSelected(backgroundNames[0]);
                // Row 1 is the first folder, because None occupies row 0.
                groupAdapter.selectPosition(1);

            }
        }.execute();
    }

    private void showColorPicker(int color ) {
        final ColorPickerDialog colorPickerDialog = ColorPickerDialog.newBuilder().create();
        colorPickerDialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
            @Override
            public void onDialogDismissed(int dialogId) {

            }

            @Override
            public void onColorSelected(int dialogId, int selectedColor) {
                // The chosen colour fills a fresh 500×500 ARGB bitmap, which is delivered as the
                // background.
                Bitmap bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(selectedColor);
                if (bitmapListener != null) {
                    bitmapListener.onBitmapSelected(bitmap);
                    // The fragment only calls onBackPressed when a bitmapListener is set;
                    // otherwise the dialog result is dropped.
                    getActivity().onBackPressed();
                }
            }
        });

        colorPickerDialog.show(getChildFragmentManager(), "");
    }

    @SuppressLint("StaticFieldLeak")
    private void loadStickers(final String groupName) {
        // The spinner is shown until onPostExecute hides it once the new file list is in place.
        progressBar.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, List<StringPair>>() {
            @Override
            protected List<StringPair> doInBackground(Void... params) {

                try {
                    // Every file in the group folder becomes a pair of its full asset path and its
                    // bare file name.
                    String[] filePaths = getActivity().getAssets().list("background/" + groupName);
                    if (filePaths != null) {
                        List<StringPair> items = new ArrayList<>();
                        for (int i = 0; i < filePaths.length; ++i) {
                            String filePath = "background/" + groupName + "/" + filePaths[i];
                            StringPair pair = new StringPair(filePath, filePaths[i]);
                            items.add(pair);
                        }
                        return items;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<StringPair> result) {
                super.onPostExecute(result);
                if (!isVisible()) return;
                // Any group whose name contains "Shape", such as "Shapes", gets the gray tint in
                // StickerAdapter.
                stickerAdapter.dimmed = groupName.contains("Shape");
                // The shared list is replaced so that the next onPreExecute sees and clears the
                // current items.
                stickerItems = result;
                stickerAdapter.setStickers(result);
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before the background work. Clearing the list and
                // rebuilding the adapter removes the previous group's images while the new ones
                // load.
                if (!stickerItems.isEmpty()) {
                    stickerItems.clear();
                    setupStickerList();
                }
            }
        }.execute();
    }

    /**
     * Builds a fresh three-column adapter over the current stickerItems list and wires the sticker
     * listener to it.
     */
    private void setupStickerList() {
        stickerAdapter = new StickerAdapter(stickerItems);
        stickerAdapter.setListener(stickerListener);
        stickerRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false));

        stickerRecycler.setAdapter(stickerAdapter);
    }

    /**
     * The group grid has six columns, and its adapter starts on the empty groupItems list.
     */
    private void setupGroupList() {
        groupAdapter = new BackgroundAdapter(groupItems);
        groupAdapter.setListener(groupListener);
        groupRecycler.setLayoutManager(new GridLayoutManager(getContext(), 6, RecyclerView.VERTICAL, false));
        groupRecycler.setAdapter(groupAdapter);
    }

    private void createListeners() {

        // Handles each group label. None delivers null, Gallery hands off to the system picker,
        // Color opens the dialog, and anything else is a folder to list.
        groupListener = (String groupName) -> {
            if (groupName.equals("None")) {
                if (bitmapListener != null) {
                    bitmapListener.onBitmapSelected(null);
                    if(getActivity() != null) getActivity().onBackPressed();
                }
            } else if (groupName.equals("Gallery")) {
                if(getActivity() != null) {
                    // onBackPressed runs first, then the gallery opens on the activity with code
                    // 33, so the picked image comes back to the activity rather than to this
                    // fragment.
                    getActivity().onBackPressed();
                    ImageUtils.openGallery(getActivity(), 33);
                }
            } else if(groupName.equals("Color")) {
                showColorPicker(0);
            } else {
                Bundle params = new Bundle();
                // The event name embeds the group, for example
                // "scr_create_watermark_click_background_Tiger".
                mFirebaseAnalytics.logEvent("scr_create_watermark_click_background_" + groupName, params);
                loadStickers(groupName);
            }
        };


        // Receives the asset path sent by StickerAdapter, decodes it and delivers the bitmap.
        stickerListener = (String path) -> {
            try {
                if(getActivity() != null) {
                    InputStream in = getActivity().getAssets().open(path);
                    // BitmapFactory returns null for data it cannot decode, and that null is
                    // passed on as is.
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmapListener != null) {
                        bitmapListener.onBitmapSelected(bitmap);
                        getActivity().onBackPressed();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_background, container, false);

        ImageView bgBlurImv = view.findViewById(R.id.bgBlurImv);
        groupRecycler = view.findViewById(R.id.reGroupSticker);
        stickerRecycler = view.findViewById(R.id.reChild);
        progressBar = view.findViewById(R.id.progress);


        // A blurred copy of the cached image fills the backdrop. It is first scaled to 200×200 and
        // then blurred with radius 15.
        if (BitmapCache.largeBitmap != null) {
            jp.wasabeef.blurry.Blurry.Composer builder = jp.wasabeef.blurry.Blurry.with(getContext());
            builder.radius(15);
            builder.from(Bitmap.createScaledBitmap(BitmapCache.largeBitmap, 200, 200, false)).into(bgBlurImv);
        }

        view.findViewById(R.id.btnBack).setOnClickListener(v -> {
            if(getActivity() != null) getActivity().onBackPressed();
        });

        // The listeners are created here, before onActivityCreated builds the adapters that take
        // them.
        createListeners();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Without this listener, picking an image or colour does nothing visible and the fragment
     * stays open.
     */
    public void setBitmapListener(BitmapListener bitmapListener) {
        this.bitmapListener = bitmapListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getActivity() != null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

            // loadGroups only starts the task. Its onPostExecute runs on the main thread after
            // this method returns, so groupAdapter already exists when it is used.
            loadGroups();
            setupGroupList();
            setupStickerList();
        }
    }
}
