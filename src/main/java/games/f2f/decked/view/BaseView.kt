/*
 * A zoomable table view that turns touches into card drags and keeps card views in step with the
 * model. GestureListener sends GestureDetector callbacks to overridable hooks: onDown records the
 * touched child and an anchor point, scrolls over a card fill the shared `action` Move and move a
 * floating ghost image, and setDropTarget turns the release point into the action's target, zone
 * and coordinates. Raw screen points become world points through origin_ and scale_, then local
 * child points through each child's inverse matrix. For layout, removeStaleViews marks shown card
 * views RECYCLE, placeCard sets reused ones back to NO, and removeRecycled removes whatever is
 * still marked.
 */
package games.f2f.decked.view

import android.annotation.SuppressLint
import android.graphics.Matrix
import android.os.Build
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ImageView
import app.ads.PointF
import app.model.Avatar
import app.model.CardView
import app.model.Location
import app.model.Move
import app.model.MoveStep
import games.f2f.decked.done.R
import games.f2f.decked.service.PlayerContract
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Subclasses must supply locationAt, which maps a world point to the zone under it.
 */
abstract class BaseView : ZoomPanLayout {
    constructor(context: android.content.Context) : super(context)

    constructor(context: android.content.Context, attrs: android.util.AttributeSet) : super(context, attrs)

    constructor(context: android.content.Context, attrs: android.util.AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Must be assigned before a scroll over a card or a call to setDropTarget; holdsLift checks
     * isInitialized so it can run earlier.
     */
    lateinit var action: Move
    var center = PointF()
    /**
     * setDropTarget zeroes this and origin before calling locationAt and reads both back
     * afterwards, so locationAt can report the zone's rotation and offset through them. If they
     * stay zero, the point is left unchanged.
     */
    protected var radians = 0.0
    var client: PlayerContract? = null
    var gesture = GestureDetector(context, GestureListener())
    /**
     * onDown sets this to the touch point shifted to the hit card's pivot; createDynamicView later
     * resets it to the raw screen point so moveDynamicView can measure drag distance.
     */
    protected var anchor = PointF()

    var hitObject: View? = null
        get() = field
        set(value) {
            field = value
        }
    /**
     * Ghost image added to the root layout while a card is dragged; null when no drag is shown.
     */
    protected var dynamicView: ImageView? = null
    protected var origin = PointF()

    abstract fun locationAt(point: PointF): Avatar?

    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        // GestureDetector calls onDoubleTap before onDown for the second tap, so this flag
        // consumes that one onDown and keeps hitObject and anchor from the first tap.
        private var doubleTapped: Boolean = false

        @SuppressLint("NewApi")
        override fun onDown(e: MotionEvent): Boolean {
            if (doubleTapped) {
                doubleTapped = false
                return true
            }

            hitObject = findChildAt(e)
            anchor.set(e.x, e.y)
            // Computes the offset from the touch to the card's pivot in local units times the
            // card's scale, rotates it back into world axes, then scales it to screen pixels.
            // Example: pivot (50,70), local touch (10,20), scale 1 gives (40,50); at a rotation of
            // 90 degrees it becomes (-50,40); with scale_ 2 the anchor moves by (-100,80).
            if (hitObject is PositionView) run {
                val drop = PointF()
                val viewPoint = screenToView(e.rawX, e.rawY, hitObject as PositionView)
                val hitView = hitObject!!
                drop.set(
                    (hitView.pivotX - viewPoint.x) * hitView.scaleX,
                    (hitView.pivotY - viewPoint.y) * hitView.scaleY
                )
                if (hitView.rotation != 0f) {
                    val radians = Math.PI * -hitView.rotation.toDouble() / 180.0
                    val cos = cos(radians)
                    val sin = sin(radians)
                    drop.set(
                        (drop.x * cos + drop.y * sin).toFloat(),
                        (-sin * drop.x + cos * drop.y).toFloat()
                    )
                }
                anchor.translate(drop.x * scale_, drop.y * scale_)
            }

            // Returning true keeps the detector delivering scroll and fling events for this
            // gesture.
            return isDraggable(e) || holdsLift()
        }

        override fun onLongPress(e: MotionEvent) {
            // Multi-touch long presses are ignored.
            if (e.pointerCount < 2)
                onLongPressed(e)
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            doubleTapped = true
            return onDoubleTapHook(e)
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            return onSingleTap(e)
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            return onScrollDrag(e1, e2, distanceX, distanceY)
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            return onFlingHook(e1, e2, velocityX, velocityY)
        }
    }

