package com.mitetro.vision

import com.google.mediapipe.tasks.components.containers.NormalizedLandmark
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * HeadTracker - turns the head's direction into a screen point (0..1). The direction is the nose
 * tip against the nose bridge, scaled by the span of the outer eye corners as PupilTracker does, so
 * it does not change with the distance from the camera.
 */
object HeadTracker {

    private const val NOSE_TIP_INDEX = 1

    // Nose tip below the bridge, in eye spans, for a face looking straight at the camera
    private const val NEUTRAL_PITCH = 0.8f
    // At the calibration sensitivity of 0.6, a turn that moves the nose tip a third of the eye span
    // (about 30 degrees) reaches 0.5 ± 0.4
    private const val GAIN = 2f

    fun getScreenPosition(
        landmarks: List<NormalizedLandmark>,
        calibration: CalibrationData,
        sensitivity: Float,
        mirror: Boolean,
        offsetX: Float,
        offsetY: Float
    ): Pair<Float, Float>? {
        val nose = landmarks.getOrNull(NOSE_TIP_INDEX) ?: return null
        val bridge = landmarks.getOrNull(PupilTracker.NOSE_BRIDGE_INDEX) ?: return null
        val left = landmarks.getOrNull(PupilTracker.L_EYE_OUTER) ?: return null
        val right = landmarks.getOrNull(PupilTracker.R_EYE_OUTER) ?: return null

        val span = sqrt((left.x() - right.x()).pow(2) + (left.y() - right.y()).pow(2))
        // An edge-on face has its eye corners on top of each other
        if (span < 0.001f) return null

        val yaw = (nose.x() - bridge.x()) / span
        val pitch = (nose.y() - bridge.y()) / span - NEUTRAL_PITCH

        var rawX = 0.5f + yaw * sensitivity * GAIN
        val rawY = 0.5f + pitch * sensitivity * GAIN
        if (mirror) rawX = 1f - rawX

        val rangeX = (calibration.headMaxX - calibration.headMinX).coerceAtLeast(0.01f)
        val rangeY = (calibration.headMaxY - calibration.headMinY).coerceAtLeast(0.01f)
        val x = (rawX - calibration.headMinX) / rangeX + offsetX
        val y = (rawY - calibration.headMinY) / rangeY + offsetY
        return Pair(x.coerceIn(0f, 1f), y.coerceIn(0f, 1f))
    }
}
