package jp.gr.java_conf.k_independent.picture_plus.image;

import app.res2.StringRes;

import app.util.ViewUtils;

import menu.CanvasDrawer;
import menu.EditorCallbacks;
import app.layout.LayoutParamsFactory;

import app.text.effect.RepeatHandler;

import kotlin.collections.CollectionsKt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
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

import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.Iterator;

import jp.gr.java_conf.k_independent.picture_plus.application.PicturePlus;
import jp.gr.java_conf.k_independent.textlibrary.text.Text3DTransformation;

import app.res.LayoutIds;
import app.res.ViewIds;

import app.overlay.IndexedChangeListener;
import app.overlay.ItemBox;
import app.overlay.ItemSelectionListener;

/**
 * 画像の3D変化ダイアログクラスです。
 */
public final class ImageThreeDEditLayout extends RelativeLayout implements IndexedChangeListener, SeekBar.OnSeekBarChangeListener, EditorCallbacks {

    private final RepeatHandler longPressHandler = new RepeatHandler();

    private ImageThreeDView imageThreeDView;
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

    private SwitchMaterial switchMaterialDistanceZ;

    private ImageThreeDView.ThreeDBox box;

    private final Camera camera = new Camera();
    private final Matrix matrix = new Matrix();

    private int rotationX;
    private int rotationY;
    private int rotationZ;
    private int distanceZ;

    private ItemSelectionListener onImageMenuButtonHandler;
    private app.overlay.CanvasDrawer onMenuActionListener;

