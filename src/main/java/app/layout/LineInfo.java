/*
 * Mutable holder for one line of laid-out text: its string, measured width, character count and an
 * index.
 */
package app.layout;

// One line of a text with its measured extent and character count.
public final class LineInfo {
    private String text;
    private float width;
    private int length;
    private int index;

    /**
     * Values are stored as given, with no checks; because each setter changes one field alone,
     * length is not kept in step with text.length().
     */
    public LineInfo(String text, float width, int length, int index) {
        this.text = text;
        this.width = width;
        this.length = length;
        this.index = index;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
