/*
 * Writes a Path as a JSON string of its straight-line approximation, for PathDeserializer to read
 * back.
 */
package jp.gr.java_conf.k_independent.textlibrary.gson;

import android.graphics.Path;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

// Gson writers for graphics types.
public final class GsonSerializer {
    private GsonSerializer() {
    }

    // A Path as a JSON object string {"points":[fraction, x, y, ...]} of its line approximation.
    public static final class PathSerializer implements JsonSerializer<Path> {
        @Override
        public JsonElement serialize(Path src, Type typeOfSrc, JsonSerializationContext context) {
            JsonArray points = new JsonArray();
            // approximate returns fraction, x, y triples within 0.5 px of the path, so curves are
            // saved as short straight segments.
            for (float value : src.approximate(0.5f)) {
                points.add(value);
            }
            JsonObject object = new JsonObject();
            object.add("points", points);
            // The object is wrapped as a string primitive, so the field holds escaped JSON text
            // rather than a nested object.
            return new JsonPrimitive(object.toString());
        }
    }
}
