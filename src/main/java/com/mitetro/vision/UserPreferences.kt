/*
 * Holds the app-wide settings as mutable fields of one singleton that other code reads and writes
 * directly; for example, PupilTracker multiplies pupilSensitivity by 25 when no sensitivity is
 * forced. save writes every field to a private SharedPreferences file under a key spelled like the
 * field, load reads them back, and resetAll restores the defaults and then calls save. Each
 * default appears three times, in the initializer, in the load fallback and in resetAll, so a
 * change to one must be made in all three. Until load runs, the fields hold only their initializer
 * values.
 */
package com.mitetro.vision

import android.content.Context
import android.util.Log

/**
 * UserPreferences - Configuración global de PROYECTO_MITETRO
 */
object UserPreferences {
    private const val MIN_UPDATE_INTERVAL_MS = 40L
    /**
     * Name of the preferences file shared by save and load; renaming it would make load find no
     * keys and fall back to every default.
     */
    private const val PREFS_NAME = "user_prefs"

    // ============================================================
    // CALIBRACIÓN
    // ============================================================
    var isHeadCalibrated = false
    /**
     * Persisted flag; resetAll sets it back to false together with isHeadCalibrated.
     */
    var isPupilCalibrated = false

    // ============================================================
    // FUNCIONABILIDAD BÁSICA (TIEMPOS BASE)
    // ============================================================
    var controlMode = "head"
    var clickType = "dwell"

    // ============================================================
    // TIEMPOS
    // ============================================================
    var dwellTimeMs: Long = 1000             // Tiempo de espera para iniciar la barra de progreso
    var dwellConfirmationMs: Long = 500      // Tiempo de gracia para confirmar el clic
    var longPressDurationMs: Long = 1200
    /**
     * Stored as a Float, but load also accepts an older value stored as a Long under the same key.
     */
    var confirmStopSeconds: Float = 3.0f
    var menuAutoCloseSeconds: Int = 5

    // ============================================================
    // SUAVIZADO
    // ============================================================
    var smoothingLevelEMA = 5
    var smoothingLevelKalman = 5
    var faceSmoothing = 5                    // Filtro del movimiento general de la cabeza
    /**
     * load falls back to "EMA" both when the key is absent and when getString yields null.
     */
    var smoothingMethod = "EMA"

    // ============================================================
    // SENSIBILIDAD
    // ============================================================
    var faceSensitivity = 10
    // La velocidad del puntero
    var headMovementScale = 50

    // ============================================================
    // CALIBRACIÓN DE OFFSETS (Deltas calculados)
    // ============================================================
    var gazeOffsetX: Float = 0f
    var gazeOffsetY: Float = 0f
    var clickVerticalOffset = 18

    // ============================================================
    // INTERFAZ DE CÁMARA
    // ============================================================
    var showCameraPreview = true
    var cameraTransparency = 0.5f            // Valor Float entre 0.0 / 1.0
    /**
     * getCursorSizeVariant recognizes only "standard", "large" and "extra_large"; any other string
     * maps to LARGE.
     */
    var cursorSize = "large"

    // ============================================================
    // PUPIL TRACKING Y ZOOM
    // ============================================================
    var pupilSensitivity = 1.0f

    // ============================================================
    // UI Y OTROS
    // ============================================================
    var isTrainingCompleted = false

    var manualZoomLevel = 1.0f
    var isClippingEnabled = true

    /**
     * Stored and restored as an Int with default 0; its meaning is decided by the code that reads
     * it.
     */
    var menuPosition = 0

    /**
     * Writes every field in a single editor, so a key string must match the one in load exactly,
     * or that setting comes back as its default after a restart. apply() updates the in-memory
     * preferences at once and writes to disk in the background without reporting failure.
     */
    fun save(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        prefs.edit()
            .putLong("dwellTimeMs", dwellTimeMs)
            .putLong("dwellConfirmationMs", dwellConfirmationMs)
            .putLong("longPressDurationMs", longPressDurationMs)
            .putFloat("confirmStopSeconds", confirmStopSeconds)
            .putInt("menuAutoCloseSeconds", menuAutoCloseSeconds)
            .putInt("smoothingLevelEMA", smoothingLevelEMA)
            .putInt("smoothingLevelKalman", smoothingLevelKalman)
            .putInt("faceSmoothing", faceSmoothing)
            .putString("smoothingMethod", smoothingMethod)
            .putInt("faceSensitivity", faceSensitivity)
            .putInt("headMovementScale", headMovementScale)
            .putFloat("gazeOffsetX", gazeOffsetX)
            .putFloat("gazeOffsetY", gazeOffsetY)
            .putInt("clickVerticalOffset", clickVerticalOffset)
            .putString("controlMode", controlMode)
            .putString("clickType", clickType)
            .putBoolean("isHeadCalibrated", isHeadCalibrated)
            .putBoolean("isPupilCalibrated", isPupilCalibrated)
            .putBoolean("showCameraPreview", showCameraPreview)
            .putFloat("cameraTransparency", cameraTransparency)
            .putString("cursorSize", cursorSize)
            .putInt("menuPosition", menuPosition)
            .putFloat("pupilSensitivity", pupilSensitivity)
            .putBoolean("isTrainingCompleted", isTrainingCompleted)
            .putFloat("manualZoomLevel", manualZoomLevel)
            .putBoolean("isClippingEnabled", isClippingEnabled)
            .apply()

        // Logs only these two fields as a spot check of the camera settings just written.
        Log.d("UserPreferences", "💾 Saved: showCameraPreview=$showCameraPreview, cameraTransparency=$cameraTransparency")
    }

