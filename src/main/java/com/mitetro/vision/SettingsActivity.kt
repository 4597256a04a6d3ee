package com.mitetro.vision

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import kotlin.math.roundToInt

/**
 * Settings screen: each control saves at once on change. onResume reloads the preferences, so the
 * calibration state is current after CalibrationActivity returns.
 */
class SettingsActivity : AppCompatActivity() {

    /** A seek-bar row in whole units (ms, tenths, hundredths...): progress = (value - min) / step. */
    private class SeekRow(
        val seekBar: Int, val value: Int, val minus: Int, val plus: Int,
        val min: Int, val max: Int, val step: Int,
        val get: () -> Int, val set: (Int) -> Unit, val text: (Int) -> String
    )

    /** A radio group whose buttons stand for the string values of one preference. */
    private class Choice(val group: Int, val values: Map<Int, String>, val get: () -> String, val set: (String) -> Unit)

    private val prefs = UserPreferences
    private lateinit var smoothingRow: SeekRow
    private lateinit var rows: List<SeekRow>
    private lateinit var choices: List<Choice>

    private val helps = listOf(
        Triple(R.id.helpControlMode, R.string.help_control_mode_title, R.string.help_control_mode_text),
        Triple(R.id.helpClickType, R.string.help_click_type_title, R.string.help_click_type_text),
        Triple(R.id.helpDwellTime, R.string.help_dwell_time_title, R.string.help_dwell_time_text),
        Triple(R.id.helpDwellConfirmation, R.string.help_dwell_confirmation_title, R.string.help_dwell_confirmation_text),
        Triple(R.id.helpLongPressDuration, R.string.help_long_press_title, R.string.help_long_press_text),
        Triple(R.id.helpConfirmStop, R.string.help_confirm_stop_title, R.string.help_confirm_stop_text),
        Triple(R.id.helpSmoothingMethod, R.string.help_smoothing_method_title, R.string.help_smoothing_method_text),
        Triple(R.id.helpSmoothing, R.string.help_smoothing_title, R.string.help_smoothing_text),
        Triple(R.id.helpHeadMovementScale, R.string.help_head_scale_title, R.string.help_head_scale_text),
        Triple(R.id.helpPupilSensitivity, R.string.help_pupil_sensitivity_title, R.string.help_pupil_sensitivity_text),
        Triple(R.id.helpGazeOffsetX, R.string.help_gaze_x_title, R.string.help_gaze_x_text),
        Triple(R.id.helpGazeOffsetY, R.string.help_gaze_y_title, R.string.help_gaze_y_text),
        Triple(R.id.helpClickOffset, R.string.click_offset_title, R.string.click_offset_desc),
        Triple(R.id.helpCursorSize, R.string.help_cursor_size_title, R.string.help_cursor_size_text),
        Triple(R.id.helpShowCamera, R.string.help_show_camera_title, R.string.help_show_camera_text),
        Triple(R.id.helpCameraTransparency, R.string.camera_transparency, R.string.help_camera_transparency_text),
        Triple(R.id.helpMirroring, R.string.help_mirroring_title, R.string.help_mirroring_text)
    )

