/*
 * Shows a two-level sticker browser over the app's assets: a horizontal list of folders under an
 * asset root, and a three-column grid of the files in the selected folder. Both listings are read
 * on AsyncTask worker threads and applied on the main thread only while the fragment is visible.
 * onActivityCreated creates the listeners, starts the folder scan and attaches the adapters; when
 * the scan ends, the first folder is selected, which loads its files. Tapping a sticker decodes
 * that asset into a bitmap and passes it, with the sticker type, to the registered listener.
 * setStickerType must be called before onCreateView, which picks the asset root from it.
 */
package app.gdt.watermark.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gdt.watermark.ads.BitmapCache;
import app.gdt.watermark.view.pair.StringPair;

import com.gdt.addwatermark.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import jp.wasabeef.blurry.Blurry;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class StickerFragment extends Fragment {
    ProgressBar progressBar;
    List<StringPair> groupItems = new ArrayList<>();
    List<StringPair> childItems = new ArrayList<>();
    RecyclerView groupRecycler;
    RecyclerView childRecycler;
    StickerGroupAdapter groupAdapter;
    StickerAdapter childAdapter;
    OnPositionSelectedListener onGroupSelected;
    OnPositionSelectedListener onStickerSelected;
    OnStickerSelectedListener stickerSelectedListener;
    /**
     * Folder names written by the background scan and read by the group listener to map a position
     * to a folder.
     */
    String[] assetFolders;
    ImageView backButton;
    /**
     * A value of 2 selects the stickers asset root; any other value, including the default 0,
     * selects decoration.
     */
    private int stickerType;
    private FirebaseAnalytics analytics;
    /**
     * Empty until onCreateView sets it; loads start only later, from onActivityCreated.
     */
    private String assetRoot = "";

    @SuppressLint("ValidFragment")
    public StickerFragment() {
    }

    @SuppressLint("StaticFieldLeak")
    private void loadGroups() {
        new AsyncTask<Void, Void, List<StringPair>>() {
            @Override
            protected List<StringPair> doInBackground(Void... voids) {

                try {
                    // The group list is built on a worker thread into a new list, which the group
                    // adapter takes on the main thread; each group uses its folder's first file as
                    // its thumbnail.
                    List<StringPair> groups = new ArrayList<>();
                    // assetFolders is assigned here on the worker thread, and the group listener
                    // on the main thread reads it later.
                    assetFolders = getActivity().getAssets().list(assetRoot);
                    for (String folder : assetFolders) {
                        if (getActivity() == null) continue;
                        String[] folderFiles = getActivity().getAssets().list(assetRoot + "/" + folder);
                        // An empty folder makes folderFiles[0] throw an
                        // ArrayIndexOutOfBoundsException; the catch then returns null.
                        String assetPath = assetRoot + "/" + folder + "/" + folderFiles[0];
                        // The pair holds the thumbnail path first and the folder name second.
                        StringPair item = new StringPair(assetPath, folder);
                        groups.add(item);
                    }


                    return groups;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<StringPair> pairs) {
                super.onPostExecute(pairs);
                // Results are dropped when the list is null or the fragment is no longer visible,
                // so neither the adapter nor the first selection is touched.
                if (pairs != null && isVisible()) {
                    groupAdapter.setItems(pairs);

                    // Selecting position 0 highlights the first folder, loads its files and logs
                    // its analytics event, so the grid fills without a tap.
                    selectFirstGroup();
                }

            }
        }.execute();
    }

    private void selectFirstGroup() {
        onGroupSelected.onPositionSelected(0);
    }

    @SuppressLint("StaticFieldLeak")
    private void loadChildren(String folder) {
        // The bar is hidden again in onPostExecute, and only when the fragment is still visible.
        progressBar.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, List<StringPair>>() {
            @Override
            protected List<StringPair> doInBackground(Void... voids) {
                try {
                    String[] fileNames = getActivity().getAssets().list(assetRoot + "/" + folder);
                    if (fileNames != null) {
                        List<StringPair> items = new ArrayList<>();
                        for (String fileName : fileNames) {
                            String filePath = assetRoot + "/" + folder + "/" + fileName;
                            // Each pair holds the full asset path, used to load and open the
                            // sticker, and the bare file name.
                            StringPair item = new StringPair(filePath, fileName);
                            items.add(item);

                        }
                        return items;
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // childItems is the list shown. It is cleared, and a fresh adapter attached, before
                // the new load's list replaces it.
                if (!childItems.isEmpty()) {
                    childItems.clear();
                    childAdapter = new StickerAdapter(childItems);
                    // The fresh adapter keeps the sticker click listener. Having no category, it
                    // treats every cell as free until updateItems supplies the folder.
                    childAdapter.setOnPositionClickListener(onStickerSelected);
                    childRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false));
                    childRecycler.setAdapter(childAdapter);
                }

            }

            @Override
            protected void onPostExecute(List<StringPair> pairs) {
                super.onPostExecute(pairs);
                if (isVisible()) {
                    // Folders whose names contain Shapes or Typography get a gray multiply filter.
                    // The flag is set before updateItems so that the refresh it triggers uses it.
                    if (folder.contains("Shapes") || folder.contains("Typography")) {
                        childAdapter.grayscale = true;
                    } else {
                        childAdapter.grayscale = false;
                    }
                    // A null result from a failed load would reach updateItems and break
                    // getItemCount.
                    childItems = pairs;
                    // Passing the folder as the category makes the adapter lock even positions
                    // when that folder name appears in BackgroundNames.names. childItems now
                    // matches the displayed list, which onStickerSelected indexes.
                    childAdapter.updateItems(pairs, folder);
                    progressBar.setVisibility(View.INVISIBLE);

                }

            }
        }.execute();


    }

    private void initChildGrid() {
        // Starts on the shared childItems list, still empty at this point, laid out in three
        // vertical columns.
        childAdapter = new StickerAdapter(childItems);
        childAdapter.setOnPositionClickListener(onStickerSelected);
        childRecycler.setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false));
        childRecycler.setAdapter(childAdapter);
    }

    private void initGroupList() {
        groupAdapter = new StickerGroupAdapter(groupItems);
        // Passes the current onGroupSelected reference, so initListeners must run first or the
        // adapter would hold null.
        groupAdapter.setOnItemClickListener(onGroupSelected);
        groupRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        groupRecycler.setAdapter(groupAdapter);
    }

    private void initListeners() {
        onGroupSelected = position -> {

            // Positions outside the scanned folders are ignored. The analytics event name ends
            // with the folder name, for example scr_sticker_click_name_Shapes for a folder named
            // Shapes.
            if (position >= 0 && position <= assetFolders.length - 1) {
                groupAdapter.setSelectedPosition(position);
                loadChildren(assetFolders[position]);
                analytics.logEvent("scr_sticker_click_name_" + assetFolders[position], new Bundle());
            }
        };
        onStickerSelected = (position) -> {
            try {
                // The position indexes childItems, which onPostExecute sets to the list the
                // adapter shows, so a tap maps to the displayed file.
                if (position >= 0 && position <= childItems.size() - 1) {
                    InputStream in = getActivity().getAssets().open(childItems.get(position).getFirst());
                    // The asset is decoded to a full bitmap on the calling thread. BitmapFactory
                    // returns null for data it cannot decode, and that null is passed on
                    // unchanged.
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (stickerSelectedListener != null) {
                        stickerSelectedListener.onStickerSelected(bitmap, stickerType);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        };

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sticker, container, false);
        ImageView backgroundImageView = root.findViewById(R.id.bgBlurImv);
        groupRecycler = root.findViewById(R.id.reGroupSticker);
        childRecycler = root.findViewById(R.id.reChild);
        backButton = root.findViewById(R.id.btnBack);
        progressBar = root.findViewById(R.id.progress);
        backButton.setOnClickListener(view -> {
            getActivity().onBackPressed();
        });
        try{
            // The blurred backdrop is a 200 by 200 copy of the cached bitmap with blur radius 15;
            // any failure leaves the image view as inflated.
            Bitmap bitmap = Bitmap.createScaledBitmap(BitmapCache.largeBitmap, 200, 200, false);
            Blurry.Composer builder = Blurry.with(getContext());
            builder.radius(15); // Bán kính làm mờ, có thể điều chỉnh
            builder.from(bitmap).into(backgroundImageView);
        }catch (Exception e){

        }
        if(stickerType == 2) {
            assetRoot = "stickers";
        }else {
            assetRoot = "decoration";
        }
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    public void setOnStickerSelectedListener(OnStickerSelectedListener listener) {
        stickerSelectedListener = listener;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getActivity() != null){
            analytics = FirebaseAnalytics.getInstance(getActivity());
        }
        // Listeners are created first because both init methods capture their current references.
        // execute only queues the scan; its onPostExecute runs on the main thread after this
        // method returns, by which time initGroupList has created groupAdapter.
        initListeners();
        loadGroups();
        initGroupList();
        initChildGrid();
    }

    public void setStickerType(int type) {
        stickerType = type;
    }

}
