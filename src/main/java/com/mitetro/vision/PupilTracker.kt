package com.mitetro.vision

import com.google.mediapipe.tasks.components.containers.NormalizedLandmark
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * PupilTracker (Dynamic Baseline)
 * - The origin updates progressively if the user changes their head posture.
 */
object PupilTracker {

    private const val LEFT_PUPIL_INDEX = 468
    const val L_EYE_OUTER = 33

    private const val RIGHT_PUPIL_INDEX = 473
    const val R_EYE_OUTER = 263

    const val NOSE_BRIDGE_INDEX = 168

    // Smoothing configuration
    private const val SMOOTHING_FACTOR = 0.15f

    // Static variables tracking the smoothing path
    private var lastSmoothedX = 0.5f
    private var lastSmoothedY = 0.5f
    private var isFirstFrame = true

    private var calibSmoothX = 0.5f
    private var calibSmoothY = 0.5f
    private var isFirstCalibFrame = true

    // The origin of the calibration (Center of the user's head)
    private var baselineX = 0f
    private var baselineY = 0f

    var mirrorHorizontally = true

    /**
     * Resets all internal state to a known clean state before starting calibration.
     */
    fun resetForCalibration() {
        resetSmoothing() // Clears lastSmoothedX/Y, isFirstFrame, calibSmoothX/Y, isFirstCalibFrame, baselineX/Y
        mirrorHorizontally = true
        baselineX = 0f
        baselineY = 0f
        calibSmoothX = 0.5f
        calibSmoothY = 0.5f
        isFirstCalibFrame = true
    }

    /**
     * Calculates the direction of the pupil relative to the user's current posture.
     * Uses exponential smoothing to adapt to head movements.
     * The result is returned as (vertical, horizontal).
     */
    fun calculateRawPupilPosition(
        landmarks: List<NormalizedLandmark>,
        forcedSensitivity: Float? = null,
        isCentering: Boolean = false
    ): Pair<Float, Float>? {

        // Any of the five landmarks missing makes the frame unusable, so the whole frame is
        // dropped with null instead of using a partial position. Indices 468 and 473 exist only
        // when the landmark list includes the iris points.
        val l = landmarks.getOrNull(LEFT_PUPIL_INDEX) ?: return null
        val r = landmarks.getOrNull(RIGHT_PUPIL_INDEX) ?: return null
        val noseRef = landmarks.getOrNull(NOSE_BRIDGE_INDEX) ?: return null
        val leftRef = landmarks.getOrNull(L_EYE_OUTER) ?: return null
        val rightRef = landmarks.getOrNull(R_EYE_OUTER) ?: return null

        // Base distance to normalize movement according to the distance from the camera
        val scaleRef = sqrt((leftRef.x() - rightRef.x()).pow(2) + (leftRef.y() - rightRef.y()).pow(2))
        // The outer eye corners nearly coincide when the face is lost or seen edge-on. Dividing by
        // a near-zero span would blow the offset up, so such frames are rejected.
        if (scaleRef < 0.001f) return null

        // The flag is re-read from CalibrationData on every frame, so any value set here or in
        // resetForCalibration lasts only until the next call.
        mirrorHorizontally = CalibrationData.pupilMirrorEnabled

        // 1. Center of the current eyes
        val currentEyesCenterX = (l.x() + r.x()) / 2f
        val currentEyesCenterY = (l.y() + r.y()) / 2f

        // 2. Comparison with the nose bridge (Static Reference)
        var finalX = (currentEyesCenterX - noseRef.x()) / scaleRef
        var finalY = (currentEyesCenterY - noseRef.y()) / scaleRef

        // 5. Subtract the dynamic baseline (Center of the user)
        if (isCentering) {
            // EXPONENTIAL APPROACH: The origin "accompanies" the user
            val adaptation = 0.5f
            // With adaptation 0.5 each centering frame moves the baseline halfway toward the
            // current offset. From 0 with a steady offset of 0.2 it goes 0.1, 0.15, 0.175, so
            // after a few frames the output sits near 0.5.
            baselineX = (baselineX * (1f - adaptation)) + (finalX * adaptation)
            baselineY = (baselineY * (1f - adaptation)) + (finalY * adaptation)
        }

        // The baseline is subtracted on every call, not only while centering. Frames after
        // centering are therefore measured against the last learned origin.
        finalX -= baselineX
        finalY -= baselineY

        // 6. Mirroring (X is always inverted, Y only when mirroring is enabled)
        finalX = -finalX
        finalY = if (mirrorHorizontally) -finalY else finalY

        // 7. Dynamic range
        val baseSens = forcedSensitivity ?: UserPreferences.pupilSensitivity
        // Example: sensitivity 1.0 gives a gain of 25. An offset of 0.01 eye-spans therefore lands
        // at 0.5 + 0.25 = 0.75. The result is not clamped here.
        val internalSensitivity = baseSens * 25f

        finalX = (finalX * internalSensitivity) + 0.5f
        finalY = (finalY * internalSensitivity) + 0.5f

        // The pair is returned as (vertical, horizontal). Callers take .first as the screen x
        // value, as mapToScreen names it rawX.
        return Pair(finalY, finalX)
    }

