/*
 * Runs a guided practice of cursor control. Face frames from FaceCamera become a normalized cursor
 * position through HeadTracker or PupilTracker, depending on the mode, and reach onCursor on the
 * main thread. onCursor draws the cursor, keeps a short history of positions and asks whether the
 * current TrainingStep has passed. A step passes either through its own movement check or by
 * timing how long the cursor rests near its target. Each passed step moves stepIndex forward
 * through showStep until the last one calls completeTraining. startMode runs in onCreate before
 * the camera exists, so steps are loaded before any frame reaches onCursor.
 */
package com.mitetro.vision.training

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarkerResult
import com.mitetro.vision.CalibrationData
import com.mitetro.vision.FaceCamera
import com.mitetro.vision.HeadTracker
import com.mitetro.vision.PupilTracker
import com.mitetro.vision.R
import com.mitetro.vision.UserPreferences
import com.mitetro.vision.databinding.ActivityTrainingBinding
import kotlin.math.hypot

/**
 * Walks the user through the steps of TrainingSteps for the chosen mode. The cursor follows the
 * face as the service would move it; each step passes by its own check, or by resting on the
 * target for the click and long-click steps.
 */
class TrainingActivity : AppCompatActivity() {

    private lateinit var binding: ActivityTrainingBinding
    private lateinit var cursorView: TrainingCursorView
    private lateinit var faceCamera: FaceCamera
    private val handler = Handler(Looper.getMainLooper())

    companion object {
        // Keeps only the latest 60 positions per mode, and the oldest is dropped when a 61st
        // arrives.
        private const val HISTORY_SIZE = 60
        // Radius in the cursor's normalized units inside which a click step counts the cursor as
        // resting on its target. An offset of (0.05, 0.05) is about 0.071 and counts, while (0.1,
        // 0) resets the dwell because the test uses >=.
        private const val DWELL_RADIUS = 0.1f
        private const val FINISH_DELAY_MS = 1500L
        // Step ids that pass by dwelling for UserPreferences.dwellTimeMs instead of through
        // checkMovement.
        private val CLICK_STEPS = setOf(4, 104)
        // Step ids that pass by dwelling for UserPreferences.longPressDurationMs.
        private val LONG_CLICK_STEPS = setOf(5, 105)
    }

    private var mode = TrainingMode.HEAD
    private var steps: List<TrainingStep> = emptyList()
    private var stepIndex = 0
    /**
     * Uptime at which the cursor entered the target circle. A value of 0 means no dwell is under
     * way, so a new step and every exit from the circle restart the count.
     */
    private var dwellStartTime = 0L
    /**
     * Set once the last step passes, so frames still queued for the UI thread change nothing
     * during the closing delay.
     */
    private var isFinished = false
    /**
     * Checked by onCursor so that positions posted through runOnUiThread before onDestroy do
     * nothing afterwards.
     */
    @Volatile private var isDestroyed = false

    // Последние позиции головы и зрачков для шагов с размахом
    private val headHistory = mutableListOf<Pair<Float, Float>>()
    private val pupilHistory = mutableListOf<Pair<Float, Float>>()

    /**
     * Posted by showStep after the step's timeout. getOrNull guards against a stepIndex with no
     * step, and an empty hint falls back to the generic string.
     */
    private val showHint = Runnable {
        val step = steps.getOrNull(stepIndex) ?: return@Runnable
        binding.hintText.text = step.hint.ifEmpty { getString(R.string.training_hint) }
        binding.hintText.visibility = View.VISIBLE
    }

    /**
     * Created as a field so it is registered before the activity starts. A refusal ends the
     * activity, since no step can pass without camera frames.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            faceCamera.start()
        } else {
            Toast.makeText(this, getString(R.string.error_camera_required), Toast.LENGTH_LONG).show()
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTrainingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Курсор и цель поверх всего экрана; касания проходят к кнопкам
        cursorView = TrainingCursorView(this)
        binding.root.addView(
            cursorView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )

        // Switching mode restarts at the first step of the other mode's list. The toast is picked
        // after startMode, so it names the new mode.
        binding.switchModeButton.setOnClickListener {
            startMode(if (mode == TrainingMode.HEAD) TrainingMode.PUPIL else TrainingMode.HEAD)
            val toast = if (mode == TrainingMode.HEAD) R.string.training_mode_head_toast else R.string.training_mode_pupil_toast
            Toast.makeText(this, getString(toast), Toast.LENGTH_SHORT).show()
        }
        // Skipping saves the same completion flag as finishing the last step.
        binding.skipButton.setOnClickListener {
            markCompleted()
            finish()
        }

        // Any controlMode other than "pupil" starts in head mode.
        startMode(if (UserPreferences.controlMode == "pupil") TrainingMode.PUPIL else TrainingMode.HEAD)

        faceCamera = FaceCamera(this, this) { processResult(it) }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED) {
            faceCamera.start()
        } else {
            requestPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    /**
     * Loads the mode's step list, sizes the progress bar to it and shows step 0. The list must not
     * be empty, because showStep reads steps[0].
     */
    private fun startMode(newMode: TrainingMode) {
        mode = newMode
        steps = if (mode == TrainingMode.HEAD) TrainingSteps.getHeadSteps(this) else TrainingSteps.getPupilSteps(this)
        binding.modeIndicator.text = getString(
            if (mode == TrainingMode.HEAD) R.string.training_head_mode else R.string.training_pupil_mode
        )
        binding.progressBar.max = steps.size
        // Сглаживание зрачков начинается заново для новой серии
        PupilTracker.resetSmoothing()
        showStep(0)
    }

