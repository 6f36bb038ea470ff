/*
 * Sets up the process on start: it initialises storage and display scaling, then caches in static
 * fields the display density, a flag read from preferences, and a theme and accent colour. The
 * theme and accent come from the stored theme setting, or from the system night mode when the
 * setting matches neither known value. Activities read these values through the static getters;
 * until onCreate runs, the getters return 0, false or ACCENT_DARK.
 */
package jp.gr.java_conf.k_independent.picture_plus.application;

import display.DisplayScale;

import app.text.effect.SdkChecks;

import app.util.PreferenceStore;

import android.app.Application;

import app.res.StringIds;
import base.ThemeIds;

import app.storage.AppStorage;

public class PicturePlus extends Application {
    private static int accentColor = ThemeIds.ACCENT_DARK;
    private static float density;
    private static boolean nightMode;
    private static int storedFlag;
    private static int themeResId;

    /**
     * Clears nightMode and selects THEME_DARK with ACCENT_DARK; applyLightTheme sets nightMode and
     * selects the light pair.
     */
    private void applyDarkTheme() {
        nightMode = false;
        themeResId = ThemeIds.THEME_DARK;
        accentColor = ThemeIds.ACCENT_DARK;
    }

    private void applyLightTheme() {
        nightMode = true;
        themeResId = ThemeIds.THEME_LIGHT;
        accentColor = ThemeIds.ACCENT_LIGHT;
    }

    public static int getAccentColor() {
        return accentColor;
    }

    public static float getDensity() {
        return density;
    }

    public static int getStoredFlag() {
        return storedFlag;
    }

    public static int getAppThemeResId() {
        return themeResId;
    }

    public static boolean isNightMode() {
        return nightMode;
    }

    private void loadStoredFlag() {
        boolean z;
        // storedFlag becomes 1 when the stored value equals the default string, including when
        // nothing is stored or the read returns null; any other value gives 0.
        String read = PreferenceStore.getString(this, getString(StringIds.PREF_FLAG_KEY), getString(StringIds.PREF_FLAG_DEFAULT));
        if (read == null) {
            read = getString(StringIds.PREF_FLAG_DEFAULT);
        }
        if (read.equals(getString(StringIds.PREF_FLAG_DEFAULT))) {
            z = true;
        } else {
            z = false;
        }
        storedFlag = z ? 1 : 0;
    }

    private void loadThemePreference() {
        String string = getString(StringIds.THEME_VALUE_DEFAULT);
        String string2 = getString(StringIds.THEME_VALUE_NIGHT);
        String read = PreferenceStore.getString(this, getString(StringIds.PREF_THEME_KEY), string);
        // An unset or default value gives applyDarkTheme and the night value gives
        // applyLightTheme; any other value follows the system night mode.
        if (read == null || read.equals(string)) {
            applyDarkTheme();
        } else if (read.equals(string2)) {
            applyLightTheme();
        } else if (SdkChecks.isAtLeastR()) {
            if (!getResources().getConfiguration().isNightModeActive()) {
                applyDarkTheme();
            } else {
                applyLightTheme();
            }
        } else {
            // uiMode & 48 keeps the UI_MODE_NIGHT_MASK bits: 0 (undefined) and 16 (no) give
            // applyDarkTheme, and 32 (yes) gives applyLightTheme; any other result leaves the
            // fields as they were.
            int i = getResources().getConfiguration().uiMode & 48;
            if (i == 0 || i == 16) {
                applyDarkTheme();
            } else if (i == 32) {
                applyLightTheme();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppStorage.init(this);
        DisplayScale.apply(this);
        // Cached so that getDensity works without a Context.
        density = getResources().getDisplayMetrics().density;
        loadStoredFlag();
        loadThemePreference();
    }
}
