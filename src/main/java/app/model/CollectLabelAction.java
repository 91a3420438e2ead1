/*
 * Fills the deck with the cards picked by a label. The label first names an index group in the
 * pack; failing that, it must equal one card's label, which gives a single index. When any index
 * is found, the deck's cards go back to the pack location, the deck is emptied, and each indexed
 * card moves from the pack to the deck face down and pointing north, in index order.
 */
package app.model;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class CollectLabelAction extends GameAction {

    private final String label;

    public CollectLabelAction(String label) {
        super();
        this.label = label;
    }

    public final String getLabel() {
        return this.label;
    }

    @Override
    public void apply(Game game) {
        List<Integer> indexes = new ArrayList<>();
        // With StandardPack, "hearts" takes the group branch, while "ace_of_hearts" has no group
        // and is found by the card scan.
        if (game.getPack().getCardIndexes() == null || !game.getPack().getCardIndexes().containsKey(this.label)) {
            // No index group for this label: look for a single card with that name
            Pack.Card match = null;
            for (Pack.Card card : game.getPack().getCards()) {
                if (Intrinsics.areEqual(card.getLabel(), this.label)) {
                    match = card;
                    break;
                }
            }
            if (match != null) {
                indexes.add(Integer.valueOf(match.getIndex()));
            }
        } else {
            int[] intArray = game.getPack().getCardIndexes().get(this.label);
            if (intArray == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            indexes.addAll(ArraysKt.asList(intArray));
        }
        // An unknown label changes nothing, and no deck is created.
        if (indexes.size() != 0) {
            Location packLocation = game.findPack();
            // A game without a pack location fails here with a NullPointerException.
            if (packLocation == null) {
                Intrinsics.throwNpe();
                throw null;
            } else {
                Location deckLocation = game.findDeck();
                // A missing deck is created under the name theDeck and added to the game's
                // locations.
                if (deckLocation == null) {
                    deckLocation = new Location("theDeck", null, Location.Visibility.DECK, null, null, 24, null);
                    game.getLocations().add(deckLocation);
                }
                // Returning the old deck first means each collect starts from a full pack, so the
                // deck never keeps cards from an earlier label.
                packLocation.getCards().addAll(deckLocation.getCards());
                deckLocation.getCards().clear();
                for (Number index : indexes) {
                    CardView card = packLocation.removeCard(index.intValue());
                    deckLocation.addCard(card != null ? card.getCard() : null,
                            new CardAttributes(CardAttributes.Face.DOWN, CardAttributes.Spin.NORTH));
                }
            }
        }
    }
}
