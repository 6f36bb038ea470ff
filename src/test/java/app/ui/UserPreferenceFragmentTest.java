/*
 * Robolectric tests for the settings screen hosted by ActivitySettings. They open the activity
 * with a purchase flag extra, look up preferences in UserPreferenceFragment by key, click them,
 * and check what lands in PreferenceStore or which activity is started. List preferences are
 * answered by picking a row in the latest AlertDialog. The save-folder preference is answered by
 * sending a document-tree result back to the activity.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.util.PreferenceStore;
import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.picture_plus.activity.ActivitySettings;

@RunWith(RobolectricTestRunner.class)
public class UserPreferenceFragmentTest {

    private static ActivitySettings open(boolean purchased) {
        // This boolean extra tells the screen whether the purchase was made; the last test opens
        // it once with false and once with true.
        Intent intent = new Intent().putExtra("jp.gr.java_conf.k_independent.picture_plus.MainActivity.IN_APP_PURCHASED", purchased);
        return Robolectric.buildActivity(ActivitySettings.class, intent).setup().get();
    }

    private static Preference preference(ActivitySettings activity, int key) {
        // The preference fragment is found in settings_container, and each preference is looked up
        // by its string key.
        UserPreferenceFragment fragment = (UserPreferenceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        return fragment.findPreference(activity.getString(key));
    }

    /**
     * The click opens a dialog, and idling shows it before the latest dialog is read. The second
     * idle lets the choice run its posted work before the caller reads the stored value.
     */
    private static void choose(ActivitySettings activity, int key, int item) {
        preference(activity, key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the row at the given position, passing the position again as the id.
        list.performItemClick(list.getChildAt(item), item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theScreenWritesTheSettingsTheAppReads() {
        ActivitySettings activity = open(false);
        // Item 1 of the theme list must store "night", and item 1 of the flag list must store
        // "landscape".
        choose(activity, R.string.PREF_THEME_KEY, 1);
        choose(activity, R.string.PREF_FLAG_KEY, 1);
        assertEquals("night", PreferenceStore.getString(activity, activity.getString(R.string.PREF_THEME_KEY), null));
        assertEquals("landscape", PreferenceStore.getString(activity, activity.getString(R.string.PREF_FLAG_KEY), null));

        // One click on always-ask writes false for always-ask and PHOTO as the image type, under
        // the keys spelled out below.
        preference(activity, R.string.pref_key_always_ask).performClick();
        assertFalse(PreferenceStore.getBoolean(activity, "jp.gr.java_conf.k_independent.picture_plus.MainImageTypeDialog.KEY_ALWAYS_ASK", true));
        assertEquals("PHOTO", PreferenceStore.getString(activity, "jp.gr.java_conf.k_independent.picture_plus.MainImageTypeDialog.KEY_MAIN_IMAGE_TYPE", null));

        preference(activity, R.string.pref_key_save_folder).performClick();
        // The save-folder preference launches an ACTION_OPEN_DOCUMENT_TREE picker for a result.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri folder = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3APictures%2FMine");
        // Sends the tree URI back as the picker's result. The fragment must then return the same
        // URI and show the folder path from the tree id as the summary.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(folder));
        assertEquals(folder, UserPreferenceFragment.getSaveFolderUri(activity));
        assertEquals("Pictures/Mine", preference(activity, R.string.pref_key_save_folder).getSummary().toString());
    }

    @Test
    public void purchaseItemOnlyOpensThePremiumScreenAndIsDisabledOncePurchased() {
        ActivitySettings activity = open(false);
        // When not purchased, the purchase item only starts PremiumActivity.
        preference(activity, R.string.pref_key_purchase).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("jp.gr.java_conf.k_independent.picture_plus.activity.PremiumActivity", started.getComponent().getClassName());

        ActivitySettings bought = open(true);
        Preference purchase = preference(bought, R.string.pref_key_purchase);
        // With the flag set, the item is disabled and its summary reads Purchased.
        assertFalse(purchase.isEnabled());
        assertEquals("Purchased", purchase.getSummary().toString());
    }
}
