/*
 * Home screen of a watermark app. It binds its views, shows or hides an ad container based on
 * premium state, and copies purchase ownership from two billing connections into preferences. Each
 * button goes through MainPermissions before it opens the picker, camera, template, signature,
 * create or saved screen. Results come back to onActivityResult. There a camera or library image
 * is decoded, rotated by EXIF and placed in BitmapCache.largeBitmap, or a picked path is passed to
 * CropActivity. Request codes tie the steps together: 2 for camera, 111 for picker, 1000 and 2020
 * for screens that advance the rate/share counter.
 */
package app.gdt.watermark.feature.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.gdt.watermark.ads.BitmapCache;
import app.gdt.watermark.feature.create.CreateActivity;
import app.gdt.watermark.feature.created.CreatedActivity;
import app.gdt.watermark.feature.createsignature.CreateSignatureActivity;
import app.gdt.watermark.feature.crop.CropActivity;
import app.gdt.watermark.feature.gallery.matise.GalleryBuilder;
import app.gdt.watermark.feature.gallery.matise.GalleryPicker;
import app.gdt.watermark.feature.gallery.matise.MimeTypeSet;
import app.gdt.watermark.feature.gallery.matise.internal.entity.CaptureConfig;
import app.gdt.watermark.feature.gallery.matise.engine.impl.ImageEngine;
import app.gdt.watermark.feature.iap.IAPActivity;
import app.gdt.watermark.feature.iap.IapManager;
import app.gdt.watermark.feature.main.menu.SlideMenuFragment;
import app.gdt.watermark.feature.saved.SavedActivity;
import app.gdt.watermark.feature.template.TemplateActivity;
import app.gdt.watermark.util.CrossPromoUtils;
import app.gdt.watermark.util.ImageUtils;
import app.gdt.watermark.util.PreferenceHelper;
import app.gdt.watermark.util.RateDialog;
import app.gdt.watermark.util.ShareAppHelper;
import app.gdt.watermark.util.UriUtils;
import app.gdt.watermark.util.UtilAdsCrossNative;

