package app.gdt.watermark.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.gdt.watermark.feature.cross.CrossAppItem;

import butterknife.ButterKnife;

import com.gdt.addwatermark.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * The in-house "native ad": one promoted app, picked at random, with its name, description and an
 * install button that opens its store page.
 */
public class UtilAdsCrossNative {
    /**
     * This is only the entry point. Each view gets its own instance through getNativeView.
     */
    private static UtilAdsCrossNative instance;

    ImageView imgIcon;
    ImageView screen1;
    ImageView screen2;
    ImageView screen3;
    ImageView imgAdchoice;
    TextView txtName;
    TextView txtDescription;
    Button btnInstall;

    private Activity activity;
    private CrossAppItem item;

    /**
     * Synchronized, so two threads never create two shared instances.
     */
    public static synchronized UtilAdsCrossNative getInstance() {
        if (instance == null) {
            instance = new UtilAdsCrossNative();
        }
        return instance;
    }

    /**
     * Each view is bound to its own target, so its buttons act on the app it shows, from the
     * screen that shows it.
     */
    public View getNativeView(Activity activity, ArrayList<CrossAppItem> items) {
        // A fresh instance per view keeps activity and item from being overwritten when a second
        // view is made.
        return new UtilAdsCrossNative().bindView(activity, items);
    }

    private View bindView(Activity activity, ArrayList<CrossAppItem> items) {
        this.activity = activity;
        // With no parent, the root's layout params are not applied until the caller adds the view.
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_ads_cross_native, null);
        // Binds this instance's view fields, so it must follow inflate and precede any use of
        // them.
        ButterKnife.bind(this, view);
        // The list must not be empty, because Random.nextInt(0) throws.
        item = items.get(new Random().nextInt(items.size()));
        txtName.setText(item.getTitle());
        txtDescription.setText(item.getDescription());
        btnInstall.setText(CrossPromoUtils.isPackageInstalled(activity, item.getPackageName())
                ? R.string.installed : R.string.install_now);
        return view;
    }

    /**
     * Needs bindView first, since activity and item are set there. The ad-choice icon opens its
     * own URL, and any other view opens the promoted app's store page.
     */
    public void onViewClicked(View view) {
        String url = view.getId() == R.id.img_adchoice
                ? activity.getString(R.string.ad_choice_url)
                : "https://play.google.com/store/apps/details?id=" + item.getPackageName();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
