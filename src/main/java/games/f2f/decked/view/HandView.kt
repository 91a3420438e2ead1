/*
 * Draws and handles the local player's hand, which it finds through the bound client's seat, on
 * top of BaseView's card drawing and dragging. bind stores the client and a pending move, then
 * turns every hand card face up and north with an eastward spread, and each layout pass fits and
 * arranges those cards. Vertical drags on a card toggle its selection and horizontal drags swap it
 * with a neighbour. Ending a drag gathers the selected cards into the move's steps and lets the
 * target view set the destination, then submits and clears the move. A long press opens the hand
 * in the panel fragment's examine screen, and an empty hand shows hint text instead.
 */
package games.f2f.decked.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Build
import android.support.v7.app.AppCompatActivity
import android.util.AttributeSet
import android.view.MotionEvent
import app.ads.PointF
import games.f2f.decked.done.R
import app.fragment.PanelFragment
import app.model.Avatar
import app.model.CardView
import app.model.Location
import app.model.Move
import app.model.MoveStep
import games.f2f.decked.service.PlayerContract

class HandView : BaseView {

    companion object {
        /**
         * One paint is shared by all instances, and each constructor sets the same alignment and
         * size on it.
         */
        private val textPaint = Paint()
    }

    /**
     * bind requires action to be non-null and throws otherwise.
     */
    class ClientAction(val client: PlayerContract, val action: Move?)

    constructor(context: Context) : super(context) {
        minS = 0.05
        maxS = 20.0
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.textSize = 40F
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        minS = 0.05
        maxS = 20.0
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.textSize = 40F
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        minS = 0.05
        maxS = 20.0
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.textSize = 40F
    }

    private fun resetHand() {

        // Does nothing when there is no client, seat or hand.
        val hand = theHand ?: return

        hand.spread = Location.Spread.EAST
        for (card in hand.cards) {
            val attributes = card.attributes
            attributes.faceUp()
            attributes.spinNorth()
        }

        updateLocation(hand)
    }

