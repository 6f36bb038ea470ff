/*
 * Declares three callbacks keyed by an int id; two also carry an int value.
 */
package app.textedit.controls;

/**
 * Value callback contract.
 */
public interface ValueListener {

    void onImageReset(int id);
    void onImageCopied(int id, int value);
    void onImageMoved(int id, int value);

}
