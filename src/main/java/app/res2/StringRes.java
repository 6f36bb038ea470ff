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
    public static int delete = R.string.delete;
    public static int restoreProjectMessage = R.string.restoreProjectMessage;
    public static int save_size_neutral = R.string.save_size_neutral;
    public static int select = R.string.select;
    public static int swatch_color_saved = R.string.swatch_color_saved;
    public static int swatch_hint = R.string.swatch_hint;
    public static int alphaLabelFormat = R.string.alphaLabelFormat;
    public static int do_horizontally = R.string.do_horizontally;
    public static int do_vertically = R.string.do_vertically;
    public static int dxLabelFormat = R.string.dxLabelFormat;
    public static int dyLabelFormat = R.string.dyLabelFormat;
    public static int helpMessage = R.string.helpMessage;
    public static int okLabel = R.string.okLabel;
    public static int presetAppliedHint = R.string.presetAppliedHint;
    public static int presetSavedMessage = R.string.presetSavedMessage;
    public static int primaryLabelFormat = R.string.primaryLabelFormat;
    public static int radiusLabelFormat = R.string.radiusLabelFormat;
    public static int secondaryLabelFormat = R.string.secondaryLabelFormat;
    public static int style_add_failed = R.string.style_add_failed;
    public static int style_added = R.string.style_added;
    public static int style_delete_failed = R.string.style_delete_failed;
    public static int style_deleted = R.string.style_deleted;
    public static int rotationUnit = R.string.rotationUnit;
}
