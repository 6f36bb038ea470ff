package app.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;

import app.textbackground.ColorHexInputDialog;
import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.textlibrary.view.ColorSquare;

// Base of the colour dialogs: an AlertDialog showing the subclass's layout, which includes
// color_picker_sliders; its hue slider, saturation/value square and alpha slider pick the colour,
// its hex button opens ColorHexInputDialog, and each pick is handed to onColorChanged.
public abstract class BaseColorDialog {
    private final View contentView;
    private final AlertDialog dialog;
    private final SeekBar hueBar;
    private final ColorSquare square;
    private final SeekBar alphaBar;
    private final View previousColorView;
    private int color;
    private float saturation;
    private float value;
    private boolean settingSliders;

    public BaseColorDialog(Context context, int layoutRes, int themeRes) {
        contentView = LayoutInflater.from(context).inflate(layoutRes, null);
        dialog = new AlertDialog.Builder(context, themeRes).setView(contentView).create();
        hueBar = contentView.findViewById(R.id.picker_hue);
        square = contentView.findViewById(R.id.picker_square);
        alphaBar = contentView.findViewById(R.id.picker_alpha);
        previousColorView = contentView.findViewById(R.id.picker_previous_color);
        SeekBar.OnSeekBarChangeListener sliderListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBar == hueBar) {
                    square.setHue(progress);
                }
                if (!settingSliders) {
                    pickFromSliders();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // only the progress matters
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // only the progress matters
            }
        };
        hueBar.setOnSeekBarChangeListener(sliderListener);
        alphaBar.setOnSeekBarChangeListener(sliderListener);
        // saturation across the square, value down it
        square.setOnTouchListener((view, event) -> {
            saturation = Math.max(0f, Math.min(1f, event.getX() / view.getWidth()));
            value = Math.max(0f, Math.min(1f, 1f - event.getY() / view.getHeight()));
            pickFromSliders();
            return true;
        });
        contentView.findViewById(R.id.picker_hex).setOnClickListener(view ->
                new ColorHexInputDialog(context, color, picked -> {
                    setCurrentColor(picked);
                    onColorChanged(picked);
                }).show());
    }

    // Called with the colour the user picked on the sliders, the square or the hex dialog.
    protected abstract void onColorChanged(int color);

    private void pickFromSliders() {
        float[] hsv = {hueBar.getProgress(), saturation, value};
        color = Color.HSVToColor(alphaBar.getProgress(), hsv);
        onColorChanged(color);
    }

    public int getColor() {
        return color;
    }

    // Sets the colour and moves the sliders to it, without calling onColorChanged.
    public void setCurrentColor(int color) {
        this.color = color;
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        settingSliders = true;
        hueBar.setProgress(Math.round(hsv[0]));
        square.setHue(hsv[0]);
        saturation = hsv[1];
        value = hsv[2];
        alphaBar.setProgress(Color.alpha(color));
        settingSliders = false;
    }

    // Shows the colour that was current before the last preset was loaded.
    public void setPreviousColor(int color) {
        previousColorView.setBackgroundColor(color);
    }

    public void setAlphaValue(int alpha) {
        color = ColorUtils.setAlphaComponent(color, alpha);
        settingSliders = true;
        alphaBar.setProgress(alpha);
        settingSliders = false;
    }

    public boolean isAlphaSliderHidden() {
        return alphaBar.getVisibility() != View.VISIBLE;
    }

    public boolean isAlphaLocked() {
        return !alphaBar.isEnabled();
    }

    public View getContentView() {
        return contentView;
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public void show() {
        dialog.show();
    }
}
