package com.mitetro.vision

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View

/**
 * Full-screen overlay that draws the cursor at a point given in fractions of the screen, with a
 * ring that fills as a rest turns into a click.
 */
class CursorView(context: Context) : View(context) {

    enum class CursorSizeVariant(val radiusDp: Float) {
        STANDARD(10f), LARGE(16f), EXTRA_LARGE(24f)
    }

    internal var cursorX = 0.5f
        private set
    internal var cursorY = 0.5f
        private set
    private var progress = 0f
    var sizeVariant = CursorSizeVariant.LARGE

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#AA2196F3")
        style = Paint.Style.FILL
    }

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 3f
    }

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#FFEB3B")
        style = Paint.Style.STROKE
        strokeWidth = 6f
    }

    fun moveTo(x: Float, y: Float) {
        cursorX = x
        cursorY = y
        invalidate()
    }

    fun setProgress(value: Float) {
        progress = value.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val x = cursorX * width
        val y = cursorY * height
        val radius = sizeVariant.radiusDp * resources.displayMetrics.density
        canvas.drawCircle(x, y, radius, fillPaint)
        canvas.drawCircle(x, y, radius, strokePaint)
        if (progress > 0f) {
            val ring = radius + 8f
            canvas.drawArc(RectF(x - ring, y - ring, x + ring, y + ring), -90f, 360f * progress, false, progressPaint)
        }
    }
}
