package gradient;

import geometry.GradientPoint;

// The direction of a linear gradient: an angle in degrees (0 = left to right, 90 = top to bottom),
// kept in 0..359, and the start and end points on the text box (fractions 0..1) that it gives.
public final class LinearGradientState {
    private int angle;

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = ((angle % 360) + 360) % 360;
    }

    public GradientPoint getStartPoint() {
        double rad = Math.toRadians(angle);
        return new GradientPoint((float) (0.5 - 0.5 * Math.cos(rad)), (float) (0.5 - 0.5 * Math.sin(rad)), angle);
    }

    public GradientPoint getEndPoint() {
        double rad = Math.toRadians(angle);
        return new GradientPoint((float) (0.5 + 0.5 * Math.cos(rad)), (float) (0.5 + 0.5 * Math.sin(rad)), angle);
    }
}
