/*
 * Carries a player's name and avatar bytes in an ACCEPT message. encode writes the name, a '|',
 * the avatar length as decimal digits, another '|', then the raw avatar, so "Ann" with a 3-byte
 * avatar becomes "Ann|3|" followed by those 3 bytes. decode reverses this from a buffer's backing
 * array.
 */
package app.protocol

import app.model.Avatar
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

class AcceptMessage : Message(MessageType.ACCEPT) {
    lateinit var name: String
    lateinit var avatar: ByteArray

    /**
     * Sets both fields from the player and returns this, so the call can be chained into toFrame.
     */
    fun fromPlayer(player: Avatar): AcceptMessage {
        this.name = player.name
        this.avatar = player.avatar
        return this
    }

    fun decode(payload: ByteBuffer): AcceptMessage {
        val arr: ByteArray = payload.array()
        val separator: Byte = '|'.code.toByte()
        // The name ends at the first '|', so a name must not contain that byte.
        val firstSep: Int = arr.indexOf(separator)
        require(firstSep >= 0) { "Missing name separator" }
        this.name = String(arr.slice(0 until firstSep).toByteArray())
        val remainder = arr.copyOfRange(firstSep+1, arr.size)
        val secondSep = remainder.indexOf(separator)
        require(secondSep >= 0) { "Missing avatar size separator" }
        // Each byte between the two separators is read as one character, so for "Ann|3|xyz" this
        // gives "3".
        val avatarSizeAsChar = remainder.slice(0 until secondSep).map { it.toInt().toChar() }
        val avatarSize: Int = avatarSizeAsChar.joinToString("").toIntOrNull()
            ?: throw IllegalArgumentException("Invalid avatar size")
        // The size may not exceed the bytes left after the second separator, and any bytes beyond
        // that size are dropped by the slice below.
        require(avatarSize in 0..(remainder.size - secondSep - 1)) { "Avatar size out of range" }

        this.avatar = remainder.slice(secondSep+1 until remainder.size).toByteArray().slice(0 until avatarSize).toByteArray()
        return this
    }

    override fun encode(): ByteArray {
        val os = ByteArrayOutputStream()

        os.write(this.name.toByteArray())
        os.write('|'.code)
        // The length is decimal text rather than fixed-width binary, so decode finds where it ends
        // by the second '|'.
        os.write(this.avatar.size.toString().toByteArray())
        os.write('|'.code)
        os.write(this.avatar)
        return os.toByteArray()
    }
}
