/*
 * Holds a game's state: the pack, the players, an ordered list of locations and a status text.
 * That state is built locally for the standard pack's seven lanes, from a received
 * UpdateStateMessage, or by actions that edit the list returned by getLocations. The find methods
 * scan the list in order and return the first match or null, so the labels thePack and theDeck and
 * a player's HAND location act as lookup keys. applyState replaces the whole list, so locations
 * held from before are no longer part of the game.
 */
package app.model;

import app.ads.PointF;
import app.protocol.UpdateStateMessage;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Game {
	private final Pack pack;
	private ArrayList<Avatar> players;

	private ArrayList<Location> locations;

	private String text;

	static {
		new ConstructorTag(null);
	}

	public Game(Pack pack, ArrayList<Avatar> players) {
		super();
		Intrinsics.checkParameterIsNotNull(pack, "pack");
		Intrinsics.checkParameterIsNotNull(players, "players");
		this.pack = pack;
		this.players = players;
		locations = new ArrayList<Location>(0);
		text = "";
	}

	public Game(Pack pack, ArrayList players, int mask, DefaultConstructorMarker marker) {
		// Bit 2 of mask marks an omitted players argument, which then defaults to an empty list.
		this(pack, (mask & 2) != 0 ? new ArrayList(0) : players);
	}

	public final Location findPack() {
		Object found;
		Iterator<Location> iterator = locations.iterator();
		while (true) {
			if (!iterator.hasNext()) {
				found = null;
				break;
			}
			Object element = iterator.next();
			if (Intrinsics.areEqual(((Location) element).getLabel(), "thePack")) {
				found = element;
				break;
			}
		}

		return (Location) found;
	}

	public final Location findDeck() {
		Object found;
		Iterator<Location> iterator = locations.iterator();
		while (true) {
			if (!iterator.hasNext()) {
				found = null;
				break;
			}
			Object element = iterator.next();
			if (Intrinsics.areEqual(((Location) element).getLabel(), "theDeck")) {
				found = element;
				break;
			}
		}

		return (Location) found;
	}

	/**
	 * Matches by owner name, not by object identity, and only among HAND locations. A location
	 * without an owner compares a null name.
	 */
	public final Location findHand(Avatar player) {
		Intrinsics.checkParameterIsNotNull(player, "player");

		Object found;
		Iterator<Location> iterator = locations.iterator();
		while (true) {
			if (!iterator.hasNext()) {
				found = null;
				break;
			}
			Object element = iterator.next();
			Avatar locationOwner = ((Location) element).getOwner();
			String ownerName = locationOwner != null ? locationOwner.getName() : null;
			if (Intrinsics.areEqual(ownerName, player.getName())) {
				if (((Location) element).getVisibility() == Location.Visibility.HAND) {
					found = element;
					break;
				}
			}
		}

		return (Location) found;
	}

	/**
	 * Does nothing unless the pack's file name is StandardPack. A deck must exist after the two
	 * actions run, or this throws a NullPointerException.
	 */
	public final void setUpStandardGame() {
		if (Intrinsics.areEqual(pack.getFileName(), "StandardPack")) {
			new CollectLabelAction("no jokers").apply(this);
			new ShuffleAction().apply(this);

			// Lanes sit one step apart starting at -3 * step, so the seven lanes run from -3 to +3
			// steps around zero.
			float step = pack.getStartX() + pack.getSpacing();
			PointF offset = new PointF(-3 * step, 0);
			Location deck = findDeck();
			if (deck == null) {
				Intrinsics.throwNpe();
				throw null;
			}

			// Seven lanes holding 1..7 cards, each with its top card turned up
			for (int i = 1; i <= 7; i++) {
				// The constructor copies offset's x and y into a new point, so translating offset
				// afterwards moves only the lanes made later.
				Location lane = new Location("l" + i, null, Location.Visibility.COMMON, offset, Location.Spread.SOUTH);
				// TOP removes the deck's last card first, so lane i receives the deck's i top
				// cards, 28 cards over the seven lanes. The last card added, the deepest of those,
				// is turned face up.
				List<CardView> cards = deck.takeCards(i, Location.Place.TOP);

				Iterator<CardView> iterator = cards.iterator();
				while (iterator.hasNext()) {
					CardView card = iterator.next();
					lane.getCards().add(card);
				}
				CardView last = CollectionsKt.last(lane.getCards());
				last.getAttributes().faceUp();
				locations.add(lane);
				offset.translate(step, 0);
			}
		}
	}

	public final void applyState(UpdateStateMessage message, Avatar owner) {
		CardView view;
		Object found;

		Intrinsics.checkParameterIsNotNull(message, "message");
		Intrinsics.checkParameterIsNotNull(owner, "owner");

		ArrayList<Location> locs = new ArrayList<Location>(0);
		for (MoveSnapshot spec : message.getLocations())
		{
			String label = spec.getLabel();

			Iterator<Avatar> playerIterator = players.iterator();
			while (true) {
				if (!playerIterator.hasNext()) {
					found = null;
					break;
				}
				Object element = playerIterator.next();
				if (Intrinsics.areEqual(((Avatar) element).getName(), spec.getOwner())) {
					found = element;
					break;
				}
			}

			// Mask 16 defaults the spread to GATHERED until setSpread applies the spec's spread
			// below. Cards are looked up by list position in the pack.
			Location loc = new Location(label, (Avatar)found, spec.getVisibility(), spec.getCoordinates(), null, 16, null);
			for (MoveStep step : spec.getContents())
			{
				ArrayList<CardView> cards = loc.getCards();
				Pack.Card card = pack.getCards().get(step.getIndex());
				cards.add(new CardView(loc, card, step.getAttributes(), CardView.Selection.NO));
			}

			loc.setSpread(spec.getSpread());

			// The owner's own hand keeps the card order it already has locally
			Avatar locOwner = loc.getOwner();
			if (loc.getVisibility() == Location.Visibility.HAND && Intrinsics.areEqual((locOwner != null ? locOwner.getName() : null), owner.getName())) {
				Location location = findHand(owner);
				if (location != null)
				{
					ArrayList cards = location.getCards();
					// Reversing the old hand and moving each match to index 0 restores the old
					// order. For example, A,B,C reverses to C,B,A, and moving C, then B, then A to
					// the front gives A,B,C followed by cards new to the hand.
					CollectionsKt.reverse(cards);

					for (CardView card : location.getCards())
					{
						Iterator<CardView> viewIterator = loc.getCards().iterator();
						while (true) {
							if (!viewIterator.hasNext()) {
								view = null;
								break;
							}
							Object element = viewIterator.next();
							if ((((CardView) element).getCard().getIndex() == card.getCard().getIndex()) ==
									true) {
								view = (CardView)element;
								break;
							}
						}

						if (view != null)
						{
							loc.getCards().remove(view);
							loc.getCards().add(0, view);
						}
					}
				}
			}

			locs.add(loc);
		}
		this.locations = locs;
		this.text = message.getMessage();
	}

	public final ArrayList<Avatar> getPlayers() {
		return this.players;
	}

	public final void setPlayers(ArrayList<Avatar> players) {
		Intrinsics.checkParameterIsNotNull(players, "<set-?>");
		this.players = players;
	}

	public final ArrayList<Location> getLocations() {
		return this.locations;
	}

	public final void setLocations(ArrayList<Location> locations) {
		Intrinsics.checkParameterIsNotNull(locations, "<set-?>");
		this.locations = locations;
	}

	public final String getText() {
		return this.text;
	}

	public final void setText(String text) {
		Intrinsics.checkParameterIsNotNull(text, "<set-?>");
		this.text = text;
	}

	public final Pack getPack() {
		return this.pack;
	}

	public static final class ConstructorTag {
		private ConstructorTag() { super(); }

		public ConstructorTag(DefaultConstructorMarker marker) {
			this();
		}
	}
}
