// Stands in for the Pangle SDK class DurationTracker (timing).
package timing;

import android.os.SystemClock;

public class DurationTracker {
    private final long start = SystemClock.elapsedRealtime();

    public long getDuration() {
        return SystemClock.elapsedRealtime() - start;
    }
}
