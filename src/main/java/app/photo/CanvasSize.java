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

  public final String getLabel(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");

    String var10000;
    switch (this) {
      case LARGE:
        var10000 = context.getString(StringIds.canvasSizeLarge);
        Intrinsics.checkNotNullExpressionValue(var10000, "getString(...)");
        break;
      case MEDIUM:
        var10000 = context.getString(StringIds.canvasSizeMedium);
        Intrinsics.checkNotNullExpressionValue(var10000, "getString(...)");
        break;
      case SMALL:
        var10000 = context.getString(StringIds.canvasSizeSmall);
        Intrinsics.checkNotNullExpressionValue(var10000, "getString(...)");
        break;
      default:
        throw new NoWhenBranchMatchedException();
    }

    return var10000;
  }

  public final CanvasSize getSmaller() {
    CanvasSize var10000;
    switch (this) {
      case LARGE:
        var10000 = MEDIUM;
        break;
      case MEDIUM:
        var10000 = SMALL;
        break;
      default:
        var10000 = null;
    }
    return var10000;
  }

}
