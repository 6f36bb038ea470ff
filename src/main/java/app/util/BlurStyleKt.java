/*
 * Maps between BlurMaskFilter.Blur values and the integer indices 0 to 3 (NORMAL, INNER, OUTER,
 * SOLID), so blur styles can be stored as numbers.
 */
package app.util;

import android.graphics.BlurMaskFilter;

public final class BlurStyleKt {
    public static final BlurMaskFilter.Blur toBlurStyle(int index) {
        // Any index outside 0 to 3 falls back to NORMAL, so decoding never fails.
        return index != 0 ? index != 1 ? index != 2 ? index != 3 ? BlurMaskFilter.Blur.NORMAL : BlurMaskFilter.Blur.SOLID : BlurMaskFilter.Blur.OUTER : BlurMaskFilter.Blur.INNER : BlurMaskFilter.Blur.NORMAL;
    }

    public static int blurTypeIndex(final BlurMaskFilter.Blur type) {
        if (type == BlurMaskFilter.Blur.NORMAL)
            return 0;
        if (type == BlurMaskFilter.Blur.INNER)
            return 1;

        if (type == BlurMaskFilter.Blur.OUTER)
            return 2;

        if (type == BlurMaskFilter.Blur.SOLID)
            return 3;

        return 0;
    }
}
