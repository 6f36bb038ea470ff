/*
 * Shows a modal size picker as a DialogFragment and relays the user's choice to a caller-supplied
 * SizeSelectionListener. The launcher creates the dialog through its factory, which stores the
 * current save size in the fragment arguments. It also attaches an adapter DialogListener that
 * turns the dialog's confirm and other callbacks into onSizeEdited and onSizeSelected. Inside the
 * dialog, five option rows share one mutable holder for the tapped size and each has its own check
 * mark. Only the OK and select buttons copy that choice into selectedSize and call the listener.
 * Because the listener lives in a plain field, a dialog restored by the fragment manager gets it
 * back only when a launcher is constructed again for the same activity.
 */
package app.dialog;

import app.fontlist.DialogListener;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.photo.PhotoSize;
import app.res2.StringRes;

import kotlin.Unit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.functions.Function0;

import com.google.android.material.snackbar.Snackbar;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

import java.util.Arrays;

import jp.gr.java_conf.k_independent.textlibrary.view.KProgressBar;

/**
 * Holds the activity whose fragment manager hosts the dialog, the size to display and the optional
 * listener; it keeps no reference to a dialog it has shown.
 */
public final class PhotoPreviewSizeLauncher {
    /**
     * The same tag is used both when showing the dialog and when looking up a dialog the fragment
     * manager restored, so the two uses must stay identical.
     */
    private static final String DIALOG_TAG = "PhotoPreviewSizeLauncher.PhotoPreviewSizeDialog";
    private final androidx.fragment.app.FragmentActivity activity;
    /**
     * Passed to the factory on each show; the dialog uses it only to fill in the size label text.
     */
    private final PhotoSize saveSize;
    /**
     * Not null-checked in the constructor, so it may be null; each adapter callback checks it
     * before use.
     */
    private final SizeSelectionListener listener;

    /**
     * プレビューサイズ決定ダイアログの起動クラス
     *
     * @param fragmentActivity 起動元Activity
     * @param saveSize         保存サイズ
     * @param listener         サイズの選択リスナー
     */
    public PhotoPreviewSizeLauncher(
            androidx.fragment.app.FragmentActivity fragmentActivity,
            PhotoSize saveSize,
            SizeSelectionListener listener
    ) {
        // Throws on a null activity or size but accepts a null listener.
        Intrinsics.checkNotNullParameter(fragmentActivity, "fragmentActivity");
        Intrinsics.checkNotNullParameter(saveSize, "saveSize");

        this.activity = fragmentActivity;
        this.saveSize = saveSize;
        this.listener = listener;

        // 再生成されたダイアログにリスナーを再設定
        androidx.fragment.app.Fragment existing = fragmentActivity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
        // The listener is not part of the fragment arguments, so after activity recreation a
        // restored dialog has none until this lookup finds it by tag and attaches a fresh adapter
        // bound to this launcher.
        if (existing instanceof PhotoPreviewSizeDialog) {
            ((PhotoPreviewSizeDialog) existing).setListener(createDialogListener());
        }
    }

    /**
     * Static accessor the anonymous adapter uses to read the launcher's listener at callback time;
     * it returns null when the launcher was built without one.
     */
    public static final SizeSelectionListener getListener(PhotoPreviewSizeLauncher launcher) {
        return launcher.listener;
    }

    /**
     * ダイアログを表示します。
     */
    public final void show() {
        PhotoPreviewSizeDialog dialog = PhotoPreviewSizeDialog.companion.newInstance(this.saveSize);
        // Attached before show so the adapter is in place before any button can be pressed.
        dialog.setListener(createDialogListener());
        dialog.show(activity.getSupportFragmentManager(), DIALOG_TAG);
    }

