/*
 * Decides when to ask the user to rate the app, and shows that prompt. A counter stored in
 * PreferenceStore under a fixed key goes up by one on each shouldShow call, which answers true on
 * the 3rd call and every 3rd call after it. show builds an AlertDialog with three buttons. Rate
 * and Later both write -1 to the store, which stops any later prompt. The neutral button leaves
 * the counter running, so the prompt comes back three calls later.
 */
package app.dialog;

import app.res.LayoutIds;
import app.res.StringIds;
import app.util.PreferenceStore;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.internal.Intrinsics;

public final class AppRateDialog {
    public static final AppRateDialogCompanion companion = new AppRateDialogCompanion();

    /**
     * Copy of the stored counter, read once in the constructor with a default of 0 when nothing is
     * stored. The value -1 means the prompt is off for good.
     */
    private int showCount;

    private final Context context;

    public AppRateDialog(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        this.context = context;
        this.showCount = PreferenceStore.getInt(context, "example.appmaker.picture_plus.AppRateDialog.SHOW_COUNT", 0);
    }

    /**
     * 表示カウントをインクリメントします。
     *
     * dropOver 表示カウントが-1より大きい場合のみインクリメントして保存する
     */
    private final void incrementShowCount() {
        // The counter only moves while it is -1 or more, so a stored -1 stays fixed. For example,
        // 2 becomes 3 and is saved, while -1 is neither changed nor saved again.
        int dropOver = showCount;

        if (dropOver > -1) {
            dropOver++;
            this.showCount = dropOver;
            PreferenceStore.putInt(this.context, "example.appmaker.picture_plus.AppRateDialog.SHOW_COUNT", this.showCount);
        }
    }

    /**
     * 保存済みの表示カウントを-1にして、以降は表示しないようにします。
     */
    private final void resetShowCount() {
        // Only the stored value is written here; the showCount field keeps its current number. A
        // new instance reads -1 from the store and from then on shouldShow answers false.
        PreferenceStore.putInt(this.context, "example.appmaker.picture_plus.AppRateDialog.SHOW_COUNT", -1);
    }

    /**
     * ストアのアプリページを開き、以降は表示しないようにします。
     */
    private static final void onRateClick(AppRateDialog appRateDialog,DialogInterface dialog,int which){
        // Opens the app's store page with ACTION_VIEW, then turns the prompt off.
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=example.appmaker.picture_plus");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        appRateDialog.context.startActivity(intent);
        appRateDialog.resetShowCount();
    }
    private static final void onLaterClick(AppRateDialog appRateDialog,DialogInterface dialog,int which){
        appRateDialog.resetShowCount();
    }

    private static final void ignoreClick(DialogInterface dialog, int which){
        // NOP
    }

    // 表示カウントを進め、ダイアログを表示すべきか判定する
    public final boolean shouldShow() {
        // The counter goes up before it is tested, so the first call checks 1. Calls that answer
        // false still move the count.
        incrementShowCount();
        int show = this.showCount;

        // Trace: counts 1 and 2 give false, 3 gives true, 4 and 5 give false, 6 gives true because
        // (6-3)%3 is 0, and 9 gives true. Once the count is -1, the answer is always false.
        if (show > -1) {
            // 3回目と、その後3回ごとに表示
            if (show == 3) {
                return true;
            }
            if (show > 3) {
                if ((show - 3) % 3 == 0 ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * アプリの評価を促すダイアログを表示します。
     */
    public final void show() {
        // The throwaway RelativeLayout only supplies layout parameters for inflation; with
        // attachToRoot false the inflated layout is returned on its own, with no parent.
        View view = LayoutInflater.from(context).inflate(
                LayoutIds.fontlist_show_app_rate, new RelativeLayout(context), false
        );

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setTitle(StringIds.app_rate_title);

        builder.setPositiveButton(
                StringIds.app_rate_positive,
                (DialogInterface dialog, int which)-> { AppRateDialog.onRateClick(AppRateDialog.this, dialog, which); }
        );

        builder.setNegativeButton(
                StringIds.app_rate_negative,
                (DialogInterface dialog, int which)-> { AppRateDialog.onLaterClick(AppRateDialog.this, dialog, which); }
        );

        builder.setNeutralButton(StringIds.app_rate_neutral,(DialogInterface dialog, int which)->{ AppRateDialog.ignoreClick(dialog, which);});
        // Nothing is shown unless the context is an Activity that is not finishing. A plain
        // Context, or an Activity being torn down, gets no dialog and no error.
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            if (!activity.isFinishing()) {
                builder.show();
            }
        }
    }

    /**
     * Empty holder with a private constructor, reached only through the static companion field.
     */
    public static final class AppRateDialogCompanion {
        private AppRateDialogCompanion() {
        }
    }
}
