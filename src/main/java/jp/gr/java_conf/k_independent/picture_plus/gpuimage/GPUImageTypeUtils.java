/*
 * Converts a 0-100 seek-bar value into the parameter of one GPUImage filter. The wrapped filter is
 * tested with instanceof against the library filter classes. isAdjustable says whether any class
 * matches, and applyValue scales the value into that filter's own range and writes it into the
 * instance in place. defaultValue gives the starting seek-bar value for each GPUImageType, and
 * hasAdjustableValue checks a type by building a throwaway filter through createFilter.
 */
package jp.gr.java_conf.k_independent.picture_plus.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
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
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSolarizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Maps a filter's seek bar value (0-100) to the filter's parameter.
 */
public final class GPUImageTypeUtils {
    /**
     * This is the filter whose parameters applyValue overwrites. Only the reference is stored, so
     * changes show on the same instance the caller holds.
     */
    private final GPUImageFilter filter;

    public GPUImageTypeUtils(GPUImageFilter filter) {
        this.filter = filter;
    }

    // The value a filter starts with; for an adjustment it is the value that leaves the picture unchanged
    public static int defaultValue(GPUImageType type) {
        // Traced through applyValue, 50 gives contrast 1.0, saturation 1.0, exposure 0, brightness
        // 0 and white balance 2000 + 0.5 * 6000 = 5000. HUE, SHARPEN and SHADOW fall through to 0,
        // and HIGHLIGHT's 0 becomes highlights 1.0. ORIGINAL and types with no adjustable value
        // also get 0.
        switch (type) {
            case RED:
            case POSTERIZE:
            case VIBRANCE:
            case SOLARIZE:
            case SWIRL:
            case CONTRAST:
            case SATURATION:
            case WHITE_BALANCE:
            case EXPOSURE:
            case BRIGHTNESS:
                return 50;
            case SEPIA:
            case MONOCHROME:
                return 100;
            case VIGNETTE:
                return 60;
            case GAMMA:
                return 75;
            case HAZE:
                return 80;
            case EMBOSS:
            case SMOOTH_TOON:
                return 25;
            case TOON:
            case PIXELATION:
            case KUWAHARA:
                return 20;
            case CROSSHATCH:
                return 33;
            case HALFTONE:
                return 30;
            case GAUSSIAN_BLUR:
                return 40;
            default:
                return 0;
        }
    }

    /**
     * Answers for a type rather than an instance: it builds a new filter only to run isAdjustable
     * on it, so each call creates one filter.
     */
    public static boolean hasAdjustableValue(GPUImageType type) {
        return new GPUImageTypeUtils(type.createFilter(null)).isAdjustable();
    }

    public boolean isAdjustable() {
        // Lists the same classes that applyValue handles, so add a class to both lists or to
        // neither. instanceof also matches subclasses, so a ShadowFilter counts through
        // GPUImageHighlightShadowFilter.
        return filter instanceof GPUImageRGBFilter
                || filter instanceof GPUImageSepiaToneFilter
                || filter instanceof GPUImageMonochromeFilter
                || filter instanceof GPUImagePosterizeFilter
                || filter instanceof GPUImageVignetteFilter
                || filter instanceof GPUImageGammaFilter
                || filter instanceof GPUImageVibranceFilter
                || filter instanceof GPUImageSolarizeFilter
                || filter instanceof GPUImageHazeFilter
                || filter instanceof GPUImageEmbossFilter
                || filter instanceof GPUImageToonFilter
                || filter instanceof GPUImageSmoothToonFilter
                || filter instanceof GPUImageCrosshatchFilter
                || filter instanceof GPUImageHalftoneFilter
                || filter instanceof GPUImagePixelationFilter
                || filter instanceof GPUImageGaussianBlurFilter
                || filter instanceof GPUImageKuwaharaFilter
                || filter instanceof GPUImageSwirlFilter
                || filter instanceof GPUImageContrastFilter
                || filter instanceof GPUImageSharpenFilter
                || filter instanceof GPUImageHueFilter
                || filter instanceof GPUImageSaturationFilter
                || filter instanceof GPUImageWhiteBalanceFilter
                || filter instanceof GPUImageExposureFilter
                || filter instanceof GPUImageBrightnessFilter
                || filter instanceof GPUImageHighlightShadowFilter;
    }

