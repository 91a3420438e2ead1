/*
 * Shows a player's deck and turns taps on its sibling buttons, drags and single taps into actions
 * sent through the client. bindOwner must run first: it stores the client, the shared pending
 * action and the table, wires the five deck buttons in the parent layout to onButtonClick, then
 * refreshes the deck, the button states and the set spinner. The move buttons and drops fill in
 * the pending action's visibility, source and steps and pass it to commitAction. commitAction
 * adjusts card attributes, submits and clears the action, and flashes a counter of repeated moves.
 * Sibling widgets are looked up in the parent ViewGroup, so the view must sit inside that layout.
 */
package games.f2f.decked.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.content.Context
import android.content.res.Configuration
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import android.support.v7.app.AppCompatActivity
import app.resources.ResourceIds
import app.resources.ResourceIds.deckView
import app.resources.ResourceIds.deck_count
import app.resources.ResourceIds.deck_gather
import app.resources.ResourceIds.deck_shuffle
import app.resources.ResourceIds.deck_toHand
import app.resources.ResourceIds.deck_toHead
import app.resources.ResourceIds.deck_toTable
import app.resources.ResourceIds.setSpinner
import app.ads.PointF
import app.fragment.DeckRecallDialogFragment
import app.model.CollectLabelAction
import app.model.Location.Visibility.COMMON
import app.model.Location.Visibility.DECK
import app.model.Location.Visibility.FOREHEAD
import app.model.Location.Visibility.HAND
import app.model.Move
import app.model.MoveStep
import app.model.MoveToDeckAction
import app.model.ShuffleAction
import app.model.Avatar
import games.f2f.decked.done.R
import games.f2f.decked.service.PlayerContract

class DeckView : BaseView {

    /**
     * Carries what bindOwner needs; action must be non-null because bindOwner unwraps it with !!.
     */
    class DeckBinding(val client: PlayerContract, val action: Move?, val table: TableView?)

    /**
     * Set by bindOwner. While null, updateButtons leaves the buttons and target alone, and
     * scaleFor would throw.
     */
    private var table: TableView? = null

    /**
     * Counts consecutive commits whose destination matches lastAction and restarts at 1 on a
     * change; three to-hand taps in a row show 1, 2, 3.
     */
    private var deckCount = 0

    /**
     * One dialog is reused for every gather; gatherSet replaces its positiveFunc before each show.
     */
    private val recallDialog = DeckRecallDialogFragment()

    /**
     * Compared with the next committed action to drive deckCount; gather and collect reset it so
     * the next count starts at 1.
     */
    var lastAction = Move()

    /**
     * Scale of this view when a drag starts, captured in isDraggable; scaleFor blends toward it.
     */
    private var baseScale = 1.0f

    /**
     * panelAnchor is the top-right corner of the left panel and viewCenter is the centre of this
     * view, both captured at drag start for scaleFor.
     */
    private val panelAnchor = PointF()
    private val viewCenter = PointF()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    companion object {}

    init {
        minS = .05
        maxS = 20.0

        val vc = ViewConfiguration.get(context)

        vc.scaledMinimumFlingVelocity
    }

    /**
     * Sends the gather only after the dialog's positive button, and only if the player is still
     * seated then. It also clears the pending action, resets lastAction and recomputes the
     * buttons. The label doubles as the fragment tag.
     */
    private fun gatherSet(label: String) {

        recallDialog.positiveFunc = {

            if (client!!.isSeated()) {

                // The block runs against the view found by the deckView id, so action, lastAction
                // and updateButtons resolve on that view.
                with(findViewById<DeckView>(ResourceIds.deckView)!!) {

                    client!!.submitAction(MoveToDeckAction(label))
                    action.clear()
                    lastAction.reset()

                    updateButtons()
                }
            }
        }

        recallDialog.show((context as AppCompatActivity).supportFragmentManager, label)
    }


    /**
     * Null when there is no client, seat or deck; callers that apply !! assume a deck exists.
     */
    private fun getTheDeck() = client?.seat?.findDeck()


    private fun refreshDeck() {

        getTheDeck()?.let {
            updateLocation(it)
        }
    }


