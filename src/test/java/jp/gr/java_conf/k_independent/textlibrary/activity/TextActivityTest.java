/*
 * Robolectric tests of what TextActivity returns when OK is pressed: the text, font, style,
 * alignment and TEXT_PREVIOUS_INDICES. TEXT_PREVIOUS_INDICES gives, for each returned character
 * except line breaks, its index among the original text's non-line-break characters, or -1 for a
 * new character. For example, "ab\ncd" edited to "aXb\nc" gives [0, -1, 1, 2]. Other tests check
 * that edits survive recreation, that cancelling the edit dialog discards its edits, that text of
 * only line breaks is refused, and that back cancels.
 */
package jp.gr.java_conf.k_independent.textlibrary.activity;

import static jp.gr.java_conf.k_independent.textlibrary.activity.TextScreens.KEY;
import static jp.gr.java_conf.k_independent.textlibrary.activity.TextScreens.textIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import jp.gr.java_conf.k_independent.picture_plus.R;

@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

    @Test
    public void newTextWithStyleAndAlignmentIsReturned() {
        TextActivity activity = Robolectric.buildActivity(TextActivity.class, textIntent()).setup().get();
        ((EditText) activity.findViewById(R.id.edit_text_text)).setText("Hi");
        // Pressing bold and then italic gives BOLD_ITALIC, and one press of the align button moves
        // the alignment from 0 to 1.
        activity.findViewById(R.id.bold_button).performClick();
        activity.findViewById(R.id.italic_button).performClick();
        activity.findViewById(R.id.align_button).performClick();
        activity.findViewById(R.id.ok_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Hi", result.getStringExtra(KEY + "TEXT"));
        assertEquals("default", result.getStringExtra(KEY + "FONT"));
        assertEquals(Typeface.BOLD_ITALIC, result.getIntExtra(KEY + "TEXT_STYLE", -1));
        assertEquals(1, result.getIntExtra(KEY + "TEXT_ALIGNMENT", -1));
        // Both characters of "Hi" are new, so each maps to -1.
        assertEquals(Arrays.asList(-1, -1), result.getIntegerArrayListExtra(KEY + "TEXT_PREVIOUS_INDICES"));
        // The orientation comes from the SCREEN_ORIENTATION extra that textIntent sets.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void recreatedScreenKeepsTextStyleAndIndices() {
        // Opens the screen on existing text "ab" with italic style and alignment 1.
        Intent intent = textIntent().putExtra(KEY + "TEXT", "ab").putExtra(KEY + "FONT", "default")
                .putExtra(KEY + "TEXT_STYLE", Typeface.ITALIC).putExtra(KEY + "TEXT_ALIGNMENT", 1);
        ActivityController<TextActivity> controller = Robolectric.buildActivity(TextActivity.class, intent).setup();
        ((EditText) controller.get().findViewById(R.id.edit_text_text)).getText().insert(0, "X");
        // recreate destroys and rebuilds the activity, so the typed "X", the style and the index
        // mapping must survive through saved state.
        TextActivity activity = controller.recreate().get();
        activity.findViewById(R.id.ok_button).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Xab", result.getStringExtra(KEY + "TEXT"));
        assertEquals(Typeface.ITALIC, result.getIntExtra(KEY + "TEXT_STYLE", -1));
        assertEquals(1, result.getIntExtra(KEY + "TEXT_ALIGNMENT", -1));
        // X is new (-1), and a and b keep their original indices 0 and 1.
        assertEquals(Arrays.asList(-1, 0, 1), result.getIntegerArrayListExtra(KEY + "TEXT_PREVIOUS_INDICES"));
    }

    @Test
    public void editedTextKeepsTheOldIndexOfEachCharacter() {
        Intent intent = textIntent().putExtra(KEY + "TEXT", "ab\ncd").putExtra(KEY + "FONT", "default")
                .putExtra(KEY + "TEXT_STYLE", Typeface.BOLD).putExtra(KEY + "TEXT_ALIGNMENT", 2);
        TextActivity activity = Robolectric.buildActivity(TextActivity.class, intent).setup().get();
        EditText editText = activity.findViewById(R.id.edit_text_text);
        assertEquals("ab\ncd", editText.getText().toString());
        // Inserting X at 1 gives "aXb\ncd", and deleting 5..6 removes d, leaving "aXb\nc". The
        // newline is skipped in the index list, so c keeps its original index 2.
        editText.getText().insert(1, "X");
        editText.getText().delete(5, 6);
        activity.findViewById(R.id.ok_button).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("aXb\nc", result.getStringExtra(KEY + "TEXT"));
        assertEquals(Typeface.BOLD, result.getIntExtra(KEY + "TEXT_STYLE", -1));
        assertEquals(2, result.getIntExtra(KEY + "TEXT_ALIGNMENT", -1));
        assertEquals(Arrays.asList(0, -1, 1, 2), result.getIntegerArrayListExtra(KEY + "TEXT_PREVIOUS_INDICES"));
    }

    @Test
    public void editsCancelledInTheEditDialogLeaveTheIndices() {
        Intent intent = textIntent().putExtra(KEY + "TEXT", "ab\ncd").putExtra(KEY + "FONT", "default");
        TextActivity activity = Robolectric.buildActivity(TextActivity.class, intent).setup().get();
        // The edit dialog has its own text field; its cancel button must leave the activity's text
        // and mapping untouched.
        activity.findViewById(R.id.edit_dialog_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit_text)).getText().insert(0, "XY");
        dialog.findViewById(R.id.dialog_cancel_button).performClick();
        activity.findViewById(R.id.ok_button).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("ab\ncd", result.getStringExtra(KEY + "TEXT"));
        assertEquals(Arrays.asList(0, 1, 2, 3), result.getIntegerArrayListExtra(KEY + "TEXT_PREVIOUS_INDICES"));
    }

    @Test
    public void textOfOnlyLineBreaksIsRefused() {
        TextActivity activity = Robolectric.buildActivity(TextActivity.class, textIntent()).setup().get();
        // OK on the empty text is refused first, then OK on text of only line breaks is refused
        // too.
        activity.findViewById(R.id.ok_button).performClick();
        ((EditText) activity.findViewById(R.id.edit_text_text)).setText("\n\n");
        activity.findViewById(R.id.ok_button).performClick();

        assertFalse(activity.isFinishing());
        // A refused OK neither finishes the activity nor sets a result.
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void backOnTheFirstPageCancels() {
        TextActivity activity = Robolectric.buildActivity(TextActivity.class, textIntent()).setup().get();
        ((EditText) activity.findViewById(R.id.edit_text_text)).setText("Hi");
        // Back on the first page cancels even with text typed.
        activity.getOnBackPressedDispatcher().onBackPressed();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(true, activity.isFinishing());
    }
}
