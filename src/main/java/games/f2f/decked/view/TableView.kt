/*
 * Draws the shared table and turns taps and drags on it into moves. bind stores the client and the
 * move, and refresh rebuilds the child views, one PlayerView per player plus the on-table piles,
 * then asks for a layout. onLayout puts each player view at its seat and arranges each pile in its
 * owner's frame or in the table's. Focusing a player centres the view on that seat and aims the
 * shared move at them. A held or dragged lift is dropped through setDropTarget or onTouchUp, then
 * submitted to the client and cleared.
 */
package games.f2f.decked.view

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.util.AttributeSet
import android.view.MotionEvent
import app.ads.PointF
import app.fragment.PanelFragment
import app.fragment.TableLiftDialogFragment
import app.model.Avatar
import app.model.Location
import app.model.Move
import games.f2f.decked.done.R
import games.f2f.decked.service.PlayerContract
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * The table. Players sit on a circle around the centre, the local player at the bottom, and each
 * owns the part of the table nearest their seat. A pile owned by a player lies in that player's
 * frame (origin at the seat, turned by the seat's angle); a pile with no owner lies in the table's
 * own frame around the centre. Pile positions are in pack units, drawn at pack.scale per unit.
 */
open class TableView : BaseView {

    /**
     * action is the move shared with the deck and hand views. players, when given, stands in for
     * the game's players (the order view passes the list it reorders).
     */
    class TableArgs(val client: PlayerContract, val action: Move? = null, val players: List<Avatar>? = null)

    protected var players_ = ArrayList<Avatar>()

    /**
     * While the client has a seat, the seat's players win; the setter only fills a copy in
     * players_, which is read only when there is no client or seat.
     */
    open var players: List<Avatar>
        get() = client?.seat?.players ?: players_
        set(value) {
            players_ = ArrayList(value)
        }

    /**
     * Index in players of the focused player, -1 for none.
     */
    var target_ = -1

    /**
     * True while a player is focused and the table is centred on their seat.
     */
    var inPageView = false

    /**
     * The focused player's hand, which the deck's "to hand" deals into; null when none is focused
     * or the player has no hand yet.
     */
    val target: Location?
        get() = if (target_ == -1) null else client?.seat?.findHand(players[target_])

    private var onNextPlayer: (() -> Unit)? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun bind(args: TableArgs) {
        client = args.client
        // The order view shares no move, so it gets one of its own.
        action = args.action ?: Move()
        args.players?.let { players = it }
        refresh()
    }

    open fun refresh() {
        // Old views go before new ones are added, and requestLayout comes last so onLayout places
        // everything just added.
        removeStaleViews()
        addAvatarViews()
        addPlayedCards()
        removeRecycled()
        requestLayout()
    }

    /**
     * Player views outlive removeStaleViews, so the old ones are dropped here before each player
     * gets a new one.
     */
    fun addAvatarViews() {
        // Walked from the end so a removal does not shift children still to be checked: with
        // children [PlayerView, pile, PlayerView], index 2 and then 0 are removed.
        for (i in childCount - 1 downTo 0)
            if (getChildAt(i) is PlayerView) removeViewAt(i)
        for (player in players)
            addView(PlayerView(player, context))
    }

    fun addPlayedCards() {
        for (location in client?.seat?.locations ?: return)
            if (isOnTable(location)) updateLocation(location)
    }

    /**
     * Common piles and foreheads lie on the table; hands, the deck and the pack do not.
     */
    private fun isOnTable(location: Location): Boolean {
        return location.visibility == Location.Visibility.COMMON || location.visibility == Location.Visibility.FOREHEAD
    }

    fun setOnNextPlayer(callback: () -> Unit) {
        onNextPlayer = callback
    }

    /**
     * Focuses the player, whose hand becomes the deck's target, and centres the table on them. The
     * deck's moves to a hand are matched by zone, so the shared move's zone is set to that player.
     */
    fun focusPlayer(avatar: Avatar) {
        // Players are matched by name; with no match target_ stays -1, page view turns off, the
        // zone is cleared, and onNextPlayer still runs.
        target_ = players.indexOfFirst { it.name == avatar.name }
        inPageView = target_ != -1
        action.zone = if (inPageView) players[target_] else null
        resetView()
        invalidate()
        onNextPlayer?.invoke()
    }

    fun showSelectionDialog(location: Location) {
        // The dialog's lift is put back under the lock, asked for here as a pile's tap does.
        if (!client!!.isSeated())
            return
        val dialog = TableLiftDialogFragment()
        dialog.tableView = this
        dialog.source = location
        dialog.show((context as AppCompatActivity).supportFragmentManager, "TableLiftDialogFragment")
    }

    /**
     * Index of the local player in players, 0 when absent.
     */
    private val localIndex: Int
        get() = players.indexOfFirst { it.name == client?.player?.name }.coerceAtLeast(0)

    /**
     * Angle of the player's seat, counted from the local player's seat at the bottom.
     */
    private fun seatAngle(index: Int): Double {
        // Needs at least one player, since % and / by zero fail. 2 * PI is multiplied first, so
        // the division is in Double: with four players and the local one at index 1, index 0 gives
        // (0 - 1 + 4) % 4 = 3 and an angle of 3π/2.
        return 2 * PI * ((index - localIndex + players.size) % players.size) / players.size
    }

    /**
     * The seat in world pixels, turned the way arrangeCards turns a pile: angle 0 is straight
     * below the centre and PI straight above it.
     */
    private fun seatPosition(index: Int): PointF {
        val angle = seatAngle(index)
        val radius = SEAT_RADIUS * pixelFactor
        // With x from sin and y from cos, π/2 gives (radius, 0) and 3π/2 gives (-radius, 0), so
        // seats go round in the same sense that seatAngle counts.
        return PointF((radius * sin(angle)).toFloat(), (radius * cos(angle)).toFloat())
    }

    /**
     * The player whose seat angle is nearest the point's angle around the centre. Sets origin to
     * that seat and radians to its angle, so the drop lands in that player's frame.
     */
    override fun locationAt(point: PointF): Avatar? {
        if (players.isEmpty()) return null
        val slice = 2 * PI / players.size
        // atan2 takes x before y here, measuring from the +y axis as seatPosition does; its range
        // is (-π, π], so the rounded slice number can be negative.
        val nearest = (atan2(point.x.toDouble(), point.y.toDouble()) / slice).roundToInt() % players.size
        // Adding players.size makes a negative slice a valid index: with four players (slice π/2)
        // and local index 0, point (-10, 0) gives -π/2, slice -1 and index (-1 + 4 + 0) % 4 = 3,
        // the seat at (-radius, 0).
        val index = (nearest + players.size + localIndex) % players.size
        origin = seatPosition(index)
        radians = seatAngle(index)
        return players[index]
    }

    /**
     * The whole table fits the shorter side; in page view the focused player's seat is centred.
     */
    override fun resetView() {
        // Unclamped, the reference square of side LARGEST_LENGTH exactly fills the shorter side;
        // the result is kept between minS and maxS.
        scale_ = (min(width, height) / (LARGEST_LENGTH * pixelFactor)).coerceIn(minS.toFloat(), maxS.toFloat())
        origin_.setLocation(width / 2f, height / 2f)
        if (inPageView)
            // Moving the origin back by the seat times the scale: a 1080 × 1920 view gives origin
            // (540, 960), and a seat at (0, 120) with scale_ 2 moves it to (540, 720).
            seatPosition(target_).let { origin_.translate(-it.x * scale_, -it.y * scale_) }
    }

    /**
     * A long press shows the whole table again with no player focused.
     */
    override fun onReset() {
        target_ = -1
        inPageView = false
        resetView()
        onNextPlayer?.invoke()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Only a size change resets the view, so scale_ and origin_ set since the last reset
        // survive the layouts that refresh requests.
        if (changed) resetView()

        for (i in 0 until childCount) {
            val view = getChildAt(i) as? PlayerView ?: continue
            val index = players.indexOf(view.player)
            if (index != -1)
                view.placeAt(seatPosition(index), index != localIndex, pixelFactor)
        }

        val game = client?.seat ?: return
        val airScale = game.pack.scale * pixelFactor
        for (location in game.locations) {
            if (!isOnTable(location)) continue
            // Owners are matched by name; a pile with no owner, or whose owner is not among
            // players, is arranged in the table's frame.
            val index = players.indexOfFirst { it.name == location.owner?.name }
            if (index == -1)
                arrangeCards(location, airScale = airScale)
            else
                arrangeCards(location, seatPosition(index), airScale, seatAngle(index).toFloat())
        }
    }

    /**
     * The ghost is drawn at the size of the cards on the table.
     */
    override fun scaleFor(event: MotionEvent): Float {
        return scale_ * pixelFactor * client!!.seat!!.pack.scale
    }

    /**
     * A held lift is put down where the table is tapped. Otherwise a tap on a pile opens the
     * location dialog for it, and a tap on a player focuses that player.
     */
    override fun onSingleTap(e: MotionEvent?): Boolean {
        // The tap is consumed even when the player is not seated, and the lift is then kept for a
        // later tap.
        if (holdsLift()) {
            if (client!!.isSeated()) {
                setDropTarget(e!!)
                client!!.submitAction(action)
                action.clear()
            }
            return true
        }

        when (val hit = hitObject) {
            is PositionView -> if (client!!.isSeated()) {
                // The dialog's actions submit under the lock, asked for here.
                // Assumes an AppCompatActivity whose fragment_container holds a PanelFragment.
                val activity = context as AppCompatActivity
                (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as PanelFragment)
                    .openLocation(hit.position.location)
            }
            is PlayerView -> focusPlayer(hit.player)
        }
        return true
    }

    override fun onTouchUp(event: MotionEvent) {
        // Only acts when a drag has set a source; the drop point then picks the destination.
        if (action.source == null)
            return

        setDropTarget(event)
    }

    /**
     * Drops a card dragged out of a pile: on the view it is dropped on, or here on the table. A
     * touch that dragged no card is left to onSingleTap and to panning.
     */
    override fun onDragEnd(event: MotionEvent, hit: BaseView?): Boolean {
        // Read before super.onDragEnd runs, so it records whether a card view was being dragged
        // when the touch ended.
        val dragged = dynamicView != null
        super.onDragEnd(event, hit)

        if (!dragged || !holdsLift())
            return false

        if (!client!!.isSeated()) {
            action.clear()
            refresh()
            return true
        }

        (hit ?: this).onTouchUp(event)

        // onTouchUp, on the hit view or on the table when nothing was hit, has set the
        // destination, so the move can now be submitted and cleared.
        client!!.submitAction(action)
        action.clear()
        return true
    }

    /**
     * At resetView's unclamped scale, seats lie 0.4 of the shorter side from the centre: 432 px on
     * a 1080 px wide view, inside its 540 px half-width.
     */
    companion object {
        // distance of the seats from the centre, in pixels of the reference square
        private const val SEAT_RADIUS = 0.4f * ZoomPanLayout.LARGEST_LENGTH
    }
}
