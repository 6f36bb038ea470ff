/*
 * Gives a styled text a 3D rotation about its X, Y and Z axes and shows the result in a live
 * preview. The constructor inflates the layout and copies the passed text. It wires seek bars,
 * plus and minus buttons, a distance switch and two menu buttons, then loads the text's existing
 * angles and camera distance. Each user change ends in onProgressChanged, which rebuilds a
 * Camera-derived Matrix from the three stored angles and the distance, stores it on the copy's
 * Text3DTransformation, redraws the preview and refreshes the degree labels. The edited copy
 * reaches a caller's text through applyTo, which uses the shared TransformCopier.
 */
package jp.gr.java_conf.k_independent.textlibrary.textdialog;

import app.res.LayoutIds;
import app.res2.StringRes;
import app.res.ViewIds;

import app.util.DeviceUtils;
import app.util.ViewUtils;

import menu.CanvasDrawer;
import menu.TextChange;
import menu.EditorCallbacks;
import app.layout.LayoutParamsFactory;
import menu.TextMenuButtonHandler;

import kotlin.collections.CollectionsKt;

import display.DisplayScale;

import app.text.effect.RepeatHandler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.Iterator;

import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;
import jp.gr.java_conf.k_independent.textlibrary.text.Text3DTransformation;
import jp.gr.java_conf.k_independent.textlibrary.view.DrawTextView;

public final class TextRotationView extends RelativeLayout implements TextChange, SeekBar.OnSeekBarChangeListener, EditorCallbacks {
    /**
     * Single shared instance; the private constructor stops any other from being created.
     */
    public static final TransformCopier copier = new TransformCopier();
    public static final class TransformCopier {
        /**
         * Copies the matrix, three angles and camera location from the source's transformation
         * into dst's. A null source, or a source whose transformation is null, leaves dst
         * unchanged. dst is dereferenced, so it must not be null.
         */
        public final void copyTransformation(StyledText dst, StyledText source) {
            Text3DTransformation t;
            if ((source != null)) { t = source.getText3DTransformation(); } else { t = null; }
            if ((t != null)) { dst.getText3DTransformation().setTransform(t.getMatrix(), t.getRotationX(), t.getRotationY(), t.getRotationZ(), t.getLocationZ()); }
        }

        private TransformCopier() {
            super();
        }
    }

    /**
     * Current angles in degrees, each being a seek bar progress minus 180. onProgressChanged
     * rebuilds the matrix from all three, not only the one that moved.
     */
    private int angleX;
    private int angleY;
    private int angleZ;
    /**
     * Camera Z location last chosen by setLocationZ, or loaded in the constructor; it is stored
     * with the angles on each transform.
     */
    private int distanceZ;
    /**
     * Repeats steps while a plus or minus button is held; the long-click handlers start it and
     * onRotationTouch stops it.
     */
    private final RepeatHandler pressRepeater;
    /**
     * Camera and matrix are reused for every recomputation. camera.save and restore around the
     * rotations keep rotations from piling up between calls, while the location set by
     * setLocationZ is kept.
     */
    private final Camera camera = new Camera();
    /**
     * Private copy of the text being edited, so the caller's text changes only when applyTo is
     * called.
     */
    private StyledText drawText;
    private final Matrix matrix = new Matrix();
    private DrawTextView drawTextView;
    private SeekBar seekBarRotationX;
    private SeekBar seekBarRotationY;
    private SeekBar seekBarRotationZ;
    private ImageView rotationXPlusButton;
    private ImageView rotationXMinusButton;
    private ImageView rotationYPlusButton;
    private ImageView rotationYMinusButton;
    private ImageView rotationZPlusButton;
    private ImageView rotationZMinusButton;
    private TextView rotationXTextView;
    private TextView rotationYTextView;
    private TextView rotationZTextView;
    private SwitchMaterial switchDistanceZ;
    private CanvasDrawer onMenuActionListener;
    private TextMenuButtonHandler onTextMenuButtonHandler;

