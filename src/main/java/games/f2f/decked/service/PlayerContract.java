/*
 * Operations a participant offers: submitting a game action, and reporting its player, game, role,
 * and whether it is seated and active. getPlayer may return null.
 */
package games.f2f.decked.service;

import app.model.Avatar;
import app.model.Game;
import app.model.GameAction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PlayerContract {

	void submitAction(@NotNull GameAction action);

	@Nullable
	Avatar getPlayer();

	Game getSeat();

	Seat.Role getRole();

	boolean isSeated();

	boolean isActive();
}
