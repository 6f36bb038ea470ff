/*
 * Holds the on/off interval pattern and phase of a dashed line, turns them into a DashPathEffect
 * and sets it on the paint of the inherited underline path. The preset methods replace the pattern
 * and rebuild the effect at once. readJson and copyFrom only change the fields and leave the paint
 * effect to a later applyPathEffect call. The parcel and JSON forms both carry the intervals, the
 * phase and the nested underline path, and each reader expects the order or keys its writer
 * produces.
 */
package app.underline;

import display.DisplayScale;

import android.graphics.DashPathEffect;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.util.Arrays;

public final class DashEffectWrapper extends PathEffectWrapper implements Parcelable {
  public static final Companion Companion = new Companion(null);

  public static final Parcelable.Creator<DashEffectWrapper> CREATOR = new Parcelable.Creator<DashEffectWrapper>() {
    @Override
    public DashEffectWrapper createFromParcel(Parcel parcel) {
      Intrinsics.checkNotNullParameter(parcel, "parcel");
      return new DashEffectWrapper(parcel, null);
    }

    @Override
    public DashEffectWrapper[] newArray(int size) {
      return new DashEffectWrapper[size];
    }
  };

  /**
   * Alternating on and off lengths in pixels; the default two slots hold zeros until a preset or a
   * read replaces them.
   */
  private float[] intervals = new float[2];
  private DashPathEffect pathEffect;
  private float phase;

  public static final class Companion {
    private Companion() {
    }

    public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }
  }

  public DashEffectWrapper() {
    pathEffect = new DashPathEffect(intervals, phase);
  }

  /**
   * The effect built here uses the default fields; applyPathEffect at the end replaces it once the
   * parcelled intervals, phase and path are in place, so it lands on the new path's paint.
   */
  private DashEffectWrapper(Parcel parcel) {
    pathEffect = new DashPathEffect(intervals, phase);
    // The explicit length written ahead of the array sizes it here, because readFloatArray fills
    // an existing array and needs the lengths to agree.
    intervals = new float[parcel.readInt()];
    parcel.readFloatArray(intervals);
    phase = parcel.readFloat();
    super.setUnderLinePath(UnderLinePath.CREATOR.createFromParcel(parcel));
    applyPathEffect();
  }

  public /* synthetic */ DashEffectWrapper(Parcel parcel, DefaultConstructorMarker defaultConstructorMarker) {
    this(parcel);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void applyPathEffect() {
    pathEffect = new DashPathEffect(intervals, phase);
    super.getUnderLinePath().getPaint().setPathEffect(pathEffect);
  }

  public final void readJson(JsonReader jsonReader) throws IOException {
    Intrinsics.checkNotNullParameter(jsonReader, "jsonReader");
    Gson gson = new Gson();
    jsonReader.beginObject();
    while (jsonReader.hasNext()) {
      String key = jsonReader.nextName();
      if (key != null) {
        switch (key) {
          case "intervals":
            // Gson reads the whole JSON array value at the reader's position, matching the raw
            // array that writeJson emits.
            intervals = (float[]) gson.fromJson(jsonReader, float[].class);
            continue;
          case "phase":
            phase = (float) jsonReader.nextDouble();
            continue;
          case "UnderLinePath":
            super.getUnderLinePath().readJson(jsonReader);
            continue;
          default:
            break;
        }
      }
      // Unknown keys fall through the switch to here, so their values are skipped and the loop
      // stays aligned on the next name.
      jsonReader.skipValue();
    }
    jsonReader.endObject();
  }

  public final void copyFrom(DashEffectWrapper source) {
    Intrinsics.checkNotNullParameter(source, "dashPathEffectWrapper");
    super.copyFrom(source);
    phase = source.phase;
    // A copy rather than the source array, so the two wrappers never share one array.
    intervals = Arrays.copyOf(source.intervals, source.intervals.length);
  }

  public final void applyDashDotted() {
    // If DisplayScale.getDensity() returns 2 this gives 60, 8, 16 and 8 pixels: a long dash, a
    // gap, a short dash and a gap, repeating every 92 pixels.
    intervals = new float[]{(DisplayScale.getDensity() * 30), (DisplayScale.getDensity() * 4), (DisplayScale.getDensity() * 8), (DisplayScale.getDensity() * 4)};
    phase = 0.0f;
    applyPathEffect();
  }

  public final void applyDashed() {
    intervals = new float[]{(DisplayScale.getDensity() * 26), (DisplayScale.getDensity() * 10)};
    phase = 0.0f;
    applyPathEffect();
  }

  public final void applyShortDash() {
    intervals = new float[]{(DisplayScale.getDensity() * 5.0f), (DisplayScale.getDensity() * 4.0f)};
    phase = 0.0f;
    applyPathEffect();
  }

  public final void applySolid() {
    intervals = new float[]{0.0f, 0.0f};
    phase = 0.0f;
    applyPathEffect();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    Intrinsics.checkNotNullParameter(dest, "dest");
    // Written before the array so the parcel constructor can size it; the order of these writes
    // must match that constructor's reads.
    dest.writeInt(intervals.length);
    dest.writeFloatArray(intervals);
    dest.writeFloat(phase);
    super.getUnderLinePath().writeToParcel(dest, 0);
  }

  public final void writeJson(JsonWriter jsonWriter) throws IOException {
    Intrinsics.checkNotNullParameter(jsonWriter, "jsonWriter");
    Gson gson = new Gson();
    jsonWriter.beginObject();
    jsonWriter.name("UnderLinePath");
    super.getUnderLinePath().writeJson(jsonWriter);
    // jsonValue inserts Gson's array text unquoted, so the field holds a real JSON array rather
    // than a string.
    jsonWriter.name("intervals").jsonValue(gson.toJson(intervals));
    jsonWriter.name("phase").value(Float.valueOf(phase));
    jsonWriter.endObject();
  }
}
