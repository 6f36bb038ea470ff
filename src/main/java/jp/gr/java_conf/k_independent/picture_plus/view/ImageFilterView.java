/*
 * Draws one bitmap, centered and optionally mirrored, and reports confirmed single taps to a
 * listener. Every touch event goes to a GestureDetector. Its listener returns true from onDown so
 * the detector keeps tracking the gesture until it can confirm a single tap, and then
 * dispatchSingleTap is called. The drawing offsets come from PathTransforms helpers applied to the
 * bitmap and view sizes. They are computed once, on the first draw that has a bitmap.
 */
package jp.gr.java_conf.k_independent.picture_plus.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import app.overlay.PathTransforms;

public class ImageFilterView extends View {
  private OnSingleTapListener tapListener;
  private Bitmap bitmap;
  private float offsetX;
  private float offsetY;
  /**
   * Set after the first draw with a bitmap and not cleared by setImageBitmap. A later bitmap or
   * view size reuses the first offsets.
   */
  private boolean offsetComputed;
  private boolean flipHorizontal;
  private boolean flipVertical;

  private final GestureDetector gestureDetector;

  public ImageFilterView(Context context, AttributeSet attrs){
    this(context,attrs,0);
  }
  public ImageFilterView(Context context, AttributeSet attrs, int defStyle){
    super(context,attrs,defStyle);
    gestureDetector=new GestureDetector(context,new TapGestureListener(this));
  }
  private static class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final ImageFilterView owner;
    public TapGestureListener(ImageFilterView owner){
      this.owner=owner;
    }
    @Override
    public boolean onSingleTapConfirmed(@NonNull MotionEvent e) {
      owner.dispatchSingleTap();
      return true;
    }
    @Override
    public boolean onDown(@NonNull MotionEvent e) {
      return true;
    }
  }
  public void dispatchSingleTap(){
    OnSingleTapListener l=this.tapListener;
    if(l!=null) l.onTap();
  }

  @Override
  protected void onDraw(@NonNull Canvas canvas) {
    super.onDraw(canvas);
    Bitmap b=this.bitmap;
    if(b!=null && !offsetComputed){
      offsetX=PathTransforms.Companion.halfDifference(b.getWidth(), this.getWidth());
      offsetY=PathTransforms.Companion.halfDifferenceChecked(b.getHeight(), this.getHeight());
      offsetComputed=true;
    }
    if(bitmap!=null){
      canvas.translate(offsetX,offsetY);
      float sx=(flipHorizontal)?-1:1;
      float sy=(flipVertical)?-1:1;
      // The pivot is the bitmap's center after translation, so mirroring stays within the bitmap's
      // own rectangle. Example: for a bitmap 200 wide flipped horizontally, the pivot x is 100,
      // and bitmap x 0 lands at 200.
      canvas.scale(sx,sy,bitmap.getWidth()/2f,bitmap.getHeight()/2f);
      canvas.drawBitmap(this.bitmap,0,0,null);
    }
  }
  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    this.gestureDetector.onTouchEvent(ev);
    // Always returning true keeps the view receiving the rest of each gesture, which tap detection
    // needs.
    return true;
  }
  public void setFlipHor(boolean flip){
    this.flipHorizontal=flip;
    this.invalidate();
  }
  public void setFlipVert(boolean flip){
    this.flipVertical=flip;
    this.invalidate();
  }
  public void setImageBitmap(Bitmap bitmap){
    // A null bitmap is ignored, so the current image stays.
    if(bitmap==null) return;
    if(this.bitmap!=null && !this.bitmap.isRecycled()){
      // The view owns the bitmap it shows: the previous one is recycled when replaced, so callers
      // must not use it afterwards.
      this.bitmap.recycle();
    }
    this.bitmap=bitmap;
  }
  public void setOnSingleTapConfirmedListener(OnSingleTapListener listener){
    this.tapListener=listener;
  }
  public interface OnSingleTapListener {
    void onTap();
  }
}
