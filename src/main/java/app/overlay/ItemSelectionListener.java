/*
 * Receives clicks on two menu buttons, each given a change callback.
 */
package app.overlay;

public interface ItemSelectionListener {

    void onFirstMenuButtonClick(IndexedChangeListener listener);

    void onSecondMenuButtonClick(IndexedChangeListener listener);

}
