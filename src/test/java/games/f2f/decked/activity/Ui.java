/*
 * Provides helpers for Robolectric activity tests: run the main looper's queued work, poll a
 * condition under a time limit, read the app's preference file, open the home screen with a name
 * typed in, and follow a button tap to the activity it starts. until alternates looper runs with
 * short sleeps, so that work posted from other threads also gets run. open depends on a fixed
 * order: tap, idle, then started, which waits for the matching intent and consumes it before the
 * target activity is built from it.
 */
package games.f2f.decked.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import games.f2f.decked.Host;
import games.f2f.decked.done.R;

/** What the activity tests share: the looper, bounded waits, screens opened by a tap. */
final class Ui {

    private Ui() {}

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs only the tasks already queued on the main looper; tasks that other threads post later
     * need another call, which is why until repeats it.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls done and fails with an AssertionError after 10 seconds (10_000_000_000 ns), idling the
     * looper and sleeping 20 ms between tries; a condition that is already true returns without
     * idling at all.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            idle();
            Thread.sleep(20);
        }
    }

    static SharedPreferences prefs() {
        // Reads the same file the app uses, found through the preference_file_key string, so tests
        // can seed or inspect settings.
        return app().getSharedPreferences(app().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    static HomeActivity home(String name) throws Exception {
        HomeActivity home = (HomeActivity) Host.launch().get();
        // Idling first lets posted setup work finish before the name field is looked up and
        // filled.
        idle();
        ((EditText) home.findViewById(R.id.editName)).setText(name);
        return home;
    }

    static Intent started(Class<?> type) throws InterruptedException {
        // Only the head of the started-intent queue is checked: if an intent for another class
        // sits in front, this waits out the full 10 seconds and fails.
        until(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(type.getName());
        });
        // Peeking leaves the intent queued, so this second call removes the same intent that
        // matched.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static <T extends Activity> T open(Activity from, int button, Class<T> type) throws InterruptedException {
        from.findViewById(button).performClick();
        idle();
        T next = Robolectric.buildActivity(type, started(type)).setup().get();
        idle();
        return next;
    }

    /**
     * Idles so a pending fragment transaction commits first; a missing tag makes the cast chain
     * throw instead of returning null.
     */
    static AlertDialog dialog(AppCompatActivity activity, String tag) {
        idle();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
