/*
 * Avatar for a table reached over a channel pair, with a role that starts as NONE until setRole
 * changes it. The SocketChannel constructor uses an Avatar with an empty name and the same channel
 * in both directions. toString joins the role and the name, for example PLAY with the name "host"
 * gives "PLAY at host's table".
 */
package games.f2f.decked.service;

import app.model.Avatar;

import org.jetbrains.annotations.NotNull;

import java.nio.channels.SelectableChannel;
import java.nio.channels.SocketChannel;

public final class Table extends Avatar {

	private final ChannelPair channels;

	@NotNull
	private Seat.Role role = Seat.Role.NONE;

	public Table(Avatar player, SelectableChannel incoming,
			SelectableChannel outgoing) {

		super(player.getName(), player.getAvatar());

		this.channels = new ChannelPair(incoming, outgoing);
	}

	public Table(SocketChannel channel) {
		this(new Avatar(""), channel, channel);
	}

	public final void setRole(Seat.Role role) {
		this.role = role;
	}

	@NotNull
	public final ChannelPair getChannels() {
		return channels;
	}

	@NotNull
	public final Seat.Role getRole() {
		return role;
	}

	@NotNull
	@Override
	public String toString() {
		return role.name() + " at " + getName() + "'s table";
	}
}
