/*
 * Robolectric test, with native graphics, of CoveredImageView, a thumbnail built from src, tint
 * and size attributes. It shows a cover over its icon until setShowCover(false) is called. draw
 * measures and lays the view out at exactly 48x48 px and renders it into a bitmap so single pixels
 * can be compared.
 */
package jp.gr.java_conf.k_independent.picture_plus.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;

import jp.gr.java_conf.k_independent.picture_plus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoveredImageViewTest {

    /**
     * The app theme is wrapped around the application context so the view's themed attributes
     * resolve.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    private Bitmap draw(View view) {
        // Measure and layout must run before drawing, or the view and its children would have zero
        // size.
        view.measure(View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 48, 48);
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void aThumbnailStaysCoveredUntilItsPictureIsThereThenShowsTheTintedIcon() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.src, "@drawable/increment")
                .addAttribute(R.attr.tint, "@android:color/holo_red_light")
                .addAttribute(R.attr.size, "40dp")
                .build();
        CoveredImageView thumbnail = new CoveredImageView(context, attrs);
        assertTrue(thumbnail.isCoverVisible());
        Bitmap covered = draw(thumbnail);
        // The size attribute of 40dp sets the cover's width, which reads 40 px here.
        assertEquals(40, thumbnail.findViewById(R.id.coveredImageCover).getWidth());
        // While covered, the centre pixel (24, 24) is not the tint colour. Once the cover is
        // hidden it is exactly the tint, showing the tinted icon.
        assertFalse(covered.getPixel(24, 24) == context.getColor(android.R.color.holo_red_light));

        thumbnail.setShowCover(false);
        assertFalse(thumbnail.isCoverVisible());
        assertEquals(context.getColor(android.R.color.holo_red_light), draw(thumbnail).getPixel(24, 24));
    }
}
