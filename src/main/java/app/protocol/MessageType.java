/*
 * Lists the protocol message types, whose declaration order is the number sent in the frame
 * header. fromOrdinal maps that number back by scanning values() and throws NoSuchElementException
 * when none matches, for example 13 or -1. Reordering or inserting constants changes the wire
 * numbering.
 */
package app.protocol;

import java.util.NoSuchElementException;

public enum MessageType {
    NULL,
    INVITE,
    ACCEPT,
    DECLINE,
    RENDER,
    SEND_PLAYERS,
    SEND_PACK,
    UPDATE_STATE,
    REQUEST_LOCK,
    RELEASE_LOCK,
    REPORT_LOCK,
    REVOKE_LOCK,
    SUBMIT_ACTION;

    public static final Companion Companion = new Companion((kotlin.jvm.internal.DefaultConstructorMarker)null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final MessageType fromOrdinal(int ordinal) {
            for (MessageType type : MessageType.values()) {
                if (type.ordinal() == ordinal) {
                    return type;
                }
            }
            throw new NoSuchElementException("Array contains no element matching the predicate.");
        }
    }
}
