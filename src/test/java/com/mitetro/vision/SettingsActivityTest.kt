/*
 * Checks SettingsActivity against stored preferences. Changes made through its controls land in
 * the "user_prefs" shared preferences and show again on a freshly built activity. The calibrate
 * buttons start CalibrationActivity with a "calibration_mode" extra, asking first when that mode
 * is already calibrated. Reset restores the defaults and the calibration state, and option rows
 * show or hide with the chosen options. Each test starts from reset preferences and calibration
 * data, and any values a test sets up are saved before open() builds the activity.
 */
package com.mitetro.vision

import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test, so values saved by one test do not reach the next.
     */
    @Before
    fun resetPreferences() {
        UserPreferences.resetAll(app)
        CalibrationData.resetHead(app)
        CalibrationData.resetPupil(app)
    }

    /**
     * Each call builds a new activity through its full lifecycle, which is how the tests check
     * that stored values appear again.
     */
    private fun open(): SettingsActivity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    private fun SettingsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun SettingsActivity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Confirms the newest dialog and then runs the posted work, so the confirmed action has
     * finished before any assertion.
     */
    private fun confirmLatestDialog() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun changesAreSavedAndShownAgainCalibrationStartsAndResetRestoresDefaults() {
        // Head is saved as calibrated and mirroring as off, so the status line shows one
        // calibrated mode and reset can be seen turning mirroring back on.
        UserPreferences.isHeadCalibrated = true
        UserPreferences.save(app)
        CalibrationData.headMirrorEnabled = false
        CalibrationData.save(app)

        val activity = open()
        assertEquals("Head: calibrated\nEyes: not calibrated", activity.text(R.id.calibrationStatus))
        assertEquals(false, activity.findViewById<RadioButton>(R.id.pupilControlRadio).isChecked)
        // 1000 ms is the dwell time after resetAll.
        assertEquals("1000 ms", activity.text(R.id.dwellTimeValue))

        activity.click(R.id.pupilControlRadio)
        // One press of plus raises the dwell from 1000 to 1100 ms, as the stored value below
        // shows.
        activity.click(R.id.btnDwellTimePlus)
        val seekBar = activity.findViewById<SeekBar>(R.id.headMovementScaleSeekBar)
        // Setting progress in code does not count as a user change, so the listener is called
        // directly with fromUser true. Progress 16 is stored as 90.
        seekBar.progress = 16
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 16, true)

        // Reading the raw preferences file pins the stored key names. The 0 and null defaults make
        // a missing key fail.
        val stored = app.getSharedPreferences("user_prefs", Context.MODE_PRIVATE)
        assertEquals("pupil", stored.getString("controlMode", null))
        assertEquals(1100L, stored.getLong("dwellTimeMs", 0))
        assertEquals(90, stored.getInt("headMovementScale", 0))

        val reopened = open()
        assertTrue(reopened.findViewById<RadioButton>(R.id.pupilControlRadio).isChecked)
        assertEquals("1100 ms", reopened.text(R.id.dwellTimeValue))
        // Dwell 1100 ms shows as progress 8, and 300 ms shows as progress 0 in the next test, so
        // both pairs fit one step per 100 ms above 300.
        assertEquals(8, reopened.findViewById<SeekBar>(R.id.dwellTimeSeekBar).progress)
        assertEquals("90%", reopened.text(R.id.headMovementScaleValue))
        assertEquals(16, reopened.findViewById<SeekBar>(R.id.headMovementScaleSeekBar).progress)

        // The pupil mode is not calibrated, so its calibration starts at once
        reopened.click(R.id.calibratePupilButton)
        // nextStartedActivity removes the recorded start, so the same start cannot be counted
        // again later.
        val started = shadowOf(reopened).nextStartedActivity
        assertEquals(CalibrationActivity::class.java.name, started.component?.className)
        assertEquals("pupil", started.getStringExtra("calibration_mode"))

        // The looper runs so the reset dialog is created before it is confirmed.
        reopened.click(R.id.resetCalibrationButton)
        shadowOf(Looper.getMainLooper()).idle()
        confirmLatestDialog()
        assertTrue(reopened.findViewById<RadioButton>(R.id.headControlRadio).isChecked)
        assertEquals("1000 ms", reopened.text(R.id.dwellTimeValue))
        assertEquals("50%", reopened.text(R.id.headMovementScaleValue))
        assertEquals("Head: not calibrated\nEyes: not calibrated", reopened.text(R.id.calibrationStatus))
        assertTrue(reopened.findViewById<CheckBox>(R.id.mirrorHeadCheckBox).isChecked)
        // Reloading from storage proves that reset persisted its defaults rather than only
        // changing the values in memory.
        UserPreferences.load(app)
        CalibrationData.load(app)
        assertEquals(1000L, UserPreferences.dwellTimeMs)
        assertEquals(false, UserPreferences.isHeadCalibrated)
        assertEquals(true, CalibrationData.headMirrorEnabled)
    }

    @Test
    fun minusAtTheLowestValueStaysThere() {
        // 300 ms is the lowest dwell value, so minus must leave both the value and the seek bar at
        // their floor.
        UserPreferences.dwellTimeMs = 300
        UserPreferences.save(app)
        val activity = open()

        activity.click(R.id.btnDwellTimeMinus)

        assertEquals(300L, UserPreferences.dwellTimeMs)
        assertEquals("300 ms", activity.text(R.id.dwellTimeValue))
        assertEquals(0, activity.findViewById<SeekBar>(R.id.dwellTimeSeekBar).progress)
    }

    @Test
    fun rowsShowOnlyWhereTheyApply() {
        val activity = open()
        // Only VISIBLE counts as shown, so both GONE and INVISIBLE count as hidden.
        val shown = { id: Int -> activity.findViewById<View>(id).visibility == View.VISIBLE }
        // With the defaults, the long-press duration and pupil sensitivity rows are hidden and the
        // camera transparency row is shown.
        assertEquals(listOf(false, false, true),
            listOf(shown(R.id.longPressDurationBlock), shown(R.id.pupilSensitivityBlock), shown(R.id.cameraTransparencyBlock)))

        activity.click(R.id.longPressClickRadio)
        activity.click(R.id.pupilControlRadio)
        // Clicking the preview checkbox flips it, and the transparency row flips with it, from
        // shown to hidden.
        activity.click(R.id.showCameraPreviewCheckBox)

        assertEquals(listOf(true, true, false),
            listOf(shown(R.id.longPressDurationBlock), shown(R.id.pupilSensitivityBlock), shown(R.id.cameraTransparencyBlock)))
    }

    @Test
    fun smoothingLevelBelongsToTheChosenMethod() {
        val activity = open()

        activity.click(R.id.methodKalman)
        activity.click(R.id.btnSmoothingPlus)
        // With Kalman chosen, plus raises only Kalman's level from 5 to 6, and EMA keeps 5.
        assertEquals(listOf(5, 6), listOf(UserPreferences.smoothingLevelEMA, UserPreferences.smoothingLevelKalman))

        activity.click(R.id.methodEMA)
        // Switching back to EMA shows EMA's own level again, not the level last set for Kalman.
        assertEquals("Level 5", activity.text(R.id.smoothingValue))
    }

    @Test
    fun calibratedModeAsksBeforeCalibratingAgain() {
        UserPreferences.isHeadCalibrated = true
        UserPreferences.save(app)
        val activity = open()

        activity.click(R.id.calibrateHeadButton)
        shadowOf(Looper.getMainLooper()).idle()
        // No activity starts until the confirm dialog is answered.
        assertNull(shadowOf(activity).nextStartedActivity)

        confirmLatestDialog()
        assertEquals("head", shadowOf(activity).nextStartedActivity.getStringExtra("calibration_mode"))
    }
}
