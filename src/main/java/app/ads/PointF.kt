/*
 * Coordinates change in place: translate adds offsets, scale multiplies both by one factor, and
 * set just calls setLocation.
 */
package app.ads

/**
 * A mutable point. Equal coordinates make equal points, and toString gives "PointF(x=1.0, y=2.0)".
 */
data class PointF(var x: Float = 0f, var y: Float = 0f) {

    fun translate(dx: Float, dy: Float) {
        x += dx
        y += dy
    }

    fun setLocation(x: Float, y: Float) {
        this.x = x
        this.y = y
    }

    fun set(x: Float, y: Float) {
        setLocation(x, y)
    }

    fun scale(factor: Float) {
        x *= factor
        y *= factor
    }
}
