package app.res;

import jp.gr.java_conf.k_independent.picture_plus.R;

public final class StringIds {
	public static int stringId1 = 2131623937;
	public static int stringId2 = 2131623938;
	public static int PREF_FLAG_DEFAULT = R.string.PREF_FLAG_DEFAULT;
	public static int PREF_FLAG_KEY = R.string.PREF_FLAG_KEY;
	public static int PREF_THEME_KEY = R.string.PREF_THEME_KEY;
	public static int THEME_VALUE_DEFAULT = R.string.THEME_VALUE_DEFAULT;
	public static int THEME_VALUE_NIGHT = R.string.THEME_VALUE_NIGHT;
	public static int canvasSizeLarge = R.string.canvasSizeLarge;
	public static int canvasSizeMedium = R.string.canvasSizeMedium;
	public static int canvasSizeSmall = R.string.canvasSizeSmall;
	public static int photoSizeEditSize = R.string.photoSizeEditSize;
	public static int photoSizeLarge = R.string.photoSizeLarge;
	public static int photoSizeMedium = R.string.photoSizeMedium;
	public static int photoSizeOriginal = R.string.photoSizeOriginal;
	public static int photoSizeSmall = R.string.photoSizeSmall;
	public static int app_rate_negative = R.string.app_rate_negative;
	public static int app_rate_neutral = R.string.app_rate_neutral;
	public static int app_rate_positive = R.string.app_rate_positive;
	public static int app_rate_title = R.string.app_rate_title;
	public static int confirm_message = R.string.confirm_message;
	public static int aligning_explanation = R.string.aligning_explanation;
	public static int alpha_label = R.string.alpha_label;
	public static int blur_label = R.string.blur_label;
	public static int default_color_save_failed = R.string.default_color_save_failed;
	public static int default_color_saved = R.string.default_color_saved;
	public static int default_scale_format = R.string.default_scale_format;
	public static int free_hand_help = R.string.free_hand_help;
	public static int horizontal_writing_label = R.string.horizontal_writing_label;
	public static int item_locked = R.string.item_locked;
	public static int layer_toggle_off = R.string.layer_toggle_off;
	public static int layer_toggle_on = R.string.layer_toggle_on;
	public static int multiple_move_message = R.string.multiple_move_message;
	public static int rotation_label = R.string.rotation_label;
	public static int scale_x_label = R.string.scale_x_label;
	public static int scale_y_label = R.string.scale_y_label;
	public static int skew_x_label = R.string.skew_x_label;
	public static int skew_y_label = R.string.skew_y_label;
	public static int spacing_x_label = R.string.spacing_x_label;
	public static int spacing_y_label = R.string.spacing_y_label;
	public static int vertical_writing_label = R.string.vertical_writing_label;
	public static int writing_explanation = R.string.writing_explanation;
}
