/*
 * Tests TextColorDialog as DrawView uses it. Each test builds black "HH" text, opens the dialog
 * with a white preview and a handler that applies the change to the text on OK, and then works the
 * colour picker: the alpha and hue sliders, a touch on the saturation and value square, the hex
 * dialog, the gradient mode and the preset swatches. The results are read back from the text's
 * colour fields and, where drawing matters, from the pixels DrawTextView renders into a white 600
 * by 400 bitmap. events records which handler callback ran.
 */
package app.textbackground;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.IntPredicate;

import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.textlibrary.text.KLinearGradient;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;
import jp.gr.java_conf.k_independent.textlibrary.view.DrawTextView;

import menu.TextChange;
import menu.TextMenuButtonHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextColorDialogTest {

    /**
     * The activity and events are rebuilt for each test because JUnit creates a new test instance
     * per method.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    private static StyledText blackText() {
        StyledText text = new StyledText();
        text.getPaint().setTextSize(100f);
        text.updateTextWithLists("HH", "default", 0, 0, Collections.emptyList());
        text.setTextColor(Color.BLACK);
        return text;
    }

    // Opened as DrawView.showTextColorDialog does: the host applies the change to its text on OK.
    private TextColorDialog open(StyledText text) {
        TextColorDialog dialog = new TextColorDialog(activity, text);
        // The preview only paints white, so the picker's behaviour does not depend on what
        // DrawView would draw underneath.
        dialog.setPreviewListener(canvas -> canvas.drawColor(Color.WHITE));
        dialog.setButtonHandler(new TextMenuButtonHandler() {
            @Override
            public void onApplyAlternate(TextChange change) {
                events.add("alternate");
            }

            @Override
            public void onApply(TextChange change) {
                // Only onApply changes the text. Cancel and alternate just record their names, so
                // a cancelled dialog must leave the text as it was.
                change.applyTo(text);
                events.add("apply");
            }

            @Override
            public void onCancel(TextChange change) {
                events.add("cancel");
            }
        });
        dialog.show();
        // Idling lets the dialog finish laying out before pick reads the square's width.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    // Moves the alpha and hue sliders and touches the top right (full saturation and value) of the square as the user would.
    private static void pick(TextColorDialog dialog, float hue) {
        View root = dialog.getContentView();
        View square = root.findViewById(R.id.picker_square);
        ((SeekBar) root.findViewById(R.id.picker_alpha)).setProgress(255);
        // A touch at x equal to the square's width and y 0 lands on the top right corner, full
        // saturation and value. It is sent before the hue slider is set, so the final hue alone
        // decides the colour.
        square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, square.getWidth(), 0, 0));
        ((SeekBar) root.findViewById(R.id.picker_hue)).setProgress(Math.round(hue));
    }

    private static void click(TextColorDialog dialog, int id) {
        dialog.getContentView().findViewById(id).performClick();
    }

    /**
     * The text is rendered through DrawTextView laid out at 600 by 400 over white, the same view
     * used for display.
     */
    private Bitmap draw(StyledText text) {
        DrawTextView view = new DrawTextView(activity, null);
        view.set(text);
        view.layout(0, 0, 600, 400);
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    // The box around the pixels that match the test (pure red, blue or any ink), or null.
    private static Rect boundsOf(Bitmap bitmap, IntPredicate test) {
        Rect rect = null;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (test.test(bitmap.getPixel(x, y))) {
                    if (rect == null) {
                        rect = new Rect(x, y, x + 1, y + 1);
                    } else {
                        rect.union(x, y);
                    }
                }
            }
        }
        return rect;
    }

    private static boolean isRed(int p) {
        // Tight thresholds accept only strongly red pixels, so a red to black gradient counts as
        // red only near its red end.
        return Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60;
    }

    private static boolean isBlue(int p) {
        return Color.blue(p) > 200 && Color.red(p) < 60 && Color.green(p) < 60;
    }

    @Test
    public void pickedFillColourIsAppliedOnOkAndDrawn() {
        StyledText text = blackText();
        TextColorDialog dialog = open(text);
        // A hue of 240 at full saturation and value is pure blue, which is what the text colour is
        // expected to become.
        pick(dialog, 240f);
        click(dialog, R.id.okButton);
        assertEquals(List.of("apply"), events);
        assertEquals(Color.BLUE, text.getTextColor());
        assertNotNull(boundsOf(draw(text), TextColorDialogTest::isBlue));
    }

    @Test
    public void aRedTextOpensOnRedInTheTextPanelAndTheHueAloneTurnsIt() {
        StyledText text = blackText();
        text.setTextColor(Color.RED);
        TextColorDialog dialog = open(text);
        View root = dialog.getContentView();
        // For plain text colour, the help panel is shown and the border panel is hidden.
        assertEquals(View.VISIBLE, root.findViewById(R.id.helpPanel).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.borderPanel).getVisibility());
        // The hex dialog opens on the current colour, red 255 and green 0 for Color.RED.
        click(dialog, R.id.picker_hex);
        AlertDialog hex = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(255, ((SeekBar) hex.findViewById(R.id.redSeekBar)).getProgress());
        assertEquals(0, ((SeekBar) hex.findViewById(R.id.greenSeekBar)).getProgress());
        hex.dismiss();
        ((SeekBar) root.findViewById(R.id.picker_hue)).setProgress(120);
        click(dialog, R.id.okButton);
        assertEquals(Color.GREEN, text.getTextColor());
    }

    @Test
    public void colourTypedInTheHexDialogIsAppliedOnOkAndDrawn() {
        StyledText text = blackText();
        TextColorDialog dialog = open(text);
        pick(dialog, 0f);
        click(dialog, R.id.picker_hex);
        AlertDialog hex = (AlertDialog) ShadowDialog.getLatestDialog();
        // Starting from red (255, 0, 0), 255 red-down and 255 blue-up presses reach (0, 0, 255),
        // pure blue.
        for (int i = 0; i < 255; i++) {
            hex.findViewById(R.id.redDownButton).performClick();
            hex.findViewById(R.id.blueUpButton).performClick();
        }
        hex.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the hex dialog's OK delivers its colour to the colour dialog before the
        // main OK is pressed.
        ShadowLooper.idleMainLooper();
        click(dialog, R.id.okButton);
        assertEquals(Color.BLUE, text.getTextColor());
        assertNotNull(boundsOf(draw(text), TextColorDialogTest::isBlue));
    }

    @Test
    public void verticalLinearGradientIsApplied() {
        StyledText text = blackText();
        TextColorDialog dialog = open(text);
        Spinner mode = dialog.getContentView().findViewById(R.id.textColorSpinner);
        // Spinner entry 2 selects the linear gradient, which the text stores as colour state 1.
        // Idling lets the selection listener switch panels before the picker is used.
        mode.setSelection(2);
        ShadowLooper.idleMainLooper();
        pick(dialog, 0f);
        // This toggle turns the gradient vertical: angle 90, running from y 0 to y 1.
        click(dialog, R.id.do_horizontally_or_vertically);
        click(dialog, R.id.okButton);
        assertEquals(1, text.getColorState());
        KLinearGradient linear = text.getTextGradient().getLinear();
        assertEquals(Color.RED, linear.getColors()[0]);
        assertEquals(90, linear.getEndPoint().getAngle());
        assertEquals(0f, linear.getStartPoint().getY(), 1e-4f);
        assertEquals(1f, linear.getEndPoint().getY(), 1e-4f);
        Bitmap bitmap = draw(text);
        // Ink is any pixel whose red or green falls below 200, so the white background is excluded
        // while red, black and the blend between them are included.
        Rect ink = boundsOf(bitmap, p -> Color.red(p) < 200 || Color.green(p) < 200);
        Rect red = boundsOf(bitmap, TextColorDialogTest::isRed);
        // red runs across the whole width at the top and fades to black below
        assertTrue(red.width() > ink.width() * 0.9f);
        assertTrue(red.bottom < ink.bottom);
    }

    @Test
    public void cancelLeavesTheTextUnchanged() {
        StyledText text = blackText();
        TextColorDialog dialog = open(text);
        pick(dialog, 0f);
        click(dialog, R.id.cancelButton);
        assertEquals(List.of("cancel"), events);
        assertEquals(Color.BLACK, text.getTextColor());
    }

    @Test
    public void presetSwatchIsSavedAndLoadedInTheNextDialog() {
        TextColorDialog first = open(blackText());
        pick(first, 240f);
        // A long click stores the current colour, blue, in swatch 1, and the preset is kept even
        // though this dialog is then cancelled.
        first.getContentView().findViewById(R.id.colorSwatch1).performLongClick();
        click(first, R.id.cancelButton);

        StyledText text = blackText();
        TextColorDialog second = open(text);
        View swatch = second.getContentView().findViewById(R.id.colorSwatch1);
        // The next dialog shows the stored preset as the swatch's ColorDrawable background, and
        // clicking the swatch selects it.
        assertEquals(Color.BLUE, ((ColorDrawable) swatch.getBackground()).getColor());
        swatch.performClick();
        click(second, R.id.okButton);
        assertEquals(Color.BLUE, text.getTextColor());
    }

    @Test
    public void colourOnlyCopyTakesARadialGradient() {
        StyledText source = blackText();
        source.getTextGradient().getRadial().setColors(new int[]{Color.RED, Color.BLUE});
        source.setColorState(4);
        StyledText target = blackText();
        // With true, the copy carries over the colour settings, here colour state 4 and its radial
        // gradient colours.
        TextColorDialog.copyTextStyle(source, target, true);
        assertEquals(4, target.getColorState());
        assertArrayEquals(new int[]{Color.RED, Color.BLUE}, target.getTextGradient().getRadial().getColors());
    }
}
