/*
 * Renders a TextWatermarkView for a given style into a 600×300 bitmap and searches it for an exact
 * colour. It checks that a two-colour palette, and likewise a per-letter colour list, paints both
 * colours into the two letters "MW", and that clearing the letter list leaves white text.
 */
package app.gdt.watermark.feature.WSView.transform;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import app.gdt.watermark.feature.signature.palette.PaletteModel;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextWatermarkViewTest {

    /**
     * Scans all 600×300 = 180,000 pixels for an exact match. Blended edge pixels will not match,
     * so the solid interior of the 120-px letters must carry the colour.
     */
    private static boolean drawsColour(TextStyle style, int colour) {
        TextWatermarkView view = new TextWatermarkView(RuntimeEnvironment.getApplication(), style);
        // The view has no parent, so layout() gives it its size. updateMetrics() is then called by
        // hand before drawing.
        view.layout(0, 0, 600, 300);
        view.updateMetrics();
        Bitmap bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        for (int x = 0; x < 600; x++) {
            for (int y = 0; y < 300; y++) {
                if (bitmap.getPixel(x, y) == colour) return true;
            }
        }
        return false;
    }

    private static TextStyle style() {
        TextStyle style = TextStyle.createDefault();
        // Two letters, so each of the two colours can land on its own letter.
        style.text = "MW";
        style.textSize = 120;
        return style;
    }

    @Test
    public void paletteAndLetterColoursPaintTheLettersInTurn() {
        TextStyle palette = style();
        palette.setPalette(new PaletteModel(Arrays.asList(Color.RED, Color.GREEN)));
        assertTrue(drawsColour(palette, Color.RED));
        assertTrue(drawsColour(palette, Color.GREEN));

        TextStyle letters = style();
        letters.setColorList(Arrays.asList(Color.BLUE, Color.YELLOW));
        assertTrue(drawsColour(letters, Color.BLUE));
        assertTrue(drawsColour(letters, Color.YELLOW));

        // A null letter list is accepted, and the drawing is expected to fall back to white.
        letters.setColorList(null);
        assertTrue(drawsColour(letters, Color.WHITE));
    }
}