    /**
     * Builds the bridge from the dialog's generic DialogListener callbacks to
     * SizeSelectionListener; it captures this launcher, so both show and the constructor's
     * reattachment produce adapters that report to the same listener.
     */
    private DialogListener createDialogListener() {
        return new DialogListener() {
            @Override
            public void onDialogCancelled(androidx.fragment.app.DialogFragment dialogFragment) {
                // Cancelling reports nothing to the size listener; only the argument null check
                // runs.
                Intrinsics.checkNotNullParameter(dialogFragment, "dialogFragment");
            }

            @Override
            public void onDialogConfirmed(androidx.fragment.app.DialogFragment dialogFragment) {
                Intrinsics.checkNotNullParameter(dialogFragment, "dialogFragment");

                // The instanceof guard ignores callbacks from any other DialogFragment. Confirm
                // comes from the OK button, which does not dismiss the dialog, so the progress bar
                // handed over belongs to a dialog that is still on screen.
                if (dialogFragment instanceof PhotoPreviewSizeDialog) {
                    SizeSelectionListener sizeListener = getListener(PhotoPreviewSizeLauncher.this);
                    if (sizeListener != null) {
                        sizeListener.onSizeEdited(
                                ((PhotoPreviewSizeDialog)dialogFragment).getSelectedSize(),
                                ((PhotoPreviewSizeDialog)dialogFragment).getProgressBar()
                        );
                    }
                }
            }

            @Override
            public void onDialogOther(androidx.fragment.app.DialogFragment dialogFragment) {
                Intrinsics.checkNotNullParameter(dialogFragment, "dialogFragment");

                // Fired from the select button after selectedSize has been set; the dialog
                // dismisses itself right after this returns.
                if (dialogFragment instanceof PhotoPreviewSizeDialog) {
                    SizeSelectionListener sizeListener = getListener(PhotoPreviewSizeLauncher.this);
                    if (sizeListener != null) {
                        sizeListener.onSizeSelected(((PhotoPreviewSizeDialog)dialogFragment).getSelectedSize());
                    }
                }
            }
        };
    }

    /**
     * 保存サイズ選択ダイアログ
     */
    public static final class PhotoPreviewSizeDialog extends androidx.fragment.app.DialogFragment {
        /**
         * Single shared factory instance; its constructor is private, so this is the way callers
         * get a dialog with its arguments filled in.
         */
        public static final PhotoPreviewSizeDialogFactory companion = new PhotoPreviewSizeDialogFactory();

        /**
         * Restored from the arguments in onCreate and used only to build the size label; it stays
         * null if the arguments lack the key.
         */
        private PhotoSize savedSize;

        public KProgressBar progressBar;
        /**
         * Starts as ORIGINAL and changes only when OK or select is pressed after an option was
         * tapped, so getSelectedSize reads ORIGINAL before that.
         */
        private PhotoSize selectedSize = PhotoSize.ORIGINAL;
        /**
         * Held only in memory, not in the arguments bundle, so it must be set again after the
         * fragment is recreated.
         */
        private DialogListener listener;

        /**
         * Shows exactly one of the five check marks, the one whose option row equals clicked, and
         * hides the other four with INVISIBLE so they keep their layout space and the rows do not
         * shift. For example, a tap on mediumOption leaves only mediumCheck visible. If clicked
         * matches none of the five rows, no visibility changes.
         */
        private static final void updateSelection(View originalOption, View originalCheck, View largeCheck, View mediumCheck, View smallCheck, View editCheck, View largeOption, View mediumOption, View smallOption, View editOption, View clicked) {
            if (clicked == originalOption) {
                originalCheck.setVisibility(View.VISIBLE);
                largeCheck.setVisibility(View.INVISIBLE);
                mediumCheck.setVisibility(View.INVISIBLE);
                smallCheck.setVisibility(View.INVISIBLE);
                editCheck.setVisibility(View.INVISIBLE);
                return;
            }
            if (clicked == largeOption) {
                originalCheck.setVisibility(View.INVISIBLE);
                largeCheck.setVisibility(View.VISIBLE);
                mediumCheck.setVisibility(View.INVISIBLE);
                smallCheck.setVisibility(View.INVISIBLE);
                editCheck.setVisibility(View.INVISIBLE);
                return;
            }
            if (Intrinsics.areEqual(clicked, mediumOption)) {
                originalCheck.setVisibility(View.INVISIBLE);
                largeCheck.setVisibility(View.INVISIBLE);
                mediumCheck.setVisibility(View.VISIBLE);
                smallCheck.setVisibility(View.INVISIBLE);
                editCheck.setVisibility(View.INVISIBLE);
                return;
            }
            if (Intrinsics.areEqual(clicked, smallOption)) {
                originalCheck.setVisibility(View.INVISIBLE);
                largeCheck.setVisibility(View.INVISIBLE);
                mediumCheck.setVisibility(View.INVISIBLE);
                smallCheck.setVisibility(View.VISIBLE);
                editCheck.setVisibility(View.INVISIBLE);
                return;
            }
            if (Intrinsics.areEqual(clicked, editOption)) {
                originalCheck.setVisibility(View.INVISIBLE);
                largeCheck.setVisibility(View.INVISIBLE);
                mediumCheck.setVisibility(View.INVISIBLE);
                smallCheck.setVisibility(View.INVISIBLE);
                editCheck.setVisibility(View.VISIBLE);
                return;
            }
        }

