/*
 * Lists saved text templates in a RecyclerView inside an alert dialog and passes the user's choice
 * to the host activity, which must implement OnTextSelectedListener. newInstance puts the template
 * list in the arguments; onCreateDialog reads it back, chooses a message by whether the list is
 * empty and connects a TextTemplateAdapter to a listener from createAdapterListener. Selecting or
 * editing notifies the host and closes the dialog. Deleting runs a database delete on a background
 * thread with the progress bar shown and posts a toast to the UI thread.
 */
package app.fontlist;

import app.selrerel.TextTemplateAdapter;
import app.res.LayoutIds;
import app.res2.StringRes;
import app.res.ViewIds;
import db.TemplateDbHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import jp.gr.java_conf.k_independent.textlibrary.view.KProgressBar;

public class LoadTextTemplateDialog extends DialogFragment {

    // 本体側から登録するリスナ
    public interface OnTextSelectedListener {
        // テキストが選択されたことを通知。
        void onTextSelected(String string);
        void onTextEdited(String string);
    }

    /**
     * Set in onAttach; every adapter callback checks it for null before acting.
     */
    private OnTextSelectedListener listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            Activity activity = getActivity();
            ArrayList<String> textList = arguments.getStringArrayList("com.example.textlibrary.LoadTextTemplateDialog.TEXT_LIST");
            // Both the activity and the list are needed; otherwise the fallback below returns an
            // empty alert built from requireContext.
            if ((activity != null) && (textList != null)) {
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(activity);
                // Inflated with a null parent because the dialog supplies the container through
                // setView.
                View view = activity.getLayoutInflater().inflate(LayoutIds.templateDialog, null);
                KProgressBar progressBar = view.findViewById(ViewIds.templateProgressBar);
                TextView message = view.findViewById(ViewIds.messageText);
                message.setText(textList.isEmpty() ? StringRes.noTemplatesMessage : StringRes.templatesMessage);
                RecyclerView.ItemDecoration itemDecoration =
                        new DividerItemDecoration(
                                activity, DividerItemDecoration.VERTICAL);
                TextTemplateAdapter adapter = new TextTemplateAdapter(textList);
                // The listener is given this dialog's progress bar so delete callbacks can show
                // progress in it.
                adapter.setListener(createAdapterListener(activity, progressBar, adapter));
                RecyclerView recyclerView = view.findViewById(ViewIds.templateList);
                recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                recyclerView.addItemDecoration(itemDecoration);
                recyclerView.setAdapter(adapter);
                builder.setView(view);
                return builder.create();
            }
        }
        // Reached when the arguments or the list are missing or the fragment has no activity.
        return new AlertDialog.Builder(requireContext()).create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // テキストの選択を通知するリスナを設定
        // 表示元がリスナを実装していなければ例外

        try {
            listener = (OnTextSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + "must implement LoadTextTemplateDialog.OnTextSelectedListener");
        }
    }

    // テキスト一覧がArrayList として渡される。
    public static LoadTextTemplateDialog newInstance(ArrayList<String> textList) {
        LoadTextTemplateDialog ret = new LoadTextTemplateDialog();
        Bundle arguments = new Bundle();
        arguments.putStringArrayList("com.example.textlibrary.LoadTextTemplateDialog.TEXT_LIST", textList);
        ret.setArguments(arguments);
        return ret;
    }

    /**
     * The anonymous listener keeps the activity and progress bar so a deletion can run on its own
     * thread; each callback does nothing while no host listener is set.
     */
    private TextTemplateAdapter.Listener createAdapterListener(Activity activity, KProgressBar progressBar, TextTemplateAdapter adapter) {
        return new TextTemplateAdapter.Listener() {
            @Override
            public void onTextSelected(@NonNull String template) {
                if (listener != null) {
                    listener.onTextSelected(template);
                    // Closes after notifying, so the host receives the text before the dialog goes
                    // away.
                    LoadTextTemplateDialog.this.dismiss();
                }
            }

            @Override
            public void onTextEdited(@NonNull String template) {
                if (listener != null) {
                    listener.onTextEdited(template);
                    LoadTextTemplateDialog.this.dismiss();
                }
            }

            @Override
            public void onTextDeleted(@NonNull String template) {
                if (listener != null) {
                    // Each delete gets a new single-thread executor so the database write stays
                    // off the UI thread.
                    Executors.newSingleThreadExecutor().execute(() -> {
                        deleteTemplate(progressBar, activity, template);
                    });
                }
            }
        };
    }

    private static void deleteTemplate(KProgressBar progressBar, Activity activity, String template) {
        progressBar.setVisibility(View.VISIBLE);
        TemplateDbHelper helper =
                new TemplateDbHelper(activity);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removes every text_template row whose text equals the template exactly, so duplicate
        // texts all go; the value is bound as a parameter and needs no escaping.
        db.delete(
                "text_template",
                "text = ?",
                new String[] {template});
        // Toasts must be shown on the UI thread, so the message is posted there.
        activity.runOnUiThread(() -> showDeletedToast(activity));
        // The delete has already returned here, so the bar hides after the row is gone, possibly
        // before the toast appears.
        progressBar.setVisibility(View.INVISIBLE);
    }

    private static void showDeletedToast(Activity activity) {
        Toast.makeText(activity, StringRes.deleteSucceeded, Toast.LENGTH_SHORT).show();
    }
}
