package jp.gr.java_conf.k_independent.picture_plus.view;

import app.drawing.Attachable;
import app.drawing.TextMenuButtonHandler;

import app.textbackground.VerticalCharEditor;

import androidx.annotation.NonNull;

class DrawViewItemListener implements TextMenuButtonHandler {
  final DrawView drawView;
  final VerticalCharEditor editor;

  DrawViewItemListener(DrawView drawView, VerticalCharEditor editor){
    this.drawView=drawView;
    this.editor=editor;
  }
  @Override
  public void onShow(@NonNull Attachable attachable) {

  }

  @Override
  public void onApply(@NonNull Attachable attachable) {
    attachable.applyTo(DrawView.getCurrentText(drawView));
    DrawView.detachTextDialogOf(drawView,this.editor);
    this.drawView.invalidate();
  }

  @Override
  public void onCancel(@NonNull Attachable attachable) {
    DrawView.detachTextDialogOf(drawView,this.editor);
  }
}
