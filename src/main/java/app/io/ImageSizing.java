package app.io;

import android.content.Context;
import android.graphics.Point;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Opens project files (JSON, UTF-8) for reading and writing, and the Gson that reads the older parts of them;
 * also the decode size of a picture for its view.
 */
public final class ImageSizing {
    private ImageSizing() {
    }

    public static JsonReader openReader(Context context, String fileFullPath) throws FileNotFoundException {
        JsonReader reader = new JsonReader(new InputStreamReader(new FileInputStream(fileFullPath), StandardCharsets.UTF_8));
        // a mask position is Infinity while no mask is loaded (MaskImageView.getMaskX)
        reader.setLenient(true);
        return reader;
    }

    public static JsonWriter openWriter(Context context, String fileFullPath) throws FileNotFoundException {
        JsonWriter writer = new JsonWriter(new OutputStreamWriter(new FileOutputStream(fileFullPath), StandardCharsets.UTF_8));
        writer.setLenient(true);
        return writer;
    }

    public static Gson createGson() {
        return new GsonBuilder().create();
    }

    // The size to decode a picture for a view of viewSize: width and height trade places for a picture turned by 90 or 270 degrees
    public static Point calculate(Point viewSize, int angle) {
        if (angle % 180 != 0) {
            return new Point(viewSize.y, viewSize.x);
        }
        return new Point(viewSize.x, viewSize.y);
    }
}
