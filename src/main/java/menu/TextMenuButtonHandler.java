package menu;

// What a text editor's buttons ask its host to do with the editor's change.
public interface TextMenuButtonHandler {
    /**
     * Each editor passes itself, since it is the TextChange.
     */
    void onApplyAlternate(TextChange change);

    void onApply(TextChange change);

    void onCancel(TextChange change);
}
