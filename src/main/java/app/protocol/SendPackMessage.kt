/*
 * Carries a pack's name and raw contents in a SEND_PACK message, encoded as the name, a '|', then
 * the raw bytes; decode splits the message at the first '|'.
 */
package app.protocol

import app.model.PackSource
import java.io.IOException
import java.nio.ByteBuffer

class SendPackMessage : Message(MessageType.SEND_PACK) {
    lateinit var name: String
    lateinit var raw: ByteArray

    fun fromPack(pack: PackSource): SendPackMessage {
        this.name = pack.getPackName()
        // "StandardPack" is sent with empty contents, and an IOException while reading any other
        // pack also yields empty contents instead of failing.
        this.raw = when (this.name) {
            "StandardPack" -> byteArrayOf()
            else -> try {
                pack.openStream().use { it.readBytes() }
            } catch (e: IOException) {
                byteArrayOf()
            }
        }
        return this
    }

    fun decode(payload: ByteBuffer): SendPackMessage {
        val arr: ByteArray = payload.array()
        val separator: Int = '|'.code
        // Everything after the first '|' counts as contents, so '|' bytes inside the raw data are
        // kept. With no '|' at all, the name is empty and the whole buffer becomes the contents.
        val sepIndex: Int = arr.indexOf(separator.toByte())
        this.name = String(arr.slice(0 until sepIndex).toByteArray())
        this.raw = arr.copyOfRange(sepIndex+1, arr.size)
        return this
    }

    override fun encode(): ByteArray {
        val starter = "${this.name}|".toByteArray()

        return starter + this.raw
    }
}
