package app.gdt.watermark.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawFragmentTest {

    @Test
    public void cropKeepsExactlyTheDrawnPixelsAndIsNullWhenNothingIsDrawn() {
        DrawFragment fragment = DrawFragment.newInstance();
        Bitmap bitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        assertNull(fragment.cropToContent(bitmap));

        bitmap.setPixel(10, 30, Color.RED);
        bitmap.setPixel(19, 39, Color.argb(1, 0, 0, 0));
        Bitmap cropped = fragment.cropToContent(bitmap);
        assertEquals(10, cropped.getWidth());
        assertEquals(10, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(0, 0));
    }
}
