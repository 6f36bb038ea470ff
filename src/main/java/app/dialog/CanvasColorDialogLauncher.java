/*
 * Shows a color-picking dialog for the canvas and remembers the last confirmed color in
 * preferences. The launcher builds a ColorDialogFragment, which wraps a ColorBackgroundDialog (a
 * BaseColorDialog with old and new color previews and preset swatches) and hands that dialog's
 * AlertDialog to the fragment manager. A confirm travels from the OK button to
 * ColorBackgroundDialog.Listener, then to the fragment's DialogListener, then to the launcher,
 * which saves the color and calls ColorSelectedListener. The fragment's listener is not part of
 * its saved state, so a launcher built after recreation re-attaches it by finding the fragment
 * under DIALOG_TAG.
 */
package app.dialog;

import app.res2.StringRes;
import app.util.DeviceUtils;
import app.util.PreferenceStore;
import app.textbackground.ColorOptionController;
import app.fontlist.DialogListener;
import app.overlay.ColorPickerDialog;
import app.widget.BaseColorDialog;
import app.res.LayoutIds;
import app.res.ViewIds;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public final class CanvasColorDialogLauncher {

    /**
     * Must run each time the activity is created, because this constructor is what reconnects a
     * restored dialog to a listener; without it, OK in a recreated dialog reaches no listener and
     * nothing is saved or reported.
     */
    public CanvasColorDialogLauncher(final FragmentActivity fragmentActivity,
                                     final int initialCanvasColor, final ColorSelectedListener colorSelectedListener) {
        activity = fragmentActivity;
        color = initialCanvasColor;
        listener = colorSelectedListener;

        // 初期色の決定ロジック
        final int savedColor = PreferenceStore.getInt(fragmentActivity,
                "com.example.picture_plus.CanvasDialog.KEY_SAVED_COLOR", Color.WHITE);

        // White is both the default and a real color, so a saved white cannot be told apart from
        // no saved value and keeps initialCanvasColor. Example: a saved 0xFF000000 replaces the
        // argument, while a saved or missing white leaves the argument in place.
        if (savedColor != Color.WHITE) {
            color = savedColor;
        }

        // 再生成されたダイアログにリスナーを再設定
        final Fragment existing = fragmentActivity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        // findFragmentByTag returns null when no dialog is showing, and instanceof is false for
        // null, so nothing is rewired in that case.
        if (existing instanceof ColorDialogFragment) {
            ((ColorDialogFragment) existing).setListener(createDialogListener());
        }
    }

    /**
     * Starts from the color settled in the constructor. The tag matters: it is the key the
     * constructor uses to find and rewire this fragment after recreation.
     */
    public final void showColorDialog() {
        final ColorDialogFragment dialogFragment = ColorDialogFragment.Companion.newInstance(color);
        dialogFragment.setListener(createDialogListener());
        // ダイアログを表示
        dialogFragment.show(activity.getSupportFragmentManager(), DIALOG_TAG);
    }

    /**
     * Each call makes a new listener that captures this launcher's activity and listener. Only
     * confirms are forwarded; cancel and other events are ignored.
     */
    private DialogListener createDialogListener() {
        return new DialogListener() {
            /**
             * @param dialogFragment the dialog fragment where the dialog is created
             */
            @Override
            public void onDialogOther(@NonNull final DialogFragment dialogFragment) {
            }

            /**
             * @param dialogFragment the dialog fragment where the dialog is created
             */
            @Override
            public void onDialogCancelled(@NonNull final DialogFragment dialogFragment) {
                // キャンセルされたときの処理（現在は空）
            }

            /**
             * @param dialogFragment the dialog fragment where the dialog is created
             */
            @Override
            public void onDialogConfirmed(@NonNull final DialogFragment dialogFragment) {
                // Events from other fragment types are ignored. The color is written under the
                // same key the constructor reads, before the callback, so the next launcher starts
                // from it.
                if (dialogFragment instanceof ColorDialogFragment) {
                    final int selectedColor = ((ColorDialogFragment) dialogFragment).getColor();
                    // 選択された色を保存
                    PreferenceStore.putInt(activity,
                            "com.example.picture_plus.CanvasDialog.KEY_SAVED_COLOR", selectedColor);
                    // リスナーに色の選択を通知
                    if (listener != null) {
                        listener.onColorSelected(selectedColor);
                    }
                }
            }
        };
    }

    /**
     * Holds the color between the wrapped dialog and the launcher: color is set from the arguments
     * when the dialog is built, overwritten on OK, then read by the launcher through getColor.
     */
    public static final class ColorDialogFragment extends DialogFragment {

        public static final Companion Companion = new Companion();

        private DialogListener listener;
        /**
         * -1 is the ARGB int of opaque white, the same value as Color.WHITE; it is replaced as
         * soon as onCreateDialog runs.
         */
        private int color = -1;

        /**
         * @param savedInstanceState If the fragment is being re-created from
         * a previous saved state, this is the state.
         * @return Return a new Dialog instance to be displayed by the Fragment.
         */
        @NonNull
        @Override
        public Dialog onCreateDialog(
                @Nullable final Bundle savedInstanceState) {
            // 引数から色を取得
            final Bundle args = getArguments();
            // If arguments exist but lack the key, getInt yields 0 (transparent black), not white;
            // newInstance always puts the key, so this only matters for fragments created without
            // it.
            color = args != null ? args.getInt("com.example.picture_plus.CanvasDialogFragment.KEY_COLOR")
                    : Color.WHITE;

            // 背景カスタマイズダイアログを作成
            final ColorBackgroundDialog dialog =
                    new ColorBackgroundDialog(requireContext(), color,
                            new ColorBackgroundDialog.Listener() {
                                // Receives the ColorBackgroundDialog itself from its OK button, so
                                // the white fallback is used only if null is passed.
                                @Override
                                public void onConfirm(final ColorBackgroundDialog dialog) {
                                    // 選択された色を保持
                                    color = dialog != null ? dialog.getColor() : Color.WHITE;

                                    // リスナーにメッセージを送信
                                    final DialogListener listener = getListener();
                                    // The listener is read at click time, so one set after the
                                    // dialog was built, as the launcher constructor does after
                                    // recreation, is the one that gets the event.
                                    if (listener != null) {
                                        listener.onDialogConfirmed(ColorDialogFragment.this);
                                    }
                                }

                                @Override
                                public void onCancel(final ColorBackgroundDialog dialog) {
                                    // リスナーにメッセージを送信
                                    final DialogListener listener = getListener();
                                    if (listener != null) {
                                        listener.onDialogCancelled(ColorDialogFragment.this);
                                    }
                                }
                            });
            // ダイアログを返す
            return dialog.getDialog();
        }

        /**
         * Returns the argument color until OK is pressed, then the dialog's color; Cancel leaves
         * it unchanged.
         */
        public int getColor() {
            return color;
        }

        public DialogListener getListener() {
            return listener;
        }

        public void setListener(final DialogListener listener) {
            this.listener = listener;
        }

        public static final class Companion {

            private Companion() {
            }

            /**
             * The only place arguments are set; the arguments Bundle survives recreation, so a
             * rebuilt dialog opens on the same starting color.
             */
            @NonNull
            public final ColorDialogFragment newInstance(final int color) {
                // フラグメントを準備
                final ColorDialogFragment fragment = new ColorDialogFragment();
                // 引数を作成
                final Bundle args = new Bundle();
                args.putInt("com.example.picture_plus.CanvasDialogFragment.KEY_COLOR", color);
                // 引数を指定
                fragment.setArguments(args);
                // フラグメントを返す
                return fragment;
            }
        }
    }

    /**
     * A tap on a swatch loads the preset stored for it into the current color; a long press stores
     * the current color into that swatch. Presets and the hint count live in preferences and are
     * shared across dialogs.
     */
    private static final class ColorBackgroundDialog extends BaseColorDialog {
        public static final Companion Companion = new Companion();

        private final Context context;
        private final Listener listener;
        private View oldColorView;
        private View newColorView;
        /**
         * Number of swatch hints shown so far, loaded from and written back to preferences, so the
         * hint stops after three taps in total across all dialogs, not three per dialog.
         */
        private int savedCount;

        /**
         * bindViews must run before initColors, because initColors paints oldColorView and
         * newColorView; buttons are added after the listener field is set, since their handlers
         * call it.
         */
        public ColorBackgroundDialog(@NonNull final Context context, final int initialColor, @Nullable final Listener listener) {
            super(context, LayoutIds.color_background_dialog, 0);

            this.context = context;
            this.listener = listener;

            // ビューを参照
            bindViews();
            // 背景色を初期化
            initColors(initialColor);
            // ボタンを準備
            setupButtons(context);
        }

        /**
         * Only the new preview follows changes; the old preview keeps the color the dialog opened
         * with.
         */
        @Override
        protected void onColorChanged(final int color) {
            newColorView.setBackgroundColor(color);
        }

        private void bindViews() {
            // 新/以前のカラービューを参照
            oldColorView = getContentView().findViewById(ViewIds.old_color_view);
            newColorView = getContentView().findViewById(ViewIds.new_color_view);
        }

        private void setupButtons(final Context context) {

            // Buttons set on the AlertDialog keep its default handling, so the dialog is dismissed
            // after the listener returns.
            getDialog().setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok),
                    (dialog, which) -> {
                        if (listener != null) {
                            listener.onConfirm(this);
                        }
                    });

            // ネガティブボタンを準備
            getDialog().setButton(DialogInterface.BUTTON_NEGATIVE,
                    context.getString(android.R.string.cancel),
                    (dialog, which) -> {
                        if (listener != null) {
                            listener.onCancel(this);
                        }
                    });
        }

        /**
         * Uses each cell index for both colorCellIds and PRESET_COLOR_KEYS, so PRESET_COLOR_KEYS
         * needs at least as many entries. Example tap on the third swatch: the current color
         * becomes the previous one, PRESET_COLOR_KEYS[2] is read (device default if unset), made
         * current and shown in the new preview. savedCount is read after the listeners are
         * registered, which works because clicks can only arrive once construction is over.
         */
        private void setupSwatches() {
            // スウォッチ位置を反復
            for (int i = 0, n = ColorPickerDialog.colorCellIds.length; i < n; i++) {
                // インデックスを設定
                final int index = i;
                // スウォッチを参照
                final View colorCellView = getContentView()
                        .findViewById(ColorPickerDialog.colorCellIds[index]);
                // クリック処理
                colorCellView.setOnClickListener(v -> {
                    // 以前の色を設定
                    setPreviousColor(getColor());
                    // 何色を装填するか（プリファレンスから）
                    final int color = PreferenceStore.getInt(context,
                            ColorOptionController.PRESET_COLOR_KEYS[index],
                            DeviceUtils.getDefaultColor(context));
                    // 現在の色を設定
                    setCurrentColor(color);
                    // 新しい色を適用
                    onColorChanged(color);
                    // ヒントを表示した回数（最大３回）
                    if (savedCount < 3) {
                        // インクリメントした結果を代入
                        savedCount = savedCount + 1;
                        // メッセージを差し込む
                        Toast.makeText(context, StringRes.swatch_hint, Toast.LENGTH_LONG)
                                .show();
                        // プリファレンスに格納
                        PreferenceStore.putInt(context,
                                "com.example.picture_plus.ColorBackgroundDialog.COUNT", savedCount);
                    }
                });
                // ロングクリック処理
                colorCellView.setOnLongClickListener(v -> {
                    // Stores whatever color is current, not the swatch's own color; returning true
                    // consumes the long press so no click follows it.
                    saveSwatchColor(getColor(), index, colorCellView);
                    return true;
                });
            }

            // ヒントを表示した回数
            savedCount = PreferenceStore.getInt(context,
                    "com.example.picture_plus.ColorBackgroundDialog.COUNT", 0);
            // Paints every swatch from preferences once the listeners are in place.
            loadSwatchColors();
        }

        /**
         * Swatches are set up first so their saved presets show; both previews then start on
         * initialColor, which also becomes the current color.
         */
        private void initColors(final int initialColor) {
            // スウォッチ
            setupSwatches();
            // 以前の色
            oldColorView.setBackgroundColor(initialColor);
            // 新しい色
            newColorView.setBackgroundColor(initialColor);
            // 現在の色を設定
            setCurrentColor(initialColor);
        }

        /**
         * Reads all presets before touching any view; the second loop indexes colors by the cell
         * index, so colorCellIds must not be longer than PRESET_COLOR_KEYS or an index error
         * occurs.
         */
        private void loadSwatchColors() {
            final int[] colors = new int[
                    ColorOptionController.PRESET_COLOR_KEYS.length];

            for (int i = 0; i < colors.length; i++) {

                // インデックスを設定
                final int index = i;
                // プリファレンスから色を取り出す
                colors[index] = PreferenceStore.getInt(context, ColorOptionController
                                .PRESET_COLOR_KEYS[index],
                        DeviceUtils.getDefaultColor(context));
            }
            // スウォッチ位置を反復
            for (int i = 0, n = ColorPickerDialog.colorCellIds.length; i < n; i++) {

                // インデックスを設定
                final int index = i;
                // スウォッチを参照
                final View colorCellView = getContentView()
                        .findViewById(ColorPickerDialog.colorCellIds[index]);
                // プリファレンスから色を取り出して画面に適用
                colorCellView.setBackgroundColor(colors[index]);
            }
        }

        /**
         * Writes to the same key a tap reads, so the next tap on this swatch, in this or a later
         * dialog, loads this color.
         */
        private void saveSwatchColor(final int color, final int position, final View view) {
            // プリファレンスに格納
            PreferenceStore.putInt(context, ColorOptionController.PRESET_COLOR_KEYS[position], color);
            // 画面に適用
            view.setBackgroundColor(color);
            // メッセージを差し込む
            Toast.makeText(context, StringRes.swatch_color_saved, Toast.LENGTH_LONG).show();
        }

        /**
         * In this class only the OK and Cancel buttons call these, each passing the dialog itself;
         * a back-key or outside-touch cancel does not come through here.
         */
        public interface Listener {

            void onConfirm(@Nullable final ColorBackgroundDialog dialog);

            void onCancel(@Nullable final ColorBackgroundDialog dialog);
        }

        public static final class Companion {
            private Companion() {
            }
        }


        @Override
        public int getColor() {
            return super.getColor();
        }

        /**
         * Get the dialog.
         *
         * @return dialog
         */
        @Override
        public AlertDialog getDialog() {
            // The returned AlertDialog is what ColorDialogFragment gives the fragment manager, so
            // the buttons from setupButtons are on the dialog actually shown.
            return super.getDialog();
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * 色選択のリスナー
     */
    public interface ColorSelectedListener {
        /**
         * 色が選択されたときに呼び出されます。
         *
         * @param color 選択された色
         */
        void onColorSelected(final int color);
    }

    public static final Companion Companion = new Companion();

    private final FragmentActivity activity;
    /**
     * Starting color for each dialog this launcher shows; it is set only in the constructor.
     */
    private int color;
    private final ColorSelectedListener listener;
    /**
     * Shared by showColorDialog and the constructor lookup; changing one without the other stops
     * re-attachment after recreation.
     */
    private static final String DIALOG_TAG = "CanvasColorDialogLauncher.ColorDialogFragment";
}
