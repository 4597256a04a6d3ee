/*
 * Drives CalibrationActivity under Robolectric by putting faces from headAt, eyesAt or face in
 * view and advancing the main looper. Each test then checks the toasts, the instruction text, the
 * saved calibration, and how HeadTracker and a running VisionService map faces afterwards. setUp
 * grants the camera permission and loads stored preferences and calibration. tearDown clears the
 * face and destroys any launched activity. Time passes only by idling the looper, so the hold and
 * idle lengths decide how many frames each calibration point receives.
 */
package com.mitetro.vision

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark
import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CalibrationActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private var controller: ActivityController<CalibrationActivity>? = null

    @Before
    fun setUp() {
        // Granted up front, so the activity starts its camera without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        UserPreferences.load(app)
        CalibrationData.load(app)
    }

    @After
    fun tearDown() {
        // Cleared so no face is left in view for the next test.
        FaceLandmarker.putInView(null)
        controller?.destroy()
    }

    private fun launch(mode: String): CalibrationActivity {
        // The calibration_mode extra chooses head or pupil calibration.
        val intent = Intent(app, CalibrationActivity::class.java).putExtra("calibration_mode", mode)
        controller = Robolectric.buildActivity(CalibrationActivity::class.java, intent).setup()
        idle(600) // the first dot is posted after 500 ms
        return controller!!.get()
    }

    /**
     * Runs every main-looper task due within ms of simulated time.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Keeps the face in view for about two seconds, one frame every 100 ms. */
    private fun hold(face: List<NormalizedLandmark>) {
        repeat(20) {
            FaceLandmarker.putInView(face)
            idle(100)
        }
    }

    @Test
    fun headCalibrationOverFivePointsSavesBoundsThatReachTheCorners() {
        // The centre comes first and the corners follow in order. After the success toast, idling
        // 1600 ms lets the delayed finish run.
        val activity = launch("head")
        // Centre first (compared with 0.5, 0.5), then the corners relative to the centre gaze
        hold(headAt(0.5f, 0.45f))
        hold(headAt(0.1f, 0.05f))
        hold(headAt(0.9f, 0.05f))
        hold(headAt(0.9f, 0.85f))
        hold(headAt(0.1f, 0.85f))

        assertEquals(app.getString(R.string.calibration_success, app.getString(R.string.calibration_success_head)),
            ShadowToast.getTextOfLatestToast())
        idle(1600)
        assertTrue(activity.isFinishing)

        // Overwriting the in-memory flag and bounds and then reloading proves that calibration
        // wrote them to storage.
        UserPreferences.isHeadCalibrated = false
        CalibrationData.headMinX = 0.5f
        CalibrationData.headMaxX = 0.5f
        UserPreferences.load(app)
        CalibrationData.load(app)
        assertTrue(UserPreferences.isHeadCalibrated)
        // The saved bounds lie outside 0.1 to 0.9, so the corner poses fall inside the calibrated
        // range.
        assertTrue(CalibrationData.headMinX < 0.1f && CalibrationData.headMaxX > 0.9f)

        // With scale 0.6 and mirroring on, each corner pose must land within 0.2 of its screen
        // corner.
        val topLeft = HeadTracker.getScreenPosition(headAt(0.1f, 0.05f), CalibrationData, 0.6f, true, 0f, 0f)!!
        val bottomRight = HeadTracker.getScreenPosition(headAt(0.9f, 0.85f), CalibrationData, 0.6f, true, 0f, 0f)!!
        assertTrue("$topLeft", topLeft.first < 0.2f && topLeft.second < 0.2f)
        assertTrue("$bottomRight", bottomRight.first > 0.8f && bottomRight.second > 0.8f)
    }

    @Test
    fun eyesCalibrationPutsTheServiceCursorInTheCornerOfEachDot() {
        launch("pupil")
        hold(eyesAt(0.5f, 0.5f))
        hold(eyesAt(0.1f, 0.1f))
        hold(eyesAt(0.9f, 0.1f))
        hold(eyesAt(0.9f, 0.9f))
        hold(eyesAt(0.1f, 0.9f))
        assertEquals(app.getString(R.string.calibration_success, app.getString(R.string.calibration_success_pupil)),
            ShadowToast.getTextOfLatestToast())
        idle(1600)

        // Saved so the service started next uses pupil control with the bounds just calibrated.
        UserPreferences.controlMode = "pupil"
        UserPreferences.save(app)
        val service = Robolectric.buildService(VisionService::class.java).create().startCommand(0, 1)
        // The finally block destroys the service even when an assertion fails.
        try {
            val cursor = service.get().cursorView!!
            // Looking at the top-right dot must put the service's cursor in the upper-right
            // quarter, and the bottom-left dot must put it in the lower-left one.
            hold(eyesAt(0.9f, 0.1f))
            assertTrue("${cursor.cursorX}, ${cursor.cursorY}", cursor.cursorX > 0.5f && cursor.cursorY < 0.5f)
            hold(eyesAt(0.1f, 0.9f))
            assertTrue("${cursor.cursorX}, ${cursor.cursorY}", cursor.cursorX < 0.5f && cursor.cursorY > 0.5f)
        } finally {
            service.destroy()
        }
    }

    @Test
    fun aStillFaceStopsAtTheFirstCornerAndLeavesTheModeUncalibrated() {
        val activity = launch("head")
        // Ten seconds of the centre pose get the centre point accepted but never the first corner,
        // so the activity stays open on point 2 of 5.
        repeat(5) { hold(headAt(0.5f, 0.45f)) }

        assertFalse(activity.isFinishing)
        assertEquals(app.getString(R.string.calibration_instruction, app.getString(R.string.mode_head),
            app.getString(R.string.calibration_point_top_left), 2, 5),
            activity.findViewById<android.widget.TextView>(R.id.instructionText).text.toString())
        // Reloading shows that no calibrated flag was saved.
        UserPreferences.load(app)
        assertFalse(UserPreferences.isHeadCalibrated)
    }

    @Test
    fun pupilModeShowsTheFaceGuide() {
        val activity = launch("pupil")
        val mask = activity.findViewById<FaceMaskView>(R.id.faceMask)
        assertEquals(View.VISIBLE, mask.visibility)

        // Guidance is read straight after each putInView, with no idling in between.
        FaceLandmarker.putInView(null)
        assertEquals(app.getString(R.string.guidance_no_face), mask.guidance)

        FaceLandmarker.putInView(face())
        assertEquals(app.getString(R.string.guidance_perfect), mask.guidance)

        // The face sits left of centre on the mirrored preview
        FaceLandmarker.putInView(face().map { NormalizedLandmark.create(it.x() + 0.2f, it.y(), it.z()) })
        // Moving every landmark by +0.2 in x must produce the move-right guidance.
        assertEquals(app.getString(R.string.guidance_move_format, app.getString(R.string.guidance_move_right)),
            mask.guidance)
    }

    @Test
    fun headTrackerMirrorsAndRejectsFacesItCannotMeasure() {
        // Head bounds are reset first, so the mapping below depends only on the mirror flag.
        CalibrationData.resetHead(app)
        val mirrored = HeadTracker.getScreenPosition(headAt(0.2f, 0.7f), CalibrationData, 0.6f, true, 0f, 0f)!!
        // Mirrored, x 0.2 stays 0.2 and y 0.7 is kept. Unmirrored, x becomes 1 − 0.2 = 0.8.
        assertEquals(0.2f, mirrored.first, 0.01f)
        assertEquals(0.7f, mirrored.second, 0.01f)
        val plain = HeadTracker.getScreenPosition(headAt(0.2f, 0.7f), CalibrationData, 0.6f, false, 0f, 0f)!!
        assertEquals(0.8f, plain.first, 0.01f)

        // A face with only 200 landmarks, or with landmark 263 copied onto 33, must give null
        // instead of a position.
        assertNull(HeadTracker.getScreenPosition(face().take(200), CalibrationData, 0.6f, true, 0f, 0f))
        val edgeOn = face().toMutableList().apply { this[263] = this[33] }
        assertNull(HeadTracker.getScreenPosition(edgeOn, CalibrationData, 0.6f, true, 0f, 0f))
    }

    @Test
    fun eachResetKeepsTheOtherModesBounds() {
        // These values are set only in memory. After resetHead and a reload, the head bound is 0
        // while the pupil values survive, so resetHead stores the pupil fields as they stand.
        CalibrationData.headMinX = 0.2f
        CalibrationData.pupilMinX = 0.3f
        CalibrationData.pupilMirrorEnabled = false
        CalibrationData.resetHead(app)
        CalibrationData.load(app)
        assertEquals(0f, CalibrationData.headMinX)
        assertEquals(0.3f, CalibrationData.pupilMinX)
        assertFalse(CalibrationData.pupilMirrorEnabled)

        // The same check in the other direction: resetPupil zeroes pupilMinX and sets
        // pupilMirrorEnabled back to true, while the stored headMaxY is kept.
        CalibrationData.headMaxY = 0.7f
        CalibrationData.resetPupil(app)
        CalibrationData.load(app)
        assertEquals(0f, CalibrationData.pupilMinX)
        assertTrue(CalibrationData.pupilMirrorEnabled)
        assertEquals(0.7f, CalibrationData.headMaxY)
    }
}
