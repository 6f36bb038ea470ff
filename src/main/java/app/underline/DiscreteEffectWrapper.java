/*
 * Holds the segment length and deviation of a jittered line, builds a DiscretePathEffect from them
 * and sets it on the paint of the inherited underline path. Eight preset levels scale fixed
 * per-density units by 1 through 8 and rebuild the effect at once, whereas readJson and copyFrom
 * only store values. The parcel and JSON forms carry the two floats plus the nested underline
 * path, in matching order or keys.
 */
package app.underline;

import display.DisplayScale;

import android.graphics.DiscretePathEffect;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;

public final class DiscreteEffectWrapper extends PathEffectWrapper implements Parcelable {
  public static final Companion Companion = new Companion(null);

  public static final Parcelable.Creator<DiscreteEffectWrapper> CREATOR = new Parcelable.Creator<DiscreteEffectWrapper>() {
    @Override
    public DiscreteEffectWrapper createFromParcel(Parcel parcel) {
      Intrinsics.checkNotNullParameter(parcel, "parcel");
      return new DiscreteEffectWrapper(parcel, null);
    }

    @Override
    public DiscreteEffectWrapper[] newArray(int size) {
      return new DiscreteEffectWrapper[size];
    }
  };

  /**
   * These start at the level-1 values, so a new wrapper already has a usable effect before any
   * preset runs.
   */
  private float segmentLength = DisplayScale.getDensity() * 2;
  private float deviation = DisplayScale.getDensity() * 1;
  private DiscretePathEffect pathEffect = new DiscretePathEffect(segmentLength, deviation);
  /**
   * Per-density base units that every preset multiplies; if the density is 3 they are 6 and 3
   * pixels.
   */
  private final float unitSegmentLength = DisplayScale.getDensity() * 2;
  private final float unitDeviation = DisplayScale.getDensity() * 1;

  public static final class Companion {
    private Companion() {
    }

    public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }
  }

  public DiscreteEffectWrapper() {
  }

  /**
   * Field initializers have already run here, so an initial effect exists; the reads replace its
   * inputs in the order writeToParcel wrote them, and the path is set before applyPathEffect so
   * the effect lands on the new path's paint.
   */
  private DiscreteEffectWrapper(Parcel parcel) {
    segmentLength = parcel.readFloat();
    deviation = parcel.readFloat();
    super.setUnderLinePath(UnderLinePath.CREATOR.createFromParcel(parcel));
    applyPathEffect();
  }

  public /* synthetic */ DiscreteEffectWrapper(Parcel parcel, DefaultConstructorMarker defaultConstructorMarker) {
    this(parcel);
  }

  public final void applyScale8() {
    // If the density is 3, this gives 48-pixel segments with up to 24 pixels of deviation.
    segmentLength = unitSegmentLength * 8;
    deviation = unitDeviation * 8;
    applyPathEffect();
  }

  public final void writeJson(JsonWriter jsonWriter) throws IOException {
    Intrinsics.checkNotNullParameter(jsonWriter, "jsonWriter");
    jsonWriter.beginObject();
    jsonWriter.name("UnderLinePath");
    super.getUnderLinePath().writeJson(jsonWriter);
    // The floats are boxed and written as JSON numbers; readJson reads them back with nextDouble
    // and narrows them to float.
    jsonWriter.name("segmentLength").value(Float.valueOf(segmentLength));
    jsonWriter.name("deviation").value(Float.valueOf(deviation));
    jsonWriter.endObject();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void applyPathEffect() {
    // The effect is remade from the current fields and replaces whatever effect the underline
    // paint held.
    pathEffect = new DiscretePathEffect(segmentLength, deviation);
    super.getUnderLinePath().getPaint().setPathEffect(pathEffect);
  }

  public final void readJson(JsonReader jsonReader) throws IOException {
    Intrinsics.checkNotNullParameter(jsonReader, "jsonReader");
    jsonReader.beginObject();
    while (jsonReader.hasNext()) {
      String key = jsonReader.nextName();
      if (key != null) {
        switch (key) {
          case "deviation":
            // Keys may come in any order; each known key consumes its value here and continues the
            // loop.
            deviation = (float) jsonReader.nextDouble();
            continue;
          case "segmentLength":
            segmentLength = (float) jsonReader.nextDouble();
            continue;
          case "UnderLinePath":
            super.getUnderLinePath().readJson(jsonReader);
            continue;
          default:
            break;
        }
      }
      // Unrecognised names fall through to here so their values are skipped.
      jsonReader.skipValue();
    }
    jsonReader.endObject();
  }

  public final void copyFrom(DiscreteEffectWrapper source) {
    Intrinsics.checkNotNullParameter(source, "discretePathEffectWrapper");
    // The base part is copied first, then the two effect values; this method makes no
    // applyPathEffect call itself.
    super.copyFrom(source);
    segmentLength = source.segmentLength;
    deviation = source.deviation;
  }

  public final void applyScale1() {
    // Scale 1 uses the base units unchanged, for example 2 and 1 pixels at density 1.
    segmentLength = unitSegmentLength;
    deviation = unitDeviation;
    applyPathEffect();
  }

  public final void applyScale2() {
    segmentLength = unitSegmentLength * 2;
    deviation = unitDeviation * 2;
    applyPathEffect();
  }

  public final void applyScale3() {
    segmentLength = unitSegmentLength * 3;
    deviation = unitDeviation * 3;
    applyPathEffect();
  }

  public final void applyScale4() {
    segmentLength = unitSegmentLength * 4;
    deviation = unitDeviation * 4;
    applyPathEffect();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    Intrinsics.checkNotNullParameter(dest, "dest");
    // The order here (segment length, deviation, then the path) must match the parcel constructor.
    dest.writeFloat(segmentLength);
    dest.writeFloat(deviation);
    super.getUnderLinePath().writeToParcel(dest, 0);
  }

  public final void applyScale5() {
    segmentLength = unitSegmentLength * 5;
    deviation = unitDeviation * 5;
    applyPathEffect();
  }

  public final void applyScale6() {
    segmentLength = unitSegmentLength * 6;
    deviation = unitDeviation * 6;
    applyPathEffect();
  }

  public final void applyScale7() {
    segmentLength = unitSegmentLength * 7;
    deviation = unitDeviation * 7;
    applyPathEffect();
  }

}
