/*
 * Records one action at the table and replays it against a Game. Callers fill in a source
 * location, an ordered list of steps (a card index plus its attributes) and destination settings,
 * which are either an explicit target or an owner, visibility and coordinates, along with
 * alignment and spread. apply finds the source by label and checks that every step's card is
 * present before anything moves. It then resolves or creates the destination, moves the cards in
 * step order, updates the spread, and may drop an emptied source. reset and clear let one instance
 * be reused, while clone and copyFrom duplicate its settings.
 */
package app.model;

import android.util.Log;

import app.ads.PointF;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Represents a single user action at the main table level, and all of the settings
 * necessary to recreate it
 */
public final class Move extends GameAction
{
	
	/**
	 * Matched against game locations by label only in apply, so it may be a different object from
	 * the one actually modified.
	 */
	private Location source;

	public final Location getSource() {
		return source;
	}

	public final void setSource(Location source) {
		this.source = source;
	}

	/** Collects the steps that have been taken thus far */
	   private ArrayList<MoveStep> steps;
	/** Indicates the specific collection to which the move goes */
	private Location target;

	public final Location getTarget() {
		return target;
	}

	public final void setTarget(Location target) {
		this.target = target;
	}

	/** Indicates the owner of the destination */
	private Avatar zone;

	public final Avatar getZone() {
		return this.zone;
	}

	public final void setZone(Avatar zone) {
		this.zone = zone;
	}

	/** Indicates the selected visibility */
	private Location.Visibility visibility;

	public final Location.Visibility getVisibility() {
		return this.visibility;
	}

	public final void setVisibility(Location.Visibility visibility) {
		// Must be non-null because apply switches on it and describe calls name() on it.
		Intrinsics.checkParameterIsNotNull(visibility, "<set-?>");
		this.visibility = visibility;
	}

	/** Indicates the selected coordinates of the move */
	private PointF coordinates;

	public final PointF getCoordinates() {
		return this.coordinates;
	}
	
	/** Indicates the selected alignment of the move */
	private Location.Place alignment;

	public final Location.Place getAlignment() {
		return this.alignment;
	}
	
	public final void setAlignment(Location.Place alignment) {
		// Must be non-null because every card inserted by apply is placed with this alignment.
		Intrinsics.checkParameterIsNotNull(alignment, "<set-?>");
		this.alignment = alignment;
	}
	
	/** Indicates the selected spread of the move */
	private Location.Spread spread;
	
	public final Location.Spread getSpread() {
		return this.spread;
	}

	public final void setSpread(Location.Spread spread) {
		this.spread = spread;
	}

	/**
	 * Retrieves the number of cards in the move sequence
	 */
	public final int stepCount() {
	      // One step per card moved, so this is also the number of cards apply will transfer.
	      return this.steps.size();
	}

