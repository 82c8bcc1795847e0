package app.gdt.watermark.feature.WSView.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import app.gdt.watermark.util.ImageUtils;

import com.gdt.addwatermark.R;

/**
 * Builder that builds its dialog at once; the view and dialog are static, so each
 * createConfirmDialog call replaces those of any earlier instance.
 */
public class ConfirmDialog extends AlertDialog.Builder {
    private static ConfirmDialog instance;
    private static View view;
    private static Dialog dialog;

    private ConfirmDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Must be called before any setter, since the setters look up widgets in the static view it
     * inflates.
     */
    public static ConfirmDialog createConfirmDialog(@NonNull Context context) {
        instance = new ConfirmDialog(context);
        view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_layout, new CardView(context));
        instance.setView(view);
        dialog = instance.create();
        ImageUtils.setRoundedBackground(dialog);
        return instance;
    }

    /**
     * Returns the static view, which belongs to the most recently created dialog rather than
     * necessarily this builder.
     */
    public View getView() {
        return view;
    }

    public void setMessageText(String msg) {
        TextView tv = getView().findViewById(R.id.tvMessage);
        tv.setText(msg);
    }

    public void setCancelButton(String title, View.OnClickListener onClickListener) {
        TextView tv = (TextView) getView().findViewById(R.id.btnCancel);
        tv.setText(title);
        tv.setOnClickListener(onClickListener);
    }

    /**
     * Dismisses only a showing dialog, so calling it twice or before show does nothing.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    public void setOkButton(String title, View.OnClickListener onClickListener) {
        TextView tv = (TextView) getView().findViewById(R.id.btnOk);
        tv.setText(title);
        tv.setOnClickListener(onClickListener);
    }


    /**
     * Any exception from show is swallowed, and a dialog already showing is not shown again.
     */
    public void showSafely() {
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception ignored) {
        }
    }

}
