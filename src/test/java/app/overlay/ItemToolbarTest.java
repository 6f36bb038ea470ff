/*
 * Checks that tapping each ItemToolbar button sends exactly one action to the listener, in enum
 * order.
 */
package app.overlay;

import static org.junit.Assert.assertArrayEquals;

import android.view.ContextThemeWrapper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.k_independent.picture_plus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemToolbarTest {

    @Test
    public void eachButtonTapSendsItsAction() {
        // A themed context lets the toolbar inflate its layout outside an activity.
        ItemToolbar toolbar = new ItemToolbar(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        List<ItemToolbar.ToolbarAction> received = new ArrayList<>();
        toolbar.setOnItemClickListener(received::add);
        // The ids follow the order of ToolbarAction's constants, because the final assert compares
        // the received list with values() position by position. Adding a button or a constant
        // means adding its id here in the same place.
        int[] buttons = {R.id.item_rotate, R.id.item_scale, R.id.item_alpha, R.id.item_delete, R.id.item_bring_forward,
                R.id.item_send_backward, R.id.item_reset, R.id.item_bring_to_front, R.id.item_send_to_back,
                R.id.item_move, R.id.item_align, R.id.item_layer_for_text, R.id.item_lock, R.id.item_multiple_move,
                R.id.item_copy, R.id.item_three_d};
        for (int id : buttons) {
            View button = toolbar.findViewById(id);
            button.performClick();
        }
        assertArrayEquals(ItemToolbar.ToolbarAction.values(), received.toArray());
    }
}
