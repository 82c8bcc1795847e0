/*
 * Builds the side drawer's menu: it inflates the menu layout, looks up six tappable views and
 * sends all their clicks through one onClick switch. Each branch plays the shared click animation
 * on the tapped view and performs its action: the share dialog, the store page, the saved gallery,
 * the policy page or an email chooser. Each branch then asks the listener to close the drawer. The
 * host must supply a DrawerCloseListener through setListener before the user can tap anything.
 */
package app.gdt.watermark.feature.main.menu;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.gdt.watermark.AppConfig;
import app.gdt.watermark.feature.main.DrawerCloseListener;
import app.gdt.watermark.feature.saved.SavedActivity;
import app.gdt.watermark.util.ShareAppHelper;

import butterknife.ButterKnife;

import com.gdt.addwatermark.R;
import com.google.firebase.analytics.FirebaseAnalytics;

public class SlideMenuFragment extends Fragment implements View.OnClickListener {
  ImageView imgMenu;

  private RelativeLayout btnShare;
  private RelativeLayout btnUpdate;
  private RelativeLayout btnSaved;
  private RelativeLayout btnPolicy;
  private RelativeLayout btnOurApp;
  private ImageView imgBack;

  /**
   * Set by the host through setListener; every onClick branch calls it without a null check, so it
   * must be set before the menu is shown.
   */
  private DrawerCloseListener listener;
  /**
   * One animation instance is shared by all buttons and is loaded once in onCreateView.
   */
  private Animation clickAnimation;

  private View rootView;
  private FirebaseAnalytics analytics;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // rootView must be assigned first because findViews reads every view from it, and findViews
    // must run before setClickListeners, which attaches this fragment to those views.
    rootView = inflater.inflate(R.layout.layout_menu, container, false);
    ButterKnife.bind(this, rootView);
    analytics = FirebaseAnalytics.getInstance(getActivity());

    findViews();
    setClickListeners();
    setupStatusBar();
    loadClickAnimation();
    return rootView;
  }

  private void loadClickAnimation() {
    clickAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_click);
  }

  /**
   * Changes the host activity's window, not just this fragment: on API 21 and up the translucent
   * status flag is cleared so that the bar color set here is actually drawn.
   */
  private void setupStatusBar() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getActivity().getWindow();
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.color_status_bar));
    }
  }

  private void findViews() {
    imgBack = rootView.findViewById(R.id.img_back);
    btnShare = rootView.findViewById(R.id.btn_share);
    btnUpdate = rootView.findViewById(R.id.btn_update);
    btnSaved = rootView.findViewById(R.id.btn_saved);
    btnPolicy = rootView.findViewById(R.id.btn_policy);
    btnOurApp = rootView.findViewById(R.id.btn_our_app);
  }

  private void setClickListeners() {
    imgBack.setOnClickListener(this);
    btnShare.setOnClickListener(this);
    btnUpdate.setOnClickListener(this);
    btnSaved.setOnClickListener(this);
    btnPolicy.setOnClickListener(this);
    btnOurApp.setOnClickListener(this);
  }

  public void setListener(DrawerCloseListener listener) {
    this.listener = listener;
  }

  @Override
  public void onClick(View v) {
    Intent it;
    switch (v.getId()) {
      case R.id.img_back:
        imgBack.startAnimation(clickAnimation);
        listener.closeMenu();
        break;

      case R.id.btn_share:
        btnShare.startAnimation(clickAnimation);

        // getActivity() is null while the fragment is detached; in that case the share dialog is
        // skipped, but the drawer is still closed.
        if (getActivity() != null) {
          ShareAppHelper.showShareDialog(getActivity());
        }
        listener.closeMenu();
        break;

      case R.id.btn_update:
        btnUpdate.startAnimation(clickAnimation);

        it = new Intent(Intent.ACTION_VIEW);
        // Targets the store listing for this app's own runtime package name, so it follows
        // whatever package the build uses.
        it.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName()));
        startActivity(it);
        listener.closeMenu();
        break;

      case R.id.btn_saved:
        analytics.logEvent("LOG_EVENT_CLICK_SAVED_SLIDE_MENU", new Bundle());

        btnSaved.startAnimation(clickAnimation);
        openSavedScreen();
        listener.closeMenu();

        break;

      case R.id.btn_policy:
        btnPolicy.startAnimation(clickAnimation);

        it = new Intent(Intent.ACTION_VIEW);
        it.setData(Uri.parse("https://studio.example/2020/09/policy-add-watermark.html"));
        startActivity(it);
        listener.closeMenu();
        break;

      case R.id.btn_our_app:
        btnOurApp.startAnimation(clickAnimation);

        String subject = getString(R.string.mail_subject);
        String body = getString(R.string.mail_content);

        // Builds an email to the configured contact addresses, pinned to one mail app package and
        // wrapped in a chooser titled with the subject plus a colon.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.setPackage("com.google.android.gm");
        intent.putExtra(Intent.EXTRA_EMAIL, AppConfig.contactEmails);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent = Intent.createChooser(intent, subject + ":");

        startActivity(intent);
        listener.closeMenu();
        break;
    }

  }

  private void openSavedScreen() {
    Intent intent = new Intent(getContext(), SavedActivity.class);
    startActivity(intent);
  }
}
