/*
 * Gives tests the parts Android supplies on a device: a single DeckedService instance whose binder
 * answers the app's bindService calls, a launcher-style start of the home activity, and a text
 * dump of a window's visible views. bindService must run before launch, because activities bind
 * while they are being set up.
 */
package games.f2f.decked;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import games.f2f.decked.service.DeckedService;

/** Plays Android's part under Robolectric: binds DeckedService as Android would, starts and reads screens. */
public final class Host {

    private Host() {}

    /** Creates the service and hands its binder to every bindService of the app. */
    public static DeckedService bindService() {
        Application app = RuntimeEnvironment.getApplication();
        DeckedService service = Robolectric.setupService(DeckedService.class);
        ComponentName name = new ComponentName(app, DeckedService.class);
        // Robolectric's shadow application answers bindService for this component with this
        // binder, so activities talk to the very service instance the test holds.
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent(app, DeckedService.class)));
        return service;
    }

    /** Starts the activity that the launcher intent names, as the launcher does. */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is taken from the component the launch intent names, so the test
        // follows whichever activity the manifest marks as the launcher.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Each shown view with an id or a text: its id name and its text, a line each. */
    public static String screen(String title, Window window) {
        StringBuilder out = new StringBuilder(title).append('\n');
        describe(window.getDecorView(), window.getContext().getResources(), out);
        return out.toString();
    }

    private static void describe(View view, Resources resources, StringBuilder out) {
        // isShown is false when the view or any ancestor is hidden, so a whole hidden subtree is
        // skipped.
        if (!view.isShown()) return;
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = resources.getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                // Ids with no resource entry are printed as their number.
                id = String.valueOf(view.getId());
            }
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        // Each line reads: class simple name, id, text, separated by spaces; views with neither id
        // nor text are left out, but their children are still visited.
        if (!id.isEmpty() || !text.isEmpty())
            out.append(view.getClass().getSimpleName()).append(' ').append(id).append(' ').append(text).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                describe(((ViewGroup) view).getChildAt(i), resources, out);
    }
}
