/*
 * Exercises the floating menu that VisionService adds as a window, along with the magnifier and
 * zoom it controls. setUp resets all preferences, connects VisionAccessibilityService, whose
 * magnification scale the zoom checks read, and creates the service. Each test clicks menu buttons
 * through press and advances the main looper. It then checks the views held by the window manager
 * shadow, the saved preferences and the activities started.
 */
package com.mitetro.vision

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarker
import com.mitetro.vision.magnifier.MagnifierView
import com.mitetro.vision.zoom.ZoomIndicatorView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** The floating menu, the magnifier and the zoom, as VisionService shows them. */
@RunWith(RobolectricTestRunner::class)
class FloatingMenuTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var accessibility: VisionAccessibilityService
    private lateinit var controller: ServiceController<VisionService>
    /**
     * Read on each use, so it reflects the service's current menu view.
     */
    private val menu get() = controller.get().menuView!!

    @Before
    fun setUp() {
        UserPreferences.resetAll(app)
        accessibility = Robolectric.setupService(VisionAccessibilityService::class.java)
        // Called by reflection to put the accessibility service into its connected state before
        // VisionService is created.
        ReflectionHelpers.callInstanceMethod<Any>(accessibility, "onServiceConnected")
        controller = Robolectric.buildService(VisionService::class.java).create()
        // Runs the tasks VisionService posted while it was being created.
        idle(0)
    }

    @After
    fun tearDown() {
        controller.destroy()
        FaceLandmarker.putInView(null)
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Every view currently added through the app's WindowManager.
     */
    private fun windows() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views

    /** Opens the menu and presses one of its buttons, as a tap on it would. */
    private fun press(id: Int) {
        // The menu is expanded first only when it is closed, and then the button is clicked.
        if (!menu.isMenuExpanded()) menu.findViewById<View>(R.id.toggleButton).performClick()
        menu.findViewById<View>(id).performClick()
        // Idling 600 ms lets work posted by the button run before the caller checks anything.
        idle(600)
    }

    @Test
    fun menuButtonsMoveTheMenuToggleClicksOpenSettingsAndAskToStop() {
        assertTrue(menu in windows())

        // btnChangePos moves the menu to position 1, which is saved and applied as top-start
        // gravity.
        press(R.id.btnChangePos)
        UserPreferences.load(app)
        assertEquals(1, UserPreferences.menuPosition)
        assertEquals(Gravity.TOP or Gravity.START, (menu.layoutParams as WindowManager.LayoutParams).gravity)

        // Toggling clipping turns off user clicks in the service and saves isClippingEnabled as
        // false.
        press(R.id.btnToggleClip)
        assertFalse(controller.get().userClicksEnabled)
        UserPreferences.load(app)
        assertFalse(UserPreferences.isClippingEnabled)

        press(R.id.btnSettings)
        assertEquals(SettingsActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        press(R.id.btnStop)
        val stop = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity.ACTION_SHOW_STOP_DIALOG, stop.action)
        // MainActivity opens its timed stop dialog for that intent
        UserPreferences.isTrainingCompleted = true
        UserPreferences.save(app)
        Robolectric.buildActivity(MainActivity::class.java, stop).setup()
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals(app.getString(R.string.stop_cursor_message, 3), message.text.toString())
    }

    @Test
    fun openMenuClosesItselfAfterTheAutoCloseTime() {
        menu.findViewById<View>(R.id.toggleButton).performClick()
        assertTrue(menu.isMenuExpanded())
        // The extra 100 ms past the auto-close time makes sure the timer has fired.
        idle(UserPreferences.menuAutoCloseSeconds * 1000L + 100)
        assertFalse(menu.isMenuExpanded())
    }

    @Test
    fun magnifierFollowsTheCursorAndZoomMagnifiesTheScreen() {
        press(R.id.btnMagnifier)
        val magnifier = windows().filterIsInstance<MagnifierView>().single()
        assertEquals(app.getString(R.string.status_on), menu.findViewById<TextView>(R.id.statusMagnifierMenu).text)
        FaceLandmarker.putInView(headAt(0.2f, 0.3f))
        idle(50)
        val metrics = app.resources.displayMetrics
        val offset = (20 * metrics.density).toInt()
        val at = magnifier.layoutParams as WindowManager.LayoutParams
        // The magnifier sits 20 dp right of and below the cursor. On a 1080 px wide screen at
        // density 2, x 0.2 gives 216 + 40 = 256 px, checked within 1 px for rounding.
        assertEquals(0.2f * metrics.widthPixels + offset, at.x.toFloat(), 1f)
        assertEquals(0.3f * metrics.heightPixels + offset, at.y.toFloat(), 1f)
        // A frame sooner than the magnifier's 50 ms tick still redraws it
        magnifier.draw(Canvas(Bitmap.createBitmap(magnifier.width, magnifier.height, Bitmap.Config.ARGB_8888)))
        FaceLandmarker.putInView(headAt(0.2f, 0.3f))
        idle(30)
        assertTrue(magnifier.isDirty)
        // Pressing the magnifier button again turns it off and removes its window.
        press(R.id.btnMagnifier)
        assertFalse(magnifier in windows())

        val indicator = windows().filterIsInstance<ZoomIndicatorView>().single()
        // One zoom-in step raises the scale to 1.1 and shows the indicator. Zooming back out to 1
        // hides it.
        press(R.id.btnZoomIn)
        assertEquals(1.1f, accessibility.magnificationController.scale, 0.01f)
        assertEquals(View.VISIBLE, indicator.visibility)
        press(R.id.btnZoomOut)
        assertEquals(1f, accessibility.magnificationController.scale, 0.01f)
        assertEquals(View.GONE, indicator.visibility)
    }
}
