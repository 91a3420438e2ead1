/*
 * Carries a player's name in a REPORT_LOCK message, set from an Avatar or from text; the body is
 * just the name's bytes, and parse takes the whole string back.
 */
package app.protocol

import app.model.Avatar

class ReportLockMessage : Message(MessageType.REPORT_LOCK) {
    lateinit var name: String

    fun fromPlayer(player: Avatar): ReportLockMessage {
        this.name = player.name
        return this
    }

    fun setText(payload: String): ReportLockMessage {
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
