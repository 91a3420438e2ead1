/*
 * Screen where the dealer orders the players before dealing. The fragment is added once in
 * onCreate, hidden on pause and shown on resume. Once the service connects, the server draws
 * through that fragment. onDeal detaches the fragment from the server, starts sharing in the
 * background and waits for play before opening the deal screen.
 */
package games.f2f.decked.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import app.fragment.OrderTableFragment;

import games.f2f.decked.done.R;
import games.f2f.decked.service.DeckedService;
import games.f2f.decked.service.GameServer;

import java.util.ArrayList;

public final class OrderTableActivity extends ServicedActivity {

    private final OrderTableFragment orderFragment = new OrderTableFragment();

    @Override
    @SuppressWarnings("unchecked")
    public void onConnected() {
        DeckedService service = getService();
        assert service != null;
        GameServer server = service.getServer();
        server.setRenderer(orderFragment);
        // the server's own list (dealer first), so the reordering reaches the game
        orderFragment.showPlayers(service.getClient(), (ArrayList) server.getPlayers());
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_fragment_container);
        FragmentTransaction ft;
        ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_container, orderFragment);
        ft.commit();
    }

    public final void onDeal(View view) {
        DeckedService service = getService();
        assert service != null;
        final GameServer server = service.getServer();
        // Cleared first, so the server no longer draws into the order fragment once dealing
        // begins.
        server.setRenderer(null);
        // startSharing blocks until the server accepts
        new Thread(server::startSharing).start();
        // wait until the dealer's client has loaded the game
        awaitPlaying();
        Intent intent = new Intent(this, DealActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        FragmentTransaction ft;
        ft = getSupportFragmentManager().beginTransaction();
        ft.hide(orderFragment);
        ft.commit();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FragmentTransaction ft;
        ft = getSupportFragmentManager().beginTransaction();
        ft.show(orderFragment);
        ft.commit();
    }
}
