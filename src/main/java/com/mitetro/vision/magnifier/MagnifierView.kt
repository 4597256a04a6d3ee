/*
 * Draws a round magnifier in its own window that shows an enlarged copy of the screen around a
 * cursor position given as fractions of the display. updateCursor stores the position, moves the
 * window next to the cursor through WindowManager and starts a main-thread loop that invalidates
 * every UPDATE_INTERVAL. Each onDraw copies the activity window with PixelCopy, waits for the
 * result on a background handler thread, and scales a square around the cursor into a circular
 * clip. The zoom label follows animZoom, which the animator moves, while the magnified area
 * follows zoom directly. enable, disable and toggle start or stop that loop and set visibility,
 * and cleanup stops the loop, the animator and the copy thread.
 */
package com.mitetro.vision.magnifier

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.PixelCopy
import android.view.View
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import com.mitetro.vision.R
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

class MagnifierView(context: Context) : View(context) {
    
    companion object {
        /**
         * DEFAULT_SIZE and BORDER_WIDTH are in dp and are converted with the display density
         * before drawing, so at density 2.0 the default 200 dp becomes a 400 px square.
         */
        private const val DEFAULT_SIZE = 200f // dp
        private const val DEFAULT_ZOOM = 2.5f
        private const val BORDER_WIDTH = 4f // dp
        private const val UPDATE_INTERVAL = 50L // ms
    }
    
    // Configuration
    var zoom: Float = DEFAULT_ZOOM
        set(value) {
            // Zoom is clamped to 1.2–6.0, so 10 is stored as 6.0 and 0.5 as 1.2. Each change
            // sets the label's level and triggers a redraw.
            field = max(1.2f, min(6.0f, value))
            animZoom = field
            invalidate()
        }
    
    var magnifierSize: Float = DEFAULT_SIZE
        set(value) {
            // Size is kept within 80–400 dp, and updateSize then turns it into sizePx and resizes
            // the window.
            field = max(80f, min(400f, value))
            updateSize()
        }
    
    var isMagnifierEnabled: Boolean = true
    
    var showCrosshair: Boolean = true
    var showBorder: Boolean = true
    
    // Cursor position
    private var cursorX: Float = 0.5f // Normalized position (0-1)
    private var cursorY: Float = 0.5f
    
    // Size in pixels
    private var sizePx: Float = 0f
    
    // Screenshot for magnification
    private var screenshotBitmap: Bitmap? = null
    
    // Paint objects
    private val borderPaint = Paint().apply {
        color = Color.parseColor("#4CAF50") // Green
        style = Paint.Style.STROKE
        strokeWidth = dpToPx(BORDER_WIDTH, context)
        isAntiAlias = true
    }
    
    private val borderShadowPaint = Paint().apply {
        color = Color.parseColor("#33000000")
        style = Paint.Style.STROKE
        strokeWidth = dpToPx(BORDER_WIDTH, context) + 8f
        isAntiAlias = true
    }
    
    private val crosshairPaint = Paint().apply {
        color = Color.parseColor("#4CAF50") // Green crosshair
        style = Paint.Style.STROKE
        strokeWidth = 2f
        isAntiAlias = true
    }
    
    private val backgroundPaint = Paint().apply {
        color = Color.parseColor("#33FFFFFF")
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    
    private val zoomPaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        textSize = 16f
        isAntiAlias = true
    }
    
    // Update mechanism
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds the self-reposting redraw task, so later calls can remove it from the main handler.
     */
    private var updateRunnable: Runnable? = null
    // PixelCopy reports on this thread, since the main looper is blocked in onDraw while it waits
    private val copyThread = HandlerThread("MagnifierCopy").apply { start() }
    private val copyHandler = Handler(copyThread.looper)
    
    // Animation for zoom changes
    private var animZoom: Float = zoom
    private var animator: ValueAnimator? = null
    
    init {
        // A plain View skips onDraw unless this flag is cleared, and every frame of the magnifier
        // is drawn there.
        setWillNotDraw(false)
        // A property initializer does not run the setter, so this assignment is what first fills
        // sizePx.
        magnifierSize = DEFAULT_SIZE
        
        // Animation for zoom changes
        animator = ValueAnimator.ofFloat(zoom, zoom).apply {
            duration = 300
            interpolator = DecelerateInterpolator()
            addUpdateListener { animation ->
                animZoom = animation.animatedValue as Float
                invalidate()
            }
        }
    }
    
    private fun updateSize() {
        sizePx = dpToPx(magnifierSize, context)
        
        // Update layout params when size changes
        val params = layoutParams as? WindowManager.LayoutParams
        // The window is resized only when the view was added through WindowManager with window
        // layout params. While init runs, layoutParams is still null, so only sizePx and the
        // redraw apply.
        if (params != null) {
            params.width = sizePx.toInt()
            params.height = sizePx.toInt()
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.updateViewLayout(this, params)
        }
        
        invalidate()
    }
    
