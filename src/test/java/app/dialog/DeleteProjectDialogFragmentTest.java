/*
 * Shows the delete-project dialog from a real hosting activity and presses its positive button.
 * The host, as the dialog listener, must then receive this same fragment, which still reports the
 * name it was built with. The message must quote that name, and the dialog must not be
 * cancellable.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeleteProjectDialogFragmentTest {

    @Test
    public void showsTheProjectNameAndConfirmsWithIt() {
        DialogHost host = Robolectric.buildActivity(DialogHost.class).setup().get();
        DeleteProjectDialogFragment dialog = DeleteProjectDialogFragment.newInstance("Holiday 2024");
        dialog.show(host.getSupportFragmentManager(), "delete");
        // Runs the show transaction at once; without it getDialog would still be null.
        host.getSupportFragmentManager().executePendingTransactions();

        AlertDialog alert = (AlertDialog) dialog.getDialog();
        assertEquals("Delete the project \"Holiday 2024\"?", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertFalse(dialog.isCancelable());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so the listener call posted by the click reaches the host before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog, host.confirmed);
        assertEquals("Holiday 2024", ((DeleteProjectDialogFragment) host.confirmed).getText());
    }
}
