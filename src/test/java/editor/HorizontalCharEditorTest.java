/*
 * Robolectric test for HorizontalCharEditor. Stepping a character's x and y offsets leaves the
 * StyledText unchanged until apply, after which the offsets land on the selected character. The
 * handler given to set applies the TextChange it receives in onApply, and its other callbacks do
 * nothing.
 */
package editor;

import static org.junit.Assert.assertArrayEquals;

import android.view.ContextThemeWrapper;

import java.util.Collections;

import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;
import menu.TextChange;
import menu.TextMenuButtonHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HorizontalCharEditorTest {

    @Test
    public void movedCharacterKeepsItsOffsetOnApply() {
        StyledText text = new StyledText();
        // Builds a three-character text whose offset arrays start at all zeros, as the check
        // before apply confirms.
        text.updateTextWithLists("ABC", "default", 0, 0, Collections.emptyList());
        HorizontalCharEditor editor = new HorizontalCharEditor(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme), text);
        editor.set(new TextMenuButtonHandler() {
            @Override
            public void onApplyAlternate(TextChange change) {
            }

            @Override
            public void onApply(TextChange change) {
                // The editor's change reaches the text only through this call.
                change.applyTo(text);
            }

            @Override
            public void onCancel(TextChange change) {
            }
        });

        // Moves the selection from the first character to the second. Three x increases then give
        // 3 and one y decrease gives -1 at index 1.
        editor.findViewById(R.id.hchar_next_char).performClick();
        for (int i = 0; i < 3; i++) {
            editor.findViewById(R.id.hchar_x_increase).performClick();
        }
        editor.findViewById(R.id.hchar_y_decrease).performClick();
        // Before apply, the text still holds all-zero offsets.
        assertArrayEquals(new int[]{0, 0, 0}, text.getHorizontalCharPosXs());
        editor.findViewById(R.id.hchar_apply).performClick();

        assertArrayEquals(new int[]{0, 3, 0}, text.getHorizontalCharPosXs());
        assertArrayEquals(new int[]{0, -1, 0}, text.getHorizontalCharPosYs());
    }
}