    @SuppressLint("ClickableViewAccessibility")
    public ImageThreeDEditLayout(Context context, ImageThreeDView.ThreeDBox box) {
        super(context);

        //個別のレイアウトの展開
        LayoutInflater.from(context).inflate(LayoutIds.imageThreeDEditLayout, this, true);

        ImageThreeDEditLayout parent = this;
        findViewById(ViewIds.resetButton).setOnClickListener(view -> onResetClick(parent, view));

        this.imageThreeDView = findViewById(ViewIds.imageThreeDView);
        this.seekBarRotationX = findViewById(ViewIds.seekBarRotationX);
        this.seekBarRotationY = findViewById(ViewIds.seekBarRotationY);
        this.seekBarRotationZ = findViewById(ViewIds.seekBarRotationZ);
        this.rotationXPlusButton = findViewById(ViewIds.rotationXPlusButton);
        this.rotationXMinusButton = findViewById(ViewIds.rotationXMinusButton);
        this.rotationYPlusButton = findViewById(ViewIds.rotationYPlusButton);
        this.rotationYMinusButton = findViewById(ViewIds.rotationYMinusButton);
        this.rotationZPlusButton = findViewById(ViewIds.rotationZPlusButton);
        this.rotationZMinusButton = findViewById(ViewIds.rotationZMinusButton);
        this.rotationXTextView = findViewById(ViewIds.rotationXTextView);
        this.rotationYTextView = findViewById(ViewIds.rotationYTextView);
        this.rotationZTextView = findViewById(ViewIds.rotationZTextView);
        this.switchMaterialDistanceZ = findViewById(ViewIds.switchMaterialDistanceZ);
        Guideline guidelineMenu = findViewById(ViewIds.guidelineMenu);
        ScrollView scrollView = findViewById(ViewIds.scrollView);
        View imageMenuButton1 = findViewById(ViewIds.imageMenuButton1);
        View imageMenuButton2 = findViewById(ViewIds.imageMenuButton2);

        {   //レイアウトの設定

            //画像の設定
            this.box = box;
            this.imageThreeDView.setBox(box);
            this.imageThreeDView.setOnMenuActionListener(new CanvasDrawer() {
                @Override
                public void onDrawForeground(Canvas canvas) {
                    app.overlay.CanvasDrawer listener = getOnMenuActionListener();
                    if (listener != null) {
                        listener.drawBelow(canvas, !box.isEnabled());
                    }
                }

                @Override
                public void onDrawBackground(Canvas canvas) {
                    app.overlay.CanvasDrawer listener = getOnMenuActionListener();
                    if (listener != null) {
                        listener.drawAbove(canvas, box.isEnabled());
                    }
                }

                @Override
                public void onTextMoved() {
                }
            });

            //シークバー
            this.seekBarRotationX.setMax(360);
            this.seekBarRotationX.setOnSeekBarChangeListener(this);

            this.seekBarRotationY.setMax(360);
            this.seekBarRotationY.setOnSeekBarChangeListener(this);

            this.seekBarRotationZ.setMax(360);
            this.seekBarRotationZ.setOnSeekBarChangeListener(this);

            //ボタン
            Iterator<View> iterator = CollectionsKt.arrayListOf(new View[]{this.rotationXPlusButton, this.rotationXMinusButton}).iterator();
            while (iterator.hasNext()) {
                View item = iterator.next();
                item.setOnClickListener(view -> onRotationXClick(parent, view));
                item.setOnLongClickListener(view -> onRotationXLongClick(parent, view));
            }

            iterator = CollectionsKt.arrayListOf(new View[]{this.rotationYPlusButton, this.rotationYMinusButton}).iterator();
            while (iterator.hasNext()) {
                View item = iterator.next();
                item.setOnClickListener(view -> onRotationYClick(parent, view));
                item.setOnLongClickListener(view -> onRotationYLongClick(parent, view));
            }

            iterator = CollectionsKt.arrayListOf(new View[]{this.rotationZPlusButton, this.rotationZMinusButton}).iterator();
            while (iterator.hasNext()) {
                View item = iterator.next();
                item.setOnClickListener(view -> onRotationZClick(parent, view));
                item.setOnLongClickListener(view -> onRotationZLongClick(parent, view));
            }
            iterator = CollectionsKt.listOf(new View[]{
                    this.rotationXPlusButton, this.rotationXMinusButton,
                    this.rotationYPlusButton, this.rotationYMinusButton,
                    this.rotationZPlusButton, this.rotationZMinusButton})
                    .iterator();
            while (iterator.hasNext()) {
                View item = iterator.next();
                item.setOnTouchListener((view, event) -> onTouchReleased(parent, view, event));
            }

            this.switchMaterialDistanceZ.setOnCheckedChangeListener((buttonView, isChecked) -> onDistanceZChanged(parent, buttonView, isChecked));

            //画像メニューボタン
            if (PicturePlus.getStoredFlag() == 1) {
                guidelineMenu.setGuidelinePercent(0.5f);
            } else {
                guidelineMenu.setGuidelinePercent(0.5f);
            }

            imageMenuButton1.setOnClickListener(view -> onMenuButtonFirstClick(parent, view));
            imageMenuButton2.setOnClickListener(view -> onMenuButtonSecondClick(parent, view));

        }

        { //レイアウトへの設定
            Text3DTransformation text3DTransformation = box.getTransformation();

            //値の設定
            updateRotationText(
                    text3DTransformation.getRotationX(),
                    text3DTransformation.getRotationY(),
                    text3DTransformation.getRotationZ());

            this.rotationX = text3DTransformation.getRotationX();
            this.rotationY = text3DTransformation.getRotationY();
            this.rotationZ = text3DTransformation.getRotationZ();
            this.distanceZ = text3DTransformation.getLocationZ();

            seekBarRotationX.setProgress(text3DTransformation.getRotationX() + 180);
            seekBarRotationY.setProgress(text3DTransformation.getRotationY() + 180);
            seekBarRotationZ.setProgress(text3DTransformation.getRotationZ() + 180);

            boolean on = (text3DTransformation.getLocationZ() == -26) ? true : false;
            switchMaterialDistanceZ.setChecked(on);
            setLocationZ(on);

            ViewUtils.setupScrollView(scrollView);
        }
    }

    private static final void onRotationYRepeat(ImageThreeDEditLayout parent, View view) {
        parent.adjustRotationY(view.getId());
    }

    private static final void onRotationZClick(ImageThreeDEditLayout parent, View view) {
        parent.adjustRotationZ(view.getId());
    }

    private static final boolean onRotationZLongClick(ImageThreeDEditLayout parent, View view) {
        parent.longPressHandler.start(view.getId(), 100L, id -> onRotationZRepeat(parent, view));
        return true;
    }

