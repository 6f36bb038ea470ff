package app.textedit.controls;

/**
 * Reset and dismissal callbacks.
 */
public interface DialogCallbacks {

    void reset();

    /**
     * Invoked when dismissed.
     */
    void onDismiss();

}
