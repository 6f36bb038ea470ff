/*
 * Describes a save in photo mode by adding a quality, a PhotoSize and a decode size to the
 * SaveRequest fields, all set once in the constructor and read back through getters.
 */
package app.photo;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;

import jp.gr.java_conf.k_independent.picture_plus.image.MaskData;

import app.overlay.ImageState;

public final class PhotoSaveRequest extends SaveRequest {
  private final int quality;

  @Override
  public int getQuality() {
    return this.quality;
  }

  public final Point getDecodeSize() {
    return this.decodeSize;
  }

  public final PhotoSize getPhotoSize() {
    return this.photoSize;
  }

  private final PhotoSize photoSize;
  private final Point decodeSize;


  /**
   * Keeps the caller's Point object itself, so later changes to its x or y show through
   * getDecodeSize.
   */
  public PhotoSaveRequest(Uri imageUri, ImageState imageManager, Bitmap.CompressFormat compressFormat, MaskData mainMaskData, int quality, PhotoSize photoSaveSize, Point customDecodeSize) {
    super(imageUri, imageManager, compressFormat, mainMaskData);
    this.quality = quality;
    this.photoSize = photoSaveSize;
    this.decodeSize = customDecodeSize;
  }
}
