/*
 * Robolectric test, with native graphics, of ItemDrawView, which draws a sticker centred on the
 * theme background, recoloured to a chosen colour and optionally mirrored. draw renders the 30x30
 * view into a bitmap so pixels can be checked.
 */
package jp.gr.java_conf.k_independent.picture_plus.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ContextThemeWrapper;

import app.util.DeviceUtils;
import jp.gr.java_conf.k_independent.picture_plus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemDrawViewTest {

    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    private Bitmap draw(ItemDrawView view) {
        Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void theStickerIsCentredRecolouredAndFlipped() {
        Bitmap sticker = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(Color.WHITE);
        // The 10x10 white sticker gets one transparent pixel at (0, 5). Centred in 30x30 the
        // sticker sits at 10..19, so that pixel falls on (10, 15).
        sticker.setPixel(0, 5, Color.TRANSPARENT);
        ItemDrawView view = new ItemDrawView(context, null);
        view.layout(0, 0, 30, 30);
        view.setItemImageBitmap(sticker);
        view.setItemImageBitmapColor(Color.BLUE);

        Bitmap drawn = draw(view);
        int background = DeviceUtils.themeBackground(context);
        // Outside the sticker and through its transparent pixel the theme background shows; the
        // rest of the sticker is blue, not white.
        assertEquals(background, drawn.getPixel(2, 2));
        assertEquals(Color.BLUE, drawn.getPixel(15, 15));
        assertEquals(background, drawn.getPixel(10, 15));

        // Mirroring moves the transparent pixel from column 0 to column 9, so (10, 15) turns blue
        // and (19, 15) shows the background.
        view.setFlipHorizontally(true);
        drawn = draw(view);
        assertEquals(Color.BLUE, drawn.getPixel(10, 15));
        assertEquals(background, drawn.getPixel(19, 15));
    }
}
