package app.res2;

import jp.gr.java_conf.k_independent.picture_plus.R;

// 尺寸资源 id
public final class DimenRes {

    public static int dimenA = 0x7f070009;
    public static int dimenB = 0x7f07000a;
    public static int dimenC = 0x7f070016;
    public static int dimenD = 0x7f070017;
    public static int dimenE = 0x7f070036;
    public static int dimenF = 0x7f070037;
    public static int dimenG = 0x7f07003b;
    public static int dimenH = 0x7f07003c;
    public static int dimenI = 0x7f07003d;
    public static int dimenJ = 0x7f070358;
    public static int dimenK = 0x7f070359;
    public static int dimenL = 0x7f07035b;
    public static int dimenM = 0x7f07035c;
    public static int leftCircleWidth = R.dimen.leftCircleWidth;
    public static int rightCircleWidth = R.dimen.rightCircleWidth;
    public static int triangleWidth = R.dimen.triangleWidth;
    public static int rotationRowPaddingBottom = R.dimen.rotationRowPaddingBottom;
    public static int color_style_cell_height = R.dimen.color_style_cell_height;
    public static int color_style_cell_width = R.dimen.color_style_cell_width;
}
