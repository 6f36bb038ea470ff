/*
 * Base for the photo and canvas save requests, keeping the image Uri, ImageState, compress format
 * and mask data, each final and set once by the constructor.
 */
package app.photo;

import android.graphics.Bitmap;
import android.net.Uri;

import jp.gr.java_conf.k_independent.picture_plus.image.MaskData;

import app.overlay.ImageState;

public abstract class SaveRequest {
  private final Uri imageUri;
  private final ImageState imageManager;
  private final Bitmap.CompressFormat compressFormat;
  /**
   * Each subclass supplies its own quality, so callers read it the same way whatever the request
   * type.
   */
  public abstract int getQuality();
  public final Bitmap.CompressFormat getCompressFormat() {
    return compressFormat;
  }

  public final ImageState getImageManager() {
    return this.imageManager;
  }

  public final Uri getImageUri() {
    return this.imageUri;
  }
  public final MaskData getMaskData() {
    return this.maskData;
  }
  private final MaskData maskData;

  /**
   * Stores each argument as given, without null checks or copying.
   */
  public SaveRequest(Uri imageUri, ImageState imageManager, Bitmap.CompressFormat compressFormat, MaskData mainMaskData) {
    this.imageUri = imageUri;
    this.imageManager = imageManager;
    this.compressFormat = compressFormat;
    this.maskData = mainMaskData;
  }
}
