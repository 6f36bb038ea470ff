package app.text.effect;

// Scaling of pictures to a given box.
public final class BitmapLoader {
    private BitmapLoader() {
    }

    // The scale that fits width x height into maxWidth x maxHeight; above 1 only when enlarging is allowed.
    public static float computeFitScale(float width, float height, float maxWidth, float maxHeight, boolean enlarge) {
        float scale = Math.min(maxWidth / width, maxHeight / height);
        return enlarge ? scale : Math.min(scale, 1f);
    }
}
