/*
 * Builds three fixed sets of color data as lists: single colors, two-color gradient presets and
 * five-color palettes. The three static builders share no state and may be called in any order.
 * Every call parses its hex literals again through Color.parseColor and returns a new ArrayList,
 * so a caller can reorder or trim its copy without changing what later calls return. The first two
 * lists open with small integer markers and the third with a null slot, so a list position is
 * always offset from the color data it holds.
 */
package app.gdt.watermark;

import android.graphics.Color;

import app.gdt.watermark.feature.signature.v.GradientItem;
import app.gdt.watermark.feature.signature.palette.PaletteModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static builders and no fields, so the returned lists are the whole of its output and
 * nothing is cached between calls.
 */
public final class WatermarkPalettes
{
	/**
	 * Returns 18 integers: the two markers at indices 0 and 1, then 16 parsed colors at indices 2
	 * through 17 in the order added. A caller turning a chosen position into a color must skip the
	 * first two slots; for example, index 2 yields the #f44336 entry and index 17 yields the black
	 * one.
	 */
	public static List<Integer> buildColorList()
	{
		// A new ArrayList is created on each call, and this method keeps no reference to it after
		// returning.
		List<Integer> list = new ArrayList<>();
		// 24 and 23 are marker values, not opaque colors
		list.add(24);
		list.add(23);
		// Color.parseColor sets alpha to 0xFF for a six-digit #rrggbb string, so this entry
		// becomes 0xFFF44336, a negative Java int. The markers 24 and 23 have an alpha of 0, so a
		// marker can never compare equal to any parsed entry.
		list.add(Color.parseColor("#f44336"));
		list.add(Color.parseColor("#e91e63"));
		list.add(Color.parseColor("#8a4af3"));
		list.add(Color.parseColor("#673ab7"));
		list.add(Color.parseColor("#3f51b5"));
		list.add(Color.parseColor("#2196f3"));
		list.add(Color.parseColor("#03a9f4"));
		list.add(Color.parseColor("#009688"));
		list.add(Color.parseColor("#4caf50"));
		list.add(Color.parseColor("#8bc34a"));
		list.add(Color.parseColor("#cddc39"));
		list.add(Color.parseColor("#ffeb3b"));
		list.add(Color.parseColor("#ffc107"));
		list.add(Color.parseColor("#ff9800"));
		list.add(Color.parseColor("#ff5722"));
		// Black parses to 0xFF000000 rather than 0 because of the full alpha byte, so this entry
		// is non-zero and differs from both markers.
		list.add(Color.parseColor("#000000"));
		return list;
	}

