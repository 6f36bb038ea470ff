/*
 * Shows a panel where the user picks, saves or deletes saved text colour styles, stored as JSON in
 * a private app file. Calling set(StyledText) loads the stored styles, re-applies each to a copy
 * of the current text, and fills a RecyclerView whose cells draw those previews at reduced scale.
 * The adapter tracks one selected cell and removes a cell on long press. Each addition or removal
 * rewrites the whole file, and the Select, Cancel and Add buttons report to an optional
 * ColorStyleListener.
 */
package jp.gr.java_conf.k_independent.textlibrary.textdialog;

import app.res2.DimenRes;
import app.res2.DrawableRes;
import app.res.LayoutIds;
import app.res2.StringRes;
import app.res.ViewIds;

import display.DisplayScale;

import app.textbackground.TextColorDialog;

import app.text.effect.StrokeSettings;

import menu.EditorCallbacks;
import app.layout.LayoutParamsFactory;

import app.util.TextLayoutKt;

import jp.gr.java_conf.k_independent.textlibrary.text.Background;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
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

public final class TextColorStyleView extends RelativeLayout implements EditorCallbacks
{
    /**
     * Callbacks for the three buttons; onSelect receives null when no cell has been tapped yet.
     */
    public interface ColorStyleListener
    {
        void onCancel();

        void onAdd();

        void onSelect(@Nullable StyledText selected);
    }

    private final View selectButton;

    private final View cancelButton;

    private final RecyclerView recyclerView;

    private final View addButton;

    /**
     * Set separately through set(ColorStyleListener); while it is null, the button handlers do
     * nothing except saving on Add.
     */
    private ColorStyleListener listener;

    public TextColorStyleView(Context context)
    {
        super(context);

        LayoutInflater.from(context).inflate(LayoutIds.text_color_style_view, this, true);

        selectButton = findViewById(ViewIds.select_button);
        cancelButton = findViewById(ViewIds.cancel_button);
        recyclerView = findViewById(ViewIds.style_list);
        addButton = findViewById(ViewIds.add_button);
    }

    @Override
    public void attachTo(RelativeLayout parent)
    {
        parent.addView(this, LayoutParamsFactory.createLayoutParams());
    }

    @Override
    public void remove()
    {
        // Hides the panel instead of detaching it from the parent it was added to in attachTo.
        setVisibility(View.GONE);
    }

    public void set(StyledText sourceText)
    {
        // Converts dp to pixels with rounding; at density 2.75, 8 * 2.75 + 0.5 = 22.5 truncates to
        // 22, and the 12 dp padding gives 33.5, which truncates to 33.
        final int listSpacing = (int) (DisplayScale.getDensity() * 8 + 0.5f);
        final int listPadding = (int) (DisplayScale.getDensity() * 12 + 0.5f);

        final List<StyledText> styles = loadStyleList(getContext(), sourceText);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                !sourceText.isVertical() ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL, false);
        final DividerItemDecoration decoration =
                new DividerItemDecoration(getContext(), layoutManager.getOrientation());
        final ColorStyleAdapter adapter =
                new ColorStyleAdapter(getContext(), styles, !sourceText.isVertical(), createListListener());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setPaddingRelative(listSpacing, listPadding, listSpacing, listPadding);
        recyclerView.setAdapter(adapter);

        // Ten stored styles is the cap; onListUpdated re-enables Add once a deletion drops the
        // count below ten.
        if (styles.size() >= 10)
        {
            addButton.setEnabled(false);
        }