    protected open fun onFlingHook(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        return false
    }

    protected open fun onSingleTap(e: MotionEvent?): Boolean {
        return true
    }

    protected open fun isDraggable(e: MotionEvent): Boolean {
        return hitObject is PositionView
    }

    protected open fun onDoubleTapHook(event: MotionEvent): Boolean {
        return false
    }

    protected open fun onLongPressed(e: MotionEvent?) {
        this.resetView()
        this.onReset()
        invalidate()
    }

    /**
     * The default only drops the ghost; hit is unused here.
     */
    open fun onDragEnd(event: MotionEvent, hit: BaseView?): Boolean {
        clearDynamicView()
        return false
    }

    protected open fun onScrollDrag(e1: MotionEvent?, e2: MotionEvent?, dX: Float, dY: Float): Boolean {
        if (hitObject !is PositionView)
            return false

        // Source and the first step are recorded only once per action, because source stays set
        // after that; later scrolls only move the ghost.
        if (this.action.source == null) {
            this.action.source = (hitObject as PositionView).position.location
            this.action.steps.add(MoveStep((hitObject as PositionView).position))
        }

        // The ghost is built from the scroll's first event, then follows the current one.
        if (e2 != null) {
            if (dynamicView == null)
                createDynamicView(e1!!)
            moveDynamicView(e2)
        }

        return true
    }

    fun setDropTarget(event: MotionEvent) {
        val hit = findChildAt(event)
        // There are three cases: dropping on your own player is a forehead move with zero
        // coordinates; dropping on another player sets the target back to the source and clears
        // the recorded steps; dropping on a card targets its location.
        if (hit is PlayerView) {
            if (hit.player.name == client!!.player?.name) {
                this.action.target = null	// to move to your own forehead
                this.action.zone = client!!.player
                this.action.visibility = Location.Visibility.FOREHEAD
                this.action.coordinates.set(0f, 0f)
            } else {
                this.action.target = this.action.source
                this.action.steps.clear()
            }
        } else if (hit is PositionView) {
            this.action.target = hit.position.location
        } else {
            // A free drop is turned into zone-local pack units. Example: world point (300,200)
            // with origin (100,0) and radians 0 gives (200,200); with pack.scale 2 and pixelFactor
            // 1 the coordinates are (100,100).
            this.action.target = null
            this.action.visibility = Location.Visibility.COMMON

            val point = screenToWorld(event.rawX, event.rawY)

            this.origin = PointF()
            this.radians = 0.0
            this.action.zone = locationAt(point)
            point.translate(-this.origin.x, -this.origin.y)

            // Rotating by the negated zone angle undoes the zone's rotation.
            if (this.radians != 0.0) {
                val radians = 0.0 - this.radians
                val cos = cos(radians)
                val sin = sin(radians)
                point.set(
                    (point.x.toDouble() * cos + point.y.toDouble() * sin).toFloat(),
                    (-sin * point.x.toDouble() + cos * point.y.toDouble()).toFloat()
                )
            }

            // Requires both client and its seat to be non-null.
            val scale = 1f / (client!!.seat!!.pack.scale * pixelFactor)
            point.scale(scale)
            this.action.coordinates.set(point.x, point.y)
        }
    }

    /**
     * True once a step has been recorded, meaning a card is currently lifted.
     */
    protected fun holdsLift(): Boolean {
        return ::action.isInitialized && action.steps.size > 0
    }

    /**
     * Scale applied to the ghost while dragging; by default this is the current zoom.
     */
    open fun scaleFor(event: MotionEvent): Float {
        return scale_
    }

