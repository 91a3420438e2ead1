/*
 * Helpers for drawing a random index, for checking through the package manager whether the
 * unlock-key app is present, and for a depth-first walk over a view tree.
 */
@file:JvmName("ViewUtilsKt")

package app.ads

import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup

// The separate unlock-key app; the full version is unlocked only while it is installed.
private const val KEY_PACKAGE = "games.f2f.decked.key"

/**
 * A random value from range.first up to, but not including, range.last, for use as an index.
 */
fun randomInt(range: IntRange): Int {
    // Math.random is in [0, 1), so for 2..6 the product with 4 truncates to 0..3 and the result is
    // 2..5.
    return range.first + (Math.random() * (range.last - range.first)).toInt()
}

/**
 * True only when the unlock-key app is installed on this device.
 */
fun isKeyInstalled(context: Context): Boolean {
    return try {
        context.packageManager.getPackageInfo(KEY_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

/**
 * Applies f to every view inside this group, at any depth. Nested groups are searched, not
 * passed to f.
 */
fun ViewGroup.applyAllChildren(f: (View) -> Unit) {
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        if (child is ViewGroup) child.applyAllChildren(f) else f(child)
    }
}
