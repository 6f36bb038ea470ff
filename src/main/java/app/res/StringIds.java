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
	public static int dvparts_x_offset = R.string.dvparts_x_offset;
	public static int dvparts_y_offset = R.string.dvparts_y_offset;
}
