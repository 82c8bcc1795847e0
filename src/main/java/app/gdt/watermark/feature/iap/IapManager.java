/*
 * Answers whether the user holds any paid plan by reading the three EXTRA_IAP_* flags that
 * IAPActivity stores through PreferenceHelper. Any single true flag makes the user premium, and a
 * missing flag counts as false. One shared instance is created lazily.
 */
package app.gdt.watermark.feature.iap;

import android.content.Context;

import app.gdt.watermark.util.PreferenceHelper;

public class IapManager {
    private static IapManager instance;


    /**
     * Synchronized so that concurrent first calls still create just one instance.
     */
    public static synchronized IapManager getInstance() {
        if (instance == null) {
            instance = new IapManager();
        }

        return instance;
    }


    public boolean isPremium(Context context) {
        boolean monthly = PreferenceHelper.getInstance(context)
                .getBoolean("EXTRA_IAP_MONTHLY_PLAN", false);
        boolean annual = PreferenceHelper.getInstance(context)
                .getBoolean("EXTRA_IAP_ANNUAL_PLAN", false);
        boolean lifeTime = PreferenceHelper.getInstance(context)
                .getBoolean("EXTRA_IAP_LIFE_TIME", false);
        if (monthly || annual || lifeTime) {
            return true;
        }

        return false;
    }
}
