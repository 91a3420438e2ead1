/*
 * Avatar that copies a player's name and image and carries the channel pair used to reach that
 * player. The SocketChannel constructor uses the one socket for both directions. The given player
 * object itself is not kept.
 */
package games.f2f.decked.service;

import app.model.Avatar;

import org.jetbrains.annotations.NotNull;

import java.nio.channels.SelectableChannel;
import java.nio.channels.SocketChannel;

public final class PlayerConnection extends Avatar {

	private final ChannelPair channels;

	public PlayerConnection(Avatar player, SelectableChannel incoming,
			SelectableChannel outgoing) {

		super(player.getName(), player.getAvatar());

		this.channels = new ChannelPair(incoming, outgoing);
	}

	public PlayerConnection(Avatar player, SocketChannel connection) {
		this(player, connection, connection);
	}

	@NotNull
	public final ChannelPair getChannels() {
		return channels;
	}
}
