package app.res2;

import jp.gr.java_conf.k_independent.picture_plus.R;

// 字符串资源 id
public final class StringRes {

    public static int stringA = 0x7f120003;
    public static int stringB = 0x7f120008;
    public static int stringC = 0x7f120009;
    public static int stringD = 0x7f12000a;
    public static int stringE = 0x7f12000b;
    public static int stringF = 0x7f12000c;
    public static int stringG = 0x7f12000d;
    public static int stringH = 0x7f12000e;
    public static int stringI = 0x7f12000f;
    public static int stringJ = 0x7f120010;
    public static int stringK = 0x7f120011;
    public static int stringL = 0x7f120012;
    public static int stringM = 0x7f120013;

    public static int preset_color_hint = R.string.preset_color_hint;
    public static int preset_color_saved = R.string.preset_color_saved;
    public static int delete_project_message = R.string.delete_project_message;
    public static int eachRotation = R.string.eachRotation;
    public static int eachScale = R.string.eachScale;
    public static int reset = R.string.reset;
    public static int rowLabel = R.string.rowLabel;
    public static int saveDefaultSize = R.string.saveDefaultSize;
    public static int scaleValue = R.string.scaleValue;
    public static int firstModeLabel1 = R.string.firstModeLabel1;
    public static int firstModeLabel2 = R.string.firstModeLabel2;
    public static int firstModeLabel3 = R.string.firstModeLabel3;
    public static int firstModeLabel4 = R.string.firstModeLabel4;
    public static int secondModeLabel1 = R.string.secondModeLabel1;
    public static int secondModeLabel2 = R.string.secondModeLabel2;
    public static int secondModeLabel3 = R.string.secondModeLabel3;
    public static int secondModeLabel4 = R.string.secondModeLabel4;
    public static int secondModeLabel5 = R.string.secondModeLabel5;
    public static int secondModeLabel6 = R.string.secondModeLabel6;
    public static int secondModeLabel7 = R.string.secondModeLabel7;
    public static int secondModeLabel8 = R.string.secondModeLabel8;
    public static int rotation_unit = R.string.rotation_unit;
    public static int next_char_horizontal = R.string.next_char_horizontal;
    public static int next_char_vertical = R.string.next_char_vertical;
    public static int previous_char_horizontal = R.string.previous_char_horizontal;
    public static int previous_char_vertical = R.string.previous_char_vertical;
    public static int rotation = R.string.rotation;
    public static int scale_x = R.string.scale_x;
    public static int scale_y = R.string.scale_y;
    public static int char_added = R.string.char_added;
    public static int char_updated = R.string.char_updated;
    public static int x_label_prefix = R.string.x_label_prefix;
    public static int y_label_prefix = R.string.y_label_prefix;
    public static int alpha = R.string.alpha;
    public static int angle = R.string.angle;
    public static int blur = R.string.blur;
    public static int offset_x = R.string.offset_x;
    public static int offset_y = R.string.offset_y;
    public static int addLineBreakHorizontal = R.string.addLineBreakHorizontal;
    public static int addLineBreakVertical = R.string.addLineBreakVertical;
    public static int moveBackwardHorizontal = R.string.moveBackwardHorizontal;
    public static int moveBackwardVertical = R.string.moveBackwardVertical;
    public static int moveForwardHorizontal = R.string.moveForwardHorizontal;
    public static int moveForwardVertical = R.string.moveForwardVertical;
    public static int removeLineBreakHorizontal = R.string.removeLineBreakHorizontal;
    public static int removeLineBreakVertical = R.string.removeLineBreakVertical;
}