        /**
         * All five select methods share this shape: fail fast on a null view, redraw the check
         * marks, then record the size in the holder shared with the button handlers. The holder is
         * the only place the choice is kept until a button copies it into selectedSize.
         */
        private static final void selectOriginal(ObjectRef<PhotoSize> checkedSize, View originalOption, View originalCheck, View largeCheck, View mediumCheck, View smallCheck, View editCheck, View largeOption, View mediumOption, View smallOption, View editOption, View clicked) {
            Intrinsics.checkNotNull(clicked);
            updateSelection(originalOption, originalCheck, largeCheck, mediumCheck, smallCheck, editCheck, largeOption, mediumOption, smallOption, editOption, clicked);
            checkedSize.element = PhotoSize.ORIGINAL;
        }

        private static final void selectLarge(ObjectRef<PhotoSize> checkedSize, View originalOption, View originalCheck, View largeCheck, View mediumCheck, View smallCheck, View editCheck, View largeOption, View mediumOption, View smallOption, View editOption, View clicked) {
            Intrinsics.checkNotNull(clicked);
            updateSelection(originalOption, originalCheck, largeCheck, mediumCheck, smallCheck, editCheck, largeOption, mediumOption, smallOption, editOption, clicked);
            checkedSize.element = PhotoSize.LARGE;
        }

        private static final void selectMedium(ObjectRef<PhotoSize> checkedSize, View originalOption, View originalCheck, View largeCheck, View mediumCheck, View smallCheck, View editCheck, View largeOption, View mediumOption, View smallOption, View editOption, View clicked) {
            Intrinsics.checkNotNull(clicked);
            updateSelection(originalOption, originalCheck, largeCheck, mediumCheck, smallCheck, editCheck, largeOption, mediumOption, smallOption, editOption,clicked);
            checkedSize.element = PhotoSize.MEDIUM;
        }

        private static final void selectSmall(ObjectRef<PhotoSize> checkedSize, View originalOption, View originalCheck, View largeCheck, View mediumCheck, View smallCheck, View editCheck, View largeOption, View mediumOption, View smallOption, View editOption, View clicked) {
            Intrinsics.checkNotNull(clicked);
            updateSelection(originalOption, originalCheck, largeCheck, mediumCheck, smallCheck, editCheck, largeOption, mediumOption, smallOption, editOption, clicked);
            checkedSize.element = PhotoSize.SMALL;
        }

        /**
         * Records EDIT_SIZE; as with the other four options, the button pressed afterwards, not
         * the chosen size, decides whether onSizeEdited or onSizeSelected is called.
         */
        private static final void selectEditSize(ObjectRef<PhotoSize> checkedSize, View originalOption, View originalCheck, View largeCheck, View mediumCheck, View smallCheck, View editCheck, View largeOption, View mediumOption, View smallOption, View editOption, View clicked) {
            Intrinsics.checkNotNull(clicked);
            updateSelection(originalOption, originalCheck, largeCheck, mediumCheck, smallCheck, editCheck, largeOption, mediumOption, smallOption, editOption, clicked);
            checkedSize.element = PhotoSize.EDIT_SIZE;
        }

