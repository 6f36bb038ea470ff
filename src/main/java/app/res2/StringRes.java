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
    public static int all_files_access_message = R.string.all_files_access_message;
    public static int broken_archive = R.string.broken_archive;
    public static int copy_failed = R.string.copy_failed;
    public static int deleteConfirmFormat = R.string.deleteConfirmFormat;
    public static int deleteFailed = R.string.deleteFailed;
    public static int deleteSucceeded = R.string.deleteSucceeded;
    public static int extract_failed = R.string.extract_failed;
    public static int fontListReset = R.string.fontListReset;
    public static int font_saved = R.string.font_saved;
    public static int image_too_large = R.string.image_too_large;
    public static int noTemplatesMessage = R.string.noTemplatesMessage;
    public static int open_failed = R.string.open_failed;
    public static int open_settings = R.string.open_settings;
    public static int save = R.string.save;
    public static int saved = R.string.saved;
    public static int selectFontLabel = R.string.selectFontLabel;
    public static int templatesMessage = R.string.templatesMessage;
    public static int unsupported_archive = R.string.unsupported_archive;
    public static int useFontLabel = R.string.useFontLabel;
    public static int rotationUnit = R.string.rotationUnit;
}