    @SuppressLint(value = "ClickableViewAccessibility")
    public TextRotationView(Context context, StyledText drawText) {
        super(context);
        this.pressRepeater = new RepeatHandler();
        LayoutInflater.from(context).inflate(LayoutIds.text_rotation, this, true);

        findViewById(ViewIds.rotation_reset_button).setOnClickListener((v) -> onResetClick(this, v));
        this.drawTextView = (DrawTextView) this.findViewById(ViewIds.rotation_preview);
        this.seekBarRotationX = (SeekBar)this.findViewById(ViewIds.seekbar_rotation_x);
        seekBarRotationY = (SeekBar)this.findViewById(ViewIds.seekbar_rotation_y);
        this.seekBarRotationZ = (SeekBar)this.findViewById(ViewIds.seekbar_rotation_z);
        this.rotationXPlusButton = (ImageView)this.findViewById(ViewIds.rotation_x_plus);
        this.rotationXMinusButton = (ImageView)this.findViewById(ViewIds.rotation_x_minus);
        this.rotationYPlusButton = (ImageView)this.findViewById(ViewIds.rotation_y_plus);
        this.rotationYMinusButton = (ImageView)this.findViewById(ViewIds.rotation_y_minus);
        this.rotationZPlusButton = (ImageView)this.findViewById(ViewIds.rotation_z_plus);
        this.rotationZMinusButton = (ImageView)this.findViewById(ViewIds.rotation_z_minus);
        rotationXTextView = (TextView)TextRotationView.this.findViewById(ViewIds.rotation_x_text);
        rotationYTextView = (TextView)this.findViewById(ViewIds.rotation_y_text);
        rotationZTextView = (TextView)this.findViewById(ViewIds.rotation_z_text);
        this.switchDistanceZ = (SwitchMaterial)TextRotationView.this.findViewById(ViewIds.switch_distance_z);
        View guidelineView = TextRotationView.this.findViewById(ViewIds.rotation_guideline);

        Guideline topLine = (Guideline) guidelineView;
        View scrollContainer = TextRotationView.this.findViewById(ViewIds.rotation_scroll);

        ScrollView scrollView = (ScrollView) scrollContainer;
        View menu1 = TextRotationView.this.findViewById(ViewIds.menu_button1);
        View menu2 = TextRotationView.this.findViewById(ViewIds.menu_button2);
        // The copy is made before the preview is bound, so the preview draws the edited copy
        // rather than the caller's object.
        this.drawText = new StyledText(drawText);
        DrawTextView preview = this.drawTextView;

        preview.set(this.drawText);
        // The background callback reads the outer listener at draw time, so a listener set after
        // construction still draws behind the preview.
        preview.setOnTextMenuActionListener(new CanvasDrawer() {
            @Override
            public void onDrawBackground(Canvas canvas) {
                CanvasDrawer listener = TextRotationView.this.getOnMenuActionListener();
                if (listener != null) {
                    listener.onDrawBackground(canvas);
                }
            }

            @Override
            public void onDrawForeground(Canvas canvas) {
            }

            @Override
            public void onTextMoved() {
            }
        });
        ViewUtils.setupScrollView(scrollView);
        SeekBar seekBar;

        // Progress 0..360 maps to an angle of -180..180 degrees.
        seekBar = this.seekBarRotationX;
        seekBar.setMax(360);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar = seekBarRotationY;
        seekBar.setMax(360);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar = this.seekBarRotationZ;
        seekBar.setMax(360);
        seekBar.setOnSeekBarChangeListener(this);

        Iterator iterator;
        // The button's id later tells adjustRotationX whether to add or subtract one; a tap steps
        // once and a long press starts repeating.
        for(iterator = CollectionsKt.listOf(new View[]{this.rotationXPlusButton, this.rotationXMinusButton}).iterator(); iterator.hasNext(); )
        {
            Object element = iterator.next();
            View plusMinusButton = (View)element;
            plusMinusButton.setOnClickListener((v) -> onRotationXClick(TextRotationView.this, v));
            plusMinusButton.setOnLongClickListener((v) -> onRotationXLongClick(TextRotationView.this, v));
        }

        for(iterator = CollectionsKt.listOf(new View[]{this.rotationYPlusButton, this.rotationYMinusButton}).iterator(); iterator.hasNext(); )
        {
            Object element = iterator.next();
            View plusMinusButton = (View)element;
            plusMinusButton.setOnClickListener((v) -> onRotationYClick(TextRotationView.this, v));
            plusMinusButton.setOnLongClickListener((v) -> onRotationYLongClick(TextRotationView.this, v));
        }

        for(iterator = CollectionsKt.listOf(new View[]{this.rotationZPlusButton, this.rotationZMinusButton}).iterator(); iterator.hasNext(); )
        {
            Object element = iterator.next();
            View plusMinusButton = (View)element;
            plusMinusButton.setOnClickListener((v) -> onRotationZClick(TextRotationView.this, v));
            plusMinusButton.setOnLongClickListener((v) -> onRotationZLongClick(TextRotationView.this, v));
        }

        // Stops the repeating long press when the finger is lifted.
        for(iterator = CollectionsKt.listOf(new View[]{this.rotationXPlusButton, this.rotationXMinusButton, this.rotationYPlusButton, this.rotationYMinusButton, this.rotationZPlusButton, this.rotationZMinusButton}).iterator(); iterator.hasNext(); )
        {
            Object element = iterator.next();

            View rotationButton = (View)element;
            rotationButton.setOnTouchListener((v, event) -> onRotationTouch(TextRotationView.this, v, event));
        }

        this.switchDistanceZ.setOnCheckedChangeListener((v, isChecked) -> onDistanceSwitchChanged(TextRotationView.this, v, isChecked));
        if (DeviceUtils.getOrientation(context) == 1) {
            topLine.setGuidelinePercent(0.5F);
        } else {
            topLine.setGuidelinePercent(0.5F);
        }
        menu1.setOnClickListener((v) -> onMenuButton1Click(TextRotationView.this, v));
        menu2.setOnClickListener((v) -> onMenuButton2Click(TextRotationView.this, v));
        // Initial state is read from the caller's text, which matches the copy at this point.
        Text3DTransformation t = drawText.getText3DTransformation();
        this.updateRotationLabels(t.getRotationX(), t.getRotationY(), t.getRotationZ());
        this.angleX = t.getRotationX();
        this.angleY = t.getRotationY();
        this.angleZ = t.getRotationZ();
        this.distanceZ = t.getLocationZ();
        seekBar = this.seekBarRotationX;

        // setProgress from code reports fromUser false, so onProgressChanged ignores it and the
        // matrix is built by setLocationZ below. Example: a stored X angle of -30 becomes progress
        // 150.
        seekBar.setProgress(t.getRotationX() + 180);
        seekBar = seekBarRotationY;
        seekBar.setProgress(t.getRotationY() + 180);
        seekBar = this.seekBarRotationZ;

        seekBar.setProgress(t.getRotationZ() + 180);
        // The switch starts on only when the stored location is exactly -26; any other value
        // starts it off, and setLocationZ then sets -6.
        boolean enabled = t.getLocationZ() == -26;
        SwitchCompat distanceSwitch = this.switchDistanceZ;

        distanceSwitch.setChecked(enabled);
        // Sets the camera distance and rebuilds the transform from the loaded angles, so the
        // preview reflects them from the start.
        this.setLocationZ(enabled);
    }