        /**
         * Builds a new AlertDialog on each tap with only a message and no buttons, so touching
         * outside, enabled here, or going back is how the user closes it.
         */
        private static final void showHelpOne(PhotoPreviewSizeDialog photoPreviewSizeDialog, View v) {
            androidx.appcompat.app.AlertDialog helpDialog = new androidx.appcompat.app.AlertDialog.Builder(photoPreviewSizeDialog.requireContext()).create();
            Intrinsics.checkNotNullExpressionValue(helpDialog, "create(...)");
            helpDialog.setCanceledOnTouchOutside(true);
            helpDialog.setMessage(photoPreviewSizeDialog.getString(StringIds.save_size_help_one));
            helpDialog.show();
        }

        /**
         * Same as showHelpOne but with the second help text.
         */
        private static final void showHelpTwo(PhotoPreviewSizeDialog photoPreviewSizeDialog, View v) {
            androidx.appcompat.app.AlertDialog helpDialog = new androidx.appcompat.app.AlertDialog.Builder(photoPreviewSizeDialog.requireContext()).create();
            Intrinsics.checkNotNullExpressionValue(helpDialog, "create(...)");
            helpDialog.setCanceledOnTouchOutside(true);
            helpDialog.setMessage(photoPreviewSizeDialog.getString(StringIds.save_size_help_two));
            helpDialog.show();
        }

        /**
         * Returns Unit so it can be the body of the Function0 built in onCreateDialog; 5000 is
         * passed to Snackbar as a custom duration in milliseconds.
         */
        private static final Unit showSnackbar(TextView sizeText) {
            Snackbar.make(sizeText, StringIds.save_size_snackbar, 5000).show();
            return Unit.INSTANCE;
        }

        /**
         * No-op handlers whose only job is to make AlertDialog create the three buttons; their
         * real click behaviour is installed in the on-show listener.
         */
        private static final void ignoreClick(DialogInterface dialog, int which){
        }

        private static final void ignoreCancel(DialogInterface dialog, int which) { }

        private static final void ignoreNeutral(DialogInterface dialog, int which) { }

        /**
         * リスナーを設定します。
         *
         * @param listener ダイアログリスナー
         */
        public final void setListener(DialogListener listener) {
            this.listener = listener;
        }

