package app.util;

import androidx.core.text.HtmlCompat;

// String helpers for styled texts: per-character arrays are indexed by the UTF-16 index in the text without '\n'.
public final class GlyphTexts {
    private GlyphTexts() {
    }

    public static String[] splitLines(CharSequence text) {
        return text.toString().split("\n", -1);
    }

    public static String normalize(CharSequence text) {
        return text.toString().replace("\n", "");
    }

    public static int charCount(String text) {
        return normalize(text).length();
    }

    // The index in the newline-free text of the character at offsetInLine of the given line.
    public static int toGlobalIndex(String text, int line, int offsetInLine) {
        String[] lines = splitLines(text);
        int index = offsetInLine;
        for (int i = 0; i < line; i++) {
            index += lines[i].length();
        }
        return index;
    }

    // A message resource with simple HTML marks (<br>, <b>) as styled text.
    public static CharSequence format(String text) {
        return HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
}
