/*
 * Starts the app as the launcher would, with the service bound first, and prints the home screen
 * and any dialog it opened through Host.screen, for reading by eye rather than for assertions.
 */
package games.f2f.decked;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric (README): HomeActivity through its launcher intent, with the
 * service bound as Android binds it; prints what the screen shows, the welcome dialog too. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeStart {

    @Test
    public void start() throws Exception {
        Host.bindService();
        Activity home = Host.launch().get();
        // Running the queued main-looper work lets startup work posted after creation, the welcome
        // dialog included, finish before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(Host.screen("HomeActivity", home.getWindow()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) System.out.println(Host.screen("Dialog", dialog.getWindow()));
    }
}
