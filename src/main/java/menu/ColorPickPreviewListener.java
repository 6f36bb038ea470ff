package menu;

import android.graphics.Canvas;

// The main screen paints its picture behind the colour dialog's text preview.
public interface ColorPickPreviewListener {
    /**
     * Only the background is asked for; the text preview draws over it.
     */
    void onDrawBackground(Canvas canvas);
}
