/*
 * Creates a clickable horizontal container plus four views for a scale row. Three are
 * MaterialTextView buttons, each with a themed vector icon at its left and a caller-supplied click
 * listener; the fourth is a LabelTextView showing the scaleValue string. The constructor builds
 * and wires every view but adds none of them to the container. The container and each view are
 * exposed through their own getters. ScaleListeners carries the three click listeners in.
 */
package app.textedit.controls;

import app.res2.DrawableRes;
import app.res2.StringRes;
import app.res.ViewIds;

import app.layout.LayoutParamsFactory;

import display.DisplayScale;

import app.util.DeviceUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.widget.TextViewCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.material.textview.MaterialTextView;

import widget.LabelTextView;

/**
 * Scale controls row for a text item.
 */
public final class TextScaleRow {

    /**
     * Holds the three click listeners; the constructor takes them in each-scale, reset,
     * save-default order, unlike the field order.
     */
    public static final class ScaleListeners {
        private final View.OnClickListener resetListener;
        private final View.OnClickListener eachScaleListener;
        private final View.OnClickListener saveDefaultListener;

        public ScaleListeners(View.OnClickListener textEachScaleViewListener, View.OnClickListener resetViewListener, View.OnClickListener textSaveDefaultSizeViewListener) {
            eachScaleListener = textEachScaleViewListener;
            resetListener = resetViewListener;
            saveDefaultListener = textSaveDefaultSizeViewListener;
        }

        public View.OnClickListener getResetListener() {
            return resetListener;
        }

        public View.OnClickListener getEachScaleListener() {
            return eachScaleListener;
        }

        public View.OnClickListener getSaveDefaultListener() {
            return saveDefaultListener;
        }

    }

    /**
     * Has no members and a private constructor; its only instance is the static companion field.
     */
    public static final class Companion {
        private Companion() {
        }

    }

    public static final Companion companion = new Companion();
    private final LinearLayout container;
    private final MaterialTextView eachScaleLabel;
    private final MaterialTextView resetLabel;
    /**
     * Shows the scaleValue string, with its start padding reduced in the constructor.
     */
    private final LabelTextView scaleValueView;
    private final MaterialTextView saveDefaultLabel;
    private final Context context;

    public TextScaleRow(Context context, ScaleListeners listeners) {
        this.context = context;
        // dp to px with rounding: 6 dp at density 2 is 6 * 2 + 0.5 = 12.5, truncated to 12 px.
        int paddingHorizontal = (int) (6 * DisplayScale.getDensity() + 0.5f);
        int paddingVertical = 0;
        int backgroundColor = DeviceUtils.themeBackground(context);
        int rowBackground = androidx.core.graphics.ColorUtils.setAlphaComponent(backgroundColor, LayoutParamsFactory.ROW_BACKGROUND_ALPHA);
        // One 12 sp text size is shared by all four text views.
        float labelTextSizeSp = 12f;
        int textColorPrimary = DeviceUtils.getDefaultColor(context);
        int selectionBackground = DeviceUtils.selectableBackground(context);
        ColorStateList tintPrimary = ColorStateList.valueOf(textColorPrimary);

        container = new LinearLayout(context);
        container.setId(ViewIds.scaleRow);
        container.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        container.setBackgroundColor(rowBackground);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setClickable(true);

        Resources resources = context.getResources();
        Resources.Theme theme = context.getTheme();
        // create can return null, in which case the bounds step is skipped and the label gets no
        // icon, since setCompoundDrawables accepts null.
        VectorDrawableCompat eachScaleIcon = VectorDrawableCompat.create(resources, DrawableRes.eachScale, theme);
        if (eachScaleIcon != null) {
            // setCompoundDrawables draws a drawable at its current bounds, so without these
            // intrinsic-size bounds the icon would not show.
            eachScaleIcon.setBounds(0, 0, eachScaleIcon.getIntrinsicWidth(), eachScaleIcon.getIntrinsicHeight());
        }

        eachScaleLabel = new MaterialTextView(context);
        eachScaleLabel.setText(StringRes.eachScale);
        eachScaleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelTextSizeSp);
        eachScaleLabel.setClickable(true);
        eachScaleLabel.setGravity(Gravity.CENTER_VERTICAL);
        eachScaleLabel.setCompoundDrawables(eachScaleIcon, null, null, null);
        View.OnClickListener eachScaleListener = listeners.getEachScaleListener();
        eachScaleLabel.setOnClickListener(eachScaleListener);
        eachScaleLabel.setBackgroundResource(selectionBackground);
        // Tints the icon with the primary text color so it matches the label text.
        TextViewCompat.setCompoundDrawableTintList(eachScaleLabel, tintPrimary);

