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
 * Same static-singleton pattern as ConfirmDialog; creating a new one replaces the shared view and
 * dialog.
 */
public class LoadingDialog extends AlertDialog.Builder {
    private static LoadingDialog instance;
    private static View view;
    private static Dialog dialog;

    private LoadingDialog(@NonNull Context context) {
        super(context);
    }

    public static LoadingDialog createLoadingDialog(@NonNull Context context) {
       instance = new LoadingDialog(context);
        view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_loading_layout, new CardView(context));
        instance.setView(view);

        dialog = instance.create();
        ImageUtils.setRoundedBackground(dialog);
        return instance;
    }

    public  View getView() {
        return view;
    }

    /**
     * Returns this so calls can be chained after createLoadingDialog.
     */
    public  LoadingDialog setLoadingText(String msg) {
        TextView tv = getView().findViewById(R.id.tvMessage);
        tv.setText(msg);
        return this;
    }

}
