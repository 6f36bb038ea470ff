// Stand-in for GPUImage's jp.co.cyberagent.android.gpuimage.util.Rotation, used by the stand-in FilterRenderer.
package jp.gr.java_conf.k_independent.picture_plus.gpuimage;

public enum RotationMode {
    NORMAL
}
