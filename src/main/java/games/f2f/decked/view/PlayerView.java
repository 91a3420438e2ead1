/*
 * Draws a player's avatar image with the name as text, laid out as a 180-pixel square centred on a
 * grid point. The constructor decodes the avatar bytes into a bitmap and registers this view on
 * the Avatar, and detaching from the window clears that registration. placeAt resets the
 * transforms, lays out the bounds and picks the text baseline, which onDraw then uses to draw the
 * name. The Paint is static, so its colour, alignment and text size are shared by every instance.
 */
package games.f2f.decked.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;

import app.ads.PointF;
import app.model.Avatar;

import org.jetbrains.annotations.NotNull;

import games.f2f.decked.done.R;

public final class PlayerView extends BaseImageView implements PersistentView {

	private static final int GRID_SIZE = 180;

	private float offsetX;
	private float offsetY;

	@NotNull
	private final Avatar player;

	public PlayerView(Avatar player, Context context) {

		super(context);

		this.player = player;
		setImageBitmap(BitmapFactory.decodeByteArray(player.getAvatar(), 0,
				player.getAvatar().length));
		player.setAvatarView(this);

		setPadding(0, 30, 0, 30);
		paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
	}

	public final void placeAt(PointF gridPosition, boolean isOpponent,
			float scale) {

		setTranslationX(0);
		setTranslationY(0);
		setRotation(0);
		setAlpha(1f);
		setScaleX(scale);
		setScaleY(scale);
		setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setZ(0);
		}

		// A grid point of (400, 300) gives left 310, top 210, right 490 and bottom 390.
		final int left = (int) gridPosition.getX() - GRID_SIZE / 2;
		final int top = (int) gridPosition.getY() - GRID_SIZE / 2;
		layout(left, top, left + GRID_SIZE, top + GRID_SIZE);
		final int GRID_OFFSET = 22;
		offsetX = GRID_SIZE / 2;
		// Offsets are measured from the view's own top-left corner, and the centre-aligned paint
		// centres the text at x 90. Opponents get their name on the bottom edge at y 180, and
		// other players near the top at y 22.
		offsetY = isOpponent ? GRID_SIZE : GRID_OFFSET;

		paint.setTextSize(30);
		// invalidate makes onDraw run again with the new offsets and text size.
		invalidate();
	}

	@NotNull
	public final Avatar getPlayer() {
		return player;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		player.setAvatarView(null);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		if (canvas == null) {
			throw new NullPointerException();
		}

		super.onDraw(canvas);

		// Name is cut to at most 12 characters.
		final String text = player.getName();
		// A 16-character name gives endIndex 11, so 12 characters are drawn. A 2-character name
		// gives endIndex 1, so the whole name is drawn. An empty name gives endIndex -1, so
		// substring(0, 0) draws nothing.
		final int endIndex = Math.min(text.length() - 1, 11);
		canvas.drawText(text.substring(0, endIndex + 1),
				offsetX, offsetY, paint);
	}

	public static final class PlayerViewCompanion {

		private PlayerViewCompanion() {}
	}

	static {
		new PlayerViewCompanion();
	}

	private static final Paint paint = new Paint();
}
