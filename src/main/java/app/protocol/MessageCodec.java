/*
 * Reads and writes framed protocol messages on an NIO channel. readMessage pulls a fixed 20-byte
 * pipe-separated header, checks its tag, version, type and length, and reads exactly that many
 * payload bytes. It then hands them to createMessage, which picks the message class for the type
 * and lets it decode the payload. writeMessage sends the bytes from Message.toFrame in full. Both
 * wrap their bodies so that IOException and MessageException escape through sneakyThrow without
 * being declared, and the channel passed must also be readable or writable, or the cast fails.
 */
package app.protocol;

import kotlin.jvm.internal.Intrinsics;
import kotlin.NoWhenBranchMatchedException;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.EOFException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.WritableByteChannel;
import java.util.List;

public final class MessageCodec {

    /**
     * Reads a 20 byte header ("decd|version|type|length|...") followed by the payload
     * and builds the matching message.
     */
    public static final Message readMessage(SelectableChannel channel) {
        try {
            Intrinsics.checkParameterIsNotNull(channel, "channel");

            ReadableByteChannel rc = (ReadableByteChannel) channel;
            String hdrLine;
            int required = 20;
            ByteBuffer buf = ByteBuffer.allocate(required);
            // Loops because one read may return fewer bytes than requested; a negative count means
            // the peer closed before a full header arrived.
            while(buf.position() < required) {
                if (rc.read(buf) < 0) throw new EOFException();
            }
            ((Buffer) buf).flip();
            hdrLine = new String(buf.array(), Charsets.UTF_8);

            // A limit of 5 caps the split at five fields, so any further pipes stay inside the
            // last field; for example, "decd|0|11|1|..." gives the tag, version 0, type 11 and
            // length 1.
            List<String> hdr = StringsKt.split(hdrLine, new char[]{ '|' }, false, 5);

            if (!Intrinsics.areEqual(hdr.get(0), "decd")) {
                throw new MessageException("Bad tag:" + hdr.get(0));
            }
            if (hdr.size() < 4) {
                throw new MessageException("Bad header:" + hdr);
            }
            if (Integer.parseInt(hdr.get(1)) != 0) {
                throw new MessageException("Bad version:" + hdr.get(1));
            }
            // A number outside the enum makes fromOrdinal throw NoSuchElementException here, not a
            // MessageException.
            MessageType type = MessageType.Companion.fromOrdinal(Integer.parseInt(hdr.get(2)));
            // Accepts only INVITE through SUBMIT_ACTION in declaration order, so a NULL type
            // (ordinal 0) is rejected.
            if (MessageType.INVITE.compareTo(type) > 0 || type.compareTo(MessageType.SUBMIT_ACTION) > 0) {
                throw new MessageException("Bad message type:" + hdr.get(2));
            }

            required = Integer.parseInt(hdr.get(3));
            if (required < 0) {
                throw new MessageException("Bad length:" + hdr.get(3));
            }
            ByteBuffer payload = readPayload(rc, required);

            return createMessage(type, payload);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final void writeMessage(Message message, SelectableChannel channel) {
        try {
            Intrinsics.checkParameterIsNotNull(message, "message");
            Intrinsics.checkParameterIsNotNull(channel, "channel");

            WritableByteChannel wc = (WritableByteChannel) channel;
            ByteBuffer buffer = ByteBuffer.wrap(message.toFrame());
            // write may send only part of the buffer, notably on a non-blocking channel, so it
            // repeats until nothing remains.
            while(buffer.hasRemaining()) {
                wc.write(buffer);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final Message createMessage(MessageType type, ByteBuffer payload) {

        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(payload, "payload");

        // Each case builds a fresh message and decodes the payload with that class's own method;
        // the NULL case ignores the payload.
        switch (type) {
            case NULL:
                return new Message(MessageType.NULL);
            case INVITE:
                return new InviteMessage().parse(payload);
            case ACCEPT: {
                AcceptMessage message = new AcceptMessage();
                message.decode(payload);
                return message;
            }
            case DECLINE:
                return new DeclineMessage().parse(payload);
            case RENDER: {
                RenderMessage message = new RenderMessage();
                message.decodePayload(payload);
                return message;
            }
            case SEND_PLAYERS: {
                SendPlayersMessage message = new SendPlayersMessage();
                message.readPayload(payload);
                return message;
            }
            case SEND_PACK: {
                SendPackMessage message = new SendPackMessage();
                message.decode(payload);
                return message;
            }
            case UPDATE_STATE:
                return new UpdateStateMessage().parse(payload);
            case REQUEST_LOCK:
                return new RequestLockMessage().parse(payload);
            case RELEASE_LOCK:
                return new ReleaseLockMessage().parse(payload);
            case REPORT_LOCK:
                return new ReportLockMessage().parse(payload);
            case REVOKE_LOCK: {
                RevokeLockMessage message = new RevokeLockMessage();
                message.decodePayload(payload);
                return message;
            }
            case SUBMIT_ACTION:
                return new SubmitActionMessage().parse(payload);
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    // Reads exactly length bytes, growing the buffer as the data arrives.
    private static ByteBuffer readPayload(ReadableByteChannel rc, int length) throws IOException {
        // Starts at no more than 8192 bytes and doubles up to length whenever full; for example,
        // length 20000 grows 8192, then 16384, then 20000. A zero length returns an empty buffer
        // without reading. The result is not flipped, so its position sits at length.
        ByteBuffer payload = ByteBuffer.allocate(Math.min(length, 8192));
        while (payload.position() < length) {
            if (!payload.hasRemaining()) {
                int capacity = (int) Math.min((long) length, (long) payload.capacity() * 2);
                ByteBuffer grown = ByteBuffer.allocate(capacity);
                ((Buffer) payload).flip();
                grown.put(payload);
                payload = grown;
            }
            if (rc.read(payload) < 0) throw new EOFException();
        }
        return payload;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
