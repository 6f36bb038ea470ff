/*
 * Robolectric tests of the application class PicturePlus, which reads the theme and orientation
 * preferences when it is created and exposes the results through static getters. restartWith
 * writes one preference and calls onCreate again on the running application, so each assertion
 * reads values recomputed from that preference. Device night mode is set per test with Config
 * qualifiers.
 */
package jp.gr.java_conf.k_independent.picture_plus.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.preference.PreferenceManager;

import base.ThemeIds;
import jp.gr.java_conf.k_independent.picture_plus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PicturePlusTest {

    /**
     * commit writes synchronously, so the value is in place before onCreate reads it, whereas
     * apply could still be pending.
     */
    private static void restartWith(int keyRes, String value) {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(keyRes), value).commit();
        ((PicturePlus) context).onCreate();
    }

    @Test
    public void startsFromManifestWithDefaultTheme() {
        // With no preference written, the manifest application gives the dark theme and accent,
        // night mode off, the display density and stored flag 1.
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof PicturePlus);
        assertEquals(ThemeIds.THEME_DARK, PicturePlus.getAppThemeResId());
        assertEquals(ThemeIds.ACCENT_DARK, PicturePlus.getAccentColor());
        assertFalse(PicturePlus.isNightMode());
        assertEquals(context.getResources().getDisplayMetrics().density, PicturePlus.getDensity(), 0f);
        assertEquals(1, PicturePlus.getStoredFlag());
    }

    @Test
    public void nightValueGivesTheOtherTheme() {
        Context context = RuntimeEnvironment.getApplication();
        // The night value selects THEME_LIGHT with its accent and turns night mode on. Writing the
        // default value back returns THEME_DARK.
        restartWith(R.string.PREF_THEME_KEY, context.getString(R.string.THEME_VALUE_NIGHT));
        assertEquals(ThemeIds.THEME_LIGHT, PicturePlus.getAppThemeResId());
        assertEquals(ThemeIds.ACCENT_LIGHT, PicturePlus.getAccentColor());
        assertTrue(PicturePlus.isNightMode());
        restartWith(R.string.PREF_THEME_KEY, context.getString(R.string.THEME_VALUE_DEFAULT));
        assertEquals(ThemeIds.THEME_DARK, PicturePlus.getAppThemeResId());
    }

    @Test
    @Config(qualifiers = "night")
    public void otherValueFollowsSystemNightMode() {
        // A value that is neither night nor default follows the system: the night qualifier gives
        // THEME_LIGHT here, and the notnight qualifier gives THEME_DARK in the next test.
        restartWith(R.string.PREF_THEME_KEY, "system");
        assertEquals(ThemeIds.THEME_LIGHT, PicturePlus.getAppThemeResId());
    }

    @Test
    @Config(qualifiers = "notnight")
    public void otherValueFollowsSystemDayMode() {
        restartWith(R.string.PREF_THEME_KEY, "system");
        assertEquals(ThemeIds.THEME_DARK, PicturePlus.getAppThemeResId());
    }

    @Test
    public void orientationPreferenceGivesStoredFlag() {
        // landscape maps to flag 0, and the default value maps to flag 1.
        restartWith(R.string.PREF_FLAG_KEY, "landscape");
        assertEquals(0, PicturePlus.getStoredFlag());
        Context context = RuntimeEnvironment.getApplication();
        restartWith(R.string.PREF_FLAG_KEY, context.getString(R.string.PREF_FLAG_DEFAULT));
        assertEquals(1, PicturePlus.getStoredFlag());
    }
}
