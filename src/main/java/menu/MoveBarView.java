/*
 * Builds the bottom move bar and routes its taps to one Callback: align buttons to onAlign, close
 * to onClose, arrows to onMove. A single tap on an arrow moves once. A long press starts the
 * shared RepeatHandler, which calls onStep with that arrow's id, and lifting or cancelling the
 * touch stops it. setCallback must be called before any button is tapped, because every handler
 * calls the callback directly.
 */
package menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.graphics.ColorUtils;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.text.effect.RepeatHandler;
import app.util.DeviceUtils;

// The move bar at the bottom of the main screen: four nudge arrows (held down they repeat), six buttons that align
// the item to the main image, and a close button.
public class MoveBarView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener {

    /**
     * Ordinals follow alignIds: index 0, move_align_horizontal_center, gives HORIZONTAL_CENTER.
     */
    public enum Alignment {
        HORIZONTAL_CENTER, VERTICAL_CENTER, LEFT, RIGHT, TOP, BOTTOM
    }

    /**
     * Ordinals follow arrowIds, which onStep relies on.
     */
    public enum Direction {
        LEFT, UP, RIGHT, DOWN
    }

    public interface Callback {
        void onAlign(Alignment alignment);

        void onMove(Direction direction);

        void onClose();
    }

    private static final int[] arrowIds = { ViewIds.move_left, ViewIds.move_up, ViewIds.move_right, ViewIds.move_down };
    private static final int[] alignIds = { ViewIds.move_align_horizontal_center, ViewIds.move_align_vertical_center,
            ViewIds.move_align_left, ViewIds.move_align_right, ViewIds.move_align_top, ViewIds.move_align_bottom };

    /**
     * One repeater serves all four arrows.
     */
    private final RepeatHandler repeater = new RepeatHandler();
    private Callback callback;

    public MoveBarView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(LayoutIds.move_bar_view, this, true);
        for (int id : arrowIds) {
            View arrow = findViewById(id);
            arrow.setOnClickListener(this);
            arrow.setOnLongClickListener(this);
            // onTouch returns false, so the click and long-click detection still run on the
            // arrows.
            arrow.setOnTouchListener(this);
        }
        for (int id : alignIds) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(ViewIds.move_close).setOnClickListener(this);
        // Width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT; the rule pins the bar to the
        // bottom of a RelativeLayout parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParams(params);
        setBackgroundColor(ColorUtils.setAlphaComponent(DeviceUtils.themeBackground(context),
                app.layout.LayoutParamsFactory.TOOLBAR_BACKGROUND));
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Maps an arrow id to a Direction by its index, so move_right at index 2 gives RIGHT; an id
     * that is not an arrow calls nothing.
     */
    private void onStep(int id) {
        for (int i = 0; i < arrowIds.length; i++) {
            if (arrowIds[i] == id) {
                callback.onMove(Direction.values()[i]);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Align buttons are matched first and return, so only close and the arrows reach the
        // checks below.
        for (int i = 0; i < alignIds.length; i++) {
            if (alignIds[i] == id) {
                callback.onAlign(Alignment.values()[i]);
                return;
            }
        }
        if (id == ViewIds.move_close) {
            callback.onClose();
        } else {
            // Any other id goes to onStep, which acts only on the four arrows.
            onStep(id);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // The arrow's id is handed to the repeater so that every repeat calls onStep with that
        // arrow. Returning true consumes the long click, so no extra click fires on release.
        repeater.start(view.getId(), 30, this::onStep);
        return true;
    }

    // Lifting the finger from an arrow ends its repeat.
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            repeater.stop();
        }
        // Returning false leaves the event to the view's own click handling.
        return false;
    }
}
