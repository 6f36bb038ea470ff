/*
 * Shows the caller's list of template strings, keeping the list itself so that a delete also
 * removes the string from the caller's list. The text, edit and delete views of a row share one
 * click listener. It passes the clicked view and the row's current position to onRowClicked, which
 * uses the view's id to pick the Listener callback.
 */
package app.selrerel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.gr.java_conf.k_independent.picture_plus.R;

// The saved text templates: tap a text to use it, "edit" to add it to the text, "delete" to remove it.
public class TextTemplateAdapter extends RecyclerView.Adapter<TextTemplateAdapter.Holder> {

    public interface Listener {
        void onTextSelected(@NonNull String text);

        void onTextEdited(@NonNull String text);

        void onTextDeleted(@NonNull String text);
    }

    private final ArrayList<String> texts;
    private Listener listener;

    public TextTemplateAdapter(ArrayList<String> texts) {
        this.texts = texts;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.template_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.text.setText(texts.get(position));
    }

    @Override
    public int getItemCount() {
        return texts.size();
    }

    /**
     * Clicks do nothing until a listener is set, or while the row has no adapter position. The
     * text is read before any removal, so onTextDeleted receives the string that was removed.
     */
    private void onRowClicked(View v, int position) {
        if (listener == null || position == RecyclerView.NO_POSITION)
            return;
        String text = texts.get(position);
        int id = v.getId();
        if (id == R.id.template_edit_button) {
            listener.onTextEdited(text);
        } else if (id == R.id.template_delete_button) {
            texts.remove(position);
            notifyItemRemoved(position);
            listener.onTextDeleted(text);
        } else {
            listener.onTextSelected(text);
        }
    }

    class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View view) {
            super(view);
            text = view.findViewById(R.id.template_text);
            // The position is read when the click happens, not at bind time, so it stays right
            // after rows above have been deleted.
            View.OnClickListener click = v -> onRowClicked(v, getBindingAdapterPosition());
            text.setOnClickListener(click);
            view.findViewById(R.id.template_edit_button).setOnClickListener(click);
            view.findViewById(R.id.template_delete_button).setOnClickListener(click);
        }
    }
}
