/*
 * Shuffles the deck's card list in place with Collections.shuffle and its default random source; a
 * game with no deck fails with a NullPointerException.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collections;

public final class ShuffleAction extends GameAction {

    public ShuffleAction() {
    }

    @Override
    public void apply(Game game) {
        Location deck = game.findDeck();
        ArrayList<CardView> cards = deck != null ? deck.getCards() : null;
        if (cards != null) {
            Collections.shuffle(cards);
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }
}