        /**
         * ダイアログが作成された時に呼び出されます。
         *
         * @param savedInstanceState 保存された状態
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Arguments survive fragment recreation, so savedSize is restored here on every
            // create, not just the first. valueOf throws IllegalArgumentException if the stored
            // name is not a PhotoSize constant.
            Bundle args = getArguments();
            if (args != null) {
                String savedSizeName = args.getString("example.appmaker.picture_plus.PhotoPreviewSizeDialog.CURR_SAVED_SIZE");
                if (savedSizeName != null) {
                    this.savedSize = PhotoSize.valueOf(savedSizeName);
                }
            }
        }

        /**
         * ダイアログを作成します。
         *
         * @param savedInstanceState 保存された状態
         * @return 作成されたダイアログ
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            // With a non-null root, View.inflate attaches the layout to the new RelativeLayout and
            // returns that root, so contentView is the wrapper and the lookups below search inside
            // it.
            View contentView = View.inflate(requireContext(), LayoutIds.dialog_save_size_selector, new RelativeLayout(requireContext()));

            View originalOption = contentView.findViewById(ViewIds.layoutOriginalSize);
            View largeOption = contentView.findViewById(ViewIds.layoutLarge);
            View mediumOption= contentView.findViewById(ViewIds.layoutMedium);
            View smallOption =  contentView.findViewById(ViewIds.layoutSmall);
            View editOption =  contentView.findViewById(ViewIds.layoutEditSize);
            View originalCheck = contentView.findViewById(ViewIds.imgOriginalSizeChecked);
            View largeCheck = contentView.findViewById(ViewIds.imgLargeChecked);
            View mediumCheck = contentView.findViewById(ViewIds.imgMediumChecked);
            View smallCheck = contentView.findViewById(ViewIds.imgSmallChecked);
            View editCheck = contentView.findViewById(ViewIds.imgEditSizeChecked);
            TextView sizeText = contentView.findViewById(ViewIds.saveSizeText);
            View helpOneButton = contentView.findViewById(ViewIds.imgSaveSizeButtonOne);
            View helpTwoButton = contentView.findViewById(ViewIds.imgSaveSizeButtonTwo);
            // Must run before getProgressBar is called, which otherwise throws.
            this.setProgressBar(contentView.findViewById(ViewIds.progressSaveSize));

            // Captured by all option listeners and both button handlers; its element starts null,
            // so pressing OK or select before tapping an option does nothing.
            ObjectRef<PhotoSize> checkedSize = new ObjectRef<PhotoSize>();

            // スナックバー表示、アクションはラムダ式で生成している
            Function0 showSnackbarAction = () -> showSnackbar(sizeText);

            // Each row's listener passes the tapped view as clicked, which updateSelection
            // compares against the five rows.
            View.OnClickListener selectOriginalListener = (View it) ->
                    selectOriginal(checkedSize, originalOption, originalCheck, largeCheck, mediumCheck, smallCheck, editCheck, largeOption, mediumOption, smallOption, editOption, it);
            originalOption.setOnClickListener(selectOriginalListener);

            View.OnClickListener selectLargeListener = (View it) -> {
                    selectLarge(checkedSize, originalOption, originalCheck, largeCheck, mediumCheck, smallCheck, editCheck, largeOption, mediumOption, smallOption, editOption, it);
            };
            largeOption.setOnClickListener(selectLargeListener);

            View.OnClickListener selectMediumListener = (View it) -> {
                selectMedium(checkedSize, originalOption, originalCheck, largeCheck, mediumCheck, smallCheck, editCheck, largeOption, mediumOption, smallOption, editOption, it);
            };
            mediumOption.setOnClickListener(selectMediumListener);

            smallOption.setOnClickListener((View it) -> {
                    selectSmall(checkedSize, originalOption, originalCheck, largeCheck, mediumCheck, smallCheck, editCheck, largeOption, mediumOption, smallOption, editOption, it);
            });

            editOption.setOnClickListener((View it) -> {
                selectEditSize(checkedSize, originalOption, originalCheck, largeCheck, mediumCheck, smallCheck, editCheck, largeOption, mediumOption, smallOption, editOption, it);
            });

            // フォーマット変換
            String format = sizeText.getText().toString();
            // The layout's initial text serves as a format string with one argument, the localized
            // label of savedSize. For example, a layout text of "Current: %s" and a label of
            // "Large" end up as "Current: Large" in the view.
            Object[] labelArgs = new Object[1];
            String sizeLabel = null;
            PhotoSize ownSize = savedSize;
            if (ownSize != null) {
                Context context = requireContext();
                Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
                sizeLabel = ownSize.getLabel(context);
            }
            labelArgs[0] = sizeLabel;
            Object[] formatArgs = Arrays.copyOf(labelArgs, labelArgs.length);
            String text = String.format(format, formatArgs);
            Intrinsics.checkNotNullExpressionValue(text, "format(...)");
            sizeText.setText(text);

            helpOneButton.setOnClickListener((View v) -> {
                    showHelpOne(PhotoPreviewSizeDialog.this, v);
            });

            helpTwoButton.setOnClickListener((View v) -> {
                showHelpTwo(PhotoPreviewSizeDialog.this, v);
            });

            builder.setView(contentView);
            AlertDialog dialog = builder.create();
            Intrinsics.checkNotNullExpressionValue(dialog, "create(...)");

            // 押下時にダイアログが閉じないよう、ボタンの処理は表示時に差し替える
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(StringIds.major_ok), (DialogInterface dialogInterface, int which) -> {
                ignoreClick(dialogInterface, which);
            });

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getString(android.R.string.cancel),(DialogInterface dialogInterface, int which) -> {
                ignoreCancel(dialogInterface, which);
            });

            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, this.getString(StringRes.select),(DialogInterface dialogInterface, int which) -> {
                ignoreNeutral(dialogInterface, which);
            });

            // getButton returns the button views only after the dialog has been shown, so the
            // replacement click listeners are set here. Setting a View.OnClickListener directly on
            // the button replaces AlertDialog's own handler, which would dismiss the dialog after
            // calling the no-op listeners.
            dialog.setOnShowListener((DialogInterface dialogInterface) -> {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                        (View it) -> {
                            // For OK, the tapped size is copied into selectedSize before
                            // notifying, so the launcher's adapter reads it via getSelectedSize,
                            // and the dialog stays open. With no listener set, a snackbar is shown
                            // instead.
                            PhotoSize chosenSize = checkedSize.element;
                            if (chosenSize != null) {
                                selectedSize = chosenSize;
                                DialogListener onConfirmListener = listener;
                                if (onConfirmListener != null ) {
                                    onConfirmListener.onDialogConfirmed(PhotoPreviewSizeDialog.this);
                                } else {
                                    showSnackbarAction.invoke();
                                }
                            }
                        }
                );

                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(
                        (View it) -> {
                            // For select, the copy-then-notify order is the same as for OK, but
                            // the dialog is dismissed after onDialogOther runs. With no listener
                            // set, it shows the snackbar and stays open.
                            PhotoSize chosenSize = checkedSize.element;
                            if (chosenSize != null) {
                                selectedSize = chosenSize;
                                DialogListener onOtherListener = listener;
                                if (onOtherListener != null)  {
                                    if (onOtherListener != null) {
                                        onOtherListener.onDialogOther(PhotoPreviewSizeDialog.this);
                                    }
                                    dialog.dismiss();
                                } else {
                                    showSnackbarAction.invoke();
                                }
                            }
                        }
                );
            });
            return dialog;
        }

        /**
         * Throws UninitializedPropertyAccessException when called before onCreateDialog has set
         * the bar.
         */
        public final KProgressBar getProgressBar() {
            KProgressBar kProgressBar = this.progressBar;
            if (kProgressBar != null) {
                return kProgressBar;
            }
            Intrinsics.throwUninitializedPropertyAccessException("kProgressBar");
            return null;
        }