    private static final void onRotationZRepeat(ImageThreeDEditLayout parent, View view) {
        parent.adjustRotationZ(view.getId());
    }

    private final void adjustRotationX(int viewId) {
        if (viewId == ViewIds.rotationXPlusButton) { //plus button
            this.seekBarRotationX.setProgress(this.seekBarRotationX.getProgress() + 1);
        } else if (viewId == ViewIds.rotationXMinusButton) { //minus button
            this.seekBarRotationX.setProgress(this.seekBarRotationX.getProgress() - 1);
        }
        onProgressChanged(this.seekBarRotationX, this.seekBarRotationX.getProgress(), true);
    }

    private final void adjustRotationY(int viewId) {
        if (viewId == ViewIds.rotationYPlusButton) { //plus button
            this.seekBarRotationY.setProgress(this.seekBarRotationY.getProgress() + 1);
        } else if (viewId == ViewIds.rotationYMinusButton) { //minus button
            this.seekBarRotationY.setProgress(this.seekBarRotationY.getProgress() - 1);
        }
        onProgressChanged(this.seekBarRotationY, this.seekBarRotationY.getProgress(), true);
    }

    private final void adjustRotationZ(int viewId) {
        if (viewId == ViewIds.rotationZPlusButton) { //plus button
            this.seekBarRotationZ.setProgress(this.seekBarRotationZ.getProgress() + 1);
        } else if (viewId == ViewIds.rotationZMinusButton) { //minus button
            this.seekBarRotationZ.setProgress(this.seekBarRotationZ.getProgress() - 1);
        }
        onProgressChanged(this.seekBarRotationZ, this.seekBarRotationZ.getProgress(), true);
    }

    private final void resetRotation() {
        ImageThreeDView.ThreeDBox box = this.box;
        if (box == null) {
            return;
        }
        this.rotationX = 0;
        this.rotationY = 0;
        this.rotationZ = 0;
        this.seekBarRotationX.setProgress(180);
        this.seekBarRotationY.setProgress(180);
        this.seekBarRotationZ.setProgress(180);
        Text3DTransformation transformation = box.getTransformation();
        Matrix resetMatrix = new Matrix();
        transformation.setTransform(resetMatrix, 0, 0, 0, this.switchMaterialDistanceZ.isChecked() ? -26 : -6);
        this.imageThreeDView.invalidate();
        updateRotationText(this.rotationX, this.rotationY, this.rotationZ);
    }

    @SuppressLint("SetTextI18n")
    private final void updateRotationText(int x, int y, int z) {
        String unit = getContext().getString(StringRes.rotationUnit);
        this.rotationXTextView.setText(x + unit);
        this.rotationYTextView.setText(y + unit);
        this.rotationZTextView.setText(z + unit);
    }

    private static final void onResetClick(ImageThreeDEditLayout parent, View view) {
        parent.resetRotation();
    }

    private static final void onRotationXClick(ImageThreeDEditLayout parent, View view) {
        parent.adjustRotationX(view.getId());
    }

    // Stops the long-press repeat when the finger is lifted or the gesture is cancelled.
    private static final boolean onTouchReleased(ImageThreeDEditLayout parent, View view, MotionEvent event) {
        int actionMasked = event.getActionMasked();
        if ((actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) && parent.longPressHandler.isRunning()) {
            parent.longPressHandler.stop();
        }
        return false;
    }

    private final void setLocationZ(boolean far) {
        int locationZ;
        if (far) {
            this.camera.setLocation(0.0f, 0.0f, -26.0f);
            locationZ = -26;
        } else {
            this.camera.setLocation(0.0f, 0.0f, -6.0f);
            locationZ = -6;
        }
        this.distanceZ = locationZ;
        onProgressChanged(this.seekBarRotationX, this.seekBarRotationX.getProgress(), true);
    }

    private static final void onDistanceZChanged(ImageThreeDEditLayout parent, CompoundButton buttonView, boolean isChecked) {
        parent.setLocationZ(isChecked);
    }

    private static final void onMenuButtonFirstClick(ImageThreeDEditLayout parent, View view) {
        ItemSelectionListener handler = parent.onImageMenuButtonHandler;
        if (handler != null) {
            handler.onFirstMenuButtonClick(parent);
        }
    }

