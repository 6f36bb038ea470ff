/*
 * Lets the user pick, save and delete reusable text styles for the text being edited.
 * set(StyledText) reads the saved list from the app's private "my_style_list" JSON file. It
 * rebuilds each entry as a copy of the edited text with the saved style applied, then sorts the
 * entries into three lists by orientation, which the spinner switches between in a RecyclerView.
 * Tapping a cell selects it, a long press deletes it and rewrites the file, and the add button
 * appends the edited text and rewrites the file. set(Callback) must be called for confirm, cancel
 * and add to reach the host.
 */
package jp.gr.java_conf.k_independent.textlibrary.textdialog;

import menu.EditorCallbacks;
import app.layout.LayoutParamsFactory;

import app.res2.DimenRes;
import app.res2.DrawableRes;
import app.res.LayoutIds;
import app.res2.StringRes;
import app.res.ViewIds;

import app.text.effect.StrokeSettings;

import display.DisplayScale;

import app.textbackground.CharTransformView;
import textbackground.StyleCopyHelper;
import app.textbackground.VerticalCharEditor;

import app.util.PreferenceStore;

import static app.util.TextLayoutKt.getTextBounds;
import static app.util.TextLayoutKt.serializeText;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.k_independent.textlibrary.text.Background;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;

public final class TextMyStyleView extends RelativeLayout implements EditorCallbacks {

    /**
     * Every loaded or added style; saveStyles always writes this whole list, so each add or remove
     * rewrites the file from it.
     */
    private final List<StyledText> allStyles = new ArrayList<>();
    /**
     * Entries that are neither vertical nor in horizontal mode; shown at spinner position 0.
     */
    private final List<StyledText> plainStyles = new ArrayList<>();
    /**
     * Vertical entries; shown at spinner position 1.
     */
    private final List<StyledText> borderStyles = new ArrayList<>();
    /**
     * Non-vertical entries in horizontal mode; shown at spinner position 2.
     */
    private final List<StyledText> shadowStyles = new ArrayList<>();
    private final View confirmButton;
    private final View cancelButton;
    private final View addButton;
    private final RecyclerView styleRecycler;
    private final Spinner typeSpinner;
    /**
     * Null until set(Callback); confirm, cancel and add notifications are skipped while it is
     * null.
     */
    private Callback listener;

    public TextMyStyleView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(LayoutIds.myStyleView, this, true);
        confirmButton = findViewById(ViewIds.confirmButtonId);
        cancelButton = findViewById(ViewIds.cancelButtonId);
        addButton = findViewById(ViewIds.addButtonId);
        styleRecycler = findViewById(ViewIds.styleRecyclerId);
        typeSpinner = findViewById(ViewIds.typeSpinnerId);

