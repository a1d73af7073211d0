/*
 * Gives a view a rounded-rectangle outline recomputed from its current width and height, so when
 * clipToOutline is set the view's corners are cut at the given radius.
 */
package app.lifecycle

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/** Clips a view to its own size with rounded corners of radius px. */
class RoundedOutlineProvider(private val radius: Float) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
}
