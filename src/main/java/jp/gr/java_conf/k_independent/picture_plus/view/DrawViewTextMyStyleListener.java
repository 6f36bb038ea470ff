/*
 * Answers the saved-style picker for a DrawView. Cancel and style-added only detach the picker.
 * Confirm applies the chosen StyledText to the DrawView's current text through
 * TextMyStyleView.copyStyle, redraws, then detaches the picker.
 */
package jp.gr.java_conf.k_independent.picture_plus.view;

import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;
import jp.gr.java_conf.k_independent.textlibrary.textdialog.TextMyStyleView;

class DrawViewTextMyStyleListener implements TextMyStyleView.Callback {
  final DrawView drawView;
  final TextMyStyleView textMyStyleView;

  DrawViewTextMyStyleListener(DrawView drawView,TextMyStyleView textMyStyleView){
    this.drawView=drawView;
    this.textMyStyleView=textMyStyleView;
  }
  @Override
  public void onCancel() {
    DrawView.detachTextDialogOf(drawView,this.textMyStyleView);
  }

  @Override
  public void onStyleAdded() {
    DrawView.detachTextDialogOf(drawView,this.textMyStyleView);
  }

  @Override
  public void onStyleConfirmed(StyledText selected) {
    // Skips the copy and the redraw when there is no current text or no confirmed style. The
    // picker is detached on both paths.
    if(DrawView.getCurrentText(drawView)!=null && selected!=null){
      TextMyStyleView.copyStyle(DrawView.getCurrentText(drawView),selected);
      this.drawView.invalidate();
    }
    DrawView.detachTextDialogOf(drawView,this.textMyStyleView);
  }
}