    /**
     * Expects onButtonClick or a drop to have set the visibility and steps. The target's
     * visibility, when there is a target, overrides the action's own.
     */
    private fun commitAction() {

        // Example: lastAction went to the hand and this action shares its destination, so a count
        // of 2 becomes 3; any other destination gives 1.
        deckCount = if (action.sameDestination(lastAction)) 1 + deckCount else 1

        val visibility = action.target?.visibility ?: action.visibility

        // Cards bound for a forehead or hand are turned face up and north and placed at the
        // origin.
        if (visibility == FOREHEAD || visibility == HAND) {

            for (step in action.steps) {

                step.attributes.run {

                    faceUp()
                    spinNorth()
                }
            }

            action.coordinates.setLocation(0.0f, 0.0f)
        }

        // Dropped onto a pile that already has cards, every moved card takes the top card's
        // attributes, so it matches that pile.
        action.target?.let { target ->

            target.cards.firstOrNull()?.let { top ->

                action.steps.forEach { step ->

                    step.attributes = top.attributes
                }
            }
        }

        // Submitted before clearing, so the client receives the filled action.
        client!!.submitAction(action)
        action.clear()

        (parent as ViewGroup).let {

            // Shows the new count and fades it in over 250 ms; DeckCountFadeListener then fades it
            // out.
            it.findViewById<TextView>(deck_count)!!.text = deckCount.toString()

            it.findViewById<TextView>(deck_count)!!.animate()?.alpha(1.0f)?.setDuration(250)
                    ?.setListener(DeckCountFadeListener(it))

        }

        lastAction.copyFrom(action)
    }


    /**
     * Clears the target first. With a table, to-head and to-hand are enabled only while the
     * table's target_ is not -1. In page view with a target, the pending action aims at that
     * target as a hand move; otherwise it becomes a common move with no zone, at the origin.
     */
    private fun updateButtons() {

        action.target = null

        table?.let {

            (parent as ViewGroup).let {

                it.findViewById<Button>(deck_toHead)!!.isEnabled = table!!.target_ != -1
                it.findViewById<Button>(deck_toHand)!!.isEnabled = table!!.target_ != -1

                if (table!!.inPageView && table!!.target_ != -1) {

                    action.target = table!!.target
                    action.visibility = HAND
                    action.coordinates.setLocation(0.0f, 0.0f)
                }
                else {

                    action.zone = null
                    action.coordinates.setLocation(0.0f, 0.0f)
                    action.visibility = COMMON
                }
            }
        }
    }


