/*
 * Hosts a card table screen with two sliding side panels, the deck view on the left and the hand
 * view on the right, plus a location dialog for lifting, flipping, spinning or spreading cards
 * from one pile. Touches on the root layout go through dispatchTouch, which routes each gesture to
 * the table, deck or hand view by the open panel it began in, and lets a drag end on another
 * side's view. The three views and the dialog share one Move, liftState, which holds a lift until
 * it is dropped or submitted through clientProxy. bindClient must run after onCreateView and
 * before refresh, since both read the view and the proxy.
 */
package app.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.constraint.Guideline
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import app.ads.AdManager
import app.ads.applyAllChildren
import app.model.Avatar
import app.model.Game
import app.model.GameAction
import app.model.Location
import app.model.Location.Place
import app.model.Location.Spread
import app.model.Move
import app.model.MoveStep

import games.f2f.decked.done.R
import games.f2f.decked.service.Participant
import games.f2f.decked.service.PlayerContract
import games.f2f.decked.service.Refreshable
import games.f2f.decked.service.Seat
import games.f2f.decked.view.BaseView
import games.f2f.decked.view.DeckView
import games.f2f.decked.view.HandView
import games.f2f.decked.view.TableView

/**
 * The fragment's view. Support library 28 has no Fragment.requireView; like the later one, this
 * throws IllegalStateException while the fragment has no view.
 */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

/**
 * Base panel that serves as the main view for all the fragments and does most of the heavy lifting for all the card
 * manipulation.
 */

class PanelFragment : Fragment(), Refreshable {
    // Set only by bindClient; refresh and the dialog's submit branch read it, so calling either
    // first throws UninitializedPropertyAccessException.
    private lateinit var clientProxy: PlayerContract
    // True for two minutes after the gather-deck ad is shown, so a later refresh in the same
    // gathering phase does not show it again.
    private var gathering = false

    enum class PanelSide {
        NONE,
        LEFT,
        RIGHT
    }

    // Set by a refresh that removed the table's dragged view; while true, dispatchTouch drops
    // events until the next ACTION_UP, which clears it.
    private var touchCancelled = false
    // The pile the location dialog acts on; assigned in bindLocation, so the dialog's count and
    // submit branches need openLocation to have run first.
    lateinit var source: Location
    // Number of cards the dialog will lift, kept between 1 and the source's card count by the
    // increment, decrement and all buttons.
    private var liftCount = 0
    // One Move shared with the table, deck and hand views through their bindings; a non-empty
    // steps list marks a lift in progress to dispatchTouch, and reset is called after a submit, a
    // multi-touch abort or a lock revocation.
    private val liftState = Move()
    // 0 = landscape, 1 = portrait
    private var orientation = 1
    // One examine dialog reused for every examineHand call; its hand and index are overwritten
    // before each show.
    val examineFragment = ExamineCardFragment()
    private val adManager = AdManager()

    // Side the current gesture started on, fixed at ACTION_DOWN and used for every later event of
    // that gesture.
    private var touchSide = PanelSide.NONE
    // Which end of the pile takeCards reads from; reset to TOP each time the dialog is bound.
    private var liftFrom = Place.TOP
    // The panel that is open or opening; NONE when both are closed, which is also when the play
    // button is enabled.
    private var panelSide = PanelSide.NONE

    // NONE, or a fragment with no view, yields null, which hitTestSide and closePanel treat as no
    // panel open.
    private fun getPanel(side: PanelSide): View? {
        return when (side) {
            PanelSide.NONE -> null
            PanelSide.LEFT -> view?.findViewById<ConstraintLayout>(R.id.panelLeft)
            PanelSide.RIGHT -> view?.findViewById<ConstraintLayout>(R.id.panelRight)
        }
    }

    // Only the currently open panel is tested: with no panel the rectangle stays empty, contains
    // is false for an empty RectF, and every touch falls to the table. A touch inside the open
    // panel's bounds returns that side, anything else NONE.
    private fun hitTestSide(event: MotionEvent): PanelSide {
        var rect = RectF()
        val view = getPanel(panelSide)
        if (view != null) {
            rect.left = view.x
            rect.top = view.y
            rect.right = view.x + view.width
            rect.bottom = view.y + view.height
        }
        return if (rect.contains(event.x, event.y)) {
            panelSide
        } else {
            PanelSide.NONE
        }
    }

