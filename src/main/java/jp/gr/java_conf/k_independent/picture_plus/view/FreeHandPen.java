/*
 * Previews a freehand pen by drawing one short horizontal stroke with the current color, stroke
 * width and blur. The constructor restores these four settings from PreferenceStore, using
 * defaults for absent or wrongly typed entries, and configures the Paint to match. Each setter
 * updates the Paint, saves the value under the same key the constructor reads, and then stores it
 * in its field. The next construction therefore starts from the last settings chosen.
 */
package jp.gr.java_conf.k_independent.picture_plus.view;

import app.util.FloatRoundingKt;
import app.util.PreferenceStore;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import jp.gr.java_conf.k_independent.picture_plus.application.PicturePlus;

public final class FreeHandPen extends View {
  public static final Companion Companion = new Companion();
  /**
   * Default width scales with screen density: 10 pixels per density unit, passed through
   * FloatRoundingKt.truncate.
   */
  private static final float defaultStrokeWidth = FloatRoundingKt.truncate(10.0F * PicturePlus.getDensity(),1);
  private static final float defaultBlurRadius = FloatRoundingKt.truncate(5.0F * PicturePlus.getDensity(),1);
  private final Path path = new Path();
  private final Paint paint = new Paint(1);
  private int color;
  private float strokeWidth;
  private BlurMaskFilter.Blur blur;
  private float blurRadius;

  public final BlurMaskFilter.Blur getBlur() {
    return this.blur;
  }

  public final float getBlurRadius() {
    return this.blurRadius;
  }

  public final int getColor() {
    return this.color;
  }

  public final float getStrokeWidth() {
    return this.strokeWidth;
  }

  // draws a short sample stroke in the middle third of the view
  @Override
  protected void onDraw(Canvas canvas) {
    // Resetting first stops the path from gaining another segment on every redraw.
    this.path.reset();
    // Example: a 300 by 90 view draws from (100, 45) to (200, 45). rLineTo is relative, so the
    // segment is always one third of the width long.
    this.path.moveTo((float)this.getWidth() / 3.0F, (float)this.getHeight() / 2.0F);
    this.path.rLineTo((float)this.getWidth() / 3.0F, 0.0F);
    canvas.drawPath(this.path, this.paint);
  }

  public final void setBlur(BlurMaskFilter.Blur value) {
    // A BlurMaskFilter cannot be changed in place, so a new one is built from the stored radius
    // and the new style.
    this.paint.setMaskFilter(new BlurMaskFilter(this.blurRadius, value));
    Context context = this.getContext();
    // The enum name is saved so the constructor can rebuild the value with Blur.valueOf.
    PreferenceStore.putString(context,"jp.gr.java_conf.k_independent.picture_plus.FreeHand.BLUR",value.name());
    this.blur = value;
  }

  public final void setBlurRadius(float blurRadius) {
    // Uses the current blur style. setBlur and setBlurRadius each keep the other half of the
    // filter unchanged.
    this.paint.setMaskFilter(new BlurMaskFilter(blurRadius, this.blur));
    Context context = this.getContext();
    PreferenceStore.put(context,"jp.gr.java_conf.k_independent.picture_plus.FreeHand.BLUR_RADIUS",blurRadius);
    this.blurRadius = blurRadius;
  }

  public final void setColor(int color) {
    this.paint.setColor(color);
    Context context = this.getContext();
    PreferenceStore.putInt(context,"jp.gr.java_conf.k_independent.picture_plus.FreeHand.COLOR",color);
    this.color = color;
  }

  public final void setStrokeWidth(float strokeWidth) {
    this.paint.setStrokeWidth(strokeWidth);
    Context context = this.getContext();
    PreferenceStore.put(context,"jp.gr.java_conf.k_independent.picture_plus.FreeHand.STROKE_WIDTH",strokeWidth);
    this.strokeWidth = strokeWidth;
  }

  public FreeHandPen(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    Context ctx = this.getContext();
    // The color is read without a type guard, unlike the two float settings below.
    this.color = PreferenceStore.getInt(ctx,"jp.gr.java_conf.k_independent.picture_plus.FreeHand.COLOR", -16777216);
    float fallback = defaultStrokeWidth;
    float tmp;
    // a value stored with another type falls back to the default
    try {
      ctx = this.getContext();
      // fallback covers the missing key. The catch covers a key that holds a value of another
      // type.
      tmp = PreferenceStore.getFloat(ctx,"jp.gr.java_conf.k_independent.picture_plus.FreeHand.STROKE_WIDTH", fallback);
    } catch (ClassCastException e) {
      tmp = defaultStrokeWidth;
    }

    this.strokeWidth = tmp;
    ctx = this.getContext();
    String tmpString = PreferenceStore.getString(ctx,"jp.gr.java_conf.k_independent.picture_plus.FreeHand.BLUR", null);
    // With no saved name, the style starts as NORMAL. valueOf accepts only exact constant names,
    // which is what setBlur writes.
    this.blur = BlurMaskFilter.Blur.valueOf(tmpString!=null?tmpString:"NORMAL");

    fallback = defaultBlurRadius;
    try {
      ctx = this.getContext();
      tmp = PreferenceStore.getFloat(ctx,"jp.gr.java_conf.k_independent.picture_plus.FreeHand.BLUR_RADIUS", fallback);
    } catch (ClassCastException e) {
      tmp = defaultBlurRadius;
    }

    this.blurRadius = tmp;
    this.paint.setAlpha(255);
    // STROKE is needed because the preview path is a single line that encloses no area to fill.
    this.paint.setStyle(Paint.Style.STROKE);
    // Round caps and joins give the stroke rounded ends.
    this.paint.setStrokeCap(Paint.Cap.ROUND);
    this.paint.setStrokeJoin(Paint.Join.ROUND);
    this.paint.setColor(this.color);
    this.paint.setStrokeWidth(this.strokeWidth);
    // The Paint is configured directly, not through the setters, so construction does not write
    // the loaded values back to preferences.
    this.paint.setMaskFilter(new BlurMaskFilter(this.blurRadius, this.blur));
  }
  public FreeHandPen(Context context, AttributeSet attributeSet){
    this(context,attributeSet,0);
  }
  public static final class Companion {

    private Companion() {
    }
  }
}
