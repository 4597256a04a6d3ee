package com.mitetro.vision.zoom

import android.os.Handler
import android.os.Looper
import android.util.Log

/**
 * ZoomController - Ручное управление зумом
 * Без автоматической логики - пользователь сам управляет зумом
 */
class ZoomController {

    companion object {
        private const val TAG = "ZoomController"

        // Константы зума
        const val ZOOM_MIN = 1.0f      // Минимальный зум (1.0x)
        const val ZOOM_MAX = 4.0f      // Максимальный зум (4.0x)
        const val ZOOM_STEP = 0.1f     // Шаг изменения зума
    }

    // Текущий зум
    private var currentZoom = ZOOM_MIN

    // Callback при изменении зума
    var onZoomChange: ((Float) -> Unit)? = null

    // Callback при начале увеличения
    var onZoomStart: (() -> Unit)? = null

    // Callback при окончании увеличения
    var onZoomEnd: (() -> Unit)? = null

    // Флаг текущего увеличения
    private var isZooming = false

    // Handler главного потока
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Установить зум напрямую
     */
    fun setZoom(value: Float) {
        // Values outside 1.0..4.0 are clamped first, so callers may pass any float; NaN is not
        // filtered here.
        val newZoom = value.coerceIn(ZOOM_MIN, ZOOM_MAX)

        // Equal values fire no callbacks, so zoomIn at 4.0 or zoomOut at 1.0 is silent.
        if (newZoom != currentZoom) {
            val previousZoom = currentZoom
            currentZoom = newZoom

            // Проверяем переход в состояние увеличения
            if (previousZoom == ZOOM_MIN && currentZoom > ZOOM_MIN) {
                // Order is start, change, end: listeners see start before the first new value and
                // end after the 1.0 value.
                onZoomStart?.invoke()
            }

            // Вызываем callback при изменении зума
            onZoomChange?.invoke(currentZoom)

            // Проверяем возврат к минимальному зуму
            if (currentZoom == ZOOM_MIN && previousZoom > ZOOM_MIN) {
                onZoomEnd?.invoke()
            }

            Log.d(TAG, "🔍 Manual Zoom: ${String.format("%.1f", currentZoom)}x")
        }
    }

    /**
     * Увеличить зум на шаг
     */
    fun zoomIn() {
        // Float steps drift, e.g. ten steps of 0.1 from 1.0 may not land exactly on 2.0, so values
        // are not exact multiples of the step.
        val newZoom = currentZoom + ZOOM_STEP
        setZoom(newZoom)
    }

    /**
     * Уменьшить зум на шаг
     */
    fun zoomOut() {
        // The clamp in setZoom is what lets repeated steps reach exactly 1.0 and fire onZoomEnd
        // despite drift.
        val newZoom = currentZoom - ZOOM_STEP
        setZoom(newZoom)
    }

    /**
     * Сбросить зум к минимуму
     */
    fun resetZoom() {
        setZoom(ZOOM_MIN)
    }

    /**
     * Получить текущий зум
     */
    fun getZoom(): Float = currentZoom

    /**
     * Проверка, идёт ли сейчас увеличение
     */
    fun isZooming(): Boolean = currentZoom > ZOOM_MIN
}
