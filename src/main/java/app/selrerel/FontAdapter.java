/*
 * Lists the font files the user installed, each shown in its own typeface loaded from the external
 * font directory. Typefaces are cached by file name and pruned when the list changes. setItems
 * also checks whether the chosen font still exists; if not, it clears the choice and hands the
 * removed name to the fragment's applyFontFile. The chosen row is marked as activated and the
 * highlighted row is struck through.
 */
package app.selrerel;

import app.fontlist.MyFontListFragment;

import app.font.FontDirectories;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.gr.java_conf.k_independent.picture_plus.R;

/**
 * The rows of the user's installed fonts (page 1 of TextActivity), each in its own typeface.
 * The chosen font is activated; a highlighted (deleted) font is struck through.
 * When the chosen font is no longer in the list, the fragment is told that it is gone.
 */
public class FontAdapter extends BaseAdapter {

    private final MyFontListFragment fragment;
    private final List<String> items = new ArrayList<>();
    /**
     * Typefaces loaded so far, keyed by file name; setItems drops the entries of files that left
     * the list.
     */
    private final HashMap<String, Typeface> typefaces = new HashMap<>();
    private String selectedFont;
    private String highlighted;

    public FontAdapter(MyFontListFragment fragment) {
        this.fragment = fragment;
    }

    public void setSelectedFont(String fontFileName) {
        selectedFont = fontFileName;
        notifyDataSetChanged();
    }

    public void setItems(List<String> fileNames) {
        items.clear();
        items.addAll(fileNames);
        // Removing keys from keySet removes those entries from the map, so the cache keeps only
        // the fonts still listed.
        typefaces.keySet().retainAll(fileNames);
        highlighted = null;
        // The choice is cleared before calling the fragment, so a call back into this adapter
        // during applyFontFile already sees no chosen font.
        if (selectedFont != null && !items.contains(selectedFont)) {
            String removed = selectedFont;
            selectedFont = null;
            fragment.applyFontFile(removed);
        }
        notifyDataSetChanged();
    }

    public void setHighlighted(String fontFileName) {
        highlighted = fontFileName;
        notifyDataSetChanged();
    }

    /**
     * A file that fails to load is shown in Typeface.DEFAULT and is not cached, so the next bind
     * tries to load it again.
     */
    private Typeface typefaceOf(String fileName) {
        if (!typefaces.containsKey(fileName)) {
            try {
                typefaces.put(fileName, Typeface.createFromFile(new File(FontDirectories.getExternalFontDirectory(), fileName)));
            } catch (RuntimeException e) {
                return Typeface.DEFAULT;
            }
        }
        return typefaces.get(fileName);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.my_font_list_item, parent, false);
        TextView nameView = view.findViewById(R.id.fontNameText);
        String fileName = items.get(position);
        nameView.setText(fileName);
        // The file name goes on the tag, so click handlers can find the row's font without its
        // position.
        nameView.setTag(fileName);
        nameView.setTypeface(typefaceOf(fileName));
        // The flag is set or cleared on every bind, because a recycled row keeps the paint flags
        // of the font it showed before.
        if (TextUtils.equals(fileName, highlighted))
            nameView.setPaintFlags(nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        else
            nameView.setPaintFlags(nameView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        view.setActivated(TextUtils.equals(fileName, selectedFont));
        return view;
    }
}
