package menu;

import android.widget.RelativeLayout;

// An editor view that the main screen shows over its canvas and takes away again.
public interface EditorCallbacks {
    void attachTo(RelativeLayout parent);

    /**
     * remove may be called on a view that is no longer attached.
     */
    void remove();
}
