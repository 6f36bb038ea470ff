/*
 * Copies a prefix of one int array into another, and boxes an int array into an ArrayList of
 * Integer.
 */
package app.util;

import java.util.ArrayList;

import kotlin.ranges.RangesKt;
import kotlin.jvm.internal.Intrinsics;

public final class IntArrayKt {
    public static final void copyInts(int[] source, int[] dst) {
        Intrinsics.checkNotNullParameter(source, "<this>");
        Intrinsics.checkNotNullParameter(dst, "dst");
        // Only the overlapping prefix is copied, so a 5-element source into a 3-element dst writes
        // 3 elements and overruns neither array.
        int min = RangesKt.coerceAtMost(source.length, dst.length);
        for (int i = 0; i < min; i++) {
            dst[i] = source[i];
        }
    }

    public static final ArrayList<Integer> toIntList(int[] values) {
        ArrayList<Integer> arrayList;
        if (values != null) {
            int length = values.length;
            ArrayList<Integer> converted = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                converted.add(Integer.valueOf(values[i]));
            }
            arrayList = converted;
        } else {
            // A null array yields an empty, mutable list rather than null.
            arrayList = new ArrayList<>();
        }
        return arrayList;
    }
}
