/*
 * Shows a dialog listing saved projects whose stored screen orientation matches the one passed to
 * newInstance, lets the user filter them by tags, and reports the chosen project back to the host
 * activity. onCreate reads every qualifying JSON file in the app's file directory into
 * projectItems and allEntries. onCreateDialog then builds two RecyclerViews whose adapters hold
 * those same list objects, so the fragment changes the lists in place and only notifies the
 * adapters. The filter buttons fill filteredItems, which ProjectListAdapter shows instead of the
 * full list whenever it is non-empty. On a tap the name and orientation are stored before the
 * host's DialogListener is called, and the host can read them back through the getters.
 */
package app.dialog;

import app.res2.StringRes;

import app.util.GlyphTexts;
import app.util.PreferenceStore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import app.res2.StyleRes;

import app.fontlist.DialogListener;

import app.text.effect.EffectAnimator;

import app.io.ImageSizing;

import app.storage.AppStorage;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import jp.gr.java_conf.k_independent.picture_plus.application.PicturePlus;

/**
 * The host must implement DialogListener, which onAttach checks. It receives onDialogConfirmed
 * after a project is picked and can then read getSelectedProjectName and getSelectedTags.
 */
public class RestoreProjectDialogFragment extends DialogFragment {

    /**
     * Holds one entry per loaded project, pairing its ProjectItem with its tags. The tag filters
     * and collectTags read it, and onProjectDeleted removes from it.
     */
    private final List<ProjectTags> allEntries = new ArrayList<>();
    /**
     * Holds all loaded projects sorted by name. ProjectListAdapter keeps this same list object, so
     * it is changed in place and never reassigned.
     */
    private final List<ProjectItem> projectItems = new ArrayList<>();
    /**
     * Holds the result of the last tag filter. When it is empty the adapter falls back to
     * projectItems, so a filter that matches nothing shows every project.
     */
    private final List<ProjectItem> filteredItems = new ArrayList<>();

    /**
     * Set by selectProject just before the listener is notified.
     */
    private String selectedProjectName;
    private int screenOrientation;
    private DialogListener listener;
    private TextView messageView;
    private ProjectListAdapter projectAdapter;
    private TextView allTagsButton;
    private TextView anyTagButton;
    private TextView clearButton;
    private TagAdapter tagAdapter;
    private View emptyView;
    private ProgressBar progressBar;

    /**
     * Clears the checked tags and the filter. Emptying filteredItems makes the project list show
     * every project again.
     */
    private void onClearClicked(View view) {
        tagAdapter.resetSelection();
        tagAdapter.notifyDataSetChanged();
        filteredItems.clear();
        projectAdapter.notifyDataSetChanged();
    }

