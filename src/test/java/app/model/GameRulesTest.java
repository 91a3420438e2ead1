/*
 * Robolectric tests of the game model: the standard deal, the deck actions, a move onto a new
 * table pile and its replay into another game, how a player's own hand keeps its order, and taking
 * cards from a pile. newGame builds a one-player game whose single location, thePack, holds every
 * card of the pack.
 */
package app.model;

import static org.junit.Assert.*;

import app.ads.PointF;
import app.protocol.UpdateStateMessage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    private final Avatar ann = new Avatar("Ann");

    private Game newGame(Pack pack) {
        Game game = new Game(pack, new ArrayList<>(Arrays.asList(ann)));
        game.getLocations().add(new Location("thePack", null, Location.Visibility.PACK, new PointF(), Location.Spread.GATHERED));
        game.getLocations().get(0).addCards(pack.getCards());
        return game;
    }

    private static List<Integer> indexes(Location location) {
        return ids(location.getCards());
    }

    private static List<Integer> ids(List<CardView> cards) {
        return cards.stream().map(c -> c.getCard().getIndex()).collect(Collectors.toList());
    }

    private static Location find(Game game, String label) {
        // Returns null when no location has the label.
        return game.getLocations().stream().filter(l -> l.getLabel().equals(label)).findFirst().orElse(null);
    }

    @Test
    public void standardGameDealsSevenLanesTopCardUp() {
        Game game = newGame(new StandardPack());
        game.setUpStandardGame();
        // Indexes 0 and 1 stay in the pack and the other 52 are dealt: 1 + 2 + ... + 7 = 28 into
        // lanes l1 to l7 and 24 into the deck.
        assertEquals(Arrays.asList(0, 1), indexes(game.findPack()));
        assertEquals(52 - 28, game.findDeck().getCardCount());
        for (int i = 1; i <= 7; i++) {
            List<CardView> lane = find(game, "l" + i).getCards();
            assertEquals(i, lane.size());
            // Only the last card of each lane, its top, is face up.
            for (int j = 0; j < i; j++)
                assertEquals(j == i - 1, lane.get(j).getAttributes().hasFace(CardAttributes.Face.UP));
        }
        assertEquals(52, game.getLocations().stream().filter(l -> l != game.findPack()).mapToInt(Location::getCardCount).sum());
        // From l1 to l7 the lanes are six equal steps of 225 + 50 apart.
        assertEquals(find(game, "l1").getPosition().getX() + 6 * (225 + 50), find(game, "l7").getPosition().getX(), 0.01f);
        new MoveToDeckAction("no jokers").apply(game);
        // Moving to the deck removes every emptied lane, leaving only the pack and the deck.
        assertEquals(Arrays.asList("thePack", "theDeck"), game.getLocations().stream().map(Location::getLabel).collect(Collectors.toList()));
        assertEquals(52, game.findDeck().getCardCount());
    }

    @Test
    public void deckActionsGatherFillAndDeal() throws Exception {
        Game game = newGame(Pack.PARSER.parse(PackTest.manifest()));
        new DealAction("deck without jokers").apply(game);
        assertEquals("thePack", game.getLocations().get(0).getLabel());
        assertEquals(Arrays.asList(0, 1), indexes(game.getLocations().get(0)));
        assertEquals(52, game.getLocations().get(1).getCardCount());
        assertSame(game.getLocations().get(1), game.findDeck());

        // Collecting a label leaves only the matching cards in the deck: 13 hearts, the first with
        // index 15, then only the ace of spades with index 2.
        new CollectLabelAction("hearts").apply(game);
        assertEquals(13, game.findDeck().getCardCount());
        assertEquals(15, (int) indexes(game.findDeck()).get(0));
        new CollectLabelAction("ace_of_spades").apply(game);
        assertEquals(Arrays.asList(2), indexes(game.findDeck()));

        new CollectAction().apply(game);
        assertEquals(1, game.getLocations().size());
        // A full collect leaves one location holding all 54 distinct cards.
        assertEquals(54, new HashSet<>(indexes(game.getLocations().get(0))).size());
    }

    @Test
    public void moveOntoANewTablePileByPositionAndStateReplays() {
        Game game = newGame(new StandardPack());
        game.setUpStandardGame();
        CardView top = find(game, "l7").getCards().get(6);
        CardView one = find(game, "l1").getCards().get(0);
        Move move = new Move();
        move.setSource(find(game, "l1"));
        move.getSteps().add(new MoveStep(one));
        move.setVisibility(Location.Visibility.COMMON);
        move.getCoordinates().setLocation(5f, 5f);
        move.setSpread(Location.Spread.EAST);
        // The clone must survive a reset of the original: its steps are a separate list, and its
        // coordinates stay (5, 5).
        Move sent = (Move) move.clone();
        move.reset();
        assertNotSame(move.getSteps(), sent.getSteps());
        assertEquals(new PointF(5f, 5f), sent.getCoordinates());
        sent.apply(game);
        // l1 held one card, so moving it empties l1 and the pile is removed.
        assertNull(find(game, "l1"));
        // The new pile is labelled from the PointF's toString, giving table_PointF(x=5.0, y=5.0).
        Location pile = find(game, "table_" + new PointF(5f, 5f));
        assertEquals(Arrays.asList(one.getCard().getIndex()), indexes(pile));
        assertEquals(Location.Spread.EAST, pile.getSpread());

        Move onto = new Move();
        onto.setSource(find(game, "l7"));
        onto.getSteps().add(new MoveStep(top.getCard().getIndex(), new CardAttributes().spinEast()));
        onto.setVisibility(Location.Visibility.COMMON);
        onto.getCoordinates().setLocation(5f, 5f);
        onto.setAlignment(Location.Place.BOTTOM);
        onto.apply(game);
        // BOTTOM alignment puts the added card at index 0 of the pile, spun east as its step
        // asked.
        assertEquals(top.getCard().getIndex(), (int) indexes(pile).get(0));
        assertEquals("UE", pile.getCards().get(0).getAttributes().toString());
        assertEquals(6, find(game, "l7").getCardCount());

        Game copy = new Game(game.getPack(), game.getPlayers());
        // Applying the locations as state to a fresh game must reproduce each pile's cards, spread
        // and bottom-card attributes.
        copy.applyState(new UpdateStateMessage().setMessageAndLocations("moved", game.getLocations()), ann);
        assertEquals("moved", copy.getText());
        assertEquals(game.getLocations().size(), copy.getLocations().size());
        for (Location location : game.getLocations()) {
            Location replayed = find(copy, location.getLabel());
            assertEquals(indexes(location), indexes(replayed));
            assertEquals(location.getSpread(), replayed.getSpread());
            assertEquals(location.getCards().get(0).getAttributes(), replayed.getCards().get(0).getAttributes());
        }
    }

    @Test
    public void ownHandKeepsItsLocalOrderOnApplyState() {
        Pack pack = new StandardPack();
        Game game = new Game(pack, new ArrayList<>(Arrays.asList(ann)));
        Location local = new Location("Ann_HAND", ann, Location.Visibility.HAND, new PointF(), Location.Spread.EAST);
        local.addCards(Arrays.asList(pack.getCard(9), pack.getCard(4)));
        game.getLocations().add(local);
        Location sent = new Location("Ann_HAND", ann, Location.Visibility.HAND, new PointF(), Location.Spread.EAST);
        sent.addCards(Arrays.asList(pack.getCard(4), pack.getCard(7), pack.getCard(9)));
        game.applyState(new UpdateStateMessage().setMessageAndLocations("", Arrays.asList(sent)), ann);
        // Cards already in the local hand keep their order and new ones are appended: local [9, 4]
        // and sent [4, 7, 9] give [9, 4, 7].
        assertEquals(Arrays.asList(9, 4, 7), indexes(game.findHand(ann)));
    }

    @Test
    public void takeCardsFromTopBottomAndRandom() {
        Location pile = new Location("p").addCards(new StandardPack().getCards());
        // The top is the end of the list, so the 54-card pack gives 53 then 52, and the bottom
        // gives 0.
        assertEquals(Arrays.asList(53, 52), ids(pile.takeCards(2, Location.Place.TOP)));
        assertEquals(Arrays.asList(0), ids(pile.takeCards(1, Location.Place.BOTTOM)));
        List<Integer> rest = ids(pile.takeCards(51, Location.Place.RANDOM));
        assertEquals(0, pile.getCardCount());
        assertEquals(51, new HashSet<>(rest).size());
        // The remaining 51 come out once each, without the three already taken.
        assertFalse(rest.contains(0) || rest.contains(52));
    }
}
