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
	public static int PREMIUM_ACTIVE = R.string.PREMIUM_ACTIVE;
	public static int PURCHASED = R.string.PURCHASED;
	public static int ad_unit_id = R.string.ad_unit_id;
	public static int copy_failed = R.string.copy_failed;
	public static int file_not_found = R.string.file_not_found;
	public static int illegal_state = R.string.illegal_state;
	public static int image_not_loaded = R.string.image_not_loaded;
	public static int null_error = R.string.null_error;
	public static int out_of_memory = R.string.out_of_memory;
	public static int security_error = R.string.security_error;
}
