package jp.gr.java_conf.k_independent.textlibrary.textdialog;

import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;

// The text texture editor. Only its companion's copy is called by built code: it puts one text's texture on another.
public final class TextDialogLayout {
    public static final Companion Companion = new Companion();

    private TextDialogLayout() {
    }

    public static final class Companion {
        private Companion() {
        }

        public final void copy(StyledText target, StyledText source) {
            target.getTextTexture().copyFrom(source.getTextTexture());
        }
    }
}