    private fun layoutHand() {

        val hand = theHand ?: return

        fitLocation(hand, hand.cards.size)

        // Before Lollipop, each card view is brought to front in hand order so later cards stack
        // above earlier ones.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            for (card in hand.cards) {
                val view = card.view ?: continue
                view.bringToFront()
            }
        }

        arrangeCards(hand)

        hand.position.setLocation(0f, 0f)
    }

    override fun locationAt(world: PointF): Avatar? {
        // Every touch point resolves to the player's own zone, whatever the coordinates.
        return client?.player
    }

    fun bind(owner : ClientAction) {
        client = owner.client
        action = owner.action!!
        resetHand()
    }

    override fun handleTouch(event: MotionEvent) : Boolean {
        return true
    }

    override fun onScrollDrag(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float) : Boolean {

        if (e2 == null || hitObject !is PositionView)
            return false


        var updated = false
        val hitView = hitObject as PositionView

        // The offset is measured from the anchor, which isDraggable sets at drag start and which
        // moves after each change, so each spacing-sized movement applies one toggle or swap. A
        // positive y means the finger moved up.
        val delta = PointF(anchor.x - e2.x, anchor.y - e2.y)
        val absDelta = PointF(Math.abs(delta.x), Math.abs(delta.y))

        when {
            // The threshold scales with zoom, e.g. a spacing of 30 at scale 2 needs 60 px of
            // movement.
            absDelta.y > absDelta.x && absDelta.y > hitView.position.card.spacing * scale_ -> {
                when {
                    // Dragging up selects a card and dragging down deselects it; a drag that
                    // matches the current state changes nothing.
                    delta.y > 0 && hitView.position.selection === CardView.Selection.NO -> {
                        hitView.position.selection = CardView.Selection.YES
                        updated = true
                    }
                    delta.y < 0 && hitView.position.selection === CardView.Selection.YES -> {
                        hitView.position.selection = CardView.Selection.NO
                        updated = true
                    }
                }
            }
            absDelta.x > absDelta.y && absDelta.x > hitView.position.card.spacing * scale_ -> {
                val cards = hitView.position.location.cards

                var index = cards.indexOf(hitView.position)
                when {
                    delta.x > 0 && index > 0 -> {
                        // The left operand runs first: from index 3, index becomes 2 and the card
                        // at 3 is removed and reinserted at 2, swapping it with its left
                        // neighbour.
                        cards.add(--index, cards.removeAt(index+1))
                        updated = true
                    }
                    delta.x < 0 && index < cards.size - 1 -> {
                        // From index 3, index becomes 4 and the card at 3 is removed. The right
                        // neighbour shifts down to 3, and the card is reinserted at 4.
                        cards.add(++index, cards.removeAt(index-1))
                        updated = true
                    }
                }
            }
        }

        if (updated) {
            anchor.setLocation(e2.x, e2.y)
            hitView.requestLayout()
        }

        return true
    }

    override fun isDraggable(e: MotionEvent): Boolean {

        // Records the drag start so onScrollDrag can measure from it.
        anchor.setLocation(e.x, e.y)
        return super.isDraggable(e)
    }

    override fun onLongPressed(e: MotionEvent?) {

        val hand = theHand

        // A missing hand also counts as empty here.
        if (hand?.cards.isNullOrEmpty()) {
            return
        }

        var cardIndex = 0
        if (hitObject != null) {
            // find index of card under finger in hand
            for ((index, card) in theHand!!.cards.withIndex()) {
                // Defaults to 0 when the hit object is not one of the hand's card views.
                if (card.view == hitObject)
                    cardIndex = index
            }
        }
        val activity = context as AppCompatActivity
        // The cast throws if the container holds any other fragment type.
        val panelFragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as PanelFragment
        panelFragment.examineHand(theHand!!, cardIndex)
    }

    override fun onDraw(canvas: Canvas) {

        super.onDraw(canvas)

        // No client, seat or hand is treated as an empty hand.
        val size = theHand?.cards?.size ?: 0
        if (size == 0) {
            fitLocation(null, 1)
            // The three hint lines sit 40 px above the centre and 40 and 80 px below it.
            canvas!!.drawText(context.resources.getText(R.string.handEmpty_text).toString(), center.x, center.y - 40f, textPaint)
            canvas.drawText(context.resources.getText(R.string.handDrag1_text).toString(), center.x, center.y + 40f, textPaint)
            canvas.drawText(context.resources.getText(R.string.handDrag2_text).toString(), center.x, center.y + 80f, textPaint)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {

        // Card placement comes only from layoutHand; the superclass layout is not called.
        layoutHand()
    }

    override fun onTouchUp(event: MotionEvent) {

        // Runs when this view is a drop target; a move with no source is left unchanged.
        if (action.source == null) {
            return
        }

        // Dropped cards land in this hand, in the player's zone with hand visibility, face up,
        // north and at the origin.
        action.target = theHand
        action.zone = client!!.player
        action.visibility = Location.Visibility.HAND
        for (step in action.steps) {
            val attributes = step.attributes
            attributes.faceUp()
            attributes.spinNorth()
        }
        action.coordinates.setLocation(0f, 0f)
    }

    override fun onReset() {

        requestLayout()
    }

    override fun onSingleTap(e: MotionEvent?): Boolean {

        // A tap while a lift is held drops the lifted cards straight into the hand and submits the
        // move.
        if (holdsLift()) {
            action.target = theHand
            for (step in action.steps) {
                val attributes = step.attributes
                attributes.faceUp()
                attributes.spinNorth()
            }
            client!!.submitAction(action)
            action.clear()
        }
        return true
    }

    override fun onDragEnd(event: MotionEvent, target: BaseView?): Boolean {

        // A drop on another view makes this hand the source, and the target completes the move.
        if (target != null) {
            // must be seated
            if (!client!!.isSeated) {
                return false
            }
            // there may be no hand
            val hand = theHand
            if (hand == null)
            {
                return false
            }

            // get source pile and selected cards
            action.source = hand

            // create move steps from user selections
            val selected = hand.cards.filter{ card -> card.selection === CardView.Selection.YES }

            for (card in selected) {
                // Selection is cleared as each card becomes a step, so the same cards are not
                // picked up again.
                card.selection = CardView.Selection.NO
                action.steps.add(MoveStep(card))
            }

            // dispatch to target method
            target.onTouchUp(event)
        }
        else {
            // With no target, the drop lands back in this hand, but only while a lift is held and
            // the player is seated.
            if (!holdsLift()) {
                return false
            }
            if (!client!!.isSeated) {
                return false
            }

            // handle touch up in the view
            onTouchUp(event)
        }

        // send the action and clear it
        client!!.submitAction(action)
        // The move is cleared after submitting so the next gesture starts empty.
        action.clear()
        return true
    }

    /**
     * Looked up again on each access; null when there is no client, seat or hand.
     */
    val theHand: Location?
        get() = client?.getSeat()?.findHand(client!!.player)

    fun refreshHand() {

        // Stale card views are removed before the hand is reset, and recycled ones after, before a
        // new layout is requested.
        removeStaleViews()
        resetHand()
        removeRecycled()
        requestLayout()
    }
}
