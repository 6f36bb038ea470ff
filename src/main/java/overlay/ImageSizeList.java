package overlay;

// The reference width of each placed image, in pixels: export scales an image's blur by the output width over it.
public interface ImageSizeList {
    float getWidth(int index);
}
