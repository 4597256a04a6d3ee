/*
 * Runs VisionService under Robolectric with the accessibility service connected. Faces are fed
 * through FaceLandmarker.putInView and main-looper time is advanced, so cursor position, dwell
 * taps and broadcasts can be checked. look() pairs one face with each 50 ms of looper time, and
 * taps() lists every gesture the accessibility service dispatched during the test. setUp resets
 * preferences and head calibration and clears the face in view, and tearDown destroys a service a
 * test left running. The smoothing test uses CursorSmoother directly, without the service.
 */
package com.mitetro.vision

import android.content.Intent
import android.graphics.RectF
import android.os.Looper
import android.view.View
import android.view.WindowManager
import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarker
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
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VisionServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var accessibility: VisionAccessibilityService
    private lateinit var controller: ServiceController<VisionService>
    /**
     * Reads the instance from the controller each time, so it always refers to the current test's
     * service.
     */
    private val service get() = controller.get()
    /**
     * Display size in pixels, used to turn the cursor's 0..1 position into tap coordinates.
     */
    private val width get() = app.resources.displayMetrics.widthPixels
    private val height get() = app.resources.displayMetrics.heightPixels

    @Before
    fun setUp() {
        UserPreferences.resetAll(app)
        CalibrationData.resetHead(app)
        // The face in view is kept in FaceLandmarker's companion object, so it outlives each test
        // unless cleared here.
        FaceLandmarker.putInView(null)
        accessibility = Robolectric.setupService(VisionAccessibilityService::class.java)
        // onServiceConnected is protected in AccessibilityService, so it is called by reflection
        // to get the connected state that gesture dispatch is read from.
        ReflectionHelpers.callInstanceMethod<Any>(accessibility, "onServiceConnected")
    }

    @After
    fun tearDown() {
        // The smoothing test never sets controller. The running check skips a second destroy when
        // a test has already destroyed the service.
        if (::controller.isInitialized && VisionService.isServiceRunningStatic()) controller.destroy()
    }

    private fun startService() {
        // create() then startCommand with flags 0 and start id 1. idle(0) runs the posted work
        // without moving the clock.
        controller = Robolectric.buildService(VisionService::class.java).create().startCommand(0, 1)
        idle(0)
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Holds the head on (x, y) for ms, one camera frame every 50 ms. */
    private fun look(x: Float, y: Float, ms: Long) {
        // 0..ms step 50 includes both ends, so 2500 ms gives 51 frames over 2550 ms of looper
        // time.
        for (t in 0..ms step 50) {
            FaceLandmarker.putInView(headAt(x, y))
            idle(50)
        }
    }

    /**
     * Views currently added to the WindowManager, used to check that the cursor overlay is added
     * and later removed.
     */
    private fun windows() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views

    /**
     * Accumulates over the whole test, so counts are totals since the service started.
     */
    private fun taps() = shadowOf(accessibility).gesturesDispatched.map { it.description() }

    @Test
    fun cursorFollowsTheFaceAndARestTapsOnceWhereItRests() {
        startService()
        assertTrue(VisionService.isServiceRunningStatic())
        val cursor = service.cursorView!!
        assertTrue(cursor in windows())

        look(0.3f, 0.6f, 2500)
        assertEquals(0.3f, cursor.cursorX, 0.01f)
        assertEquals(0.6f, cursor.cursorY, 0.01f)

        val gestures = taps()
        // A single rest of 2.5 s gives exactly one tap, not one per dwell period.
        assertEquals(1, gestures.size)
        val stroke = gestures[0].getStroke(0)
        // A stroke shorter than the long-press duration is a plain tap.
        assertTrue(stroke.duration < UserPreferences.longPressDurationMs)
        val at = RectF().also { stroke.path.computeBounds(it, true) }
        assertEquals(0.3f * width, at.left, 3f)
        // The tap lands clickVerticalOffset pixels below the cursor, within 3 px.
        assertEquals(0.6f * height + UserPreferences.clickVerticalOffset, at.top, 3f)

        val stopped = mutableListOf<String>()
        app.registerReceiver(object : android.content.BroadcastReceiver() {
            override fun onReceive(c: android.content.Context, i: Intent) { stopped += i.action!! }
        }, android.content.IntentFilter("SERVICE_STOPPED"), android.content.Context.RECEIVER_NOT_EXPORTED)
        // setPackage makes the broadcast explicit to this app, so the service's receiver gets it.
        app.sendBroadcast(Intent("STOP_SERVICE").setPackage(app.packageName))
        idle(0)
        // The service asked to stop itself. destroy() then runs onDestroy, which should remove the
        // overlay and send SERVICE_STOPPED exactly once.
        assertTrue(shadowOf(service).isStoppedBySelf)
        controller.destroy()
        idle(0)
        assertFalse(VisionService.isServiceRunningStatic())
        assertEquals(listOf("SERVICE_STOPPED"), stopped)
        assertFalse(cursor in windows())
    }

    @Test
    fun noFaceLeavesTheCursorAndMovingAwayRestartsTheRest() {
        startService()
        // An 800 ms rest, 2 s with no face, and then another 800 ms rest elsewhere give no tap.
        // The cursor stays put while no face is seen, and neither the time without a face nor the
        // earlier rest counts toward the new one.
        look(0.3f, 0.6f, 800)
        FaceLandmarker.putInView(null)
        idle(2000)
        assertEquals(0.3f, service.cursorView!!.cursorX, 0.01f)
        look(0.7f, 0.6f, 800)
        assertTrue(taps().isEmpty())
    }

    @Test
    fun clicksOffTapOnlyOnTheMenuUntilTheStopDialogAllowsThem() {
        // Clicking is turned off and saved before the service starts, so the service reads it at
        // start.
        UserPreferences.isClippingEnabled = false
        UserPreferences.save(app)
        startService()
        look(0.5f, 0.5f, 2000)
        assertTrue(taps().isEmpty())
        assertEquals(app.getString(R.string.toast_clicks_blocked), ShadowToast.getTextOfLatestToast())
        // A rest on the floating menu's button still clicks
        val button = service.menuView!!.findViewById<View>(R.id.toggleButton)
        // The centre of the menu button, taken in screen pixels and turned into a 0..1 head
        // target.
        val at = IntArray(2).also { button.getLocationOnScreen(it) }
        look((at[0] + button.width / 2f) / width, (at[1] + button.height / 2f) / height, 3000)
        assertEquals(1, taps().size)

        // MainActivity's stop dialog turns clicks on while it shows, then back to the user's choice
        app.sendBroadcast(Intent("TOGGLE_CLIPPING").setPackage(app.packageName).putExtra("enabled", true))
        look(0.3f, 0.3f, 3000)
        assertEquals(2, taps().size)
        app.sendBroadcast(Intent("TOGGLE_CLIPPING").setPackage(app.packageName).putExtra("enabled", false))
        look(0.7f, 0.7f, 3000)
        // Once clicking is turned back off, a rest gives no tap, and the user's saved choice is
        // still off.
        assertEquals(2, taps().size)
        assertFalse(service.userClicksEnabled)
    }

    @Test
    fun longPressClickTypePressesForItsDuration() {
        UserPreferences.clickType = "long_press"
        UserPreferences.longPressDurationMs = 1500
        UserPreferences.save(app)
        startService()
        look(0.4f, 0.4f, 2000)
        // single() also fails unless there is exactly one gesture, and the press must last exactly
        // 1500 ms.
        assertEquals(1500L, taps().single().getStroke(0).duration)
    }

    @Test
    fun smoothingMovesPartWayByEmaAndKalmanAndNotAtLevelZero() {
        // Each pair gets a new smoother. The first call sets it at 0 and the second jumps to 1.
        // Level 5 must move partway, between 0.05 and 0.5, while level 0 jumps all the way. Every
        // case must end within 0.02 of 1 after 60 more samples.
        for ((method, level) in listOf("EMA" to 5, "Kalman" to 5, "EMA" to 0)) {
            val smoother = CursorSmoother(method, level)
            smoother.smooth(0f, 0f)
            val (x, _) = smoother.smooth(1f, 1f)
            if (level == 0) assertEquals(1f, x, 0f) else assertTrue("$method $x", x > 0.05f && x < 0.5f)
            var last = x
            repeat(60) { last = smoother.smooth(1f, 1f).first }
            assertEquals(1f, last, 0.02f)
        }
    }

    @Test
    fun restartCameraStartsTheCameraAgain() {
        startService()
        // The toast count is read before the broadcast, so exactly two new toasts are expected:
        // restarting, then the camera start error.
        val before = ShadowToast.shownToastCount()
        app.sendBroadcast(Intent("RESTART_CAMERA").setPackage(app.packageName))
        idle(0)
        assertTrue(ShadowToast.showedToast(app.getString(R.string.toast_restarting_camera)))
        // No camera device here: the new start takes the camera's error path again
        assertEquals(before + 2, ShadowToast.shownToastCount())
        assertEquals(app.getString(R.string.error_camera_start), ShadowToast.getTextOfLatestToast())
    }
}
