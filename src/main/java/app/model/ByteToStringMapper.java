/*
 * Maps one byte to a one-character string by casting it to char, so joining a byte array with it
 * gives exactly one character per byte.
 */
package app.model;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ByteToStringMapper extends Lambda implements Function1 {

    public static final ByteToStringMapper INSTANCE = new ByteToStringMapper();

    ByteToStringMapper() {
        super(1);
    }

    public final String asString(byte value) {
        return String.valueOf((char)value);
    }

    @Override
    public Object invoke(Object value) {
        return this.asString(((Number)value).byteValue());
    }
}
