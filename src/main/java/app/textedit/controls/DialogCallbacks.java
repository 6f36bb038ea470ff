package app.textedit.controls;

/**
 * Reset and dismissal callbacks.
 */
public interface DialogCallbacks {

    void onShow();

    /**
     * Invoked when dismissed.
     */
    void onDismiss();

}
