/*
 * Runs Robolectric UI tests on a fixed 360×800 dp xxhdpi screen, driven through the Play fixture:
 * deck buttons, a game that starts after its screen opens, the recall dialog and set choice, hand
 * dragging, long-press examining, moving cards between piles and into another player's part, and
 * seat order. Each test builds a Play, acts by performClick or by touch helpers working in screen
 * coordinates, and then awaits the model change, because the game runs on service threads.
 */
package games.f2f.decked.view;

import static org.junit.Assert.*;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.fragment.DeckRecallDialogFragment;
import app.fragment.ExamineCardFragment;
import app.model.Avatar;
import app.model.CardView;
import app.model.Location;
import app.model.ShuffleAction;
import app.protocol.MessageCodec;
import app.protocol.RequestLockMessage;
import app.protocol.SubmitActionMessage;
import games.f2f.decked.activity.GamePlayActivity;
import games.f2f.decked.activity.OrderTableActivity;
import games.f2f.decked.done.R;
import games.f2f.decked.service.PlayerConnection;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xxhdpi")
public class PlayTest {

    @Test
    public void deckDealsItsTopCardToTheTableThenToTheFocusedHandAndForehead() throws Exception {
        Play play = new Play().play();
        View toHand = play.activity.findViewById(R.id.deck_toHand), toHead = play.activity.findViewById(R.id.deck_toHead);
        // The hand and forehead buttons stay disabled until a player is focused.
        assertFalse(toHand.isEnabled() || toHead.isEnabled());
        // 255 is full image alpha, so the avatar and cards start fully opaque.
        assertEquals(255, ((ImageView) play.game().getPlayers().get(0).getAvatarView()).getImageAlpha());
        assertEquals(255, ((ImageView) play.find("l1").getCards().get(0).getView()).getImageAlpha());
        play.activity.findViewById(R.id.deck_toTable).performClick();
        // Dealing to the table moves the deck's top card onto lane l4, which goes from 4 to 5
        // cards while the deck goes from 24 to 23.
        play.await(() -> play.find("l4").getCards().size() == 5 && play.game().findDeck().getCards().size() == 23);
        play.tap(play.at(play.table, play.game().getPlayers().get(0).getAvatarView()));
        // Tapping the dealer's avatar makes seat 0 the target, which enables both buttons.
        assertEquals(0, play.table.getTarget_());
        assertTrue(toHand.isEnabled() && toHead.isEnabled());
        toHand.performClick();
        play.await(() -> play.hand() != null && play.hand().getCards().size() == 1);
        toHead.performClick();
        // With the choreographer paused, the deck count's fade never ends by itself, so its
        // private listener is fetched by reflection and ended by hand.
        ViewPropertyAnimator fade = play.activity.findViewById(R.id.deck_count).animate();
        Field listener = ViewPropertyAnimator.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((Animator.AnimatorListener) listener.get(fade)).onAnimationEnd(new ValueAnimator());
        // The animator clears its listener once the end callback has run.
        assertNull(listener.get(fade));
        // Two more deals, to the hand and to the forehead, take the deck from 23 to 21.
        play.await(() -> play.find("Ann_FOREHEAD") != null && play.game().findDeck().getCards().size() == 21);
    }

    @Test
    public void playOpensBeforeTheGameStartsAndBindsOnceItHas() throws Exception {
        Play play = new Play();
        // The game starts only after a 5-second park, so the activity is set up before any game
        // exists.
        new Thread(() -> {
            LockSupport.parkNanos(5_000_000_000L);
            play.service.startGame();
        }).start();
        GamePlayActivity activity = Robolectric.buildActivity(GamePlayActivity.class).setup().get();
        assertFalse(play.me.isPlaying());
        // The fragment must still bind once the game starts, well within await's 10 seconds.
        play.await(() -> play.me.getRenderer() == activity.getPlayFragment());
    }

