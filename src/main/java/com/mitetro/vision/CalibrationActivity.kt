/*
 * Runs a five-point gaze calibration for either head or pupil tracking. Front-camera frames pass
 * through a single-thread analyzer into a live-stream face landmark model, and its result callback
 * turns the landmarks into a gaze pair for the chosen mode. On the main thread that pair is
 * compared with where the current target is expected. Holding it inside a shrinking radius for the
 * dwell time records the point and moves the target on. After all points are taken, the measured
 * extremes are widened and saved to CalibrationData and UserPreferences. Atomic flags stop frame
 * and result handling once onDestroy begins, and onDestroy then releases the analyzer, camera,
 * model and executor in turn.
 */
package com.mitetro.vision

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.core.resolutionselector.ResolutionStrategy
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import com.google.mediapipe.framework.image.BitmapImageBuilder
import com.google.mediapipe.framework.image.MPImage
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarker
import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarkerResult
import com.mitetro.vision.databinding.ActivityCalibrationBinding
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.sqrt

class CalibrationActivity : AppCompatActivity() {

    private lateinit var binding: ActivityCalibrationBinding
    private var faceLandmarker: FaceLandmarker? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var imageAnalysis: ImageAnalysis? = null
    /**
     * Every analyzer callback runs on this one thread, so frames are handled one after another.
     * onDestroy shuts it down, so it cannot be reused after that.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Runs the delayed first target placement, the dot colour restore and the final finish().
     * onDestroy removes everything still queued on it.
     */
    private val handler = Handler(Looper.getMainLooper())

    companion object {
        private const val TAG = "mylog"
        private const val DWELL_TIME_MS = 1500L // Время задержки для подтверждения точки
        private const val START_TOLERANCE = 0.18f // Начальный радиус для триггера
        // Both radii are Euclidean distances in normalized gaze units. The radius shrinks linearly
        // over the dwell. Halfway, at 750 ms, it is 0.18 - 0.10 * 0.5 = 0.13.
        private const val MIN_TOLERANCE = 0.08f // Минимальный радиус (финал)
        // Used twice in finishCalibration: as the smallest X or Y spread accepted, and as extra
        // padding added outside the widened bounds before they are stored.
        private const val CALIBRATION_MARGIN = 0.05f // Запас для экранного расчета
        private const val PREVIEW_UPDATE_INTERVAL_MS = 100L // Обновление превью с камеры раз в 100 мс
        // Requested analysis size. If 640x480 is not offered, the fallback rule picks the closest
        // higher size first, then the closest lower one.
        private const val CAMERA_RESOLUTION_WIDTH = 640
        private const val CAMERA_RESOLUTION_HEIGHT = 480
    }

    /**
     * Only "head" and "pupil" produce a gaze pair in calculateGaze. Any other value gives null, so
     * only the face mask updates and no point is ever recorded.
     */
    private var calibrationMode = "head" // head or pupil
    /**
     * Reset to START_TOLERANCE whenever the target changes and whenever the gaze leaves the radius
     * mid-dwell.
     */
    private var currentTolerance = START_TOLERANCE
    // Точки на экране (0-100)
    private val calibrationPoints: MutableList<Point> = mutableListOf(
        Point(50, 45),   // Центр
        Point(10, 10),   // Верх-лево
        Point(90, 10),   // Верх-право
        Point(90, 90),   // Низ-право
        Point(10, 90)    // Низ-лево
    )
    /**
     * Resolved on first use through getString, after the activity has a context. The order matches
     * calibrationPoints, and callers check the index against its size before reading.
     */
    private val pointNames: List<String> by lazy {
            listOf(
                getString(R.string.calibration_point_center),
                getString(R.string.calibration_point_top_left),
                getString(R.string.calibration_point_top_right),
                getString(R.string.calibration_point_bottom_right),
                getString(R.string.calibration_point_bottom_left)
            )
        }

    /**
     * Index into calibrationPoints. Once it reaches the list size, processGaze, checkDwell and
     * updateDebugInfo all return early.
     */
    private var currentPointIndex = 0

    // Измеренные координаты взгляда для каждой точки. Первая точка — центр
    private val gazePoints = mutableListOf<Pair<Float, Float>>()
    /**
     * Zero means no dwell is running. The first in-radius frame only stamps the time, and progress
     * starts on the next frame.
     */
    private var dwellStartTime = 0L
    /**
     * Set at the start of finishCalibration, before validation, and again in onDestroy. It stops
     * later results from recording extra points.
     */
    private var isCalibrationFinished = false
    private var prevMotionX = 0f
    private var prevMotionY = 0f

    // Флаги жизненного цикла для защиты от разрушенной активити
    private val isLandmarkerReady = AtomicBoolean(false)
    /**
     * Guarded by compareAndSet so only one frame at a time gets past the second check in
     * analyzeFrame. The finally block there clears it.
     */
    private val isProcessingFrame = AtomicBoolean(false)
    /**
     * Read on the analyzer thread and on the landmark result thread, which is why it is atomic
     * rather than a plain field.
     */
    private val isDestroyed = AtomicBoolean(false)

    // Кэш для throttling отладочных обновлений
    private var lastDebugUpdateTime = 0L

