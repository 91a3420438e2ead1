/*
 * Holds a card's face (up, down or star) and spin (one of four compass points), with a
 * two-character text form that parse reads and toString writes; "DE", for example, is face down,
 * spin east. Every setter changes this object in place and returns it, so calls can be chained.
 * Equality and hashing use only face and spin. hasSameOrientation splits the spins into
 * north/south and east/west groups.
 */
package app.model

data class CardAttributes(
        var face: Face,
        var spin: Spin
) {

    enum class Face { UP, DOWN, STAR }

    enum class Spin { NORTH, SOUTH, EAST, WEST }

    /**
     * With no arguments the card is face up, spin north.
     */
    constructor() : this(Face.UP, Spin.NORTH)

    // 1 for north/south, -1 for east/west
    private fun spinSign(): Int {
        return when (spin) {
            CardAttributes.Spin.NORTH -> 1
            CardAttributes.Spin.SOUTH -> 1
            CardAttributes.Spin.EAST -> -1
            CardAttributes.Spin.WEST -> -1
        }
    }

    /**
     * Only the first two characters are read: a shorter string throws an index error, extra
     * characters are ignored, and an unknown letter throws Error. "*W" gives STAR and WEST. If
     * only the spin letter is bad, face has already been changed.
     */
    fun parse(str: String): CardAttributes {
        face = when (str[0]) {
            'U' -> CardAttributes.Face.UP
            'D' -> CardAttributes.Face.DOWN
            '*' -> CardAttributes.Face.STAR
            else -> throw Error("Bad Attribute.Face: " + str[0])
        }
        spin = when (str[1]) {
            'N' -> CardAttributes.Spin.NORTH
            'E' -> CardAttributes.Spin.EAST
            'S' -> CardAttributes.Spin.SOUTH
            'W' -> CardAttributes.Spin.WEST
            else -> throw Error("Bad Attribute.Spin: " + str[1])
        }
        return this
    }

    override fun equals(other: Any?): Boolean {
        val that = other as? CardAttributes ?: return false
        return this.face == that.face && this.spin == that.spin
    }

    override fun hashCode(): Int {
        var result = face.hashCode()
        result = 31 * result + spin.hashCode()
        return result
    }

    override fun toString(): String {
        // Inverse of parse: UP with SOUTH gives "US".
        return "" + when (face) {
            CardAttributes.Face.UP -> 'U'
            CardAttributes.Face.DOWN -> 'D'
            CardAttributes.Face.STAR -> '*'
        } + when (spin) {
            CardAttributes.Spin.NORTH -> 'N'
            CardAttributes.Spin.SOUTH -> 'S'
            CardAttributes.Spin.EAST -> 'E'
            CardAttributes.Spin.WEST -> 'W'
        }
    }

    fun faceDown(): CardAttributes {
        face = CardAttributes.Face.DOWN
        return this
    }

    fun spinEast(): CardAttributes {
        spin = CardAttributes.Spin.EAST
        return this
    }

    /**
     * A STAR face is left as it is; only UP and DOWN swap.
     */
    fun flipFace(): CardAttributes {
        if (hasFace(CardAttributes.Face.UP))
            faceDown()
        else if (hasFace(CardAttributes.Face.DOWN))
            faceUp()
        return this
    }

    fun spinNorth(): CardAttributes {
        spin = CardAttributes.Spin.NORTH
        return this
    }

    fun spinSouth(): CardAttributes {
        spin = CardAttributes.Spin.SOUTH
        return this
    }

    fun faceUp(): CardAttributes {
        face = CardAttributes.Face.UP
        return this
    }

    fun hasFace(value: Face): Boolean {
        return this.face == value
    }

    fun hasSameOrientation(other: CardAttributes): Boolean {
        // Positive only when both spins are in the same group: NORTH with SOUTH gives 1*1 = 1, so
        // true, while NORTH with EAST gives -1, so false.
        return this.spinSign() * other.spinSign() > 0
    }

    fun spinWest(): CardAttributes {
        spin = CardAttributes.Spin.WEST
        return this
    }
}
