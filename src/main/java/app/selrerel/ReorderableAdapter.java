/*
 * Keeps the user's font entries in their saved order and writes a new order back to the font
 * database whenever a row is dragged. The constructor opens the database for writing and reads
 * every entry on a background single-thread executor. It then posts to the UI thread to fill the
 * list, refresh the rows and show the empty view when nothing was loaded. Touching a row's handle
 * asks the listener given to setDragStarter to start a drag. ItemTouchCallback's onMove then calls
 * moveItem, which reorders the list, animates the move and saves each shifted row's new position.
 */
package app.selrerel;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import database.FontDatabase;
import database.FontEntry;
import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.textlibrary.view.KProgressBar;

/**
 * The user's fonts in their saved order; a row dragged by its handle moves, and the new order is saved
 * in the FontDatabase at once.
 */
public class ReorderableAdapter extends RecyclerView.Adapter<ReorderableAdapter.Holder> {

    /**
     * Changed only on the UI thread; an entry's index in this list is the position saved for it.
     */
    private final List<FontEntry> entries = new ArrayList<>();
    private final SQLiteDatabase database;
    private OnStartDragListener dragStarter;

    public ReorderableAdapter(KProgressBar progressBar, View emptyView) {
        database = new FontDatabase(progressBar.getContext()).getWritableDatabase();
        progressBar.setVisibility(View.VISIBLE);
        Executors.newSingleThreadExecutor().execute(() -> {
            // Rows are read into a local list so that entries is never touched off the UI thread.
            List<FontEntry> loaded = new ArrayList<>();
            for (FontEntry entry : FontDatabase.Companion.getAll(database))
                loaded.add(entry);
            progressBar.post(() -> {
                entries.addAll(loaded);
                notifyDataSetChanged();
                emptyView.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
            });
            progressBar.setVisibility(View.INVISIBLE);
        });
    }

    public void setDragStarter(OnStartDragListener dragStarter) {
        this.dragStarter = dragStarter;
    }

    /**
     * Negative positions, such as NO_POSITION for a holder no longer bound, are ignored. Only rows
     * between from and to change index, so only they are renumbered and saved; moving 4 to 1
     * shifts old rows 1 to 3 down one and writes positions 1 through 4.
     */
    void moveItem(int from, int to) {
        if (from < 0 || to < 0)
            return;
        entries.add(to, entries.remove(from));
        notifyItemMoved(from, to);
        for (int i = Math.min(from, to); i <= Math.max(from, to); i++) {
            entries.get(i).setPosition(i);
            FontDatabase.Companion.updateEntry(database, entries.get(i));
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.reorder_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.name.setText(entries.get(position).getFileName());
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        @SuppressLint("ClickableViewAccessibility")
        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.reorder_name);
            // A drag starts on the first touch of the handle, and only after setDragStarter has
            // been called; returning false leaves the touch for other handlers.
            view.findViewById(R.id.reorder_handle).setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && dragStarter != null)
                    dragStarter.onStartDrag(this);
                return false;
            });
        }
    }
}
