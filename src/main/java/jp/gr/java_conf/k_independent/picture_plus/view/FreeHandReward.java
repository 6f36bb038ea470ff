/*
 * Overlay that offers a freehand-drawing reward. It inflates its layout, wires a watch button and
 * a close button to a RewardListener, and starts hidden. setListener both stores the listener and
 * shows the overlay. A preference holds the time the reward was last granted: markRewardUsed
 * writes it and isRewardAvailable reads it.
 */
package jp.gr.java_conf.k_independent.picture_plus.view;

import app.util.PreferenceStore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Calendar;

import app.res.ViewIds;
import app.res.LayoutIds;

public class FreeHandReward extends RelativeLayout {
  private RewardListener listener;
  public FreeHandReward(Context context, AttributeSet attributeSet){
    this(context, attributeSet,0);
  }
  public FreeHandReward(Context context, AttributeSet attributeSet, int defStyle){
    super(context, attributeSet,defStyle);
    inflateLayout(context);
    bindClicks();
    // The overlay stays hidden until setListener is called.
    setVisibility(GONE);
  }
  private void bindClicks(){
    findViewById(ViewIds.freeHandRewardWatch).setOnClickListener(this::onRewardClick);
    findViewById(ViewIds.freeHandRewardClose).setOnClickListener(this::onCloseClick);
  }
  private void inflateLayout(Context context){
    LayoutInflater.from(context).inflate(LayoutIds.freeHandReward,this,true);
  }
  private void onRewardClick(View view){
    RewardListener listener1=this.listener;
    // The field is read once into a local, so the null check and the call use the same listener.
    if(listener1!=null) listener1.onReward();
  }
  private void onCloseClick(View view){
    if(this.listener!=null){
      // The close button does nothing without a listener. With one, the overlay hides before
      // onClose runs, so the listener sees it already gone.
      setVisibility(GONE);
      this.listener.onClose();
    }
  }
  public void hide(){
    setVisibility(GONE);
  }
  public boolean isRewardAvailable(){
    long duration=PreferenceStore.getLong(this.getContext(),"k_independent.java_conf.gr.jp.custom_crop.RewardFreeHand.KEY_DURATION",-1L);
    // -1 is the fallback for a missing key, meaning no reward was ever granted.
    if(duration==-1L){
      return false;
    }
    // Example: a reward marked one hour ago gives 3600000 milliseconds elapsed, which is under the
    // limit, so this returns true.
    long itime=Calendar.getInstance().getTimeInMillis();
    // the reward lasts one day (in milliseconds)
    return itime-duration<86400000L;
  }
  public void markRewardUsed(){
   // Stores the current wall-clock time, which starts the one-day window checked above.
   PreferenceStore.put(
     this.getContext(),"k_independent.java_conf.gr.jp.custom_crop.RewardFreeHand.KEY_DURATION",
     Calendar.getInstance().getTimeInMillis());
  }
  public void setListener(RewardListener listener){
    this.listener=listener;
    setVisibility(VISIBLE);
  }
  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // While visible, the overlay consumes every touch so it does not reach views underneath. When
    // hidden it returns false.
    return getVisibility()==VISIBLE;
  }
  public interface RewardListener {
    void onReward();
    void onClose();
  }
}
