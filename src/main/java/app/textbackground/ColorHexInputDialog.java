/*
 * Lets the user edit an ARGB colour in a dialog with four 0..255 seek bars for alpha, red, green
 * and blue. Each channel also has up and down buttons that step it by one per tap and keep
 * stepping while held. The inner view owns the working colour and rebuilds it from all four bar
 * positions whenever a bar moves by touch or by button. It shows each channel as decimal or
 * upper-case hex text, in a radix kept in the preferences. The outer class wraps that view in an
 * AlertDialog whose OK button passes the working colour to an optional listener; callers construct
 * it and then call show.
 */
package app.textbackground;

import app.res.ViewIds;
import app.res.LayoutIds;

import app.util.PreferenceStore;

import app.text.effect.RepeatHandler;

import kotlin.collections.CollectionsKt;

import kotlin.text.CharsKt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Locale;

public final class ColorHexInputDialog {

    /**
     * Gets the packed ARGB int the view held when OK was pressed; neither cancelling nor the
     * Cancel button reaches it.
     */
    public interface ColorSelectListener {

        void onColorSelected(int color);
    }

    /**
     * Keeps the edit state: the four bars hold the channel values, color is rebuilt from them on
     * each user change, and oldColorView keeps the starting colour beside newColorView for
     * comparison.
     */
    @SuppressLint("ClickableViewAccessibility")
    private static final class ColorHexInputView extends RelativeLayout implements
            SeekBar.OnSeekBarChangeListener,
            View.OnClickListener,
            View.OnLongClickListener {

        public static final class Companion {
            private Companion() {}

            public /* synthetic */ Companion(DefaultConstructorMarker marker) {
                this();
            }
        }

        public static final Companion Companion = new Companion(null);

        /**
         * One handler serves all eight step buttons, and each button's touch listener can stop it.
         */
        private final RepeatHandler repeater;
        private final SeekBar alphaBar;
        private final SeekBar redBar;
        private final SeekBar greenBar;
        private final SeekBar blueBar;
        private final TextView alphaText;
        private final TextView redText;
        private final TextView greenText;
        private final TextView blueText;

        private final ImageView alphaUpButton;
        private final ImageView alphaDownButton;
        private final ImageView redUpButton;
        private final ImageView redDownButton;
        private final ImageView greenUpButton;
        private final ImageView greenDownButton;
        private final ImageView blueUpButton;
        private final ImageView blueDownButton;

        private final RadioButton decimalRadio;
        private final RadioButton hexRadio;

        private final View oldColorView;
        private final View newColorView;

        /**
         * Starts as initialColor and is changed only by onProgressChanged, so getColor returns the
         * last colour the user produced, or the initial one if nothing was touched.
         */
        private int color;

        public ColorHexInputView(Context context, int initialColor) {
            super(context);
            this.repeater = new RepeatHandler();
            this.color = initialColor;
            // Inflating into this must come before the findViewById calls below, which would
            // otherwise find nothing.
            LayoutInflater.from(context).inflate(LayoutIds.colorHexInputView, this, true);

            alphaBar = (SeekBar) findViewById(ViewIds.alphaSeekBar);
            redBar = (SeekBar) findViewById(ViewIds.redSeekBar);
            greenBar = (SeekBar) findViewById(ViewIds.greenSeekBar);
            blueBar = (SeekBar) findViewById(ViewIds.blueSeekBar);

            alphaText = (TextView) findViewById(ViewIds.alphaValueText);
            redText = (TextView) findViewById(ViewIds.redValueText);
            greenText = (TextView) findViewById(ViewIds.greenValueText);
            blueText = (TextView) findViewById(ViewIds.blueValueText);

            alphaUpButton = (ImageView) findViewById(ViewIds.alphaUpButton);
            alphaDownButton = (ImageView) findViewById(ViewIds.alphaDownButton);
            redUpButton = (ImageView) findViewById(ViewIds.redUpButton);
            redDownButton = (ImageView) findViewById(ViewIds.redDownButton);
            greenUpButton = (ImageView) findViewById(ViewIds.greenUpButton);
            greenDownButton = (ImageView) findViewById(ViewIds.greenDownButton);
            blueUpButton = (ImageView) findViewById(ViewIds.blueUpButton);
            blueDownButton = (ImageView) findViewById(ViewIds.blueDownButton);

            decimalRadio = (RadioButton) findViewById(ViewIds.decimalRadio);
            hexRadio = (RadioButton) findViewById(ViewIds.hexRadio);

            oldColorView = findViewById(ViewIds.oldColorView);
            newColorView = findViewById(ViewIds.newColorView);

            // Both swatches start equal; only newColorView follows later edits.
            oldColorView.setBackgroundColor(initialColor);
            newColorView.setBackgroundColor(initialColor);

            // The radix survives between dialogs under this key and defaults to 16 when nothing is
            // stored; the radio handlers in onClick write it back.
            int radix = PreferenceStore.getInt(
                    context,
                    "example.textlibrary.ColorHexInputDialogView.RADIX",
                    16
            );

            decimalRadio.setOnClickListener(this);
            hexRadio.setOnClickListener(this);

            // A stored value other than 10 or 16 checks neither radio. The texts below still use
            // that value once, but later bar changes fall back to hex because onProgressChanged
            // only tests the decimal radio.
            if (radix == 10) {
                decimalRadio.setChecked(true);
            } else if (radix == 16) {
                hexRadio.setChecked(true);
            }

            // Each bar spans 0..255, one step per unit of an 8-bit channel.
            for (SeekBar bar : CollectionsKt.listOf(new SeekBar[]{alphaBar, redBar, greenBar, blueBar})) {
                bar.setMax(255);
                bar.setOnSeekBarChangeListener(this);
            }

            // Progress set from code reaches onProgressChanged with fromUser false, which it
            // ignores, so color and the texts stay untouched here and updateTexts fills the texts
            // once.
            alphaBar.setProgress(Color.alpha(initialColor));
            redBar.setProgress(Color.red(initialColor));
            greenBar.setProgress(Color.green(initialColor));
            blueBar.setProgress(Color.blue(initialColor));

            updateTexts(initialColor, radix);

            for (ImageView v : CollectionsKt.listOf(new ImageView[]{
                    alphaUpButton,
                    alphaDownButton,
                    redUpButton,
                    redDownButton,
                    greenUpButton,
                    greenDownButton,
                    blueUpButton,
                    blueDownButton
            })) {
                v.setOnClickListener(this);
                v.setOnLongClickListener(this);
                // Stop the long-press repeat when the finger is lifted or the touch is cancelled
                v.setOnTouchListener((View view, MotionEvent event) -> {
                    if (event.getActionMasked() == 1 || event.getActionMasked() == 3) {
                        if (repeater.isRunning()) {
                            repeater.stop();
                        }
                    }
                    // Returning false leaves the event unconsumed, so the button's own click and
                    // long-click handling still run.
                    return false;
                });
            }
        }

        /**
         * SeekBar clamps progress to 0..255, so an up step at 255 stays 255 and a down step at 0
         * stays 0. The direct onProgressChanged call with fromUser true is needed because that
         * listener ignores progress set from code; without it the colour and texts would not
         * follow the button.
         */
        private final void adjustAlpha(int viewId) {
            if (viewId == ViewIds.alphaUpButton) {
                alphaBar.setProgress(alphaBar.getProgress() + 1);
            } else if (viewId == ViewIds.alphaDownButton) {
                alphaBar.setProgress(alphaBar.getProgress() - 1);
            }
            onProgressChanged(alphaBar, alphaBar.getProgress(), true);
        }

        /**
         * Same one-unit step as adjustAlpha, applied to the blue bar.
         */
        private final void adjustBlue(int viewId) {
            if (viewId == ViewIds.blueUpButton) {
                blueBar.setProgress(blueBar.getProgress() + 1);
            } else if (viewId == ViewIds.blueDownButton) {
                blueBar.setProgress(blueBar.getProgress() - 1);
            }
            onProgressChanged(blueBar, blueBar.getProgress(), true);
        }

        /**
         * Same one-unit step as adjustAlpha, applied to the green bar.
         */
        private final void adjustGreen(int viewId) {
            if (viewId == ViewIds.greenUpButton) {
                greenBar.setProgress(greenBar.getProgress() + 1);
            } else if (viewId == ViewIds.greenDownButton) {
                greenBar.setProgress(greenBar.getProgress() - 1);
            }
            onProgressChanged(greenBar, greenBar.getProgress(), true);
        }

        /**
         * Same one-unit step as adjustAlpha, applied to the red bar.
         */
        private final void adjustRed(int viewId) {
            if (viewId == ViewIds.redUpButton) {
                redBar.setProgress(redBar.getProgress() + 1);
            } else if (viewId == ViewIds.redDownButton) {
                redBar.setProgress(redBar.getProgress() - 1);
            }
            onProgressChanged(redBar, redBar.getProgress(), true);
        }

        /**
         * Writes each channel of rgbColor in the given radix without padding, upper-cased under
         * Locale.ROOT so the hex letters don't follow the device locale. Red 200 shows C8 in hex
         * and 200 in decimal, while 5 shows 5 in both. checkRadix throws for a radix outside
         * 2..36.
         */
        private final void updateTexts(int rgbColor, int radix) {
            alphaText.setText(
                    Integer.toString(Color.alpha(rgbColor), CharsKt.checkRadix(radix))
                            .toUpperCase(Locale.ROOT)
            );

            redText.setText(
                    Integer.toString(Color.red(rgbColor), CharsKt.checkRadix(radix))
                            .toUpperCase(Locale.ROOT)
            );

            greenText.setText(
                    Integer.toString(Color.green(rgbColor), CharsKt.checkRadix(radix))
                            .toUpperCase(Locale.ROOT)
            );

            blueText.setText(
                    Integer.toString(Color.blue(rgbColor), CharsKt.checkRadix(radix))
                            .toUpperCase(Locale.ROOT)
            );
        }

        /**
         * Read by the outer dialog when OK is pressed.
         */
        public final int getColor() {
            return color;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // The radio branches redraw from the stored color, so switching radix changes only the
            // text, never the colour.
            int rgb = color;
            if (id == ViewIds.alphaUpButton || id == ViewIds.alphaDownButton) {
                adjustAlpha(id);
            } else if (id == ViewIds.redUpButton || id == ViewIds.redDownButton) {
                adjustRed(id);
            } else if (id == ViewIds.greenUpButton || id == ViewIds.greenDownButton) {
                adjustGreen(id);
            } else if (id == ViewIds.blueUpButton || id == ViewIds.blueDownButton) {
                adjustBlue(id);
            } else if (id == ViewIds.decimalRadio) {
                int radix = 10;
                updateTexts(rgb, radix);
                Context context = getContext();
                PreferenceStore.putInt(
                        context,
                        "example.textlibrary.ColorHexInputDialogView.RADIX",
                        radix
                );
            } else if (id == ViewIds.hexRadio) {
                // Hex is handled the same way, with radix 16.
                int radix = 16;
                updateTexts(rgb, radix);
                Context context = getContext();
                PreferenceStore.putInt(
                        context,
                        "example.textlibrary.ColorHexInputDialogView.RADIX",
                        radix
                );
            }
        }

        @Override
        public boolean onLongClick(View view) {
            int id = view.getId();
            if (id == ViewIds.alphaUpButton || id == ViewIds.alphaDownButton) {
                repeater.start(id, 50L, stepId -> {
                    repeatAdjustAlpha(this, id);
                });
                return true;
            } else if (id == ViewIds.redUpButton || id == ViewIds.redDownButton) {
                repeater.start(id, 50L, stepId -> {
                    repeatAdjustRed(this, id);
                });
                return true;
            } else if (id == ViewIds.greenUpButton || id == ViewIds.greenDownButton) {
                repeater.start(id, 50L, stepId -> {
                    repeatAdjustGreen(this, id);
                });
                return true;
            } else if (id == ViewIds.blueUpButton || id == ViewIds.blueDownButton) {
                repeater.start(id, 50L, stepId -> {
                    repeatAdjustBlue(this, id);
                });
                return true;
            }
            return false;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
            if (!fromUser) {
                return;
            }
            int id = seekBar.getId();
            int newColor;
            if (id == ViewIds.alphaSeekBar) {
                newColor = Color.argb(
                        value,
                        redBar.getProgress(),
                        greenBar.getProgress(),
                        blueBar.getProgress()
                );
            } else if (id == ViewIds.redSeekBar) {
                newColor = Color.argb(
                        alphaBar.getProgress(),
                        value,
                        greenBar.getProgress(),
                        blueBar.getProgress()
                );
            } else if (id == ViewIds.greenSeekBar) {
                newColor = Color.argb(
                        alphaBar.getProgress(),
                        redBar.getProgress(),
                        value,
                        blueBar.getProgress()
                );
            } else if (id == ViewIds.blueSeekBar) {
                newColor = Color.argb(
                        alphaBar.getProgress(),
                        redBar.getProgress(),
                        greenBar.getProgress(),
                        value
                );
            } else {
                return;
            }

            // The radix comes from the radio state rather than the preference.
            int radix = decimalRadio.isChecked()
                    ? 10
                    : 16;
            updateTexts(newColor, radix);

            // Only the new swatch and color change; oldColorView keeps the initial colour.
            newColorView.setBackgroundColor(newColor);
            color = newColor;
        }

        /**
         * Static forwarders used by the long-press callbacks; each runs one step of the matching
         * adjust method.
         */
        private static final void repeatAdjustAlpha(ColorHexInputView view, int id) {
            view.adjustAlpha(id);
        }

        private static final void repeatAdjustRed(ColorHexInputView view, int id) {
            view.adjustRed(id);
        }

        private static final void repeatAdjustGreen(ColorHexInputView view, int id) {
            view.adjustGreen(id);
        }

        private static final void repeatAdjustBlue(ColorHexInputView view, int id) {
            view.adjustBlue(id);
        }

        /**
         * Tracking start and stop need no handling because each progress change is handled on its
         * own.
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekbar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekbar) {
        }
    }

    /**
     * Created once in the constructor and reused by each show call.
     */
    private final androidx.appcompat.app.AlertDialog dialog;
    private final ColorHexInputView view;
    /**
     * May be null, in which case OK changes nothing outside the dialog.
     */
    private final ColorSelectListener listener;

    /**
     * Builds the view first so it can be attached below; the dialog is created but not shown until
     * show is called.
     */
    public ColorHexInputDialog(
            Context context,
            int initialColor,
            ColorSelectListener listener
    ) {
        this.listener = listener;
        this.view = new ColorHexInputView(context, initialColor);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        androidx.appcompat.app.AlertDialog dialogInstance = builder.create();
        this.dialog = dialogInstance;

        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. AlertDialog dismisses
        // itself after either button's listener runs, so the Cancel handler can be empty.
        dialog.setButton(
                -1,
                context.getString(android.R.string.ok),
                (dlg, which) -> onPositiveClicked(this, dlg, which)
        );
        dialog.setButton(
                -2,
                context.getString(android.R.string.cancel),
                (dlg, which) -> onNegativeClicked(dlg, which)
        );
        // Cancelling goes to onCancelled, which does nothing, so the listener hears only about OK.
        dialog.setOnCancelListener(dlg -> onDialogCancelled(this, dlg));
        dialog.setView(view);
    }

    /**
     * Static bridge from the OK button's lambda to notifySelected.
     */
    private static final void onPositiveClicked(ColorHexInputDialog dialog, DialogInterface dlg, int which) {
        dialog.notifySelected();
    }

    private static final void onNegativeClicked(DialogInterface dlg, int which) {}

    private static final void onDialogCancelled(ColorHexInputDialog dialog, DialogInterface dlg) {
        dialog.onCancelled();
    }

    /**
     * Reads the view's colour at the moment OK is pressed; with no listener the choice is dropped.
     */
    private final void notifySelected() {
        ColorSelectListener l = listener;
        if (l != null) {
            l.onColorSelected(view.getColor());
        }
    }

    private final void onCancelled() {}

    /**
     * Shows the dialog built in the constructor; the same view, with its current state, is reused
     * each time.
     */
    public final void show() {
        dialog.show();
    }
}
