/*
 * Lists the font files found in the external font directory and keeps a SQLite table of those
 * files in step with the directory, so that the table's positions set the display order.
 * reloadFonts runs on each start and after the reorder dialog closes. It works on the IO
 * dispatcher: it compares the table with a fresh directory scan, deletes rows for files that are
 * gone, renumbers the remaining rows and appends rows for unlisted files. It then hands the
 * resulting names to the FontAdapter on the UI thread. The host activity must implement both
 * listener interfaces, and taps ask it whether a font may become the selection.
 */
package app.fontlist;

import app.res.LayoutIds;
import app.res2.StringRes;
import app.res.ViewIds;

import app.selrerel.FileListAdapter;
import app.selrerel.FontAdapter;
import app.selrerel.ItemTouchCallback;
import app.selrerel.OnStartDragListener;
import app.selrerel.ReorderableAdapter;

import database.FontDatabase;
import database.FontEntry;

import app.font.FontDirectories;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import app.text.effect.AsyncRunner;

import kotlinx.coroutines.Dispatchers;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.ListFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.gr.java_conf.k_independent.textlibrary.view.KProgressBar;

public final class MyFontListFragment extends ListFragment implements View.OnClickListener {
    /**
     * Bundle key that newInstance uses to store the initially selected file name and that onCreate
     * reads back.
     */
    private static final String KEY_FONT_FILE_NAME = "example.textlibrary.MyFontListFragment.KEY_FONT_FILE_NAME";

    public static final Companion Companion = new Companion();

    /**
     * Set from the host context in onAttach and cleared in onDetach, so each use checks for null.
     */
    private OnButtonActionListener buttonListener;
    private OnFontActionListener fontListener;
    /**
     * Assigned in onViewCreated; showProgress and hideProgress use it without a null check.
     */
    private KProgressBar progressBar;
    /**
     * Created in onCreate and registered as the ListFragment's list adapter.
     */
    private FontAdapter adapter;
    /**
     * Writable handle opened in onCreate and used by the IO-dispatcher tasks for every table read
     * and write.
     */
    private SQLiteDatabase database;

    /**
     * Lets the listener veto a selection. If the listener accepts, the adapter marks the file; if
     * it refuses, the mark is cleared and the list is rebuilt through reloadFonts. With no
     * listener, nothing changes.
     */
    private void selectFont(final String fileName) {
        if (this.fontListener == null) {
            return;
        }
        if (this.fontListener.canSelectFont(fileName)) {
            if (this.adapter != null) {
                this.adapter.setSelectedFont(fileName);
            }
        } else {
            if (this.adapter != null) {
                this.adapter.setSelectedFont(null);
            }
            reloadFonts();
        }
    }

    public final void applyFontFile(final String fontFileName) {
        if (this.fontListener == null) {
            return;
        }
        this.fontListener.applyFont(fontFileName);
    }

    /**
     * Marks a file directly, without asking the listener the way selectFont does.
     */
    public final void selectInAdapter(final String fontFileName) {
        if (this.adapter != null) {
            this.adapter.setSelectedFont(fontFileName);
        }
    }

    // ---------- staff for Fragment ---------- //

