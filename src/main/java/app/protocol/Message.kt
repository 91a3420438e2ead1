/*
 * Base for protocol messages: subclasses override encode and parse, and toFrame puts a text header
 * in front of the encoded body.
 */
package app.protocol

import java.nio.ByteBuffer

open class Message(private val type: MessageType) {

    open fun parse(payload: String): Message {
        throw NotImplementedError(javaClass.name + ".parse not implemented")
    }

    /**
     * Decodes the buffer's entire backing array as a string before delegating to the string
     * overload.
     */
    open fun parse(payload: ByteBuffer): Message { return parse(String(payload.array())) }

    open fun encode(): ByteArray {
        return byteArrayOf()
    }

    /**
     * For a 5-byte body with type ordinal 3 this gives "decd|0|03|000000005"; toFrame then adds a
     * trailing '|' before the body.
     */
    private fun buildHeader(length: Int): String =
        arrayOf("decd", 0, "%02d".format(type.ordinal), "%09d".format(length)).joinToString("|")

    fun toFrame(): ByteArray {
        val body = encode()
        val header = buildHeader(body.size) + "|"
        return header.toByteArray() + body
    }

    companion object
}
