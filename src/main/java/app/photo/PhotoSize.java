/*
 * Defines five photo sizes, four with a fixed scale factor and EDIT_SIZE without one.
 * getScaledSize divides a source size by 4, 3, 2 or 1, and throws for EDIT_SIZE. getLevel numbers
 * the sizes 1 to 5, with ORIGINAL at 1 and EDIT_SIZE at 5. The shared factory's fromLevel maps
 * those numbers back to constants, and getNext uses the pair to step to the next level. getLabel
 * returns each size's localized string.
 */
package app.photo;

import kotlin.NoWhenBranchMatchedException;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import app.res.StringIds;

public enum PhotoSize {
  SMALL, MEDIUM, LARGE, ORIGINAL, EDIT_SIZE;

  private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());


  /**
   * Float division keeps fractions, e.g. a 3000x2000 source at MEDIUM gives 1000.0 by about
   * 666.67, and SMALL gives 750.0 by 500.0.
   */
  public final PointF getScaledSize(Point src) {
    Intrinsics.checkNotNullParameter(src, "src");

    switch (this) {
    case SMALL:
      return new PointF((float)src.x / 4.0F, (float)src.y / 4.0F);
    case MEDIUM:
      return new PointF((float)src.x / 3.0F, (float)src.y / 3.0F);
    case LARGE:
      return new PointF((float)src.x / 2.0F, (float)src.y / 2.0F);
    case ORIGINAL:
      return new PointF((float)src.x, (float)src.y);
    case EDIT_SIZE:
      // EDIT_SIZE has no divisor, so callers must handle it before asking for a scaled size.
      throw new UnsupportedOperationException("The size of EDIT_SIZE is not supported.");
    default:
      throw new NoWhenBranchMatchedException();
    }
  }

  public final String getLabel(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");

    String label;
    switch (this) {
    case SMALL:
      label = context.getString(StringIds.photoSizeSmall);
      Intrinsics.checkNotNullExpressionValue(label, "getString(...)");
      break;
    case MEDIUM:
      label = context.getString(StringIds.photoSizeMedium);
      Intrinsics.checkNotNullExpressionValue(label, "getString(...)");
      break;
    case LARGE:
      label = context.getString(StringIds.photoSizeLarge);
      Intrinsics.checkNotNullExpressionValue(label, "getString(...)");
      break;
    case ORIGINAL:
      label = context.getString(StringIds.photoSizeOriginal);
      Intrinsics.checkNotNullExpressionValue(label, "getString(...)");
      break;
    case EDIT_SIZE:
      label = context.getString(StringIds.photoSizeEditSize);
      Intrinsics.checkNotNullExpressionValue(label, "getString(...)");
      break;
    default:
      throw new NoWhenBranchMatchedException();
    }

    return label;
  }

  /**
   * Levels 1 to 4 run from the largest fixed scale down to the smallest, with EDIT_SIZE last; they
   * must stay the exact inverse of fromLevel, or getNext breaks.
   */
  public final int getLevel() {
    switch (this) {
    case SMALL:
      return 4;
    case MEDIUM:
      return 3;
    case LARGE:
      return 2;
    case ORIGINAL:
      return 1;
    case EDIT_SIZE:
      return 5;
    default:
      throw new NoWhenBranchMatchedException();
    }
  }

  /**
   * Adds one to the level, e.g. LARGE (2) gives 3, which is MEDIUM, and SMALL (4) gives EDIT_SIZE
   * (5). EDIT_SIZE gives 6, which is caught here and returns null rather than reaching fromLevel,
   * which would throw.
   */
  public final PhotoSize getNext() {
    int nextLevel = this.getLevel() + 1;
    if (nextLevel > EDIT_SIZE.getLevel()) {
      return null;
    } else {
      return PhotoSize.factory.fromLevel(nextLevel);
    }
  }

  public static final class PhotoSizeLookup {
    // Synthetic constructor used by the Kotlin companion object
    public PhotoSizeLookup(DefaultConstructorMarker marker) {
      this();
    }

    private PhotoSizeLookup() {
    }

    /**
     * Reverses getLevel; any int outside 1 to 5 throws IllegalArgumentException.
     */
    public final PhotoSize fromLevel(int level) {
      switch (level) {
        case 1:
          return ORIGINAL;
        case 2:
          return LARGE;
        case 3:
          return MEDIUM;
        case 4:
          return SMALL;
        case 5:
          return EDIT_SIZE;
        default:
          throw new IllegalArgumentException("The value is not out of range.");
      }
    }

  }

  /**
   * Shared stateless lookup that getNext calls to turn a level back into a constant.
   */
  public static final PhotoSize.PhotoSizeLookup factory = new PhotoSize.PhotoSizeLookup(null);
}