    private static final void onResetClick(TextRotationView rotationView, View it) {
        rotationView.resetTransformation();
    }

    private static final void onRotationXClick(TextRotationView rotationView, View v) {
        rotationView.adjustRotationX(v.getId());
    }

    /**
     * Returning true consumes the long press, so Android does not also fire a click when the
     * finger lifts. The repeater gets the button id and 100L, and each repeat calls
     * adjustRotationX with the same view.
     */
    private static final boolean onRotationXLongClick(TextRotationView rotationView, View v) {
        rotationView.pressRepeater.start(v.getId(), 100L, id -> onRotationXRepeat(rotationView, v));
        return true;
    }

    private static final void onRotationXRepeat(TextRotationView rotationView, View v) {
        rotationView.adjustRotationX(v.getId());
    }

    private static final void onRotationYClick(TextRotationView rotationView, View v) {
        rotationView.adjustRotationY(v.getId());
    }

    private static final boolean onRotationYLongClick(TextRotationView rotationView, View v) {
        rotationView.pressRepeater.start(v.getId(), 100L, id -> onRotationYRepeat(rotationView, v));
        return true;
    }

    private static final void onRotationYRepeat(TextRotationView rotationView, View v) {
        rotationView.adjustRotationY(v.getId());
    }

    private static final void onRotationZClick(TextRotationView rotationView, View v) {
        rotationView.adjustRotationZ(v.getId());
    }

    private static final boolean onRotationZLongClick(TextRotationView rotationView, View v) {
        rotationView.pressRepeater.start(v.getId(), 100L, id -> onRotationZRepeat(rotationView, v));
        return true;
    }

    private static final void onRotationZRepeat(TextRotationView rotationView, View v) {
        rotationView.adjustRotationZ(v.getId());
    }

