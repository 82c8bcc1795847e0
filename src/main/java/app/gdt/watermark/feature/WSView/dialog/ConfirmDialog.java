/*
 * Wraps a two-button message dialog in an AlertDialog.Builder subclass whose only entry point is
 * the static factory. The factory inflates the layout, creates the dialog and rounds its
 * background at once. The setters then fill in the message and button texts by finding widgets in
 * that inflated view. Button clicks run only the caller's listener, so closing the dialog is left
 * to the caller through dismiss. showSafely and dismiss act only when the dialog is not already in
 * the state they target.
 */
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
 * Builder that builds its dialog at once; each createConfirmDialog call has its own view and
 * dialog.
 */
public class ConfirmDialog extends AlertDialog.Builder {
    private View view;
    private Dialog dialog;

    private ConfirmDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Must be called before any setter, since the setters look up widgets in the view it
     * inflates.
     */
    public static ConfirmDialog createConfirmDialog(@NonNull Context context) {
        ConfirmDialog instance = new ConfirmDialog(context);
        instance.view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_layout, new CardView(context));
        instance.setView(instance.view);
        // The dialog is created before any setter runs. Later text and listener changes still
        // show, because they modify the same view objects the dialog already holds.
        instance.dialog = instance.create();
        ImageUtils.setRoundedBackground(instance.dialog);
        return instance;
    }

    public View getView() {
        return view;
    }

    public void setMessageText(String msg) {
        TextView tv = getView().findViewById(R.id.tvMessage);
        tv.setText(msg);
    }

    /**
     * The given listener is the button's only click handler. The dialog does not close by itself,
     * so the listener must call dismiss if the dialog should close.
     */
    public void setCancelButton(String title, View.OnClickListener onClickListener) {
        TextView tv = getView().findViewById(R.id.btnCancel);
        tv.setText(title);
        tv.setOnClickListener(onClickListener);
    }

    public void dismiss() {
        // The isShowing check makes repeated or early dismiss calls do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    public void setOkButton(String title, View.OnClickListener onClickListener) {
        TextView tv = getView().findViewById(R.id.btnOk);
        tv.setText(title);
        tv.setOnClickListener(onClickListener);
    }


    public void showSafely() {
        try {
            // The dialog is shown only if it exists and is hidden, so a second call does not show
            // it twice. Exceptions from show are swallowed.
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception ignored) {
        }
    }

}
