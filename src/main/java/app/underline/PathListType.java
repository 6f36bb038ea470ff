package app.underline;

import K2.TypeCapture;

import android.graphics.Path;

import java.util.ArrayList;

public final class PathListType extends TypeCapture<ArrayList<Path>> {
    PathListType() {}
}
