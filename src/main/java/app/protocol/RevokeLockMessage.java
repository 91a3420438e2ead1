/*
 * Carries one flag saying whether a lock was revoked, encoded as a single payload byte: 1 for
 * true, 0 for false.
 */
package app.protocol;

import kotlin.jvm.internal.Intrinsics;

import java.nio.ByteBuffer;

public final class RevokeLockMessage extends Message {

    private boolean revoked;

    public RevokeLockMessage() {
        super(MessageType.REVOKE_LOCK);
    }

    public final RevokeLockMessage setRevoked(boolean revoked) {
        this.revoked = revoked;
        return this;
    }

    public final boolean isRevoked() {
        return this.revoked;
    }

    public RevokeLockMessage decodePayload(ByteBuffer payload) {

        Intrinsics.checkParameterIsNotNull(payload,"payload");

        // Reads by absolute index, so the buffer's position is ignored; any byte other than 1
        // decodes as false.
        this.revoked = payload.get(0) == (byte)1;

        return this;
    }

    @Override
    public byte[] encode() {
        byte[] payload = new byte[1];
        if(revoked) payload[0] = (byte) 1;
        return payload;
    }
}
