/*
 * Shows a dialog for choosing one of three canvas sizes and reports the choice to a
 * SaveSizeListener. The launcher builds a SaveSizeDialogFragment that carries the current size in
 * its arguments. It shows the fragment under a fixed tag and gives it a DialogListener that turns
 * fragment events into listener calls. The fragment's listener field is not kept when the fragment
 * is re-created, so the constructor finds a re-created fragment under that tag and re-attaches
 * such a listener. Inside the fragment, the size buttons write into a shared holder and toggle
 * check marks, and the positive and neutral buttons copy that holder into the fragment before
 * notifying.
 */
package app.dialog;

import app.res2.StringRes;
import app.util.GlyphTexts;
import app.photo.CanvasSize;
import app.fontlist.DialogListener;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import jp.gr.java_conf.k_independent.textlibrary.view.KProgressBar;
import kotlin.jvm.internal.Ref;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;
import java.util.Objects;

public final class SaveSizeDialogLauncher {

    public SaveSizeDialogLauncher(@NonNull FragmentActivity fragmentActivity, @NonNull final CanvasSize saveSize, @Nullable final SaveSizeListener saveSizeListener) {
        this.activity = fragmentActivity;
        this.saveSize = saveSize;
        this.listener = saveSizeListener;

        // 再生成されたダイアログにリスナーを再設定
        final Fragment existing = fragmentActivity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        // Only a fragment of this class found under DIALOG_TAG is re-wired. A restored dialog
        // keeps a null listener until a launcher is constructed for the same activity, and until
        // then its buttons notify nobody.
        if (existing instanceof SaveSizeDialogFragment) {
            ((SaveSizeDialogFragment) existing).setListener(createDialogListener());
        }
    }

    /**
     * 保存サイズダイアログを表示。
     */
    public final void showSaveSizeDialog() {
        // フラグメントを準備
        // サイズをセット
        final SaveSizeDialogFragment dialogFragment = new SaveSizeDialogFragment(saveSize);
        // The listener is set on the instance rather than put in the arguments, so it is lost when
        // the system re-creates the fragment; the constructor above covers that case.
        dialogFragment.setListener(createDialogListener());
        // フラグメントを表示
        dialogFragment.show(activity.getSupportFragmentManager(), DIALOG_TAG);
    }

    /**
     * Bridges fragment events to the SaveSizeListener. The neutral button's event (onDialogOther)
     * becomes onSizeConfirmed, the positive button's event (onDialogConfirmed) becomes
     * onSizeSelected with the fragment's progress bar, and cancel produces no call. Each call
     * reads the size that the fragment stored just before notifying.
     */
    private DialogListener createDialogListener() {
        return new DialogListener() {
            /**
             * @param dialogFragment the dialog fragment where the dialog is created
             */
            @Override
            public void onDialogOther(final @NonNull DialogFragment dialogFragment) {
                // フラグメントから受け取ったサイズをセット
                if (dialogFragment instanceof SaveSizeDialogFragment) {
                    // リスナーにサイズを通知する
                    if (listener != null) {
                        listener.onSizeConfirmed(((SaveSizeDialogFragment) dialogFragment).getSelectedSize());
                    }
                }
            }

            /**
             * @param dialogFragment the dialog fragment where the dialog is created
             */
            @Override
            public void onDialogCancelled(final @NonNull DialogFragment dialogFragment) {
            }

            /**
             * @param dialogFragment the dialog fragment where the dialog is created
             */
            @Override
            public void onDialogConfirmed(final @NonNull DialogFragment dialogFragment) {
                // フラグメントから受け取ったサイズを保持する
                if (dialogFragment instanceof SaveSizeDialogFragment) {
                    // リスナーに通知
                    if (listener != null) {
                        // The positive path does not dismiss the dialog, so the progress bar
                        // handed over here is still on screen.
                        listener.onSizeSelected(((SaveSizeDialogFragment) dialogFragment).getSelectedSize(), (
                                (SaveSizeDialogFragment) dialogFragment).getProgressBar());
                    }
                }
            }
        };
    }


    /**
     * selectedSize starts as LARGE and is overwritten only when a positive or neutral click finds
     * that a size has been tapped.
     */
    public static final class SaveSizeDialogFragment extends DialogFragment {