        // Each spinner change builds a new adapter over the chosen per-type list itself, not a
        // copy, so removals made through that adapter change the list directly. Position 1
        // (vertical texts) gets small cells in a horizontal list; positions 0 and 2 get large
        // cells in a vertical list.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View itemAt, int position, long id) {
                List<StyledText> items = null;
                if (position == 0) {
                    items = plainStyles;
                } else if (position == 1) {
                    items = borderStyles;
                } else if (position == 2) {
                    items = shadowStyles;
                }
                StyleAdapter adapter = createStyleAdapter(items, position != 1);
                styleRecycler.setAdapter(adapter);
                configureRecycler(styleRecycler, position != 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Installs a LinearLayoutManager in the given orientation and adds a divider drawn along that
     * same orientation, so the dividers follow the scroll direction after a spinner change.
     */
    private static void configureRecycler(@NonNull RecyclerView view, boolean vertical) {
        Context context = view.getContext();
        LinearLayoutManager manager = new LinearLayoutManager(context,
                vertical ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL, false);
        DividerItemDecoration decoration = new DividerItemDecoration(context, manager.getOrientation());
        view.setLayoutManager(manager);
        for (int i = 0; i < view.getItemDecorationCount(); i++) {
            view.removeItemDecorationAt(0);
        }
        view.addItemDecoration(decoration);
    }

    /**
     * Keeps only vertical entries; set() puts these in borderStyles.
     */
    @NonNull
    private static ArrayList<StyledText> filterEnabled(@NonNull List<StyledText> list) {
        ArrayList<StyledText> filtered = new ArrayList<>();
        for (StyledText item : list) {
            if (item.isVertical()) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    // Applies the saved style while keeping the text's top-left corner where it was.
    public static void copyStyle(StyledText editingText, @NonNull StyledText text) {
        // Bounds are measured before and after the style change; their difference is used at the
        // end to shift posX and posY.
        final RectF rect1 = getTextBounds(editingText, true);
        final float left1 = rect1.left;
        final float top1 = rect1.top;

        // The saved style decides the branch. If it is not vertical and not in horizontal mode,
        // the edited text becomes non-vertical with horizontal state 0 and copyBorderStyle runs.
        // If it is not vertical but in horizontal mode, state 1 is set and copyPlainStyle runs. If
        // it is vertical, the edited text becomes vertical and copyShadowStyle runs.
        if (!text.isVertical()) {
            if (!text.isHorizontalMode()) {
                if (!editingText.isVertical()) {
                    // A non-vertical edited text is reset to state 0 only when it currently
                    // reports horizontal mode; otherwise its state is left as it is.
                    if (editingText.isHorizontalMode()) {
                        editingText.setHorizontalState(0);
                    }
                } else {
                    editingText.setVertical(false);
                    editingText.setHorizontalState(0);
                }
                copyBorderStyle(editingText, text);
            } else {
                if (!editingText.isVertical()) {
                    if (!editingText.isHorizontalMode()) {
                        editingText.setHorizontalState(1);
                    }
                } else {
                    editingText.setVertical(false);
                    editingText.setHorizontalState(1);
                }
                copyPlainStyle(editingText, text);
            }
        } else {
            editingText.setVertical(true);
            copyShadowStyle(editingText, text);
        }

        // Example: if the bounds' left edge was 40 before and 25 after, posX grows by 15; posY is
        // corrected the same way from the top edges.
        final RectF rect2 = getTextBounds(editingText, true);
        final float left2 = rect2.left;
        final float top2 = rect2.top;
        editingText.posX += (left1 - left2);
        editingText.posY += (top1 - top2);
        editingText.updateLayout();
    }

    /**
     * Used for horizontal-mode styles. It copies rotation, scale, skew, horizontal spacing, the
     * blur, eraser, rotation-transform and layout data, and the curve direction, but not the flip
     * flags or any per-character data.
     */
    private static void copyPlainStyle(@NonNull StyledText editingText, @NonNull StyledText text) {
        editingText.degree = (text.degree);
        editingText.sizeX = (text.sizeX);
        editingText.sizeY = (text.sizeY);
        editingText.skewX = (text.skewX);
        editingText.skewY = (text.skewY);
        editingText.horizontalCharSpace = text.horizontalCharSpace;
        editingText.horizontalLineSpace = text.horizontalLineSpace;

        editingText.getTextBlurMaskFilter().copyFrom(text.getTextBlurMaskFilter());
        TextEraserDialog.Companion.copy(editingText, text);
        TextRotationView.copier.copyTransformation(editingText, text);
        TextDialogLayout.Companion.copy(editingText, text);

        editingText.setCurveDirection(text.getCurveDirection());
    }

    /**
     * Used for non-vertical styles outside horizontal mode. It adds the flip flags and
     * per-character scale and rotation to the plain set, and copies text data through
     * StyleCopyHelper instead of the curve direction.
     */
    private static void copyBorderStyle(@NonNull StyledText editingText, @NonNull StyledText text) {
        editingText.degree = (text.degree);
        editingText.sizeX = (text.sizeX);
        editingText.sizeY = (text.sizeY);
        editingText.skewX = (text.skewX);
        editingText.skewY = (text.skewY);
        editingText.flipHorizontally = text.flipHorizontally;
        editingText.flipVertically = text.flipVertically;
        editingText.horizontalCharSpace = text.horizontalCharSpace;
        editingText.horizontalLineSpace = text.horizontalLineSpace;

        editingText.getTextBlurMaskFilter().copyFrom(text.getTextBlurMaskFilter());
        TextEraserDialog.Companion.copy(editingText, text);
        TextRotationView.copier.copyTransformation(editingText, text);
        TextDialogLayout.Companion.copy(editingText, text);
        CharTransformView.copyScale(editingText, text);
        CharTransformView.copyRotation(editingText, text);
        StyleCopyHelper.copyText(editingText, text);
    }

    /**
     * Used for vertical styles. It works like copyBorderStyle but takes vertical character and
     * line spacing, and copies the vertical glyph data in place of the horizontal spacing and the
     * StyleCopyHelper text copy.
     */
    private static void copyShadowStyle(@NonNull StyledText editingText, @NonNull StyledText text) {
        editingText.degree = (text.degree);
        editingText.sizeX = (text.sizeX);
        editingText.sizeY = (text.sizeY);
        editingText.skewX = (text.skewX);
        editingText.skewY = (text.skewY);
        editingText.flipHorizontally = text.flipHorizontally;
        editingText.flipVertically = text.flipVertically;
        editingText.verticalCharSpace = text.verticalCharSpace;
        editingText.verticalLineSpace = text.verticalLineSpace;

        editingText.getTextBlurMaskFilter().copyFrom(text.getTextBlurMaskFilter());
        TextEraserDialog.Companion.copy(editingText, text);
        TextRotationView.copier.copyTransformation(editingText, text);
        TextDialogLayout.Companion.copy(editingText, text);
        CharTransformView.copyScale(editingText, text);
        CharTransformView.copyRotation(editingText, text);
        VerticalCharEditor.copyGlyphData(editingText, text);
    }

    /**
     * isLargeSize true gives large cells with a fixed height and a width sized to the widest
     * entry; false gives small cells with a fixed width and a height sized to the tallest entry.
     */
    @NonNull
    private StyleAdapter createStyleAdapter(List<StyledText> styles, boolean isLargeSize) {
        return new StyleAdapter(getContext(), styles, isLargeSize, createSelectionCallback());
    }

    /**
     * Long-press removals in every adapter created here are routed to onStyleRemoved.
     */
    @NonNull
    private StyleAdapter.OnItemRemoveListener createSelectionCallback() {
        return this::onStyleRemoved;
    }

    /**
     * Maps the spinner position like the listener does: 0 gives plain, 1 gives border, and any
     * other value gives shadow.
     */
    private List<StyledText> currentList() {
        final int position = typeSpinner.getSelectedItemPosition();
        return position == 0 ? plainStyles : (position == 1 ? borderStyles : shadowStyles);
    }

    /**
     * Keeps non-vertical entries in horizontal mode; set() puts these in shadowStyles.
     */
    @NonNull
    private static ArrayList<StyledText> filterPlainOnly(@NonNull List<StyledText> list) {
        ArrayList<StyledText> filtered = new ArrayList<>();
        for (StyledText item : list) {
            if (!item.isVertical() && item.isHorizontalMode()) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    /**
     * Keeps non-vertical entries that are not in horizontal mode; set() puts these in plainStyles.
     */
    @NonNull
    private static ArrayList<StyledText> filterUnshadowed(@NonNull List<StyledText> list) {
        ArrayList<StyledText> filtered = new ArrayList<>();
        for (StyledText item : list) {
            if (!item.isVertical() && !item.isHorizontalMode()) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    /**
     * Called after the adapter has already taken the entry out of its own list. The file is
     * rewritten from allStyles first, and the per-type list is updated only if that save succeeds.
     * The add button is re-enabled once the visible type drops below the limit of 10.
     */
    private void onStyleRemoved(StyledText style) {
        allStyles.remove(style);
        final Context context = getContext();

        if (saveStyles(context, allStyles)) {
            List<StyledText> currentList = currentList();
            currentList.remove(style);
            if (isShown() && currentList.size() < 10) {
                addButton.setEnabled(true);
            }
            Toast.makeText(context, StringRes.removedMessage, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, StringRes.removeFailedMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The selected style is null when no cell was tapped. The spinner position is stored in
     * preferences only when the confirmation actually reaches a listener.
     */
    private void onConfirmClicked(View view) {
        StyleAdapter adapter = (StyleAdapter) styleRecycler.getAdapter();
        if (adapter != null && listener != null) {
            listener.onStyleConfirmed(adapter.getSelectedStyle());
            PreferenceStore.putInt(getContext(), "jp.gr.java_conf.k_independent.textlibrary.TextColorStyleView.SPINNER_POS",
                    typeSpinner.getSelectedItemPosition());
        }
    }

    private void onCancelClicked(View view) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Appends the edited text object itself and saves the whole list. msgResId is the spinner
     * position captured in set(): 1 picks the border label, 2 the shadow label, and any other
     * value the plain label for the toast. The listener hears about the add whether or not the
     * save worked.
     */
    private void onAddClicked(StyledText style, int msgResId, View v) {
        final Context context = getContext();
        allStyles.add(style);

        if (saveStyles(context, allStyles)) {
            String addTheme= context.getString(StringRes.plainLabel);
            if (msgResId == 1) {
                addTheme = context.getString(StringRes.borderLabel);
            } else if (msgResId == 2) {
                addTheme = context.getString(StringRes.shadowLabel);
            }
            String addMsg = context.getString(StringRes.addedFormat, addTheme);
            Toast.makeText(getContext(), addMsg, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getContext(), StringRes.addFailedMessage, Toast.LENGTH_LONG).show();
        }
        if (listener != null) {
            listener.onStyleAdded();
        }
    }

    /**
     * Each array entry is parsed into its own StyledText and its texture bitmap is loaded. Its
     * style is then applied with copyStyle onto a copy of defaultStyle, so every returned entry
     * shows the default text's content in the saved style. Any IOException, including a missing
     * file, yields an empty list.
     */
    private static ArrayList<StyledText> loadStyles(@NonNull Context context, StyledText defaultStyle) {
        ArrayList<StyledText> styleList = new ArrayList<>();
        try {
            FileInputStream openFileInput = context.openFileInput("my_style_list");
            JsonReader reader = new JsonReader(new BufferedReader(new InputStreamReader(openFileInput)));
            reader.beginObject();
            while (reader.hasNext()) {
                // Only the key that saveStyles writes is read as the style array.
                if (TextUtils.equals("jp.gr.java_conf.k_independent.textlibrary.MY_STYLES", reader.nextName())) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        StyledText deserialized = new StyledText(reader);
                        StyledText loadedStyle = new StyledText(defaultStyle);
                        deserialized.getTextTexture().loadBitmap(context);
                        copyStyle(loadedStyle, deserialized);
                        styleList.add(loadedStyle);
                    }
                    reader.endArray();
                }
            }
            reader.endObject();
            reader.close();
            return styleList;
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Overwrites the file with one object that holds the full list under the key loadStyles looks
     * for; mode 0 is Context.MODE_PRIVATE. Returns false on any IOException so callers can show
     * the failure toast.
     */
    private static boolean saveStyles(@NonNull Context context, @NonNull List<StyledText> styleList) {
        try {
            FileOutputStream openFileOutput = context.openFileOutput("my_style_list", 0);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(openFileOutput));
            // Closing the JsonWriter in try-with-resources also closes the buffered writer and the
            // file stream, which flushes the data.
            try (JsonWriter writer2 = new JsonWriter(writer)) {
                writer2.beginObject();
                writer2.name("jp.gr.java_conf.k_independent.textlibrary.MY_STYLES");
                writer2.beginArray();
                for (StyledText style : styleList) {
                    serializeText(style, writer2);
                }
                writer2.endArray();
                writer2.endObject();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Adds this panel to the host layout with the shared layout params.
     */
    @Override
    public void attachTo(@NonNull RelativeLayout relativeLayout) {
        relativeLayout.addView(this, LayoutParamsFactory.createLayoutParams());
    }

    /**
     * Only hides the panel; it stays attached and keeps its lists until the next set().
     */
    @Override
    public void remove() {
        setVisibility(GONE);
    }

    /**
     * Meant to run each time the panel opens. It reloads the file, rebuilds all four lists, picks
     * the spinner position from the edited text and rewires the buttons. Vertical text opens on
     * position 1, horizontal state 0 opens on position 0, and any other state opens on position 2.
     */
    public void set(@NonNull StyledText editingText) {
        int initialSpinnerPos = editingText.isVertical() ?
                1 : editingText.getHorizontalState() == 0 ? 0 : 2;

        List<StyledText> filteredStyles = new ArrayList<>();
        // The edited text is the base of every loaded entry.
        final ArrayList<StyledText> loadedStyles = loadStyles(getContext(), editingText);

        allStyles.clear();
        plainStyles.clear();
        borderStyles.clear();
        shadowStyles.clear();

        allStyles.addAll(loadedStyles);
        plainStyles.addAll(filterUnshadowed(loadedStyles));
        borderStyles.addAll(filterEnabled(loadedStyles));
        shadowStyles.addAll(filterPlainOnly(loadedStyles));

        // The first adapter gets a copy of the per-type list, so removals made through it leave
        // plainStyles, borderStyles and shadowStyles unchanged; onStyleRemoved removes from those
        // separately.
        if (initialSpinnerPos == 0) {
            filteredStyles.addAll(plainStyles);
        } else if (initialSpinnerPos == 1) {
            filteredStyles.addAll(borderStyles);
        } else {
            filteredStyles.addAll(shadowStyles);
        }

        // The button is disabled once the starting type already holds 10 styles.
        addButton.setEnabled(filteredStyles.size() < 10);
        typeSpinner.setSelection(initialSpinnerPos);
        boolean isTypeHorizontal = typeSpinner.getSelectedItemPosition() != 1;
        // Converts 8 and 12 dp to pixels with rounding; at density 2.0, 8 dp gives 16.5, which
        // truncates to 16.
        int padding_8 = (int) (8.0F * DisplayScale.getDensity() + 0.5F);
        int padding_12 = (int) (12.0F * DisplayScale.getDensity() + 0.5F);
        StyleAdapter adapter = createStyleAdapter(filteredStyles, isTypeHorizontal);
        styleRecycler.setAdapter(adapter);
        styleRecycler.setPaddingRelative(padding_8, padding_12, padding_8, padding_12);
        configureRecycler(styleRecycler, initialSpinnerPos != 1);

        confirmButton.setOnClickListener(this::onConfirmClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
        // The listener captures the edited text and the starting spinner position at this call. An
        // add therefore saves that text and labels it by its starting type, even after the spinner
        // changes.
        addButton.setOnClickListener(new OnClickListener() {
            final StyledText styledText = editingText;
            final int pos = initialSpinnerPos;

            @Override
            public void onClick(View view) {
                TextMyStyleView.this.onAddClicked(styledText, pos, view);
            }
        });
    }

    /**
     * Listener for confirm, cancel and add; a later call replaces it.
     */
    public void set(Callback callback) {
        listener = callback;
    }

    /**
     * Host notifications; onStyleConfirmed receives null when no cell was selected.
     */
    public interface Callback {
        void onStyleConfirmed(@Nullable StyledText style);

        void onCancel();

        void onStyleAdded();
    }

    /**
     * Shows a list of styles in cells of one shared size, tracks one selected entry and deletes an
     * entry on long press. The list is the caller's and is changed in place.
     */
    private static class StyleAdapter extends RecyclerView.Adapter<StyleAdapter.StyleViewHolder> {

        private final OnItemRemoveListener removeListener;
        private final boolean isLarge;
        private final List<StyledText> styles;
        private int cellWidth;
        private int cellHeight;
        private StyleViewHolder selectedHolder = null;
        private StyledText selectedStyle;
        /**
         * -1 means nothing is selected; removeStyle keeps it in step with removals.
         */
        private int selectedPosition = -1;

        public StyleAdapter(Context context, List<StyledText> styles, boolean isLarge, OnItemRemoveListener removeListener) {
            this.styles = styles;
            this.isLarge = isLarge;
            this.removeListener = removeListener;

            // Cell size is computed once from all entries; with an empty list both values stay 0.
            for (StyledText style : styles) {
                final Background background = style.getBackground();
                RectF textBounds = getTextBounds(style, false);

                // Width and height include the background insets on both sides.
                float backgroundWidth = textBounds.width() + background.getX1() + background.getX2();
                float backgroundHeight = textBounds.height() + background.getY1() + background.getY2();

                // Large example: text width 100 plus insets 10 and 10 gives 120, and 1.5 times
                // that is a 180 px cell width. Small example: text height 40 plus insets 5 and 5
                // gives 50, doubled to a 100 px cell height.
                if (isLarge) {
                    int cellWidthNew = (int) (1.5F * backgroundWidth + 0.5F);
                    int defaultCellHeight = context.getResources().getDimensionPixelSize(DimenRes.largeCellHeight);
                    if (cellWidthNew > cellWidth) {
                        cellWidth = cellWidthNew;
                    }
                    if (cellHeight == 0) {
                        cellHeight = defaultCellHeight;
                    }
                } else {
                    int defaultCellWidth = context.getResources().getDimensionPixelSize(DimenRes.smallCellWidth);
                    int cellHeightNew = (int) (2.0F * backgroundHeight + 0.5F);
                    if (cellWidth == 0) {
                        cellWidth = defaultCellWidth;
                    }
                    if (cellHeightNew > cellHeight) {
                        cellHeight = cellHeightNew;
                    }
                }
            }
        }

        /**
         * Tapping the already-selected position changes nothing, so a tap never clears the
         * selection. Otherwise the old cell loses its highlight, the new cell is highlighted, and
         * its style becomes the one handed to confirm.
         */
        private void selectStyle(StyleViewHolder viewHolder, View v) {
            int pos = viewHolder.getBindingAdapterPosition();
            if (pos != this.selectedPosition) {
                this.selectedPosition = pos;
                if (this.selectedHolder != null) {
                    StyleViewHolder.getCellView(this.selectedHolder).setBackgroundResource(0);
                }
                this.selectedHolder = viewHolder;
                StyleViewHolder.getCellView(viewHolder).setBackgroundResource(DrawableRes.selectedBackground);
                this.selectedStyle = this.styles.get(pos);
            }
        }
        /**
         * Removes the entry from the shared list and reports it to removeListener. The selection
         * stays on the same entry: removing the selected one clears it, and removing one before it
         * shifts the index (selected 3, remove 1, selected becomes 2). Returns true so the long
         * press is consumed.
         */
        private boolean removeStyle(StyleViewHolder viewHolder, View v) {
            int pos = viewHolder.getBindingAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                this.removeListener.onRemove(this.styles.remove(pos));
                if (pos == this.selectedPosition) {
                    if (this.selectedHolder != null) {
                        StyleViewHolder.getCellView(this.selectedHolder).setBackgroundResource(0);
                    }
                    this.selectedHolder = null;
                    this.selectedStyle = null;
                    this.selectedPosition = -1;
                } else if (pos < this.selectedPosition) {
                    this.selectedPosition--;
                }
                this.notifyItemRemoved(pos);
            }
            return true;
        }

        public StyledText getSelectedStyle() {
            return this.selectedStyle;
        }

        @Override
        public int getItemCount() {
            return this.styles.size();
        }

        /**
         * Only sets the highlight; clearing is left to onViewRecycled and selectStyle. The click
         * handlers read the holder's current position when they fire, so they stay correct after
         * items above are removed.
         */
        @Override
        public void onBindViewHolder(@NonNull StyleViewHolder viewHolder, int pos) {
            if (this.selectedPosition == pos) {
                StyleViewHolder.getCellView(viewHolder).setBackgroundResource(DrawableRes.selectedBackground);
            }
            StyleViewHolder.getCellView(viewHolder).set(this.styles.get(pos));

            StyleViewHolder.getCellView(viewHolder).setOnClickListener(v -> selectStyle(viewHolder, v));
            StyleViewHolder.getCellView(viewHolder).setOnLongClickListener(v -> removeStyle(viewHolder, v));
        }

        @Override
        @NonNull
        public StyleViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // Every cell gets the same fixed size computed in the constructor.
            int layoutId = this.isLarge ? LayoutIds.largeStyleItem : LayoutIds.smallStyleItem;
            return new StyleViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false), this.isLarge, cellWidth, cellHeight);
        }

        @Override
        public void onViewRecycled(@NonNull StyleViewHolder viewHolder) {
            // Clears the highlight so a reused holder does not show the selection of its previous
            // item.
            StyleViewHolder.getCellView(viewHolder).setBackgroundResource(0);
        }

        interface OnItemRemoveListener {
            void onRemove(StyledText style);
        }

        public static class StyleViewHolder extends RecyclerView.ViewHolder {

            private final MyStyleCellView cellView;

            /**
             * Large cells centre their text vertically, and width and height are fixed to the
             * adapter's values.
             */
            StyleViewHolder(View itemView, boolean isLarge, int fixedCellWidth, int fixedCellHeight) {
                super(itemView);
                cellView = itemView.findViewById(ViewIds.styleCellId);
                MyStyleCellView.setCenterVertically(cellView, isLarge);
                MyStyleCellView.setFixedWidth(cellView, fixedCellWidth);
                MyStyleCellView.setFixedHeight(cellView, fixedCellHeight);
            }

            static MyStyleCellView getCellView(StyleViewHolder holder) {
                return holder.cellView;
            }
        }
    }

    /**
     * Draws one style preview at a fixed size and, when its parent is a HorizontalScrollView,
     * scrolls that parent.
     */
    public static class MyStyleCellView extends View {
        private StyledText style;
        private float offsetX;
        private float offsetY;
        private int fixedWidth;
        private int fixedHeight;
        private boolean centerVertically;

        public MyStyleCellView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        static void setCenterVertically(MyStyleCellView cellView, boolean centerVertically) {
            cellView.centerVertically = centerVertically;
        }

        static void setFixedHeight(MyStyleCellView cellView, int cellHeight) {
            cellView.fixedHeight = cellHeight;
        }

        static void setFixedWidth(MyStyleCellView cellView, int cellWidth) {
            cellView.fixedWidth = cellWidth;
        }

        /**
         * offsetX places the bounds' left edge so the text is centred across the cell: cell width
         * 200, text width 80 and left 10 give centerX 60 and offsetX 50. The text is centred
         * vertically only when centerVertically is set; otherwise its top goes at the
         * ColorStyleCellView DEFAULT_HEIGHT constant.
         */
        public void centerInScroll() {
            RectF bounds = getTextBounds(this.style, false);
            float centerX = ((getWidth() - bounds.width()) / 2.0F);
            float centerY = TextColorStyleView.ColorStyleCellView.DEFAULT_HEIGHT;
            if (this.centerVertically) {
                centerY = (getHeight() - bounds.height()) / 2.0F;
            }
            this.offsetX = centerX - bounds.left;
            this.offsetY = centerY - bounds.top;

            ViewParent scrollView = getParent();
            // Text wider than the scroll view scrolls to centerX. Otherwise it scrolls to offsetX,
            // then back by the margin that centres the text within the scroll view's width.
            if (scrollView instanceof HorizontalScrollView) {
                int scrollViewWidth = ((HorizontalScrollView) scrollView).getWidth();
                if (bounds.width() > scrollViewWidth) {
                    ((HorizontalScrollView) scrollView).scrollTo((int) (centerX + 0.5F), 0);
                } else {
                    ((HorizontalScrollView) scrollView).scrollTo((int) (this.offsetX + 0.5F), 0);
                    ((HorizontalScrollView) scrollView).scrollBy((int) -((scrollViewWidth - bounds.width()) / 2.0F - bounds.left + 0.5F), 0);
                }
            }
        }

        /**
         * Recomputes the offsets on every draw. It translates, rotates and scales about the text's
         * half size, skews, applies the 3D matrix, and draws the shadow before the stroke so the
         * stroke lies on top. save and restore keep these transforms off later drawing.
         */
        @Override
        protected void onDraw(@NonNull Canvas canvas) {
            if (this.style != null) {
                centerInScroll();

                float halfWidth = this.style.getHalfTextWidth();
                float halfHeight = this.style.getHalfTextHeight();

                canvas.save();
                canvas.translate(this.offsetX, this.offsetY);

                canvas.rotate(this.style.degree, halfWidth, halfHeight);
                canvas.skew(this.style.skewX, this.style.skewY);
                canvas.scale(this.style.sizeX, this.style.sizeY, halfWidth, halfHeight);
                canvas.concat(this.style.getText3DTransformation().getMatrix());

                StrokeSettings.drawShadow(canvas, this.style);
                StrokeSettings.drawStroke(canvas, this.style);

                canvas.restore();
            }
        }

        /**
         * Ignores the parent's measure specs; the size is whatever the adapter set, and 0 until
         * then.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(this.fixedWidth, this.fixedHeight);
        }

        /**
         * Does not invalidate; the new style appears on the view's next draw.
         */
        public void set(StyledText style) {
            this.style = style;
        }
    }
}
