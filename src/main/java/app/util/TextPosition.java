/*
 * Holds a mutable line and column pair, both defaulting to 0.
 */
package app.util;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TextPosition {
    private int line;
    private int column;

    public TextPosition() {
        // Mask 3 sets bits 1 and 2, so the synthetic constructor replaces both arguments with 0.
        this(0, 0, 3, null);
    }

    public final int getColumn() {
        return this.column;
    }

    public final int getLine() {
        return this.line;
    }

    public final void setColumn(int column) {
        this.column = column;
    }

    public final void setLine(int line) {
        this.line = line;
    }

    public TextPosition(int line, int column) {
        this.line = line;
        this.column = column;
    }

    public TextPosition(int line, int column, int mask, DefaultConstructorMarker marker) {
        // Bit 1 defaults the line and bit 2 defaults the column; when a bit is unset, the passed
        // value is kept.
        this((mask & 1) != 0 ? 0 : line, (mask & 2) != 0 ? 0 : column);
    }
}
