package app.layout;

import android.widget.RelativeLayout;

// Alpha of the tinted backgrounds of the bars laid over the picture, and the params of the editors laid over it.
public final class LayoutParamsFactory {
    public static final int TOOLBAR_BACKGROUND = 0xCC;
    public static final int ROW_BACKGROUND_ALPHA = 0xCC;

    private LayoutParamsFactory() {
    }

    public static RelativeLayout.LayoutParams createLayoutParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }
}