    /**
     * Gets calibration coordinates with heavy manual smoothing to guarantee stability.
     */
    fun getCalibrationCoordinates(landmarks: List<NormalizedLandmark>, isCentering: Boolean = false): Pair<Float, Float>? {
        // A fixed sensitivity of 1.5 keeps calibration ranges independent of the user's
        // sensitivity setting. Changing it would shift every stored min and max.
        val raw = calculateRawPupilPosition(landmarks, forcedSensitivity = 1.5f, isCentering = isCentering) ?: return null

        // The first frame seeds the filter directly, so smoothing does not start from the 0.5
        // defaults.
        if (isFirstCalibFrame) {
            calibSmoothX = raw.first
            calibSmoothY = raw.second
            isFirstCalibFrame = false
        } else {
            val alpha = 0.4f
            // The weights 0.6 and 0.4 must add up to 1, or the output drifts toward zero or grows
            // without bound.
            calibSmoothX = (calibSmoothX * 0.6f) + (raw.first * alpha)
            calibSmoothY = (calibSmoothY * 0.6f) + (raw.second * alpha)
        }

        return Pair(calibSmoothX, calibSmoothY)
    }

    /**
     * Maps the raw coordinate to normalized screen coordinates (0..1) using the calibrated ranges.
     */
    fun mapToScreen(
        rawX: Float, rawY: Float,
        minX: Float, maxX: Float,
        minY: Float, maxY: Float,
        offsetX: Float = 0f, offsetY: Float = 0f
    ): Pair<Float, Float> {

        // The span is floored at 0.01 so a collapsed or inverted calibration, where max is not
        // above min, cannot divide by zero. An inverted range still maps to the lowest floor.
        val rangeX = (maxX - minX).coerceAtLeast(0.01f)
        val rangeY = (maxY - minY).coerceAtLeast(0.01f)

        val amplitudeX = 1.2f
        val amplitudeY = 1.2f

        // The gain of 1.2 stretches the calibrated span past the screen. Raw values at min map to
        // -0.1 and values at max map to 1.1, so edges are reached before the extremes and then
        // clamped.
        var screenX = ((rawX - minX) / rangeX - 0.5f) * amplitudeX + 0.5f + offsetX
        var screenY = ((rawY - minY) / rangeY - 0.5f) * amplitudeY + 0.5f + offsetY

        screenX = screenX.coerceIn(0f, 1f)
        screenY = screenY.coerceIn(0f, 1f)

        return Pair(screenX, screenY)
    }

    /**
     * Processed tracking route: raw position, calibrated mapping and smoothing.
     */
    fun processPupilControl(
        landmarks: List<NormalizedLandmark>,
        calibration: CalibrationData
    ): Pair<Float, Float>? {

        val raw = calculateRawPupilPosition(landmarks) ?: return null

        val (targetX, targetY) = mapToScreen(
            raw.first, raw.second,
            calibration.pupilMinX, calibration.pupilMaxX,
            calibration.pupilMinY, calibration.pupilMaxY,
            offsetX = 0f,
            offsetY = 0f
        )

        // The smoothing state is shared between all callers of this singleton, so one pipeline
        // must call resetSmoothing before another takes over.
        if (isFirstFrame) {
            lastSmoothedX = targetX
            lastSmoothedY = targetY
            isFirstFrame = false
        } else {
            val s = SMOOTHING_FACTOR
            // A factor of 0.15 keeps 85% of the previous value. After 10 frames about 80% of a
            // step change has been applied.
            lastSmoothedX = lastSmoothedX * (1f - s) + targetX * s
            lastSmoothedY = lastSmoothedY * (1f - s) + targetY * s
        }

        return Pair(lastSmoothedX, lastSmoothedY)
    }

    /**
     * This also clears the centering baseline, which makes later frames relative to the nose
     * bridge again until centering runs.
     */
    fun resetSmoothing() {
        lastSmoothedX = 0.5f
        lastSmoothedY = 0.5f
        isFirstFrame = true
        calibSmoothX = 0.5f
        calibSmoothY = 0.5f
        isFirstCalibFrame = true
        baselineX = 0f
        baselineY = 0f
    }
}