    /**
     * x and y are fractions of the display width and height. They are stored even while disabled,
     * so the next enabled draw uses the latest position.
     */
    fun updateCursor(x: Float, y: Float) {
        cursorX = x
        cursorY = y
        if (isMagnifierEnabled) {
            // Update position when cursor moves
            updatePosition(x, y)
            scheduleUpdate()
        }
    }
    
    private fun updatePosition(x: Float, y: Float) {
        val screenWidth = context.resources.displayMetrics.widthPixels
        val screenHeight = context.resources.displayMetrics.heightPixels
        
        val cursorScreenX = (x * screenWidth).toInt()
        val cursorScreenY = (y * screenHeight).toInt()
        
        // Position magnifier relative to cursor
        val params = layoutParams as? WindowManager.LayoutParams
        if (params != null) {
            // Offset so magnifier appears below and to the right of the cursor
            val offset = dpToPx(20, context)
            val magnifierX = cursorScreenX + offset
            val magnifierY = cursorScreenY + offset
            
            // Keep magnifier within screen bounds
            val clampedX = max(0, min(screenWidth - params.width, magnifierX))
            val clampedY = max(0, min(screenHeight - params.height, magnifierY))
            
            params.x = clampedX
            params.y = clampedY
            
            try {
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                windowManager.updateViewLayout(this, params)
            } catch (e: Exception) {
                // View not attached
            }
        }
    }
    
