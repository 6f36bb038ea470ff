/*
 * Robolectric test for the align table. With actions disabled the right-to-left button reports
 * itself disabled, yet cancel still reaches the listener. After enableActions, right-to-left is
 * delivered as well, and the listener collects the AlignActions in order.
 */
package menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ContextThemeWrapper;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.k_independent.picture_plus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlignTableViewTest {

    @Test
    public void alignButtonsWorkOnlyOnceATargetIsTapped() {
        AlignTableView table = new AlignTableView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        List<AlignTableView.AlignAction> received = new ArrayList<>();
        // Each action the table reports is appended, so the list keeps the order of the presses.
        table.setAlignTableListener(received::add);

        table.disableActions();
        assertFalse(table.findViewById(R.id.align_right_to_left).isEnabled());
        // Cancel is pressed while actions are disabled and still arrives first, so disabling
        // covers the align buttons but not cancel.
        table.findViewById(R.id.align_cancel).performClick();
        table.enableActions();
        table.findViewById(R.id.align_right_to_left).performClick();

        assertEquals(List.of(AlignTableView.AlignAction.CANCEL, AlignTableView.AlignAction.RIGHT_TO_LEFT), received);
    }
}
