/*
 * Builds a texture editor view over a separate StyledText made from the given text, so edits show
 * in the preview without touching the passed text until one is applied. The arrow buttons shift
 * the texture's shader, the two seek bars set its rotation and scale, and each change redraws the
 * DrawTextView. The pick, remove, cancel and apply buttons are passed on to the listener and
 * handler set through the setters, which must be set before those buttons are tapped. applyTo and
 * applyAlternate then write the result into a given text.
 */
package jp.gr.java_conf.k_independent.textlibrary.textdialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import app.layout.LayoutParamsFactory;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.text.effect.RepeatHandler;
import app.util.DeviceUtils;
import jp.gr.java_conf.k_independent.picture_plus.application.PicturePlus;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;
import jp.gr.java_conf.k_independent.textlibrary.text.TextTexture;
import jp.gr.java_conf.k_independent.textlibrary.view.DrawTextView;
import menu.CanvasDrawer;
import menu.EditorCallbacks;
import menu.TextChange;
import menu.TextMenuButtonHandler;

// The texture editor laid over the main screen: a picture fills the glyphs of a copy of the text; it can be picked,
// moved, rotated and scaled. Apply gives the text the copy's texture; remove takes the text's texture away.
public class TextTextureLayout extends RelativeLayout implements EditorCallbacks, TextChange,
        SeekBar.OnSeekBarChangeListener, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    public interface OnPickImageListener {
        void onPickImage();
    }

    /**
     * Each of these four views gets click, long-click and touch listeners, and moveTexture maps
     * the same ids to directions.
     */
    private static final int[] arrowIds = { ViewIds.texture_left, ViewIds.texture_up, ViewIds.texture_right,
            ViewIds.texture_down };

    private final StyledText model;
    private final DrawTextView textView;
    private final RepeatHandler repeater = new RepeatHandler();
    private TextMenuButtonHandler buttonHandler;
    private OnPickImageListener pickImageListener;

    public TextTextureLayout(Context context, StyledText text) {
        super(context);
        LayoutInflater.from(context).inflate(LayoutIds.text_texture_layout, this, true);
        getChildAt(0).setBackgroundColor(DeviceUtils.themeBackground(context));
        model = new StyledText(text);
        textView = findViewById(ViewIds.texture_text_view);
        textView.set(model);
        SeekBar rotationSeekBar = findViewById(ViewIds.texture_rotation_seek_bar);
        // The progress is set before the listener is attached, so the initial value does not call
        // onProgressChanged and rebuild the texture.
        rotationSeekBar.setProgress(model.getTextTexture().getRotationAngle());
        rotationSeekBar.setOnSeekBarChangeListener(this);
        // Scale in hundredths from 0.01.
        SeekBar scaleSeekBar = findViewById(ViewIds.texture_scale_seek_bar);
        // This is the inverse of onProgressChanged: a scale of 1.0 gives round(100) - 1 = 99, and
        // progress 99 maps back to (99 + 1) / 100 = 1.0.
        scaleSeekBar.setProgress(Math.round(model.getTextTexture().getScaleFactor() * 100) - 1);
        scaleSeekBar.setOnSeekBarChangeListener(this);
        for (int id : arrowIds) {
            View arrow = findViewById(id);
            arrow.setOnClickListener(this);
            arrow.setOnLongClickListener(this);
            arrow.setOnTouchListener(this);
        }
        findViewById(ViewIds.texture_pick).setOnClickListener(view -> pickImageListener.onPickImage());
        findViewById(ViewIds.texture_remove).setOnClickListener(view -> buttonHandler.onApplyAlternate(this));
        findViewById(ViewIds.texture_cancel).setOnClickListener(view -> buttonHandler.onCancel(this));
        findViewById(ViewIds.texture_apply).setOnClickListener(view -> buttonHandler.onApply(this));
    }

    public void setOnMenuActionListener(CanvasDrawer listener) {
        textView.setOnTextMenuActionListener(listener);
    }

    public void setOnTextMenuButtonHandler(TextMenuButtonHandler handler) {
        this.buttonHandler = handler;
    }

    public void setOnPickImageListener(OnPickImageListener listener) {
        this.pickImageListener = listener;
    }

    // Reads the picture into the copy's texture; the main screen calls it on a worker thread before showing this.
    public void loadTexture(Context context, Uri uri) {
        TextTexture texture = model.getTextTexture();
        texture.setUri(uri);
        texture.loadBitmap(context);
    }

    @Override
    public void attachTo(RelativeLayout parent) {
        parent.addView(this, LayoutParamsFactory.createLayoutParams());
    }

    @Override
    public void remove() {
        // The parent is null when the view is not attached, and then removing does nothing.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    @Override
    public void applyTo(StyledText text) {
        // Values are copied into the text's own texture object instead of replacing it, so the
        // preview copy stays separate from the text.
        text.getTextTexture().copyFrom(model.getTextTexture());
    }

    // The alternate form is the text without a texture.
    @Override
    public void applyAlternate(StyledText text) {
        text.getTextTexture().reset();
    }

    private void moveTexture(int id) {
        // The step is 2 density-independent pixels converted to screen pixels; at density 3.0 each
        // press moves the shader 6 pixels.
        float step = 2 * PicturePlus.getDensity();
        if (id == ViewIds.texture_left) {
            model.getTextTexture().translateShader(-step, 0);
        } else if (id == ViewIds.texture_up) {
            model.getTextTexture().translateShader(0, -step);
        } else if (id == ViewIds.texture_right) {
            model.getTextTexture().translateShader(step, 0);
        } else if (id == ViewIds.texture_down) {
            model.getTextTexture().translateShader(0, step);
        }
        // An id outside the four arrows moves nothing but still causes a redraw.
        textView.invalidate();
    }

    @Override
    public void onClick(View view) {
        moveTexture(view.getId());
    }

    @Override
    public boolean onLongClick(View view) {
        // Holding an arrow hands its id to the repeater, which keeps calling moveTexture with it
        // until onTouch stops it. Returning true consumes the long click, so no extra click fires
        // on release.
        repeater.start(view.getId(), 30, this::moveTexture);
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
        // Returning false lets the view's own touch handling continue, which is what fires the
        // click and long-click listeners.
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        TextTexture texture = model.getTextTexture();
        if (seekBar.getId() == ViewIds.texture_rotation_seek_bar) {
            texture.setRotationAngle(progress);
        } else {
            // Progress 0 gives the smallest scale of 0.01, so the factor never reaches zero.
            texture.setScaleFactor((progress + 1) / 100f);
        }
        // Rebuilt from its values, the preview shows the shader the text gets on apply.
        texture.copyFrom(texture);
        textView.invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
