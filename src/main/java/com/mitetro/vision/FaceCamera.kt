package com.mitetro.vision

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.google.mediapipe.framework.image.BitmapImageBuilder
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.vision.core.RunningMode
import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarker
import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarkerResult
import java.util.concurrent.Executors

/**
 * The front camera feeding the face-landmark model, set up as CalibrationActivity does: each frame
 * goes to onFrame and to detectAsync, and each result to onResult, on MediaPipe's thread.
 */
internal class FaceCamera(
    private val context: Context,
    private val owner: LifecycleOwner,
    private val onFrame: (Bitmap) -> Unit = {},
    private val onResult: (FaceLandmarkerResult) -> Unit
) {
    companion object {
        private const val TAG = "mylog"
    }

    private val executor = Executors.newSingleThreadExecutor()
    private val mainExecutor = ContextCompat.getMainExecutor(context)
    private var faceLandmarker: FaceLandmarker? = null
    private var cameraProvider: ProcessCameraProvider? = null

    @Volatile
    private var isClosed = false

    init {
        try {
            val options = FaceLandmarker.FaceLandmarkerOptions.builder()
                .setBaseOptions(BaseOptions.builder().setModelAssetPath("face_landmarker.task").build())
                .setRunningMode(RunningMode.LIVE_STREAM)
                .setNumFaces(1)
                .setMinFaceDetectionConfidence(0.5f)
                .setMinTrackingConfidence(0.5f)
                .setResultListener { result: FaceLandmarkerResult, image ->
                    if (!isClosed) onResult(result)
                    image.close()
                }
                .setErrorListener { _: RuntimeException -> mainExecutor.execute { toast(R.string.error_model_load) } }
                .build()
            faceLandmarker = FaceLandmarker.createFromOptions(context, options)
        } catch (e: Throwable) {
            Log.e(TAG, "Failed to create FaceLandmarker", e)
            toast(R.string.error_model_load)
        }
    }

    private fun toast(text: Int) = Toast.makeText(context, context.getString(text), Toast.LENGTH_SHORT).show()

    fun start() {
        val future = ProcessCameraProvider.getInstance(context)
        future.addListener({
            try {
                cameraProvider = future.get()
                val analysis = ImageAnalysis.Builder()
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .build()
                analysis.setAnalyzer(executor) { imageProxy ->
                    val bitmap = imageProxy.toBitmap()
                    imageProxy.close()
                    if (!isClosed) {
                        onFrame(bitmap)
                        faceLandmarker?.detectAsync(BitmapImageBuilder(bitmap).build(), System.currentTimeMillis())
                    }
                }
                cameraProvider?.bindToLifecycle(owner, CameraSelector.DEFAULT_FRONT_CAMERA, analysis)
                Log.d(TAG, "Camera started successfully")
            } catch (e: Exception) {
                Log.e(TAG, "Failed to start camera", e)
                toast(R.string.error_camera_start)
            }
        }, mainExecutor)
    }

    fun restart() {
        cameraProvider?.unbindAll()
        start()
    }

    /** The camera is unbound before the landmarker closes, so no frame reaches a closed landmarker. */
    fun close() {
        isClosed = true
        cameraProvider?.unbindAll()
        faceLandmarker?.close()
        executor.shutdown()
    }
}
