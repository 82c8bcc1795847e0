/*
 * Serializable value pairing a resource id with a premium flag; neither changes after
 * construction, and the one-argument constructor leaves premium false.
 */
package app.gdt.watermark.model.style;

import java.io.Serializable;

public class WatermarkStyle implements Serializable {
    public WatermarkStyle(int resId) {
        this.resId = resId;
    }

    public WatermarkStyle(int resId, boolean premium) {
        this.resId = resId;
        this.premium = premium;
    }

    private int resId;
    private boolean premium;

    public int getResId() {
        return resId;
    }

    public boolean getPremium() {
        return premium;
    }
}