    /**
     * Returns a new full-display ARGB_8888 bitmap on each call, or null when there is no Activity
     * window, when the copy fails or times out, or when an exception is thrown. onDraw calls this
     * once per frame.
     */
    private fun captureScreen(): Bitmap? {
        try {
            val displayMetrics = context.resources.displayMetrics
            val width = displayMetrics.widthPixels
            val height = displayMetrics.heightPixels
            
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            
            val window = (context as? Activity)?.window
            if (window != null) {
                val latch = CountDownLatch(1)
                var copyResult = PixelCopy.ERROR_UNKNOWN
                
                // The copy callback runs on copyThread and releases the latch.
                PixelCopy.request(
                    window,
                    bitmap,
                    { copyResult = it; latch.countDown() },
                    copyHandler
                )
                
                // Wait a bit for copy to complete; an unfinished or failed copy shows the placeholder
                if (latch.await(100, TimeUnit.MILLISECONDS) && copyResult == PixelCopy.SUCCESS) {
                    return bitmap
                }
            } else {
                val view = (context as? Activity)?.window?.decorView
                if (view != null) {
                    view.isDrawingCacheEnabled = true
                    val cachedBitmap = view.drawingCache
                    if (cachedBitmap != null && !cachedBitmap.isRecycled) {
                        return Bitmap.createBitmap(cachedBitmap)
                    }
                    view.isDrawingCacheEnabled = false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
        return null
    }
    
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        
        // Returning early leaves the window transparent while disabled, and no capture work is
        // done.
        if (!isMagnifierEnabled) {
            canvas.drawColor(Color.TRANSPARENT)
            return
        }
        
        val centerX = sizePx / 2
        val centerY = sizePx / 2
        // Pulling the radius in by half the stroke keeps the border fully inside the view. With
        // sizePx 400 and a 4 dp border at density 2, the radius is 200 - 4 = 196.
        val radius = centerX - dpToPx(BORDER_WIDTH, context) / 2
        
        // Draw shadow
        canvas.drawCircle(centerX, centerY, radius + 8, borderShadowPaint)
        
        // Draw background circle
        canvas.drawCircle(centerX, centerY, radius, backgroundPaint)
        
        // Draw magnified content
        drawMagnifiedContent(canvas, centerX, centerY, radius)
        
        // Draw crosshair
        if (showCrosshair) {
            drawCrosshair(canvas, centerX, centerY)
        }
        
        // Draw border
        if (showBorder) {
            // The border is drawn after the magnified content, so it covers the edge of the
            // circular clip.
            canvas.drawCircle(centerX, centerY, radius, borderPaint)
        }
        
        // Draw zoom level
        drawZoomInfo(canvas, centerX, centerY, radius)
    }
    
    private fun drawMagnifiedContent(canvas: Canvas, centerX: Float, centerY: Float, radius: Float) {
        val displayMetrics = context.resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels
        
        // Calculate cursor position in screen coordinates
        val cursorScreenX = (cursorX * screenWidth).toInt()
        val cursorScreenY = (cursorY * screenHeight).toInt()
        
        // Calculate source rectangle (area to magnify)
        val sourceSize = (radius * 2 / zoom).toInt()
        val halfSource = sourceSize / 2
        
        // Near a screen edge, the source rectangle is cut at the display bounds, but it is still
        // drawn into the whole circle.
        val srcLeft = max(0, cursorScreenX - halfSource)
        val srcTop = max(0, cursorScreenY - halfSource)
        val srcRight = min(screenWidth, cursorScreenX + halfSource)
        val srcBottom = min(screenHeight, cursorScreenY + halfSource)
        
        val sourceRect = Rect(srcLeft, srcTop, srcRight, srcBottom)
        val destRect = RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius)
        
        // Try to capture screen and magnify
        val bitmap = captureScreen()
        if (bitmap != null && !bitmap.isRecycled) {
            // Clip to circle
            canvas.save()
            val path = Path()
            path.addCircle(centerX, centerY, radius, Path.Direction.CW)
            canvas.clipPath(path)
            
            // Draw magnified content
            val paint = Paint().apply {
                isAntiAlias = true
                isFilterBitmap = true
                isDither = true
            }
            
            canvas.drawBitmap(bitmap, sourceRect, destRect, paint)
            
            canvas.restore()
        } else {
            // Fallback: show placeholder
            zoomPaint.textSize = 20f
            zoomPaint.color = Color.GRAY
            canvas.drawText(
                context.getString(R.string.magnifier_capturing),
                centerX - 60f,
                centerY + 8f,
                zoomPaint
            )
        }
    }
    
    private fun drawCrosshair(canvas: Canvas, centerX: Float, centerY: Float) {
        val size = 20f
        val gap = 8f
        
        // Draw crosshair lines
        canvas.drawLine(centerX - size, centerY, centerX - gap, centerY, crosshairPaint)
        canvas.drawLine(centerX + gap, centerY, centerX + size, centerY, crosshairPaint)
        canvas.drawLine(centerX, centerY - size, centerX, centerY - gap, crosshairPaint)
        canvas.drawLine(centerX, centerY + gap, centerX, centerY + size, crosshairPaint)
        
        // Draw center dot
        crosshairPaint.style = Paint.Style.FILL
        crosshairPaint.color = Color.RED
        canvas.drawCircle(centerX, centerY, 2f, crosshairPaint)
        
        // Reset paint
        crosshairPaint.style = Paint.Style.STROKE
        crosshairPaint.color = Color.parseColor("#4CAF50")
    }
    
    private fun drawZoomInfo(canvas: Canvas, centerX: Float, centerY: Float, radius: Float) {
        // String.format uses the default locale, so 2.5 may show as "2.5×" or as "2,5×".
        val zoomText = "${String.format("%.1f", animZoom)}×"
        
        // Size, color and style are set again because the placeholder text may have changed them
        // earlier in the same frame.
        zoomPaint.textSize = 18f
        zoomPaint.color = Color.WHITE
        zoomPaint.style = Paint.Style.FILL
        
        // Measure text
        val textWidth = zoomPaint.measureText(zoomText)
        // Right-aligns the label 12 px inside the bottom-right corner of the view's square.
        val textX = (sizePx - textWidth - 12f)
        val textY = (sizePx - 12f)
        
        canvas.drawText(zoomText, textX, textY, zoomPaint)
    }
    
    private fun scheduleUpdate() {
        // Any previous runnable is removed first, so repeated updateCursor calls do not stack
        // several redraw loops. The first redraw runs at once, so updates sooner than 50 ms apart
        // still redraw.
        updateRunnable?.let { handler.removeCallbacks(it) }
        
        if (isMagnifierEnabled) {
            // The task redraws and then reposts itself every UPDATE_INTERVAL. It stops repeating
            // once isMagnifierEnabled is false when it runs, or when disable or cleanup removes
            // it.
            updateRunnable = Runnable {
                invalidate()
                if (isMagnifierEnabled) {
                    handler.postDelayed(updateRunnable!!, UPDATE_INTERVAL)
                }
            }
            handler.post(updateRunnable!!)
        }
    }
    
    fun setZoomWithAnimation(newZoom: Float) {
        // The animator goes from the old zoom to the clamped target. Setting zoom at the end
        // changes the magnification at once, while the label keeps following the animator's
        // frames.
        animator?.cancel()
        val startZoom = zoom
        animator?.apply {
            setFloatValues(startZoom, max(1.2f, min(6.0f, newZoom)))
            start()
        }
        zoom = newZoom
    }
    
    fun enable() {
        isMagnifierEnabled = true
        scheduleUpdate()
        // The redraw loop is started before the view becomes visible. disable does the reverse: it
        // removes the task and then hides the view.
        visibility = View.VISIBLE
    }
    
    fun disable() {
        isMagnifierEnabled = false
        updateRunnable?.let { handler.removeCallbacks(it) }
        visibility = View.GONE
    }
    
    fun toggle() {
        if (isMagnifierEnabled) {
            disable()
        } else {
            enable()
        }
    }
    
    fun cleanup() {
        updateRunnable?.let { handler.removeCallbacks(it) }
        animator?.cancel()
        screenshotBitmap?.recycle()
        screenshotBitmap = null
        // copyThread is created once with the view and is not started again, so cleanup belongs at
        // the end of the view's use.
        copyThread.quitSafely()
    }
    
    private fun dpToPx(dp: Float, context: Context): Float {
        return dp * context.resources.displayMetrics.density
    }
    
    private fun dpToPx(dp: Int, context: Context): Int {
        return (dp * context.resources.displayMetrics.density).toInt()
    }
}
