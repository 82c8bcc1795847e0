/*
 * Shows the picker: an album spinner over a three-column grid of the chosen album's images, with
 * an optional camera tile first. Settings come from GalleryBuilder.getSpec() at creation. Picking
 * an album swaps the grid's cursor for that album's images. Tapping an image toggles it in two
 * parallel lists of paths and Uris, which feed the Apply result and the spec's selection listener.
 * Both cursors are closed in onDestroy.
 */
package app.gdt.watermark.feature.gallery.matise.ui;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import app.gdt.watermark.feature.gallery.matise.GalleryBuilder;
import app.gdt.watermark.feature.gallery.matise.core.entity.AlbumItemLabel;
import app.gdt.watermark.feature.gallery.matise.internal.loader.AlbumLoader;
import app.gdt.watermark.feature.gallery.matise.internal.ui.adapter.AlbumsAdapter;
import app.gdt.watermark.feature.gallery.matise.internal.ui.widget.AlbumSpinner;
import app.gdt.watermark.feature.gallery.matise.internal.ui.widget.GridSpacingItemDecoration;
import app.gdt.watermark.feature.gallery.matise.internal.ui.widget.MessageDialogFragment;

import com.gdt.addwatermark.R;

/**
 * The picker screen: an album spinner over a grid of the album's images. Apply returns
 * {@link #EXTRA_RESULT_SELECTION_PATH}; the camera tile returns {@link #EXTRA_REQUEST} =
 * {@link #REQUEST_CAPTURE} so the caller opens its camera.
 */
public class GalleryActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    public static final String EXTRA_REQUEST = "request";
    public static final int REQUEST_CAPTURE = 24;
    private static final int SPAN_COUNT = 3;

    private final ArrayList<Uri> selectedUris = new ArrayList<>();
    private final ArrayList<String> selectedPaths = new ArrayList<>();
    private GalleryBuilder spec;
    private AlbumsAdapter albumsAdapter;
    private MediaAdapter mediaAdapter;
    private TextView buttonApply;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The spec must be read first, because the orientation, mime types, image engine, capture
        // flag and selection limits all come from it.
        spec = GalleryBuilder.getSpec();
        setRequestedOrientation(spec.orientation);
        setContentView(R.layout.activity_gallery);

        buttonApply = findViewById(R.id.button_apply);
        // Apply stays disabled until an image is picked; onMediaClick enables it whenever the
        // selection is non-empty.
        buttonApply.setEnabled(false);
        buttonApply.setOnClickListener(v -> {
            final Intent result = new Intent();
            // Returns the picked file paths in tap order; the Uris go only to the selection
            // listener.
            result.putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, selectedPaths);
            setResult(RESULT_OK, result);
            finish();
        });

        final RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(SPAN_COUNT,
                getResources().getDimensionPixelSize(R.dimen.media_grid_spacing), false));
        mediaAdapter = new MediaAdapter();
        recyclerView.setAdapter(mediaAdapter);

        final AlbumSpinner albumSpinner = new AlbumSpinner(this);
        albumSpinner.setTextView(findViewById(R.id.selected_album));
        albumSpinner.setAnchor(findViewById(R.id.toolbar));
        albumSpinner.setOnItemSelectedListener(this);
        albumsAdapter = new AlbumsAdapter(this, AlbumLoader.queryAlbums(this, spec.mimeTypes), spec.imageEngine);
        albumSpinner.setAdapter(albumsAdapter);
        // Row 0 is always the All row from queryAlbums, so the grid first shows every matching
        // image; calling onItemSelected directly fills the grid here.
        albumSpinner.selectPosition(this, 0);
        onItemSelected(null, null, 0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // changeCursor closes the album cursor and swapCursor(null) closes the media cursor, since
        // this activity opened both.
        albumsAdapter.changeCursor(null);
        mediaAdapter.swapCursor(null);
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        final Cursor albums = albumsAdapter.getCursor();
        // parent and view are unused, so this also serves the direct call from onCreate; position
        // indexes the album cursor.
        albums.moveToPosition(position);
        final String albumId = AlbumItemLabel.fromCursor(albums).getId();
        // swapCursor closes the previous album's cursor before taking the new one.
        mediaAdapter.swapCursor(AlbumLoader.queryMedia(this, albumId, spec.mimeTypes));
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }

    private void onMediaClick(final Uri uri, final String path, final View cell) {
        // selectedPaths and selectedUris are kept in step, so one index finds and removes the same
        // image in both.
        final int index = selectedPaths.indexOf(path);
        if (index >= 0) {
            selectedPaths.remove(index);
            selectedUris.remove(index);
        } else if (selectedPaths.size() >= spec.maxSelectable) {
            MessageDialogFragment.newInstance("", getString(R.string.error_over_count, spec.maxSelectable))
                    .show(getSupportFragmentManager(), MessageDialogFragment.class.getName());
            return;
        } else {
            selectedPaths.add(path);
            selectedUris.add(uri);
        }
        // index < 0 means the image was just added, so the cell shows as selected.
        cell.setSelected(index < 0);
        buttonApply.setEnabled(!selectedPaths.isEmpty());
        if (spec.onSelectedListener != null) {
            spec.onSelectedListener.onSelected(selectedUris, selectedPaths);
        }
    }

    /** The grid: the camera tile first when capture is on, then the album's images. */
    private class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Cursor cursor;

        void swapCursor(final Cursor newCursor) {
            if (cursor != null) {
                cursor.close();
            }
            cursor = newCursor;
            notifyDataSetChanged();
        }

        private int offset() {
            // With capture on, position 0 is the camera tile and every image shifts down by one.
            return spec.capture ? 1 : 0;
        }

        @Override
        public int getItemViewType(final int position) {
            return position < offset() ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            // With a null cursor the grid holds just the camera tile, or nothing.
            return (cursor == null ? 0 : cursor.getCount()) + offset();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(
                    viewType == 1 ? R.layout.photo_capture_item : R.layout.media_grid_item, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
            if (getItemViewType(position) == 1) {
                // The camera tile ends the picker with REQUEST_CAPTURE instead of taking a photo
                // itself.
                holder.itemView.setOnClickListener(v -> {
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_REQUEST, REQUEST_CAPTURE));
                    finish();
                });
                return;
            }
            // Column 0 is _id and column 1 is _data, as queryMedia projects them.
            cursor.moveToPosition(position - offset());
            final Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            final String path = cursor.getString(1);
            // Holders are reused, so the selected state is reset from selectedPaths on every bind.
            holder.itemView.setSelected(selectedPaths.contains(path));
            // The integer division comes first: a 1080-pixel-wide screen gives 360, and a
            // thumbnailScale of 0.5 then gives 180.
            final int resize = (int) (getResources().getDisplayMetrics().widthPixels / SPAN_COUNT * spec.thumbnailScale);
            // The thumbnail loads from the file path, while the click passes on the content Uri
            // built from _id.
            spec.imageEngine.loadThumbnail(GalleryActivity.this, resize, null,
                    holder.itemView.findViewById(R.id.media_thumbnail), Uri.fromFile(new File(path)));
            holder.itemView.setOnClickListener(v -> onMediaClick(uri, path, v));
        }
    }
}
