/*
 * Merges every location into the first one. The first location is taken off the list, and each
 * later location's cards are appended to it as new face-down views, losing their old attributes.
 * The list is then reset to hold only that location. An empty locations list makes remove(0) throw
 * IndexOutOfBoundsException.
 */
package app.model;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class CollectAction extends GameAction {
    @Override
    public void apply(Game game) {
        Intrinsics.checkParameterIsNotNull(game, "game");
        Object removeAt = game.getLocations().remove(0);
        Intrinsics.checkExpressionValueIsNotNull(removeAt, "game.locations.removeAt(0)");
        Location firstLocation = (Location) removeAt;

        // Gather the cards of every other location into the first one
        for (Iterator<Location> it = game.getLocations().iterator(); it.hasNext(); ) {
            Iterable<CardView> cards = it.next().getCards();
            Collection<Pack.Card> collected = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(cards, 10));
            for (CardView view : cards) {
                collected.add(view.getCard());
            }
            firstLocation.addCards(collected);
        }
        game.getLocations().clear();
        game.getLocations().add(firstLocation);
    }
}
