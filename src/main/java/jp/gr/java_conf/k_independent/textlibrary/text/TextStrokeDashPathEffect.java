/*
 * Holds a two-value dash pattern (on length, off length) plus a phase for stroking text outlines,
 * and keeps a cached DashPathEffect matching them. Every mutator (the setters, readJson, reset,
 * copyFrom and the Parcel constructor) rebuilds that cache through updatePathEffect. When both
 * intervals equal the defaults, the cache is null. The pattern round-trips through Gson JSON as an
 * object with "intervals" and "phase", and through a Parcel.
 */
package jp.gr.java_conf.k_independent.textlibrary.text;

import android.graphics.DashPathEffect;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Arrays;

/**
 * テキストアウトラインの輪郭を破線で描画する機能を提供する。
 */
public final class TextStrokeDashPathEffect implements Parcelable {

    @NonNull
    private float[] intervals = {DEFAULT_VALUE_ON, DEFAULT_VALUE_OFF};
    private float phase;
    @Nullable
    private DashPathEffect dashPathEffect;

    /**
     * Leaves dashPathEffect null, which matches the default {0, 0} pattern without calling
     * updatePathEffect.
     */
    public TextStrokeDashPathEffect() {
    }

    /**
     * 破線パターンを管理している[DashPathEffect]オブジェクトのgetterメソッド
     *
     * @return [TextStrokeDashPathEffect]オブジェクトが管理している[DashPathEffect]オブジェクト
     */
    @Nullable
    public final DashPathEffect getDashPathEffect() {
        return dashPathEffect;
    }

    /**
     * Off パターンの長さのgetterメソッド
     *
     * @return Off パターンの長さ
     */
    public final float getOffInterval() {
        return intervals[1];
    }

    /**
     * Off パターンの長さのsetterメソッド
     *
     * @param length Off パターンの長さ
     */
    public final void setOffInterval(final float length) {
        intervals[1] = length;
        // The effect is rebuilt with the current phase, because DashPathEffect takes its values
        // only when constructed.
        updatePathEffect();
    }

    /**
     * On パターンの長さのgetterメソッド
     *
     * @return On パターンの長さ
     */
    public final float getOnInterval() {
        return intervals[0];
    }

    /**
     * On パターンの長さのsetterメソッド
     *
     * @param length On パターンの長さ
     */
    public final void setOnInterval(final float length) {
        // For example, setting the on length to 10 while off stays 0 gives {10, 0}, which differs
        // from the defaults, so a new effect is created.
        intervals[0] = length;
        updatePathEffect();
    }

    /**
     * [android.graphics.DashPathEffect]オブジェクトを設定する。
     *
     * @param reader JSON文字列リーダー
     * @throws IOException JSONフォーマットエラー
     */
    public final void readJson(@NonNull final JsonReader reader) throws IOException {
        final Gson gson = new Gson();
        reader.beginObject();
        // Keys may come in any order and unknown keys are skipped; the effect is rebuilt once,
        // after the whole object is read.
        while (reader.hasNext()) {
            final String jsonKey = reader.nextName();
            if (JSON_KEY_PHASE.equals(jsonKey)) {
                phase = (float) reader.nextDouble();
            } else if (JSON_KEY_INTERVALS.equals(jsonKey)) {
                // Replaces the array outright with whatever length the JSON holds.
                intervals = gson.fromJson(reader, float[].class);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        updatePathEffect();

    }

    /**
     * [android.graphics.DashPathEffect]オブジェクトをリセットする。
     */
    public final void reset() {
        // Only the intervals return to {0, 0}, so the effect becomes null; phase keeps its value.
        intervals = new float[]{DEFAULT_VALUE_ON, DEFAULT_VALUE_OFF};
        updatePathEffect();
    }

    /**
     * 破線パターンを管理している[android.graphics.DashPathEffect]オブジェクトを更新する。
     */
    private void updatePathEffect() {
        // Builds an effect only if at least one interval differs from 0; {0, 0} means no effect
        // object at all.
        if (intervals[0] != DEFAULT_VALUE_ON || intervals[1] != DEFAULT_VALUE_OFF) {
            dashPathEffect = new DashPathEffect(intervals, phase);
        } else {
            dashPathEffect = null;
        }
    }

    /**
     * インスタンス1の破線パターンデータをインスタンス2に設定する。
     *
     * @param src インスタンス1
     */
    public final void copyFrom(@NonNull final TextStrokeDashPathEffect src) {
        phase = src.phase;
        // Copies the array so later setter calls on either instance do not change the other's
        // pattern.
        intervals = Arrays.copyOf(src.intervals, src.intervals.length);
        // Builds its own effect object rather than sharing the source's.
        updatePathEffect();
    }

    /**
     * 破線パターンのデータをテキストデータとして文字列を構築し取得する
     *
     * @param writer JSON 文字列ライター
     * @throws IOException JSONフォーマットエラー
     */
    public final void writeJson(@NonNull final JsonWriter writer) throws IOException {
        final Gson gson = new Gson();
        writer.beginObject();
        // Gson serializes the array to JSON text, and jsonValue writes that text raw, producing
        // e.g. "intervals":[10.0,5.0].
        writer.name(JSON_KEY_INTERVALS).jsonValue(gson.toJson(intervals));
        writer.name(JSON_KEY_PHASE).value(Float.valueOf(phase));
        writer.endObject();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull final Parcel dest, final int flags) {
        // The length is written first so the Parcel constructor can size the array before
        // readFloatArray fills it; the write order here must match the read order there.
        dest.writeInt(intervals.length);
        dest.writeFloatArray(intervals);
        dest.writeFloat(phase);
    }

    private TextStrokeDashPathEffect(@NonNull final Parcel parcel) {
        final int size = parcel.readInt();
        intervals = new float[size];
        parcel.readFloatArray(intervals);
        phase = parcel.readFloat();
        updatePathEffect();
    }

    public static final float DEFAULT_VALUE_ON = 0F;
    public static final float DEFAULT_VALUE_OFF = 0F;
    public static final String JSON_KEY_INTERVALS = "intervals";
    public static final String JSON_KEY_PHASE = "phase";

    public static final Creator<TextStrokeDashPathEffect> CREATOR = new Creator<TextStrokeDashPathEffect>() {

        @NonNull
        @Override
        public TextStrokeDashPathEffect createFromParcel(@NonNull final Parcel source) {
            return new TextStrokeDashPathEffect(source);
        }

        @NonNull
        @Override
        public TextStrokeDashPathEffect[] newArray(final int size) {
            return new TextStrokeDashPathEffect[size];
        }

    };
}
