/*
 * Offers a panel for choosing an underline for a text sample, with eight underline previews and
 * labels, a spinner that switches between two modes, and previous and next buttons that report
 * cancel or apply to a handler. It edits its own copy of the given StyledText, which the
 * DrawTextView draws. Choosing a mode changes the previews, the labels and the underline's effect
 * type. Tapping a preview changes the copy's underline, resets its colour and width, and redraws
 * the sample. applyTo later copies only the underline into another StyledText, and background
 * drawing is forwarded to an optional CanvasDrawer.
 */
package app.textbackground;

import display.DisplayScale;

import app.res.ViewIds;
import app.res.LayoutIds;
import app.res2.StringRes;

import app.util.DeviceUtils;
import app.util.ViewUtils;

import menu.EditorCallbacks;
import menu.CanvasDrawer;
import menu.TextMenuButtonHandler;
import menu.TextChange;
import app.layout.LayoutParamsFactory;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;

import java.util.ArrayList;

import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;
import jp.gr.java_conf.k_independent.textlibrary.textunderline.TextUnderLineView;
import jp.gr.java_conf.k_independent.textlibrary.view.DrawTextView;

public final class TextMenuView
        extends RelativeLayout
        implements CanvasDrawer, View.OnClickListener, TextChange, EditorCallbacks {
    /**
     * Ids of the eight underline previews in grid order; index i here matches index i of
     * secondRowIds and of both label arrays.
     */
    private static final int[] firstRowIds = {
            ViewIds.underlineView1,
            ViewIds.underlineView2,
            ViewIds.underlineView3,
            ViewIds.underlineView4,
            ViewIds.underlineView5,
            ViewIds.underlineView6,
            ViewIds.underlineView7,
            ViewIds.underlineView8};
    private static final int[] secondRowIds = {
            ViewIds.underlineLabel1,
            ViewIds.underlineLabel2,
            ViewIds.underlineLabel3,
            ViewIds.underlineLabel4,
            ViewIds.underlineLabel5,
            ViewIds.underlineLabel6,
            ViewIds.underlineLabel7,
            ViewIds.underlineLabel8};
    /**
     * The four labels repeat because in mode 0 previews 4..7 show the same four styles as 0..3,
     * only with the flag false instead of true.
     */
    private static final int[] firstModeLabels = {
            StringRes.firstModeLabel1,
            StringRes.firstModeLabel2,
            StringRes.firstModeLabel3,
            StringRes.firstModeLabel4,
            StringRes.firstModeLabel1,
            StringRes.firstModeLabel2,
            StringRes.firstModeLabel3,
            StringRes.firstModeLabel4};
    /**
     * Labels for mode 1, one per preview, since in that mode every preview shows a different
     * style.
     */
    private static final int[] secondModeLabels = {
            StringRes.secondModeLabel1,
            StringRes.secondModeLabel2,
            StringRes.secondModeLabel3,
            StringRes.secondModeLabel4,
            StringRes.secondModeLabel5,
            StringRes.secondModeLabel6,
            StringRes.secondModeLabel7,
            StringRes.secondModeLabel8};

    /**
     * Filled in setupViews in firstRowIds order, so list index equals grid position; labelViews
     * follows secondRowIds the same way.
     */
    private final ArrayList<TextUnderLineView> underlineViews =
            new ArrayList<>(firstRowIds.length);
    private final ArrayList<TextView> labelViews =
            new ArrayList<>(secondRowIds.length);

    /**
     * Only positions 0 and 1 are handled. Each switches the grid to that mode, stores it as the
     * copy's effect type and redraws the sample; any other position changes nothing.
     */
    private final AdapterView.OnItemSelectedListener modeSpinnerListener =
            new AdapterView.OnItemSelectedListener() {
        public void onNothingSelected(AdapterView<?> parent) {
        }

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                TextMenuView.this.applyMode(0);
                TextMenuView.this.textSettings.getUnderline().setEffectType(0);
                TextMenuView.this.textView.invalidate();
            } else if (position == 1) {
                TextMenuView.this.applyMode(1);
                TextMenuView.this.textSettings.getUnderline().setEffectType(1);
                TextMenuView.this.textView.invalidate();
            }
        }
    };

    /**
     * Shown in mode 0 and made invisible in mode 1, together with bottomGroup.
     */
    private View topGroup;

    private View bottomGroup;

    /**
     * Stays null until set(TextMenuButtonHandler) is called; until then previous and next do
     * nothing.
     */
    private TextMenuButtonHandler listener;

    private DrawTextView textView;

    private StyledText textSettings;

    /**
     * 0 or 1, written only by applyMode; onClick reads it to decide whether a preview tap sets a
     * line style or a discrete level.
     */
    private int mode;

    private CanvasDrawer canvasDrawer;

    public TextMenuView(Context context, StyledText textSettings) {
        super(context);

        LayoutInflater.from(context).inflate(LayoutIds.textMenuView, this, true);

        // A copy, so taps change nothing in the caller's object until applyTo is called.
        this.textSettings = new StyledText(textSettings);

        // Both setup calls need the inflated layout above.
        setupViews();
        setupUnderlines();
    }

    private void setupUnderlines() {
        for (int id : firstRowIds) {
            findViewById(id).setOnClickListener(this);
        }
    }

    private void setupViews() {
        View previousButton = findViewById(ViewIds.previousButton);
        View nextButton = findViewById(ViewIds.nextButton);

        // 文字を表示するView
        textView = (DrawTextView) findViewById(ViewIds.drawTextView);
        // The sample draws the local copy, so onClick's changes appear after each invalidate.
        textView.set(textSettings);
        textView.setOnTextMenuActionListener(this);

        topGroup = findViewById(ViewIds.topGroup);
        bottomGroup = findViewById(ViewIds.bottomGroup);

        for (int id : firstRowIds) {
            underlineViews.add((TextUnderLineView) findViewById(id));
        }
        for (int id : secondRowIds) {
            labelViews.add((TextView) findViewById(id));
        }

        // The spinner starts at the copy's effect type; any value other than 0 or 1 leaves the
        // spinner's default selection.
        int decoration = textSettings.getUnderline().getEffectType();
        Spinner modeSpinner = (Spinner) findViewById(ViewIds.modeSpinner);
        // Registered before the selection is set, so the initial selection goes through the same
        // listener as a user choice and sets up the grid.
        modeSpinner.setOnItemSelectedListener(modeSpinnerListener);

        if (decoration == 0) {
            modeSpinner.setSelection(0);
        } else if (decoration == 1) {
            modeSpinner.setSelection(1);
        }

        Guideline guideline = (Guideline) findViewById(ViewIds.guideline);
        if (DeviceUtils.getOrientation(getContext()) == 1) {
            guideline.setGuidelinePercent(0.55F);
        } else {
            guideline.setGuidelinePercent(0.6F);

            ViewUtils.setupScrollView((ScrollView) findViewById(ViewIds.scrollView));
        }

        previousButton.setOnClickListener(view -> onPreviousClicked(view));
        nextButton.setOnClickListener(view -> onNextClicked(view));
    }

    /**
     * Reports cancel to the handler if one is set; the panel itself is left as it is.
     */
    private void onPreviousClicked(View view) {
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    private void onNextClicked(View view) {
        if (listener != null) {
            listener.onApply(this);
        }
    }

    /**
     * Mode 0 shows both groups and draws previews 0..3 with styles 0..3 and the flag true, and
     * previews 4..7 with style i % 4 and false, so preview 6 gets style 2 with false. Mode 1 hides
     * the groups and draws styles 4..11. Any other value changes nothing, the mode field included.
     */
    private void applyMode(int mode) {
        if (mode == 0) {
            this.mode = 0;

            topGroup.setVisibility(View.VISIBLE);
            bottomGroup.setVisibility(View.VISIBLE);

            for (int i = 0; i < underlineViews.size(); i++) {
                TextUnderLineView view = underlineViews.get(i);
                if (i <= 3) {
                    view.setUnderlineStyle(i, true);
                } else {
                    view.setUnderlineStyle(i % 4, false);
                }
                view.invalidate();
            }

            // The label loops index labelViews and the label arrays by the size of underlineViews,
            // so all four must hold eight entries.
            for (int i = 0; i < underlineViews.size(); i++) {
                TextView label = labelViews.get(i);
                label.setText(firstModeLabels[i]);
            }
        } else if (mode == 1) {
            this.mode = 1;

            // INVISIBLE keeps the groups' space, so the views laid out around them stay in place
            // between modes.
            topGroup.setVisibility(View.INVISIBLE);
            bottomGroup.setVisibility(View.INVISIBLE);

            for (int i = 0; i < underlineViews.size(); i++) {
                TextUnderLineView view = underlineViews.get(i);
                // Preview i gets style i + 4, so the eight previews cover styles 4..11.
                view.setUnderlineStyle(i + 4, false);
                view.invalidate();
            }

            for (int i = 0; i < underlineViews.size(); i++) {
                TextView label = labelViews.get(i);
                label.setText(secondModeLabels[i]);
            }
        }
    }

    public void set(TextMenuButtonHandler listener) {
        this.listener = listener;
    }

    /**
     * In mode 0, previews 1..4 set the solid, dashed, dash-dotted and short-dash flags to true,
     * and previews 5..8 set the same flags to false, mirroring applyMode's grid. In mode 1,
     * preview n sets discrete level n - 1, from 0 to 7. Nothing happens while textSettings is
     * null.
     */
    @Override
    public void onClick(View v) {
        if (textSettings != null) {
            int id = v.getId();

            if (id == ViewIds.underlineView1) {
                if (mode == 0) {
                    textSettings.getUnderline().setSolid(true);
                } else if (mode == 1) {
                    textSettings.getUnderline().setDiscreteLevel(0);
                }
            } else if (id == ViewIds.underlineView2) {
                if (mode == 0) {
                    textSettings.getUnderline().setDashed(true);
                } else if (mode == 1) {
                    textSettings.getUnderline().setDiscreteLevel(1);
                }
            } else if (id == ViewIds.underlineView3) {
                if (mode == 0) {
                    textSettings.getUnderline().setDashDotted(true);
                } else if (mode == 1) {
                    textSettings.getUnderline().setDiscreteLevel(2);
                }
            } else if (id == ViewIds.underlineView4) {
                if (mode == 0) {
                    textSettings.getUnderline().setShortDash(true);
                } else if (mode == 1) {
                    textSettings.getUnderline().setDiscreteLevel(3);
                }
            } else if (id == ViewIds.underlineView5) {
                if (mode == 0) {
                    textSettings.getUnderline().setSolid(false);
                } else if (mode == 1) {
                    textSettings.getUnderline().setDiscreteLevel(4);
                }
            } else if (id == ViewIds.underlineView6) {
                if (mode == 0) {
                    textSettings.getUnderline().setDashed(false);
                } else if (mode == 1) {
                    textSettings.getUnderline().setDiscreteLevel(5);
                }
            } else if (id == ViewIds.underlineView7) {
                if (mode == 0) {
                    textSettings.getUnderline().setDashDotted(false);
                } else if (mode == 1) {
                    textSettings.getUnderline().setDiscreteLevel(6);
                }
            } else if (id == ViewIds.underlineView8) {
                if (mode == 0) {
                    textSettings.getUnderline().setShortDash(false);
                } else if (mode == 1) {
                    textSettings.getUnderline().setDiscreteLevel(7);
                }
            }
            // the chosen line in the text's colour, strokeScale × density wide, as TextUnderLineView.configureUnderline
            textSettings.getUnderline().setColor(textSettings.getTextColor());
            // The width scales with display density: density 3 gives 2 × 3 = 6.
            textSettings.getUnderline().setStrokeWidth(2f * DisplayScale.getDensity());

            // Redraws the sample with the new underline.
            textView.invalidate();
        }
    }

    @Override
    public void onTextMoved() {
    }

    @Override
    public void remove() {
        // Hides the panel but leaves it in its parent.
        setVisibility(View.GONE);
    }

    @Override
    public void attachTo(RelativeLayout layout) {
        // Adds the panel as a child of layout, using the params the factory creates.
        layout.addView(this, LayoutParamsFactory.createLayoutParams());
    }

    @Override
    public void onDrawForeground(@NonNull Canvas canvas) {
    }

    /**
     * Forwards to the drawer given to set(CanvasDrawer), if any; onDrawForeground draws nothing.
     */
    @Override
    public void onDrawBackground(Canvas canvas) {
        if (canvasDrawer != null) {
            canvasDrawer.onDrawBackground(canvas);
        }
    }

    public void set(CanvasDrawer drawer) {
        canvasDrawer = drawer;
    }

    /**
     * Copies only the underline settings from the local copy into the given object; other fields
     * there are left alone, and null is ignored.
     */
    @Override
    public void applyTo(@Nullable StyledText textSettings) {
        if (textSettings != null) {
            textSettings.getUnderline().copyFrom(this.textSettings.getUnderline());
        }
    }

    @Override
    public void applyAlternate(@Nullable StyledText textSettings) {
    }
}
