package menu;

import android.graphics.Canvas;

// A preview editor's host paints behind and in front of the preview and hears when the text was moved.
public interface CanvasDrawer {
    void onDrawBackground(Canvas canvas);

    void onDrawForeground(Canvas canvas);

    /**
     * Called after the user has moved the preview text.
     */
    void onTextMoved();
}
