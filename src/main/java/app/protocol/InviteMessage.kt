/*
 * Carries an inviting player's name and a seat role in an INVITE message, encoded as name, '|',
 * then the role's enum name.
 */
package app.protocol

import app.model.Avatar
import games.f2f.decked.service.Seat

class InviteMessage : Message(MessageType.INVITE) {
    lateinit var name: String
    lateinit var role: Seat.Role

    fun fromPlayerAndRole(player: Avatar, role: Seat.Role): InviteMessage {
        this.name = player.name
        this.role = role
        return this
    }

    override fun parse(payload: String): Message {
        // A '|' inside the name would split it and shift the role into a later item.
        val items = payload.split('|')
        require(items.size >= 2) { "Missing role in invite" }
        this.name = items[0]
        // valueOf throws IllegalArgumentException for any text that is not a Seat.Role name; items
        // after the second are ignored.
        this.role = Seat.Role.valueOf(items[1])
        return this
    }

    override fun encode(): ByteArray {
        return listOf(this.name, this.role.name).joinToString("|").toByteArray()
    }
}
