/*
 * Reads and writes Gson JSON streams for float arrays, int arrays and blur styles, with blur
 * styles stored as the integer index from BlurStyleKt. The array readers collect values into a
 * list between beginArray and endArray, then convert that list to a primitive array. The writers
 * emit one array value per element. Each reader expects the stream to be positioned at the
 * matching token.
 */
package app.util;


import android.graphics.BlurMaskFilter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class JsonTextKt {
    public static final BlurMaskFilter.Blur readBlurStyle(JsonReader jsonReader) throws IOException {
        Intrinsics.checkNotNullParameter(jsonReader, "<this>");
        // An out-of-range number decodes to NORMAL through toBlurStyle.
        return BlurStyleKt.toBlurStyle(jsonReader.nextInt());
    }

    public static final float[] readFloatArray(JsonReader jsonReader) throws IOException {
        Intrinsics.checkNotNullParameter(jsonReader, "<this>");
        ArrayList<Float> arrayList = new ArrayList<>();
        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            // nextDouble reads each number as a double and narrows it to float, so precision
            // beyond float is lost.
            arrayList.add(Float.valueOf((float) jsonReader.nextDouble()));
        }
        // endArray consumes the closing bracket after the loop, leaving the reader positioned at
        // the next token.
        jsonReader.endArray();
        return IndexListConverter.toFloatArray(arrayList);
    }

    public static final int[] readIntArray(JsonReader jsonReader) throws IOException {
        Intrinsics.checkNotNullParameter(jsonReader, "<this>");
        ArrayList<Integer> arrayList = new ArrayList<>();
        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            arrayList.add(Integer.valueOf(jsonReader.nextInt()));
        }
        jsonReader.endArray();
        return IndexListConverter.toIntArray(arrayList);
    }

    public static final void writeFloatArray(JsonWriter jsonWriter, float[] floats) throws IOException {
        Intrinsics.checkNotNullParameter(jsonWriter, "<this>");
        Intrinsics.checkNotNullParameter(floats, "floats");
        jsonWriter.beginArray();
        for (float f : floats) {
            jsonWriter.value(Float.valueOf(f));
        }
        jsonWriter.endArray();
    }

    public static final void writeIntArray(JsonWriter jsonWriter, int[] ints) throws IOException {
        Intrinsics.checkNotNullParameter(jsonWriter, "<this>");
        Intrinsics.checkNotNullParameter(ints, "ints");
        jsonWriter.beginArray();
        for (int i : ints) {
            jsonWriter.value(Integer.valueOf(i));
        }
        jsonWriter.endArray();
    }

    public static final void writeBlurStyle(JsonWriter jsonWriter, String name, BlurMaskFilter.Blur blur) throws IOException {
        Intrinsics.checkNotNullParameter(jsonWriter, "<this>");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(blur, "blur");
        int blurTypeIndex = BlurStyleKt.blurTypeIndex(blur);
        // Writes the name and the value together, so the caller must be inside an open JSON
        // object.
        jsonWriter.name(name).value(Integer.valueOf(blurTypeIndex));
    }
}
