/*
 * Ties a pack card to its location, face and spin attributes, a selection state and an optional
 * ImageView. The geometry helpers read the view's width, scale and rotation, and return zero when
 * no view is attached. Replacing the view detaches the old ImageView from its parent. The move and
 * transparency checks ask the pack about special card indexes, chosen by which side faces up.
 */
package app.model

import android.view.ViewGroup
import android.widget.ImageView
import app.ads.PointF
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * By default a card is face down, spin north, with selection NO.
 */
class CardView(
        var location:Location,
        val card: Pack.Card,
        var attributes: CardAttributes = CardAttributes(CardAttributes.Face.DOWN, CardAttributes.Spin.NORTH),
        var selection: Selection = CardView.Selection.NO
) {
    fun getStackOffset(): Float {
        // The stacking offset is 30% of the drawn width: a 100-pixel view at scaleX 2 gives 60.
        return view?.let { it.width * 0.3f * it.scaleX } ?: 0f
    }

    /**
     * Adds the view's scaled width vector, turned by its rotation, to its on-screen location; with
     * no view the result stays (0, 0).
     */
    fun getScreenOffset(): PointF {
        val offset = PointF()
        if (view != null) {
            val xy = IntArray(2)
            view!!.getLocationOnScreen(xy)
            offset.translate(xy[0].toFloat(), xy[1].toFloat())
            val size = PointF(view!!.width * view!!.scaleX, 0f)
            if (view!!.rotation != 0f) {
                // rotate the width vector by the view's rotation
                val rad = -view!!.rotation.toDouble() * PI / 180.0
                val co = cos(rad)
                val si = sin(rad)
                size.setLocation((size.x * co + size.y * si).toFloat(), (-size.x * si + size.y * co).toFloat())
            }
            offset.translate(size.x, size.y)
        }
        return offset
    }

    enum class Selection { NO, YES, IN_FLIGHT, RECYCLE }

    var view: ImageView? = null
        set(imageView) {
            // Only a different view is detached; setting the same view again leaves it in its
            // parent. removeViewInLayout removes the view without asking for a new layout pass.
            if (imageView != field) {
                if (field?.parent != null) {
                    (field!!.parent as ViewGroup).removeViewInLayout(field)
                }
            }
            field = imageView
        }

    fun canMoveOnto(other: CardView): Boolean {
        // A card can never move onto itself, nor move at all while it counts as transparent.
        return if (this==other || isTransparent()) {
            false
        } else if (card.scale == card.startX) {
            true
        } else {
            this.attributes.hasSameOrientation(other.attributes)
        }
    }

    fun isRelative(): Boolean {
        // The "_relative" lookup uses backIndex while the card is face up and frontIndex
        // otherwise; isTransparent picks the index the same way.
        return card.pack.hasCardIndex("_relative", if (attributes.hasFace(CardAttributes.Face.UP)) card.backIndex else card.frontIndex)
    }

    fun isTransparent(): Boolean {
        return card.pack.hasCardIndex("_transparent", if (attributes.hasFace(CardAttributes.Face.UP)) card.backIndex else card.frontIndex)
    }
}
