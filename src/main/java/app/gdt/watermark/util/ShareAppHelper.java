/*
 * Shows a dialog inviting the user to share this app's store link, and sends that link as plain
 * text to a chosen messaging or social app. showShareDialog builds the dialog and wires each
 * button to log an analytics event, then either hand a package prefix to shareWithPackagePrefix
 * or, for the "more" button, fire a send intent with no target package. shareWithPackagePrefix
 * asks the package manager which activities accept the send intent and pins the intent to the
 * first one whose package matches, or shows a toast when none does. The analytics instance lives
 * in a static field that showShareDialog sets before any listener can read it.
 */
package app.gdt.watermark.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gdt.addwatermark.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;
import java.util.List;

public class ShareAppHelper {
    /**
     * Replaced on every showShareDialog call and read by the listeners only when they fire, so
     * every open dialog logs through the most recently fetched instance.
     */
    private static FirebaseAnalytics analytics;

    public static void showShareDialog(final Context context){
        analytics = FirebaseAnalytics.getInstance(context);
        analytics.logEvent("dialog_click_share_friends_open", new Bundle());
        final Dialog dialog = new Dialog(context);
        // The title bar is removed and the window made transparent so only the layout's own
        // background shows; setContentView must run before the findViewById lookups below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_share_app_friends);
        dialog.setCancelable(true);
        //Getting the views by ID
        ImageView imgClose      = dialog.findViewById(R.id.img_close);
        // Each lookup assumes the layout holds a LinearLayout with that id; if an id is missing the
        // lookup gives null and setOnClickListener below throws.
        LinearLayout lnShareFB        = dialog.findViewById(R.id.ln_save_share_facebook);
        LinearLayout lnShareTwitter    = dialog.findViewById(R.id.ln_save_share_twitter);
        LinearLayout lnShareWeChat    = dialog.findViewById(R.id.ln_save_share_wechat);
        LinearLayout lnShareInstagram    = dialog.findViewById(R.id.ln_save_share_instagram);
        LinearLayout lnShareMessenger    = dialog.findViewById(R.id.ln_save_share_messenger);
        LinearLayout lnShareWhatsApp    = dialog.findViewById(R.id.ln_save_share_whatsapp);
        LinearLayout lnShareGoogle    = dialog.findViewById(R.id.ln_save_share_google);
        LinearLayout lnShareMore    = dialog.findViewById(R.id.ln_save_share_more);
        //adding the click listeners to share buttons
        lnShareFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("dialog_click_share_friends_fb", new Bundle());
                // Facebook calls the prefix matcher directly; the other buttons reach the same
                // method through shareWithPackage, so the result is the same.
                shareWithPackagePrefix(context, "com.facebook.katana");
            }
        });
        lnShareTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("dialog_click_share_friends_twitter", new Bundle());
                shareWithPackage(context, "com.twitter.android");
            }
        });
        lnShareWeChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("dialog_click_share_friends_wechat", new Bundle());
                shareWithPackage(context, "com.tencent.mm");
            }
        });
        lnShareInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("dialog_click_share_friends_instagram", new Bundle());
                shareWithPackage(context, "com.instagram.android");
            }
        });
        lnShareMessenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("dialog_click_share_friends_mesenger", new Bundle());
                shareWithPackage(context, "com.facebook.orca");
            }
        });
        lnShareWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("dialog_click_share_friends_whatsapp", new Bundle());
                shareWithPackage(context, "com.whatsapp");
            }
        });
        lnShareGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("dialog_click_share_friends_google", new Bundle());
                shareWithPackage(context, "com.google.android.apps.plus");
            }
        });
        lnShareMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent("dialog_click_share_friends_more", new Bundle());
                // No package is set, so the system resolves this among every app that accepts a
                // plain-text send.
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+ context.getPackageName());
                share.setType("text/plain");
                context.startActivity(share);
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon only dismisses; a back press also closes the dialog because it
                // was made cancelable.
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Forwards through shareWithPackageDelegate to shareWithPackagePrefix and adds no behavior of
     * its own.
     */
    static void shareWithPackage(Context context, String packagePrefix) {
        shareWithPackageDelegate(context, packagePrefix);
    }

    private static void shareWithPackageDelegate(Context context, String packagePrefix) {
        shareWithPackagePrefix(context, packagePrefix);
    }

    public static void shareWithPackagePrefix(Context context, String packagePrefix) {
        String packageName = context.getPackageName();
        boolean appFound = false;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + packageName);

        // Only activities that declare they handle a plain-text send come back, so an installed
        // app without such an activity counts as not found.
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(sendIntent, 0);
        Iterator i = resInfo.iterator();
        while (i.hasNext()) {
            ResolveInfo info = (ResolveInfo) i.next();
            // Matching is by prefix against the lowercased package name, and the first hit in list
            // order wins: with prefix com.whatsapp, a listed com.whatsapp.w4b ahead of
            // com.whatsapp would be chosen. A prefix containing uppercase letters never matches.
            if (info.activityInfo.packageName.toLowerCase().startsWith(packagePrefix)) {
                // The name is used as listed, not lowercased, so the intent targets the real
                // package.
                sendIntent.setPackage(info.activityInfo.packageName);
                appFound = true;
                break;
            }
        }
        if (appFound) {
            context.startActivity(sendIntent);
        } else {
            // Both an empty query result and no prefix match end here, and nothing is launched.
            Toast.makeText(context, "You need to install that app to share.", Toast.LENGTH_SHORT).show();
        }
    }

}
