package menu;

// The text toolbar of the main screen; EffectType names the effects whose values its seek bar edits.
public class LayoutParamsFactory {

    public enum EffectType {
        SPACING, SCALE, ROTATE, SKEW, BLUR
    }
}
