/*
 * Carries a status message and a list of MoveSnapshot locations, each with its cards, as one
 * '|'-joined UTF-8 string. setMessageAndLocations wraps each Location in a MoveSnapshot before
 * encode, and readPayload rebuilds the same list from the text. Each location is six fields and a
 * card count, followed by an index and attributes for each card. The whole string ends with '*'.
 */
package app.protocol

import app.ads.PointF
import app.model.CardAttributes
import app.model.Location
import app.model.MoveSnapshot
import app.model.MoveStep

class UpdateStateMessage : Message(MessageType.UPDATE_STATE) {

    lateinit var message: String
    lateinit var locations: ArrayList<MoveSnapshot>

    fun setMessageAndLocations(message: String, locations: List<Location>): UpdateStateMessage {
        this.message = message
        this.locations = ArrayList(locations.size)
        for (location in locations) {
            this.locations.add(MoveSnapshot(location))
        }
        return this
    }

    override fun parse(payload: String): Message {
        readPayload(payload)
        return this
    }

    fun readPayload(payload: String): UpdateStateMessage {
        // Limit 3 keeps all location text together in components[2]. The message must not contain
        // '|'.
        val components = payload.split('|', limit = 3)
        message = components[0]

        var iterations = components[1].toInt()
        var tokens = components[2]

        locations = ArrayList()
        while (iterations > 0) {
            // Limit 8 gives the label, owner, visibility, spread, x, y and card count, with all
            // later text in the eighth part. Spread comes before the coordinates, as in encode.
            var subComponents = tokens.split('|', limit = 8)

            val label = subComponents[0]
            val owner = subComponents[1]
            val visibility = Location.Visibility.valueOf(subComponents[2])
            val coordinates = PointF(
                subComponents[4].toFloat(),
                subComponents[5].toFloat()
            )
            val spread = Location.Spread.valueOf(subComponents[3])
            val location = MoveSnapshot(
                label,
                owner,
                visibility,
                coordinates,
                spread
            )

            var innerIterations = subComponents[6].toInt()
            tokens = subComponents[7]

            val contents = ArrayList<MoveStep>()
            while (innerIterations > 0) {
                // Each card takes off its index and attributes. After a location's last card, the
                // tail starts with the next location's label.
                subComponents = tokens.split('|', limit = 3)
                val cardIndex = subComponents[0].toInt()
                val attributes = CardAttributes().apply { parse(subComponents[1]) }
                contents.add(MoveStep(cardIndex, attributes))
                tokens = subComponents[2]
                innerIterations--
            }
            location.contents = contents
            locations.add(location)

            iterations--
        }

        return this
    }

    override fun encode(): ByteArray {
        val components = ArrayList<String>(0)
        components.add(message)

        components.add(locations.size.toString())
        for (location in locations) {
            var arr = listOf(
                    location.label,
                    location.owner,
                    location.visibility.name,
                    location.spread.name,
                    location.coordinates.x.toString(),
                    location.coordinates.y.toString()
            )
            components.add(arr.joinToString("|"))

            // For one location with no cards the text ends in "...|0|*". The trailing '*' gives
            // the eight-way split in readPayload its last part, and the loop leaves that part
            // unread.
            components.add(location.contents.size.toString())
            for (moveStep in location.contents) {
                arr = listOf(moveStep.index.toString(), moveStep.attributes.toString())
                components.add(arr.joinToString("|"))
            }
        }
        // Terminator so the last location's remainder is never missing
        components.add("*")

        return components.joinToString("|").toByteArray(Charsets.UTF_8)
    }
}
