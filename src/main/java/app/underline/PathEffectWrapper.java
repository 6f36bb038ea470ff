/*
 * Couples an UnderLinePath with drawing: update rebuilds its paths from a StyledText, and draw
 * strokes each path with that path object's paint. Subclasses style the paint through
 * applyPathEffect.
 */
package app.underline;

import android.graphics.Canvas;
import android.graphics.Path;

import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;

// An underline kind: its lines (UnderLinePath) drawn with a path effect.
public abstract class PathEffectWrapper {
    /**
     * Starts with an empty path of its own, so copyFrom has a target to copy into.
     */
    private UnderLinePath underLinePath = new UnderLinePath();

    public final UnderLinePath getUnderLinePath() {
        return underLinePath;
    }

    public final void setUnderLinePath(UnderLinePath underLinePath) {
        this.underLinePath = underLinePath;
    }

    /**
     * Copies into the held UnderLinePath; unlike setUnderLinePath, it does not share the source's
     * instance.
     */
    public final void copyFrom(PathEffectWrapper source) {
        underLinePath.copyFrom(source.underLinePath);
    }

    public abstract void applyPathEffect();

    public final void draw(Canvas canvas) {
        // Shows whatever the last update built, so update must run first for new text.
        for (Path path : underLinePath.getPaths()) {
            canvas.drawPath(path, underLinePath.getPaint());
        }
    }

    public final void update(StyledText text) {
        underLinePath.updatePaths(text);
    }

    public final void setSingleLine(boolean isSingleLine) {
        underLinePath.setSingleLine(isSingleLine);
    }
}
