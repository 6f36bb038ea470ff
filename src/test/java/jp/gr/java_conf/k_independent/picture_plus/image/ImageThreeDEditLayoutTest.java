package jp.gr.java_conf.k_independent.picture_plus.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.overlay.CanvasDrawer;
import app.overlay.IndexedChangeListener;
import app.overlay.ItemBox;
import app.overlay.ItemSelectionListener;
import app.overlay.OverlayItem;

import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.textlibrary.text.Text3DTransformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageThreeDEditLayoutTest {

    private final ItemBox items = new ItemBox();
    private boolean closed;

    // Opens the editor over a host layout the way DrawView.showImageThreeD does for item 0 of the box.
    private ImageThreeDEditLayout open(Text3DTransformation transformation, boolean aboveText) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        RelativeLayout host = new RelativeLayout(activity);
        activity.setContentView(host);
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        ImageThreeDView.ThreeDBox box = new ImageThreeDView.ThreeDBox();
        box.setBitmap(picture.copy(Bitmap.Config.ARGB_8888, true));
        box.setTransformation(new Text3DTransformation(transformation));
        box.setEnabled(aboveText);
        ImageThreeDEditLayout layout = new ImageThreeDEditLayout(activity, box);
        layout.setOnMenuActionListener(new CanvasDrawer() {
            @Override
            public void drawAbove(Canvas canvas, boolean drawTexts) {
                canvas.drawColor(Color.RED);
                if (drawTexts) {
                    drawText(canvas);
                }
            }

            @Override
            public void drawBelow(Canvas canvas, boolean drawTexts) {
                if (drawTexts) {
                    drawText(canvas);
                }
            }
        });
        layout.setOnImageMenuButtonHandler(new ItemSelectionListener() {
            @Override
            public void onFirstMenuButtonClick(IndexedChangeListener change) {
                change.onChanged(items, 0);
                closed = true;
            }

            @Override
            public void onSecondMenuButtonClick(IndexedChangeListener change) {
                closed = true;
            }
        });
        layout.attachTo(host);
        shadowOf(Looper.getMainLooper()).idle();
        return layout;
    }

    // A "text" of the canvas: a green square where the picture's centre is drawn.
    private static void drawText(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        canvas.drawRect(40, 40, 60, 60, paint);
    }

    private static void tapAt(View view, float x) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String text(View layout, int id) {
        return ((TextView) layout.findViewById(id)).getText().toString();
    }

    @Test
    public void turnedPictureIsAppliedToTheItem() {
        items.addItem(new OverlayItem());
        ImageThreeDEditLayout layout = open(items.getItem(0).getTransform3d(), false);
        SeekBar seekBarX = layout.findViewById(R.id.seekBarRotationX);
        tapAt(seekBarX, seekBarX.getPaddingLeft() + (seekBarX.getWidth() - seekBarX.getPaddingLeft() - seekBarX.getPaddingRight()) * 0.75f);
        layout.findViewById(R.id.rotationYPlusButton).performClick();
        layout.findViewById(R.id.rotationYPlusButton).performClick();
        layout.findViewById(R.id.rotationZMinusButton).performClick();
        assertEquals("90°", text(layout, R.id.rotationXTextView));
        assertEquals("2°", text(layout, R.id.rotationYTextView));
        assertEquals("-1°", text(layout, R.id.rotationZTextView));

        layout.findViewById(R.id.imageMenuButton1).performClick();

        Text3DTransformation applied = items.getItem(0).getTransform3d();
        assertTrue(closed);
        assertEquals(90, applied.getRotationX());
        assertEquals(2, applied.getRotationY());
        assertEquals(-1, applied.getRotationZ());
    }

    @Test
    public void cancelLeavesTheItemAsItWas() {
        items.addItem(new OverlayItem());
        Text3DTransformation before = items.getItem(0).getTransform3d();
        ImageThreeDEditLayout layout = open(before, false);
        layout.findViewById(R.id.rotationXPlusButton).performClick();

        layout.findViewById(R.id.imageMenuButton2).performClick();

        assertTrue(closed);
        assertSame(before, items.getItem(0).getTransform3d());
        assertEquals(0, before.getRotationX());
        assertTrue(before.getMatrix().isIdentity());
    }

    @Test
    public void previewDrawsTheTextsBelowAPictureThatIsAboveThem() {
        assertEquals(Color.BLUE, previewCentre(true));
        assertEquals(Color.GREEN, previewCentre(false));
    }

    private int previewCentre(boolean aboveText) {
        View preview = open(new Text3DTransformation(), aboveText).findViewById(R.id.imageThreeDView);
        Bitmap shot = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(shot));
        assertEquals(Color.RED, shot.getPixel(5, 5));
        return shot.getPixel(preview.getWidth() / 2, preview.getHeight() / 2);
    }

    @Test
    public void farCameraIsKeptAndSwitchedOff() {
        Text3DTransformation far = new Text3DTransformation();
        far.setTransform(new android.graphics.Matrix(), 0, 0, 0, -26);
        items.addItem(new OverlayItem());
        ImageThreeDEditLayout layout = open(far, false);
        CompoundButton distance = layout.findViewById(R.id.switchMaterialDistanceZ);
        assertTrue(distance.isChecked());

        distance.performClick();
        layout.findViewById(R.id.imageMenuButton1).performClick();

        assertEquals(-6, items.getItem(0).getTransform3d().getLocationZ());
    }
}
