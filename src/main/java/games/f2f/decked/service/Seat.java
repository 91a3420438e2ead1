/*
 * Avatar naming a remote seat by host and port, with a mutable role and an optional socket
 * channel. The three-argument constructor starts with Role.NONE and no channel. toString shows
 * only the name, so two seats with equal names print the same even when their host or port
 * differs.
 */
package games.f2f.decked.service;

import app.model.Avatar;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.channels.SocketChannel;

public final class Seat extends Avatar {

	private final String host;
	private final int port;
	private Role role;

	/**
	 * Null until setChannel assigns a channel; setChannel(null) clears it again.
	 */
	private SocketChannel channel;

	public Seat(String name, String host, int port, Role role,
			SocketChannel channel, boolean ready) {

		super(name);

		this.host = host;
		this.port = port;
		this.role = role;
		this.channel = channel;
	}

	public Seat(String name, String host, int port) {
		this(name, host, port, Role.NONE, null, false);
	}

	public final void setRole(Role role) {
		this.role = role;
	}

	public final void setChannel(@Nullable SocketChannel channel) {
		this.channel = channel;
	}

	// Readiness is not stored.
	public final void setReady(boolean ready) {
	}

	@Nullable
	public final SocketChannel getChannel() {
		return channel;
	}

	@NotNull
	public final String getHost() {
		return host;
	}

	public final int getPort() {
		return port;
	}

	@NotNull
	public final Role getRole() {
		return role;
	}

	@NotNull
	@Override
	public String toString() {
		return getName();
	}

	/**
	 * NONE is what the short constructor assigns. PLAY and WATCH arrive through the full
	 * constructor or setRole.
	 */
	public enum Role {

		NONE,
		PLAY,
		WATCH
	}
}
