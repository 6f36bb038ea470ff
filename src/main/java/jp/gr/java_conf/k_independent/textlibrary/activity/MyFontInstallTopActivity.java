/*
 * Sets up a screen that browses Downloads through a FileListAdapter, shows a progress bar while
 * the adapter reports work, and marks the result OK once a file is selected. Back first asks the
 * adapter to go up a level and closes the activity only when it cannot.
 */
package jp.gr.java_conf.k_independent.textlibrary.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;

import app.selrerel.FileListAdapter;
import app.util.AppInitializer;
import base.BaseActivity;
import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.textlibrary.view.KProgressBar;

/**
 * Installs user fonts: lists the font files and zip archives in Downloads (FileListAdapter), opens
 * archives, and saves a font into the user font folder. Back leaves an archive, then returns to TextActivity.
 */
public class MyFontInstallTopActivity extends BaseActivity implements KProgressBar.VisibilityListener, FileListAdapter.FileSelectListener {

    private KProgressBar progressBar;
    private FileListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation and theme come from the launching intent, with portrait and
        // TextActivity.DEFAULT_THEME as defaults; both are applied before super.onCreate so the
        // theme is in place when the window is created.
        AppInitializer.initialize(this, getIntent().getIntExtra("jp.gr.java_conf.k_independent.textlibrary.TextActivity.SCREEN_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        setTheme(getIntent().getIntExtra("jp.gr.java_conf.k_independent.textlibrary.TextActivity.THEME_NO_ACTIONBAR", TextActivity.DEFAULT_THEME));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_font_install_top);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        progressBar = findViewById(R.id.progress_bar);
        // The activity is passed for all three adapter arguments; it implements both listener
        // interfaces the adapter may call.
        adapter = new FileListAdapter(this, this, this);
        ListView list = findViewById(R.id.file_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> adapter.openItem(position));
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // When navigateUp reports false, there is no level left to leave, so the activity
                // finishes.
                if (!adapter.navigateUp())
                    finish();
            }
        });
        adapter.browseDownloads();
    }

    @Override
    public void onShow() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHide() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onFileSelected(String fileName) {
        // Only records RESULT_OK; the activity stays open until the user goes back.
        setResult(RESULT_OK);
    }
}