    /**
     * Each fallback equals the field's initializer value, so on a first run with an empty file the
     * fields end up unchanged.
     */
    fun load(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        dwellTimeMs = prefs.getLong("dwellTimeMs", 1000)
        dwellConfirmationMs = prefs.getLong("dwellConfirmationMs", 500)
        longPressDurationMs = prefs.getLong("longPressDurationMs", 1200)
        menuAutoCloseSeconds = prefs.getInt("menuAutoCloseSeconds", 5)

        // Migración segura si el valor se guardó como Long
        confirmStopSeconds = try {
            prefs.getFloat("confirmStopSeconds", 3.0f)
        } catch (e: ClassCastException) {
            prefs.getLong("confirmStopSeconds", 3L).toFloat()
        }

        smoothingLevelEMA = prefs.getInt("smoothingLevelEMA", 5)
        smoothingLevelKalman = prefs.getInt("smoothingLevelKalman", 5)
        faceSmoothing = prefs.getInt("faceSmoothing", 5)
        // getString is declared nullable, so the elvis keeps the non-null String field valid.
        smoothingMethod = prefs.getString("smoothingMethod", "EMA") ?: "EMA"
        faceSensitivity = prefs.getInt("faceSensitivity", 10)
        headMovementScale = prefs.getInt("headMovementScale", 50)
        gazeOffsetX = prefs.getFloat("gazeOffsetX", 0f)
        gazeOffsetY = prefs.getFloat("gazeOffsetY", 0f)
        clickVerticalOffset = prefs.getInt("clickVerticalOffset", 18)
        controlMode = prefs.getString("controlMode", "head") ?: "head"
        clickType = prefs.getString("clickType", "dwell") ?: "dwell"
        isHeadCalibrated = prefs.getBoolean("isHeadCalibrated", false)
        isPupilCalibrated = prefs.getBoolean("isPupilCalibrated", false)
        showCameraPreview = prefs.getBoolean("showCameraPreview", true)
        cameraTransparency = prefs.getFloat("cameraTransparency", 0.5f)

        // Runs before the remaining fields are read, so it reports only the two camera values
        // loaded so far.
        Log.d("UserPreferences", "📊 Loaded: showCameraPreview=$showCameraPreview, cameraTransparency=$cameraTransparency")

        cursorSize = prefs.getString("cursorSize", "large") ?: "large"
        menuPosition = prefs.getInt("menuPosition", 0)
        pupilSensitivity = prefs.getFloat("pupilSensitivity", 1.0f)
        isTrainingCompleted = prefs.getBoolean("isTrainingCompleted", false)
        manualZoomLevel = prefs.getFloat("manualZoomLevel", 1.0f)
        isClippingEnabled = prefs.getBoolean("isClippingEnabled", true)
    }

    /**
     * Sets each field to the same default as its initializer and its load fallback, then persists
     * them so the next load also returns defaults rather than the old stored values.
     */
    fun resetAll(context: Context) {
        dwellTimeMs = 1000
        dwellConfirmationMs = 500
        longPressDurationMs = 1200
        confirmStopSeconds = 3.0f
        menuAutoCloseSeconds = 5

        smoothingLevelEMA = 5
        smoothingLevelKalman = 5
        faceSmoothing = 5
        smoothingMethod = "EMA"

        faceSensitivity = 10
        headMovementScale = 50
        gazeOffsetX = 0f
        gazeOffsetY = 0f
        clickVerticalOffset = 18

        controlMode = "head"
        clickType = "dwell"

        isHeadCalibrated = false
        isPupilCalibrated = false
        showCameraPreview = true
        cameraTransparency = 0.5f
        cursorSize = "large"
        menuPosition = 0
        pupilSensitivity = 1.0f
        isTrainingCompleted = false
        manualZoomLevel = 1.0f
        isClippingEnabled = true
        // Called last so the write sees every field already reset.
        save(context)
    }

    /**
     * Converts the stored cursorSize string into the cursor's size enum, with LARGE as the
     * fallback for unrecognized values.
     */
    fun getCursorSizeVariant(): CursorView.CursorSizeVariant {
        return when (cursorSize) {
            "standard" -> CursorView.CursorSizeVariant.STANDARD
            "large" -> CursorView.CursorSizeVariant.LARGE
            "extra_large" -> CursorView.CursorSizeVariant.EXTRA_LARGE
            else -> CursorView.CursorSizeVariant.LARGE
        }
    }
}
