/*
 * Robolectric tests that drive a running game through the Play helper and check the pile dialog,
 * the deck's lift dialog and the lock messages between players. Each test taps or clicks views,
 * then waits with play.await until the state sent back by the server matches. The fixed screen
 * qualifiers keep tap coordinates the same on every run.
 */
package app.fragment;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.model.CardAttributes;
import app.model.CardView;
import app.model.Location;
import app.protocol.MessageCodec;
import app.protocol.ReleaseLockMessage;
import app.protocol.RequestLockMessage;
import app.protocol.RevokeLockMessage;
import games.f2f.decked.done.R;
import games.f2f.decked.view.Play;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xxhdpi")
public class PanelFragmentTest {

    @Test
    public void tapOnAPileOpensItsDialogWhoseLiftFlipTurnAndSpreadComeBackFromTheServer() throws Exception {
        Play play = new Play().play();
        // open taps the top card of l7; in the standard deal l7 holds seven cards and only the top
        // one is face up.
        View dialog = open(play, "l7");
        assertEquals("l7", ((PanelFragment) play.activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).source.getLabel());
        click(dialog, R.id.lift_decrement);
        click(dialog, R.id.lift_fromBottom);
        click(dialog, R.id.lift_increment);
        click(dialog, R.id.lift_increment);
        assertEquals("3", ((TextView) dialog.findViewById(R.id.lift_count)).getText().toString());
        click(dialog, R.id.card_flip);
        // Flipping three cards from the bottom of a pile whose top card is already up leaves 1 + 3
        // = 4 face up.
        play.await(() -> up(play.find("l7").getCards()) == 4);
        for (int i = 0; i < 3; i++) assertTrue(play.find("l7").getCards().get(i).getAttributes().hasFace(CardAttributes.Face.UP));
        click(open(play, "l7"), R.id.card_east);
        play.await(() -> play.find("l7").getCards().get(6).getAttributes().getSpin() == CardAttributes.Spin.EAST);
        click(open(play, "l7"), R.id.spread_east);
        play.await(() -> play.find("l7").getSpread() == Location.Spread.EAST);
        dialog = open(play, "l7");
        click(dialog, R.id.lift_fromRandom);
        click(dialog, R.id.lift_all);
        click(dialog, R.id.lift_increment);
        // After lift all, an increment still reads 7, so the count stays at the pile's size.
        assertEquals("7", ((TextView) dialog.findViewById(R.id.lift_count)).getText().toString());
        click(dialog, R.id.card_flip);
        // Flipping all seven turns the four face-up cards down and the three face-down ones up,
        // leaving 3.
        play.await(() -> up(play.find("l7").getCards()) == 3);
        assertEquals(View.INVISIBLE, dialog.getVisibility());
        open(play, "l7");
        play.activity.findViewById(R.id.location_guard).performClick();
        assertEquals(View.INVISIBLE, dialog.getVisibility());
    }

    @Test
    public void deckPileOpensTheLiftDialogAndATapOnTheTableOrTheDeckPutsTheLiftedCardsDown() throws Exception {
        Play play = new Play().play();
        play.open(R.id.leftPanel_button, R.id.panelLeft);
        List<CardView> deck = play.game().findDeck().getCards();
        // Tapping the deck's top card in the left panel opens the lift dialog, not the pile
        // dialog.
        play.tap(play.at(play.activity.findViewById(R.id.deckView), deck.get(deck.size() - 1).getView()));
        TableLiftDialogFragment lift = (TableLiftDialogFragment) play.activity.getSupportFragmentManager().findFragmentByTag("TableLiftDialogFragment");
        lift.getDialog().findViewById(R.id.lift_increment).performClick();
        lift.getDialog().findViewById(R.id.card_lift).performClick();
        play.idle(50);
        assertFalse(lift.isAdded());
        // At w360dp and xxhdpi the screen is 1080 px wide, so x 540 is its middle.
        play.tap(new float[]{540, 300});
        // The deal leaves 24 cards in the deck; putting two lifted ones on the table leaves 22, in
        // a new COMMON pile added last.
        play.await(() -> play.game().findDeck().getCards().size() == 22);
        Location put = play.game().getLocations().get(play.game().getLocations().size() - 1);
        assertEquals(Location.Visibility.COMMON, put.getVisibility());
        assertEquals(2, put.getCards().size());
        play.tap(play.at(play.activity.findViewById(R.id.deckView), deck.get(deck.size() - 1).getView()));
        lift = (TableLiftDialogFragment) play.activity.getSupportFragmentManager().findFragmentByTag("TableLiftDialogFragment");
        lift.getDialog().findViewById(R.id.card_lift).performClick();
        // Lifting again and tapping the deck itself puts the cards back, so the deck returns to
        // 22, and no lock_expired toast may have appeared.
        play.tap(play.at(play.activity.findViewById(R.id.deckView), deck.get(deck.size() - 1).getView()));
        play.await(() -> play.game().findDeck().getCards().size() == 22);
        assertNotEquals(play.activity.getString(R.string.lock_expired), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withAnotherPlayerHoldingTheLockNothingGoesAndARevokedLockClosesTheDialog() throws Exception {
        Play play = new Play("Bob").play();
        // Bob requests the lock over his channel; after otherSees shows Bob, a local shuffle is
        // refused with the lock_other toast.
        MessageCodec.writeMessage(new RequestLockMessage().setText("Bob"), play.fromOther);
        play.await(() -> "Bob".equals(play.otherSees));
        play.activity.findViewById(R.id.deck_shuffle).performClick();
        assertEquals(play.activity.getString(R.string.lock_other), ShadowToast.getTextOfLatestToast());
        MessageCodec.writeMessage(new ReleaseLockMessage().setText("Bob"), play.fromOther);
        play.await(play.me::isSeated);
        View dialog = open(play, "l1");
        assertEquals("playing", play.game().getText());
        // The revoke is written to the outgoing channel of the server's first player; the open
        // dialog must then hide and lock_expired must show.
        MessageCodec.writeMessage(new RevokeLockMessage().setRevoked(true), play.service.getServer().getPlayers().get(0).getChannels().getOutgoing());
        play.await(() -> dialog.getVisibility() == View.INVISIBLE);
        assertEquals(play.activity.getString(R.string.lock_expired), ShadowToast.getTextOfLatestToast());
        assertEquals("RevokeLock", play.game().getText());
        PanelFragment panel = (PanelFragment) play.activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // refresh on a detached panel has no assertion; the test passes as long as it does not
        // throw.
        play.activity.getSupportFragmentManager().beginTransaction().detach(panel).commitNow();
        panel.refresh();
    }

    private static View open(Play play, String pile) throws Exception {
        List<CardView> cards = play.find(pile).getCards();
        play.tap(play.at(play.table, cards.get(cards.size() - 1).getView()));
        View dialog = play.activity.findViewById(R.id.location_layout);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        return dialog;
    }

    private static void click(View dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    private static int up(List<CardView> cards) {
        int up = 0;
        for (CardView card : cards) if (card.getAttributes().hasFace(CardAttributes.Face.UP)) up++;
        return up;
    }
}
