/*
 * Static helpers for the text-screen tests, which run against Robolectric's main looper that runs
 * queued work only when idled. waitFor alternates idling the looper with short sleeps, so
 * background threads can post their results. page forces layout passes until ViewPager2 has
 * created the wanted fragment's view. The row helpers build ListView rows through the adapter,
 * since the lists here are not laid out by themselves. copyMachineFont fills font directories with
 * a real font file from the machine running the tests.
 */
package jp.gr.java_conf.k_independent.textlibrary.activity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import base.ThemeIds;
import jp.gr.java_conf.k_independent.picture_plus.R;

// What the tests of the text screen share: the intent the app sends, waiting for background work, rows.
final class TextScreens {
    /**
     * Prefix of every extra key; tests append names such as TEXT, FONT and TEXT_STYLE.
     */
    static final String KEY = "jp.gr.java_conf.k_independent.textlibrary.TextActivity.";
    /**
     * The machine running the tests must have this file, or copyMachineFont fails the test.
     */
    static final File MACHINE_FONT = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");

    private TextScreens() {
    }

    /**
     * The smallest intent the activity is opened with in these tests: a portrait orientation and
     * the default theme.
     */
    static Intent textIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), TextActivity.class)
                .putExtra(KEY + "SCREEN_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .putExtra(KEY + "THEME_NO_ACTIONBAR", ThemeIds.defaultTheme);
    }

    /**
     * Up to 300 rounds of idle plus a 10 ms sleep, about three seconds, stopping early once the
     * condition holds. The last idle and the assert run in every case, so a condition that never
     * holds fails the test. An interrupt also becomes a failure.
     */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /**
     * An exact 1080x1920 measure and layout, since fragments and RecyclerView holders are created
     * only after a layout pass.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    // Swipes the font pager to a page and returns that page's fragment.
    static <T extends Fragment> T page(TextActivity activity, int index, Class<T> type) {
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        // false skips the smooth scroll, so the page change needs no animation time.
        pager.setCurrentItem(index, false);
        // Up to 20 layout and idle rounds; a fragment counts only once its view exists, since
        // tests look inside that view.
        for (int i = 0; i < 20; i++) {
            layout(activity.getWindow().getDecorView());
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
                if (type.isInstance(fragment) && fragment.getView() != null)
                    return type.cast(fragment);
        }
        // fail throws, so the return only satisfies the compiler.
        fail("page " + index + " not shown");
        return null;
    }

    static View row(ListView list, int position) {
        // Builds a fresh row view, with no view to reuse, rather than fetching the one on screen;
        // clicks made with it still reach the list's listeners.
        return list.getAdapter().getView(position, null, list);
    }

    static void clickRow(ListView list, int position) {
        // The position is passed again as the row id.
        list.performItemClick(row(list, position), position, position);
    }

    /**
     * Returns the first position whose adapter item equals the name, or -1 when none does.
     */
    static int rowOf(ListView list, String item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (item.equals(list.getAdapter().getItem(i)))
                return i;
        return -1;
    }

    static RecyclerView.ViewHolder holder(RecyclerView recyclerView, int position) {
        // Lays the view out first so the holder exists; the result is null if that position was
        // not laid out.
        layout(recyclerView);
        return recyclerView.findViewHolderForAdapterPosition(position);
    }

    /**
     * Depth-first search for the first visible view of the type. A matching view that is hidden is
     * not returned, but its children are still searched.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE)
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    static void copyMachineFont(File target) throws IOException {
        assertTrue("a Debian font is needed: " + MACHINE_FONT, MACHINE_FONT.isFile());
        // Files.copy throws if the target already exists, so each test must use a fresh target.
        target.getParentFile().mkdirs();
        Files.copy(MACHINE_FONT.toPath(), target.toPath());
    }
}