	   /**
	    * Called when the move is complete.  Executes the move
	    */
	   @Override
	   public void apply(Game game) {
	      Intrinsics.checkParameterIsNotNull(game, "game");
	      Log.w("Move.perform", this.describe());
	      // With no source or no steps, apply does nothing at all and throws nothing.
	      if(this.source != null && this.stepCount() != 0) {
	         // Handles only the first location whose label equals the source's label; the loop
	         // body always returns, so falling out of the loop means no label matched.
	         for (Location source : game.getLocations()) {
	            Location expected = this.source;
	            if (expected == null) {
	               Intrinsics.throwNpe();
	               throw null;
	            }
	            if (!Intrinsics.areEqual(source.getLabel(), expected.getLabel())) {
	               continue;
	            }

	            // Runs before any card is removed, so a missing card throws Error while every
	            // location is still unchanged.
	            this.verifyMoves(source, this.steps);

	            // Either the explicit target, or a location matching owner, visibility and position
	            Location target = null;
	            Iterator<Location> candidates = game.getLocations().iterator();
	            while (candidates.hasNext()) {
	               Location candidate = candidates.next();
	               boolean matches;
	               // An explicit target is matched by label alone. Otherwise owner names,
	               // visibility and coordinates must all be equal, and a null zone matches only a
	               // location whose owner or owner name is null.
	               if (this.target != null) {
	                  matches = Intrinsics.areEqual(this.target != null?this.target.getLabel():null, candidate.getLabel());
	               } else {
	                  Avatar owner = candidate.getOwner();
	                  String ownerName = owner != null?owner.getName():null;
	                  Avatar zone = this.zone;
	                  matches = Intrinsics.areEqual(ownerName, zone != null?zone.getName():null)
	                        && candidate.getVisibility() == this.visibility
	                        && Intrinsics.areEqual(candidate.getPosition(), this.coordinates);
	               }
	               if (matches) {
	                  target = candidate;
	                  break;
	               }
	            }

	            // If nothing matches, a new location is built and added to the game, so a later
	            // move with the same settings finds it. For example, zone "north" with HAND gives
	            // "north_HAND", no zone with FOREHEAD gives "table_FOREHEAD", and COMMON appends
	            // "_" plus the coordinates' string form.
	            if (target == null) {
	               StringBuilder newLabel = new StringBuilder();
	               Avatar zone = this.zone;
	               String ownerName;
	               if (zone == null || (ownerName = zone.getName()) == null) {
	                  ownerName = "table";
	               }
	               newLabel.append(ownerName);
	               String suffix;
	               switch (this.visibility) {
	                  case HAND:
	                     suffix = "_HAND";
	                     break;
	                  case FOREHEAD:
	                     suffix = "_FOREHEAD";
	                     break;
	                  case COMMON:
	                     suffix = "_" + this.coordinates;
	                     break;
	                  default:
	                     suffix = "";
	                     break;
	               }
	               target = new Location(newLabel.append(suffix).toString(), this.zone, this.visibility, this.coordinates, null, 16, null);
	               game.getLocations().add(target);
	            }

	            // Steps are taken in list order. Each index is a card identifier, since
	            // verifyMoves compares it to getCard().getIndex().
	            for (MoveStep step : this.steps) {
	               CardView card = source.removeCard(step.getIndex());
	               if (card == null) {
	                  Log.e("Move.perform", "Why is this missing? " + step.getIndex() + " from " + source.getLabel());
	               }
	               // If a card is still missing after verification, it is logged and a
	               // NullPointerException is thrown; cards from earlier steps stay in the target.
	               if (card == null) {
	                  Intrinsics.throwNpe();
	                  throw null;
	               }
	               target.insertCard(card, step.getAttributes(), this.alignment);
	            }

	            Location.Spread spread = this.spread;
	            // A null spread leaves the target's current spread in place.
	            target.setSpread(spread == null?target.getSpread():spread);
	            // An emptied source is removed unless it is a hand or is labelled "thePack" or
	            // "theDeck". The return that follows means the iterator is never advanced after
	            // the removal.
	            if(source.getCardCount() == 0 && source.getVisibility() != Location.Visibility.HAND && !ArraysKt.contains(new String[]{"thePack", "theDeck"}, source.getLabel())) {
	               game.getLocations().remove(source);
	            }

	            return;
	         }
	         throw new NoSuchElementException("Collection contains no element matching the predicate.");
	      }
	}

	/**
	 * Verifies that the move is valid given the source tableau
	 */
	private final void verifyMoves(Location source, List<MoveStep> steps) {
	      // The source's card indices are rebuilt for each step, which costs cards × steps, and
	      // verification stops at the first missing index.
	      for (MoveStep step : steps) {
	         Iterable<CardView> cards = source.getCards();
	         // Pre-sizes the list to the collection's size, or to 10 when the iterable is not a
	         // Collection.
	         ArrayList<Integer> indices = new ArrayList<Integer>(CollectionsKt.collectionSizeOrDefault(cards, 10));
	         for (CardView card : cards) {
	            indices.add(card.getCard().getIndex());
	         }

	         if(!indices.contains(step.getIndex())) {
	            // Before throwing, logs every card's label under the source label as the tag,
	            // which shows what was actually there.
	            for (CardView card : source.getCards()) {
	               Log.i(String.valueOf(source.getLabel()), String.valueOf(card.getCard().getLabel()));
	            }

	            // The message names the card by looking up this index in a fresh StandardPack.
	            throw new Error("Move: " + new StandardPack().getCards().get(step.getIndex()).getLabel() + " not in " + source.getLabel());
	         }
	      }

	}

