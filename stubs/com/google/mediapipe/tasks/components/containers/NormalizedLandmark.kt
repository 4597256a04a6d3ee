/*
 * Stand-in for MediaPipe's normalized landmark (com.google.mediapipe:tasks-vision): a point with x
 * and y in 0..1 of the image and a relative depth z.
 */
package com.google.mediapipe.tasks.components.containers

class NormalizedLandmark private constructor(private val x: Float, private val y: Float, private val z: Float) {
    fun x(): Float = x
    fun y(): Float = y
    fun z(): Float = z

    companion object {
        @JvmStatic
        fun create(x: Float, y: Float, z: Float): NormalizedLandmark = NormalizedLandmark(x, y, z)
    }
}
