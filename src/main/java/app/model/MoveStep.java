/*
 * Pairs a card index with the attributes to apply when that card is placed; Move.apply removes by
 * the index and inserts with the attributes.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

/**
 * Represents a step in a move or subset of cards
 */
public final class MoveStep {
    /**
     * A card identifier, matched against getCard().getIndex() in Move.verifyMoves.
     */
    private int index;
    private CardAttributes attributes;

    public MoveStep(int index, CardAttributes attributes) {
       Intrinsics.checkParameterIsNotNull(attributes, "attributes");
       this.index = index;
       this.attributes = attributes;
    }

    /**
     * Null-checks card before the this(...) call dereferences it.
     */
    private static CardView checkedCard(CardView card) {
       Intrinsics.checkParameterIsNotNull(card, "card");
       return card;
    }

	public final CardAttributes getAttributes() {
		return this.attributes;
	}

	public final void setAttributes(CardAttributes attributes) {
		Intrinsics.checkParameterIsNotNull(attributes, "<set-?>");
		this.attributes = attributes;
	}

	public final int getIndex() {
		return this.index;
	}
	
	public MoveStep(CardView card) {
	      // Passes the result of copy(...) with the card's current face and spin, rather than the
	      // card's own attributes reference.
	      this(checkedCard(card).getCard().getIndex(), card.getAttributes().copy(card.getAttributes().getFace(), card.getAttributes().getSpin()));
	   }

 }
