package app.util;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.List;

// Conversions between lists and the arrays/paths that the models store, and the new place of a moved layer.
public final class IndexListConverter {
    private IndexListConverter() {
    }

    // The list is drawn from index 0 up: backward moves towards 0, stepwise by one place, else to the end.
    public static int destinationIndex(List<?> list, int index, boolean backward, boolean stepwise) {
        if (backward) {
            return stepwise ? Math.max(0, index - 1) : 0;
        }
        return stepwise ? Math.min(list.size() - 1, index + 1) : list.size() - 1;
    }

    public static float[] toFloatArray(List<Float> list) {
        float[] result = new float[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    public static int[] toIntArray(List<Integer> list) {
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    // Interleaved x, y.
    public static float[] toFloats(List<PointF> points) {
        float[] result = new float[points.size() * 2];
        for (int i = 0; i < points.size(); i++) {
            result[i * 2] = points.get(i).x;
            result[i * 2 + 1] = points.get(i).y;
        }
        return result;
    }

    // The same smoothed stroke that the touch handlers draw: quadratic segments through the midpoints.
    public static Path toPath(List<PointF> points) {
        Path path = new Path();
        if (points.isEmpty()) {
            return path;
        }
        PointF last = points.get(0);
        path.moveTo(last.x, last.y);
        for (int i = 1; i < points.size(); i++) {
            PointF p = points.get(i);
            path.quadTo(last.x, last.y, (last.x + p.x) * 0.5f, (last.y + p.y) * 0.5f);
            last = p;
        }
        return path;
    }
}
