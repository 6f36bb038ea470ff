package textbackground;

import app.util.IntArrayKt;

import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;

// Copies the per-character offsets of straight horizontal text, the sibling of VerticalCharEditor.copyGlyphData.
public final class StyleCopyHelper {
    private StyleCopyHelper() {
    }

    public static void copyText(StyledText target, StyledText source) {
        IntArrayKt.copyInts(source.getHorizontalCharPosXs(), target.getHorizontalCharPosXs());
        IntArrayKt.copyInts(source.getHorizontalCharPosYs(), target.getHorizontalCharPosYs());
    }
}