    /**
     * Shows the step and clears everything tied to the previous one: the dwell timer, both
     * histories and the pending hint. The hint is then rescheduled for this step's timeout.
     */
    private fun showStep(index: Int) {
        stepIndex = index
        val step = steps[index]
        binding.stepTitle.text = step.title
        binding.stepDescription.text = step.description
        binding.stepInstruction.text = step.instruction
        binding.stepIcon.setImageResource(step.iconRes)
        binding.progressBar.progress = index
        binding.hintText.visibility = View.GONE
        cursorView.setTarget(step.targetX, step.targetY)

        dwellStartTime = 0L
        headHistory.clear()
        pupilHistory.clear()
        // Removing the old callback first keeps a hint from an earlier step from appearing over
        // this one.
        handler.removeCallbacks(showHint)
        handler.postDelayed(showHint, step.timeout)
    }

    private fun processResult(result: FaceLandmarkerResult) {
        // Only the first detected face is used. A frame with no face, or one the tracker returns
        // null for, is ignored.
        val landmarks = result.faceLandmarks().firstOrNull() ?: return
        val position = (if (mode == TrainingMode.HEAD) {
            // The head scale is 0.6 × headMovementScale / 50, so a setting of 50 gives 0.6 and 100
            // gives 1.2.
            HeadTracker.getScreenPosition(
                landmarks, CalibrationData,
                0.6f * UserPreferences.headMovementScale / 50f, CalibrationData.headMirrorEnabled,
                UserPreferences.gazeOffsetX, UserPreferences.gazeOffsetY
            )
        } else {
            PupilTracker.processPupilControl(landmarks, CalibrationData)
        }) ?: return
        // The camera callback ends here, and the cursor view and step state are touched only on
        // the main thread.
        runOnUiThread { onCursor(position.first, position.second) }
    }

    private fun onCursor(x: Float, y: Float) {
        if (isFinished || isDestroyed) return
        cursorView.updateCursor(x, y)

        // Only the active mode's history grows, but updateState receives both lists.
        val history = if (mode == TrainingMode.HEAD) headHistory else pupilHistory
        history.add(Pair(x, y))
        if (history.size > HISTORY_SIZE) history.removeAt(0)

        val step = steps[stepIndex]
        step.updateState(x, y, headHistory, pupilHistory)

        // A click or long-click step uses the matching preference as its hold time. Any other
        // step, or one whose preference is 0, is judged by checkMovement instead.
        val holdMs = when (step.id) {
            in CLICK_STEPS -> UserPreferences.dwellTimeMs
            in LONG_CLICK_STEPS -> UserPreferences.longPressDurationMs
            else -> 0L
        }
        val passed = if (holdMs > 0L) {
            // Клик — удержание курсора на цели
            if (hypot(x - step.targetX, y - step.targetY) >= DWELL_RADIUS) {
                dwellStartTime = 0L
                cursorView.updateProgress(0f)
                false
            } else if (dwellStartTime == 0L) {
                dwellStartTime = SystemClock.uptimeMillis()
                false
            } else {
                // For example, with holdMs 1000 and the timer started at 5000, a frame at 5600
                // gives progress 0.6, and one at 6000 gives 1.0, which passes.
                val progress = (SystemClock.uptimeMillis() - dwellStartTime).toFloat() / holdMs
                cursorView.updateProgress(progress)
                progress >= 1f
            }
        } else {
            step.checkMovement(x, y, step)
        }

        if (passed) {
            if (stepIndex + 1 < steps.size) showStep(stepIndex + 1) else completeTraining()
        }
    }

    /**
     * isFinished blocks later frames, and the bar shows full. The activity closes after
     * FINISH_DELAY_MS, so the success state stays on screen meanwhile.
     */
    private fun completeTraining() {
        isFinished = true
        handler.removeCallbacks(showHint)
        binding.progressBar.progress = steps.size
        cursorView.showSuccess()
        Toast.makeText(this, getString(R.string.training_complete), Toast.LENGTH_LONG).show()
        markCompleted()
        handler.postDelayed({ finish() }, FINISH_DELAY_MS)
    }

    private fun markCompleted() {
        UserPreferences.isTrainingCompleted = true
        UserPreferences.save(this)
    }

    /**
     * Drops the hint and the pending finish, then releases the cursor view and closes the camera
     * before the base class tears down.
     */
    override fun onDestroy() {
        isDestroyed = true
        handler.removeCallbacksAndMessages(null)
        cursorView.cleanup()
        faceCamera.close()
        super.onDestroy()
    }
}
