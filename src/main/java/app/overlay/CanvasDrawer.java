/*
 * Draws onto a canvas in two passes, above and below, optionally highlighted.
 */
package app.overlay;

import android.graphics.Canvas;

public interface CanvasDrawer {
    void drawAbove(Canvas canvas, boolean highlight);
    void drawBelow(Canvas canvas, boolean highlight);

}
