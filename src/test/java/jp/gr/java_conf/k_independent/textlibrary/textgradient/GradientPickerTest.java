/*
 * Robolectric tests for the colour-swatch row behind GradientPicker, built as a
 * SweepGradientLayout. The picker helper themes the application, installs a listener that logs
 * selection, addition and removal as strings, and sets the starting colours. swatch fetches the
 * child for an index from the swatch container, and menuAction opens that swatch's popup and fires
 * one item through the shadow's click listener. The tests check the selected index, the swatch
 * count and the event log after tapping, adding and removing.
 */
package jp.gr.java_conf.k_independent.textlibrary.textgradient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.graphics.Shader;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.k_independent.picture_plus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class GradientPickerTest {
    private final List<String> events = new ArrayList<>();

    private SweepGradientLayout picker(int... colors) {
        Application app = RuntimeEnvironment.getApplication();
        // The theme goes onto the application before the picker is constructed, because the picker
        // takes the application as its context.
        app.setTheme(R.style.AppTheme);
        SweepGradientLayout picker = new SweepGradientLayout(app, null);
        picker.setOnStateChangedListener(new GradientPicker.OnStateChangedListener() {
            public void onSelectedChanged(int selectedIndex) { events.add("selected " + selectedIndex); }
            public void onColorAdded(int index, int color) { events.add("added " + index); }
            public void onColorPositionChanged(int index, float ratio) { }
            public Shader getShader() { return null; }
            public void onColorRemoved(int removedIndex) { events.add("removed " + removedIndex); }
            // The fixed three-stop ratios and the null shader only satisfy the interface; no test
            // here reads shader output.
            public float[] getRatios() { return new float[]{0f, 0.5f, 1f}; }
        });
        picker.setColors(colors);
        return picker;
    }

    private static GradientView swatch(SweepGradientLayout picker, int i) {
        return (GradientView) ((ViewGroup) picker.findViewById(R.id.gradientViewsContent)).getChildAt(i);
    }

    private static void menuAction(GradientView swatch, int itemId) {
        swatch.findViewById(R.id.sub_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the found item, in place of clicking a row
        // in the shown menu.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    @Test
    public void tappingASwatchSelectsItsColour() {
        SweepGradientLayout picker = picker(Color.RED, Color.GREEN, Color.BLUE);
        // Tapping the third swatch's inner view selects index 2 and logs exactly one event.
        swatch(picker, 2).findViewById(R.id.gradient_child_view).performClick();
        assertEquals(2, picker.getSelectedIndex());
        assertEquals(List.of("selected 2"), events);
    }

    @Test
    public void menuAddsAColourAfterTheSwatchAndRemovesIt() {
        SweepGradientLayout picker = picker(Color.RED, Color.GREEN);
        // menu_edit on swatch 0 inserts a colour after it. Two swatches become three, the new one
        // at index 1 is selected, and only "added 1" is logged, with no selection event.
        menuAction(swatch(picker, 0), R.id.menu_edit);
        ViewGroup content = picker.findViewById(R.id.gradientViewsContent);
        assertEquals(3, content.getChildCount());
        assertEquals(1, picker.getSelectedIndex());
        // Removing the swatch at index 1 leaves two, moves the selection back to 0 and logs
        // "removed 1", again with no selection event.
        menuAction(swatch(picker, 1), R.id.menu_remove);
        assertEquals(2, content.getChildCount());
        assertEquals(0, picker.getSelectedIndex());
        assertEquals(List.of("added 1", "removed 1"), events);
        // with two colours left, neither can be removed
        swatch(picker, 0).findViewById(R.id.sub_menu).performClick();
        // Here the menu is only opened, not fired, and the latest popup is read to inspect the
        // remove item's state.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_remove).isEnabled());
    }
}
