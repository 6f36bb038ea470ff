/*
 * Holds style ids: six hex literals that stay fixed unless edited here, plus three copied from
 * R.style when this class initialises, which follow whatever R holds.
 */
package app.res2;

import jp.gr.java_conf.k_independent.picture_plus.R;

// 样式资源 id
public final class StyleRes {


    public static int styleA = 0x7f130005;
    public static int styleB = 0x7f1302aa;
    public static int styleC = 0x7f1302ab;
    public static int styleD = 0x7f13023e;
    public static int styleE = 0x7f13024a;
    public static int styleF = 0x7f13024b;

    public static int editTextDialog = R.style.editTextDialog;
    public static int dialogTheme = R.style.dialogTheme;
    public static int settingsTheme = R.style.settingsTheme;
}