        VectorDrawableCompat resetIcon = VectorDrawableCompat.create(resources, DrawableRes.reset, theme);
        if (resetIcon != null) {
            resetIcon.setBounds(0, 0, resetIcon.getIntrinsicWidth(), resetIcon.getIntrinsicHeight());
        }

        resetLabel = new MaterialTextView(context);
        resetLabel.setGravity(Gravity.CENTER_VERTICAL);
        // Only resetLabel and scaleValueView get view ids; eachScaleLabel and saveDefaultLabel
        // have none.
        resetLabel.setId(ViewIds.scaleReset);
        resetLabel.setText(StringRes.reset);
        resetLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelTextSizeSp);
        resetLabel.setCompoundDrawables(resetIcon, null, null, null);
        resetLabel.setClickable(true);
        View.OnClickListener resetListener = listeners.getResetListener();
        resetLabel.setOnClickListener(resetListener);
        resetLabel.setBackgroundResource(selectionBackground);
        TextViewCompat.setCompoundDrawableTintList(resetLabel, tintPrimary);

        scaleValueView = new LabelTextView(context);
        scaleValueView.setText(StringRes.scaleValue);
        scaleValueView.setId(ViewIds.scaleValue);
        scaleValueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelTextSizeSp);
        int scaleStartPadding = (int) (4 * DisplayScale.getDensity() + 0.5f);
        // Shrinks the existing start padding by 4 dp and keeps the other sides. With a start
        // padding of 0 at density 2, this sets -8 px.
        scaleValueView.setPaddingRelative(scaleValueView.getPaddingStart() - scaleStartPadding, scaleValueView.getPaddingTop(), scaleValueView.getPaddingEnd(), scaleValueView.getPaddingBottom());

        VectorDrawableCompat saveDefaultIcon = VectorDrawableCompat.create(resources, DrawableRes.saveDefault, theme);
        if (saveDefaultIcon != null) {
            saveDefaultIcon.setBounds(0, 0, saveDefaultIcon.getIntrinsicWidth(), saveDefaultIcon.getIntrinsicHeight());
        }

        saveDefaultLabel = new MaterialTextView(context);
        saveDefaultLabel.setGravity(Gravity.CENTER_VERTICAL);
        saveDefaultLabel.setText(StringRes.saveDefaultSize);
        saveDefaultLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelTextSizeSp);
        saveDefaultLabel.setCompoundDrawables(saveDefaultIcon, null, null, null);
        saveDefaultLabel.setClickable(true);
        View.OnClickListener saveDefaultListener = listeners.getSaveDefaultListener();
        saveDefaultLabel.setOnClickListener(saveDefaultListener);
        saveDefaultLabel.setBackgroundResource(selectionBackground);
        TextViewCompat.setCompoundDrawableTintList(saveDefaultLabel, tintPrimary);
    }

    public LinearLayout getLayout() {
        return container;
    }

    /**
     * Returns scaleValueView, the LabelTextView.
     */
    public LabelTextView getToggle() {
        return scaleValueView;
    }

    /**
     * Returns eachScaleLabel.
     */
    public MaterialTextView getInputButton() {
        return eachScaleLabel;
    }

    /**
     * Returns resetLabel.
     */
    public MaterialTextView getEqualizeButton() {
        return resetLabel;
    }

    /**
     * Returns saveDefaultLabel.
     */
    public MaterialTextView getDefaultButton() {
        return saveDefaultLabel;
    }

}
