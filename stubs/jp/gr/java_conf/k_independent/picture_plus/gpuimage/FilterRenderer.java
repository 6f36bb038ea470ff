// Stand-in for GPUImage's offscreen renderer (jp.co.cyberagent.android.gpuimage.GPUImageRenderer), which needs
// EGL/OpenGL that Robolectric does not have. It holds the filter group and the input picture; it draws nothing.
package jp.gr.java_conf.k_independent.picture_plus.gpuimage;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

public class FilterRenderer {
    private final GPUImageFilterGroup filter;
    private Bitmap input;
    private RotationMode rotation = RotationMode.NORMAL;
    private boolean flipHorizontal;
    private boolean flipVertical;

    public FilterRenderer(GPUImageFilterGroup filter) {
        this.filter = filter;
    }

    public void setRotation(RotationMode rotation, boolean flipHorizontal, boolean flipVertical) {
        this.rotation = rotation;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
    }

    public void setInput(Bitmap bitmap) {
        input = bitmap;
    }

    Bitmap getInput() {
        return input;
    }

    public void release() {
        input = null;
    }
}
