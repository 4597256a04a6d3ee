/*
 * Stand-in for MediaPipe's task base options (com.google.mediapipe:tasks-vision): only the model
 * asset path, which the stand-in landmarker does not load.
 */
package com.google.mediapipe.tasks.core

class BaseOptions private constructor(val modelAssetPath: String?) {
    class Builder internal constructor() {
        private var modelAssetPath: String? = null
        fun setModelAssetPath(path: String) = apply { modelAssetPath = path }
        fun build() = BaseOptions(modelAssetPath)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
