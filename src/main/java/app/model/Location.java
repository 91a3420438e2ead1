/*
 * Models a place on the table holding an ordered list of card views, where the end of the list is
 * the top and index 0 the bottom. Cards enter through addCard, addCards or insertCard and leave
 * through takeCards or removeCard. copy makes a new location holding either fresh views or the
 * same view objects. Each location also carries a label, an optional owner, a visibility, a spread
 * and a position, used by the game's lookups and layout.
 */
package app.model;

import app.ads.PointF;
import app.ads.ViewUtilsKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

import java.util.ArrayList;
import java.util.List;

public final class Location {
	public static final class Tag {
		private Tag() { super(); }

		public Tag(DefaultConstructorMarker marker) {
			this();
		}
	}

	static {
		new Tag(null);
	}

	private final Avatar owner;
	private Visibility visibility;

	private ArrayList<CardView> cards;

	public final ArrayList<CardView> getCards() {
		return cards;
	}

	/**
	 * Removes cards one at a time from the chosen end, so TOP yields the topmost card first.
	 * Asking for more cards than the location holds throws IndexOutOfBoundsException once the list
	 * is empty. An n of zero or less returns an empty list.
	 */
	public final List<CardView> takeCards(int n, Location.Place place) {
		Intrinsics.checkParameterIsNotNull(place, "place");

		List<CardView> answer = new ArrayList<CardView>();
		while (answer.size() < n)
		{
			int index = 0;
			switch (place) {
				case TOP:
					index = cards.size() - 1;
					break;
				case BOTTOM:
					index = 0;
					break;
				case RANDOM:
					index = ViewUtilsKt.randomInt(new IntRange(0, cards.size()));
					break;
				default:
					throw new NoWhenBranchMatchedException();
			}
			CardView card = cards.remove(index);
			answer.add(card);
		}

		return answer;
	}

	public final void setSpread(Spread spread) {
		Intrinsics.checkParameterIsNotNull(spread, "<set-?>");
		this.spread = spread;
	}

	private Spread spread;

	public Location(String label, Avatar owner, Visibility visibility, PointF coordinates, Spread spread) {
		super();
		Intrinsics.checkParameterIsNotNull(label, "label");
		Intrinsics.checkParameterIsNotNull(visibility, "visibility");
		Intrinsics.checkParameterIsNotNull(coordinates, "coordinates");
		Intrinsics.checkParameterIsNotNull(spread, "spread");
		this.label = label;
		this.owner = owner;
		this.visibility = visibility;
		this.spread = spread;
		this.cards = new ArrayList<CardView>(0);
		this.position = new PointF(coordinates.getX(), coordinates.getY());
		this.scale = 1;
	}

	public Location(String label) {
		this(label, null, Visibility.NULL, new PointF(), Spread.GATHERED);
	}

	/**
	 * Each mask bit swaps one argument for a default: 2 sets the owner to null, 4 the visibility
	 * to NULL, 8 the coordinates to a new PointF and 16 the spread to GATHERED. Mask 24 therefore
	 * keeps label, owner and visibility.
	 */
	public Location(String label, Avatar owner, Visibility visibility, PointF coordinates, Spread spread, int mask, DefaultConstructorMarker marker) {
		this(label, (mask & 2) != 0 ? null : owner, (mask & 4) != 0 ? Visibility.NULL : visibility, (mask & 8) != 0 ? new PointF() : coordinates, (mask & 16) != 0 ? Spread.GATHERED : spread);
	}

	private String label;

	public final String getLabel() {
		return label;
	}

	private float scale;

	private PointF position;

	private float spacing;

	public final Avatar getOwner() {
		return owner;
	}

	public final Spread getSpread() {
		return spread;
	}

	public final PointF getPosition() {
		return position;
	}

	/**
	 * TOP inserts at the card count, which appends at the end, and BOTTOM inserts at 0. The view
	 * is re-pointed to this location and given the new attributes before insertion.
	 */
	public final void insertCard(CardView card, CardAttributes attributes, Place place) {
		Intrinsics.checkParameterIsNotNull(card, "card");
		Intrinsics.checkParameterIsNotNull(attributes, "attributes");
		Intrinsics.checkParameterIsNotNull(place, "place");

		int index = 0;
		switch (place) {
			case TOP:
				index = this.getCardCount();
				break;
			case BOTTOM:
				index = 0;
				break;
			case RANDOM:
				index = ViewUtilsKt.randomInt(new IntRange(0, this.getCardCount()));
				break;
			default:
				throw new NoWhenBranchMatchedException();
		}
		card.setLocation(this);
		card.setAttributes(attributes);
		cards.add(index, card);
	}

	public final int getCardCount() {
		return cards.size();
	}

	/**
	 * A null card is skipped and the location returned unchanged; MoveToDeckAction passes null
	 * here when removeCard finds nothing.
	 */
	public final Location addCard(Pack.Card card, CardAttributes attributes) {
		Intrinsics.checkParameterIsNotNull(attributes, "attributes");

		if (card == null) return this;

		CardView cardView = new CardView(this, card, attributes, CardView.Selection.NO);
		cards.add(cardView);

		return this;
	}

	/**
	 * Every card is added as a new view, face down and spun NORTH, whatever attributes it had
	 * before; null entries are skipped.
	 */
	public final Location addCards(Iterable<Pack.Card> cards) {
		Intrinsics.checkParameterIsNotNull(cards, "cards");

		for (Pack.Card card : cards)
			if (card != null)
			this.cards.add(new CardView(this, card, new CardAttributes(CardAttributes.Face.DOWN, CardAttributes.Spin.NORTH), CardView.Selection.NO));

		return this;
	}

	/**
	 * index is a card index, not a list position, and only the first match is removed.
	 * Returning right after the remove keeps the for-each from throwing
	 * ConcurrentModificationException.
	 */
	public final CardView removeCard(int index) {
		for (CardView cv : cards)
		{
			if (cv.getCard().getIndex() == index) {
				cards.remove(cv);
				return cv;
			}
		}
		return null;
	}

	public final Visibility getVisibility() {
		return this.visibility;
	}

	/**
	 * Bit 1 of mask marks an omitted withCards, which then defaults to false.
	 */
	public static Location copy$default(Location location, boolean withCards, int mask, Object unused) {
		return location.copy((mask & 1) != 0 ? false : withCards);
	}


	/**
	 * With withCards the copy gets new views that point to the copy and keep each card's
	 * attributes, selection and view. Without it, both lists share the same view objects. position
	 * is set to the same PointF object, so moving one location's point moves the other's.
	 */
	public final Location copy(boolean withCards) {
		Location answer = new Location(label, owner, visibility, position, spread);
		if (withCards)
		{
			for (CardView cv : cards)
			{
				CardView newCard = new CardView(answer, cv.getCard(), cv.getAttributes(), cv.getSelection());
				newCard.setView(cv.getView());
				answer.cards.add(newCard);
			}
		}
		else {
			answer.cards.addAll(cards);
		}
		answer.position = position;
		answer.scale = scale;
		answer.spacing = spacing;
		return answer;
	}

	public static enum Place {
		TOP, BOTTOM, RANDOM
	}

	public static enum Visibility {
		NULL, PACK, DECK, COMMON, FOREHEAD, HAND, LAST
	}

	public static enum Spread {
		GATHERED, NORTH, SOUTH, EAST, WEST
	}

}
