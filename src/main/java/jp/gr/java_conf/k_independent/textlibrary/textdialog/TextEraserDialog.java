package jp.gr.java_conf.k_independent.textlibrary.textdialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import app.layout.LayoutParamsFactory;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.util.DeviceUtils;
import jp.gr.java_conf.k_independent.picture_plus.application.PicturePlus;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;
import jp.gr.java_conf.k_independent.textlibrary.view.DrawTextView;
import menu.CanvasDrawer;
import menu.EditorCallbacks;
import menu.TextChange;
import menu.TextMenuButtonHandler;

// The text eraser laid over the main screen: strokes on a copy of the text erase (or restore) parts of its glyphs;
// apply writes the copy's eraser sessions into the text.
public class TextEraserDialog extends RelativeLayout implements EditorCallbacks, TextChange,
        SeekBar.OnSeekBarChangeListener {

    private final StyledText model;
    private final DrawTextView textView;
    private TextMenuButtonHandler buttonHandler;

    public TextEraserDialog(Context context, StyledText text) {
        super(context);
        LayoutInflater.from(context).inflate(LayoutIds.text_eraser_dialog, this, true);
        getChildAt(0).setBackgroundColor(DeviceUtils.themeBackground(context));
        model = new StyledText(text);
        textView = findViewById(ViewIds.eraser_text_view);
        textView.set(model);
        textView.setEraser(true);
        // The eraser is drawn a little above the finger, to the side chosen below.
        textView.setEraserPollDistance(Math.round(32 * PicturePlus.getDensity()));
        SeekBar sizeSeekBar = findViewById(ViewIds.eraser_size_seek_bar);
        sizeSeekBar.setOnSeekBarChangeListener(this);
        onProgressChanged(sizeSeekBar, sizeSeekBar.getProgress(), false);
        RadioGroup positionGroup = findViewById(ViewIds.eraser_position_group);
        positionGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == ViewIds.eraser_position_left) {
                textView.setEraserMode(DrawTextView.Alignment.LEFT);
            } else if (checkedId == ViewIds.eraser_position_right) {
                textView.setEraserMode(DrawTextView.Alignment.RIGHT);
            } else {
                textView.setEraserMode(DrawTextView.Alignment.CENTER);
            }
        });
        CheckBox restoreBox = findViewById(ViewIds.eraser_restore);
        restoreBox.setOnCheckedChangeListener((button, checked) -> textView.setEraserEffect(!checked));
        findViewById(ViewIds.eraser_clear).setOnClickListener(view -> {
            textView.clearEraser();
            textView.invalidate();
        });
        findViewById(ViewIds.eraser_cancel).setOnClickListener(view -> buttonHandler.onCancel(this));
        findViewById(ViewIds.eraser_apply).setOnClickListener(view -> buttonHandler.onApply(this));
    }

    public void setOnMenuActionListener(CanvasDrawer listener) {
        textView.setOnTextMenuActionListener(listener);
    }

    public void setOnTextMenuButtonHandler(TextMenuButtonHandler handler) {
        this.buttonHandler = handler;
    }

    @Override
    public void attachTo(RelativeLayout parent) {
        parent.addView(this, LayoutParamsFactory.createLayoutParams());
    }

    @Override
    public void remove() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    @Override
    public void applyTo(StyledText text) {
        text.getEraserSessions().copyFrom(model.getEraserSessions());
    }

    // The alternate form is the text with nothing erased.
    @Override
    public void applyAlternate(StyledText text) {
        text.getEraserSessions().clear();
    }

    // The seek bar counts whole dp from 1.
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        textView.setEraserStrokeWidth(Math.round((progress + 1) * PicturePlus.getDensity()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
