/*
 * Defines three canvas sizes, each carrying a fixed pixel size, with MEDIUM as the default. The
 * default can be read through the static getDefault or through the shared defaults holder, which
 * forwards to it. getLabel turns a size into a localized string, and getSmaller steps one size
 * down, returning null below SMALL.
 */
package app.photo;

import android.content.Context;

import kotlin.NoWhenBranchMatchedException;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import app.res.StringIds;

public enum CanvasSize {
  SMALL(1024),
  MEDIUM(2048),
  LARGE(4096);

  private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

  /**
   * Single stateless holder instance; its getDefault gives the same result as the static
   * CanvasSize.getDefault.
   */
  public static final CanvasSizeDefaults defaults = new CanvasSizeDefaults(null);

  private final int pixelSize;

  private static final CanvasSize DEFAULT = CanvasSize.MEDIUM;

  public static final class CanvasSizeDefaults {
    // Synthetic constructor used by the Kotlin companion object
    public CanvasSizeDefaults(DefaultConstructorMarker marker) {
      this();
    }

    private CanvasSizeDefaults() {
    }

    public final CanvasSize getDefault(){
      return CanvasSize.getDefault();
    }

  }

  public static final CanvasSize getDefault(){
    return DEFAULT;
  }

  CanvasSize(int pixelSize) {
    this.pixelSize = pixelSize;
  }

  public final int getPixelSize() {
    return pixelSize;
  }

  /**
   * Each constant reads its own string resource; the default branch can only be reached if a
   * constant is added without a matching case.
   */
  public final String getLabel(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");

    String label;
    switch (this) {
      case LARGE:
        label = context.getString(StringIds.canvasSizeLarge);
        Intrinsics.checkNotNullExpressionValue(label, "getString(...)");
        break;
      case MEDIUM:
        label = context.getString(StringIds.canvasSizeMedium);
        Intrinsics.checkNotNullExpressionValue(label, "getString(...)");
        break;
      case SMALL:
        label = context.getString(StringIds.canvasSizeSmall);
        Intrinsics.checkNotNullExpressionValue(label, "getString(...)");
        break;
      default:
        throw new NoWhenBranchMatchedException();
    }

    return label;
  }

  /**
   * Walks LARGE to MEDIUM to SMALL; SMALL falls to the default branch and yields null, so a caller
   * shrinking repeatedly must stop on null.
   */
  public final CanvasSize getSmaller() {
    switch (this) {
      case LARGE:
        return MEDIUM;
      case MEDIUM:
        return SMALL;
      default:
        return null;
    }
  }

}
