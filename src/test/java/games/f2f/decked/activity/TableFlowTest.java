/*
 * Runs table setup between devices inside one process. The test's bound service plays one device,
 * extra DeckedService instances play the others, and the network's discovery step is played by
 * hand on Robolectric's NSD shadow, with services resolved to loopback. The tests cycle a
 * candidate through the player and watcher roles, then invite, order and deal, checking that both
 * sides end in the same game. Others reorder players on the order screen and take a joiner from
 * the offer list to play. Much of the work happens on other threads, so the tests wait on
 * observable state rather than on fixed delays.
 */
package games.f2f.decked.activity;

import static games.f2f.decked.activity.Ui.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.channels.Pipe;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowWifiInfo;

import app.model.Avatar;
import app.model.PackSource;
import games.f2f.decked.Host;
import games.f2f.decked.done.R;
import games.f2f.decked.service.ClientSession;
import games.f2f.decked.service.DeckedService;
import games.f2f.decked.service.GameServer;
import games.f2f.decked.service.PlayerConnection;
import games.f2f.decked.service.Seat;

@RunWith(RobolectricTestRunner.class)
public class TableFlowTest {

    /**
     * The same service type names the app's discovery listener and the services fed to it, so
     * lookups by this type find that listener.
     */
    private static final String TYPE = "_http._tcp.";

    /** Another device on the Wi-Fi: its own service, named through the preference file. */
    private static DeckedService device(String name) {
        // Every service in the process shares one preference file, so the name is written right
        // before this service is created and initialized.
        prefs().edit().putString(app().getString(R.string.name_key), name).commit();
        DeckedService other = Robolectric.setupService(DeckedService.class);
        other.initializeService();
        // updatePack gives the device the standard pack from the same raw resource the other
        // device uses.
        other.updatePack(new PackSource("StandardPack", app().getResources(), R.raw.standardpack));
        return other;
    }

    /** The network's part: the host's discovery finds the player's advertisement, resolved on loopback. */
    private static void discover(String player) throws InterruptedException {
        ShadowNsdManager nsd = shadowOf((NsdManager) app().getSystemService(Context.NSD_SERVICE));
        NsdServiceInfo found = new NsdServiceInfo();
        // Advertised names are "_decd" followed by the player's name.
        found.setServiceName("_decd" + player);
        found.setServiceType(TYPE);
        // Both sides must be ready first: the player's advertisement registered and the host's
        // discovery listening.
        until(() -> nsd.getRegistrationListener(found) != null && !nsd.getDiscoveryListeners(TYPE).isEmpty());
        nsd.getDiscoveryListeners(TYPE).get(0).onServiceFound(found);
        // The player's own registered info holds what it registered, its port included; only the
        // host is set, to loopback, so the connection stays in process.
        NsdServiceInfo resolved = nsd.getRegisteredServiceInfo(nsd.getRegistrationListener(found));
        resolved.setHost(InetAddress.getLoopbackAddress());
        nsd.getResolveListeners(found).get(0).onServiceResolved(resolved);
        idle();
    }

