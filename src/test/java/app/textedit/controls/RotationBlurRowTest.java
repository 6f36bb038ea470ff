/*
 * Robolectric test for RotationBlurRow, a control row built from a RowListeners bundle holding a
 * click listener, a spinner selection listener and a seek bar listener. It checks three things.
 * The decrement button moves the seek bar and reports as a user change, the extra button calls the
 * click listener, and the blur spinner lists four styles.
 */
package app.textedit.controls;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.k_independent.picture_plus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RotationBlurRowTest {

    /**
     * Wraps the application in AppTheme so the row is inflated under the app's theme.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    /**
     * Records listener calls in the order they arrive, so the assertion checks both content and
     * sequence.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void buttonsReportThroughTheRowListenersAndTheSpinnerOffersTheFourBlurStyles() {
        RotationBlurRow row = new RotationBlurRow(context, new RotationBlurRow.RowListeners(
                v -> events.add("each rotation"),
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                },
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user-flagged changes are recorded. The setup call setProgress(50)
                        // is therefore ignored, and the decrement must report fromUser true for
                        // "progress 49" to appear.
                        if (fromUser) {
                            events.add("progress " + progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                }));
        // Starts at 50 so a single decrement gives the checked value 49.
        row.getSeekBar().setProgress(50);
        row.getView().findViewById(R.id.rotationDecrement).performClick();
        row.getExtraButton().performClick();
        assertEquals(List.of("progress 49", "each rotation"), events);

        SpinnerAdapter adapter = row.getBlurSpinner().getAdapter();
        List<String> styles = new ArrayList<>();
        // Collects each adapter item's toString in adapter order, which is the order the assertion
        // expects.
        for (int i = 0; i < adapter.getCount(); i++) {
            styles.add(adapter.getItem(i).toString());
        }
        assertEquals(List.of("Normal", "Inner", "Outer", "Solid"), styles);
    }
}
