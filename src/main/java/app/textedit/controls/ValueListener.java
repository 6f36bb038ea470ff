package app.textedit.controls;

/**
 * Value callback contract.
 */
public interface ValueListener {

    void onValueSelected(int id);
    void onValueChanged(int id, int value);
    void onValueCommitted(int id, int value);

}
