/*
 * Describes a save in canvas mode by adding a pixel size and a CanvasSize to the values
 * SaveRequest holds, all fixed once at construction and read back through getters.
 */
package app.photo;

import android.graphics.Bitmap;
import android.net.Uri;

import jp.gr.java_conf.k_independent.picture_plus.image.MaskData;

import app.overlay.ImageState;

public final class CanvasSaveRequest extends SaveRequest {
  private int quality;

  @Override
  public int getQuality() {
    return quality;
  }

  public final int getPixelSize() {
    return pixelSize;
  }

  public final CanvasSize getCanvasSize() {
    return canvasSize;
  }

  /**
   * Passes the four shared values up to SaveRequest first, then keeps the two canvas-only values.
   */
  public CanvasSaveRequest(Uri imageUri, ImageState imageManager, Bitmap.CompressFormat compressFormat, MaskData mainMaskData, int pixelSize, CanvasSize canvasSaveSize) {
    super(imageUri, imageManager, compressFormat, mainMaskData);
    this.pixelSize = pixelSize;
    this.canvasSize = canvasSaveSize;
  }

  private final int pixelSize;

  private final CanvasSize canvasSize;
}
