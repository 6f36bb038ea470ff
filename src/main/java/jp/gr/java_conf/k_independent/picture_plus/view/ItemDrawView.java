/*
 * Shows one item bitmap centered on the theme background. It supports horizontal and vertical
 * mirroring and an optional color that recolors the bitmap's visible pixels. Setting a new bitmap
 * resets both flips and the centering, and each setter requests a redraw. The flip and color
 * setters only act while a bitmap is set.
 */
package jp.gr.java_conf.k_independent.picture_plus.view;

import app.util.DeviceUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public final class ItemDrawView extends View {
  private Bitmap itemImageBitmap;
  private boolean flipHorizontally;
  private boolean flipVertically;
  private int itemImageBitmapColor = -1;

  private float offsetX;
  private float offsetY;
  private boolean offsetComputed;

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public final Bitmap getItemImageBitmap() {
    return this.itemImageBitmap;
  }

  public final int getItemImageBitmapColor() {
    return this.itemImageBitmapColor;
  }

  public ItemDrawView(Context context, AttributeSet attrs){
    this(context,attrs,0);
  }
  public ItemDrawView(Context context, AttributeSet attrs, int defStyle){
    super(context, attrs, defStyle);
  }
  // centers the bitmap once per bitmap
  private void computeOffset(){
    Bitmap b=this.itemImageBitmap;
    if(b!=null && !offsetComputed){
      // Example: a 300 by 200 bitmap in a 400 by 400 view gives offsets 50 and 100. A bitmap
      // larger than the view gives negative offsets, so it is cropped evenly on both sides.
      offsetX=(getWidth()-b.getWidth())/2f;
      offsetY=(getHeight()-b.getHeight())/2f;
      offsetComputed=true;

    }
  }
  @Override
  protected void onDraw(Canvas canvas) {
    Context context = this.getContext();
    // The background is repainted on every draw, so an absent bitmap leaves a plain background.
    canvas.drawColor(DeviceUtils.themeBackground(context));
    computeOffset();
    Bitmap b=this.itemImageBitmap;
    if(b!=null){
      canvas.translate(offsetX,offsetY);
      float sx=(flipHorizontally)?-1:1;
      float sy=(flipVertically)?-1:1;
      // Scaling around the bitmap's center after the translate mirrors the image in place instead
      // of moving it out of view.
      canvas.scale(sx,sy,b.getWidth()/2f,b.getHeight()/2f);
      canvas.drawBitmap(b,0,0,paint);
    }
  }
  public final boolean getFlipHorizontally() {
    return this.flipHorizontally;
  }
  public final boolean getFlipVertically() {
    return this.flipVertically;
  }
  public final void setFlipHorizontally(boolean flip) {
    if(this.itemImageBitmap!=null){
      this.flipHorizontally=flip;
      this.invalidate();
    }
  }
  public final void setFlipVertically(boolean flip) {
    if(this.itemImageBitmap!=null){
      this.flipVertically=flip;
      this.invalidate();
    }
  }
  public final void setItemImageBitmap(Bitmap bitmap) {
    // The bitmap is assigned before the flip resets because those setters only act when a bitmap
    // is present. With a null bitmap, the flags keep their old values.
    this.itemImageBitmap=bitmap;
    this.setFlipHorizontally(false);
    this.setFlipVertically(false);
    // Clearing the flag makes the next draw center the new bitmap.
    this.offsetComputed=false;
    this.invalidate();
  }

  public final void setItemImageBitmapColor(int color) {
    if(this.itemImageBitmap!=null){
      if(Color.alpha(color)==0){
        // Fully transparent colors remove the filter, which shows the bitmap's own colors again.
        // The color is still recorded below.
        paint.setColorFilter(null);
      }else{
        // replaces the bitmap's color with the given one, keeping its alpha scaled by the color's alpha
        paint.setColorFilter(new ColorMatrixColorFilter(new float[]{
          0,0,0,0,Color.red(color),
          0,0,0,0,Color.green(color),
          0,0,0,0,Color.blue(color),
          0,0,0,Color.alpha(color)/255f,0
        }));
      }
      // Example of the matrix above: color 0x80FF0000 makes every pixel pure red, with about half
      // its original alpha, since 128 / 255 is about 0.5.
      this.itemImageBitmapColor=color;
      this.invalidate();
    }
  }
}
