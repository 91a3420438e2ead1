package games.f2f.decked;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric (README): HomeActivity through its launcher intent, with the
 * service bound as Android binds it; prints what the screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeStart {

    @Test
    public void start() throws Exception {
        Host.bindService();
        Activity home = Host.launch().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(Host.screen(home));
    }
}