    /**
     * Runs from onCreate. Keeps only files that pass isProjectFile and whose stored orientation
     * equals the one from the arguments, which defaults to portrait when the argument is absent.
     * Without arguments the lists are left untouched.
     */
    private void loadProjects() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            projectItems.clear();
            allEntries.clear();
            // Must match the key written by newInstance.
            String screenOrientationTag = "jp.gr.java_conf.k_independent.picture_plus."
                    + "RestoreProjectDialogFragment.SCREEN_ORIENTATION";
            int requiredOrientation =
                    arguments.getInt(screenOrientationTag, Configuration.ORIENTATION_PORTRAIT);
            Context context = getContext();
            if (context != null) {
                String[] fileNames = context.fileList();
                for (String fileName : fileNames) {
                    if (isProjectFile(fileName)) {
                        loadProjectFile(context, projectItems, allEntries, fileName,
                                requiredOrientation);
                    }
                }
            }
            // Sorts by natural String order, so for example "B" comes before "a".
            projectItems.sort(Comparator.comparing(RestoreProjectDialogFragment::getProjectName));
        }
    }

    @NonNull
    public static RestoreProjectDialogFragment newInstance(int requiredOrientation) {
        RestoreProjectDialogFragment fragment = new RestoreProjectDialogFragment();
        Bundle args = new Bundle();
        String screenOrientationTag = "jp.gr.java_conf.k_independent.picture_plus."
                + "RestoreProjectDialogFragment.SCREEN_ORIENTATION";
        args.putInt(screenOrientationTag, requiredOrientation);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gathers the distinct non-empty tags across all entries and sorts them with the
     * default-locale Collator. For example, entries tagged [b, "", a] and [a] give [a, b], so the
     * blank placeholders from resetList never appear. Duplicates are checked with a linear
     * contains.
     */
    private static List<String> collectTags(List<ProjectTags> entries) {
        List<String> tags = new ArrayList<>();
        for (ProjectTags entry : entries) {
            for (String tag: entry.tags) {
                if (!tag.isEmpty() && !tags.contains(tag)) {
                    tags.add(tag);
                }
            }
        }
        tags.sort(java.text.Collator.getInstance());
        return tags;
    }

    @NonNull
    private static String stripJsonExtension(@NonNull String fileName) {
        // Cuts at the last occurrence of .json, so trip.json becomes trip. A name without .json is
        // returned unchanged.
        int index = fileName.lastIndexOf(".json");
        if (index != -1) {
            fileName = fileName.substring(0, index);
        }
        return fileName;
    }

    /**
     * Replaces each element with a new ProjectItem. Afterwards the list holds different instances
     * from those in allEntries, and onProjectDeleted still finds them because it matches by name.
     */
    private static void stripJsonExtensions(@NonNull List<ProjectItem> list) {
        for (int index = 0; index < list.size(); index++) {
            ProjectItem entry = list.get(index);
            String fileName = entry.name;
            int orientation = entry.orientation;
            String baseName = stripJsonExtension(fileName);
            list.set(index, new ProjectItem(baseName, orientation));
        }
    }

    /**
     * Wires the button to filterByAllTags, which rebuilds filteredItems and notifies the project
     * adapter.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void setupAllTagsButton() {
        allTagsButton.setOnClickListener(this::filterByAllTags);
    }

    /**
     * Wires the button to filterByAnyTag.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void setupAnyTagButton() {
        anyTagButton.setOnClickListener(this::filterByAnyTag);
    }

    /**
     * Wires the button to onClearClicked.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void setupClearButton() {
        clearButton.setOnClickListener(this::onClearClicked);
    }

    /**
     * Reads one project file as a JSON object, picking out the tag list and the orientation keys
     * and skipping every other value. The project is added to both lists only if the whole object
     * parsed and its orientation equals requiredOrientation. On an IOException the file is skipped
     * without notice and nothing is added, since the adds come after endObject.
     */
    private static void loadProjectFile(@NonNull Context context, @NonNull List<ProjectItem> projectItems,
                                        @NonNull List<ProjectTags> projectTags, String fileName,
                                        int requiredOrientation) {
        List<String> tags = new ArrayList<>();
        // Starts as three empty strings, so a file without a tag key still yields a three-slot tag
        // list.
        resetList(tags);
        // Used when the file has no orientation key.
        int screenOrientation = Configuration.ORIENTATION_PORTRAIT;
        String removeTag = "jp.gr.java_conf.k_independent.picture_plus.PROJECT_TAGS";
        String screenOrientationTag = "jp.gr.java_conf.k_independent.picture_plus.SCREEN_ORIENTATION";
        Gson gson = new Gson();
        try {
            JsonReader reader = ImageSizing.openReader(context, context.getFileStreamPath(fileName).getPath());
            reader.beginObject();
            while (reader.hasNext()) {
                String jsonKey = reader.nextName();
                if (removeTag.equals(jsonKey)) {
                    TypeToken<?> token = new TypeToken<ArrayList<String>>() {};
                    // Gson consumes the whole array value, which leaves the reader at the next
                    // name.
                    tags = gson.fromJson(reader, token.getType());
                } else if (screenOrientationTag.equals(jsonKey)) {
                    screenOrientation = reader.nextInt();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.close();
            String baseName = stripJsonExtension(fileName);
            ProjectItem entry = new ProjectItem(baseName, screenOrientation);
            // For example, with requiredOrientation set to landscape, a file storing portrait is
            // parsed and then dropped.
            if (requiredOrientation == screenOrientation) {
                projectItems.add(entry);
                ProjectTags tagEntry = new ProjectTags(entry,
                        tags);
                projectTags.add(tagEntry);
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Makes the list exactly three empty strings. collectTags ignores them, and getSelectedTags
     * returns this shape when no project matches.
     */
    public static void resetList(@NonNull List<String> tags) {
        tags.clear();
        for (int index = 0; index < 3; index++) {
            tags.add("");
        }
    }

    // Skips JSON files in the app's file directory that are not projects
    private static boolean isProjectFile(@NonNull String fileName) {
        // A name must end in .json and match none of the excluded patterns. Most checks exclude
        // names containing the marker anywhere, while the PersistedInstallation check applies only
        // at the start of the name.
        return fileName.endsWith(".json")
                && !fileName.contains("ExceptionFileName")
                && !fileName.contains("OnDestroyFileName")
                && !fileName.contains("_TextActivity_onSaveInstance_FileName.json")
                && !fileName.startsWith("PersistedInstallation.")
                && !fileName.contains("_firebase_activate.")
                && !fileName.contains("_firebase_defaults");
    }

    private static String getProjectName(ProjectItem entry) {
        return entry.name;
    }

    /**
     * Stores the choice before calling the listener so the host can read it inside
     * onDialogConfirmed, then dismisses. With no listener nothing happens and the dialog stays
     * open.
     */
    private void selectProject(String fileName, int screenOrientation) {
        if (listener != null) {
            selectedProjectName = fileName;
            this.screenOrientation = screenOrientation;
            listener.onDialogConfirmed(this);
            dismiss();
        }
    }

    /**
     * Opens the tag panel when the toggle button sits at exactly -90 degrees and closes it
     * otherwise. It rotates the button to 90 or -90 and cross-fades the two panels over 550 ms.
     * Tag rows are enabled only while the panel is open, and every row is rebound so the enabled
     * state takes effect. The new state is saved so onCreateDialog can restore it later.
     */
    private void toggleTagLayout(View tagPanel, View namePanel, Activity activity,
                                 View toggleButton) {
        boolean openTagLayout = toggleButton.getRotation() == -90.0f;
        float rotation = openTagLayout ? 90.0f : -90.0f;
        long duration = 550;
        EffectAnimator.rotate(toggleButton, rotation, duration);
        float tagPanelAlpha = 0.0f;
        float namePanelAlpha = 1.0f;
        if (openTagLayout) {
            tagPanelAlpha = 1.0f;
            namePanelAlpha = 0.0f;
            tagAdapter.setSelectable(true);
            // Shows the empty view only when there are no tags to list.
            if (tagAdapter.getItemCount() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            tagAdapter.setSelectable(false);
        }
        tagAdapter.notifyItemRangeChanged(0, tagAdapter.getItemCount());
        EffectAnimator.fade(tagPanel, tagPanelAlpha, duration);
        EffectAnimator.fade(namePanel, namePanelAlpha, duration);
        String openTagLayoutTag = "jp.gr.java_conf.k_independent.picture_plus."
                + "RestoreProjectDialogFragment.OPEN_TAG_LAYOUT";
        PreferenceStore.putBoolean(activity, openTagLayoutTag, openTagLayout);
    }

    private static String getProjectNameForAll(ProjectItem entry) {
        return entry.name;
    }
    /**
     * Keeps projects that carry every checked tag. With nothing checked, containsAll of an empty
     * list is true for each entry, so every project lands in filteredItems and no toast appears.
     * For example, checked [a, b] matches a project tagged [a, b, c] but not one tagged [a].
     */
    private void filterByAllTags(View view) {
        filteredItems.clear();
        List<String> selectedTags = tagAdapter.getCheckedTags();
        for (ProjectTags entry : allEntries) {
            if (entry.tags.containsAll(selectedTags)) {
                ProjectItem item = entry.item;
                // ProjectItem has no equals, so this checks for the same instance. Each entry has
                // its own item.
                if (!filteredItems.contains(item)) {
                    filteredItems.add(item);
                }
            }
        }
        stripJsonExtensions(filteredItems);
        filteredItems.sort(Comparator.comparing(RestoreProjectDialogFragment::getProjectNameForAll));
        projectAdapter.notifyDataSetChanged();
        // When tags were checked but nothing matched, filteredItems is empty and the list shows
        // all projects, so the toast tells the user there was no match.
        if (filteredItems.isEmpty() && !selectedTags.isEmpty()) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Toast toast = Toast.makeText(activity, StringIds.noMatchingProject, Toast.LENGTH_SHORT);
                // The offset is 160 dp converted to pixels with rounding. At density 2.0 that
                // gives 320.5, which is cast to 320.
                toast.setGravity(Gravity.CENTER_VERTICAL, 0,
                        (int) (PicturePlus.getDensity() * 160.0f + 0.5f));
                toast.show();
            }
        }
    }

    private static String getProjectNameForAny(ProjectItem entry) {
        return entry.name;
    }
    /**
     * Keeps projects that carry at least one checked tag. A project matching several tags is added
     * only once because of the contains check. With nothing checked the result is empty, so the
     * list shows every project.
     */
    private void filterByAnyTag(View view) {
        filteredItems.clear();
        for (ProjectTags entry : allEntries) {
            // getCheckedTags returns a fresh copy on each call, so the same selection is copied
            // once per entry.
            for (String tag: tagAdapter.getCheckedTags()) {
                if (entry.tags.contains(tag)) {
                    ProjectItem item = entry.item;
                    if (!filteredItems.contains(item)) {
                        filteredItems.add(item);
                    }
                }
            }
        }
        stripJsonExtensions(filteredItems);
        filteredItems.sort(Comparator.comparing(RestoreProjectDialogFragment::getProjectNameForAny));
        projectAdapter.notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void onProjectDeleted(String fileName) {
        if (projectAdapter != null && tagAdapter != null) {
            for (int index = 0; index < filteredItems.size(); index++) {
                ProjectItem entry = filteredItems.get(index);
                String baseName = entry.name;
                if (TextUtils.equals(baseName, fileName)) {
                    filteredItems.remove(index);
                    break;
                }
            }
            for (int index = 0; index < projectItems.size(); index++) {
                ProjectItem entry = projectItems.get(index);
                String baseName = entry.name;
                if (TextUtils.equals(baseName, fileName)) {
                    projectItems.remove(index);
                    break;
                }
            }
            if (projectItems.isEmpty()) {
                messageView.setText(StringIds.noProject);
            }
            projectAdapter.notifyDataSetChanged();
        }
        for (ProjectTags entry : allEntries) {
            ProjectItem projectItem = entry.item;
            String baseName = projectItem.name;
            if (TextUtils.equals(baseName, fileName)) {
                allEntries.remove(entry);
                // allTags is the same list the adapter displays, so it is refilled in place rather
                // than replaced.
                tagAdapter.allTags.clear();
                tagAdapter.allTags.addAll(collectTags(allEntries));
                tagAdapter.resetSelection();
                tagAdapter.notifyDataSetChanged();
                if (tagAdapter.getItemCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            listener = (DialogListener) context;
        } catch (ClassCastException exception) {
            throw new ClassCastException(context + "must implement DialogFragmentListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadProjects();
    }

    @NonNull
    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, StyleRes.dialogTheme);
            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(LayoutIds.dialogRestoreProject, null);
            messageView = view.findViewById(ViewIds.messageText);
            anyTagButton = view.findViewById(ViewIds.anyTagButton);
            allTagsButton = view.findViewById(ViewIds.allTagsButton);
            clearButton = view.findViewById(ViewIds.clearButton);
            progressBar = view.findViewById(ViewIds.progressBar);
            emptyView = view.findViewById(ViewIds.emptyView);
            View toggleButton = view.findViewById(ViewIds.toggleButton);
            View tagPanel = view.findViewById(ViewIds.tagPanel);
            View namePanel = view.findViewById(ViewIds.namePanel);
            RecyclerView nameRecyclerView = view.findViewById(ViewIds.projectList);
            RecyclerView tagRecyclerView = view.findViewById(ViewIds.tagList);
            Guideline guideline = view.findViewById(ViewIds.guideline);
            // The same divider instance is added to both lists.
            RecyclerView.ItemDecoration divider =
                    new DividerItemDecoration(activity,
                            RecyclerView.VERTICAL);
            nameRecyclerView.setLayoutManager(
                    new LinearLayoutManager(activity));
            nameRecyclerView.addItemDecoration(divider);
            tagRecyclerView.setLayoutManager(
                    new LinearLayoutManager(activity));
            tagRecyclerView.addItemDecoration(divider);
            projectAdapter = new ProjectListAdapter(getActivity(),
                    projectItems,
                    filteredItems);
            projectAdapter.setOnProjectClickListener(this::selectProject);
            nameRecyclerView.setAdapter(projectAdapter);
            List<String> tags = collectTags(allEntries);
            tagAdapter = new TagAdapter(tags);
            tagRecyclerView.setAdapter(tagAdapter);
            toggleButton.setOnClickListener(v -> toggleTagLayout(tagPanel, namePanel, activity,
                    v));
            if (PicturePlus.getStoredFlag() == 0) {
                guideline.setGuidelinePercent(0.5f);
            }
            // With no projects the message text is not replaced here.
            if (!projectItems.isEmpty()) {
                String message = getString(StringRes.restoreProjectMessage);
                messageView.setText(GlyphTexts.format(message));
                if (!tags.isEmpty()) {
                    tagRecyclerView.setVisibility(View.VISIBLE);
                    anyTagButton.setVisibility(View.VISIBLE);
                    allTagsButton.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
            setupAnyTagButton();
            setupAllTagsButton();
            setupClearButton();
            String openTagLayoutTag = "jp.gr.java_conf.k_independent.picture_plus."
                    + "RestoreProjectDialogFragment.OPEN_TAG_LAYOUT";
            boolean openTagLayout = PreferenceStore.getBoolean(activity, openTagLayoutTag, false);
            // Sets the same end state that toggleTagLayout animates to when opening, so a later
            // toggle sees 90 degrees and closes the panel.
            if (openTagLayout) {
                toggleButton.setRotation(90.0f);
                tagPanel.setAlpha(1.0f);
                namePanel.setAlpha(0.0f);
                tagAdapter.setSelectable(true);
                if (tagAdapter.getItemCount() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            builder.setView(view);
            return builder.create();
        } else {
            return new AlertDialog.Builder(requireContext()).create();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        progressBar.setVisibility(View.GONE);
    }

    public String getSelectedProjectName() {
        return selectedProjectName;
    }
    /**
     * Returns the tag list stored for the selected project, which is the entry's own list and not
     * a copy. If no entry matches, for example before any selection, it returns three empty
     * strings as built by resetList.
     */
    public List<String> getSelectedTags() {
        for (ProjectTags entry : allEntries) {
            ProjectItem item = entry.item;
            String baseName = item.name;
            if (TextUtils.equals(baseName, selectedProjectName)) {
                return entry.tags;
            }
        }
        List<String> tags = new ArrayList<>();
        resetList(tags);
        return tags;
    }

    /**
     * Shows filteredItems when it has entries and projectItems otherwise. Both lists belong to the
     * fragment and are only read here. Tapping a name selects it and long-pressing opens a delete
     * dialog. The row icon, shown only when a matching file exists in the project directory, opens
     * a preview.
     */
    static class ProjectListAdapter
            extends RecyclerView.Adapter<ProjectListAdapter.ProjectViewHolder> {
        private final FragmentActivity activity;
        private final List<RestoreProjectDialogFragment.ProjectItem> projectItems;
        private final List<RestoreProjectDialogFragment.ProjectItem> filteredItems;
        private ProjectListAdapter.OnProjectClickListener clickListener;

        public ProjectListAdapter(FragmentActivity activity,
                                  List<RestoreProjectDialogFragment.ProjectItem> list,
                                  List<RestoreProjectDialogFragment.ProjectItem> filteredList) {
            this.activity = activity;
            projectItems = list;
            filteredItems = filteredList;
        }

        /**
         * Resolves the holder's current position against whichever list is shown, using the same
         * rule as getItemCount.
         */
        private String getProjectNameAt(@NonNull ProjectViewHolder holder) {
            int position = holder.getBindingAdapterPosition();
            List<RestoreProjectDialogFragment.ProjectItem> itemList;
            if (!filteredItems.isEmpty()) {
                itemList = filteredItems;
            } else {
                itemList = projectItems;
            }
            RestoreProjectDialogFragment.ProjectItem entry = itemList.get(position);
            return entry.name;
        }
        private RestoreProjectDialogFragment.ProjectItem getItemAt(@NonNull ProjectViewHolder holder) {
            int position = holder.getBindingAdapterPosition();
            List<ProjectItem> itemList;
            if (!filteredItems.isEmpty()) {
                itemList = filteredItems;
            } else {
                itemList = projectItems;
            }
            return itemList.get(position);
        }
        /**
         * Passes the name and orientation to the click listener. Without a listener, taps do
         * nothing.
         */
        private void onProjectClicked(ProjectViewHolder holder) {
            if (clickListener != null) {
                ProjectItem item = getItemAt(holder);
                String projectName = item.name;
                int screenOrientation = item.orientation;
                clickListener.onProjectSelected(projectName, screenOrientation);
            }
        }
        private static void runAction(Runnable selectAction, View v) {
            selectAction.run();
        }
        /**
         * Returns true to consume the long press, so no normal click follows it.
         */
        private boolean onProjectLongClicked(ProjectViewHolder holder, View v) {
            String name = getProjectNameAt(holder);
            DeleteProjectDialogFragment fragment = DeleteProjectDialogFragment.newInstance(name);
            fragment.show(activity.getSupportFragmentManager(),
                    null);
            return true;
        }
        /**
         * Opens a preview of the project. Cancelling the preview selects the project, the other
         * outcome rebinds this row, and confirming does nothing.
         */
        private void showDeleteConfirm(ProjectViewHolder holder, Runnable selectAction, View v) {
            String name = getProjectNameAt(holder);
            ProjectPreviewLauncher viewer = new ProjectPreviewLauncher(activity, name,
                    new DialogListener() {
                        @Override
                        public void onDialogConfirmed(DialogFragment dialog) {

                        }

                        @Override
                        public void onDialogCancelled(DialogFragment dialog) {
                            selectAction.run();
                        }

                        @Override
                        public void onDialogOther(DialogFragment dialog) {
                            int position = holder.getBindingAdapterPosition();
                            notifyItemChanged(position);
                        }
                    });
            viewer.showPreview();
        }

        @Override
        public int getItemCount() {
            if (!filteredItems.isEmpty()) {
                return filteredItems.size();
            } else {
                return projectItems.size();
            }
        }

        @Override
        public void onBindViewHolder(ProjectViewHolder holder, int position) {
            Runnable selectAction = () -> this.onProjectClicked(holder);

            List<ProjectItem> itemList;
            if (!filteredItems.isEmpty()) {
                itemList = filteredItems;
            } else {
                itemList = projectItems;
            }
            ProjectItem entry = itemList.get(position);
            String fileName = entry.name;
            holder.nameView.setText(fileName);
            holder.nameView.setOnClickListener(v -> runAction(selectAction, v));
            holder.nameView.setOnLongClickListener(v -> this.onProjectLongClicked(holder, v));

            // The icon appears only if a file named after the project exists in the project
            // directory.
            File file = new File(AppStorage.getProjectDir(),
                    fileName);
            if (file.exists()) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setOnClickListener(
                        v -> showDeleteConfirm(holder, selectAction, v));
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
        }

        @Override
        public ProjectViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            Context context = viewGroup.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(LayoutIds.itemRestoreProject,
                    viewGroup,
                    false);
            return new ProjectViewHolder(view);
        }

        public void setOnProjectClickListener(ProjectListAdapter.OnProjectClickListener listener) {
            clickListener = listener;
        }

        static public class ProjectViewHolder
                extends RecyclerView.ViewHolder {
            public final TextView nameView;
            public final ImageView deleteButton;

            public ProjectViewHolder(View view) {
                super(view);
                nameView = view.findViewById(ViewIds.projectName);
                deleteButton = view.findViewById(ViewIds.projectIcon);
            }
        }

        public interface OnProjectClickListener {
            void onProjectSelected(String fileName, int screenOrientation);
        }
    }

    /**
     * Lists tag names with check boxes and tracks the checked names in selectedTags. Rows are
     * enabled only while selectable is set, and resetSelection unchecks rows as they are next
     * bound.
     */
    private static class TagAdapter
            extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
        /**
         * Shared with the fragment, which refills it in onProjectDeleted.
         */
        private final List<String> allTags;
        private final List<String> selectedTags;
        /**
         * Set by resetSelection and cleared once the last position has been bound.
         */
        private boolean resetPending = false;
        private boolean selectable = false;

        public TagAdapter(List<String> tags) {
            this.allTags = tags;
            selectedTags = new ArrayList<>(tags.size());
        }

        /**
         * Adds or removes the row's tag from the selection. Positions at or past the end of
         * allTags are ignored.
         */
        private void onTagChecked(TagViewHolder holder, CompoundButton view, boolean isChecked) {
            int position = holder.getBindingAdapterPosition();
            if (position < allTags.size()) {
                String tag = allTags.get(position);
                if (isChecked) {
                    selectedTags.add(tag);
                } else {
                    selectedTags.remove(tag);
                }
            }
        }

        /**
         * Returns a copy, so callers cannot change the selection.
         */
        public List<String> getCheckedTags() {
            return new ArrayList<>(selectedTags);
        }

        @Override
        public int getItemCount() {
            return allTags.size();
        }

        @Override
        public void onBindViewHolder(TagViewHolder holder, int position) {
            holder.labelView.setText(allTags.get(position));
            // Removes the listener first so that restoring a recycled box's state does not change
            // selectedTags.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(selectedTags.contains(allTags.get(position)));
            holder.checkBox.setOnCheckedChangeListener(
                    (view, isChecked) -> onTagChecked(holder, view, isChecked));
            // While a reset is pending, every bound row is unchecked. The listener is attached at
            // this point, so the uncheck also removes the tag, which resetSelection has already
            // cleared.
            if (resetPending) {
                holder.checkBox.setChecked(false);
                if (position == getItemCount() - 1) {
                    resetPending = false;
                }
            }
            holder.labelView.setEnabled(selectable);
            holder.checkBox.setEnabled(selectable);
        }

        @Override
        public TagViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            Context context = viewGroup.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(LayoutIds.itemProjectTag,
                    viewGroup,
                    false);
            return new TagViewHolder(view);
        }

        public void setSelectable(boolean isSelectable) {
            selectable = isSelectable;
        }

        /**
         * The caller must then notify the adapter so rows are rebound and their boxes cleared.
         */
        public void resetSelection() {
            selectedTags.clear();
            resetPending = true;
        }

        public static class TagViewHolder
                extends RecyclerView.ViewHolder {
            public final TextView labelView;
            public final CheckBox checkBox;

            public TagViewHolder(View view) {
                super(view);
                labelView = view.findViewById(ViewIds.tagLabel);
                checkBox = view.findViewById(ViewIds.tagCheckBox);
            }
        }
    }

    /**
     * Copies the tag list, so later changes to the passed list do not reach the entry.
     */
    private static class ProjectTags {
        final ProjectItem item;
        final List<String> tags = new ArrayList<>();

        public ProjectTags(ProjectItem entry,
                            List<String> tagList) {
            item = entry;
            tags.addAll(tagList);
        }
    }

    /**
     * Has no equals override, so list lookups such as contains match by instance.
     */
    private static class ProjectItem {
        final String name;
        final int orientation;

        public ProjectItem(String baseName, int screenOrientation) {
            name = baseName;
            orientation = screenOrientation;
        }
    }
}
