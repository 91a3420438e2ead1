/*
 * Shows the deal stage for the client, either as an automatic deal list or as a manual panel,
 * chosen once from the launching intent's "manual" extra. The chosen fragment is added in onCreate
 * and hidden or shown on pause and resume, and onConnected binds that same fragment to the
 * service's client and makes it the renderer. onPlay detaches the renderer, tells the server to
 * start playing and opens the game screen.
 */
package games.f2f.decked.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import app.fragment.DealListFragment;
import app.fragment.PanelFragment;

import games.f2f.decked.done.R;
import games.f2f.decked.service.DeckedService;

public final class DealActivity extends ServicedActivity {

    private final DealListFragment autoFragment = new DealListFragment();
    private final PanelFragment manualFragment = new PanelFragment();
    /**
     * Set only in onCreate, and false when the extra is missing, which gives auto mode. Every
     * lifecycle method picks its fragment from this flag, so changing it after onCreate would hide
     * or show a fragment that was never added.
     */
    private boolean manualMode;

    @Override
    public void onConnected() {
        DeckedService service = getService();

        // With no service, neither fragment is bound and the client keeps its previous renderer.
        if (service != null) {
            if (manualMode) {
                // Manual mode passes true here, while GamePlayActivity passes false to the same
                // bindClient method.
                manualFragment.bindClient(service.getClient(), true);
                service.getClient().setRenderer(manualFragment);
            } else {
                autoFragment.bindClient(service.getClient());
                service.getClient().setRenderer(autoFragment);
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Intent intent = getIntent();
        manualMode = intent.getBooleanExtra("manual", false);

        setContentView(R.layout.activity_fragment_container);
        FragmentTransaction ft;

        Fragment fragment = manualMode ? manualFragment : autoFragment;
        ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, fragment);
        ft.commit();
    }

    @Override
    protected void onPause() {
        FragmentTransaction ft;
        Fragment fragment = manualMode ? manualFragment : autoFragment;
        ft = getSupportFragmentManager().beginTransaction();
        ft.hide(fragment);
        ft.commit();
        super.onPause();
    }

    public final void onPlay(View view) {
        DeckedService service = getService();
        assert service != null;
        // The client renderer is cleared before the server starts playing, so the deal fragment
        // receives no updates from the game start.
        service.getClient().setRenderer(null);
        service.getServer().startPlaying();

        Intent intent = new Intent(this, GamePlayActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        FragmentTransaction ft;
        Fragment fragment = manualMode ? manualFragment : autoFragment;
        ft = getSupportFragmentManager().beginTransaction();
        ft.show(fragment);
        ft.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Applied on every start, not only in onCreate.
        FrameLayout layout = findViewById(R.id.fragment_container);
        // immersive full-screen system UI flags
        layout.setSystemUiVisibility(4871);
    }
}
