/*
 * Builds a message-only loading dialog through a static factory that inflates the layout, creates
 * the dialog and rounds its background at once. setLoadingText changes the message in that same
 * view and returns the builder, so calls can chain. show displays the prebuilt dialog, and the
 * AlertDialog it returns is the only handle for closing it.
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
 * Same pattern as ConfirmDialog: each createLoadingDialog call has its own view and dialog.
 */
public class LoadingDialog extends AlertDialog.Builder {
    private View view;
    private Dialog dialog;

    private LoadingDialog(@NonNull Context context) {
        super(context);
    }

    public static LoadingDialog createLoadingDialog(@NonNull Context context) {
       LoadingDialog instance = new LoadingDialog(context);
        instance.view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_loading_layout, new CardView(context));
        instance.setView(instance.view);

        instance.dialog = instance.create();
        ImageUtils.setRoundedBackground(instance.dialog);
        return instance;
    }

    /**
     * Shows the styled dialog built by createLoadingDialog instead of building another.
     */
    @Override
    public AlertDialog show() {
        dialog.show();
        // The cast holds because the dialog comes from AlertDialog.Builder.create.
        return (AlertDialog) dialog;
    }

    public  View getView() {
        return view;
    }

    /**
     * Returning this allows chains such as
     * createLoadingDialog(context).setLoadingText(text).show().
     */
    public  LoadingDialog setLoadingText(String msg) {
        TextView tv = getView().findViewById(R.id.tvMessage);
        tv.setText(msg);
        return this;
    }

}
