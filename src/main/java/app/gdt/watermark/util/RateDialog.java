package app.gdt.watermark.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextThemeWrapper;

import com.gdt.addwatermark.R;

/**
 * Asks the user to rate the app. A good or excellent rating is remembered under
 * RATE_GOOD_EXCELLENT and opens the store page; any other rating just closes the dialog.
 */
public class RateDialog {

    /**
     * The theme wrapper applies R.style.dialog to this dialog only, not to the activity.
     */
    public static void show(Activity activity) {
        String[] ratings = activity.getResources().getStringArray(R.array.rate_levels);
        new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.dialog))
                .setTitle(R.string.rate_title)
                .setItems(ratings, (dialog, which) -> {
                    // The last two levels are "Good" and "Excellent".
                    if (which >= ratings.length - 2) {
                        // The flag is written before the store page opens.
                        PreferenceHelper.getInstance(activity).putBoolean2("RATE_GOOD_EXCELLENT", true);
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    }
                    // Every choice closes the dialog, whatever the rating.
                    dialog.dismiss();
                })
                .show();
    }
}