    @Override // ListFragment
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
        if (this.adapter != null) {
            // The row's font name view carries the file name as its tag, and that name is the key
            // used by both the adapter and the table.
            selectFont(v.findViewById(ViewIds.fontNameText).getTag().toString());
        }
    }

    @Override // Fragment
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Both interfaces are required, and a host that lacks either one fails here with a
        // RuntimeException.
        if (context instanceof OnButtonActionListener) {
            this.buttonListener = (OnButtonActionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement MyFontListFragment.OnButtonActionListener");
        }
        if (context instanceof OnFontActionListener) {
            this.fontListener = (OnFontActionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement MyFontListFragment.OnFontActionListener");
        }
    }

    @Override // View.OnClickListener
    public void onClick(final View v) {
        if (v.getId() == ViewIds.actionButton) {
            if (this.buttonListener == null) {
                return;
            }
            this.buttonListener.onButtonClicked();
        } else if (v.getId() == ViewIds.reorderButton) {
            // View.inflate attaches the layout to the new RelativeLayout and returns that layout,
            // so the lookups below search inside it.
            final View contentView = View.inflate(requireContext(), LayoutIds.reorderDialog, new RelativeLayout(requireContext()));
            final LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
            final DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());
            final KProgressBar progressBar = contentView.findViewById(ViewIds.reorderProgressBar);
            final RecyclerView recyclerView = contentView.findViewById(ViewIds.reorderRecyclerView);
            final View emptyView = contentView.findViewById(ViewIds.reorderEmptyView);
            // The ItemTouchCallback wraps this adapter and the ItemTouchHelper uses that callback.
            // DragStarter gives the adapter a path back to the helper so that a row can start its
            // own drag.
            final ReorderableAdapter adapter = new ReorderableAdapter(Objects.requireNonNull(progressBar), Objects.requireNonNull(emptyView));
            final ItemTouchCallback callback = new ItemTouchCallback(adapter);
            final ItemTouchHelper helper = new ItemTouchHelper(callback);
            final DragStarter dragStarter = new DragStarter(helper);
            adapter.setDragStarter(dragStarter);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(itemDecoration);
            helper.attachToRecyclerView(recyclerView);
            final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setView(contentView);
            // Together with setCanceledOnTouchOutside, this means the dialog closes only through
            // OK, which reloads the list.
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> reloadFonts());
            final AlertDialog alertDialog = builder.create();

            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    @Override // Fragment
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened once per instance, before onStart can trigger the first reload.
        this.database = new FontDatabase(requireContext()).getWritableDatabase();
        final Bundle arguments = getArguments();
        String selectedFont = null;
        // With no arguments or no stored key, no font starts out selected.
        if (arguments != null) {
            selectedFont = arguments.getString(KEY_FONT_FILE_NAME);
        }
        this.adapter = new FontAdapter(this);
        this.adapter.setSelectedFont(selectedFont);
        setListAdapter(this.adapter);
    }

    @Override // Fragment
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentMyFontList, container, false);
    }

    @Override // Fragment
    public void onDetach() {
        super.onDetach();
        // Dropping the host references stops callbacks from reaching a detached activity.
        this.buttonListener = null;
        this.fontListener = null;
    }

    @Override // Fragment
    public void onStart() {
        super.onStart();
        // Each return to the foreground rescans the directory, so files added or deleted outside
        // the app appear.
        reloadFonts();
    }

    @Override // Fragment
    public void onViewCreated(final View view, final Bundle state) {
        super.onViewCreated(view, state);
        // Both buttons route to onClick, which tells them apart by view id.
        view.findViewById(ViewIds.actionButton).setOnClickListener(this);
        view.findViewById(ViewIds.reorderButton).setOnClickListener(this);
        this.progressBar = view.findViewById(ViewIds.progressBar);
        // A long press highlights the row and deletes its table row on the IO dispatcher without
        // reloading the list. The file is still on disk, so the next reloadFonts appends it again
        // at the end. Returning true consumes the press so that no item click follows.
        getListView().setOnItemLongClickListener((parent, v, position, id) -> {
            String fontFileName = v.findViewById(ViewIds.fontNameText).getTag().toString();
            if (MyFontListFragment.this.adapter != null) {
                MyFontListFragment.this.adapter.setHighlighted(fontFileName);
            }
            AsyncRunner.execute(Dispatchers.getIO(), () -> {
                FontDatabase.Companion.deleteFont(MyFontListFragment.this.database, fontFileName);
            });
            return true;
        });
    }

    /**
     * The adapter is touched only through runOnUiThread. If the fragment has no activity by then,
     * the table is still updated but the list is not.
     */
    public final void reloadFonts() {
        AsyncRunner.execute(Dispatchers.getIO(), () -> {
            showProgress();
            // A mutable copy is needed because the steps below remove and append entries to mirror
            // each table change.
            final List<FontEntry> dbFonts = CollectionsKt.toMutableList(FontDatabase.Companion.getAll(MyFontListFragment.this.database));
            final List<String> files = Companion.scanFontFiles();
            // Registers every font file in directory order
            final Function0<Unit> restore = () -> {
                // Each position is the file's index in the scan. Entries are also added to dbFonts
                // so that the in-memory list matches the table.
                for (int i = 0; i < files.size(); i++) {
                    final String file = files.get(i);
                    final FontEntry entry = new FontEntry(null, file, i, null, 1, null);

                    dbFonts.add(entry);
                    FontDatabase.Companion.insertEntry(MyFontListFragment.this.database, entry);
                }
                return Unit.INSTANCE;
            };
            // An empty table is treated as first use: every scanned file is inserted and the list
            // shows the scan unchanged.
            if (dbFonts.isEmpty()) {
                if (!files.isEmpty()) {
                    restore.invoke();
                }
                final Activity activity = this.getActivity();

                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        if (MyFontListFragment.this.adapter != null) {
                            MyFontListFragment.this.adapter.setItems(files);
                        }
                    });
                }
            } else {
                // findNewFonts returns table entries whose file is absent from the scan. Those
                // rows are deleted and the rest are renumbered from 0 so positions stay
                // contiguous. Example: files [a, b, c] and table [b:0, x:1, a:2] give [x]; after
                // removal, b becomes 0 and a becomes 1.
                final List<FontEntry> newFonts = Companion.findNewFonts(files, dbFonts);

                if (!newFonts.isEmpty()) {
                    dbFonts.removeAll(newFonts);
                    for (final FontEntry entry : newFonts) {
                        FontDatabase.Companion.removeEntry(MyFontListFragment.this.database, entry);
                    }
                    int i = 0;
                    for (final FontEntry entry : dbFonts) {
                        entry.setPosition(i);
                        FontDatabase.Companion.updateEntry(MyFontListFragment.this.database, entry);
                        ++i;
                    }
                }
                // findRemovedFonts returns scanned files that have no table entry, and each is
                // appended after the current entries. Continuing the example, c is inserted at
                // position 2, so the list shows b, a, c.
                final List<String> removedFonts = Companion.findRemovedFonts(files, dbFonts);

                if (!removedFonts.isEmpty()) {
                    int position = dbFonts.size();
                    for (final String removedFont : removedFonts) {
                        final FontEntry entry = new FontEntry(null, removedFont, position, null, 1, null);

                        dbFonts.add(entry);
                        FontDatabase.Companion.insertEntry(MyFontListFragment.this.database, entry);
                        ++position;
                    }
                }
                final Activity activity = this.getActivity();

                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        final List<String> fileNames = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(dbFonts, 10));
                        for (final FontEntry entry : dbFonts) {
                            fileNames.add(entry.getFileName());
                        }
                        // The size check catches duplicate rows even when the two sets agree. A
                        // table holding a twice against files [a] passes both diff steps
                        // unchanged, then compares sizes 2 and 1 and triggers the rebuild.
                        if (files.size() != dbFonts.size() || !Intrinsics.areEqual(CollectionsKt.toSet(files), CollectionsKt.toSet(fileNames))) {
                            // The database does not match the files: show the files and rebuild it
                            if (MyFontListFragment.this.adapter != null) {
                                MyFontListFragment.this.adapter.setItems(files);
                            }
                            Toast.makeText(MyFontListFragment.this.requireContext(),
                                    StringRes.fontListReset,
                                    Toast.LENGTH_LONG).show();
                            // The rebuild empties the table and reinserts the scan in directory
                            // order, as on first use.
                            AsyncRunner.execute(Dispatchers.getIO(), () -> {
                                FontDatabase.Companion.clearAll(MyFontListFragment.this.database);
                                restore.invoke();
                                hideProgress();
                            });
                        } else if (MyFontListFragment.this.adapter != null) {
                            // Here the list shows table order, which is how a reorder becomes
                            // visible.
                            MyFontListFragment.this.adapter.setItems(CollectionsKt.toList(fileNames));
                        }
                    });
                }
            }
            // This runs as soon as the UI work has been posted, not after that work has run.
            hideProgress();
        });
    }

    private void showProgress() {
        this.progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        // INVISIBLE keeps the bar's space in the layout, so the list does not shift when the bar
        // toggles.
        this.progressBar.setVisibility(View.INVISIBLE);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The initial selection travels in the arguments bundle, which the framework restores when
         * it recreates the fragment.
         */
        public final MyFontListFragment newInstance(final String fontFileName) {
            MyFontListFragment instance = new MyFontListFragment();
            Bundle args = new Bundle();
            args.putString(MyFontListFragment.KEY_FONT_FILE_NAME, fontFileName);
            instance.setArguments(args);
            return instance;
        }

        /**
         * Checks each entry's name against former with a linear search. Entries that share a name
         * are each returned.
         */
        public final List<FontEntry> findNewFonts(final List<String> former, final List<FontEntry> later) {
            final List<FontEntry> newFonts = new java.util.ArrayList<>();

            for (final FontEntry entry : later) {
                if (!former.contains(entry.getFileName())) {
                    newFonts.add(entry);
                }
            }
            return newFonts;
        }

        /**
         * Keeps the order of former; a name that appears more than once in former is reported once
         * per occurrence.
         */
        public final List<String> findRemovedFonts(final List<String> former, final List<FontEntry> later) {
            final List<String> removedFonts = new java.util.ArrayList<>();

            for (final String fileName : former) {
                FontEntry entry = null;
                for (final FontEntry each : later) {
                    // areEqual is a null-safe equality test.
                    if (Intrinsics.areEqual(each.getFileName(), fileName)) {
                        entry = each;
                        break;
                    }
                }

                if (entry == null) {
                    removedFonts.add(fileName);
                }
            }
            return removedFonts;
        }

        /**
         * アプリがアクセス可能なフォントリストを取得します.
         * @return フォントファイル名のリスト
         */
        private List<String> scanFontFiles() {
            // A missing directory or a failed listing both give an empty list, which reloadFonts
            // treats as having no files.
            final File fontDir = FontDirectories.getExternalFontDirectory();
            final List<String> fontFiles = new java.util.ArrayList<>();

            if (fontDir != null) {
                final File[] files = fontDir.listFiles();

                if (files != null) {
                    for (final File file : files) {
                        // Subdirectories are skipped and only names that
                        // FileListAdapter.isFontFile accepts are kept. The order is whatever
                        // File.listFiles returns, which carries no guarantee.
                        if (file.isFile()) {
                            final String fileName = file.getName();

                            if (FileListAdapter.isFontFile(fileName)) {
                                fontFiles.add(Objects.requireNonNull(fileName));
                            }
                        }
                    }
                }
            }
            // ソートしない
            return fontFiles;
        }
    }

    /**
     * Lets the ReorderableAdapter start a drag on the ItemTouchHelper.
     */
    private static final class DragStarter implements OnStartDragListener {
        final ItemTouchHelper helper;

        DragStarter(ItemTouchHelper helper) {
            this.helper = helper;
        }

        @Override
        public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
            helper.startDrag(viewHolder);
        }
    }

    /**
     * Implemented by the host activity and called when the action button is tapped.
     */
    public interface OnButtonActionListener {
        void onButtonClicked();
    }

    /**
     * Implemented by the host activity. canSelectFont decides whether a tapped file may become the
     * selection, and applyFont receives the names passed to applyFontFile.
     */
    public interface OnFontActionListener {
        boolean canSelectFont(final String fileName);

        void applyFont(final String fileName);
    }
}
