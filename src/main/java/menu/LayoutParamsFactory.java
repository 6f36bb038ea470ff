package menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;

import androidx.core.graphics.ColorUtils;

import app.res.LayoutIds;
import app.res.ViewIds;
import app.util.DeviceUtils;

// The text toolbar of the main screen: one button per effect; EffectType also names the effects whose values the seek bars edit.
public class LayoutParamsFactory extends TableLayout implements View.OnClickListener {

    // Ordinals matter: the main screen's seek bar handler switches on ROTATE 0, SCALE 1, SKEW 4, SPACING 10, BLUR 18.
    public enum EffectType {
        ROTATE, SCALE, RESET, COLOR, SKEW, LINE_STYLE, COPY, REMOVE, EACH_POSITION, MOVE,
        SPACING, ALIGN, COLOR_STYLE, MY_STYLE, DEFAULT_COLOR, UNDER_LINE, NEW_LINE, CURVE, BLUR, THREE_D,
        LOCK, BRING_FORWARD, SEND_BACKWARD, BRING_TO_FRONT, SEND_TO_BACK, MOVE_MULTIPLE, ERASER, TEXTURE, FLIP_HOR, FLIP_VERT
    }

    public interface EffectListener {
        void onEffectSelected(EffectType type);
    }

    // Button ids in the order of EffectType; the edit button opens the curve editor (horizontal text only).
    private static final int[] buttonIds = { ViewIds.rotate_button, ViewIds.scale_button, ViewIds.text_reset,
            ViewIds.text_color, ViewIds.skew_button, ViewIds.line_style_button, ViewIds.text_copy, ViewIds.text_remove,
            ViewIds.text_each_position, ViewIds.move_button, ViewIds.spacing_button, ViewIds.text_align,
            ViewIds.text_color_style, ViewIds.text_my_style, ViewIds.text_default_color, ViewIds.text_under_line,
            ViewIds.text_new_line, ViewIds.edit_button, ViewIds.text_blur, ViewIds.text_three_d, ViewIds.lock_button,
            ViewIds.text_bring_forward, ViewIds.text_send_backward, ViewIds.text_bring_to_front,
            ViewIds.text_send_to_back, ViewIds.text_move_multiple, ViewIds.text_eraser, ViewIds.text_texture,
            ViewIds.text_flip_hor, ViewIds.text_flip_vert };

    private EffectListener listener;

    public LayoutParamsFactory(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(LayoutIds.text_toolbar, this, true);
        for (int id : buttonIds) {
            findViewById(id).setOnClickListener(this);
        }
        setBackgroundColor(ColorUtils.setAlphaComponent(DeviceUtils.themeBackground(context),
                app.layout.LayoutParamsFactory.TOOLBAR_BACKGROUND));
    }

    public void setOnItemClickListener(EffectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        for (int i = 0; i < buttonIds.length; i++) {
            if (buttonIds[i] == id && listener != null) {
                listener.onEffectSelected(EffectType.values()[i]);
            }
        }
    }
}
