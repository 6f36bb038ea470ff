package app.res2;

import jp.gr.java_conf.k_independent.picture_plus.R;

// 图片资源 id
public final class DrawableRes {


    public static int drawableUpperA = 0x7f08006c;
    public static int drawableUpperB = 0x7f08006d;
    public static int drawableUpperC = 0x7f08006e;
    public static int drawableUpperD = 0x7f08006f;
    public static int drawableUpperE = 0x7f080070;
    public static int drawableUpperF = 0x7f080071;
    public static int drawableUpperG = 0x7f080072;
    public static int drawableUpperH = 0x7f080073;
    public static int drawableUpperI = 0x7f080074;
    public static int drawableUpperJ = 0x7f080075;
    public static int drawableUpperK = 0x7f080077;
    public static int drawableUpperL = 0x7f080078;
    public static int drawableUpperM = 0x7f080079;
    public static int drawableUpperN = 0x7f08007a;
    public static int drawableUpperO = 0x7f08007b;
    public static int drawableUpperP = 0x7f08007c;
    public static int drawableUpperQ = 0x7f08007d;
    public static int drawableUpperR = 0x7f08007e;
    public static int drawableUpperS = 0x7f08007f;


    public static int drawableLowerA = 0x7f080032;
    public static int drawableLowerB = 0x7f080034;
    public static int drawableLowerC = 0x7f080035;
    public static int drawableLowerD = 0x7f080036;
    public static int drawableLowerE = 0x7f080039;
    public static int drawableLowerF = 0x7f08003a;
    public static int drawableLowerG = 0x7f08003b;
    public static int drawableLowerH = 0x7f08003c;
    public static int drawableLowerI = 0x7f080041;
    public static int drawableLowerJ = 0x7f080042;
    public static int drawableLowerK = 0x7f080043;
    public static int drawableLowerL = 0x7f080045;
    public static int drawableLowerM = 0x7f080046;
    public static int drawableLowerN = 0x7f080047;
    public static int drawableLowerO = 0x7f08004a;
    public static int drawableLowerP = 0x7f08004c;
    public static int drawableLowerQ = 0x7f08004d;
    public static int drawableLowerR = 0x7f08004f;
    public static int drawableLowerS = 0x7f080050;
    public static int drawableLowerT = 0x7f080051;
    public static int drawableLowerU = 0x7f080057;
    public static int drawableLowerV = 0x7f080062;
    public static int drawableLowerW = 0x7f080063;
    public static int drawableLowerX = 0x7f080064;
    public static int drawableLowerY = 0x7f080065;
    public static int drawableLowerZ = 0x7f080066;
    public static int bg_gradient_child_selected = R.drawable.bg_gradient_child_selected;
    public static int bg_gradient_child_unselected = R.drawable.bg_gradient_child_unselected;
    public static int decrement = R.drawable.decrement;
    public static int eachScale = R.drawable.each_scale;
    public static int increment = R.drawable.increment;
    public static int reset = R.drawable.reset;
    public static int saveDefault = R.drawable.save_default;
    public static int selected_background = R.drawable.selected_background;
    public static int ic_do_horizontally = R.drawable.ic_do_horizontally;
    public static int ic_do_vertically = R.drawable.ic_do_vertically;
    public static int selected_cell_background = R.drawable.selected_cell_background;
    public static int toggleOffIconPrimary = R.drawable.toggle_off_icon_primary;
    public static int toggleOffIconSecondary = R.drawable.toggle_off_icon_secondary;
    public static int toggleOnIconPrimary = R.drawable.toggle_on_icon_primary;
    public static int toggleOnIconSecondary = R.drawable.toggle_on_icon_secondary;
}
