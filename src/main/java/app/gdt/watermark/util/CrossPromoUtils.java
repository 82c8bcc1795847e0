/*
 * Supplies a fixed list of three promoted apps, each with a title, a description and a package
 * name, in random order, and checks by package name whether an app is installed.
 */
package app.gdt.watermark.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import app.gdt.watermark.feature.cross.CrossAppItem;

import java.util.ArrayList;
import java.util.Collections;

public class CrossPromoUtils {

    public static ArrayList<CrossAppItem> getCrossPromoApps() {
        ArrayList<CrossAppItem> listItems = new ArrayList<>();
        listItems.add(new CrossAppItem("QR code reader",
                "QR code reader/ Barcode scanner and QR code generator", "dev.com.qrcodefastest"));
        listItems.add(new CrossAppItem("Add Text on Photo",
                "Easy to add words to pictures with photo text editor app", "com.dev.quotesmaker.imagequotes"));
        listItems.add(new CrossAppItem("Wifi Speed Test",
                "Speed test app, your internet speed test quickly and accurately", "dev.com.testwifi.networkspeedtest"));
        // The order is reshuffled on each call, so two calls may return different orders.
        Collections.shuffle(listItems);
        return listItems;
    }

    public static boolean isPackageInstalled(Activity activity, String pkg) {
        try {
            // Only success matters; the returned info is dropped, and NameNotFoundException for an
            // unknown package maps to false.
            activity.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
