/*
 * Checked exception the codec throws when a frame header fails validation.
 */
package app.protocol;

import kotlin.jvm.internal.Intrinsics;

public final class MessageException extends Exception {

    public MessageException(String msg) {
        super(msg);
        Intrinsics.checkParameterIsNotNull(msg, "msg");
    }
}
