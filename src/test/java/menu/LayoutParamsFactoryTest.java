/*
 * Robolectric test that clicks each text toolbar button of LayoutParamsFactory once, in a fixed
 * order, and checks that the listener received exactly EffectType.values() in declaration order.
 * The ids array must therefore list one button per effect type in the enum's order. Adding an
 * effect means adding its button id at the matching position.
 */
package menu;

import static org.junit.Assert.assertArrayEquals;

import android.view.ContextThemeWrapper;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.k_independent.picture_plus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutParamsFactoryTest {

    @Test
    public void eachTextToolbarButtonSendsItsEffect() {
        LayoutParamsFactory toolbar = new LayoutParamsFactory(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        List<LayoutParamsFactory.EffectType> received = new ArrayList<>();
        toolbar.setOnItemClickListener(received::add);
        // These 30 ids are in the same order as the EffectType constants they are expected to
        // produce.
        int[] buttons = {R.id.rotate_button, R.id.scale_button, R.id.text_reset, R.id.text_color, R.id.skew_button,
                R.id.line_style_button, R.id.text_copy, R.id.text_remove, R.id.text_each_position, R.id.move_button,
                R.id.spacing_button, R.id.text_align, R.id.text_color_style, R.id.text_my_style, R.id.text_default_color,
                R.id.text_under_line, R.id.text_new_line, R.id.edit_button, R.id.text_blur, R.id.text_three_d,
                R.id.lock_button, R.id.text_bring_forward, R.id.text_send_backward, R.id.text_bring_to_front,
                R.id.text_send_to_back, R.id.text_move_multiple, R.id.text_eraser, R.id.text_texture,
                R.id.text_flip_hor, R.id.text_flip_vert};
        for (int id : buttons) {
            toolbar.findViewById(id).performClick();
        }
        // assertArrayEquals compares the lengths as well as each position, so a missing, extra or
        // reordered report fails the test.
        assertArrayEquals(LayoutParamsFactory.EffectType.values(), received.toArray());
    }
}
