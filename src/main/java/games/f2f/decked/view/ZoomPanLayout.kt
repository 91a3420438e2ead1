/*
 * Provides a zoomable, pannable drawing surface: one finger pans, a pinch zooms around the
 * fingers' focus, and both keep the visible area inside the rectangle from min to max. Touches
 * enter through handleTouch, which feeds the pan detector first and the scale detector second.
 * Both listeners update the shared origin_ and scale_ and invalidate, and onDraw then applies them
 * as a translate and scale on the canvas. When a gesture runs into a bound, the matching
 * EdgeEffect is pulled and drawn as a glow along that border until the next down or lift releases
 * it.
 */
package games.f2f.decked.view

import android.content.Context
import android.graphics.Canvas
import android.os.Build
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EdgeEffect
import app.ads.PointF

@Suppress("MemberVisibilityCanBePrivate")
open class ZoomPanLayout : ViewGroup {

    /**
     * Screen position, in view pixels, of content point (0, 0). A content point p shows at origin_
     * + p * scale_, so the visible content runs from -origin_ / scale_ to that plus the view size
     * over scale_.
     */
    var origin_ = PointF()
    var scale_ = 1f
    protected var pixelFactor = 1f
    protected var orientation = VERTICAL
    /**
     * Content-space bounds that the visible area is kept within; subclasses may override them
     * along with the zoom limits minS and maxS.
     */
    protected open var min = PointF(-5000f, -5000f)
    protected open var max = PointF(5000f, 5000f)
    protected open var minS = .1
    protected open var maxS = 10.0
    private val panDetector = GestureDetector(context, PanListener())
    private val scaleDetector = ScaleGestureDetector(context, ScaleListener())
    private val leftEdge = EdgeEffect(context)
    private val rightEdge = EdgeEffect(context)
    private val topEdge = EdgeEffect(context)
    private val bottomEdge = EdgeEffect(context)
    private var leftOverscroll = false
    private var rightOverscroll = false
    private var topOverscroll = false
    private var bottomOverscroll = false

    inner class PanListener : GestureDetector.SimpleOnGestureListener() {

        override fun onScroll(
                e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float
        ): Boolean {
            return when (e2.pointerCount) {
                1 -> {
                    // distanceX is the previous position minus the current one, so subtracting it
                    // makes the content follow the finger.
                    origin_.translate(-distanceX, -distanceY)

                    val left = -origin_.x / scale_
                    val top = -origin_.y / scale_
                    val right = left + width / scale_
                    val bottom = top + height / scale_

                    when {
                        // Clamps the origin so the offending side lands exactly on its bound: at
                        // scale_ 2 with min.x -5000, origin_.x becomes 10000, making left -5000.
                        // Only one side per axis is corrected, and an edge glow is pulled to show
                        // the limit.
                        left < min.x -> {
                            origin_.x = -min.x * scale_
                            leftEdge.onPull(1f)
                            leftOverscroll = true
                        }
                        right > max.x -> {
                            origin_.x = width - max.x * scale_
                            rightEdge.onPull(1f)
                            rightOverscroll = true
                        }
                    }
                    when {
                        top < min.y -> {
                            origin_.y = -min.y * scale_
                            topEdge.onPull(1f)
                            topOverscroll = true
                        }
                        bottom > max.y -> {
                            origin_.y = height - max.y * scale_
                            bottomEdge.onPull(1f)
                            bottomOverscroll = true
                        }
                    }
                    invalidate()
                    true
                }
                else -> false
            }
        }

        /**
         * Claiming the down is what makes the detector go on to report scrolls; it also clears any
         * glow left from the previous gesture.
         */
        override fun onDown(e: MotionEvent): Boolean {
            releaseEdges()
            return true
        }

    }

    inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {

        private val screenOffset = intArrayOf(0, 0)

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            return when {
                // Tiny factors are ignored. Returning false keeps the detector measuring from the
                // last accepted span, so the change builds up until it passes the threshold.
                detector.scaleFactor < .01f -> false
                else -> {
                    // The floor is the largest of minS and the ratios that make the whole
                    // min-to-max range no narrower or shorter than the view. A 1080 px width over
                    // a 10000-unit range gives 0.108, above the default 0.1. maxS is applied last,
                    // so it wins if these conflict.
                    val newScale = (scale_ * detector.scaleFactor)
                            .coerceAtLeast(minS.toFloat())
                            .coerceAtLeast(width / (max.x - min.x))
                            .coerceAtLeast(height / (max.y - min.y))
                            .coerceAtMost(maxS.toFloat())

                    // The pivot is the gesture focus minus the view's on-screen position as
                    // reported by getLocationOnScreen.
                    getLocationOnScreen(screenOffset)

                    val pivotX = detector.focusX - screenOffset[0]
                    val pivotY = detector.focusY - screenOffset[1]
                    // Scaling the origin about the pivot keeps the content under the fingers in
                    // place. With origin 0, pivot 100 and factor 2, the origin moves to -100, and
                    // the content point at the pivot is 100 both before and after.
                    val newOrigin = PointF(
                            (origin_.x - pivotX) * detector.scaleFactor + pivotX,
                            (origin_.y - pivotY) * detector.scaleFactor + pivotY
                    )

                    val left = -newOrigin.x / newScale
                    val top = -newOrigin.y / newScale
                    val right = left + width / newScale
                    val bottom = top + height / newScale

                    // These checks only pull the glow; the origin is not clamped here.
                    when {
                        left < min.x -> {
                            leftEdge.onPull(1f)
                            leftOverscroll = true
                        }
                        right > max.x -> {
                            rightEdge.onPull(1f)
                            rightOverscroll = true
                        }
                    }
                    when {
                        top < min.y -> {
                            topEdge.onPull(1f)
                            topOverscroll = true
                        }
                        bottom > max.y -> {
                            bottomEdge.onPull(1f)
                            bottomOverscroll = true
                        }
                    }

                    //prevent accidentally scrolling outside visible view
                    val currentScale = newScale
                            .coerceAtLeast(-newOrigin.x / min.x)
                            .coerceAtLeast((width - newOrigin.x) / max.x)
                            .coerceAtLeast(-newOrigin.y / min.y)
                            .coerceAtLeast((height - newOrigin.y) / max.y)
                    // currentScale raises the scale until the view at the new origin stays inside
                    // min and max on every side; with a negative min.x, a scale of at least -x /
                    // min.x keeps left at or above min.x. These raises come after the maxS cap, so
                    // they can exceed it. The origin is then rescaled about the pivot from the old
                    // origin by the ratio actually applied, not taken from newOrigin.
                    val constrainedOriginX = pivotX + (origin_.x - pivotX) * (currentScale / scale_)
                    val constrainedOriginY = pivotY + (origin_.y - pivotY) * (currentScale / scale_)

                    origin_.setLocation(constrainedOriginX, constrainedOriginY)
                    scale_ = currentScale
                    invalidate()
                    true
                }
            }
        }

    }

    /**
     * Each constructor runs init, so pixelFactor and orientation come from the display metrics.
     */
    constructor(context: Context) : super(context) { init() }

    constructor(
            context: Context, attrs: AttributeSet
    ) : super(context, attrs) { init() }

    constructor(
            context: Context, attrs: AttributeSet, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) { init() }

    private fun init() {
        val metrics = DisplayMetrics()
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        // ViewGroups skip onDraw by default; clearing this flag lets the edge glows and the canvas
        // transform run.
        setWillNotDraw(false)
        manager.defaultDisplay.getMetrics(metrics)
        // Both branches set pixelFactor to the screen's shorter side over LARGEST_LENGTH, so 1080
        // x 1920 gives 1.0 and 720 x 1280 gives about 0.667. Only orientation depends on which
        // side is longer.
        if (metrics.widthPixels > metrics.heightPixels) {
            orientation = HORIZONTAL
            pixelFactor = Math.min(metrics.widthPixels, metrics.heightPixels).toFloat() / LARGEST_LENGTH
        } else {
            orientation = VERTICAL
            pixelFactor = Math.min(metrics.widthPixels, metrics.heightPixels).toFloat() / LARGEST_LENGTH
        }
    }

    private fun drawEdges(canvas: Canvas) {
        var wasPulled = false

        // Each EdgeEffect draws along the top of its size, so the canvas is turned to lay that top
        // along the left, right or bottom border. The left and right glows, turned a quarter, take
        // height and width swapped.
        when {
            !leftEdge.isFinished -> {
                canvas.save()
                canvas.translate(0f, height.toFloat())
                canvas.rotate(-90f, 0f, 0f)
                leftEdge.setSize(height, width)
                wasPulled = wasPulled or leftEdge.draw(canvas)
                canvas.restore()
            }
        }
        when {
            !rightEdge.isFinished -> {
                canvas.save()
                canvas.translate(width.toFloat(), 0f)
                canvas.rotate(90f, 0f, 0f)
                rightEdge.setSize(height, width)
                wasPulled = wasPulled or rightEdge.draw(canvas)
                canvas.restore()
            }
        }
        when {
            !topEdge.isFinished -> {
                topEdge.setSize(width, height)
                wasPulled = wasPulled or topEdge.draw(canvas)
            }
        }
        when {
            !bottomEdge.isFinished -> {
                canvas.save()
                canvas.rotate(180f, width / 2f, height / 2f)
                bottomEdge.setSize(width, height)
                wasPulled = wasPulled or bottomEdge.draw(canvas)
                canvas.restore()
            }
        }
        when {
            // draw returns true while a glow is still animating, so another frame is requested;
            // below API 16 no follow-up frame is posted here.
            wasPulled -> when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ->
                    postInvalidateOnAnimation()
            }
        }
    }

    private fun releaseEdges() {
        leftEdge.onRelease()
        rightEdge.onRelease()
        topEdge.onRelease()
        bottomEdge.onRelease()
    }

    /**
     * Returns to unit zoom with content point (0, 0) at the view's centre.
     */
    protected open fun resetView() {
        scale_ = 1f
        origin_.setLocation(width / 2f, height / 2f)
    }

    open fun handleTouch(event: MotionEvent): Boolean {
        // Lifting the finger lets a pulled edge glow fade out.
        if (event.actionMasked == MotionEvent.ACTION_UP) releaseEdges()
        // The scale detector sees only the events the pan detector did not consume.
        return when {
            panDetector.onTouchEvent(event) -> true
            else -> scaleDetector.onTouchEvent(event)
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (canvas == null)
            return
        // Edges are drawn before the transform so they stay fixed to the view's borders; the
        // translate and scale then apply to anything drawn later on this canvas.
        drawEdges(canvas)
        canvas.translate(origin_.x, origin_.y)
        canvas.scale(scale_, scale_)
    }

    /**
     * Children are not positioned here; a subclass must override this to place them.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    }

    companion object {
        const val HORIZONTAL = 0
        const val VERTICAL = 1
        // side length, in pixels, of the reference square the layout is scaled from
        const val LARGEST_LENGTH = 1080f
    }

}
