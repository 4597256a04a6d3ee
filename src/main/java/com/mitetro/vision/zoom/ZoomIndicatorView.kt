/*
 * Draws a round zoom indicator: a shadow, a dark disc, a progress arc and green border while
 * active, a magnifier glyph, and below the circle the zoom value and a status line. setZoom clamps
 * the target and animates the shown number from its current value toward it. It uses one reused
 * ValueAnimator whose listener writes animatedValue and invalidates. setProgress sets the arc
 * sweep. onDraw reads this shared state and reuses the same Paint objects, so each step sets its
 * own colour, size or style before drawing.
 */
package com.mitetro.vision.zoom

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.view.View
import android.view.animation.DecelerateInterpolator

/**
 * Кастомный View для отображения индикатора зума
 * Круглый индикатор с плавной анимацией значения
 */
class ZoomIndicatorView(context: Context) : View(context) {

    // Текущие значения
    private var zoomValue: Float = 1.0f
    /**
     * Fraction of the hold, drawn as a clockwise sweep of progress * 360 degrees, so 0.25 gives a
     * quarter arc. It is drawn only while isActive is true.
     */
    private var progress: Float = 0f
    private var isActive: Boolean = false
    /**
     * The number actually printed under the circle. It trails zoomValue for the 300 ms of the
     * animation, while zoomValue alone picks the text colour.
     */
    private var animatedValue: Float = 1.0f

    // Paint объекты для отрисовки
    private val backgroundPaint = Paint().apply {
        color = Color.parseColor("#CC000000")
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    private val borderPaint = Paint().apply {
        color = Color.parseColor("#4CAF50")
        style = Paint.Style.STROKE
        strokeWidth = 3f
        isAntiAlias = true
    }

    private val textPaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        textSize = 28f
        isAntiAlias = true
        typeface = Typeface.DEFAULT_BOLD
    }

    private val progressPaint = Paint().apply {
        color = Color.parseColor("#4CAF50")
        style = Paint.Style.STROKE
        strokeWidth = 4f
        isAntiAlias = true
    }

    // Paint для иконки лупы
    private val iconPaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    // Paint для тени
    private val shadowPaint = Paint().apply {
        color = Color.parseColor("#33000000")
        style = Paint.Style.FILL
        isAntiAlias = true
        setShadowLayer(20f, 0f, 4f, Color.parseColor("#66000000"))
    }

    private var animator: ValueAnimator? = null

    init {
        // Without this flag cleared, the view may skip onDraw and nothing would appear.
        setWillNotDraw(false)

        // Настраиваем плавную анимацию
        animator = ValueAnimator.ofFloat(1.0f, 1.0f).apply {
            duration = 300
            interpolator = DecelerateInterpolator()
            addUpdateListener { animation ->
                this@ZoomIndicatorView.animatedValue = animation.animatedValue as Float
                invalidate()
            }
        }
    }

    /**
     * Обновление значения зума с анимацией
     * @param zoom Текущее значение зума (0.5x - 4.0x)
     * @param active Активен ли зум сейчас
     */
    fun setZoom(zoom: Float, active: Boolean) {
        // Clamped to 0.5..ZoomController.ZOOM_MAX, so 5.0 becomes 4.0 and 0.2 becomes 0.5.
        this.zoomValue = zoom.coerceIn(0.5f, ZoomController.ZOOM_MAX)
        this.isActive = active

        // Запускаем анимацию изменения значения
        animator?.cancel()
        // Starting from animatedValue, the value currently on screen, lets a call made
        // mid-animation continue from there. For example, a display at 1.6 heading to 2.0,
        // followed by setZoom(1.2), animates 1.6 to 1.2 with no jump.
        animator?.setFloatValues(animatedValue, zoomValue)
        animator?.start()

        // Redraws at once so the arc, border and status reflect the new active flag before the
        // first animation frame.
        invalidate()
    }