        private DialogListener listener;
        public SaveSizeDialogFragment() {
            super();

            // The framework also uses this constructor when it re-creates the fragment. A size
            // picked before re-creation is not carried over, because neither this field nor the
            // click holder is saved in the instance state.
            this.selectedSize = CanvasSize.LARGE;
        }

        public SaveSizeDialogFragment(@NonNull final CanvasSize saveSize) {
            this();

            // 再生成されても保存サイズが残るように引数に入れる
            final Bundle arguments = new Bundle();
            // CanvasSize is stored as a Serializable. onCreateDialog reads it back with
            // requireArguments, which throws if the fragment was built through the no-argument
            // constructor alone.
            arguments.putSerializable(KEY_SAVE_SIZE, saveSize);
            setArguments(arguments);
        }

        /**
         * Only valid after onCreateDialog has run, since that is the only place the field is
         * assigned.
         */
        @NonNull
        public final KProgressBar getProgressBar() {
            return this.progressBar;
        }

        public final void setProgressBar(@NonNull final KProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        /**
         * ダイアログイベントのリスナーを設定。
         *
         * @param listener リスナー
         */
        public final void setListener(final DialogListener listener) {
            this.listener = listener;
        }

        /**
         * @param savedInstanceState If the fragment is being re-created from
         * a previous saved state, this is the state.
         * @return Return a new Dialog instance to be displayed by the Fragment.
         */
        @NonNull
        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            // ダイアログビルダーを準備
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            // ビューをインフレート
            View dialogView = View.inflate(requireContext(), LayoutIds.save_size_dialog, new RelativeLayout(requireContext()));
            // ボタンを参照
            View largeButton = dialogView.findViewById(ViewIds.large_button);
            View mediumButton = dialogView.findViewById(ViewIds.medium_button);
            View smallButton = dialogView.findViewById(ViewIds.small_button);
            // チェックボックスを参照
            View largeCheckBox = dialogView.findViewById(ViewIds.large_check);
            View mediumCheckBox = dialogView.findViewById(ViewIds.medium_check);
            View smallCheckBox = dialogView.findViewById(ViewIds.small_check);
            // テキストビューを参照
            TextView title = dialogView.findViewById(ViewIds.size_title);
            TextView note = dialogView.findViewById(ViewIds.size_note);
            // プログレスバーを参照
            this.setProgressBar(dialogView.findViewById(ViewIds.progress_bar));
            // チェックボタンのビンディング用ストア
            Ref.ObjectRef<CanvasSize> selectedCanvasSize = new Ref.ObjectRef<>();
            // The holder starts empty (null) each time the dialog is built, so the positive and
            // neutral buttons do nothing until one of the three size buttons is tapped. The large
            // button uses SizeClickListener, while the other two use lambdas over the same holder
            // and views.
            SizeClickListener largeClickListener = new SizeClickListener(selectedCanvasSize, largeButton, largeCheckBox, mediumCheckBox, smallCheckBox, mediumButton, smallButton);
            // クリック処理を指定
            largeButton.setOnClickListener(largeClickListener);
            mediumButton.setOnClickListener(view -> applyMediumSelection(selectedCanvasSize, largeButton, largeCheckBox, mediumCheckBox, smallCheckBox, mediumButton, smallButton, view));
            smallButton.setOnClickListener(view -> applySmallSelection(selectedCanvasSize, largeButton, largeCheckBox, mediumCheckBox, smallCheckBox, mediumButton, smallButton, view));
            // サイズタイトル
            String titleFormat = title.getText().toString();
            Object[] formatArgs = new Object[1];
            // The layout's title text serves as a format string, and the label of the size passed
            // in fills its single placeholder. For example, a title text with one %s yields that
            // text with the label in place of %s.
            formatArgs[0] = ((CanvasSize) requireArguments().getSerializable(KEY_SAVE_SIZE)).getLabel(requireContext());
            title.setText(String.format(titleFormat, Arrays.copyOf(formatArgs, 1)));
            // ノートテキストを変換して設定
            note.setText(GlyphTexts.format(note.getText().toString()));
            builder.setView(dialogView);
            // ボタンを準備
            AlertDialog dialog = builder.create();
            // These are placeholders. AlertDialog's own handling of these listeners dismisses the
            // dialog after a click, and setupDialogButtons avoids that for the positive and
            // neutral buttons by replacing the button views' click listeners once the dialog is
            // shown.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(StringIds.save_size_positive), (dialogInterface, which) -> noOpPositive(dialogInterface, which));
            // ネガティブボタン
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), (dialogInterface, which) -> noOpNegative(dialogInterface, which));
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(StringRes.save_size_neutral), (dialogInterface, which) -> noOpNeutral(dialogInterface, which));
            // The buttons exist only after the dialog is shown, and getButton returns null before
            // that, so the wiring has to happen in the show listener.
            dialog.setOnShowListener(dialogInterface -> setupDialogButtons(dialog, selectedCanvasSize, this, dialogInterface));
            // ダイアログの構成は終わりです
            return dialog;
        }

        public final CanvasSize getSelectedSize() {
            return this.selectedSize;
        }
        /**
         * Delegates to applyLargeSelection, which takes the same steps that the medium and small
         * lambdas take for their own sizes.
         */
        public static void selectLarge(final Ref.ObjectRef<CanvasSize> selectedCanvasSize, final View largeButton, final View largeCheckBox, final View mediumCheckBox, final View smallCheckBox, final View mediumButton, final View smallButton, final View v) {
            applyLargeSelection(selectedCanvasSize, largeButton, largeCheckBox, mediumCheckBox, smallCheckBox, mediumButton, smallButton, v);
        }

        /**
         * Check marks are updated from the clicked view v, while the holder is set to LARGE
         * whatever v is.
         */
        private static final void applyLargeSelection(final Ref.ObjectRef<CanvasSize> selectedCanvasSize, final View largeButton, final View largeCheckBox, final View mediumCheckBox, final View smallCheckBox, final View mediumButton, final View smallButton, final View v) {

            // サイズを参照して表示を変更
            // チェックマークの更新
            updateSizeVisibility(largeButton, largeCheckBox, mediumCheckBox, smallCheckBox, mediumButton, smallButton, v);
            // 参照を更新
            selectedCanvasSize.element = CanvasSize.LARGE;
        }

        private static final void applyMediumSelection(final Ref.ObjectRef<CanvasSize> selectedCanvasSize, final View largeButton, final View largeCheckBox, final View mediumCheckBox, final View smallCheckBox, final View mediumButton, final View smallButton, final View v) {

            // サイズを参照して表示を変更
            // チェックマークの更新
            updateSizeVisibility(largeButton, largeCheckBox, mediumCheckBox, smallCheckBox, mediumButton, smallButton, v);
            // 参照を更新
            selectedCanvasSize.element = CanvasSize.MEDIUM;
        }

        /**
         * Replacing the Button's own OnClickListener bypasses AlertDialog's dismiss-after-click
         * handling. As a result the positive button leaves the dialog open, and the neutral button
         * dismisses it only when onDismissClicked decides to. The dialogInterface argument is not
         * read.
         */
        private static final void setupDialogButtons(final AlertDialog dialog, @NonNull final Ref.ObjectRef<CanvasSize> selectedCanvasSize, @NonNull final SaveSizeDialogFragment fragment, final DialogInterface dialogInterface) {
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(view -> onConfirmClicked(selectedCanvasSize, fragment, view));

            // ニュートラルボタン処理を再設定
            Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            neutralButton.setOnClickListener(view -> onDismissClicked(selectedCanvasSize, fragment, dialog, view));
        }

        /**
         * Handles the positive button. If no size has been tapped, nothing happens. Otherwise the
         * size is stored on the fragment first, so getSelectedSize inside the listener already
         * sees it, then onDialogConfirmed fires and the dialog stays shown.
         */
        private static final void onConfirmClicked(Ref.ObjectRef<CanvasSize> selectedSize, SaveSizeDialogFragment fragment, View view) {

            CanvasSize canvasSize = selectedSize.element;
            if (canvasSize != null) {

                // 選択されたサイズを保持
                fragment.selectedSize = canvasSize;

                DialogListener listener = fragment.listener;
                if (listener != null) {
                    listener.onDialogConfirmed(fragment);
                }
            }
        }

        /**
         * Handles the neutral button with the same null check and store-before-notify order as
         * onConfirmClicked, but fires onDialogOther and then dismisses. With no size tapped it
         * neither notifies nor dismisses.
         */
        private static final void onDismissClicked(Ref.ObjectRef<CanvasSize> selectedSize, SaveSizeDialogFragment fragment, AlertDialog dialog, View view) {

            CanvasSize canvasSize = selectedSize.element;
            if (canvasSize != null) {

                // 選択されたサイズを保持
                fragment.selectedSize = canvasSize;

                DialogListener listener = fragment.listener;
                if (listener != null) {
                    listener.onDialogOther(fragment);
                }
                // アラートを消す
                dialog.dismiss();
            }
        }

        /**
         * Same steps as applyMediumSelection, but the holder is set to SMALL.
         */
        private static final void applySmallSelection(final Ref.ObjectRef<CanvasSize> selectedCanvasSize, final View largeButton, final View largeCheckBox, final View mediumCheckBox, final View smallCheckBox, final View mediumButton, final View smallButton, final View v) {

            // サイズを参照して表示を変更
            // 更新されたチェックマーク
            updateSizeVisibility(largeButton, largeCheckBox, mediumCheckBox, smallCheckBox, mediumButton, smallButton, v);
            // 参照を更新
            selectedCanvasSize.element = CanvasSize.SMALL;
        }

        private static void noOpPositive(final DialogInterface dialogInterface, final int which) {
            // OnShowListener will change the behaviour
        }

        /**
         * AlertDialog dismisses on a negative click by itself, and this path sends no event to the
         * DialogListener.
         */
        private static void noOpNegative(final DialogInterface dialogInterface, final int which) {
        }

        private static void noOpNeutral(final DialogInterface dialogInterface, final int which) {
            // OnShowListener will change the behaviour
        }

        /**
         * Makes visible only the check mark whose button equals v; INVISIBLE keeps the hidden
         * marks' space in the layout. If v matches none of the three buttons, no visibility
         * changes.
         */
        private static final void updateSizeVisibility(final View largeButton, final View largeCheckBox, final View mediumCheckBox, final View smallCheckBox, final View mediumButton, final View smallButton, final View v) {
            if (Objects.equals(v, largeButton)) {
                largeCheckBox.setVisibility(View.VISIBLE);
                mediumCheckBox.setVisibility(View.INVISIBLE);
                smallCheckBox.setVisibility(View.INVISIBLE);
            } else if (Objects.equals(v, mediumButton)) {
                largeCheckBox.setVisibility(View.INVISIBLE);
                mediumCheckBox.setVisibility(View.VISIBLE);
                smallCheckBox.setVisibility(View.INVISIBLE);
            } else if (Objects.equals(v, smallButton)) {
                largeCheckBox.setVisibility(View.INVISIBLE);
                mediumCheckBox.setVisibility(View.INVISIBLE);
                smallCheckBox.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Assigned in onCreateDialog from the inflated view and handed to the launcher's listener
         * through getProgressBar.
         */
        public KProgressBar progressBar;
        /**
         * Arguments key for the size passed at construction, which onCreateDialog uses for the
         * title.
         */
        private static final String KEY_SAVE_SIZE = "SaveSizeDialogLauncher.SaveSizeDialogFragment.KEY_SAVE_SIZE";
        private CanvasSize selectedSize;
    }

    /**
     * onSizeSelected arrives after the positive button while the dialog is still open;
     * onSizeConfirmed arrives after the neutral button, just before dismissal.
     */
    public interface SaveSizeListener {
        void onSizeSelected(CanvasSize size, KProgressBar progressBar);
        void onSizeConfirmed(CanvasSize size);
    }

    /**
     * Used both to show the fragment and to find it again after re-creation, so the two lookups
     * depend on the same value.
     */
    private static final String DIALOG_TAG = "SaveSizeDialogLauncher.SaveSizeDialogFragment";
    private final FragmentActivity activity;
    @NonNull
    private final CanvasSize saveSize;
    /**
     * When null, the dialog still runs and stores the size, but no event is delivered.
     */
    @Nullable
    private final SaveSizeListener listener;
}