    /**
     * Fills the spinner with the pack's index keys that contain no underscore, then every card
     * label. Keys "hearts" and "hearts_1" with cards "A" and "B" give hearts, A, B.
     */
    private fun setupSpinner() {

        (parent as ViewGroup).let {

            with(it.findViewById<Spinner>(R.id.setSpinner)!!) {

                val setLabels = (client!!.seat!!.pack.cardIndexes?.filter {

                            !it.key.contains("_")

                        }?.keys?.toList() ?: emptyList()) + client!!.seat!!.pack.cards.map { it.label }.toList()

                val adapter = ArrayAdapter(this.context, android.R.layout.simple_list_item_1, setLabels)
                this.adapter = adapter

                // The tag makes the first non-blank selection after setup get swallowed; later
                // picks send a CollectLabelAction when seated.
                tag = "initializing"

                onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }

                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {

                        val setLabel = parent?.getItemAtPosition(position) as String

                        // Blank labels are ignored and do not consume the initializing flag.
                        if (setLabel.isNotBlank()) {

                            if ("initializing" == tag)
                                tag = null

                            else if (client!!.isSeated()) {

                                client!!.submitAction(CollectLabelAction(setLabel))
                                lastAction.reset()
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Fits and arranges cards only when the deck holds at least one; a missing or empty deck
     * leaves the view as it was.
     */
    private fun layoutDeck() {

        getTheDeck()?.let { deck ->

            if (deck.cards.size > 0) {

                fitLocation(deck, 1)

                arrangeCards(
                        location = deck
                )
            }
        }
    }

    /**
     * Returns sin(16πt)·e^(−2t): eight decaying swings that start and end at 0. With
     * rotationBy(15) the first peak, near t = 1/32, is about 14 degrees.
     */
    private object DampedSineInterpolator: TimeInterpolator {

        override fun getInterpolation(input: Float): Float {

            return (Math.sin(input * 8.0 * 2.0 * Math.PI) * Math.exp(-input * 2.0)).toFloat()
        }
    }

    /**
     * Fades the counter out over 500 ms and drops the listener so the fade-out does not chain
     * again.
     */
    private class DeckCountFadeListener(private val group: ViewGroup) : AnimatorListenerAdapter() {

        override fun onAnimationEnd(animation: Animator) {

            group.findViewById<TextView>(deck_count)!!.animate()?.alpha(0.0f)?.setDuration(500)?.setListener(null)
        }
    }


    /**
     * Vibrates for 250 ms, using VibrationEffect on API 26 (O) and later and the older call before
     * it. Then it wiggles the view with the damped interpolator.
     */
    private fun shakeDeck() {

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {

            val vibe = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibe.vibrate(250)
        }
        else {

            val vibe = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibe.vibrate(VibrationEffect.createOneShot(250, VibrationEffect.DEFAULT_AMPLITUDE))
        }


        findViewById<DeckView>(deckView)!!

                .animate()?.let {

                    it.rotationBy(15.0f)

                            .setInterpolator(DampedSineInterpolator)
                            .setDuration(500)
                            .setListener(object : AnimatorListenerAdapter() {

                                override fun onAnimationEnd(animation: Animator) {

                                    // Forces the view back upright when the wiggle ends.
                                    findViewById<DeckView>(deckView)!!.rotation = 0.0f
                                }
                            })
                            .start()
                }
    }


    /**
     * Ignored unless the player is seated. Each of the three move buttons takes the deck's first
     * card with its own visibility and returns early on an empty deck. Shuffle and gather send
     * their own actions and return, so only the move branches reach commitAction.
     */
    fun onButtonClick(view: View) {

        if (!client!!.isSeated())
            return

        (parent as ViewGroup).let {

            val moveStep: MoveStep

            if (view == it.findViewById<Button>(deck_toHand)) {

                getTheDeck()!!.let {

                    if (it.cards.size > 0) {

                        action.visibility = HAND
                        action.coordinates.setLocation(0.0f, 0.0f)
                        // Clearing the target sends the card to the player's own hand rather than
                        // to a table target set by updateButtons.
                        action.target = null
                        action.source = getTheDeck()

                        moveStep = MoveStep(getTheDeck()!!.cards.first()!!)
                    }
                    else return
                }

            }
            else if (view == it.findViewById<Button>(deck_toTable)) {

                getTheDeck()!!.let {

                    if (it.cards.size > 0) {

                        action.visibility = COMMON
                        action.source = getTheDeck()

                        moveStep = MoveStep(getTheDeck()!!.cards.first()!!)
                    }
                    else return
                }
            }
            else if (view == it.findViewById<Button>(deck_toHead)) {

                getTheDeck()!!.let {

                    if (it.cards.size > 0) {

                        action.visibility = FOREHEAD
                        action.source = getTheDeck()

                        moveStep = MoveStep(getTheDeck()!!.cards.first()!!)
                    }
                    else return
                }
            }
            else if (view == it.findViewById<Button>(deck_shuffle)) {

                client!!.submitAction(ShuffleAction())

                shakeDeck()
                return
            }
            else if (view == it.findViewById<Button>(deck_gather)) {

                // With two or fewer locations on the seat, the gather is sent at once; otherwise
                // the confirmation dialog decides.
                if (client!!.seat!!.locations.size <= 2) {

                    val spinner = it.findViewById<Spinner>(setSpinner)!!
                    val selectedSet = spinner.selectedItem.toString()
                    client!!.submitAction(MoveToDeckAction(selectedSet))
                    lastAction.reset()

                    updateButtons()
                }
                else {

                    val spinner = it.findViewById<Spinner>(setSpinner)!!
                    val selectedSet = spinner.selectedItem.toString()
                    gatherSet(selectedSet)
                }
                return
            }
            else return

            // Do this last instead of repeating it in each move branch above
            action.steps.add(moveStep)
        }

        commitAction()
    }


    /**
     * Must run after the view has a parent, since the buttons are found there. Registers
     * updateButtons on the table's next-player callback, then syncs the deck, buttons and spinner.
     */
    fun bindOwner(owner: DeckBinding) {

        client = owner.client
        action = owner.action!!
        table = owner.table

        table?.let {

            it.setOnNextPlayer { updateButtons() }
        }

        (parent as ViewGroup).let {
            it.findViewById<Button>(deck_toHand)!!.setOnClickListener { onButtonClick(it) }
            it.findViewById<Button>(deck_toTable)!!.setOnClickListener { onButtonClick(it) }
            it.findViewById<Button>(deck_toHead)!!.setOnClickListener { onButtonClick(it) }
            it.findViewById<Button>(deck_shuffle)!!.setOnClickListener { onButtonClick(it) }
            it.findViewById<Button>(deck_gather)!!.setOnClickListener { onButtonClick(it) }
        }

        refreshDeck()
        updateButtons()
        setupSpinner()
    }


    /**
     * No location inside this view can be hit; touches are always consumed and flings are left
     * unhandled.
     */
    override fun locationAt(world: PointF): Avatar? {

        return null
    }


    override fun handleTouch(event: MotionEvent): Boolean {

        return true
    }


    override fun onFlingHook(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {

        return false
    }

    /**
     * After the base handling the deck is refreshed. A drop on nothing, or by an unseated player,
     * resets the view instead of sending; otherwise the target records the drop point and the
     * action is committed.
     */
    override fun onDragEnd(event: MotionEvent, target: BaseView?): Boolean {

        super.onDragEnd(event, target)

        refreshDeck()

        if (target == null || !client!!.isSeated()) {

            resetState()
            return true
        }

        target.setDropTarget(event)

        commitAction()

        return true
    }


    /**
     * Only acts when a source was set. It points the pending action back at the deck with no zone
     * and DECK visibility, turning each card face down and north.
     */
    override fun onTouchUp(event: MotionEvent) {

        if (action.source == null)
            return

        action.target = getTheDeck()
        action.zone = null
        action.visibility = DECK

        for (step in action.steps) {

            step.attributes.run {

                faceDown()
                spinNorth()
            }
        }
    }

    /**
     * Records the drag-start geometry that scaleFor needs: this view's centre in parent
     * coordinates, the left panel's right edge and top, the current scale and the touch anchor.
     */
    override fun isDraggable(event: MotionEvent): Boolean {

        viewCenter.setLocation(left + width / 2.0f, top + height / 2.0f)
        (rootView.findViewById<View>(R.id.panelLeft) as View).let {

            panelAnchor.setLocation(it.x + it.width, it.y)
        }

        baseScale = this.scale_
        anchor.setLocation(event.x, event.y)

        return super.isDraggable(event)
    }


    override fun onReset() {

        requestLayout()
    }


    override fun onSingleTap(event: MotionEvent?): Boolean {

        // When holdsLift() is true, the pending action returns to the deck face down and is
        // sent.
        if (holdsLift()) {

            action.target = getTheDeck()

            for (step in action.steps) {

                step.attributes.run {

                    faceDown()
                    spinNorth()
                }
            }

            client!!.submitAction(action)
            action.clear()

            return true
        }

        // Tapping a PositionView opens the table's selection dialog for the deck; the method still
        // returns false.
        if (hitObject is PositionView) {

            table?.let {

                getTheDeck()!!.let { onto ->

                    it.showSelectionDialog(onto)
                }
            }
        }

        return false
    }


    /**
     * delta is 0 at the panel edge and clamped to 1 at the view's centre distance; portrait
     * measures downward in y, landscape leftward in x. The result blends from the table-based
     * scale at 0 to baseScale at 1. Example: table-based 2, baseScale 1, delta 0.25 gives 2 + 0.25
     * × (1 − 2) = 1.75.
     */
    override fun scaleFor(event: MotionEvent): Float {

        val delta = if (orientation == Configuration.ORIENTATION_PORTRAIT)
            (event.y - panelAnchor.y) / viewCenter.y
        else
            (panelAnchor.x - event.x) / viewCenter.x

        return with(table!!.scale_ * pixelFactor * client!!.seat?.pack!!.scale) {

            this + delta.coerceIn(0.0f, 1.0f) * (baseScale - this)
        }
    }


    /**
     * Stale views are removed before the deck is refreshed, and recycled ones after, before a new
     * layout is requested.
     */
    fun resetState() {

        removeStaleViews()
        refreshDeck()
        removeRecycled()
        requestLayout()
    }


    /**
     * Layout is skipped while dynamicView is set; otherwise only the deck is laid out.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {

        if (dynamicView != null)
            return

        layoutDeck()
    }
}
