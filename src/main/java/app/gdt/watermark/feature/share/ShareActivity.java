/*
 * Shows a just-saved image, whose path comes from the EXTRA_SAVED extra, and offers actions on it.
 * The user can share it through ACTION_SEND intents or the Messenger library, preview it in a zoom
 * view or a full-screen dialog, set it as the wallpaper, rate the app, or go back. onCreate binds
 * the views, loads the previews, logs analytics and writes preference flags. For non-premium users
 * it fills the ad area with a cross-promo view, which a native ad replaces once it loads. onResume
 * increments an ad counter stored in the "save_rate" preferences. Two booleans guard the wallpaper
 * flow: one stops repeated taps and one blocks back navigation until the flow ends.
 */
package app.gdt.watermark.feature.share;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.gdt.watermark.ads.Flags;
import app.gdt.watermark.feature.congrat.CongratActivity;
import app.gdt.watermark.feature.iap.IapManager;
import app.gdt.watermark.feature.main.MainActivity;
import app.gdt.watermark.feature.saved.SavedActivity;
import app.gdt.watermark.util.CrossPromoUtils;
import app.gdt.watermark.util.PreferenceHelper;
import app.gdt.watermark.util.RateDialog;
import app.gdt.watermark.util.UtilAdsCrossNative;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.gdt.addwatermark.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jackandphantom.circularimageview.RoundedImage;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    ImageView imgGift;
    ImageView imgPreview;
    ImageView imgRate;
    RelativeLayout layoutAdCross;

    RelativeLayout layoutAdsNative;

    RelativeLayout layoutArtwork;
    NativeAdLayout nativeAdLayout;
    private TextView backButton;
    private RoundedImage shareImage;
    /**
     * Set from EXTRA_SAVED in setupPreview. The sharing and wallpaper code read it later and rely
     * on onCreate having run first.
     */
    private String savedPath;
    private Animation clickAnimation;
    private FirebaseAnalytics analytics;
    private ImageViewTouch previewImage;
    private boolean fromWallpaper;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private RelativeLayout adContainer;
    private NativeAd nativeAd;
    /**
     * True from a set-wallpaper tap until onResume or a failed set. While it is true, back is
     * ignored. Its value is also sent to CongratActivity.
     */
    private boolean setWallpaperExtra = false;
    /**
     * False while a set-wallpaper request is pending. onStop and a failed set both turn it back to
     * true.
     */
    private boolean wallpaperAvailable = true;
    private ProgressDialog progressDialog;

    private void bindBackClick() {
        this.backButton.setOnClickListener(this);
    }

    /**
     * Chooses the exit from the requestShareFrom extra: 0 or absent just finishes this screen, and
     * any other value opens MainActivity. getExtras() must not be null here, or this throws.
     */
    private void closeOrReturn() {
        if (getIntent().getExtras().getInt("requestShareFrom", 0) == 0) {
            finish();
        } else {
            openMain();
        }
    }

    private void navigateBack() {
        closeOrReturn();
    }

    /**
     * Sets KEY_RATE_SHARE_TO_MAIN from the KEY_RATE_SAVED_TO_SHARE extra. An absent extra stores
     * true, the exact value VALUE_RATE_SAVED_TO_SHARE stores false, and any other string leaves
     * the stored value unchanged.
     */
    private void saveRateFlag() {
        String rateExtra = getIntent().getStringExtra("KEY_RATE_SAVED_TO_SHARE");
        PreferenceHelper savePref;
        boolean rateShareToMain;
        if (rateExtra == null) {
            savePref = PreferenceHelper.getInstance(this);
            rateShareToMain = true;
        } else if (!rateExtra.equals("VALUE_RATE_SAVED_TO_SHARE")) {
            return;
        } else {
            savePref = PreferenceHelper.getInstance(this);
            rateShareToMain = false;
        }
        savePref.putBoolean2("KEY_RATE_SHARE_TO_MAIN", rateShareToMain);
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // An existing MainActivity is brought forward and the activities above it are finished.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("KEY_RATE_SHARE_TO_MAIN", "VALUE_RATE_SHARE_TO_MAIN");
        startActivity(intent);
        finish();
    }

    /**
     * Returns the stored ad counter, or 0 if none was ever saved.
     */
    private int readAdCount() {
        return this.prefs.getInt("EXTRA_ADS", 0);
    }

    /**
     * The same file loads into both the small share thumbnail and the zoom view. FIT_TO_SCREEN
     * scales the zoom view's image to fit.
     */
    private void setupPreview() {
        this.previewImage = findViewById(R.id.imvPreview);
        this.previewImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        this.savedPath = getIntent().getStringExtra("EXTRA_SAVED");
        Glide.with(this).load(this.savedPath).into(this.shareImage);
        Glide.with(this).load(this.savedPath).into(this.previewImage);
        // Removes the external storage root from the displayed path: with root
        // /storage/emulated/0, /storage/emulated/0/Pictures/a.jpg shows as /Pictures/a.jpg. A
        // missing EXTRA_SAVED throws here.
        String shownPath = this.savedPath.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
        ((TextView) findViewById(R.id.tvPath)).setText("Save to: " + shownPath);
    }

    private void bindViews() {
        this.shareImage = findViewById(R.id.img_share);
        this.backButton = findViewById(R.id.img_back);
        // Tapping the thumbnail shows the zoom view, and onBackPressed hides it again.
        this.shareImage.setOnClickListener(view -> this.previewImage.setVisibility(View.VISIBLE));
    }

    private void loadAnimations() {
        this.clickAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_click);
        AnimationUtils.loadAnimation(this, R.anim.anim_left_right);
        AnimationUtils.loadAnimation(this, R.anim.anim_right_left);
    }

    /**
     * apply writes the value asynchronously. onResume calls this right after incrementing the
     * counter.
     */
    private void saveAdCount() {
        this.prefsEditor = this.prefs.edit();
        this.prefsEditor.putInt("EXTRA_ADS", Flags.counter);
        this.prefsEditor.apply();
    }

    private void setupStatusBar() {
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The status bar color is only applied when both of these flags are in place.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_application));
        }
    }

    @SuppressLint({"StaticFieldLeak"})
    private void setAsWallpaper() {
        // The file is decoded off the main thread, and the wallpaper is applied on the main
        // thread. If setBitmap throws IOException, the progress dialog closes, an error shows and
        // no congrat screen opens.
        new AsyncTask<Void, Void, Bitmap>() {
            protected Bitmap doInBackground(Void... voids) {
                // decodeFile returns null if the file can't be decoded. The default Options decode
                // the image at full size.
                return BitmapFactory.decodeFile(ShareActivity.this.savedPath, new BitmapFactory.Options());
            }

            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(ShareActivity.this.getApplicationContext());
                try {
                    wallpaperManager.setBitmap(bitmap);
                    // On success setWallpaperExtra stays true, so CongratActivity receives true
                    // and back stays blocked until onResume.
                    ShareActivity.this.onWallpaperSet();
                } catch (IOException e) {
                    ShareActivity.this.setWallpaperExtra = false;
                    ShareActivity.this.wallpaperAvailable = true;
                    ShareActivity.this.progressDialog.dismiss();
                    Toast.makeText(ShareActivity.this, "Could not set the wallpaper", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    private void onWallpaperSet() {
        this.progressDialog.dismiss();
        openCongratScreen();
    }

    /**
     * Shows a cross-promo view first so the ad area is filled while the native ad loads.
     * onAdLoaded swaps in the ad layout, and onError puts a new cross-promo view back.
     */
    private void loadNativeAd() {
        if (!isDestroyed() || !isFinishing()) {
            this.layoutAdCross.removeAllViews();
            this.layoutAdCross.addView(UtilAdsCrossNative.getInstance().getNativeView(this, CrossPromoUtils.getCrossPromoApps()));
        }
        this.nativeAd = new NativeAd(this, "YOUR_NATIVE_AD_PLACEMENT_ID");
        this.nativeAd.loadAd(this.nativeAd.buildLoadAdConfig().withAdListener(new NativeAdListener() {
            public void onAdClicked(Ad ad) {
            }

            public void onAdLoaded(Ad ad) {
                // Ignores callbacks that come from any NativeAd other than the current one.
                if (ShareActivity.this.nativeAd != null && ShareActivity.this.nativeAd == ad) {
                    // Removes any earlier view registration before the ad views are rebuilt.
                    ShareActivity.this.nativeAd.unregisterView();
                    // Inflated with the parent so it gets layout params, but not attached. It is
                    // added by hand after removeAllViews clears the cross-promo view.
                    ShareActivity.this.adContainer = (RelativeLayout) LayoutInflater.from(ShareActivity.this).inflate(R.layout.layout_native_fb, layoutAdCross, false);
                    ShareActivity.this.layoutAdCross.removeAllViews();
                    ShareActivity.this.layoutAdCross.addView(ShareActivity.this.adContainer);
                    // Looked up across the whole activity. The ad options view is only added if
                    // this container exists.
                    LinearLayout adChoicesContainer = ShareActivity.this.findViewById(R.id.ad_choices_container);
                    AdOptionsView adOptionsView = new AdOptionsView(ShareActivity.this, ShareActivity.this.nativeAd, ShareActivity.this.nativeAdLayout);
                    if (adChoicesContainer != null) {
                        adChoicesContainer.addView(adOptionsView, 0);
                    }
                    MediaView nativeAdIcon = ShareActivity.this.adContainer.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = ShareActivity.this.adContainer.findViewById(R.id.native_ad_title);
                    MediaView nativeAdMedia = ShareActivity.this.adContainer.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = ShareActivity.this.adContainer.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = ShareActivity.this.adContainer.findViewById(R.id.native_ad_body);
                    TextView sponsoredLabel = ShareActivity.this.adContainer.findViewById(R.id.native_ad_sponsored_label);
                    Button nativeAdCallToAction = ShareActivity.this.adContainer.findViewById(R.id.native_ad_call_to_action);
                    nativeAdTitle.setText(ShareActivity.this.nativeAd.getAdvertiserName());
                    nativeAdBody.setText(ShareActivity.this.nativeAd.getAdBodyText());
                    nativeAdSocialContext.setText(ShareActivity.this.nativeAd.getAdSocialContext());
                    // Using INVISIBLE keeps the button's space in the layout.
                    nativeAdCallToAction.setVisibility(ShareActivity.this.nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdCallToAction.setText(ShareActivity.this.nativeAd.getAdCallToAction());
                    sponsoredLabel.setText(ShareActivity.this.nativeAd.getSponsoredTranslation());
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdCallToAction);
                    // Only the call-to-action button is registered as clickable. The library fills
                    // the media and icon views with the ad's images.
                    ShareActivity.this.nativeAd.registerViewForInteraction(ShareActivity.this.adContainer, nativeAdMedia, nativeAdIcon, clickableViews);
                }
            }

            public void onError(Ad ad, AdError adError) {
                // Changes no views once the activity is finishing or destroyed.
                if (!ShareActivity.this.isDestroyed() && !ShareActivity.this.isFinishing()) {
                    ShareActivity.this.layoutAdCross.removeAllViews();
                    ShareActivity.this.layoutAdCross.addView(UtilAdsCrossNative.getInstance().getNativeView(ShareActivity.this, CrossPromoUtils.getCrossPromoApps()));
                }
            }

            public void onLoggingImpression(Ad ad) {
            }

            public void onMediaDownloaded(Ad ad) {
            }
        }).build());
    }

    /**
     * Passes the current setWallpaperExtra. It is true when the screen is reached from the
     * set-wallpaper button, and usually false from the preview dialog, which never sets it.
     */
    private void openCongratScreen() {
        Intent intent = new Intent(this, CongratActivity.class);
        intent.putExtra("EXTRA_SET_WALLPAPER", this.setWallpaperExtra);
        startActivity(intent);
    }

    /**
     * Tests requestShareFrom the same way as closeOrReturn. A nonzero value opens SavedActivity
     * and leaves this screen on the back stack.
     */
    private void exitToSaved() {
        if (getIntent().getExtras().getInt("requestShareFrom", 0) == 0) {
            finish();
        } else {
            startActivity(new Intent(this, SavedActivity.class));
        }
    }

    /**
     * Sends the URI to any app that accepts image sharing, with the type declared as image/jpg
     * whatever the file's real format.
     */
    private void shareImage(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read a FileProvider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("image/jpg");
        startActivity(intent);
    }

    /**
     * If the package is installed, the share goes through a chooser limited to that package;
     * otherwise a toast shows. The toast uses whatsapp_not_install for com.whatsapp and
     * twitter_not_install for every other package.
     */
    private void shareToApp(String packageName, Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        if (isPackageInstalled(packageName)) {
            intent.setPackage(packageName);
            startActivity(Intent.createChooser(intent, "Share to"));
            return;
        }
        Toast.makeText(this, packageName.equals("com.whatsapp") ? getString(R.string.whatsapp_not_install) : getString(R.string.twitter_not_install), Toast.LENGTH_LONG).show();
    }

    private boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            // Only whether the lookup throws matters here.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens a full-screen translucent dialog showing the image at path, with share, close and
     * set-wallpaper actions.
     */
    private void showPreviewDialog(String path) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_preview_image);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;
        attributes.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(attributes);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        ImageView previewView = dialog.findViewById(R.id.img_preview);
        ImageView shareButton = dialog.findViewById(R.id.img_share);
        Glide.with(this).load(path).into(previewView);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (path != null) {
                    File file = new File(path);
                    // From API 24 on, a content URI comes from FileProvider, because handing a
                    // file URI to another app throws FileUriExposedException there. Older versions
                    // use the file URI directly.
                    Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(ShareActivity.this, "com.gdt.addwatermark.provider", file) : Uri.fromFile(file.getAbsoluteFile());
                    dialog.dismiss();
                    ShareActivity.this.shareImage(uri);
                }
            }
        });
        dialog.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.layout_wallpaper).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The progress dialog is not cancelable, so it stays up until the wallpaper is set
                // or fails.
                ShareActivity.this.progressDialog.show();
                dialog.dismiss();
                // Unlike the main set-wallpaper button, this path leaves wallpaperAvailable and
                // setWallpaperExtra untouched. Back stays usable, and the congrat screen gets
                // whatever the flag holds.
                ShareActivity.this.setWallpaperFromFile(path);
            }
        });
        dialog.show();
    }

    /**
     * Uses the same decode-then-apply steps as setAsWallpaper. On failure it only closes the
     * progress dialog, since this path sets no flags.
     */
    @SuppressLint({"StaticFieldLeak"})
    private void setWallpaperFromFile(final String path) {
        new AsyncTask<Void, Void, Bitmap>() {
            protected Bitmap doInBackground(Void... voids) {
                return BitmapFactory.decodeFile(path, new BitmapFactory.Options());
            }

            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(ShareActivity.this.getApplicationContext());
                try {
                    wallpaperManager.setBitmap(bitmap);
                    ShareActivity.this.progressDialog.dismiss();
                    ShareActivity.this.openCongratScreen();
                } catch (IOException e) {
                    ShareActivity.this.progressDialog.dismiss();
                    Toast.makeText(ShareActivity.this, "Could not set the wallpaper", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Back first closes the zoom preview. Otherwise it leaves the screen, unless a wallpaper set
     * started from the main button is still running, in which case back is ignored.
     */
    public void onBackPressed() {
        if (this.previewImage.getVisibility() == View.VISIBLE) {
            this.previewImage.setVisibility(View.INVISIBLE);
        } else if (!this.setWallpaperExtra) {
            navigateBack();
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must come before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share);
        ButterKnife.bind(this);
        // The dialog must exist before either wallpaper path calls show on it.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("Setting Wallpaper...");
        this.progressDialog.setCancelable(false);
        this.analytics = FirebaseAnalytics.getInstance(this);
        this.analytics.logEvent("scr_share_open", new Bundle());
        // The "save_rate" preferences hold the EXTRA_ADS counter that onResume reads and writes.
        this.prefs = getSharedPreferences("save_rate", MODE_PRIVATE);
        // bindViews must run before setupPreview, which loads the image into shareImage.
        bindViews();
        bindBackClick();
        setupPreview();
        loadAnimations();
        setupStatusBar();
        Glide.with(this).asGif().load(R.raw.ic_gift_pro).into(this.imgGift);
        // Resets the stored PRE_TYPE_ADD_WATERMARK_SIGNATURE value to TYPE_CLICK_NONE every time
        // this screen is created.
        PreferenceHelper.getInstance(this).putString2("PRE_TYPE_ADD_WATERMARK_SIGNATURE", "TYPE_CLICK_NONE");
        saveRateFlag();
        // Premium users get no ad area. Everyone else gets the cross-promo view and a native ad
        // request.
        if (!IapManager.getInstance().isPremium(this)) {
            this.layoutAdCross.setVisibility(View.VISIBLE);
            loadNativeAd();
        } else {
            this.layoutAdCross.setVisibility(View.GONE);
        }
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        // Premium status is checked again on every resume, so a purchase made elsewhere hides the
        // gift icon on return.
        if (IapManager.getInstance().isPremium(this)) {
            this.imgGift.setVisibility(View.GONE);
        }
        // Loads, increments and stores the counter, so each resume adds one: a stored 4 becomes 5
        // in both Flags.counter and the preferences.
        Flags.counter = readAdCount();
        Flags.counter++;
        saveAdCount();
        // Coming back here, for example from CongratActivity, ends the back-navigation block left
        // by a wallpaper set.
        this.setWallpaperExtra = false;
    }

    protected void onStop() {
        super.onStop();
        // When the screen is left, for example for CongratActivity, the set-wallpaper button works
        // again on return.
        this.wallpaperAvailable = true;
    }

    /**
     * Only the back button is routed here. Its click is ignored while a wallpaper set is in
     * progress.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.img_back && !this.setWallpaperExtra) {
            this.backButton.startAnimation(this.clickAnimation);
            navigateBack();
        }
    }

    /**
     * Handles the action buttons by view id and does nothing if savedPath is null. Cases that
     * return do their own work; cases that break leave an Intent for the startActivity at the end.
     */
    public void onViewClicked(View view) {
        Uri uri;
        if (this.savedPath != null) {
            File file = new File(this.savedPath);
            // Chooses the URI the same way as showPreviewDialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, "com.gdt.addwatermark.provider", file);
            } else {
                uri = Uri.fromFile(file.getAbsoluteFile());
            }
            Intent intent = null;
            switch (view.getId()) {
                case R.id.layout_artwork:
                    this.fromWallpaper = false;
                    this.analytics.logEvent("scr_share_click_artwork", new Bundle());
                    this.layoutArtwork.startAnimation(this.clickAnimation);
                    exitToSaved();
                    return;
                case R.id.layout_facebook:
                    this.analytics.logEvent("scr_share_click_facebook", new Bundle());
                    // Builds an image send with an empty address and body and the app name as the
                    // subject, shown in a chooser.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    emailIntent.setType("image/*");
                    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent = Intent.createChooser(emailIntent, "Send Email via:");
                    break;
                case R.id.layout_instagram:
                    this.analytics.logEvent("scr_share_click_instagram", new Bundle());
                    Intent instagramIntent = new Intent(Intent.ACTION_SEND);
                    instagramIntent.setType("image/*");
                    instagramIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    // Limits the send to one package, so the chooser lists only that app's
                    // targets.
                    instagramIntent.setPackage("com.instagram.android");
                    intent = Intent.createChooser(instagramIntent, "Share to");
                    break;
                case R.id.layout_messenger:
                    this.analytics.logEvent("scr_share_click_messenger", new Bundle());
                    try {
                        // If no activity can take the share, the ActivityNotFoundException is
                        // caught and nothing else happens.
                        MessengerUtils.shareToMessenger(this, 1, ShareToMessengerParams.newBuilder(uri, "image/*").build());
                        return;
                    } catch (ActivityNotFoundException e) {
                        e.getLocalizedMessage();
                        return;
                    }
                case R.id.layout_others:
                    this.analytics.logEvent("scr_share_click_others", new Bundle());
                    // Builds the same intent as shareImage.
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setType("image/jpg");
                    break;
                case R.id.layout_preview:
                    this.analytics.logEvent("scr_share_click_preview", new Bundle());
                    this.imgPreview.startAnimation(this.clickAnimation);
                    showPreviewDialog(this.savedPath);
                    return;
                case R.id.layout_rate:
                    this.analytics.logEvent("scr_share_click_rate", new Bundle());
                    this.imgRate.startAnimation(this.clickAnimation);
                    RateDialog.show(this);
                    return;
                case R.id.layout_set_wallpaper:
                    // wallpaperAvailable blocks repeated taps until onStop or a failed set resets
                    // it. setWallpaperExtra blocks back navigation until onResume or a failed set
                    // clears it.
                    if (this.wallpaperAvailable) {
                        this.wallpaperAvailable = false;
                        this.fromWallpaper = true;
                        this.analytics.logEvent("scr_share_click_setwallpaper", new Bundle());
                        this.setWallpaperExtra = true;
                        this.progressDialog.show();
                        setAsWallpaper();
                    }
                    return;
                case R.id.layout_whatsapp:
                    this.analytics.logEvent("scr_share_click_whatsapp", new Bundle());
                    shareToApp("com.whatsapp", uri);
                    return;
                default:
                    return;
            }
            // Starts the intent that the matched case built.
            startActivity(intent);
        }
    }
}
