/*
 * Shows a dialog with an optional title, an optional message and one OK button that closes it.
 * newInstance stores both strings in the fragment arguments so they survive re-creation.
 * onCreateDialog reads them back and leaves out any part whose string is null or empty.
 */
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
        dialog.setArguments(args);

        return dialog;
    }


    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Arguments are set only by newInstance, so the fragment must be created through it for
        // these reads to work.
        final String title = getArguments().getString("extra_title");
        final String message = getArguments().getString("extra_message");

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // TextUtils.isEmpty treats null and "" alike, so either one omits the title.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }

        });

        return builder.create();
    }

}