        selectButton.setOnClickListener(view -> onSelectClicked(adapter, view));
        cancelButton.setOnClickListener(this::onCancelClicked);
        // Handlers capture this call's adapter and sourceText, so Select and Add act on the list
        // built here.
        addButton.setOnClickListener(view -> onAddClicked(adapter, sourceText, view));
    }

    public void set(ColorStyleListener listener)
    {
        this.listener = listener;
    }

    /**
     * Returns an empty list on any IOException, including when the file does not exist yet, so the
     * first opening shows an empty list.
     */
    private static ArrayList<StyledText> loadStyleList(Context context, StyledText text)
    {
        final ArrayList<StyledText> styles = new ArrayList<>();

        try
        {
            final FileInputStream inputStream;

            inputStream = context.openFileInput("list_of_text_color");

            final JsonReader reader = new JsonReader(new BufferedReader(new InputStreamReader(inputStream)));
            reader.beginObject();

            while (reader.hasNext())
            {
                String name = reader.nextName();

                // Any of three top-level keys is accepted, while saveStyleList writes only the
                // last one.
                if (TextUtils.equals("jp.gr.java_conf.sample_dev.picture_plus.LIST_OF_TEXT_COLOR", name)     ||
                        TextUtils.equals("sample_dev.java_conf.gr.jp.custom_crop.LIST_OF_TEXT_COLOR", name) ||
                        TextUtils.equals("jp.gr.java_conf.sample_dev.textlibrary.LIST_OF_TEXT_COLOR", name))
                {
                    reader.beginArray();

                    while (reader.hasNext())
                    {
                        final StyledText deserializedContent = new StyledText(reader);
                        // Each preview is a copy of the text being edited with the stored style
                        // copied onto it, so every cell shows the current words in a saved style.
                        final StyledText editedContent = new StyledText(text);
                        TextColorDialog.copyTextStyle(deserializedContent, editedContent, false);
                        styles.add(editedContent);
                    }

                    reader.endArray();
                }
            }

            reader.endObject();
            reader.close();
        }
        catch (IOException e)
        {
            return new ArrayList<>();
        }

        return styles;
    }

    /**
     * Returns the number of styles written, or -1 if opening or writing fails; callers treat any
     * value above -1 as success.
     */
    private static int saveStyleList(Context context, List<StyledText> styles)
    {
        try
        {
            // MODE_PRIVATE truncates the file, so the whole list is rewritten each time rather
            // than appended.
            FileOutputStream outputStream = context.openFileOutput("list_of_text_color", Context.MODE_PRIVATE);
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));

            // Closing the JsonWriter also closes the buffered writer and file stream beneath it.
            try (JsonWriter writer = new JsonWriter(bufferedWriter))
            {
                writer.beginObject();
                writer.name("jp.gr.java_conf.sample_dev.textlibrary.LIST_OF_TEXT_COLOR");
                writer.beginArray();

                for (StyledText style : styles)
                {
                    TextLayoutKt.serializeText(style, writer);
                }

                writer.endArray();
                writer.endObject();

                return styles.size();
            }
        }
        catch (IOException e)
        {
            return -1;
        }
    }

    private ColorStyleAdapter.ListChangeListener createListListener()
    {
        return list -> onListUpdated(list);
    }

    /**
     * Runs after a long-press deletion. For example, deleting one of ten styles saves 9 entries,
     * and because 9 < 10, Add is enabled again while the panel is on screen.
     */
    private void onListUpdated(List<StyledText> styles)
    {
        Context context = getContext();
        int result = saveStyleList(context, styles);

        if (result > -1)
        {
            if (result < 10 && isShown())
            {
                addButton.setEnabled(true);
            }

            Toast.makeText(context, StringRes.style_deleted, Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(context, StringRes.style_delete_failed, Toast.LENGTH_LONG).show();
        }
    }

    private void onSelectClicked(ColorStyleAdapter adapter, View v)
    {
        if (listener != null)
        {
            listener.onSelect(adapter.getSelectedStyle());
        }
    }

    private void onCancelClicked(View v)
    {
        if (listener != null)
        {
            listener.onCancel();
        }
    }

    private void onAddClicked(ColorStyleAdapter adapter, StyledText sourceText, View v)
    {
        // The adapter hands back its own backing list, so the new style is appended to the list
        // being displayed and the full list is then saved.
        List<StyledText> styles = adapter.getStyles();
        styles.add(sourceText);

        if (saveStyleList(getContext(), styles) > -1)
        {
            Toast.makeText(getContext(), StringRes.style_added, Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(getContext(), StringRes.style_add_failed, Toast.LENGTH_LONG).show();
        }

        // The listener is told about the add whether or not the save succeeded; the toast is the
        // only sign of failure.
        if (listener != null)
        {
            listener.onAdd();
        }
    }

    /**
     * Holds the shared style list, one uniform cell size, and the single selected position, its
     * holder and its style.
     */
    private static class ColorStyleAdapter extends RecyclerView.Adapter<ColorStyleAdapter.CellViewHolder>
    {
        interface ListChangeListener
        {
            void onListChanged(List<StyledText> styles);
        }

        public static class CellViewHolder extends RecyclerView.ViewHolder
        {
            private final ColorStyleCellView cell;

            public CellViewHolder(View itemView, boolean isVertical, int cellWidth, int cellHeight)
            {
                super(itemView);

                cell = itemView.findViewById(ViewIds.color_style_cell);
                // Cell size and centering are pushed into the cell here, before measurement,
                // because the cell's onMeasure uses only these values.
                ColorStyleCellView.setCentered(cell, isVertical);
                ColorStyleCellView.setCellWidth(cell, cellWidth);
                ColorStyleCellView.setCellHeight(cell, cellHeight);
            }

            static ColorStyleCellView getCell(CellViewHolder holder)
            {
                return holder.cell;
            }
        }

        private final List<StyledText> styles;

        private final boolean vertical;

        private final ColorStyleAdapter.ListChangeListener listener;

        private int cellWidth;

        private int cellHeight;

        private StyledText selectedStyle = null;

        private int selectedPosition = RecyclerView.NO_POSITION;

        private CellViewHolder selectedHolder = null;


        public ColorStyleAdapter(Context context, List<StyledText> sources, boolean isHorizontalMode,
                                 ColorStyleAdapter.ListChangeListener listener)
        {
            styles = sources;
            // Despite the parameter name, this flag is true for horizontal text, which is shown in
            // a vertical list with centered cells.
            vertical = isHorizontalMode;
            this.listener = listener;

            // Finds one cell size that fits every style: the box is text bounds plus the
            // background insets on both sides. With an empty list, both sizes stay 0.
            for (StyledText style : sources)
            {
                Background background = style.getBackground();
                RectF textBounds = TextLayoutKt.getTextBounds(style, false);
                float boxWidth = textBounds.width() + background.getX1() + background.getX2();
                float boxHeight = textBounds.height() + background.getY1() + background.getY2();

                if (vertical)
                {
                    // In a vertical list, width is the widest box times 1.5, rounded; a 100 px box
                    // gives 150.5, which truncates to 150. Height is the fixed dimension resource.
                    int baseCellWidth = (int) (boxWidth * 1.5f + 0.5f);
                    int minContentHeight =
                            context.getResources().getDimensionPixelSize(DimenRes.color_style_cell_height);

                    cellWidth = baseCellWidth > cellWidth ? baseCellWidth : cellWidth;
                    cellHeight = cellHeight == 0 ? minContentHeight : cellHeight;
                }
                else
                {
                    int minContentWidth =
                            context.getResources().getDimensionPixelSize(DimenRes.color_style_cell_width);
                    // In a horizontal list, height is the tallest box doubled and rounded; a 40.2
                    // px box gives 80.9, which truncates to 80. Width is the fixed dimension
                    // resource.
                    int baseCellHeight = (int) (boxHeight * 2 + 0.5f);

                    cellWidth = cellWidth == 0 ? minContentWidth : cellWidth;
                    cellHeight = baseCellHeight > cellHeight ? baseCellHeight : cellHeight;
                }
            }
        }

        @Override
        @NonNull
        public CellViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            int resId = vertical ? LayoutIds.color_style_cell_vertical : LayoutIds.color_style_cell_horizontal;
            View v = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);

            return new CellViewHolder(v, vertical, cellWidth, cellHeight);
        }

        @Override
        public void onBindViewHolder(@NonNull CellViewHolder holder, int position)
        {
            // Only the selected row gets the highlight here; onViewRecycled clears it when a
            // holder is recycled.
            if (selectedPosition == position)
            {
                CellViewHolder.getCell(holder).setBackgroundResource(DrawableRes.selected_cell_background);
            }

            CellViewHolder.getCell(holder).set(styles.get(position));
            // Listeners are attached to the cell on every bind and read the holder's current
            // position when fired, so they stay correct after items shift.
            CellViewHolder.getCell(holder).setOnClickListener(view -> selectItem(holder, view));
            CellViewHolder.getCell(holder).setOnLongClickListener(view -> removeItem(holder, view));
        }

        @Override
        public void onViewRecycled(@NonNull CellViewHolder holder)
        {
            CellViewHolder.getCell(holder).setBackgroundResource(0);
        }

        @Override
        public int getItemCount()
        {
            return styles.size();
        }

        public StyledText getSelectedStyle()
        {
            return selectedStyle;
        }

        public List<StyledText> getStyles()
        {
            return styles;
        }

        private void selectItem(CellViewHolder holder, View v)
        {
            int position = holder.getBindingAdapterPosition();

            // Tapping the already selected cell changes nothing; otherwise the previous holder
            // loses its highlight and the new one gains it.
            if (position != selectedPosition)
            {
                selectedPosition = position;

                if (selectedHolder != null)
                {
                    CellViewHolder.getCell(selectedHolder).setBackgroundResource(0);
                }

                selectedHolder = holder;
                CellViewHolder.getCell(selectedHolder).setBackgroundResource(DrawableRes.selected_cell_background);

                selectedStyle = styles.get(position);
            }
        }

        private boolean removeItem(CellViewHolder holder, View v)
        {
            int position = holder.getBindingAdapterPosition();

            if (position != RecyclerView.NO_POSITION)
            {
                styles.remove(position);
                // Keeps the selection pointing at the same style. For example, with position 3
                // selected, removing position 1 moves the selection to 2. Removing the selected
                // item clears the selection entirely.
                if (position == selectedPosition)
                {
                    if (selectedHolder != null)
                    {
                        CellViewHolder.getCell(selectedHolder).setBackgroundResource(0);
                    }
                    selectedHolder = null;
                    selectedStyle = null;
                    selectedPosition = RecyclerView.NO_POSITION;
                }
                else if (position < selectedPosition)
                {
                    selectedPosition--;
                }
                // The list is saved through the listener before the RecyclerView is told about the
                // removal.
                listener.onListChanged(styles);
                notifyItemRemoved(position);
            }

            // Returning true consumes the long press so it does not also trigger a click.
            return true;
        }
    }

    public static class ColorStyleCellView extends View
    {
        /**
         * Pixel form of 80 dp, used as the top offset of the text in cells that are not vertically
         * centered.
         */
        public static final float DEFAULT_HEIGHT = 80 * DisplayScale.getDensity();

        private StyledText style;

        private float offsetX;

        private float offsetY;

        private int cellWidth;

        private int cellHeight;

        private boolean centered;

        public ColorStyleCellView(Context context, @Nullable AttributeSet attrs)
        {
            super(context, attrs);
        }

        @Override
        protected void onDraw(@NonNull Canvas canvas)
        {
            if (style != null)
            {
                scrollToStyle();

                float xc = style.getHalfTextWidth();
                float yc = style.getHalfTextHeight();

                canvas.save();
                // Transform order matters: the canvas is moved to the computed offset first, then
                // rotation and scale pivot on the text's half width and half height, and the
                // style's 3D matrix is applied last.
                canvas.translate(offsetX, offsetY);
                canvas.rotate(style.degree, xc, yc);
                canvas.scale(style.sizeX, style.sizeY, xc, yc);
                canvas.concat(style.getText3DTransformation().getMatrix());

                StrokeSettings.drawBackground(canvas, style);
                StrokeSettings.drawText(canvas, style);

                canvas.restore();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            // The cell ignores the parent's measure specs and always takes the size set by its
            // view holder.
            setMeasuredDimension(cellWidth, cellHeight);
        }

        public void scrollToStyle()
        {
            RectF bounds = TextLayoutKt.getTextBounds(style, false);

            // Places the text bounds' top-left at (dx, dy) so the bounds are centered
            // horizontally. For example, with width 300, bounds width 100 and left -10, dx = 100
            // and offsetX = 110.
            float dx = (getWidth() - bounds.width()) / 2f;
            float dy = (centered ? (getHeight() - bounds.height()) / 2f : DEFAULT_HEIGHT);
            offsetX = dx - bounds.left;
            offsetY = dy - bounds.top;

            if (getParent() instanceof HorizontalScrollView)
            {
                HorizontalScrollView scrollView = (HorizontalScrollView) getParent();
                int parentWidth = scrollView.getWidth();

                // When the parent is a horizontal scroll view, text wider than the parent scrolls
                // to dx. Narrower text scrolls to offsetX and then back by half the spare width,
                // adjusted by bounds.left.
                if (bounds.width() > parentWidth)
                {
                    scrollView.scrollTo((int) (dx + 0.5f), 0);
                }
                else
                {
                    scrollView.scrollTo((int) (offsetX + 0.5f), 0);

                    // 描画範囲が中央となるようにスクロールさせる
                    float diff = (float) parentWidth - bounds.width();
                    scrollView.scrollBy((int) -(diff / 2 - bounds.left + 0.5f), 0);
                }
            }
        }

        /**
         * Changes the given style object in place, which is the adapter's list entry: skew is
         * cleared and the scale is normalized.
         */
        public void set(StyledText style)
        {
            this.style = style;
            this.style.skewX = 0;
            this.style.skewY = 0;

            if (!this.style.isVertical())
            {
                // The scale along the reading direction becomes 0.65 and the other axis keeps its
                // ratio; sizeX 2 and sizeY 1 become 0.65 and 0.325.
                float ratio = this.style.sizeX;
                this.style.sizeX = 0.65f;
                this.style.sizeY = this.style.sizeY * 0.65f / ratio;
            }
            else
            {
                float ratio = this.style.sizeY;
                this.style.sizeY = 0.65f;
                this.style.sizeX = this.style.sizeX * 0.65f / ratio;
            }

            // Rotation is cleared unless the style reports horizontal mode.
            if (!this.style.isHorizontalMode())
            {
                this.style.degree = 0;
            }
        }

        static void setCentered(ColorStyleCellView cell, boolean centered)
        {
            cell.centered = centered;
        }

        static void setCellHeight(ColorStyleCellView cell, int cellHeight)
        {
            cell.cellHeight = cellHeight;
        }

        static void setCellWidth(ColorStyleCellView cell, int cellWidth)
        {
            cell.cellWidth = cellWidth;
        }
    }
}
