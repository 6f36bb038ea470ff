/*
 * Captures the generic type ArrayList<Path> so Gson keeps its element type.
 */
package app.underline;

import com.google.gson.reflect.TypeToken;

import android.graphics.Path;

import java.util.ArrayList;

public final class PathListType extends TypeToken<ArrayList<Path>> {
    PathListType() {}
}
