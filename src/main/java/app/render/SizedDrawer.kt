/*
 * Centres drawables vertically on a canvas around a stored height that comes from a constructor or
 * from a view measure spec. Each draw method sets the drawable's bounds from half that height
 * before drawing, and the badge method refreshes a badge's text metrics first and then draws it at
 * the same spot.
 */
package app.render

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import badge.BadgeDrawable

class SizedDrawer {
    var width: Int = 0
    var height: Int = 0

    constructor(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    /**
     * Starts with the height 32768, the same value measure uses for an unspecified spec.
     */
    constructor() {
        width = 0
        height = 32768
    }

    // Leaves both values at zero
    constructor(ignored: Int)

    /**
     * Integer halves are used, so height 100 and a drawable 31 pixels tall give top 35 and bottom
     * 65.
     */
    fun drawCentered(canvas: Canvas, drawable: Drawable?, x: Int) {
        drawable ?: return
        val left = x - drawable.intrinsicWidth / 2
        val top = height / 2 - drawable.intrinsicHeight / 2
        val right = x + drawable.intrinsicWidth / 2
        val bottom = height / 2 + drawable.intrinsicHeight / 2
        drawable.setBounds(left, top, right, bottom)
        drawable.draw(canvas)
    }

    /**
     * The caller sets the horizontal edges; only the vertical placement is computed.
     */
    fun drawInBounds(canvas: Canvas, drawable: Drawable?, left: Int, right: Int) {
        drawable ?: return
        val top = height / 2 - drawable.intrinsicHeight / 2
        val bottom = height / 2 + drawable.intrinsicHeight / 2
        drawable.setBounds(left, top, right, bottom)
        drawable.draw(canvas)
    }

    fun drawBadge(
        canvas: Canvas,
        x: Int,
        drawable: Drawable?,
        badge: Int,
        badgeDrawable: BadgeDrawable?
    ) {
        drawCentered(canvas, drawable, x)
        // The new count's text and its measured half width and half height are stored before
        // invalidating, so the badge is drawn at the new text's size.
        badgeDrawable?.also { drawable ->
            val text = badge.toString()
            val badgeText = drawable.badgeText
            badgeText.text = text
            val paint = badgeText.paint
            val bounds = badgeText.bounds
            paint.getTextBounds(text, 0, text.length, bounds)
            badgeText.halfWidth = paint.measureText(badgeText.text) / 2.0f
            badgeText.halfHeight = bounds.height() / 2.0f
            drawable.invalidateSelf()
            drawCentered(canvas, drawable, x)
        }
    }

    /**
     * A few exact heights map to codes; every other height gives 0.
     */
    fun getTypeCode(): Int {
        return when (height) {
            2 -> 10
            5 -> 11
            29 -> 12
            42 -> 16
            22 -> 1073741824
            23 -> 15
            else -> 0
        }
    }

    /**
     * EXACTLY 200 gives 200 by 200; AT_MOST keeps the size only as height; UNSPECIFIED sets height
     * to 32768; any other mode leaves both values unchanged.
     */
    fun measure(spec: Int) {
        val mode = View.MeasureSpec.getMode(spec)
        val size = View.MeasureSpec.getSize(spec)
        when (mode) {
            View.MeasureSpec.EXACTLY -> {
                width = size
                height = size
            }

            View.MeasureSpec.AT_MOST -> {
                this.width = 0
                this.height = size
            }

            View.MeasureSpec.UNSPECIFIED -> {
                width = 0
                this.height = 32768
            }
        }
    }


}
