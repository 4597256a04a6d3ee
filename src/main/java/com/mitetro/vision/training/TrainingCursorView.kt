/*
 * Draws a training overlay from normalised coordinates. Callers push the target, cursor and
 * progress through the public setters, each of which stores its value and calls invalidate().
 * onDraw then scales the stored values by the current view size and paints the layers in a fixed
 * order, so the cursor and text land on top of the target and ring. Distances are measured in
 * pixels after scaling, so the same normalised gap meets the thresholds differently on screens of
 * different sizes. The pulse is read from the clock at draw time, so it changes only when
 * something triggers a redraw.
 */
package com.mitetro.vision.training

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.graphics.toColorInt
import kotlin.math.hypot
import kotlin.math.sin

class TrainingCursorView(context: Context) : View(context) {

    // Координаты цели и курсора (нормализованные 0..1)
    private var targetX: Float = 0.5f
    private var targetY: Float = 0.5f
    private var currentX: Float = 0.5f
    private var currentY: Float = 0.5f

    // Парметры
    private var progress: Float = 0f
    /**
     * Cleared by hideTarget and showSuccess, and set again only by setTarget.
     */
    private var showTarget: Boolean = true
    /**
     * Holds the runnable posted by showSuccess so that cleanup() can remove it from the handler.
     */
    private var animationRunnable: Runnable? = null
    /**
     * Bound to the main looper, so posted runnables run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Кисти
    private val targetPaint = Paint().apply {
        color = "#4CAF50".toColorInt()
        style = Paint.Style.STROKE
        strokeWidth = 4f
        isAntiAlias = true
    }

    private val targetFillPaint = Paint().apply {
        // drawTarget sets the alpha to 80 before each fill, which replaces the alpha given in this
        // colour.
        color = "#334CAF50".toColorInt()
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    private val guidePaint = Paint().apply {
        color = "#33FFFFFF".toColorInt()
        style = Paint.Style.STROKE
        strokeWidth = 2f
        isAntiAlias = true
    }

    private val progressPaint = Paint().apply {
        color = "#FFEB3B".toColorInt()
        style = Paint.Style.STROKE
        strokeWidth = 6f
        isAntiAlias = true
    }

    private val cursorFillPaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    private val cursorStrokePaint = Paint().apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 2.5f
        isAntiAlias = true
    }

    private val distancePaint = Paint().apply {
        color = "#CCFFFFFF".toColorInt()
        style = Paint.Style.FILL
        textSize = 24f
        isAntiAlias = true
    }

    private val hintPaint = Paint().apply {
        color = "#FFEB3B".toColorInt()
        style = Paint.Style.FILL
        textSize = 28f
        isAntiAlias = true
    }

    // Путь курсора
    private val cursorPath = Path()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val viewWidth = width.toFloat()
        val viewHeight = height.toFloat()

        // Width and height are 0 before layout, and every scaled position would collapse to the
        // corner, so nothing is drawn.
        if (viewWidth <= 0f || viewHeight <= 0f) return

        // 1. ПОЛУПРОЗРАЧНЫЙ ТЁМНЫЙ ФОН
        canvas.drawColor("#44000000".toColorInt())

        // 2. ЗОНА БЕЗОПАСНОСТИ (для курсора)
        drawGuideLines(canvas, viewWidth, viewHeight)

        // 3. ЦЕЛ (если нужно показать)
        if (showTarget) {
            drawTarget(canvas, viewWidth, viewHeight)
        }

        // 4. ПРОГРЕСС (если есть)
        if (progress > 0.01f) {
            // Only progress above 0.01 draws the ring, so the 0 set by setTarget skips it.
            drawProgress(canvas, viewWidth, viewHeight)
        }

        // 5. КУРСОР
        drawCursor(canvas, viewWidth, viewHeight)

        // 6. РАССТОЯНИЕ ДО ЦЕЛИ
        drawInfo(canvas, viewWidth, viewHeight)
    }

    private fun drawGuideLines(canvas: Canvas, width: Float, height: Float) {
        // Горизонтальная линия в центре
        canvas.drawLine(0f, height / 2f, width, height / 2f, guidePaint)
        // Вертикальная линия в центре
        canvas.drawLine(width / 2f, 0f, width / 2f, height, guidePaint)

        // Рамка безопасной зоны (8% отступ)
        val padding = width * 0.08f
        // The shared guide paint has its alpha changed only around the frame lines and is set back
        // to its own 51 after them, so the centre lines on the next frame stay faint.
        guidePaint.alpha = 100
        canvas.drawLine(padding, 0f, padding, height, guidePaint)
        canvas.drawLine(width - padding, 0f, width - padding, height, guidePaint)
        canvas.drawLine(0f, padding, width, padding, guidePaint)
        canvas.drawLine(0f, height - padding, width, height - padding, guidePaint)
        guidePaint.alpha = 51
    }

    private fun drawTarget(canvas: Canvas, width: Float, height: Float) {
        // Target in pixels: for example, targetX 0.25 on a 1080 px wide view gives x = 270.
        val x = targetX * width
        val y = targetY * height
        val radius = 60f

        // Пульсирующий фон цели
        val pulse = 1f + 0.15f * sin(System.currentTimeMillis() / 500f)
        // sin runs from -1 to 1, so pulse runs from 0.85 to 1.15 and the radius from 51 to 69 px,
        // repeating about every 3142 ms (2π·500).
        val pulseRadius = radius * pulse

        // Внешнее кольцо
        targetFillPaint.alpha = 80
        canvas.drawCircle(x, y, pulseRadius, targetFillPaint)

        // Кольцо цели
        targetPaint.alpha = (128 + 127 * sin(System.currentTimeMillis() / 500f)).toInt()
        // The alpha 128 + 127·sin runs from 1 to 255 in phase with the radius, so the ring is
        // brightest when it is largest; it is reset to 255 afterwards so the icon text is opaque.
        canvas.drawCircle(x, y, pulseRadius, targetPaint)
        targetPaint.alpha = 255

        // Иконка цели
        targetPaint.textSize = 40f
        // Drawn 80 px above the centre, clear of the ring, whose radius reaches at most 69 px.
        canvas.drawText("🎯", x - 25f, y - 80f, targetPaint)
    }

    private fun drawProgress(canvas: Canvas, width: Float, height: Float) {
        val x = targetX * width
        val y = targetY * height
        // A radius of 80 keeps the arc outside the largest pulse radius of 69.
        val radius = 80f

        // Круговой прогресс
        val rect = RectF(x - radius, y - radius, x + radius, y + radius)

        progressPaint.alpha = 200
        // Starts at -90°, twelve o'clock, and sweeps clockwise: progress 0.25 gives a 90° arc
        // ending at three o'clock.
        canvas.drawArc(rect, -90f, 360f * progress, false, progressPaint)
        progressPaint.alpha = 255
    }

    private fun drawCursor(canvas: Canvas, width: Float, height: Float) {
        val x = currentX * width
        val y = currentY * height

        // Проверка выхода за границы
        if (x < 0f || x > width || y < 0f || y > height) return

        // Рисуем стрелку курсора
        cursorPath.reset()
        val size = 48f

        // The tip sits exactly on the cursor point and the arrow extends down and right; size 48
        // puts the far corner about 34 px away on each axis.
        cursorPath.moveTo(x, y)
        cursorPath.lineTo(x + size * 0.7f, y + size * 0.7f)
        cursorPath.lineTo(x + size * 0.25f, y + size * 0.55f)
        cursorPath.lineTo(x + size * 0.1f, y + size * 0.95f)
        cursorPath.close()

        // Тень
        canvas.save()
        // save and restore confine the 3 px shift to the shadow, so the body is drawn at the true
        // position.
        canvas.translate(3f, 3f)
        val shadowPaint = Paint().apply {
            color = "#66000000".toColorInt()
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        canvas.drawPath(cursorPath, shadowPaint)
        canvas.restore()

        // Тело курсора
        canvas.drawPath(cursorPath, cursorFillPaint)
        // Fill first, then stroke, so the black outline lies over the white body.
        canvas.drawPath(cursorPath, cursorStrokePaint)

        // Если курсор близко к цели — подсвечиваем
        val distance = hypot(x - targetX * width, y - targetY * height)

        // Uses the same 100 px limit as the near status in drawInfo; the glow is drawn after the
        // body, so it tints the arrow too.
        if (distance < 100f) {
            val glowPaint = Paint().apply {
                color = "#44FFEB3B".toColorInt()
                style = Paint.Style.FILL
                isAntiAlias = true
            }
            canvas.drawCircle(x, y, 60f, glowPaint)
        }
    }

    private fun drawInfo(canvas: Canvas, width: Float, height: Float) {
        // Информация о расстоянии до цели
        val distance = hypot(currentX * width - targetX * width, currentY * height - targetY * height)

        // Thresholds are checked from the smallest up: under 50 px gives the first status, under
        // 100 px the second, anything farther the third.
        val status = when {
            distance < 50f -> "✅ Отлично!"
            distance < 100f -> "🟡 Близко"
            else -> "🔴 Наведите на цель"
        }

        // Baseline 40 px above the bottom edge; toInt() truncates, so 99.8 px prints as 99.
        canvas.drawText("$status  📏 ${distance.toInt()}px", 24f, height - 40f, distancePaint)

        // Подсказка
        if (distance < 150f) {
            // Shown within 150 px, a wider zone than the 100 px status limit, and placed 140 px
            // above the target centre.
            canvas.drawText("👀 Смотри сюда!", targetX * width - 80f, targetY * height - 140f, hintPaint)
        }
    }

    // ===== ПУБЛИЧНЫЕ МЕТОДЫ =====

    fun setTarget(x: Float, y: Float) {
        // Moving the target resets progress to 0 and shows the target again, undoing hideTarget or
        // showSuccess.
        targetX = x.coerceIn(0f, 1f)
        targetY = y.coerceIn(0f, 1f)
        showTarget = true
        progress = 0f
        invalidate()
    }

    fun updateCursor(x: Float, y: Float) {
        // Input outside the range, such as 1.2, is stored as 1.0, which pins the cursor to the
        // edge.
        currentX = x.coerceIn(0f, 1f)
        currentY = y.coerceIn(0f, 1f)
        invalidate()
    }

    fun updateProgress(progress: Float) {
        // Values outside the range are clamped, so 1.5 draws a full circle and a negative value
        // hides the ring.
        this.progress = progress.coerceIn(0f, 1f)
        invalidate()
    }

    fun hideTarget() {
        showTarget = false
        invalidate()
    }

    /**
     * Hides the target and fills the ring to 100 %. The runnable reposts itself every 100 ms until
     * cleanup() is called; a second call replaces the first call's runnable.
     */
    fun showSuccess() {
        cleanup()
        showTarget = false
        progress = 1f
        invalidate()
        // Запускаем анимацию успеха
        val successAnimation = object : Runnable {
            override fun run() {
                handler.postDelayed(this, 100)
            }
        }
        animationRunnable = successAnimation
        handler.post(successAnimation)
    }

    fun cleanup() {
        // Does nothing when no runnable is stored; clearing the field means a later call also does
        // nothing.
        animationRunnable?.let { handler.removeCallbacks(it) }
        animationRunnable = null
    }
}