	/**
	 * Each GradientItem receives two int color arguments. Apart from the first entry, every
	 * argument comes from Color.parseColor and so carries full alpha.
	 */
	public static List<GradientItem> buildGradientPresets()
	{
		// The list has 30 entries: the marker pair, then 29 two-color presets in display order.
		// Each call returns a fresh mutable list.
		List<GradientItem> list = new ArrayList<>();
		// Both arguments hold the marker 23, which is also the value buildColorList places at
		// index 1. Because of this entry the presets are counted from index 1; for example, index
		// 1 is the #e1eec3 and #f05053 pair.
		list.add(new GradientItem(23, 23));
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse. A
		// mistyped literal in any entry therefore fails only when this builder runs, and it aborts
		// the whole list rather than skipping one preset.
		list.add(new GradientItem(Color.parseColor("#e1eec3"), Color.parseColor("#f05053")));
		list.add(new GradientItem(Color.parseColor("#2193b0"), Color.parseColor("#6dd5ed")));
		list.add(new GradientItem(Color.parseColor("#cc2b5e"), Color.parseColor("#753a88")));
		list.add(new GradientItem(Color.parseColor("#ee9ca7"), Color.parseColor("#ffdde1")));
		list.add(new GradientItem(Color.parseColor("#42275a"), Color.parseColor("#734b6d")));
		list.add(new GradientItem(Color.parseColor("#bdc3c7"), Color.parseColor("#2c3e50")));
		list.add(new GradientItem(Color.parseColor("#de6262"), Color.parseColor("#ffb88c")));
		list.add(new GradientItem(Color.parseColor("#06beb6"), Color.parseColor("#48b1bf")));
		list.add(new GradientItem(Color.parseColor("#eb3349"), Color.parseColor("#f45c43")));
		list.add(new GradientItem(Color.parseColor("#dd5e89"), Color.parseColor("#f7bb97")));
		list.add(new GradientItem(Color.parseColor("#56ab2f"), Color.parseColor("#a8e063")));
		list.add(new GradientItem(Color.parseColor("#614385"), Color.parseColor("#516395")));
		list.add(new GradientItem(Color.parseColor("#eecda3"), Color.parseColor("#eecda3")));
		// The second color of this preset is the first color of the next one, and that preset's
		// second color opens the one after it. Each entry still parses and stores its own pair
		// independently.
		list.add(new GradientItem(Color.parseColor("#000428"), Color.parseColor("#004e92")));
		list.add(new GradientItem(Color.parseColor("#004e92"), Color.parseColor("#faaca8")));
		list.add(new GradientItem(Color.parseColor("#faaca8"), Color.parseColor("#ddd6f3")));
		list.add(new GradientItem(Color.parseColor("#7b4397"), Color.parseColor("#dc2430")));
		list.add(new GradientItem(Color.parseColor("#43cea2"), Color.parseColor("#185a9d")));
		list.add(new GradientItem(Color.parseColor("#ba5370"), Color.parseColor("#f4e2d8")));
		list.add(new GradientItem(Color.parseColor("#aa076b"), Color.parseColor("#61045f")));
		list.add(new GradientItem(Color.parseColor("#ff9966"), Color.parseColor("#ff5e62")));
		list.add(new GradientItem(Color.parseColor("#c33764"), Color.parseColor("#1d2671")));
		list.add(new GradientItem(Color.parseColor("#36d1dc"), Color.parseColor("#5b86e5")));
		list.add(new GradientItem(Color.parseColor("#ff5f6d"), Color.parseColor("#ffc371")));
		list.add(new GradientItem(Color.parseColor("#4ca1af"), Color.parseColor("#c4e0e5")));
		list.add(new GradientItem(Color.parseColor("#ffd89b"), Color.parseColor("#19547b")));
		list.add(new GradientItem(Color.parseColor("#4568dc"), Color.parseColor("#b06ab3")));
		list.add(new GradientItem(Color.parseColor("#ff512f"), Color.parseColor("#dd2476")));
		list.add(new GradientItem(Color.parseColor("#ba5370"), Color.parseColor("#f4e2d8")));
		// The 29 presets occupy indices 1 to 29. A position a caller has stored keeps pointing at
		// the same preset only while new entries are appended at the end rather than inserted.
		return list;
	}

