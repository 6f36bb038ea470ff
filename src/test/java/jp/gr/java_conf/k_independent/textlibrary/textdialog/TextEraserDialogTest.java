/*
 * Robolectric test with native graphics. It strokes across the eraser dialog's preview and checks
 * that the text's eraser path stays empty until apply is pressed. The dialog edits "HHH" at size
 * 100 and reports its result through a TextMenuButtonHandler. Only onApply does anything, applying
 * the TextChange to the text, so the stroke can reach the text only that way. Measure, layout and
 * a draw run before the touches so the preview has bounds when the events arrive.
 */
package jp.gr.java_conf.k_independent.textlibrary.textdialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;

import java.util.Collections;

import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;
import menu.TextChange;
import menu.TextMenuButtonHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextEraserDialogTest {

    @Test
    public void strokeThenApplyErasesTheText() {
        StyledText text = new StyledText();
        text.getPaint().setTextSize(100f);
        text.updateTextWithLists("HHH", "default", 0, 0, Collections.emptyList());
        // The dialog needs a context themed with the app theme, so the application is wrapped
        // rather than passed bare.
        TextEraserDialog dialog = new TextEraserDialog(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme), text);
        dialog.setOnTextMenuButtonHandler(new TextMenuButtonHandler() {
            @Override
            public void onApplyAlternate(TextChange change) {
            }

            @Override
            public void onApply(TextChange change) {
                // The only place the change is put on the text; the cancel and alternate callbacks
                // are left empty.
                change.applyTo(text);
            }

            @Override
            public void onCancel(TextChange change) {
            }
        });
        // Exact 600 by 800 specs, then layout and a draw into an ARGB bitmap, give the preview
        // real bounds. The touch points below, x 150 to 300 at y 300, are meant to fall inside
        // them.
        dialog.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        dialog.layout(0, 0, 600, 800);
        dialog.draw(new Canvas(Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888)));
        View preview = dialog.findViewById(R.id.eraser_text_view);

        // Down, two moves and up make one stroke. The times 0, 10, 20 and 30 only put the events
        // in order.
        preview.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150f, 300f, 0));
        preview.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 250f, 300f, 0));
        preview.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 300f, 300f, 0));
        preview.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 300f, 300f, 0));
        // After the stroke the text's path is still empty, so the preview keeps the stroke to
        // itself until apply.
        assertTrue(text.getEraserSessions().getPath().isEmpty());
        // Apply goes through the handler's onApply above, which writes the change onto the text.
        dialog.findViewById(R.id.eraser_apply).performClick();

        assertFalse(text.getEraserSessions().getPath().isEmpty());
    }
}
