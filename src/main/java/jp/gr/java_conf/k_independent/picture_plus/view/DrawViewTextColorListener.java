/*
 * Answers the text colour style picker for a DrawView. Cancel and add only detach the picker.
 * Select copies the chosen style onto the DrawView's current text, redraws, and then detaches the
 * picker.
 */
package jp.gr.java_conf.k_independent.picture_plus.view;

import app.textbackground.TextColorDialog;

import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;
import jp.gr.java_conf.k_independent.textlibrary.textdialog.TextColorStyleView;

class DrawViewTextColorListener implements TextColorStyleView.ColorStyleListener {
  final DrawView drawView;
  final TextColorStyleView textColorView;

  DrawViewTextColorListener(DrawView drawView,TextColorStyleView textColorView){
    this.drawView=drawView;
    this.textColorView=textColorView;
  }

  @Override
  public void onCancel() {
    DrawView.detachTextDialogOf(drawView,this.textColorView);
  }

  @Override
  public void onAdd() {
    DrawView.detachTextDialogOf(drawView,this.textColorView);
  }

  @Override
  public void onSelect(StyledText selected) {
    // The copy needs both a selection and a current text. If either is null, nothing is copied and
    // no redraw is requested, but the picker is still detached below.
    if(selected!=null && DrawView.getCurrentText(drawView)!=null){
      TextColorDialog.copyTextStyle(selected,DrawView.getCurrentText(drawView),true);
      this.drawView.invalidate();
    }
    DrawView.detachTextDialogOf(drawView,this.textColorView);
  }
}
