/*
 * Decides the kind of main image at start-up. If the "always ask" preference is off, show()
 * reports the stored type at once without any UI. Otherwise it lists photo and canvas, stores the
 * chosen type and then reports it, so the stored value is what later silent starts reuse.
 */
package app.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.photo.SaveMode;
import app.util.PreferenceStore;
import jp.gr.java_conf.k_independent.picture_plus.R;

/**
 * At the start, asks whether the main image is a photo or a colour canvas, unless the settings turned
 * "always ask" off: then the stored type is used without asking.
 */
public final class MainImageTypeDialog {
    public static final String KEY_ALWAYS_ASK = "jp.gr.java_conf.k_independent.picture_plus.MainImageTypeDialog.KEY_ALWAYS_ASK";
    public static final String KEY_MAIN_IMAGE_TYPE = "jp.gr.java_conf.k_independent.picture_plus.MainImageTypeDialog.KEY_MAIN_IMAGE_TYPE";

    public interface TypeSelectedListener {
        void onTypeSelected(SaveMode type);
    }

    private final Context context;
    private final TypeSelectedListener listener;

    public MainImageTypeDialog(Context context, TypeSelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show() {
        // Defaults to true, so the dialog appears until the preference is explicitly turned off;
        // this class never writes KEY_ALWAYS_ASK itself.
        if (!PreferenceStore.getBoolean(context, KEY_ALWAYS_ASK, true)) {
            // valueOf needs the stored string to be an exact SaveMode name; this class only ever
            // stores type.name(), and the default is PHOTO.
            listener.onTypeSelected(SaveMode.valueOf(
                    PreferenceStore.getString(context, KEY_MAIN_IMAGE_TYPE, SaveMode.PHOTO.name())));
            return;
        }
        CharSequence[] types = { context.getString(R.string.main_image_type_photo),
                context.getString(R.string.main_image_type_canvas) };
        new AlertDialog.Builder(context)
                .setTitle(R.string.main_image_type_title)
                .setItems(types, (dialog, which) -> {
                    // which is the index into types, so the order of the array must stay photo
                    // then canvas.
                    SaveMode type = which == 0 ? SaveMode.PHOTO : SaveMode.CANVAS;
                    // Stored before the listener runs, so the choice is in place even if the
                    // listener ends the screen.
                    PreferenceStore.putString(context, KEY_MAIN_IMAGE_TYPE, type.name());
                    listener.onTypeSelected(type);
                })
                .show();
    }
}
