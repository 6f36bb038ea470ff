/*
 * Answers the text menu's buttons for a DrawView. Apply writes the TextChange into the DrawView's
 * current text, detaches the editor and redraws. Cancel only detaches the editor, and the
 * alternate action does nothing.
 */
package jp.gr.java_conf.k_independent.picture_plus.view;

import menu.TextChange;
import menu.TextMenuButtonHandler;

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
  public void onApplyAlternate(@NonNull TextChange attachable) {

  }

  @Override
  public void onApply(@NonNull TextChange attachable) {
    attachable.applyTo(DrawView.getCurrentText(drawView));
    DrawView.detachTextDialogOf(drawView,this.editor);
    // Invalidating after the change is applied makes the next draw show the edited text.
    this.drawView.invalidate();
  }

  @Override
  public void onCancel(@NonNull TextChange attachable) {
    DrawView.detachTextDialogOf(drawView,this.editor);
  }
}
