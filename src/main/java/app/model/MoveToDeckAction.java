/*
 * Moves the cards named by a label into the deck. The label selects card indexes, and each
 * matching card is removed from the other locations and added to the deck face down. Locations
 * left without cards are then dropped from the game. If no index is found, nothing changes.
 */
package app.model;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public final class MoveToDeckAction extends GameAction
{
    private final String label;

    public MoveToDeckAction(String label) {
        super();
        Intrinsics.checkParameterIsNotNull(label, "label");
        this.label = label;
    }

    public final String getLabel() {
        return this.label;
    }

    @Override
    public void apply(Game game) {
        Intrinsics.checkParameterIsNotNull(game, "game");

        ArrayList list = new ArrayList();

        // Indexes come from the pack's index list for the label, else from the card bearing the label
        collect: {
            Map<String, int[]> map;
            if (game.getPack().getCardIndexes() != null) {
                map = game.getPack().getCardIndexes();
                if (map == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                // A map entry for the label takes priority, and only its index array is used then.
                if (map.containsKey(this.label)) {
                    map = game.getPack().getCardIndexes();
                    if (map == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    int[] indexes = map.get(this.label);
                    if (indexes == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    list.addAll(ArraysKt.asList(indexes));
                    break collect;
                }
            }
            Object found;
            Iterator cardIterator = game.getPack().getCards().iterator();
            while (true) {
                if (!cardIterator.hasNext()) {
                    found = null;
                    break;
                }
                Object element = cardIterator.next();
                Pack.Card candidate = (Pack.Card) element;
                if (Intrinsics.areEqual(candidate.getLabel(), this.label))
                {
                    found = element;
                    break;
                }
            }

            // Without a map entry, only the first pack card whose label equals this one is used,
            // giving at most one index.
            Pack.Card card = (Pack.Card) found;
            if (card != null) {
                list.add(Integer.valueOf(card.getIndex()));
            }
        }

        if (list.size() == 0) return;

        // A missing deck is created with mask 24 defaults and appended at the end of the
        // locations.
        Location deck = game.findDeck();
        if (deck == null) {
            deck = new Location("theDeck", null, Location.Visibility.DECK, null, null, 24, null);
            game.getLocations().add(deck);
        }

        Iterator indexIterator = list.iterator();
        while (indexIterator.hasNext()) {
            int index = ((Number) indexIterator.next()).intValue();
            for (Location location : game.getLocations()) {
                if (!Intrinsics.areEqual(location, deck)) {
                    // removeCard takes only the first view with this card index in each location.
                    // When nothing matches, addCard gets null and adds nothing.
                    CardView removed = location.removeCard(index);
                    deck.addCard(removed != null ? removed.getCard() : null, new CardAttributes(CardAttributes.Face.DOWN, CardAttributes.Spin.NORTH));
                }
            }
        }

        // Drop the locations left without cards
        ArrayList<Location> nonEmpty = new ArrayList<>();
        // Example: for indexes 3 and 7, a hand holding only card 3 ends empty and is dropped,
        // while a lane holding 7 and 9 keeps card 9. A newly created deck that received nothing is
        // dropped too.
        for (Location location : game.getLocations()) {
            if (location.getCards().size() != 0) {
                nonEmpty.add(location);
            }
        }

        game.setLocations(nonEmpty);
    }
}
