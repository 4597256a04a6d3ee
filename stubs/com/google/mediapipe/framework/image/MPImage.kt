/*
 * Stand-in for MediaPipe's image container (com.google.mediapipe:tasks-vision), which no registry
 * here serves: it holds the bitmap handed to the face landmarker and nothing else.
 */
package com.google.mediapipe.framework.image

import android.graphics.Bitmap

class MPImage internal constructor(internal val bitmap: Bitmap?) {
    /**
     * close does nothing in this stub, whereas MediaPipe's MPImage releases its image storage.
     */
    fun close() {}
}

class BitmapImageBuilder(private val bitmap: Bitmap) {
    fun build(): MPImage = MPImage(bitmap)
}