        /**
         * Rejects null; onCreateDialog passes the bar found in the inflated layout.
         */
        public final void setProgressBar(KProgressBar kProgressBar) {
            Intrinsics.checkNotNullParameter(kProgressBar, "<set-?>");
            this.progressBar = kProgressBar;
        }

        /**
         * Returns the value stored by the last OK or select press, or ORIGINAL if there was none.
         */
        public final PhotoSize getSelectedSize() {
            return this.selectedSize;
        }

        public static final class PhotoPreviewSizeDialogFactory {
            private PhotoPreviewSizeDialogFactory() {
            }

            /**
             * PhotoPreviewSizeDialog を作成します。
             *
             * @param saveSize　保存サイズ
             *
             * @return 作成された PhotoPreviewSizeDialog
             */
            public final PhotoPreviewSizeDialog newInstance(PhotoSize saveSize) {
                // Stores the enum by name under the same key that onCreate reads; the two key
                // strings must match or savedSize stays null.
                Intrinsics.checkNotNullParameter(saveSize, "saveSize");
                PhotoPreviewSizeDialog dialog = new PhotoPreviewSizeDialog();

                Bundle args = new Bundle();
                args.putString("example.appmaker.picture_plus.PhotoPreviewSizeDialog.CURR_SAVED_SIZE", saveSize.name());

                dialog.setArguments(args);
                return dialog;
            }
        }
    }

    /**
     * onSizeSelected is called from the select button, after which the dialog closes; onSizeEdited
     * is called from OK while the dialog remains shown, and receives its progress bar.
     */
    public interface SizeSelectionListener {
        /**
         * 写真のサイズが選択された時に呼び出されます。
         *
         * @param selectedSize 選択されたサイズ
         */
        void onSizeSelected(PhotoSize selectedSize);

        /**
         * 写真のサイズが編集された時に呼び出されます。
         *
         * @param selectedSize 選択されたサイズ
         * @param progress         プログレスバー
         */
        void onSizeEdited(PhotoSize selectedSize, KProgressBar progress);

    }
}
