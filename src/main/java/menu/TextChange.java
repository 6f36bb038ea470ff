package menu;

import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;

// A text editor's pending change: applied to the real text, or its alternate form applied.
public interface TextChange {
    void applyTo(StyledText text);

    /**
     * For the eraser, the alternate form drops every erased stroke.
     */
    void applyAlternate(StyledText text);
}
