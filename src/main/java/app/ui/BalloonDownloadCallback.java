/*
 * Reacts to the end of a balloon download: success uncovers the image view, stops its progress,
 * clicks it and marks this id selected in the fragment; failure only stops progress.
 */
package app.ui;

import app.download.FileDownloader;
import jp.gr.java_conf.k_independent.picture_plus.view.CoveredImageView;

public final class BalloonDownloadCallback implements FileDownloader.DownloadCallback {

    final CoveredImageView view;
    final SpeechBalloonsFragment fragment;
    final int id;

    BalloonDownloadCallback(CoveredImageView view, SpeechBalloonsFragment fragment, int id) {
        this.view = view;
        this.fragment = fragment;
        this.id = id;
    }

    @Override
    public void onSuccess() {
        view.setShowCover(false);
        view.hideProgress();
        // The simulated click runs the view's click listener only after the cover is removed.
        view.callOnClick();
        SpeechBalloonsFragment.setSelectedId(fragment, id);
        SpeechBalloonsFragment.hideExplanationOf(fragment);
    }

    @Override
    public void onFailure() {
        view.hideProgress();
    }
}
