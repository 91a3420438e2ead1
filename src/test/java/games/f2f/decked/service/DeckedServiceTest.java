/*
 * Runs end-to-end tests of DeckedService under Robolectric: a solitaire deal, a move relayed
 * between two clients, and a lock handed from one player to another while a second host is turned
 * down. service() writes the player's name into preferences before binding, and host() also loads
 * the standard pack and starts a server. play() fakes network service discovery: it waits for the
 * player's registration and one discovery listener per host, feeds every listener the registered
 * info with a loopback address, and then drives the chosen host through sharing, dealing and
 * playing. Every check polls with await, because the services work on their own threads.
 */
package games.f2f.decked.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowToast;

import app.model.CardAttributes;
import app.model.CardView;
import app.model.Game;
import app.model.Location;
import app.model.PackSource;
import app.model.ShuffleAction;
import games.f2f.decked.Host;
import games.f2f.decked.done.R;

@RunWith(RobolectricTestRunner.class)
public class DeckedServiceTest {

    @Test
    public void solitaireReachesPlayWithSevenLanesOverThePipes() throws Exception {
        DeckedService ann = service("Ann");
        ann.updatePack(new PackSource("StandardPack", ann.getResources(), R.raw.standardpack));
        // startGame runs on a separate thread while the test thread polls the client's state.
        new Thread(ann::startGame).start();
        ClientSession me = ann.getClient();
        // The check waits for lane l7, the last lane, as well as for play, so the layout below is
        // complete.
        await(() -> me.isPlaying() && find(me.getSeat(), "l7") != null);
        for (int i = 1; i <= 7; i++) {
            // Lane i holds i cards and only its last card is face up; lane 3, for example, reads
            // down, down, up.
            List<CardView> lane = find(me.getSeat(), "l" + i).getCards();
            assertEquals(i, lane.size());
            for (int c = 0; c < i; c++)
                assertEquals(c == i - 1, lane.get(c).getAttributes().hasFace(CardAttributes.Face.UP));
        }
        // The seven lanes take 1+2+…+7 = 28 cards, which leaves 24 in the deck.
        assertEquals(52 - 28, find(me.getSeat(), "theDeck").getCards().size());
    }

    @Test
    public void joinedPlayersMoveReachesTheHostAndComesBackToBoth() throws Exception {
        DeckedService ann = host("Ann"), bob = service("Bob");
        ClientSession anns = ann.getClient(), bobs = play(ann, bob);
        await(bobs::isSeated);
        bobs.submitAction(new ShuffleAction());
        // Both clients must show the new text, which shows the action reached the host and came
        // back to each of them.
        await(() -> "Shuffling".equals(anns.getSeat().getText()) && "Shuffling".equals(bobs.getSeat().getText()));
    }

    @Test
    public void lockGoesToOnePlayerAtATimeAndOtherHostsAreDeclined() throws Exception {
        DeckedService ann = host("Ann"), cy = host("Cy"), bob = service("Bob");
        ClientSession anns = ann.getClient(), bobs = play(ann, bob, cy);
        // The player chooses the first host, so the other host must drop his seat.
        await(() -> cy.getServer().getSeats().isEmpty());
        await(bobs::isSeated);
        // Only one client holds the seat at a time.
        assertFalse(anns.isSeated());
        bobs.submitAction(new ShuffleAction());
        await(() -> "Shuffling".equals(bobs.getSeat().getText()));
        bobs.submitAction(new ShuffleAction());
        // A second action after the shuffle is expected to raise the lock-expired toast, after
        // which the seat passes to the host's own client.
        assertEquals(ann.getString(R.string.lock_expired), ShadowToast.getTextOfLatestToast());
        await(anns::isSeated);
    }

    /** Hosts find the player by NSD and invite him; he accepts the first, who deals and plays. */
    private static ClientSession play(DeckedService host, DeckedService player, DeckedService... others) throws Exception {
        ClientSession client = player.getClient();
        client.startLoop(ClientSession.ClientState.SEEKING);
        ShadowNsdManager nsd = shadowOf((NsdManager) RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE));
        NsdServiceInfo info = new NsdServiceInfo();
        // The name must equal the one the player registered, because the shadow looks
        // registrations up by this info.
        info.setServiceName("_decd" + player.getMe().getName());
        info.setServiceType("_http._tcp.");
        // Waits for one discovery listener per host (the host plus others), so that every host
        // hears about the player below.
        await(() -> nsd.getRegistrationListener(info) != null && nsd.getDiscoveryListeners("_http._tcp.").size() == 1 + others.length);
        NsdServiceInfo found = nsd.getRegisteredServiceInfo(nsd.getRegistrationListener(info));
        // A loopback address keeps the connection inside the test process.
        found.setHost(InetAddress.getLoopbackAddress());
        for (NsdManager.DiscoveryListener listener : nsd.getDiscoveryListeners("_http._tcp.")) listener.onServiceFound(found);
        for (NsdManager.ResolveListener listener : nsd.getResolveListeners(found)) listener.onServiceResolved(found);
        // Each host's first seat must be the player; it is set to PLAY before invitations go out.
        for (DeckedService table : hostsOf(host, others)) {
            assertEquals(player.getMe().getName(), table.getServer().getSeats().get(0).getName());
            table.getServer().getSeats().get(0).setRole(Seat.Role.PLAY);
            table.getServer().startInviting();
        }
        // Waits until every host has answered with a non-empty name, so the index chosen below
        // matches the right host.
        await(() -> client.getPeers().size() == 1 + others.length && client.getPeers().stream().noneMatch(t -> t.getName().isEmpty()));
        for (int i = 0; i < client.getPeers().size(); i++)
            if (client.getPeers().get(i).getName().equals(host.getMe().getName())) client.chooseHost(i);
        GameServer server = host.getServer();
        // Two players means the dealer and the joined player.
        await(() -> server.getPlayers().size() == 2);
        // The server goes through sharing, then dealing, then playing, and each step waits on the
        // one before it.
        server.startSharing();
        await(server::isDealing);
        server.startPlaying();
        ClientSession dealer = host.getClient();
        // Both clients must read "playing" before the caller starts acting.
        await(() -> client.isPlaying() && dealer.isPlaying() && "playing".equals(client.getSeat().getText())
                && "playing".equals(dealer.getSeat().getText()));
        return client;
    }

    /**
     * Puts the host first and then the others; host plus [x] gives [host, x].
     */
    private static DeckedService[] hostsOf(DeckedService host, DeckedService[] others) {
        DeckedService[] all = new DeckedService[others.length + 1];
        all[0] = host;
        System.arraycopy(others, 0, all, 1, others.length);
        return all;
    }

    private static DeckedService host(String name) {
        DeckedService service = service(name);
        service.updatePack(new PackSource("StandardPack", service.getResources(), R.raw.standardpack));
        service.initializeServer();
        return service;
    }

    private static DeckedService service(String name) {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the name is in place before initializeService reads it.
        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.name_key), name).commit();
        DeckedService service = Host.bindService();
        service.initializeService();
        return service;
    }

    /**
     * Returns null for a null game or an unknown label, so a caller can poll before the seat
     * exists.
     */
    private static Location find(Game game, String label) {
        if (game == null) return null;
        for (Location location : game.getLocations()) if (location.getLabel().equals(label)) return location;
        return null;
    }

    /**
     * Unlike the activity helpers, this never runs the main looper; it only re-checks every 20 ms
     * for up to 10 seconds.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
