/*
 * Provides a per-character editor for vertical text: a panel that adjusts the x/y offset and
 * rotation angle of each character in a private copy of a StyledText. Tapping a character in the
 * DrawTextView selects it, and the seek bars, step buttons and angle radio group then edit that
 * index in the model's parallel position and angle arrays. Every edit redraws the selection path.
 * Settings can be stored per code point and font in a SQLite table on a background thread, or
 * reset from CharMetrics defaults. Edits reach a caller's StyledText only through applyTo.
 */
package app.textbackground;

import app.res.ViewIds;
import app.res.LayoutIds;
import app.res2.StringRes;

import app.util.DeviceUtils;
import app.util.FloatRoundingKt;
import app.util.PointArrayKt;
import app.util.IntArrayKt;
import app.util.GlyphTexts;
import app.util.ViewUtils;

import menu.EditorCallbacks;
import menu.CanvasDrawer;
import menu.TextMenuButtonHandler;
import menu.TextChange;
import app.layout.LayoutParamsFactory;
import model.CharMetrics;

import app.database.CharacterDatabase;

import app.text.effect.RepeatHandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.Executors;

import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;
import jp.gr.java_conf.k_independent.textlibrary.view.DrawTextView;
import jp.gr.java_conf.k_independent.textlibrary.view.KProgressBar;

/**
 * Acts as the listener for its own seek bars, step buttons and text view, so most callbacks branch
 * on the view id they receive.
 */
