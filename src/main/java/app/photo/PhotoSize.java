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


  public final PointF getScaledSize(Point src) {
    Intrinsics.checkNotNullParameter(src, "src");

    float var10000;
    float var10001;
    switch (this) {
    case SMALL:
      var10000 = (float)src.x / 4.0F;
      var10001 = (float)src.y / 4.0F;
      break;
    case MEDIUM:
      var10000 = (float)src.x / 3.0F;
      var10001 = (float)src.y / 3.0F;
      break;
    case LARGE:
      var10000 = (float)src.x / 2.0F;
      var10001 = (float)src.y / 2.0F;
      break;
    case ORIGINAL:
      var10000 = (float)src.x;
      var10001 = (float)src.y;
      break;
    case EDIT_SIZE:
      throw new UnsupportedOperationException("The size of EDIT_SIZE is not supported.");
    default:
      throw new NoWhenBranchMatchedException();
    }

    return new PointF(var10000, var10001);
  }

  public final String getLabel(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");

    String var10000;
    switch (this) {
    case SMALL:
      var10000 = context.getString(StringIds.photoSizeSmall);
      Intrinsics.checkNotNullExpressionValue(var10000, "getString(...)");
      break;
    case MEDIUM:
      var10000 = context.getString(StringIds.photoSizeMedium);
      Intrinsics.checkNotNullExpressionValue(var10000, "getString(...)");
      break;
    case LARGE:
      var10000 = context.getString(StringIds.photoSizeLarge);
      Intrinsics.checkNotNullExpressionValue(var10000, "getString(...)");
      break;
    case ORIGINAL:
      var10000 = context.getString(StringIds.photoSizeOriginal);
      Intrinsics.checkNotNullExpressionValue(var10000, "getString(...)");
      break;
    case EDIT_SIZE:
      var10000 = context.getString(StringIds.photoSizeEditSize);
      Intrinsics.checkNotNullExpressionValue(var10000, "getString(...)");
      break;
    default:
      throw new NoWhenBranchMatchedException();
    }

    return var10000;
  }

  public final int getLevel() {
    byte var10000;
    switch (this) {
    case SMALL:
      var10000 = 4;
      break;
    case MEDIUM:
      var10000 = 3;
      break;
    case LARGE:
      var10000 = 2;
      break;
    case ORIGINAL:
      var10000 = 1;
      break;
    case EDIT_SIZE:
      var10000 = 5;
      break;
    default:
      throw new NoWhenBranchMatchedException();
    }

    return var10000;
  }

  public final PhotoSize getNext() {
    int nextLevel = this.getLevel() + 1;
    if (nextLevel > EDIT_SIZE.getLevel()) {
      return null;
    } else {
      PhotoSize nextSize = PhotoSize.factory.fromLevel(nextLevel);
      return nextSize;
    }
  }

  public static final class PhotoSizeLookup {
    // Synthetic constructor used by the Kotlin companion object
    public PhotoSizeLookup(DefaultConstructorMarker marker) {
      this();
    }

    private PhotoSizeLookup() {
    }

    public final PhotoSize fromLevel(int level) {
      PhotoSize var10000;
      switch (level) {
        case 1:
          var10000 = ORIGINAL;
          break;
        case 2:
          var10000 = LARGE;
          break;
        case 3:
          var10000 = MEDIUM;
          break;
        case 4:
          var10000 = SMALL;
          break;
        case 5:
          var10000 = EDIT_SIZE;
          break;
        default:
          throw new IllegalArgumentException("The value is not out of range.");
      }
      return var10000;
    }

  }

  public static final PhotoSize.PhotoSizeLookup factory = new PhotoSize.PhotoSizeLookup(null);
}
