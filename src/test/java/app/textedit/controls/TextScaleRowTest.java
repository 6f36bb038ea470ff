/*
 * Robolectric test for TextScaleRow. Each of three buttons calls its own listener from
 * ScaleListeners, and one click on the toggle leaves it checked.
 */
package app.textedit.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.k_independent.picture_plus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextScaleRowTest {

    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void eachLabelReachesItsListenerAndTheXYToggleChecks() {
        List<String> clicked = new ArrayList<>();
        // The listeners are given in the order each scale, reset, save default. The buttons are
        // clicked in a different order, so the result shows the mapping: default to save default,
        // equalize to reset, input to each scale.
        TextScaleRow row = new TextScaleRow(context, new TextScaleRow.ScaleListeners(
                v -> clicked.add("each scale"), v -> clicked.add("reset"), v -> clicked.add("save default")));
        row.getDefaultButton().performClick();
        row.getEqualizeButton().performClick();
        row.getInputButton().performClick();
        assertEquals(List.of("save default", "reset", "each scale"), clicked);

        row.getToggle().performClick();
        assertTrue(row.getToggle().isChecked());
    }
}
