package app.model;

import app.ads.PointF;
import app.ads.ViewUtilsKt;
import java.util.ArrayList;
import java.util.List;

public final class Location {
	public static final class Tag {
		private Tag() { super(); }

		public Tag(d.o.b.d_2 marker) {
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
	 * Removes n cards one at a time and returns them in removal order. TOP is the list end. n
	 * above the card count throws. n of zero or less returns an empty list.
	 */
	public final List<CardView> takeCards(int n, Location.Place place) {
		d.o.b.f.b(place, "place");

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
					index = ViewUtilsKt.randomInt(new d.q.d_2(0, cards.size()));
					break;
				default:
					throw new d.c_2();
			}
			CardView card = cards.remove(index);
			answer.add(card);
		}

		return answer;
	}

	public final void setSpread(Spread spread) {
		d.o.b.f.b(spread, "<set-?>");
		this.spread = spread;
	}

	private Spread spread;

	public Location(String label, Avatar owner, Visibility visibility, PointF coordinates, Spread spread) {
		super();
		d.o.b.f.b(label, "label");
		d.o.b.f.b(visibility, "visibility");
		d.o.b.f.b(coordinates, "coordinates");
		d.o.b.f.b(spread, "spread");
		this.label = label;
		this.owner = owner;
		this.visibility = visibility;
		this.spread = spread;
		this.cards = new ArrayList<CardView>(0);
		// The point is copied, so later changes to the caller's point do not move this location.
		this.position = new PointF(coordinates.getX(), coordinates.getY());
		this.scale = 1;
	}

	/**
	 * Mask bits 2, 4, 8 and 16 replace owner, visibility, coordinates and spread with defaults.
	 * For example, 24 = 8 + 16 gives a new PointF() and GATHERED.
	 */
	public Location(String label, Avatar owner, Visibility visibility, PointF coordinates, Spread spread, int mask, d.o.b.d_2 marker) {
		this(label, (mask & 2) != 0 ? (Avatar)null : owner, (mask & 4) != 0 ? Visibility.NULL : visibility, (mask & 8) != 0 ? new PointF() : coordinates, (mask & 16) != 0 ? Spread.GATHERED : spread);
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

	public final void insertCard(CardView card, CardAttributes attributes, Place place) {
		d.o.b.f.b(card, "card");
		d.o.b.f.b(attributes, "attributes");
		d.o.b.f.b(place, "place");

		int index = 0;
		switch (place) {
			case TOP:
				// TOP inserts at the list end, matching takeCards.
				index = this.getCardCount();
				break;
			case BOTTOM:
				index = 0;
				break;
			case RANDOM:
				index = ViewUtilsKt.randomInt(new d.q.d_2(0, this.getCardCount()));
				break;
			default:
				throw new d.c_2();
		}
		card.setLocation(this);
		card.setAttributes(attributes);
		cards.add(index, card);
	}

	public final int getCardCount() {
		return cards.size();
	}

	public final Location addCard(Pack.Card card, CardAttributes attributes) {
		d.o.b.f.b(attributes, "attributes");

		// A null card is skipped, and the location is returned for chaining.
		if (card == null) return this;

		CardView cardView = new CardView(this, card, attributes, null, 8, null);
		cards.add(cardView);

		return this;
	}

	public final Location addCards(Iterable<Pack.Card> cards) {
		d.o.b.f.b(cards, "cards");

		for (Pack.Card card : cards)
			if (card != null)
			this.cards.add(new CardView(this, card, null, null, 12, null));

		return this;
	}

	/**
	 * position is a card index, not a list position, and only the first match is removed.
	 * Returning right after the remove keeps the for-each from throwing
	 * ConcurrentModificationException.
	 */
	public final CardView removeCard(int position) {
		for (CardView cv : cards)
		{
			if (cv.getCard().getIndex() == position) {
				cards.remove(cv);
				return cv;
			}
		}
		return null;
	}

	public final Visibility getVisibility() {
		return this.visibility;
	}

	public static Location copy$default(Location location, boolean withCards, int mask, Object unused) {
		// Mask bit 1 forces a copy without new card views.
		return location.copy((mask & 1) != 0 ? false : withCards);
	}


	public final Location copy(boolean withCards) {
		Location answer = new Location(label, owner, visibility, position, spread);
		if (withCards)
		{
			for (CardView cv : cards)
			{
				// New views point at the copy. The false branch shares the original CardView
				// objects, whose location stays the original.
				CardView newCard = new CardView(answer, cv.getCard(), cv.getAttributes(), cv.getSelection());
				newCard.setView(cv.getView());
				answer.cards.add(newCard);
			}
		}
		else {
			answer.cards.addAll(cards);
		}
		// This makes the copy share this location's PointF, overriding the constructor's copy.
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
