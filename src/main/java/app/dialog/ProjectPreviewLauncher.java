/*
 * Shows a saved project's image in a dialog that lets the user close it, cancel, or delete the
 * project file. The launcher puts the project name in the fragment arguments through the factory
 * and wraps the caller's listener. The wrapper forwards cancel and other (delete), and drops
 * confirm. In onCreateDialog the dialog decodes the file with that name in the project directory,
 * scales it to 150% and places it in an image view. Delete removes the file before the listener is
 * told.
 */
package app.dialog;

import app.fontlist.DialogListener;
import app.res.StringIds;
import app.res2.StringRes;
import app.storage.AppStorage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.appcompat.widget.AppCompatImageView;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class ProjectPreviewLauncher {
    private final androidx.fragment.app.FragmentActivity activity;
    private final String projectName;
    private final DialogListener listener;

    /**
     * プロジェクトプレビューダイアログの起動クラス
     *
     * @param fragmentActivity 起動元Activity
     * @param projectName      プロジェクト名
     * @param listener         ダイアログアクションのリスナー
     */
    public ProjectPreviewLauncher(
            androidx.fragment.app.FragmentActivity fragmentActivity,
            String projectName,
            DialogListener listener
    ) {
        Intrinsics.checkNotNullParameter(fragmentActivity, "fragmentActivity");
        Intrinsics.checkNotNullParameter(projectName, "projectName");
        // Unlike the size launcher's listener, this one must be non-null, which is why the
        // forwards below call it without checking.
        Intrinsics.checkNotNullParameter(listener, "listener");

        this.activity = fragmentActivity;
        this.projectName = projectName;
        this.listener = listener;
    }

    /**
     * ダイアログアクションのリスナーを取得します。
     */
    public final DialogListener getListener() {
        return this.listener;
    }

    /**
     * プロジェクトのプレビューダイアログを表示します。
     *
     * <p>
     * このダイアログでは削除と閉じるのみをサポートします。
     * </p>
     */
    public final void showPreview() {
        ProjectPreviewDialog dialog = ProjectPreviewDialog.companion.newInstance(this.projectName);
        dialog.setListener(new DialogListener() {

            @Override
            public void onDialogCancelled(androidx.fragment.app.DialogFragment dialogFragment) {
                Intrinsics.checkNotNullParameter(dialogFragment, "dialogFragment");

                getListener().onDialogCancelled(dialogFragment);
            }

            @Override
            public void onDialogConfirmed(androidx.fragment.app.DialogFragment dialogFragment) {
                // Confirm is not forwarded. The dialog's OK button has an empty handler and never
                // triggers this callback anyway.
                Intrinsics.checkNotNullParameter(dialogFragment, "dialogFragment");

            }

            @Override
            public void onDialogOther(androidx.fragment.app.DialogFragment dialogFragment) {
                Intrinsics.checkNotNullParameter(dialogFragment, "dialogFragment");

                getListener().onDialogOther(dialogFragment);
            }

        });
        // A null tag is passed, so the fragment can't be looked up by tag afterwards.
        dialog.show(this.activity.getSupportFragmentManager(), null);
    }

    /**
     * プロジェクトのプレビューダイアログ
     */
    public static final class ProjectPreviewDialog extends androidx.fragment.app.DialogFragment {
        public static final ProjectPreviewDialogFactory companion = new ProjectPreviewDialogFactory();

        private DialogListener listener;
        private String label = "";

        /**
         * ダイアログリスナーを設定します。
         *
         * @param listener ダイアログリスナー
         */
        public final void setListener(DialogListener listener) {
            this.listener = listener;
        }

        /**
         * ダイアログを作成します。
         *
         * @param savedInstanceState 保存されたインスタンス状態
         * @return 作成されたダイアログ
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // getCanonicalPath can throw IOException, a checked exception. The catch sends it, or
            // any other Throwable, back out unchanged through sneakyThrow, without a throws
            // clause.
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                Bundle args = getArguments();
                // When the arguments or the name are missing, no view and no buttons are added,
                // and an empty dialog is returned.
                if (args != null) {
                    String projectName = args.getString("example.appmaker.picture_plus.ViewProjectPreviewDialogFragment.KEY_PROJECT_NAME");
                    if (projectName != null) {
                        AppCompatImageView imageView = new AppCompatImageView(this.requireContext());

                        // 画像読み込み
                        File projectDir = AppStorage.getProjectDir();
                        // decodeFile returns null for a missing or undecodable file. In that case
                        // the image view stays empty, but the buttons, delete included, are still
                        // added.
                        Bitmap previewBitmap = BitmapFactory.decodeFile(new File(projectDir, projectName).getCanonicalPath());

                        if (previewBitmap != null) {
                            // 縦横が１５０%になるようリサイズ
                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(
                                    previewBitmap,
                                    (int) (previewBitmap.getWidth() * 1.5 + 0.5f),
                                    (int) (previewBitmap.getHeight() * 1.5 + 0.5f),
                                    true
                            );
                            Intrinsics.checkNotNullExpressionValue(scaledBitmap, "createScaledBitmap(...)");

                            imageView.setImageBitmap(scaledBitmap);
                        }
                        builder.setView(imageView);
                        builder.setPositiveButton(android.R.string.ok, (dialogInterface, which) -> {});
                        builder.setNegativeButton(StringIds.major_cancel, (dialogInterface, which) -> {
                            // Reads the listener at click time, so a listener set after creation
                            // is still used; a null listener is skipped.
                            DialogListener cancelListener = listener;
                            if (cancelListener != null) {
                                cancelListener.onDialogCancelled(ProjectPreviewDialog.this);
                            }
                        });
                        builder.setNeutralButton(StringRes.delete, (dialogInterface, which) -> {
                            // プロジェクト削除
                            File file = new File(AppStorage.getProjectDir(), projectName);
                            if (file.exists()) {
                                file.delete();
                            }
                            DialogListener deleteListener = listener;
                            if (deleteListener != null) {
                                deleteListener.onDialogOther(ProjectPreviewDialog.this);
                            }
                        });
                    }
                }
                // Built through the framework AlertDialog.Builder, not the AppCompat one used in
                // the other dialogs.
                AlertDialog dialog = builder.create();
                Intrinsics.checkNotNullExpressionValue(dialog, "create(...)");
                return dialog;
            } catch (Throwable thrown) {
                // sneakyThrow always throws, so it never returns. The throw in front of it only
                // tells the compiler this path ends.
                throw sneakyThrow(thrown);
            }
        }

        // チェック例外を宣言せずにそのまま投げ直す
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // T is inferred as RuntimeException at the call site, and the erased cast does not
            // check the type. As a result the original Throwable propagates with no throws clause
            // needed.
            throw (T) thrown;
        }

        public static final class ProjectPreviewDialogFactory {
            private ProjectPreviewDialogFactory() {
            }

            /**
             * ProjectPreviewDialog を作成します。
             *
             * @param projectName プロジェクト名
             *
             * @return 生成された ProjectPreviewDialog
             */
            public final ProjectPreviewDialog newInstance(String projectName) {
                Intrinsics.checkNotNullParameter(projectName, "projectName");

                Bundle args = new Bundle();
                // This key is the one onCreateDialog reads; the factory is the only place shown
                // that puts the name there.
                args.putString("example.appmaker.picture_plus.ViewProjectPreviewDialogFragment.KEY_PROJECT_NAME", projectName);

                ProjectPreviewDialog dialog = new ProjectPreviewDialog();
                dialog.setArguments(args);

                return dialog;
            }
        }
    }
}
