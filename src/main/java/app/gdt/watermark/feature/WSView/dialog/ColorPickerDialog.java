/*
 * Builds a non-cancelable colour picker dialog from a layout that holds a ColorPickerView and two
 * swatches. Each colour change in the picker repaints the right swatch. The done button closes the
 * dialog and then passes the picker's colour to the listener. The back button closes it without
 * reporting anything. showDialog shows the prebuilt dialog and swallows any exception that show
 * throws.
 */
package app.gdt.watermark.feature.WSView.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.jaredrummler.android.colorpicker.ColorPickerView;
import app.gdt.watermark.util.ImageUtils;

import com.gdt.addwatermark.R;

public class ColorPickerDialog {
    AlertDialog.Builder builder;
    Dialog dialog;
    public ColorPickerDialog(Context context, ColorSelectedListener listener, int color) {
        builder = new AlertDialog.Builder(context);
        View v = LayoutInflater
                .from(context)
                .inflate(R.layout.dialog_picker_color, new RelativeLayout(context), false);
        builder.setView(v);
        dialog = builder.create();
        // With cancel off, the back key and taps outside leave the dialog open; only btnBack and
        // btnDone close it.
        dialog.setCancelable(false);
        ImageUtils.setRoundedBackground(dialog);

        ImageButton backButton = v.findViewById(R.id.btnBack);
        ImageButton doneButton = v.findViewById(R.id.btnDone);
        ColorPickerView colorPickerView = v.findViewById(R.id.picker);
        View viewColorFirst = v.findViewById(R.id.viewColorFirst);
        View viewColorSelected = v.findViewById(R.id.viewColorSelected);

        // The left swatch keeps the starting colour and the right swatch follows the picker, so
        // both can be compared. The picker starts at the starting colour, made opaque as it has
        // no alpha slider.
        colorPickerView.setColor(color | 0xFF000000);
        // The first swatch keeps the caller's alpha. For example, 0x80FF0000 shows half
        // transparent here while the picker starts at 0xFFFF0000.
        viewColorFirst.setBackgroundColor(color);
        viewColorSelected.setBackgroundColor(colorPickerView.getColor());

        colorPickerView.setOnColorChangedListener(newColor -> {
            viewColorSelected.setBackgroundColor(newColor);

        });

        backButton.setOnClickListener(view -> dismiss());

        // The dialog is dismissed before the listener runs, so the colour is reported after the
        // dialog has closed.
        doneButton.setOnClickListener(view -> {
            dismiss();
            listener.onColorSelected(colorPickerView.getColor());
        });
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void showDialog() {
        // A failed show is ignored, so the caller gets no dialog and no error.
        try {
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    public interface ColorSelectedListener {
        void onColorSelected(int color);
    }
}
