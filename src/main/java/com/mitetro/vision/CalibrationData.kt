package com.mitetro.vision

import android.content.Context

/**
 * CalibrationData - the bounds measured by CalibrationActivity for each control mode, in the raw
 * coordinates of HeadTracker and PupilTracker. The defaults (0..1) pass coordinates through, which
 * is what a mode that is being calibrated reads.
 */
object CalibrationData {
    private const val PREFS_NAME = "calibration_data"

    var headMinX = 0f
    var headMinY = 0f
    var headMaxX = 1f
    var headMaxY = 1f
    var headMirrorEnabled = true

    var pupilMinX = 0f
    var pupilMinY = 0f
    var pupilMaxX = 1f
    var pupilMaxY = 1f
    var pupilMirrorEnabled = true

    fun save(context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putFloat("headMinX", headMinX)
            .putFloat("headMinY", headMinY)
            .putFloat("headMaxX", headMaxX)
            .putFloat("headMaxY", headMaxY)
            .putBoolean("headMirrorEnabled", headMirrorEnabled)
            .putFloat("pupilMinX", pupilMinX)
            .putFloat("pupilMinY", pupilMinY)
            .putFloat("pupilMaxX", pupilMaxX)
            .putFloat("pupilMaxY", pupilMaxY)
            .putBoolean("pupilMirrorEnabled", pupilMirrorEnabled)
            .apply()
    }

    fun load(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        headMinX = prefs.getFloat("headMinX", 0f)
        headMinY = prefs.getFloat("headMinY", 0f)
        headMaxX = prefs.getFloat("headMaxX", 1f)
        headMaxY = prefs.getFloat("headMaxY", 1f)
        headMirrorEnabled = prefs.getBoolean("headMirrorEnabled", true)
        pupilMinX = prefs.getFloat("pupilMinX", 0f)
        pupilMinY = prefs.getFloat("pupilMinY", 0f)
        pupilMaxX = prefs.getFloat("pupilMaxX", 1f)
        pupilMaxY = prefs.getFloat("pupilMaxY", 1f)
        pupilMirrorEnabled = prefs.getBoolean("pupilMirrorEnabled", true)
    }

    /** Puts back the head bounds and mirroring; the pupil calibration is kept. */
    fun resetHead(context: Context) {
        headMinX = 0f
        headMinY = 0f
        headMaxX = 1f
        headMaxY = 1f
        headMirrorEnabled = true
        save(context)
    }

    /** Puts back the pupil bounds and mirroring; the head calibration is kept. */
    fun resetPupil(context: Context) {
        pupilMinX = 0f
        pupilMinY = 0f
        pupilMaxX = 1f
        pupilMaxY = 1f
        pupilMirrorEnabled = true
        save(context)
    }
}
