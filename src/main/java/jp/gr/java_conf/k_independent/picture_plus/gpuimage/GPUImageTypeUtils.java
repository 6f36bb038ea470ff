package jp.gr.java_conf.k_independent.picture_plus.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;

/**
 * Maps a filter's seek bar value (0-100) to the filter's parameter.
 */
public final class GPUImageTypeUtils {
    private final GPUImageFilter filter;

    public GPUImageTypeUtils(GPUImageFilter filter) {
        this.filter = filter;
    }

    public static int defaultValue(GPUImageType type) {
        switch (type) {
            case RED:
                return 50;
            default:
                return 0;
        }
    }

    public boolean isAdjustable() {
        return filter instanceof GPUImageRGBFilter;
    }

    public void applyValue(int value) {
        if (filter instanceof GPUImageRGBFilter) {
            // The stronger the value, the less green and blue are left beside red
            float rest = 1.0f - value / 100.0f;
            ((GPUImageRGBFilter) filter).setGreen(rest);
            ((GPUImageRGBFilter) filter).setBlue(rest);
        }
    }
}
