/*
 * Hosts the play panel. On connection, a background thread waits for the game to start playing. It
 * then binds the panel to the client on the UI thread, makes it the renderer, loads a back-press
 * ad and refreshes. Back presses go to the ad manager first, and onBackPressedDefault gives a way
 * to skip it. Pausing detaches the renderer, dismisses any open examine dialog and hides the
 * panel.
 */
package games.f2f.decked.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import app.ads.AdManager;
import app.fragment.PanelFragment;

import games.f2f.decked.done.R;
import games.f2f.decked.service.ClientSession;
import games.f2f.decked.service.DeckedService;

public final class GamePlayActivity extends ServicedActivity {

    private final PanelFragment playFragment = new PanelFragment();
    private final AdManager adManager = new AdManager();

    @Override
    public void onConnected() {
        DeckedService service = getService();
        if (service != null) {
            // wait, off the main thread, until the game has started, then bind on the main thread
            new Thread(() -> {
                awaitPlaying();
                // Binding, ad loading and refresh touch views, so they are posted back to the UI
                // thread rather than run on the waiting thread.
                runOnUiThread(() -> {
                    playFragment.bindClient(service.getClient(), false);
                    service.getClient().setRenderer(playFragment);

                    adManager.loadBackPressedAd(this);
                    playFragment.refresh();
                });
            }).start();
        } else
            playFragment.refresh();
    }

    public final PanelFragment getPlayFragment() {
        return playFragment;
    }

    @Override
    public void onBackPressed() {
        // A true result from the ad manager skips the default back action. Only a false result
        // lets the activity close normally.
        if (!adManager.showBackPressedAd(this)) {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_fragment_container);
        FragmentTransaction ft;
        ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, playFragment);
        ft.commit();
    }

    @Override
    protected void onPause() {
        DeckedService service = getService();
        if (service != null) {
            ClientSession client = service.getClient();
            // Detaching stops updates to a paused panel. onConnected sets the renderer again after
            // the game is seen to be playing.
            if (client != null) client.setRenderer(null);
        }
        // dismiss is only called while the examine dialog is actually added.
        if (playFragment.getExamineFragment().isAdded())
            playFragment.getExamineFragment().dismiss();
        FragmentTransaction ft;
        ft = getSupportFragmentManager().beginTransaction();
        ft.hide(playFragment);
        ft.commit();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FrameLayout layout = findViewById(R.id.fragment_container);
        // immersive full-screen system UI flags
        layout.setSystemUiVisibility(4871);

        FragmentTransaction ft;
        ft = getSupportFragmentManager().beginTransaction();
        ft.show(playFragment);
        ft.commit();
    }

    /**
     * Runs the base back handling directly, without the ad check in onBackPressed.
     */
    public final void onBackPressedDefault() {
        super.onBackPressed();
    }
}
