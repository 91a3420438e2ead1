/*
 * Carries a single name in a DECLINE message, set from an Avatar or from text; the body is just
 * the name's bytes, and parse takes the whole string back as the name.
 */
package app.protocol

import app.model.Avatar

class DeclineMessage : Message(MessageType.DECLINE) {
    lateinit var name: String

    fun fromPlayer(player: Avatar): DeclineMessage {
        this.name = player.name
        return this
    }

    fun setText(payload: String): DeclineMessage {
        this.name = payload
        return this
    }

    override fun parse(payload: String): Message {
        return this.setText(payload)
    }

    override fun encode(): ByteArray {
        return this.name.toByteArray()
    }
}
