package app.dialog;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogFragmentTest {

    private ConfirmDialogFragment show(DialogHost host) {
        ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance();
        dialog.show(host.getSupportFragmentManager(), "confirm");
        // Runs the show transaction now, so getDialog is not null straight after.
        host.getSupportFragmentManager().executePendingTransactions();
        return dialog;
    }

    private void press(ConfirmDialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        // Lets any main-looper work posted by the click run before the host is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void okReportsConfirmedAndCancelReportsCancelled() {
        DialogHost host = Robolectric.buildActivity(DialogHost.class).setup().get();
        ConfirmDialogFragment ok = show(host);
        press(ok, DialogInterface.BUTTON_POSITIVE);
        assertSame(ok, host.confirmed);
        // OK must report only a confirm, never a cancel.
        assertNull(host.cancelled);

        // The same host is reused and confirmed still holds the first dialog, so only cancelled is
        // checked here.
        ConfirmDialogFragment cancel = show(host);
        press(cancel, DialogInterface.BUTTON_NEGATIVE);
        assertSame(cancel, host.cancelled);
    }
}
