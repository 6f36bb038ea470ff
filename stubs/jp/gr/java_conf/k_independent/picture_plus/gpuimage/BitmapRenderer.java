// Stand-in for GPUImage's PixelBuffer (jp.co.cyberagent.android.gpuimage.PixelBuffer), the EGL surface the filters
// are drawn into. Without OpenGL it returns the renderer's input picture unfiltered, at the requested size.
package jp.gr.java_conf.k_independent.picture_plus.gpuimage;

import android.graphics.Bitmap;

public class BitmapRenderer {
    private final int width;
    private final int height;
    private FilterRenderer renderer;

    public BitmapRenderer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void addRenderer(FilterRenderer renderer) {
        this.renderer = renderer;
    }

    public Bitmap getOutput() {
        Bitmap input = renderer == null ? null : renderer.getInput();
        if (input == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(input, width, height, true);
    }

    public void release() {
        renderer = null;
    }
}
