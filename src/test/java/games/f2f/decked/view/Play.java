/*
 * Sets up a game for view tests: a bound DeckedService named as the dealer, with the standard pack
 * and a running server. Each extra name gets a PlayerConnection over two pipes, and a daemon
 * thread reads what the server sends and records the last lock report in otherSees. play() starts
 * the game, opens the play activity and waits until the client renders to its fragment. With the
 * choreographer paused, the touch helpers turn a child view's place into screen coordinates, send
 * events through the window and advance the looper's clock by fixed amounts.
 */
package games.f2f.decked.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import java.nio.channels.Pipe;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import app.model.Avatar;
import app.model.Game;
import app.model.Location;
import app.model.PackSource;
import app.protocol.Message;
import app.protocol.MessageCodec;
import app.protocol.ReportLockMessage;
import games.f2f.decked.Host;
import games.f2f.decked.activity.GamePlayActivity;
import games.f2f.decked.done.R;
import games.f2f.decked.service.ClientSession;
import games.f2f.decked.service.DeckedService;
import games.f2f.decked.service.PlayerConnection;

/** A game for the play tests: Ann deals, the others sit at pipes the test holds. */
public final class Play {

    public final DeckedService service;
    public final ClientSession me;
    public AppCompatActivity activity;
    public TableView table;
    /**
     * Holds only the sink of the last pipe created, so with several names the test can write to
     * the last player alone.
     */
    public Pipe.SinkChannel fromOther;
    /**
     * volatile because the reader thread writes it while the test thread polls it.
     */
    public volatile String otherSees = "";
    /**
     * Shared by all events of one gesture; it is set only on ACTION_DOWN.
     */
    private long downTime;

    public Play(String... others) throws Exception {
        // With the choreographer paused, frame callbacks and animations advance only when idle
        // moves the looper clock.
        ShadowChoreographer.setPaused(true);
        service = Host.bindService();
        // The name is committed before initializeService so the service starts as the dealer.
        service.getSharedPreferences(service.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putString(service.getString(R.string.name_key), "Ann").commit();
        service.initializeService();
        service.updatePack(new PackSource("StandardPack", service.getResources(), R.raw.standardpack));
        service.initializeServer();
        me = service.getClient();
        for (String name : others) {
            // in carries the test's messages to the server and out carries the server's messages
            // back.
            Pipe in = Pipe.open(), out = Pipe.open();
            fromOther = in.sink();
            // Connections are added straight to the server's player list, so no discovery step
            // runs.
            service.getServer().getPlayers().add(new PlayerConnection(new Avatar(name), in.source(), out.sink()));
            Thread other = new Thread(() -> {
                // Loops for the life of the test; marking it as a daemon keeps it from holding the
                // JVM open.
                while (true) {
                    Message message = MessageCodec.readMessage(out.source());
                    if (message instanceof ReportLockMessage) otherSees = ((ReportLockMessage) message).name;
                }
            });
            other.setDaemon(true);
            other.start();
        }
    }

    /** Deals as solitaire does and opens play. */
    public Play play() throws Exception {
        new Thread(service::startGame).start();
        await(() -> me.isPlaying() && "playing".equals(me.getSeat().getText()));
        activity = Robolectric.buildActivity(GamePlayActivity.class).setup().get();
        // The client's renderer being the play fragment shows the activity is bound to the game.
        await(() -> me.getRenderer() == ((GamePlayActivity) activity).getPlayFragment());
        // Gives layout and first draws 100 ms of looper time.
        idle(100);
        table = activity.findViewById(R.id.tableView);
        return this;
    }

    public Game game() {
        return me.getSeat();
    }

    public Location find(String label) {
        for (Location location : game().getLocations()) if (location.getLabel().equals(label)) return location;
        return null;
    }

    public void idle(long millis) {
        // Moves the main looper's clock forward and runs whatever falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Advances the looper 20 ms on each try, unlike the service test's await, and after success
     * sleeps and idles once more so follow-on work settles.
     */
    public void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle(20);
        }
        Thread.sleep(20);
        idle(20);
    }

    /** Where a child of a table, deck or hand view shows on screen: its centre, through the view's origin and zoom. */
    public float[] at(BaseView parent, View child) throws Exception {
        // Waits for layout, since the child's bounds are meaningless before it.
        await(child::isLaidOut);
        int[] screen = new int[2];
        parent.getLocationOnScreen(screen);
        // A child with left 10 and right 50 has its centre at 30; at scale 2 that gives 60, plus
        // an origin of 5 and a screen x of 0, which makes 65.
        return new float[]{screen[0] + parent.getOrigin_().getX() + (child.getLeft() + child.getRight()) / 2f * parent.getScale_(),
                screen[1] + parent.getOrigin_().getY() + (child.getTop() + child.getBottom()) / 2f * parent.getScale_()};
    }

    /** One touch event, at screen coordinates, through the window as a finger would. */
    public void touch(int action, float[] point) {
        touch(activity.getWindow().getDecorView(), action, point);
    }

    public void touch(View view, int action, float[] point) {
        // Events of a gesture share the last DOWN's time, so a MOVE or UP sent without a DOWN
        // first carries a stale down time.
        if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, point[0], point[1], 0));
        idle(50);
    }

    public void tap(float[] point) {
        touch(MotionEvent.ACTION_DOWN, point);
        touch(MotionEvent.ACTION_UP, point);
        // 400 ms of idle afterwards lets a pending single-tap decision or an animation finish
        // before the next step.
        idle(400);
    }

    public void drag(float[] from, float[] to) {
        touch(MotionEvent.ACTION_DOWN, from);
        // Ten equal MOVE steps; going from x 100 to 200 sends 110, 120, … 200, with the UP at the
        // last point.
        for (int i = 1; i <= 10; i++)
            touch(MotionEvent.ACTION_MOVE, new float[]{from[0] + (to[0] - from[0]) * i / 10, from[1] + (to[1] - from[1]) * i / 10});
        touch(MotionEvent.ACTION_UP, to);
    }

    /** Focuses Ann with a tap on her seat and deals her n cards with the deck's "to hand". */
    public Location dealToHand(int n) throws Exception {
        // Tapping the first player's avatar focuses the dealer, which the deck's to-hand button
        // needs.
        tap(at(table, game().getPlayers().get(0).getAvatarView()));
        for (int i = 1; i <= n; i++) {
            // count copies i so the lambda captures a value that cannot change.
            int count = i;
            activity.findViewById(R.id.deck_toHand).performClick();
            // Waits after each click, so every deal lands before the next one.
            await(() -> hand() != null && hand().getCards().size() == count);
        }
        return hand();
    }

    public Location hand() {
        return game().findHand(me.getPlayer());
    }

    /** Slides a panel open with its button, as far as it goes. */
    public void open(int button, int panel) throws Exception {
        View side = activity.findViewById(panel);
        activity.findViewById(button).performClick();
        // The panel is fully open when its translation reaches its width minus panel_inset, and
        // the float values are compared for exact equality.
        float end = side.getWidth() - activity.getResources().getDimension(R.dimen.panel_inset);
        await(() -> Math.abs(side.getTranslationX()) == end);
    }
}
