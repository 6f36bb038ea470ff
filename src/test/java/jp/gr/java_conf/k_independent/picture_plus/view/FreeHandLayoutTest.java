/*
 * Robolectric test of FreeHandLayout, the free-hand drawing panel. It checks that moving the width
 * seek bar reports a new stroke width to the listener and that a new panel starts with that width.
 * The listener records each callback as a string in received, so a test can compare the whole
 * sequence of events against one list.
 */
package jp.gr.java_conf.k_independent.picture_plus.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.view.ContextThemeWrapper;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.picture_plus.application.PicturePlus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FreeHandLayoutTest {

    /**
     * Filled by the listener in call order. It starts empty in each test because JUnit makes a new
     * instance per test.
     */
    private final List<String> received = new ArrayList<>();

    private FreeHandLayout layout(Context context) {
        FreeHandLayout layout = new FreeHandLayout(context);
        layout.setListener(new FreeHandLayout.Listener() {
            @Override
            public void onStrokeWidthChanged(float width) {
                received.add("width " + width);
            }

            @Override
            public void onBlurRadiusChanged(float radius) {
                received.add("radius " + radius);
            }

            @Override
            public void onUndo() {
                received.add("undo");
            }

            @Override
            public void onBlurChanged(BlurMaskFilter.Blur blur) {
                received.add("blur " + blur);
            }

            @Override
            public void onRedo() {
                received.add("redo");
            }

            @Override
            public void onHelp() {
                received.add("help");
            }

            @Override
            public void onColorChanged(int color) {
                received.add("color " + color);
            }

            @Override
            public void onClear() {
                received.add("clear");
            }
        });
        return layout;
    }

    @Test
    public void newWidthGoesToTheListenerAndIsKeptForNextTime() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        FreeHandLayout layout = layout(context);
        ((SeekBar) layout.findViewById(R.id.free_hand_width_seek_bar)).setProgress(19);

        // Progress 19 gives 20 times the density: the width is one more than the progress, scaled
        // to pixels, and the listener gets exactly one event.
        float width = 20 * PicturePlus.getDensity();
        assertEquals(List.of("width " + width), received);
        // A second panel built on the same context reports the same width, so the value is stored
        // between instances.
        assertEquals(width, new FreeHandLayout(context).getStrokeWidth(), 0.001f);
    }
}
