/*
 * Shows a popup list of albums anchored to a view and writes the chosen album's name into a label.
 * setAdapter and setTextView must both be called before any selection, because showSelection reads
 * the adapter's cursor and the label. A click in the popup, or a call to selectPosition, dismisses
 * the popup, reads an AlbumItemLabel from the cursor row at that position and updates the label.
 * Only clicks are then passed on to the registered listener. The label stays hidden until the
 * first selection.
 */
package app.gdt.watermark.feature.gallery.matise.internal.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;

import app.gdt.watermark.feature.gallery.matise.core.entity.AlbumItemLabel;
import app.gdt.watermark.feature.gallery.matise.core.utils.MotionPreferences;

import com.gdt.addwatermark.R;

public class AlbumSpinner {

    private TextView textView;
    private ListPopupWindow popup;
    private CursorAdapter adapter;
    private AdapterView.OnItemSelectedListener listener;


    public AlbumSpinner(final Context context) {
        popup = new ListPopupWindow(context, null, R.attr.listPopupWindowStyle);
        popup.setModal(true);

        final float density = context.getResources()
                .getDisplayMetrics()
                .density;

        // Sizes are in dp scaled to pixels. At density 2.0 the width is 432 px, the popup shifts
        // 32 px right, and the -48 dp offset lifts it 96 px so it overlaps the anchor.
        popup.setContentWidth((int) (216f * density));
        popup.setHorizontalOffset((int) (16f * density));
        popup.setVerticalOffset((int) (-48f * density));

        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The label is updated and the popup dismissed before the listener hears of it.
                // With no listener set, a click only updates the label.
                showSelection(parent.getContext(), position);

                if (listener != null) {
                    listener.onItemSelected(parent, view, position, id);
                }
            }

        });
    }


    private void showSelection(final Context context, final int position) {
        popup.dismiss();

        final Cursor cursor = adapter.getCursor();
        // Moves the adapter's shared cursor, so later readers of that cursor find it on the
        // selected row.
        cursor.moveToPosition(position);
        final AlbumItemLabel album = AlbumItemLabel.fromCursor(cursor);
        final String name = album.getDisplayName(context);

        // On the first reveal with animation supported, the label fades in from alpha 0 over the
        // platform long animation time. It then returns early, since its text is already set.
        // Otherwise the label is shown at once and gets its text below.
        if (textView.getVisibility() != View.VISIBLE) {
            if (MotionPreferences.isAnimationSupported()) {
                textView.setAlpha(0);
                textView.setVisibility(View.VISIBLE);
                textView.setText(name);

                final int duration = context.getResources()
                        .getInteger(android.R.integer.config_longAnimTime);

                textView.animate()
                        .alpha(1)
                        .setDuration(duration)
                        .start();
                return;
            } else {
                textView.setVisibility(View.VISIBLE);
            }
        }

        textView.setText(name);
    }


    /**
     * Marks the row in the popup list and updates the label, but unlike a click it does not notify
     * the listener.
     */
    public void selectPosition(final Context context, final int position) {
        popup.setSelection(position);
        showSelection(context, position);
    }

    public void setAnchor(final View anchor) {
        popup.setAnchorView(anchor);
    }

    public void setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setAdapter(final CursorAdapter adapter) {
        popup.setAdapter(adapter);
        this.adapter = adapter;
    }

    public void setTextView(final TextView textView) {
        this.textView = textView;

        // Index 2 is the end (right) compound drawable, so the label must have one for the tint
        // below.
        final Drawable arrow = this.textView.getCompoundDrawables()[2];

        final TypedArray ta = textView.getContext()
                .getTheme()
                .obtainStyledAttributes(new int[]{R.attr.album_element_color});

        // Falls back to white when the theme lacks album_element_color. SRC_IN keeps the arrow's
        // shape and replaces its colour.
        final int color = ta.getColor(0, Color.WHITE);
        ta.recycle();
        arrow.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        this.textView.setVisibility(View.GONE);

        this.textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                final int itemHeight = v.getResources()
                        .getDimensionPixelSize(R.dimen.album_item_height);

                // Caps the popup at six rows so longer lists scroll. With a 64 px row, 10 albums
                // give 384 px and 3 albums give 192 px.
                final int height = adapter.getCount() > 6 ? itemHeight * 6 : itemHeight * adapter.getCount();

                popup.setHeight(height);
                popup.show();
            }

        });

        // Lets a press that drags from the label open the popup and pick a row in one gesture.
        this.textView.setOnTouchListener(popup.createDragToOpenListener(this.textView));
    }

}
