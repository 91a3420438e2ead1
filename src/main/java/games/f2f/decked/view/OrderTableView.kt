/*
 * Lets the user reorder the players shown around a table by dragging one player's view onto
 * another. The DragListener, fed by a GestureDetector, picks the touched child on down and moves
 * it with the finger. On the finger lift, onTouchEvent either swaps the two players in the shared
 * players list and asks the OrderTableFragment to refresh, or puts the dragged view back where it
 * started. The first player in the list can neither be dragged nor serve as a drop target, and
 * drag distances are divided by scale_ so the view keeps pace with the finger at any zoom.
 */
package games.f2f.decked.view

import android.content.Context
import android.graphics.Point
import android.os.Build
import android.support.v7.app.AppCompatActivity
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import app.fragment.OrderTableFragment
import app.model.Avatar
import games.f2f.decked.done.R
import kotlin.math.roundToInt

class OrderTableView : TableView {

    /**
     * Holds the dragged view's starting position for a failed drop; x stores top and y stores
     * left, and onTouchEvent reads them back the same way.
     */
    var originalTopLeft = Point()
    private val gestureDetector = GestureDetector(context, DragListener())

    inner class DragListener : GestureDetector.SimpleOnGestureListener() {

        override fun onScroll(
                e1: MotionEvent?,
                e2: MotionEvent,
                distanceX: Float,
                distanceY: Float): Boolean {
            return when (e2) {
                null -> false
                else -> {
                    val view = hitObject as PlayerView

                    // Moves the view by the finger's travel since the last event, in unscaled
                    // units: with scale_ 2 and a 10 px move, the view shifts 5. The anchor is
                    // reset below so each call adds only the new delta.
                    view.offsetLeftAndRight(((e2.x - anchor.x) / scale_).roundToInt())
                    view.offsetTopAndBottom(((e2.y - anchor.y) / scale_).roundToInt())
                    view.invalidate()

                    anchor.setLocation(e2.x, e2.y)

                    true
                }
            }
        }

        override fun onDown(e: MotionEvent): Boolean {
            hitObject = findChildAt(e)
            anchor.setLocation(e.x, e.y)

            // Returning false for anything but a draggable player leaves the touch unclaimed, so
            // no drag follows.
            return when (hitObject) {
                is PlayerView -> {
                    if ((hitObject as PlayerView).player != players[0]) {
                        originalTopLeft.set(hitObject!!.top, hitObject!!.left)
                        // Both branches leave the dragged view beneath the other player views: a
                        // negative z on API 21 and up, otherwise raising every other player.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            hitObject!!.z = -1f
                        else
                            getCardViews(includeCards = false, includePlayers = true)
                                    .filter { it != hitObject }
                                    .forEach { it.bringToFront() }
                        true
                    }
                    else false
                }
                else -> false
            }
        }

    }

    constructor(context: Context) : super(context)

    constructor(
            context: Context, attrs: AttributeSet
    ) : super(context, attrs)

    constructor(
            context: Context, attrs: AttributeSet, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    /**
     * The setter casts to ArrayList, so assigning any other List implementation throws
     * ClassCastException. The stored list is shared and mutated in place by swapPlayers.
     */
    override var players: List<Avatar>
        set(value) {
            @Suppress("UNCHECKED_CAST")
            players_ = value as ArrayList<Avatar>
        }
        get() = players_

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Ignores the parent's specs and always measures a square whose side is LARGEST_LENGTH
        // scaled by pixelFactor.
        val side = (LARGEST_LENGTH * pixelFactor).toInt()

        setMeasuredDimension(side, side)
    }

    override fun refresh() {
        removeStaleViews()
        addAvatarViews()
        removeRecycled()
        requestLayout()
    }

    /**
     * Swaps two entries by removing the higher index first, so the lower one still points at the
     * right element, then inserting at the lower index first. For [A, B, C, D] with start 1 and
     * end 3: remove D, then B, giving [A, C]; insert D at 1 and B at 3, giving [A, D, C, B]. Equal
     * indices change nothing but still request a layout.
     */
    fun swapPlayers(start: Int, end: Int) {
        val targets = players as MutableList<Avatar>

        if (start < end) {
            val endTarget = targets.removeAt(end)
            val startTarget = targets.removeAt(start)
            targets.add(start, endTarget)
            targets.add(end, startTarget)
        } else if (end < start) {
            val startTarget = targets.removeAt(start)
            val endTarget = targets.removeAt(end)
            targets.add(end, startTarget)
            targets.add(start, endTarget)
        }
        requestLayout()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only a finger lift that ends a player drag is handled here; every other event, including
        // lifts with no dragged player, goes to the gesture detector.
        return if (event.actionMasked == MotionEvent.ACTION_UP && hitObject is PlayerView) {
            when (val foundView = findChildAt(event)) {
                is PlayerView -> {
                    // Dropping onto another player swaps the two and refreshes the fragment in
                    // fragment_container. This needs the context to be an AppCompatActivity and
                    // that fragment to be an OrderTableFragment, or the casts throw.
                    if (foundView.player != players[0]) { //a player and not first
                        swapPlayers(
                                players.indexOf((hitObject as PlayerView).player),
                                players.indexOf(foundView.player)
                        )
                        val activity = context as AppCompatActivity
                        val fragmentManager = activity.supportFragmentManager

                        (fragmentManager.findFragmentById(R.id.fragment_container) as OrderTableFragment).refresh()

                        return true
                    }
                }
                else -> {}
            }
            // Any other drop, such as empty space or the first player, puts the view back at its
            // recorded place and depth and still consumes the event.
            hitObject!!.top = originalTopLeft.x; hitObject!!.left = originalTopLeft.y
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                hitObject!!.z = 0f
            requestLayout()
            true
        }
        else gestureDetector.onTouchEvent(event)
    }

}
