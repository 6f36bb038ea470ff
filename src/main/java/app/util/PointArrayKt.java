/*
 * Copies float arrays by their common prefix, and turns a flat array of x,y pairs into a list of
 * PointF.
 */
package app.util;

import android.graphics.PointF;

import java.util.ArrayList;

import kotlin.ranges.RangesKt;
import kotlin.jvm.internal.Intrinsics;

public final class PointArrayKt {
    public static final void copyFloats(float[] source, float[] dest) {
        Intrinsics.checkNotNullParameter(source, "<this>");
        Intrinsics.checkNotNullParameter(dest, "dest");
        int min = RangesKt.coerceAtMost(source.length, dest.length);
        for (int i = 0; i < min; i++) {
            dest[i] = source[i];
        }
    }

    public static final ArrayList<PointF> toPointList(float[] coordinates) {
        Intrinsics.checkNotNullParameter(coordinates, "<this>");
        ArrayList<PointF> arrayList = new ArrayList<>();
        int length = coordinates.length;
        for (int i = 0; i < length; i++) {
            // Only even indices start a point, so [1,2,3,4] yields (1,2) and (3,4); the array must
            // have even length because each even index also reads i + 1.
            if (i % 2 == 0) {
                arrayList.add(new PointF(coordinates[i], coordinates[i + 1]));
            }
        }
        return arrayList;
    }
}
