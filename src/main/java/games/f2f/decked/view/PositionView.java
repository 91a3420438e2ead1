/*
 * ImageView that displays one CardView. On creation it loads the card image from the "pack" folder
 * in the cache directory and registers itself on the CardView. updateLayout sizes, rotates and
 * stacks it around a grid point using the card's dimensions. createGhost adds a dark overlay over
 * the same bounds in the parent and returns a separate copy of the image. The shared companion
 * holds the image-loading step used by both.
 */
package games.f2f.decked.view;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.ads.PointF;
import app.image.ImageLoadingKt;
import app.model.CardAttributes;
import app.model.CardView;
import app.model.Location;

import org.jetbrains.annotations.NotNull;

import games.f2f.decked.done.R;

import java.io.File;

public final class PositionView extends ImageView {

	@NotNull
	private CardView position;
	
    public PositionView(@NotNull CardView position, @NotNull Context context) {

		super(context);
        
		this.position = position;
		// The image is loaded before this view is registered on the CardView.
		companion.loadImage(this, position, context);
		position.setView(this);
	}

	// Adds a dark overlay above this card; the returned copy carries it as its tag.
	@NotNull
	public final ImageView createGhost(@NotNull ViewGroup parent) {

        final ImageView overlay = new ImageView(getContext());
        overlay.setBackgroundColor(ContextCompat.getColor(getContext(), R.color
				.black_overlay));
        parent.addView(overlay);
        overlay.setVisibility(VISIBLE);
        overlay.setScaleX(getScaleX());
        overlay.setScaleY(getScaleY());
        overlay.setRotation(getRotation());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later the overlay sits one z unit above the card. On earlier versions
            // its order relies only on being added last to the parent.
            overlay.setZ(getZ() + 1.0f);
        }
        overlay.layout(getLeft(), getTop(), getRight(), getBottom());
        overlay.invalidate();

        final ImageView copy = new ImageView(getContext());

        // Cards whose location visibility is FOREHEAD get a copy with no image at all.
        if (position.getLocation().getVisibility() != Location.Visibility
				.FOREHEAD) {
            // Before Lollipop the copy reloads the image from the file; from Lollipop on it reuses
            // this view's current drawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                companion.loadImage(copy, position, getContext());
            } else {
                copy.setImageDrawable(getDrawable());
            }
        }

        // The overlay is added to the parent but not returned, so this tag is the only handle the
        // caller gets to it.
        copy.setTag(overlay);

        return copy;
    }

	public final void updateLayout(PointF gridPosition, float z, float zoom,
			float angle) {

		setTranslationX(0);
		setTranslationY(0);
		setAlpha(1f);
		setVisibility(VISIBLE);
		setScaleX(zoom);
		setScaleY(zoom);

		// Relative cards ignore the table angle and keep only their fixed spin rotation. For
		// example, EAST with angle 30 gives 60 when not relative and 90 when relative.
		final float spinFactor = position.isRelative() ? 0f : 1f;

		float rotation = 0f;

		// A spin value matching none of these cases leaves the rotation at 0.
		switch (position.getAttributes().getSpin()) {
			case NORTH:
				rotation = -angle * spinFactor;
				break;
			case SOUTH:
				rotation = 180f - angle * spinFactor;
				break;
			case WEST:
				rotation = 270f - angle * spinFactor;
				break;
			case EAST:
				rotation = 90f - angle * spinFactor;
				break;
		}

		setRotation(rotation);

		// getStartX acts as the width and getScale as the height. A grid x of 500 with startX 120
		// gives left 440 and right 560.
		final int left = (int) (gridPosition.getX() - position.getCard()
				.getStartX() / 2);

        final boolean isSelected = position.getSelection() == CardView
				.Selection.YES;
        final float gridY = gridPosition.getY();
        float topOffset;
        // Selected cards are raised by the card spacing. With y 400, scale 160 and spacing 20, the
        // top is 300 instead of 320.
        if (isSelected) {
            topOffset = position.getCard().getScale() / 2 + position.getCard
					().getSpacing();
        } else {
            topOffset = position.getCard().getScale() / 2;
        }

        final int top = (int) (gridY - topOffset);
        layout(left, top, (int) (left + position.getCard().getStartX()), (int)
				(top + position.getCard().getScale()));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Doubling the z value leaves room for a ghost overlay at z+1 between neighbours. A
            // card at z 3 is placed at 6, its overlay at 7, and the next card at 8.
            setZ(z * 2.0f);
        }
        invalidate();
    }

	@NotNull
	public final CardView getPosition() {
		return position;
	}

	public final void setPosition(@NotNull CardView cardView) {
		position = cardView;
	}

	public static final class PositionViewCompanion {

		private PositionViewCompanion() {}

		private void loadImage(ImageView view, CardView position,
				@NotNull Context context) {

			final File dir = new File(context.getCacheDir().getAbsoluteFile
					(), "pack");
			// A face of DOWN loads the file named by getFrontName; any other face loads the one
			// named by getBackName.
			final String fileName = (position.getAttributes().getFace() ==
					CardAttributes.Face.DOWN) ?
                    position.getCard().getFrontName() :
                    position.getCard().getBackName();
			ImageLoadingKt.loadSvgOrImage(view, new File(dir, fileName), context);
		}
    }

	public static final PositionViewCompanion companion = new
			PositionViewCompanion
			();
}
