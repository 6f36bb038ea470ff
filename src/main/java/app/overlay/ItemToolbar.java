/*
 * A semi-transparent table toolbar inflated from a layout with sixteen buttons. onClick maps each
 * button to one ToolbarAction and hands it to the registered ActionListener. Each button's width
 * comes from the screen width so that about 4.3 buttons span the display, with a 100 dp fallback
 * when the width is unknown. setOnItemClickListener must be called before the first tap, because
 * onClick calls the listener directly.
 */
package app.overlay;

import app.util.DeviceUtils;
import app.layout.LayoutParamsFactory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import jp.gr.java_conf.k_independent.picture_plus.application.PicturePlus;

import app.res.LayoutIds;
import app.res.ViewIds;

public class ItemToolbar extends TableLayout implements View.OnClickListener {
    
    /**
     * Every id here must exist in the inflated layout, because bindButtons looks each one up and
     * uses it directly.
     */
    private static final int[] buttonIds = { ViewIds.item_alpha, ViewIds.item_delete, ViewIds.item_rotate,
            ViewIds.item_scale, ViewIds.item_send_backward, ViewIds.item_bring_forward, ViewIds.item_move,
            ViewIds.item_send_to_back, ViewIds.item_bring_to_front, ViewIds.item_align, ViewIds.item_reset,
            ViewIds.item_layer_for_text, ViewIds.item_lock, ViewIds.item_multiple_move, ViewIds.item_copy,
            ViewIds.item_three_d };

    /**
     * Display width in pixels, read once in the constructor.
     */
    private int toolbarWidth;
    protected ActionListener listener;

    
    public interface ActionListener {
        void onAction(ToolbarAction action);
    }
    
    public enum ToolbarAction {
        ROTATE, SCALE, ALPHA, DELETE, BRING_FORWARD,
        SEND_BACKWARD, RESET, BRING_TO_FRONT, SEND_TO_BACK,
        MOVE, ALIGN, LAYER_FOR_TEXT, LOCK, MULTIPLE_MOVE,
        COPY, THREE_D
    }

    public ItemToolbar(Context context) {
        this(context, null);
    }

    public ItemToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs before bindButtons because setWidth reads toolbarWidth.
        loadScreenWidth();
        // attachToRoot is true, so the buttons become children of this table and findViewById can
        // reach them.
        LayoutInflater.from(context).inflate(LayoutIds.item_toolbar, this, true);
        bindButtons();
        setBackgroundColor(ColorUtils.setAlphaComponent(DeviceUtils.themeBackground(context), LayoutParamsFactory.TOOLBAR_BACKGROUND));
    }

    private void bindButtons() {
        for (int id : buttonIds) {
            TextView button = findViewById(id);
            button.setOnClickListener(this);
            setWidth(button);
        }
    }

    private void loadScreenWidth() {
        toolbarWidth = DeviceUtils.getDisplaySize(getContext()).x;
    }

    /**
     * The loop only checks that the view's id is one of buttonIds, then edits its layout params in
     * place. A 1080 px width gives round(1080 / 4.3) = 251 px. With no width, a density of 2.625
     * gives (int)(262.5 + 0.5) = 263 px.
     */
    private void setWidth(View view) {
        for (int id : buttonIds) {
            if (view.getId() == id) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (toolbarWidth > 0) {
                    params.width = Math.round(toolbarWidth / 4.3f);
                } else {
                    params.width = (int) (PicturePlus.getDensity() * 100 + 0.5f);
                }
            }
        }
    }

    public void setOnItemClickListener(ActionListener listener) {
        this.listener = listener;
    }
    

    /**
     * Each known button id maps to exactly one action; clicks from any other view are ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.item_alpha) {
            listener.onAction(ToolbarAction.ALPHA);
        } else if (id == ViewIds.item_delete) {
            listener.onAction(ToolbarAction.DELETE);
        } else if (id == ViewIds.item_rotate) {
            listener.onAction(ToolbarAction.ROTATE);
        } else if (id == ViewIds.item_scale) {
            listener.onAction(ToolbarAction.SCALE);
        } else if (id == ViewIds.item_bring_forward) {
            listener.onAction(ToolbarAction.BRING_FORWARD);
        } else if (id == ViewIds.item_send_backward) {
            listener.onAction(ToolbarAction.SEND_BACKWARD);
        } else if (id == ViewIds.item_send_to_back) {
            listener.onAction(ToolbarAction.SEND_TO_BACK);
        } else if (id == ViewIds.item_bring_to_front) {
            listener.onAction(ToolbarAction.BRING_TO_FRONT);
        } else if (id == ViewIds.item_move) {
            listener.onAction(ToolbarAction.MOVE);
        } else if (id == ViewIds.item_align) {
            listener.onAction(ToolbarAction.ALIGN);
        } else if (id == ViewIds.item_reset) {
            listener.onAction(ToolbarAction.RESET);
        } else if (id == ViewIds.item_layer_for_text) {
            listener.onAction(ToolbarAction.LAYER_FOR_TEXT);
        } else if (id == ViewIds.item_lock) {
            listener.onAction(ToolbarAction.LOCK);
        } else if (id == ViewIds.item_multiple_move) {
            listener.onAction(ToolbarAction.MULTIPLE_MOVE);
        } else if (id == ViewIds.item_copy) {
            listener.onAction(ToolbarAction.COPY);
        } else if (id == ViewIds.item_three_d) {
            listener.onAction(ToolbarAction.THREE_D);
        }
    }
}
