/*
 * Stand-in for MediaPipe's face landmarker (com.google.mediapipe:tasks-vision), which no registry
 * here serves. It cannot see pixels: a run or a test puts a face in view with putInView (478
 * normalized landmarks, or null for none), and every open landmarker reports it to its result
 * listener at once, as a live-stream frame would; detectAsync reports the face in view for its
 * frame. A closed landmarker reports nothing.
 */
package com.google.mediapipe.tasks.vision.facelandmarker

import android.content.Context
import com.google.mediapipe.framework.image.MPImage
import com.google.mediapipe.tasks.components.containers.NormalizedLandmark
import com.google.mediapipe.tasks.core.BaseOptions
import com.google.mediapipe.tasks.vision.core.RunningMode
import java.util.concurrent.CopyOnWriteArrayList

class FaceLandmarkerResult internal constructor(private val faces: List<List<NormalizedLandmark>>) {
    fun faceLandmarks(): List<List<NormalizedLandmark>> = faces
}

class FaceLandmarker private constructor(private val options: FaceLandmarkerOptions) {

    /**
     * This stub ignores the timestamp and running mode and calls the listener at once on the
     * calling thread; MediaPipe needs live-stream mode and increasing timestamps.
     */
    fun detectAsync(image: MPImage, timestampMs: Long) {
        report(image)
    }

    fun close() {
        open.remove(this)
    }

    private fun report(image: MPImage) {
        val face = faceInView
        val faces = if (face == null) emptyList() else listOf(face)
        options.resultListener?.invoke(FaceLandmarkerResult(faces), image)
    }

    class FaceLandmarkerOptions internal constructor(
        internal val resultListener: ((FaceLandmarkerResult, MPImage) -> Unit)?
    ) {
        class Builder internal constructor() {
            private var resultListener: ((FaceLandmarkerResult, MPImage) -> Unit)? = null
            fun setBaseOptions(options: BaseOptions) = this
            fun setRunningMode(mode: RunningMode) = this
            fun setNumFaces(count: Int) = this
            fun setMinFaceDetectionConfidence(confidence: Float) = this
            fun setMinTrackingConfidence(confidence: Float) = this
            fun setResultListener(listener: (FaceLandmarkerResult, MPImage) -> Unit) = apply { resultListener = listener }
            fun setErrorListener(listener: (RuntimeException) -> Unit) = this
            fun build() = FaceLandmarkerOptions(resultListener)
        }

        companion object {
            @JvmStatic
            fun builder() = Builder()
        }
    }

    companion object {
        private val open = CopyOnWriteArrayList<FaceLandmarker>()

        @Volatile
        private var faceInView: List<NormalizedLandmark>? = null

        @JvmStatic
        fun createFromOptions(context: Context, options: FaceLandmarkerOptions): FaceLandmarker =
            FaceLandmarker(options).also { open.add(it) }

        /** Puts a face (or none) in front of the camera; each open landmarker reports it. */
        @JvmStatic
        fun putInView(face: List<NormalizedLandmark>?) {
            faceInView = face
            open.forEach { it.report(MPImage(null)) }
        }
    }
}