    // Returns whether the touch is consumed. The event goes first to the side view's gesture
    // detector; if that declines an ACTION_UP, onDragEnd gets a target only when the finger lifts
    // over a different side than it started on, e.g. a drag from the open deck panel released over
    // the table passes the table view.
    private fun dispatchTouch(view: View, event: MotionEvent?): Boolean {
        if (event == null) {
            throw RuntimeException("WTF! No event?!")
        }
        // After a lock revocation the rest of the gesture, up to and including ACTION_UP, is
        // dropped so no stale drag resumes.
        if (touchCancelled) {
            touchCancelled = event.actionMasked != MotionEvent.ACTION_UP
            return false
        } else {
            // A second finger on the table aborts any single-finger drag: the detector gets a
            // cancel copy of the event, the dragged view and hit object are cleared, the lift is
            // reset, and the table then handles the multi-touch event itself.
            if (event.pointerCount > 1 && touchSide == PanelSide.NONE) {
                var cancel = MotionEvent.obtain(event)
                cancel.action = MotionEvent.ACTION_CANCEL
                getSideView(touchSide).gesture.onTouchEvent(cancel)
                requireView().findViewById<TableView>(R.id.tableView)!!.clearDynamicView()
                requireView().findViewById<TableView>(R.id.tableView)!!.hitObject = null
                requireView().findViewById<TableView>(R.id.tableView)!!.removeStaleViews()
                liftState.reset()
                return requireView().findViewById<TableView>(R.id.tableView)!!.handleTouch(event)
            }
        }
        // The side is chosen once per gesture so a drag that leaves the panel keeps being handled
        // by the view it began in.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            touchSide = hitTestSide(event)
        }
        val touchView = getSideView(touchSide)
        var result = touchView.gesture.onTouchEvent(event)
        if (!result) {
            if (event.actionMasked == MotionEvent.ACTION_UP) {
                val side = hitTestSide(event)
                val target: BaseView?
                if (side != touchSide) {
                    target = getSideView(side)
                } else {
                    target = null
                }
                result = touchView.onDragEnd(event, target)
            }
        }
        // The event counts as consumed while an object is held or a lift is pending, even when the
        // detector and handleTouch decline it.
        return result || touchView.hitObject != null || liftState.steps.size > 0 || touchView.handleTouch(event)

    }

    // NONE maps to the table; the non-null assertion throws if the layout lacks the view.
    private fun getSideView(side: PanelSide): BaseView {
        return when (side) {
            PanelSide.NONE -> requireView().findViewById<TableView>(R.id.tableView)
            PanelSide.LEFT -> requireView().findViewById<DeckView>(R.id.deckView)
            PanelSide.RIGHT -> requireView().findViewById<HandView>(R.id.handView)
        }!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Sizes the layout from the display and wires every click and touch listener; the location
    // dialog is added here, hidden, above its guard.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_panel, container, false)
        // Whenever the system bars reappear, the action bar is hidden and the immersive
        // full-screen flags are set again.
        rootView.setOnSystemUiVisibilityChangeListener {
            (context as AppCompatActivity).supportActionBar?.hide()
            rootView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LOW_PROFILE
            )
        }
        var dm = DisplayMetrics()
        (context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(dm)
        var width = dm.widthPixels
        var height = dm.heightPixels
        var guidelineBegin = 0
        var panelWidth = 0
        // In landscape the panels cover the strip beside the square board plus the inset, e.g.
        // 1920 by 1080 with a 48 px inset gives 1920 - 1080 + 48 = 888 px; in portrait the
        // guideline sits at the board's bottom, 1080 px on a 1080 by 1920 screen, and panels are
        // the width less the inset, 1032 px.
        if (width > height) {
            orientation = 0
            guidelineBegin = 0
            panelWidth = width - height + resources.getDimension(R.dimen.panel_inset).toInt()
        } else {
            orientation = 1
            guidelineBegin = Math.min(width, height)
            panelWidth = dm.widthPixels - resources.getDimension(R.dimen.panel_inset).toInt()
        }
        rootView.findViewById<Guideline>(R.id.guidelineHeight)!!.setGuidelineBegin(guidelineBegin)
        // Equal min and max widths pin each panel to exactly panelWidth.
        rootView.findViewById<ConstraintLayout>(R.id.panelLeft)!!.maxWidth = panelWidth
        rootView.findViewById<ConstraintLayout>(R.id.panelLeft)!!.minWidth = panelWidth
        rootView.findViewById<ConstraintLayout>(R.id.panelRight)!!.maxWidth = panelWidth
        rootView.findViewById<ConstraintLayout>(R.id.panelRight)!!.minWidth = panelWidth
        rootView.findViewById<ConstraintLayout>(R.id.layout)!!.setOnTouchListener { view: View, event: MotionEvent? ->
            dispatchTouch(view, event)
        }

        rootView.findViewById<ImageButton>(R.id.leftPanel_button)!!.setOnClickListener { view: View ->
            animatePanel(PanelSide.LEFT)
        }
        rootView.findViewById<ImageButton>(R.id.rightPanel_button)!!.setOnClickListener { view: View ->
            animatePanel(PanelSide.RIGHT)
        }
        // The dialog layout matches the current orientation; it is added to the root layout by
        // hand rather than attached during inflation.
        val inflated = inflater.inflate(
            if (dm.widthPixels > dm.heightPixels) {
                R.layout.dialog_location_landscape
            } else {
                R.layout.dialog_location_portrait
            },
            // The fragment's own view is not set yet while it is being created, so this is null
            view?.findViewById<ConstraintLayout>(R.id.layout),
            false
        )
        rootView.findViewById<ConstraintLayout>(R.id.layout)!!.addView(inflated)
        // Ties the dialog to all four parent edges while keeping wrap-content size, which centres
        // it; it starts invisible until openLocation.
        var constraints = ConstraintSet()
        constraints.constrainWidth(inflated.id, ViewGroup.LayoutParams.WRAP_CONTENT)
        constraints.constrainHeight(inflated.id, ViewGroup.LayoutParams.WRAP_CONTENT)
        constraints.connect(inflated.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0)
        constraints.connect(inflated.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0)
        constraints.connect(inflated.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
        constraints.connect(inflated.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
        constraints.setElevation(inflated.id, 750f)
        constraints.setVisibility(inflated.id, View.INVISIBLE)
        constraints.applyTo(rootView.findViewById<ConstraintLayout>(R.id.layout))
        // The guard sits at 748, just below the dialog's 750, so it lies over the board but under
        // the dialog and takes taps outside it; elevation is only set on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rootView.findViewById<FrameLayout>(R.id.location_guard)!!.elevation = 748f
        }

        rootView.findViewById<ConstraintLayout>(R.id.location_layout)!!.setOnClickListener { view ->
            onLocationButtonClick(view)
        }
        rootView.findViewById<FrameLayout>(R.id.location_guard)!!.setOnClickListener { view ->
            hideLocation()
        }


        return rootView
    }

    // Every control of the location dialog lands here. Count and place buttons only update state
    // and the label; any other child lifts liftCount cards from the liftFrom end into liftState
    // and closes the dialog.
    private fun onLocationButtonClick(view: View) {
        if (view == requireView().findViewById<ConstraintLayout>(R.id.location_layout)!!.findViewById<RadioButton>(R.id.lift_fromTop)) {
            liftFrom = Place.TOP
        } else if (view == requireView().findViewById<ConstraintLayout>(R.id.location_layout)!!.findViewById<RadioButton>(R.id.lift_fromRandom)) {
            liftFrom = Place.RANDOM
        } else if (view == requireView().findViewById<ConstraintLayout>(R.id.location_layout)!!.findViewById<RadioButton>(R.id.lift_fromBottom)) {
            liftFrom = Place.BOTTOM
        } else if (view == requireView().findViewById<ConstraintLayout>(R.id.location_layout)!!.findViewById<ImageButton>(R.id.lift_increment)) {
            // The count cannot pass the number of cards in the source pile, and the decrement
            // branch keeps it at 1 or more.
            if (liftCount >= source.cards.size) {
                return
            }
            liftCount++
            requireView().findViewById<ConstraintLayout>(R.id.location_layout)!!.findViewById<TextView>(R.id.lift_count)!!.text = liftCount.toString()
        } else if (view == requireView().findViewById<ConstraintLayout>(R.id.location_layout)!!.findViewById<ImageButton>(R.id.lift_decrement)) {
            if (liftCount <= 1) {
                return
            }
            liftCount--
            requireView().findViewById<ConstraintLayout>(R.id.location_layout)!!.findViewById<TextView>(R.id.lift_count)!!.text = liftCount.toString()
        } else if (view == requireView().findViewById<ConstraintLayout>(R.id.location_layout)!!.findViewById<Button>(R.id.lift_all)) {
            liftCount = source.cards.size
            requireView().findViewById<ConstraintLayout>(R.id.location_layout)!!.findViewById<TextView>(R.id.lift_count)!!.text = liftCount.toString()
        } else {
            liftState.source = source
            // Cards are taken from source.copy(false), not from source itself; for the lift button
            // each card that has a view has it detached from its parent layout.
            for (card in source.copy(false).takeCards(liftCount, liftFrom)) {
                liftState.steps.add(MoveStep(card))
                if (view == requireView().findViewById<ConstraintLayout>(R.id.location_layout)!!.findViewById<Button>(R.id.card_lift) && card.view != null) {
                    card.view?.let { view ->
                        view.parent?.let { parent ->
                            (view.parent as ViewGroup).removeView(view)
                        }
                    }
                }
            }

            // Steps were added in the order takeCards returned them; reversing puts them in the
            // opposite order before the move is used.
            liftState.steps.reverse()
            // The lift button leaves the move with no target or zone, so it stays pending in
            // liftState for the table and panels to drop later; every other button submits at once
            // back onto the same pile and resets the move.
            if (view == requireView().findViewById<ConstraintLayout>(R.id.location_layout)!!.findViewById<Button>(R.id.card_lift)) {
                liftState.target = null
                liftState.zone = null
                liftState.visibility = Location.Visibility.NULL
                liftState.coordinates.setLocation(0f, 0f)
                liftState.spread = null
                requireView().findViewById<TableView>(R.id.tableView)!!.requestLayout()
            } else {
                liftState.target = source
                liftState.alignment = liftFrom
                liftState.zone = source.owner
                liftState.visibility = source.visibility
                liftState.coordinates.set(source.position.x, source.position.y)
                // Example: flip with a count of 3 from TOP submits three steps, each with its face
                // flipped, to the same pile at its own position.
                if (view == requireView().findViewById<ConstraintLayout>(R.id.location_layout)!!.findViewById<ImageButton>(R.id.card_flip)) {
                    for (step in liftState.steps) {
                        step.attributes.flipFace()
                    }
                } else if (view == requireView().findViewById<ConstraintLayout>(R.id.location_layout)!!.findViewById<ImageButton>(R.id.card_north)) {
                    for (step in liftState.steps) {
                        step.attributes.spinNorth()
                    }
                } else if (view == requireView().findViewById<ConstraintLayout>(R.id.location_layout)!!.findViewById<ImageButton>(R.id.card_south)) {
                    for (step in liftState.steps) {
                        step.attributes.spinSouth()
                    }
                } else if (view == requireView().findViewById<ConstraintLayout>(R.id.location_layout)!!.findViewById<ImageButton>(R.id.card_east)) {
                    for (step in liftState.steps) {
                        step.attributes.spinEast()
                    }
                } else if (view == requireView().findViewById<ConstraintLayout>(R.id.location_layout)!!.findViewById<ImageButton>(R.id.card_west)) {
                    for (step in liftState.steps) {
                        step.attributes.spinWest()
                    }
                }
                // Spread buttons override the pile's layout; any other button keeps the source's
                // current spread.
                val spread: Spread?
                if (view == requireView().findViewById<ConstraintLayout>(R.id.location_layout)!!.findViewById<ImageButton>(R.id.spread_gathered)) {
                    spread = Spread.GATHERED
                } else if (view == requireView().findViewById<ConstraintLayout>(R.id.location_layout)!!.findViewById<ImageButton>(R.id.spread_north)) {
                    spread = Spread.NORTH
                } else if (view == requireView().findViewById<ConstraintLayout>(R.id.location_layout)!!.findViewById<ImageButton>(R.id.spread_south)) {
                    spread = Spread.SOUTH
                } else if (view == requireView().findViewById<ConstraintLayout>(R.id.location_layout)!!.findViewById<ImageButton>(R.id.spread_east)) {
                    spread = Spread.EAST
                } else if (view == requireView().findViewById<ConstraintLayout>(R.id.location_layout)!!.findViewById<ImageButton>(R.id.spread_west)) {
                    spread = Spread.WEST
                } else {
                    spread = source.spread
                }
                liftState.spread = spread
                clientProxy.submitAction(liftState)
                liftState.reset()
            }
            hideLocation()
            return
        }
    }

    // Resets the dialog for a new pile: count 1, TOP checked, and each child's click routed to
    // onLocationButtonClick through the lambda passed to applyAllChildren.
    private fun bindLocation(source: Location) {
        this.source = source
        this.liftCount = 1
        val liftText = requireView().findViewById<ConstraintLayout>(R.id.location_layout)!!.findViewById<TextView>(R.id.lift_count)!!
        liftText.text = liftCount.toString()
        liftFrom = Place.TOP
        requireView().findViewById<ConstraintLayout>(R.id.location_layout)!!.findViewById<RadioButton>(R.id.lift_fromTop)!!.toggle()
        requireView().findViewById<ConstraintLayout>(R.id.location_layout)!!.applyAllChildren { child ->
            child.setOnClickListener { view: View ->
                onLocationButtonClick(view)
            }
        }
    }

    // Toggles a panel: the open one is closed first, and the requested side opens only if it was
    // not the one just open, so pressing the same button twice closes it. The panel slides by its
    // width less the inset, e.g. 888 - 48 = 840 px, to the right for LEFT and to the left for
    // RIGHT.
    private fun animatePanel(side: PanelSide) {
        val previous = panelSide
        closePanel()
        val panel = getPanel(side)!!
        if (previous != side) {
            var offset = panel.getWidth() - resources.getDimension(R.dimen.panel_inset)
            var direction = when (side) {
                PanelSide.NONE -> 0f
                PanelSide.LEFT -> 1f
                PanelSide.RIGHT -> -1f
            }
            var delta = offset * direction
            var tx = 0f
            var ty = 0f
            var animateBoard = false
            // Only in landscape, and only when switching from the other panel, is the table
            // shifted by the same horizontal amount; in portrait animateBoard stays false.
            if (orientation == 0) {
                tx = delta
                animateBoard = previous != PanelSide.NONE
            } else {
                ty = -delta
            }
            panel.animate().setDuration(300L).translationX(delta)
                .setInterpolator(DecelerateInterpolator()).setListener(object : AnimatorListenerAdapter() {
                    // Once open, the left button shows ic_chevron_left and the right one
                    // ic_chevron_right; ChevronAnimatorListener sets the reverse on close.
                    override fun onAnimationEnd(animation: Animator) {
                        val button: ImageButton
                        var icon = 0
                        when (side) {
                            PanelSide.LEFT -> {
                                button = requireView().findViewById(R.id.leftPanel_button)!!
                                icon = R.drawable.ic_chevron_left
                            }
                            PanelSide.RIGHT -> {
                                button = requireView().findViewById(R.id.rightPanel_button)!!
                                icon = R.drawable.ic_chevron_right
                            }
                            else -> return
                        }
                        button.setImageResource(icon)
                    }
                })
            if (animateBoard) {
                requireView().findViewById<TableView>(R.id.tableView)!!.animate().setDuration(300L)
                    .setStartDelay(100).translationX(tx).translationY(ty).setInterpolator(
                        DecelerateInterpolator()
                    ).setListener(object : AnimatorListenerAdapter() {
                        // When the slide ends the view is put back at x and y of 0 and the same
                        // shift is added to origin_ instead, then the table is redrawn.
                        override fun onAnimationEnd(animation: Animator) {
                            requireView().findViewById<TableView>(R.id.tableView)!!.x = 0f
                            requireView().findViewById<TableView>(R.id.tableView)!!.y = 0f
                            requireView().findViewById<TableView>(R.id.tableView)!!.origin_.x += tx
                            requireView().findViewById<TableView>(R.id.tableView)!!.origin_.y += ty
                            requireView().findViewById<TableView>(R.id.tableView)!!.invalidate()
                        }
                    })

            }
            panelSide = side
        }

        // The play button works only while no panel is open.
        requireView().findViewById<Button>(R.id.playButton)!!.isEnabled = panelSide == PanelSide.NONE
    }

    // Slides the open panel back and always leaves panelSide at NONE, even when no panel was open.
    private fun closePanel() {

        if (getPanel(panelSide) != null) {
            val previous = panelSide
            val panel = getPanel(panelSide)
            var offset = panel!!.width - resources.getDimension(R.dimen.panel_inset)
            var animator = panel.animate().setDuration(300L)
            var tx = 0f
            // Every branch yields zero, so the panel returns to translationX 0. The previous side
            // goes to the listener because panelSide is reset to NONE before the animation ends.
            when (panelSide) {
                PanelSide.NONE -> {
                    tx = 0f
                }
                PanelSide.LEFT -> {
                    tx = 0f * -offset
                }
                PanelSide.RIGHT -> {
                    tx = 0f * offset
                }
            }
            animator.translationX(tx).setInterpolator(DecelerateInterpolator())
                .setListener(ChevronAnimatorListener(previous, this))
        }
        panelSide = PanelSide.NONE
        requireView().findViewById<Button>(R.id.playButton)!!.isEnabled = panelSide == PanelSide.NONE
    }

    // Shows the dialog and its guard, then binds the pile; hideLocation undoes the visibility.
    fun openLocation(source: Location) {
        requireView().findViewById<ConstraintLayout>(R.id.location_layout)!!.visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.location_guard)!!.visibility = View.VISIBLE
        bindLocation(source)
    }

    // Shows the shared examine dialog for the card at index in hand; needs an attached activity.
    fun examineHand(hand: Location, index: Int) {
        examineFragment.hand = hand
        examineFragment.cardIndex = index
        examineFragment.show(activity!!.supportFragmentManager, "ExamineHandFragment")
    }

    // Wraps the client in a PlayerContract and binds the views to it; needs the fragment's view.
    // The avatar is read once here, and a null from getPlayer throws.
    fun bindClient(client: Participant, playable: Boolean = false) {
        clientProxy = object : PlayerContract {
            private val avatar: Avatar = client.getPlayer()!!

            override fun getPlayer(): Avatar {
                return avatar
            }

            override fun submitAction(action: GameAction) {
                client.submitAction(action)
            }

            override fun isActive(): Boolean {
                return client.isActive()
            }

            // A refusal shows the lock_other toast, so callers that check seating get the user
            // message without adding their own.
            override fun isSeated(): Boolean {
                val seated = client.isSeated()
                if (!seated) {
                    Toast.makeText(context, R.string.lock_other, Toast.LENGTH_SHORT).show()
                }
                return seated
            }

            override fun getSeat(): Game? {
                return client.getSeat()
            }

            override fun getRole(): Seat.Role {
                return client.getRole()
            }
        }
        // Only an active client gets the deck panel button and a bound deck view; an inactive one
        // loses the deck button, and the WATCH role loses the hand button too. Table and hand are
        // bound for every role, sharing liftState.
        if (client.isActive()) {
            if (view?.findViewById<ImageButton>(R.id.leftPanel_button) == null) {
                Log.e("PanelFragment", "Null")
            }
            requireView().findViewById<ImageButton>(R.id.leftPanel_button)!!.visibility = View.VISIBLE
            requireView().findViewById<DeckView>(R.id.deckView)!!.bindOwner(
                DeckView.DeckBinding(
                    clientProxy,
                    liftState,
                    requireView().findViewById<TableView>(R.id.tableView)
                )
            )
        } else {
            requireView().findViewById<ImageButton>(R.id.leftPanel_button)!!.visibility = View.INVISIBLE
            if (client.getRole() == Seat.Role.WATCH) {
                requireView().findViewById<ImageButton>(R.id.rightPanel_button)!!.visibility = View.INVISIBLE
            }
        }
        requireView().findViewById<TableView>(R.id.tableView)!!.bind(TableView.TableArgs(clientProxy, liftState))
        requireView().findViewById<HandView>(R.id.handView)!!.bind(HandView.ClientAction(clientProxy, liftState))
        // For a playable game the table focuses on the second player when there is more than one,
        // else the first, and the deck panel opens after 200 ms.
        if (playable) {
            requireView().findViewById<Button>(R.id.playButton)!!.visibility = View.VISIBLE
            val index = if (client.getSeat()!!.players.size > 1) 1 else 0
            requireView().findViewById<TableView>(R.id.tableView)!!.focusPlayer(client.getSeat()!!.players.get(index))
            Handler().postDelayed(Runnable { animatePanel(PanelSide.LEFT) }, 200)
        }
        adManager.loadGatherDeckAd(activity as Context)
    }

    // May be called off the UI thread; the work is posted to it through the activity, so context
    // must be an AppCompatActivity.
    override fun refresh() {
        (context as AppCompatActivity).runOnUiThread(PanelRefreshTask(context as AppCompatActivity, this))
    }

    // Resets a panel's chevron after it closes, using the side captured before closePanel cleared
    // panelSide.
    private class ChevronAnimatorListener(private val side: PanelSide, private val fragment: PanelFragment) :
        AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            val button: ImageButton
            var icon: Int = 0
            when (side) {
                PanelSide.LEFT -> {
                    button = fragment.requireView().findViewById(R.id.leftPanel_button)!!
                    icon = R.drawable.ic_chevron_right
                }
                PanelSide.RIGHT -> {
                    button = fragment.requireView().findViewById(R.id.rightPanel_button)!!
                    icon = R.drawable.ic_chevron_left
                }
                else -> return
            }
            button.setImageResource(icon)
        }
    }

    private class PanelRefreshTask(private val activity: AppCompatActivity, private val fragment: PanelFragment) :
        Runnable {
        /**
         * Seat text containing RevokeLock ends any interaction in progress: the dialog closes, a
         * dragged view is removed, the table is rebuilt with played cards and the lift is reset;
         * removing a dragged view also makes dispatchTouch drop the rest of that gesture.
         */
        override fun run() {
            if (fragment.clientProxy.getSeat()!!.text.contains("RevokeLock")) {
                Toast.makeText(fragment.context, R.string.lock_expired, Toast.LENGTH_LONG).show()
                // A refresh that runs after the view is gone only empties the lift.
                if (fragment.view?.findViewById<ConstraintLayout>(R.id.location_layout)?.visibility == View.VISIBLE) {
                    fragment.hideLocation()
                }
                val table = fragment.view?.findViewById<TableView>(R.id.tableView)
                fragment.touchCancelled = table?.removeDynamicView() == true
                table?.clearDynamicView()
                table?.removeStaleViews()
                table?.addPlayedCards()
                table?.requestLayout()
                fragment.liftState.reset()
            } else {
                // An inactive client sees the gather-deck ad once while the seat text contains
                // Gathering; the flag blocks repeats for 120000 ms, two minutes.
                if (fragment.clientProxy.getSeat()!!.text.contains("Gathering") && !fragment.clientProxy.isActive() && !fragment.gathering) {
                    fragment.adManager.showGatherDeckAd(activity)
                    fragment.gathering = true
                    Handler().postDelayed(Runnable { fragment.gathering = false }, 120000)
                }
                fragment.view?.findViewById<TableView>(R.id.tableView)?.let {
                    it.refresh()
                }
                fragment.view?.findViewById<DeckView>(R.id.deckView)?.let {
                    it.resetState()
                }
                fragment.view?.findViewById<HandView>(R.id.handView)?.let {
                    it.refreshHand()
                }
            }
        }

    }

    // Hides both the dialog and the guard whose click brings this about.
    private fun hideLocation() {
        requireView().findViewById<ConstraintLayout>(R.id.location_layout)!!.visibility = View.INVISIBLE
        requireView().findViewById<FrameLayout>(R.id.location_guard)!!.visibility = View.INVISIBLE
    }

    companion object {}
}