    /**
     * Steps the X seek bar by one for the plus or minus button; any other id steps nothing.
     * SeekBar clamps progress to 0..360, so at 360 a plus press leaves it at 360.
     * onProgressChanged is called by hand because setProgress from code reports fromUser false and
     * would be ignored.
     */
    private final void adjustRotationX(int buttonId) {
        if(buttonId == ViewIds.rotation_x_plus) {
            SeekBar seekBar = this.seekBarRotationX;
            seekBar.setProgress(seekBar.getProgress() + 1);
        } else if (buttonId == ViewIds.rotation_x_minus) {
            SeekBar seekBar = this.seekBarRotationX;
            seekBar.setProgress(seekBar.getProgress() - 1);
        }

        SeekBar seekBar = this.seekBarRotationX;
        this.onProgressChanged(seekBar, seekBar.getProgress(), true);
    }

    /**
     * Works like adjustRotationX, for the Y seek bar and its buttons.
     */
    private final void adjustRotationY(int buttonId) {
        if(buttonId == ViewIds.rotation_y_plus) {
            SeekBar seekBar = this.seekBarRotationY;
            seekBar.setProgress(seekBar.getProgress() + 1);
        } else if(buttonId == ViewIds.rotation_y_minus) {
            SeekBar seekBar = this.seekBarRotationY;
            seekBar.setProgress(seekBar.getProgress() - 1);
        }

        SeekBar seekBar = this.seekBarRotationY;
        this.onProgressChanged(seekBar, seekBar.getProgress(), true);
    }

    /**
     * Works like adjustRotationX, for the Z seek bar and its buttons.
     */
    private final void adjustRotationZ(int buttonId) {
        if(buttonId == ViewIds.rotation_z_plus) {
            SeekBar seekBar = this.seekBarRotationZ;
            seekBar.setProgress(seekBar.getProgress() + 1);
        } else if(buttonId == ViewIds.rotation_z_minus) {
            SeekBar seekBar = this.seekBarRotationZ;
            seekBar.setProgress(seekBar.getProgress() - 1);
        }

        SeekBar seekBar = this.seekBarRotationZ;
        this.onProgressChanged(seekBar, seekBar.getProgress(), true);
    }

    /**
     * Returns to no rotation: angles zero, bars at 180, and an identity matrix stored directly
     * rather than built by the camera. It keeps the distance that the switch currently shows. Does
     * nothing when there is no text.
     */
    private final void resetTransformation() {
        StyledText drawText = this.drawText;
        if (drawText == null) {
            return;
        }
        this.angleX = 0;
        this.angleY = 0;
        this.angleZ = 0;

        // These calls report fromUser false, so they do not rebuild the matrix; the identity set
        // below stands.
        this.seekBarRotationX.setProgress(180);
        this.seekBarRotationY.setProgress(180);
        this.seekBarRotationZ.setProgress(180);
        Text3DTransformation t = drawText.getText3DTransformation();
        Matrix matrix = new Matrix();
        SwitchCompat distanceSwitch = this.switchDistanceZ;

        int locationZ = distanceSwitch.isChecked() ? -26 : -6;
        t.setTransform(matrix, 0, 0, 0, locationZ);
        View preview = this.drawTextView;

        preview.invalidate();
        this.updateRotationLabels(this.angleX, this.angleY, this.angleZ);
    }

    @SuppressLint(value = "SetTextI18n")
    private final void updateRotationLabels(int rotationX, int rotationY, int rotationZ) {
        String suffix = this.getContext().getString(StringRes.rotation_unit);

        TextView label = this.rotationXTextView;
        label.setText(rotationX + suffix);

        label = this.rotationYTextView;
        label.setText(rotationY + suffix);

        label = this.rotationZTextView;
        label.setText(rotationZ + suffix);
    }

    /**
     * Stops the repeater on lift or cancel if it is running. Returning false lets the buttons' own
     * click and long-click handling run.
     */
    private static final boolean onRotationTouch(TextRotationView rotationView, View v, MotionEvent event) {
        int action = event.getActionMasked();
        // ACTION_UP or ACTION_CANCEL
        if ((action == 1 || action == 3) && rotationView.pressRepeater.isRunning()) {
            rotationView.pressRepeater.stop();
        }

        return false;
    }

    /**
     * Far puts the camera at Z -26 and near puts it at -6. After storing distanceZ, it reuses
     * onProgressChanged with the X bar's current progress as a user change. Because that progress
     * equals angleX plus 180, angleX stays the same and the whole matrix is rebuilt with the new
     * camera location.
     */
    private final void setLocationZ(boolean far) {
        int location;
        if (far) {
            this.camera.setLocation(0.0F, 0.0F, -26.0F);
            location = -26;
        } else {
            this.camera.setLocation(0.0F, 0.0F, -6.0F);
            location = -6;
        }

        this.distanceZ = location;
        SeekBar seekBar = this.seekBarRotationX;

        this.onProgressChanged(seekBar, seekBar.getProgress(), true);
    }

