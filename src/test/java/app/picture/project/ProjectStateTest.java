/*
 * Fills a ProjectState with a name, tags, background colour, angle, image URI, mask data, image
 * boxes and one text. It saves the state to a JSON file in the app's files directory and loads it
 * again through the companion. Each value is then compared with what was set, so a field dropped
 * by either save or load makes the test fail.
 */
package app.picture.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.overlay.ImageState;
import app.overlay.OverlayItem;
import app.overlay.PartItemSpec;
import jp.gr.java_conf.k_independent.picture_plus.image.MaskData;
import jp.gr.java_conf.k_independent.textlibrary.text.StyledText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProjectStateTest {

    @Test
    public void projectIsSavedAndOpenedAgain() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        ProjectState state = new ProjectState();
        state.setProjectName("Holiday");
        state.setProjectTags(List.of("sea", "2026"));
        state.setBackgroundColor(Color.YELLOW);
        state.setImageAngle(90);
        state.setImageUri(Uri.parse("content://media/external/images/3"));
        MaskData mask = new MaskData();
        mask.setMaskFileName("mask_005.png");
        mask.setStrokeWidth(3);
        state.setMaskData(mask);
        // ImageState keeps two lists: the image box holds part specs and the image edit box holds
        // overlay items, and one entry of each is checked after loading.
        ImageState images = new ImageState();
        PartItemSpec part = new PartItemSpec();
        part.setType("SHAPE");
        images.getImageBox().addItem(part);
        OverlayItem item = new OverlayItem();
        item.setX(7f);
        images.getImageEditBox().addItem(item);
        state.setImageMaskManager(images);
        StyledText text = new StyledText();
        state.getDrawTexts().add(text);
        // Saving and loading use the same path, so the load reads exactly the file just written.
        File file = new File(context.getFilesDir(), "holiday.json");

        state.save(context, file.getPath());
        // load is reached through the companion object because it is a Kotlin companion member.
        ProjectState read = ProjectState.companion.load(context, file.getPath());

        assertEquals("Holiday", read.getProjectName());
        assertEquals(List.of("sea", "2026"), read.getProjectTags());
        assertEquals(Color.YELLOW, read.getBackgroundColor());
        assertEquals(90, read.getImageAngle());
        assertEquals(Uri.parse("content://media/external/images/3"), read.getImageUri());
        assertEquals("mask_005.png", read.getMaskData().getMaskFileName());
        assertEquals(3, read.getMaskData().getStrokeWidth());
        assertEquals("SHAPE", read.getImageMaskManager().getImageBox().getItem(0).getType());
        assertEquals(7f, read.getImageMaskManager().getImageEditBox().get(0).getX(), 0f);
        assertEquals(1, read.getDrawTexts().size());
        // No freehand sessions were added, so the list is expected to come back empty rather than
        // null.
        assertTrue(read.getFreeHandSessions().isEmpty());
    }
}