public final class VerticalCharEditor extends RelativeLayout implements
        SeekBar.OnSeekBarChangeListener, CanvasDrawer, TextChange,
        DrawTextView.TapListener, View.OnTouchListener,
        View.OnLongClickListener, View.OnClickListener,
        EditorCallbacks {

    /**
     * Holds the copy made in the constructor, not the caller's object, so edits stay local until
     * applyTo copies them out.
     */
    private StyledText model;
    private DrawTextView textView;
    private SeekBar xSeekBar;
    private SeekBar ySeekBar;
    private View xIncreaseButton;
    private View xDecreaseButton;
    private View yIncreaseButton;
    private View yDecreaseButton;
    private View nextCharButton;
    private View prevCharButton;
    private RadioGroup angleGroup;
    private TextMenuButtonHandler navigationListener;
    /**
     * Starts as null and is created by prepare on the first save.
     */
    private CharacterDatabase database;
    private TextView xLabel;
    private TextView yLabel;
    private TextView loadButton;
    private View saveButton;
    private CanvasDrawer overlay;
    private KProgressBar progressBar;
    private Guideline guideline;
    private ScrollView scrollView;
    /**
     * Drives the auto-repeat of step buttons: onLongClick starts it and onTouch stops it when the
     * finger lifts.
     */
    private final RepeatHandler repeater = new RepeatHandler();

    /**
     * Reused for both value labels and cleared with setLength(0) before each one.
     */
    private final StringBuilder labelBuilder = new StringBuilder();

    public VerticalCharEditor(Context context, StyledText model) {
        super(context);
        LayoutInflater.from(context).inflate(LayoutIds.vertical_char_editor, this, true);
        // Copying here lets the previous and next buttons discard or keep the edits without
        // touching the source text.
        this.model = new StyledText(model);
        bindViews();
        bindListeners();

        // The switch runs after bindListeners has attached onAngleSelected, so checking a button
        // here also writes that angle into the selected character, if any. Angles other than 0,
        // 90, 180 and 270 leave the default angle_0 check in place.
        int angle = this.model.getVerticalCharAngles()[0];
        switch (angle) {
            case 0:
                RadioButton b0 = angleGroup.findViewById(ViewIds.angle_0);
                b0.setChecked(true);
                break;
            case 90:
                RadioButton b90 = angleGroup.findViewById(ViewIds.angle_90);
                b90.setChecked(true);
                break;
            case 180:
                RadioButton b180 = angleGroup.findViewById(ViewIds.angle_180);
                b180.setChecked(true);
                break;
            case 270:
                RadioButton b270 = angleGroup.findViewById(ViewIds.angle_270);
                b270.setChecked(true);
                break;
        }
    }

    /**
     * Runs on a worker thread, started by saveInBackground. The Toast calls are posted to the main
     * looper because they touch the UI.
     */
    private void saveCharacter() {
        progressBar.setVisibility(VISIBLE);

        if (database == null) {
            // Opens the database lazily on the first save.
            prepare();
        }

        int selection = textView.getSelectedCharIndex();
        if (selection != -1) {
            String text = model.getText();
            // Takes a one-char substring of the normalized text at the selected index, so the
            // index must also be valid for the normalized string.
            String charStr = GlyphTexts.normalize(text).substring(selection, selection + 1);
            if (!TextUtils.isEmpty(charStr)) {
                ContentValues values = new ContentValues();
                values.put("codepoint", charStr.codePointAt(0));
                values.put("filename", model.getFontName());
                values.put("posx", model.getVerticalCharPosXs()[selection]);
                values.put("posy", model.getVerticalCharPosYs()[selection]);
                values.put("angle", model.getVerticalCharAngles()[selection]);

                // The code point and font name together form the row key, and the same pair drives
                // both the lookup and the update's WHERE clause.
                String[] whereArgs = new String[]{String.valueOf(charStr.codePointAt(0)), model.getFontName()};
                String whereClause = "codepoint = ? AND filename = ?";
                SQLiteDatabase db = database.getWritableDatabase();
                Cursor cursor = db.query("verticalcharacter", null, whereClause, whereArgs, null, null, null, null);
                boolean exists = cursor.moveToFirst();
                // Performs an upsert: an existing row for this key is updated, otherwise a new one
                // is inserted.
                if (exists) {
                    db.update("verticalcharacter", values, whereClause, whereArgs);
                } else {
                    db.insert("verticalcharacter", null, values);
                }
                cursor.close();
                db.close();
                // Picks the toast from whether the row already existed, not from the result of the
                // write.
                if (exists) {
                    new Handler(Looper.getMainLooper()).post(this::showSavedMessage);
                } else {
                    new Handler(Looper.getMainLooper()).post(this::showFailedMessage);
                }
            }
        }
        progressBar.setVisibility(INVISIBLE);
    }

    private void saveInBackground(View v) {
        // Each click creates a new single-thread executor to run saveCharacter off the UI thread.
        Executors.newSingleThreadExecutor().execute(this::saveCharacter);
    }

    /**
     * Resets the selected character to its CharMetrics defaults, or to offset 0,0 and angle 0 when
     * CharMetrics has none. The controls are then synced to the new values.
     */
    private void reloadGlyph(View v) {
        int selection = textView.getSelectedCharIndex();
        if (selection != -1) {
            String text = model.getText();
            String charStr = GlyphTexts.normalize(text).substring(selection, selection + 1);
            CharMetrics m = CharMetrics.of(charStr);
            if (m != null) {
                model.getVerticalCharPosXs()[selection] = m.xValue;
                model.getVerticalCharPosYs()[selection] = m.yValue;
                model.getVerticalCharAngles()[selection] = m.code;
            } else {
                model.getVerticalCharPosXs()[selection] = 0;
                model.getVerticalCharPosYs()[selection] = 0;
                model.getVerticalCharAngles()[selection] = 0;
            }
            textView.updateSelectionPath();
            textView.invalidate();

            float xPos = model.getVerticalCharPosXs()[selection];
            float yPos = model.getVerticalCharPosYs()[selection];
            int angle = model.getVerticalCharAngles()[selection];
            int xSeekBarProgress = valueToProgress(xPos);
            int ySeekBarProgress = valueToProgress(yPos);
            // When the progress changes, setProgress fires onProgressChanged, which writes
            // progressToValue of the new progress back into the model and refreshes the labels.
            xSeekBar.setProgress(xSeekBarProgress);
            ySeekBar.setProgress(ySeekBarProgress);

            if (angle == 90) {
                RadioButton b90 = angleGroup.findViewById(ViewIds.angle_90);
                b90.setChecked(true);
            } else if (angle == 180) {
                RadioButton b180 = angleGroup.findViewById(ViewIds.angle_180);
                b180.setChecked(true);
            } else if (angle == 270) {
                RadioButton b270 = angleGroup.findViewById(ViewIds.angle_270);
                b270.setChecked(true);
            } else {
                RadioButton b0 = angleGroup.findViewById(ViewIds.angle_0);
                b0.setChecked(true);
            }
        }
    }

    /**
     * Reached through the radio group listener, so it also runs when code calls setChecked. An
     * unknown id leaves the stored angle as it is, but the seek bars are still resynced.
     */
    private void onAngleSelected(RadioGroup group, int checkedId) {
        int selection = textView.getSelectedCharIndex();
        if (selection != -1) {
            if (checkedId == ViewIds.angle_0) {
                model.getVerticalCharAngles()[selection] = 0;
            } else if (checkedId == ViewIds.angle_90) {
                model.getVerticalCharAngles()[selection] = 90;
            } else if (checkedId == ViewIds.angle_180) {
                model.getVerticalCharAngles()[selection] = 180;
            } else if (checkedId == ViewIds.angle_270) {
                model.getVerticalCharAngles()[selection] = 270;
            }
            float xPos = model.getVerticalCharPosXs()[selection];
            float yPos = model.getVerticalCharPosYs()[selection];
            int xSeekBarProgress = valueToProgress(xPos);
            int ySeekBarProgress = valueToProgress(yPos);
            xSeekBar.setProgress(xSeekBarProgress);
            ySeekBar.setProgress(ySeekBarProgress);
            textView.updateSelectionPath();
            textView.invalidate();
        }
    }

    /**
     * Shared by onClick and the long-press repeater. Each step moves a seek bar by one unit, which
     * is 0.01 of offset. SeekBar clamps the result to 0..600, so stepping past either end changes
     * nothing.
     */
    private void onStepButton(int id) {
        if (id == ViewIds.x_increase) {
            int progress = xSeekBar.getProgress();
            xSeekBar.setProgress(progress + 1);
        } else if (id == ViewIds.x_decrease) {
            int progress = xSeekBar.getProgress();
            xSeekBar.setProgress(progress - 1);
        } else if (id == ViewIds.y_increase) {
            int progress = ySeekBar.getProgress();
            ySeekBar.setProgress(progress + 1);
        } else if (id == ViewIds.y_decrease) {
            int progress = ySeekBar.getProgress();
            ySeekBar.setProgress(progress - 1);
        } else if (id == ViewIds.prev_char) {
            // The prev_char id calls selectNextChar and next_char calls selectPreviousChar. The
            // returned index, or -1, is then pushed into the controls.
            int index = textView.selectNextChar();
            setProgress(index);
        } else if (id == ViewIds.next_char) {
            int index = textView.selectPreviousChar();
            setProgress(index);
        }
    }

    /**
     * For angles 90 and 270 the x label shows the y offset and the y label shows the x offset, so
     * the labels follow the rotated glyph's axes. Each label is its string-resource prefix
     * followed by the value from formatPlain with 2 as the second argument.
     */
    private void updateValueLabels(float xPos, float yPos, int angle) {
        String x, y;
        if (angle == 90 || angle == 270) {
            x = FloatRoundingKt.formatPlain(yPos, 2);
            y = FloatRoundingKt.formatPlain(xPos, 2);
        } else {
            x = FloatRoundingKt.formatPlain(xPos, 2);
            y = FloatRoundingKt.formatPlain(yPos, 2);
        }
        labelBuilder.setLength(0);
        xLabel.setText(labelBuilder.append(getContext().getString(StringRes.x_label_prefix)).append(x).toString());
        labelBuilder.setLength(0);
        yLabel.setText(labelBuilder.append(getContext().getString(StringRes.y_label_prefix)).append(y).toString());
    }

    /**
     * Writes the converted value into the x array when isX is true, otherwise into the y array.
     * The index must be within the model's arrays.
     */
    private void setAxisFromProgress(int index, int progress, boolean isX) {
        float value = progressToValue(progress);
        if (isX) {
            model.getVerticalCharPosXs()[index] = value;
        } else {
            model.getVerticalCharPosYs()[index] = value;
        }
    }

    // Seek bar range 0..600 maps to offsets -3.00..3.00
    private static float progressToValue(float progress) {
        // BigDecimal keeps the arithmetic exact. Example: progress 450 becomes 450 − 300 = 150,
        // and two divisions by 10 give 1.5. divide with a rounding mode keeps the dividend's
        // scale, so finer digits are rounded half-up.
        BigDecimal bd = new BigDecimal(FloatRoundingKt.formatPlain(progress, 2));
        BigDecimal bd300 = new BigDecimal(300);
        BigDecimal bd10 = BigDecimal.TEN;
        return bd.subtract(bd300).divide(bd10, RoundingMode.HALF_UP).divide(bd10, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * Inverse of progressToValue. Example: 1.5 × 10 × 10 = 150, and 150 + 300 gives progress 450.
     * intValue drops any fractional part toward zero.
     */
    private static int valueToProgress(float value) {
        BigDecimal bd = new BigDecimal(FloatRoundingKt.formatPlain(value, 2));
        BigDecimal bd10 = BigDecimal.TEN;
        BigDecimal bd300 = new BigDecimal(300);
        return bd.multiply(bd10).multiply(bd10).add(bd300).intValue();
    }

    /**
     * Copies only the three per-character arrays (x, y, angle), passing the source array first and
     * the target second to each helper. Text, font and other styling of the target are untouched.
     */
    public static void copyGlyphData(StyledText target, StyledText source) {
        float[] sPosX = source.getVerticalCharPosXs();
        float[] sPosY = source.getVerticalCharPosYs();
        int[] sAngle = source.getVerticalCharAngles();

        float[] tPosX = target.getVerticalCharPosXs();
        float[] tPosY = target.getVerticalCharPosYs();
        int[] tAngle = target.getVerticalCharAngles();

        PointArrayKt.copyFloats(sPosX, tPosX);
        PointArrayKt.copyFloats(sPosY, tPosY);
        IntArrayKt.copyInts(sAngle, tAngle);
    }

    /**
     * Syncs the seek bars and angle radio to the given character. For -1 nothing changes. An angle
     * not in the switch leaves the radio as it was.
     */
    private void setProgress(int selection) {
        if (selection != -1) {
            int angle = model.getVerticalCharAngles()[selection];
            float xPos = model.getVerticalCharPosXs()[selection];
            float yPos = model.getVerticalCharPosYs()[selection];
            int xSeekBarProgress = valueToProgress(xPos);
            int ySeekBarProgress = valueToProgress(yPos);
            xSeekBar.setProgress(xSeekBarProgress);
            ySeekBar.setProgress(ySeekBarProgress);
            switch (angle) {
                case 0:
                    RadioButton b0 = angleGroup.findViewById(ViewIds.angle_0);
                    b0.setChecked(true);
                    break;
                case 90:
                    RadioButton b90 = angleGroup.findViewById(ViewIds.angle_90);
                    b90.setChecked(true);
                    break;
                case 180:
                    RadioButton b180 = angleGroup.findViewById(ViewIds.angle_180);
                    b180.setChecked(true);
                    break;
                case 270:
                    RadioButton b270 = angleGroup.findViewById(ViewIds.angle_270);
                    b270.setChecked(true);
                    break;
            }
        }
    }

    /**
     * Must run before bindListeners, which dereferences these fields.
     */
    private void bindViews() {
        textView = findViewById(ViewIds.text_view);
        xSeekBar = findViewById(ViewIds.x_seek_bar);
        ySeekBar = findViewById(ViewIds.y_seek_bar);
        xIncreaseButton = findViewById(ViewIds.x_increase);
        xDecreaseButton = findViewById(ViewIds.x_decrease);
        yIncreaseButton = findViewById(ViewIds.y_increase);
        yDecreaseButton = findViewById(ViewIds.y_decrease);
        xLabel = findViewById(ViewIds.x_label);
        yLabel = findViewById(ViewIds.y_label);
        prevCharButton = findViewById(ViewIds.prev_char);
        nextCharButton = findViewById(ViewIds.next_char);
        loadButton = findViewById(ViewIds.load_button);
        saveButton = findViewById(ViewIds.save_button);
        guideline = findViewById(ViewIds.guideline);
        scrollView = findViewById(ViewIds.scroll_view);
        progressBar = findViewById(ViewIds.progress_bar);
        angleGroup = findViewById(ViewIds.angle_group);
    }

    private void bindListeners() {
        findViewById(ViewIds.nav_previous).setOnClickListener(this::onPreviousClick);
        findViewById(ViewIds.nav_next).setOnClickListener(this::onNextClick);
        findViewById(ViewIds.apply_all_button).setOnClickListener(this::applyTextToAll);
        // Hands the private model copy to the text view, so drawing reflects edits immediately.
        textView.set(model);
        textView.startSelection(true);
        textView.setOnTextMenuActionListener(this);
        textView.setOnTapListener(this);
        // A maximum of 600 gives the seek-bar scale that progressToValue and valueToProgress
        // convert: 300 is zero offset and one step is 0.01.
        xSeekBar.setMax(600);
        xSeekBar.setOnSeekBarChangeListener(this);
        ySeekBar.setMax(600);
        ySeekBar.setOnSeekBarChangeListener(this);
        saveButton.setOnClickListener(this::saveInBackground);
        loadButton.setOnClickListener(this::reloadGlyph);
        xIncreaseButton.setOnClickListener(this);
        xIncreaseButton.setOnLongClickListener(this);
        xIncreaseButton.setOnTouchListener(this);
        xDecreaseButton.setOnClickListener(this);
        xDecreaseButton.setOnLongClickListener(this);
        xDecreaseButton.setOnTouchListener(this);
        yIncreaseButton.setOnClickListener(this);
        yIncreaseButton.setOnLongClickListener(this);
        yIncreaseButton.setOnTouchListener(this);
        yDecreaseButton.setOnClickListener(this);
        yDecreaseButton.setOnLongClickListener(this);
        yDecreaseButton.setOnTouchListener(this);
        prevCharButton.setOnClickListener(this);
        prevCharButton.setOnLongClickListener(this);
        prevCharButton.setOnTouchListener(this);
        nextCharButton.setOnClickListener(this);
        nextCharButton.setOnLongClickListener(this);
        nextCharButton.setOnTouchListener(this);

        RadioButton b0 = findViewById(ViewIds.angle_0);
        // Checked before the group listener is attached, so this default does not write an angle
        // into the model.
        b0.setChecked(true);
        angleGroup.setOnCheckedChangeListener(this::onAngleSelected);
        int orientation = DeviceUtils.getOrientation(getContext());
        // When DeviceUtils reports orientation 1 the guideline sits at 40%, otherwise at 50%.
        if (orientation == 1) {
            guideline.setGuidelinePercent(0.4f);
        } else {
            guideline.setGuidelinePercent(0.5f);
        }

        ViewUtils.setupScrollView(scrollView);
    }

    private void onPreviousClick(View v) {
        if (navigationListener != null) {
            // The previous button cancels through the handler and the next button applies through
            // it. Both do nothing until set(TextMenuButtonHandler) has been called.
            navigationListener.onCancel(this);
        }
    }

    private void onNextClick(View v) {
        if (navigationListener != null) {
            navigationListener.onApply(this);
        }
    }

    /**
     * Resets every character to its CharMetrics defaults, or to 0,0 and angle 0 when none exist.
     * The loop runs up to GlyphTexts.charCount of the raw text while indexing the normalized
     * string and the model arrays. With no selection, the controls show character 0.
     */
    private void applyTextToAll(View v) {
        String text = model.getText();
        String normalized = GlyphTexts.normalize(text);
        int length = GlyphTexts.charCount(text);
        for (int i = 0; i < length; i++) {
            String charStr = normalized.substring(i, i + 1);
            CharMetrics m = CharMetrics.of(charStr);
            if (m != null) {
                model.getVerticalCharPosXs()[i] = m.xValue;
                model.getVerticalCharPosYs()[i] = m.yValue;
                model.getVerticalCharAngles()[i] = m.code;
            } else {
                model.getVerticalCharPosXs()[i] = 0;
                model.getVerticalCharPosYs()[i] = 0;
                model.getVerticalCharAngles()[i] = 0;
            }
        }
        int selection = textView.getSelectedCharIndex();
        if (selection == -1) selection = 0;
        float xPos = model.getVerticalCharPosXs()[selection];
        float yPos = model.getVerticalCharPosYs()[selection];
        int xSeekBarProgress = valueToProgress(xPos);
        int ySeekBarProgress = valueToProgress(yPos);
        int angle = model.getVerticalCharAngles()[selection];
        xSeekBar.setProgress(xSeekBarProgress);
        ySeekBar.setProgress(ySeekBarProgress);
        if (angle == 90) {
            RadioButton b90 = angleGroup.findViewById(ViewIds.angle_90);
            b90.setChecked(true);
        } else if (angle == 180) {
            RadioButton b180 = angleGroup.findViewById(ViewIds.angle_180);
            b180.setChecked(true);
        } else if (angle == 270) {
            RadioButton b270 = angleGroup.findViewById(ViewIds.angle_270);
            b270.setChecked(true);
        } else {
            RadioButton b0 = angleGroup.findViewById(ViewIds.angle_0);
            b0.setChecked(true);
        }
        // Unlike the single-character paths, this rebuilds all character regions, because every
        // entry may have moved.
        textView.updateCharRegions();
        textView.invalidate();
    }

    private void showSavedMessage() {
        Toast.makeText(getContext(), StringRes.char_updated, Toast.LENGTH_SHORT).show();
    }

    private void showFailedMessage() {
        Toast.makeText(getContext(), StringRes.char_added, Toast.LENGTH_SHORT).show();
    }

    public void prepare() {
        // Each call creates a new CharacterDatabase, replacing any earlier one.
        database = new CharacterDatabase(getContext());
    }

    @Override
    public void onDrawBackground(Canvas canvas) {
        // Drawing is delegated to the drawer given through set(CanvasDrawer). With none set, the
        // background draws nothing.
        if (overlay != null) {
            overlay.onDrawBackground(canvas);
        }
    }

    @Override
    public void attachTo(RelativeLayout layout) {
        // Syncs the controls to character 0 before the panel is added to the layout.
        setProgress(0);
        ViewGroup.LayoutParams params = LayoutParamsFactory.createLayoutParams();
        layout.addView(this, params);
    }

    @Override
    public void onTextMoved() {
    }

    @Override
    public void applyTo(@Nullable StyledText text) {
        // Copies glyph data from the edited copy into the caller's text. A null text is ignored.
        if (model != null && text != null) {
            copyGlyphData(text, model);
        }
    }

    @Override
    public void applyAlternate(@Nullable StyledText text) {

    }

    @Override
    public void onCharTapped(int index) {
        // A tap on empty space gives -1, which leaves the controls as they are and disables the
        // load, navigation and save buttons.
        setProgress(index);
        boolean enabled = index != -1;
        loadButton.setEnabled(enabled);
        prevCharButton.setEnabled(enabled);
        nextCharButton.setEnabled(enabled);
        saveButton.setEnabled(enabled);
    }

    @Override
    public void onCharDoubleTapped(int index) {
    }

    @Override
    public void onClick(View v) {
        onStepButton(v.getId());
    }

    @Override
    public void onDrawForeground(@NonNull Canvas canvas) {

    }

    @Override
    public boolean onLongClick(View v) {
        // Repeats onStepButton for this button id, with 30 as the repeater's interval argument.
        // Returning true consumes the long press, so no extra single click follows it.
        repeater.start(v.getId(), 30, this::onStepButton);
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seek-bar changes made by code land here too, so syncing the controls to a character also
        // rewrites its stored offset from the bar's integer progress. With no selection the change
        // is ignored.
        int selection = textView.getSelectedCharIndex();
        if (selection != -1) {
            int id = seekBar.getId();
            if (id == ViewIds.x_seek_bar) {
                setAxisFromProgress(selection, progress, true);
            } else if (id == ViewIds.y_seek_bar) {
                setAxisFromProgress(selection, progress, false);
            }

            float xPos = model.getVerticalCharPosXs()[selection];
            float yPos = model.getVerticalCharPosYs()[selection];
            int angle = model.getVerticalCharAngles()[selection];
            updateValueLabels(xPos, yPos, angle);
            textView.updateSelectionPath();
            textView.invalidate();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    // Stops the long-press repeat when the finger is lifted from a step button
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the step buttons that start the repeater are checked here.
        int id = v.getId();
        if (id == ViewIds.x_increase ||
                id == ViewIds.x_decrease ||
                id == ViewIds.y_increase ||
                id == ViewIds.y_decrease ||
                id == ViewIds.next_char ||
                id == ViewIds.prev_char) {
            int action = event.getActionMasked();
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) &&
                    repeater.isRunning()) {
                repeater.stop();
            }
        }
        // Returning false lets the button keep processing the event, so click and long-click
        // detection still work.
        return false;
    }

    @Override
    public void remove() {
        // Hides the panel but keeps it in its parent.
        setVisibility(GONE);
    }

    public void set(TextMenuButtonHandler listener) {
        this.navigationListener = listener;
    }

    /**
     * Sets the drawer that onDrawBackground forwards to. Null disables it.
     */
    public void set(CanvasDrawer listener) {
        this.overlay = listener;
    }
}
