/*
 * Hosts a table. Once the service connects, it starts the game server, routes server updates to
 * the announce fragment, and shows the current seats with the network name. The fragment is added
 * once in onCreate and is only hidden and shown across pause and resume, so the same instance
 * stays the server's renderer. Tapping invite detaches that renderer, switches the server to
 * inviting and opens the order screen.
 */
package games.f2f.decked.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import app.fragment.AnnounceTableFragment;

import games.f2f.decked.done.R;
import games.f2f.decked.service.DeckedService;
import games.f2f.decked.service.GameServer;

public final class AnnounceTableActivity extends ServicedActivity {

    /**
     * One fragment instance serves for the activity's whole life as both the view and the server
     * renderer, so hiding it in onPause leaves that link in place.
     */
    private final AnnounceTableFragment announceFragment = new AnnounceTableFragment();

    @Override
    public void onConnected() {
        DeckedService service = getService();
        assert service != null;
        String networkName = service.currentNetworkName(service);
        // Called before getServer is read on the next lines, so the renderer and the seat list
        // come from the server set up here.
        service.initializeServer();
        service.getServer().setRenderer(announceFragment);
        announceFragment.showCandidates(service.getServer().getSeats(), networkName);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_fragment_container);
        FragmentTransaction ft;
        ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, announceFragment);
        ft.commit();
    }

    public final void onInvite(View view) {
        DeckedService service = getService();
        assert service != null;
        GameServer server = service.getServer();
        // The renderer is cleared before inviting starts, so the announce fragment gets no further
        // server updates once the next activity takes over.
        server.setRenderer(null);
        server.startInviting();
        Intent intent = new Intent(this, OrderTableActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        FragmentTransaction ft;
        ft = getSupportFragmentManager().beginTransaction();
        ft.hide(announceFragment);
        ft.commit();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FragmentTransaction ft;
        ft = getSupportFragmentManager().beginTransaction();
        ft.show(announceFragment);
        ft.commit();
    }
}
