package app.textbackground;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.textlibrary.text.Background;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;
import jp.gr.java_conf.k_independent.textlibrary.view.DrawTextView;

import menu.CanvasDrawer;

// The colour dialog's background-box detail: the box's left/right/top/bottom extents beyond the text
// (pixels on curved text, tenths of a unit otherwise), for the whole text or for every character.
// OK keeps the edit; cancel puts the box back.
public final class BackgroundDetailDialog {
    public interface OnBackgroundChangedListener {
        void onBackgroundChanged();
    }

    private final StyledText text;
    private final boolean eachChar;
    private final float unit;
    private final Background work;
    private final Background before;
    private final DrawTextView preview;
    private final AlertDialog dialog;
    private OnBackgroundChangedListener listener;

    public BackgroundDetailDialog(Context context, StyledText text, int curveState, boolean eachChar) {
        this.text = text;
        this.eachChar = eachChar;
        this.unit = curveState == 1 ? 1f : 10f;
        Background[] backgrounds = text.getEachBackground().getBackgrounds();
        Background source = !eachChar ? text.getBackground() : backgrounds.length > 0 ? backgrounds[0] : new Background();
        work = new Background(source);
        before = new Background(source);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        preview = new DrawTextView(context, null);
        preview.set(text);
        content.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        String[] labels = context.getResources().getStringArray(R.array.backgroundDetailLabels);
        float[] values = {work.getX1(), work.getX2(), work.getY1(), work.getY2()};
        for (int i = 0; i < 4; i++) {
            int side = i;
            TextView label = new TextView(context);
            label.setText(labels[i]);
            SeekBar bar = new SeekBar(context);
            bar.setMax(200);
            bar.setProgress(Math.round(values[i] * unit) + 100);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    setSide(side, (progress - 100) / unit);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            content.addView(label);
            content.addView(bar);
        }
        dialog = new AlertDialog.Builder(context)
                .setView(content)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, (d, which) -> apply(before))
                .setOnCancelListener(d -> apply(before))
                .create();
    }

    private void setSide(int side, float value) {
        if (side == 0) {
            work.setX1(value);
        } else if (side == 1) {
            work.setX2(value);
        } else if (side == 2) {
            work.setY1(value);
        } else {
            work.setY2(value);
        }
        apply(work);
    }

    private void apply(Background shape) {
        if (eachChar) {
            text.getEachBackground().setAll(shape, true);
        } else {
            text.getBackground().copyFrom(shape, true);
        }
        preview.invalidate();
        if (listener != null) {
            listener.onBackgroundChanged();
        }
    }

    public void set(OnBackgroundChangedListener listener) {
        this.listener = listener;
    }

    public void set(CanvasDrawer drawer) {
        preview.setOnTextMenuActionListener(drawer);
    }

    public void show() {
        dialog.show();
    }
}
