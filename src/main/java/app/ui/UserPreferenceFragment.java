/*
 * Builds the settings screen from the preferences XML and wires each entry to its action or to
 * shared values kept in PreferenceStore. onCreatePreferences inflates the screen first, then
 * attaches click and change listeners, then refreshes summaries and switch state. Those listeners
 * read and write keys that other screens also read, such as the always-ask flag, the main image
 * type and the save folder. newInstance passes the purchase flag through the arguments bundle. The
 * folder picker is launched from the host activity, so the chosen folder is delivered there rather
 * than to this fragment.
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import app.photo.SaveMode;
import app.text.effect.SdkChecks;
import app.util.PreferenceStore;

import jp.gr.java_conf.k_independent.picture_plus.activity.ActivitySettings;

import app.res.StringIds;
import jp.gr.java_conf.k_independent.picture_plus.R;

import app.storage.AppStorage;

public class UserPreferenceFragment extends PreferenceFragmentCompat {

    /**
     * Static so it can be called without a fragment. When no folder string has been stored, it
     * returns the AppStorage default instead of parsing anything.
     */
    public static Uri getSaveFolderUri(Context context) {
        String stringD = PreferenceStore.getString(context, context.getString(StringIds.pref_key_save_folder), null);
        if (stringD == null) {
            return AppStorage.getDefaultSaveFolderUri();
        }
        return Uri.parse(stringD);
    }

    /**
     * Acts only when the arguments exist and the purchase flag is true; missing arguments or a
     * false flag leave the purchase entry enabled and unchanged.
     */
    private void hidePurchasedItem() {
        Bundle arguments = getArguments();
        if (arguments == null || !arguments.getBoolean("jp.gr.java_conf.k_independent.picture_plus.UserPreferenceFragment.IN_APP_PURCHASED")) {
            return;
        }
        Preference preferenceA = findPreference(getString(StringIds.pref_key_purchase));
        if (preferenceA != null) {
            preferenceA.setSummary(StringIds.purchased);
            preferenceA.setEnabled(false);
        }
    }

    /**
     * The activity is captured once at setup; without one, no listener is attached and switch
     * changes are not mirrored.
     */
    private void setupImageTypeListener() {
        Preference preferenceA = findPreference(getString(StringIds.pref_key_always_ask));
        Activity activity = getActivity();
        if (preferenceA != null) {
            if (activity == null) {
                return;
            }
            preferenceA.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public final boolean onPreferenceChange(Preference preference, Object obj) {
                    // Boolean.parseBoolean yields true only for the text "true" in any letter
                    // case, so any other value counts as off.
                    boolean zParseBoolean = Boolean.parseBoolean(obj.toString());
                    PreferenceStore.putBoolean(activity, "jp.gr.java_conf.k_independent.picture_plus.MainImageTypeDialog.KEY_ALWAYS_ASK", zParseBoolean);
                    // Switching always-ask off also stores SaveMode.PHOTO as the main image type,
                    // so a fixed type exists when the user is no longer asked. Both branches
                    // return true, so the switch saves its own value as well.
                    if (!zParseBoolean) {
                        PreferenceStore.putString(activity, "jp.gr.java_conf.k_independent.picture_plus.MainImageTypeDialog.KEY_MAIN_IMAGE_TYPE", SaveMode.PHOTO.toString());
                        return true;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * If no app can handle the VIEW intent, a long toast replaces the browser. The click is
     * reported as handled either way.
     */
    private void setupHelpClick() {
        Preference preferenceA = findPreference(getString(StringIds.pref_key_privacy_policy));
        final Activity activity = getActivity();
        if (preferenceA == null || activity == null) {
            return;
        }
        preferenceA.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public final boolean onPreferenceClick(Preference preference) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse("https://policy.example/%E3%83%97%E3%83%A9%E3%82%A4%E3%83%90%E3%82%B7%E3%83%BC%E3%83%9D%E3%83%AA%E3%82%B7%E3%83%BC"));
                    startActivity(intent);
                } catch (ActivityNotFoundException unused) {
                    Toast.makeText(activity, StringIds.error_no_browser, 1).show();
                }
                return true;
            }
        });
    }

    /**
     * The picker is started through the activity with request code 1, so its result goes to the
     * activity's onActivityResult.
     */
    private void setupFolderChooser() {
        Preference preferenceA = findPreference(getString(StringIds.pref_key_save_folder));
        final Activity activity = getActivity();
        if (preferenceA == null || activity == null) {
            return;
        }
        preferenceA.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public final boolean onPreferenceClick(Preference preference) {
                try {
                    Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                    // The initial-location extra is added only when SdkChecks allows it, so the
                    // picker opens at the currently effective save folder.
                    if (SdkChecks.canSetInitialUri()) {
                        intent.putExtra("android.provider.extra.INITIAL_URI", UserPreferenceFragment.getSaveFolderUri(requireContext()));
                    }
                    activity.startActivityForResult(intent, 1);
                } catch (ActivityNotFoundException unused) {
                    Toast.makeText(activity, StringIds.error_no_folder_picker, 1).show();
                }
                return true;
            }
        });
    }

    /**
     * SENDTO with a bare mailto: URI limits matches to mail apps. Recipient, subject and body come
     * from string resources, and the body is formatted with the same version text that showVersion
     * displays.
     */
    private void setupContactClick() {
        Preference preferenceA = findPreference(getString(StringIds.pref_key_contact));
        final Activity activity = getActivity();
        if (preferenceA == null || activity == null) {
            return;
        }
        preferenceA.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public final boolean onPreferenceClick(Preference preference) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.SENDTO");
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra("android.intent.extra.EMAIL", new String[]{activity.getString(StringIds.contact_email)});
                    intent.putExtra("android.intent.extra.SUBJECT", activity.getString(StringIds.contact_mail_subject));
                    intent.putExtra("android.intent.extra.TEXT", activity.getString(StringIds.contact_mail_body, "3.7.3"));
                    // The chooser has no title. A missing handler is caught and reported with a
                    // toast.
                    startActivity(Intent.createChooser(intent, (CharSequence) null));
                } catch (ActivityNotFoundException unused) {
                    Toast.makeText(activity, StringIds.error_no_mail_app, 1).show();
                }
                return true;
            }
        });
    }

    @NonNull
    public static UserPreferenceFragment newInstance(boolean inAppPurchased) {
        UserPreferenceFragment fragment = new UserPreferenceFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("jp.gr.java_conf.k_independent.picture_plus.UserPreferenceFragment.IN_APP_PURCHASED", inAppPurchased);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The instanceof test also skips a missing entry. The stored flag defaults to true when it was
     * never written. Because this step runs last, it overrides whatever the switch loaded from its
     * own key.
     */
    private void syncAlwaysAskPreference() {
        Preference preferenceA = findPreference(getString(StringIds.pref_key_always_ask));
        if (!(preferenceA instanceof SwitchPreferenceCompat)) {
            return;
        }
        ((SwitchPreferenceCompat) preferenceA).setChecked(PreferenceStore.getBoolean(requireContext(), "jp.gr.java_conf.k_independent.picture_plus.MainImageTypeDialog.KEY_ALWAYS_ASK", true));
    }

    /**
     * Displays the effective save folder and sets the entry's default to the AppStorage default.
     */
    private void updateSaveFolderSummary() {
        Preference preferenceA = findPreference(getString(StringIds.pref_key_save_folder));
        if (preferenceA == null) {
            return;
        }
        Uri saveFolderUri = getSaveFolderUri(requireContext());
        ActivitySettings.updateFolderPreference(preferenceA, saveFolderUri);
        preferenceA.setDefaultValue(AppStorage.getDefaultSaveFolderUri().toString());
        // When the stored folder's last path segment is "PicturePlus" and SdkChecks asks for the
        // default folder, the display switches to the default. Only the summary changes; the
        // stored value is not rewritten.
        if (TextUtils.equals("PicturePlus", saveFolderUri.getLastPathSegment()) && SdkChecks.shouldUseDefaultSaveFolder()) {
            ActivitySettings.updateFolderPreference(preferenceA, AppStorage.getDefaultSaveFolderUri());
        }
    }

    /**
     * The version text is a literal, so it must be kept in line with the one used in the contact
     * mail body.
     */
    private void showVersion() {
        Preference preferenceA = findPreference(getString(StringIds.pref_key_version));
        if (preferenceA != null) {
            preferenceA.setSummary("3.7.3");
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Inflating must come first; every later step calls findPreference and does nothing when
        // the entry is absent.
        addPreferencesFromResource(R.xml.preferences);
        hidePurchasedItem();
        setupFolderChooser();
        setupContactClick();
        setupHelpClick();
        setupImageTypeListener();
        updateSaveFolderSummary();
        showVersion();
        syncAlwaysAskPreference();
    }
}
