package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRateDialogTest {

    /**
     * Every dialog in a test is built on this one host, and the tests rely on the start count
     * carrying over between them.
     */
    private final DialogHost host = Robolectric.buildActivity(DialogHost.class).setup().get();

    // The prompt is due on the third start; the starts before it count without showing.
    private AppRateDialog showOnThirdStart() {
        assertFalse(new AppRateDialog(host).shouldShow());
        assertFalse(new AppRateDialog(host).shouldShow());
        AppRateDialog dialog = new AppRateDialog(host);
        assertTrue(dialog.shouldShow());
        dialog.show();
        return dialog;
    }

    private void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Lets the click's posted work run before the asserts check its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsOnTheThirdStartAndNeverAgainAfterNoThanks() {
        showOnThirdStart();
        press(DialogInterface.BUTTON_NEGATIVE);
        // Starts 4 to 9 are six more starts, and none of them shows the prompt again.
        for (int start = 4; start <= 9; start++) {
            assertFalse(new AppRateDialog(host).shouldShow());
        }
    }

    @Test
    public void laterAsksAgainThreeStartsOn() {
        showOnThirdStart();
        press(DialogInterface.BUTTON_NEUTRAL);
        // After "later" on start 3, starts 4 and 5 stay silent and start 6 asks again.
        assertFalse(new AppRateDialog(host).shouldShow());
        assertFalse(new AppRateDialog(host).shouldShow());
        assertTrue(new AppRateDialog(host).shouldShow());
    }

    @Test
    public void rateNowOpensTheStorePage() {
        showOnThirdStart();
        press(DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=example.appmaker.picture_plus", intent.getDataString());
        // Rating also stops any further prompt.
        assertFalse(new AppRateDialog(host).shouldShow());
    }
}
