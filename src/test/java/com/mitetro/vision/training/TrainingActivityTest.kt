/*
 * Walks TrainingActivity's steps by putting faces made by headAt in view. putInView reports to
 * each open landmarker synchronously, so the step title can be checked straight after it without
 * idling the looper. The click step is the exception, because its dwell needs looper time. setUp
 * loads the stored preferences and grants the camera permission, and tearDown clears the face so
 * later tests start with none in view. The file also checks that TrainingCursorView leaves nothing
 * scheduled after cleanup, and that switching mode gives the pupil steps.
 */
package com.mitetro.vision.training

import android.Manifest
import android.os.Looper
import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarker
import com.mitetro.vision.CalibrationData
import com.mitetro.vision.R
import com.mitetro.vision.UserPreferences
import com.mitetro.vision.headAt
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TrainingActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The click step below times its dwell by UserPreferences.dwellTimeMs as loaded here.
        UserPreferences.load(app)
        CalibrationData.load(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() {
        FaceLandmarker.putInView(null)
    }

    private fun launch() = Robolectric.buildActivity(TrainingActivity::class.java).setup().get()

    private fun title(activity: TrainingActivity) =
        activity.findViewById<android.widget.TextView>(R.id.stepTitle).text.toString()

    @Test
    fun headTrainingPassesCentreAndSweepThenSkipCompletes() {
        val activity = launch()
        assertEquals(app.getString(R.string.training_head_mode), title(activity))

        // A face at the centre passes the centre step and moves on to the left-right sweep.
        FaceLandmarker.putInView(headAt(0.5f, 0.5f))
        assertEquals(app.getString(R.string.training_step_left_right_title), title(activity))

        // Far left and then far right complete the sweep.
        FaceLandmarker.putInView(headAt(0.1f, 0.5f))
        FaceLandmarker.putInView(headAt(0.9f, 0.5f))
        assertEquals(app.getString(R.string.training_step_up_down_title), title(activity))

        // Skip must both mark training complete and finish the activity.
        activity.findViewById<android.view.View>(R.id.skipButton).performClick()
        assertTrue(UserPreferences.isTrainingCompleted)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun clickStepPassesByRestingOnTarget() {
        val activity = launch()
        FaceLandmarker.putInView(headAt(0.5f, 0.5f))
        FaceLandmarker.putInView(headAt(0.1f, 0.5f))
        FaceLandmarker.putInView(headAt(0.9f, 0.5f))
        // Top and then bottom complete the up-down step, leaving the click step.
        FaceLandmarker.putInView(headAt(0.5f, 0.1f))
        FaceLandmarker.putInView(headAt(0.5f, 0.9f))
        assertEquals(app.getString(R.string.training_step_click_title), title(activity))

        // Resting short of dwellTimeMs keeps the step; resting past it passes
        repeat(4) {
            FaceLandmarker.putInView(headAt(0.5f, 0.4f))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(UserPreferences.dwellTimeMs / 4))
        }
        assertEquals(app.getString(R.string.training_step_click_title), title(activity))
        // This frame comes a full dwellTimeMs after the rest began, so the click step passes.
        FaceLandmarker.putInView(headAt(0.5f, 0.4f))
        assertEquals(app.getString(R.string.training_step_long_click_title), title(activity))
    }

    @Test
    fun successAnimationShownTwiceStopsAtCleanup() {
        val view = TrainingCursorView(app)
        view.showSuccess()
        // The second showSuccess starts while the first is still scheduled. Cleanup must remove
        // both, which leaves nothing on the main looper's queue.
        view.showSuccess()
        view.cleanup()
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    @Test
    fun switchModeGivesPupilSteps() {
        val activity = launch()
        // Switching mode updates both the mode indicator and the first step's title to the pupil
        // mode.
        activity.findViewById<android.view.View>(R.id.switchModeButton).performClick()
        val pupil = app.getString(R.string.training_pupil_mode)
        assertEquals(pupil, activity.findViewById<android.widget.TextView>(R.id.modeIndicator).text.toString())
        assertEquals(pupil, title(activity))
    }
}
