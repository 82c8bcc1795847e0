/*
 * Exercises the option panel inside a real CreateActivity: setUp builds the editor under a GL ES
 * configuration and keeps the view of the fragment tagged optionFragment. Each test adds a layer
 * the way a user does, through the text dialog, a gallery result or the decoration grid. It then
 * presses panel tabs, list items and seek bars by id, and asserts that the TextStyle or
 * StickerView field changed. assertRedrawn also checks that the layer's pixels differ from the
 * previous render. drawn holds that previous render and is reset whenever a new layer becomes the
 * subject. After each action the main looper runs 300 ms ahead so posted updates settle before the
 * check.
 */
package app.gdt.watermark.ui.option;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import app.gdt.watermark.WatermarkPalettes;
import app.gdt.watermark.feature.WSView.sticker.StickerView;
import app.gdt.watermark.feature.WSView.transform.TextStyle;
import app.gdt.watermark.feature.WSView.transform.TransformOverlay;
import app.gdt.watermark.feature.create.CreateActivity;

import com.gdt.addwatermark.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The option panel styling layers inside the create-watermark editor, each change seen when drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionPanelInEditorTest {
    /**
     * The colour at this index of WatermarkPalettes.buildColorList() is the value expected after
     * tapping the same position in any colour list.
     */
    private static final int FIRST_COLOUR = 2; // colour lists: 0 picker, 1 none, then colours
    private CreateActivity activity;
    private View panel;
    private TransformOverlay text;
    /**
     * Baseline for assertRedrawn; set by addText and by the sticker test for each new layer.
     */
    private Bitmap drawn;

    @Before
    public void setUp() {
        ConfigurationInfo ci = new ConfigurationInfo();
        ci.reqGlEsVersion = 0x20000;
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(ci);
        activity = Robolectric.buildActivity(CreateActivity.class).setup().get();
        idle();
        panel = activity.getSupportFragmentManager().findFragmentByTag("optionFragment").getView();
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 300 ms of fake time, so short delayed posts
        // run as well as ones already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Adds a text layer through the text tool, as the user does. */
    private void addText(String value) {
        activity.findViewById(R.id.llText).performClick();
        // The text tool shows an alert dialog; the newest one is taken and filled through its
        // decor view.
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.edText)).setText(value);
        dialog.findViewById(R.id.tvAdd).performClick();
        idle();
        ViewGroup canvas = activity.findViewById(R.id.llContainer);
        // A new layer is added last, so it is the last child of llContainer.
        text = (TransformOverlay) canvas.getChildAt(canvas.getChildCount() - 1);
        // First render of the new layer, the baseline for the first assertRedrawn.
        drawn = render(text);
    }

    private static Bitmap render(View layer) {
        View canvas = (View) layer.getParent();
        // Sized to the parent canvas rather than the layer; createBitmap throws if that canvas has
        // not been laid out and is zero wide or high.
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        layer.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Asserts that the layer is drawn differently than at the last check. */
    private void assertRedrawn(String what, View layer) {
        Bitmap now = render(layer);
        // sameAs compares the bitmaps pixel for pixel; the new render then becomes the baseline,
        // so each step must change the drawing by itself.
        assertFalse(what + " is not seen", now.sameAs(drawn));
        drawn = now;
    }

    private void click(int id) {
        panel.findViewById(id).performClick();
        idle();
    }

    private void tap(int listId, int position, int itemId) {
        RecyclerView list = panel.findViewById(listId);
        idle();
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        (itemId == 0 ? item : item.findViewById(itemId)).performClick();
        idle();
    }

    /** Drags a bar's thumb to the given fraction of its width. */
    private void slide(int barId, float fraction) {
        View bar = panel.findViewById(barId);
        // A point in the bar's content area: with width 500, paddings 20 and 20 and fraction 0.5,
        // x = 20 + 460 × 0.5 = 250. Fraction 0 is the left end and 1 the right end.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        // Down, move and up at the same point let the SeekBar take its progress from the touch as
        // a user change.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    @Test
    public void formatAndFontTabsStyleTheText() {
        // The line break gives two lines, so left alignment changes the drawing; upper case turns
        // this into "WM\nX".
        addText("Wm\nx");
        TextStyle style = text.style;

        click(R.id.layout_format);
        click(R.id.btnAlignLeft);
        assertEquals(TextStyle.ALIGN_LEFT, style.alignment);
        assertRedrawn("alignment", text);
        click(R.id.btnUpper);
        assertEquals("WM\nX", style.text);
        assertRedrawn("upper case", text);
        click(R.id.btnBold);
        assertTrue(style.bold);
        assertRedrawn("bold", text);
        click(R.id.btnUnder);
        assertTrue(style.underline);
        assertRedrawn("underline", text);
        click(R.id.btnItalic);
        assertTrue(style.italic);
        assertRedrawn("italic", text);

        click(R.id.layout_fonts);
        Typeface before = style.typeface;
        tap(R.id.reFont, 1, R.id.llItem); // 0 imports a font
        assertNotNull(style.typeface);
        assertNotSame(before, style.typeface);
        assertRedrawn("font", text);
    }

    @Test
    public void colourTabFillsTheTextWithAColourGradientPaletteOrLetterColours() {
        addText("WWW");
        TextStyle style = text.style;
        // This colour is expected after tapping FIRST_COLOUR in each colour list below.
        int red = WatermarkPalettes.buildColorList().get(FIRST_COLOUR);
        click(R.id.layout_color);

        click(R.id.llColorTextColor);
        tap(R.id.reColorText, FIRST_COLOUR, R.id.item);
        assertEquals(red, style.getFillColor());
        assertRedrawn("colour", text);

        click(R.id.llGradientTextColor);
        tap(R.id.reGradientColorText, 1, R.id.item);
        assertNotNull(style.getFillGradient());
        assertRedrawn("gradient", text);
        // The left end of the angle bar gives an angle of 0.
        slide(R.id.sbAngleGradientText, 0f);
        assertEquals(0f, style.gradientAngle, 0.01f);
        assertRedrawn("gradient angle", text);

        click(R.id.llPaletteTextColor);
        // The palette row itself is clicked, with no child view.
        tap(R.id.rePalette, 1, 0);
        assertNotNull(style.getPalette());
        assertRedrawn("palette", text);

        click(R.id.llTextColorText);
        // Letter 0 is selected first; the colour tapped next lands at index 0 of the letter colour
        // list.
        tap(R.id.reLetterText, 0, R.id.tvLetter);
        tap(R.id.reColorTextWord, FIRST_COLOUR, R.id.llImvColor);
        assertEquals(red, (int) style.getColorList().get(0));
        assertRedrawn("letter colour", text);
    }

    @Test
    public void aLetterPickedInALongerTextIsDroppedWhenAShorterTextIsColoured() {
        addText("WWWWW");
        click(R.id.layout_color);
        click(R.id.llTextColorText);
        // Letter index 4 is selected on a five-letter layer; a new two-letter layer follows, and
        // colouring it must give exactly two entries.
        tap(R.id.reLetterText, 4, R.id.tvLetter);
        addText("WW");
        TextStyle style = text.style;
        click(R.id.layout_color);
        click(R.id.llTextColorText);

        tap(R.id.reColorTextWord, FIRST_COLOUR, R.id.llImvColor);

        assertEquals(2, style.getColorList().size());
    }

    @Test
    public void aCancelledHoldOnANudgeButtonStopsMovingTheText() throws InterruptedException {
        addText("WWW");
        View left = panel.findViewById(R.id.btnLeft);
        // A press ended by a cancel, not a release; the position after the cancel is recorded as
        // the reference.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL}) {
            long now = SystemClock.uptimeMillis();
            left.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
        }
        idle();
        float[] released = new float[9];
        text.transformMatrix.getValues(released);

        Thread.sleep(600); // the button repeats once held for half a second of wall time
        idle();

        float[] later = new float[9];
        text.transformMatrix.getValues(later);
        // An unchanged X translation shows the hold did not repeat after the cancel.
        assertEquals(released[Matrix.MTRANS_X], later[Matrix.MTRANS_X], 0.01f);
    }

    @Test
    public void shadowBorderSpacingAndOpacityTabsStyleTheText() {
        addText("WWW");
        TextStyle style = text.style;
        int red = WatermarkPalettes.buildColorList().get(FIRST_COLOUR);

        click(R.id.layout_shadow);
        tap(R.id.reColorShadow, FIRST_COLOUR, R.id.llImvColor);
        assertEquals(red, style.shadowColor);
        assertRedrawn("shadow colour", text);
        // The right end of each bar gives the values asserted below: offsets of 20, blur 70,
        // border 15, spacing 0.6; the left end of the opacity bar gives 20.
        slide(R.id.sbOffsetXShadowText, 1f);
        slide(R.id.sbOffsetYShadowText, 1f);
        assertEquals(20, style.shadowDx);
        assertEquals(20, style.shadowDy);
        assertRedrawn("shadow offset", text);
        slide(R.id.sbBlurShadowText, 1f);
        assertEquals(70, style.shadowRadius);
        assertRedrawn("shadow blur", text);

        click(R.id.layout_border);
        tap(R.id.reColorBorder, FIRST_COLOUR, R.id.llImvColor);
        assertEquals(red, style.strokeColor);
        slide(R.id.sbSizeBorderText, 1f);
        assertEquals(15f, style.strokeWidth, 0.01f);
        assertRedrawn("border", text);

        click(R.id.layout_spacing);
        slide(R.id.sbSpacing, 1f);
        assertEquals(0.6f, style.letterSpacing, 0.01f);
        assertRedrawn("letter spacing", text);

        click(R.id.layout_opacity);
        slide(R.id.sbOpacityText, 0f);
        assertEquals(20, style.alpha);
        assertRedrawn("opacity", text);
    }

    @Test
    public void thePickerStartsAtTheLayersColour() {
        addText("WWW");
        int red = WatermarkPalettes.buildColorList().get(FIRST_COLOUR);
        click(R.id.layout_shadow);
        tap(R.id.reColorShadow, FIRST_COLOUR, R.id.llImvColor);
        // The picker is opened after a colour was chosen, and closing it with done must keep that
        // colour, so the picker starts from the layer's shadow colour.
        tap(R.id.reColorShadow, 0, R.id.imvPicker);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnDone).performClick();
        idle();
        assertEquals(red, text.style.shadowColor);
    }

    @Test
    public void backgroundTabBoxesTheText() {
        addText("WWW");
        TextStyle style = text.style;
        int red = WatermarkPalettes.buildColorList().get(FIRST_COLOUR);
        click(R.id.layout_background);

        click(R.id.llColorBackground);
        tap(R.id.reColorBackground, FIRST_COLOUR, R.id.item);
        assertEquals(red, style.getBackgroundColor());
        assertRedrawn("background colour", text);

        // Goes back to the background sub-menu before choosing the next option.
        click(R.id.btnBackSubMenu);
        click(R.id.llOpacityBackground);
        slide(R.id.sbOpacityBackground, 0f);
        assertEquals(20, style.backgroundAlpha);
        assertRedrawn("background opacity", text);

        click(R.id.btnBackSubMenu);
        click(R.id.llPaddingBackground);
        slide(R.id.sbPaddingXBackground, 1f);
        assertEquals(60, style.marginX);
        assertRedrawn("padding", text);

        click(R.id.btnBackSubMenu);
        click(R.id.llRoundBackground);
        slide(R.id.sbRoundBackground, 1f);
        assertEquals(90f, style.cornerRadius, 0.01f);
        assertRedrawn("corner radius", text);

        click(R.id.btnBackSubMenu);
        click(R.id.llBorderBackground);
        // The next list colour, distinct from the fill colour chosen above.
        tap(R.id.reColorBorderBackground, FIRST_COLOUR + 1, R.id.llImvColor);
        slide(R.id.sbSizeBorderBackground, 1f);
        assertEquals((int) WatermarkPalettes.buildColorList().get(FIRST_COLOUR + 1), style.borderColor);
        assertEquals(8f, style.borderWidth, 0.01f);
        assertRedrawn("background border", text);

        click(R.id.btnBackSubMenu);
        click(R.id.llGradientBackground);
        tap(R.id.reGradientBackground, 1, R.id.item);
        assertNotNull(style.getBackgroundGradient());
        assertRedrawn("background gradient", text);
    }

    @Test
    public void aStickerTakesOpacityAndADecorationItsTint() throws Exception {
        // A photo sticker (gallery tool, result 22).
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 200 by 200 gray PNG is registered under a content uri and later returned as the
        // gallery result.
        Bitmap gray = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        gray.eraseColor(Color.GRAY);
        gray.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://test/photo");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        activity.findViewById(R.id.llGallery).performClick();
        // The request is taken from the started-for-result record, so receiveResult answers with
        // that request's code.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        ViewGroup canvas = activity.findViewById(R.id.llContainer);
        // The photo sticker is the only layer, so it is child 0.
        StickerView sticker = (StickerView) canvas.getChildAt(0);
        drawn = render(sticker);

        slide(R.id.sbOpacitySticker, 0.5f);
        // Half the bar gives an alpha near half of 255, within 2.
        assertEquals(127, sticker.getBitmapAlpha(), 2);
        assertRedrawn("sticker opacity", sticker);
        // Shown again, the bar reads the opacity it set.
        SeekBar bar = panel.findViewById(R.id.sbOpacitySticker);
        // The bar is moved away to 100; showing the sticker options again must read 50 back from
        // the sticker, within 1.
        bar.setProgress(100);
        ((OptionFragment) activity.getSupportFragmentManager().findFragmentByTag("optionFragment")).showStickerOptions();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(50, bar.getProgress(), 1);

        // A decoration from the decoration tool.
        activity.findViewById(R.id.lLDecoration).performClick();
        idle();
        RecyclerView grid = activity.getSupportFragmentManager().findFragmentByTag("stickerFragment").getView().findViewById(R.id.reChild);
        // The decoration grid fills asynchronously, so this polls up to 200 times with 20 ms of
        // real sleep until position 1 has a holder.
        for (int i = 0; i < 200 && grid.findViewHolderForAdapterPosition(1) == null; i++) {
            Thread.sleep(20);
            idle();
        }
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imvSticker).performClick();
        idle();
        // The decoration is added above the photo sticker, at child 1.
        StickerView decoration = (StickerView) canvas.getChildAt(1);
        assertTrue(decoration.isDecoration);
        // New baseline for the decoration layer.
        drawn = render(decoration);

        click(R.id.llColorDecoration);
        int red = WatermarkPalettes.buildColorList().get(FIRST_COLOUR);
        tap(R.id.reColorDecoration, FIRST_COLOUR, R.id.item);
        assertEquals(red, decoration.getColorFill());
        assertRedrawn("decoration tint", decoration);
    }
}
