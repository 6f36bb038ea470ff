/*
 * Robolectric tests of FreeHandReward, the panel offering free-hand drawing in return for a
 * reward. The panel stays hidden until a listener is set. Watch calls onReward, and the listener
 * marks the reward used, which makes it available; Close calls onClose and hides the panel.
 * Availability is read from a time stored in the default shared preferences under KEY, which the
 * second test writes directly.
 */
package jp.gr.java_conf.k_independent.picture_plus.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.k_independent.picture_plus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FreeHandRewardTest {

    /**
     * Must match the preference key the panel uses, since the second test writes the reward time
     * under it.
     */
    private static final String KEY = "k_independent.java_conf.gr.jp.custom_crop.RewardFreeHand.KEY_DURATION";
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void watchAsksForTheRewardWhichThenUnlocksFreeHandAndCloseHidesThePanel() {
        List<String> events = new ArrayList<>();
        FreeHandReward panel = new FreeHandReward(context, null);
        assertEquals(View.GONE, panel.getVisibility());
        // With no stored time, no reward is available.
        assertFalse(panel.isRewardAvailable());

        panel.setListener(new FreeHandReward.RewardListener() {
            @Override
            public void onReward() {
                events.add("reward");
                // Marking the reward used from the callback is what makes isRewardAvailable true
                // afterwards.
                panel.markRewardUsed();
            }

            @Override
            public void onClose() {
                events.add("close");
            }
        });
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.findViewById(R.id.freeHandRewardWatch).performClick();
        assertTrue(panel.isRewardAvailable());
        panel.findViewById(R.id.freeHandRewardClose).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(List.of("reward", "close"), events);
    }

    @Test
    public void theRewardLastsOneDay() {
        FreeHandReward panel = new FreeHandReward(context, null);
        long now = System.currentTimeMillis();
        // 86,000,000 ms is just under a day of 86,400,000 ms, so the reward is still available.
        // 86,500,000 ms is just over, so the reward has expired.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(KEY, now - 86_000_000L).apply();
        assertTrue(panel.isRewardAvailable());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(KEY, now - 86_500_000L).apply();
        assertFalse(panel.isRewardAvailable());
    }
}
