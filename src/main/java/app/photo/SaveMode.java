/*
 * Lists the two save modes, photo and canvas.
 */
package app.photo;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SaveMode {
  PHOTO,
  CANVAS;

  private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
