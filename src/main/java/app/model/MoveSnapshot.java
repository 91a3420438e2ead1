/*
 * Holds a value copy of one location: its label, owner name, visibility, position, spread, and the
 * cards as steps pairing each card index with its attributes. The Location constructor fills in
 * all of these. The five-argument constructor leaves contents unset, and getContents throws until
 * setContents is called. The mask constructor replaces chosen arguments with defaults, and the
 * no-argument constructor uses every default.
 */
package app.model;

import app.ads.PointF;
import app.model.Location.Spread;
import app.model.Location.Visibility;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores a summary of a location and its contents
 */
public final class MoveSnapshot {
    private final String label;
    /**
     * Stays null after every constructor except the Location one, until setContents is called.
     */
    public List<MoveStep> contents;
    private final String owner;
    private final Visibility visibility;
    private final PointF coordinates;
    private final Spread spread;

    public MoveSnapshot() {
       // Mask 31 is 1+2+4+8+16, so every argument is replaced: "", "", NULL, a new PointF and
       // GATHERED.
       this(null, null, null, null, null, 31, null);
    }

    public MoveSnapshot(final Location location) {
       // The owner becomes "" when the location has no owner or its owner's name is null.
       this(checkedLocation(location).getLabel(), location.getOwner() != null && location.getOwner().getName() != null?location.getOwner().getName():"", location.getVisibility(), location.getPosition(), location.getSpread());
       // One step per card, in the location's card order, each holding the card index and that
       // card's attributes.
       List<MoveStep> steps = new ArrayList<MoveStep>(location.getCards().size());
       for (CardView card : location.getCards()) {
          steps.add(new MoveStep(card.getCard().getIndex(), card.getAttributes()));
       }

       this.contents = steps;
    }

    public MoveSnapshot(String label, String owner, Visibility visibility, PointF coordinates, Spread spread) {
       Intrinsics.checkParameterIsNotNull(label, "label");
       Intrinsics.checkParameterIsNotNull(owner, "owner");
       Intrinsics.checkParameterIsNotNull(visibility, "visibility");
       Intrinsics.checkParameterIsNotNull(coordinates, "coordinates");
       Intrinsics.checkParameterIsNotNull(spread, "spread");
       this.label = label;
       this.owner = owner;
       this.visibility = visibility;
       this.coordinates = coordinates;
       this.spread = spread;
    }

    /** Substitutes defaults for the arguments whose bits are set in the mask */
    public MoveSnapshot(String label, String owner, Visibility visibility, PointF coordinates, Spread spread, int mask, DefaultConstructorMarker marker) {
       // Each bit selects one argument; for example, mask 6 replaces only owner and visibility.
       // Bit 2 is tested with == 0, and both ways of writing the test have the same effect.
       this((mask & 1) != 0?"":label,
             (mask & 2) == 0?owner:"",
             (mask & 4) != 0?Visibility.NULL:visibility,
             (mask & 8) != 0?new PointF():coordinates,
             (mask & 16) != 0?Spread.GATHERED:spread);
    }

    /**
     * Lets the null check run before location is dereferenced, since this(...) must come first in the
     * constructor.
     */
    private static Location checkedLocation(Location location) {
       Intrinsics.checkParameterIsNotNull(location, "location");
       return location;
    }

    public final List<MoveStep> getContents() {
       List<MoveStep> contents = this.contents;
       // Throws UninitializedPropertyAccessException instead of returning null when contents was
       // never set.
       if(contents == null) {
          Intrinsics.throwUninitializedPropertyAccessException("contents");
       }

       return contents;
    }

    public final void setContents(List<MoveStep> contents) {
       Intrinsics.checkParameterIsNotNull(contents, "<set-?>");
       this.contents = contents;
    }

	public final PointF getCoordinates() {
		return this.coordinates;
	}

	public final String getLabel() {
		return this.label;
	}
	
	public final String getOwner() {
		return this.owner;
	}

	public final Spread getSpread() {
		return this.spread;
	}

	public final Visibility getVisibility() {
		return this.visibility;
	}
 }