	/**
	 * Returns 36 entries: null at index 0, then 35 PaletteModel objects, each built from five
	 * parsed colors. Scheme n of the list1..list35 sequence therefore lands at index n; for
	 * example, the list1 scheme starting with #157f82 is at index 1 and the list35 scheme is at
	 * index 35.
	 */
	public static List<PaletteModel> buildColorSchemes()
	{
		List<PaletteModel> list = new ArrayList<>();
		// This slot holds a real null, not a PaletteModel, so any code that iterates or indexes
		// the result must test for null before using an entry. Removing the null would move every
		// scheme down by one position.
		list.add(null);
		// Each scheme gets its own fresh list, which this method does not touch again after
		// passing it to the PaletteModel constructor. No two models built here are given the same
		// list object.
		List<Integer> list1 = new ArrayList<>();
		list1.add(Color.parseColor("#157f82"));
		list1.add(Color.parseColor("#189598"));
		list1.add(Color.parseColor("#1caaae"));
		list1.add(Color.parseColor("#20bfc4"));
		list1.add(Color.parseColor("#23d5da"));
		// Insertion order fixes both the scheme's index in the outer list and the order of its
		// five colors inside the model.
		list.add(new PaletteModel(list1));
		List<Integer> list2 = new ArrayList<>();
		list2.add(Color.parseColor("#ffc1c1"));
		list2.add(Color.parseColor("#ff9898"));
		list2.add(Color.parseColor("#ff7171"));
		list2.add(Color.parseColor("#ff5b5b"));
		list2.add(Color.parseColor("#ff3c3c"));
		list.add(new PaletteModel(list2));
		List<Integer> list3 = new ArrayList<>();
		list3.add(Color.parseColor("#ee0d5c"));
		list3.add(Color.parseColor("#f2671b"));
		list3.add(Color.parseColor("#55d6e1"));
		list3.add(Color.parseColor("#8b41ea"));
		list3.add(Color.parseColor("#ce9a37"));
		list.add(new PaletteModel(list3));
		List<Integer> list4 = new ArrayList<>();
		list4.add(Color.parseColor("#e79fe4"));
		list4.add(Color.parseColor("#b4b8ec"));
		list4.add(Color.parseColor("#8c8edd"));
		list4.add(Color.parseColor("#5758b4"));
		list4.add(Color.parseColor("#3b3c8b"));
		list.add(new PaletteModel(list4));
		List<Integer> list5 = new ArrayList<>();
		list5.add(Color.parseColor("#53bf14"));
		list5.add(Color.parseColor("#bbf50d"));
		list5.add(Color.parseColor("#ffaa01"));
		list5.add(Color.parseColor("#fe5900"));
		list5.add(Color.parseColor("#faea01"));
		list.add(new PaletteModel(list5));
		List<Integer> list6 = new ArrayList<>();
		list6.add(Color.parseColor("#53b3e8"));
		list6.add(Color.parseColor("#2087c7"));
		list6.add(Color.parseColor("#d7e3ec"));
		list6.add(Color.parseColor("#296d79"));
		list6.add(Color.parseColor("#16516d"));
		list.add(new PaletteModel(list6));
		List<Integer> list7 = new ArrayList<>();
		list7.add(Color.parseColor("#f5dacb"));
		list7.add(Color.parseColor("#a36de2"));
		list7.add(Color.parseColor("#774e9d"));
		list7.add(Color.parseColor("#241337"));
		list7.add(Color.parseColor("#5d334b"));
		list.add(new PaletteModel(list7));
		List<Integer> list8 = new ArrayList<>();
		list8.add(Color.parseColor("#6c307c"));
		list8.add(Color.parseColor("#893d67"));
		list8.add(Color.parseColor("#9f4951"));
		list8.add(Color.parseColor("#b8564b"));
		list8.add(Color.parseColor("#c16c32"));
		list.add(new PaletteModel(list8));
		List<Integer> list9 = new ArrayList<>();
		list9.add(Color.parseColor("#8cc541"));
		list9.add(Color.parseColor("#f6ab33"));
		list9.add(Color.parseColor("#a9dcd7"));
		list9.add(Color.parseColor("#2bbed8"));
		list9.add(Color.parseColor("#0571b5"));
		list.add(new PaletteModel(list9));
		List<Integer> list10 = new ArrayList<>();
		list10.add(Color.parseColor("#ffd6d6"));
		list10.add(Color.parseColor("#ecc0ff"));
		list10.add(Color.parseColor("#fff8af"));
		list10.add(Color.parseColor("#b1ecd8"));
		list10.add(Color.parseColor("#ffc99d"));
		list.add(new PaletteModel(list10));
		List<Integer> list11 = new ArrayList<>();
		list11.add(Color.parseColor("#fef2f2"));
		list11.add(Color.parseColor("#e4c2c1"));
		list11.add(Color.parseColor("#b6666f"));
		list11.add(Color.parseColor("#f53163"));
		list11.add(Color.parseColor("#d1a080"));
		list.add(new PaletteModel(list11));
		List<Integer> list12 = new ArrayList<>();
		list12.add(Color.parseColor("#4fa1d3"));
		list12.add(Color.parseColor("#f4a4a4"));
		list12.add(Color.parseColor("#f8c8c6"));
		list12.add(Color.parseColor("#99a4ec"));
		list12.add(Color.parseColor("#6474e5"));
		list.add(new PaletteModel(list12));
		List<Integer> list13 = new ArrayList<>();
		list13.add(Color.parseColor("#dbc6ea"));
		list13.add(Color.parseColor("#c9b4d8"));
		list13.add(Color.parseColor("#baa1cc"));
		list13.add(Color.parseColor("#ab90bf"));
		list13.add(Color.parseColor("#967ea7"));
		list.add(new PaletteModel(list13));
		List<Integer> list14 = new ArrayList<>();
		list14.add(Color.parseColor("#e4524f"));
		list14.add(Color.parseColor("#ac6be8"));
		list14.add(Color.parseColor("#4993e2"));
		list14.add(Color.parseColor("#1ebf72"));
		list14.add(Color.parseColor("#ffe061"));
		list.add(new PaletteModel(list14));
		List<Integer> list15 = new ArrayList<>();
		list15.add(Color.parseColor("#ff002f"));
		list15.add(Color.parseColor("#ff9019"));
		list15.add(Color.parseColor("#ff00f8"));
		list15.add(Color.parseColor("#5dceaf"));
		list15.add(Color.parseColor("#00ffe8"));
		list.add(new PaletteModel(list15));
		List<Integer> list16 = new ArrayList<>();
		list16.add(Color.parseColor("#4f67c7"));
		list16.add(Color.parseColor("#ff8021"));
		list16.add(Color.parseColor("#a7ea52"));
		list16.add(Color.parseColor("#5eccf3"));
		// #5dceaf also appears in the previous scheme, at a different position. The two entries
		// are separate Integer objects with equal values, so equals treats them as the same color
		// while == on the boxed values may not.
		list16.add(Color.parseColor("#5dceaf"));
		list.add(new PaletteModel(list16));
		List<Integer> list17 = new ArrayList<>();
		list17.add(Color.parseColor("#001e65"));
		list17.add(Color.parseColor("#002473"));
		list17.add(Color.parseColor("#003083"));
		list17.add(Color.parseColor("#006abc"));
		list17.add(Color.parseColor("#0098f1"));
		list.add(new PaletteModel(list17));
		List<Integer> list18 = new ArrayList<>();
		list18.add(Color.parseColor("#ecc2a1"));
		list18.add(Color.parseColor("#00194f"));
		list18.add(Color.parseColor("#e5b900"));
		list18.add(Color.parseColor("#005cc3"));
		list18.add(Color.parseColor("#c90000"));
		list.add(new PaletteModel(list18));
		List<Integer> list19 = new ArrayList<>();
		list19.add(Color.parseColor("#b1eac9"));
		list19.add(Color.parseColor("#a0dbb9"));
		list19.add(Color.parseColor("#8dc3a4"));
		list19.add(Color.parseColor("#7aa98e"));
		list19.add(Color.parseColor("#6a947b"));
		list.add(new PaletteModel(list19));
		List<Integer> list20 = new ArrayList<>();
		list20.add(Color.parseColor("#ffbbb1"));
		list20.add(Color.parseColor("#ef87a9"));
		list20.add(Color.parseColor("#ed5eb7"));
		list20.add(Color.parseColor("#9830b7"));
		list20.add(Color.parseColor("#532da6"));
		list.add(new PaletteModel(list20));
		List<Integer> list21 = new ArrayList<>();
		list21.add(Color.parseColor("#ffb096"));
		list21.add(Color.parseColor("#ffa255"));
		list21.add(Color.parseColor("#fb802d"));
		list21.add(Color.parseColor("#e35d30"));
		list21.add(Color.parseColor("#ff5a00"));
		list.add(new PaletteModel(list21));
		List<Integer> list22 = new ArrayList<>();
		list22.add(Color.parseColor("#f9e98c"));
		list22.add(Color.parseColor("#f6c44c"));
		list22.add(Color.parseColor("#4f39d8"));
		list22.add(Color.parseColor("#b595f4"));
		list22.add(Color.parseColor("#b448ff"));
		list.add(new PaletteModel(list22));
		List<Integer> list23 = new ArrayList<>();
		list23.add(Color.parseColor("#490505"));
		list23.add(Color.parseColor("#920909"));
		list23.add(Color.parseColor("#a31515"));
		list23.add(Color.parseColor("#c31f1f"));
		list23.add(Color.parseColor("#cc1515"));
		list.add(new PaletteModel(list23));
		List<Integer> list24 = new ArrayList<>();
		list24.add(Color.parseColor("#ec474d"));
		list24.add(Color.parseColor("#ff8673"));
		list24.add(Color.parseColor("#4c0000"));
		list24.add(Color.parseColor("#d00004"));
		list24.add(Color.parseColor("#bc0408"));
		list.add(new PaletteModel(list24));
		List<Integer> list25 = new ArrayList<>();
		list25.add(Color.parseColor("#0e376f"));
		list25.add(Color.parseColor("#183a98"));
		list25.add(Color.parseColor("#b7d6ee"));
		list25.add(Color.parseColor("#fbffff"));
		list25.add(Color.parseColor("#100774"));
		list.add(new PaletteModel(list25));
		List<Integer> list26 = new ArrayList<>();
		list26.add(Color.parseColor("#ffe5b4"));
		list26.add(Color.parseColor("#ff9f76"));
		list26.add(Color.parseColor("#ffabef"));
		list26.add(Color.parseColor("#ff0846"));
		list26.add(Color.parseColor("#833af6"));
		list.add(new PaletteModel(list26));
		List<Integer> list27 = new ArrayList<>();
		list27.add(Color.parseColor("#ef4947"));
		list27.add(Color.parseColor("#33b9e1"));
		list27.add(Color.parseColor("#1a92c0"));
		list27.add(Color.parseColor("#006c9f"));
		list27.add(Color.parseColor("#003254"));
		list.add(new PaletteModel(list27));
		List<Integer> list28 = new ArrayList<>();
		list28.add(Color.parseColor("#43ae70"));
		list28.add(Color.parseColor("#ffffff"));
		list28.add(Color.parseColor("#ff9a00"));
		list28.add(Color.parseColor("#43aea6"));
		list28.add(Color.parseColor("#9f70d0"));
		list.add(new PaletteModel(list28));
		List<Integer> list29 = new ArrayList<>();
		list29.add(Color.parseColor("#444444"));
		list29.add(Color.parseColor("#333333"));
		list29.add(Color.parseColor("#eeeeee"));
		list29.add(Color.parseColor("#00c8f8"));
		list29.add(Color.parseColor("#00b2dd"));
		list.add(new PaletteModel(list29));
		List<Integer> list30 = new ArrayList<>();
		list30.add(Color.parseColor("#6bc5c6"));
		list30.add(Color.parseColor("#f7911f"));
		list30.add(Color.parseColor("#e42f68"));
		list30.add(Color.parseColor("#f98dbe"));
		list30.add(Color.parseColor("#76c158"));
		list.add(new PaletteModel(list30));
		List<Integer> list31 = new ArrayList<>();
		list31.add(Color.parseColor("#d62020"));
		list31.add(Color.parseColor("#ff940e"));
		list31.add(Color.parseColor("#ffbf00"));
		list31.add(Color.parseColor("#ffe700"));
		list31.add(Color.parseColor("#fffdd0"));
		list.add(new PaletteModel(list31));
		List<Integer> list32 = new ArrayList<>();
		list32.add(Color.parseColor("#008000"));
		list32.add(Color.parseColor("#80c000"));
		list32.add(Color.parseColor("#ffff00"));
		list32.add(Color.parseColor("#ffd200"));
		list32.add(Color.parseColor("#ffa500"));
		list.add(new PaletteModel(list32));
		List<Integer> list33 = new ArrayList<>();
		list33.add(Color.parseColor("#f1fdf8"));
		list33.add(Color.parseColor("#dafaf6"));
		list33.add(Color.parseColor("#035aa6"));
		list33.add(Color.parseColor("#014c82"));
		list33.add(Color.parseColor("#e6fdff"));
		list.add(new PaletteModel(list33));
		List<Integer> list34 = new ArrayList<>();
		list34.add(Color.parseColor("#fff48b"));
		list34.add(Color.parseColor("#ff8466"));
		list34.add(Color.parseColor("#ff6a6a"));
		list34.add(Color.parseColor("#eeb0ff"));
		list34.add(Color.parseColor("#ffbdef"));
		list.add(new PaletteModel(list34));
		List<Integer> list35 = new ArrayList<>();
		list35.add(Color.parseColor("#fef5e1"));
		list35.add(Color.parseColor("#6cc9f4"));
		list35.add(Color.parseColor("#3a8bc3"));
		list35.add(Color.parseColor("#d94895"));
		list35.add(Color.parseColor("#2b2c62"));
		list.add(new PaletteModel(list35));
		// The size is fixed at 36 by the 35 add calls that follow the null. A new scheme should be
		// appended just before this return so that existing indices stay where they are.
		return list;
	}
}