    /**
     * Turns value into ratio = value / 100 and scales that into the matched filter's range.
     * Nothing is clamped, so a value outside 0-100 gives a parameter outside these ranges. For
     * 0-100: posterize levels run 2-20 (50 gives 2 + round(9) = 11), vignette start runs 0.75 down
     * to 0 (60 gives 0.3), gamma 0-2 (75 gives 1.5), haze distance -0.3 to 0.3 (80 gives 0.18),
     * pixel 1-51 (20 gives 11), white balance 2000-8000, exposure -2 to 2, brightness -0.5 to 0.5,
     * and hue 0-360.
     */
    public void applyValue(int value) {
        // Kuwahara uses integer division on value instead: 20 gives radius 1 + 2 = 3, and 0-100
        // steps through radii 1-11, one step per 10. Other examples: crosshatch 33 gives 0.01 +
        // 0.0198 = 0.0298, halftone 30 gives 0.001 + 0.009 = 0.01, Gaussian blur 40 gives 2.0,
        // emboss 25 gives 1.0, and red 50 leaves green and blue at 0.5.
        float ratio = value / 100.0f;
        // Branches are tried in order and the first match wins. The ShadowFilter test must
        // therefore stay ahead of the GPUImageHighlightShadowFilter test; if they were swapped,
        // SHADOW would set highlights to 1 - ratio instead of shadows to ratio. A filter that
        // matches no branch, such as the plain one for ORIGINAL, is left as it was.
        if (filter instanceof GPUImageRGBFilter) {
            // The stronger the value, the less green and blue are left beside red
            float rest = 1.0f - value / 100.0f;
            ((GPUImageRGBFilter) filter).setGreen(rest);
            ((GPUImageRGBFilter) filter).setBlue(rest);
        } else if (filter instanceof GPUImageSepiaToneFilter) {
            ((GPUImageSepiaToneFilter) filter).setIntensity(ratio);
        } else if (filter instanceof GPUImageMonochromeFilter) {
            ((GPUImageMonochromeFilter) filter).setIntensity(ratio);
        } else if (filter instanceof GPUImagePosterizeFilter) {
            ((GPUImagePosterizeFilter) filter).setColorLevels(2 + Math.round(ratio * 18));
        } else if (filter instanceof GPUImageVignetteFilter) {
            ((GPUImageVignetteFilter) filter).setVignetteStart(0.75f * (1.0f - ratio));
        } else if (filter instanceof GPUImageGammaFilter) {
            ((GPUImageGammaFilter) filter).setGamma(ratio * 2.0f);
        } else if (filter instanceof GPUImageVibranceFilter) {
            ((GPUImageVibranceFilter) filter).setVibrance(ratio * 1.2f);
        } else if (filter instanceof GPUImageSolarizeFilter) {
            ((GPUImageSolarizeFilter) filter).setThreshold(ratio);
        } else if (filter instanceof GPUImageHazeFilter) {
            ((GPUImageHazeFilter) filter).setDistance((ratio - 0.5f) * 0.6f);
        } else if (filter instanceof GPUImageEmbossFilter) {
            ((GPUImageEmbossFilter) filter).setIntensity(ratio * 4.0f);
        } else if (filter instanceof GPUImageToonFilter) {
            ((GPUImageToonFilter) filter).setThreshold(ratio);
        } else if (filter instanceof GPUImageSmoothToonFilter) {
            ((GPUImageSmoothToonFilter) filter).setBlurSize(ratio * 2.0f);
        } else if (filter instanceof GPUImageCrosshatchFilter) {
            ((GPUImageCrosshatchFilter) filter).setCrossHatchSpacing(0.01f + ratio * 0.06f);
        } else if (filter instanceof GPUImageHalftoneFilter) {
            ((GPUImageHalftoneFilter) filter).setFractionalWidthOfAPixel(0.001f + ratio * 0.03f);
        } else if (filter instanceof GPUImagePixelationFilter) {
            ((GPUImagePixelationFilter) filter).setPixel(1.0f + ratio * 50.0f);
        } else if (filter instanceof GPUImageGaussianBlurFilter) {
            ((GPUImageGaussianBlurFilter) filter).setBlurSize(ratio * 5.0f);
        } else if (filter instanceof GPUImageKuwaharaFilter) {
            ((GPUImageKuwaharaFilter) filter).setRadius(1 + value / 10);
        } else if (filter instanceof GPUImageSwirlFilter) {
            ((GPUImageSwirlFilter) filter).setAngle(ratio * 2.0f);
        } else if (filter instanceof GPUImageContrastFilter) {
            ((GPUImageContrastFilter) filter).setContrast(ratio * 2.0f);
        } else if (filter instanceof GPUImageSharpenFilter) {
            ((GPUImageSharpenFilter) filter).setSharpness(ratio * 4.0f);
        } else if (filter instanceof GPUImageHueFilter) {
            ((GPUImageHueFilter) filter).setHue(ratio * 360.0f);
        } else if (filter instanceof GPUImageSaturationFilter) {
            ((GPUImageSaturationFilter) filter).setSaturation(ratio * 2.0f);
        } else if (filter instanceof GPUImageWhiteBalanceFilter) {
            ((GPUImageWhiteBalanceFilter) filter).setTemperature(2000.0f + ratio * 6000.0f);
        } else if (filter instanceof GPUImageExposureFilter) {
            ((GPUImageExposureFilter) filter).setExposure((ratio - 0.5f) * 4.0f);
        } else if (filter instanceof GPUImageBrightnessFilter) {
            ((GPUImageBrightnessFilter) filter).setBrightness(ratio - 0.5f);
        } else if (filter instanceof GPUImageType.ShadowFilter) {
            ((GPUImageHighlightShadowFilter) filter).setShadows(ratio);
        } else if (filter instanceof GPUImageHighlightShadowFilter) {
            ((GPUImageHighlightShadowFilter) filter).setHighlights(1.0f - ratio);
        }
    }
}