    private static final void onMenuButtonSecondClick(ImageThreeDEditLayout parent, View view) {
        ItemSelectionListener handler = parent.onImageMenuButtonHandler;
        if (handler != null) {
            handler.onSecondMenuButtonClick(parent);
        }
    }

    private static final boolean onRotationXLongClick(ImageThreeDEditLayout parent, View view) {
        parent.longPressHandler.start(view.getId(), 100L, id -> onRotationXRepeat(parent, view));
        return true;
    }

    private static final void onRotationXRepeat(ImageThreeDEditLayout parent, View view) {
        parent.adjustRotationX(view.getId());
    }

    private static final void onRotationYClick(ImageThreeDEditLayout parent, View view) {
        parent.adjustRotationY(view.getId());
    }

    private static final boolean onRotationYLongClick(ImageThreeDEditLayout parent, View view) {
        parent.longPressHandler.start(view.getId(), 100L, id -> onRotationYRepeat(parent, view));
        return true;
    }

    @Override
    public void onChanged(ItemBox imageEditBox, int index) {
        ImageThreeDView.ThreeDBox box = this.box;
        if (box != null) {
            Text3DTransformation transformation = box.getTransformation();
            if (transformation != null) {
                imageEditBox.getItem(index).setTransform3d(transformation);
            }
        }
    }

    @Override
    public void attachTo(RelativeLayout parent) {
        parent.addView(this, LayoutParamsFactory.createLayoutParams());
    }

    public final ItemSelectionListener getOnImageMenuButtonHandler() {
        return this.onImageMenuButtonHandler;
    }

    public final app.overlay.CanvasDrawer getOnMenuActionListener() {
        return this.onMenuActionListener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        ImageThreeDView.ThreeDBox box = this.box;
        if (box == null) {
            return;
        }
        this.matrix.reset();
        this.camera.save();
        int id = seekBar.getId();
        if (id == ViewIds.seekBarRotationX) {
            this.rotationX = progress - 180;
            this.camera.rotateY(this.rotationY);
            this.camera.rotateZ(this.rotationZ);
            this.camera.rotateX(this.rotationX);
        } else if (id == ViewIds.seekBarRotationY) {
            this.rotationY = progress - 180;
            this.camera.rotateY(this.rotationY);
            this.camera.rotateZ(this.rotationZ);
            this.camera.rotateX(this.rotationX);
        } else if (id == ViewIds.seekBarRotationZ) {
            this.rotationZ = progress - 180;
            this.camera.rotateY(this.rotationY);
            this.camera.rotateZ(this.rotationZ);
            this.camera.rotateX(this.rotationX);
        }
        this.camera.getMatrix(this.matrix);
        // Scale the perspective terms to the screen.
        float[] values = new float[9];
        this.matrix.getValues(values);
        values[6] /= PicturePlus.getDensity();
        values[7] /= PicturePlus.getDensity();
        this.matrix.setValues(values);
        this.camera.restore();
        // Rotate around the centre of the bitmap.
        Bitmap bitmap = box.getBitmap();
        float preX = -bitmap.getWidth() / 2.0f;
        Bitmap bitmap1 = box.getBitmap();
        this.matrix.preTranslate(preX, -bitmap1.getHeight() / 2.0f);
        Bitmap bitmap2 = box.getBitmap();
        float postX = bitmap2.getWidth() / 2.0f;
        Bitmap bitmap3 = box.getBitmap();
        this.matrix.postTranslate(postX, bitmap3.getHeight() / 2.0f);
        box.getTransformation().setTransform(this.matrix, this.rotationX, this.rotationY, this.rotationZ, this.distanceZ);
        this.imageThreeDView.invalidate();
        updateRotationText(this.rotationX, this.rotationY, this.rotationZ);
    }

    @Override
    public void remove() {
        setVisibility(View.GONE);
    }

    public final void setOnImageMenuButtonHandler(ItemSelectionListener onImageMenuButtonHandler) {
        this.onImageMenuButtonHandler = onImageMenuButtonHandler;
    }

    public final void setOnMenuActionListener(app.overlay.CanvasDrawer onMenuActionListener) {
        this.onMenuActionListener = onMenuActionListener;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
