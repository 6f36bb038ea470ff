/*
 * Works on lists of StyledText: it loads each text's texture bitmap from a Context, and hit-tests
 * a point against the texts from the top down.
 */
package app.util;

import android.content.Context;

import java.util.List;

import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;
import kotlin.jvm.internal.Intrinsics;

public final class TextListKt {
    public static final List<StyledText> loadAll(List<StyledText> list, Context context) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        Intrinsics.checkNotNullParameter(context, "context");
        for (StyledText styledText : list) {
            // Loads in place and returns the same list, so calls can be chained.
            styledText.getTextTexture().loadBitmap(context);
        }
        return list;
    }

    public static final StyledText findTextAt(List<StyledText> list, float x, float y) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        // Topmost text is last in the list, so search from the end
        for (int index = list.size() - 1; -1 < index; index--) {
            StyledText styledText = list.get(index);
            if (TextLayoutKt.containsPoint(styledText, x, y)) {
                return styledText;
            }
        }
        // Null means no text contains the point, which is also the result for an empty list.
        return null;
    }
}