    /**
     * Subtracts this view's screen position and origin_, then divides by scale_. Example: view at
     * (0,100), origin_ (540,800), scale_ 2, raw point (740,1100) gives world (100,100).
     */
    private fun screenToWorld(screenX: Float, screenY: Float): PointF {
        val screenLocation = intArrayOf(0, 0)
        this.getLocationOnScreen(screenLocation)
        return PointF(
            (screenX - screenLocation[0] - origin_.x) / scale_,
            (screenY - screenLocation[1] - origin_.y) / scale_
        )
    }

    /**
     * Moves the point relative to the view's left and top edges, then applies the inverse of the
     * view's matrix to undo its rotation and scale about the pivot.
     */
    private fun screenToView(screenX: Float, screenY: Float, view: View): PointF {
        val point = screenToWorld(screenX, screenY)

        val floatPoint = floatArrayOf(point.x - view.left, point.y - view.top)
        val viewMatrix = view.matrix
        if (!viewMatrix.isIdentity) {
            val inverse = Matrix()
            view.matrix.invert(inverse)
            inverse.mapPoints(floatPoint)
        }
        return PointF(floatPoint[0], floatPoint[1])
    }

    /**
     * The ghost comes from createGhost, gets its pivot at the centre of the drawable's bounds, and
     * is placed by raw screen coordinates centred on the touch. It starts transparent until the
     * finger moves far enough.
     */
    private fun createDynamicView(e: MotionEvent) {
        val hit = hitObject as? PositionView ?: return
        val layout = rootView.findViewById<ViewGroup>(R.id.layout)!!
        dynamicView = hit.createGhost(this)
        val imageView = dynamicView!!

        val drawable = hit.drawable
        val rect = drawable.bounds

        imageView.pivotX = rect.right / 2f
        imageView.pivotY = rect.bottom / 2f

        imageView.left = (e.rawX - imageView.pivotX).roundToInt()
        imageView.top = (e.rawY - imageView.pivotY).roundToInt()
        imageView.right = imageView.left + rect.right
        imageView.bottom = imageView.top + rect.bottom

        anchor.set(e.rawX, e.rawY)
        imageView.alpha = 0.0f

        layout.addView(imageView)
    }

    /**
     * Re-centres the ghost on the finger each move; the width and height come back out as twice
     * the pivot, which equals the drawable's size.
     */
    private fun moveDynamicView(e: MotionEvent) {
        val scale = scaleFor(e)
        if (dynamicView != null) {
            dynamicView!!.scaleX = scale
            dynamicView!!.scaleY = scale

            dynamicView!!.left = (e.rawX - dynamicView!!.pivotX).roundToInt()
            dynamicView!!.top = (e.rawY - dynamicView!!.pivotY).roundToInt()
            dynamicView!!.right = dynamicView!!.left + (dynamicView!!.pivotX * 2).toInt()
            dynamicView!!.bottom = dynamicView!!.top + (dynamicView!!.pivotY * 2).toInt()

            if (dynamicView!!.alpha == 0.0f) {
                val dx = anchor.x - e.rawX
                val dy = anchor.y - e.rawY
                // Example: with scaledEdgeSlop 12 the threshold is 24, so a move of (15,20) has
                // length 25 and makes the ghost visible.
                if (sqrt((dx * dx + dy * dy).toDouble()).toFloat() > ViewConfiguration.get(context).scaledEdgeSlop * 2)
                    dynamicView!!.alpha = 1.0f
            }
        }
    }

    /**
     * Removes the view stored in the ghost's tag from this layout. dynamicView itself is left set,
     * and the tag must hold an ImageView or the cast throws.
     */
    fun removeDynamicView(): Boolean {
        if (dynamicView != null) {
            removeView(dynamicView!!.tag as ImageView)
            return true
        }
        return false
    }

    /**
     * Detaches the ghost from whatever parent holds it and nulls it, so the next drag builds a new
     * ghost.
     */
    fun clearDynamicView() {
        if (dynamicView != null) {
            val parent = dynamicView!!.parent as ViewGroup
            parent.removeView(dynamicView)
            dynamicView = null
        }
    }

