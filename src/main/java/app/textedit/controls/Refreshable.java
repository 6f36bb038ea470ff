/*
 * Declares a single no-argument callback, onPickImage, for implementers to supply.
 */
package app.textedit.controls;

/**
 * Refresh contract.
 */
public interface Refreshable {

    void onPickImage();

}
