package app.textedit.controls;

import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;

/**
 * Binds a styled text owner.
 */
public interface TextCallbackBinder {

    void onTextReset(StyledText owner);

}
