/*
 * Draws a rule-of-thirds grid over the whole view: two vertical and two horizontal white lines at
 * alpha 160, each 2 pixels wide.
 */
package com.galbedex.camerafpv.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** Guide lines over the video: the picture cut in thirds each way. */
class SupportLineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint().apply {
        color = Color.argb(160, 255, 255, 255)
        strokeWidth = 2f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // i takes the values 1 and 2, which puts lines at one third and two thirds. On a
        // 900-pixel-wide view the vertical lines fall at x = 300 and x = 600, and dividing by 3f
        // keeps fractional positions.
        for (i in 1..2) {
            val x = width * i / 3f
            val y = height * i / 3f
            canvas.drawLine(x, 0f, x, height.toFloat(), paint)
            canvas.drawLine(0f, y, width.toFloat(), y, paint)
        }
    }
}