    open fun onTouchUp(event: MotionEvent) {
        // do nothing
    }

    // Mark shown CardViews for recycling and drop all other image views except persistent ones
    fun removeStaleViews() {
        // Walking backwards means removals never shift children that have not been visited yet.
        // Card views with zero width are not marked, so they keep their selection.
        for (i in childCount - 1 downTo 0) {
            val view = this.getChildAt(i)
            if (view is PositionView && view.width != 0) {
                view.position.selection = CardView.Selection.RECYCLE
            } else if (view is ImageView && view !is PersistentView && view !is PositionView) {
                this.removeView(view)
            }
        }
    }

    // Remove CardViews which we were not shown on the previous frame
    protected fun removeRecycled() {
        // Walks backwards for the same index-shift reason as removeStaleViews.
        for (i in childCount - 1 downTo 0) {
            val view = this.getChildAt(i)
            if (view is PositionView && view.position.selection == CardView.Selection.RECYCLE) {
                this.removeView(view)
            }
        }
    }

    /**
     * Tests each laid-out, visible child in its own local space, using the world point plus scroll
     * and the inverse matrix. epsilon widens every edge. From Lollipop on, the overlapping child
     * with the highest z wins; on older versions the last child in order wins.
     */
    protected fun findChildAt(event: MotionEvent, epsilon: Float = 0f): View? {
        val point = screenToWorld(event.rawX, event.rawY)
        var hit: View? = null

        for (i in 0 until childCount) run {
            val child = this.getChildAt(i)
            val laidOut = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) child.isLaidOut else true
            // A card on a forehead can only be hit by the player who owns it
            val hittable = child is PositionView &&
                (child.position.location.visibility != Location.Visibility.FOREHEAD || client!!.player?.name == child.position.location.owner?.name)
            // Player views are always hittable; card views are hittable only if they are not on a
            // forehead or are owned by this client's player; every other child is skipped.
            if (!laidOut || child.visibility != View.VISIBLE || !(child is PlayerView || hittable))
                return@run

            val floatPoint = floatArrayOf(point.x + scrollX - child.left, point.y + scrollY - child.top)
            val viewMatrix = child.matrix
            if (!viewMatrix.isIdentity) {
                val inverse = Matrix()
                child.matrix.invert(inverse)
                inverse.mapPoints(floatPoint)
            }

            val cardPoint = PointF(floatPoint[0], floatPoint[1])
            // Example: a 100x140 child with epsilon 4 accepts local x from -4 up to, but not
            // including, 104.
            if (cardPoint.x >= -epsilon && cardPoint.y >= -epsilon && cardPoint.x < child.right - child.left + epsilon && cardPoint.y < child.bottom - child.top + epsilon && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || hit == null || child.z > hit!!.z)) {
                hit = child
            }
        }
        return hit
    }

    protected open fun onReset() {}

    fun getCardViews(includeCards: Boolean, includePlayers: Boolean): ArrayList<ImageView> {
        // Returns matching children in child order, filtered to those that are laid out and
        // visible.
        val views = ArrayList<ImageView>(0)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if ((if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) child.isLaidOut else true) &&
                child.visibility == View.VISIBLE && (includeCards && child is PositionView || includePlayers && child is PlayerView)
            ) {
                views.add(child as ImageView)
            }
        }

        return views
    }

    private fun placeCard(cardView: CardView) {
        // Views are matched to cards by card.index.
        val view = getCardViews(true, false).find {
            (it as PositionView).position.card.index == cardView.card.index
        }
        // A changed face forces a fresh PositionView. Otherwise the existing view is reused, and
        // selection NO keeps it from being removed by removeRecycled.
        if (view == null || (view as PositionView).position.attributes.face != cardView.attributes.face) {
            this.addView(PositionView(cardView, context))
        } else {
            view.position = cardView
            cardView.selection = CardView.Selection.NO
            cardView.view = view
        }
    }

    protected fun updateLocation(location: Location) {
        if (location.cards.size == 0) return

        // GATHERED cards are placed starting from the reversed end of the list. The loop stops
        // after a card that is not transparent and onto which `last` can move, so cards after it
        // in the walk get no view here.
        if (location.spread == Location.Spread.GATHERED) {
            var last = location.cards.first()
            for (cardView in location.cards.asReversed()) {
                placeCard(cardView) // Place them top-down, since we're GATHERED.
                if (last.canMoveOnto(cardView) && !cardView.isTransparent())
                    break
                last = cardView
            }
            return
        }

        // For other spreads, only cards whose view is not already a child here are placed.
        val added = ArrayList<CardView>()
        for (cardView in location.cards)
            if (cardView.view?.parent != this)
                added.add(cardView)

        for (cardView in added)
            placeCard(cardView)

        // Before Lollipop there is no z, so cards are brought to front in list order, leaving the
        // last card drawn on top.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            for (cardView in location.cards)
                cardView.view?.bringToFront()
    }

    /**
     * scale_ fits the stack's width and a height of startY plus two spacings, then is clamped to
     * [minS, maxS]. Example: startX 100, spacing 50, others 3 gives stackWidth 200; with width
     * 800, height 600 and startY 100 this is min(4,3) = 3. location.x becomes (100-200)*0.5 = -50,
     * which centres the row.
     */
    protected fun fitLocation(location: Location?, others: Int) {
        val seat = client?.seat
        if (seat != null) {
            val pack = seat.pack
            val stackWidth = pack.startX + pack.spacing * (others - 1)

            scale_ = min(
                min(maxS.toFloat(), width / stackWidth),
                height / (pack.startY + pack.spacing * 2)
            )
            scale_ = min(max(scale_, minS.toFloat()), maxS.toFloat())
            origin_.set(this.width.toFloat() / 2, this.height.toFloat() / 2)

            if (location != null)
                location.position.x = (pack.startX - stackWidth) * 0.5f
        } else Log.e("BaseView", "Race! $client")
    }

    protected fun arrangeCards(
        location: Location,
        position: PointF = PointF(),
        airScale: Float = 1f,
        angle: Float = 0f,
    ) {
        // The per-card step depends on the spread direction; NORTH and SOUTH steps are doubled.
        if (location.cards.size == 0) return

        var dX = 0.0f
        var dY = 0.0f

        when (location.spread) {
            Location.Spread.WEST -> dX = 0 - location.cards.get(0).card.spacing * airScale
            Location.Spread.EAST -> dX = location.cards.get(0).card.spacing * airScale
            Location.Spread.SOUTH -> dY = location.cards.get(0).card.spacing * airScale * 2
            Location.Spread.NORTH -> dY = (0 - location.cards.get(0).card.spacing * airScale) * 2
            else -> {}
        }

        var dropPoint = PointF(location.position.x, location.position.y)
        // angle is in radians; both the per-card step and the location's offset are rotated by it
        // before the origin is computed.
        if (angle != 0f) {
            val angle2 = angle.toDouble()
            val cosangle = cos(angle2).toFloat()
            val sinangle = sin(angle2).toFloat()
            val newX = dX * cosangle + dY * sinangle
            dY = dX * -sinangle + dY * cosangle
            dX = newX

            dropPoint.set(
                dropPoint.x * cosangle + dropPoint.y * sinangle,
                dropPoint.x * -sinangle + dropPoint.y * cosangle
            )
        }

        val origin = PointF(position.x, position.y)
        origin.translate(dropPoint.x * airScale, dropPoint.y * airScale)
        // Example: an angle of π/2 gives a view rotation of 90 degrees.
        val rotation = (angle * 180.0f / Math.PI).toFloat()

        var height = 1.0f

        // Each card is placed one step further along, and its height counts up from 1. Example:
        // EAST with spacing 20 and airScale 1.5 gives dX 30, so three cards sit at x0, x0+30 and
        // x0+60 with heights 1, 2 and 3.
        for (cardView in location.cards) {
            if (cardView.view != null)
                (cardView.view as PositionView).updateLayout(origin, height, airScale, rotation)
            origin.translate(dX, dY)
            ++height
        }
    }

    companion object
}

/**
 * An image view that removeStaleViews leaves in place.
 */
interface PersistentView

