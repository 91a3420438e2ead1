/*
 * Converts a list of Avatar players to a byte payload and back. The list is lateinit, so
 * setPlayers or readPayload must run before encode or getPlayers. Names and sizes are
 * pipe-delimited, but avatar bytes are read by their stated length, so they may contain '|' bytes.
 */
package app.protocol

import app.model.Avatar
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

class SendPlayersMessage : Message(MessageType.SEND_PLAYERS) {

    private lateinit var players: List<Avatar>

    fun setPlayers(players: List<Avatar>): SendPlayersMessage {
        this.players = players
        return this
    }

    // Layout: count byte, then per player "|name|avatarSize|avatarBytes"
    fun readPayload(payload: ByteBuffer): SendPlayersMessage {
        // Reads the buffer's whole backing array and ignores its position and limit.
        val bytes = payload.array()
        val pipe = '|'.toByte()
        val firstPipe = bytes.indexOf(pipe)
        // The count is used only when the first '|' sits at index 1, right after the count byte;
        // otherwise no players are read and the list is empty.
        var iterations = if (firstPipe == 1) bytes[0].toInt() else 0
        var remainder = bytes.sliceArray(firstPipe + 1 until bytes.size)
        val players = ArrayList<Avatar>()
        while (iterations > 0) {
            val firstBarrier = remainder.indexOf(pipe)
            val name = remainder.sliceArray(0 until firstBarrier).toString(Charsets.UTF_8)
            remainder = remainder.sliceArray(firstBarrier + 1 until remainder.size)
            val secondBarrier = remainder.indexOf(pipe)

            // Size digits are turned into characters one byte at a time, so the ASCII bytes "12"
            // give 12. A name that contains '|' would shift these fields.
            val rawSize = remainder.sliceArray(0 until secondBarrier).map { it.toInt().toChar() }.joinToString(separator = "")
            val size = rawSize.toInt()

            remainder = remainder.sliceArray(secondBarrier + 1 until remainder.size)

            players.add(Avatar(name, remainder.sliceArray(0 until size)))
            // Skips the avatar and the '|' that opens the next player: with size 3 and remainder
            // [x,y,z,|,b,...], what is left is [b,...]. For the last player the range is empty.
            remainder = remainder.sliceArray(1 + size until remainder.size)
            iterations--
        }
        this.players = players
        return this
    }

    override fun encode(): ByteArray {
        val stream = ByteArrayOutputStream()
        // write(Int) keeps only the low 8 bits, so the count wraps after 255 players.
        stream.write(players.size)
        for (player in players) {
            stream.write('|'.toInt())
            stream.write(player.name.toByteArray(Charsets.UTF_8))
            stream.write('|'.toInt())
            stream.write(player.avatar.size.toString().toByteArray(Charsets.UTF_8))
            stream.write('|'.toInt())
            stream.write(player.avatar)
        }
        return stream.toByteArray()
    }

    fun getPlayers(): List<Avatar> {
        return players
    }
}
