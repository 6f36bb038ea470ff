/*
 * Robolectric tests that drive a TextMenuLayout2 editor through its buttons and check that edits
 * reach the StyledText only once the confirm button is clicked. Each test wraps the text in an
 * EditorHost, opens the editor with open, clicks controls by id, and then asserts on the text's
 * characters.
 */
package app.textbackground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextMenuLayout2Test {

    /**
     * Registers the host as the button handler before attaching the editor to the host's parent,
     * so confirm clicks have a receiver.
     */
    private static TextMenuLayout2 open(EditorHost host) {
        TextMenuLayout2 editor = new TextMenuLayout2(host.parent.getContext(), host.real);
        editor.setOnTextMenuButtonHandler(host);
        editor.attachTo(host.parent);
        return editor;
    }

    @Test
    public void lineBreakAfterTheSelectedCharIsPutOnTheTextOnOk() {
        StyledText real = EditorHost.text("ABCD");
        EditorHost host = new EditorHost(real);
        TextMenuLayout2 editor = open(host);

        // One step backward from the starting index, then a line break. The expected "AB\nCD"
        // shows the break lands after the second character of "ABCD".
        editor.findViewById(R.id.moveIndexBackward).performClick();
        editor.findViewById(R.id.addLineBreak).performClick();
        // The break is held in the editor, so the real text still reads ABCD before confirm.
        assertEquals("ABCD", real.getText());
        editor.findViewById(R.id.confirmButton).performClick();

        assertEquals("AB\nCD", real.getText());
    }

    @Test
    public void narrowerWidthWrapsTheText() {
        StyledText real = EditorHost.text("ABCDEFGH");
        EditorHost host = new EditorHost(real);
        TextMenuLayout2 editor = open(host);

        // Five minus clicks narrow the width. The asserts check only that some line break appeared
        // and that removing all breaks gives back the original letters, not where the wraps fall.
        for (int i = 0; i < 5; i++) {
            editor.findViewById(R.id.minus).performClick();
        }
        editor.findViewById(R.id.confirmButton).performClick();

        assertTrue(real.getText(), real.getText().contains("\n"));
        assertEquals("ABCDEFGH", real.getText().replace("\n", ""));
    }
}
