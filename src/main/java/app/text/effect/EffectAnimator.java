package app.text.effect;

import android.view.View;

// Short view animations: rotate to an absolute angle, fade to an alpha.
public final class EffectAnimator {
    private EffectAnimator() {
    }

    public static void rotate(View view, float degrees, long duration) {
        view.animate().rotation(degrees).setDuration(duration);
    }

    public static void fade(View view, float alpha, long duration) {
        view.animate().alpha(alpha).setDuration(duration);
    }
}
