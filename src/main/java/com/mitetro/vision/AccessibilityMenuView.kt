/*
 * Floating overlay menu: a toggle button that expands or collapses a panel of actions for click
 * pass-through, position, zoom, magnifier, settings, camera restart and stop. Actions either
 * invoke the public callbacks, set by the host, or send package-scoped broadcasts (zoom level,
 * loupe toggle, camera restart). Screen rectangles for the button and the panel are cached after
 * each layout and animation. Hit-test methods use these rectangles to decide whether a point
 * belongs to the menu. They take coordinates as fractions of the real screen size, and fall back
 * to live view positions when a cached rectangle is still empty.
 */
package com.mitetro.vision

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import com.mitetro.vision.zoom.ZoomController

@SuppressLint("ClickableViewAccessibility")
class AccessibilityMenuView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Each view field is bound once in setupViews, which runs in init right after inflation, so
     * they are never read uninitialised.
     */
    private lateinit var toggleButton: View
    private lateinit var menuContainer: LinearLayout
    private lateinit var iconClip: ImageView
    private lateinit var iconClipMenu: ImageView
    private lateinit var labelClip: TextView
    private lateinit var statusClipMenu: TextView
    private lateinit var statusMagnifierMenu: TextView

    private lateinit var btnToggleClip: View
    private lateinit var btnChangePos: View
    private lateinit var zoomControlContainer: View
    private lateinit var btnZoomIn: View
    private lateinit var btnZoomOut: View
    private lateinit var tvZoomLevel: TextView
    private lateinit var btnMagnifier: View
    private lateinit var btnSettings: View
    private lateinit var btnRestartCamera: View
    private lateinit var btnStop: View

    /**
     * Changed only by expand, collapse and collapseImmediate, and flipped at the start of an
     * animation, not at its end.
     */
    private var isExpanded = false
    private var isClippingEnabled = true
    private var isLoupeActive = false

    /**
     * One shared debounce timestamp and view for all action buttons. It is updated only when a
     * click is allowed, so repeated blocked taps do not extend the window.
     */
    private var lastClickTime = 0L
    private var lastClickedButton: View? = null

    var onChangeMode: (() -> Unit)? = null
    var onChangePosition: (() -> Unit)? = null
    var onOpenSettings: (() -> Unit)? = null
    var onStopService: (() -> Unit)? = null
    var onToggleClipping: ((Boolean) -> Unit)? = null
    var onMenuToggleStateChanged: ((Boolean) -> Unit)? = null
    var onShowStopDialog: (() -> Unit)? = null

    /**
     * Rects are replaced as whole objects, never mutated, and the hit tests copy the reference
     * into a local first. A reader therefore sees either the old box or the new box, never a
     * half-written one.
     */
    @Volatile
    private var cachedTriggerRect: Rect = Rect()
    @Volatile
    private var cachedMenuRect: Rect = Rect()

    companion object {
        private const val TAG = "mylog"
        private const val BUTTON_SPACING_DP = 12
        private const val CLICK_DEBOUNCE_MS = 500L
        const val ACTION_SHOW_STOP_DIALOG = "SHOW_STOP_DIALOG"
    }

    init {
        // Inflation must come before setupViews, whose findViewById calls depend on the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.view_accessibility_menu, this, true)
        // Read before setupViews because setupViews ends with updateStatus, which renders the
        // icons from this flag.
        isClippingEnabled = UserPreferences.isClippingEnabled
        setupViews()
        setupListeners()

        setClickable(false)
        setFocusable(false)

        // Hides the panel with no animation and no onMenuToggleStateChanged callback, so
        // construction does not notify the host.
        collapseImmediate()

        cachedTriggerRect = Rect()
        cachedMenuRect = Rect()
    }

    private fun setupViews() {
        menuContainer = findViewById(R.id.menuContainer)
        toggleButton = findViewById(R.id.toggleButton)

        iconClip = findViewById(R.id.iconClip)
        iconClipMenu = findViewById(R.id.iconClipMenu)
        labelClip = findViewById(R.id.labelClip)
        statusClipMenu = findViewById(R.id.statusClipMenu)
        statusMagnifierMenu = findViewById(R.id.statusMagnifierMenu)

        btnToggleClip = findViewById(R.id.btnToggleClip)
        btnChangePos = findViewById(R.id.btnChangePos)
        zoomControlContainer = findViewById(R.id.zoomControlContainer)
        btnZoomIn = findViewById(R.id.btnZoomIn)
        btnZoomOut = findViewById(R.id.btnZoomOut)
        tvZoomLevel = findViewById(R.id.tvZoomLevel)
        btnMagnifier = findViewById(R.id.btnMagnifier)
        btnSettings = findViewById(R.id.btnSettings)
        btnRestartCamera = findViewById(R.id.btnRestartCamera)
        btnStop = findViewById(R.id.btnStop)

        updateStatus()
    }

    private fun setupListeners() {
        // Not debounced, unlike the action buttons; toggleMenu and toggle reach the same
        // expand/collapse logic.
        toggleButton.setOnClickListener {
            if (isExpanded) collapse() else expand()
        }

        btnToggleClip.setOnClickListener { view ->
            Log.d(TAG, "🖱️ btnToggleClip clicked! Current state: $isClippingEnabled")
            if (isButtonClickAllowed(view)) {
                // Flipped locally before the callback, so the host receives the new value. The
                // icons are redrawn first.
                isClippingEnabled = !isClippingEnabled
                updateStatus()
                onToggleClipping?.invoke(isClippingEnabled)

                val message = if (isClippingEnabled)
                    context.getString(R.string.toast_clicks_on)
                else
                    context.getString(R.string.toast_clicks_off)

                Toast.makeText(context.applicationContext, message, Toast.LENGTH_SHORT).show()
            }
        }

        btnChangePos.setOnClickListener { view ->
            if (isButtonClickAllowed(view)) {
                Log.d(TAG, "📍 btnChangePos clicked")
                collapse()
                // The 200 ms delay equals the collapse animation duration, so the callback fires
                // once the panel has finished fading.
                postDelayed({ onChangePosition?.invoke() }, 200)
            }
        }

        btnZoomIn.setOnClickListener { view ->
            if (isButtonClickAllowed(view)) changeZoom(ZoomController.ZOOM_STEP)
        }

        btnZoomOut.setOnClickListener { view ->
            if (isButtonClickAllowed(view)) changeZoom(-ZoomController.ZOOM_STEP)
        }

        btnMagnifier.setOnClickListener { view ->
            if (isButtonClickAllowed(view)) {
                Log.d(TAG, "🔍 btnMagnifier clicked")
                toggleMagnifier()
                // The shown state is flipped locally right after the broadcast, with no
                // confirmation from the receiver.
                updateMagnifierStatus(!isLoupeActive)
                collapse()
            }
        }

        btnSettings.setOnClickListener { view ->
            if (isButtonClickAllowed(view)) {
                Log.d(TAG, "⚙️ btnSettings clicked")
                collapse()
                postDelayed({ onOpenSettings?.invoke() }, 200)
            }
        }

        btnRestartCamera.setOnClickListener { view ->
            if (isButtonClickAllowed(view)) {
                Log.d(TAG, "📷 btnRestartCamera clicked")
                val intent = Intent("RESTART_CAMERA").apply { setPackage(context.packageName) }
                context.sendBroadcast(intent)
                collapse()
            }
        }

        btnStop.setOnClickListener { view ->
            if (isButtonClickAllowed(view)) {
                Log.d(TAG, "⏹️ btnStop clicked - showing stop dialog")
                collapse()
                // Waits 300 ms, slightly longer than the 200 ms collapse, before asking the host
                // to show the stop dialog.
                postDelayed({ onShowStopDialog?.invoke() }, 300)
            }
        }
    }

    /**
     * Blocks only the same view tapped again within 500 ms. Example: btnZoomIn at t=0 passes,
     * btnZoomIn at t=300 is rejected, btnZoomOut at t=400 passes and becomes the new reference.
     */
    private fun isButtonClickAllowed(clickedView: View): Boolean {
        val currentTime = System.currentTimeMillis()

        if (currentTime - lastClickTime < CLICK_DEBOUNCE_MS) {
            if (lastClickedButton == clickedView) {
                Log.d(TAG, "⏳ Debounce: same button clicked too fast")
                return false
            }
            lastClickTime = currentTime
            lastClickedButton = clickedView
            Log.d(TAG, "✅ Different button click allowed after debounce")
            return true
        }

        lastClickTime = currentTime
        lastClickedButton = clickedView
        return true
    }

    /**
     * The large and small icons are chosen from the same flag. When clipping is off, the small
     * icon is also tinted grey with SRC_IN, which keeps the icon's shape but replaces its colours.
     */
    private fun updateStatus() {
        val clipIcon = if (isClippingEnabled) R.drawable.ic_clip_on else R.drawable.ic_clip_off
        val menuIcon = if (isClippingEnabled) R.drawable.ic_clip_on_small else R.drawable.ic_clip_off

        iconClip.setImageResource(clipIcon)
        iconClipMenu.setImageResource(menuIcon)

        if (isClippingEnabled) {
            iconClipMenu.clearColorFilter()
        } else {
            iconClipMenu.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN)
        }

        val statusText = if (isClippingEnabled)
            context.getString(R.string.accessibility_status_on)
        else
            context.getString(R.string.accessibility_status_off)

        val statusColor = if (isClippingEnabled)
            ContextCompat.getColor(context, R.color.status_running)
        else
            ContextCompat.getColor(context, R.color.status_stopped)

        statusClipMenu.text = statusText
        statusClipMenu.setTextColor(statusColor)
    }

    /**
     * Lets the host sync the display without triggering onToggleClipping or a toast.
     */
    fun setClippingEnabled(enabled: Boolean) {
        isClippingEnabled = enabled
        updateStatus()
    }

    fun isClippingEnabled(): Boolean = isClippingEnabled

    /**
     * Only sets the stored flag and the label; it sends nothing, so the host can call it to mirror
     * the real loupe state.
     */
    fun updateMagnifierStatus(active: Boolean) {
        isLoupeActive = active
        val statusText = if (active) context.getString(R.string.status_on) else context.getString(R.string.status_off)
        val statusColor = if (active) ContextCompat.getColor(context, R.color.status_running) else Color.parseColor("#888888")

        statusMagnifierMenu.text = statusText
        statusMagnifierMenu.setTextColor(statusColor)
    }

    /**
     * Clamps to the ZoomController range. At a bound the clamped value equals the current one, so
     * the method returns before saving, redrawing or broadcasting. A step past the maximum is cut
     * to the maximum and still saved.
     */
    private fun changeZoom(delta: Float) {
        val currentZoom = UserPreferences.manualZoomLevel
        val newZoom = (currentZoom + delta).coerceIn(ZoomController.ZOOM_MIN, ZoomController.ZOOM_MAX)
        Log.d(TAG, "🔍 changeZoom: current=$currentZoom, delta=$delta, new=$newZoom")

        if (newZoom == currentZoom) return

        // Saved before the broadcast and before updateZoomDisplay, because the display reads the
        // level back from UserPreferences.
        UserPreferences.manualZoomLevel = newZoom
        UserPreferences.save(context)

        updateZoomDisplay()

        val intent = Intent("UPDATE_ZOOM_LEVEL").apply {
            setPackage(context.packageName)
            putExtra("zoom", newZoom)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.sendBroadcast(intent)
    }

    /**
     * A button at its limit is disabled and dimmed to half alpha. Both buttons are enabled
     * whenever the level lies strictly inside the range.
     */
    private fun updateZoomDisplay() {
        tvZoomLevel.text = context.getString(R.string.zoom_level_format, UserPreferences.manualZoomLevel)
        btnZoomOut.isEnabled = UserPreferences.manualZoomLevel > ZoomController.ZOOM_MIN
        btnZoomIn.isEnabled = UserPreferences.manualZoomLevel < ZoomController.ZOOM_MAX
        btnZoomOut.alpha = if (btnZoomOut.isEnabled) 1.0f else 0.5f
        btnZoomIn.alpha = if (btnZoomIn.isEnabled) 1.0f else 0.5f
    }

    /**
     * Posted so width and height are measured when the pivot is set. The pivot is the corner
     * nearest the screen edge for each menuPosition (0 bottom-left, 1 top-left, 2 top-right, 3
     * bottom-right), so scaling shrinks toward that corner. Any other value keeps the previous
     * pivot.
     */
    fun setScale(scale: Float) {
        post {
            scaleX = scale
            scaleY = scale
            when (UserPreferences.menuPosition) {
                0 -> {
                    pivotX = 0f
                    pivotY = height.toFloat()
                }
                1 -> {
                    pivotX = 0f
                    pivotY = 0f
                }
                2 -> {
                    pivotX = width.toFloat()
                    pivotY = 0f
                }
                3 -> {
                    pivotX = width.toFloat()
                    pivotY = height.toFloat()
                }
            }
        }
    }

    /**
     * Zoom text is refreshed before the panel appears, because it can change while the panel is
     * hidden.
     */
    private fun expand() {
        if (isExpanded) return
        isExpanded = true
        updateZoomDisplay()
        onMenuToggleStateChanged?.invoke(isExpanded)
        menuContainer.visibility = View.VISIBLE
        menuContainer.alpha = 0f

        val isTop = UserPreferences.menuPosition == 1 || UserPreferences.menuPosition == 2
        // Positions 1 and 2 are top corners, so the panel starts 50 px above its place and slides
        // down. At bottom corners it starts 50 px below and slides up.
        menuContainer.translationY = if (isTop) -50f else 50f

        menuContainer.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(300)
            .withEndAction { updateCachedBounds() }
            .start()
    }

    /**
     * isExpanded becomes false immediately, so isPointInMenu already rejects points while the
     * panel is still fading out.
     */
    private fun collapse() {
        if (!isExpanded) return
        isExpanded = false
        onMenuToggleStateChanged?.invoke(isExpanded)

        val isTop = UserPreferences.menuPosition == 1 || UserPreferences.menuPosition == 2
        val translationY = if (isTop) -50f else 50f

        menuContainer.animate()
            .alpha(0f)
            .translationY(translationY)
            .setDuration(200)
            .withEndAction {
                // GONE is set only after the fade, and updateCachedBounds then clears
                // cachedMenuRect because isExpanded is false.
                menuContainer.visibility = View.GONE
                updateCachedBounds()
            }
            .start()
    }

    private fun collapseImmediate() {
        isExpanded = false
        menuContainer.visibility = View.GONE
        menuContainer.alpha = 0f
    }

    /**
     * Gives the pixel size used to turn fractional coordinates into pixels comparable with
     * getLocationOnScreen. API 30 and later use the current window metrics; older versions read
     * the display's real metrics.
     */
    private fun getRealScreenSize(): Pair<Int, Int> {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = windowManager.currentWindowMetrics
            val bounds = windowMetrics.bounds
            Pair(bounds.width(), bounds.height())
        } else {
            val display = windowManager.defaultDisplay
            val metrics = DisplayMetrics()
            display.getRealMetrics(metrics)
            Pair(metrics.widthPixels, metrics.heightPixels)
        }
    }

    /**
     * Example on a 1080x2400 screen: (0.5, 0.25) becomes (540, 600) before the padded test against
     * the cached rect.
     */
    fun isPointInMenu(xPercent: Float, yPercent: Float): Boolean {
        if (!isExpanded) return false

        val (screenWidth, screenHeight) = getRealScreenSize()
        val x = xPercent * screenWidth
        val y = yPercent * screenHeight

        val menuRect = cachedMenuRect
        if (menuRect.isEmpty) return isPointInMenuOld(xPercent, yPercent)

        // Hit zone for the expanded menu in screen pixels, padded by 30% of the menu width on
        // all sides, including top and bottom. With a 300 px wide menu the margin is 90 px, so
        // a 300x600 menu accepts a 480x780 area.
        val margin = menuRect.width() * 0.3f
        return x >= menuRect.left - margin && x <= menuRect.right + margin &&
                y >= menuRect.top - margin && y <= menuRect.bottom + margin
    }

    /**
     * Live-location fallback with a 10% margin on every side. It reads the container's current
     * size, which is 0x0 while the panel is GONE.
     */
    private fun isPointInMenuOld(xPercent: Float, yPercent: Float): Boolean {
        val loc = IntArray(2)
        menuContainer.getLocationOnScreen(loc)
        val menuWidth = menuContainer.width
        val menuHeight = menuContainer.height

        val (realWidth, realHeight) = getRealScreenSize()
        val x = xPercent * realWidth
        val y = yPercent * realHeight

        val margin = menuWidth * 0.1f

        return x >= (loc[0] - margin) && x <= (loc[0] + menuWidth + margin) &&
                y >= (loc[1] - margin) && y <= (loc[1] + menuHeight + margin)
    }

    /**
     * Example: a 100x100 px button at left=40 accepts x from -30 to 210. Unlike isPointInMenu,
     * this does not depend on the menu being expanded.
     */
    fun isPointOnTriggerButton(xPercent: Float, yPercent: Float): Boolean {
        val (screenWidth, screenHeight) = getRealScreenSize()
        val x = xPercent * screenWidth
        val y = yPercent * screenHeight

        val triggerRect = cachedTriggerRect
        if (triggerRect.isEmpty) return isPointOnTriggerButtonOld(xPercent, yPercent)

        // 0.7f = 70% margin: хитбокс в 2.4 раза больше кнопки по ширине и высоте
        val marginX = triggerRect.width() * 0.7f
        val marginY = triggerRect.height() * 0.7f

        return x >= triggerRect.left - marginX && x <= triggerRect.right + marginX &&
                y >= triggerRect.top - marginY && y <= triggerRect.bottom + marginY
    }

    /**
     * Tighter test than isClickAllowed: 5% around the cached button and 10% around the cached
     * panel. If neither matches, the final return still consults the live positions of both views.
     */
    fun isPointInAnyMenuZone(xPercent: Float, yPercent: Float): Boolean {
        val (screenWidth, screenHeight) = getRealScreenSize()
        val x = xPercent * screenWidth
        val y = yPercent * screenHeight

        // ВАЖНО: Проверяем кнопку ПРЯМО, без использования isPointOnTriggerButton (там большой отступ)
        val triggerRect = cachedTriggerRect
        if (!triggerRect.isEmpty) {
            // Используем очень маленький отступ (5%)
            val marginX = triggerRect.width() * 0.05f
            val marginY = triggerRect.height() * 0.05f
            if (x >= triggerRect.left - marginX && x <= triggerRect.right + marginX &&
                y >= triggerRect.top - marginY && y <= triggerRect.bottom + marginY) {
                return true
            }
        }

        // Проверяем меню
        if (isExpanded) {
            val menuRect = cachedMenuRect
            if (!menuRect.isEmpty) {
                // Стандартный отступ для меню (10%)
                val margin = menuRect.width() * 0.1f
                if (x >= menuRect.left - margin && x <= menuRect.right + margin &&
                    y >= menuRect.top - margin && y <= menuRect.bottom + margin) {
                    return true
                }
            }
        }

        return isPointOnTriggerButtonOld(xPercent, yPercent) ||
                (isExpanded && isPointInMenuOld(xPercent, yPercent))
    }

    /**
     * Uses the current on-screen position and a 15% margin per side. Example: a 56 px button at
     * x=44 accepts from about 35.6 to 108.4.
     */
    private fun isPointOnTriggerButtonOld(xPercent: Float, yPercent: Float): Boolean {
        val loc = IntArray(2)
        toggleButton.getLocationOnScreen(loc)
        val buttonWidth = toggleButton.width
        val buttonHeight = toggleButton.height

        val (realWidth, realHeight) = getRealScreenSize()
        val x = xPercent * realWidth
        val y = yPercent * realHeight

        val marginX = buttonWidth * 0.15f
        val marginY = buttonHeight * 0.15f

        return x >= (loc[0] - marginX) && x <= (loc[0] + buttonWidth + marginX) &&
                y >= (loc[1] - marginY) && y <= (loc[1] + buttonHeight + marginY)
    }

    /**
     * Posted so positions are read after the current layout pass. Called from onLayout, at the end
     * of both animations and after a position change, so the hit tests usually see fresh rects.
     */
    fun updateCachedBounds() {
        post {
            // Кэшируем кнопку
            val loc = IntArray(2)
            toggleButton.getLocationOnScreen(loc)
            cachedTriggerRect = Rect(
                loc[0], loc[1],
                loc[0] + toggleButton.width,
                loc[1] + toggleButton.height
            )

            // Логирование позиции и размера кнопки
            Log.d(TAG, "📍 FAB Position: ${loc[0]}, ${loc[1]} Size: ${toggleButton.width}x${toggleButton.height}")

            // Кэшируем меню если развернуто
            if (isExpanded) {
                val menuLoc = IntArray(2)
                menuContainer.getLocationOnScreen(menuLoc)
                cachedMenuRect = Rect(
                    menuLoc[0], menuLoc[1],
                    menuLoc[0] + menuContainer.width,
                    menuLoc[1] + menuContainer.height
                )
            } else {
                cachedMenuRect = Rect()
            }
        }
    }

    /**
     * Refreshing on every layout keeps the cache correct after size, scale-free position or insets
     * changes, at the cost of a post per pass.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        updateCachedBounds()
    }

    fun isMenuExpanded(): Boolean = isExpanded

    /**
     * Goes through the click listener, so it behaves exactly like a user tap on the toggle button.
     */
    fun toggleMenu() {
        toggleButton.performClick()
    }

    fun isClickAllowed(xPercent: Float, yPercent: Float): Boolean {
        // Width 0 means the button has not been measured. Until then, points in the left 40% and
        // bottom 40% of the screen pass. Example: (0.2, 0.8) is accepted and (0.5, 0.8) is not.
        if (toggleButton.width == 0) {
            Log.d(TAG, "⏳ View not measured yet, using fallback zone")
            return xPercent <= 0.4f && yPercent >= 0.6f
        }

        if (isPointOnTriggerButton(xPercent, yPercent)) {
            Log.d(TAG, "✅ Clicked on trigger button")
            return true
        }

        // isPointInMenu also returns false when collapsed; the isExpanded check here just skips
        // the screen-size lookup.
        if (isExpanded && isPointInMenu(xPercent, yPercent)) {
            Log.d(TAG, "✅ Clicked inside expanded menu")
            return true
        }

        return false
    }

    fun setMode(mode: String) {
        // Заглушка
    }

    fun toggle() {
        if (isExpanded) collapse() else expand()
    }

    private fun toggleMagnifier() {
        val intent = Intent("TOGGLE_LOUPE").apply { setPackage(context.packageName) }
        context.sendBroadcast(intent)
    }

    /**
     * Gravity and menu margins are reset first so settings from the previous position cannot carry
     * over. A position outside 0..3 leaves gravity 0 and zero menu margins.
     */
    fun updateLayoutForPosition(position: Int) {
        val containerParams = toggleButton.layoutParams as LayoutParams
        val menuParams = menuContainer.layoutParams as LayoutParams

        containerParams.gravity = 0
        menuParams.gravity = 0
        menuParams.setMargins(0, 0, 0, 0)

        // Example at density 2.75: 16 dp is 44 px and 80 dp is 220 px. The 80 dp offset places the
        // panel past the button, on the side away from the screen edge.
        val margin = dpToPx(16)

        when (position) {
            0 -> {
                containerParams.gravity = Gravity.BOTTOM or Gravity.START
                menuParams.gravity = Gravity.BOTTOM or Gravity.START
                menuParams.setMargins(margin, 0, 0, dpToPx(80))
                containerParams.setMargins(margin, margin, margin, margin)
            }
            1 -> {
                containerParams.gravity = Gravity.TOP or Gravity.START
                menuParams.gravity = Gravity.TOP or Gravity.START
                menuParams.setMargins(margin, dpToPx(80), 0, 0)
                containerParams.setMargins(margin, margin, margin, margin)
            }
            2 -> {
                containerParams.gravity = Gravity.TOP or Gravity.END
                menuParams.gravity = Gravity.TOP or Gravity.END
                menuParams.setMargins(0, dpToPx(80), margin, 0)
                containerParams.setMargins(margin, margin, margin, margin)
            }
            3 -> {
                containerParams.gravity = Gravity.BOTTOM or Gravity.END
                menuParams.gravity = Gravity.BOTTOM or Gravity.END
                menuParams.setMargins(0, 0, margin, dpToPx(80))
                containerParams.setMargins(margin, margin, margin, margin)
            }
        }

        // Reassigning the params requests a new layout. updateCachedBounds is also posted here so
        // the cache follows the move.
        toggleButton.layoutParams = containerParams
        menuContainer.layoutParams = menuParams
        updateCachedBounds()
    }

    /**
     * The result is truncated, not rounded: at density 1.5, 15 dp gives 22 px.
     */
    private fun dpToPx(dp: Int): Int {
        return (dp * context.resources.displayMetrics.density).toInt()
    }

    /**
     * Logs nothing while the panel is collapsed, since its buttons have no visible rect then.
     */
    fun logButtonPositions() {
        if (!isExpanded) return

        Log.d(TAG, "=== BUTTON POSITIONS ===")
        listOf(
            "btnToggleClip" to btnToggleClip,
            "btnChangePos" to btnChangePos,
            "btnMagnifier" to btnMagnifier,
            "btnSettings" to btnSettings,
            "btnStop" to btnStop
        ).forEach { (name, view) ->
            val rect = Rect()
            // getGlobalVisibleRect reports only the visible part, in root-view coordinates rather
            // than screen coordinates.
            view.getGlobalVisibleRect(rect)
            Log.d(TAG, "$name: left=${rect.left}, top=${rect.top}, right=${rect.right}, bottom=${rect.bottom}")
        }
    }
}
