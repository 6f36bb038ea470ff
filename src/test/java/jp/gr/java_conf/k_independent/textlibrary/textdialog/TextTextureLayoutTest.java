/*
 * Robolectric test with native graphics. It writes a 20 by 20 green PNG to the cache directory,
 * loads it into the texture layout for an "HH" text, sets the rotation seek bar to 90 and presses
 * apply. The handler applies the TextChange on onApply and its alternate on onApplyAlternate.
 * Before apply the text has no bitmap shader; afterwards it holds a shader, the file's Uri and the
 * 90 degree angle.
 */
package jp.gr.java_conf.k_independent.textlibrary.textdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import jp.gr.java_conf.k_independent.picture_plus.R;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;
import menu.TextChange;
import menu.TextMenuButtonHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTextureLayoutTest {

    @Test
    public void pictureLoadedThenAppliedTexturesTheText() throws Exception {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // A real file on disk lets loadTexture read it through a file Uri, and that same Uri is
        // what the text must end up holding.
        File picture = new File(context.getCacheDir(), "texture.png");
        Bitmap green = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality value of 100 has no effect on the pixels written.
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StyledText text = new StyledText();
        text.updateTextWithLists("HH", "default", 0, 0, Collections.emptyList());
        TextTextureLayout layout = new TextTextureLayout(context, text);
        layout.setOnTextMenuButtonHandler(new TextMenuButtonHandler() {
            @Override
            public void onApplyAlternate(TextChange change) {
                change.applyAlternate(text);
            }

            @Override
            public void onApply(TextChange change) {
                change.applyTo(text);
            }

            @Override
            public void onCancel(TextChange change) {
            }
        });

        // The picture is loaded directly by Uri with the same themed context.
        layout.loadTexture(context, Uri.fromFile(picture));
        ((SeekBar) layout.findViewById(R.id.texture_rotation_seek_bar)).setProgress(90);
        // Loading the picture and moving the seek bar have not yet given the text a shader.
        assertFalse(text.getTextTexture().hasBitmapShader());
        layout.findViewById(R.id.texture_apply).performClick();

        assertTrue(text.getTextTexture().hasBitmapShader());
        assertEquals(Uri.fromFile(picture), text.getTextTexture().getUri());
        // The stored angle equals the seek-bar progress of 90 set before apply.
        assertEquals(90, text.getTextTexture().getRotationAngle());
    }
}
