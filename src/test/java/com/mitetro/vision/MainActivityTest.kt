/*
 * Drives MainActivity from a first launch to stopping the cursor, checking each requirement the
 * Start button meets in turn: the training offer, the accessibility service, head calibration, and
 * then the start of VisionService. The test meets each requirement only after the dialog asking
 * for it has been checked, so the steps must stay in this order. Dialog texts are read through
 * ShadowDialog, and time passes only when the main looper is idled. This lets the stop dialog's
 * countdown, its timeout and its Yes button be checked against the service and the TOGGLE_CLIPPING
 * broadcasts.
 */
package com.mitetro.vision

import android.Manifest
import android.content.DialogInterface
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {

    /**
     * The Robolectric application, which holds the preferences, the granted permissions and
     * settings, and the shadow's record of started and stopped services and sent broadcasts.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Casts whichever dialog was created last, so a step fails with a ClassCastException if that
     * dialog is not an AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * The !! fails the step if the latest dialog has no platform message view.
     */
    private fun message() = dialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun mainScreenStartsAndStopsTheCursor() {
        // Resetting before the build makes the launch behave as a first launch, which is what the
        // training assertion below expects.
        UserPreferences.resetAll(app)
        // Camera and overlay permissions are granted up front, so the only prompts met are the
        // ones asserted below.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ShadowSettings.setCanDrawOverlays(true)
        // setup() runs create, start and resume, so the training dialog is already showing when
        // this returns.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val start = activity.findViewById<MaterialButton>(R.id.startButton)

        // First launch offers training; Skip marks it complete
        assertEquals(app.getString(R.string.training_dialog_message), message())
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Runs the work posted by the Skip click before the preferences are reloaded from storage,
        // so the check sees what was saved.
        shadowOf(Looper.getMainLooper()).idle()
        UserPreferences.load(app)
        assertTrue(UserPreferences.isTrainingCompleted)

        start.performClick()
        assertEquals(app.getString(R.string.accessibility_required_message), message())
        dialog().dismiss()

        // Enables the accessibility service in the "package/class" component form the
        // enabled-services setting uses, so the next Start click gets past that requirement.
        Settings.Secure.putString(
            app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            "${app.packageName}/${VisionAccessibilityService::class.java.name}"
        )
        start.performClick()
        // The expected text is built from the lowercased head-success string, which is why both
        // resources are formatted here.
        assertEquals(
            app.getString(R.string.calibration_required_message, app.getString(R.string.calibration_success_head).lowercase()),
            message()
        )
        dialog().dismiss()

        // The flag is set in memory only, without save(app), right before the third click.
        UserPreferences.isHeadCalibrated = true
        start.performClick()
        // nextStartedService removes and returns the oldest recorded start, so this is the first
        // service this test started.
        assertEquals(VisionService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(app.getString(R.string.stop_button), start.text.toString())
        // The round Stop button keeps its word on one line
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, start.lineCount)

        // The stop dialog counts down and closes by itself without stopping
        start.performClick()
        // The countdown starts at 3, reads 2 after one second, and after two more seconds (three
        // in all) the dialog is gone.
        assertEquals(app.getString(R.string.stop_cursor_message, 3), message())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(app.getString(R.string.stop_cursor_message, 2), message())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(dialog().isShowing)
        // The timeout toast and the unchanged Stop label show that the timeout closes the dialog
        // without stopping the service.
        assertEquals(app.getString(R.string.stop_cursor_timeout), ShadowToast.getTextOfLatestToast())
        assertEquals(app.getString(R.string.stop_button), start.text.toString())

        // Yes stops the service
        start.performClick()
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(VisionService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertEquals(app.getString(R.string.start_button), start.text.toString())
        // All TOGGLE_CLIPPING broadcasts since launch. The first must enable clipping and the last
        // must disable it. Each getBooleanExtra default is the opposite of the expected value, so
        // a missing extra fails.
        val clipping = shadowOf(app).broadcastIntents.filter { it.action == "TOGGLE_CLIPPING" }
        assertTrue(clipping.first().getBooleanExtra("enabled", false))
        assertFalse(clipping.last().getBooleanExtra("enabled", true))
    }
}
