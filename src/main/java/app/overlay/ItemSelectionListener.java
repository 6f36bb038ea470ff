package app.overlay;

public interface ItemSelectionListener {

    void addListener(IndexedChangeListener listener);

    void removeListener(IndexedChangeListener listener);

}
