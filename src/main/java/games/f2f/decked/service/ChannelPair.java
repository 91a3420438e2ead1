/*
 * Immutable holder that pairs an incoming channel with an outgoing one. Both may be the same
 * object, because the SocketChannel constructors of PlayerConnection and Table pass one channel
 * twice.
 */
package games.f2f.decked.service;

import org.jetbrains.annotations.NotNull;

import java.nio.channels.SelectableChannel;

public final class ChannelPair {

	@NotNull
	private final SelectableChannel incoming;
	@NotNull
	private final SelectableChannel outgoing;

	public ChannelPair(SelectableChannel incoming, SelectableChannel outgoing) {

		this.incoming = incoming;
		this.outgoing = outgoing;
	}

	@NotNull
	public final SelectableChannel getIncoming() {
		return incoming;
	}

	@NotNull
	public final SelectableChannel getOutgoing() {
		return outgoing;
	}
}