    // Переиспользуемая Matrix для преобразования изображения с камеры
    private val cameraMatrix: Matrix = Matrix().apply {
        // preScale followed by postRotate mirrors the frame horizontally first, then rotates it by
        // 90 degrees. Bitmap.createBitmap with this matrix turns a 640x480 frame into a 480x640
        // one.
        preScale(-1f, 1f)
        postRotate(90f)
    }

    // Throttling для превью камеры
    private var lastPreviewUpdateTime = 0L


    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the activity is started. A grant repeats the camera start and delayed first target from
     * onCreate. A denial shows a toast and closes the screen.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            startCamera()
            handler.postDelayed({ moveDotTo(calibrationPoints[0]) }, 500L)
        } else {
            Toast.makeText(this, getString(R.string.error_camera_required), Toast.LENGTH_LONG).show()
            finish()
        }
    }


    /**
     * enableEdgeToEdge is called before super.onCreate, and the binding is inflated before any
     * view is touched. The landmarker is built before the camera starts, so the first analyzed
     * frames can already be sent to it. If building it fails, analyzeFrame just drops frames.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        binding = ActivityCalibrationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Скрываем отладочную панель по умолчанию
        binding.debugPanel.visibility = android.view.View.GONE

        // Обработчики нажатия для переключения отладки (для тестирования)
        val toggleDebugListener = android.view.View.OnClickListener {
            binding.debugPanel.visibility = if (binding.debugPanel.visibility == android.view.View.VISIBLE) {
                android.view.View.GONE
            } else {
                android.view.View.VISIBLE
            }
        }

        // Устанавливаем обработчики
        binding.root.setOnClickListener(toggleDebugListener)

        binding.cameraPreview.setOnClickListener(toggleDebugListener)

        // Маска лица (видна только в режиме зрачков)
        binding.faceMask.setOnClickListener(toggleDebugListener)

        // Получаем режим калибровки из intent
        calibrationMode = intent.getStringExtra("calibration_mode") ?: "head"

        // Включаем/выключаем маску лица в зависимости от режима
        if (calibrationMode == "pupil") {
            binding.faceMask.visibility = android.view.View.VISIBLE
        } else {
            binding.faceMask.visibility = android.view.View.GONE
        }

        // Применяем сохранённую настройку зеркальности для зрачков
        PupilTracker.mirrorHorizontally = CalibrationData.pupilMirrorEnabled
        // Сбрасываем старую калибровку и устанавливаем инструкцию в зависимости от режима
        resetCalibrationData()
        // Fields are cleared explicitly so the first result after start always counts toward the
        // centre point with no old dwell state.
        gazePoints.clear()
        currentPointIndex = 0
        dwellStartTime = 0L
        isCalibrationFinished = false
        isLandmarkerReady.set(false)
        isDestroyed.set(false)

        setupFaceLandmarker()
        
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED) {
            startCamera()
            // The first target is placed 500 ms later through the main handler. If the activity is
            // destroyed before then, onDestroy removes the callback.
            handler.postDelayed({ moveDotTo(calibrationPoints[0]) }, 500L)
        } else {
            requestPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    /**
     * Сбрасывает данные калибровки только для текущего режима.
     * Устанавливает соответствующую инструкцию.
     */
    private fun resetCalibrationData() {
        // Clears only the selected mode's stored bounds and its calibrated flag; the other mode's
        // data is kept. In pupil mode, mirroring is forced on and written to CalibrationData,
        // replacing the value applied just before this call in onCreate.
        PupilTracker.resetForCalibration()

        if (calibrationMode == "head") {
            CalibrationData.resetHead(this)
            UserPreferences.isHeadCalibrated = false
            binding.instructionText.text = getString(R.string.calibration_head)
            prevMotionX = 0f
            prevMotionY = 0f
            binding.debugModeText.text = "${getString(R.string.mode)}: ${getString(R.string.mode_head)}"
        } else {
            CalibrationData.resetPupil(this)
            UserPreferences.isPupilCalibrated = false
            binding.instructionText.text = getString(R.string.calibration_pupil)
            binding.debugModeText.text = "${getString(R.string.mode)}: ${getString(R.string.mode_pupil)}"

            // Принудительно устанавливаем зеркальность для зрачков
            PupilTracker.mirrorHorizontally = true
            CalibrationData.pupilMirrorEnabled = true
        }
    }

    /**
     * LIVE_STREAM mode delivers results asynchronously through the result listener on a MediaPipe
     * thread, so processGaze runs off the main thread. If any Throwable is thrown, faceLandmarker
     * stays null and isLandmarkerReady stays false.
     */
    private fun setupFaceLandmarker() {
        try {
            val baseOptions = BaseOptions.builder()
                .setModelAssetPath("face_landmarker.task")
                .build()

            val options = FaceLandmarker.FaceLandmarkerOptions.builder()
                .setBaseOptions(baseOptions)
                .setRunningMode(com.google.mediapipe.tasks.vision.core.RunningMode.LIVE_STREAM)
                .setNumFaces(1)
                .setMinFaceDetectionConfidence(0.5f)
                .setMinTrackingConfidence(0.5f)
                .setResultListener { result: FaceLandmarkerResult, image: MPImage ->
                    // Не обрабатываем результаты, если активити уничтожена
                    if (!isDestroyed.get()) {
                        processGaze(result)
                    }
                    // The image is closed whether or not the result was processed, including after
                    // the activity is destroyed.
                    image.close() // Обязательно закрываем изображение
                }
                .setErrorListener { _: RuntimeException ->
                    runOnUiThread {
                        Toast.makeText(this, getString(R.string.error_model_load), Toast.LENGTH_SHORT).show()
                    }
                }
                .build()

            faceLandmarker = FaceLandmarker.createFromOptions(this, options)
            isLandmarkerReady.set(true)
            Log.d(TAG, "FaceLandmarker created successfully")
        } catch (e: Throwable) {
            Log.e(TAG, "Failed to create FaceLandmarker", e)
            isLandmarkerReady.set(false)
            Toast.makeText(this, getString(R.string.error_model_load), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The provider future completes asynchronously. Its listener runs on the main executor, so
     * binding happens on the main thread after onCreate returns.
     */
    private fun startCamera() {
        try {
            val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
            cameraProviderFuture.addListener({
                try {
                    cameraProvider = cameraProviderFuture.get()
                    bindCameraUseCases()
                    Log.d(TAG, "Camera started successfully")
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to start camera", e)
                    Toast.makeText(this, getString(R.string.error_camera_start), Toast.LENGTH_SHORT).show()
                }
            }, ContextCompat.getMainExecutor(this))
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get camera provider", e)
            Toast.makeText(this, getString(R.string.calibration_error_camera_general, e.message), Toast.LENGTH_SHORT).show()
        }
    }

    private fun bindCameraUseCases() {
        val preview = Preview.Builder().build()

        // KEEP_ONLY_LATEST drops frames that arrive while the analyzer thread is busy, so slow
        // detection skips frames rather than queueing them.
        imageAnalysis = ImageAnalysis.Builder()
            .setResolutionSelector(
                ResolutionSelector.Builder()
                    .setResolutionStrategy(
                        ResolutionStrategy(
                            android.util.Size(CAMERA_RESOLUTION_WIDTH, CAMERA_RESOLUTION_HEIGHT),
                            ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER
                        )
                    )
                    .build()
            )
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
            .also { analysis ->
                analysis.setAnalyzer(executor) { imageProxy ->
                    if (!isDestroyed.get()) {
                        analyzeFrame(imageProxy)
                    } else {
                        imageProxy.close()
                    }
                }
            }

        // The front camera matches the horizontal mirroring done by cameraMatrix. The visible
        // preview is drawn from analysis frames by updateCameraPreview.
        val cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA

        // Binding to this activity's lifecycle lets CameraX start and stop the camera with it.
        // onDestroy also calls unbindAll explicitly.
        cameraProvider?.bindToLifecycle(this, cameraSelector, preview, imageAnalysis)
    }

    /**
     * Runs on the executor thread. Each early return closes the proxy. Every return after the
     * compareAndSet also clears isProcessingFrame, so a skipped frame never blocks later ones.
     */
    private fun analyzeFrame(imageProxy: ImageProxy) {
        if (isDestroyed.get()) {
            imageProxy.close()
            return
        }

        if (!isProcessingFrame.compareAndSet(false, true)) {
            imageProxy.close()
            return
        }

        if (!isLandmarkerReady.get()) {
            imageProxy.close()
            isProcessingFrame.set(false)
            return
        }

        val landmarker = faceLandmarker
        if (landmarker == null) {
            imageProxy.close()
            isProcessingFrame.set(false)
            return
        }

        try {
            // Получаем bitmap до закрытия imageProxy
            val rawBitmap = imageProxy.toBitmap()

            // Закрываем imageProxy сразу после получения bitmap
            imageProxy.close()

            // Проверяем, что bitmap валиден
            if (rawBitmap.isRecycled) {
                isProcessingFrame.set(false)
                return
            }

            // Обновляем превью с камеры
            updateCameraPreview(rawBitmap)

            // Отправляем в MediaPipe для анализа

            try {
                val mpImage = BitmapImageBuilder(rawBitmap).build()
                // detectAsync returns at once and the result arrives in the listener. The
                // millisecond timestamp rises with each frame, which live-stream mode requires.
                landmarker.detectAsync(mpImage, System.currentTimeMillis())
            } catch (e: Exception) {
                Log.e(TAG, "Error in detectAsync", e)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error in analyzeFrame", e)
        } finally {
            // Runs on every path out of the try, including exceptions from toBitmap.
            isProcessingFrame.set(false)
        }
    }

    /**
     * Исправляет ориентацию изображения с камеры.
     * Отзеркаливает по горизонтали и поворачивает на 90 градусов.
     */
    private fun fixCameraImage(bitmap: Bitmap): Bitmap? {
        return try {
            if (bitmap.isRecycled) {
                return null
            }
            // Используем переиспользуемую Matrix для оптимизации
            Bitmap.createBitmap(
                bitmap, 0, 0,
                bitmap.width, bitmap.height,
                cameraMatrix, true
            )
        } catch (e: Exception) {
            Log.e(TAG, "Error fixing camera image", e)
            null
        }
    }

    /**
     * Обновляет превью с фронтальной камеры в UI (с throttling).
     */
    private fun updateCameraPreview(bitmap: Bitmap?) {
        // Throttle example: a frame at t=1000 is shown, one at t=1060 is skipped, and one at
        // t=1100 is shown. lastPreviewUpdateTime is only touched on the analyzer thread.
        if (bitmap != null && !bitmap.isRecycled && !isDestroyed.get()) {
            // Throttling: обновляем превью не чаще раз в PREVIEW_UPDATE_INTERVAL_MS
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastPreviewUpdateTime < PREVIEW_UPDATE_INTERVAL_MS) {
                return
            }
            lastPreviewUpdateTime = currentTime

            // The rotated copy is built here, before the same bitmap is handed to MediaPipe, which
            // recycles it when its result comes.
            val fixedImage = fixCameraImage(bitmap)
            // ImageView updates must run on the main thread, so only the finished copy crosses
            // threads.
            runOnUiThread {
                try {
                    if (fixedImage != null && !fixedImage.isRecycled) {
                        binding.cameraPreview.setImageBitmap(fixedImage)
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error updating camera preview", e)
                }
            }
        }
    }

    /**
     * Called on the landmark result thread. Only the first face is read, matching setNumFaces(1).
     * All view changes and dwell state updates are posted to the main thread.
     */
    private fun processGaze(result: FaceLandmarkerResult) {
        if (isCalibrationFinished || currentPointIndex >= calibrationPoints.size || isDestroyed.get()) return

        // Проверяем, есть ли лицо
        if (result.faceLandmarks().isEmpty()) {
            // With no face, any running dwell is dropped and its progress cleared, and the gaze
            // dot and mask are hidden.
            runOnUiThread {
                if (dwellStartTime != 0L) {
                    dwellStartTime = 0L
                    binding.dwellProgress.progress = 0
                }
                // Скрываем точку взгляда, если нет лица
                binding.gazeDot.visibility = android.view.View.GONE
                // Скрываем маску лица
                binding.faceMask.updateFace(null, false, 0f, 0f)
            }
            return
        }

        // Рассчитываем значения в зависимости от режима
        val faceLandmarks = result.faceLandmarks()[0]

        // Смещение лица для маски: по вертикали по переносице, по горизонтали по центру между глазами
        val noseBridge = faceLandmarks[PupilTracker.NOSE_BRIDGE_INDEX]
        // The eye centre is the mean normalized x of the two outer eye corners. With the eye
        // centre at 0.5 and the nose bridge at y 0.5, the mask offsets are offsetX = 1 - 0.5 -
        // 0.45 = 0.05 and offsetY = 0.
        val eyesCenterX = (faceLandmarks[PupilTracker.L_EYE_OUTER].x() + faceLandmarks[PupilTracker.R_EYE_OUTER].x()) / 2f
        val offsetY = noseBridge.y() - 0.5f
        val offsetX = 1f - eyesCenterX - 0.45f

        // Only the centre target passes isCentering = true, and only pupil mode uses it.
        val isFirstPoint = (currentPointIndex == 0)
        val gaze = calculateGaze(faceLandmarks, isFirstPoint)
        // Если координаты взгляда не получены, обновляем только маску лица
            if (gaze == null) {
                runOnUiThread {
                    binding.faceMask.updateFace(faceLandmarks, true, offsetY, offsetX)
                }
                return
            }

        val (gx, gy) = gaze

        // checkDwell and updateDebugInfo change views and dwell fields, so they run together here
        // on the main thread, one frame after another.
        runOnUiThread {
            // Обновляем маску лица
            binding.faceMask.updateFace(faceLandmarks, true, offsetY, offsetX)

            // 1. Проверяем удержание взгляда внутри радиуса
            checkDwell(gx, gy)

            // 2. Обновляем отладочную информацию
            if (currentPointIndex < calibrationPoints.size) {
                updateDebugInfo(gx, gy)
            }
        }
    }

    /**
     * Рассчитывает координаты взгляда в зависимости от текущего режима.
     */
    private fun calculateGaze(landmarks: List<NormalizedLandmark>, isCentering: Boolean = false): Pair<Float, Float>? {
        // A null result makes processGaze update only the face mask.
        return when (calibrationMode) {
            "head" -> calculateHeadGaze(landmarks)
            "pupil" -> calculatePupilGaze(landmarks, isCentering)
            else -> null
        }
    }

    private fun calculateHeadGaze(landmarks: List<NormalizedLandmark>): Pair<Float, Float>? {
        // The mirror flag comes from CalibrationData. The 0.6f factor and the zero offsets are
        // passed through unchanged.
        return HeadTracker.getScreenPosition(
            landmarks, CalibrationData,
            0.6f, CalibrationData.headMirrorEnabled,
            0f, 0f
        )
    }

    private fun calculatePupilGaze(landmarks: List<NormalizedLandmark>, isCentering: Boolean): Pair<Float, Float>? {
        return PupilTracker.getCalibrationCoordinates(landmarks, isCentering)
    }

    /**
     * Expected position: the centre target is compared with (0.5, 0.5), and later targets with the
     * measured centre plus the target's offset from (50, 50). Example: centre measured at (0.52,
     * 0.47) and target (10, 10) give an expected position of (0.12, 0.07). A gaze at (0.2, 0.1) is
     * then 0.085 away, inside 0.18.
     */
    private fun checkDwell(gazeX: Float, gazeY: Float) {
        if (isCalibrationFinished || currentPointIndex >= calibrationPoints.size) return

        val targetPoint = calibrationPoints[currentPointIndex]
        // 1. Получаем отступ (старт) для текущей точки
        val (originX, originY) = if (currentPointIndex == 0) {
            Pair(0.5f, 0.5f) // Центр
        } else {
            // Для движения используем первую точку как stable origin
            val firstPoint = gazePoints.firstOrNull() ?: Pair(0.5f, 0.5f)
            val targetDeltaX = (targetPoint.x - 50) / 100f
            val targetDeltaY = (targetPoint.y - 50) / 100f
            Pair(firstPoint.first + targetDeltaX, firstPoint.second + targetDeltaY)
        }

        // 2. Рассчитываем дистанцию от ожидаемой позиции цели
        val deltaX = gazeX - originX
        val deltaY = gazeY - originY
        val distance = sqrt(deltaX * deltaX + deltaY * deltaY)

        val hasLooked = distance < currentTolerance // Взгляд внутри радиуса

        if (hasLooked) {
            // The first in-radius frame only records the start time. No progress is counted until
            // the next frame.
            if (dwellStartTime == 0L) {
                dwellStartTime = System.currentTimeMillis()
            } else {
                val elapsed = System.currentTimeMillis() - dwellStartTime
                // Example: 750 ms elapsed gives 50 percent, and anything past 1500 ms is capped at
                // 100.
                val progressPercent = (elapsed.toFloat() / DWELL_TIME_MS.toFloat() * 100).toInt().coerceIn(0, 100)
                binding.dwellProgress.progress = progressPercent

                // Плавно сужаем радиус по мере удержания взгляда
                val progressFraction = elapsed.toFloat() / DWELL_TIME_MS.toFloat()
                // The fraction is not clamped, so on the completing frame it can exceed 1.
                // onPointCalibrated resets the radius right after.
                currentTolerance = START_TOLERANCE - (START_TOLERANCE - MIN_TOLERANCE) * progressFraction

                if (elapsed >= DWELL_TIME_MS) {
                    // The stored value is the gaze of the single frame that completed the dwell,
                    // not an average over the dwell.
                    onPointCalibrated(gazeX, gazeY)
                }
            }
        } else {
            // Если вылетели за границу, сбрасываем логику удержания
            if (dwellStartTime != 0L) {
                dwellStartTime = 0L
                binding.dwellProgress.progress = 0
                currentTolerance = START_TOLERANCE // Возвращаем радиус обратно
            }
        }
    }

    /**
     * The first stored pair, the centre, becomes the origin for expected positions in checkDwell,
     * updateDebugInfo and updateGazeDot for every later point.
     */
    private fun onPointCalibrated(gazeX: Float, gazeY: Float) {
        gazePoints.add(Pair(gazeX, gazeY))
        Log.d(TAG, "Точка ${currentPointIndex + 1} калибрована: ($gazeX, $gazeY)")

        // Обратная связь пользователю: вибрация и звук
        provideFeedback()

        currentPointIndex++
        dwellStartTime = 0L
        binding.dwellProgress.progress = 0
        currentTolerance = START_TOLERANCE // Сброс при переходе к новой точке
        
        // moveDotTo resets the dwell state again and updates the instruction for the new index, so
        // the index must be increased first.
        if (currentPointIndex < calibrationPoints.size) {
            moveDotTo(calibrationPoints[currentPointIndex])
        } else {
            finishCalibration()
        }
    }

    /**
     * Обеспечивает обратную связь при калибровке точки.
     * Визуальная, вибрационная и звуковая обратная связь.
     */
    private fun provideFeedback() {
        // Визуальная обратная связь: красный кружок становится зеленым
        runOnUiThread {
            // Called from checkDwell, which already runs on the main thread, so this block runs
            // immediately.
            binding.targetDot.setBackgroundResource(R.drawable.circle_green)
            
            // Вибрация
            try {
                // API 31 (S) and later get the vibrator from VibratorManager; older versions use
                // the deprecated VIBRATOR_SERVICE.
                val vibrator: Vibrator = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    val vibratorManager = getSystemService(VIBRATOR_MANAGER_SERVICE) as VibratorManager
                    vibratorManager.defaultVibrator
                } else {
                    @Suppress("DEPRECATION")
                    getSystemService(VIBRATOR_SERVICE) as Vibrator
                }

                if (vibrator.hasVibrator()) {
                    vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
                }
            } catch (e: SecurityException) {
                Log.w(TAG, "Vibration permission not granted")
            } catch (e: Exception) {
                Log.e(TAG, "Error vibrating", e)
            }
            
            // Возвращаем цвет обратно через 500 мс
            handler.postDelayed({
                // After the last point the dot stays green, because finishCalibration has already
                // set the finished flag.
                if (!isCalibrationFinished) binding.targetDot.setBackgroundResource(R.drawable.circle_red)
            }, 500)
        }

        // Звуковая обратная связь
        Thread {
            // Runs on its own thread because the 200 ms sleep keeps the generator alive until the
            // 150 ms tone ends before release, without blocking the main thread.
            try {
                val toneGenerator = android.media.ToneGenerator(android.media.AudioManager.STREAM_MUSIC, 100)
                toneGenerator.startTone(android.media.ToneGenerator.TONE_PROP_BEEP, 150)
                Thread.sleep(200)
                toneGenerator.release()
            } catch (e: Exception) {
                Log.e(TAG, "Error playing sound", e)
            }
        }.start()
    }

    /**
     * Обновляет позицию точки взгляда на основе текущих координат взгляда.
     */
    private fun updateGazeDot(gazeX: Float, gazeY: Float) {
        // Преобразуем координаты взгляда в экранные пиксели
        val density = resources.displayMetrics.density

        // Получаем реальные размеры окна (исключая системные элементы)
        val bounds = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            // Both branches give window bounds in pixels. The target dot in moveDotTo uses the
            // same calculation, so both dots share one coordinate space.
            windowManager.currentWindowMetrics.bounds
        } else {
            val rect = android.graphics.Rect()
            window.decorView.getGlobalVisibleRect(rect)
            rect
        }

        val screenWidth = bounds.width().toFloat()
        val screenHeight = bounds.height().toFloat()

        // Используем stable origin as the first point
        val firstPoint = gazePoints.firstOrNull() ?: Pair(0.5f, 0.5f)
        val stableOriginX = firstPoint.first
        val stableOriginY = firstPoint.second

        // Вычисляем дельту и привязываем к центру экрана
        val deltaX = gazeX - stableOriginX
        val deltaY = gazeY - stableOriginY

        // Example: origin (0.52, 0.47) and gaze (0.62, 0.47) give screenX 0.6, which is 648 px on
        // a 1080 px wide window.
        val screenX = 0.5f + deltaX
        val screenY = 0.5f + deltaY

        // Преобразуем экранные координаты (0.0-1.0) в пиксели
        val x = (screenX * screenWidth).toInt().coerceIn(0, screenWidth.toInt())
        val y = (screenY * screenHeight).toInt().coerceIn(0, screenHeight.toInt())

        // Обновляем позицию точки взгляда (центрируем её на позиции взгляда)
        val gazeDotParams = binding.gazeDot.layoutParams as android.widget.FrameLayout.LayoutParams
        gazeDotParams.gravity = Gravity.TOP or Gravity.START
        // Margins put the dot's centre on the gaze point. At density 3 the dot is 60 px, so its
        // margins are x - 30 and y - 30.
        val dotSize = (20 * density).toInt() // Размер точки взгляда
        // Центрируем точку на нужной координате
        gazeDotParams.setMargins(x - dotSize / 2, y - dotSize / 2, 0, 0)
        binding.gazeDot.layoutParams = gazeDotParams
        binding.gazeDot.visibility = android.view.View.VISIBLE
    }

    /**
     * Runs on the main thread right after checkDwell, so the radius it shows is the one checkDwell
     * just updated. It also moves the gaze dot, so the dot moves at most once per 100 ms refresh.
     */
    private fun updateDebugInfo(gazeX: Float, gazeY: Float) {
        if (isCalibrationFinished || currentPointIndex >= calibrationPoints.size) return

        // Throttling: обновляем отладку не чаще раз в 100 мс
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastDebugUpdateTime < 100L) {
            return
        }
        lastDebugUpdateTime = currentTime

        val targetPoint = calibrationPoints[currentPointIndex]
        // Normalized target. targetX - 0.5 below equals (x - 50) / 100 in checkDwell, so both
        // compute the same expected position.
        val targetX = targetPoint.x / 100f
        val targetY = targetPoint.y / 100f

        // Вычисляем дистанцию до текущей цели
        // Относительное движение
        // Для центра (первая точка) origin всегда 0.5, 0.5
        val firstPoint = gazePoints.firstOrNull() ?: Pair(0.5f, 0.5f)
        val originX = if (currentPointIndex == 0) 0.5f else firstPoint.first + (targetX - 0.5f)
        val originY = if (currentPointIndex == 0) 0.5f else firstPoint.second + (targetY - 0.5f)

        val deltaX = gazeX - originX
        val deltaY = gazeY - originY
        val distance = sqrt(deltaX * deltaX + deltaY * deltaY)

        runOnUiThread {
            // Режим
            val modeStr = if (calibrationMode == "head") getString(R.string.mode_head) 
                         else getString(R.string.mode_pupil)
            binding.debugModeText.text = "${getString(R.string.mode)}: $modeStr"
            
            // Точка
            val pointName = if (currentPointIndex < pointNames.size) {
                pointNames[currentPointIndex]
            } else {
                "${currentPointIndex + 1}"
            }
            binding.debugPointText.text = getString(R.string.calibration_debug_point, 
                currentPointIndex + 1, calibrationPoints.size, pointName)
            
            // Позиция цели
            binding.debugTargetText.text = getString(R.string.calibration_debug_target, targetX, targetY)
            
            // Позиция взгляда
            binding.debugGazeText.text = getString(R.string.calibration_debug_gaze, gazeX, gazeY)

            // Прогресс
            binding.debugProgressText.text = getString(R.string.calibration_debug_progress, binding.dwellProgress.progress)
            
            // Статус
            val isLooking = distance < currentTolerance
            val statusText = if (isLooking) getString(R.string.calibration_debug_status_looking) 
                           else getString(R.string.calibration_debug_status_miss)
            val statusWithDist = getString(R.string.calibration_debug_status_template, statusText, currentTolerance)
            binding.debugStatusText.text = statusWithDist

            // Цвет статуса
            binding.debugStatusText.setTextColor(
                if (isLooking) ContextCompat.getColor(this, R.color.calibration_success)
                else ContextCompat.getColor(this, R.color.calibration_error)
            )

            // Обновляем позицию точки взгляда на экране
            updateGazeDot(gazeX, gazeY)
        }
    }

    /**
     * Runs on the main thread, both from the handler and from onPointCalibrated. Example: point
     * (90, 10) in a 1080x2400 window at density 2.75 gives centre (972, 240) and a 110 px dot, so
     * margins are 917 and 185.
     */
    private fun moveDotTo(point: Point) {
        // Переиспользуем layoutParams вместо создания нового
        val layoutParams = binding.targetDot.layoutParams as FrameLayout.LayoutParams
        layoutParams.gravity = Gravity.TOP or Gravity.START
        val density = resources.displayMetrics.density

        val bounds = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            windowManager.currentWindowMetrics.bounds
        } else {
            val rect = android.graphics.Rect()
            window.decorView.getGlobalVisibleRect(rect)
            rect
        }
        val sw = bounds.width().toFloat()
        val sh = bounds.height().toFloat()
        val x = (point.x / 100f * sw).toInt()
        val y = (point.y / 100f * sh).toInt()
        val dotSize = (40 * density).toInt()
        layoutParams.setMargins(x - dotSize / 2, y - dotSize / 2, 0, 0)

        binding.targetDot.layoutParams = layoutParams

        // Обновляем текст инструкции на основе типа и номера текущей цели
        val targetNumber = currentPointIndex + 1
        val totalTargets = calibrationPoints.size
        val pointName = if (currentPointIndex < pointNames.size) {
            pointNames[currentPointIndex]
        } else {
            "$targetNumber"
        }
        
        // Название режима для инструкции
        val pointTypeName = if (calibrationMode == "head") getString(R.string.mode_head) 
                           else getString(R.string.mode_pupil)

        // Формируем инструкцию
        val instruction = when (currentPointIndex) {
            // The centre target uses its own instruction string without a point name. Other
            // targets add their name from pointNames.
            0 -> getString(R.string.calibration_instruction_center, pointTypeName, targetNumber, totalTargets)
            else -> getString(R.string.calibration_instruction, pointTypeName, pointName, targetNumber, totalTargets)
        }
        binding.instructionText.text = instruction

        // Сброс таймеров при переходе к новой точке
        dwellStartTime = 0L
        binding.dwellProgress.progress = 0
        currentTolerance = START_TOLERANCE

        // Сбрасываем накопленное смещение при переходе к новой цели
        if (calibrationMode == "head") {
            prevMotionX = 0f
            prevMotionY = 0f
        }

        // Сразу обновляем отладочную информацию для новых координат
        runOnUiThread {
            // Обновляем позицию цели
            binding.debugPointText.text = getString(R.string.calibration_debug_point,
                currentPointIndex + 1, calibrationPoints.size, pointName)
            
            binding.debugTargetText.text = getString(R.string.calibration_debug_target, 
                point.x / 100f, point.y / 100f)

            binding.debugProgressText.text = getString(R.string.calibration_debug_progress, 0)
            binding.debugStatusText.text = getString(R.string.calibration_debug_status, 
                getString(R.string.calibration_debug_status_move))
            binding.debugStatusText.setTextColor(ContextCompat.getColor(this, R.color.calibration_error))

            // Скрываем точку взгляда при переходе к новой точке
            binding.gazeDot.visibility = android.view.View.GONE
        }
    }

    /**
     * Runs on the main thread from onPointCalibrated. If fewer than five points were collected, or
     * the spread is too small, nothing is saved. The screen closes, and the mode's reset bounds
     * and cleared flag from onCreate stay in place.
     */
    private fun finishCalibration() {
        isCalibrationFinished = true

        // Проверяем, что все точки собраны
        if (gazePoints.size < 5) {
            Toast.makeText(this, getString(R.string.error_calibration_points), Toast.LENGTH_LONG).show()
            finish()
            return
        }

        // Находим границы из всех измеренных точек
        // Первая точка - центр, остальные - углы
        val minXVal = gazePoints.minByOrNull { it.first }?.first ?: 0.1f
        // Bounds are the extremes over all five points, centre included.
        val maxXVal = gazePoints.maxByOrNull { it.first }?.first ?: 0.9f
        val minYVal = gazePoints.minByOrNull { it.second }?.second ?: 0.1f
        val maxYVal = gazePoints.maxByOrNull { it.second }?.second ?: 0.9f

        // Проверяем, что калибровка не вырождена
        val rangeX = maxXVal - minXVal
        val rangeY = maxYVal - minYVal

        // Fails if either axis spread is under 0.05. For example, five head readings whose X
        // values span only 0.03 are rejected.
        if (rangeX < CALIBRATION_MARGIN || rangeY < CALIBRATION_MARGIN) {
            Toast.makeText(this, getString(R.string.error_calibration_range), Toast.LENGTH_LONG).show()
            finish()
            return
        }

        // Расширяем границы так, чтобы измеренный диапазон занимал 80% итогового
        val extraMargin = 0.10f

        // Применяем запас относительно расстояния между крайними точками
        val extraMinX = minXVal - (rangeX * extraMargin / (1.0f - 2 * extraMargin))
        // Each side grows by range * 0.1 / 0.8 = 0.125 of the range, so the measured span is 80
        // percent of the result. Example: X from 0.3 to 0.7 becomes 0.25 to 0.75. After
        // subtracting and adding CALIBRATION_MARGIN, 0.20 and 0.80 are stored.
        val extraMaxX = maxXVal + (rangeX * extraMargin / (1.0f - 2 * extraMargin))
        val extraMinY = minYVal - (rangeY * extraMargin / (1.0f - 2 * extraMargin))
        val extraMaxY = maxYVal + (rangeY * extraMargin / (1.0f - 2 * extraMargin))

        // Сохраняем границы в зависимости от режима
        if (calibrationMode == "head") {
            CalibrationData.headMinX = extraMinX - CALIBRATION_MARGIN
            CalibrationData.headMinY = extraMinY - CALIBRATION_MARGIN
            CalibrationData.headMaxX = extraMaxX + CALIBRATION_MARGIN
            CalibrationData.headMaxY = extraMaxY + CALIBRATION_MARGIN

            UserPreferences.isHeadCalibrated = true
        } else {
            CalibrationData.pupilMinX = extraMinX - CALIBRATION_MARGIN
            CalibrationData.pupilMinY = extraMinY - CALIBRATION_MARGIN
            CalibrationData.pupilMaxX = extraMaxX + CALIBRATION_MARGIN
            CalibrationData.pupilMaxY = extraMaxY + CALIBRATION_MARGIN

            UserPreferences.isPupilCalibrated = true
        }

        // Сбрасываем сглаживание трекера для нового диапазона
        PupilTracker.resetSmoothing()
        // Both stores are saved only after the new bounds and flag are set, so a failed
        // calibration above never persists anything.
        CalibrationData.save(this)
        UserPreferences.save(this)
        Log.d(TAG, "Калибровка завершена ($calibrationMode): minX=$extraMinX, maxX=$extraMaxX")
        
        // Already on the main thread. The 1500 ms delayed finish goes through the handler, so
        // onDestroy cancels it if the screen closes sooner.
        runOnUiThread {
            val modeName = if (calibrationMode == "head") getString(R.string.calibration_success_head) 
                        else getString(R.string.calibration_success_pupil)
            Toast.makeText(this, getString(R.string.calibration_success, modeName), Toast.LENGTH_LONG).show()

            // Завершение: целевая точка становится зеленой
            binding.targetDot.setBackgroundResource(R.drawable.circle_green)

            // Через короткое время закрываем активность
            handler.postDelayed({
                finish()
            }, 1500)
        }
    }

    /**
     * Flags are set first so that callbacks already running on the analyzer or result thread
     * return without touching views. Then the analyzer is cleared, the camera unbound and the
     * landmarker closed, and the executor is shut down last. super.onDestroy runs after all of
     * this.
     */
    override fun onDestroy() {
        // Устанавливаем флаги жизненного цикла
        isDestroyed.set(true)
        isCalibrationFinished = true
        isProcessingFrame.set(false)
        isLandmarkerReady.set(false)

        // Очищаем все отложенные задачи
        handler.removeCallbacksAndMessages(null)

        // Очищаем ImageAnalysis перед закрытием camera provider
        try {
            imageAnalysis?.clearAnalyzer()
            imageAnalysis = null
        } catch (e: Exception) {
            Log.e(TAG, "Error clearing analyzer", e)
        }

        // Закрываем ресурсы в правильном порядке
        try {
            cameraProvider?.unbindAll()
            cameraProvider = null
        } catch (e: Exception) {
            Log.e(TAG, "Error unbinding camera", e)
        }

        try {
            faceLandmarker?.close()
            faceLandmarker = null
        } catch (e: Exception) {
            Log.e(TAG, "Error closing FaceLandmarker", e)
        }

        // Ожидаем завершения задач в executor и shutdown
        try {
            executor.shutdown()
            // Даем время на завершение текущих задач
            if (!executor.awaitTermination(500, java.util.concurrent.TimeUnit.MILLISECONDS)) {
                executor.shutdownNow()
            }
        } catch (e: InterruptedException) {
            executor.shutdownNow()
        } catch (e: Exception) {
            executor.shutdownNow()
        }

        super.onDestroy()
    }
}