    private static List<String> items(ListView list) {
        List<String> names = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView name = row.findViewById(R.id.order_table_name);
            // Order-table rows hold the name in order_table_name; in the other lists the row
            // itself is the TextView.
            names.add((name != null ? name : (TextView) row).getText().toString());
        }
        return names;
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        // performItemClick leaves posted work pending; idling the main looper across 600 ms of
        // clock runs it, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void hostCyclesRolesInvitesOrdersDealsAndBothPlay() throws Exception {
        DeckedService bob = device("Bob");
        // The joining device's client starts seeking before the host exists, so it is already
        // looking when the invitations go out.
        bob.getClient().startLoop(ClientSession.ClientState.SEEKING);
        DeckedService ann = Host.bindService();
        // Wi-Fi is faked as connected to a network named "Home", so the announce screen has a
        // network name to show.
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        WifiInfo network = ShadowWifiInfo.newInstance();
        shadowOf(network).setSSID("Home");
        shadowOf(network).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(network);
        wifi.setWifiEnabled(true);
        AnnounceTableActivity announce = open(home("Ann"), R.id.announceTableButton, AnnounceTableActivity.class);
        assertTrue(((TextView) announce.findViewById(R.id.wifiName)).getText().toString().contains("Home"));
        discover("Bob");
        ListView players = announce.findViewById(R.id.listViewPlayers);
        ListView watchers = announce.findViewById(R.id.listViewWatchers);
        ListView candidates = announce.findViewById(R.id.listViewCandidates);
        assertEquals(List.of("Bob"), items(candidates));
        // Each tap moves the only entry to the next list: candidates to players, players to
        // watchers, watchers back to candidates, and finally to players again.
        tap(candidates, 0);
        assertEquals(List.of("Bob"), items(players));
        tap(players, 0);
        assertEquals(List.of("Bob"), items(watchers));
        tap(watchers, 0);
        assertEquals(List.of("Bob"), items(candidates));
        tap(candidates, 0);
        assertEquals(List.of("Bob"), items(players));
        // Opening and closing a server socket yields a port nothing listens on any more; the seat
        // added with it is also made a player, so the invite must go on with one unreachable
        // player.
        ServerSocket gone = new ServerSocket(0);
        gone.close();
        ann.getServer().addSeat("Dee", InetAddress.getLoopbackAddress().getHostAddress(), gone.getLocalPort());
        ann.getServer().getSeats().get(1).setRole(Seat.Role.PLAY);

        announce.findViewById(R.id.inviteButton).performClick();
        Intent order = started(OrderTableActivity.class);
        // The joiner's peer list shows the offer as the role followed by whose table it is;
        // chooseHost(0) accepts it.
        until(() -> !bob.getClient().getPeers().isEmpty() && "PLAY at Ann's table".equals(bob.getClient().getPeers().get(0).toString()));
        bob.getClient().chooseHost(0);
        OrderTableActivity table = Robolectric.buildActivity(OrderTableActivity.class, order).setup().get();
        // Two players means the host and the joiner; the unreachable seat never joins.
        until(() -> ann.getServer().getPlayers().size() == 2);
        assertEquals(List.of("Ann", "Bob"), items(table.findViewById(R.id.listViewOrderPlayers)));

