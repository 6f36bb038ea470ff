package jp.gr.java_conf.k_independent.picture_plus.gpuimage;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;

/**
 * The GPU filters a picture can have. The constant names are written to project files and parcels.
 */
public enum GPUImageType {
    ORIGINAL,
    RED;

    public GPUImageFilter createFilter(Context context) {
        switch (this) {
            case RED:
                return new GPUImageRGBFilter();
            default:
                return new GPUImageFilter();
        }
    }
}
