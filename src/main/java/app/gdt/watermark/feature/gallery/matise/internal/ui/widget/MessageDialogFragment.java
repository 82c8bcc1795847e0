package app.gdt.watermark.feature.gallery.matise.internal.ui.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.gdt.addwatermark.R;

public class MessageDialogFragment extends DialogFragment {

    public static MessageDialogFragment newInstance(final String title, final String message) {
        final MessageDialogFragment dialog = new MessageDialogFragment();

        final Bundle args = new Bundle();
        args.putString("extra_title", title);
        args.putString("extra_message", message);
        dialog.m(args);

        return dialog;
    }


    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final String title = u().getString("extra_title");
        final String message = u().getString("extra_message");

        final AlertDialog.Builder builder = new AlertDialog.Builder(p());

        if (!TextUtils.isEmpty(title)) {
            builder.b(title);
        }

        if (!TextUtils.isEmpty(message)) {
            builder.a(message);
        }

        builder.b(R.string.button_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }

        });

        return builder.a();
    }

}
