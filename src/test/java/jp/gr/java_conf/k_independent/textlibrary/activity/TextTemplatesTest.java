/*
 * Robolectric tests of text templates: saving the editor's text, replacing or appending it from
 * the template dialog, refusing duplicates, and deleting. saveTemplate presses the new-template
 * button and waits for the expected toast, since the save finishes in the background.
 * openTemplates presses the templates button and waits until a LoadTextTemplateDialog is showing,
 * then returns that dialog's RecyclerView.
 */
package jp.gr.java_conf.k_independent.textlibrary.activity;

import static jp.gr.java_conf.k_independent.textlibrary.activity.TextScreens.holder;
import static jp.gr.java_conf.k_independent.textlibrary.activity.TextScreens.textIntent;
import static jp.gr.java_conf.k_independent.textlibrary.activity.TextScreens.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.fontlist.LoadTextTemplateDialog;
import jp.gr.java_conf.k_independent.picture_plus.R;

@RunWith(RobolectricTestRunner.class)
public class TextTemplatesTest {

    private static void saveTemplate(TextActivity activity, int message) {
        // Clears earlier toasts, so waiting for a message repeated from an earlier save cannot
        // pass on the old toast.
        ShadowToast.reset();
        activity.findViewById(R.id.new_template_button).performClick();
        waitFor(() -> activity.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static RecyclerView openTemplates(TextActivity activity) {
        activity.findViewById(R.id.templates_button).performClick();
        // A one-element array lets the lambda store the fragment it finds, since a lambda may only
        // capture effectively final locals.
        LoadTextTemplateDialog[] shown = new LoadTextTemplateDialog[1];
        waitFor(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
                if (fragment instanceof LoadTextTemplateDialog && ((LoadTextTemplateDialog) fragment).getDialog() != null
                        && ((LoadTextTemplateDialog) fragment).getDialog().isShowing())
                    shown[0] = (LoadTextTemplateDialog) fragment;
            return shown[0] != null;
        });
        return shown[0].getDialog().findViewById(R.id.templateList);
    }

    @Test
    public void savedTemplateReplacesOnSelectAndIsAppendedOnEdit() {
        TextActivity activity = Robolectric.buildActivity(TextActivity.class, textIntent()).setup().get();
        EditText editText = activity.findViewById(R.id.edit_text_text);
        editText.setText("Hello");
        saveTemplate(activity, R.string.template_saved);
        editText.setText("Bye");

        // Tapping a template's text replaces the editor's "Bye" with "Hello".
        holder(openTemplates(activity), 0).itemView.findViewById(R.id.template_text).performClick();
        assertEquals("Hello", editText.getText().toString());

        // The edit button appends the template on a new line: "Hello" + "\n" + "Hello".
        holder(openTemplates(activity), 0).itemView.findViewById(R.id.template_edit_button).performClick();
        assertEquals("Hello\nHello", editText.getText().toString());
    }

    @Test
    public void sameTextIsSavedOnce() {
        TextActivity activity = Robolectric.buildActivity(TextActivity.class, textIntent()).setup().get();
        ((EditText) activity.findViewById(R.id.edit_text_text)).setText("Hello");
        saveTemplate(activity, R.string.template_saved);
        // Saving the same text again gives the "exists" toast and adds no second row.
        saveTemplate(activity, R.string.text_template_exists);

        assertEquals(1, openTemplates(activity).getAdapter().getItemCount());
    }

    @Test
    public void deletedTemplateIsGone() {
        TextActivity activity = Robolectric.buildActivity(TextActivity.class, textIntent()).setup().get();
        ((EditText) activity.findViewById(R.id.edit_text_text)).setText("Hello");
        saveTemplate(activity, R.string.template_saved);
        RecyclerView list = openTemplates(activity);
        holder(list, 0).itemView.findViewById(R.id.template_delete_button).performClick();
        // The row goes from the adapter at once, and the success toast comes afterwards.
        assertEquals(0, list.getAdapter().getItemCount());
        waitFor(() -> activity.getString(R.string.deleteSucceeded).equals(ShadowToast.getTextOfLatestToast()));
        // Dismissing the old dialog means the next openTemplates can only find the newly opened
        // one, so the empty count shows the deletion was kept.
        activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof LoadTextTemplateDialog)
                .forEach(f -> ((LoadTextTemplateDialog) f).dismiss());

        assertEquals(0, openTemplates(activity).getAdapter().getItemCount());
    }
}
