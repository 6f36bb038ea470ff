/*
 * Builds an icon with a square cover view and a progress bar on top of it, all inflated from one
 * layout into this FrameLayout. The constructor inflates the layout, looks up the three children,
 * and then styles them from XML attributes. After that, the public methods only toggle the
 * visibility of the cover and the progress bar. Each toggle is a no-op when its child was not
 * found.
 */
package jp.gr.java_conf.k_independent.picture_plus.view;

import app.util.DeviceUtils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.res.LayoutIds;
import app.res.ViewIds;
import jp.gr.java_conf.k_independent.picture_plus.R;

public final class CoveredImageView extends FrameLayout {
  private ImageView iconView;
  private View coverView;
  private ProgressBar progressBar;

  public CoveredImageView(Context context,AttributeSet attrs){
    this(context,attrs,0);
  }
  public CoveredImageView(Context context,AttributeSet attrs,int defStyleAttr){
    super(context,attrs,defStyleAttr);
    // ViewGroups skip their own drawing by default, so this is needed for the view's own draw pass
    // to run.
    setWillNotDraw(false);
    // Inflation must come before bindViews, because findViewById only finds children once they are
    // attached here.
    inflateLayout(context);
    bindViews();
    // Attributes are applied last, since they write into iconView and coverView found by
    // bindViews.
    applyAttributes(context,attrs);
  }
  private void bindViews(){
    iconView=findViewById(ViewIds.coveredImageIcon);
    coverView=findViewById(ViewIds.coveredImageCover);
    progressBar=findViewById(ViewIds.coveredImageProgress);
  }
  private void inflateLayout(Context context){
    LayoutInflater.from(context).inflate(LayoutIds.coveredImageView,this,true);
  }
  private void applyAttributes(Context context,AttributeSet attrs){
    TypedArray a=null;
    try{
      Resources.Theme theme=context.getTheme();
      a=theme.obtainStyledAttributes(attrs,R.styleable.CoveredImageView,0,0);
      // A missing src gives resource id 0, which setImageResource treats as no image.
      int src=a.getResourceId(R.styleable.CoveredImageView_src,0);
      // The tint is read as a color resource id and resolved through ContextCompat.getColor. When
      // the attribute is absent, DeviceUtils supplies the fallback id.
      int tint=a.getResourceId(R.styleable.CoveredImageView_tint,DeviceUtils.getDefaultTint(context));
      int size=a.getDimensionPixelSize(R.styleable.CoveredImageView_size,0);
      iconView.setImageResource(src);
      // SRC_IN keeps the icon's alpha shape but replaces every visible pixel's color with the
      // tint.
      iconView.setColorFilter(androidx.core.content.ContextCompat.getColor(context,tint),PorterDuff.Mode.SRC_IN);
      // the cover is a square of the given size
      LayoutParams params=(LayoutParams)coverView.getLayoutParams();
      // A missing size attribute gives 0, so the cover collapses to 0 by 0 pixels. The cast
      // assumes the cover's parent hands out FrameLayout.LayoutParams.
      params.width=size;
      params.height=size;
      coverView.setLayoutParams(params);
    }finally{
      if(a!=null){
        // Recycling in finally returns the TypedArray even when a lookup above throws.
        a.recycle();
      }
    }
  }
  public void hideProgress() {
    // INVISIBLE rather than GONE keeps the bar's space in the layout, so the icon does not shift.
    if(this.progressBar!=null) this.progressBar.setVisibility(INVISIBLE);
  }
  public boolean isCoverVisible() {
    return this.coverView!=null && this.coverView.getVisibility()==VISIBLE;
  }
  public void showProgress() {
    if(this.progressBar!=null) this.progressBar.setVisibility(VISIBLE);
  }
  public void setShowCover(boolean show) {
    if(coverView!=null) coverView.setVisibility(show?VISIBLE:INVISIBLE);
  }
}
