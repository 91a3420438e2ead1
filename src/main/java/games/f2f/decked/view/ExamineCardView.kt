/*
 * Shows one card of a pack inside a zoom-and-pan layout, and centres and fits it to the view on
 * every layout pass. The card image is an ImageView that is looked up by id once and then cached.
 * It sits in world coordinates centred on the origin and spans the card's width and height.
 * Stepping and flipping change the index or side, then reload the matching face image from the
 * pack folder in the cache directory and move a sibling spinner to match. The gesture listener
 * turns double taps and fast horizontal flings into these calls, and contents must be assigned
 * before any card is shown.
 */
package games.f2f.decked.view

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Spinner
import games.f2f.decked.done.R
import app.image.ImageLoadingKt.loadSvgOrImage
import app.model.Pack
import java.io.File
import java.util.HashMap
import kotlin.math.abs

/**
 * Zoomable view of a single card that flips between its two faces and steps through [contents]
 */
class ExamineCardView : ZoomPanLayout {

    var index = 0
    var cardWidth = 0f
    var cardHeight = 0f
    lateinit var contents: ArrayList<Pack.Card>

    /**
     * Toggles between 0 and 1; showCard loads frontName for 1 and backName for 0, so a fresh view
     * shows the back first.
     */
    private var side = 0

    constructor(context: Context) : super(context) {
        minS = 0.05
        maxS = 20.0
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        minS = 0.05
        maxS = 20.0
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        minS = 0.05
        maxS = 20.0
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {

        // Bounds, scale and origin are recomputed on every pass, so any zoom or pan the user made
        // is discarded whenever layout runs.
        resetView()

        val halfWidth = (cardWidth/2).toInt()
        val halfHeight = (cardHeight/2).toInt()

        val contentView = findCachedView(R.id.imageView) as ImageView

        // The image spans plus or minus half the card size around the world origin, which
        // resetView places at the view centre.
        contentView.layout(-halfWidth, -halfHeight, halfWidth, halfHeight)
    }

    override fun resetView() {

        // Panning is limited to one full card size in each direction from the centre.
        min.setLocation(-cardWidth, -cardHeight)
        max.setLocation(cardWidth, cardHeight)

        // Example: a 1000x800 view with a 500x700 card gives scaleX 2 and scaleY about 1.14, so
        // the smaller 1.14 is used and then clamped into minS..maxS.
        var fitScale = maxS.toFloat()
        val scaleX = width / cardWidth
        if (scaleX < fitScale) fitScale = scaleX
        val scaleY = height / cardHeight
        if (scaleY < fitScale) fitScale = scaleY
        scale_ = fitScale
        if (scale_ < minS.toFloat()) scale_ = minS.toFloat()
        if (scale_ > maxS.toFloat()) scale_ = maxS.toFloat()
        origin_.setLocation(width / 2f, height / 2f)
    }

    private var viewCache: HashMap<Int, View?>? = null
    fun findCachedView(id: Int): View? {

        if (viewCache == null)
            viewCache = HashMap()

        // A null result is also stored, and a stored null reads back as a miss, so a missing id is
        // looked up again on each call.
        var cachedView = viewCache!![id]

        if (cachedView == null) {
            cachedView = findViewById(id)
            viewCache!![id] = cachedView
        }
        return cachedView
    }

    fun moveIndex(previous: Boolean) {

        // Kotlin's remainder keeps the dividend's sign, so stepping back from 0 gives -1, which
        // the next line wraps to size - 1; an empty list makes the remainder throw.
        index = (index + (if (previous) -1 else 1)) % contents.size
        if (index < 0) index += contents.size
        showCard()
    }

    fun flipCard() {

        side++
        side %= 2
        showCard()
    }

    fun showCard() {

        val card = contents[index]
        // Card faces are read from the "pack" folder under the app cache directory.
        val file = File(File(context.cacheDir.absoluteFile, "pack"), if (side == 1) card.frontName else card.backName)
        loadSvgOrImage(findCachedView(R.id.imageView) as ImageView, file, context)
        (findCachedView(R.id.imageView) as ImageView).invalidate()
        // The parent must be a ViewGroup, but a missing spinner is tolerated.
        val spinner = (parent as ViewGroup).findViewById<Spinner>(R.id.cardSpinner)
        spinner?.setSelection(index)
    }

    /**
     * Double tap flips the card, a fast horizontal fling steps through the cards
     */
    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onDoubleTap(e: MotionEvent): Boolean {
            flipCard()
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if(e2 == null)
                throw NullPointerException()

            // Only single-finger flings that are mostly horizontal and faster than 10000 px/s
            // count; a leftward fling (negative velocity) steps to the previous card.
            if (e2.pointerCount == 1 && abs(velocityX) > abs(velocityY) && abs(velocityX) > 10000)
                moveIndex(velocityX < 0)

            return true
        }
    }
}
