/*
 * Encodes a player's name and a GameAction as one '|'-joined UTF-8 string and parses it back.
 * encode writes the name, a type tag and then type-specific fields. readPayload splits with
 * limits, so each step takes a few fields off the front and passes the rest on. A Move carries a
 * source label, a step count, two fields per step and seven location fields. Deal, deck and label
 * actions carry one string, while gather-pack and shuffle carry none.
 */
package app.protocol

import app.model.Avatar
import app.model.CardAttributes
import app.model.CollectAction
import app.model.CollectLabelAction
import app.model.DealAction
import app.model.GameAction
import app.model.Location
import app.model.Move
import app.model.MoveStep
import app.model.MoveToDeckAction
import app.model.ShuffleAction

class SubmitActionMessage : Message(MessageType.SUBMIT_ACTION) {

    lateinit var name: String
    lateinit var action: GameAction

    fun setPlayerAndAction(player: Avatar, action: GameAction): SubmitActionMessage {
        name = player.name
        this.action = action.clone()
        return this
    }

    override fun parse(payload: String): Message {
        readPayload(payload)
        return this
    }

    fun readPayload(payload: String): SubmitActionMessage {
        // Limit 3 keeps everything after the type tag in one piece, so the Move fields or the
        // single argument stay intact. The name must not contain '|'.
        val nestedPayload = payload.split('|', limit = 3)
        name = nestedPayload[0]
        val type = nestedPayload[1]
        if (type == "Move") {
            val moveSpecs = nestedPayload[2].split('|', limit = 3)

            val move = Move()
            action = move
            // An empty label means no source, which matches encode writing an empty string for a
            // null source.
            if (moveSpecs[0].isNotEmpty()) {
                move.source = Location(moveSpecs[0])
            }
            val size = moveSpecs[1].toInt()
            var steps = moveSpecs[2]

            move.steps = ArrayList()
            // Each pass takes an index and an attributes field and passes the rest on. With count
            // 2, the tail left after the second step is the seven location fields. With count 0,
            // steps already holds that tail.
            var i = size
            while (i > 0) {
                val stepFields = steps.split('|', limit = 3)
                move.steps.add(MoveStep(stepFields[0].toInt(), CardAttributes().apply { parse(stepFields[1]) }))
                steps = stepFields[2]
                i--
            }

            // The seven fields come in the order encode writes them: target, zone, visibility, x,
            // y, alignment and spread. The valueOf calls throw IllegalArgumentException on unknown
            // names.
            val locationSpecs = steps.split('|', limit = 8)
            if (locationSpecs[0].isNotEmpty()) {
                move.target = Location(locationSpecs[0])
            }
            if (locationSpecs[1].isNotEmpty()) {
                move.zone = Avatar(locationSpecs[1])
            }
            move.visibility = Location.Visibility.valueOf(locationSpecs[2])
            move.coordinates.setLocation(locationSpecs[3].toFloat(), locationSpecs[4].toFloat())
            move.alignment = Location.Place.valueOf(locationSpecs[5])
            if (locationSpecs[6].isNotEmpty()) {
                move.spread = Location.Spread.valueOf(locationSpecs[6])
            }
        } else {
            // GatherPack and ShuffleDeck are encoded with no third field, so only the other
            // branches read nestedPayload[2].
            action = when(type) {
                "ExecuteDeal" -> DealAction(nestedPayload[2])
                "GatherPack" -> CollectAction()
                "GatherDeck" -> MoveToDeckAction(nestedPayload[2])
                "PopulateDeck" -> CollectLabelAction(nestedPayload[2])
                "ShuffleDeck" -> ShuffleAction()
                else -> {
                    // An unknown tag returns with action unset, so reading action afterwards
                    // throws UninitializedPropertyAccessException.
                    return this
                }
            }
        }
        return this
    }

    override fun encode(): ByteArray {
        val components = ArrayList<String>(0)
        components.add(name)
        if (action is Move) {
            components.add("Move")
            val move = action as Move

            components.add(move.source?.label ?: "")

            components.add(move.steps.size.toString())
            var arr: List<String>
            for (step in move.steps) {
                // Attributes go out as one field via toString, and readPayload takes back exactly
                // one field, so the round trip holds only when that string has no '|'.
                arr = listOf(step.index.toString(), step.attributes.toString())
                components.add(arr.joinToString("|"))
            }

            arr = listOf(
                move.target?.label ?: "",
                move.zone?.name ?: "",
                move.visibility.name,
                move.coordinates.x.toString(),
                move.coordinates.y.toString(),
                move.alignment.name,
                move.spread?.name ?: ""
            )
            components.add(arr.joinToString("|"))
        } else {
            var arr: List<String>
            when (action) {
                is DealAction -> {
                    val execDeal = action as DealAction
                    arr = listOf("ExecuteDeal", execDeal.method)
                    components.add(arr.joinToString("|"))
                }

                is CollectAction -> components.add("GatherPack")
                is MoveToDeckAction -> {
                    val gatherDeck = action as MoveToDeckAction
                    arr = listOf("GatherDeck", gatherDeck.label)
                    components.add(arr.joinToString("|"))
                }

                is CollectLabelAction -> {
                    val populateDeck = action as CollectLabelAction
                    arr = listOf("PopulateDeck", populateDeck.label)
                    components.add(arr.joinToString("|"))
                }

                is ShuffleAction -> components.add("ShuffleDeck")
            }
        }

        return components.joinToString("|").toByteArray(Charsets.UTF_8)
    }
}
