/*
 * Shows one preview per preset filter, so the user can pick one. The constructor crops the source
 * picture once to a square of ITEM_SIZE and mirrors it as asked. Each row renders its filtered
 * thumbnail the first time it is bound and keeps it in a per-position cache. setSelectedIndex
 * moves the highlight by rebinding the old and new rows, and clicks report the row's filter type
 * and position to the listener.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DeviceUtils;

import java.util.Locale;

import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.picture_plus.activity.ImageFilterActivity;
import jp.gr.java_conf.k_independent.picture_plus.gpuimage.GPUImageManager;
import jp.gr.java_conf.k_independent.picture_plus.gpuimage.GPUImageType;

// The list of preset filters: one thumbnail of the picture per filter, the selected one highlighted.
// Position p shows GPUImageType.values()[p + 1] (ORIGINAL is not in the list).
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {
    private final Context context;
    private final Bitmap source;
    /**
     * Cache of rendered previews indexed by adapter position; an entry stays null until that row
     * is first bound, and is then reused on every later bind.
     */
    private final Bitmap[] thumbnails = new Bitmap[GPUImageType.PRESET_COUNT];
    /**
     * -1 means nothing is highlighted; setSelectedIndex skips notifying negative indices.
     */
    private int selectedIndex = -1;
    private OnFilterSelectedListener listener;

    public FilterAdapter(Context context, Bitmap source, boolean flipHorizontal, boolean flipVertical) {
        this.context = context;
        // Centre-crops the source to an ITEM_SIZE square, so every filter renders the same small
        // picture rather than the full-size one.
        Bitmap square = ThumbnailUtils.extractThumbnail(source, ImageFilterActivity.ITEM_SIZE, ImageFilterActivity.ITEM_SIZE);
        Matrix matrix = new Matrix();
        // A scale of -1 mirrors along that axis, so the previews match a picture the user has
        // already flipped.
        matrix.setScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
        this.source = Bitmap.createBitmap(square, 0, 0, square.getWidth(), square.getHeight(), matrix, true);
    }

    /**
     * Both the old and the new row are rebound, so the old one loses its background. For example,
     * going from 2 to 5 refreshes rows 2 and 5, and going from 3 to -1 refreshes only row 3.
     */
    public void setSelectedIndex(int index) {
        int old = selectedIndex;
        selectedIndex = index;
        if (old >= 0) {
            notifyItemChanged(old);
        }
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.filter_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GPUImageType type = typeAt(position);
        holder.thumbnail.setImageBitmap(thumbnail(position));
        holder.name.setText(label(type));
        // Resource 0 clears the background, which a recycled row may still carry from a selected
        // position.
        holder.itemView.setBackgroundResource(position == selectedIndex ? DeviceUtils.getSelectedBackground(context) : 0);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, not captured at bind time, because the holder
            // can be moved or rebound; NO_POSITION while an update is pending drops the click.
            int current = holder.getBindingAdapterPosition();
            if (listener != null && current != RecyclerView.NO_POSITION) {
                listener.onFilterSelected(typeAt(current), current);
            }
        });
    }

    @Override
    public int getItemCount() {
        return GPUImageType.PRESET_COUNT;
    }

    private static GPUImageType typeAt(int position) {
        return GPUImageType.values()[position + 1];
    }

    // "SMOOTH_TOON" -> "Smooth toon"
    private static String label(GPUImageType type) {
        String words = type.name().replace('_', ' ').toLowerCase(Locale.ROOT);
        return Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    private Bitmap thumbnail(int position) {
        if (thumbnails[position] == null) {
            GPUImageManager manager = new GPUImageManager();
            manager.setMainFilter(context, typeAt(position));
            manager.setOutputSize(source.getWidth(), source.getHeight());
            // Each filter gets its own mutable ARGB_8888 copy, so the shared source stays as built
            // for every other row.
            thumbnails[position] = manager.applyFilters(source.copy(Bitmap.Config.ARGB_8888, true));
        }
        return thumbnails[position];
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(GPUImageType type, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView name;

        ViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.filter_thumbnail);
            name = view.findViewById(R.id.filter_name);
        }
    }
}