    companion object {
        private const val TAG = "mylog"
        private const val KALMAN = "Kalman"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        val ms = { v: Int -> getString(R.string.current_value, v) }
        smoothingRow = SeekRow(R.id.smoothingSeekBar, R.id.smoothingValue, R.id.btnSmoothingMinus, R.id.btnSmoothingPlus, 1, 10, 1,
            { if (prefs.smoothingMethod == KALMAN) prefs.smoothingLevelKalman else prefs.smoothingLevelEMA },
            { if (prefs.smoothingMethod == KALMAN) prefs.smoothingLevelKalman = it else prefs.smoothingLevelEMA = it },
            { getString(R.string.current_value_with_level, it) })
        rows = listOf(
            SeekRow(R.id.dwellTimeSeekBar, R.id.dwellTimeValue, R.id.btnDwellTimeMinus, R.id.btnDwellTimePlus, 300, 3000, 100,
                { prefs.dwellTimeMs.toInt() }, { prefs.dwellTimeMs = it.toLong() }, ms),
            SeekRow(R.id.dwellConfirmationSeekBar, R.id.dwellConfirmationValue, R.id.btnDwellConfirmationMinus, R.id.btnDwellConfirmationPlus, 100, 2000, 100,
                { prefs.dwellConfirmationMs.toInt() }, { prefs.dwellConfirmationMs = it.toLong() }, ms),
            SeekRow(R.id.longPressDurationSeekBar, R.id.longPressDurationValue, R.id.btnLongPressDurationMinus, R.id.btnLongPressDurationPlus, 500, 3000, 100,
                { prefs.longPressDurationMs.toInt() }, { prefs.longPressDurationMs = it.toLong() }, ms),
            // Tenths of a second
            SeekRow(R.id.confirmStopSeekBar, R.id.confirmStopValue, R.id.btnConfirmStopMinus, R.id.btnConfirmStopPlus, 10, 100, 5,
                { (prefs.confirmStopSeconds * 10).roundToInt() }, { prefs.confirmStopSeconds = it / 10f },
                { getString(R.string.current_value_sec, it / 10f) }),
            SeekRow(R.id.menuCloseTimeoutSeekBar, R.id.menuCloseTimeoutValue, R.id.btnMenuCloseTimeoutMinus, R.id.btnMenuCloseTimeoutPlus, 2, 30, 1,
                { prefs.menuAutoCloseSeconds }, { prefs.menuAutoCloseSeconds = it }, { getString(R.string.menu_close_timeout_value, it) }),
            smoothingRow,
            SeekRow(R.id.headMovementScaleSeekBar, R.id.headMovementScaleValue, R.id.btnHeadMovementScaleMinus, R.id.btnHeadMovementScalePlus, 10, 100, 5,
                { prefs.headMovementScale }, { prefs.headMovementScale = it }, { getString(R.string.current_value_head_scale, it) }),
            // Tenths
            SeekRow(R.id.pupilSensitivitySeekBar, R.id.pupilSensitivityValue, R.id.btnPupilSensitivityMinus, R.id.btnPupilSensitivityPlus, 5, 30, 1,
                { (prefs.pupilSensitivity * 10).roundToInt() }, { prefs.pupilSensitivity = it / 10f },
                { getString(R.string.current_value_gain, it / 10f) }),
            // Hundredths of the screen
            SeekRow(R.id.gazeOffsetXSeekBar, R.id.gazeOffsetXValue, R.id.btnGazeOffsetXMinus, R.id.btnGazeOffsetXPlus, -20, 20, 1,
                { (prefs.gazeOffsetX * 100).roundToInt() }, { prefs.gazeOffsetX = it / 100f },
                { getString(R.string.current_value_offset, it / 100f) }),
            SeekRow(R.id.gazeOffsetYSeekBar, R.id.gazeOffsetYValue, R.id.btnGazeOffsetYMinus, R.id.btnGazeOffsetYPlus, -20, 20, 1,
                { (prefs.gazeOffsetY * 100).roundToInt() }, { prefs.gazeOffsetY = it / 100f },
                { getString(R.string.current_value_offset, it / 100f) }),
            SeekRow(R.id.clickOffsetSeekBar, R.id.clickOffsetValue, R.id.btnClickOffsetMinus, R.id.btnClickOffsetPlus, -50, 50, 2,
                { prefs.clickVerticalOffset }, { prefs.clickVerticalOffset = it }, { getString(R.string.current_value_offset_px, it) }),
            // Percent
            SeekRow(R.id.cameraTransparencySeekBar, R.id.cameraTransparencyValue, R.id.btnCameraTransparencyMinus, R.id.btnCameraTransparencyPlus, 0, 100, 5,
                { (prefs.cameraTransparency * 100).roundToInt() }, { prefs.cameraTransparency = it / 100f },
                { getString(R.string.camera_transparency_value, it) })
        )
        choices = listOf(
            Choice(R.id.controlModeRadioGroup, mapOf(R.id.headControlRadio to "head", R.id.pupilControlRadio to "pupil"),
                { prefs.controlMode }, { prefs.controlMode = it }),
            Choice(R.id.clickTypeRadioGroup, mapOf(R.id.dwellClickRadio to "dwell", R.id.longPressClickRadio to "long_press"),
                { prefs.clickType }, { prefs.clickType = it }),
            Choice(R.id.smoothingMethodRadioGroup, mapOf(R.id.methodEMA to "EMA", R.id.methodKalman to KALMAN),
                { prefs.smoothingMethod }, { prefs.smoothingMethod = it }),
            Choice(R.id.cursorSizeRadioGroup,
                mapOf(R.id.cursorSizeStandard to "standard", R.id.cursorSizeLarge to "large", R.id.cursorSizeExtraLarge to "extra_large"),
                { prefs.cursorSize }, { prefs.cursorSize = it })
        )

        rows.forEach { setupRow(it) }
        choices.forEach { choice ->
            findViewById<RadioGroup>(choice.group).setOnCheckedChangeListener { _, id ->
                choice.set(choice.values[id] ?: return@setOnCheckedChangeListener)
                prefs.save(this)
                // The smoothing row shows the level of the chosen method
                showRow(smoothingRow)
                updateBlocks()
            }
        }
        findViewById<CheckBox>(R.id.showCameraPreviewCheckBox).setOnCheckedChangeListener { _, checked ->
            prefs.showCameraPreview = checked
            prefs.save(this)
            updateBlocks()
        }
        findViewById<CheckBox>(R.id.mirrorHeadCheckBox).setOnCheckedChangeListener { _, checked ->
            CalibrationData.headMirrorEnabled = checked
            CalibrationData.save(this)
        }
        findViewById<CheckBox>(R.id.mirrorPupilCheckBox).setOnCheckedChangeListener { _, checked ->
            CalibrationData.pupilMirrorEnabled = checked
            CalibrationData.save(this)
        }
        helps.forEach { (button, title, text) ->
            findViewById<View>(button).setOnClickListener {
                AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(text)
                    .setPositiveButton(R.string.help_dialog_ok, null)
                    .show()
            }
        }
        findViewById<View>(R.id.calibrateHeadButton).setOnClickListener { startCalibration("head", prefs.isHeadCalibrated) }
        findViewById<View>(R.id.calibratePupilButton).setOnClickListener { startCalibration("pupil", prefs.isPupilCalibrated) }
        findViewById<View>(R.id.resetCalibrationButton).setOnClickListener { confirmReset() }
    }

