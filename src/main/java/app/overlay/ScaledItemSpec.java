package app.overlay;

/**
 * A placed image part together with its edit state (position, scale ...), for re-rendering the part at another size.
 */
public final class ScaledItemSpec {
    private final PartItemSpec item;
    private final OverlayItem edit;

    public ScaledItemSpec(PartItemSpec item, OverlayItem edit) {
        this.item = item;
        this.edit = edit;
    }

    public final PartItemSpec getItem() {
        return this.item;
    }

    public final float getInitialScaleX() {
        return this.edit.getScaleX();
    }

    public final float getInitialScaleY() {
        return this.edit.getScaleY();
    }

    // True when the part is scaled the same way in both directions.
    public final boolean hasScale() {
        return this.edit.hasUniformScale();
    }

    public final float getScale() {
        return this.edit.getScaleX();
    }
}
