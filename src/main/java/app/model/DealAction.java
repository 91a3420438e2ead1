/*
 * Lays out a game from a named layout in the pack. The method string selects a list of location
 * specs, and each spec becomes a location with its owner matched to a player by name and its
 * listed cards. Cards no spec places go face down into a pack location. The final order is the
 * pack location at index 0, the deck at index 1, then the specs' locations in spec order. When the
 * pack has no layout for the method, the game is left unchanged.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DealAction extends GameAction {
    /**
     * Key into the pack's layout map that selects which layout apply deals.
     */
    private final String method;

    public DealAction(String method) {
        super();
        Intrinsics.checkParameterIsNotNull(method, "method");
        this.method = method;
    }

    public final String getMethod() {
        return this.method;
    }

    @Override
    public void apply(Game game) {
        Intrinsics.checkParameterIsNotNull(game, "game");
        Pack pack = game.getPack();
        Map<String, List<MoveSnapshot>> layouts = pack.getLocations();
        if (layouts != null && layouts.containsKey(this.method)) {
            game.getLocations().clear();
            // Card indexes placed by the specs; a linear contains check later keeps them out of
            // the pack location.
            List<Integer> dealt = new ArrayList<>();
            Map<String, List<MoveSnapshot>> layouts2 = pack.getLocations();
            Iterable<MoveSnapshot> specs = layouts2 != null ? layouts2.get(this.method) : null;
            if (specs == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            for (MoveSnapshot spec : specs) {
                String label = spec.getLabel();
                Object found;
                Iterator<Avatar> playerIterator = game.getPlayers().iterator();
                while (true) {
                    if (!playerIterator.hasNext()) {
                        found = null;
                        break;
                    }
                    Object element = playerIterator.next();
                    // The owner stays null when no player has the spec's owner name.
                    if (Intrinsics.areEqual(((Avatar) element).getName(), spec.getOwner())) {
                        found = element;
                        break;
                    }
                }
                Location location = new Location(label, (Avatar) found, spec.getVisibility(), spec.getCoordinates(), spec.getSpread());
                for (MoveStep step : spec.getContents()) {
                    Pack.Card card = pack.getCard(step.getIndex());
                    // addCard skips a null card, but its index is still recorded as dealt.
                    location.addCard(card, step.getAttributes());
                    dealt.add(Integer.valueOf(step.getIndex()));
                }
                game.getLocations().add(location);
            }
            ArrayList<Location> gameLocations = game.getLocations();
            // Mask 24 sets bits 8 and 16, so the coordinates default to a new PointF and the
            // spread to GATHERED.
            Location packLocation = new Location("thePack", null, Location.Visibility.PACK, null, null, 24, null);
            // Cards not dealt anywhere stay in the pack
            Collection<Pack.Card> remaining = new ArrayList<>();
            for (Object item : pack.getCards()) {
                Pack.Card card = (Pack.Card) item;
                if (!dealt.contains(Integer.valueOf(card.getIndex()))) {
                    remaining.add(card);
                }
            }
            packLocation.addCards(remaining);
            gameLocations.add(0, packLocation);
            // The list now holds only the pack and the specs' locations, so a deck is found only
            // when a spec is labelled theDeck. Such a deck is moved to index 1 and its cards are
            // shuffled in place.
            Location deck = game.findDeck();
            if (deck == null) {
                deck = new Location("theDeck", null, Location.Visibility.DECK, null, null, 24, null);
            } else {
                game.getLocations().remove(deck);
                Collections.shuffle(deck.getCards());
            }
            game.getLocations().add(1, deck);
        }
    }
}