	public final boolean sameDestination(Move other) {
	      Intrinsics.checkParameterIsNotNull(other, "other");
	      // Because && binds tighter than ||, this is true when both targets are equal and
	      // non-null, or when zone, visibility and coordinates all match, whatever the targets
	      // are.
	      return Intrinsics.areEqual(this.target, other.target) && this.target != null || Intrinsics.areEqual(this.zone, other.zone) && this.visibility == other.visibility && Intrinsics.areEqual(this.coordinates, other.coordinates);
	 
}

	@Override
	public  GameAction clone() {
		// The new Move gets its own empty steps list and PointF from the instance initializer.
		Move theClone = new Move();
		theClone.setSource(source);
		// The clone receives a separate list, but the MoveStep objects in it are the same
		// instances as in this move.
		for (MoveStep step: this.steps) {
			theClone.getSteps().add(step);
		}
		theClone.setTarget(this.target);
		theClone.setZone(this.zone);
		theClone.setVisibility(this.visibility);
		// Writes this move's x and y into the clone's own PointF rather than sharing this move's
		// coordinates object.
		theClone.coordinates.setLocation(this.coordinates.getX(), this.coordinates.getY());
		theClone.setAlignment(this.alignment);
		theClone.setSpread(this.spread);
		return theClone;
	}

	/**
	 * Copies only the destination settings; source, steps, alignment and spread keep their current
	 * values.
	 */
	public final void copyFrom(Move other) {
		      Intrinsics.checkParameterIsNotNull(other, "other");
		      this.target = other.target;
		      this.zone = other.zone;
		      Location.Visibility visibility;
		      // The three listed visibilities map to themselves and any other value becomes NULL.
		      switch(other.visibility) {
		      case COMMON:
		         visibility = Location.Visibility.COMMON;
		         break;
		      case FOREHEAD:
		         visibility = Location.Visibility.FOREHEAD;
		         break;
		      case HAND:
		         visibility = Location.Visibility.HAND;
		         break;
		      default:
		         visibility = Location.Visibility.NULL;
		         break;
		      }

		      this.visibility = visibility;
		      // Writes into this move's existing PointF, so it does not share other's coordinates
		      // object.
		      this.coordinates.setLocation(other.coordinates.getX(), other.coordinates.getY());
	}

	/**
	 * Puts every field back to its initializer default; the steps list object is kept and emptied.
	 */
	public final void reset() {
		      this.source = null;
		      this.steps.clear();
		      this.target = null;
		      this.zone = null;
		      this.visibility = Location.Visibility.NULL;
		      this.coordinates.setLocation(0.0F, 0.0F);
		      this.alignment = Location.Place.TOP;
		      this.spread = null;
	}
	
	 public String describe() {
	      StringBuilder builder = new StringBuilder();
	      // Two-line log text; for example, two steps from "thePack" with no target or zone and
	      // HAND visibility give "move: 2 from thePack to null", then a tab and
	      // "null,HAND,<coordinates>,<spread>".
	      builder.append("move: ").append(this.steps.size()).append(" from ").append(this.source != null?this.source.getLabel():null).append(" to ").append(this.target != null?this.target.getLabel():null).append('\n').append('\t').append(this.zone != null?this.zone.getName():null).append(',').append(this.visibility.name()).append(',').append(this.coordinates).append(',');
	      Location.Spread spread = this.spread;
	      return builder.append(spread != null?spread.name():null).toString();
	}

	/**
	 * Returns the live list, and clone and other callers add steps through it.
	 */
	public final ArrayList<MoveStep> getSteps() {
		return this.steps;
	}
	
	public final void setSteps(ArrayList<MoveStep> steps) {
		Intrinsics.checkParameterIsNotNull(steps, "<set-?>");
		this.steps = steps;
	}

	/**
	 * Clears only the source and steps, so the destination, alignment and spread carry over to the
	 * next move.
	 */
	public final void clear() {
	source = null;
	steps.clear();
	}
	
	{
		// Runs before every constructor body, so each Move starts with no steps, NULL visibility,
		// its own PointF and TOP alignment, while source, target, zone and spread stay null.
		steps = new ArrayList<MoveStep>(0);
		visibility = Location.Visibility.NULL;
		coordinates = new PointF();
		alignment = Location.Place.TOP;
	}


}
