/*
 * Binds each row of the album cursor from AlbumLoader.queryAlbums to an album_list_item view,
 * reading it through AlbumItemLabel and loading the cover with the shared ImageEngine.
 */
package app.gdt.watermark.feature.gallery.matise.internal.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.io.File;

import app.gdt.watermark.feature.gallery.matise.core.entity.AlbumItemLabel;
import app.gdt.watermark.feature.gallery.matise.engine.impl.ImageEngine;

import com.gdt.addwatermark.R;

/**
 * Rows of the album popup: cover, name and image count.
 */
public class AlbumsAdapter extends CursorAdapter {

    private final ImageEngine imageEngine;

    public AlbumsAdapter(final Context context, final Cursor cursor, final ImageEngine imageEngine) {
        // false turns off CursorAdapter's auto-requery.
        super(context, cursor, false);
        this.imageEngine = imageEngine;
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.album_list_item, parent, false);
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        // Reads the cursor's current row, which CursorAdapter has already moved to this item's
        // position.
        final AlbumItemLabel album = AlbumItemLabel.fromCursor(cursor);
        ((TextView) view.findViewById(R.id.album_name)).setText(album.getDisplayName(context));
        ((TextView) view.findViewById(R.id.album_media_count)).setText(String.valueOf(album.getCount()));
        if (album.getCoverPath() != null) {
            // The cover is loaded from its file path at album_item_height on both sides; a row
            // with no cover, such as All when no images match, skips the load.
            imageEngine.loadThumbnail(context, context.getResources().getDimensionPixelSize(R.dimen.album_item_height),
                    null, view.findViewById(R.id.album_cover), Uri.fromFile(new File(album.getCoverPath())));
        }
    }
}
