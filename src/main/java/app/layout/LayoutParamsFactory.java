package app.layout;

// Alpha of the tinted backgrounds of the bars laid over the picture.
public final class LayoutParamsFactory {
    public static final int TOOLBAR_BACKGROUND = 0xCC;
    public static final int ROW_BACKGROUND_ALPHA = 0xCC;

    private LayoutParamsFactory() {
    }
}
