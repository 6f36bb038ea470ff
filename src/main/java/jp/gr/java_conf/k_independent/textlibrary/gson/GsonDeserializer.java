/*
 * Turns the points JSON written by PathSerializer back into an android Path made of straight
 * segments.
 */
package jp.gr.java_conf.k_independent.textlibrary.gson;

import android.graphics.Path;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

// Gson readers for graphics types.
public final class GsonDeserializer {
    private GsonDeserializer() {
    }

    // Rebuilds a Path from the points that PathSerializer wrote: a repeated fraction starts a new contour.
    public static final class PathDeserializer implements JsonDeserializer<Path> {
        @Override
        public Path deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Accepts the value either as a string holding JSON, as PathSerializer writes it, or
            // as a plain JSON object.
            JsonElement element = json.isJsonPrimitive() ? JsonParser.parseString(json.getAsString()) : json;
            JsonArray points = element.getAsJsonObject().getAsJsonArray("points");
            Path path = new Path();
            float lastFraction = -1f;
            // Steps through fraction, x, y triples, ignoring a trailing incomplete triple; an
            // empty array gives an empty Path. Example: [0,0,0, 0.5,10,0, 0.5,20,20] gives
            // moveTo(0,0), lineTo(10,0), moveTo(20,20).
            for (int i = 0; i + 2 < points.size(); i += 3) {
                float fraction = points.get(i).getAsFloat();
                float x = points.get(i + 1).getAsFloat();
                float y = points.get(i + 2).getAsFloat();
                if (i == 0 || fraction == lastFraction) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
                lastFraction = fraction;
            }
            return path;
        }
    }
}
