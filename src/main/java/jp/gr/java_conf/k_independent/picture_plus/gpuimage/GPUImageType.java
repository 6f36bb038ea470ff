/*
 * Names every filter a picture can carry and builds the matching GPUImage filter object for each
 * one. createFilter switches on the constant and returns a new, unconfigured filter on every call.
 * HIGHLIGHT and SHADOW are both built on the highlight/shadow filter, but SHADOW goes through the
 * ShadowFilter subclass so that code can tell the two apart by class. ORIGINAL gets a plain
 * GPUImageFilter. GPUImageTypeUtils takes these instances to test whether they are adjustable and
 * to write seek-bar values into them.
 */
package jp.gr.java_conf.k_independent.picture_plus.gpuimage;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCGAColorspaceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHalftoneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSolarizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * The GPU filters a picture can have. The constant names are written to project files and parcels.
 * After ORIGINAL come the preset ("main") filters, in the order of the filter list (position = ordinal - 1),
 * then the adjustments of the adjust panel.
 */
public enum GPUImageType {
    ORIGINAL,
    RED,
    GRAYSCALE,
    SEPIA,
    MONOCHROME,
    INVERT,
    POSTERIZE,
    VIGNETTE,
    GAMMA,
    VIBRANCE,
    SOLARIZE,
    HAZE,
    EMBOSS,
    SKETCH,
    TOON,
    SMOOTH_TOON,
    CROSSHATCH,
    HALFTONE,
    PIXELATION,
    GAUSSIAN_BLUR,
    KUWAHARA,
    SWIRL,
    /**
     * This is the last preset, at ordinal 22. CONTRAST at ordinal 23 starts the adjustments, so
     * PRESET_COUNT is 23 - 1 = 22, counting RED through CGA_COLORSPACE.
     */
    CGA_COLORSPACE,
    /**
     * Adjustments start here, and PRESET_COUNT is derived from this constant's ordinal. Inserting
     * a constant before it shifts that count and every later preset position. Because names are
     * stored, renaming any constant makes earlier stored names stop matching it.
     */
    CONTRAST,
    SHARPEN,
    HUE,
    SATURATION,
    WHITE_BALANCE,
    EXPOSURE,
    BRIGHTNESS,
    /**
     * Shares its filter class with SHADOW; applyValue writes only the highlights of this one.
     */
    HIGHLIGHT,
    /**
     * Built as ShadowFilter, so applyValue sets its shadows instead of its highlights.
     */
    SHADOW;

    /** The number of preset filters: the ones shown in the filter list. */
    public static final int PRESET_COUNT = CONTRAST.ordinal() - 1;

    /**
     * Each call returns a fresh filter, so parameters that GPUImageTypeUtils writes into one
     * instance never reach another. No branch reads the context, which lets hasAdjustableValue
     * pass null.
     */
    public GPUImageFilter createFilter(Context context) {
        switch (this) {
            case RED:
                return new GPUImageRGBFilter();
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case SEPIA:
                return new GPUImageSepiaToneFilter();
            case MONOCHROME:
                return new GPUImageMonochromeFilter();
            case INVERT:
                return new GPUImageColorInvertFilter();
            case POSTERIZE:
                return new GPUImagePosterizeFilter();
            case VIGNETTE:
                return new GPUImageVignetteFilter();
            case GAMMA:
                return new GPUImageGammaFilter();
            case VIBRANCE:
                return new GPUImageVibranceFilter();
            case SOLARIZE:
                return new GPUImageSolarizeFilter();
            case HAZE:
                return new GPUImageHazeFilter();
            case EMBOSS:
                return new GPUImageEmbossFilter();
            case SKETCH:
                return new GPUImageSketchFilter();
            case TOON:
                return new GPUImageToonFilter();
            case SMOOTH_TOON:
                return new GPUImageSmoothToonFilter();
            case CROSSHATCH:
                return new GPUImageCrosshatchFilter();
            case HALFTONE:
                return new GPUImageHalftoneFilter();
            case PIXELATION:
                return new GPUImagePixelationFilter();
            case GAUSSIAN_BLUR:
                return new GPUImageGaussianBlurFilter();
            case KUWAHARA:
                return new GPUImageKuwaharaFilter();
            case SWIRL:
                return new GPUImageSwirlFilter();
            case CGA_COLORSPACE:
                return new GPUImageCGAColorspaceFilter();
            case CONTRAST:
                return new GPUImageContrastFilter();
            case SHARPEN:
                return new GPUImageSharpenFilter();
            case HUE:
                return new GPUImageHueFilter();
            case SATURATION:
                return new GPUImageSaturationFilter();
            case WHITE_BALANCE:
                return new GPUImageWhiteBalanceFilter();
            case EXPOSURE:
                return new GPUImageExposureFilter();
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter();
            // This is the plain highlight/shadow class. If SHADOW were built here, applyValue
            // would treat it as HIGHLIGHT and set its highlights.
            case HIGHLIGHT:
                return new GPUImageHighlightShadowFilter();
            // The subclass adds no members. Its distinct class is what the instanceof test in
            // GPUImageTypeUtils.applyValue tells apart from HIGHLIGHT.
            case SHADOW:
                return new ShadowFilter();
            // Only ORIGINAL reaches this branch, since every other constant has its own case. The
            // plain filter draws the picture unchanged, and isAdjustable is false for it.
            default:
                return new GPUImageFilter();
        }
    }

    /** The highlight/shadow filter used for shadows only, so that its strength goes to the shadows. */
    static final class ShadowFilter extends GPUImageHighlightShadowFilter {
    }
}
