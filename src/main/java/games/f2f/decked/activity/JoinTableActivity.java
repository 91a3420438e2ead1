/*
 * Lets a player look for a hosted table. On connection, the client loop starts in seeking mode
 * with the waiting fragment as renderer, and the network name is shown. joinTable picks an offered
 * host by index and detaches the renderer. On a background thread it waits for play to begin, then
 * opens the game screen from the UI thread.
 */
package games.f2f.decked.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import app.fragment.JoinTableFragment;

import games.f2f.decked.done.R;
import games.f2f.decked.service.ClientSession;
import games.f2f.decked.service.DeckedService;

public final class JoinTableActivity extends ServicedActivity {

    private final JoinTableFragment waitingFragment = new JoinTableFragment();

    @Override
    public void onConnected() {
        DeckedService service = getService();
        assert service != null;
        String networkName = service.currentNetworkName(service);
        // startLoop runs on every connection, each time in SEEKING, before the waiting fragment is
        // attached as renderer.
        service.getClient().startLoop(ClientSession.ClientState.SEEKING);
        service.getClient().setRenderer(waitingFragment);
        waitingFragment.showWifiName(networkName);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_fragment_container);
        FragmentTransaction ft;
        ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, waitingFragment);
        ft.commit();
    }

    @Override
    protected void onPause() {
        // onConnected sets the renderer again on resume.
        DeckedService service = getService();
        if (service != null) service.getClient().setRenderer(null);
        FragmentTransaction ft;
        ft = getSupportFragmentManager().beginTransaction();
        ft.hide(waitingFragment);
        ft.commit();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FragmentTransaction ft;
        ft = getSupportFragmentManager().beginTransaction();
        ft.show(waitingFragment);
        ft.commit();
    }

    /**
     * offerIndex is passed unchanged to chooseHost, and no range check is done here.
     */
    public final void joinTable(int offerIndex) {
        DeckedService service = getService();
        assert service != null;
        service.getClient().chooseHost(offerIndex);
        // The renderer is cleared right after choosing, so the waiting fragment stops receiving
        // client updates while the game starts.
        getService().getClient().setRenderer(null);
        // wait, off the main thread, until the game has started
        new Thread(() -> {
            awaitPlaying();
            // The intent is built on the worker thread, and only startActivity is posted to the UI
            // thread.
            Intent intent = new Intent(this, GamePlayActivity.class);
            runOnUiThread(() -> startActivity(intent));
        }).start();
    }
}
