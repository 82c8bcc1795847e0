/*
 * Supplies the watermark style catalogues, one static factory per category, each building a new
 * ArrayList of WatermarkStyle entries from R.drawable values. Entries made with the two-argument
 * constructor here all pass true for premium, while the one-argument constructor leaves the flag
 * false. Every call allocates a fresh list, so a caller may reorder or trim its copy without
 * changing what the next caller gets. List order is insertion order, so the first entry added is
 * index 0.
 */
package app.gdt.watermark;

import com.gdt.addwatermark.R;

import app.gdt.watermark.model.style.WatermarkStyle;

import java.util.ArrayList;

public class WatermarkStyles {
    /**
     * Seven entries in this order, of which style1, life_style_1 and life_style_5 are premium.
     */
    public static ArrayList<WatermarkStyle> lifeStyleWatermarks() {
        ArrayList<WatermarkStyle> styles = new ArrayList<>();
        styles.add(new WatermarkStyle(R.drawable.style1, true));
        styles.add(new WatermarkStyle(R.drawable.style3));
        styles.add(new WatermarkStyle(R.drawable.life_style_1, true));
        styles.add(new WatermarkStyle(R.drawable.life_style_2));
        styles.add(new WatermarkStyle(R.drawable.life_style_3));
        styles.add(new WatermarkStyle(R.drawable.life_style_4));
        styles.add(new WatermarkStyle(R.drawable.life_style_5, true));
        return styles;
    }
    /**
     * Five entries; only light_4, placed first, is premium.
     */
    public static ArrayList<WatermarkStyle> lightWatermarks() {
        ArrayList<WatermarkStyle> styles = new ArrayList<>();
        styles.add(new WatermarkStyle(R.drawable.light_4, true));
        styles.add(new WatermarkStyle(R.drawable.light_1));
        styles.add(new WatermarkStyle(R.drawable.light_2));
        styles.add(new WatermarkStyle(R.drawable.light_3));
        styles.add(new WatermarkStyle(R.drawable.bg_26_m));
        return styles;
    }

    /**
     * Returns a one-element list holding template8, which is not premium.
     */
    public static ArrayList<WatermarkStyle> templateWatermarks() {
        ArrayList<WatermarkStyle> templates = new ArrayList<>();
        templates.add(new WatermarkStyle(R.drawable.template8));
        return templates;
    }

    /**
     * Five entries with macro_2 as the only premium one, at index 2.
     */
    public static ArrayList<WatermarkStyle> macroWatermarks() {
        ArrayList<WatermarkStyle> watermarks = new ArrayList<>();
        watermarks.add(new WatermarkStyle(R.drawable.blur3));
        watermarks.add(new WatermarkStyle(R.drawable.macro_1));
        watermarks.add(new WatermarkStyle(R.drawable.macro_2, true));
        watermarks.add(new WatermarkStyle(R.drawable.macro_3));
        watermarks.add(new WatermarkStyle(R.drawable.macro_5));
        return watermarks;
    }

    /**
     * Seventeen entries, the longest catalogue: nine background images followed by eight nature
     * images, ten of them premium.
     */
    public static ArrayList<WatermarkStyle> backgroundWatermarks() {
        ArrayList<WatermarkStyle> watermarks = new ArrayList<>();
        watermarks.add(new WatermarkStyle(R.drawable.background_9, true));
        watermarks.add(new WatermarkStyle(R.drawable.background_11));
        watermarks.add(new WatermarkStyle(R.drawable.background_17));
        watermarks.add(new WatermarkStyle(R.drawable.background_19, true));
        watermarks.add(new WatermarkStyle(R.drawable.background_22, true));
        watermarks.add(new WatermarkStyle(R.drawable.background_23));
        watermarks.add(new WatermarkStyle(R.drawable.background_25));
        watermarks.add(new WatermarkStyle(R.drawable.background_26, true));
        watermarks.add(new WatermarkStyle(R.drawable.background_32, true));
        watermarks.add(new WatermarkStyle(R.drawable.nature_7, true));
        watermarks.add(new WatermarkStyle(R.drawable.nature_8, true));
        watermarks.add(new WatermarkStyle(R.drawable.nature_1, true));
        watermarks.add(new WatermarkStyle(R.drawable.nature_2, true));
        watermarks.add(new WatermarkStyle(R.drawable.nature_3));
        watermarks.add(new WatermarkStyle(R.drawable.nature_4));
        watermarks.add(new WatermarkStyle(R.drawable.nature_5));
        watermarks.add(new WatermarkStyle(R.drawable.nature_6, true));
        return watermarks;
    }
}
