package jp.gr.java_conf.k_independent.textlibrary.textdialog;

import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;

// The text eraser editor. Only its companion's copy is called by built code: it puts one text's erased strokes on another.
public final class TextEraserDialog {
    public static final Companion Companion = new Companion();

    private TextEraserDialog() {
    }

    public static final class Companion {
        private Companion() {
        }

        public final void copy(StyledText target, StyledText source) {
            target.getEraserSessions().copyFrom(source.getEraserSessions());
        }
    }
}