    private static final void onDistanceSwitchChanged(TextRotationView rotationView, CompoundButton v, boolean isChecked) {
        rotationView.setLocationZ(isChecked);
    }

    /**
     * Passes this view to the handler's onApply; the second menu button passes it to onCancel.
     * Nothing happens while no handler is set.
     */
    private static final void onMenuButton1Click(TextRotationView rotationView, View it) {
        TextMenuButtonHandler handler = rotationView.onTextMenuButtonHandler;
        if (handler != null) {
            handler.onApply(rotationView);
        }
    }

    private static final void onMenuButton2Click(TextRotationView rotationView, View it) {
        TextMenuButtonHandler handler = rotationView.onTextMenuButtonHandler;
        if (handler != null) {
            handler.onCancel(rotationView);
        }
    }

    @Override
    public void attachTo(RelativeLayout parentLayout) {
        parentLayout.addView(this, LayoutParamsFactory.createLayoutParams());
    }

    @Override
    public void remove() {
        // Hides the panel but leaves it in its parent.
        this.setVisibility(View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            StyledText drawText = this.drawText;
            if (drawText != null) {
                this.matrix.reset();
                this.camera.save();
                int seekBarId = seekBar.getId();
                if (seekBarId == ViewIds.seekbar_rotation_x) {
                    this.angleX = progress - 180;
                    this.camera.rotateY(this.angleY);
                    this.camera.rotateZ(this.angleZ);
                    this.camera.rotateX(this.angleX);
                } else if (seekBarId == ViewIds.seekbar_rotation_y) {
                    this.angleY = progress - 180;
                    this.camera.rotateY(this.angleY);
                    this.camera.rotateZ(this.angleZ);
                    this.camera.rotateX(this.angleX);
                } else if (seekBarId == ViewIds.seekbar_rotation_z) {
                    this.angleZ = progress - 180;
                    this.camera.rotateY(this.angleY);
                    this.camera.rotateZ(this.angleZ);
                    this.camera.rotateX(this.angleX);
                }

                this.camera.getMatrix(this.matrix);
                // Matrix.getValues fills a row-major 3x3 array in which entries 6 and 7 are the
                // perspective terms. Example: with a density of 2, both are halved.
                float[] values = new float[9];
                this.matrix.getValues(values);
                // Scale the perspective terms to the display.
                values[6] /= DisplayScale.getDensity();
                values[7] /= DisplayScale.getDensity();
                this.matrix.setValues(values);
                // Restore comes after getMatrix, so this rotation is captured but not carried into
                // the next call.
                this.camera.restore();
                // Rotate around the center of the text.
                this.matrix.preTranslate(-drawText.getLayoutWidth() / 2.0F, -drawText.getLayoutHeight() / 2.0F);
                this.matrix.postTranslate(drawText.getLayoutWidth() / 2.0F, drawText.getLayoutHeight() / 2.0F);
                Text3DTransformation t = drawText.getText3DTransformation();
                // Angles and distance are stored beside the matrix, so a later panel built from
                // this text can restore its bars and switch from them.
                t.setTransform(this.matrix, this.angleX, this.angleY, this.angleZ, this.distanceZ);

                DrawTextView preview = this.drawTextView;
                preview.invalidate();
                this.updateRotationLabels(this.angleX, this.angleY, this.angleZ);
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void applyTo(StyledText v) {
        if (v != null) {
            copier.copyTransformation(v, this.drawText);
        }
    }

    /**
     * Listener used by the preview's background drawing; may be null.
     */
    public final CanvasDrawer getOnMenuActionListener() {
        return this.onMenuActionListener;
    }

    public final void setOnMenuActionListener(CanvasDrawer onCustomMenuActionListener) {
        this.onMenuActionListener = onCustomMenuActionListener;
    }

    /**
     * Handler for the two menu buttons; may be null.
     */
    public final TextMenuButtonHandler getOnTextMenuButtonHandler() {
        return this.onTextMenuButtonHandler;
    }

    public final void setOnTextMenuButtonHandler(TextMenuButtonHandler onTextMenuButtonHandler) {
        this.onTextMenuButtonHandler = onTextMenuButtonHandler;
    }

    @Override
    public void applyAlternate(StyledText v) {
    }
}
