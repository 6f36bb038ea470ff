/*
 * Inflates the align table into this TableLayout and reports each button tap to one
 * AlignTableListener as an AlignAction. A button's index in buttonIds is its enum ordinal, so a
 * new button needs an entry at the same position in both. enableActions and disableActions switch
 * every button except the last, cancel.
 */
package menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;

import androidx.core.graphics.ColorUtils;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.util.DeviceUtils;

// The align table of the main screen: ten ways to align the selected item to a tapped target item, and cancel.
// The align buttons stay disabled until a target has been tapped.
public class AlignTableView extends TableLayout implements View.OnClickListener {

    /**
     * The order must match buttonIds, and CANCEL must stay last because setActionsEnabled skips
     * the final entry.
     */
    public enum AlignAction {
        LEFT_TO_LEFT, TOP_TO_TOP, RIGHT_TO_RIGHT, BOTTOM_TO_BOTTOM, HOR_CENTER, VERT_CENTER,
        RIGHT_TO_LEFT, BOTTOM_TO_TOP, LEFT_TO_RIGHT, TOP_TO_BOTTOM, CANCEL
    }

    public interface AlignTableListener {
        void onAlignAction(AlignAction action);
    }

    // In the order of AlignAction.
    private static final int[] buttonIds = { ViewIds.align_left_to_left, ViewIds.align_top_to_top,
            ViewIds.align_right_to_right, ViewIds.align_bottom_to_bottom, ViewIds.align_hor_center,
            ViewIds.align_vert_center, ViewIds.align_right_to_left, ViewIds.align_bottom_to_top,
            ViewIds.align_left_to_right, ViewIds.align_top_to_bottom, ViewIds.align_cancel };

    private AlignTableListener listener;

    public AlignTableView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(LayoutIds.align_table_view, this, true);
        for (int id : buttonIds) {
            findViewById(id).setOnClickListener(this);
        }
        // The theme background colour with its alpha replaced by TOOLBAR_BACKGROUND.
        setBackgroundColor(ColorUtils.setAlphaComponent(DeviceUtils.themeBackground(context),
                app.layout.LayoutParamsFactory.TOOLBAR_BACKGROUND));
    }

    public void setAlignTableListener(AlignTableListener listener) {
        this.listener = listener;
    }

    public void enableActions() {
        setActionsEnabled(true);
    }

    public void disableActions() {
        setActionsEnabled(false);
    }

    // Every button but cancel.
    private void setActionsEnabled(boolean enabled) {
        // Stops one short of the end so cancel stays clickable even while the align buttons are
        // disabled.
        for (int i = 0; i < buttonIds.length - 1; i++) {
            findViewById(buttonIds[i]).setEnabled(enabled);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The tapped id's index becomes the enum ordinal: align_hor_center is at index 4, giving
        // HOR_CENTER. With no listener set, nothing is reported.
        for (int i = 0; i < buttonIds.length; i++) {
            if (buttonIds[i] == id && listener != null) {
                listener.onAlignAction(AlignAction.values()[i]);
            }
        }
    }
}
