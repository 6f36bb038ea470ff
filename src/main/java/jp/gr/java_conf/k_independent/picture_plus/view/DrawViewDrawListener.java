/*
 * Connects a DrawView to the CanvasDrawer callbacks. The background pass paints the main image,
 * then the freehand sessions, then the back images, each layer over the ones before it. The
 * foreground and text-moved callbacks do nothing.
 */
package jp.gr.java_conf.k_independent.picture_plus.view;

import menu.CanvasDrawer;

import android.graphics.Canvas;

import androidx.annotation.NonNull;

class DrawViewDrawListener implements CanvasDrawer {
  final DrawView drawView;

  DrawViewDrawListener(DrawView drawView){
    this.drawView=drawView;
  }

  @Override
  public void onDrawBackground(@NonNull Canvas canvas) {
    DrawView.drawMainImageOf(drawView,canvas);
    DrawView.drawFreeHandSessionsOf(drawView,canvas);
    DrawView.drawBackImagesOf(drawView,canvas);
  }

  @Override
  public void onDrawForeground(@NonNull Canvas canvas) {
  }

  @Override
  public void onTextMoved() {
  }
}
