/*
 * Exposes style resource ids as public static int fields, each copied from the generated R.style
 * class except the first, which holds a literal value.
 */
package base;

import jp.gr.java_conf.k_independent.picture_plus.R;

public final class ThemeIds {

    public static int DEFAULT_THEME = 2131886140;
    public static int ACCENT_DARK = R.style.ACCENT_DARK;
    public static int ACCENT_LIGHT = R.style.ACCENT_LIGHT;
    public static int THEME_DARK = R.style.THEME_DARK;
    public static int THEME_LIGHT = R.style.THEME_LIGHT;
    public static int defaultTheme = R.style.defaultTheme;
    public static int popup_animation = R.style.popup_animation;
}