        DealActivity deal = open(table, R.id.dealButton, DealActivity.class);
        until(() -> ann.getClient().isSeated());
        ListView deals = deal.findViewById(R.id.listViewDeals);
        // Position 0 of the deal list is the manual option, so tapping position 1 picks the first
        // listed deal.
        assertEquals(deal.getString(R.string.manual), items(deals).get(0));
        tap(deals, 1);
        GamePlayActivity play = Robolectric.buildActivity(GamePlayActivity.class, started(GamePlayActivity.class)).setup().get();
        // The host's client must render into the newly built play screen, and the joiner must be
        // playing, before the avatars are compared.
        until(() -> ann.getClient().getRenderer() == play.getPlayFragment());
        until(() -> bob.getClient().isPlaying());
        // On both devices index 0 is the host and index 1 the joiner, and each must carry the
        // avatar that device holds for itself.
        for (int i = 0; i < 2; i++) {
            byte[] own = List.of(ann, bob).get(i).getClient().getPlayer().getAvatar();
            assertArrayEquals(own, ann.getClient().getSeat().getPlayers().get(i).getAvatar());
            assertArrayEquals(own, bob.getClient().getSeat().getPlayers().get(i).getAvatar());
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h731dp-xhdpi")
    public void orderMovesPlayersUpAndDownButTheDealerStaysFirst() throws Exception {
        DeckedService ann = Host.bindService();
        open(home("Ann"), R.id.announceTableButton, AnnounceTableActivity.class);
        GameServer server = ann.getServer();
        ShadowNsdManager nsd = shadowOf((NsdManager) app().getSystemService(Context.NSD_SERVICE));
        // Only the host's discovery listener is needed here; found services are fed to it
        // directly.
        until(() -> !nsd.getDiscoveryListeners(TYPE).isEmpty());
        for (String name : new String[] {"Bob", "Cy"}) {
            NsdServiceInfo found = new NsdServiceInfo();
            found.setServiceName("_decd" + name);
            found.setServiceType(TYPE);
            nsd.getDiscoveryListeners(TYPE).get(0).onServiceFound(found);
            // Each extra player is connected through a pipe instead of a socket and added straight
            // to the server's player list after the host.
            Pipe pipe = Pipe.open();
            server.getPlayers().add(new PlayerConnection(new Avatar(name), pipe.source(), pipe.sink()));
        }
        OrderTableActivity table = Robolectric.buildActivity(OrderTableActivity.class, new Intent(app(), OrderTableActivity.class)).setup().get();
        idle();
        ListView list = table.findViewById(R.id.listViewOrderPlayers);
        assertTrue(table.findViewById(R.id.dealButton).getGlobalVisibleRect(new Rect()));
        View dealer = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        // The dealer's row has neither arrow, and the second row has no up arrow, which would move
        // a player above the dealer.
        assertEquals(View.INVISIBLE, dealer.findViewById(R.id.order_table_up_button).getVisibility());
        assertEquals(View.INVISIBLE, dealer.findViewById(R.id.order_table_down_button).getVisibility());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.order_table_up_button).getVisibility());
        // Moving the second player down swaps it with the third, both on screen and in the
        // server's own list.
        second.findViewById(R.id.order_table_down_button).performClick();
        idle();
        assertEquals(List.of("Ann", "Cy", "Bob"), items(list));
        assertEquals("Bob", server.getPlayers().get(2).getName());
        // Moving the third row up restores the first order.
        list.getAdapter().getView(2, null, list).findViewById(R.id.order_table_up_button).performClick();
        idle();
        assertEquals(List.of("Ann", "Bob", "Cy"), items(list));
        assertEquals("Cy", server.getPlayers().get(2).getName());
    }

    @Test
    public void joinerSeesTheInviteAndATapOpensPlay() throws Exception {
        DeckedService ann = device("Ann");
        // Here the extra device is the host, with its own server, and the bound service is the one
        // that joins.
        ann.initializeServer();
        DeckedService bob = Host.bindService();
        JoinTableActivity join = open(home("Bob"), R.id.joinTableButton, JoinTableActivity.class);
        // Both services share one NSD manager in this process, so the same helper resolves the
        // joining device for the host.
        discover("Bob");
        GameServer server = ann.getServer();
        server.getSeats().get(0).setRole(Seat.Role.PLAY);
        server.startInviting();
        ListView offers = join.findViewById(R.id.listViewOffers);
        // The offer list fills in once the invitation has reached the joiner.
        until(() -> offers.getAdapter() != null && items(offers).equals(List.of("PLAY at Ann's table")));
        AtomicBoolean tapped = new AtomicBoolean();
        // Sharing must start only after the tap and once the server holds two players; this thread
        // checks every 20 ms for up to 10 s, then starts sharing either way.
        new Thread(() -> {
            long end = System.nanoTime() + 10_000_000_000L;
            while ((server.getPlayers().size() < 2 || !tapped.get()) && System.nanoTime() < end) LockSupport.parkNanos(20_000_000);
            server.startSharing();
        }).start();
        tap(offers, 0);
        // Right after the tap, sharing has not started, so the joiner is not yet playing; setting
        // the flag next lets the thread go ahead.
        assertFalse(bob.getClient().isPlaying());
        tapped.set(true);
        started(GamePlayActivity.class);
        // The joiner is seated second, after the host.
        assertEquals("Bob", server.getPlayers().get(1).getName());
    }
}
