/*
 * Render message with no fields: decodePayload only null-checks the payload and reads nothing from
 * it.
 */
package app.protocol;

import kotlin.jvm.internal.Intrinsics;

import java.nio.ByteBuffer;

public final class RenderMessage extends Message {

    public RenderMessage() {
        super(MessageType.RENDER);
    }

    public RenderMessage decodePayload(ByteBuffer payload) {

        Intrinsics.checkParameterIsNotNull(payload, "payload");
        return this;
    }
}