    override fun onResume() {
        super.onResume()
        // Calibration may have changed while CalibrationActivity was open
        prefs.load(this)
        CalibrationData.load(this)
        refreshAll()
    }

    private fun setupRow(row: SeekRow) {
        val seekBar = findViewById<SeekBar>(row.seekBar)
        seekBar.max = (row.max - row.min) / row.step
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) setValue(row, row.min + progress * row.step)
            }
            override fun onStartTrackingTouch(bar: SeekBar) {}
            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
        findViewById<View>(row.minus).setOnClickListener { setValue(row, row.get() - row.step) }
        findViewById<View>(row.plus).setOnClickListener { setValue(row, row.get() + row.step) }
    }

    private fun setValue(row: SeekRow, value: Int) {
        row.set(value.coerceIn(row.min, row.max))
        prefs.save(this)
        showRow(row)
        updateBlocks()
    }

    private fun showRow(row: SeekRow) {
        val value = row.get()
        findViewById<SeekBar>(row.seekBar).progress = (value.coerceIn(row.min, row.max) - row.min) / row.step
        findViewById<TextView>(row.value).text = row.text(value)
    }

    private fun refreshAll() {
        choices.forEach { choice ->
            val id = choice.values.entries.firstOrNull { it.value == choice.get() }?.key ?: View.NO_ID
            findViewById<RadioGroup>(choice.group).check(id)
        }
        findViewById<CheckBox>(R.id.showCameraPreviewCheckBox).isChecked = prefs.showCameraPreview
        findViewById<CheckBox>(R.id.mirrorHeadCheckBox).isChecked = CalibrationData.headMirrorEnabled
        findViewById<CheckBox>(R.id.mirrorPupilCheckBox).isChecked = CalibrationData.pupilMirrorEnabled
        rows.forEach { showRow(it) }
        updateBlocks()

        val state = { calibrated: Boolean ->
            getString(if (calibrated) R.string.calibration_status_full else R.string.calibration_status_simple)
        }
        findViewById<TextView>(R.id.calibrationStatus).text = getString(R.string.calibration_status,
            getString(R.string.calibration_status_head, state(prefs.isHeadCalibrated)),
            getString(R.string.calibration_status_pupil, state(prefs.isPupilCalibrated)))
    }

    /** Shows the rows that apply to the current choices, and the preview at the chosen transparency. */
    private fun updateBlocks() {
        val visible = { shown: Boolean -> if (shown) View.VISIBLE else View.GONE }
        findViewById<View>(R.id.longPressDurationBlock).visibility = visible(prefs.clickType == "long_press")
        findViewById<View>(R.id.pupilSensitivityBlock).visibility = visible(prefs.controlMode == "pupil")
        findViewById<View>(R.id.cameraTransparencyBlock).visibility = visible(prefs.showCameraPreview)
        findViewById<View>(R.id.transparencyPreview).alpha = 1f - prefs.cameraTransparency
    }

    private fun startCalibration(mode: String, calibrated: Boolean) {
        val start = {
            Log.d(TAG, "🎯 Starting $mode calibration")
            startActivity(Intent(this, CalibrationActivity::class.java).putExtra("calibration_mode", mode))
        }
        if (!calibrated) {
            start()
            return
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.calibration_dialog_title)
            .setMessage(R.string.calibration_already_exists_warning)
            .setPositiveButton(R.string.calibration_dialog_start) { _, _ -> start() }
            .setNegativeButton(R.string.calibration_dialog_cancel, null)
            .show()
    }

    private fun confirmReset() {
        AlertDialog.Builder(this)
            .setTitle(R.string.reset_confirmation_title)
            .setMessage(R.string.reset_confirmation_message)
            .setPositiveButton(R.string.reset_confirm) { _, _ ->
                prefs.resetAll(this)
                CalibrationData.resetHead(this)
                CalibrationData.resetPupil(this)
                refreshAll()
                Toast.makeText(this, R.string.reset_success, Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton(R.string.reset_cancel, null)
            .show()
    }
}
