/*
 * Owns one dash wrapper and one discrete wrapper for the same styled text, and uses an effect-type
 * code to pick which one draws and which paint the color and stroke-width accessors touch. The
 * preset setters act only once text has been set: they switch the type, load a pattern into the
 * matching wrapper and then rebuild both wrappers' paths from the text. Both wrappers are kept and
 * saved together, so switching back restores the other effect's last settings. The parcel and JSON
 * forms store the type code followed by the two wrappers, and the readers expect the writers'
 * order or keys.
 */
package app.underline;

import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;

import java.io.IOException;

public final class UnderLineStyle implements Parcelable {
    public static final Companion Companion = new Companion(null);
    public static final Parcelable.Creator<UnderLineStyle> CREATOR = new Parcelable.Creator<UnderLineStyle>() {
        @Override
        public UnderLineStyle createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new UnderLineStyle(parcel, null);
        }

        @Override
        public UnderLineStyle[] newArray(int size) {
            return new UnderLineStyle[size];
        }
    };
    /**
     * Source of the underline geometry; while it is null, updatePaths and every preset setter do
     * nothing.
     */
    private StyledText text;
    // 0 = dash effect, 1 = discrete effect
    private int effectType;
    /**
     * Both wrappers live as long as the object, so the inactive one keeps its settings.
     */
    private DashEffectWrapper dashEffect = new DashEffectWrapper();
    private DiscreteEffectWrapper discreteEffect = new DiscreteEffectWrapper();

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public /* synthetic */ UnderLineStyle(Parcel parcel, DefaultConstructorMarker defaultConstructorMarker) {
        this(parcel);
    }

    public final void writeJson(JsonWriter jsonWriter) throws IOException {
        Intrinsics.checkNotNullParameter(jsonWriter, "jsonWriter");
        jsonWriter.beginObject();
        jsonWriter.name("currentPathEffectWrapper");
        // The type code is stored as a plain number under the key that readJson looks for.
        jsonWriter.value(Integer.valueOf(effectType));
        jsonWriter.name("DashPathEffectWrapper");
        dashEffect.writeJson(jsonWriter);
        jsonWriter.name("DiscretePathEffectWrapper");
        discreteEffect.writeJson(jsonWriter);
        jsonWriter.endObject();
    }

    public final void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        // Any code other than 0 or 1 draws nothing.
        int effectType = this.effectType;
        if (effectType != 0) {
            if (effectType == 1) {
                discreteEffect.draw(canvas);
            }
        } else {
            dashEffect.draw(canvas);
        }
    }

    public final int getEffectType() {
        return effectType;
    }

    public final int getColor() {
        int effectType = this.effectType;
        PathEffectWrapper pathEffectWrapper;
        if (effectType != 0) {
            if (effectType != 1) {
                pathEffectWrapper = null;
            } else {
                pathEffectWrapper = discreteEffect;
            }
        } else {
            pathEffectWrapper = dashEffect;
        }
        if (pathEffectWrapper != null) {
            return pathEffectWrapper.getUnderLinePath().getPaint().getColor();
        }
        // Returned when the type code matches neither wrapper.
        return -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final float getStrokeWidth() {
        int effectType = this.effectType;
        PathEffectWrapper pathEffectWrapper;
        if (effectType != 0) {
            if (effectType != 1) {
                pathEffectWrapper = null;
            } else {
                pathEffectWrapper = discreteEffect;
            }
        } else {
            pathEffectWrapper = dashEffect;
        }
        if (pathEffectWrapper != null) {
            return pathEffectWrapper.getUnderLinePath().getPaint().getStrokeWidth();
        }
        // Zero is returned when the type code matches neither wrapper.
        return 0.0f;
    }

    public final void updatePaths() {
        StyledText styledText = text;
        if (styledText != null) {
            // Both wrappers are refreshed, not just the active one, so either can be drawn
            // straight after a type switch.
            dashEffect.update(styledText);
            discreteEffect.update(text);
        }
    }

    public final void readJson(JsonReader jsonReader) throws IOException {
        Intrinsics.checkNotNullParameter(jsonReader, "jsonReader");
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String key = jsonReader.nextName();
            if (key != null) {
                // The hash comparison is a quick pre-check; equals then confirms the exact key, so
                // a name with a colliding hash still falls through to skipValue.
                int hashCode = key.hashCode();
                if (hashCode != -1146842101) {
                    if (hashCode != -250357884) {
                        if (hashCode == 352133412 && key.equals("currentPathEffectWrapper")) {
                            setEffectType(jsonReader.nextInt());
                            continue;
                        }
                    } else if (key.equals("DiscretePathEffectWrapper")) {
                        discreteEffect.readJson(jsonReader);
                        // The wrapper's readJson only stores values, so the effect is rebuilt here
                        // to put them on the paint.
                        discreteEffect.applyPathEffect();
                        continue;
                    }
                } else if (key.equals("DashPathEffectWrapper")) {
                    dashEffect.readJson(jsonReader);
                    dashEffect.applyPathEffect();
                    continue;
                }
            }
            jsonReader.skipValue();
        }
        jsonReader.endObject();
    }

    public final void copyFrom(UnderLineStyle underLineStyle) {
        Intrinsics.checkNotNullParameter(underLineStyle, "underLine");
        // The type is set before the wrappers are copied; the text itself is not copied, and paths
        // are rebuilt only if this style already has text.
        setEffectType(underLineStyle.effectType);
        dashEffect.copyFrom(underLineStyle.dashEffect);
        discreteEffect.copyFrom(underLineStyle.discreteEffect);
        if (text != null) {
            updatePaths();
        }
    }

    public final void setText(StyledText styledText) {
        text = styledText;
    }

    public final void setEffectType(int effectType) {
        (effectType == 0 ? dashEffect : discreteEffect).applyPathEffect();
        this.effectType = effectType;
    }

    /**
     * The same sequence as the other dash presets: select dash, load the pattern, set single-line
     * mode, then rebuild the paths so the new pattern reaches them.
     */
    public final void setDashDotted(boolean isSingleLine) {
        if (text != null) {
            setEffectType(0);
            dashEffect.applyDashDotted();
            dashEffect.setSingleLine(isSingleLine);
            updatePaths();
        }
    }

    public final void setDashed(boolean isSingleLine) {
        if (text != null) {
            setEffectType(0);
            dashEffect.applyDashed();
            dashEffect.setSingleLine(isSingleLine);
            updatePaths();
        }
    }

    // level 0..7 selects the discrete effect scale 1..8
    public final void setDiscreteLevel(int level) {
        if (text != null) {
            // The type switch and single-line mode happen even for an out-of-range level, which
            // leaves the discrete values unchanged and skips the path rebuild below.
            setEffectType(1);
            discreteEffect.setSingleLine(true);
            switch (level) {
                case 0:
                    discreteEffect.applyScale1();
                    break;
                case 1:
                    discreteEffect.applyScale2();
                    break;
                case 2:
                    discreteEffect.applyScale3();
                    break;
                case 3:
                    discreteEffect.applyScale4();
                    break;
                case 4:
                    discreteEffect.applyScale5();
                    break;
                case 5:
                    discreteEffect.applyScale6();
                    break;
                case 6:
                    discreteEffect.applyScale7();
                    break;
                case 7:
                    discreteEffect.applyScale8();
                    break;
                default:
                    break;
            }
            // Paths are rebuilt only when a case above actually changed the discrete values.
            if (level >= 0 && level < 8) {
                updatePaths();
            }
        }
    }

    public final void setShortDash(boolean isSingleLine) {
        if (text != null) {
            setEffectType(0);
            dashEffect.applyShortDash();
            dashEffect.setSingleLine(isSingleLine);
            updatePaths();
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "dest");
        // The write order is type code, dash wrapper, then discrete wrapper; the parcel
        // constructor reads in exactly this order.
        parcel.writeInt(effectType);
        dashEffect.writeToParcel(parcel, 0);
        discreteEffect.writeToParcel(parcel, 0);
    }

    public final void setSolid(boolean isSingleLine) {
        if (text != null) {
            setEffectType(0);
            dashEffect.applySolid();
            dashEffect.setSingleLine(isSingleLine);
            updatePaths();
        }
    }

    public final void setColor(int color) {
        int effectType = this.effectType;
        PathEffectWrapper pathEffectWrapper;
        if (effectType != 0) {
            if (effectType != 1) {
                pathEffectWrapper = null;
            } else {
                pathEffectWrapper = discreteEffect;
            }
        } else {
            pathEffectWrapper = dashEffect;
        }
        if (pathEffectWrapper != null) {
            // Only the active wrapper's paint changes; the other wrapper keeps its own color.
            pathEffectWrapper.getUnderLinePath().getPaint().setColor(color);
        }
    }

    public final void setStrokeWidth(float strokeWidth) {
        int effectType = this.effectType;
        PathEffectWrapper pathEffectWrapper;
        if (effectType != 0) {
            if (effectType != 1) {
                pathEffectWrapper = null;
            } else {
                pathEffectWrapper = discreteEffect;
            }
        } else {
            pathEffectWrapper = dashEffect;
        }
        if (pathEffectWrapper != null) {
            // Like setColor, this leaves the inactive wrapper's stroke width as it was.
            pathEffectWrapper.getUnderLinePath().getPaint().setStrokeWidth(strokeWidth);
        }
    }

    public UnderLineStyle() {
    }

    private UnderLineStyle(Parcel parcel) {
        // The type code is read first because it is written first. The effect applied here is on
        // the default wrappers, which the next two lines replace with parcelled ones that apply
        // their own effects.
        setEffectType(parcel.readInt());
        dashEffect = DashEffectWrapper.CREATOR.createFromParcel(parcel);
        discreteEffect = DiscreteEffectWrapper.CREATOR.createFromParcel(parcel);
    }
}
