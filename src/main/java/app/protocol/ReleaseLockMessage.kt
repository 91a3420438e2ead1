/*
 * Carries a name in a RELEASE_LOCK message; the body is the name's bytes, and parse takes the
 * whole string as the name.
 */
package app.protocol

class ReleaseLockMessage : Message(MessageType.RELEASE_LOCK) {
    lateinit var name: String

    fun setText(payload: String): ReleaseLockMessage {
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
