/*
 * Checks with Robolectric that Hints.showOnce adds a view to the given layout on the first call
 * for a key, and adds none on a second call with the same key.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import jp.gr.java_conf.k_independent.picture_plus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HintsTest {

    @Test
    public void theHintIsShownTheFirstTimeOnly() {
        FrameLayout screen = new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        Hints.showOnce(screen, "hint.KEY", R.string.dvparts_apply, 8000);
        // Idling the main looper runs work posted to it, so the count includes a view added later.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.getChildCount());

        // Clearing the layout first means a zero count can only come from the second call adding
        // nothing.
        screen.removeAllViews();
        Hints.showOnce(screen, "hint.KEY", R.string.dvparts_apply, 8000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, screen.getChildCount());
    }
}
