package com.mitetro.vision

import com.google.mediapipe.tasks.components.containers.NormalizedLandmark

/**
 * Faces for the MediaPipe stand-in: 478 landmarks with the eye corners 0.2 apart (one eye span),
 * the nose tip turned by yaw and pitch and the pupils moved by pupilX and pupilY, all in eye spans.
 */
internal fun face(yaw: Float = 0f, pitch: Float = 0f, pupilX: Float = 0f, pupilY: Float = 0f): List<NormalizedLandmark> {
    val span = 0.2f
    val points = MutableList(478) { NormalizedLandmark.create(0.5f, 0.6f, 0f) }
    points[33] = NormalizedLandmark.create(0.4f, 0.45f, 0f)
    points[263] = NormalizedLandmark.create(0.6f, 0.45f, 0f)
    points[168] = NormalizedLandmark.create(0.5f, 0.45f, 0f)
    // At rest the nose tip sits 0.8 spans below the eye line (y 0.61), and a yaw of 0.5 moves it
    // 0.1 to the right.
    points[1] = NormalizedLandmark.create(0.5f + yaw * span, 0.45f + (0.8f + pitch) * span, 0f)
    points[468] = NormalizedLandmark.create(0.45f + pupilX * span, 0.45f + pupilY * span, 0f)
    points[473] = NormalizedLandmark.create(0.55f + pupilX * span, 0.45f + pupilY * span, 0f)
    return points
}

/**
 * A face whose head points at the screen point (x, y) through HeadTracker with the pass-through
 * bounds of an uncalibrated mode, at the given sensitivity and mirroring.
 */
internal fun headAt(x: Float, y: Float, sensitivity: Float = 0.6f, mirror: Boolean = true): List<NormalizedLandmark> {
    // Mirroring flips x first: headAt(0.3, 0.5) with the defaults gives rawX 0.7 and yaw 0.2 / 1.2
    // ≈ 0.167.
    val rawX = if (mirror) 1f - x else x
    return face(yaw = (rawX - 0.5f) / (2f * sensitivity), pitch = (y - 0.5f) / (2f * sensitivity))
}

/**
 * A face whose pupils give the gaze (x, y) in calibration, where PupilTracker measures at
 * sensitivity 1.5 (a gain of 37.5) with mirroring on and hands the vertical offset on first.
 */
internal fun eyesAt(x: Float, y: Float): List<NormalizedLandmark> =
    face(pupilX = (0.5f - y) / 37.5f, pupilY = (0.5f - x) / 37.5f)
