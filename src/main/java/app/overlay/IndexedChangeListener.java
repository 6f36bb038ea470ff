/*
 * Callback reporting that an item box changed, along with its index.
 */
package app.overlay;

public interface IndexedChangeListener {

    void onChanged(ItemBox item, int index);

}