    /**
     * Обновление прогресса удержания
     * @param progress Прогресс удержания от 0.0 до 1.0
     */
    fun setProgress(progress: Float) {
        this.progress = progress.coerceIn(0f, 1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val w = width.toFloat()
        val h = height.toFloat()
        val cx = w / 2
        val cy = h / 2
        // The radius is fixed in pixels. The value and status texts sit at cy + 92 and cy + 116,
        // so the view needs that much room below its centre to show them.
        val radius = 60f // Радиус индикатора

        // Рисуем тень
        canvas.drawCircle(cx, cy, radius + 8f, shadowPaint)

        // Рисуем фон круга
        canvas.drawCircle(cx, cy, radius, backgroundPaint)

        // Рисуем дугу прогресса (если активен)
        if (isActive) {
            val oval = RectF(
                cx - radius + 4f,
                cy - radius + 4f,
                cx + radius - 4f,
                cy + radius - 4f
            )
            progressPaint.color = Color.parseColor("#4CAF50")
            // -90 degrees starts the arc at 12 o'clock, and a positive sweep runs clockwise.
            canvas.drawArc(oval, -90f, progress * 360f, false, progressPaint)
        }

        // Рисуем рамку
        borderPaint.color = if (isActive) Color.parseColor("#4CAF50") else Color.parseColor("#888888")
        canvas.drawCircle(cx, cy, radius, borderPaint)

        // Рисуем иконку лупы в центре
        drawMagnifierIcon(canvas, cx, cy, radius)

        // Рисуем текст зума под иконкой
        val zoomText = String.format("%.1f", animatedValue) + "×"
        textPaint.textSize = 20f
        // Compares the target zoomValue, not the animated number, so the text turns grey as soon
        // as the target is exactly 1.0.
        textPaint.color = if (zoomValue == 1.0f) Color.GRAY else Color.parseColor("#4CAF50")
        val textWidth = textPaint.measureText(zoomText)
        // Shifting left by half the measured width centres the text on cx.
        canvas.drawText(zoomText, cx - textWidth / 2, cy + radius + 32f, textPaint)

        // Рисуем текст статуса
        textPaint.textSize = 12f
        textPaint.color = Color.parseColor("#888888")
        val statusText = if (isActive) "🟢 Активен" else "⏸ Ожидание"
        val statusWidth = textPaint.measureText(statusText)
        canvas.drawText(statusText, cx - statusWidth / 2, cy + radius + 56f, textPaint)
    }

    /**
     * Рисует иконку лупы в центре круга
     */
    private fun drawMagnifierIcon(canvas: Canvas, cx: Float, cy: Float, radius: Float) {
        // With radius 60, this gives iconRadius 30, stroke 3.6, handle length 15 and width 4.5,
        // inner radius 13.5, and a highlight of radius 4.5 offset by 6.
        val iconRadius = radius * 0.5f // 50% от радиуса круга
        val lineColor = Color.WHITE
        val strokeWidth = iconRadius * 0.12f // Толщина линий пропорциональна размеру

        iconPaint.color = lineColor

        // Рисуем ручку лупы (диагональная линия с закруглениями)
        val handleLength = iconRadius * 0.5f
        val handleWidth = iconRadius * 0.15f
        canvas.save()
        // Rotating about the centre turns the horizontal handle rect, from cx + 9 to cx + 24, into
        // a diagonal. save and restore keep the rotation off the circles drawn after it.
        canvas.rotate(45f, cx, cy)
        val handleRect = RectF(
            cx + iconRadius * 0.3f,
            cy - handleWidth / 2,
            cx + iconRadius * 0.3f + handleLength,
            cy + handleWidth / 2
        )
        // The handle relies on iconPaint being FILL at this point. That holds because the paint
        // starts as FILL and the last step of this method leaves it FILL.
        canvas.drawRoundRect(handleRect, handleWidth / 2, handleWidth / 2, iconPaint)
        canvas.restore()

        // Рисуем обод круга лупы
        iconPaint.color = lineColor
        iconPaint.style = Paint.Style.STROKE
        iconPaint.strokeWidth = strokeWidth
        // The rim uses handleLength (15) as its radius, so the inner end of the handle, 9 from the
        // centre, lies under the rim and the tinted fill.
        canvas.drawCircle(cx, cy, handleLength, iconPaint)

        // Заливаем центр лупы
        iconPaint.style = Paint.Style.FILL
        iconPaint.color = Color.parseColor("#33FFFFFF")
        val innerRadius = iconRadius * 0.45f
        canvas.drawCircle(cx, cy, innerRadius, iconPaint)

        // Рисуем контур внутреннего круга
        iconPaint.style = Paint.Style.STROKE
        iconPaint.strokeWidth = 1f
        iconPaint.color = Color.parseColor("#66FFFFFF")
        canvas.drawCircle(cx, cy, innerRadius, iconPaint)

        // Рисуем блик внутри, смещённый вверх-влево
        iconPaint.style = Paint.Style.FILL
        iconPaint.color = Color.parseColor("#66FFFFFF")
        val highlightRadius = iconRadius * 0.15f
        val highlightOffset = iconRadius * 0.2f
        canvas.drawCircle(cx - highlightOffset, cy - highlightOffset, highlightRadius, iconPaint)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the update listener from invalidating a view that is no longer attached.
        animator?.cancel()
    }
}
