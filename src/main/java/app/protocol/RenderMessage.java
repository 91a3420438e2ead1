package app.protocol;

import app.arrays.f;

import java.nio.ByteBuffer;

public final class RenderMessage extends Message {

    public RenderMessage() {
        super(MessageType.RENDER);
    }

    public RenderMessage decodePayload(ByteBuffer payload) {

        f.b(payload, "payload");
        return this;
    }
}