import butterknife.ButterKnife;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.gdt.addwatermark.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, DrawerCloseListener, PurchasesUpdatedListener {

    private LinearLayout libraryButton;
    private LinearLayout cameraButton;
    private LinearLayout templateButton;
    private DrawerLayout drawerLayout;
    private ImageView menuButton;
    private FirebaseAnalytics firebaseAnalytics;
    private BillingClient subsBillingClient;
    private BillingClient inAppBillingClient;
    /**
     * Unlike the private fields above, these are package-visible because MainActivity_ViewBinding
     * assigns them directly. They stay null until ButterKnife.bind runs in onCreate.
     */
    RelativeLayout layoutAdCross;

    RelativeLayout layoutAdsNative;

    RelativeLayout layoutLoadingAd;
    /**
     * Filled by Glide in onCreate with the main background drawable.
     */
    ImageView imgMainBg;
    /**
     * The native ad currently loading or shown. onAdLoaded compares the delivered ad against it,
     * so callbacks for an older instance are dropped.
     */
    private NativeAd nativeAd;
    /**
     * A fresh ad layout is inflated on each successful load and placed in layoutAdCross, replacing
     * whatever was there.
     */
    private RelativeLayout fbNativeAdView;
    NativeAdLayout nativeAdLayout;

    /**
     * All four views share the one onClick below, which dispatches on view id. bindViews must run
     * first, or these fields are still null.
     */
    private void setClickListeners() {
        libraryButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        templateButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
    }

    /**
     * Counts qualifying returns and shows a prompt on every second one. Until the user has rated
     * good or excellent it uses the rate counter, afterwards the share counter. Example: a stored
     * rate count of 0 gives next 1, which is stored. On the next call, stored 1 gives next 2, so
     * RateDialog shows and the count resets to 0.
     */
    private void updateRateAndShareCounts() {
        boolean rateGoodExcellent = PreferenceHelper.getInstance(this).getBoolean("RATE_GOOD_EXCELLENT", false);
        int maxRateCount = PreferenceHelper.getInstance(this).getInt("KEY_MAX_COUNT_RATE", 0);
        int maxShareCount = PreferenceHelper.getInstance(this).getInt("KEY_MAX_SHARE_FRIENDS", 0);

        int nextRateCount = maxRateCount + 1;
        int nextShareCount = maxShareCount + 1;

        // Only one counter advances per call; the other keeps its stored value.
        if (!rateGoodExcellent) {
            if (nextRateCount >= 2) {
                RateDialog.show(this);
                PreferenceHelper.getInstance(this).putInt2("KEY_MAX_COUNT_RATE", 0);
            } else {
                PreferenceHelper.getInstance(this).putInt2("KEY_MAX_COUNT_RATE", nextRateCount);
            }
        } else {
            if (nextShareCount >= 2) {
                ShareAppHelper.showShareDialog(this);
                PreferenceHelper.getInstance(this).putInt2("KEY_MAX_SHARE_FRIENDS", 0);
            } else {
                PreferenceHelper.getInstance(this).putInt2("KEY_MAX_SHARE_FRIENDS", nextShareCount);
            }
        }
    }

    private void openCropScreen() {
        startActivity(new Intent(this, CropActivity.class));
    }

    /**
     * Builds Pictures/Folder/ under public external storage. mkdir creates only the last path
     * segment, and its boolean result is not checked.
     */
    private void createSaveFolder() {
        String folderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Folder/";
        File file = new File(folderPath);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    /**
     * The menu fragment comes from the inflated layout. Registering this activity lets the menu
     * call closeMenu to shut the drawer.
     */
    private void setupSlideMenu() {
        SlideMenuFragment slideMenuFragment = (SlideMenuFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentMenu);
        slideMenuFragment.setListener(this);
    }

    private void bindViews() {
        libraryButton = findViewById(R.id.btnLibrary);
        cameraButton = findViewById(R.id.btnCamera);
        templateButton = findViewById(R.id.btnTemplate);
        drawerLayout = findViewById(R.id.drawerLayout);
        menuButton = findViewById(R.id.btnMenu);
    }

    private void setupStatusBar() {
        // setStatusBarColor takes effect only when the translucent flag is cleared and system bar
        // backgrounds are drawn, so both flags are set first. Older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_status_bar));
        }
    }

    /**
     * Opens two connections, one for subscriptions and one for one-time products. Each writes
     * ownership flags to preferences when its setup finishes, and both use this activity as the
     * purchases listener.
     */
    private void setupBillingClients() {
        BillingClient.Builder builderSubs = BillingClient.newBuilder(this);
        builderSubs.setListener(this);
        subsBillingClient = builderSubs.build();

        subsBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {

            }

            @Override
            public void onBillingSetupFinished(int responseCode) {
                // The query runs whatever responseCode reports. A null or empty list clears both
                // plan flags. Otherwise each matching SKU sets its flag to true, and a plan absent
                // from a non-empty list keeps its stored value.
                List<Purchase> purchases = subsBillingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList();
                if (null == purchases || purchases.size() <= 0) {
                    PreferenceHelper.getInstance(MainActivity.this).putBoolean2("EXTRA_IAP_MONTHLY_PLAN", false);
                    PreferenceHelper.getInstance(MainActivity.this).putBoolean2("EXTRA_IAP_ANNUAL_PLAN", false);
                } else {
                    for (int j = 0; j < purchases.size(); j++) {
                        if (purchases.get(j).getSku().equals("key_iap_monthly_plan"))
                            PreferenceHelper.getInstance(MainActivity.this).putBoolean2("EXTRA_IAP_MONTHLY_PLAN", true);
                        else if (purchases.get(j).getSku().equals("key_iap_annual_plan")) {
                            PreferenceHelper.getInstance(MainActivity.this).putBoolean2("EXTRA_IAP_ANNUAL_PLAN", true);
                        }
                    }
                }
            }
        });

        BillingClient.Builder builderInApp = BillingClient.newBuilder(this);
        builderInApp.setListener(this);
        inAppBillingClient = builderInApp.build();

        inAppBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {

            }

            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Same pattern for the lifetime product: cleared when nothing is owned, set when
                // the lifetime SKU is present, and left as stored otherwise.
                List<Purchase> purchases = inAppBillingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
                if (null == purchases || purchases.size() <= 0) {
                    PreferenceHelper.getInstance(MainActivity.this).putBoolean2("EXTRA_IAP_LIFE_TIME", false);
                } else {
                    for (int j = 0; j < purchases.size(); j++) {
                        if (purchases.get(j).getSku().equals("key_iap_life_time"))
                            PreferenceHelper.getInstance(MainActivity.this).putBoolean2("EXTRA_IAP_LIFE_TIME", true);
                    }
                }
            }
        });
    }

    /**
     * Shows the cross-promotion view at once, then requests a native ad. A loaded ad replaces that
     * view in the same container, and a failed load puts it back. Called from onCreate only for
     * non-premium users.
     */
    private void loadAds() {
        if (!isDestroyed() || !isFinishing()) {
            layoutAdCross.removeAllViews();
            layoutAdCross.addView(UtilAdsCrossNative.getInstance().getNativeView(this, CrossPromoUtils.getCrossPromoApps()));
        }

        nativeAd = new NativeAd(this, "YOUR_NATIVE_PLACEMENT_ID");

        nativeAd.loadAd(
                nativeAd.buildLoadAdConfig()
                        .withAdListener(new NativeAdListener() {
                            @Override
                            public void onMediaDownloaded(Ad ad) {
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Fall back to the cross-promotion view when the native ad fails
                                if (!isDestroyed() && !isFinishing()) {
                                    layoutAdCross.removeAllViews();
                                    layoutAdCross.addView(UtilAdsCrossNative.getInstance().getNativeView(MainActivity.this, CrossPromoUtils.getCrossPromoApps()));
                                }
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Ignores a callback whose ad is not the current nativeAd, such as
                                // one left over from an earlier load.
                                if (nativeAd == null || nativeAd != ad) {
                                    return;
                                }
                                // Clears any earlier view registration before this ad is bound to
                                // newly inflated views.
                                nativeAd.unregisterView();

                                // Add the Ad view into the ad container.
                                LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                                // The container is passed as parent for layout params but the view
                                // is not attached. This lets the container be emptied first and
                                // the view added exactly once.
                                fbNativeAdView = (RelativeLayout) inflater.inflate(R.layout.layout_native_fb, layoutAdCross, false);
                                layoutAdCross.removeAllViews();
                                layoutAdCross.addView(fbNativeAdView);

                                // Add the AdOptionsView
                                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                                // The container lookup searches the activity's whole hierarchy,
                                // which now includes fbNativeAdView. If no such container exists,
                                // the options view is simply not added.
                                AdOptionsView adOptionsView = new AdOptionsView(MainActivity.this, nativeAd, nativeAdLayout);
                                if (adChoicesContainer != null) {
                                    adChoicesContainer.addView(adOptionsView, 0);
                                }

                                // Create native UI using the ad metadata.
                                MediaView nativeAdIcon = fbNativeAdView.findViewById(R.id.native_ad_icon);
                                TextView nativeAdTitle = fbNativeAdView.findViewById(R.id.native_ad_title);
                                MediaView nativeAdMedia = fbNativeAdView.findViewById(R.id.native_ad_media);
                                TextView nativeAdSocialContext = fbNativeAdView.findViewById(R.id.native_ad_social_context);
                                TextView nativeAdBody = fbNativeAdView.findViewById(R.id.native_ad_body);
                                TextView sponsoredLabel = fbNativeAdView.findViewById(R.id.native_ad_sponsored_label);
                                Button nativeAdCallToAction = fbNativeAdView.findViewById(R.id.native_ad_call_to_action);

                                // Set the Text.
                                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                                nativeAdBody.setText(nativeAd.getAdBodyText());
                                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                                // INVISIBLE rather than GONE keeps the button's space in the
                                // layout when the ad has no call to action.
                                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                                // Create a list of clickable views
                                List<View> clickableViews = new ArrayList<>();
                                // Only the call-to-action button is passed as a clickable view for
                                // the ad.
                                clickableViews.add(nativeAdCallToAction);

                                // Register the CTA button to listen for clicks.
                                nativeAd.registerViewForInteraction(
                                        fbNativeAdView,
                                        nativeAdMedia,
                                        nativeAdIcon,
                                        clickableViews);
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                            }
                        })
                        .build());
    }

    /**
     * Request code 2020 is shared with the signature screen, so an OK result from either advances
     * the rate/share counter in onActivityResult.
     */
    private void startCreateActivityForResult() {
        Intent intent = new Intent(this, CreateActivity.class);
        startActivityForResult(intent, 2020);
    }

    /**
     * Opens the in-app picker for a single image, with in-picker capture enabled. The result
     * arrives under request code 111. Called from MainPermissions once storage access is held.
     */
    public void openGalleryPicker() {
        GalleryBuilder galleryBuilder = GalleryPicker
                .from(this)
                .choose(MimeTypeSet.ofImage(),
                false
        );
            galleryBuilder.countable(true);
            galleryBuilder.capture(true);
            galleryBuilder.captureConfig(new CaptureConfig(true, "com.zhihu.matisse.sample.fileprovider", "test"));
            // One selection only, so onActivityResult reads just the first path of the result
            // list.
            galleryBuilder.maxSelectable(1);
            galleryBuilder.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            galleryBuilder.thumbnailScale(0.85f);
            galleryBuilder.imageEngine(new ImageEngine());
            // These listeners only log; the chosen paths are handled in onActivityResult.
            galleryBuilder.setOnSelectedListener((uris, paths) -> Log.e("onSelected", "onSelected: pathList=" + paths));

            galleryBuilder.showSingleMediaType(true);
            galleryBuilder.originalEnable(true);
            galleryBuilder.maxOriginalSize(10);
            galleryBuilder.autoHideToolbarOnSingleTap(true);
            galleryBuilder.setOnCheckedListener(isChecked -> Log.e("isChecked", "onCheck: isChecked=" + isChecked));

            galleryBuilder.forResult(111);
    }

    /**
     * Started without a result, so returning from templates does not touch the rate/share counter.
     */
    public void openTemplateScreen() {
        startActivity(new Intent(this, TemplateActivity.class));
    }

    /**
     * Shares request code 2020 with the create screen.
     */
    public void openSignatureScreen() {
        Intent intent = new Intent(this, CreateSignatureActivity.class);
        startActivityForResult(intent, 2020);
    }

    public void openCreateScreen() {
        startCreateActivityForResult();
    }

    /**
     * Reached from MainPermissions when a grant arrives for request code 4.
     */
    public void openCreatedScreen() {
        startActivity(new Intent(this, CreatedActivity.class));
    }

    /**
     * On N and later, the output file goes through ImageUtils, which provides its URI; on older
     * versions a plain file on external storage is used. onActivityResult rebuilds the same file,
     * so the name and location must match in both places.
     */
    public void openCamera() {
        try {
            Intent takePictureIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            File mFileTemp = null;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mFileTemp = ImageUtils.getFileInAppDirectory("takePhoto.jpg", this,
                        "", "");
            } else {
                mFileTemp = new File(Environment.getExternalStorageDirectory(),
                        "takePhoto" + ".jpg");
            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    ImageUtils.getShareUri(MainActivity.this, mFileTemp,
                            false));
            // Request code 2 selects the camera branch of onActivityResult, which reads the photo
            // back from this same file.
            startActivityForResult(takePictureIntent, 2);
        } catch (ActivityNotFoundException anfe) {
            // startActivityForResult throws this when no installed app handles image capture.
            Toast.makeText(this, "No camera", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {

    }

    @Override
    public void closeMenu() {
        // Called by the slide menu through DrawerCloseListener.
        drawerLayout.closeDrawers();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // The URI is turned into a file path because both decoding and EXIF reading work on
            // paths.
            String imgPath = UriUtils.getPath(MainActivity.this, data.getData());

            BitmapCache.largeBitmap = BitmapFactory.decodeFile(imgPath);
            try {
                // The decoded bitmap is replaced by a copy rotated to match its EXIF orientation,
                // so CropActivity receives it upright.
                int orientation = ImageUtils.readExifOrientation(imgPath);
                BitmapCache.largeBitmap = ImageUtils.rotateBitmapByExif(BitmapCache.largeBitmap, orientation);
                openCropScreen();
            } catch (OutOfMemoryError | IOException e) {
                e.printStackTrace();
                ImageUtils.showErrorDialog(this);
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) { // take camera
            // The returned intent is not checked here because the photo is read from the file
            // openCamera supplied.
            File mFileTemp;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mFileTemp = ImageUtils.getFileInAppDirectory("takePhoto.jpg", this,
                        "", "");
            } else {
                mFileTemp = new File(Environment.getExternalStorageDirectory(),
                        "takePhoto" + ".jpg");
            }
            try {
            // Orientation is read from the file before decoding; both results feed
            // rotateBitmapByExif.
            int orientation = ImageUtils.readExifOrientation(mFileTemp.getAbsolutePath());
            BitmapCache.largeBitmap = BitmapFactory.decodeFile(mFileTemp.getAbsolutePath());
            BitmapCache.largeBitmap = ImageUtils.rotateBitmapByExif(BitmapCache.largeBitmap, orientation);
            openCropScreen();
            } catch (OutOfMemoryError | IOException e) {
            e.printStackTrace();
            ImageUtils.showErrorDialog(this);
            }
        } else if (requestCode == 111 && resultCode == RESULT_OK) { // gallery picker
            // When the extras carry 24 under "request", the result is treated as a camera request.
            // The camera opens through its permission check and nothing is cropped.
            if (data.getExtras().getInt("request", 0) == 24) {
                MainPermissions.openCameraWithPermissionCheck(this);
                return;
            }
            // With maxSelectable(1), the chosen path is at index 0. It goes to CropActivity along
            // with this activity's own openDefault extra, which is 34 when absent.
            List<String> mSelected = data.getStringArrayListExtra("extra_result_selection_path");
            Intent intent = new Intent(MainActivity.this, CropActivity.class);
            intent.putExtra("path", mSelected.get(0));
            intent.putExtra("openDefault", getIntent().getIntExtra("openDefault", 34));
            startActivity(intent);
        } else if ((requestCode == 1000 || requestCode == 2020) && resultCode == RESULT_OK) {
            updateRateAndShareCounts();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super runs first as usual; afterwards both flags are stored as true in preferences.
        PreferenceHelper.getInstance(this).putBoolean2("KEY_LOAD_ONLY_FULL_FB", true);
        PreferenceHelper.getInstance(this).putBoolean2("KEY_LOAD_ONLY_FULL_FB_SAVE", true);
    }

    @Override
    public void onClick(View v) {
        // Each action button logs an analytics event and then goes through MainPermissions, which
        // opens the screen at once or after the storage grant. The menu button just opens the
        // drawer from the start edge.
        switch (v.getId()) {
            case R.id.btnCamera:
                firebaseAnalytics.logEvent("LOG_EVENT_CLICK_MAIN_CAMERA", new Bundle());
                MainPermissions.openCameraWithPermissionCheck(MainActivity.this);
                break;
            case R.id.btnLibrary:
                // Clears the shared small bitmap before a new library flow starts; the template
                // path does the same.
                BitmapCache.smallBitmap = null;
                firebaseAnalytics.logEvent("scr_main_click_library", new Bundle());
                MainPermissions.openGalleryPickerWithPermissionCheck(MainActivity.this);
                break;
            case R.id.btnTemplate:
                BitmapCache.smallBitmap = null;
                firebaseAnalytics.logEvent("scr_main_click_template", new Bundle());
                MainPermissions.openTemplateScreenWithPermissionCheck(MainActivity.this);
                break;
            case R.id.btnMenu:
                firebaseAnalytics.logEvent("scr_main_click_menu", new Bundle());
                drawerLayout.openDrawer(GravityCompat.START);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_temp);
        // Needs the content view set first. It fills imgMainBg and the ad containers that Glide
        // and loadAds use below.
        ButterKnife.bind(this);

        // The ad SDK is initialized before loadAds builds any native ad.
        AudienceNetworkAds.initialize(this);
        Glide.with(this).load(R.drawable.main_bg).into(imgMainBg);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        getSharedPreferences("save_rate", Context.MODE_PRIVATE);

        // bindViews must come before setClickListeners. setupSlideMenu needs the menu fragment to
        // be present in the inflated layout.
        bindViews();
        createSaveFolder();
        setClickListeners();
        setupSlideMenu();
        setupStatusBar();
        // Premium users get a hidden container and no ad request. Others see the cross-promotion
        // view immediately.
        if (!IapManager.getInstance().isPremium(this)){
            layoutAdCross.setVisibility(View.VISIBLE);
            loadAds();
        } else {
            layoutAdCross.setVisibility(View.GONE);
        }
        // Billing runs last and updates the stored purchase flags asynchronously, after the
        // premium check above has been made.
        setupBillingClients();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // MainPermissions matches the request code back to the action that asked for the
        // permission.
        MainPermissions.onRequestPermissionsResult(MainActivity.this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A caller can ask this screen to advance the rate/share counter. The extra is overwritten
        // with an empty string, so later resumes with the same intent do not count again.
        String loadFrmMain = getIntent().getStringExtra("KEY_RATE_SHARE_TO_MAIN");
        if (null != loadFrmMain) {
            if (loadFrmMain.equals("VALUE_RATE_SHARE_TO_MAIN")) {
                getIntent().putExtra("KEY_RATE_SHARE_TO_MAIN", "");
                updateRateAndShareCounts();
            }
        }
    }

    /**
     * Wired by MainActivity_ViewBinding through debouncing listeners. The saved screen opens
     * directly with request code 1000. Create and signature go through permission checks, and the
     * last option opens the purchase screen.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.layout_cteate_watermark: {
                firebaseAnalytics.logEvent("scr_main_click_create_watermark", new Bundle());
                MainPermissions.openCreateScreenWithPermissionCheck(MainActivity.this);
            }
                break;
            case R.id.layout_create_signature: {
                firebaseAnalytics.logEvent("scr_main_click_create_signature", new Bundle());
                MainPermissions.openSignatureScreenWithPermissionCheck(MainActivity.this);
            }
                break;
            case R.id.layout_your_creation: {
                firebaseAnalytics.logEvent("scr_main_click_your_creation", new Bundle());
                startActivityForResult(new Intent(MainActivity.this, SavedActivity.class), 1000);
            }
                break;
            case R.id.layout_feedback: {
                Intent feedback = new Intent(this, IAPActivity.class);
                startActivity(feedback);
            }
                break;
        }
    }
}
