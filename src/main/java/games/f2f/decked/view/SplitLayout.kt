/*
 * Stacks its children top to bottom when the display is at rotation 0 or 180 and side by side at
 * 90 or 270, rechecking on every measure pass. Rotation is relative to the device's natural
 * orientation, so a natural-landscape device at rotation 0 still stacks vertically.
 */
package games.f2f.decked.view

import android.content.Context
import android.util.AttributeSet
import android.view.Surface
import android.view.WindowManager
import android.widget.LinearLayout

class SplitLayout : LinearLayout {

    constructor(context: Context) : super(context)

    constructor(
            context: Context, attrs: AttributeSet
    ) : super(context, attrs)

    constructor(
            context: Context, attrs: AttributeSet, defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = manager.defaultDisplay

        orientation = when (display.rotation) {
            Surface.ROTATION_0 -> VERTICAL
            Surface.ROTATION_90 -> HORIZONTAL
            Surface.ROTATION_180 -> VERTICAL
            Surface.ROTATION_270 -> HORIZONTAL
            else -> VERTICAL
        }
        // The orientation is set before super measures, so children are measured along the new
        // axis.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

}