    @Test
    public void deckShufflesGathersASetAfterTheRecallDialogAndTakesTheSetChosen() throws Exception {
        Play play = new Play().play();
        Spinner sets = play.activity.findViewById(R.id.setSpinner);
        play.activity.findViewById(R.id.deck_gather).performClick();
        play.idle(20);
        // The recall dialog is tagged with the name of the set selected in the spinner.
        DeckRecallDialogFragment recall = (DeckRecallDialogFragment) play.activity.getSupportFragmentManager().findFragmentByTag(sets.getSelectedItem().toString());
        ((AlertDialog) recall.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming gathers all 52 cards back into the deck and leaves two locations.
        play.await(() -> play.game().getLocations().size() == 2 && play.game().findDeck().getCards().size() == 52);
        play.activity.findViewById(R.id.deck_shuffle).performClick();
        play.await(() -> play.game().getText().equals("Shuffling"));
        play.activity.findViewById(R.id.deck_gather).performClick();
        // A second gather reaches the game text directly, and the first dialog is already gone.
        play.await(() -> play.game().getText().startsWith("Gathering"));
        assertFalse(recall.isAdded());
        // Selecting the jokers set is what starts dealing from it, leaving its 2 cards in the
        // deck.
        for (int i = 0; i < sets.getCount(); i++) if (sets.getItemAtPosition(i).equals("jokers")) sets.setSelection(i);
        play.await(() -> play.game().getText().equals("Dealing from jokers"));
        assertEquals(2, play.game().findDeck().getCards().size());
        // A dialog created fresh and shown under the jokers tag must still confirm and dismiss
        // itself.
        DeckRecallDialogFragment restored = new DeckRecallDialogFragment();
        restored.show(play.activity.getSupportFragmentManager(), "jokers");
        play.idle(20);
        ((AlertDialog) restored.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        play.idle(50);
        assertFalse(restored.isAdded());
    }

    @Test
    public void handReordersAndSelectsByDraggingAndDropsTheSelectedOnTheTable() throws Exception {
        Play play = new Play().play();
        Location held = play.dealToHand(3);
        // The hand view lies in the right panel, so the panel must be fully open before positions
        // are read.
        play.open(R.id.rightPanel_button, R.id.panelRight);
        HandView hand = play.activity.findViewById(R.id.handView);
        CardView below = held.getCards().get(1), top = held.getCards().get(2);
        float[] from = play.at(hand, top.getView()), step = play.at(hand, below.getView());
        // Dragging the top card 1.5 card-steps left puts it half a step past its neighbour; for a
        // top card at x 300 with its neighbour at 260, it ends at 240, and the two swap.
        play.drag(from, new float[]{from[0] - 1.5f * (from[0] - step[0]), from[1]});
        assertSame(top, held.getCards().get(1));
        from = play.at(hand, below.getView());
        // A vertical drag of the same length selects the card instead of moving it, and the other
        // card stays unselected.
        play.drag(from, new float[]{from[0], from[1] - 1.5f * (from[0] - step[0])});
        assertEquals(CardView.Selection.YES, below.getSelection());
        assertEquals(CardView.Selection.NO, top.getSelection());
        // Dragging the selected card out to the table point removes it from the hand and makes it
        // the newest location, visible to everyone.
        play.drag(from, new float[]{540, 300});
        play.await(() -> play.hand().getCards().size() == 2);
        Location dropped = play.game().getLocations().get(play.game().getLocations().size() - 1);
        assertEquals(Location.Visibility.COMMON, dropped.getVisibility());
        assertEquals(below.getCard(), dropped.getCards().get(0).getCard());
    }

    @Test
    public void longPressOnTheHandExaminesItsCardsWithSpinnerStepsAndDoubleTapFlip() throws Exception {
        Play play = new Play().play();
        Location held = play.dealToHand(3);
        play.open(R.id.rightPanel_button, R.id.panelRight);
        float[] top = play.at(play.activity.findViewById(R.id.handView), held.getCards().get(2).getView());
        play.touch(MotionEvent.ACTION_DOWN, top);
        // Holding 800 ms counts as a long press, which opens the examine dialog under the
        // ExamineHandFragment tag.
        play.idle(800);
        play.touch(MotionEvent.ACTION_UP, top);
        ExamineCardFragment examine = (ExamineCardFragment) play.activity.getSupportFragmentManager().findFragmentByTag("ExamineHandFragment");
        ExamineCardView card = examine.examineCardView;
        Spinner labels = examine.getDialog().findViewById(R.id.cardSpinner);
        // The viewer starts at the pressed card, index 2 of three.
        assertEquals(2, card.getIndex());
        for (int i = 0; i < 3; i++) assertEquals(held.getCards().get(i).getCard().getLabel(), labels.getItemAtPosition(i));
        // next wraps from 2 to 0, and two previous steps go 0 → 2 → 1.
        examine.getDialog().findViewById(R.id.next).performClick();
        assertEquals(0, card.getIndex());
        examine.getDialog().findViewById(R.id.previous).performClick();
        examine.getDialog().findViewById(R.id.previous).performClick();
        assertEquals(1, card.getIndex());
        // Picking spinner entry 0 jumps the viewer straight to it.
        labels.setSelection(0);
        play.idle(50);
        assertEquals(0, card.getIndex());
        // side is private, so reflection reads which face is shown.
        Field side = ExamineCardView.class.getDeclaredField("side");
        side.setAccessible(true);
        float[] middle = {card.getX() + card.getWidth() / 2f, card.getY() + card.getHeight() / 2f};
        // Down, up, down inside the timeout counts as a double tap and flips the card to side 1.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN})
            play.touch(examine.getView(), action, middle);
        assertEquals(1, side.getInt(card));
    }

    @Test
    public void cardDraggedOutOfAPileMovesOntoAnotherOrToTheSpotInTheOtherPlayersPart() throws Exception {
        Play play = new Play("Bob").play();
        // Dragging l1's only card onto lane l2 empties and removes l1, and l2 goes from 2 to 3
        // cards.
        play.drag(play.at(play.table, play.find("l1").getCards().get(0).getView()), play.at(play.table, play.find("l2").getCards().get(1).getView()));
        play.await(() -> play.find("l1") == null && play.find("l2").getCards().size() == 3);
        float[] spot = {500, 300};
        // The point (500, 300) falls in the other player's part of the table, so the dropped card
        // makes a new location owned by him.
        play.drag(play.at(play.table, play.find("l3").getCards().get(2).getView()), spot);
        play.await(() -> play.find("l3").getCards().size() == 2);
        Location put = play.game().getLocations().get(play.game().getLocations().size() - 1);
        assertEquals("Bob", put.getOwner().getName());
        float[] shown = play.at(play.table, put.getCards().get(0).getView());
        // The card is centred on the drop point within 2 px on each axis.
        assertEquals(spot[0], shown[0], 2);
        assertEquals(spot[1], shown[1], 2);
        String shownText = play.game().getText();
        // A shuffle sent before the lock is requested is expected to leave the table unchanged;
        // the lock report proves the server has read both messages, and 200 ms more gives any
        // change time to show.
        MessageCodec.writeMessage(new SubmitActionMessage().setPlayerAndAction(new Avatar("Bob"), new ShuffleAction()), play.fromOther);
        MessageCodec.writeMessage(new RequestLockMessage().fromPlayer(new Avatar("Bob")), play.fromOther);
        play.await(() -> "Bob".equals(play.otherSees));
        Thread.sleep(200);
        assertEquals(shownText, play.game().getText());
    }

    @Test
    public void orderViewSwapsTwoPlayersByDraggingAndKeepsTheDealerFirst() throws Exception {
        // The order screen is opened before any game, with two extra players.
        Play play = new Play("Bob", "Cy");
        OrderTableActivity order = Robolectric.buildActivity(OrderTableActivity.class).setup().get();
        // Setting the activity sends touches through the order screen's window.
        play.activity = order;
        play.idle(50);
        OrderTableView view = order.findViewById(R.id.orderTableView);
        List<PlayerConnection> players = play.service.getServer().getPlayers();
        for (PlayerConnection player : players) assertEquals(255, ((ImageView) player.getAvatarView()).getImageAlpha());
        // Dragging the third avatar onto the second swaps the two in the server's player list.
        play.drag(play.at(view, players.get(2).getAvatarView()), play.at(view, players.get(1).getAvatarView()));
        assertEquals(Arrays.asList("Ann", "Cy", "Bob"), names(players));
        // Drags onto or from the dealer's slot at index 0 leave the order unchanged.
        play.drag(play.at(view, players.get(2).getAvatarView()), play.at(view, players.get(0).getAvatarView()));
        play.drag(play.at(view, players.get(0).getAvatarView()), play.at(view, players.get(1).getAvatarView()));
        assertEquals(Arrays.asList("Ann", "Cy", "Bob"), names(players));
    }

    private static List<String> names(List<PlayerConnection> players) {
        List<String> names = new ArrayList<>();
        for (PlayerConnection player : players) names.add(player.getName());
        return names;
    }
}
